/*
 * Shows enrollment text fetched by a loader service and lets the user send it to a typed email
 * address through a second service. Both services report back through the ServiceCallback methods.
 * These methods take over the caller instance, show or dismiss a modal progress dialog, and then
 * fill the content text, show an error or close the screen. Across recreation, the loaded
 * enrollment is kept as JSON text and the typed address as plain text in the saved-state bundle.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEEnrollmentEmail;
import com.zalrato.parents.controlers.DEEnrollmentLoader;
import com.zalrato.parents.models.DEEmail;
import com.zalrato.parents.models.DEEnrollment;

import org.json.JSONObject;

public class DEEnrollmentEmailView extends Activity implements TextView.OnEditorActionListener, DEServiceFragment.ServiceCallback {

	/**
	 * Boolean intent extra; when true the screen uses the diary theme, otherwise the preferences
	 * theme.
	 */
	public final static String ENROLLMENT_ACCEPT_ID_TAG = "TAG_ENROLLMENT_ACCEPT_ID";
	/**
	 * Bundle key under which the loaded enrollment is saved as JSON text.
	 */
	private final static String ENROLLMENT_FRAGMENT = "enrollment";
	public final static int REQUEST_CODE_ENROLLMENT_EMAIL = 101022;
	
	private DEEnrollmentLoader enrollmentLoader;
	private DEEnrollmentEmail enrollmentEmail;
	/**
	 * Set only in onCreate from the intent and used only to choose the theme.
	 */
	private Boolean isEnrollmentAcceptView;
	
	private ProgressDialog progressDialog;
	private TextView textViewEnrollmentContent;
	private EditText editTextEnrollmentEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// Defaulting to false covers a launch with no extras at all.
			isEnrollmentAcceptView = false;
			if (getIntent().getExtras() != null)
				isEnrollmentAcceptView = getIntent().getExtras().getBoolean(ENROLLMENT_ACCEPT_ID_TAG, false);
			
			// setTheme runs before setContentView so the layout inflates with the chosen theme.
			if (isEnrollmentAcceptView)
				setTheme(R.style.diary_Theme);
			else
				setTheme(R.style.prefActivity_Theme);
				
			setContentView(R.layout.view_enrollment_email);
			
			// Order matters: services first, then views, then saved state, because
			// doLoadSavedInstance writes into both editTextEnrollmentEmail and enrollmentLoader.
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

			// Repeating this is harmless, since it only creates a service whose field is still
			// null.
			doInitFragments();
			
			// If a request is still running, the dialog dismissed in doPostSavedInstance is shown
			// again with the matching message. The content is fetched only when nothing runs and
			// the text view is still empty, so a restored enrollment is not loaded twice.
			if (enrollmentLoader.isExecuting()) {
				progressDialog.setMessage(getString(R.string.msg_enrollment_loading));
				progressDialog.show();
			} else if (enrollmentEmail.isExecuting()) {
				progressDialog.setMessage(getString(R.string.msg_email_sending));
				progressDialog.show();
			
			} else if (textViewEnrollmentContent.getText().toString().isEmpty()) {
				enrollmentLoader.doExecute();
			}
			
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onResume", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
            getMenuInflater().inflate(R.menu.menu_enrollment_email, menu);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		try {
			switch (item.getItemId()) {
				// Up just closes the screen without setting a result.
				case android.R.id.home:
					finish();
					break;
				case R.id.menu_send:
					doSendEnrollment();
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
			// Runs after super so these keys go into the same bundle the framework fills.
			doPostSavedInstance(outState);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
			//Intercept DONE press on email field
			if ((v.getId() == R.id.editTextEnrollmentEmail) && ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)) {
				doSendEnrollment();
				return true;
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onEditorAction", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
		return false;
	}

	@Override
	public void onServiceStart(DEServiceCaller caller) {
		try {
			// The caller passed in replaces the stored field, so later isExecuting checks use the
			// instance actually running.
			if (caller instanceof DEEnrollmentLoader) {
				enrollmentLoader = (DEEnrollmentLoader)caller;
				progressDialog.setMessage(getString(R.string.msg_enrollment_loading));
				progressDialog.show();
			} else if (caller instanceof DEEnrollmentEmail) {
				enrollmentEmail = (DEEnrollmentEmail)caller;
				progressDialog.setMessage(getString(R.string.msg_email_sending));
				progressDialog.show();
			}
			
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceStart", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		try {
			// Dismissed before branching so the timeout dialog does not sit under a still-open
			// progress dialog.
			progressDialog.dismiss();

			if (caller instanceof DEEnrollmentLoader) {
				enrollmentLoader = (DEEnrollmentLoader)caller;
				// Retry re-runs the loader; the other button closes the screen.
				DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						enrollmentLoader.doExecute();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			} else if (caller instanceof DEEnrollmentEmail) {
				enrollmentEmail = (DEEnrollmentEmail)caller;
				DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Retry goes through doSendEnrollment, which rereads the field and
							// checks it again for emptiness.
							doSendEnrollment();
						} catch (Exception e) {
							new DEBug(getClass().getSimpleName(), "onServiceCancel", e);
							DEWindowHelper.showDialogUnexpectedError(DEEnrollmentEmailView.this, e);
						}
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
			
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try {
			progressDialog.dismiss();
			
			if (caller instanceof DEEnrollmentLoader) {
				enrollmentLoader = (DEEnrollmentLoader)caller;
				// A failed load shows the mapped message and closes the screen once acknowledged.
				if (!enrollmentLoader.getServiceResponse().isResponseOk()) {
					DEWindowHelper.showDialogAlert(this, enrollmentLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					setContentView();
				}
			} else if (caller instanceof DEEnrollmentEmail) {
				enrollmentEmail = (DEEnrollmentEmail)caller;
				// Clears any earlier field error before showing the new outcome.
				editTextEnrollmentEmail.setError(null);
				if (!enrollmentEmail.getServiceResponse().isResponseOk()) {
					// Internal errors go to a dialog whose button does nothing extra; other errors
					// are shown on the email field so the user can edit and resend.
					if (enrollmentEmail.getServiceResponse().getServiceError().isInternalError()) {
						DEWindowHelper.showDialogAlert(this, enrollmentEmail.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					} else {
						editTextEnrollmentEmail.setError(enrollmentEmail.getServiceResponse().getServiceError().getMappedErrorMessage(this));
					}
				} else {
					// On success a short toast is shown and the screen closes.
					Toast.makeText(DEEnrollmentEmailView.this, R.string.msg_email_sent, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}
	
	private void doPostSavedInstance(Bundle outState) throws Exception {
		// The field's view id, written as a decimal string, is the bundle key for its text.
		outState.putString(Integer.toString(editTextEnrollmentEmail.getId()), editTextEnrollmentEmail.getText().toString());
		// The enrollment is written only when no load is running; otherwise no key is saved and
		// doLoadSavedInstance leaves the content empty.
		if (!enrollmentLoader.isExecuting()) {
			outState.putString(ENROLLMENT_FRAGMENT, enrollmentLoader.getEnrollment().save().toString());
		}
		// Dismissed here so the dialog does not outlive the activity; onResume shows it again if a
		// request is still running.
		progressDialog.dismiss();
	}

	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		if (savedInstanceState != null) {
			editTextEnrollmentEmail.setText(savedInstanceState.getString(Integer.toString(editTextEnrollmentEmail.getId())));
			// Rebuilds the enrollment from its JSON text and hands it back to the loader, so the
			// content shows without a new request.
			if (savedInstanceState.containsKey(ENROLLMENT_FRAGMENT)) {
				DEEnrollment enrollment = new DEEnrollment();
				enrollment.load(new JSONObject(savedInstanceState.getString(ENROLLMENT_FRAGMENT)));
				enrollmentLoader.setEnrollment(enrollment);
				setContentView();
			}
		}
	}

	private void doInitControls() throws Exception {
		getActionBar().setDisplayHomeAsUpEnabled(true);

		progressDialog = new ProgressDialog(this);
		// Not cancelable: only the service callbacks or doPostSavedInstance close it.
		progressDialog.setCancelable(false);
		
		textViewEnrollmentContent = (TextView) findViewById(R.id.textViewEnrollmentContent);
		editTextEnrollmentEmail = (EditText)findViewById(R.id.editTextEnrollmentEmail);
		
		editTextEnrollmentEmail.setOnEditorActionListener(this);
		
	}

	/**
	 * An empty field only sets an error. Otherwise the text is wrapped in a DEEmail and the send
	 * service is started; its onServiceStart then shows the progress dialog.
	 */
	private void doSendEnrollment() throws Exception {
		if (editTextEnrollmentEmail.getText().toString().isEmpty()) {
			editTextEnrollmentEmail.setError(getText(R.string.msg_err_email_empty));
		} else {
			editTextEnrollmentEmail.setError(null);
			enrollmentEmail.setEmail(new DEEmail(editTextEnrollmentEmail.getText().toString()));
			enrollmentEmail.doExecute();
		}
	}
	
	/**
	 * Services are built with this activity as their callback; existing ones are kept so repeated
	 * calls from onCreate and onResume do not replace them.
	 */
	private void doInitFragments() throws Exception {
		if (enrollmentLoader == null) {
			enrollmentLoader = new DEEnrollmentLoader(DEEnrollmentEmailView.this);
		}
		if (enrollmentEmail == null) {
			enrollmentEmail = new DEEnrollmentEmail(DEEnrollmentEmailView.this);
		}
	}
	
	/**
	 * Despite the framework-like name, it only copies the loaded enrollment's content into the
	 * text view; that non-empty text is what stops onResume from loading again.
	 */
	private void setContentView() throws Exception {
    	textViewEnrollmentContent.setText(enrollmentLoader.getEnrollment().getContent());
	}

}
