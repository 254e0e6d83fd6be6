package com.zenbefen.android.community.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.community.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera screen base: opens the camera while resumed, shows the preview on mCameraPreview once its
 * surface exists, switches cameras and flash, takes shots (delivered to onPictureTaken) and saves
 * them as JPEG files.
 */
public abstract class CustomCameraBaseActivity extends Activity implements Camera.PictureCallback {

	protected Activity mContext;
	protected Camera mCamera;
	protected SquareCameraPreview mCameraPreview;
	/**
	 * True only between a successful startPreview and the next shot, stop or release; shots are
	 * refused while false.
	 */
	protected boolean hasStartPreview = false;
	/** Degrees the preview is turned by (Camera.setDisplayOrientation). */
	protected int mDisplayOrientation;
	/** Degrees the screen content is turned by (display rotation). */
	protected int mLayoutOrientation;
	protected CameraOrientationListener mOrientationListener;

	/**
	 * Index for Camera.open, cycled by mClickCameraChange.
	 */
	private int mCameraId = 0;
	/**
	 * setPreviewDisplay needs a live surface, so onResume and camera switches start the preview
	 * only while this is true.
	 */
	private boolean surfaceReady = false;
	private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mOrientationListener = new CameraOrientationListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationListener.enable();
		// Opened on every resume, since onPause releases it.
		openCamera();
		// Before the surface exists, surfaceCreated starts the preview instead.
		if (surfaceReady) {
			startCameraPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationListener.disable();
		releaseCamera();
	}

	/**
	 * Call once mCameraPreview is set: the preview starts when its surface is created.
	 */
	protected void initCameraView() {
		mCameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceReady = true;
				startCameraPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceReady = false;
				stopCameraPreview();
			}
		});
	}

	protected void mClickTakePicture() {
		if (mCamera == null || !hasStartPreview) {
			return;
		}
		// Freezes this shot's device orientation; getRememberedNormalOrientation returns it later.
		mOrientationListener.rememberOrientation();
		// The preview stops with the shot; onUploadResult starts it again.
		hasStartPreview = false;
		// The JPEG bytes arrive in onPictureTaken.
		mCamera.takePicture(null, null, this);
	}

	protected void mClickCameraChange() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		// The held camera must be released before another is opened.
		releaseCamera();
		// Cycles through all cameras: with two, ids go 0, 1, 0.
		mCameraId = (mCameraId + 1) % count;
		// Flash resets to off, since the next camera may have none.
		mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
		openCamera();
		if (surfaceReady) {
			startCameraPreview();
		}
	}

	/** Turns the flash on or off, when the camera has one. */
	protected void mClickCameraFlash() {
		if (!hasFlash()) {
			return;
		}
		mFlashMode = Camera.Parameters.FLASH_MODE_OFF.equals(mFlashMode) ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(mFlashMode);
		mCamera.setParameters(parameters);
	}

	/** Hides the flash button for a camera without flash, else shows it selected while the flash is on. */
	protected void hideFlashView(ImageView flashView) {
		if (hasFlash()) {
			flashView.setVisibility(View.VISIBLE);
			flashView.setSelected(Camera.Parameters.FLASH_MODE_ON.equals(mFlashMode));
		} else {
			flashView.setVisibility(View.GONE);
		}
	}

	protected void stopCameraPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		// Cleared even without a camera, so the next startCameraPreview runs.
		hasStartPreview = false;
	}

	/**
	 * Saves the shot as a JPEG file in the app's storage folder, restarts the preview and hands
	 * the path to the listener. A shot that could not be decoded or saved is dropped.
	 */
	protected void onUploadResult(Bitmap bitmap, OnSaveResultListener listener) {
		String path = null;
		if (bitmap != null) {
			// The millisecond timestamp gives each shot its own file name.
			File file = new File(StorageUtils.getPath(mContext), "camera_" + System.currentTimeMillis() + ".jpg");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				path = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not saving worked, so every shot is followed by a live preview.
		startCameraPreview();
		if (path != null) {
			listener.onSaveImageResult(path);
		} else {
			DDToast.showToast(mContext, "保存图片失败");
		}
	}

	private void openCamera() {
		// With a camera held or none on the device, nothing happens; mCamera may stay null, and
		// every action then returns early.
		if (mCamera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			DDToast.showToast(mContext, "无法打开相机");
		}
	}

	private void startCameraPreview() {
		if (mCamera == null || hasStartPreview) {
			return;
		}
		setCameraDisplayOrientation();
		try {
			mCamera.setPreviewDisplay(mCameraPreview.getHolder());
			mCamera.startPreview();
			// Only reached after startPreview; on IOException it stays false, so a later call
			// tries again.
			hasStartPreview = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview is stopped before release.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		hasStartPreview = false;
	}

	private void setCameraDisplayOrientation() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				mLayoutOrientation = 90;
				break;
			case Surface.ROTATION_180:
				mLayoutOrientation = 180;
				break;
			case Surface.ROTATION_270:
				mLayoutOrientation = 270;
				break;
			default:
				mLayoutOrientation = 0;
				break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera mirrors, so the sum is turned back: sensor 270 and screen 0 give
			// 90.
			mDisplayOrientation = (360 - (info.orientation + mLayoutOrientation) % 360) % 360;
		} else {
			// Back camera: sensor 90 and screen 0 give 90; screen 90 gives 0.
			mDisplayOrientation = (info.orientation - mLayoutOrientation + 360) % 360;
		}
		mCamera.setDisplayOrientation(mDisplayOrientation);
	}

	private boolean hasFlash() {
		if (mCamera == null) {
			return false;
		}
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		// Counts as a flash only if FLASH_MODE_ON is supported; null means no flash modes at all.
		return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
	}

	/**
	 * Follows the device's orientation in steps of 90 degrees and keeps the one of the last shot.
	 */
	public static class CameraOrientationListener extends OrientationEventListener {
		private int currentOrientation = 0;
		private int rememberedOrientation = 0;

		public CameraOrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN, the device lying flat, keeps the last value.
			if (orientation != ORIENTATION_UNKNOWN) {
				// Rounds to the nearest multiple of 90: 44 gives 0, 45 gives 90, 350 gives 0.
				currentOrientation = ((orientation + 45) / 90 * 90) % 360;
			}
		}

		public void rememberOrientation() {
			rememberedOrientation = currentOrientation;
		}

		public int getRememberedNormalOrientation() {
			return rememberedOrientation;
		}
	}
}
