/*
 * Shows the text of an enrollment document and, when opened with the accept flag, lets the user
 * accept it and then routes to the next required screen. Two service callers do the work:
 * DEEnrollmentLoader fetches the document and DEEnrollmentAccept submits acceptance by document
 * id. Their start, cancel and finish callbacks drive one shared progress dialog and the error and
 * timeout dialogs. An empty text view marks content that is not yet loaded, and a finished
 * enrollment is saved to the state bundle as JSON so recreation does not refetch it. The loader
 * and accept fields are created lazily by doInitFragments and replaced by whatever caller instance
 * the callbacks report.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEEnrollmentAccept;
import com.zalrato.parents.controlers.DEEnrollmentLoader;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEEnrollment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class DEEnrollmentDisplayView extends Activity implements DEServiceFragment.ServiceCallback, DEPushCallback {
	private DEEnrollmentLoader enrollmentLoader;
	private DEEnrollmentAccept enrollmentAccept;
	
	private ProgressDialog progressDialog;
	private TextView textViewEnrollmentContent;
	/**
	 * True selects the accept theme and menu, and it is forwarded to the email view; it is
	 * restored from saved state over the intent value.
	 */
	private Boolean isEnrollmentAcceptView;
	
	/**
	 * This key serves as an intent extra here, in the email view intent, and in the saved-state
	 * bundle.
	 */
	public static final String ENROLLMENT_ACCEPT_ID_TAG = "TAG_ENROLLMENT_ACCEPT_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			
			Bundle extras = getIntent().getExtras();			
			// If the extras or the key are missing, the screen opens in display-only mode.
			isEnrollmentAcceptView = (extras != null) ? extras.getBoolean(ENROLLMENT_ACCEPT_ID_TAG, false) : false;
						
			// The theme must be set before setContentView so the inflated layout uses it.
			if (isEnrollmentAcceptView)
				setTheme(R.style.diary_Theme);
			else
				setTheme(R.style.prefActivity_Theme);
										
			setContentView(R.layout.view_enrollment_display);
			
			// This order matters: doLoadSavedInstance writes into enrollmentLoader and calls
			// setContentView(), which needs both the fragments and textViewEnrollmentContent to
			// exist.
			doInitFragments();
			doInitControls();
			doLoadSavedInstance(savedInstanceState);			
		}
		catch(Exception e)
		{							
			new DEBug(this.getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);							
		}
	}
	
	@Override
	protected void onResume()
	{
		try
		{
			// The push handler below is empty, so pushes routed here while this screen is visible
			// are dropped.
			DEMessagingService.currentReceiver = this;
			
			doInitFragments();
			
			// After recreation a service may still be running; the dialog was dismissed in
			// doPostSavedInstance, so it is shown again here.
			if (enrollmentLoader.isExecuting())
			{
				progressDialog.setMessage(getString(R.string.msg_enrollment_loading));
				progressDialog.show();
			}
			else if (enrollmentAccept.isExecuting())
			{
				progressDialog.setMessage(getString(R.string.msg_enrollment_accpeting));
				progressDialog.show();
			}			
			else if (textViewEnrollmentContent.getText().toString().isEmpty())
			{				
				enrollmentLoader.doExecute();
			}
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onResume", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// This clears the receiver unconditionally, even if another activity has registered since.
		DEMessagingService.currentReceiver = null;
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try
		{
			MenuInflater menuInflater = getMenuInflater();
							
			if (isEnrollmentAcceptView)
				menuInflater.inflate(R.menu.menu_enrollment_accept, menu);
			else
				menuInflater.inflate(R.menu.menu_enrollment_view, menu);
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);					
		}
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
		try
		{
			switch (item.getItemId())
			{
		    	case R.id.menu_accept:
		    	{
		    		doAcceptEnrollment();
		    		break;
		    	}
		    	
				case R.id.menu_email:
				{					
					Intent intent = new Intent(this, DEEnrollmentEmailView.class);
					intent.putExtra(ENROLLMENT_ACCEPT_ID_TAG, isEnrollmentAcceptView);
					// The request code 101022 is matched in onActivityResult to decide whether to
					// reload.
					startActivityForResult(intent, DEEnrollmentEmailView.REQUEST_CODE_ENROLLMENT_EMAIL);					
					break;
				}
								
		    	case android.R.id.home:
		    	{
		    		finish();	    	            
		            break;
		    	}    	
		    }
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);							
		}
	
		// Returning true marks every item as handled, including ids with no case.
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		try
		{
			doInitFragments();
		
			if (requestCode == DEEnrollmentEmailView.REQUEST_CODE_ENROLLMENT_EMAIL)
			{
				// The document is reloaded only if no content has been shown yet.
				if (textViewEnrollmentContent.getText().toString().isEmpty())
					enrollmentLoader.doExecute();			
			}
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onActivityResult", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);							
		}
		
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {	
		try
		{
			super.onSaveInstanceState(outState);
			doPostSavedInstance(outState);
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);							
		}
	}

	@Override
	public void onPushNotification(RemoteMessage remoteMessage) {
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		try
		{
			// The reported caller instance replaces the field, so later isExecuting and
			// getEnrollment calls go to the live service object.
			if (serviceCaller instanceof DEEnrollmentLoader)
			{
				enrollmentLoader = (DEEnrollmentLoader) serviceCaller;
				progressDialog.setMessage(getString(R.string.msg_enrollment_loading));
				progressDialog.show();
			}
			else if (serviceCaller instanceof DEEnrollmentAccept)
			{
				enrollmentAccept = (DEEnrollmentAccept) serviceCaller;									
				progressDialog.setMessage(getString(R.string.msg_enrollment_accpeting));
				progressDialog.show();
			}
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onServiceStart", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);								
		}
	}
	
	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		try
		{
			// The dialog is dismissed before branching, so it closes for either caller type.
			progressDialog.dismiss();
						
			if (serviceCaller instanceof DEEnrollmentLoader)
			{
				enrollmentLoader = (DEEnrollmentLoader) serviceCaller;
				
				// On a load timeout, the first button retries the fetch and the second closes the
				// screen.
				DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {									
						enrollmentLoader.doExecute();
					}
				}, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();									
					}
				});			
			}
			else if (serviceCaller instanceof DEEnrollmentAccept)
			{
				enrollmentAccept = (DEEnrollmentAccept) serviceCaller;
				
				// On an accept timeout, the first button resubmits and the second only closes the
				// dialog, leaving the document visible.
				DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {								
						try
						{
							doAcceptEnrollment();
						}
						catch(Exception e)
						{
							new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
							DEWindowHelper.showDialogUnexpectedError(DEEnrollmentDisplayView.this, e);								
						}
					}
				}, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {																	
					}
				});
			}
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);								
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		try
		{
			progressDialog.dismiss();
			
			if (serviceCaller instanceof DEEnrollmentLoader)
			{
				enrollmentLoader = (DEEnrollmentLoader) serviceCaller;
				
				// A failed load shows the mapped error and finishes the activity; a successful one
				// fills the text view.
				if (!enrollmentLoader.getServiceResponse().isResponseOk())
					DEWindowHelper.showDialogAlert(this, enrollmentLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();							
						}
					});
				else
					setContentView();
			}
			else if (serviceCaller instanceof DEEnrollmentAccept)
			{
				enrollmentAccept = (DEEnrollmentAccept) serviceCaller;
								
				// A failed acceptance shows the error but keeps the screen open for another try;
				// success shows a toast, opens the next screen, and finishes this one.
				if (!enrollmentAccept.getServiceResponse().isResponseOk())
					DEWindowHelper.showDialogAlert(this, enrollmentAccept.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {									
						}
					});
				else
				{
					Toast.makeText(this, R.string.msg_enrollment_accpeted, Toast.LENGTH_SHORT).show();
					doCallNextScreen();
					finish();
				}
			}
		}
		catch(Exception e)
		{
			new DEBug(this.getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);								
		}
	}
	
	private void doPostSavedInstance(Bundle outState) throws Exception
	{
		outState.putBoolean(ENROLLMENT_ACCEPT_ID_TAG, isEnrollmentAcceptView);
		
		// Only a finished load is stored; while the loader runs the key is absent, so
		// doLoadSavedInstance leaves the text empty.
		if (!enrollmentLoader.isExecuting())
			outState.putString("enrollment", enrollmentLoader.getEnrollment().save().toString());
			
		// Dismissing here pairs with onResume, which shows the dialog again if a service is still
		// executing.
		progressDialog.dismiss();
	}
	
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception
	{
		if (savedInstanceState != null)
		{		
			isEnrollmentAcceptView = savedInstanceState.getBoolean(ENROLLMENT_ACCEPT_ID_TAG, false);
			
			// The "enrollment" key exists only when a load had finished, so there is content to
			// rebuild and show.
			if (savedInstanceState.containsKey("enrollment"))
			{
				DEEnrollment enrollment = new DEEnrollment();
				
				enrollment.load(new JSONObject(savedInstanceState.getString("enrollment")));				
				enrollmentLoader.setEnrollment(enrollment);
				setContentView();
			}
		}
	}
	
	private void doInitControls() throws Exception
	{
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		progressDialog = new ProgressDialog(this);
		// The dialog is not cancelable, so it stays until a service callback dismisses it.
		progressDialog.setCancelable(false);
		
		textViewEnrollmentContent = (TextView) findViewById(R.id.textViewEnrollmentContent);
	}
	
	private void doAcceptEnrollment() throws Exception
	{
		// This depends on a completed load, since the document id comes from the loaded
		// enrollment.
		enrollmentAccept.setIdDocument(enrollmentLoader.getEnrollment().getIdDocument());
		enrollmentAccept.doExecute();
	}
	
	private void doCallNextScreen() throws Exception
	{
		DEConfirmation confirmation = new DEConfirmation(this);
		Intent intent = new Intent();
		
		// Responsible confirmation takes priority over student confirmation, and the main menu is
		// used only when neither applies.
		if (confirmation.isConfirmResponsible())
		{
			intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
			intent.setClass(this, DEResponsibleView.class);
		}
		else if (confirmation.isConfirmStudent())
		{
			intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
			intent.setClass(this, DEStudentView.class);
		}
		else
			intent.setClass(this, DEMainMenu.class);

		startActivity(intent);
	}
	
	private void doInitFragments() throws Exception
	{
		// The null checks make this idempotent, so onCreate, onResume and onActivityResult can all
		// call it without replacing existing instances.
		if (enrollmentLoader == null)
			enrollmentLoader = new DEEnrollmentLoader(this);
		
		if (enrollmentAccept == null)
			enrollmentAccept = new DEEnrollmentAccept(this);
	}
	
	private void setContentView() throws Exception
	{
		textViewEnrollmentContent.setText( enrollmentLoader.getEnrollment().getContent());
	}
}
