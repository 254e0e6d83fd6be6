package com.zenbefen.android.community.images;

import java.util.ArrayList;
import java.util.List;

/**
 * One album (MediaStore bucket) and its pictures, oldest first.
 */
public class ImageBucket {
	public String bucketName;
	/**
	 * Filled by AlbumHelper in date order; the last item is newest.
	 */
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
