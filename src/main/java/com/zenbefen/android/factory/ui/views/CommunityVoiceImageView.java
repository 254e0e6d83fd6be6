/*
 * Turns an image view into a press-and-hold voice recorder: a touch down starts a MediaRecorder
 * writing to the path from setSavePath, a release finishes and reports the file, and a cancel
 * discards it. While recording, a background thread samples the microphone peak every 200 ms and
 * posts a level from 0 to 3 to a handler, which swaps the picture in a top-centred indicator
 * dialog. The save path must be set before touches count, and the start, touch-up and cancel
 * listeners are called without null checks, so each must be set too. Stopping is delayed so every
 * recording lasts at least DEFAULT_DELAY ms.
 */
package com.zenbefen.android.factory.ui.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.factory.R;

import java.io.File;
import java.io.IOException;

public class CommunityVoiceImageView extends ImageView
{
	/**
	 * Indicator frames indexed by volume level; the handler uses msg.what 0–3 directly as the
	 * index, so the array must keep four entries in this order.
	 */
	private static int[] res = {R.drawable.micro_loading_0_2x,
			R.drawable.micro_loading_1_2x, R.drawable.micro_loading_2_2x,
			R.drawable.micro_loading_3_2x };
	private long startTime;
	/**
	 * Start time of the last accepted press, used to ignore presses less than DEFAULT_DELAY ms
	 * after it; it starts at zero, so the first press always passes.
	 */
	private long downTime;
	private String mFileName = null;
	private Handler volumeHandler;

	private Dialog recordIndicator, failureDialog;

	private MediaRecorder recorder;

	/**
	 * Static so the static ShowVolumeHandler can reach it; it holds the image inside the newest
	 * indicator dialog and is shared by every instance of this class.
	 */
	private static ImageView view;
	private OnCancelListener onCancelListener;
	private OnFinishedRecordListener finishedListener;
	private OnTouchUpListener onTouchUpListener;
	/**
	 * Only AAC (3) selects the AAC encoder; any other value, including the default 0, records
	 * AMR-NB.
	 */
	private int recordType=0;
	public static final int AAC=3;
	public static final int DEFAULT_DELAY = 1000;

	private static Context mContext;
	/**
	 * Set only by recordings of at least MIN_INTERVAL_TIME; a too-short recording leaves the
	 * previous value.
	 */
	private long recordTime = 0;
	private long clicktime;
	private boolean showDialog = true;
	
	
	/**
	 * Dismissing either dialog, by finish, cancel, the failure timeout or the user, also runs the
	 * stop step, which skips a recorder and thread already cleared.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};
	private ObtainDecibelThread thread;

	public CommunityVoiceImageView(Context context) {
		super(context);
		init();
	}

	public CommunityVoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommunityVoiceImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置语音保存路径，包括文件名
	 * 
	 * @param savePath
	 */
	public void setSavePath(String savePath) {
		this.mFileName = savePath;
	}
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	public void setOnFinishedRecordListener(
			OnFinishedRecordListener onFinishedRecordListener) {
		finishedListener = onFinishedRecordListener;
	}
	public long getRecordTime()
	{
		return recordTime;
	}
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}
	public void setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
		this.onTouchUpListener = onTouchUpListener;
	}
	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	private void init() {
		// Created on the thread that constructs the view, normally the main thread, so level
		// messages sent from the sampling thread are handled there and may touch views.
		volumeHandler = new ShowVolumeHandler();
		// Stored statically for the static handler; the context of the last constructed instance
		// wins.
		mContext = getContext();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a save path the press is declined; returning false on ACTION_DOWN also means
		// this view gets no UP or CANCEL for that gesture.
		if (mFileName == null) {
			return false;
		}

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			onStartListener.onStartRecord();
			// Debounce: a press 600 ms after the last accepted one gives clicktime 600 and starts
			// nothing, while one after 1500 ms starts a new recording. The start listener is
			// notified either way.
			clicktime = System.currentTimeMillis()-downTime;
			if (clicktime>=DEFAULT_DELAY) {
				downTime = System.currentTimeMillis();
				startTime = System.currentTimeMillis();	
				startRecording();						
				if (showDialog) {
					initDialogAndStartRecord();					
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			onTouchUpListener.onTouchUp();
			finishRecord();
			break;
		case MotionEvent.ACTION_CANCEL:
			onCancelListener.onCancel();
			cancelRecord();
			break;
		}
		return true;
	}

	private void initDialogAndStartRecord() {

		recordIndicator = new Dialog(getContext(),R.style.like_toast_dialog_style);

		// Replaces the shared static view, so level updates go to this newest dialog.
		view = new ImageView(getContext());
		DDImageLoader.loadImage(getContext(), res[0], view);

		recordIndicator.setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		recordIndicator.setOnDismissListener(onDismiss);		
		WindowManager.LayoutParams lp = recordIndicator.getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		recordIndicator.show();		
		
	}

	private void finishRecord() {
		if (recordIndicator != null) {
			recordIndicator.dismiss();
		}
		stopRecording();
		// Example: a release 1500 ms after start is below MIN_INTERVAL_TIME (2000), so the failure
		// image shows, the file is deleted and no listener is told; a release at 3200 ms sets
		// recordTime to 3200 and passes the path on.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < MIN_INTERVAL_TIME) {
			showFailureDialog();
			File file = new File(mFileName);
			file.delete();
		} else {

			recordTime = intervalTime;
			if (finishedListener != null) {
				finishedListener.onFinishedRecord(mFileName);
			}
		}
	}

	private void showFailureDialog() {

		failureDialog = new Dialog(getContext(),R.style.like_toast_dialog_style);
		ImageView view = new ImageView(getContext());
		DDImageLoader.loadImage(getContext(), R.drawable.micro_failure_2x, view);
		failureDialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));
		failureDialog.setOnDismissListener(onDismiss);
		WindowManager.LayoutParams lp = failureDialog.getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		failureDialog.show();
		// The handler is bound to the calling thread; it closes the failure image after
		// DEFAULT_DELAY ms, and that dismissal also runs stopRecording through onDismiss.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				failureDialog.dismiss();
			}
		}, DEFAULT_DELAY);
	}

	private void cancelRecord() {
		stopRecording();
		if (recordIndicator != null) {
			recordIndicator.dismiss();
		}
		DDToast.showToast(getContext(), "取消录音！");
		// The partial recording is deleted on cancel whatever its length.
		File file = new File(mFileName);
		file.delete();

	}


	@SuppressLint("InlinedApi")
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		if (recordType==AAC) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}else{
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		recorder.setOutputFile(mFileName);
		try {
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// An unprepared recorder cannot start: it is released and nothing is recorded.
			recorder.release();
			recorder = null;
			return;
		}
		recorder.start();
		// Level sampling starts only after start(), since getMaxAmplitude reads from the running
		// recorder.
		thread = new ObtainDecibelThread();
		thread.start();
		
	}

	/**
	 * Delays the stop so that the recorder runs at least DEFAULT_DELAY ms. Example: a stop 300 ms
	 * after start waits 700 ms; a stop at 1200 ms runs at once, before this method returns, so
	 * finishRecord hands on a finished file.
	 */
	private void stopRecording() {
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < DEFAULT_DELAY) {
			intervalTime = DEFAULT_DELAY - intervalTime;
			
		}else{
			intervalTime = 0;
		}

		Runnable stop = new Runnable() {
			@Override
			public void run() {
				// The sampling thread is told to exit before the recorder is released, so it stops
				// reading amplitudes; any exception from stop or release is swallowed.
				try {
					if (thread!=null) {
						thread.exit();
						thread = null;
					}
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recorder = null;
					}
				} catch (Exception e) {}
				
			}
		};
		if (intervalTime > 0) {
			new Handler().postDelayed(stop, intervalTime);
		} else {
			stop.run();
		}
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
	public interface OnStartListener {
		public void onStartRecord();
	}
	public interface OnTouchUpListener {
		public void onTouchUp();
	}
	public interface OnCancelListener {
		public void onCancel();
	}


	/**
	 * Minimum kept length in ms; finishRecord treats shorter releases as failures.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;// 2s

	private OnStartListener onStartListener;

	private class ObtainDecibelThread extends Thread {

		/**
		 * Volatile so the flag written by exit on another thread is seen by this loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep because the stop step may have run in the
				// meantime.
				if (recorder == null || !running) {
					break;
				}
				if (showDialog) {
					int amplitude = recorder.getMaxAmplitude();
					if (amplitude != 0) {
						// 10·log10 of the peak: amplitude 100 gives 20 (level 0), 1000 gives 30
						// (level 1), 5000 gives 36 (level 2) and 32767 gives 45 (level 3).
						int decibels = (int) (10 * Math.log(amplitude) / Math.log(10));
						if (decibels < 26)
							volumeHandler.sendEmptyMessage(0);
						else if (decibels < 32)
							volumeHandler.sendEmptyMessage(1);
						else if (decibels < 38)
							volumeHandler.sendEmptyMessage(2);
						else
							volumeHandler.sendEmptyMessage(3);
					}
				}
			}
		}
	}

	/**
	 * Loads the frame for the posted level into the shared static view, on the thread whose looper
	 * was current when the handler was created.
	 */
	static class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			DDImageLoader.loadImage(mContext, res[msg.what], view);
		}
	};

}
