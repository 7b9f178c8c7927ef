/*
 * Lets the user pick a car and a gate, then start or cancel a trip. Six service callers do the
 * work and report back through the ServiceCallback methods. On a fresh launch the stored defaults
 * are shown at once and a defaults load is started. Its finish callback fills in the car and gate,
 * falling back to the car and gate list loaders when an id is 0 or the load fails. The car and
 * gate pickers return JSON through onActivityResult, and doLoadModel redraws the screen after
 * every change. Starting a trip validates the selection and the location, records the defaults,
 * then runs the start-trip service, whose finish stores the trip id and closes the screen.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DECarDataLoader;
import com.zalrato.parents.controlers.DEGateDataLoader;
import com.zalrato.parents.controlers.DEGeoLocationCancelTrip;
import com.zalrato.parents.controlers.DEGeoLocationDefaultsLoader;
import com.zalrato.parents.controlers.DEGeoLocationDefaultsRecorder;
import com.zalrato.parents.controlers.DEGeoLocationStartTrip;
import com.zalrato.parents.location.DELocation;
import com.zalrato.parents.location.DELocationConstants;
import com.zalrato.parents.location.DELocationValidate;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DEArrivingView extends Activity implements DEServiceFragment.ServiceCallback, View.OnClickListener {

    /**
     * The car and gate on screen. An id of 0 in either means nothing is selected: isDataValid
     * rejects it and doLoadModel uses it to choose which car views are visible.
     */
    private DECarData 							currentCar;
    private DEGateData 							currentGate;

    /**
     * One caller per service. doInitFragments creates any that are null, and each ServiceCallback
     * method replaces the matching field with the caller it receives, so each field holds the last
     * instance reported.
     */
    private DECarDataLoader 					carDataLoader;
    private DEGateDataLoader 					gateDataLoader;
    private DEGeoLocationDefaultsLoader 		geoLocationDefaultsLoader;
    private DEGeoLocationDefaultsRecorder		geoLocationDefaultsRecorder;
    private DEGeoLocationStartTrip 				geoLocationStartTrip;
    private DEGeoLocationCancelTrip 			geoLocationCancelTrip;

    /**
     * Empty models are made here so currentCar and currentGate are never null before onCreate
     * fills or replaces them.
     */
    public DEArrivingView() {
        super();
        currentCar = new DECarData();
        currentGate = new DEGateData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_arriving);
            // The callers must exist before doLoadSavedInstance runs, because a fresh launch calls
            // doLoadDefaults and setBusy, and both use the callers.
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
            // Missing callers are created again, then setBusy matches the progress bar and the
            // start and cancel controls to any service still running.
            doInitFragments();
            setBusy();
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onResume", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onResume();
    }

    /**
     * Counts only the recorder, start-trip and cancel-trip callers. A running car, gate or
     * defaults loader does not disable the start and cancel controls, though onServiceStart still
     * shows the progress bar for it.
     */
    private boolean isExecutingService() {
        return geoLocationDefaultsRecorder.isExecuting() || geoLocationStartTrip.isExecuting() || geoLocationCancelTrip.isExecuting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 3899 comes from the car list and 3912 from the gate list, both opened
            // in onClick. The chosen item arrives as a JSON string extra and is loaded into the
            // current model, which is then redrawn. A cancelled pick changes nothing.
            if (requestCode == DECarListView.REQUEST_CAR_SELECT_ID && resultCode == Activity.RESULT_OK) {
                currentCar.load(new JSONObject(data.getStringExtra("car.selected")));
                doLoadModel();
            } else if (requestCode == DEGateListView.REQUEST_GATE_SELECT_ID && resultCode == Activity.RESULT_OK) {
                currentGate.load(new JSONObject(data.getStringExtra("gate.selected")));
                doLoadModel();
            } else if (requestCode == DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION) {
                if(resultCode == Activity.RESULT_OK) {
                    doNavigationStart();
                } else {
                    Toast.makeText(this, getString(R.string.gps_not_atcivated), Toast.LENGTH_SHORT).show();
                }
            }  else if (requestCode == DELocationConstants.REQUEST_CODE_FOR_GPS_SETTINGS_ACTIVATION) {
                if(DELocationValidate.checkGPS(this)) {
                    doNavigationStart();
                } else {
                    Toast.makeText(this, getString(R.string.gps_not_atcivated), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onActivityResult", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 53153 is handled, and only the first grant result decides. An empty result
        // array counts as denied and shows the GPS toast.
        if(requestCode == DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doNavigationStart();
                } else {
                    Toast.makeText(this, getString(R.string.gps_not_atcivated), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                new DEBug(getClass().getSimpleName(), "onRequestPermissionsResult", e).doReportBug();
                DEWindowHelper.showDialogUnexpectedError(this, e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The start and cancel controls are layout views, not menu items. They are set here
            // because setBusy calls invalidateOptionsMenu, which runs this again. Only one is
            // shown, depending on whether a trip is active, and both are disabled while a tracked
            // service runs.
            boolean isTripActive = DELogin.isTripActive(this);
            findViewById(R.id.arrivingStart).setVisibility(isTripActive?View.GONE:View.VISIBLE);
            findViewById(R.id.arrivingCancel).setVisibility(isTripActive?View.VISIBLE:View.GONE);
            findViewById(R.id.arrivingStart).setEnabled(!isExecutingService());
            findViewById(R.id.arrivingCancel).setEnabled(!isExecutingService());
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the up button is handled, and it closes the screen with RESULT_CANCELED.
            // Returning true marks every item as consumed.
            if (item.getItemId() == android.R.id.home) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.detailCar) {
                Intent intent = new Intent(getApplicationContext(), DECarListView.class);
                // The car list is opened with car.selected.enabled set to true, and its result
                // returns under request code 3899.
                intent.putExtra("car.selected.enabled", true);
                startActivityForResult(intent, DECarListView.REQUEST_CAR_SELECT_ID);
            } else if (v.getId() == R.id.detailGate) {
                Intent intent = new Intent(getApplicationContext(), DEGateListView.class);
                startActivityForResult(intent, DEGateListView.REQUEST_GATE_SELECT_ID);
            } else if (v.getId() == R.id.arrivingStart) {
                doNavigationStart();
            } else if (v.getId() == R.id.arrivingCancel) {
                doNavigationCancel();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // The car and gate are stored as JSON strings under the keys car and gate, which
            // doLoadSavedInstance reads back when the activity is re-created.
            doPostSavedInstance(outState);
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller caller) {
        try {
            // Any service start shows the progress bar. The field for the caller's type is then
            // replaced with the reported instance.
            setBusy(true);
            if (caller instanceof DECarDataLoader) {
                carDataLoader = (DECarDataLoader) caller;
            } else if (caller instanceof DEGateDataLoader) {
                gateDataLoader = (DEGateDataLoader) caller;
            } else if (caller instanceof DEGeoLocationDefaultsLoader) {
                geoLocationDefaultsLoader = (DEGeoLocationDefaultsLoader) caller;
            } else if (caller instanceof DEGeoLocationDefaultsRecorder) {
                geoLocationDefaultsRecorder = (DEGeoLocationDefaultsRecorder) caller;
            } else if (caller instanceof DEGeoLocationStartTrip) {
                geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
            } else if (caller instanceof DEGeoLocationCancelTrip) {
                geoLocationCancelTrip = (DEGeoLocationCancelTrip) caller;
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceStart", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceCancel(final DEServiceCaller caller) {
        try {
            // A cancel hides the progress bar and shows a timeout dialog. The first listener
            // reruns the operation that matches the caller's type; the second finishes the
            // activity.
            setBusy(false);
            if (caller instanceof DECarDataLoader) {
                carDataLoader = (DECarDataLoader) caller;
            } else if (caller instanceof DEGateDataLoader) {
                gateDataLoader = (DEGateDataLoader) caller;
            } else if (caller instanceof DEGeoLocationDefaultsLoader) {
                geoLocationDefaultsLoader = (DEGeoLocationDefaultsLoader) caller;
            } else if (caller instanceof DEGeoLocationDefaultsRecorder) {
                geoLocationDefaultsRecorder = (DEGeoLocationDefaultsRecorder) caller;
            } else if (caller instanceof DEGeoLocationStartTrip) {
                geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
            } else if (caller instanceof DEGeoLocationCancelTrip) {
                geoLocationCancelTrip = (DEGeoLocationCancelTrip) caller;
            }
            DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (caller instanceof DECarDataLoader) {
                            doLoadCar();
                        } else if (caller instanceof DEGateDataLoader) {
                            doLoadGate();
                        } else if (caller instanceof DEGeoLocationDefaultsLoader) {
                            doLoadDefaults();
                        } else if (caller instanceof DEGeoLocationDefaultsRecorder) {
                            doRecordDefaults();
                        } else if (caller instanceof DEGeoLocationStartTrip) {
                            doNavigationStart();
                        } else if (caller instanceof DEGeoLocationCancelTrip) {
                            doNavigationCancel();
                        }
                    } catch (Exception e) {
                        new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
                        DEWindowHelper.showDialogUnexpectedError(DEArrivingView.this, e);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DEArrivingView.this.finish();
                }
            });
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceFinish(DEServiceCaller caller) {
        try {
            // On an error the mapped message is shown in an alert. Only code ER56 resets the
            // stored default car to an empty one and redraws when the alert is dismissed. On
            // success the first car in the list becomes current.
            if (caller instanceof DECarDataLoader) {
                carDataLoader = (DECarDataLoader) caller;
                if (!carDataLoader.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(DEArrivingView.this, carDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if(carDataLoader.getServiceResponse().getServiceError().getCode().equals("ER56")){
                                            DELogin.setDefaultCar(getApplicationContext(), new DECarData());
                                            doLoadModel();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    // An empty list leaves the current car unchanged, and it is still redrawn.
                    if (!carDataLoader.getCarDataList().getList().isEmpty())
                        currentCar = carDataLoader.getCarDataList().getList().get(0);
                    doLoadModel();
                }
                setBusy();
            } else if (caller instanceof DEGateDataLoader) {
                // Works like the car branch: code ER61 resets the stored default gate, and on
                // success the first gate in the list becomes current.
                gateDataLoader = (DEGateDataLoader) caller;
                if (!gateDataLoader.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(DEArrivingView.this, gateDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if(gateDataLoader.getServiceResponse().getServiceError().getCode().equals("ER61")){
                                            DELogin.setDefaultGate(getApplicationContext(), new DEGateData());
                                            doLoadModel();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    if (!gateDataLoader.getGateDataList().getList().isEmpty())
                        currentGate = gateDataLoader.getGateDataList().getList().get(0);
                    doLoadModel();
                }
                setBusy();
            } else if (caller instanceof DEGeoLocationDefaultsLoader) {
                // On success the gate and car are taken from the defaults response. An id of 0
                // means there is no default, so the matching list loader runs, and that loader's
                // first entry becomes current when it finishes. Otherwise the value is stored as
                // the login default. For example, gate id 5 and car id 0 store the gate and start
                // the car loader. A failed load runs both list loaders.
                geoLocationDefaultsLoader = (DEGeoLocationDefaultsLoader) caller;
                if (geoLocationDefaultsLoader.getServiceResponse().isResponseOk()) {
                    currentGate = geoLocationDefaultsLoader.getGate();
                    if (currentGate.getIdGate().equals(0)) {
                        doLoadGate();
                    } else {
                        DELogin.setDefaultGate(this, currentGate);
                    }
                    currentCar = geoLocationDefaultsLoader.getCar();
                    if (currentCar.getIdCar().equals(0)) {
                        doLoadCar();
                    } else {
                        DELogin.setDefaultCar(this, currentCar);
                    }
                    doLoadModel();
                } else {
                    doLoadCar();
                    doLoadGate();
                }
                setBusy();
            } else if (caller instanceof DEGeoLocationDefaultsRecorder) {
                // Recording the defaults has no visible result; the field is refreshed and the
                // busy state updated.
                geoLocationDefaultsRecorder = (DEGeoLocationDefaultsRecorder) caller;
                setBusy();
            } else if (caller instanceof DEGeoLocationStartTrip) {
                geoLocationStartTrip = (DEGeoLocationStartTrip) caller;
                // A failed start shows the error and updates the busy state. On success the trip
                // id is stored before location tracking begins.
                if (!geoLocationStartTrip.getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(this, geoLocationStartTrip.getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    setBusy();
                } else {
                    DELogin.setTripId(this, geoLocationStartTrip.getIdTrip());
                    DELocation location = new DELocation(this, this);
                    // The screen closes with RESULT_OK only when location.start() returns true;
                    // otherwise the activity stays open.
                    if(location.start()){
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            } else if (caller instanceof DEGeoLocationCancelTrip) {
                // Whatever the response, the stored trip id is reset to 0, location tracking is
                // ended and the screen closes with RESULT_OK.
                geoLocationCancelTrip = (DEGeoLocationCancelTrip) caller;
                DELogin.setTripId(this, 0);
                DELocation location = new DELocation(this, this);
                location.end();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // Any other caller type only updates the busy state.
                setBusy();
            }
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    /**
     * Creates each caller only when its field is null, so calling this again from onResume keeps
     * the existing instances and whatever they are running.
     */
    private void doInitFragments() throws Exception {
        if (carDataLoader == null) {
            carDataLoader = new DECarDataLoader(this);
        }
        if (gateDataLoader == null) {
            gateDataLoader = new DEGateDataLoader(this);
        }
        if (geoLocationDefaultsLoader == null) {
            geoLocationDefaultsLoader = new DEGeoLocationDefaultsLoader(this);
        }
        if (geoLocationDefaultsRecorder == null) {
            geoLocationDefaultsRecorder = new DEGeoLocationDefaultsRecorder(this);
        }
        if (geoLocationStartTrip == null) {
            geoLocationStartTrip = new DEGeoLocationStartTrip(this);
        }
        if (geoLocationCancelTrip == null) {
            geoLocationCancelTrip = new DEGeoLocationCancelTrip(this);
        }
    }

    private void doInitControls() throws Exception {
        // The up arrow turned on here is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.detailCar).setOnClickListener(this);
        findViewById(R.id.detailGate).setOnClickListener(this);
        findViewById(R.id.arrivingStart).setOnClickListener(this);
        findViewById(R.id.arrivingCancel).setOnClickListener(this);
    }

    private void doPostSavedInstance(Bundle outState) throws Exception {
        outState.putString("car", currentCar.save().toString());
        outState.putString("gate", currentGate.save().toString());
    }

    private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
        // A null bundle means a fresh launch. The stored defaults show at once while
        // doLoadDefaults asks the service for the saved choice. On re-creation the JSON written by
        // doPostSavedInstance is loaded into the existing models instead, with no service call.
        if (savedInstanceState == null) {
            currentCar = DELogin.getDefaultCar(this);
            currentGate = DELogin.getDefaultGate(this);
            doLoadDefaults();
        } else {
            currentCar.load(new JSONObject(savedInstanceState.getString("car")));
            currentGate.load(new JSONObject(savedInstanceState.getString("gate")));
        }
        doLoadModel();
        setBusy();
    }

    /**
     * An id of 0 hides the car details and shows the colorCar view instead. The image,
     * description, plate and gate name are set either way, from the empty model when nothing is
     * selected.
     */
    private void doLoadModel() throws Exception {
        findViewById(R.id.carDetails).setVisibility(currentCar.getIdCar().equals(0) ? View.GONE : View.VISIBLE);
        findViewById(R.id.colorCar).setVisibility(currentCar.getIdCar().equals(0) ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.imageCar)).setImageResource(currentCar.getColorResourceId(this));
        ((TextView) findViewById(R.id.carDescription)).setText(currentCar.getDescription(this));
        ((TextView) findViewById(R.id.carPlate)).setText(currentCar.getPlate());
        ((TextView) findViewById(R.id.gateName)).setText(currentGate.getName());
    }

    /**
     * The car is checked before the gate. Only the first missing one is reported in an alert, and
     * false stops doNavigationStart before anything is stored or sent.
     */
    private boolean isDataValid() throws Exception {
        if (currentCar.getIdCar().equals(0)) {
            DEWindowHelper.showDialogAlert(this, getString(R.string.msg_err_no_car_selected), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return false;
        }
        if (currentGate.getIdGate().equals(0)) {
            DEWindowHelper.showDialogAlert(this, getString(R.string.msg_err_no_gate_selected), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return false;
        }
        return true;
    }

    private void doNavigationStart() throws Exception {
        // The order matters. Both checks run before any side effect. When
        // DELocationValidate.validate returns false nothing starts here; the 53153 and 53154
        // handlers in onActivityResult and onRequestPermissionsResult call this method again.
        if (!isDataValid()) return;
        if (!DELocationValidate.validate(this, this)) return;
        setBusy(true);
        // The choice is saved locally and sent to the recorder before the trip starts. The
        // start-trip finish callback then stores the trip id and closes the screen.
        DELogin.setDefaultCar(this, currentCar);
        DELogin.setDefaultGate(this, currentGate);
        doRecordDefaults();
        geoLocationStartTrip.doExecute();
    }

    private void doNavigationCancel() {
        // Errors are caught here, so onClick and the timeout retry never receive them. The
        // cancel-trip finish callback resets the trip id and closes the screen.
        try {
            setBusy(true);
            geoLocationCancelTrip.doExecute();
        } catch (Exception e) {
            new DEBug(getClass().getSimpleName(), "doNavigationCancel", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    private void setBusy() {
        // Takes the busy state from isExecutingService and runs onCreateOptionsMenu again so the
        // start and cancel controls follow it. The boolean overload below only shows or hides the
        // progress bar.
        setBusy(isExecutingService());
        invalidateOptionsMenu();
    }

    private void setBusy(boolean busy) {
        findViewById(R.id.progressbar).setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void doRecordDefaults() throws Exception {
        // Both setters run before doExecute, so the recorder sends the current car and gate.
        geoLocationDefaultsRecorder.setCar(currentCar);
        geoLocationDefaultsRecorder.setGate(currentGate);
        geoLocationDefaultsRecorder.doExecute();
    }

    /**
     * These one-line wrappers are also the operations that the timeout dialog in onServiceCancel
     * reruns.
     */
    private void doLoadDefaults() throws Exception {
        geoLocationDefaultsLoader.doExecute();
    }

    private void doLoadCar() throws Exception {
        carDataLoader.doExecute();
    }

    private void doLoadGate() throws Exception {
        gateDataLoader.doExecute();
    }
}
