/*
 * Lists car colours so the user can pick one, and returns the choice to the calling activity as a
 * JSON string in the result intent, or RESULT_CANCELED when the user navigates up. On first start
 * the list comes from DECarColorList.init; after the activity is recreated it comes from JSON kept
 * in the saved state. Every lifecycle and click handler reports exceptions through DEBug and shows
 * an error dialog instead of letting them propagate.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DECarColorAdapter;
import com.zalrato.parents.models.DECarColor;
import com.zalrato.parents.models.DECarColorList;

import org.json.JSONArray;

public class DECarColorListView extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra key under which the selected colour's saved JSON is returned.
	 */
	public static final String REQUEST_PARAM_COLOR_SELECTED = "car.color.selected";
	public static final int REQUEST_CAR_COLOR_SELECT = 4894;
	
	private ListView listViewCarColor;
	private DECarColorAdapter carColorListAdapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_car_color_list);
            // The controls must be created first, because restoring the list writes into
            // carColorListAdapter.
            doInitControls();
            doLoadSavedInstance(savedInstanceState);
        } catch (Exception e) {
        	new DEBug(getClass().getSimpleName(),"onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_car_color_list, menu);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(),"onCreateOptionsMenu", e).doReportBug();
		    DEWindowHelper.showDialogUnexpectedError(this, e);
		}		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		try {
			switch(menuItem.getItemId()) {		
				case android.R.id.home:
					// Up navigation cancels the pick, so the caller receives no colour.
					this.setResult(RESULT_CANCELED);
					this.finish();
				break;
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(),"onOptionsItemSelected", e).doReportBug();
		    DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            doPostSavedInstance(outState);
        } catch (Exception e) {
        	new DEBug(getClass().getSimpleName(),"onSaveInstanceState", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> listView, View item, int position,
			long id) {
		try {
			DECarColor carColor = (DECarColor)listViewCarColor.getItemAtPosition(position);
			Intent data = new Intent();
			// The colour is sent as the string form of its save() result rather than as an object.
			data.putExtra(REQUEST_PARAM_COLOR_SELECTED, carColor.save().toString());
			setResult(RESULT_OK, data);
			finish();
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(),"onItemClick", e).doReportBug();
		    DEWindowHelper.showDialogUnexpectedError(this, e);
			
		}
	}

	private void doInitControls() throws Exception {
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		carColorListAdapter = new DECarColorAdapter(this);
		listViewCarColor = (ListView)findViewById(R.id.carColorList);
		listViewCarColor.setAdapter(carColorListAdapter);
		listViewCarColor.setOnItemClickListener(this);
		
	}
	
	private void doPostSavedInstance(Bundle outState) throws Exception {
		// The whole list is saved under car.color.list, so a recreated activity can rebuild it
		// without calling init again.
		outState.putString("car.color.list", carColorListAdapter.getCarColorList().save().toString());
	}
	
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		if (savedInstanceState == null) {
			DECarColorList carColorList = new DECarColorList();
			carColorList.init(this);
			carColorListAdapter.setCarColorList(carColorList);
		} else {
			DECarColorList carColorList = new DECarColorList();
			// An empty saved string leaves the adapter without a list.
			if (!savedInstanceState.getString("car.color.list").isEmpty()) {
				carColorList.load(new JSONArray(savedInstanceState.getString("car.color.list")));
				carColorListAdapter.setCarColorList(carColorList);
			}
		}
	}

}
