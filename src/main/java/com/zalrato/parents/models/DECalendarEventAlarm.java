package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import org.json.JSONObject;

/**
 * Armazena informações  sobre o alarme. A informação é aproveitada para marcar no calendário do
 * aparelho o alarme.
 */
public class DECalendarEventAlarm {

    private String activityName;
    private DEDate date;
    private String studentName;
    private DETime time;
    private int minutes;

    public String getActivityName() {
        return activityName;
    }

    public DEDate getDate() {
        return date;
    }

    public String getStudentName() {
        return studentName;
    }

    public DETime getTime() {
        return time;
    }

    public void load (JSONObject jsonAlarm) throws Exception {

        this.activityName = jsonAlarm.getString("activityName");
        this.studentName = jsonAlarm.getString("studentName");
        this.date = new DEDate(jsonAlarm.getString("activityDate"));
        this.time = new DETime(jsonAlarm.getString("activityTime"));
        // The "minutes" key is optional; when it is missing, 0 is stored.
        this.minutes = jsonAlarm.has("minutes") ? jsonAlarm.getInt("minutes") : 0;
    }

    /**
     * Writes the same keys that load reads, so the output can be loaded again.
     */
    public JSONObject save () throws Exception {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("activityName", this.activityName);
        jsonObject.put("studentName", this.studentName);
        jsonObject.put("activityDate", this.date.toString());
        jsonObject.put("activityTime", this.time.toString());
        jsonObject.put("minutes", this.minutes);

        return jsonObject;
    }

    /**
     * Retorna a quantidade de minutos antes do evento que o alarme deve ser disparado.
     * @return Quantidade de minutos.
     */
    public int getMinutes() {
        return minutes;
    }
}
