/*
 * Keeps three yes/no confirmations (enrollment, responsible, student) and a school name, and moves
 * them between the device database, a JSON payload and callers. One constructor reads them from
 * DEDatabaseParents. Another reads them from JSON keys that differ from the field names. doPost
 * writes the current values back to the same database.
 */
package com.zalrato.parents.models;

import android.content.Context;
import android.database.Cursor;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.database.DEDatabaseColumnBoolean;
import com.zalrato.parents.database.DEDatabaseParents;

import org.json.JSONException;

/**
 * Model para os dados de confirmacoses
 */
public class DEConfirmation {
    /**
     * The defaults are false and "", so any confirmation that no database row sets stays
     * unconfirmed.
     */
    private Boolean confirmEnrollment = false;          // Aceita o contrato?
    private Boolean confirmResponsible = false;         // É responsável?
    private Boolean confirmStudent = false;             // Autoriza o aluno?
    private String schoolName = "";

    /**
     * Construtor: Carrega os dados do celular.
     */
    public DEConfirmation(Context context) {
        // 1- Get parameters from database
        final DEDatabaseParents dbParents = new DEDatabaseParents(context);
        // The confirmation rows and the school name come from two separate DEDatabaseParents
        // calls, and the rows are applied first.
        doLoadFromCursor(dbParents.getConfirmation());
        setSchoolName(dbParents.getSchoolName());
    }

    /**
     * Construtor com parâmetros
     */
    public DEConfirmation(Boolean confirmEnrollment, Boolean confirmResponsible, Boolean confirmStudent, String schoolName) {
        setConfirmEnrollment(confirmEnrollment);
        setConfirmResponsible(confirmResponsible);
        setConfirmStudent(confirmStudent);
        setSchoolName(schoolName);
    }

    /**
     * Maps JSON keys onto the four-argument constructor: confirmContract feeds confirmEnrollment,
     * confirmStudents feeds confirmStudent and idSchoolName feeds schoolName.
     */
    public DEConfirmation(JSONSafe json) throws JSONException {
        this(
            json.getBoolean("confirmContract"),
            json.getBoolean("confirmResponsible"),
            json.getBoolean("confirmStudents"),
            json.getString("idSchoolName")
        );
    }

    /**
     * Método para gravar a informação de confirmação no banco de dados
     */
    public void doPost(Context context) {
            // Stores the whole confirmation object first and the school name in a second call.
            final DEDatabaseParents dbParents = new DEDatabaseParents(context);
            dbParents.setConfirmation(this);
            dbParents.setSchoolName(this.getSchoolName());
    }

    /**
     * Carga dos parâmetros com base no cursor.
     */
    private void doLoadFromCursor(Cursor cursor) {
        // Walks every row from the first to the last and then closes the cursor, so the caller
        // must not use the cursor afterwards.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            // The stored integer status is turned into a Boolean by DEDatabaseColumnBoolean.
            Boolean status = DEDatabaseColumnBoolean.getBoolean(cursor.getInt(cursor.getColumnIndex("status")));
            // The row id picks which flag the status sets. Ids other than enrollment, responsible
            // or student are ignored, and when an id repeats, the last row wins.
            if (id.equals("enrollment"))
                setConfirmEnrollment(status);
            else if (id.equals("responsible"))
                setConfirmResponsible(status);
            else if (id.equals("student"))
                setConfirmStudent(status);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public final Boolean isConfirmEnrollment() {
        return this.confirmEnrollment;
    }

    public final void setConfirmEnrollment(Boolean value) {
        this.confirmEnrollment = value;
    }

    public final Boolean isConfirmResponsible() {
        return this.confirmResponsible;
    }

    public final void setConfirmResponsible(Boolean value) {
        this.confirmResponsible = value;
    }

    public final Boolean isConfirmStudent() {
        return this.confirmStudent;
    }

    public final void setConfirmStudent(Boolean value) {
        this.confirmStudent = value;
    }

    public final String getSchoolName() { return this.schoolName; }

    public final void setSchoolName(String value) { this.schoolName = value; }

}
