/*
 * Shows one car's plate, model, colour and shared flag, and creates, updates or removes it through
 * three service callers. The car lives in carData as a DECarData that round-trips through JSON. It
 * arrives in the launching Intent or the saved bundle, doLoadModel copies it into the widgets, and
 * doSaveModel copies the widgets back before saving state or calling a service. An id equal to 0
 * marks a new car, which picks the add menu and DECarPostAdd; any other id picks the edit menu and
 * DECarPostSet. Service callbacks toggle the busy state and, on success, return the car as JSON to
 * the caller and finish.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DECarPostAdd;
import com.zalrato.parents.controlers.DECarPostSet;
import com.zalrato.parents.controlers.DECarRemove;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarData;

import org.json.JSONObject;

public class DECarDetailView extends Activity implements DEServiceFragment.ServiceCallback, View.OnClickListener {

	/**
	 * Request code DECarListView passes when opening an existing car; REQUEST_CAR_NEW is used for
	 * a new one, and the list tells results apart by these values.
	 */
	public static final int	  REQUEST_CAR_DETAIL	= 2181;
	public static final int	  REQUEST_CAR_NEW	    = 2187;
	/**
	 * Key holding the car as a JSON string in the launching Intent, the saved instance state and
	 * the result Intent alike.
	 */
	public static final String	PARAMETER_CAR		= "car";

	/**
	 * Working copy of the car; between doLoadModel and doSaveModel the widgets hold the live
	 * values, so read it only after doSaveModel.
	 */
	private DECarData	      carData;

	/**
	 * One caller per operation, created lazily by doInitFragments and replaced by whichever
	 * instance reports through the service callbacks.
	 */
	private DECarPostSet	  carPostSet;
	private DECarPostAdd	  carPostAdd;
	private DECarRemove	      carRemove;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_car_detail);

			this.carData = new DECarData();

			doInitFragments();

			doInitControls();

			// On first launch the Intent extras supply the car; with no extras, as for a new car,
			// the empty DECarData is shown. After recreation the bundle written by
			// doPostSavedInstance is used instead.
			doLoadSavedInstance(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreate", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	protected void onResume() {
		try {
			doInitFragments();

			// Re-applies the busy state after recreation so the progress bar and menu match any
			// service still running.
			setBusy(isExecutingService());
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onResume", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		super.onResume();
	}

	/**
	 * True while any of the three operations is in flight; drives both the progress bar and the
	 * disabled menu variants.
	 */
	private boolean isExecutingService() {
		return this.carPostSet.isExecuting() || this.carPostAdd.isExecuting() || this.carRemove.isExecuting();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			doInitFragments();

			// Only the colour picker started in onClick with this request code is handled; a
			// cancelled pick leaves the car unchanged.
			switch (requestCode) {
			case DECarColorListView.REQUEST_CAR_COLOR_SELECT:
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns the chosen colour as JSON; only its id is stored on the
					// car, and doLoadModel then refreshes the image, its tag and the colour name
					// from carData.
					final String carColor = data.getStringExtra("car.color.selected");
					final DECarColor color = new DECarColor();
					color.load(new JSONObject(carColor));

					this.carData.setColor(color.getId());

					doLoadModel();
				}

				break;

			default:
				break;
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			final MenuInflater inflater = getMenuInflater();

			// setBusy calls invalidateOptionsMenu, so this runs again whenever a service starts or
			// stops and swaps in the disabled variant while one executes; an id of 0 chooses the
			// add menu over the edit menu.
			if (this.carData.getIdCar().equals(0)) {
				inflater.inflate(isExecutingService() ? R.menu.menu_car_detail_add_disabled : R.menu.menu_car_detail_add, menu);
			}
			else {
				inflater.inflate(isExecutingService() ? R.menu.menu_car_detail_edit_disabled : R.menu.menu_car_detail_edit, menu);
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.menu_accept:
				doAcceptCar();
				break;

			case R.id.menu_discard:
				doDiscardCar();
				break;
			}

		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		return true;
	}

	@Override
	public void onClick(final View view) {
		try {
			switch (view.getId()) {

			case R.id.detailCar:
				// Its answer arrives in onActivityResult under the same request code.
				startActivityForResult(new Intent(getApplicationContext(), DECarColorListView.class), DECarColorListView.REQUEST_CAR_COLOR_SELECT);
				break;
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onClick", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		try {
			super.onSaveInstanceState(outState);

			// Pulls the current widget values into carData first, so edits not yet sent to a
			// service survive recreation.
			doPostSavedInstance(outState);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceStart(final DEServiceCaller caller) {
		try {
			setBusy(true);

			// Keeps the field on the instance that reported, so isExecutingService and the result
			// handlers read the current caller.
			if (caller instanceof DECarPostSet)
				this.carPostSet = (DECarPostSet) caller;
			else if (caller instanceof DECarPostAdd)
				this.carPostAdd = (DECarPostAdd) caller;
			else if (caller instanceof DECarRemove)
				this.carRemove = (DECarRemove) caller;
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceStart", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			setBusy(false);

			if (caller instanceof DECarPostSet)
				this.carPostSet = (DECarPostSet) caller;
			else if (caller instanceof DECarPostAdd)
				this.carPostAdd = (DECarPostAdd) caller;
			else if (caller instanceof DECarRemove)
				this.carRemove = (DECarRemove) caller;

			// Retry repeats the same operation (a removal asks for confirmation again through
			// doDiscardCar); the other choice closes the screen without a result.
			DEWindowHelper.showDialogTimeout(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							try {
								if (caller instanceof DECarPostSet)
									doAcceptCar();
								else if (caller instanceof DECarPostAdd)
									doAcceptCar();
								else if (caller instanceof DECarRemove)
									doDiscardCar();
							}
							catch (Exception ex) {
								new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
								DEWindowHelper.showDialogUnexpectedError(DECarDetailView.this, ex);
							}
						}
					},
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onServiceFinish(final DEServiceCaller caller) {
		try {
			setBusy(false);

			if (caller instanceof DECarPostSet) {

				this.carPostSet = (DECarPostSet) caller;

				// A failed update shows the mapped server message and keeps the screen open for
				// another attempt.
				if (!this.carPostSet.getServiceResponse().isResponseOk())
					DEWindowHelper.showDialogAlert(this, this.carPostSet.getServiceResponse().getServiceError().getMappedErrorMessage(this),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
								}
							});
				else {
					Toast.makeText(this, getString(R.string.msg_car_saved), Toast.LENGTH_SHORT).show();

					// The returned car comes from the service caller, not from carData;
					// DECarListView treats this non-delete action as an update and replaces its
					// entry.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("car", this.carPostSet.getCarData().save().toString());
					setResult(RESULT_OK, intent);

					finish();
				}

			}
			else if (caller instanceof DECarPostAdd) {

				this.carPostAdd = (DECarPostAdd) caller;

				if (!this.carPostAdd.getServiceResponse().isResponseOk()) {
					DEWindowHelper.showDialogAlert(this, this.carPostAdd.getServiceResponse().getServiceError().getMappedErrorMessage(this),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
								}
							});
				}
				else {
					Toast.makeText(this, getString(R.string.msg_car_saved), Toast.LENGTH_SHORT).show();

					final Intent intent = new Intent(Intent.ACTION_VIEW);
					// DECarListView appends this car to its list because it started this screen
					// with REQUEST_CAR_NEW.
					intent.putExtra("car", this.carPostAdd.getCarData().save().toString());
					setResult(RESULT_OK, intent);

					finish();
				}

			}
			else if (caller instanceof DECarRemove) {

				this.carRemove = (DECarRemove) caller;

				if (!this.carRemove.getServiceResponse().isResponseOk()) {
					DEWindowHelper.showDialogAlert(this, this.carRemove.getServiceResponse().getServiceError().getMappedErrorMessage(this),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
								}
							});
				}
				else {
					Toast.makeText(this, getString(R.string.msg_car_removed), Toast.LENGTH_SHORT).show();

					// ACTION_DELETE tells DECarListView to drop the entry rather than replace it.
					final Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.putExtra("car", this.carRemove.getCarData().save().toString());
					setResult(RESULT_OK, intent);

					finish();
				}

			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * Creates each caller only when missing, so instances reported through callbacks are kept;
	 * also called from onResume and onActivityResult, since onActivityResult can run before
	 * onResume.
	 */
	private void doInitFragments() throws Exception {
		if (this.carPostSet == null)
			this.carPostSet = new DECarPostSet(this);
		if (this.carPostAdd == null)
			this.carPostAdd = new DECarPostAdd(this);
		if (this.carRemove == null)
			this.carRemove = new DECarRemove(this);
	}

	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.detailCar).setOnClickListener(DECarDetailView.this);
		((EditText) findViewById(R.id.editTextPlate)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		((EditText) findViewById(R.id.editTextModel)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
	}

	private void doPostSavedInstance(final Bundle outState) throws Exception {
		doSaveModel();

		outState.putString(PARAMETER_CAR, this.carData.save().toString());
	}

	private void doLoadSavedInstance(final Bundle savedInstanceState) throws Exception {
		if (this.carData == null)
			this.carData = new DECarData();

		if (savedInstanceState != null) {
			final String car = savedInstanceState.getString(PARAMETER_CAR);
			if (car != null)
				this.carData.load(new JSONObject(car));
		}

		// Runs even without data so the widgets and the image tag always match carData.
		doLoadModel();
	}

	private void doSaveModel() throws Exception {
		this.carData.setPlate(((EditText) findViewById(R.id.editTextPlate)).getText().toString());
		this.carData.setModel(((EditText) findViewById(R.id.editTextModel)).getText().toString());
		// The colour comes from the image tag set by doLoadModel, not from carData, so it is null
		// until doLoadModel has run.
		this.carData.setColor((String) findViewById(R.id.imageCar).getTag());
		this.carData.setShared(((Switch) findViewById(R.id.carIsShared)).isChecked());
	}

	private void doLoadModel() throws Exception {
		((EditText) findViewById(R.id.editTextPlate)).setText(this.carData.getPlate());
		((EditText) findViewById(R.id.editTextModel)).setText(this.carData.getModel());

		((ImageView) findViewById(R.id.imageCar)).setImageResource(this.carData.getColorResourceId(this));
		findViewById(R.id.imageCar).setTag(this.carData.getColor());

		((TextView) findViewById(R.id.colorCar)).setText(this.carData.getColorName(this));

		((Switch) findViewById(R.id.carIsShared)).setChecked(this.carData.isShared());
	}

	/**
	 * Both fields are checked without stopping at the first failure, so every empty field shows
	 * its error at once; a filled field has any earlier error cleared.
	 */
	private boolean isCarValid() throws Exception {

		boolean isCarValid = true;

		// Check if plate is valid
		if (((EditText) findViewById(R.id.editTextPlate)).getText().toString().isEmpty()) {
			((EditText) findViewById(R.id.editTextPlate)).setError(getString(R.string.msg_err_car_plate_empty));
			isCarValid = false;
		}
		else
			((EditText) findViewById(R.id.editTextPlate)).setError(null);

		// Check if model is valid
		if (((EditText) findViewById(R.id.editTextModel)).getText().toString().isEmpty()) {
			((EditText) findViewById(R.id.editTextModel)).setError(getString(R.string.msg_err_car_model_empty));
			isCarValid = false;
		}
		else
			((EditText) findViewById(R.id.editTextModel)).setError(null);
		return isCarValid;
	}

	/**
	 * invalidateOptionsMenu makes onCreateOptionsMenu choose the enabled or disabled menu for the
	 * new state.
	 */
	private void setBusy(final boolean isBusy) {
		findViewById(R.id.progressbar).setVisibility(isBusy ? View.VISIBLE : View.GONE);

		invalidateOptionsMenu();
	}

	/**
	 * Validation reads the widgets directly, so it runs before doSaveModel; an invalid car starts
	 * no service and its field errors stay visible.
	 */
	private void doAcceptCar() throws Exception {
		if (!isCarValid())
			return;

		doSaveModel();

		if (this.carData.getIdCar().equals(0)) {
			this.carPostAdd.setCarData(this.carData);
			this.carPostAdd.doExecute();
		}
		else {
			this.carPostSet.setCarData(this.carData);
			this.carPostSet.doExecute();
		}
	}

	private void doDiscardCar() throws Exception {
		// Removal starts only on confirmation; the negative choice does nothing and leaves the
		// screen open.
		DEWindowHelper.showDialogConfirm(this,
				getString(R.string.qst_car_discard),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						try {
							DECarDetailView.this.carRemove.setCarData(DECarDetailView.this.carData);
							DECarDetailView.this.carRemove.doExecute();
						}
						catch (Exception ex) {
							new DEBug(getClass().getSimpleName(), "doDiscardCar", ex).doReportBug();
							DEWindowHelper.showDialogUnexpectedError(DECarDetailView.this, ex);
						}
					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {

					}
				});

	}
}
