/*
 * Shows a list for a parent's daily health check-in per student, loads it from a remote
 * health-protocol service, lets the user answer the questions and sends the answers back.
 * loadCheckIn fills the shared items list with a student row followed by that student's question
 * rows, an absence marker, or a trailing link. The adapter draws these and writes each answer
 * straight into its measurement. saveCheckIn or a forced back press checks that every measurement
 * has a value before callSaveService posts them all. After a successful save the activity restarts
 * itself in normal mode. The list must be inflated by setContentView before loadCheckIn looks up
 * the progress bar.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DECustomToggleButton;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEServiceGenericResponsible;
import com.zalrato.parents.models.DEProtocolLink;
import com.zalrato.parents.models.DEProtocolMeasurement;
import com.zalrato.parents.models.DEProtocolOption;
import com.zalrato.parents.models.DEProtocolQuestion;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEHealthCheckin extends Activity implements DEServiceFragment.ServiceCallback{

    /**
     * Flat list the adapter draws in order: a DEStudent, then either its DEProtocolMeasurement
     * rows or the string "studentAbsent", repeated per student, with at most one DEProtocolLink at
     * the end.
     */
    ArrayList<Object> items = new ArrayList<Object>();
    boolean isValidating = false;
    boolean forceCheckin = false;
    /**
     * The text field that last gained focus, and the measurement it held, so getView can keep that
     * field and its focus when the list is redrawn after each keystroke-driven refresh.
     */
    View currentEditable = null;
    Object currentEditableTag = null;
    /**
     * True when at least one loaded measurement can be edited; it decides whether the accept menu
     * item is shown.
     */
    boolean canEdit = false;
    String date = "";

    /**
     * Row types follow getItemViewType: 0 student, 1 link, 2 absence marker, 3 question, so a
     * recycled view always comes from a row of the same kind.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        // Any item that is not a student, link or the absence marker is counted as a question row,
        // and getView casts it to DEProtocolMeasurement.
        @Override
        public int getItemViewType(int position) {
            Object o = items.get(position);
            if (o instanceof DEStudent) {
                return 0;
            } else if(o instanceof DEProtocolLink) {
                return 1;
            } else if(o instanceof String && ((String)o).equals("studentAbsent")) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            Object o = items.get(position);
            final Context context = parent.getContext();

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Student, link and absence rows are inflated fresh every time, ignoring the recycled
            // view; a question row is reused only when the focused field is a direct child of that
            // recycled row and still holds the same measurement.
            final boolean studentView = o instanceof DEStudent;;
            if(studentView) {
                v = vi.inflate(R.layout.row_checkin_student, parent, false);
            } else if(o instanceof DEProtocolLink) {
                v = vi.inflate(R.layout.row_protocol_link, parent, false);
            } else if(o instanceof String && ((String)o).equals("studentAbsent")) {
                v = vi.inflate(R.layout.row_protocol_student_absent, parent, false);
            } else if(currentEditable == null || currentEditableTag != o || v == null || currentEditable.getParent() != v) {
                // Reuse the row only while it holds the field being edited
                v = vi.inflate(R.layout.row_protocol_question, parent, false);
            }

            if(studentView) {
                fillStudent(v, (DEStudent) o);
            } else if(o instanceof DEProtocolLink) {
                final DEProtocolLink link = (DEProtocolLink) o;
                // Tapping the link row opens its URL in whichever app handles a view intent for
                // it.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
                        context.startActivity(i);
                    }
                });
            } else if(!(o instanceof String && ((String)o).equals("studentAbsent"))) {
                // Absence rows carry no data, so they need no filling.
                fillQuestion(v, (DEProtocolMeasurement) o);
            }
            return v;
        }

        private void fillStudent(View view, DEStudent student) {
            student.putInImageView((ImageView)view.findViewById(R.id.studentImage));
            ((DETextView)view.findViewById(R.id.studentName)).setText(student.getName());
        }

        // One row layout holds every control type; this shows only the one matching the question
        // type and hides the rest, so a recycled row never keeps a control from another type.
        private void fillQuestion(View view, final DEProtocolMeasurement measurement) {
            DEProtocolQuestion q = measurement.getQuestion();
            ((DETextView)view.findViewById(R.id.questionText)).setText(q.getText());

            LinearLayout yesNoFrame = ((LinearLayout)view.findViewById(R.id.yesNoFrame));

            DECustomToggleButton yesButton = (DECustomToggleButton)view.findViewById(R.id.yesButton);
            DECustomToggleButton noButton = (DECustomToggleButton)view.findViewById(R.id.noButton);

            // Both buttons stay visible but are disabled when the measurement is locked, so a
            // saved answer is still shown.
            if(q.getType().equals("YESNO")) {
                yesButton.setVisibility(View.VISIBLE);
                yesButton.setEnabled(measurement.isEditable());
                noButton.setVisibility(View.VISIBLE);
                noButton.setEnabled(measurement.isEditable());
                yesNoFrame.setVisibility(View.VISIBLE);
                yesNoFrame.setEnabled(measurement.isEditable());
                yesButton.setTag(measurement);
                // Checked state is derived from the stored value each time, so exactly one of the
                // pair is on after a click, or neither when the value is something else.
                yesButton.setChecked(measurement.getValue().equals("Yes"));
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DEProtocolMeasurement measurement = (DEProtocolMeasurement)v.getTag();
                        measurement.setValue("Yes");
                        // Redrawing the list is what unchecks the other button of the pair.
                        adapter.notifyDataSetChanged();
                    }
                });
                noButton.setTag(measurement);
                noButton.setChecked(measurement.getValue().equals("No"));
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DEProtocolMeasurement measurement = (DEProtocolMeasurement)v.getTag();
                        measurement.setValue("No");
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                yesButton.setVisibility(View.GONE);
                noButton.setVisibility(View.GONE);
                yesNoFrame.setVisibility(View.GONE);
            }

            Spinner s = (Spinner)view.findViewById(R.id.options);
            s.setEnabled(measurement.isEditable());
            s.setVisibility(q.getType().equals("OPTIONS") ? View.VISIBLE : View.GONE);
            // A new spinner adapter is built on every bind from the question's options, so the
            // list always matches the bound measurement.
            if(q.getType().equals("OPTIONS")) {
                s.setTag(measurement);
                ArrayAdapter<DEProtocolOption> spinnerArrayAdapter = new ArrayAdapter<DEProtocolOption>(DEHealthCheckin.this, android.R.layout.simple_spinner_item);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerArrayAdapter.addAll(q.getOptions());
                s.setAdapter(spinnerArrayAdapter);
                // Picks the option whose text equals the stored value; if none matches, the
                // spinner keeps its default first position.
                for(DEProtocolOption option : q.getOptions()) {
                    if(option.getText().equals(measurement.getValue())) {
                        s.setSelection(q.getOptions().indexOf(option));
                    }
                }
                s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The measurement is read from the spinner's tag rather than captured, so
                        // a recycled spinner writes to whatever it is bound to now.
                        DEProtocolMeasurement measurement = (DEProtocolMeasurement)parent.getTag();
                        if(measurement != null) {
                            measurement.setValue(measurement.getQuestion().getOptions().get(position).getText());
                        }
                    }
                    @Override public void onNothingSelected(AdapterView<?> arg0) { }});
            }

            final DEEditText et = (DEEditText)view.findViewById(R.id.textTemperature);
            et.setVisibility(q.getType().equals("TEMPERATURE") ? View.VISIBLE : View.GONE);
            et.setEnabled(measurement.isEditable());
            // Non-temperature rows clear the tag so the shared text watcher on this field ignores
            // text typed or set while it is hidden.
            if(q.getType().equals("TEMPERATURE")) {
                et.setText(measurement.getValue());
                et.setTag(measurement);
            } else et.setTag(null);
            // Records the focused field and its measurement, which getView checks on the next
            // redraw to decide whether to keep this row.
            final View.OnFocusChangeListener onF = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        currentEditable = v;
                        currentEditableTag = v.getTag();
                    }
                }
            };
            // On a kept row the listeners are already attached, so only focus and selection are
            // restored; adding a watcher again would register it twice on the same field.
            if(currentEditable == et) {
                et.selectAll();
                et.requestFocus();
            } else {
                et.setOnFocusChangeListener(onF);
                et.addTextChangedListener(new TextWatcher(){
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int currentCount) {
                        String value = s.toString();
                        DEProtocolMeasurement measurement = (DEProtocolMeasurement)et.getTag();
                        if (measurement != null) {
                            measurement.setValue(value);
                            // Typing a value clears the empty-field error shown during validation;
                            // an empty string leaves it in place.
                            if(value != null && !value.isEmpty()) {
                                et.setError(null);
                            }
                        }
                    }
                });
            }

            final DEEditText etA = (DEEditText)view.findViewById(R.id.textAnswer);
            etA.setVisibility(q.getType().equals("TEXT") ? View.VISIBLE : View.GONE);
            etA.setEnabled(measurement.isEditable());
            if(q.getType().equals("TEXT")) {
                etA.setText(measurement.getValue());
                etA.setTag(measurement);
            } else etA.setTag(null);
            // Same focus-keeping rule as the temperature field, using the same focus listener.
            if(currentEditable == etA) {
                etA.selectAll();
                etA.requestFocus();
            } else {
                etA.setOnFocusChangeListener(onF);
                etA.addTextChangedListener(new TextWatcher(){
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int currentCount) {
                        String value = s.toString();
                        DEProtocolMeasurement measurement = (DEProtocolMeasurement)etA.getTag();
                        if (measurement != null) {
                            measurement.setValue(value);
                            if(value != null && !value.isEmpty()) {
                                etA.setError(null);
                            }
                        }
                    }
                });
            }

            // Errors appear only after a failed save attempt has set isValidating, so a freshly
            // loaded form shows no red marks.
            String error = null;
            if(measurement.isEmpty() && isValidating) {
                error = getString(R.string.error_empty_checkin_item);
            }
            switch(q.getType()) {
                case "TEMPERATURE":
                    et.setError(error);
                    break;
                case "OPTIONS":
                    // The spinner's selected view exists only after it has been laid out, so on
                    // the first bind no error is drawn for an options question.
                    TextView tv = (TextView)s.getSelectedView();
                    if(tv != null)
                        tv.setError(error);
                    break;
                case "TEXT":
                    etA.setError(error);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_health_checkin);

        // Loading starts before the intent extras are read; the flag is needed only later, when
        // the user leaves or saves.
        loadCheckIn();

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // A forced check-in has no up arrow and cannot be left with back until it is saved.
            forceCheckin = extras.getBoolean("force.checkin");
        }

        if(!forceCheckin) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView lv = (ListView)findViewById(R.id.questionsList);
        lv.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // In forced mode back means submit: with every answer filled it saves, otherwise it warns
        // and reloads the form from the service, dropping unsaved answers.
        if(forceCheckin) {
            if(validateCheckin()) {
                callSaveService();
            } else {
                Toast.makeText(this, R.string.confirm_mandatory_checkin, Toast.LENGTH_SHORT).show();
                loadCheckIn();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getMenuInflater().inflate(R.menu.menu_health_checkin, menu);

            MenuItem accept = menu.findItem(R.id.menu_accept);
            // Runs again after invalidateOptionsMenu in loadCheckIn, so the accept item appears
            // once canEdit is known.
            accept.setVisible(canEdit);

        } catch(Exception ex) {
            new DEBug(this.getClass().getSimpleName(), "onCreateOptionsMenu", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch(item.getItemId()) {
                case android.R.id.home:
                    // Leaving through the up arrow reports a cancel to the caller and saves
                    // nothing.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.menu_accept:
                    saveCheckIn();
                    break;
            }
        } catch(Exception ex) {
            new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", ex).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, ex);
        }

        return true;
    }

    /**
     * Returns false at the first measurement with no value; a list with no measurements at all,
     * such as when every student is absent, counts as valid.
     */
    private boolean validateCheckin() {
        for(Object ro : items) {
            if(ro instanceof DEProtocolMeasurement && ((DEProtocolMeasurement)ro).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the list and asks the service for the check-in protocol; the response rebuilds items
     * and the menu state.
     */
    private void loadCheckIn() {
        final ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);

        progress.setVisibility(View.VISIBLE);
        // Clearing before the request means a reload never appends to stale rows; the list is
        // redrawn when the service finishes.
        items.clear();

        final DEServiceGenericResponsible service = new DEServiceGenericResponsible(this) {

            @Override
            public void onResponseError(DEServiceError serviceError) {
                super.onResponseError(serviceError);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://services.example/services/healthProtocol/healthProtocolService.php";
                serviceClassName = "healthProtocolService";
                serviceMethodName = "getStudentCheckinProtocol";
            }

            @Override
            public void onResponseOk(final JSONObject jsonResult) throws JSONException {

                progress.setVisibility(View.GONE);
                JSONArray data = jsonResult.getJSONArray("data");

                // Reset so a reload recomputes it from the new measurements only.
                canEdit = false;

                JSONArray studentsSympt = new JSONArray();

                String externalLink = "";
                int studentsAbsent = 0;

                // Fill each student
                for(int i = 0; i < data.length(); i++) {
                    JSONObject studentData = data.getJSONObject(i);
                    // A student is locked only when the response has preventChanges set to true;
                    // without the key the answers can be edited.
                    boolean isEditable = !(studentData.has("preventChanges") && studentData.getBoolean("preventChanges"));
                    DEStudent student = new DEStudent();
                    student.loadForList(studentData);
                    items.add(student);

                    // Only one link is kept; when several students carry one, the last student's
                    // link wins.
                    if(studentData.has("externalLink")) {
                        externalLink = studentData.getString("externalLink");
                    }

                    // Students whose symptom field is anything other than "NONE" are collected
                    // with their list position for the symptoms view.
                    String symptons = studentData.getString("hasSymptoms");
                    if(!symptons.equals("NONE")) {
                        JSONObject studentSymptons = new JSONObject();
                        studentSymptons.put("index", i);
                        studentSymptons.put("name", studentData.getString("name"));
                        studentSymptons.put("date", studentData.getString("date"));
                        studentSymptons.put("symptons", symptons);
                        studentsSympt.put(studentSymptons);
                    }
                    // A health absence replaces that student's questions with one absence row and
                    // is counted for the all-absent check below.
                    boolean isHealthAbsence = studentData.has("isHealthAbsence") && studentData.getBoolean("isHealthAbsence");
                    if(!isHealthAbsence) {
                        JSONArray questions = studentData.getJSONArray("questions");
                        // Fill each question
                        for(int j = 0; j < questions.length(); j++) {
                            JSONObject questionData = questions.getJSONObject(j);
                            DEProtocolQuestion question = new DEProtocolQuestion();
                            question.load(questionData);
                            DEProtocolMeasurement measurement = new DEProtocolMeasurement(student, question);
                            measurement.setIdMeasurement(questionData.getInt("idMeasurement"));
                            measurement.setValue(questionData.getString("value"));
                            // A measurement with id 0 stays editable even for a locked student, so
                            // a question with no stored answer can still be filled.
                            measurement.setEditable(isEditable || measurement.getIdMeasurement() == 0);
                            // OR-ing across all measurements: one editable answer anywhere is
                            // enough to show the accept item.
                            canEdit |= measurement.isEditable();
                            items.add(measurement);
                        }
                    } else {
                        ++studentsAbsent;
                        // Marker string matched by the adapter to draw the absence row.
                        items.add("studentAbsent");
                    }
                }
                // Fill the link if exists
                if(!externalLink.isEmpty()) {
                    DEProtocolLink link = new DEProtocolLink();
                    link.url = externalLink;
                    items.add(link);
                }

                adapter.notifyDataSetChanged();

                // Makes the system call onCreateOptionsMenu again with the new canEdit.
                invalidateOptionsMenu();

                // If every student reported symptoms, open the symptoms view
                if (studentsSympt.length() > 0 && studentsSympt.length() == data.length()) {
                    Intent i;
                    ;
                    // Runs only when every student has symptoms, for example two students both not
                    // "NONE"; with one "NONE" student nothing opens. The first entry's value
                    // chooses which symptoms view starts, and the whole array is passed with index
                    // 0.
                    if (studentsSympt.getJSONObject(0).getString("symptons").equals("FALSE")) {
                        i = new Intent(DEHealthCheckin.this, DEHealthSymptomsFalse.class);
                    } else {
                        i = new Intent(DEHealthCheckin.this, DEHealthSymptomsTrue.class);
                    }
                    i.putExtra("studentsSymptons", studentsSympt.toString());
                    i.putExtra("index", 0);
                    startActivity(i);
                }

                // When every student is on health absence the dialog cannot be dismissed except by
                // its button, which behaves like pressing back.
                if(data.length() == studentsAbsent) { // All students absent
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DEHealthCheckin.this);
                    alertDialog.setTitle(R.string.protocol_student_health_absent_title);
                    alertDialog.setMessage(R.string.protocol_student_health_absent2);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // In forced mode this back press runs validation, which passes
                                    // because absent students have no measurements, and so saves.
                                    DEHealthCheckin.this.onBackPressed();
                                }
                            });
                            alertDialog.show();

                        }
            }
        };
        service.doExecute();
    }

    /**
     * Modal confirmation that cannot be cancelled; only its button closes it, and that button also
     * ends the activity with a saved toast.
     */
    private void showSaveAlertAndFinish(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getApplicationContext().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }

    /**
     * Sends every measurement in items, including locked ones, and restarts this screen in normal
     * mode when the service answers.
     */
    private void callSaveService() {
        final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);

        progress.setVisibility(View.VISIBLE);

        final DEServiceGenericResponsible service = new DEServiceGenericResponsible(this) {

            @Override
            public void onResponseError(DEServiceError serviceError) {
                super.onResponseError(serviceError);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void fillServiceParameters() throws JSONException {
                serviceAddress = "https://services.example/services/healthProtocol/healthProtocolService.php";
                serviceClassName = "healthProtocolService";
                serviceMethodName = "saveMeasurements";

                JSONArray measurements = new JSONArray();
                // Each measurement serializes itself into its own JSON object, and all of them go
                // in one array under "data".
                for(Object o : items) {
                    if(o instanceof DEProtocolMeasurement) {
                        DEProtocolMeasurement m = (DEProtocolMeasurement)o;
                        JSONObject mo = new JSONObject();
                        m.save(mo);
                        measurements.put(mo);
                    }
                }
                serviceParameters.put("data", measurements);
            }

            @Override
            public void onResponseOk(final JSONObject jsonResult) throws JSONException {
                // The response is handled on the UI thread because it touches views and starts
                // activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progress.setVisibility(View.GONE);

                        try {
                            boolean hasMessage = false;
                            JSONObject jsonResultData = null;

                            // hasMessage is true only when the response data carries a non-empty
                            // "message" string.
                            if(jsonResult.has("data")) {
                                jsonResultData  = jsonResult.getJSONObject("data");
                                hasMessage = jsonResultData != null && jsonResultData.has("message")
                                        && !jsonResultData.getString("message").isEmpty();
                            }

                            // Both outcomes finish this instance and start the same intent again
                            // with the force flag cleared, so the reloaded form shows the saved
                            // answers and allows leaving.
                            if(!hasMessage) {
                                Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();
                                Intent i = getIntent();
                                finish();
                                i.putExtra("force.checkin", false);
                                forceCheckin = false;
                                startActivity(i);
                            } else {
                                Intent i = getIntent();
                                finish();
                                i.putExtra("force.checkin", false);
                                forceCheckin = false;
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            // A malformed response still counts as saved: the screen closes
                            // without restarting.
                            Toast.makeText(DEHealthCheckin.this, R.string.health_checkin_saved, Toast.LENGTH_SHORT).show();

                            finish();

                        }
                    }
                });

            }
        };
        service.doExecute();
    }

    private void saveCheckIn() {
        // A failed check turns on validation marks and redraws the list so each empty field shows
        // its error.
        if(this.validateCheckin()) {
            callSaveService();
        } else {
            this.isValidating = true;
            Toast.makeText(this, R.string.error_empty_checkin_items, Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {
    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        // Redraws the list after each service call, which is when the rows rebuilt in loadCheckIn
        // first appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {
    }
}
