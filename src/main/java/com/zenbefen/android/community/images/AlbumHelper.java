/*
 * Builds the album list from MediaStore in two queries: first a map from image id to thumbnail
 * path, then every picture ordered by date added, each appended to the bucket of its bucket id.
 * init must run before the first getImagesBucketList, because both queries need its
 * ContentResolver. The single instance from getHelper keeps the result between calls.
 */
package com.zenbefen.android.community.images;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from MediaStore, grouped by album (bucket). The list is built once
 * and kept until a refresh is asked for.
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Insertion order makes albums appear in the order their oldest picture was added.
	 */
	private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuilt = false;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Only the first context is used; later calls keep the resolver already stored.
		if (cr == null) {
			cr = context.getContentResolver();
		}
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuilt) {
			buildImagesBucketList();
		}
		// A new list on every call, so callers may reorder it, but the ImageBucket objects inside
		// are the same shared ones.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	private void buildImagesBucketList() {
		// Cleared first so that a refresh does not append pictures to the albums of the previous
		// build.
		buckets.clear();
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keyed by IMAGE_ID; when one image has several thumbnail rows, the last one read
				// wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		// Oldest first: the picker screens show these lists from the end.
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, MediaStore.Images.Media.DATE_ADDED);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(2);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Null when the picture has no thumbnail row; BitmapCache then decodes the full
				// picture path instead.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
			}
			cursor.close();
		}
		// Set even when a query returned null, so an empty result is kept until a refresh is asked
		// for.
		hasBuilt = true;
	}
}
