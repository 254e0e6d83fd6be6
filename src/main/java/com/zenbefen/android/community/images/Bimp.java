package com.zenbefen.android.community.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * The picture selection shared by the picker, the camera and the edit screens: drr holds the
 * committed paths, tempSelectBitmap the album picks and cameradrr the shots of the open session.
 */
public class Bimp {
	/**
	 * Static, so the lists live for the process; clearContainer is the only reset.
	 */
	public static ArrayList<String> drr = new ArrayList<String>();
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	public static ArrayList<String> cameradrr = new ArrayList<String>();

	/**
	 * drr gets a new list rather than being emptied: the editors hand drr itself to the upload
	 * service's and the local detail's intents just before they clear it.
	 */
	public static void clearContainer() {
		drr = new ArrayList<String>();
		tempSelectBitmap.clear();
		cameradrr.clear();
	}

	/**
	 * Decodes a picture file down-sampled to about 480 x 800; null when the file is no picture.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so the sample size is chosen before any pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// A 3000 x 4000 photo gets 4 and decodes to 750 x 1000.
		options.inSampleSize = HandlerImage.sampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
