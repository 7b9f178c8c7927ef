/*
 * Shows the files of a post's album as a list and opens each one in an image or video viewer.
 * onCreate fills the list from a JSON array passed in the launching Intent's "albumFiles" extra,
 * skipping entries flagged as cover page images, and then restores any title saved by
 * onSaveInstanceState. Tapping a video plays a local copy of the file, downloading it first if it
 * is absent, while the album's downloading flag lets the adapter show progress; other items go to
 * the image viewer. Image fetches that finish through the service callback are saved and the list
 * redrawn. Each handler reports its exceptions and shows an error dialog instead of letting them
 * propagate.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.adapters.DEAlbumListAdapter;
import com.zalrato.parents.models.DEAlbum;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEAlbumListView extends Activity implements AdapterView.OnItemClickListener, DEServiceFragment.ServiceCallback {

	private ListView    listViewAlbum;
	private DEAlbumListAdapter albumListAdapter;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.view_album_list);
			
			DEFileManager.setContext(this);

			doInitFragments();
			doInitControls();
			// Runs after doInitControls, so a title saved before recreation overrides the one
			// taken from the Intent's "postTitle" extra.
			doLoadSavedInstance(savedInstanceState);
			
		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onCreate", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
	}

	@Override
	protected void onResume() {
		try {
			doInitFragments();
			
		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onResume", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
		
		// doInitFragments is empty, so this is the only work onResume does.
		super.onResume();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		try {
			super.onSaveInstanceState(outState);
			
			doPostSavedInstance(outState);
			
		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onSaveInstanceState", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onOptionsItemSelected", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
		
		// Returns true for every item, so the event counts as handled even when it is not the home
		// button.
		return true;
	}


    private void openVideo(final DEAlbum album) {
        final String CALLER_IDENTIFIER = "com.zalrato.parents.unificado";

        // The local file is derived from the album's file name, so it is the same file on every
        // tap; its existence decides whether to play it at once or download it first.
        final File mediaFile = DEFileManager.doCreateDownloadFile(this, album.getFileName(), "video/mp4");
        final DEVideo video = new DEVideo();
        video.setAbsolutePath(mediaFile.getAbsolutePath());
        if (mediaFile.exists()) {
            video.showInVideoViewer(this, CALLER_IDENTIFIER);
        } else {
            // Download the video first, then open it once the file is available
            new DEServiceCallerFileGet(this, album.getMediaURL(), mediaFile) {
                @Override
                public org.json.JSONObject getInputServiceParameter() throws Exception {
                    return null;
                }
                @Override
                public void onServiceFinished(DEServiceResponse servicesResponse, org.json.JSONObject cache) throws Exception {
                    // Cleared whatever the outcome, so the row stops showing the download when it
                    // succeeds and when it fails.
                    album.setDownloadingVideo(false);
                    albumListAdapter.notifyDataSetChanged();

                    if (servicesResponse != null && servicesResponse.isResponseOk()) {
                        video.showInVideoViewer(activity, CALLER_IDENTIFIER);
                    } else {
                        // Removes a failed download so the exists() check above fails on the next
                        // tap and the download is retried rather than a broken file being played.
                        mediaFile.delete();
                    }
                }
            }.doExecute();
            // Set only after the download has been started, and cleared again in
            // onServiceFinished.
            album.setDownloadingVideo(true);
            albumListAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			DEAlbum      album      = (DEAlbum) listViewAlbum.getItemAtPosition(position);

            // A substring test, so for example "video/mp4" selects the video path; a null MIME
            // type throws here and is reported by the catch below.
            if(album.getMimeType().contains("video")) {
                openVideo(album);
            } else {
                album.getImage().showInImageViewer(DEAlbumListView.this, "com.zalrato.parents.unificado");
            }
		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onItemClick", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
		
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) { 

	}


	@Override
	public void onServiceCancel(final DEServiceCaller serviceCaller) { 

	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) { 
		DEServiceResponse servicesResponse = null;
		
		try {
			    // With a null caller the response stays null and nothing else happens.
			    if(serviceCaller != null) {
			    	servicesResponse = serviceCaller.getServiceResponse();
			    }

				if(servicesResponse != null && servicesResponse.isResponseOk()) {
					
					if(serviceCaller instanceof DEServiceCallerURLImageGet) {
						
						DEServiceCallerURLImageGet imageGet = (DEServiceCallerURLImageGet) serviceCaller;
						// The image is saved before notifyDataSetChanged, so the redrawn row can
						// show it.
						imageGet.getImage().saveImage();
						albumListAdapter.notifyDataSetChanged();
					
					}
				}

		} catch (Exception er) {
			new DEBug(getClass().getSimpleName(), "onServiceFinish", er).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, er);
		}
	}
	
	private void doInitFragments() throws Exception {


	}
	

	private void doInitControls() throws Exception { 
		
		java.lang.String json = null;
		
		JSONObject jsonObjAlbum = null;
		JSONSafe jsonSafeAlbum = null;
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		Intent intent = getIntent();
		
		setTitle(intent.getStringExtra("postTitle"));
		
		albumListAdapter = new DEAlbumListAdapter(this);
		listViewAlbum = (ListView) findViewById(R.id.album_list);
		listViewAlbum.setAdapter(albumListAdapter);
				
		listViewAlbum.setOnItemClickListener(this);
		
		json = intent.getStringExtra("albumFiles");
     
		// A missing or malformed "albumFiles" extra throws here, and onCreate reports the error
		// instead of showing the list.
		JSONArray array = new JSONArray(json);
				
		for (int i = 0; i < array.length(); i++) {
		
			jsonObjAlbum   = array.getJSONObject(i);
			jsonSafeAlbum  = new JSONSafe(jsonObjAlbum);
			
			// Cover page images are not listed in the album
			if(!jsonSafeAlbum.getBoolean("isCoverPageImage")) {

			    DEAlbum item = new DEAlbum();
			    
			    item.setThumbnailURL(jsonSafeAlbum.getString("thumbnailURL"));
			    item.setMediaURL(jsonSafeAlbum.getString("mediaURL"));
			    item.setMimeType(jsonSafeAlbum.getString("mimeType"));
			    // Always false here, because flagged cover images were filtered out above.
			    item.setCoverPageImage(false);
			    	    
			    albumListAdapter.addAlbumList(item);
			}
		}
	}
		
	private void doPostSavedInstance(Bundle outState) throws Exception {
		CharSequence      titleValue             = null;
		
		titleValue = getTitle();
		
		// An absent title is stored as null, so the restore step below sets a null title.
		outState.putString("title", titleValue != null ? titleValue.toString() : null);
	}
	
	
	private void doLoadSavedInstance(Bundle savedInstance) throws Exception {
		
		if(savedInstance != null) {
			setTitle(savedInstance.getString("title"));
		}
		
	}

}
