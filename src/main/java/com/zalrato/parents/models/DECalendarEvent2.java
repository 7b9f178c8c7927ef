/*
 * Holds one calendar event and converts it to and from JSON. load2 fills the fields from a service
 * payload and save2 writes them back in the same key names, while load reads a different payload
 * shape and sorts student confirmations into confirmed and absent lists through a student map. The
 * editing helpers newDefaultEvent, setEndDate, moveStartDate and moveStartTime keep the dates,
 * times and dependent dates consistent with each other. putInImageView and iconToView draw the
 * event into views, and the shared image's service status decides whether a thumbnail download
 * starts and whether a bitmap is shown.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.parents.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DECalendarEvent2 {

	public static final String EVENT_IMAGE_PREFIX = "EventImage";

	public static final String SCOPE_CLASS = "Class";

	private int idMedia = 0;
	private String mediaURL= "", thumbnailURL= "";
	private int idEvent = 0;
	private String name = "";
	private String recurrency = "";
	private String ocurrency = "";
	private String scope = "";
	private String googleCalendarStatus = "";
	private String conferenceLink = "";
	/**
	 * startDate and endDate stay null until load, load2, newDefaultEvent or a setter fills them,
	 * and save2, userShouldAnswer, setEndDate, isEditable and moveStartDate dereference them, so
	 * one of those must run first.
	 */
	private DEDate startDate = null;
	private DEDate endDate = null;
	/**
	 * Starts as a fresh DEDate, and load2 replaces it with a copy of startDate when the payload's
	 * recurrencyEndDate is empty or "null".
	 */
	private DEDate recurrencyDate = new DEDate();

	private DETime startTime = null;
	private DETime finishTime = null;
	private String description;
	private String idCalendarIcon;

	public String getGoogleCalendarStatus () {
		return googleCalendarStatus;
	}

	public String getConferenceLink () {
		return conferenceLink;
	}

	/**
	 * Replaced by newDefaultEvent with two default reminders and by load2 whenever the payload has
	 * a "reminders" array; setReminders swaps in the caller's list itself.
	 */
	private ArrayList<DECalendarReminder> reminders = new ArrayList<>();

	/**
	 * Filled by load2 from either "destinations" or "destination"; userShouldAnswer reads each
	 * entry's own confirmation flags and status.
	 */
	private ArrayList<DECalendarDestination> destinations = new ArrayList<>();

	// Estes objetos não são usados para editar o evento.
	private ArrayList<DEStudent> confirmed = new ArrayList<>();
	private ArrayList<DEStudent> absent = new ArrayList<>();
	private boolean isEditMode = false;
	private boolean isNew = false;
	private boolean isDiaryStatusReporter = false;

	private boolean isAllDay = false;

	/**
	 * setRecurrencyIndex only stores "none", "day", "week", "month" or "year", but load2 stores
	 * whatever string the payload carries, and getRecurrencyIndex maps unknown values to 0.
	 */
	private String idCalendarRecurrency = "none";
	/**
	 * setCalendarScopeIndex only stores "student" or "responsible", while load2 copies the payload
	 * value as is.
	 */
	private String idCalendarScope = "student";
	private int idCalendarEventType = 2;
	private String idCalendarEventMaster = "";

	private String idExternal = "";
	private String location="";
	private boolean isConfirmationRequired = true;
	private boolean isConfirmationOpened = true;
	private DEDate confirmDueDate = new DEDate();

	public DEImage getImage() {
		return image;
	}

	public void setImage(DEImage image) {
		this.image = image;
	}

	/**
	 * A separate status from the one on image, which is the status putInImageView checks and
	 * updates.
	 */
	private DEServiceStatus serviceStatus = DEServiceStatus.UNKNOWN;

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean active) {
		isActive = active;
	}

	private boolean isActive = true;

	/**
	 * Its service status moves from UNKNOWN to EXCECUTING in putInImageView and has to reach
	 * COMPLETED before the bitmap is drawn.
	 */
	private DEImage image = new DEImage();

	DEUploadFile uploadFile = null;

	public DEUploadFile getUploadFile() {
		return uploadFile;
	}

	private String mimeType = "";


	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public  void setUploadFile (DEUploadFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * Maps the recurrency id to a position, for example "week" gives 2; any unrecognised id gives
	 * 0, the same as "none".
	 */
	public int getRecurrencyIndex() {
		switch (idCalendarRecurrency) {
			case "none":
				return 0;
			case "day":
				return 1;
			case "week":
				return 2;
			case "month":
				return 3;
			case "year":
				return 4;
		}
		return 0;
	}

	/**
	 * Values other than 0 and 1 leave idCalendarScope unchanged, whereas setRecurrencyIndex falls
	 * back to "none".
	 */
	public void setCalendarScopeIndex(int value) {
		switch (value) {
			case 0:
				idCalendarScope = "student";
				break;
			case 1:
				idCalendarScope = "responsible";
				break;
		}
	}

	public int getCalendarScopeIndex() {
		switch (idCalendarScope) {
			case "student":
				return 0;
			case "responsible":
				return 1;
		}
		return 0;
	}

	/**
	 * default shares the branch with case 0, so an out-of-range value such as 7 or -1 stores
	 * "none".
	 */
	public void setRecurrencyIndex(int value) {
		switch (value) {
			case 0:
			default:
				idCalendarRecurrency = "none";
				break;
			case 1:
				idCalendarRecurrency = "day";
				break;
			case 2:
				idCalendarRecurrency = "week";
				break;
			case 3:
				idCalendarRecurrency = "month";
				break;
			case 4:
				idCalendarRecurrency = "year";
				break;
		}
	}


	public boolean isConfirmationRequired() {
		return isConfirmationRequired;
	}

	public boolean isConfirmationOpened() { return isConfirmationOpened; }

	public void setConfirmationRequired(boolean confirmationRequired) {
		isConfirmationRequired = confirmationRequired;
	}

	public DEDate getConfirmDueDate() {
		return confirmDueDate;
	}

	public void setConfirmDueDate(DEDate confirmDueDate) {
		this.confirmDueDate = confirmDueDate;
	}

	/**
	 * Returns true when at least one destination has confirmation both opened and required, still
	 * has status NEW, and the start date has not passed. The loop does not stop early, but once
	 * result is true it stays true. An empty destination list gives false.
	 */
	public boolean userShouldAnswer () {

		DEDate now = new DEDate();
		boolean result = false;

		for (DECalendarDestination item : destinations) {
			if (item.isConfirmationOpened() && item.isConfirmationRequired()) {
				if (item.getConfirmStatus() == DECalendarDestination.ConfirmStatus.NEW) {
					// Compares the string forms of today and startDate; equal strings count as
					// still answerable.
					if (now.toString().compareTo(startDate.toString()) <= 0) {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Salva o objeto em formato JSON para enviar ao WebService.
	 * @throws Exception Excessão occor6rida.
	 */
	public void save2 (JSONObject jsonObject) throws Exception {

		// Writes into the caller's object rather than a new one. startDate and endDate must be
		// non-null because their toString is called.
		jsonObject.put("idCalendarEvent", idEvent);
		jsonObject.put("name", name);
		jsonObject.put("location", location);
		jsonObject.put("startTime", startTime);
		jsonObject.put("endTime", finishTime);
		jsonObject.put("description", description);
		jsonObject.put("startDate", startDate.toString());
		jsonObject.put("endDate", endDate.toString());
		jsonObject.put("isAllDay", isAllDay);
		jsonObject.put("idCalendarRecurrency", idCalendarRecurrency);
		jsonObject.put("recurrencyEndDate", recurrencyDate.toString());
		jsonObject.put("isConfirmationRequired", isConfirmationRequired);
		jsonObject.put("confirmDueDate", confirmDueDate);
		jsonObject.put("idCalendarType", idCalendarEventType);
		jsonObject.put("idCalendarScope", idCalendarScope);
		jsonObject.put("googleCalendarStatus", this.googleCalendarStatus);
		jsonObject.put("conferenceLink", this.conferenceLink);
		jsonObject.put("idCalendarEventMaster", idCalendarEventMaster);
		jsonObject.put("idExternal", idExternal);
		jsonObject.put("location", location);
		jsonObject.put("isActive", isActive);
		jsonObject.put("idCalendarIcon", idCalendarIcon);

		// A pending upload takes precedence. Its mime type, path and download address are sent and
		// the thumbnail is sent empty; otherwise the stored media fields are sent back unchanged.
		if (uploadFile != null) {
			jsonObject.put("mimeType", uploadFile.getMimeType());
			jsonObject.put("filePath", uploadFile.getFilePath());
			jsonObject.put("thumbnailURL", "");
			jsonObject.put("mediaURL", uploadFile.getDownloadAddress());
		} else {
			jsonObject.put("thumbnailURL", thumbnailURL);
			jsonObject.put("mediaURL", mediaURL);
			jsonObject.put("mimeType", mimeType);
		}

		// Each destination and reminder writes itself through its own save into a fresh object.
		// Empty lists still produce empty arrays under their keys.
		JSONArray jsonDestinations = new JSONArray();

		for (DECalendarDestination destination : destinations) {
			JSONObject item = new JSONObject();
			destination.save(item);
			jsonDestinations.put(item);
		}

		jsonObject.put("destinations", jsonDestinations);

		JSONArray jsonReminders = new JSONArray();

		for (DECalendarReminder reminder : reminders) {
			JSONObject item = new JSONObject();
			reminder.save(item);
			jsonReminders.put(item);
		}

		jsonObject.put("reminders", jsonReminders);
	}

	public void load2 (JSONObject jsonEvent) throws Exception {

		// getInt, getString and getBoolean throw JSONException when a key is missing, so every key
		// read without a has() check is required. idMedia, isActive, googleCalendarStatus and
		// conferenceLink default to 0, true, "" and "".
		this.idEvent = jsonEvent.getInt("idCalendarEvent");
		this.name = jsonEvent.getString("name");
		this.location = jsonEvent.getString("location");
		startTime = new DETime(jsonEvent.getString("startTime"));
		finishTime = new DETime(jsonEvent.getString("endTime"));
		this.description = jsonEvent.getString("description");
		startDate = new DEDate(jsonEvent.getString("startDate"));
		endDate = new DEDate(jsonEvent.getString("endDate"));
		idMedia = jsonEvent.has("idMedia") ? jsonEvent.getInt("idMedia") : 0;
		isAllDay = jsonEvent.getBoolean("isAllDay");
		idCalendarRecurrency = jsonEvent.getString("idCalendarRecurrency");
		idCalendarEventType = jsonEvent.getInt("idCalendarType");
		idCalendarScope = jsonEvent.getString("idCalendarScope");
		this.idCalendarEventMaster = jsonEvent.getString("idCalendarEventMaster");
		isActive = jsonEvent.has("isActive") ? jsonEvent.getBoolean("isActive") : true;
		googleCalendarStatus = jsonEvent.has("googleCalendarStatus") ? jsonEvent.getString("googleCalendarStatus") : "";
		conferenceLink = jsonEvent.has("conferenceLink") ? jsonEvent.getString("conferenceLink") : "";
		thumbnailURL = jsonEvent.getString("thumbnailURL");
		mediaURL = jsonEvent.getString("mediaURL");
		mimeType = jsonEvent.getString("mimeType");
		// The payload reports whether the event was read, so isNew is its negation.
		isNew = !jsonEvent.getBoolean("isRead");
		idCalendarIcon = jsonEvent.getString("idCalendarIcon");


		// All-day events ignore the payload times and always span 00:00 to 23:59.
		if (isAllDay) {
			this.startTime = new DETime("00:00");
			this.finishTime = new DETime("23:59");
		}


		// The three counters change only when a "confirmations" object is present. Otherwise they
		// keep their previous values, which are 0 on a fresh instance.
		if (jsonEvent.has("confirmations")) {
			JSONObject jsonConformation = jsonEvent.getJSONObject("confirmations");
			this.acceptedCount = jsonConformation.getInt("confirmed");
			this.declinedCount = jsonConformation.getInt("notConfirmed");
			this.notAnsweredCount = jsonConformation.getInt("notAnswered");
		}

		// The service can send the text "null" for an absent master id; it is normalised to "" so
		// that checks for emptiness work.
		if (this.idCalendarEventMaster == null || this.idCalendarEventMaster.isEmpty() || this.idCalendarEventMaster.equals("null")) {
			this.idCalendarEventMaster = "";
		}

		this.idExternal = jsonEvent.getString("idExternal");

		if (this.idExternal != null && this.idExternal.equals("null")) {
			this.idExternal = "";
		}

		// location is read a second time here so that a "null" text becomes "", unlike the first
		// read above.
		this.location = jsonEvent.getString("location");

		if (this.location == null || this.location.equals("null")) {
			this.location = "";
		}

		// With no usable end date the recurrency ends on the start date, so startDate must already
		// be parsed at this point.
		String dateString = jsonEvent.getString("recurrencyEndDate");
		if (dateString.isEmpty() || dateString.equals("null")) {
			this.recurrencyDate = new DEDate(this.startDate.toString());
		} else {
			this.recurrencyDate = new DEDate(dateString);
		}

		this.isConfirmationRequired = jsonEvent.getBoolean("isConfirmationRequired");
		this.isConfirmationOpened = jsonEvent.getBoolean("isConfirmationOpened");
		this.confirmDueDate = new DEDate(jsonEvent.getString("confirmDueDate"));

		// If both "destinations" and "destination" are present, the single object handled next
		// clears this list again and leaves only itself.
		if (jsonEvent.has("destinations")) {

			this.destinations.clear();
			JSONArray jsonDestinations = jsonEvent.getJSONArray("destinations");

			for (int i = 0; i < jsonDestinations.length(); i++) {

				DECalendarDestination destination =  new DECalendarDestination();
				destination.load(jsonDestinations.getJSONObject(i));
				this.destinations.add(destination);
			}
		}

		if (jsonEvent.has("destination")) {

			this.destinations.clear();

			JSONObject jsonDestination = jsonEvent.getJSONObject("destination");

			DECalendarDestination destination =  new DECalendarDestination();
			destination.load(jsonDestination);

			//	Mapeie o status de confirmação.

			switch (jsonEvent.getString("confirmationStatus")) {
				case "pending":
					destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.NEW);
					break;
				case "confirmed":
					destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.CONFIRMED);
					break;
				case "declined":
					destination.setConfirmStatus(DECalendarDestination.ConfirmStatus.DECLINED);
					break;

			}

			// The event id and the confirmation flags are copied onto the destination so that its
			// own checks, such as those in userShouldAnswer, follow the event's values.
			destination.setIdEvent(this.idEvent);
			destination.setConfirmationOpened(this.isConfirmationOpened);
			destination.setConfirmationRequired(this.isConfirmationRequired);
			this.destinations.add(destination);
		}

		if (jsonEvent.has("reminders")) {

			this.reminders.clear();
			JSONArray jsonReminders = jsonEvent.getJSONArray("reminders");

			for (int i = 0; i < jsonReminders.length(); i++) {

				DECalendarReminder reminder =  new DECalendarReminder();
				reminder.load(jsonReminders.getJSONObject(i));
				this.reminders.add(reminder);
			}
		}
	}


	/**
	 * Filled only by load2 from the "confirmations" object.
	 */
	private int acceptedCount;
	private int declinedCount;
	private int notAnsweredCount;

	public int getAcceptedCount() {
		return acceptedCount;
	}

	public int getDeclinedCount() {
		return declinedCount;
	}

	public int getNotAnsweredCount() {
		return notAnsweredCount;
	}

		/**
         * Coloca a imagem do evento ou coloca a imagem default.
         * @param imageViewEvent View da imagem.
         */
	public void putInImageView (ImageView imageViewEvent) {

		// A download starts only for a non-empty thumbnail URL other than "null" while the image
		// status is UNKNOWN. The status is set to EXCECUTING before doExecute, so repeated calls
		// for the same event do not start a second fetch. The view's context must be an Activity,
		// or the cast throws.
		if (this.thumbnailURL != null && !this.thumbnailURL.isEmpty() && !this.thumbnailURL.equals("null") && this.image.getServiceStatus() == DEServiceStatus.UNKNOWN) {

			DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet((Activity) imageViewEvent.getContext(), image, this.thumbnailURL);
			serviceCaller.setTag(this);

			this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
			serviceCaller.doExecute();
		}

		// The placeholder is shown unless the status is COMPLETED and a bitmap exists, so the
		// thumbnail appears on this call or a later one once the fetch has finished.
		if (this.image.getServiceStatus() == DEServiceStatus.COMPLETED) {

			Bitmap bitmap = image.getBitmapImage();

			if (bitmap != null) {
				imageViewEvent.setImageBitmap(bitmap);
			} else {
				imageViewEvent.setImageResource(R.drawable.ic_attachment);
			}
		} else {
			imageViewEvent.setImageResource(R.drawable.ic_attachment);
		}
	}

	/**
	 * Looks at mediaURL only, so an event with a thumbnail but no media URL has no attachment;
	 * "null" text counts as none.
	 */
	public boolean hasAttachment () {
		return (this.mediaURL != null && !this.mediaURL.isEmpty() && !this.mediaURL.equals("null"));
	}


	public void loadReport (JSONObject jsonObject) throws Exception {

	}

	private DECalendarEventList owner;

	/**
	 * DECalendarEventList passes itself here so that each event can reach its list through
	 * getOwner.
	 */
	public DECalendarEvent2 (DECalendarEventList owner) {
		this.owner = owner;
	}

	public void setLocation (String newValue) {
		this.location = newValue;
	}

	public DECalendarEvent2 () {

	}

	/**
	 * Both times get minute 0 and the hour of the fresh DETime objects. With hour 14 the start is
	 * 14:00 and the finish 15:00 on the same date. The endDate set above is replaced by the one
	 * computed from endCal.
	 */
	public void newDefaultEvent () {

		this.startDate = new DEDate();
		this.endDate = new DEDate();
		this.startTime = new DETime();
		this.startTime.setMinute(0);
		this.finishTime = new DETime();
		this.finishTime.setMinute(0);
		// Ends one hour later; at hour 23 this rolls over to 00:00 on the next day.
		Calendar endCal = this.startDate.toCalendar();
		endCal.set(Calendar.HOUR_OF_DAY, this.finishTime.getHour());
		endCal.add(Calendar.HOUR_OF_DAY, 1);
		this.endDate = new DEDate(endCal);
		this.finishTime.setHour(endCal.get(Calendar.HOUR_OF_DAY));

		// Lembretes padrão: 1 hora e 1 dia antes.
		this.reminders.clear();
		this.reminders.add(new DECalendarReminder(DECalendarReminder.MINUTES_1_HOUR));
		this.reminders.add(new DECalendarReminder(DECalendarReminder.MINUTES_1_DAY));
}

	public ArrayList<DECalendarDestination> getDestinations () {
			return destinations;
		}

		public ArrayList<DECalendarReminder> getReminders () {
			return reminders;
		}

		public boolean isAllDay() {
		return this.isAllDay;
		}

		public void setAllDay(boolean value) {
		this.isAllDay = value;
	}

	public int getIdMedia() {
		return idMedia;
	}

	public String getMediaURL() {
		return mediaURL;
	}


    /**
	 * Carrega o objeto com a informação em formato JSON.
	 * @param jsonEvent	Objeto formato JSON que representa o evento.
	 * @throws JSONException
	 */
	public void load (JSONObject jsonEvent, SparseArray<DEStudent> studentsMap) throws JSONException {

		this.idEvent = jsonEvent.getInt("idEvent");
		this.name = jsonEvent.getString("name");
		this.startDate = new DEDate(jsonEvent.getString("startDate"));
		this.recurrency = jsonEvent.getString("recurrency");
		this.ocurrency = jsonEvent.getString("ocurrency");
		this.startTime = new DETime(jsonEvent.getString("startTime"));
		this.finishTime = new DETime(jsonEvent.getString("finishTime"));
		this.isDiaryStatusReporter = jsonEvent.getBoolean("isDiaryStatusReporter");
		this.scope = jsonEvent.getString("scope");
		this.isNew = jsonEvent.has("isNew") &&  jsonEvent.getBoolean("isNew");
		this.isEditMode = jsonEvent.has("isEditMode") && jsonEvent.getBoolean("isEditMode");

		// Lê a lista das confirmações.
		JSONArray jsonConfirmations = jsonEvent.getJSONArray("confirmations");

		for (int i = 0; i < jsonConfirmations.length(); i++) {

			JSONObject jsonObject = jsonConfirmations.getJSONObject(i);
			int idStudent = jsonObject.getInt("idStudent");
			boolean isConfirmed = jsonObject.getBoolean("isConfirmed");

			DEStudent student = studentsMap.get(idStudent);

			// Coloca a referência ao aluno na lista de ausentes ou confirmados.
			if (student != null) {
				if (isConfirmed) {
					confirmed.add(student);
				} else {
					absent.add(student);
				}
			}
		}


	}

	public final int getIdEvent() {
		return idEvent;
	}

	/**
	 * An event given an id is no longer treated as new.
	 */
	public final void setIdEvent (int value) {
		idEvent = value;
		isNew = false;
	}

	public final String getName() {
		return name;
	}
	public final void setName(String value) {
		name = value;
	}

	public final DEDate getStartDate() {
			return startDate;
	}

	public DEDate getEndDate() {
		return endDate;
	}

	/**
	 * If the new end is earlier than startDate, startDate is pulled to a copy of the end so the
	 * start never follows the end. startDate must be non-null.
	 */
	public void setEndDate(DEDate value) {
		endDate = value;
		if (endDate.toCalendar().getTimeInMillis() < startDate.toCalendar().getTimeInMillis()) {
			startDate = new DEDate(endDate.toString());
		}
	}

	public DEDate getRecurrencyDate() {
		return recurrencyDate;
	}

	public void setRecurrencyDate(DEDate value) {
		recurrencyDate = value;
	}

	/**
	 * Unlike setEndDate and moveStartDate, this does not adjust endDate or the other dates.
	 */
	public final void setStartDate(DEDate value) {
			startDate = value;
		}

		public final DETime getStartTime() {
			return startTime;
		}

		public final void setStartTime(DETime value) {
			startTime = value;
		}

		public final DETime getFinishTime() {
			return finishTime;
		}

		public final void setFinishTime(DETime value) {
			finishTime = value;
		}

		public ArrayList<DEStudent> getConfirmed() {
			return confirmed;
		}

		public ArrayList<DEStudent> getAbsent() {
			return absent;
		}

		public boolean isEditMode() {
			return isEditMode;
		}

		public void setEditMode(boolean isEditMode) {
			this.isEditMode = isEditMode;
		}

		public DECalendarEventList getOwner () {
			return owner;
		}

		public DEServiceStatus getServiceStatus() {
			return serviceStatus;
		}

		public void setServiceStatus(DEServiceStatus serviceStatus) {
			this.serviceStatus = serviceStatus;
		}

		public boolean isNew() {
			return isNew;
		}

		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}

		public void setRecurrency (String recurrency) {
			this.recurrency = recurrency;
		}

		public void setOcurrency (String ocurrency) {
			this.ocurrency = ocurrency;
		}

		public String getScope() {
			return scope;
		}

		public String getDescription () {
			return description;
		}

		public String getLocation () {
			return location;
		}

		public void setReminders (ArrayList<DECalendarReminder> reminders) {
			this.reminders = reminders;
		}

		/**
		 * Keeps endDate, confirmDueDate and recurrencyDate at the same millisecond offsets from
		 * the start. The offsets must be measured before startDate is replaced. For example, an
		 * end two days after the start stays two days after the new start. newStartDate is stored
		 * itself, not copied.
		 */
		public void moveStartDate (DEDate newStartDate) {

			long duration = endDate.toCalendar().getTimeInMillis() - startDate.toCalendar().getTimeInMillis();
			long confirmDueDateDiff = confirmDueDate.toCalendar().getTimeInMillis() - startDate.toCalendar().getTimeInMillis();
			long recurrencyDateDiff = recurrencyDate.toCalendar().getTimeInMillis() - startDate.toCalendar().getTimeInMillis();

			startDate = newStartDate;
			Calendar cal = newStartDate.toCalendar();
			cal.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + duration);
			endDate = new DEDate(cal);

			cal = newStartDate.toCalendar();
			cal.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + confirmDueDateDiff);
			confirmDueDate = new DEDate(cal);

			cal = newStartDate.toCalendar();
			cal.setTimeInMillis(newStartDate.toCalendar().getTimeInMillis() + recurrencyDateDiff);
			recurrencyDate = new DEDate(cal);
		}

		/**
		 * Shifts finishTime by the same amount that the start time moves, measured on startDate.
		 * For example, moving the start from 10:00 to 11:30 gives a diff of 90 minutes and moves a
		 * 12:00 finish to 13:30. The diff is taken before startTime is replaced. It is under one
		 * day, so the int cast holds it.
		 */
		public void moveStartTime (DETime newStartTime) {

		Calendar cal1 = startDate.toCalendar();
		cal1.set(Calendar.HOUR_OF_DAY, startTime.getHour());
		cal1.set(Calendar.MINUTE, startTime.getMinute());


		Calendar cal2 = startDate.toCalendar();
		cal2.set(Calendar.HOUR_OF_DAY, newStartTime.getHour());
		cal2.set(Calendar.MINUTE, newStartTime.getMinute());

		long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();

		Calendar cal3 = endDate.toCalendar();
		cal3.set(Calendar.HOUR_OF_DAY, finishTime.getHour());
		cal3.set(Calendar.MINUTE, finishTime.getMinute());

		// Only the hour and minute of cal3 are copied back, so a shift past midnight wraps
		// finishTime (23:00 plus two hours gives 01:00) while endDate stays unchanged.
		cal3.add(Calendar.MILLISECOND, (int) diff);

		finishTime.setHour(cal3.get(Calendar.HOUR_OF_DAY));
		finishTime.setMinute(cal3.get(Calendar.MINUTE));

		startTime = newStartTime;

	}

	public void setDescription (String description) {
		this.description = description;
	}

	public int getIdCalendarEventType() {
		return idCalendarEventType;
	}

	public void setIdCalendarEventType(int idCalendarEventType) {
		this.idCalendarEventType = idCalendarEventType;
	}

	/**
	 * Clears only the upload and media fields; mimeType and the cached image keep their values.
	 */
	public void clearAttachment () {
		this.uploadFile = null;
		this.mediaURL = "";
		this.thumbnailURL = "";
		this.idMedia = 0;
	}

	public boolean isEditable () {

		// Uses the same string comparison as userShouldAnswer, so the event stays editable through
		// its end date.
		return new DEDate().toString().compareTo(endDate.toString()) <= 0;
	}

	/**
	 * Adds only the other event's first destination, the same object and not a copy, and throws if
	 * that event has no destinations.
	 */
	public void mergeEvent (DECalendarEvent2 anotherEvent) {
		this.destinations.add(anotherEvent.destinations.get(0));
	}


	public void iconToView (ImageView imageViewIcon) {

		// A switch on a null String throws, so idCalendarIcon must be set, as load2 does, before
		// this is called. Unlisted ids get the general calendar icon.
		switch (this.idCalendarIcon) {
			case "holiday" :
				imageViewIcon.setImageResource(R.drawable.ic_event_holiday);
				break;
			case "vacation" :
				imageViewIcon.setImageResource(R.drawable.ic_event_vacation);
				break;
			case "anniversary" :
				imageViewIcon.setImageResource(R.drawable.ic_event_birthday);
				break;
			case "commemorative" :
				imageViewIcon.setImageResource(R.drawable.ic_event_festive);
				break;
			default:
				imageViewIcon.setImageResource(R.drawable.ic_main_calendar_black);

		}
	}



}
