/*
 * Models one feed post: load fills it from a server JSON object, and save writes the same keys
 * back out. While loading, the post looks up its author in the shared DETimelineHolder, so posts
 * by the same author share one DEPostAuthor. Posts of the news type also get an attachment list,
 * and survey posts get a parsed DESurveyDocument. The second constructor builds a local text post
 * with the same contentJSON shape that getContentText reads. Display helpers give a relative time
 * string and lazily fetch an album cover image, with DEServiceStatus values guarding against
 * starting the same download twice.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DEPost {
	public static final int POST_TYPE_TEXT = 1;
	public static final int POST_TYPE_DIARY = 2;
	public static final int POST_TYPE_FINANCE = 3;
	public static final int POST_TYPE_ALBUM = 4;
	public static final int POST_TYPE_INTERNAL_FINANCE = 5;
	public static final int POST_TYPE_SURVEY = 6;
	public static final int POST_TYPE_MEAL = 7;
	public static final int POST_TYPE_MEDICINE_RECORD = 8;
	public static final int POST_TYPE_ACCESS = 9;
	public static final int POST_TYPE_CLASSROOM = 10;
	public static final int POST_TYPE_NEWS = 11;
	public static final int POST_TYPE_CLASS_DIARY_EVENT = 12;
	public static final int POST_TYPE_PDF = 13;
	public static final int POST_TYPE_TEST_RESULTS = 14;
	public static final int POST_TYPE_TEST_CONTENTS = 15;
	
	/**
	 * Package-visible; filled from "idFeed" by load and written back under the same key by save.
	 */
	int idFeed;
	
	private int idPost;
	private int numberOfRates;
	private int numberOfShares;
	private int numberOfComments;
	private int idTimeline;
	private String timelineName;
	private String timelineOwner;
	private Timestamp timestamp;
	private Timestamp readTimestamp;
	private int idOriginalPost;
	private int idOriginalAuthor;
	private String originalAuthorName;
	private String originalAuthorRole;
	private int idOriginalTimeline;
	private String originalTimelineName;
	private String originalTimelineOwner;
	private Timestamp originalTimestamp;
	private int postType;
	/**
	 * Post body as sent by the server. Text and news posts keep their data in a "fields" array
	 * whose first entry holds fieldContent and, for news, attachments; survey posts keep theirs
	 * under "content".
	 */
	private JSONObject contentJSON;
	private String pageIndex;
	private boolean canEdit;
	
	private DEPostAuthor author;
	
	/**
	 * Created up front so putInImageView can read its service status before any download has
	 * begun.
	 */
	private DEImage albumCover = new DEImage();
	
	/**
	 * These three start as empty strings rather than null, so a post that was never loaded still
	 * returns non-null values from their getters.
	 */
	private String timelineThumbnailURL = "";
	private String timelineOwnerGender = "";
	private String timelineIdMediaContent = "";
	
	
	
	/**
	 * Author cache shared with other posts; it must be non-null before load runs, because load
	 * calls it directly.
	 */
	DETimelineHolder holder;
	
	/**
	 * Result of type-specific parsing. Only survey posts set it, to a DESurveyDocument; for every
	 * other type it stays null.
	 */
	Object loadedData = null;
	
	private ArrayList<DENewsAttachment> attachments = new ArrayList<DENewsAttachment>();

	
	public Object getLoadedData() {
		return loadedData;
	}
	
	public ArrayList<DENewsAttachment> getAttachments() {
		return attachments;
	}

	public DEPostAuthor getAuthor() {
		return author;
	}
	
	public String getTimelineOwnerGender() {
		return timelineOwnerGender;
	}
	
	public String getTimelineThumbnailURL() {
		return timelineThumbnailURL;
	}
	
	public String getTimelineIdMediaContent() { 
		return timelineIdMediaContent;
	}
	
	public void setAuthor(DEPostAuthor value) {
		author = value;
	}
	
	public final void load(JSONObject json) throws Exception {
		
		JSONSafe safe = new JSONSafe(json);
		
		idPost = safe.getInt("idPost");
		numberOfRates = safe.getInt("numberOfRates");
		numberOfShares = safe.getInt("numberOfShares");
		numberOfComments = safe.getInt("numberOfComments");
		idTimeline = safe.getInt("idTimeline");
		timelineName = safe.getString("timelineName");
		timelineOwner= safe.getString("timelineOwner");
		timestamp = safe.getTimestamp("timestamp");
		idOriginalPost = safe.getInt("idOriginalPost");
		idOriginalAuthor= safe.getInt("idOriginalAuthor");
		originalAuthorName = safe.getString("originalAuthorName");
		originalAuthorRole = safe.getString("originalAuthorRole");
		idOriginalTimeline = safe.getInt("idOriginalTimeline");
		originalTimelineName = safe.getString("originalTimelineName");
		originalTimelineOwner = safe.getString("originalTimelineOwner");
		originalTimestamp = safe.getTimestamp("originalTimestamp");
		
		timelineOwnerGender = safe.getString("timelineOwnerGender");
		timelineThumbnailURL = safe.getString("timelineThumbnailURL");
		timelineIdMediaContent = safe.getString("timelineIdMediaContent");
		
		// An empty value or the literal text "null" becomes "0", so callers see "0" rather than a
		// blank or "null" string.
		if ((timelineIdMediaContent.isEmpty() || timelineIdMediaContent.equals("null")))
			timelineIdMediaContent = "0";
			
		postType = safe.getInt("postType");
		contentJSON = safe.getJSONObject("contentJSON");
		pageIndex = safe.getString("pageIndex");
		canEdit = safe.getBoolean("canEdit");
			
		// The server sends the read flag as an integer: 1 means read and any other value means
		// unread. save turns it back into 1 or 0.
		isRead = safe.getInt("isRead") == 1;
		idFeed = safe.getInt("idFeed");
		
		readTimestamp = safe.getTimestamp("readTimestamp");
		
		int idAuthor= safe.getInt("idAuthor");
		// Reuses an author that another post already registered for this id. On a miss, the author
		// is built from this same post JSON and added to the holder, so later posts by that author
		// share the instance.
		author = holder.getAuthor(idAuthor);
		
		if (author == null) {
			author = new DEPostAuthor();
			author.loadFromPost(json);
			
			holder.addAuthor(author);
		}
				
		// Only news and survey posts need extra parsing. Other types leave loadedData null and
		// keep the attachment list as it was.
		switch (postType) {
			case DEPost.POST_TYPE_NEWS:
				loadAttachments();
				break;	
							
			case DEPost.POST_TYPE_SURVEY:
				DESurveyDocument surveyDocument = new DESurveyDocument();
				surveyDocument.setIdPost(idPost);
				// Uses getJSONObject, so a survey post without a "content" object throws a
				// JSONException and the load fails.
				surveyDocument.load(contentJSON.getJSONObject("content"));
								
				loadedData = surveyDocument;
				break;
		}
	}
	
	
	private void loadAttachments() throws Exception {
		JSONArray docFields = contentJSON.getJSONArray("fields");
		// Reads attachments only from the first entry of "fields"; any later fields are not looked
		// at.
		JSONArray field = ((JSONObject) docFields.get(0)).getJSONArray("attachments");
		
		
		int fieldsLength = field.length();
		
		// Cleared first so that loading the same post again replaces the list instead of adding to
		// it. For example, three attachments end up with indexes 1, 2 and 3.
		attachments.clear();
		
		// attachment indexes are 1-based
		for (int j = 0; j<fieldsLength; j++) {
			JSONObject json = field.getJSONObject(j);
			
			DENewsAttachment newsAttachment = new DENewsAttachment();
			newsAttachment.load(json, idPost, j+1);
			
			attachments.add(newsAttachment);
		}		
	}
	
	/**
	 * Calls toString on timestamp, originalTimestamp and pageIndex and needs author to be set, so
	 * all four must be non-null or this throws.
	 */
	public final JSONObject save() throws Exception {
		JSONObject json = new JSONObject();
		
		json.put("idPost", idPost);
		json.put("numberOfRates", numberOfRates);
		json.put("numberOfShares", numberOfShares);
		json.put("numberOfComments", numberOfComments);
		json.put("idTimeline", idTimeline);
		json.put("timelineName", timelineName);
		json.put("timelineOwner", timelineOwner);
		json.put("timestamp", timestamp.toString());
		json.put("idOriginalPost", idOriginalPost);
		json.put("idOriginalAuthor", idOriginalAuthor);
		json.put("originalAuthorName", originalAuthorName);
		json.put("originalAuthorRole", originalAuthorRole);
		json.put("idOriginalTimeline", idOriginalTimeline);
		json.put("originalTimelineName", originalTimelineName);
		json.put("originalTimelineOwner", originalTimelineOwner);
		json.put("originalTimestamp", originalTimestamp.toString());
		json.put("postType", postType);
		json.put("contentJSON", contentJSON);
		json.put("pageIndex", pageIndex.toString());
		json.put("canEdit", canEdit);
		
		json.put("isRead", this.isRead ? 1 : 0);
		json.put("idFeed", this.idFeed);
		json.put("readTimestamp", this.readTimestamp);
		
		// Writes the author's fields flat into this same object under author-prefixed keys, which
		// are the keys loadFromPost reads, so load can rebuild the author from the saved JSON.
		author.saveToPost(json);
		
		return json;
	}


	public void setPageIndex(String string) {
		pageIndex  = string;
	}
	public String getPageIndex() {
		return pageIndex;
	}
	/**
	 * Picks a bucket from the seconds elapsed since timestamp. For example, 90 s gives the "a
	 * little ago" text, 150 s gives 2 minutes, 5400 s gives 1 hour, and anything over 86400 s
	 * gives a short date and time. A timestamp in the future gives a negative delta, which also
	 * lands in the first bucket.
	 */
	public String getFormatedTime(Context context) {
		long deltaSecs = (System.currentTimeMillis() - timestamp.getTime()) / 1000;
		
		if (deltaSecs <= 2*60)
			return context.getResources().getString(R.string.feed_a_little_ago);
		
		// Exactly 3600 s still falls in this branch, so it reads as 60 minutes; the string's "{0}"
		// placeholder is replaced with the count.
		if (deltaSecs > 2*60 && deltaSecs <= 60*60) {
			long mins = deltaSecs/60;
			if (mins == 1)
				return context.getResources().getString(R.string.feed_a_minute_ago);
			else
				return context.getResources().getString(R.string.feed_a_minutes_ago).replace("{0}", mins+"");
		}
		
		// Integer division rounds down, so 7199 s shows as 1 hour and exactly 86400 s shows as 24.
		if (deltaSecs > 60*60 && deltaSecs <= 24*60*60) {
			long hours = deltaSecs/60/60;
			
			if (hours == 1)
				return context.getResources().getString(R.string.feed_hour_ago);
			else
				return context.getResources().getString(R.string.feed_hours_ago).replace("{0}", hours+"");
		}
		
		 DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		 return dateFormat.format(timestamp);
	}
	
	/**
	 * Returns the fieldContent of the first field, which is where getContentJSONForText stores the
	 * text. A missing key is logged and turns into "".
	 */
	public String getContentText() {
		try {
			JSONArray docFields = contentJSON.getJSONArray("fields");
			JSONObject field = (JSONObject) docFields.get(0);
			
			return field.get("fieldContent").toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public DEImage getAlbumCover() {
		return albumCover;
	}
	
	
	/**
	 * Kept apart from albumCover's own status. It is changed only through setServiceStatus, and
	 * isBusy reads it.
	 */
	DEServiceStatus serviceStatus;	

	/**
	 * Starts work only while the cover's status is UNKNOWN and a URL is given. It first tries the
	 * SD copy and only downloads when no bitmap is found. The view gets a bitmap only if the
	 * status reads COMPLETED at the end of the call; otherwise it is left unchanged.
	 */
	public void putInImageView(ImageView view, String urlString) {
		Activity activity = (Activity) view.getContext();
		
		if (albumCover.getServiceStatus() == DEServiceStatus.UNKNOWN) {
			if (!urlString.isEmpty()) {
				String[] splittedURL = urlString.split("/");
				
				// The last path segment becomes the cache prefix, so ".../covers/a1.jpg" gives
				// "a1.jpg". Because split drops trailing empty strings, a URL ending in "/" uses
				// the segment before that slash.
				albumCover.setPrefix(splittedURL[splittedURL.length - 1]);
				
				albumCover.setIdMedia(1);
				albumCover.loadHighResFromSD();
				
				if (!albumCover.hasBitmap()) {
					DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet(activity, albumCover, urlString);
					
					// Marked as executing before the call runs, so another call during the
					// download skips the fetch block.
					albumCover.setServiceStatus(DEServiceStatus.EXCECUTING);
					
					serviceCaller.setTag(this);
					serviceCaller.doExecute();
				}
			}
		}
		
		if (albumCover.getServiceStatus() == DEServiceStatus.COMPLETED ) {
			view.setImageBitmap(albumCover.getBitmapImage());
		}
	}
	
	public String getTimelineName() {
		return timelineName;
	}
	
	public String getTimelineOwner() {
		return timelineOwner;
	}
	
	public int getPostType() {
		return postType;
	}
	public JSONObject getContentJSON() {
		return contentJSON;
	}
	
	/**
	 * Survey and medicine-record posts are never editable, whatever the server's flag says.
	 */
	public boolean canEdit() {
		if (canEdit && postType != POST_TYPE_SURVEY && postType != POST_TYPE_MEDICINE_RECORD) {
			return true;
		}
		
		return false;
	}
	
	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	public boolean isBusy() {
		return (serviceStatus == DEServiceStatus.EXCECUTING);
	}
	
	/**
	 * Holder-only constructor for posts that load will fill; everything else keeps its default
	 * until then.
	 */
	public DEPost(DETimelineHolder holder) {
		this.holder = holder;
	}

	public int getIdPost() {
		return idPost;
	}
	
	public int getIdTimeline() {
		return idTimeline;
	}
	
	/**
	 * Builds a single "largeText" field carrying the text, uses the same text as the search value,
	 * and leaves the title and content date empty.
	 */
	private JSONObject getContentJSONForText(String text) {
		
		JSONObject jsonContent = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("fieldIcon", "");
			jsonObj.put("fieldName", "");
			jsonObj.put("fieldType", "largeText");
			jsonObj.put("fieldContent", text);
			
			jsonArray.put(jsonObj);
			jsonContent.put("fields", jsonArray);
			jsonContent.put("postTitle", "");
			jsonContent.put("postSearch", text);
			jsonContent.put("postContentDate", "");
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonContent;
	}
	
	public Timestamp getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Timestamp value) {
		timestamp = value;
	}

	/**
	 * Creates a new text post authored locally. Both timestamps are set to now and idPost stays 0
	 * until setIdPost is called.
	 */
	public DEPost(DETimelineHolder holder, DEPostAuthor author, DETimeline timeline, String text) {
		this.holder = holder;
		
		this.author = author;
		
		this.idTimeline = timeline.getIdTimeline();
		this.timelineName = timeline.getDescription();
		this.timelineOwner = timeline.getOwnerType();
		this.timestamp = new Timestamp(System.currentTimeMillis());
		this.readTimestamp = new Timestamp(System.currentTimeMillis());
		
		this.postType = DEPost.POST_TYPE_TEXT;
		this.contentJSON = getContentJSONForText(text);
	}
	
	public void setIdPost(int idPost) {
		this.idPost = idPost;
	}
	
	public DEServiceStatus getServiceStatus() {
		return serviceStatus;		
	}
	
	public void setServiceStatus(DEServiceStatus status) {
		this.serviceStatus = status;
	}
	
	public DEPostOperation getOperation() {
		return operation;
	}
	
	public void setOperation(DEPostOperation operation) {
		this.operation = operation;
	}
	
	/**
	 * Starts with no operation pending.
	 */
	DEPostOperation operation = DEPostOperation.OPERATION_NONE;
	
	boolean isRead;
	
	public boolean isRead() {
		return isRead;
	}
	
	public int getIdFeed() {
		return idFeed;
	}

	public Timestamp getReadTimestamp() {
		return this.readTimestamp;
	}
	
	
}
