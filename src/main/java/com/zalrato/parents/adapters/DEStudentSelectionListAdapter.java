/*
 * Lists students as buttons for picking one; a click passes the student stored in the button's tag
 * to the callback given at construction. Each row also shows the student's photo. It starts a
 * thumbnail download the first time and shows a male or female default avatar until a bitmap
 * exists. setStudentImage stores a fetched image on the matching student and redraws.
 */
package com.zalrato.parents.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEImageComponentNEW;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;

public class DEStudentSelectionListAdapter extends BaseAdapter {

    private Context                         context;
    private DEStudentList                   studentList;
    private StudentSelectionCallback        studentSelectionCallback;

    public interface StudentSelectionCallback {
        void onStudentSelected(DEStudent student);
    }

    public DEStudentSelectionListAdapter(Context context, StudentSelectionCallback callback) {
        this.context                    = context;
        this.studentSelectionCallback   = callback;

        this.studentList                = new DEStudentList();
    }

    @Override
    public int getViewTypeCount() {
        // Every student uses the same row layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return studentList.getList().size();
    }

    @Override
    public Object getItem(int i) {
        return studentList.getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        DEStudent student = studentList.getList().get(i);
        // The student id is the row id, which matches hasStableIds returning true.
        return student.getIdStudent();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_student_selection, parent, false);

        }
        else {
            v = convertView;
        }

        DEStudent student = (DEStudent) getItem(position);

        Button button = v.findViewById(R.id.buttonName);
        // The student goes into the tag, so the listener set on each bind reads whichever student
        // the recycled button now shows.
        button.setTag(student);
        button.setText(student.getName());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEStudent registeredStudent = (DEStudent) v.getTag();

                if (studentSelectionCallback != null) {
                    studentSelectionCallback.onStudentSelected(registeredStudent);
                }
            }
        });

        final DEImageComponentNEW imageComponent = v.findViewById(R.id.imageStudent);

        // Errors while setting the image are reported through DEBug, and the row is still
        // returned.
        try {
            DEImage image = student.getImage();
            // The download caller takes an Activity, so the context from the constructor is cast
            // to one.
            Activity mainActivity = (Activity) this.context;

            // A download starts only if the image was never requested and a thumbnail URL exists.
            // Marking it EXCECUTING stops later binds from starting another.
            if (image.getServiceStatus() == DEServiceStatus.UNKNOWN && !student.getThumbnailURL().isEmpty()) {

                DEServiceCallerURLImageGet callerURLImageGet = new DEServiceCallerURLImageGet(mainActivity, image, student.getThumbnailURL());
                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                callerURLImageGet.doExecute();

            }

            // With no bitmap yet, a default avatar chosen by isMale is stored in the image itself.
            // The status becomes COMPLETED unless a download is running, so a student without a
            // URL is not checked for a download again.
            if (!image.hasBitmap()) {
                if (student.isMale()) {
                    image.setBitmapImage(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.avatar_menino));
                }
                else {
                    image.setBitmapImage(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.avatar_menina));
                }

                if (image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
                    image.setServiceStatus(DEServiceStatus.COMPLETED);
                }
            }

            imageComponent.setImage(image);

        }
        catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "getView", e).doReportBug();
        }
        return v;
    }

    public final DEStudentList getStudentList() {
        return this.studentList;
    }

    public final void setStudentList(DEStudentList studentList) {
        this.studentList = studentList;
        notifyDataSetChanged();
    }

    /**
     * Searches the list in order for the first student with a matching id; a missing id changes
     * nothing and sends no notification.
     */
    public final void setStudentImage(Integer studentID, DEImage image) throws Exception {

        DEStudent studentForUpdate = null;

        for (DEStudent student : studentList.getList()) {
            if (student.getIdStudent().equals(studentID)) {
                studentForUpdate = student;
                break;
            }
        }

        if (studentForUpdate != null) {
            studentForUpdate.setImage(image);
            notifyDataSetChanged();
        }

    }
}
