/*
 * Plays one video ad full screen and reports its progress. The ad's data and a rewarded flag
 * arrive as intent extras, and the player is only built once the surface exists. When preparation
 * finishes, playback starts and a one-second timer begins. Each timer tick updates the countdown,
 * sends quartile tracking and, once the skip time passes, shows the close button and grants any
 * reward. Tracking and impression hits go out through a Retrofit service. Lifecycle events go to
 * in-app listeners as local broadcasts on one action, with an integer event type.
 */
package com.fentavio.ads.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentavio.ads.R;
import com.fentavio.ads.api.AdServerService;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.data.Video;
import com.fentavio.ads.logging.ASLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements SurfaceHolder.Callback because the MediaPlayer needs a display surface before it can
 * be prepared. The timer thread and the UI thread both touch mediaPlayer and the flags below.
 */
public class VideoAdActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    //use DEFAULT_SKIP_TIME_MS value if skip time not set by video data or sdk config
    private static final int DEFAULT_SKIP_TIME_MS = 15000;

    /**
     * Read from the intent. It selects the reward path for the close button, the skip dialog and
     * the completion flow.
     */
    private boolean isRewarded = false;
    /**
     * Starts false and only becomes true through setSkippable, once playback passes skipTime. It
     * then gates the close button and whether completion still grants the reward.
     */
    private boolean isSkippable = false;
    /**
     * Milliseconds, compared against MediaPlayer.getCurrentPosition on each timer tick.
     */
    private int skipTime;

    /**
     * Milliseconds, taken from the ad data rather than the player. While it is 0 the timer ticks
     * do nothing.
     */
    private int videoDuration;

    //Surface View
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    //Buttons
    private ImageView videoCloseBtn;
    private ImageView volumeBtn;
    private ImageView videoToggleBtn;

    //Video Player
    private MediaPlayer mediaPlayer;
    private boolean isMuted = false;
    /**
     * Lets a recreated surface just reattach the existing player instead of setting the data
     * source again.
     */
    boolean surfaceCreated = false;
    /**
     * Captured in onPause so onResume only restarts a video that was actually playing, and not one
     * the user paused.
     */
    boolean isPlayingBeforePause = false;

    //Timer
    private TextView timerTextView;
    private Timer timer;

    //Tracking Boolean Operations
    private boolean isFirstQuartileEventSend = false;
    private boolean isMidPointEventSend = false;
    private boolean isThirdQuartileEventSend = false;
    private boolean isVideoCompleteEventSend = false;

    /**
     * Guards against sending the impression twice, since rendering-start info can arrive more than
     * once.
     */
    private boolean impressionSent = false;

    /**
     * Must be present: setSkipTime, playback and all tracking read from it without a null check.
     */
    private Video videoAdDataObject;

    //AdServerService
    private AdServerService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_ad);

        //We must need video data object non-null
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without a "VIDEO_DATA_OBJECT" extra this stays null, and setSkipTime below fails on
            // it.
            videoAdDataObject = (Video) bundle.getSerializable("VIDEO_DATA_OBJECT");
            isRewarded = bundle.getBoolean("IS_REWARDED");
        }

        //Set skip time from video data object, from sdk config or static default skip time
        setSkipTime();

        //Map views
        surfaceView = findViewById(R.id.surfaceView);
        videoCloseBtn = findViewById(R.id.video_close_btn);
        timerTextView = findViewById(R.id.timer_textview);
        volumeBtn = findViewById(R.id.volume_btn);
        videoToggleBtn = findViewById(R.id.video_toggle_btn);

        //Set event listeners
        surfaceHolder = surfaceView.getHolder();
        // Playback setup waits for surfaceCreated, so nothing plays until the surface exists.
        surfaceHolder.addCallback(this);

        videoCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ASLog.d("Video Close Button Clicked");
                onSkipButtonClicked();
            }
        });

        volumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVolumeButton();
            }
        });

        videoToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null)
                    toggleVideoPlay();
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ASLog.d("Surface View Clicked");
                // Refreshes the icon from the live playing state before showing it, so the button
                // offers the right action.
                setVideoToggleBtnSource();
                toggleVisibilityOfPlayButton();
            }
        });

        //if non rewarded video and not skippable hide skip button
        if (!isRewarded && !isSkippable) {
            videoCloseBtn.setVisibility(View.GONE);
        }

        //Set timer textview background alpha
        Drawable timerTextViewBackground = timerTextView.getBackground();
        // 127 out of 255 gives roughly half-transparent countdown backing.
        timerTextViewBackground.setAlpha(127);

        //Initialize ad server service
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://adserver.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Every tracking and impression call in this class goes through this service.
        service = retrofit.create(AdServerService.class);
    }

    /**
     * Picks the first positive value from three sources. For example, a video skip time of 0 with
     * a config that returns 0 falls through to 15000 ms.
     */
    private void setSkipTime() {
        //get skip time from video data object
        skipTime = videoAdDataObject.getSkipTime();
        // The config is only consulted when the ad data gives no positive time, and only if the
        // SDK instance and its config exist.
        if (skipTime <= 0 && MobileAds.getInstance() != null && MobileAds.getInstance().getConf() != null) {
            if (isRewarded) {
                //get default reward time from sdk config
                skipTime = MobileAds.getInstance().getConf().getVideoDefaultRewardTime();
            } else {
                //get default skip time from sdk config
                skipTime = MobileAds.getInstance().getConf().getVideoDefaultSkipTime();
            }
        }
        if (skipTime <= 0) {
            //if sdk object return null/0 use static default skip time
            skipTime = DEFAULT_SKIP_TIME_MS;
        }
        ASLog.d("Video skip time set to " + skipTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position above 0 means playback had begun. Before preparation there is nothing to
        // resume, and onPrepared starts the video itself.
        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0 && isPlayingBeforePause)
            resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null)
            isPlayingBeforePause = mediaPlayer.isPlaying();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both release methods null their field, so running them again after completion or a skip
        // does nothing.
        releaseMediaPlayer();
        releaseTimer();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rules as the close button. For a non-rewarded ad it closes at
        // once, even while the button is hidden.
        onSkipButtonClicked();
    }


    private void sendClosedMessage() {
        ASLog.d("Sending Closed Message");
        Intent intent = new Intent("REWARDED_VIDEO_EVENT");
        intent.putExtra("REWARDED_VIDEO_EVENT_TYPE", RewardedVideoAd.CLOSED_EVENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void setVideoToggleBtnSource() {
        // Callers must ensure mediaPlayer is not null. The surface click listener calls this
        // without a check.
        if (mediaPlayer.isPlaying())
            videoToggleBtn.setImageResource(R.drawable.pause);
        else
            videoToggleBtn.setImageResource(R.drawable.play);
    }

    private void releaseAd() {
        ASLog.d("Releasing Ad");
        // Only requests closing. Callers that broadcast after this still run to the end.
        finish();
    }

    private void toggleVolumeButton() {
        ASLog.d("Toggling Volume Button");
        if (mediaPlayer != null) {
            if (isMuted) {
                // Sets left and right channels together: 1.0 is full volume and 0.0 is silent.
                mediaPlayer.setVolume(1.0f, 1.0f);
                isMuted = false;
                volumeBtn.setImageResource(R.drawable.volume_on);
            } else {
                mediaPlayer.setVolume(0.0f, 0.0f);
                isMuted = true;
                volumeBtn.setImageResource(R.drawable.volume_off);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Runs when the surface is recreated, for example after returning to the activity. Only
        // the new holder is attached, because the player already holds its data source.
        if (surfaceCreated) {
            ASLog.d("Surface Already Created");
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            return;
        }

        ASLog.d("Surface Created");
        surfaceCreated = true;

        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        mediaPlayer.setDisplay(surfaceHolder);

        try {
            //get video media url
            mediaPlayer.setDataSource(videoAdDataObject.getMediaURL());

            ASLog.d("Preparing video player");
            // Preparation is asynchronous; onPrepared starts playback when it finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    ASLog.d("onBufferingUpdate : " + percent);
                    // Reaching 100 percent is only logged; playback does not wait for it.
                    if (percent == 100) {
                        ASLog.d("Video buffering completed!");
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Natural end of the video: tracking, completed and reward events, then
                    // closing.
                    onVideoCompleted();
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            ASLog.d("Info Received : Buffering start");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            ASLog.d("Info Received : Buffering end");
                            break;

                        case MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                            ASLog.d("Info Received : Network bandwidth");
                            break;

                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            ASLog.d("Info Received : Video rendering start");
                            // The impression counts from the first rendered frame, not from
                            // preparation, and sendImpressionEvent keeps it to one hit.
                            sendImpressionEvent();
                            break;

                        default:
                            ASLog.d("Info Received : " + what + " " + extra);
                            break;
                    }
                    // Returning false leaves the info unhandled, so the default player behaviour
                    // still applies.
                    return false;
                }
            });
        } catch (IOException e) {
            // On failure the player is never prepared, so no timer, events or countdown follow.
            e.printStackTrace();
        }

        ASLog.d("Surface Created Done");
    }

    /**
     * Order matters here. The complete-tracking call is sent before the player and timer are
     * released, and the completed and rewarded broadcasts go out before the activity finishes.
     * The reward goes out here only for a rewarded video that the timer has not rewarded yet.
     */
    private void onVideoCompleted() {
        ASLog.d("Video completed");
        sendVideoCompleteTrackingEvent();
        releaseMediaPlayer();
        releaseTimer();

        sendVideoCompletedEvent();

        if (isRewarded && !isSkippable)
            sendRewardedEvent();
        releaseAd();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        ASLog.d("Video prepared");

        //play video instantly after video ready to play
        mediaPlayer.start();

        //resize video view
        resizeSurfaceView();

        //get video duration
        videoDuration = (int) (1000 * videoAdDataObject.getDuration());
        ASLog.d("Video duration is " + videoDuration);

        startTimer();

        sendVideoStartedEvent();
    }

    /**
     * Scales the surface to fill one screen axis while keeping the video's aspect ratio.
     */
    private void resizeSurfaceView() {
        //Resize video to full screen proportion and center.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        ASLog.d("Video size width : " + videoWidth + " height : " + videoHeight);
        float videoProportion = (float) videoWidth / videoHeight;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        float screenProportion = (float) screenWidth / screenHeight;

        //Get SurfaceView layout
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

        // A video wider than the screen fills the width. For example, 1920x1080 (1.78) on a
        // 1080x1920 screen (0.5625) becomes 1080 wide by 607 high. Otherwise it fills the height.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = screenHeight;
        }
        surfaceView.setLayoutParams(lp);
    }

    //On Skip Button Clicked Logic
    public void onSkipButtonClicked() {
        ASLog.d("Skip Button Clicked");
        if (isRewarded) {

            if (isSkippable) {
                //video is skippable, finish activity
                releaseMediaPlayer();
                releaseTimer();
                sendVideoCompletedEvent();
                releaseAd();
            } else {
                //not skippable, pause video, show dialog;
                pauseVideo();
                showVideoSkipDialog();
            }
        } else {
            //Not rewarded, finish activity and send ad closed event
            skipVideo();
        }
    }

    /**
     * Chooses the direction from the current visibility, which the fade-out only changes to GONE
     * when its animation ends.
     */
    private void toggleVisibilityOfPlayButton() {
        if (videoToggleBtn.getVisibility() == View.VISIBLE) {
            //fade out current play btn
            fadeOutPlayButton(false);

        } else {
            //fade in current play btn
            fadeInPlayButton(false);
        }
    }

    private void fadeInPlayButton(boolean withDelay) {
        ASLog.d("Fading In Play Button");

        // Made visible before animating so the fade from 0 to 1 is drawn. setFillAfter keeps the
        // final full alpha.
        videoToggleBtn.setVisibility(View.VISIBLE);
        AlphaAnimation transitionAnimation = new AlphaAnimation(0.0f, 1.0f);
        transitionAnimation.setDuration(250);
        transitionAnimation.setFillAfter(true);

        // A 1000 ms start offset leaves the button on screen for a second before the animation
        // runs.
        if (withDelay)
            transitionAnimation.setStartOffset(1000);

        transitionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoToggleBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        videoToggleBtn.startAnimation(transitionAnimation);
    }

    private void fadeOutPlayButton(boolean withDelay) {
        ASLog.d("Fading Out Play Button");

        AlphaAnimation transitionAnimation = new AlphaAnimation(1.0f, 0.0f);
        transitionAnimation.setDuration(250);

        if (withDelay)
            transitionAnimation.setStartOffset(1000);

        transitionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is only made GONE after the fade-out ends. toggleVisibilityOfPlayButton
                // reads this visibility to pick the next direction.
                videoToggleBtn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        videoToggleBtn.startAnimation(transitionAnimation);
    }

    /**
     * Shown only for a rewarded ad that is not yet skippable. Closing forfeits the reward, while
     * resuming or cancelling continues playback.
     */
    private void showVideoSkipDialog() {
        ASLog.d("Showing Video Skip Dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.close_video_title)
                .setMessage(R.string.losing_reward)
                .setPositiveButton(R.string.resume_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        resumeVideo();
                    }
                })
                .setNegativeButton(R.string.close_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // skipVideo sends only the ad-closed event, so no reward or completed
                        // event goes out on this path.
                        skipVideo();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        resumeVideo();
                    }
                });

        builder.show();
    }

    private void toggleVideoPlay() {
        ASLog.d("Toggling Video Play");
        // Callers check that mediaPlayer is not null before calling this.
        if (mediaPlayer.isPlaying())
            pauseVideo();
        else
            resumeVideo();
    }

    public void pauseVideo() {
        ASLog.d("Pausing Video");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // The icon switches to play, the action now available.
            videoToggleBtn.setImageResource(R.drawable.play);
        }
    }


    public void resumeVideo() {
        ASLog.d("Resuming Video");
        if (mediaPlayer != null) {
            mediaPlayer.start();
            videoToggleBtn.setImageResource(R.drawable.pause);
            // Fades the control out one second after resuming so it does not cover the video.
            fadeOutPlayButton(true);
        }
    }

    /**
     * Used for closing early: the player and timer are released before finishing, then listeners
     * get the ad-closed event.
     */
    public void skipVideo() {
        ASLog.d("Skipping Video");
        releaseMediaPlayer();
        releaseTimer();
        releaseAd();
        sendAdClosedEvent();
    }

    private void startTimer() {
        ASLog.d("Starting Timer");
        // A fresh Timer replaces the field. releaseTimer cancels whichever timer is current.
        timer = new Timer();

        // TimerTask runs on the Timer's own thread, so UI changes go through runOnUiThread in
        // updateTimer and setSkippable.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (videoDuration > 0 && mediaPlayer != null) {
                    try {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        // Remaining milliseconds, e.g. 30000 - 15300 = 14700.
                        updateTimer(videoDuration - currentPosition);

                        //Sending quartile events
                        sendEventsIfNeed(currentPosition);

                        //check for, if skip check needed
                        if (!isSkippable && currentPosition > skipTime) {
                            setSkippable(true);
                            //Check if ad rewardable
                            if (isRewarded) {
                                //send rewarded event
                                sendRewardedEvent();
                            }
                        }

                    } catch (Exception ex) {
                    }

                }
            }
        }, 0, 1000);
    }

    /**
     * Integer percentage. At 30000 ms duration, 7600 ms gives 25 (not past 25) and 7800 ms gives
     * 26, which sends first quartile.
     */
    private void sendEventsIfNeed(int currentPosition) {
        if (currentPosition * 100 / videoDuration > 25 && !isFirstQuartileEventSend) {
            sendFirstQuartileTrackingEvent();
        }
        else if (currentPosition * 100 / videoDuration > 50 && !isMidPointEventSend) {
            sendMidPointTrackingEvent();
        }
        else if (currentPosition * 100 / videoDuration > 75 && !isThirdQuartileEventSend) {
            sendThirdQuartileTrackingEvent();
        }
    }

    private void releaseTimer() {
        ASLog.d("Releasing Timer");
        if (timer != null) {
            timer.cancel();
            // Nulled so later calls from onDestroy or completion do nothing.
            timer = null;
        }
    }

    /**
     * Sets the flag on the calling timer thread while the button change waits for the UI thread.
     */
    private void setSkippable(final boolean skippable) {

        isSkippable = skippable;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //if skipped show skip btn
                if (skippable)
                    videoCloseBtn.setVisibility(View.VISIBLE);
                else if (!isRewarded)
                    videoCloseBtn.setVisibility(View.GONE);
            }
        });
    }

    private void updateTimer(final int timeLeft) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Truncates to whole seconds: 14700 ms shows 14.
                int timeLeftSeconds = timeLeft / 1000;
                // A remainder under a full second, including small negatives like -500, shows as 1
                // instead of 0. Values of -1000 or below leave the text unchanged.
                if (timeLeftSeconds == 0)
                    timeLeftSeconds = 1;
                if (timeLeftSeconds > 0) {
                    if (timerTextView.getVisibility() != View.VISIBLE) {
                        timerTextView.setVisibility(View.VISIBLE);
                    }
                    // The plural resource picks the singular or plural form from the count.
                    timerTextView.setText(getResources().getQuantityString(R.plurals.seconds_remaining, timeLeftSeconds, timeLeftSeconds));
                }
            }
        });
    }


    private void releaseMediaPlayer() {
        ASLog.d("Releasing Media Player");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so the timer tick, pause and resume all skip a released player.
            mediaPlayer = null;
        }
    }

    private void sendFirstQuartileTrackingEvent() {

        ASLog.d("Send First Quartile Tracking Event");
        // Flagged before sending so the next tick moves to the midpoint check even if the request
        // fails.
        isFirstQuartileEventSend = true;

        //send first quartile tracking
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getFirstQuartile());
    }

    private void sendMidPointTrackingEvent() {

        ASLog.d("Send Mid Point Tracking Event");
        isMidPointEventSend = true;

        //send mid point tracking
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getMidPoint());

    }

    private void sendThirdQuartileTrackingEvent() {

        ASLog.d("Send Third Quartile Tracking Event");
        isThirdQuartileEventSend = true;

        //send third point tracking
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getThirdQuartile());

    }


    private void sendVideoCompleteTrackingEvent() {

        ASLog.d("Send Video Complete Tracking Event");
        isVideoCompleteEventSend = true;

        //send video complete tracking
        sendVideoTrackingEvent(videoAdDataObject.getTracking().getComplete());
    }

    /**
     * Fire-and-forget: the outcome is only logged, with no retry, and the flags stay set either
     * way.
     */
    private void sendVideoTrackingEvent(String trackingURL) {

        //check tracking url validitiy
        if (trackingURL == null || trackingURL.isEmpty()) {
            ASLog.e("Invalid Video Tracking URL");
            return;
        }

        //send tracking event
        Call<ResponseBody> call = service.sendVideoTrackingEvent(trackingURL);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ASLog.d("Video Tracking Sent Event Successfully! ");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ASLog.e("Failed to Sent Impression Event!");
            }
        });
    }

    private void sendImpressionEvent() {

        String impressionURL = videoAdDataObject.getImpressionURL();

        //check impression url validity and send impressionSent true
        if (impressionURL != null && !impressionSent) {

            ASLog.d("Sending Impression Event to Ad Network...");
            impressionSent = true;

            //send impression event
            Call<ResponseBody> call = service.sendImpression(impressionURL);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ASLog.d("Impression Event Sent Successfully!");
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ASLog.e("Failed to Sent Impression Event!");
                }
            });

        }
    }

    private void sendRewardedEvent() {
        ASLog.d("Sending Rewarded Event");
        sendEvent(RewardedVideoAd.REWARDED_EVENT);
    }

    private void sendVideoStartedEvent() {
        ASLog.d("Sending Video Started Event");
        sendEvent(RewardedVideoAd.VIDEO_STARTED_EVENT);
    }

    private void sendAdClosedEvent() {
        ASLog.d("Sending Ad Closed Event");
        sendEvent(RewardedVideoAd.AD_CLOSED_EVENT);
    }

    private void sendVideoCompletedEvent() {
        ASLog.d("Sending Video Completed Event");
        sendEvent(RewardedVideoAd.VIDEO_COMPLETED_EVENT);
    }

    /**
     * Broadcasts only inside this app on the "REWARDED_VIDEO_EVENT" action. Receivers tell events
     * apart by the integer extra.
     */
    private void sendEvent(int eventType) {
        Intent intent = new Intent("REWARDED_VIDEO_EVENT");
        intent.putExtra("REWARDED_VIDEO_EVENT_TYPE", eventType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
