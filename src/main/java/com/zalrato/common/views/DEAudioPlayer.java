/*
 * Plays an audio Uri through a MediaPlayer and moves a cursor view along a bar to show progress.
 * play works as a toggle: it pauses a running player, resumes a paused one, or creates, prepares
 * and starts a new one, then starts the polling in nextUpdate. While playing, nextUpdate schedules
 * itself again and moves the cursor forward. Once playback stops within 50 ms of the end, it puts
 * the cursor back, shows the play icon and releases the player. The view fields are filled only
 * when the context is an Activity, so playback needs an Activity host.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrato.common.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DEAudioPlayer extends LinearLayout {
    MediaPlayer mediaPlayer;
    ImageView playPauseImg;
    /**
     * Highest playback position in ms seen while polling, so the cursor never moves back when
     * getCurrentPosition reports a smaller value.
     */
    int position;
    /**
     * Moved by its left margin across the width of durationBar.
     */
    View cursor;
    View durationBar;
    public DEAudioPlayer(Context context) {
        super(context);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DEAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();
        if(context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflates the row as children of this view, so the findViewById calls below can
                // find its views.
                inflater.inflate(R.layout.row_audio_player, this);
                // With any other context the three view fields stay null, so play, reset and
                // nextUpdate need an Activity host.
                if (context instanceof Activity) {
                    playPauseImg = (ImageView) findViewById(R.id.playPause);
                    cursor = findViewById(R.id.cursor);
                    durationBar = findViewById(R.id.durationBar);
                }
            }
        }
    }

    /**
     * Sets the cursor's left margin to the free track width (bar minus cursor) times
     * current/duration. The long cast keeps the product from overflowing int before the division.
     * Example: bar 500 px, cursor 20 px, current 30000, duration 120000 gives 480 * 30000 / 120000
     * = 120 px. duration must not be zero, because integer division by zero throws.
     */
    private void updateDisplay(int current, int duration){

        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) cursor.getLayoutParams();
        params.setMargins( (int) ((long) (durationBar.getMeasuredWidth() - cursor.getMeasuredWidth()) * current / duration), 0, 0, 0);
        cursor.setLayoutParams(params);
    }

    /**
     * Polls playback every 50 ms while playing by scheduling itself again. Each poll uses a new
     * Timer that is cancelled once its task runs. The context must be an Activity, because the UI
     * work is posted through runOnUiThread.
     */
    public void nextUpdate(){
        final Activity activity = (Activity)DEAudioPlayer.this.getContext();
        if(DEAudioPlayer.this.mediaPlayer != null) {
            if (DEAudioPlayer.this.mediaPlayer.isPlaying()) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A new Timer is made on each call, so cancelling here ends this one's
                        // thread after its single run.
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // reset or the end-of-track branch may already have released the
                                // player before this runnable reaches the UI thread.
                                if (DEAudioPlayer.this.mediaPlayer == null) return;
                                DEAudioPlayer.this.playPauseImg.setImageResource(R.drawable.ic_pause_black);
                                int newPosition = DEAudioPlayer.this.mediaPlayer.getCurrentPosition();
                                // Keeps the larger of the stored and reported positions, so the
                                // cursor only moves forward.
                                DEAudioPlayer.this.position = DEAudioPlayer.this.position >= newPosition?DEAudioPlayer.this.position:newPosition;
                                updateDisplay(DEAudioPlayer.this.position, DEAudioPlayer.this.mediaPlayer.getDuration());
                            }
                        });
                        // Schedules the next poll from the timer thread; the chain ends once the
                        // player is null or not playing.
                        nextUpdate();
                    }
                }, 50);
            } else {
                // A stopped player within 50 ms of its duration counts as finished. A pause
                // earlier in the track falls through and keeps the player for play to resume.
                if (DEAudioPlayer.this.mediaPlayer.getCurrentPosition() + 50 >= DEAudioPlayer.this.mediaPlayer.getDuration()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DEAudioPlayer.this.mediaPlayer == null) return;
                            DEAudioPlayer.this.playPauseImg.setImageResource(R.drawable.ic_play_arrow_black);
                            DEAudioPlayer.this.position = 0;
                            updateDisplay(DEAudioPlayer.this.position, DEAudioPlayer.this.mediaPlayer.getDuration());
                            DEAudioPlayer.this.mediaPlayer.release();
                            DEAudioPlayer.this.mediaPlayer = null;
                        }
                    });
                }
            }
        }

    }

    public void reset(){
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
            playPauseImg.setImageResource(R.drawable.ic_play_arrow_black);
            // With current 0 the margin is 0 whatever the duration, so this just puts the cursor
            // at the start.
            updateDisplay(0, 100);
        }
    }
    public void play(Context context, Uri uri){
        try {
            if (this.mediaPlayer != null){
                // A tap while playing pauses and returns without polling; the next call resumes
                // from the same player.
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    return;
                }
            }else{
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(context, uri);
                // prepare is synchronous, so start below can follow at once.
                this.mediaPlayer.prepare();
            }
            // Reached both for a new player and for resuming a paused one.
            mediaPlayer.start();
            nextUpdate();

        } catch (IOException e){
            // Releases a player that failed to set up, so the next play call builds a new one.
            if(this.mediaPlayer!= null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
            e.printStackTrace();
        }
    }
}
