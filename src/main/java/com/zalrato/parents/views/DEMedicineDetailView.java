/*
 * Shows one student medicine so it can be viewed, created, edited or removed. The activity first
 * loads the list of presentation types. For an existing medicine it then loads the student's
 * medicines and fills the form from the entry whose id matches. Save and remove hand a model built
 * from the widgets to a service caller. Every caller reports back through onServiceStart,
 * onServiceCancel and onServiceFinish, which share one non-cancelable progress dialog and close
 * the activity with RESULT_OK on success. Widget state survives recreation through the
 * saved-instance bundle, and only once the data has loaded.
 */
package com.zalrato.parents.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.common.views.DEImageComponentNEW;
import com.zalrato.common.views.DEImagePickActivity;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEMedicineDataLoader;
import com.zalrato.parents.controlers.DEMedicinePostAdd;
import com.zalrato.parents.controlers.DEMedicinePostSet;
import com.zalrato.parents.controlers.DEMedicinePresentationLoader;
import com.zalrato.parents.controlers.DEMedicineRemove;
import com.zalrato.parents.models.DEMedicineData;
import com.zalrato.parents.models.DEMedicineDataList;
import com.zalrato.parents.models.DEMedicinePresentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEMedicineDetailView extends DEImagePickActivity
        implements DEServiceFragment.ServiceCallback
        , View.OnClickListener
        , DEImageComponentNEW.ImageCallback {

    /**
     * Intent extra keys read in doInitControls. MEDICINES_TAG carries a JSON object string that is
     * parsed into medicineList. MEDICINE_ID_TAG set to 0, or left out, opens the screen in add
     * mode.
     */
    public static final String MEDICINES_TAG = "TAG_MEDICINES";
    public static final String MEDICINE_ID_TAG = "TAG_MEDICINE_ID";
    public static final String STUDENT_ID_TAG = "TAG_STUDENT_ID";

    /**
     * The five service callers are created lazily by doInitFragments. Each service callback
     * rebinds its field to the caller instance it receives, so later isExecuting checks and
     * retries act on that live instance.
     */
    private DEMedicinePostSet medicinePostSet;
    private DEMedicinePostAdd medicinePostAdd;
    private DEMedicineRemove medicineRemove;
    private DEMedicinePresentationLoader medicinePresentationLoader;
    private DEMedicineDataLoader medicineDataLoader;

    /**
     * Loaded from the MEDICINES_TAG extra. It is used only to pass the time limits and the
     * available times to the time list component.
     */
    private DEMedicineDataList medicineList = new DEMedicineDataList();
    private Integer idStudent;
    /**
     * A value of 0 means a new medicine. It chooses the add menu, the add caller and the defaults
     * set after the presentations load.
     */
    private Integer idMedicine;
    /**
     * Holds the picked, downloaded or stored image. doSaveModel attaches it to the model only when
     * it has a bitmap.
     */
    private DEImage medicineImage;
    /**
     * Comes from the "enable.maintain" extra and defaults to false. When false, every input is
     * disabled and the accept and discard menu items are hidden.
     */
    private boolean enableMaintain;
    /**
     * Becomes true only after the medicine list loads successfully. Until then onSaveInstanceState
     * writes no state, so an add screen or an unfinished load starts its loading again after
     * recreation.
     */
    private boolean isLoaded;

    private EditText editTextName;
    private EditText editTextDose;

    private Button buttonFrom;
    private Button buttonTo;
    private Spinner spinnerPresentation;
    private DETimeListComponent listInputDataTime;
    private DEImageComponentNEW imageMedicineComponent;

    private ProgressDialog progressDialog;

    private ArrayAdapter<DEMedicinePresentation> presentationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. The fragments and the adapter must exist before doInitControls
        // attaches the adapter to the spinner. Controls must exist before doLoadSavedInstance
        // restores values or starts loading.
        try {
            isLoaded = false;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_medicine_detail);
            DEFileManager.setContext(this);
            doInitFragments();
            doInitControls();
            doLoadSavedInstance(savedInstanceState);
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onResume() {
        try {
            // The progress dialog is dismissed in onSaveInstanceState. This re-shows it if a
            // caller is still running. Loading takes priority over saving, and saving over
            // removing, when choosing the message.
            doInitFragments();
            if (medicinePresentationLoader.isExecuting() || medicineDataLoader.isExecuting()) {
                progressDialog.setMessage(getString(R.string.msg_medicine_loading));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (medicinePostSet.isExecuting() || medicinePostAdd.isExecuting()) {
                progressDialog.setMessage(getString(R.string.msg_medicine_saving));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (medicineRemove.isExecuting()) {
                progressDialog.setMessage(getString(R.string.msg_medicine_removing));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onResume", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Makes sure the callers exist again before the image-pick result is handled by the
            // superclass.
            doInitFragments();
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onActivityResult", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item;

        // Both items are looked up with a null check because the add and edit menus may not
        // contain both.
        item = menu.findItem(R.id.menu_accept);
        if (item != null) {
            item.setVisible(enableMaintain);
        }

        item = menu.findItem(R.id.menu_discard);
        if (item != null) {
            item.setVisible(enableMaintain);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            // Expects idMedicine to have been set from the intent extras. If it is still null, the
            // resulting exception is reported and no menu is inflated.
            if (idMedicine.equals(0)) {
                inflater.inflate(R.menu.menu_medicine_detail_add, menu);
            } else {
                inflater.inflate(R.menu.menu_medicine_detail_edit, menu);
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The Up button leaves without saving and returns RESULT_CANCELED.
            if (id == android.R.id.home) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (id == R.id.menu_accept) {
                doAcceptMedicine();
            } else if (id == R.id.menu_discard) {
                doDiscardMedicine();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Both date buttons keep their current DEDate in the view tag. The picker opens on
            // that date, so the tag must already be set, either with today's date for a new
            // medicine or by doLoadModel.
            if ((view == buttonFrom) || (view == buttonTo)) {
                final Button button = (Button) view;
                final DEDate dataReceived = (DEDate) button.getTag();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this
                        , new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // The new date is built from the picker widget, not from the callback
                        // arguments. It replaces both the label and the tag, and the tag is what
                        // doSaveModel and doAcceptMedicine read.
                        DEDate aux = new DEDate(view);
                        button.setText(aux.getDateFormatLocale(getApplicationContext()));
                        button.setTag(aux);
                    }
                }, dataReceived.getYear(), dataReceived.getMonth(), dataReceived.getDay());
                datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                datePickerDialog.show();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            super.onSaveInstanceState(savedInstanceState);
            // When loaded, doPostSavedInstance both dismisses the dialog and writes the form.
            // Otherwise only the dialog is dismissed, so the window does not outlive the activity;
            // onResume shows it again if needed.
            if (isLoaded) {
                doPostSavedInstance(savedInstanceState);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onImageRequestNew() {
        // Starts the inherited pick flow. The result arrives in onPickedImage.
        doPickImage("com.zalrato.parents.unificado");
    }

    @Override
    public void onImageRequestReload() {
    }

    @Override
    public void onImageRequestOriginal() {
    }

    @Override
    protected void onPickedImage(DEImage image) {
        try {
            // A locally picked image is marked COMPLETED so the component treats it as ready
            // rather than waiting for a download.
            medicineImage = image;
            medicineImage.setServiceStatus(DEServiceStatus.COMPLETED);
            imageMedicineComponent.setImage(medicineImage);
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onPickedImage", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onPickedVideo(DEVideo video) {
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {
        try {
            // Only the matching field is rebound. The dialog message states the kind of work, and
            // the dialog is shown once even if several callers start.
            if (serviceCaller instanceof DEMedicinePresentationLoader) {
                medicinePresentationLoader = (DEMedicinePresentationLoader) serviceCaller;
                progressDialog.setMessage(getString(R.string.msg_medicine_loading));
            } else if (serviceCaller instanceof DEMedicineDataLoader) {
                medicineDataLoader = (DEMedicineDataLoader) serviceCaller;
                progressDialog.setMessage(getString(R.string.msg_medicine_loading));
            } else if (serviceCaller instanceof DEMedicinePostSet) {
                medicinePostSet = (DEMedicinePostSet) serviceCaller;
                progressDialog.setMessage(getString(R.string.msg_medicine_saving));
            } else if (serviceCaller instanceof DEMedicinePostAdd) {
                medicinePostAdd = (DEMedicinePostAdd) serviceCaller;
                progressDialog.setMessage(getString(R.string.msg_medicine_saving));
            } else if (serviceCaller instanceof DEMedicineRemove) {
                medicineRemove = (DEMedicineRemove) serviceCaller;
                progressDialog.setMessage(getString(R.string.msg_medicine_removing));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceStart", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceCancel(final DEServiceCaller serviceCaller) {
        try {
            // Rebinds the field to the cancelled caller so the retry below runs on that same
            // instance.
            if (serviceCaller instanceof DEMedicinePresentationLoader) {
                medicinePresentationLoader = (DEMedicinePresentationLoader) serviceCaller;
            } else if (serviceCaller instanceof DEMedicineDataLoader) {
                medicineDataLoader = (DEMedicineDataLoader) serviceCaller;
            } else if (serviceCaller instanceof DEMedicinePostSet) {
                medicinePostSet = (DEMedicinePostSet) serviceCaller;
            } else if (serviceCaller instanceof DEMedicinePostAdd) {
                medicinePostAdd = (DEMedicinePostAdd) serviceCaller;

            } else if (serviceCaller instanceof DEMedicineRemove) {
                medicineRemove = (DEMedicineRemove) serviceCaller;
            }
            progressDialog.dismiss();
            // The timeout dialog offers a retry or closing the screen. Retry on the data loader
            // runs the presentation loader again, which on success chains back to the data load
            // because idMedicine is non-zero. Retry on save goes back through doAcceptMedicine, so
            // validation and model building happen again. Retry on remove asks for confirmation
            // again.
            DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        if ((serviceCaller instanceof DEMedicinePresentationLoader) || (serviceCaller instanceof DEMedicineDataLoader)) {
                            medicinePresentationLoader.doExecute();
                        } else if (serviceCaller instanceof DEMedicinePostSet) {
                            doAcceptMedicine();
                        } else if (serviceCaller instanceof DEMedicinePostAdd) {
                            doAcceptMedicine();
                        } else if (serviceCaller instanceof DEMedicineRemove) {
                            doDiscardMedicine();
                        }
                    } catch (Exception e) {
                        new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
                        DEWindowHelper.showDialogUnexpectedError(DEMedicineDetailView.this, e);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        try {
            // Finishes the download started by doLoadModel. On success the image is saved locally
            // and shown. On failure the component is just set ready without an image.
            if (serviceCaller instanceof DEServiceCallerURLImageGet) {

                DEServiceCallerURLImageGet imageGet = (DEServiceCallerURLImageGet) serviceCaller;
                if (imageGet.getServiceResponse().isResponseOk()) {

                    medicineImage = imageGet.getImage();
                    medicineImage.saveImage();
                    imageMedicineComponent.setImage(medicineImage);

                } else {
                    imageMedicineComponent.setReady();
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (serviceCaller instanceof DEMedicinePresentationLoader) {
                medicinePresentationLoader = (DEMedicinePresentationLoader) serviceCaller;
                // A failed presentation load cannot be recovered on this screen. After the alert,
                // the activity closes as cancelled.
                if (!medicinePresentationLoader.getServiceResponse().isResponseOk()) {
                    progressDialog.dismiss();
                    DEWindowHelper.showDialogAlert(
                            this,
                            medicinePresentationLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                    );
                } else {
                    // The adapter is refilled first so that doLoadModel, reached through the data
                    // load, can find the stored presentation by id.
                    doUpdatePresentationList();
                    // Add mode ends loading here. It selects the first presentation and sets
                    // today's date on both buttons, in text and in tag, so the date pickers have a
                    // starting value. Edit mode keeps the dialog up and chains the data load.
                    if (idMedicine.equals(0)) {
                        progressDialog.dismiss();
                        spinnerPresentation.setSelection(0);
                        DEDate today = new DEDate();
                        buttonFrom.setText(today.getDateFormatLocale(this));
                        buttonFrom.setTag(today);
                        buttonTo.setText(today.getDateFormatLocale(this));
                        buttonTo.setTag(today);
                    } else {
                        doLoadMedicineData();
                    }
                }
            } else if (serviceCaller instanceof DEMedicineDataLoader) {
                medicineDataLoader = (DEMedicineDataLoader) serviceCaller;
                progressDialog.dismiss();
                if (!medicineDataLoader.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(
                            this,
                            medicineDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                    );
                } else {
                    // Marked loaded before the search, so state is saved even if the id turns out
                    // to be missing.
                    isLoaded = true;
                    // Linear search of the student's list by medicine id. The first match fills
                    // the form and returns, which skips the not-found alert below.
                    for (int i = 0; i < medicineDataLoader.getMedicineDataList().getList().size(); i++) {
                        if (medicineDataLoader.getMedicineDataList().getList().get(i).getIdMedicine().equals(idMedicine)) {
                            doLoadModel(medicineDataLoader.getMedicineDataList().getList().get(i));
                            return;
                        }
                    }
                    // Reached only when no entry matches idMedicine. The screen closes as
                    // cancelled after the alert.
                    progressDialog.dismiss();
                    DEWindowHelper.showDialogAlert(
                            this,
                            getString(R.string.msg_err_medicine_not_found),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }
                    );
                }
            } else if (serviceCaller instanceof DEMedicinePostSet) {
                medicinePostSet = (DEMedicinePostSet) serviceCaller;
                progressDialog.dismiss();
                // A save error keeps the activity open with the user's input, so they can correct
                // it and accept again.
                if (!medicinePostSet.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(
                            this,
                            medicinePostSet.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                } else {
                    // Success closes the screen with RESULT_OK, which tells the caller the list
                    // changed.
                    Toast.makeText(this, getString(R.string.msg_medicine_saved), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (serviceCaller instanceof DEMedicinePostAdd) {
                medicinePostAdd = (DEMedicinePostAdd) serviceCaller;
                progressDialog.dismiss();
                if (!medicinePostAdd.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(
                            this,
                            medicinePostAdd.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                } else {
                    Toast.makeText(this, getString(R.string.msg_medicine_saved), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (serviceCaller instanceof DEMedicineRemove) {
                medicineRemove = (DEMedicineRemove) serviceCaller;
                progressDialog.dismiss();
                // As with saving, a remove error leaves the screen open. Success closes it with
                // RESULT_OK.
                if (!medicineRemove.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(
                            this,
                            medicineRemove.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                } else {
                    Toast.makeText(this, getString(R.string.msg_medicine_removed), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    /**
     * Idempotent: each caller is created only if its field is null. It is called from onCreate,
     * onResume and onActivityResult so the fields exist before any of them is used.
     */
    private void doInitFragments() throws Exception {
        if (medicinePresentationLoader == null) {
            medicinePresentationLoader = new DEMedicinePresentationLoader(this);
        }
        if (medicineDataLoader == null) {
            medicineDataLoader = new DEMedicineDataLoader(this);
        }
        if (medicinePostSet == null) {
            medicinePostSet = new DEMedicinePostSet(this);
        }
        if (medicinePostAdd == null) {
            medicinePostAdd = new DEMedicinePostAdd(this);
        }
        if (medicineRemove == null) {
            medicineRemove = new DEMedicineRemove(this);
        }
        if (presentationAdapter == null) {
            // One adapter is shared by the spinner, doUpdatePresentationList, doSaveModel and
            // doLoadModel.
            presentationAdapter = new ArrayAdapter<DEMedicinePresentation>(this, android.R.layout.simple_spinner_item);
            presentationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    private void doInitControls() throws Exception {

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Without extras, idStudent, idMedicine and enableMaintain keep their defaults of null,
        // null and false. If extras exist, the MEDICINES_TAG string must be valid JSON, or the
        // exception aborts the rest of control setup.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idStudent = bundle.getInt(STUDENT_ID_TAG, 0);
            idMedicine = bundle.getInt(MEDICINE_ID_TAG, 0);
            medicineList.load(idStudent, new JSONObject(bundle.getString(MEDICINES_TAG)));
            enableMaintain = bundle.getBoolean("enable.maintain");
        }

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a service call is in progress. It is
        // closed only by code.
        progressDialog.setCancelable(false);

        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextName.setEnabled(enableMaintain);

        editTextDose = (EditText) findViewById(R.id.editTextDose);
        editTextDose.setEnabled(enableMaintain);

        buttonFrom = (Button) findViewById(R.id.buttonFrom);
        buttonFrom.setEnabled(enableMaintain);
        buttonFrom.setOnClickListener(this);

        buttonTo = (Button) findViewById(R.id.buttonTo);
        buttonTo.setEnabled(enableMaintain);
        buttonTo.setOnClickListener(this);

        spinnerPresentation = (Spinner) findViewById(R.id.spinnerPresentation);
        spinnerPresentation.setEnabled(enableMaintain);
        spinnerPresentation.setAdapter(presentationAdapter);

        listInputDataTime = (DETimeListComponent) findViewById(R.id.listInputDataTime);
        listInputDataTime.setEnabled(enableMaintain);
        listInputDataTime.setAddButtonText(R.string.action_time_add);
        // The time list takes its limits directly from the parsed medicine list. They must be
        // assigned before any values are set on it.
        listInputDataTime.enableTimeLimits = medicineList.enableTimeLimits;
        listInputDataTime.availableTimes = medicineList.availableTimes;

        imageMedicineComponent = (DEImageComponentNEW) findViewById(R.id.imageMedicine);
        imageMedicineComponent.setEnabled(enableMaintain);
        imageMedicineComponent.setImageOval(false);
        imageMedicineComponent.setImageCallbak(this);
        imageMedicineComponent.setHasCamera(true);
    }

    private void doPostSavedInstance(Bundle savedInstanceState) throws Exception {
        // Dismissed here so the dialog window is not leaked when the activity is destroyed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        savedInstanceState.putInt("id.student", idStudent);
        savedInstanceState.putInt("id.medicine", idMedicine);
        // Presentations are saved as JSON alongside the form model. Recreation can then rebuild
        // the spinner without calling the service again.
        savedInstanceState.putString("presentation.list", medicinePresentationLoader.getMedicinePresentationList().save().toString());
        // doSaveModel has side effects here as well: it may assign an image media id and write the
        // image to storage.
        savedInstanceState.putString("data.medicine", doSaveModel().save().toString());
    }

    private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
        // Three cases. A bundle with saved data restores everything locally. A bundle without
        // data, saved before loading finished, reloads from the service. A first start reloads
        // only if the adapter is still empty.
        if (savedInstanceState != null) {
            String dataMedicine = savedInstanceState.getString("data.medicine");
            if (dataMedicine != null) {
                idStudent = savedInstanceState.getInt("id.student");
                idMedicine = savedInstanceState.getInt("id.medicine");
                medicinePresentationLoader.getMedicinePresentationList().load(new JSONArray(savedInstanceState.getString("presentation.list")));
                // The adapter must be refilled before doLoadModel so the saved presentation id can
                // be matched to a spinner position.
                doUpdatePresentationList();
                DEMedicineData aux = new DEMedicineData();
                if (dataMedicine != null) {
                    aux.load(idStudent, new JSONObject(dataMedicine));
                    doLoadModel(aux);
                }
            } else {
                medicinePresentationLoader.doExecute();
            }
        } else if (presentationAdapter.isEmpty()) {
            medicinePresentationLoader.doExecute();
        }
    }

    private void doLoadMedicineData() throws Exception {
        // The loader fetches all medicines of the student. onServiceFinish then picks out
        // idMedicine.
        medicineDataLoader.setIdStudent(idStudent);
        medicineDataLoader.doExecute();
    }

    private DEMedicineData doSaveModel() throws Exception {
        // Builds the model only from the widgets and the id fields, so it reflects any unsaved
        // edits. The dates are read from the button tags, not from the labels.
        DEMedicineData aux = new DEMedicineData();
        aux.setIdStudent(idStudent);
        aux.setIdMedicine(idMedicine);
        aux.setName(editTextName.getText().toString());
        aux.setDose(editTextDose.getText().toString());
        aux.setStartDate((DEDate) buttonFrom.getTag());
        aux.setEndDate((DEDate) buttonTo.getTag());
        // With no selection, for example an empty adapter, an empty presentation is used.
        // Otherwise the adapter's own instance for the selected item is returned.
        if (spinnerPresentation.getSelectedItem() == null) {
            aux.setPresentation(new DEMedicinePresentation());
        } else {
            aux.setPresentation(presentationAdapter.getItem(presentationAdapter.getPosition((DEMedicinePresentation) spinnerPresentation.getSelectedItem())));
        }
        for (DETime t : listInputDataTime.getValues()) {
            aux.addTime(t);
        }
        // An image is attached only if a bitmap is loaded. A new image with id 0 gets
        // Integer.MAX_VALUE as its media id before it is saved, so it is stored under a non-zero
        // id.
        if ((medicineImage != null) && (medicineImage.getBitmapImage() != null)) {
            aux.setImage(medicineImage);
            if (medicineImage.getIdMedia() == 0) {
                medicineImage.setIdMedia(Integer.MAX_VALUE);
            }
            medicineImage.saveImage();
        }
        return aux;
    }

    private void doLoadModel(DEMedicineData aux) throws Exception {
        editTextName.setText(aux.getName());
        editTextDose.setText(aux.getDose());
        // A presentation id of 0 selects the first entry. Any other id is matched against the
        // adapter. If it is not found, the spinner keeps its current selection.
        if (!aux.getPresentation().getId().equals(0)) {
            boolean found = false;
            for (int i = 0; (i < presentationAdapter.getCount()) && !found; i++) {
                if (presentationAdapter.getItem(i).getId().equals(aux.getPresentation().getId())) {
                    found = true;
                    spinnerPresentation.setSelection(presentationAdapter.getPosition(presentationAdapter.getItem(i)));
                }
            }
        } else {
            spinnerPresentation.setSelection(0);
        }
        // Label and tag are set together, because the date picker and doSaveModel read the tag.
        buttonFrom.setText(aux.getStartDate().getDateFormatLocale(this));
        buttonFrom.setTag(aux.getStartDate());
        buttonTo.setText(aux.getEndDate().getDateFormatLocale(this));
        buttonTo.setTag(aux.getEndDate());
        listInputDataTime.setValues(aux.getTimeList());
        medicineImage = aux.getImage();
        // A stored image with a positive media id is first looked for on local storage with
        // loadFromSD(2000). If that fails and a media URL exists, it is downloaded and the
        // component shows the placeholder object until onServiceFinish replaces it. With no image,
        // the component is simply marked ready.
        if ((medicineImage != null) && (medicineImage.getIdMedia() > 0)) {
            if (medicineImage.loadFromSD(2000)) {
                imageMedicineComponent.setImage(medicineImage);
            } else if (!aux.getMediaURL().equals("")) {
                DEServiceCallerURLImageGet urlImageGet = new DEServiceCallerURLImageGet(this, medicineImage, aux.getMediaURL());
                urlImageGet.doExecute();
                imageMedicineComponent.setImage(medicineImage);
            } else {
                imageMedicineComponent.setReady();
            }
        } else {
            imageMedicineComponent.setReady();
        }
    }

    private void doUpdatePresentationList() {
        // Replaces the whole adapter content with the loader's current list. Any spinner selection
        // made before this should be set again.
        presentationAdapter.clear();
        presentationAdapter.addAll(medicinePresentationLoader.getMedicinePresentationList().getList());
        presentationAdapter.notifyDataSetChanged();
    }

    private void doAcceptMedicine() throws Exception {

        // Validation stops at the first empty field. The name is checked before the dose, and each
        // error is cleared once that field passes.
        if (editTextName.getText().toString().isEmpty()) {
            editTextName.setError(getString(R.string.msg_err_name_empty));
            return;
        }
        editTextName.setError(null);


        if (editTextDose.getText().toString().isEmpty()) {
            editTextDose.setError(getString(R.string.msg_err_dose_empty));
            return;
        }
        editTextDose.setError(null);

        DEDate from = (DEDate) buttonFrom.getTag();
        DEDate to = (DEDate) buttonTo.getTag();

        // doSaveModel attaches the image only when it has a bitmap. The next line attaches
        // medicineImage anyway, even when it is null or has no bitmap.
        DEMedicineData medicineData = doSaveModel();
        medicineData.setImage(medicineImage);

        // An id of 0 creates a new record. Any other id updates the existing one. Each caller's
        // result is handled in onServiceFinish.
        if (idMedicine.equals(0)) {
            medicinePostAdd.setMedicineData(medicineData);
            medicinePostAdd.doExecute();
        } else {
            medicinePostSet.setMedicineData(medicineData);
            medicinePostSet.doExecute();
        }
    }

    private void doDiscardMedicine() throws Exception {
        // Nothing is sent until the user confirms. The remove caller then gets a model built from
        // the current widgets, whose id fields identify the record. Declining does nothing.
        DEWindowHelper.showDialogConfirm(
                this,
                getString(R.string.qst_medicine_discard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            medicineRemove.setMedicineData(doSaveModel());
                            medicineRemove.doExecute();
                        } catch (Exception e) {
                            new DEBug(getClass().getSimpleName(), "doDiscardMedicine", e).doReportBug();
                            DEWindowHelper.showDialogUnexpectedError(DEMedicineDetailView.this, e);
                        }

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }
        );
    }
}
