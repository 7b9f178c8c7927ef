/*
 * Hosts the timeline screen: a feed list of posts, a sliding side list of timelines, a search bar
 * and a date filter, all backed by one DETimelineHolder that both adapters read. Loaders and
 * recorders are started with this activity as their callback. onServiceFinish then redraws the
 * adapters and chains follow-up calls according to the caller's type. Scroll edges, searches, date
 * picks and push messages each start a DEFeedLoader with the current search text and filterDate.
 * Returning from the post editor or an attachment viewer sets creatingPost, so the next onResume
 * skips the full screen reload.
 */
package com.zalrato.parents.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEEditText;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEFeedAdapter;
import com.zalrato.parents.adapters.DETimelineAdapter;
import com.zalrato.parents.controlers.DEFeedLoader;
import com.zalrato.parents.controlers.DEFeedReadRecorder;
import com.zalrato.parents.controlers.DEPostRecorder;
import com.zalrato.parents.controlers.DEPostRemover;
import com.zalrato.parents.controlers.DEResetUnreadPostCount;
import com.zalrato.parents.controlers.DESurveyAnswerRecorder;
import com.zalrato.parents.controlers.DETimelineScreenLoader;
import com.zalrato.parents.controlers.DETimelinesLoader;
import com.zalrato.parents.messaging.DEMessagingService;
import com.zalrato.parents.messaging.DEPushCallback;
import com.zalrato.parents.models.DENewsAttachment;
import com.zalrato.parents.models.DEPost;
import com.zalrato.parents.models.DESurveyDocument;
import com.zalrato.parents.models.DETimelineHolder;
import com.google.firebase.messaging.RemoteMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class DETimelineView extends Activity implements DEServiceFragment.ServiceCallback, DEPushCallback {
	/**
	 * This is the shared model for both adapters and every loader started here. The adapters only
	 * get notifyDataSetChanged after a loader or recorder changes it.
	 */
	DETimelineHolder timelineHolder = new DETimelineHolder();
	DEFeedAdapter feedAdapter;
	DETimelineAdapter timelineAdapter;
	private SlidingPaneLayout pannel = null;
	/**
	 * Holds the post types from the filter.posts extra and is passed to the unread-count reset
	 * after a screen load. It is null when the extra is absent.
	 */
	JSONArray filterPostsArray;
	/**
	 * Non-null only while onFilterChange runs from the date picker, so only that loader gets the
	 * picked date.
	 */
	DEDate filterDate = null;
	private DEEditText searchField;
	private View searchBar;
	/**
	 * Set when a child activity is opened whose return should not reload the whole screen. The
	 * next onResume clears it.
	 */
	private boolean creatingPost = false;
	private boolean enablePublish;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering here and clearing in onPause means push messages reach this screen only
		// while it is visible.
		pannel.closePane();
		DEMessagingService.currentReceiver = this;

		// onActivityResult runs before onResume, so a post that was just created is not wiped by a
		// full reload.
		if(!creatingPost) {
			DETimelineScreenLoader timelineLoader 
				= new DETimelineScreenLoader(this, timelineHolder);
			timelineLoader.doExecute();
		}
		
		creatingPost = false;
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The receiver is cleared only if no other one has taken over since onResume.
		if(DEMessagingService.currentReceiver == this) {
			DEMessagingService.currentReceiver = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.view_timeline);
			feedAdapter = new DEFeedAdapter(timelineHolder);
			timelineAdapter = new DETimelineAdapter(timelineHolder);
			
			Intent intent = getIntent();
			if(intent != null) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					// A missing extra reads as false, which hides the add item in
					// onPrepareOptionsMenu.
					enablePublish = extras.getBoolean("enable.publish");
					
					String filterPosts = extras.getString("filter.posts");
					if(filterPosts != null) {
						// A malformed JSON string throws here and lands in the catch, which
						// reports the bug and shows the error dialog.
						filterPostsArray = new JSONArray(filterPosts);
						timelineHolder.filterPostsForTypes(filterPostsArray);
					}
					else {
						filterPostsArray = null;
					}
				}
			}
			
			doInitControls();
		}
		catch(Exception bug) {
			new DEBug(getClass().getSimpleName(), "onCreate", bug).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, bug);
		}
	}
	
	@SuppressWarnings("unused")
	private boolean isLandscape() {
	    return getResources().getConfiguration().orientation 
	      == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	private String getTextLink(String text) {
		String link = "";
		String []parts = text.split("\\s+");
		for (String item : parts) {
		try {
			// && binds tighter than ||, so a word containing www gets the prefix even when its
			// only dot is last.
			if(item.contains("www") || item.contains(".") && item.indexOf(".") < item.length() - 1) {
				if(!item.contains("http"))
					item = "http://" + item;
			}
			link = new URL(item).toString();
			break;
		} catch (MalformedURLException e) {
			// not a URL, try the next word
		}
		}
		return link;
	}

	private void doInitControls() throws Exception {
		ActionBar bar = getActionBar();
		if(bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		pannel = (SlidingPaneLayout) findViewById(R.id.timeline_pane);
		ListView timelinesListView = (ListView) findViewById(R.id.timeline_left_menu);
		timelinesListView.setAdapter(timelineAdapter);
		
		ListView feedListView = (ListView) findViewById(R.id.timeline_list);
        feedListView.setAdapter(feedAdapter);
        // The scroll handler casts the list's context back to this activity to call
        // loadLatestPosts, loadOlderPosts and onTouchScroll.
        feedListView.setOnScrollListener(new DETimelineScrollHandler());
        
        searchBar = findViewById(R.id.search_bar);
        searchField = (DEEditText) findViewById(R.id.search_field);
        Button btnSearchCancel = (Button) findViewById(R.id.search_cancel);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String term = v.getText().toString();
				// A search passes no anchor posts, so the feed is reloaded from the start for the
				// typed term, keeping filterDate.
				DEFeedLoader feedLoader = new DEFeedLoader((Activity)v.getContext(), timelineHolder, null, null, term, filterDate);
				feedLoader.doExecute();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				feedAdapter.notifyDataSetChanged();
				return true;
			}
		});
        
        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSearch();
			}
		});
	}
	
	/**
	 * Hides and empties the search bar, then reloads the feed with an empty term while keeping
	 * filterDate.
	 */
	private void cancelSearch() {
		searchBar.setVisibility(View.GONE);
		searchField.setText("");
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		DEFeedLoader feedLoader = new DEFeedLoader(DETimelineView.this, timelineHolder, null, null, "", filterDate);
		feedLoader.doExecute();
		feedAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the search bar, then an open slideable pane, and only after that
		// leaves the activity.
		if(searchBar.getVisibility() == View.VISIBLE) {
			cancelSearch();
		}
		else if(pannel.isOpen() && pannel.isSlideable()) {
			pannel.closePane();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		try {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed(); 
			break;
		case R.id.menu_add:
			intent = new Intent(this, DENewPost.class);
			// The editor gets the JSON from savePublishTimelines and answers through
			// onActivityResult with request code 0.
			JSONArray jPublishTimelines = timelineHolder.savePublishTimelines();
			intent.putExtra("publishTimelines", jPublishTimelines.toString());
			startActivityForResult(intent, 0);
			break;
		case R.id.menu_search:
			if(searchBar.getVisibility() == View.VISIBLE) {
				cancelSearch();
			}
			else {
				searchBar.setVisibility(View.VISIBLE);
				searchField.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
			}
			break;
		case R.id.menu_filter:
			if(pannel.isOpen()) {
				pannel.closePane();
			}
			else {
				pannel.openPane();
			}
			break;
		case R.id.menu_change_date:
			// The picker opens on today's date.
			final Calendar c = Calendar.getInstance();
	        int mYear = c.get(Calendar.YEAR);
	        int mMonth = c.get(Calendar.MONTH);
	        int mDay = c.get(Calendar.DAY_OF_MONTH);
	        DatePickerDialog datePicker = 
	    		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
	                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The DEDate is built from the picker widget, not from the callback's
						// year, month and day arguments.
						filterDate = new DEDate(view);
						onFilterChange();
						// filterDate is reset right after, so later scroll and search loads run
						// without the date.
						filterDate = null;
					}
	            }, mYear, mMonth, mDay);
	        datePicker.show();
	        break;
		}
		}
	
		catch(Exception bug) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", bug).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, bug);
		}
		// Returns true for every item, including items the switch does not handle.
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
        	// The editor must put postText and idTimeline in its result extras.
        	String postText = data.getExtras().getString("postText");        	
        	int idTimeline = data.getExtras().getInt("idTimeline");
        	try {
        		// When createPost returns null, nothing is sent and creatingPost stays false, so
        		// the next onResume reloads the screen.
        		DEPost post = timelineHolder.createPost(idTimeline, postText);
        		if(post != null) {
	        		DEPostRecorder postRecord = new DEPostRecorder(this, post);
	        		postRecord.doExecute();
	        		feedAdapter.notifyDataSetChanged();
	        		creatingPost = true;
        		}
			} 
        	catch (Exception e) {
				e.printStackTrace();
			}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onServiceStart(DEServiceCaller caller) {
		if(caller instanceof DEFeedLoader) {
		}
	}

	@Override
	public void onServiceCancel(DEServiceCaller caller) {
		onServiceResponseError(caller);
	}
	
	private void onServiceResponseError(DEServiceCaller caller) {
		DEServiceResponse response = caller != null?caller.getServiceResponse():null;
		if(response != null) {
			response.getServiceError();
		}
		if(caller instanceof DEFeedLoader) {
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem itemAdd = menu.findItem(R.id.menu_add);
		if(itemAdd != null) {
			// The add item is shown only when the enable.publish extra was true.
			itemAdd.setVisible(enablePublish);
		}
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_timeline, menu);
		}
		catch(Exception bug) {
			new DEBug(getClass().getSimpleName(), "onCreateOptionsMenu", bug).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, bug);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onServiceFinish(DEServiceCaller caller) {
		// Dispatches on the caller's concrete type. A null caller or a null response does nothing.
		DEServiceResponse response = caller != null?caller.getServiceResponse():null;
		if(response != null) {
			if(response.isResponseOk()) {
			
				if(caller instanceof DEFeedLoader) {
					feedAdapter.notifyDataSetChanged();
					DEFeedReadRecorder r = new DEFeedReadRecorder(this, timelineHolder);
					r.doExecute();
				}
				
				else if(caller instanceof DETimelinesLoader) {
					timelineAdapter.notifyDataSetChanged();
					feedAdapter.notifyDataSetChanged();
				}
				
				else if(caller instanceof DETimelineScreenLoader) {
					// After a full screen load, the unread count is reset for filterPostsArray and
					// the loaded posts are recorded as read.
					DEResetUnreadPostCount resetCount = new DEResetUnreadPostCount(this, filterPostsArray);
					resetCount.doExecute();
					DEFeedReadRecorder r = new DEFeedReadRecorder(this, timelineHolder);
					r.doExecute();
					timelineAdapter.notifyDataSetChanged();
					feedAdapter.notifyDataSetChanged();
				}
				
				else if(caller instanceof DEPostRemover) {
					feedAdapter.notifyDataSetChanged();
				}
				
				else if(caller instanceof DEServiceCallerURLImageGet) {
					
					DEServiceCallerURLImageGet postGetImage = (DEServiceCallerURLImageGet) caller;
					DEImage image = postGetImage.getImage();
					
					// The tag tells what the image belongs to. Posts, JSON objects, survey
					// documents and attachments keep the full image, and any other tag keeps only
					// a thumbnail.
					if(postGetImage.getTag() instanceof DEPost || 
						postGetImage.getTag() instanceof JSONObject ||
						postGetImage.getTag() instanceof DESurveyDocument) {
						image.saveImage();
					}
					else if(postGetImage.getTag() instanceof DENewsAttachment) {
						image.saveImage();
						DENewsAttachment attachment = (DENewsAttachment) postGetImage.getTag();
						// The viewer opens only if the attachment still holds this same image
						// object. Setting creatingPost keeps the return from that viewer from
						// reloading the screen.
						if(attachment.getImage() == postGetImage.getImage()) {
							creatingPost = true;
							attachment.showInViewer(this);
						}
					}
					else {
						image.saveImageThumbnail();
					}
					feedAdapter.notifyDataSetChanged();
					timelineAdapter.notifyDataSetChanged();
				}
				
				else if(caller instanceof DEPostRecorder) {
					feedAdapter.notifyDataSetChanged();
				}
				
				else if(caller instanceof DESurveyAnswerRecorder) {
					feedAdapter.notifyDataSetChanged();
				}
			}
			else {
				if(caller instanceof DEFeedLoader) {
					// Setting the load status back to LOANDING_NONE lets loadOlderPosts and
					// loadLatestPosts start again after a failed feed load.
					timelineHolder.setLoadStatus(DETimelineHolder.LOANDING_NONE);
					feedAdapter.notifyDataSetChanged();
				}
				else if(caller instanceof DEPostRemover) {
					DEPostRemover postRemover = 
						(DEPostRemover) caller;
					// The post stays in the holder, marked ERROR, and the feed is redrawn.
					postRemover.getPost().setServiceStatus(DEServiceStatus.ERROR);
					feedAdapter.notifyDataSetChanged();
				}
				else if(caller instanceof DEPostRecorder) {
					DEPostRecorder postRecorder = 
						(DEPostRecorder) caller;
					postRecorder.getPost().setServiceStatus(DEServiceStatus.ERROR);
					feedAdapter.notifyDataSetChanged();
				}
				else if(caller instanceof DETimelineScreenLoader) {
					final DETimelineScreenLoader screenLoader = 
						(DETimelineScreenLoader) caller;
					// A failed screen load shows its error and runs the same caller again only when
					// the user asks to try again.
					DEWindowHelper.showDialog(this, getString(R.string.qst_try_again), response.getServiceError().getMappedErrorMessage(this),
						getString(R.string.yes), getString(R.string.no), android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								screenLoader.doExecute();
							}
						}, null);
				}
				else {
					onServiceResponseError(caller);
				}
			}
		}
	}

	public void loadOlderPosts() {
		// lastPosition > 0 needs at least two posts: with one post it is 0 and nothing loads. The
		// load is also skipped while the holder's status is not LOANDING_NONE.
		int lastPosition = timelineHolder.getPosts().size()-1;
		if(lastPosition > 0 && timelineHolder.getLoadStatus() == DETimelineHolder.LOANDING_NONE) {
			DEPost lastPost = (DEPost) timelineHolder.getPosts().get(lastPosition);
			// The last post goes in the anchor slot where loadLatestPosts passes null. The search
			// text and filterDate carry over.
			DEFeedLoader feedLoader = new DEFeedLoader(this, timelineHolder, lastPost, null, searchField.getText().toString(), filterDate);
			feedLoader.doExecute();
			feedAdapter.notifyDataSetChanged();
		}
	}
	
	public void loadLatestPosts() {
		if(timelineHolder.getPosts().size() > 0 && timelineHolder.getLoadStatus() == DETimelineHolder.LOANDING_NONE) {
			// getFirstPost supplies the anchor, in the slot after the one loadOlderPosts uses.
			DEPost newestPost = timelineHolder.getFirstPost();
			DEFeedLoader feedLoader = new DEFeedLoader(this, timelineHolder, null, newestPost, searchField.getText().toString(), filterDate);
			feedLoader.doExecute();
			feedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads the feed from the start with the current search text and filterDate. The date picker
	 * calls this while filterDate is set.
	 */
	public void onFilterChange() {
		DEFeedLoader feedLoader = new DEFeedLoader(this, timelineHolder, null, null, searchField.getText().toString(), filterDate);
		feedLoader.doExecute();
		timelineAdapter.notifyDataSetChanged();
		feedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPushNotification(RemoteMessage remoteMessage) {
		// Any push while this screen is the current receiver fetches the newest posts, under the
		// same guards as a scroll to the top.
		loadLatestPosts();
	}

	/**
	 * Set elsewhere to an edit field that holds focus. onTouchScroll drops its focus and forgets
	 * it when the user starts dragging the feed.
	 */
	public DEEditText currentInputFocus = null;

	public void onTouchScroll() {
		if(currentInputFocus != null) {
			currentInputFocus.clearFocus();
			currentInputFocus = null;
		}
		
	}
}
