/*
 * A compact audio player row that shows a name, a duration and a play/pause icon, and drives
 * AudioService through start-service intents rather than playing audio itself. Taps and play()
 * post message codes to an internal Handler, which sends the service a "state" extra and then
 * updates the icon and the local state string. Four receivers, registered by registerReceiver and
 * released by unregisterReceiver, feed the service's progress, phone interruptions, state changes
 * and completion back into the same state string, seekbar and icon. The setters also persist url,
 * name and time in AudioSharedPreference.
 */
package com.zenbefen.android.factory.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.community.base.AudioSharedPreference;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.AudioService;
import com.zenbefen.android.community.constants.SharedPreferenceService;
import com.zenbefen.android.community.util.Util;

public class NewAudioViewLayout extends RelativeLayout {
    private Context context;

    private String url;
    private TextView audioName, audioTime;
    private ImageView audioImg;
    private RelativeLayout audioNewLayout;
    private SeekBar audioSeekbar;

    /**
     * Holds the service-side state strings "play", "playing", "pause", "stop" or empty. The click
     * listener chooses the next command from it, and MediaStateBroadcastReceiver overwrites it
     * with what the service sends, so both sides must use the same spellings.
     */
    private String state;
    /**
     * These are message codes for the handler only, not values of state: 0 starts the url from
     * scratch, 1 resumes and 2 pauses.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;

    private MyProgressBroadCastReceiver progressReceiver;

    private TelephoneBroadcastReceiver telReceiver;

    private MediaStateBroadcastReceiver stateReceiver;

    private CompleteBroadCastReceiver completeReceiver;

    private boolean isFirst = true;
    private boolean isStop = false;
    /**
     * Preference keys: setUrl, setName, setTime and the progress receiver store the current
     * audio's url, name, time and percent under them.
     */
    public static String AUDIO_NAME = "audio_name";
    public static String AUDIO_URL = "audio_url";
    public static String AUDIO_TIME = "audio_time";
    public static String AUDIO_STATE = "audio_state";
    public static String AUDIO_ID = "audio_id";
    public static String AUDIO_CLOSE = "audio_close";
    public static String AUDIO_PROGRESS = "audio_progress";

    private AudioSharedPreference audioSharedPreference = null;
    private SharedPreferenceService mSharedPreferenceService = null;

    public NewAudioViewLayout(Context context) {
        super(context);
        audioSharedPreference = AudioSharedPreference.getInstance(context);
        init(context);
    }

    public NewAudioViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        audioSharedPreference = AudioSharedPreference.getInstance(context);
        init(context);
    }

    /**
     * The id is sent to the service as the "outLink" extra with every fresh play request, and the
     * preference service receives the program name in setName.
     */
    public NewAudioViewLayout(Context context, SharedPreferenceService mSharedPreferenceService, String id) {
        super(context);
        audioSharedPreference = AudioSharedPreference.getInstance(context);
        this.mSharedPreferenceService = mSharedPreferenceService;
        this.detail_id = id;

        init(context);
    }

    /**
     * Sets context before assignViews runs, because the image load inside it needs a context.
     */
    public void init(Context context) {

        this.context = context;

        // The layout is inflated without a parent and then added with addView, so its root becomes
        // a child of this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_new_audio, null);
        assignViews(view);
    }

    private void assignViews(View view) {


        audioNewLayout = (RelativeLayout) view.findViewById(R.id.audio_new_layout);
        audioImg = (ImageView) view.findViewById(R.id.audio_img);
        audioName = (TextView) view.findViewById(R.id.audio_name);
        audioTime = (TextView) view.findViewById(R.id.audio_time);
        audioSeekbar = (SeekBar) view.findViewById(R.id.audio_seekbar);
        // The seekbar starts hidden at zero; only showSeekbar reveals it, and play hides it again.
        audioSeekbar.setProgress(0);
        audioSeekbar.setVisibility(INVISIBLE);
        DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
        addView(view);

        initData();
    }

    public void initData() {

        // The seekbar is display-only: its position comes from the service's progress broadcasts,
        // not from user drags.
        audioSeekbar.setEnabled(false);
        audioNewLayout.setOnClickListener(new OnClickListener() {

            // Picks the next command from state. Empty or "stop" starts the url afresh, "play" or
            // "playing" pauses, "pause" resumes, and any other value shows the "choose audio"
            // toast. A missing url shows the "address missing" toast. For example, after
            // completion state is empty, so the next tap restarts from the beginning.
            @Override
            public void onClick(View v) {
                if (url != null && !TextUtils.isEmpty(url)) {
                    if (TextUtils.isEmpty(state)) {
                        handler.sendEmptyMessage(STATE_PLAY);

                    } else if (!"play".equals(state) && !"playing".equals(state)) {
                        if ("pause".equals(state)) {
                            handler.sendEmptyMessage(STATE_PLAYING);

                        } else if ("stop".equals(state)) {
                            handler.sendEmptyMessage(STATE_PLAY);
                        } else {
                            DDToast.showToast(context, "请选择要播放的音频");
                        }
                    } else {
                        handler.sendEmptyMessage(STATE_PAUSE);
                    }
                } else {
                    DDToast.showToast(context, "播放地址不存在");
                }

            }
        });
    }

    /**
     * Only records and persists the url; nothing plays until play() or a tap.
     */
    public void setUrl(String url) {
        this.url = url;
        if (audioSharedPreference != null) {
            audioSharedPreference.putString(AUDIO_URL, url);
        }
    }

    /**
     * The name goes to the view and AudioSharedPreference. It also goes to the injected preference
     * service under "live_play_program", but only when the three-argument constructor supplied
     * one.
     */
    public void setName(String audio_name) {
        if (audioName != null) {
            audioName.setText(audio_name);
            if (audioSharedPreference != null) {
                if (mSharedPreferenceService != null) {
                    mSharedPreferenceService.put("live_play_program", audio_name);
                }
                audioSharedPreference.putString(AUDIO_NAME, audio_name);
            }
        }

    }

    public String detail_id;

    public void setTime(final String time) {
        if (time != null) {
            audioTime.setText(time);
            if (audioSharedPreference != null) {
                audioSharedPreference.putString(AUDIO_TIME, time);
            }
        }

    }

    /**
     * Unlike a tap, this always sends a fresh play command whatever the state, so it restarts the
     * url.
     */
    public void play() {
        if (url != null && !TextUtils.isEmpty(url)) {
            audioSeekbar.setVisibility(INVISIBLE);
            handler.sendEmptyMessage(STATE_PLAY);
        } else {
            DDToast.showToast(context, "请选择要播放的音频");
        }
    }

    /**
     * Only the icon follows the new value: "playing" shows audio_off and every other value shows
     * audio_on. The service is not told.
     */
    public void setState(String state) {
        this.state = state;
        if (TextUtils.equals(this.state, "playing")) {
            DDImageLoader.loadImage(context, R.drawable.audio_off, audioImg);
        } else {
            DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
        }
    }

    public void showSeekbar() {
        audioSeekbar.setVisibility(VISIBLE);
    }

    public void initProgress() {
        if (audioSeekbar != null) {
            audioSeekbar.setProgress(0);
        }
    }

    /**
     * Sends a fresh play command before moving the bar, so calling this starts the url. Later
     * progress broadcasts replace the value set here.
     */
    public void setProgress(int progress) {
        if (url != null && !TextUtils.isEmpty(url)) {
            if (audioSeekbar != null) {
                handler.sendEmptyMessage(STATE_PLAY);
                audioSeekbar.setProgress(progress);
            }
        } else {
            DDToast.showToast(context, "请选择要播放的音频");
        }
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * view. Messages run after the current click returns, and state changes only inside them.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                // A fresh play sets the shared AudioService.MODE to "audio" and passes url and
                // detail_id. Resume and pause send only the state extra.
                case STATE_PLAY:
                    intent = new Intent(context, AudioService.class);
                    AudioService.MODE = "audio";
                    intent.putExtra("state", "play");
                    intent.putExtra("url", url);
                    intent.putExtra("outLink", detail_id);
                    context.startService(intent);
                    DDImageLoader.loadImage(context, R.drawable.audio_off, audioImg);
                    state = "play";
                    break;
                case STATE_PLAYING:
                    intent = new Intent(context, AudioService.class);
                    intent.putExtra("state", "playing");
                    context.startService(intent);
                    DDImageLoader.loadImage(context, R.drawable.audio_off, audioImg);
                    state = "playing";
                    break;
                case STATE_PAUSE:
                    intent = new Intent(context, AudioService.class);
                    intent.putExtra("state", "pause");
                    context.startService(intent);
                    DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
                    state = "pause";
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each call registers new receivers and drops the old references, so it must pair one-to-one
     * with unregisterReceiver or the old receivers leak. The actions carry the package name as a
     * prefix, and the receivers are registered not exported, so that only this
     * app's broadcasts reach them.
     */
    public void registerReceiver() {
        progressReceiver = new MyProgressBroadCastReceiver();
        IntentFilter progressFilter = new IntentFilter(context.getPackageName() + ".progress");
        Util.registerReceiverNotExported(context, progressReceiver, progressFilter);
        telReceiver = new TelephoneBroadcastReceiver();
        IntentFilter telFilter = new IntentFilter(context.getPackageName() + ".telephone");
        Util.registerReceiverNotExported(context, telReceiver, telFilter);

        stateReceiver = new MediaStateBroadcastReceiver();
        IntentFilter stateFilter = new IntentFilter(context.getPackageName() + ".media.state");
        Util.registerReceiverNotExported(context, stateReceiver, stateFilter);

        completeReceiver = new CompleteBroadCastReceiver();
        IntentFilter completeFilter = new IntentFilter(context.getPackageName() + ".complete");
        Util.registerReceiverNotExported(context, completeReceiver, completeFilter);
    }

    /**
     * When needPlayBack is false, AudioService is stopped. When true, it keeps running, and a tip
     * is shown if Wi-Fi is not active while the service reports playing.
     */
    public void unregisterReceiver(boolean needPlayBack) {
        if (progressReceiver != null) {
            context.unregisterReceiver(progressReceiver);
        }
        if (telReceiver != null) {
            context.unregisterReceiver(telReceiver);
        }
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
        if (completeReceiver != null) {
            context.unregisterReceiver(completeReceiver);
        }
        if (!needPlayBack) {
            context.stopService(new Intent(context, AudioService.class));
        } else {
            if (!Util.isWifiActive(context) && AudioService.playing) {
                DDToast.showToast(context, R.string.audio_playing_tip);
            }
        }

    }

    private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Converts to a percent in long arithmetic: for example, position 30000 of total
            // 120000 gives 25. A missing or zero total is ignored, which avoids dividing by zero.
            // The percent is also persisted.
            long position = intent.getLongExtra("position", 0);
            long total = intent.getLongExtra("total", 0);
            if (total > 0) {
                int progress = (int) (100 * position / total);
                audioSeekbar.setProgress(progress);
                audioSharedPreference.putInt(AUDIO_PROGRESS, progress);

                audioSeekbar.invalidate();
            }
        }

    }

    /**
     * Marks the player paused and shows the play icon without contacting the service, so the next
     * tap sends a resume rather than a pause.
     */
    private class TelephoneBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
            state = "pause";
        }

    }

    private class MediaStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The service's own state string replaces the local one, so state is a copy of what
            // the service reports; a broadcast without one changes no icon.
            state = intent.getStringExtra("state");
            if ("pause".equals(state)) {
                DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
            }
            if ("playing".equals(state)) {
                DDImageLoader.loadImage(context, R.drawable.audio_off, audioImg);
            }

            if ("stop".equals(state)) {
                DDImageLoader.loadImage(context, R.drawable.audio_on, audioImg);
            }
        }

    }

    /**
     * Clears state to empty, so the next tap starts the url again, and rewinds the bar to zero.
     */
    private class CompleteBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            state = "";
            DDImageLoader.loadImage(NewAudioViewLayout.this.context, R.drawable.audio_on, audioImg);
            audioSeekbar.setProgress(0);
        }


    }

    public void onResume() {

    }
}
