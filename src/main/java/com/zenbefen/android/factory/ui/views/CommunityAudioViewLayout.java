/*
 * A compound view with an audio play button and a duration label. Clicks and pausePlayer turn into
 * handler messages, and each message sends a startService intent to AudioService with a "state"
 * extra, plus "url" when playing. The field state is shared by the handler and three broadcast
 * receivers; the receivers are registered in initView and report pause, stop, phone and completion
 * events back to this view. unregisterReceiver has to be called to release them.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;

public class CommunityAudioViewLayout extends FrameLayout {

	private Context context;
	/**
	 * These are handler message codes. The String field state holds "play", "playing", "pause",
	 * "stop", or empty or null when nothing has started.
	 */
	private static final int STATE_PLAY = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	private static final int STATE_STOP = 3;
	private String state;

	@InjectByName
	ImageView community_audio_btn;
	@InjectByName
	DDTextView community_audio_time;
	@InjectByName
	RelativeLayout community_audio_layout;

	private MediaStateBroadcastReceiver stateReceiver;
	private TelephoneBroadcastReceiver telReceiver;
	private CompleteBroadCastReceiver completeReceiver;
	/**
	 * startAnim loops these three frames at 500 ms each, which gives a 1.5 s cycle.
	 */
	private int[] res = { R.drawable.audio_player_one_icon,
			R.drawable.audio_player_two_icon, R.drawable.audio_player_three_icon };
	private AnimationDrawable animation;
	private String audioUrl;
	private IPlayCallBack playListener;

	public CommunityAudioViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CommunityAudioViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CommunityAudioViewLayout(Context context) {
		super(context);
		initView(context);
	}


	/**
	 * Stops the service outright, whereas a pause only sends it a "pause" intent.
	 */
	public void stopAudioService() {
		Intent audio_intent = new Intent(context, AudioService.class);
		context.stopService(audio_intent);
	}

	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.community_audio_layout, null);
		// Fields marked @InjectByName have to be filled here before setListener reads
		// community_audio_layout.
		Injection.init(this, view);
		setBackgroundColor(0xff404141);
		addView(view);
		// Registering here means that every instance needs a later unregisterReceiver call.
		registerReceiver();
		setListener();
	}


	/**
	 * A value of 0 keeps that dimension unchanged; for example, resetViewSize(200, 0) changes only
	 * the width. The cast requires RelativeLayout params.
	 */
	public void resetViewSize(int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) community_audio_layout.getLayoutParams();
		if (lp != null) {
			if (width != 0)
				lp.width = width;
			if (height != 0)
				lp.height = height;
			community_audio_layout.setLayoutParams(lp);
		}
	}

	public void startAnim() {
		// Each call builds a new AnimationDrawable and replaces the one held in the field, which
		// is the one the receivers stop.
		animation = new AnimationDrawable();
		for (int i = 0; i < res.length; i++) {
			animation.addFrame(context.getResources().getDrawable(res[i]), 500);
		}
		animation.setOneShot(false);
		community_audio_btn.setImageDrawable(animation);
		animation.start();
	}

	public void showPlayTime(String duration) {
		community_audio_time.setText(duration);
	}

	public void setTextColor() {
		community_audio_time.setTextColor(Color.parseColor("#999999"));
	}

	public TextView getTextTimeView() {
		return community_audio_time;
	}

	public void setAudioUrl(String audio_url) {
		this.audioUrl = audio_url;
	}

	private void setListener() {
		community_audio_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(audioUrl)) {
					// The callback receives this view's handler before this click's message is
					// queued.
					if (playListener != null) {
						playListener.playListener(handler);
					}
					// Empty or null state sends STATE_PLAY; play or playing sends STATE_PAUSE;
					// pause or stop sends STATE_PLAYING. Any other value shows a toast.
					if (TextUtils.isEmpty(state)) {
						handler.sendEmptyMessage(STATE_PLAY);
					} else if ("play".equals(state) || "playing".equals(state)) {
						handler.sendEmptyMessage(STATE_PAUSE);
					} else if ("pause".equals(state) || "stop".equals(state)) {
						handler.sendEmptyMessage(STATE_PLAYING);
					} else {
						DDToast.showToast(context, "请选择要播放的音频");
					}
				} else {
					DDToast.showToast(context, "播放地址不存在");
				}
			}
		});
	}

	/**
	 * Messages run one at a time on the thread that created the handler, so clicks and pausePlayer
	 * calls are applied in order.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// PLAY and PLAYING differ only in the "state" extra; both start the animation and send
			// the url.
			case STATE_PLAY:
				startAnim();
				Intent play_intent = new Intent(context, AudioService.class);
				play_intent.putExtra("state", "play");
				play_intent.putExtra("url", audioUrl);
				context.startService(play_intent);
				state = "play";
				break;
			case STATE_PLAYING:
				startAnim();
				Intent playing_intent = new Intent(context, AudioService.class);
				playing_intent.putExtra("state", "playing");
				playing_intent.putExtra("url", audioUrl);
				context.startService(playing_intent);
				state = "playing";
				break;
			// A pause intent carries no url.
			case STATE_PAUSE:
				Intent pause_intent = new Intent(context, AudioService.class);
				pause_intent.putExtra("state", "pause");
				context.startService(pause_intent);
				community_audio_btn.setImageResource(R.drawable.audio_player_icon);
				state = "pause";
				break;
			case STATE_STOP:
				Intent stop_intent = new Intent(context, AudioService.class);
				stop_intent.putExtra("state", "pause");
				context.startService(stop_intent);
				community_audio_btn.setImageResource(R.drawable.audio_player_icon);
				state = "pause";
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void pausePlayer() {
		// Goes through the handler, so the pause happens after the current message finishes, not
		// during this call.
		handler.sendEmptyMessage(STATE_PAUSE);
	}

	public void setPlayListener(IPlayCallBack playListener) {
		this.playListener = playListener;
	}

	/**
	 * The input is seconds as a decimal string, rounded to the nearest second. For example, "75.6"
	 * becomes 76 and is shown as 1'16". Empty input leaves the text as it is, and a parse error is
	 * caught and printed.
	 */
	public void setTimeText(String time) {
		try {
			if (!TextUtils.isEmpty(time)) {
				String vtime = getTime(Math
						.round(Double.parseDouble(time)));
				community_audio_time.setText(vtime);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Registers the receivers unless they are already registered (initView registers them), so
	 * one unregisterReceiver call releases them.
	 */
	public void registerReceiver() {
		// stateReceiver stands in for all three receivers, since they are always created together.
		if (stateReceiver != null) {
			return;
		}
		telReceiver = new TelephoneBroadcastReceiver();
		// Each action is the app's package name plus a suffix, so broadcasts from other packages
		// with the same suffix do not match.
		IntentFilter telfilter = new IntentFilter(context.getPackageName()
				+ ".telephone");
		Util.registerReceiverNotExported(context, telReceiver, telfilter);
		stateReceiver = new MediaStateBroadcastReceiver();
		IntentFilter stateFilter = new IntentFilter(context.getPackageName()
				+ ".media.state");
		Util.registerReceiverNotExported(context, stateReceiver, stateFilter);
		completeReceiver = new CompleteBroadCastReceiver();
		IntentFilter completeFilter = new IntentFilter(context.getPackageName()
				+ ".complete");
		Util.registerReceiverNotExported(context, completeReceiver, completeFilter);
	}

	/**
	 * When isBack is false the service is stopped. When it is true the service keeps playing, and
	 * a tip is shown if Wi-Fi is inactive and AudioService.playing is set.
	 */
	public void unregisterReceiver(boolean isBack) {
		if (telReceiver != null) {
			context.unregisterReceiver(telReceiver);
		}
		if (stateReceiver != null) {
			context.unregisterReceiver(stateReceiver);
		}
		if (completeReceiver != null) {
			context.unregisterReceiver(completeReceiver);
		}
		// Clearing the fields lets registerReceiver register again after this.
		telReceiver = null;
		stateReceiver = null;
		completeReceiver = null;
		if (!isBack) {
			Intent intent = new Intent(context, AudioService.class);
			context.stopService(intent);
		}else{
			if(!Util.isWifiActive(context)&&AudioService.playing){
				DDToast.showToast(context, R.string.audio_playing_tip);
			}
		}
	}

	private class MediaStateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// state takes whatever the broadcast carries, including null, which makes the next
			// click send STATE_PLAY.
			state = intent.getStringExtra("state");
			// A broadcast without a state changes no icon.
			if ("pause".equals(state)) {
				if (animation != null && animation.isRunning())
					animation.stop();
				community_audio_btn.setImageResource(R.drawable.audio_player_icon);
			}
			if ("playing".equals(state)) {
				startAnim();
			}
			if ("stop".equals(state)) {
				if (animation != null && animation.isRunning())
					animation.stop();
				community_audio_btn.setImageResource(R.drawable.audio_player_icon);
			}
		}
	}

	private class TelephoneBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the view paused and resets the icon without sending anything to AudioService.
			community_audio_btn.setImageResource(R.drawable.audio_player_icon);
			state = "pause";
		}

	}

	private class CompleteBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing state means the next click starts again from STATE_PLAY with the url.
			state = "";
			if (animation != null && animation.isRunning()) {
				animation.stop();
			}

			community_audio_btn.setImageResource(R.drawable.audio_player_icon);
			if(listener!=null){
				listener.onCompleteListener();
			}
		}
	}

	public void setAudioLayoutListener(AudioLayoutListener listener) {
		// Of this listener's two methods, only onCompleteListener is called in this class, from
		// CompleteBroadCastReceiver.
		this.listener = listener;
	}

	private AudioLayoutListener listener;

	public interface AudioLayoutListener {
		public void onProgressChangedListener(long currentTime);
		public void onCompleteListener();
	}

	public interface IPlayCallBack {
		public void playListener(Handler handler);
	}

	/**
	 * Under a minute the result is seconds followed by a double quote, for example 45 becomes 45".
	 * From a minute up, the minutes come first followed by a single quote, with no zero padding;
	 * for example, 125 becomes 2'5".
	 */
	private String getTime(long seconds) {
		String returntime = "";
		if (seconds == 0) {
			returntime = 0 + "\"";
		} else if (seconds < 60) {
			returntime = seconds + "\"";
		} else {
			long second = seconds % 60;
			long minute = seconds / 60;
			if (minute > 0) {
				returntime += minute + "'";
			}
			if (second >= 0) {
				returntime += second + "\"";
			}
		}
		return returntime;
	}
}
