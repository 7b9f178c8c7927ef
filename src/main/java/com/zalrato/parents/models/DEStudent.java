/*
 * Models one student for the parents side and converts it between the server's JSON and Java
 * fields. load fills the full profile: responsibles, allergies, pickers, kinship types, new-style
 * pickers and custom fields. loadDiary, loadForList and loadReportCard fill smaller subsets. save
 * and saveDiary build JSON back from the fields. putInImageView shows the student's photo and
 * keeps track of whether the photo is loaded, being fetched or replaced by a placeholder avatar.
 * All of these share the one DEImage instance held in image.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.models.DEPicker.DEKinshipTypes;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEStudent {
	/**
	 * Gender codes that isMale and isFemale compare against and that the gender setters write.
	 * load and loadDiary map only an exact "M" to male.
	 */
	private final String GENDER_MALE = "M";
	private final String GENDER_FEMALE = "F";
	
	private Integer idStudent;
	/**
	 * Set only by loadForList, which uses 0 when the "idReference" key is absent.
	 */
	private int idReference;

	private String name;
	private String gender;
	private Boolean isConfirmed;
	
	private String healthPlanName;
	private String healthPlanNumber;
	private String comment;
	private String thumbnailURL;
	private String mediaURL;
	private DEDiary diary;
	
    /**
     * Starts as null and is filled only through setContactEmergency. No load method reads it and
     * save does not write it.
     */
    private DEResponsible contactEmergency;
	private DEDate birthday;
	private ArrayList<DEAlergy> alergyList;
	private ArrayList<DEResponsible> responsibleList;
	private ArrayList<DEPicker> pickerList;
	private ArrayList<DEReportCardGroup> reportCardGroups;
	/**
	 * Holds the common-model picker objects read from "newPickers". save writes this list, not
	 * pickerList, under the "pickers" key.
	 */
	private ArrayList<com.zalrato.common.models.DEPicker> newPickerList;
	/**
	 * Replaced as a whole list by load. Every new picker built in the same load receives this same
	 * list instance.
	 */
	private ArrayList<DEKinshipTypes> kinshipTypes;
	private DEImage image;
	/**
	 * Read from "isResponsibleMasterDataEditionAllowed" in load. It stays false when that key is
	 * missing.
	 */
	private boolean maintainEnabled;
	
	/**
	 * Rebuilt by every load call. save sends it back only when hasEditableCustomField is true.
	 */
	private ArrayList<DECustomFieldGroup> customFieldGroups; 
	
	private DEServiceResponse serviceResponse;	
	
	/**
	 * Every string starts empty and every list starts empty, never null, so getters, save and
	 * putInImageView work before any load. contactEmergency is the only reference left null.
	 */
	public DEStudent(){
		this.idStudent = 0;
		this.idReference = 0;
		
		this.name = "";
		
		this.gender = "";
		this.isConfirmed = false;
		
		this.healthPlanName = "";
		this.healthPlanNumber = "";
		this.comment = "";
		this.thumbnailURL = "";
		this.mediaURL = "";
		this.diary = new DEDiary();
		
        this.contactEmergency = null; 
        this.birthday = new DEDate();
		this.alergyList = new ArrayList<DEAlergy>();
		this.responsibleList = new ArrayList<DEResponsible>();
		this.pickerList = new ArrayList<DEPicker>();
		this.reportCardGroups = new ArrayList<>();
		this.newPickerList = new ArrayList<com.zalrato.common.models.DEPicker>();
		this.kinshipTypes = new ArrayList<DEKinshipTypes>();
		this.image = new DEImage();
		this.maintainEnabled = false;
		this.customFieldGroups = new ArrayList<>();

		this.serviceResponse = new DEServiceResponse(true);
	}

	/**
	 * The no-argument constructor runs first, so everything except the id and name keeps its
	 * default.
	 */
	public DEStudent( Integer idStudent, String name ){
		this();
		
		this.idStudent = idStudent;
		this.name = name;
	}
	
	public String toString(){
		return this.name;
	}
	
	
	/**
	 * Requires the keys idStudent, name, birth, gender, comments, healthPlanNumber, healthPlanName
	 * and idMedia, otherwise getInt or getString throws. When "diary" is absent, the existing
	 * diary object is kept unchanged.
	 */
	final public void loadDiary( JSONObject data ) throws Exception{
		
		this.idStudent = data.getInt( "idStudent" );
		this.name = data.getString( "name" );
		
		this.birthday = new DEDate( data.getString( "birth" ) );
		
		// Any value other than an exact "M" gives female. For example, "F", "m" and "" all call
		// setGenderFemale.
		if( data.getString( "gender" ).equals( "M" ) )
		 	this.setGenderMale();
		else
			this.setGenderFemale();
		
		this.comment = data.getString( "comments" );
		this.healthPlanNumber = data.getString( "healthPlanNumber" );
		this.healthPlanName = data.getString( "healthPlanName" );
		
		this.thumbnailURL = data.has("thumbnailURL") ? data.getString("thumbnailURL"): "";
		this.mediaURL = data.has("mediaURL") ? data.getString("mediaURL"): "";

		// The image gets its prefix and media id before loadFromSD(120) is called. load and
		// loadForList use the same sequence.
		this.image.setPrefix("studentMedia");
		int idMedia = data.getInt("idMedia");
		this.image.setIdMedia(idMedia);
		this.image.loadFromSD( 120 );
		
		if (data.has("diary"))
		{
			this.diary.load( data.getJSONObject("diary") );
		}
		
	}

	public boolean isMaintainEnabled(){
		return maintainEnabled;
	}

	public ArrayList<DECustomFieldGroup> getCustomFieldGroups() {
		return customFieldGroups;
	}

	/**
	 * Reads the full profile. The keys idStudent, name, birth, gender, comments, healthPlanNumber,
	 * healthPlanName, isConfirmed, responsibles, alergies, pickers and kinshipTypes are required,
	 * and a missing one throws partway through, leaving the earlier fields already updated.
	 */
	final public void load( JSONObject data ) throws Exception{
		
		this.setIdStudent( data.getInt( "idStudent" ) );
		this.setName( data.getString( "name" ) );
		
		this.setBirthday( new DEDate( data.getString( "birth" ) ) );
		
		if( data.getString( "gender" ).equals( "M" ) )
		 	this.setGenderMale();
		else
			this.setGenderFemale();
		
		this.setComment( data.getString( "comments" ) );
		this.setHealthPlanNumber( data.getString( "healthPlanNumber" ) );
		this.setHealthPlanName( data.getString( "healthPlanName" ) );
		this.setConfirmed( data.getBoolean( "isConfirmed" ) );
		
        DEResponsible responsible;
        
	    // Carregando o ArrayList de contato de relacionamento
	    this.responsibleList.clear();		
		// The list is cleared first, so loading again replaces the responsibles instead of
		// appending to them.
		JSONArray responsibleListJSON = data.getJSONArray("responsibles");
	    for (int i = 0; i <  responsibleListJSON.length(); i++)
	    {
	        JSONObject responsibleJSON = responsibleListJSON.getJSONObject(i);
	        responsible = new DEResponsible( responsibleJSON.getString( "name" ), responsibleJSON.getString("kinshipName") );
	        
	        this.addResponsible( responsible );
	    }

		// The has check comes first, so a missing key gives false rather than an exception.
		maintainEnabled = data.has("isResponsibleMasterDataEditionAllowed") && data.getBoolean("isResponsibleMasterDataEditionAllowed");

	    // Carregando o Array de alergias do aluno ...
	    this.alergyList.clear();
	        JSONArray jsona = data.getJSONArray( "alergies" );
	        for( int x=0; x < jsona.length(); x++ ){
	        	// Each element is turned into text with toString, so a non-string entry still
	        	// becomes an allergy name.
	        	String s =  jsona.get( x ).toString();
	        	this.addAlergy( new DEAlergy( s ) );
	        }            	
	    
	    // Carregando o array de quem pode pegar a criança....
	    this.pickerList.clear();
		JSONArray pkrs = data.getJSONArray( "pickers" );
			for( int x=0; x < pkrs.length(); x++ ){
			    this.addPicker( new DEPicker(pkrs.get( x ).toString()) );
			}     
		
			/*kinshipType*/
		ArrayList<DEKinshipTypes> kinshipTypes = new ArrayList<DEKinshipTypes>();

		JSONArray kinships = data.getJSONArray("kinshipTypes");

		for( int i=0; i < kinships.length(); i++){

			JSONObject obj = kinships.getJSONObject(i);

			DEKinshipTypes kinship = new DEKinshipTypes();
			kinship.setIdKinshipType( obj.getInt("idKinshipType") );
			kinship.setKinshipType( obj.getString("type") );
			kinshipTypes.add(kinship);

		}

		this.kinshipTypes = kinshipTypes;

		// newPickerList is cleared only inside this branch. If the key is absent, the pickers from
		// an earlier load stay in place.
		if( data.has("newPickers") ) {

			this.newPickerList.clear();

			JSONArray newPkrs = data.getJSONArray("newPickers");

				for (int x = 0; x < newPkrs.length(); x++) {

					JSONObject obj = newPkrs.getJSONObject(x);

					com.zalrato.common.models.DEPicker picker = new com.zalrato.common.models.DEPicker();

					picker.setIdPicker(obj.getInt("idPicker"));
					picker.setName(obj.getString("name"));
					picker.setDocument(obj.getString("document"));
					picker.setMediaURL(obj.getString("fileName"));
					picker.setIdMediaContent(obj.getInt("FK_idMediaContent"));
					picker.setObservation( obj.getString("observation") );
					// All pickers share the same kinshipTypes list instance, and it is set before
					// the kinship id.
					picker.setKinshipTypes(kinshipTypes);
					picker.setKinshipType( obj.getInt("FK_idKinshipType") );

					this.addNewPicker(picker);

				}

		}
				

		// When "idMedia" is absent, the image keeps whatever prefix, id and bitmap it already had.
		if( data.has("idMedia") ){
			this.image.setPrefix("studentMedia");
			int idMedia = data.getInt("idMedia");
			this.image.setIdMedia(idMedia);
			this.image.loadFromSD( 120 );
		}
		
		this.thumbnailURL = data.has("thumbnailURL") ? data.getString("thumbnailURL"): "";
		this.mediaURL = data.has("mediaURL") ? data.getString("mediaURL"): "";

		// The groups are cleared whatever the JSON holds, so a missing or JSON-null "customFields"
		// leaves an empty list.
		this.customFieldGroups.clear();

		if( data.has("customFields") && !data.isNull("customFields") ){
			JSONArray groups = data.getJSONArray("customFields");

			for( int j=0; j < groups.length(); j++ ){
				DECustomFieldGroup group = new DECustomFieldGroup();
				JSONObject objGroup = groups.getJSONObject(j);

				group.setName( objGroup.getString("groupName") );

				JSONArray fields = objGroup.getJSONArray("fields");

				for( int k=0; k < fields.length(); k++ ){
					JSONObject objField = fields.getJSONObject(k);

					DECustomField field = new DECustomField();
					field.setDescription( objField.getString("description") );
					field.setValue( objField.getString("value") );
					field.setAccessParents( objField.getString("accessParents")  );
					field.setAccessSchool( objField.getString("accessSchool") );

					group.getFields().add( field );
				}

				this.customFieldGroups.add( group );

			}

		}
	    
	}
	

	/**
	 * Same as save plus a "diary" key. This pairs with loadDiary, which reads the diary back from
	 * that key.
	 */
	final public JSONObject saveDiary() throws Exception{
		
		JSONObject json = this.save();
		json.put( "diary", this.diary.save() );
		
		return json;
	}

	
	/**
	 * Builds the upload JSON from the current fields. Every key is written on every call except
	 * "customFields", which depends on hasEditableCustomField.
	 */
	final public JSONObject save() throws Exception{
		int i;
		
		JSONObject json = new JSONObject();
		json.put( "idStudent", this.getIdStudent() );
		json.put( "name", this.getName() );
		json.put( "gender", this.getGender() );
		json.put( "birth", this.getBirthday().toString() );
		json.put( "isConfirmed", this.isConfirmed() );
		
		json.put( "comments", this.getComment() );
		json.put( "healthPlanName", this.getHealthPlanName() );
		json.put( "healthPlanNumber", this.getHealthPlanNumber() );
		// When image is null, the MIME type falls back to "image/jpeg" and idMedia falls back to
		// 0.
		json.put( "mimeType", this.getImage() == null ? "image/jpeg" : this.getImage().getMimeType() );
		json.put( "idMedia", this.image != null ? this.image.getIdMedia() : 0 );
		json.put( "thumbnailURL", this.thumbnailURL );
		json.put( "mediaURL", this.mediaURL );
		
	    // Salvando o array de alergias do aluno	    
		JSONArray alergies = new JSONArray();
	    for( i=0; i<this.getAlergyList().size(); i++ ){
	    	alergies.put( this.getAlergyList().get( i ).getName() );
	    }
	    json.put( "alergies", alergies );		
	    
	    // Salvando o array de quem pode pegar o aluno
	    JSONArray pickers = new JSONArray();
	    // For each new picker, the file path, MIME type and original file name are copied only
	    // when getImageUpload returned them. originalFileName goes out as "fileName", the key load
	    // reads into the picker's media URL.
	    for( com.zalrato.common.models.DEPicker picker: this.newPickerList ){

	    	JSONObject returnedImage = picker.getImageUpload();

	    	JSONObject pickerJson = new JSONObject();

	    	pickerJson.put( "idPicker", picker.getIdPicker() );
	    	pickerJson.put( "name", picker.getName() );
	    	pickerJson.put( "FK_idMediaContent", picker.getIdMediaContent() );
			pickerJson.put( "isActive", picker.getIsActive() );
	    	pickerJson.put( "document", picker.getDocument() );
	    	pickerJson.put( "observation", picker.getObservation() );
			pickerJson.put("FK_idKinshipType", picker.getKinshipType());

	    	if (returnedImage.has("filePath") )
	    		pickerJson.put("filePath", returnedImage.getString("filePath") );

			if (returnedImage.has("mimeType") )
				pickerJson.put("mimeType", returnedImage.getString("mimeType") );

			if (returnedImage.has("originalFileName") )
				pickerJson.put("fileName", returnedImage.getString("originalFileName") );

	    	pickers.put( pickerJson );
	    }
	    json.put( "pickers", pickers );
	    
	    // Salvando o array de contato de relacionamento
	    JSONArray responsibleListJSON = new JSONArray();
	    // Only name and kinshipName are written per responsible, the same two keys load reads
	    // back.
	    for( i=0; i<this.getResponsibleList().size(); i++ ){
	        JSONObject responsibleJSON = new JSONObject();
	        responsibleJSON.put( "name", this.getResponsibleList().get( i ).getName() );
	        responsibleJSON.put( "kinshipName", this.getResponsibleList().get( i ).getKinshipName() );
	    	responsibleListJSON.put( responsibleJSON );
	    }
	    json.put( "responsibles", responsibleListJSON );

		// Written as load reads it, so a saved student loads back (student picker, restored state).
		JSONArray kinships = new JSONArray();
		for( DEKinshipTypes kinship: this.kinshipTypes ){
			kinships.put( new JSONObject().put( "idKinshipType", kinship.getIdKinshipType() ).put( "type", kinship.getKinshipType() ) );
		}
		json.put( "kinshipTypes", kinships );

		// The whole set of groups is sent as soon as one field is editable. For example, with two
		// groups where a single field has accessParents "edit", both groups and all their fields,
		// read-only ones included, are written.
		if ( hasEditableCustomField() ) {
			JSONArray groupArray = new JSONArray();

			for (DECustomFieldGroup customFieldGroup: customFieldGroups) {

				JSONObject groupJson = new JSONObject();
				JSONArray fieldArray = new JSONArray();

				groupJson.put("groupName", customFieldGroup.getName() );

				for (DECustomField field: customFieldGroup.getFields()) {
					JSONObject objField = new JSONObject();
					objField.put("description", field.getDescription() );
					objField.put("value", field.getValue() );
					objField.put("accessParents", field.getAccessParents() );
					objField.put("accessSchool", field.getAccessSchool() );

					fieldArray.put(objField);
				}

				groupJson.put("fields", fieldArray);

				groupArray.put(groupJson);

			}

			json.put("customFields", groupArray);

		}

		return json;
	    
	}

	/**
	 * Returns true once any field in any group has accessParents equal to "edit". The break exits
	 * only the inner loop, so later groups are still scanned, which does not change the result.
	 */
	private boolean hasEditableCustomField() {
		boolean found = false;

		for (DECustomFieldGroup group: customFieldGroups) {
			for (DECustomField field: group.getFields()) {
				if( field.getAccessParents().equals("edit") ){
					found = true;
					break;
				}
			}

		}

		return found;
	}

	
	
	final public DEServiceResponse getServiceResponse() {
	
		return this.serviceResponse;
	}
	
	final public void setServiceResponse( DEServiceResponse serviceResponse ) {
	
		this.serviceResponse = serviceResponse;
	}
	
	
	final public Integer getIdStudent() {
		
		return idStudent;
	}
	final public void setIdStudent( Integer idStudent) {
	
		this.idStudent = idStudent;
	}
	
	final public String getName() {		

		return name;
	}
	final public void setName( String name ) {
	
		this.name = name;
	}

	final public String getGender() {

		return gender;
	}
	
	/**
	 * A freshly constructed student has gender "", so isMale and isFemale both return false until
	 * a gender is set or loaded.
	 */
	final public Boolean isMale(){
		return this.getGender().equals( this.GENDER_MALE );
	}

	final public Boolean isFemale(){
		return this.getGender().equals( this.GENDER_FEMALE );
	}

	final public void setGenderMale(){
		this.gender = this.GENDER_MALE;
	}

	final public void setGenderFemale(){
		this.gender = this.GENDER_FEMALE;
	}

	final public Boolean isConfirmed() {
		
		return isConfirmed;
	}

	final public void setConfirmed( Boolean isConfirmed) {
	
		this.isConfirmed = isConfirmed;
	}


	final public String getHealthPlanName() {
		
		return healthPlanName;
	}
	final public void setHealthPlanName( String healthPlanName) {
	
		this.healthPlanName = healthPlanName;
	}
	final public String getHealthPlanNumber() {
		
		return healthPlanNumber;
	}
	final public void setHealthPlanNumber( String helthPlanNumber ) {
	
		this.healthPlanNumber = helthPlanNumber;
	}
	
	
	


	
	
	final public DEDate getBirthday() {
		
		return birthday;
	}
	final public void setBirthday( DEDate birthday ) {
	
		this.birthday = birthday;
	}
	
	final public String getComment() {
		
		return comment;
	}
	final public void setComment( String comment ) {
	
		this.comment = comment;
	}
	
	
	final public DEResponsible getContactEmergency() {
		
		return contactEmergency;
	}
	
	final public void setContactEmergency( DEResponsible contactEmergency ) {

		this.contactEmergency = contactEmergency;
	}

	
	
	final public ArrayList<DEAlergy> getAlergyList(){
		
		return alergyList;
	}
	final public void addAlergy( DEAlergy alergy ){

		this.alergyList.add( alergy );
	}
	final public void setAlergyList( ArrayList<DEAlergy> alergyList ) {
	
		this.alergyList = alergyList;
	}
	
	
	
	
	final public ArrayList<DEResponsible> getResponsibleList(){
		
		return responsibleList;
	}

	final public void addResponsible( DEResponsible responsible ){

		this.responsibleList.add( responsible );
	}
	
	final public void setResponsibleList( ArrayList<DEResponsible> responsibleList ) {
	
		this.responsibleList = responsibleList;
	}

	
	
	
	final public ArrayList<DEPicker> getPickerList(){
		
		return pickerList;
	}

	final public void addPicker( DEPicker picker ){

		this.pickerList.add( picker );
	}

	final public ArrayList<com.zalrato.common.models.DEPicker> getNewPickerList(){

		return newPickerList;
	}

	final public void addNewPicker( com.zalrato.common.models.DEPicker newpicker ){

		this.newPickerList.add( newpicker );
	}

	final public void setPickerList( ArrayList<DEPicker> pickerList ) {
	
		this.pickerList = pickerList;
	}
	
	final public DEImage getImage() {
		
		return this.image;
	}
	
	final public void setImage( DEImage image ) {
	
		this.image = image;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}
	
	public DEDiary getDiary(){
		return this.diary;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	/**
	 * Lightweight load for list rows. The keys name, thumbnailURL and gender are required. Gender
	 * is stored exactly as received, not normalised to "M"/"F" the way load and loadDiary do.
	 */
	public void loadForList( JSONObject data ) throws JSONException{

		this.name = data.getString( "name" );
		this.thumbnailURL = data.getString("thumbnailURL");
		this.gender = data.getString("gender");
		this.idReference = data.has("idReference") ? data.getInt("idReference") : 0;
		
		if( data.has("idMedia") ){
			this.image.setPrefix("studentMedia");
			int idMedia = data.getInt("idMedia");
			this.image.setIdMedia(idMedia);
			this.image.loadFromSD( 120 );
		}
	}
	
	/**
	 * Runs loadForList first, then replaces the report card groups with those in the "groups"
	 * array, each group filling itself through its own load.
	 */
	public void loadReportCard( JSONObject data ) throws Exception{

		this.loadForList(data);
		this.reportCardGroups.clear();

		JSONArray jsonGroups = data.getJSONArray("groups");

		int length = jsonGroups.length();

		for (int x=0; x < length; x++) {

			JSONObject jsonGroup = jsonGroups.getJSONObject(x);

			DEReportCardGroup group = new DEReportCardGroup();

			group.load(jsonGroup);

			this.reportCardGroups.add(group);
		}
	}
	
	public ArrayList<DEReportCardGroup> getReportCardGroups(){
		return this.reportCardGroups;
	}
	
	/**
	 * The ImageView's context must be an Activity, because the cast throws otherwise.
	 */
	public void putInImageView( ImageView img ){
		Activity activity = (Activity)img.getContext();
		
		// A fetch is attempted only once per image: while the status is UNKNOWN and a thumbnail
		// URL exists. The SD card copy is tried before the network.
		if( this.image.getServiceStatus() == DEServiceStatus.UNKNOWN && !this.thumbnailURL.isEmpty() ){
			this.image.thumbnailFromSD();
			
			if( !this.image.hasBitmap() ){
				DEServiceCallerURLImageGet s = new DEServiceCallerURLImageGet( activity, this.image, this.thumbnailURL );

				// The status is marked EXCECUTING before the call starts, so a repeated call
				// during the download does not start a second request. The student is passed as
				// the request's tag.
				this.image.setServiceStatus( DEServiceStatus.EXCECUTING );
				s.setTag( this );
				s.doExecute();
			}
		}
	

		// When no bitmap is available yet, a gender avatar is shown. "M" gets the boy drawable and
		// any other value gets the girl drawable.
		if( !this.image.hasBitmap() ){

			if( this.gender.equals( "M" ) ){
				this.image.setBitmapImage( BitmapFactory.decodeResource( activity.getResources(), R.drawable.avatar_menino ) );
			}
			else{
				this.image.setBitmapImage( BitmapFactory.decodeResource( activity.getResources(), R.drawable.avatar_menina ) );
			}
			
			// An in-flight download keeps its EXCECUTING status. Otherwise the status becomes
			// COMPLETED, which stops later calls from trying to fetch again.
			if( this.image.getServiceStatus() != DEServiceStatus.EXCECUTING ){
				this.image.setServiceStatus( DEServiceStatus.COMPLETED );
			}
		}

		img.setImageBitmap( this.image.getRoundedShapeBitmapImage() );
		
	}

	public int getIdReference() {
		return idReference;
	}

	public void setNewPickerList(ArrayList<com.zalrato.common.models.DEPicker> newPickerList) {
		this.newPickerList = newPickerList;
	}

	public ArrayList<DEKinshipTypes> getKinshipTypes() {
		return kinshipTypes;
	}

	public void setKinshipTypes(ArrayList<DEKinshipTypes> kinshipTypes) {
		this.kinshipTypes = kinshipTypes;
	}
}
