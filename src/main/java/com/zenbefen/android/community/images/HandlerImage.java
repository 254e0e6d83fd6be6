package com.zenbefen.android.community.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decoding and rotating of camera shots.
 */
public class HandlerImage {

	/**
	 * Camera shots decode to about 1280 px on the shorter side at most twice that.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes JPEG bytes down-sampled so that neither side is much above MAX_SIDE; null when the
	 * bytes are no picture.
	 */
	public static Bitmap decodeSampledBitmapFromByte(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, MAX_SIDE, MAX_SIDE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Returns the bitmap turned clockwise by degrees; the source is recycled when a new one is made.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees) {
		// Multiples of 360, 0 included, return the source itself, nothing recycled.
		if (source == null || degrees % 360 == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// createBitmap may return the source itself; recycling it then would break the result.
		if (rotated != source) {
			source.recycle();
		}
		return rotated;
	}

	/**
	 * Largest power of two that keeps the decoded size at or above reqWidth x reqHeight.
	 */
	static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		// 4000 x 3000 wanting 1280 x 1280: 2 gives 2000 x 1500, 4 would give 1000 x 750, so 2. A
		// side under twice the request keeps 1.
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
