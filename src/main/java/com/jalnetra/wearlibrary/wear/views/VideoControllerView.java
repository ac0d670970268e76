/*
 * Overlays video playback controls on a wearable screen and forwards the user's choices to a
 * Player callback interface. Tapping the view toggles a control panel that hides itself after 2 s,
 * and a separate volume panel drives Player.setVolume. Before the panel appears, updateState reads
 * the player's paused, playing and finished flags to choose which buttons show, and fills in the
 * seek bar and time labels. The seek bar is read as a percentage of the duration, and times are
 * treated as milliseconds. The Player comes from setPlayer, and until then updateState leaves the
 * controls unchanged.
 */
package com.jalnetra.wearlibrary.wear.views;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.wear.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.util.Vibration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoControllerView extends WearLinearLayout {
	
	/**
	 * Callbacks this view reads for state and calls for commands. Times are in milliseconds, since
	 * toTimeString formats them as a Date.
	 */
	public static interface Player {
		
		boolean isPlaying();
		boolean isPaused();
		boolean isFinished();
		int getVolume();
		long getCurrentTime();
		long getDuration();
		void setVolume(int volume);
		void resume();
		void pause();
		void replay();
		void seek(long timeMills);
		
	}

	private Player player;
	/**
	 * The button panel; the tap handler and updateState toggle and refresh it.
	 */
	private View controllsView;
	/**
	 * The volume slider panel, shown in place of the button panel, never alongside it.
	 */
	private View volumeView;

	public VideoControllerView(Context context) {
		super(context);
		init();
	}

	public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init();
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		init();
    }

    /**
     * isWatchPlayer chooses which of the two volume-settings buttons is visible, so exactly one of
     * them shows.
     */
    public void setPlayer(Player player, boolean isWatchPlayer) {
    	this.player = player;
		findViewById(R.id.videoControllerVolumeSettingsButton).setVisibility(isWatchPlayer ? View.VISIBLE : View.GONE);
    	findViewById(R.id.videoControllerVolumeSettingsDummyButton).setVisibility(isWatchPlayer ? View.GONE : View.VISIBLE);
	}

    private void init() {
    	// The layout is inflated without a parent and then added with MATCH_PARENT, so it fills
    	// this view.
    	View view = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, null);
    	addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	
    	this.controllsView = view.findViewById(R.id.videoControllerPanel);
    	// This is looked up on this view rather than on the inflated one, which works because the
    	// inflated view has already been added.
    	this.volumeView = findViewById(R.id.videoControllerVolumePanel);
    	
    	controllsView.setVisibility(View.GONE);
    	
    	// A single shared instance, so removeCallbacks can cancel a pending hide. Each reveal
    	// cancels before it reposts, so repeated taps restart the 2 s timer instead of stacking
    	// hides.
    	final Runnable hideControllerRunnable = new Runnable() {
			@Override
			public void run() {
		    	controllsView.setVisibility(View.GONE);
			}
		};
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controllsView.getVisibility() == View.VISIBLE) {
					controllsView.setVisibility(View.GONE);
				} else {
					// The state is refreshed before showing, so the visible buttons match the
					// player as it is now.
					updateState();
					controllsView.setVisibility(View.VISIBLE);
					removeCallbacks(hideControllerRunnable);
					postDelayed(hideControllerRunnable, 2000);
				}
			}
		});
		
		volumeView.setVisibility(View.GONE);
		final SeekBar volumeBar = (SeekBar) findViewById(R.id.videoControllerVolumeBar);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					player.setVolume(progress);
				}
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		volumeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volumeView.setVisibility(View.GONE);
			}
		});

    	
    	findViewById(R.id.videoControllerVolumeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibration.playTouchFeedback(getContext());
		    	controllsView.setVisibility(View.GONE);
		    	volumeView.setVisibility(View.VISIBLE);
		    	
		    	// The slider is synced to the player's volume each time the panel opens.
		    	volumeBar.setProgress(player.getVolume());
			}
		});
		findViewById(R.id.videoControllerVolumeSettingsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibration.playTouchFeedback(getContext());
				// Opens the system Bluetooth settings. FLAG_ACTIVITY_NEW_TASK lets startActivity
				// run from a context that is not an Activity.
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});


    	findViewById(R.id.videoControllerPlayButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibration.playTouchFeedback(getContext());
		    	controllsView.setVisibility(View.GONE);
				if (player != null) {
					player.resume();
				}
			}
		});
    	findViewById(R.id.videoControllerPauseButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibration.playTouchFeedback(getContext());
				// Cancelling the auto-hide keeps the controls visible while paused. The play and
				// pause buttons are swapped here directly, without asking the player for its
				// state.
				removeCallbacks(hideControllerRunnable);
		    	findViewById(R.id.videoControllerPlayButton).setVisibility(View.VISIBLE);
		    	findViewById(R.id.videoControllerPauseButton).setVisibility(View.GONE);
				if (player != null) {
					player.pause();
				}
			}
		});
    	findViewById(R.id.videoControllerRestartButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibration.playTouchFeedback(getContext());
		    	controllsView.setVisibility(View.GONE);
				if (player != null) {
					player.replay();
				}
			}
		});
    	
    	final SeekBar sb = (SeekBar)findViewById(R.id.videoControllerSeekBar);
    	sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
		    	controllsView.setVisibility(View.GONE);
		    	// The progress is converted back to milliseconds: a 90000 ms duration at progress
		    	// 40 seeks to 36000, then playback resumes.
		    	player.seek(player.getDuration() * sb.getProgress() / 100);
		    	player.resume();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
		    	// Stops the auto-hide, so the panel stays up during a drag.
		    	removeCallbacks(hideControllerRunnable);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The time label previews the target time while dragging. For example, progress 25
				// of 180000 ms shows 00:45.
				long time = progress * player.getDuration() / 100;
				TextView timeView = (TextView)findViewById(R.id.videoControllerTimeTextView);
				timeView.setText(toTimeString(time));
			}
		});
    	
	}
	
	/**
	 * Unlike a tap, this schedules no auto-hide, so the panel stays until hidden.
	 */
	public void showControls() {
		updateState();
		controllsView.setVisibility(View.VISIBLE);
		volumeView.setVisibility(View.GONE);
	}
	
	public void hideControlls() {
    	controllsView.setVisibility(View.GONE);
    	volumeView.setVisibility(View.GONE);
	}
	
	/**
	 * Play shows only when paused, pause only when playing, and restart only when finished. Volume
	 * is hidden once finished, and the seek row appears only when paused or playing.
	 */
	private void updateState() {
		if (player != null) {
			findViewById(R.id.videoControllerPlayButton).setVisibility(player.isPaused() ? View.VISIBLE : View.GONE);
			findViewById(R.id.videoControllerPauseButton).setVisibility(player.isPlaying() ? View.VISIBLE : View.GONE);
			findViewById(R.id.videoControllerRestartButton).setVisibility(player.isFinished() ? View.VISIBLE : View.GONE);
			findViewById(R.id.videoControllerVolumeButton).setVisibility(player.isFinished() ? View.GONE : View.VISIBLE);
			
			View sbl = findViewById(R.id.videoControllerSeekbarLayout);
			sbl.setVisibility((player.isPaused() || player.isPlaying()) ? View.VISIBLE : View.GONE);
			SeekBar sb = (SeekBar)findViewById(R.id.videoControllerSeekBar);
			
			// Multiplying before dividing keeps precision in integer math, and Math.max(1, …)
			// avoids dividing by zero when the duration is 0. For example, 45000 of 180000 ms
			// gives 25.
			int progress = (int)(100 * player.getCurrentTime() / Math.max(1, player.getDuration()));
			sb.setProgress(progress);
			
			TextView timeView = (TextView)findViewById(R.id.videoControllerTimeTextView);
			timeView.setText(toTimeString(player.getCurrentTime()));
			TextView durationView = (TextView)findViewById(R.id.videoControllerDurationTextView);
			durationView.setText(toTimeString(player.getDuration()));
		}
	}
	
	/**
	 * UTC stops the local offset from shifting the result. Hours are not shown, so minutes wrap:
	 * 3725000 ms formats as 02:05.
	 */
	private CharSequence toTimeString(long time) {
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(time);
		return format.format(date);
	}
	
	@Override
	protected void onApplyWatchLayout() {
		super.onApplyWatchLayout();
		if (isRoundWatch()) {
			// On round screens, the seek bar row gets extra dp margins, pushing it inward and
			// down.
			AndroidHelper.setLayoutMarginsDp(findViewById(R.id.videoControllerSeekbarLayout), 20, 55, 20, 0);
		}
	}

}
