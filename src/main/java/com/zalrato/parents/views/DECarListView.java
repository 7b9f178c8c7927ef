/*
 * Lists the user's cars, loading them once through DECarDataLoader and afterwards keeping the
 * adapter in step with DECarDetailView results instead of reloading. When launched with the select
 * flag set, tapping a car returns it as JSON to the caller; otherwise the tap opens the detail
 * screen, and the add menu opens it empty for a new car. The adapter's list is saved as a JSON
 * array across recreation, and an empty load result sends the user straight to creating a car.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECarListAdapter;
import com.zalrato.parents.controlers.DECarDataLoader;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DECarDataList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DECarListView extends Activity implements AdapterView.OnItemClickListener, DEServiceFragment.ServiceCallback {

	public static final int	          REQUEST_CAR_SELECT_ID	  = 3899;
	/**
	 * Key of a boolean Intent extra; when true, tapping a car returns it instead of opening its
	 * details.
	 */
	public static final String	      REQUEST_CAR_SELECT_NAME	= "car.selected.enabled";
	/**
	 * Result extra key carrying the chosen car as a JSON string.
	 */
	public static final String	      REQUEST_PARAM_CAR_SELECTED	= "car.selected";

	private ListView	              listViewCar;
	private DECarListAdapter	      carListAdapter;
	/**
	 * Set only from the launching Intent's extras in doLoadSavedInstance; stays false when absent.
	 */
	private boolean	                  isCarSelectEnabled	= false;

	private DECarDataLoader	          carDataLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_car_list);

			doInitFragments();

			doInitControls();

			doLoadSavedInstance(savedInstanceState, getIntent().getExtras());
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

			// Restores the progress bar if a load is still running after recreation.
			setBusy(this.carDataLoader.isExecuting());
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onResume", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		try {
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_car_list, menu);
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
				finish();
				break;

			case R.id.menu_add:
				startActivityForResult(new Intent(getApplicationContext(), DECarDetailView.class), DECarDetailView.REQUEST_CAR_NEW);
				break;
			}
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			doInitFragments();

			// Cancelled detail screens, such as leaving through Up, change nothing; both request
			// codes return the car JSON under PARAMETER_CAR.
			if (resultCode == Activity.RESULT_OK && (requestCode == DECarDetailView.REQUEST_CAR_NEW || requestCode == DECarDetailView.REQUEST_CAR_DETAIL)) {

				final DECarData car = new DECarData();
				car.load(new JSONObject(data.getStringExtra(DECarDetailView.PARAMETER_CAR)));

				if (requestCode == DECarDetailView.REQUEST_CAR_NEW) {
					this.carListAdapter.add(car);
				}
				else {

					// DECarDetailView sets ACTION_DELETE after a removal and ACTION_VIEW after an
					// update, so the action decides between deleting and replacing the entry.
					if (data.getAction().equals(Intent.ACTION_DELETE))
						this.carListAdapter.delete(car);
					else
						this.carListAdapter.set(car);
				}

			}

		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		try {
			super.onSaveInstanceState(outState);

			doPostSavedInstance(outState);
		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		try {
			final DECarData car = (DECarData) this.listViewCar.getItemAtPosition(position);

			// In select mode the car goes back to the caller with RESULT_OK; otherwise its JSON is
			// passed to the detail screen for editing.
			if (this.isCarSelectEnabled) {
				final Intent i = new Intent();
				i.putExtra(DECarListView.REQUEST_PARAM_CAR_SELECTED, car.save().toString());
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			else {
				final Intent i = new Intent(this, DECarDetailView.class);
				i.putExtra(DECarDetailView.PARAMETER_CAR, car.save().toString());
				startActivityForResult(i, DECarDetailView.REQUEST_CAR_DETAIL);
			}

		}
		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onItemClick", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}

	}

	@Override
	public void onServiceStart(final DEServiceCaller caller) {
		try {
			setBusy(true);

			// Keeps the field on the instance that reported, so isExecuting and the result reads
			// refer to it.
			if (caller instanceof DECarDataLoader)
				this.carDataLoader = (DECarDataLoader) caller;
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

			if (caller instanceof DECarDataLoader)
				this.carDataLoader = (DECarDataLoader) caller;

			// Retry runs the loader again; the other choice closes the list.
			DEWindowHelper.showDialogTimeout(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							try {
								if (caller instanceof DECarDataLoader)
									doUpdateCarList();
							}
							catch (Exception ex) {
								new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
								DEWindowHelper.showDialogUnexpectedError(DECarListView.this, ex);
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

			if (caller instanceof DECarDataLoader) {
				this.carDataLoader = (DECarDataLoader) caller;

				// A failed load shows the mapped message and closes the list once acknowledged.
				if (!this.carDataLoader.getServiceResponse().isResponseOk())
					DEWindowHelper.showDialogAlert(this,
							this.carDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									finish();
								}
							});

				else if (this.carDataLoader.getCarDataList().getList().isEmpty()) {
					Toast.makeText(this, getString(R.string.msg_car_not_found), Toast.LENGTH_SHORT).show();
					// With no cars the user is sent to create one; a saved car comes back through
					// onActivityResult and is added to the adapter.
					startActivityForResult(new Intent(getApplicationContext(), DECarDetailView.class), DECarDetailView.REQUEST_CAR_NEW);
				}
				else {
					doUpdateAdapter(this.carDataLoader.getCarDataList());
				}

			}

		}

		catch (Exception ex) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, ex);
		}
	}

	/**
	 * Unlike DECarDetailView the menu does not depend on the busy state, so it is not invalidated
	 * here.
	 */
	private void setBusy(final boolean isBusy) {
		findViewById(R.id.progressbar).setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}

	private void doUpdateAdapter(final DECarDataList carList) throws Exception {
		this.carListAdapter.setCarList(carList);
	}

	private void doUpdateCarList() throws Exception {
		this.carDataLoader.doExecute();
	}

	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.carListAdapter = new DECarListAdapter(this);
		this.listViewCar = (ListView) findViewById(R.id.carList);
		this.listViewCar.setAdapter(this.carListAdapter);
		this.listViewCar.setOnItemClickListener(this);
	}

	/**
	 * Creates the loader only when missing, so one reported through onServiceStart is kept; it
	 * must exist before doLoadSavedInstance calls doExecute.
	 */
	private void doInitFragments() throws Exception {
		if (this.carDataLoader == null)
			this.carDataLoader = new DECarDataLoader(this);
	}

	private void doPostSavedInstance(final Bundle outState) throws Exception {
		outState.putBoolean(DECarListView.REQUEST_CAR_SELECT_NAME, this.isCarSelectEnabled);
		// The adapter's current list, including changes from detail results, is stored so
		// recreation can skip reloading.
		outState.putString("car.list", this.carListAdapter.getCarList().save().toString());
	}

	private void doLoadSavedInstance(final Bundle savedInstanceState, final Bundle arguments) throws Exception {
		// Only a fresh start queries the service; after recreation the list comes from the bundle
		// and no load runs.
		if (savedInstanceState == null) {
			this.carDataLoader.doExecute();
		}
		else {

			final DECarDataList carList = new DECarDataList();
			// An empty or missing saved list leaves the adapter empty rather than triggering a new
			// load.
			if (!savedInstanceState.getString("car.list", "").isEmpty()) {
				carList.load(new JSONArray(savedInstanceState.getString("car.list")));
				doUpdateAdapter(carList);
			}

		}

		// Intent extras survive recreation, so the select flag is taken from them on every
		// creation.
		if (arguments != null)
			this.isCarSelectEnabled = arguments.getBoolean(DECarListView.REQUEST_CAR_SELECT_NAME, false);
	}

}
