/*
 * Lets the user pick one student and returns the choice to the activity that started this one. The
 * student list comes from the saved state after recreation, from a student.list JSON extra on the
 * intent, or otherwise from DEStudentsDataLoader. The loader's start, cancel and finish callbacks
 * drive a progress dialog, a retry dialog and the adapter. Finished DEServiceCallerURLImageGet
 * calls also arrive in onServiceFinish, which saves thumbnails and refreshes the list. The adapter
 * calls onStudentSelected, which ends the activity with the student's id and name.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEStudentSelectionListAdapter;
import com.zalrato.parents.controlers.DEStudentsDataLoader;
import com.zalrato.parents.models.DEStudent;
import com.zalrato.parents.models.DEStudentList;

import org.json.JSONArray;

public class DEStudentSelectionListView extends Activity implements
		DEServiceFragment.ServiceCallback, DEStudentSelectionListAdapter.StudentSelectionCallback {

	/**
	 * Extra keys of the result intent built in onStudentSelected.
	 */
	public final static String TAG_STUDENT_ID   = "student.id";
	public final static String TAG_STUDENT_NAME = "student.name";

	private DEStudentsDataLoader studentDataLoader;
	private DEStudentSelectionListAdapter studentAdapter;
	private ListView listViewStudents;
	private ProgressDialog progressDialog;
	private Boolean isResetImage;

	/*--------------------------------------------------------------------------------------------
	 * INITIALIZATION METHODS
	 *--------------------------------------------------------------------------------------------*/

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			// getCallingActivity is non-null only when this activity was started with
			// startActivityForResult, so this screen expects that; a caller whose class name
			// contains DEDiaryViewList gets the diary theme, any other gets the medicine theme.
			final String chamadora = getCallingActivity().getClassName();
			if ( chamadora.contains( "DEDiaryViewList" ) ) {
			    setTheme( R.style.diary_Theme );
			} else {
			    setTheme( R.style.medicine_Theme );
			}
			// The layout is set before doInitControls looks up the list view, and
			// doLoadSavedInstance runs last because it fills the adapter and may start the loader.
			this.setContentView( R.layout.view_student_selection_list );
			this.doInitFragments();
			this.doInitControls();
			this.doLoadSavedInstance( savedInstanceState );
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onCreate", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
	}
	
	@Override
	protected void onResume() {
		try {
			// Both fields are created only when null, so this reuses them; if loading is still
			// running when the screen returns, the progress dialog is shown again unless it is
			// already visible.
			this.doInitFragments();
			if ( studentDataLoader.isExecuting() ) {
				progressDialog.setMessage( getString( R.string.msg_student_loading ) );
				if ( !progressDialog.isShowing() ) {
					progressDialog.show();
				}
			}
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onResume", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
		super.onResume();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if ( item.getItemId() == android.R.id.home ) {
				this.setResult( RESULT_CANCELED );
				this.finish();
			}
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onOptionsItemSelected", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
		// Home sets RESULT_CANCELED and finishes, yet the item still goes to the superclass, whose
		// result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		try {
			super.onSaveInstanceState( outState );
			this.doPostSavedInstance( outState );
		} catch ( Exception e ) {
 			new DEBug( getClass().getSimpleName(), "onSaveInstanceState", e ).doReportBug();
 			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
	}
	
	@Override
	public void onStudentSelected(DEStudent student) {
		Intent intent = new Intent();
		intent.putExtra( TAG_STUDENT_ID, student.getIdStudent() );
		intent.putExtra( TAG_STUDENT_NAME, student.getName() );
		setResult( RESULT_OK, intent );
		this.finish();
	}
	
	/*--------------------------------------------------------------------------------------------
	 * SERVICE CALLBACKS
	 *--------------------------------------------------------------------------------------------*/

	@Override
	public void onServiceStart( DEServiceCaller service ) {
		try {
			if ( service instanceof DEStudentsDataLoader ) {
				// Each callback stores the caller it receives, so retries and later reads use that
				// instance.
				studentDataLoader = ( DEStudentsDataLoader ) service;
				progressDialog.setMessage( getString( R.string.msg_student_loading ) );
				progressDialog.show();
			}
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onServiceStart", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
	}
	

	@Override
	public void onServiceCancel( DEServiceCaller service ) {
		try {
			if ( service instanceof DEStudentsDataLoader ) {
				this.studentDataLoader = ( DEStudentsDataLoader ) service; 
				progressDialog.dismiss();
				// The timeout dialog offers a retry that runs the same loader again, or leaves
				// with RESULT_CANCELED.
				DEWindowHelper.showDialogTimeout( this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								studentDataLoader.doExecute();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult( RESULT_CANCELED );
								finish();
							}
						} );
				
			}
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onServiceCancel", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
	}

	@Override
	public void onServiceFinish( DEServiceCaller service ) {
		try {
			if ( service instanceof DEStudentsDataLoader ) {
				studentDataLoader = ( DEStudentsDataLoader ) service;
				progressDialog.dismiss();
				// A failed load shows the mapped error and closes with RESULT_CANCELED once the
				// alert is dismissed; a successful one replaces the adapter's list.
				if ( !studentDataLoader.getServiceResponse().isResponseOk() ) {
					DEWindowHelper.showDialogAlert( this, studentDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage( this ),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int which ) {
									setResult( RESULT_CANCELED );
									finish();
								}
							}  );
				} else {
					studentAdapter.setStudentList( studentDataLoader.getStudentList() );
				}
			} else if ( service instanceof DEServiceCallerURLImageGet ) {
				final DEServiceCallerURLImageGet serviceStudentImage = ( DEServiceCallerURLImageGet ) service;
				final DEImage image = serviceStudentImage.getImage();
				// Only a downloaded bitmap is saved as a thumbnail, but the list is redrawn in
				// every case so that rows pick up the image state.
				if ( image != null ) {
					if ( image.hasBitmap() ) {
						image.saveImageThumbnail();
					}
				}
				studentAdapter.notifyDataSetChanged();
			}
		} catch ( Exception e ) {
			new DEBug( getClass().getSimpleName(), "onServiceFinish", e ).doReportBug();
			DEWindowHelper.showDialogUnexpectedError( this, e );
		}
	}

	/*--------------------------------------------------------------------------------------------
	 * PRIVATE METHODS
	 *--------------------------------------------------------------------------------------------*/
	
	/**
	 * Inicializa o carregador de alunos e o adaptador da lista.
	 */
	private void doInitFragments() throws Exception {
		if ( studentDataLoader == null ) {
			studentDataLoader = new DEStudentsDataLoader( this );
		}
	if ( studentAdapter == null ) {
		studentAdapter = new DEStudentSelectionListAdapter( this, this );
		}
	}

	/**
	 * Inicializa os controles da janela.
	 */
	private void doInitControls() throws Exception {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		progressDialog = new ProgressDialog( this );
		progressDialog.setCancelable( false );
		listViewStudents = ( ListView ) findViewById( R.id.studentList );
		listViewStudents.setAdapter( studentAdapter );
	}

	
	/**
	 * The list is stored as a JSON string under student.list, the key that doLoadSavedInstance
	 * reads back.
	 */
	private void doPostSavedInstance( Bundle outState ) throws Exception {
		outState.putString( "student.list", studentAdapter.getStudentList().save().toString() );
	}

	private void doLoadSavedInstance( Bundle savedInstanceState ) throws Exception {
		this.isResetImage = ( savedInstanceState == null );
		if ( savedInstanceState != null ) {
			// On recreation the same JSON fills a fresh list for the adapter and is also loaded
			// into the loader's own list, so both hold the same students without a new request.
			if ( !savedInstanceState.getString( "student.list" ).isEmpty() ) {
				JSONArray jsonArrayStudents = new JSONArray( savedInstanceState.getString( "student.list" ) );
				DEStudentList studentList = new DEStudentList();
				studentList.load( jsonArrayStudents );
				studentAdapter.setStudentList( studentList );
				studentDataLoader.getStudentList().load( jsonArrayStudents );
			}
		} else {
			String jsonString = null;
			Bundle extras = getIntent().getExtras();
			if ( extras != null ) {
				jsonString = extras.getString( "student.list" );
			}
			// A missing or empty extra falls back to running the loader; otherwise the extra's
			// students go straight to the adapter and the service is not called.
			if ( ( jsonString != null ) && !jsonString.isEmpty() ) {
				JSONArray jsonArrayStudents = new JSONArray( jsonString );
				DEStudentList studentList = new DEStudentList();
				studentList.load( jsonArrayStudents );
				studentAdapter.setStudentList( studentList );
				studentAdapter.notifyDataSetChanged();
			} else {
				studentDataLoader.doExecute();
			}
		}
	}

}
