/*
 * Press-and-hold voice recorder button. A press starts a MediaRecorder writing to the path from
 * setSavePath and shows a volume dialog, whose image a polling thread updates through
 * ShowVolumeHandler. Releasing stops the recorder, then either deletes a take shorter than two
 * seconds and shows a failure dialog, or reports the file to the listener; a cancel stops and
 * deletes it. The recorder, polling thread and start time are fields set on start and cleared by
 * stopRecording.
 */
package com.zenbefen.android.factory.views;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.community.base.R;

import java.io.File;
import java.io.IOException;

public class RecordImageView extends ImageView {
	private MediaRecorder recorder;
	private String mFileName = null;
	private Dialog recordIndicator, failureDialog;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;
	private long startTime;

	private OnFinishedRecordListener finishedListener;
	private long clicktime;
	private long downTime;

	/**
	 * Static so the static handler can reach it; it points at the indicator image of the most
	 * recent recording.
	 */
	private static ImageView view;
	/**
	 * Volume level images, indexed by the handler's message code 0 to 3.
	 */
	private static int[] res = { R.drawable.micro_loading_0_2x,
			R.drawable.micro_loading_1_2x, R.drawable.micro_loading_2_2x,
			R.drawable.micro_loading_3_2x };
	/**
	 * Takes shorter than this many milliseconds are discarded in finishRecord.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;// 2s
	/**
	 * Serves as the press debounce, the minimum time before stopping, and the failure dialog's
	 * display time.
	 */
	public static final int DEFAULT_DELAY = 1000;
	public static final int AAC = 3;
	private int recordType = 0;// 语音的格式：0，默认编码;3,aac
	/**
	 * Length in milliseconds of the last take kept by finishRecord; discarded takes leave it
	 * unchanged.
	 */
	private long recordTime = 0;

	public RecordImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordImageView(Context context) {
		super(context);
		init();
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(
			OnFinishedRecordListener onFinishedRecordListener) {
		finishedListener = onFinishedRecordListener;
	}

	public long getRecordTime() {
		return recordTime;
	}

	/**
	 * @param recordType
	 *            语音的录制格式，AAC 时使用 aac 编码，否则使用 AMR_NB 编码
	 */
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Dismissing either dialog also stops recording; because stopRecording nulls thread and
	 * recorder, runs after the first find nothing to stop.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			stopRecording();
		}
	};

	private void init() {
		// Created on the constructing thread, so volume updates sent from the polling thread are
		// applied on that thread's looper.
		volumeHandler = new ShowVolumeHandler();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a save path the view does not consume touches, so no recording can start.
		if (mFileName == null)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Time since the last accepted press; a new take starts only if at least one second
			// has passed, e.g. a press 600 ms after the previous start is ignored.
			clicktime = System.currentTimeMillis() - downTime;

			if (clicktime >= DEFAULT_DELAY) {
				downTime = System.currentTimeMillis();
				initDialogAndStartRecord();
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecord();
			break;

		case MotionEvent.ACTION_UP:
			finishRecord();
			break;
		}
		return true;
	}

	private void initDialogAndStartRecord() {
		startTime = System.currentTimeMillis();
		recordIndicator = new Dialog(getContext(),
				R.style.like_toast_dialog_style);
		view = new ImageView(getContext());
		view.setImageResource(R.drawable.micro_loading_0_2x);
		DDImageLoader.loadImage(getContext(), R.drawable.micro_loading_0_2x,
				view);
		recordIndicator.setContentView(view, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		recordIndicator.setOnDismissListener(onDismiss);
		Window window = recordIndicator.getWindow();
		window.getAttributes().gravity = Gravity.TOP | Gravity.CENTER;
		startRecording();
		recordIndicator.show();
	}

	private void finishRecord() {
		recordIndicator.dismiss();
		stopRecording();
		long intervalTime = System.currentTimeMillis() - startTime;
		// E.g. a 1.5 s hold is below the 2 s minimum, so the file is deleted and the listener is
		// not called.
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
		failureDialog = new Dialog(getContext(),
				R.style.like_toast_dialog_style);
		ImageView v = new ImageView(getContext());
		DDImageLoader.loadImage(getContext(), R.drawable.micro_failure_2x, v);
		failureDialog.setContentView(v, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		failureDialog.setOnDismissListener(onDismiss);
		Window window = failureDialog.getWindow();
		window.getAttributes().gravity = Gravity.TOP | Gravity.CENTER;
		failureDialog.show();

		// A new Handler on the current thread closes the failure dialog after one second.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				failureDialog.dismiss();

			}
		}, DEFAULT_DELAY);

	}

	private void cancelRecord() {

		stopRecording();
		recordIndicator.dismiss();
		DDToast.showToast(getContext(), "取消录音！");
		// Deletes the partial take at the save path.
		File file = new File(mFileName);
		file.delete();
	}

	@SuppressLint("InlinedApi")
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 首先要设置音频源，这里用麦克风作为输入源
		recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 然后要设置输出文件格式

		// 根据录音格式选择编码：AAC 或 AMR_NB
		if (recordType == AAC) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}

		// The output path must be set before prepare, and MediaRecorder needs prepare before
		// start.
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
		thread = new ObtainDecibelThread();
		thread.start();
	}

	private void stopRecording() {
		// The stop is delayed until at least one second after start, e.g. a release at 300 ms
		// waits another 700 ms; later it runs at once, so finishRecord hands on a finished file.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < DEFAULT_DELAY)
			intervalTime = DEFAULT_DELAY - intervalTime;
		else
			intervalTime = 0;

		Runnable stop = new Runnable() {
			public void run() {
				try {
					if (thread != null) {
						thread.exit();
						thread = null;
					}
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recorder = null;
					}
				} catch (Exception e) {
				}
			}
		};
		if (intervalTime > 0) {
			new Handler().postDelayed(stop, intervalTime);
		} else {
			stop.run();
		}
	}

	/**
	 * Maps the level code in msg.what to its image on the shared indicator view.
	 */
	static class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			view.setImageResource(res[msg.what]);
		}
	}

	private class ObtainDecibelThread extends Thread {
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
				// Checked again after sleeping, so a stop during the wait ends the loop without
				// reading the recorder.
				if (recorder == null || !running)
					break;
				int amplitude = recorder.getMaxAmplitude();
				// A zero amplitude is skipped, since its logarithm is negative infinity.
				if (amplitude != 0) {
					// 10 times log base 10 of the amplitude: 1000 gives about 30, which falls in
					// level 1; 10000 gives about 40, level 3.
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

	/**
	 * Receives the save path of a recording that lasted at least two seconds.
	 */
	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
