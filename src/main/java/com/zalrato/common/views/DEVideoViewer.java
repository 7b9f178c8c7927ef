/*
 * Plays one video full screen and lets the user replay it or confirm it. Playback starts as soon
 * as the screen is created, with the play and confirm buttons hidden. The completion listener
 * shows both buttons again. Play rewinds and hides them, and confirm returns RESULT_OK to the
 * caller.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.zalrato.common.R;

/** 
	Tela para mostrar vídeos salvos no storage do aparelho, recebendo o caminho
	completo do arquivo no extra "filePath".
**/
public class DEVideoViewer  extends Activity {	
	
	VideoView 															videoViewer ;
	Button 																playButton;
	Button 																confirmButton;
	
	
	@Override
	protected
	void onCreate( Bundle b)
	{

		final Activity activity=this;
        
		setContentView(R.layout.view_video_viewer);
		
		if (getActionBar()!=null) {
			getActionBar().hide();
		}
		
	    String filePath = getIntent().getExtras().getString("filePath");
       
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                // After completion the position is at the end, so it rewinds to zero before
                // starting again.
                videoViewer.seekTo(0);
                videoViewer.start();
                showButtons(false);
            }
        });

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	// Setting RESULT_OK before onBackPressed finishes the screen, so the caller
            	// receives OK and not the default cancelled result.
            	activity.setResult(Activity.RESULT_OK); 					
				activity.onBackPressed() ;
            }
        });

        
        // This must follow both findViewById calls because showButtons touches both buttons; it
        // keeps them hidden while the first playback runs.
        showButtons(false);        

        videoViewer = (VideoView) findViewById(R.id.video_viewer);
		videoViewer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				showButtons(true);
			}
		});
		
		// If setting the path or starting playback throws, the screen closes with no result set,
		// which the caller sees as cancelled.
		try {
			videoViewer.setVideoPath(filePath);
			videoViewer.start() ;
		} catch (Exception e) {
			finish() ;
			e.printStackTrace();
		}

		super.onCreate(b);
					
	}	
	
	
    public void showButtons(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        playButton.setVisibility(visibility);
        confirmButton.setVisibility(visibility);
    }
	
	
	
	@Override
	protected
	void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
