/*
 * Lists gates fetched by a loader service. A tapped gate is returned to the calling activity with
 * RESULT_OK, as JSON text in the REQUEST_PARAM_GATE_SELECTED extra, while Up returns
 * RESULT_CANCELED. Loader callbacks toggle a progress-bar view, then fill the adapter or report an
 * error or timeout. The adapter's list is saved as JSON across recreation, and only a fresh start
 * with no saved state starts the load.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalrato.parents.adapters.DEGateAdapter;
import com.zalrato.parents.controlers.DEGateDataLoader;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DEGateDataList;

import org.json.JSONArray;

public class DEGateListView extends Activity implements DEServiceFragment.ServiceCallback, AdapterView.OnItemClickListener {

	private DEGateDataLoader gateDataLoader;
	private DEGateAdapter gateListAdapter;
	private ListView listViewGate;

	/**
	 * Bundle key for the adapter's list, saved as JSON array text.
	 */
	private final static String REQUEST_PARAM_GATE_LIST = "gate.list";
	public final static String REQUEST_PARAM_GATE_SELECTED = "gate.selected";
	public final static int REQUEST_GATE_SELECT_ID = 3912;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_gate_list);

			// Loader first, then views with the adapter, because doLoadSavedInstance either starts
			// the loader or fills the adapter.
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
			doInitFragments();
			// Brings the progress bar back in line with the loader, for instance when a load is
			// still running after recreation.
			setBusy(gateDataLoader.isExecuting());
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onResume", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		try {
			switch (item.getItemId()) {
				case android.R.id.home:
					setResult(RESULT_CANCELED);
					finish();
					break;
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			doPostSavedInstance(outState);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The adapter item at the tapped position is cast to DEGateData and sent as its save()
			// JSON, so the caller must rebuild it from that text.
			DEGateData selectedGateData = (DEGateData)listViewGate.getItemAtPosition(position);
			
			Intent intent = new Intent();
			intent.putExtra(REQUEST_PARAM_GATE_SELECTED, selectedGateData.save().toString());
			setResult(RESULT_OK, intent);
			finish();
			
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onItemClick", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}
	
	@Override
	public void onServiceStart(DEServiceCaller caller) {
		try {
			// The progress bar is shown for any caller, before the type check.
			setBusy(true);
			if (caller instanceof DEGateDataLoader) {
				gateDataLoader = (DEGateDataLoader)caller;
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceStart", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try {
			setBusy(false);
			
			if (caller instanceof DEGateDataLoader) {
				gateDataLoader = (DEGateDataLoader)caller;
			}
			
			// The timeout dialog appears for every cancelled caller, but retry reloads only when
			// the caller was the gate loader; the other button closes the screen.
			DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (caller instanceof DEGateDataLoader) {
							doUpdateGateList();
						}
					} catch (Exception e) {
						new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
						DEWindowHelper.showDialogUnexpectedError(DEGateListView.this, e);
					}
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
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
			setBusy(false);

			if (caller instanceof DEGateDataLoader) {
				gateDataLoader = (DEGateDataLoader)caller;
				if (!gateDataLoader.getServiceResponse().isResponseOk()) {
					DEWindowHelper.showDialogAlert(this, gateDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					// An empty successful list only shows a toast and leaves the adapter as it
					// was, so the screen stays open.
					if (gateDataLoader.getGateDataList().getList().isEmpty()) {
						Toast.makeText(DEGateListView.this, getString(R.string.msg_gate_not_found), Toast.LENGTH_SHORT).show();
					} else {
						gateListAdapter.setGateList(gateDataLoader.getGateDataList());
					}
				}
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	private void doInitFragments() throws Exception {
		if (gateDataLoader == null) {
			gateDataLoader = new DEGateDataLoader(this);
		}
	}

	private void setBusy(boolean isBusy) {
		// The view is looked up on every call rather than kept in a field.
		View containerProgressBar = findViewById(R.id.progressbar);
		containerProgressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}
	
	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		gateListAdapter = new DEGateAdapter(this);

		listViewGate = (ListView)findViewById(R.id.gateList);
		listViewGate.setAdapter(gateListAdapter);
		
		listViewGate.setOnItemClickListener(this);
	}

	private void doPostSavedInstance(Bundle outState) throws Exception {
		// Saves whatever list the adapter holds at this moment; a load still running is not
		// resumed by doLoadSavedInstance, because a non-null bundle never starts the loader.
		outState.putString(REQUEST_PARAM_GATE_LIST, gateListAdapter.getGateList().save().toString());
	}

	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		if (savedInstanceState == null) {
			doUpdateGateList();
		} else {
			DEGateDataList gateList = new DEGateDataList();
			// An empty saved string means nothing to restore, so the adapter keeps its own initial
			// list.
			if (!savedInstanceState.getString(REQUEST_PARAM_GATE_LIST).isEmpty()) {
				gateList.load(new JSONArray(savedInstanceState.getString(REQUEST_PARAM_GATE_LIST)));
				gateListAdapter.setGateList(gateList);
			}
		}
	}

	/**
	 * Starting the loader leads to onServiceStart and later onServiceFinish or onServiceCancel on
	 * this activity.
	 */
	private void doUpdateGateList() throws Exception {
		gateDataLoader.doExecute();
	}
}
