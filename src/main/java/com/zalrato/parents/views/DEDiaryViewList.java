/*
 * Shows one day's diary for a selected student in an expandable list. It loads the diary through a
 * loader service and sends the responsible's changes through a recorder. Service callbacks drive a
 * shared progress dialog and update the student selector, the adapter and the options menu; a push
 * notification simply reruns the loader. The isActive flag is set by doInitFragments and cleared
 * in onSaveInstanceState, and onServiceFinish applies results only while it is set: a loader
 * result that arrives while inactive is flagged so that onResume reruns the load. Across
 * recreation, the student id, the date and the diary JSON are kept in the saved bundle.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEDiaryActivitiesAdapter;
import com.zalrato.parents.controlers.DEDiaryLoader;
import com.zalrato.parents.controlers.DEDiaryRecorder;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DEDiaryActivity;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONArray;

// ============================================================================

public class DEDiaryViewList extends Activity
  implements DEServiceFragment.ServiceCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener, DEPushCallback {

  // ========================================================================

  final private static int          INVALID_STUDENT_ID  = -1;
  /**
   * Request code for the student picker; onActivityResult matches it before reading the chosen
   * "student.id" extra.
   */
  final private static int          REQUEST_STUDENT_LIST= 3001;

  /**
   * The loader field is replaced by the instance passed back in service callbacks, so later
   * isExecuting and getStudentList calls refer to the caller that just reported.
   */
  private DEDiaryLoader             diaryLoader;
  private DEDiaryRecorder           recorder;

  /**
   * Starts as INVALID_STUDENT_ID; after a load in which this id is not found, it becomes the first
   * listed student's id.
   */
  private Integer                   idStudent = INVALID_STUDENT_ID;

  private DEStudentSelectionComponent studentSelection;
  /**
   * Holds every student and diary from the last load; it is sent to the picker as JSON and saved
   * with the instance state.
   */
  private DEStudentList             studentList = new DEStudentList();
  private ExpandableListView        expandableListGroups;
  private DEDiaryActivitiesAdapter  diaryAdapter;
  private ProgressDialog            progressDialog;
  private Menu                      menu;

  /**
   * diaryDate is the date on screen; newDate receives the picker's choice and replaces diaryDate
   * only when the dialog is dismissed with a different value.
   */
  private DEDate                    diaryDate = new DEDate();
  private DEDate                    newDate = new DEDate();

  private Boolean                   isResetImage;

  /**
   * True from doInitFragments until onSaveInstanceState; service results are applied to the views
   * only while it is true.
   */
  private boolean                   isActive = false;

  /**
   * Set when a diary load finishes while isActive is false; onResume then runs the load again.
   */
  private boolean                   isLoadDropped = false;

  // ************************************************************************

  @Override
  public void onPushNotification(RemoteMessage message) {

    // The reload is posted to the UI thread, so the loader and the views its callbacks touch are
    // driven from there, whatever thread delivers the message.
    runOnUiThread(new Runnable() {

        @Override
        public void run() {

          diaryLoader.doExecute();

        }
      });

  }
  
  // ========================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    try {

      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.view_diary_list);

      // Order matters: doInitFragments creates the loader and adapter that doInitControls binds to
      // the list and doLoadSavedInstance uses.
      doInitFragments();
      doInitControls();
      doLoadSavedInstance(savedInstanceState);

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onCreate", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }
  
  // ========================================================================

  @Override
  protected void onResume() {

    try {

      // Registers as the push receiver only while resumed; onPause clears the registration if it
      // still points here.
      DEMessagingService.currentReceiver = this;

      // Sets isActive again, because onSaveInstanceState cleared it, and recreates the loader and
      // adapter only if they are missing.
      doInitFragments();

      // A load still running across a pause shows its dialog again, since saving the state dismissed it.
      if (diaryLoader.isExecuting()) {
        progressDialog.setMessage(getString(R.string.msg_diary_loading));
        progressDialog.show();
      } else if (isLoadDropped) {
        isLoadDropped = false;
        diaryLoader.doExecute();
      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onResume", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }
    
    // Runs after the body even when the body threw, since the catch handles every exception.
    super.onResume();

  }
  
  // ========================================================================

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    try {

      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_diary_default, menu);
      // Kept so that setDateTitle can retitle the date item later, for example after a new date is
      // picked.
      this.menu = menu;
      setDateTitle();

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

    return super.onCreateOptionsMenu(menu);
  }
  
  // ========================================================================

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    try {

      switch (menuItem.getItemId()) {

        case android.R.id.home:

            this.onBackPressed();
            break;

        case R.id.menu_change_date:

            // The picker opens on the current diary date; the choice is stored in onDateSet and
            // applied in onDismiss.
            DatePickerDialog dateDialog = new DatePickerDialog(this, this, diaryDate.getYear(), diaryDate.getMonth(), diaryDate.getDay());
            dateDialog.setOnDismissListener(this);
            dateDialog.show();
            break;

        case R.id.menu_confirm:

            // The result of doRecordChanges, which tells whether a save was started, is not used
            // here.
            doRecordChanges();
            break;
      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

    return super.onOptionsItemSelected(menuItem);
  }

  // ========================================================================

  @Override
  protected void onPause() {

    super.onPause();

    // Clears the receiver only if no other screen has taken it meanwhile, so a newer resumed
    // instance keeps its registration.
    if (DEMessagingService.currentReceiver == this) DEMessagingService.currentReceiver = null;

  }

  // ========================================================================

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    try {

      // The menu is rebuilt each time invalidateOptionsMenu is called; clearing first stops items
      // from both menu resources piling up.
      menu.clear();

      MenuInflater inflater = getMenuInflater();

      // The confirm menu appears only when the loaded diary reports isFilledByResponsible; in
      // every other case, including no diary yet, the default menu is used.
      if (diaryAdapter != null && diaryAdapter.getDiary() != null && diaryAdapter.getDiary().isFilledByResponsible()) {
 
        inflater.inflate(R.menu.menu_diary_confirm, menu);

      } else {

        inflater.inflate(R.menu.menu_diary_default, menu);

      }

      this.menu = menu;
      setDateTitle();

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);
      // Returning false keeps the menu from being displayed after a failure.
      return false;

    }

    return true;
  }

  // ========================================================================

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    try {

      super.onSaveInstanceState(outState);

      // doPostSavedInstance also dismisses the progress dialog, which onResume shows again if the
      // loader is still running.
      doPostSavedInstance(outState);

      // From here until the next doInitFragments, a finished load sets isLoadDropped instead of
      // updating the views.
      isActive = false;

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onSaveInstanceState", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // ========================================================================

  @Override
  public void onClick(View view) {

    try {

      // Only the name button of the selection component opens the picker.
      if (view.getId() == studentSelection.getButtonName().getId()) { 

        Intent intent = new Intent(this, DEStudentSelectionListView.class);
        // The picker receives the whole student list as JSON under "student.list".
        intent.putExtra("student.list", studentList.save().toString());
        startActivityForResult(intent, REQUEST_STUDENT_LIST);
        
      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onClick", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // ========================================================================

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    try {

      // A picker result is delivered before onResume, so the loader, the adapter and isActive are
      // set up here as well.
      doInitFragments();

      if (requestCode == REQUEST_STUDENT_LIST && resultCode == RESULT_OK) {

        // idStudent changes even if the id is not in the list; in that case the views keep showing
        // the previous student.
        idStudent = data.getExtras().getInt("student.id");

        DEStudent student = studentList.findByID(idStudent);

        if (student != null) {

          DEImage imgStudent = student.getImage();

          // The photo is loaded from storage only when it has a positive media id.
          if (imgStudent != null && imgStudent.getIdMedia() > 0) imgStudent.loadFromSD(120);
          
          diaryAdapter.setDiary(student.getDiary());
          studentSelection.setStudent(student);
          diaryAdapter.notifyDataSetChanged();
      
        }

      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onActivityResult", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

    super.onActivityResult(requestCode, resultCode, data);

  }

  // ========================================================================

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    try {

      // Takes the date from the picker view rather than from the separate arguments; nothing
      // reloads until onDismiss.
      newDate = new DEDate(view);

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onDateSet", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // ========================================================================

  @Override
  public void onDismiss(DialogInterface dialog) {

    if (dialog instanceof DatePickerDialog) {

      try {

        // Dates are compared by their string forms, so dismissing on the date already shown starts
        // no reload.
        if (!diaryDate.toString().equals(newDate.toString())) {

          // After this, diaryDate and newDate refer to the same object.
          diaryDate = newDate;
          setDateTitle();
          diaryLoader.setDate(diaryDate);
          diaryLoader.doExecute();

        }

      } catch (Exception err) {

        new DEBug(getClass().getSimpleName(), "onDateSet", err).doReportBug();
        DEWindowHelper.showDialogUnexpectedError(this, err);

      }

    }

  }

  // ========================================================================

  @Override
  public void onServiceStart(DEServiceCaller serviceCaller) {

    try {

      if (serviceCaller instanceof DEDiaryLoader)
      {
        // Adopts the reporting loader so that onResume's isExecuting check refers to the one
        // actually running.
        diaryLoader = (DEDiaryLoader) serviceCaller;
        progressDialog.setMessage(getString(R.string.msg_diary_loading));
        progressDialog.show();
      }
      else if (serviceCaller instanceof DEDiaryRecorder)
      {
        progressDialog.setMessage(getString(R.string.msg_diary_saving));
        progressDialog.show();
      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onServiceStart", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // *********************************************************************

  @Override
  public void onServiceCancel(final DEServiceCaller caller) {

    try {

      if (caller instanceof DEDiaryLoader)
        diaryLoader = (DEDiaryLoader) caller;

      progressDialog.dismiss();

      // Timeout dialog: the first button retries only for a loader, so for a recorder it just
      // closes the dialog; the second button closes the screen.
      DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
            try {

              if (caller instanceof DEDiaryLoader)
                caller.doExecute();

            } catch (Exception err) {

              new DEBug(getClass().getSimpleName(), "onServiceCancel", err).doReportBug();
              DEWindowHelper.showDialogUnexpectedError(DEDiaryViewList.this, err);

            }
          }
        }, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {

            finish();

          }
        });

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onServiceCancel", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // ************************************************************************

  @Override
  public void onServiceFinish(DEServiceCaller serviceCaller) {

    try {

      // Results that arrive after onSaveInstanceState are ignored, except a loader result, which
      // is remembered for onResume.
      if (isActive) {

        // An image download finished: the current student's thumbnail is stored and the selector
        // is refreshed.
        if (serviceCaller instanceof DEServiceCallerURLImageGet) {

          DEStudent student = studentList.findByID(idStudent);
          student.getImage().saveImageThumbnail();
          studentSelection.setStudent(student);

        }
        else if (serviceCaller instanceof DEDiaryLoader) {

          diaryLoader = (DEDiaryLoader) serviceCaller;
          progressDialog.dismiss();

          if (diaryLoader.getServiceResponse().isResponseOk()) {

            // The loaded list replaces the previous one entirely.
            studentList = diaryLoader.getStudentList();

            // A selected id missing from the new list falls back to the first student; for
            // example, the first load starts with -1, which is not found, so element 0 becomes
            // selected.
            if (studentList.findByID(idStudent) == null)
              idStudent = studentList.getList().get(0).getIdStudent();

            if (!diaryLoader.getServiceResponse().isResponseOk()) {

              DEWindowHelper.showDialogAlert(
                this,
                diaryLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int id) {

                    DEDiaryViewList.this.finish();
  
                  }});

            } else {

              DEStudent student = studentList.findByID(idStudent);

              if (student != null) {

                studentSelection.setStudent(student);
                diaryAdapter.setDiary(student.getDiary());
                diaryAdapter.notifyDataSetChanged();
                // Rebuilds the menu so that onPrepareOptionsMenu can switch to the confirm menu
                // for the diary now shown.
                invalidateOptionsMenu();
      
              }

            }

          } else {

              // A failed load shows the mapped error, and confirming it goes back.
              DEWindowHelper.showDialogAlert(
                this,
                diaryLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int id) {

                    onBackPressed();
  
                  }});

          }

        }
        else if (serviceCaller instanceof DEDiaryRecorder) {

          progressDialog.dismiss();

          DEDiaryRecorder recorder = (DEDiaryRecorder) serviceCaller;

          // A failed save shows the mapped error and closes the screen on confirm; a successful
          // one only shows a toast and leaves the diary as it is.
          if (!recorder.getServiceResponse().isResponseOk()) {

            DEWindowHelper.showDialogAlert(
              this,
              recorder.getServiceResponse().getServiceError().getMappedErrorMessage(this),
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  DEDiaryViewList.this.finish();
                }});

          } else {

            Toast.makeText(this, getString(R.string.msg_diary_saved), Toast.LENGTH_SHORT).show();

          }

        }
        
      } else if (serviceCaller instanceof DEDiaryLoader) {

        // The result is not used; onResume clears this flag and reruns the load.
        isLoadDropped = true;

      }

    } catch (Exception err) {

      new DEBug(getClass().getSimpleName(), "onServiceFinish", err).doReportBug();
      DEWindowHelper.showDialogUnexpectedError(this, err);

    }

  }

  // ************************************************************************

  private void setDateTitle() throws Exception {

    // menu stays null until onCreateOptionsMenu has run, and findItem returns null when the
    // current menu has no date item.
    if (menu != null) {

      MenuItem miDate = menu.findItem(R.id.menu_change_date);

      if (miDate != null)
        miDate.setTitle(DateFormat.getDateInstance().format(diaryDate.toCalendar().getTime()));

    }

  }

  // ************************************************************************

  private void doInitFragments() throws Exception {

    isActive = true;

    // Created only once, so a loader that may still be running is kept across resumes and activity
    // results.
    if (diaryLoader == null)
      diaryLoader = new DEDiaryLoader(this);

    if (diaryAdapter == null)
      diaryAdapter = new DEDiaryActivitiesAdapter(this);

  }

  // ************************************************************************

  private void doInitControls() throws Exception {

    // Created on each onCreate and never replaced by callbacks, so doRecordChanges checks this
    // instance.
    recorder = new DEDiaryRecorder(this);

    ActionBar actionBar = getActionBar();

    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);

    progressDialog = new ProgressDialog(this);
    // Not cancelable, so the dialog stays up until a service callback dismisses it.
    progressDialog.setCancelable(false);

    // Reset here; doLoadSavedInstance restores both from the bundle when the screen is recreated.
    idStudent = INVALID_STUDENT_ID;
    diaryDate = new DEDate();

    studentSelection = (DEStudentSelectionComponent) findViewById(R.id.studentSelection);
    studentSelection.getButtonName().setOnClickListener(this);

    expandableListGroups = (ExpandableListView) findViewById(R.id.diaryItems);
    // The adapter already exists because doInitFragments ran first.
    expandableListGroups.setAdapter(diaryAdapter);
    
    // Returning true consumes group clicks, so tapping a group header neither expands nor
    // collapses it.
    expandableListGroups.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return true;

      }

    });

  }

  // ************************************************************************

  private void doPostSavedInstance(Bundle outState) throws Exception {

    outState.putInt("id.student", idStudent);
    outState.putString("current.date", diaryDate.toString());

    // Before any diary is loaded the stored list is empty; doLoadSavedInstance then starts a new
    // load instead of showing it.
    JSONArray diary = studentList.saveDiary();

    if (diary != null)
      outState.putString("diary.data", diary.toString());
     else
      outState.putString("diary.data", "");

    // Dismissed while the state is saved; onResume shows it again only if a load is still running.
    progressDialog.dismiss();

  }

  // ************************************************************************

  private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {

    // True only on a first start; with a saved state the screen is rebuilt from the bundle and a
    // load is started only when no diary data was saved.
    isResetImage = (savedInstanceState == null);

    if (savedInstanceState == null) {

      diaryLoader.setDate(diaryDate);
      diaryLoader.doExecute();

    } else {

      idStudent = savedInstanceState.getInt("id.student");
      diaryDate = new DEDate(savedInstanceState.getString("current.date"));
      diaryLoader.setDate(diaryDate);

      JSONArray diary = new JSONArray(savedInstanceState.getString("diary.data"));

      // An empty list means no diary had been loaded yet, so the load is started again.
      if (diary.length() == 0) {

        diaryLoader.doExecute();
        return;

      }

      // Rebuilds the students and their diaries from the saved JSON instead of calling the service
      // again.
      studentList.loadDiary(diary);

      setDateTitle();
  
      DEStudent student = studentList.findByID(idStudent);
  
      diaryAdapter.setDiary(student.getDiary());
      studentSelection.setStudent(student);
      diaryAdapter.notifyDataSetChanged();

    }

  }

  // ************************************************************************

  private boolean doRecordChanges() {

    // A save already in progress counts as handled, so repeated confirm taps start no second
    // request.
    if (recorder.isExecuting()) return true;

    ArrayList<DEDiaryActivity> list = diaryAdapter.getDiary().getChangedActivities();

    // With no changed activities, no request is made and false is returned.
    if (list.size() > 0) {

      recorder.setParameters(
        idStudent,
        diaryDate,
        list);
      recorder.doExecute();

      return true;

    } else return false;

  }

  // ************************************************************************

}
