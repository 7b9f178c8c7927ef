package com.zalrato.parents.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.models.PushMessage;
import com.zalrato.common.models.School;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DELoginValidate;
import com.zalrato.parents.controlers.DESchoolImageHelper;
import com.zalrato.parents.database.DEDatabaseParents;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEMessagingUtil;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DELogin;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class DEInitialView extends Activity implements DEServiceFragment.ServiceCallback {

	private DELoginValidate loginValidate;

	private final Long timeDelay = 3000L;

	private Long timeStart = 0L;

	// Measures screen size
	private int measuredWidth = 0;
	private int measuredHeight = 0;

	private boolean fromPushNotification = false;

	private final String IMAGE_PREFIX = "school";

	// Activity create.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_initial);

			// Checks write permission for android 6 up to 9; from Q the app's own folders need none (as the login and menu do)
			DEFileManager.writeEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

			// Sets log file context
			DEFileManager.setContext(this);
			
			// Prepares the cryptography.
			DECriptonico.prepare();

			// Loads all the fragments
			doInitFragments();

			Intent intent = this.getIntent();
			if(intent.hasExtra("pushMessage")) {
				fromPushNotification = true;
				Bundle bundle = intent.getExtras();
				PushMessage pushMessage = (PushMessage)bundle.getSerializable("pushMessage");
				/**
				* Opens the screen of the push notification, changing school if needed.
				*/
				setScreen(pushMessage.getSchemaName(), pushMessage);
			}
			else {
				fromPushNotification = false;
				//Load all controls
				doInitControls();
				// Restores the saved instance (Back stack)
				doLoadSavedInstance(savedInstanceState);
			}
			
		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onCreate", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	private void setScreen(String schemaName, PushMessage pushMessage) throws JSONException {
		//Changes school when the notification belongs to another one.
		if(DELogin.isMultipleLogin(this) && !DELogin.getSchemaName(this).equals(schemaName)){
			List<School> schools = DEUserPreferences.getSchools(getApplicationContext());
			for(School school : schools) {
				if(school.getSchemaName().equals(schemaName)) {
					this.changeSchool(school, pushMessage);
					return;
				}
			}
		}
		/**
		* Treatment of notifications when user is already connected to school.
		*/
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.putExtra("idChannel", pushMessage.getIdChannel());

		//Send parent to Student Tasks from push notification.
		if(pushMessage.getCommand().equals("com.zalrato.parents.views.DEEmbedUI5")){
			mIntent.putExtra("initialView", "studentTasks");
		}
		mIntent.setComponent(new ComponentName(this.getPackageName(), pushMessage.getCommand()));
		startActivity(mIntent);
	}

	public void changeSchool(School school, PushMessage pushMessage) {
		// Resets login defaults
		DELogin.resetDefaults(this);
		DEUserPreferences.setRegisterCode(this, school.getRegisterCode());
		DEUserPreferences.setSchoolName(this, school.getName());
		loginValidate.setRegisterCode(school.getRegisterCode());
		loginValidate.setChangeLogin(true);
		loginValidate.setPushMessage(pushMessage);
		loginValidate.doExecute();
	}

	@Override
	protected void onResume() {
		try {
			// Checks Google Play Services availability.
			DEMessagingUtil.checkPlayServicesAvailability(this);

			DEFileManager.resetLog(this.getApplicationContext());

			// Load all fragments
			doInitFragments();

			// Waits timeDelay to execute next connection
			Handler h = new Handler();

			// Checks if the register code has never been saved.
			if (this.loginValidate.getRegisterCode().isEmpty()) {
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						//if the application runs for the first time, it is will be direct to login view
						Intent intent = new Intent(getApplicationContext(), DELoginView.class);
						startActivity(intent);
					}
				}, timeDelay);

			} else if (DELogin.isTestUser(this.loginValidate.getRegisterCode())) {

				// Clears data of the test user.
				DEUserPreferences.clear(this);

				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Test user is directed to login view
						Intent intent = new Intent(getApplicationContext(), DELoginView.class);
						startActivity(intent);
					}
				}, timeDelay);

			} else {
				// Start run service task.
				this.loginValidate.doExecute();
			}

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onResume", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);

			// Post save instance
			doPostSavedInstance(outState);

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onSaveInstanceState", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	protected void onPause() {
		// Reference clean up
		DEMessagingService.currentReceiver = null;

		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Load all fragments.
			doInitFragments();

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onActivityResult", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// SERVICE CALL CLASS
	// //////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		try {
			if (serviceCaller instanceof DELoginValidate) {

				this.loginValidate = (DELoginValidate) serviceCaller;
				timeStart = System.nanoTime();
			}

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onServiceStart", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		try {
			if (serviceCaller instanceof DELoginValidate) {
				this.loginValidate = (DELoginValidate) serviceCaller;

				DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						loginValidate.doExecute();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
			}

		} catch (Exception e) {
			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onServiceCancel", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		try {
			
			// //////////////////////////////////////////////////////////////////////////////////
			// Validate register code
			// //////////////////////////////////////////////////////////////////////////////////
			if (serviceCaller instanceof DELoginValidate) {
				// Sets login validate
				this.loginValidate = (DELoginValidate)serviceCaller;

				// If the response is ok goes to the next screen, otherwise shows an error
				if (this.loginValidate.getLogin().getServiceResponse().isResponseOk()) {

					Long remainingAcceptTime = 0L;

					// Adjust time to improve the display process
					Long elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeStart);
		
					if (elapsed < timeDelay) {
						remainingAcceptTime = timeDelay - elapsed;
					}
					// Creates handler to execute next step
					Handler h = new Handler();
					h.postDelayed(new Runnable() {

						// Overrides the run of handler
						@Override
						public void run() {
							try {

								if(!fromPushNotification){
									// Shows that the user is connected to the API.
									Toast.makeText(getApplicationContext(), R.string.msg_user_connected, Toast.LENGTH_SHORT).show();

									// Calls the next screen.
									doCallNextScreen();
								}

								finish();

							} catch (Exception e) {
								// Sets Class name
								String classTag = this.getClass().getSimpleName();

								// Starts the DEBug to handle this Exception
								new DEBug(classTag, "onServiceFinish", e).doReportBug();

								// Shows the error dialog.
								DEWindowHelper.showDialogUnexpectedError(DEInitialView.this, e);
							}
						}
					}, remainingAcceptTime);
					
				} else {
					
					if (this.loginValidate.getServiceResponse().getServiceError().getCode().equals("Internal.Error.NoInternet")) {
						
						DEWindowHelper.showDialogNoInternet(this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								loginValidate.doExecute();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
					}
					else {
						Toast.makeText(this, this.loginValidate.getServiceResponse().getServiceError().getMappedErrorMessage(this), Toast.LENGTH_SHORT).show();
						
						// Open login view.
						Intent intent = new Intent(this, DELoginView.class);
						startActivity(intent);
					}
				}
			}

		} catch (Exception e) {

			// Sets Class name
			String classTag = this.getClass().getSimpleName();

			// Starts the DEBug to handle this Exception
			new DEBug(classTag, "onServiceFinish", e).doReportBug();

			// Shows the error dialog.
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}

	}

	// //////////////////////////////////////////////////////////////////////////////////
	// AUXILIAR METHODS
	// //////////////////////////////////////////////////////////////////////////////////

	// Save instance with restore data to back.
	private void doPostSavedInstance(Bundle outState) throws Exception {
		outState.putLong("timeStart", this.timeStart);
	}

	// Load all saved data to back - In case
	// onCreate(savedInstanceState!=null).
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception {
		if (savedInstanceState != null) {
			timeStart = savedInstanceState.getLong("timeStart");
		}
	}

	// Load all the controls.
	private void doInitControls() throws Exception {

		try {
			//Stores the  background image values.
			getScreenSize();
			TextView textViewSchool = (TextView) findViewById(R.id.textViewSchool);

			//Load the school name from the database.
			DEDatabaseParents db = new DEDatabaseParents(this);
			String schoolText = db.getSchoolName();
			textViewSchool.setText(schoolText);
			//Load image for background from the file system and set to imageview.
			ImageView imageView = (ImageView) this.findViewById(R.id.imageSchool);
			Bitmap bitmap = DESchoolImageHelper.loadImage(this).getEnhancedBitmapImage(measuredWidth, measuredHeight);
			imageView.setImageBitmap(bitmap);

			//Display or hide splash text
			View textViewBackground = findViewById(R.id.splash_text_background);
			View textViewContent = findViewById(R.id.splash_text_content);
			if (DELogin.isSplashTextEnabled(this) && !textViewSchool.getText().toString().isEmpty()) {
				textViewBackground.setVisibility(View.VISIBLE);
				textViewContent.setVisibility(View.VISIBLE);
			} else {
				textViewBackground.setVisibility(View.GONE);
				textViewContent.setVisibility(View.GONE);
			}

		} catch (Exception exception) {
			new DEBug(this.getClass().getSimpleName(), "onServiceFinish", exception).doReportBug();
		}
	}

	// Load all the fragments.
	private void doInitFragments() throws Exception {
		// Check if the login validate has been set.
		if (this.loginValidate == null) {
			this.loginValidate = new DELoginValidate(this);
		}
	}

	// Set width and height of the window.
	@SuppressWarnings("deprecation")
	private void getScreenSize() {

		// Get Screen size
		WindowManager wm = getWindowManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			measuredWidth = size.x;
			measuredHeight = size.y;
		} else {
			Display d = wm.getDefaultDisplay();
			measuredWidth = d.getWidth();
			measuredHeight = d.getHeight();
		}

	}

	// Calls the next screen to display confirmation forms like enrollment or
	// responsible
	private void doCallNextScreen() throws Exception {

		Intent intent = new Intent();
		
		DELogin login = this.loginValidate.getLogin();
		if ( login != null && !loginValidate.isChangeLogin() ) { 

			boolean isSet = false;

			DEConfirmation confirmation = login.getConfirmation();
			if (confirmation != null) {

				// Sets school name on sessions.
				if (confirmation.getSchoolName() != null && !confirmation.getSchoolName().equals("")) {
					DEUserPreferences.setSchoolName(this, confirmation.getSchoolName());
				}

				// Check for enrollment confirmation
				if (confirmation.isConfirmEnrollment()) {
					intent.setClass(this, DEEnrollmentDisplayView.class);
					intent.putExtra("TAG_ENROLLMENT_ACCEPT_ID", true);
					isSet = true;
				}
				else
				{
					// Checks for responsible confirmation
					if (confirmation.isConfirmResponsible()) {
						intent.putExtra("TAG_RESPONSIBLE_CONFIRM_ID", true);
						intent.setClass(this, DEResponsibleView.class);
						isSet = true;
					} else {
						// Checks for student confirmation
						if (confirmation.isConfirmStudent()) {
							intent.putExtra("TAG_STUDENT_CONFIRM_ID", true);
							intent.setClass(this, DEStudentView.class);
							isSet = true;
						}
					}
				}

			}

			// If none has been set sets the main menu.
			if (!isSet) {
				intent.setClass(this, DEMainMenu.class);
			}

			// Starts the next activity.
			startActivity(intent);
			
		} else {
			loginValidate.setChangeLogin(false);
		}
	}

}
