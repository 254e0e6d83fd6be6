package com.zenbefen.android.community.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Album cells of the picker: the newest picture of each album over its name and count. Albums are
 * shown from the end of the list, the order ImagesSelectionActivity maps clicks back with.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;
	private BitmapCache cache = new BitmapCache();

	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// The tag holds the path the view last asked for, so a late result for a recycled cell
			// is dropped.
			if (bitmap != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reversed: with three albums, position 0 shows index 2; clicks must map back the same
		// way.
		return dataList.get(dataList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// The position, not a bucket index; go through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		TextView name;
		if (convertView == null) {
			LinearLayout cell = new LinearLayout(act);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			image = new ImageView(act);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Square: as tall as the grid's columns are wide.
			cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ((GridView) parent).getColumnWidth()));
			name = new TextView(act);
			name.setSingleLine(true);
			cell.addView(name);
			convertView = cell;
		} else {
			// Child 0 is the image and child 1 the name, as built above; the order must match.
			image = (ImageView) ((LinearLayout) convertView).getChildAt(0);
			name = (TextView) ((LinearLayout) convertView).getChildAt(1);
		}
		ImageBucket bucket = (ImageBucket) getItem(position);
		name.setText(bucket.bucketName + "(" + bucket.imageList.size() + ")");
		// A bucket is only made for a picture, so it is never empty.
		ImageItem newest = bucket.imageList.get(bucket.imageList.size() - 1);
		// Tagged before loading, so the callback can tell whether its answer is still wanted.
		image.setTag(newest.imagePath);
		cache.displayBmp(image, newest.thumbnailPath, newest.imagePath, callback);
		return convertView;
	}
}
