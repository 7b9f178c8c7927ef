/*
 * Shows the list of people whose data the parent can maintain, the responsible and the students,
 * either fetched through DEDataMaintainLoader or rebuilt from the JSON kept in the saved instance
 * state. onCreate must run doInitFragments, then doInitControls, then doLoadSavedInstance: the
 * adapter has to exist before the list view binds to it, and the progress dialog has to exist
 * before a load reports back. The loader reports through the ServiceCallback methods: start shows
 * the progress dialog, cancel offers a timeout retry, and finish fills the adapter or shows the
 * mapped error. Image downloads report through the same finish callback and attach a saved
 * thumbnail to the list item carried as their tag. Tapping a row opens the responsible or student
 * screen, forwarding the permission flags this screen itself received.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEDataMaintainAdapter;
import com.zalrato.parents.controlers.DEDataMaintainLoader;
import com.zalrato.parents.models.DEDataMaintain;
import com.zalrato.parents.models.DEDataMaintainList;

import org.json.JSONArray;

/**
 * Acts both as the receiver of service callbacks for the loader and image requests and as the
 * click listener of its own list view.
 */
public class DEDataMaintainView extends Activity implements DEServiceFragment.ServiceCallback, AdapterView.OnItemClickListener {

    /**
     * Created lazily in doInitFragments; it owns the list that is shown, refreshed by service
     * results and serialized in onSaveInstanceState.
     */
    private DEDataMaintainAdapter dataMaintainAdapter;
    /**
     * Reassigned to the instance passed into each service callback, so the timeout retry always
     * re-executes the loader that actually reported.
     */
    private DEDataMaintainLoader dataMaintainLoader;

    /* UI Elements */
    private ProgressDialog dialog;
    private ListView listView;

    /***********
     * Methods *
     ***********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            /* Calls the activity implementation */
            super.onCreate(savedInstanceState);
            // The layout must be in place before doInitControls looks up the list view by id.
            setContentView(R.layout.view_data_maintain);

            /* Sets the default context */
            DEFileManager.setContext(this);

            /* Initializes the controls and loads all data */
            doInitFragments();
            // Must follow doInitFragments, because the adapter handed to the list view would
            // otherwise still be null.
            doInitControls();
            // A null bundle means a fresh start and triggers a server load; a non-null one
            // restores the earlier list without contacting the server.
            doLoadSavedInstance(savedInstanceState);

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onResume() {
        try {
            /* Initializes the fragments and check if is executing */
            doInitFragments();
            // When the screen comes back while a load is still running, the progress dialog is
            // shown again so the user keeps waiting for the result.
            if (dataMaintainLoader.isExecuting()) {
                dialog.setMessage(this.getString(R.string.msg_data_loading));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onResume", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* Returns the default menu handling */
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            /* Verifies the menu item selected */
            if (item.getItemId() == android.R.id.home) {
                // The home arrow enabled in doInitControls closes this screen; every item is still
                // passed on to the default handling.
                finish();
            }

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        try {
            /* Values received by this screen */
            Bundle bundleOld = getIntent().getExtras();

            /* Captures the selected item */
            DEDataMaintain selectedItem = (DEDataMaintain) dataMaintainAdapter.getItem(position);

            /* Creates the next intent (responsible or student) */
            Intent nextScreen = new Intent();
            // The item type picks the target screen; each screen gets only its own group of
            // permission flags copied from this screen's extras, and Bundle.getBoolean returns
            // false for a key that is absent.
            if (selectedItem.isResponsible()) {
                /* Confirmation flag */
                nextScreen.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", false);

                /* Intent parameters */
                nextScreen.setClass(this, DEResponsibleView.class);
                nextScreen.putExtra("responsible.data.maintain", bundleOld.getBoolean("responsible.data.maintain"));
                nextScreen.putExtra("responsible.picture.maintain", bundleOld.getBoolean("responsible.picture.maintain"));
            } else {
                /* Confirmation flag and selected student */
                nextScreen.putExtra("TAG_STUDENT_CONFIRM_ID", false);
                // Only the student branch passes an id, so the student screen knows which child to
                // open; the responsible screen needs none.
                nextScreen.putExtra("TAG_STUDENT_CURRENT_ID", selectedItem.getId());

                /* Intent parameters */
                nextScreen.putExtra("student.data.maintain", bundleOld.getBoolean("student.data.maintain"));
                nextScreen.putExtra("student.picture.maintain", bundleOld.getBoolean("student.picture.maintain"));
                nextScreen.putExtra("student.alergy.maintain", bundleOld.getBoolean("student.alergy.maintain"));
                nextScreen.putExtra("student.picker.maintain", bundleOld.getBoolean("student.picker.maintain"));
                nextScreen.setClass(this, DEStudentView.class);
            }

            /* Calls the next screen */
            startActivity(nextScreen);

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onItemClick", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            /* Calls the default implementation */
            super.onSaveInstanceState(outState);

            /* Updates the instance state */
            doPostSavedInstance(outState);

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {
        try {
            /* Data maintain loader */
            if (serviceCaller instanceof DEDataMaintainLoader) {
                /* Update fragment instance */
                dataMaintainLoader = (DEDataMaintainLoader) serviceCaller;
                // The dialog is not cancelable, so it stays up until a cancel or finish callback
                // dismisses it.
                dialog.setMessage(this.getString(R.string.msg_data_loading));
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceStart", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {
        try {
            /* Timeout services handling */
            if (serviceCaller instanceof DEDataMaintainLoader) {
                /* Fragment loader */
                dataMaintainLoader = (DEDataMaintainLoader) serviceCaller;
                // A cancel is treated as a timeout: the progress dialog closes and the user
                // chooses between retrying and giving up.
                dialog.dismiss();

                /* Shows the timeout error */
                DEWindowHelper.showDialogTimeout(this,
                        /* On Retry */
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Retrying runs the same loader again, which in turn calls
                                    // onServiceStart and brings the progress dialog back.
                                    dataMaintainLoader.doExecute();
                                } catch (Exception e) {
                                    new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
                                    DEWindowHelper.showDialogUnexpectedError(DEDataMaintainView.this, e);
                                }
                            }
                        },
                        /* On Cancel */
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Nothing to do */
                            }
                        }
                );
            }

        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        try {
            /* Data maintain loader */
            if (serviceCaller instanceof DEDataMaintainLoader) {
                /* Update fragment instance */
                dataMaintainLoader = (DEDataMaintainLoader) serviceCaller;
                dialog.dismiss();

                /* Checks the service response and updates the data */
                if (!dataMaintainLoader.getDataMaintainList().getServiceResponse().isResponseOk()) {
                    DEWindowHelper.showDialogAlert(this,
                            dataMaintainLoader.getDataMaintainList().getServiceResponse().getServiceError().getMappedErrorMessage(this),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    /* Closes the current window */
                                    DEDataMaintainView.this.finish();
                                }
                            }
                    );
                } else {
                    // On success the loaded list replaces the adapter's data, and that same list
                    // is what doPostSavedInstance later serializes.
                    dataMaintainAdapter.setDataList(dataMaintainLoader.getDataMaintainList());
                }
            }

            /* Image loader */
            if (serviceCaller instanceof DEServiceCallerURLImageGet) {
                /* URL Image Get */
                DEServiceCallerURLImageGet urlImageGet = (DEServiceCallerURLImageGet) serviceCaller;
                // Image requests carry the list item they belong to as their tag, which links each
                // download back to its row.
                DEImage image = urlImageGet.getImage();

                /* Saves the image thumbnail */
                image.saveImageThumbnail();

                /* Updates the list item with the new image */
                DEDataMaintain tag = (DEDataMaintain) urlImageGet.getTag();
                // Without a tag the thumbnail is still saved, but no item is updated; the list is
                // refreshed in either case.
                if (tag != null) {
                    tag.setImage(image);
                }
                dataMaintainAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
            DEWindowHelper.showDialogUnexpectedError(this, e);
        }
    }

    /******************************
     * UI Implementation Routines *
     ******************************/

    /**
     * Loads the initial data instance with a previous loaded data or with
     * a server load request
     *
     * @param savedInstance Bundle parameter with the previous loaded data
     * @throws Exception
     */
    private void doLoadSavedInstance(Bundle savedInstance) throws Exception {
        /* Checks if exist some saved instance */
        if (savedInstance != null) {
            // The value is the JSON array written by doPostSavedInstance; an empty string skips
            // the restore, so the list stays empty and no new load is started.
            if (!savedInstance.getString("data.list").isEmpty()) {
                DEDataMaintainList dataMaintainList = new DEDataMaintainList(this);
                dataMaintainList.load(new JSONArray(savedInstance.getString("data.list")));
                dataMaintainAdapter.setDataList(dataMaintainList);
            }

        } else {
            /* Starts the loader */
            dataMaintainLoader.doExecute();
        }
    }

    /**
     * Post the activity data in order to get saved when activity has been destroyed
     *
     * @param outState the Bundle parameter to post the loaded data
     * @throws Exception
     */
    private void doPostSavedInstance(Bundle outState) throws Exception {
        // The whole adapter list is stored as one JSON string under "data.list", which
        // doLoadSavedInstance reads back into a new DEDataMaintainList.
        outState.putString("data.list", dataMaintainAdapter.getDataList().save().toString());
    }

    /**
     * Initializes software and hardware controls according with the visual components
     *
     * @throws Exception
     */
    private void doInitControls() throws Exception {
        /* Gets the action bar object and sets the back arrow */
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        /* Progress dialog and listview */
        dialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it while a load is in progress.
        dialog.setCancelable(false);
        listView = (ListView) findViewById(R.id.dataMaintainList);
        listView.setAdapter(dataMaintainAdapter);
        // Row taps go to onItemClick, which reads the row's item from the same adapter set on the
        // line above.
        listView.setOnItemClickListener(this);
    }

    /**
     * Initializes all task fragments used in the current window
     *
     * @throws Exception
     */
    private void doInitFragments() throws Exception {
        /* Fragment initialization */
        if (dataMaintainLoader == null)
            dataMaintainLoader = new DEDataMaintainLoader(this);

        /* Adapters initialization */
        if (dataMaintainAdapter == null)
            dataMaintainAdapter = new DEDataMaintainAdapter(this);
    }
}
