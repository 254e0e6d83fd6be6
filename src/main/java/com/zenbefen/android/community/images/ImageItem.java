package com.zenbefen.android.community.images;

import java.io.Serializable;

/**
 * One picture of the album picker; travels inside a bucket's list as an Intent extra.
 */
@SuppressWarnings("serial")
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Picker state, serialized along with the item in Intent extras.
	 */
	public boolean isSelected = false;
}
