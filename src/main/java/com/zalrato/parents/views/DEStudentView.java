/*
 * Shows one student's record for a parent to view and, where the intent's permission flags allow,
 * edit: name, gender, health plan, comment, birth date, photo, allergies, pickers and custom
 * fields. A shared DEStudentsDataLoader fetches the student list, doLoadModel fills the controls
 * from the chosen student, and doSaveModel copies them back into that same model object. Saving
 * first validates the form. When picker images are pending, it then requests upload URLs and
 * uploads each file in turn through nextUpload, and only after that runs DEStudentPost. Service
 * results come back through onServiceFinish and onServiceCancel, and the whole student list
 * survives recreation through the saved-instance bundle.
 */
package com.zalrato.parents.views;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zalrato.common.adapters.DEPickersAdapter;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.models.DEPicker;
import com.zalrato.common.services.DEConnectionProgressObserver;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileSet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DEImageComponentNEW;
import com.zalrato.common.views.DEImagePickActivity;
import com.zalrato.common.views.DEListInputDataComponent;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEServiceGenericResponsible;
import com.zalrato.parents.controlers.DEStudentPost;
import com.zalrato.parents.controlers.DEStudentsDataLoader;
import com.zalrato.parents.models.DEAlergy;
import com.zalrato.parents.models.DECustomField;
import com.zalrato.parents.models.DECustomFieldGroup;
import com.zalrato.parents.models.DEResponsible;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, date, dismiss, service and image callback, so every listener
 * registered here routes back into this one instance and its fields.
 */
public class DEStudentView extends DEImagePickActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener, DEServiceFragment.ServiceCallback, DEImageComponentNEW.ImageCallback{

	/**
	 * Key used both as an intent extra and a saved-state key; when true the screen walks through
	 * students not yet confirmed, one screen per student.
	 */
	public static final String STUDENT_CONFIRM_ID_TAG = "TAG_STUDENT_CONFIRM_ID";
	/**
	 * Key for the student id in intent extras and saved state; a value of 0 means no id was given.
	 */
	public static final String STUDENT_CURRENT_ID_TAG = "TAG_STUDENT_CURRENT_ID";
	/**
	 * Bundle key under which the whole student list is kept as a JSON string across recreation.
	 */
	private final String KEY_STUDENT_MODEL = "key.student.model";
	/**
	 * Id of the student shown; 0 in confirm mode makes doLoadModel and doSave pick the next
	 * unconfirmed student, and doLoadModel then stores that student's id here.
	 */
	private Integer currentStudentId;
	private ProgressDialog progressDialog;
	private EditText editTextName;
	private RadioButton radioButtonMale;
	private RadioButton radioButtonFemale;
	private EditText editTextHealthName;
	private EditText editTextHealthNumber;
	private EditText editTextObservation;
	private Button buttonBirth;
	private Button addPicker;
	private DEStudentsDataLoader studentsDataLoader;
	private DEStudentPost studentPost;
	private Boolean isConfirmStudent;
	private DEImageComponentNEW imageComponent;
	private ListView listInputDataPicker;
	private DEListInputDataComponent listInputDataAlergy;
	private DEListInputDataComponent listInputDataResponsible;
	/**
	 * Photo shown in imageComponent, taken from the loaded student in doLoadModel or replaced by
	 * onPickedImage.
	 */
	DEImage studentImage;
	/**
	 * Holds the editable picker rows; its values become the student's picker list in doSaveModel.
	 */
	private DEPickersAdapter pickersAdapter = new DEPickersAdapter();
	/**
	 * True once the user picks a new photo, so doSaveModel attaches it; cleared after a successful
	 * post.
	 */
	private Boolean isImageNew = false;
	
	/**
	 * Permission flags read from intent extras, each enabling one group of controls; outside the
	 * confirm flow doSave sends nothing unless at least one of them is true.
	 */
	private boolean enableDataMaintain = false;
	private boolean enablePictureMaintain = false;
	private boolean enableAlergyMaintain = false;
	private boolean enablePickerMaintain = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before doInitControls looks up views, and the data loader must
		// exist before doLoadSavedInstance restores the student list into it.
		try {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_student);
		DEFileManager.setContext(this);
		doInitFragments();
		doInitControls();
		doLoadSavedInstance(savedInstanceState);
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreate", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	
	@Override
	protected void onResume() {
		try{
			// The loader starts only when no students are loaded yet, so a list restored from the
			// bundle is not fetched again; the progress dialog is shown again for whichever call
			// is still running after recreation.
			doInitFragments();
			if(studentsDataLoader.getStudentList().getList().isEmpty()){
				studentsDataLoader.doExecute();
			}
			if(studentsDataLoader.isExecuting()){
				progressDialog.setMessage(getString(R.string.msg_student_loading));
				progressDialog.show();
			}else if(studentPost.isExecuting()){
				progressDialog.setMessage(getString(R.string.msg_student_saving));
				progressDialog.show();
			}
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onResume", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)  {
		try{
		getMenuInflater().inflate(R.menu.menu_responsible, menu);
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
		// Home closes the screen without saving; the accept item runs doSave, which validates and
		// then uploads and posts.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_accept:
			doSave();
			break;
		default:
			break;
		}
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try{
		super.onSaveInstanceState(outState);
		doPostSavedInstance(outState);	
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request other than 3 goes to the base class, which handles the student photo pick;
		// request 3 is handled only here and never reaches the base class.
		if(requestCode != DEPickersAdapter.REQUEST_PICKER_IMAGE){
			try {
				doInitFragments();					
			} catch (Exception e) {
				new DEBug(getClass().getSimpleName(), "onActivityResult", e).doReportBug();
				DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Request 3 returns the image chosen for the current picker
		if(requestCode == DEPickersAdapter.REQUEST_PICKER_IMAGE && resultCode != RESULT_CANCELED){
			try {
				 // A result code of 0 is the platform's cancelled result, so this block runs only
				 // when an image was actually returned.
				 Uri originalUri = data.getData();
				
		        String mimeType = getMimeType(originalUri);

		        String originalFileName = getFileName(originalUri);

		        // The picker image starts with ids of 0 and an empty filePath; getUploadUrls later
		        // fills filePath, and the uploadFile entry marks the image as still waiting for
		        // upload.
		        JSONObject currentImage = new JSONObject();
		        try {
					currentImage.put("idAttachment", 0);
					currentImage.put("idMedia", 0);
					currentImage.put("originalFileName", originalFileName);
					currentImage.put("mimeType", mimeType);
					currentImage.put("filePath", "");
					currentImage.put("fileUri", originalUri.toString());
					currentImage.putOpt("uploadFile", new DEUploadFile(originalUri, mimeType));
				} catch (JSONException cause) {
					Toast.makeText(this, R.string.msg_err_unknown, Toast.LENGTH_SHORT).show();
				}
		        // Passes the description to the pickers adapter for the picker that asked for the
		        // image.
		        pickersAdapter.setCurrentImage(currentImage);
			} catch (Exception e) {
				new DEBug(getClass().getSimpleName(), "onActivityResult", e).doReportBug();
				DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
			}
		}
	}
	
	
	/**
	 * Resolves a media URI to a file path through its MediaStore DATA column, returning the first
	 * row's value, or null when the query returns no rows; the cursor is closed either way.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
	    String result = null;
	    if (cursor.moveToFirst()) {
	        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        result = cursor.getString(dataColumn);
	    }
	    cursor.close();
	    return result;
	}
	
	@Override
	public void onClick(View v) {
		try{
		// The date dialog opens at the date stored in the button's tag and only when data editing
		// is allowed; the chosen date comes back through onDateSet.
		if(v == buttonBirth && enableDataMaintain){
			DEDate date = (DEDate)buttonBirth.getTag();
			DatePickerDialog datePicker = new DatePickerDialog(this, this, date.getYear(), date.getMonth(), date.getDay());
			datePicker.setOnDismissListener(this);
			datePicker.show();
		}
		if(v == addPicker){
			// The new empty picker gets the current student's kinship types as its choices.
			DEStudent student = studentsDataLoader.getStudentList().findByID(currentStudentId);
			DEPicker picker = new DEPicker();
			picker.setKinshipTypes(student.getKinshipTypes());
			pickersAdapter.addPicker(picker);
		}
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onClick", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		try{
			// The date is rebuilt from the picker widget and written to both the button text and
			// its tag.
			doLoadModelBirth(new DEDate(view));
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onDateSet", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		//nothing to do
	}
	
	@Override
	public void onServiceCancel(final DEServiceCaller caller) {
		try{
			// Retry runs the same operation again. The other button closes the screen after a
			// failed load, since there is nothing to show, but keeps it open after a failed save
			// so the edits remain.
			doSetCaller(caller);
			progressDialog.dismiss();
			DEWindowHelper.showDialogTimeout(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
					if(caller instanceof DEStudentsDataLoader){
						studentsDataLoader.doExecute();					
					}else if(caller instanceof DEStudentPost){
						doSave();					
					}
					}catch (Exception e) {
						new DEBug(getClass().getSimpleName(), "onServiceCancel.onClick", e).doReportBug();
						DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
					}
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(caller instanceof DEStudentsDataLoader){
						finish();					
					}else if(caller instanceof DEStudentPost){
						//nothing to do
					}
				}
			});
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceCancel", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	

	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		try{
			// Points the fields at the instance that reported back before anything below reads
			// them.
			doSetCaller(caller);
			// Photo downloads never show the progress dialog, so they only refresh the image and
			// the picker list and return early; a picker's photo leaves the student's image as it is.
			if(caller instanceof DEServiceCallerURLImageGet ){
				DEServiceCallerURLImageGet imageload = (DEServiceCallerURLImageGet) caller;
				if(imageload.getImage() == studentImage){
					imageComponent.setImage(studentImage);
				}
				pickersAdapter.notifyDataSetChanged();
				return;
			}
			progressDialog.dismiss();
			if(caller instanceof DEStudentsDataLoader){
				// A failed load only shows the mapped error; a good one fills every control, the
				// lists included.
				if(!studentsDataLoader.getServiceResponse().isResponseOk()){
					DEWindowHelper.showDialogAlert(this, studentsDataLoader.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//DO nothing
						}
					});
				}else{
					doLoadModel(true);
				}
			}else if(caller instanceof DEStudentPost){
				if(!studentPost.getServiceResponse().isResponseOk()){
					DEWindowHelper.showDialogAlert(this, studentPost.getServiceResponse().getServiceError().getMappedErrorMessage(this), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//DO nothing
						}
					});
				}else{
					// After a successful post, confirm mode opens the next unconfirmed student or
					// the main menu, and this screen closes either way.
					isImageNew = false;
					Toast.makeText(this, R.string.msg_student_saved, Toast.LENGTH_SHORT).show();
					doCallNextScreen();
					finish();
				}
			}
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(DEStudentView.this, e);
		}
	}
	
	@Override
	public void onImageRequestNew() {
		// The base class performs the pick and reports back through onPickedImage.
		doPickImage("com.zalrato.parents.unificado");
	}
	
	@Override
	public void onImageRequestOriginal() {
		//DO nothing
	}
	
	@Override
	public void onImageRequestReload() {
		//DO nothing
	}
	
	@Override
	protected void onPickedVideo(DEVideo video) {
		
	}
	
	@Override
	protected void onPickedImage(DEImage image) {
		try{
			// Marks the photo as new so doSaveModel attaches it, and sets its status to completed
			// before showing it.
			isImageNew = true;
			studentImage = image;
			image.setServiceStatus(DEServiceStatus.COMPLETED);
			imageComponent.setImage(image);
		}catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onPickedImage", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}
	
	/**
	 * Creates the service objects only once; the null checks let onCreate, onResume and
	 * onActivityResult all call this without replacing instances that are already running.
	 */
	private void doInitFragments() throws Exception{
		if(studentsDataLoader == null){
			studentsDataLoader = new DEStudentsDataLoader(this);
		}
		if(studentPost == null){
			studentPost = new DEStudentPost(this);
		}
	}
	
	 private void doInitControls() throws Exception{
		 getActionBar().setDisplayHomeAsUpEnabled(true);

		 // Without extras the screen is read-only, has no confirm flow and has no student id.
		 Bundle extras = getIntent().getExtras();
		 if(extras != null){
			 isConfirmStudent = extras.getBoolean(STUDENT_CONFIRM_ID_TAG, false);
			 currentStudentId = extras.getInt(STUDENT_CURRENT_ID_TAG, 0);
			 enableDataMaintain = extras.getBoolean("student.data.maintain");
			 enablePictureMaintain = extras.getBoolean("student.picture.maintain");
			 enableAlergyMaintain = extras.getBoolean("student.alergy.maintain");
			 enablePickerMaintain = extras.getBoolean("student.picker.maintain");
		 }
		 else{
			isConfirmStudent = false;
			currentStudentId = 0;
			enableDataMaintain = false;
			enablePictureMaintain = false;
			enableAlergyMaintain = false;
			enablePickerMaintain = false;
		 }
		 
		 // Not cancelable, so the user cannot dismiss it while a load or save is running.
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setCancelable(false);
		 
		 editTextName = (EditText)findViewById(R.id.editTextName);
		 radioButtonMale = (RadioButton)findViewById(R.id.radioButtonMale);
		 radioButtonFemale = (RadioButton)findViewById(R.id.radioButtonFemale);
		 editTextHealthName = (EditText)findViewById(R.id.editTextHealthName);
		 editTextHealthNumber = (EditText)findViewById(R.id.editTextHealthNumber);
		 editTextObservation = (EditText)findViewById(R.id.editTextObservation);
		 buttonBirth = (Button)findViewById(R.id.buttonBirth);
		 buttonBirth.setOnClickListener(this);
		 
		 imageComponent = (DEImageComponentNEW)findViewById(R.id.imageStudent);
		 imageComponent.setHasCamera(true);
		 imageComponent.setImageCallbak(this);
		 
		 listInputDataAlergy = (DEListInputDataComponent)findViewById(R.id.listInputDataAlergy);
		 listInputDataAlergy.doInitComponent("tag.alergy", getString(R.string.alergy), getString(R.string.action_alergy_add), getString(R.string.alergy_hint), DEListInputDataComponent.ListInputType.TEXT);
		 listInputDataAlergy.hideTitle();
		 
		 listInputDataPicker = (ListView)findViewById(R.id.pickers_list);
		 listInputDataPicker.setAdapter(pickersAdapter);		 
		 
		 addPicker = (Button)findViewById(R.id.addPicker);
		 addPicker.setOnClickListener(this);
		
		 listInputDataResponsible = (DEListInputDataComponent)findViewById(R.id.listInputDataResponsible);
		 // Responsibles are shown as text only; doLoadModel disables editing of their rows.
		 listInputDataResponsible.doInitComponent("tag.responsible", getString(R.string.responsibles));
		 listInputDataResponsible.hideTitle();
	}
	private void doSetCaller(final DEServiceCaller caller) throws Exception{
		if(caller instanceof DEStudentsDataLoader){
			studentsDataLoader = (DEStudentsDataLoader)caller;
		}else if(caller instanceof DEStudentPost){
			studentPost = (DEStudentPost)caller;
		}
	}
	/**
	 * Writes the form into the student object held in the loader's list, so both the post and the
	 * saved-state JSON see the edits.
	 */
	private void doSaveModel() throws Exception{
		DEStudent student = studentsDataLoader.getStudentList().findByID(currentStudentId);
		student.setName(editTextName.getText().toString());
		if(radioButtonMale.isChecked()){
			student.setGenderMale();
		}else{
			student.setGenderFemale();
		}
		student.setHealthPlanName(editTextHealthName.getText().toString());
		student.setHealthPlanNumber(editTextHealthNumber.getText().toString());
		student.setComment(editTextObservation.getText().toString());
		
		DEDate d = (DEDate)buttonBirth.getTag();
		student.setBirthday(d);
		
		// Allergies are rebuilt from the component values, replacing the old list rather than
		// merging with it.
		student.getAlergyList().clear();
		for (String value : listInputDataAlergy.getValues()) {
			student.getAlergyList().add(new DEAlergy(value));
		}
		
		student.setNewPickerList(pickersAdapter.getValues());
		
		if(isImageNew){
			student.setImage(studentImage);			
		}else{
			student.setImage(null);
		}
		
		// Any photo that has a bitmap is attached and written to storage. An id of 0 is first
		// raised to Integer.MAX_VALUE, which makes it pass the idMedia > 0 check that doLoadModel
		// uses before loading from storage.
		if(studentImage != null && studentImage.getBitmapImage() != null){
			student.setImage(studentImage);
			if(studentImage.getIdMedia() == 0){
				studentImage.setIdMedia(Integer.MAX_VALUE);
			}
			studentImage.saveImage();
		}
	}
	/**
	 * withLists is true after a fresh load and fills the allergy, picker and responsible lists; after
	 * recreation it is false because those components restore themselves from the bundle.
	 */
	private void doLoadModel(Boolean withLists) throws Exception{
		DEStudent student = null;
		// Example: in confirm mode with id 0 the next unconfirmed student is shown and its id is
		// stored, so a later save targets that same student.
		if(currentStudentId == 0 && isConfirmStudent){
			student = studentsDataLoader.getStudentList().findNextNotConfirmed();
		}else if(currentStudentId != 0){
			student = studentsDataLoader.getStudentList().findByID(currentStudentId);
		}
		if(student == null){
			return;
		}
		currentStudentId = student.getIdStudent();
		
		
		editTextName.setText(student.getName());
		// Each field is filled from the model and enabled only when data editing is allowed.
		editTextName.setEnabled(enableDataMaintain);
		
		radioButtonMale.setChecked(student.isMale());
		radioButtonMale.setEnabled(enableDataMaintain);
		
		radioButtonFemale.setChecked(student.isFemale());
		radioButtonFemale.setEnabled(enableDataMaintain);
		
		editTextHealthName.setText(student.getHealthPlanName());
		editTextHealthName.setEnabled(enableDataMaintain);
		
		editTextHealthNumber.setText(student.getHealthPlanNumber());
		editTextHealthNumber.setEnabled(enableDataMaintain);
		
		editTextObservation.setText(student.getComment());
		editTextObservation.setEnabled(enableDataMaintain);
		
		doLoadModelBirth(student.getBirthday());
		
		if(withLists){
			//Load alergys
			ArrayList<String> alergys = new ArrayList<String>();
			for (DEAlergy alergy : student.getAlergyList()) {
				alergys.add(alergy.getName());
			}
			
			listInputDataAlergy.setInitialValues(alergys);
			listInputDataAlergy.setChildEnabled(enableAlergyMaintain);
			
			pickersAdapter.setEnabled(enablePickerMaintain);
			pickersAdapter.setInitialValues(student.getNewPickerList(), listInputDataPicker);
			addPicker.setEnabled(enablePickerMaintain);
			
			
			//Load responsible
			ArrayList<String> responsibles = new ArrayList<String>();
			for (DEResponsible responsible : student.getResponsibleList()) {
				responsibles.add(responsible.getName()+", "+responsible.getKinshipName());
			}
			listInputDataResponsible.setInitialValues(responsibles);
			listInputDataResponsible.setChildEnabled(false);
		}
		
		//Load student image
		studentImage = student.getImage();
		// A photo with a positive media id is loaded from storage first. Failing that, it is
		// downloaded from the student's URL when one is set, and onServiceFinish shows it when the
		// download ends. Otherwise the component is only marked ready.
		if(studentImage != null && studentImage.getIdMedia() > 0){
			if(studentImage.loadFromSD(2000)){
				imageComponent.setImage(studentImage);				   
			}else if(!student.getMediaURL().equals("")){
				new DEServiceCallerURLImageGet(this, studentImage, student.getMediaURL()).doExecute();
				imageComponent.setImage(studentImage);
			}else{
				imageComponent.setReady();
			}
		}else{
			imageComponent.setReady();			
		}
		
		imageComponent.setEnabled(enablePictureMaintain);
		
		//Load custom fields
		LinearLayout layout = (LinearLayout)findViewById(R.id.customFields);
		// Old rows are removed first, because this method runs again after each load and after
		// recreation.
		layout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (DECustomFieldGroup group : student.getCustomFieldGroups()) {
			DETextView groupName = (DETextView) inflater.inflate(R.layout.row_custom_field_header, layout, false);
			groupName.setText(group.getName());
			layout.addView(groupName);
			boolean hasVisibleFields = false;
			for (final DECustomField field : group.getFields()) {
				// Fields with parent access "hide" are skipped, "edit" makes the value editable,
				// and any other value shows it read-only.
				if(field.getAccessParents().equals("hide")){
					continue;
				}
				hasVisibleFields = true;
				LinearLayout fieldLayout = (LinearLayout)inflater.inflate(R.layout.row_custom_field_edit, layout, false);
				DETextView description = (DETextView) fieldLayout.findViewById(R.id.description);
				description.setText(field.getDescription());
				
				
				DEEditText editText = (DEEditText) fieldLayout.findViewById(R.id.editValue);
				editText.setEnabled(field.getAccessParents().equals("edit"));
				editText.setText(field.getValue());
				editText.setTag(field);
				// Each keystroke is copied into the field model at once, so the model always holds
				// the typed value without a separate read at save time.
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						field.setValue(s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*nothing*/}
					@Override
					public void afterTextChanged(Editable s) {/*nothing*/}
				});
				layout.addView(fieldLayout);
			}
			// The group header is hidden when every one of its fields was skipped.
			groupName.setVisibility(hasVisibleFields?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * The button tag holds the date object that onClick and doSaveModel read back.
	 */
	private void doLoadModelBirth(DEDate date) throws Exception{
		buttonBirth.setText(date.getDateFormatLocale(this));
		buttonBirth.setTag(date);
	}
	private void doPostSavedInstance(Bundle outState) throws Exception{
		// The form is copied into the model first so the serialised list keeps edits that have not
		// been saved.
		if(studentsDataLoader.getStudentList().findByID(currentStudentId) != null){
			doSaveModel();
		}
		
		outState.putInt(STUDENT_CURRENT_ID_TAG, currentStudentId);
		outState.putBoolean(STUDENT_CONFIRM_ID_TAG, isConfirmStudent);
		
		//Save student model
		outState.putString(KEY_STUDENT_MODEL, studentsDataLoader.getStudentList().save().toString());
	
		pickersAdapter.doPostSavedInstance(outState);
		//Save Alergy
		listInputDataAlergy.doPostSavedInstance(outState);
		
		//Save Responsibles
		listInputDataResponsible.doPostSavedInstance(outState);
		
		// Dismissed before the window goes away; onResume shows it again if a call is still
		// running.
		progressDialog.dismiss();
	}
	private void doLoadSavedInstance(Bundle savedInstanceState) throws Exception{
		if(savedInstanceState != null){
			currentStudentId = savedInstanceState.getInt(STUDENT_CURRENT_ID_TAG, 0);
			isConfirmStudent = savedInstanceState.getBoolean(STUDENT_CONFIRM_ID_TAG, false);
			
			//Load Student model
			studentsDataLoader.getStudentList().load(new JSONArray(savedInstanceState.getString(KEY_STUDENT_MODEL)));
			doLoadModel(false);
			pickersAdapter.doLoadSavedInstance(savedInstanceState);
			//Load alergy
			listInputDataAlergy.doLoadSavedInstance(savedInstanceState);
			
			//Load responsible
			listInputDataResponsible.doLoadSavedInstance(savedInstanceState);
		}
	}
	
	private void doSave() throws Exception{
		DEStudent student = null;
		// Finds the student the same way doLoadModel does; nothing is sent when no student is
		// found, or outside the confirm flow when every permission flag is false.
		if(currentStudentId == 0 && isConfirmStudent){
			student = studentsDataLoader.getStudentList().findNextNotConfirmed();
		}else if(currentStudentId != 0){
			student = studentsDataLoader.getStudentList().findByID(currentStudentId);
		}
		
		if(student != null && (isConfirmStudent || enablePickerMaintain || enableAlergyMaintain || enableDataMaintain || enablePictureMaintain)) {
			if(!isDataValid()) {
				return;
			}

			doSaveModel();

			// Validation and the model update come first, since the upload steps read the picker
			// images from the updated model.
			getUploadUrls(student);
		}
	}
	
	private Boolean isDataValid() throws Exception{
		Boolean isDataValid = true;
		if(editTextName.getText().toString().isEmpty()){
			editTextName.setError(getString(R.string.msg_err_name_empty));
			isDataValid = false;
		}else{
			editTextName.setError(null);
		}
		// The allergy and picker checks always run, so each can mark its own errors; the result is
		// true only when the name and both lists are valid.
		if(!listInputDataAlergy.isDataValid() && isDataValid){
			isDataValid = false;
		}

		if(!pickersAdapter.isDataValid() && isDataValid){
			isDataValid = false;
		}
		return isDataValid;
	}
		
	private void doCallNextScreen() throws Exception{
		// Only confirm mode moves on, opening the next unconfirmed student in a new instance of
		// this screen, or the main menu when none remain.
		if(isConfirmStudent){
			Intent intent = new Intent();
			//Control to confirm
			
				DEStudent student = studentsDataLoader.getStudentList().findNextNotConfirmed();
				if (student != null) {
					intent.putExtra(STUDENT_CONFIRM_ID_TAG, true);
					intent.putExtra(STUDENT_CURRENT_ID_TAG, student.getIdStudent());
					intent.setClass(this, DEStudentView.class);
				} else {
					intent.setClass(this, DEMainMenu.class);
				}
				startActivity(intent);
		}
	}

    /**
     * With pending picker images, asks the upload service for one upload URL per mime type before
     * any upload; with none, posts the student at once.
     */
    private void getUploadUrls(final DEStudent student) {
		final JSONArray mimeTypes = getPickersImageMimeTypes(student);

		if(mimeTypes.length() > 0) {
			new DEServiceGenericResponsible(this) {

				@Override
				public void onResponseOk(JSONObject serviceResult) throws JSONException {
					if(serviceResult.has("data")){
						JSONArray uploads = serviceResult.getJSONObject("data").getJSONArray("uploadURLs");
						ArrayList<DEPicker> pickers = student.getNewPickerList();
						for (int u = 0; u < uploads.length(); u++) {
							JSONObject uploadData = uploads.getJSONObject(u);
							for (int p = 0; p < pickers.size(); p++) {
                                JSONObject image = pickers.get(p).getImageUpload();
								// Each returned URL goes to a picker image whose filePath is still
								// empty, which is how images from onActivityResult start; filling
								// filePath keeps that image from being matched again.
								if(image.has("filePath") && image.getString("filePath").isEmpty()) {
									((DEUploadFile)image.get("uploadFile")).setUploadAddress(uploadData.getString("uploadUrl"));
									image.put("filePath", uploadData.getString("filePath"));
									break;
								}
							}
						}
					}
					// Uploading starts even when the response has no data entry.
					nextUpload(student);
				}

				@Override
				public void fillServiceParameters() throws JSONException {
					serviceAddress = "https://uploads.example/services/uploadService.php";
					serviceClassName = "uploadService";
					serviceMethodName = "getUploadURLs";
					serviceParameters.put("uploadMimeTypes", mimeTypes);
				}
			}.doExecute();
		} else {
			studentPost.setStudent(student);
			studentPost.doExecute();
		}
	}

	/**
	 * Collects, in picker order, the mime type of every picker image still holding an uploadFile.
	 * For example, pickers with a new JPEG, an image without uploadFile and a new PNG yield two
	 * entries. An exception stops the loop and returns what was gathered so far.
	 */
	private JSONArray getPickersImageMimeTypes(DEStudent student){
		JSONArray fileTypes = new JSONArray();
		try {
			ArrayList<DEPicker> pickers = student.getNewPickerList();
			for (int p = 0; p < pickers.size(); p++) {
				JSONObject pickerImage = pickers.get(p).getImageUpload();
				if(pickerImage.has("uploadFile")){
					fileTypes.put(pickerImage.getString("mimeType"));
				}
			}
		} catch (Exception cause) {
			cause.printStackTrace();
		}
		return fileTypes;
	}

	/**
	 * Returns the first picker image still holding an uploadFile, or null when none remain or an
	 * exception occurs.
	 */
	private JSONObject getNextUploadAttachment(DEStudent student){
		try {
			ArrayList<DEPicker> pickers = student.getNewPickerList();
			for (int p = 0; p < pickers.size(); p++) {
				JSONObject pickerImage = pickers.get(p).getImageUpload();
				if(pickerImage.has("uploadFile")) {
					return pickerImage;
				}
			}
		} catch (Exception cause) {
			cause.printStackTrace();
		}
		return null;
	}

	/**
	 * Uploads pending images one at a time. When an upload finishes, its uploadFile entry is
	 * removed and this runs again, so the next call finds the next image; once none remain the
	 * student is posted. A cancelled upload does nothing, so the chain stops there and no post
	 * follows.
	 */
	private void nextUpload(final DEStudent student) {
		try {
			final JSONObject imageUpload = getNextUploadAttachment(student);

			if(imageUpload != null) {
				final DEUploadFile uploadFile = (DEUploadFile) imageUpload.get("uploadFile");
				DEServiceCallerFileSet callerFileSet = new DEServiceCallerFileSet(new DEServiceFragment.ServiceCallback() {
					@Override
					public void onServiceCancel(DEServiceCaller caller) {
						/*nothing*/
					}
					@Override
					public void onServiceStart(DEServiceCaller caller) {
						/*nothing*/
					}
					@Override
					public void onServiceFinish(DEServiceCaller caller) {
						imageUpload.remove("uploadFile");
						nextUpload(student);
					}
				}, this, uploadFile);
				// Upload and download progress is not shown on screen.
				uploadFile.setProgressObserver(new DEConnectionProgressObserver() {
					@Override
					public void onDownloadProgress(int progress) {
						/*nothing*/
					}
					@Override
					public void onUploadProgress(int progress) {
						/*nothing*/
					}
				});
				callerFileSet.doExecute();
			} else {
				studentPost.setStudent(student);
				studentPost.doExecute();
			}
		} catch (JSONException cause) {
			cause.printStackTrace();
		}
	}
}
