/*
 * Plays one audio stream in the background with a MediaPlayer, driven by start intents whose
 * "state" extra is play, pause, playing (resume) or stop. Every command's state is stored in two
 * preference stores, and state changes are broadcast on the package name plus ".media.state".
 * Preparation, completion, seek requests and phone calls also communicate through package-prefixed
 * broadcasts. Once a stream is prepared, a thread running run() polls the player about every 200
 * ms, publishing progress while the app is in the foreground and stopping the service once it is
 * not. MODE, isRun, playing and isPlay are public statics set here and reset in onDestroy.
 */
package com.zenbefen.android.community.constants;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsavo.base.context.DDApplication;
import com.zenbefen.android.community.base.AudioSharedPreference;
import com.zenbefen.android.community.util.LogUtil;
import com.zenbefen.android.community.util.RadioNotification;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.views.NewAudioViewLayout;

import java.io.IOException;

public class AudioService extends Service implements Runnable {

    public static final String PLAY_STATE = "audio_play_state";

    public static final int STATE_PLAY = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_RESET = 3;

    // 点播
    public static final String VOD_PLAY_ID = "vod_play_id";
    public static final String VOD_PLAY_CHINNAL_ID = "vod_play_chinnal_id";
    public static final String VOD_PLAY_LOGO = "vod_play_logo";
    public static final String VOD_PLAY_NAME = "vod_play_name";
    public static final String VOD_PLAY_CURRENTPOS = "vod_play_currentpos";
    public static final String VOD_PLAY_TOTALPOS = "vod_play_totalpos";
    public static final String VOD_PLAY_POSITION = "vod_play_position";
    public static final String VOD_PLAY_PROGRAM = "vod_play_program";
    public static final String VOD_PLAY_URL = "vod_play_url";

    // 直播
    public static final String LIVE_PLAY_ID = "live_play_id";
    public static final String LIVE_PLAY_CHINNAL_ID = "live_play_chinnal_id";
    public static final String LIVE_PLAY_LOGO = "live_play_logo";
    public static final String LIVE_PLAY_NAME = "live_play_name";
    public static final String LIVE_PLAY_POSITION = "live_play_position";
    public static final String LIVE_PLAY_PROGRAM = "live_play_program";
    public static final String LIVE_PLAY_URL = "live_play_url";
    /**
     * When non-empty, pause, resume and preparation also refresh the notification using MODE and
     * outLink; onDestroy sets it back to empty.
     */
    public static String MODE = "";
    /**
     * Loop condition of run(). onCreate sets it true and onDestroy sets it false, so the polling
     * thread finishes its current pass and exits.
     */
    public static Boolean isRun = true;
    /**
     * Written by the polling thread on each tick: playing follows player.isPlaying(), while isPlay
     * stays true once set, until onDestroy.
     */
    public static Boolean playing = false;// 是否正在播放
    public static Boolean isPlay = false;// 是否已经播放过
    public static final String LIVE_PLAY_ZONE = "live_play_zone";

    // 音乐中心
    public static final String MUSICCENTER_PLAY_ID = "musiccenter_paly_id";
    public static final String MUSICCENTER_PLAY_NAME = "musiccenter_paly_name";
    public static final String MUSICCENTER_PLAY_PIC_WIDTH = "musiccenter_paly_pic_width";
    public static final String MUSICCENTER_PLAY_PIC_HEIGHT = "musiccenter_paly_pic_height";
    public static final String MUSICCENTER_PLAY_INDEXPIC = "musiccenter_paly_indexpic";
    public static final String MUSICCENTER_PLAY_URL = "musiccenter_paly_url";
    public static final String MUSICCENTER_PLAY_SINGER = "musiccenter_paly_singer";


    /**
     * Replaced by every start command; when the extra is absent it becomes null.
     */
    public static String outLink;
    private String url;
    private String state;

    private MediaPlayer player = null;
    int seekBarPosition;

    private RadioNotification mRadioNotification;

    private SeekBarBroadcastReceiver receiver;
    private TelephonyManager mTelephonyManager;
    /**
     * Call state captured at the end of each start command; the phone listener ignores a change
     * back to this state.
     */
    private int mInitialCallState;
    private AudioSharedPreference audioSharedPreference;
    private SharedPreferenceService mSharedPreferenceService;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isRun = true;

        mSharedPreferenceService = SharedPreferenceService.getInstance(this);
        audioSharedPreference = AudioSharedPreference.getInstance(this);
        mRadioNotification = new RadioNotification(this);
        receiver = new SeekBarBroadcastReceiver();
        // Seek requests arrive on the action package name plus ".seekBar", and onDestroy
        // unregisters this receiver.
        IntentFilter filter = new IntentFilter(getPackageName()
                + ".seekBar");
        Util.registerReceiverNotExported(getApplicationContext(), receiver, filter);
        //电话相关类初始化以及调用
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state updates go to mPhoneStateListener until onDestroy switches them off with
        // LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        url = intent.getStringExtra("url");
        state = intent.getStringExtra("state");
        outLink = intent.getStringExtra("outLink");
        String vodid = intent.getStringExtra("vodid");
        String vodname = intent.getStringExtra("vodname");
        String fid = intent.getStringExtra("fid");
        seekBarPosition = intent.getIntExtra("current_pos", 0);
        String isClose = intent.getStringExtra("isClose");
        LogUtil.d("outLink:" + outLink);

        // Both stores receive the raw state before any branch runs, so a state that matches none
        // of the branches is still recorded.
        mSharedPreferenceService.put(PLAY_STATE, state);
        audioSharedPreference.putString(NewAudioViewLayout.AUDIO_STATE, state);
        //开始播放
        if (state.equals("play")) {
            // The previous player is released first so the old stream stops before the new one
            // starts; playMusic repeats this check itself.
            if (player != null) {
                player.release();
                player = null;
            }
            try {
                // The "play" broadcast goes out as soon as preparation is queued, before the
                // stream actually starts sounding.
                playMusic(url);
                //发送广播
                toSendBroadcast(state);

            } catch (Exception e) {
                e.printStackTrace();
            }
            //暂停
        } else if (state.equals("pause")) {
            // Without a player, pause only records the state; nothing is broadcast.
            if (player != null) {
                if (!TextUtils.isEmpty(MODE)) {
                    mRadioNotification.show(this, 1, MODE, outLink);
                }
                player.pause();
                //发送广播
                toSendBroadcast(state);
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
            }
            //从暂停到播放
        } else if (state.equals("playing")) {
            // Resuming reuses the paused player. If none exists, the stream is started from url
            // again and no "playing" broadcast is sent.
            if (player != null) {
                if (!TextUtils.isEmpty(MODE)) {
                    mRadioNotification.show(this, 0, MODE, outLink);
                }
                player.start();
                //发送广播
                toSendBroadcast(state);
            } else {
                try {
                    playMusic(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (state.equals("stop")) {
            // Stop broadcasts before calling stopSelf, whose onDestroy releases the player and
            // clears the stored playback state.
            audioSharedPreference.putString(NewAudioViewLayout.AUDIO_STATE, state);
            toSendBroadcast("stop");
            stopSelf();
        }
        mInitialCallState = mTelephonyManager.getCallState();
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Receivers get the action package name plus ".media.state", with the state string in the
     * "state" extra.
     */
    private void toSendBroadcast(String state) {
        Intent it = new Intent(getPackageName() + ".media.state");
        it.putExtra("state", state);
        sendBroadcast(it);
    }

    private void playMusic(final String url) throws Exception {
        // A null or empty url does nothing, leaving any current player untouched.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.d("播放广播：" + url);
            //播放
            if (player != null) {
                player.release();
                player = null;
            }
            player = new MediaPlayer();
            player.reset();
            try {

                // Errors from setDataSource or prepareAsync are only printed; the listeners below
                // are still attached to the new player.
                player.setDataSource(url);
                player.prepareAsync();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The listeners are attached after prepareAsync. This runs on the main thread, so the
            // player reports back through that thread's message loop and the callbacks arrive only
            // after this method returns.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {

                    player.start();
                    if (!TextUtils.isEmpty(MODE)) {
                        mRadioNotification.show(AudioService.this, 0, MODE, outLink);
                    }
                    // Every successful preparation starts a polling thread on run(), which lives
                    // while isRun is true and the app stays in the foreground.
                    Thread thread = new Thread(AudioService.this);
                    thread.start();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // The stream is tried once more, prepared and listened to like the first
                    // time; an error of the retry ends playback.
                    try {
                        playMusic(url);
                        player.setOnErrorListener(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            //音频播放完成
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The end of the stream is announced on the package name plus ".complete".
                    Intent intent = new Intent(getPackageName() + ".complete");
                    sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released first, then isRun is cleared so any polling thread leaves its
        // loop.
        if (player != null) {
            player.release();
            player = null;
        }
        isRun = false;
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
        }
        playing = false;
        isPlay = false;
        MODE = "";

        //移除通知栏的图标
        mRadioNotification.remove();

        reSetAudioSharedPreference();

        if (audioSharedPreference != null) {
            audioSharedPreference.clear();
        }
    }

    /**
     * Static and based on the application context, so it can reset the stored playback info
     * without a running service. Every string key becomes empty, the two position keys become -1,
     * LIVE_PLAY_ZONE becomes -3, and AudioSharedPreference is cleared.
     */
    public static void reSetAudioSharedPreference() {
        SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(DDApplication.getApp());
        mSharedPreferenceService.put(PLAY_STATE, "");
        // 点播
        mSharedPreferenceService.put(VOD_PLAY_CHINNAL_ID, "");
        mSharedPreferenceService.put(VOD_PLAY_ID, "");
        mSharedPreferenceService.put(VOD_PLAY_NAME, "");
        mSharedPreferenceService.put(VOD_PLAY_POSITION, -1);
        mSharedPreferenceService.put(VOD_PLAY_PROGRAM, "");
        mSharedPreferenceService.put(VOD_PLAY_URL, "");
        mSharedPreferenceService.put(VOD_PLAY_LOGO, "");

        // 直播
        mSharedPreferenceService.put(LIVE_PLAY_ID, "");
        mSharedPreferenceService.put(LIVE_PLAY_CHINNAL_ID, "");
        mSharedPreferenceService.put(LIVE_PLAY_LOGO, "");
        mSharedPreferenceService.put(LIVE_PLAY_NAME, "");
        mSharedPreferenceService.put(LIVE_PLAY_POSITION, -1);
        mSharedPreferenceService.put(LIVE_PLAY_PROGRAM, "");
        mSharedPreferenceService.put(LIVE_PLAY_URL, "");
        mSharedPreferenceService.put(LIVE_PLAY_ZONE, -3);

        AudioSharedPreference audioSharedPreference = AudioSharedPreference.getInstance(DDApplication.getApp());
        audioSharedPreference.clear();
    }

    /**
     * Turns a seek bar percentage into milliseconds and resumes playback, even if the player was
     * paused.
     */
    private class SeekBarBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
            LogUtil.d("" + seekBarPosition);
            if (player != null) {
                // Example: a duration of 200000 ms at position 25 gives 200000 * 25 / 100 = 50000
                // ms. The multiply is done in int, so it stays in range for durations up to
                // 21474836 ms.
                player.seekTo(player.getDuration() * seekBarPosition / 100);
                player.start();
            }
        }
    }

    //电话异常插播
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Idle and the state seen at the last start command are skipped. If that state was
            // ringing, another ringing report is ignored but going off-hook pauses playback. This
            // listener does not resume playback when the call ends.
            if (state == TelephonyManager.CALL_STATE_IDLE || state == mInitialCallState)
                return;

            if (player != null) {
                player.pause();
            }

            Intent mIntent = new Intent(getPackageName() + ".telephone");
            sendBroadcast(mIntent);
        }
    };

    @Override
    public void run() {
        // Each pass sleeps 200 ms, then, while the player is playing, sends position and total in
        // ms as long extras on the package name plus ".progress".
        while (isRun) {
            if (Util.isRunningForeground(this)) {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    if (player != null) {
                        if (player.isPlaying()) {
                            playing = true;
                            isPlay = true;
                            long position = player.getCurrentPosition();
                            long total = player.getDuration();
                            Intent mIntent = new Intent(getPackageName() + ".progress");
                            mIntent.putExtra("position", position);
                            mIntent.putExtra("total", total);
                            sendBroadcast(mIntent);
                        } else {
                            playing = false;
                        }

                    }
                } catch (Exception e) {
                    // the player may have been released meanwhile; try again on the next tick
                }
            } else {
                // Once the app is no longer in the foreground, the notification is cancelled, the
                // service stops itself and this thread exits.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(RadioNotification.NOTIFICATION_ID);
                stopSelf();
                break;
            }

        }
    }
}
