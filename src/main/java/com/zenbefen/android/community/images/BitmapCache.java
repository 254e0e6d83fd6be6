package com.zenbefen.android.community.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads picker thumbnails off the main thread and keeps them in a soft cache. The callback runs on
 * the main thread with the source path as its one parameter, so callers can check that the view
 * still wants that picture.
 */
public class BitmapCache {

	/**
	 * Thumbnails decode to no less than 256 px a side, in power-of-two steps.
	 */
	private static final int THUMB_SIDE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Soft references let the system free thumbnails under memory pressure; a cleared entry is
	 * decoded again.
	 */
	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public void displayBmp(final ImageView iv, String thumbPath, final String sourcePath, final ImageCallback callback) {
		// The cache key is the path actually decoded: the thumbnail when there is one.
		final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		if (TextUtils.isEmpty(path)) {
			return;
		}
		SoftReference<Bitmap> ref = cache.get(path);
		Bitmap cached = ref != null ? ref.get() : null;
		if (cached != null) {
			// A cache hit calls back at once, on the caller's thread.
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		// Clears a recycled view's old picture while the new one loads.
		iv.setImageBitmap(null);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = HandlerImage.sampleSize(options, THUMB_SIDE, THUMB_SIDE);
				options.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode is not cached, so it is tried again; the callback still
						// runs, with null.
						if (bitmap != null) {
							cache.put(path, new SoftReference<Bitmap>(bitmap));
						}
						callback.imageLoad(iv, bitmap, sourcePath);
					}
				});
			}
		});
	}
}
