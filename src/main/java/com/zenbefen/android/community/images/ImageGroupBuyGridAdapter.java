/*
 * Backs the picker grid: cell 0 opens CustomCameraActivity and the remaining cells show dataList
 * in reverse order with a check mark. Selection state lives in Bimp.tempSelectBitmap. Each bind
 * re-derives the check mark from it, and each tap adds or removes the item there, reporting the
 * pending total (tempSelectBitmap plus cameradrr) through TextCallback. Thumbnails load through
 * BitmapCache, whose callback only sets a bitmap if the view still carries the matching path.
 */
package com.zenbefen.android.community.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.Variable;

import java.util.List;

public class ImageGroupBuyGridAdapter extends BaseAdapter {
	private List<ImageItem> dataList;
	private Activity act;
	private BitmapCache cache;
	private TextCallback textcallback = null;
	private final String TAG = getClass().getSimpleName();

	public ImageGroupBuyGridAdapter(Activity act, List<ImageItem> list, int max_count) {
		this.max_count = max_count;
		this.act = act;
		this.dataList = list;
		this.cache = new BitmapCache();
	}

	public interface TextCallback {
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// A recycled view may be rebound before its load finishes; the tag, set to
				// imagePath in getView, filters out bitmaps meant for an earlier item.
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	public int getCount() {
		int count = 0;
		if (dataList != null) {
			// Adds one cell for the camera entry; a null list yields an empty grid with no camera
			// cell either.
			count = dataList.size() + 1;
		}
		return count;
	}

	public Object getItem(int position) {
		// Always null; nothing in this grid reads items through this method.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	private int max_count;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.images_groupbuy_item_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			// 自适应窗口
			RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
			// Cells are squares of 24% of Variable.WIDTH; for example, a width of 1080 gives 259
			// px per side.
			image_params.height = (int) (Variable.WIDTH * 0.24);
			image_params.width = (int) (Variable.WIDTH * 0.24);
			holder.iv.setLayoutParams(image_params);

			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position == 0) {
			holder.iv.setImageResource(R.drawable.pics_camera_shot_bg_2x);
			// GONE must be reset here because a recycled view may come from an image cell, which
			// sets the check mark VISIBLE.
			holder.selected.setVisibility(View.GONE);
			holder.iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(act, CustomCameraActivity.class);
					
					///added related activity:
					ImageGroupBuyGridActivity.allPicsList.add(act);
					if(ImagesSelectionActivity.choicePicsList!=null){
						ImageGroupBuyGridActivity.allPicsList.addAll(ImagesSelectionActivity.choicePicsList);
					}
					// Passes the same limit on to the camera screen.
					intent.putExtra("max_count", max_count);
					act.startActivity(intent);
				}
			});
		} else {
			// Reversed indexing: with 10 items, position 1 shows dataList.get(9) and position 10
			// shows dataList.get(0).
			final ImageItem item = dataList.get(dataList.size() - position);
			holder.iv.setTag(item.imagePath);
			holder.selected.setVisibility(View.VISIBLE);
			cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
			if (Bimp.tempSelectBitmap.size() != 0) {
				for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
					// Matches by imageId and stops at the first hit; each mismatch before that
					// resets the mark, so the item ends checked only if some pending entry shares
					// its id.
					if (item.imageId.equals(Bimp.tempSelectBitmap.get(i).imageId)) {
						item.isSelected = true;
						holder.selected.setImageResource(R.drawable.pics_checked_2x);
						break;
					} else {
						item.isSelected = false;
						holder.selected.setImageResource(R.drawable.pics_uncheck_2x);
					}
				}
				if (textcallback != null) {
					// The badge count includes camera shots as well as grid picks.
					textcallback.onListen(Bimp.tempSelectBitmap.size() + Bimp.cameradrr.size());
				}
			} else {
				item.isSelected = false;
				holder.selected.setImageResource(R.drawable.pics_uncheck_2x);
				if (textcallback != null) {
					textcallback.onListen(Bimp.tempSelectBitmap.size() + Bimp.cameradrr.size());
				}
			}

			holder.iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Blocks selecting once already-committed images plus pending ones reach
					// max_count; a selected image can always be deselected.
					if(max_count == -1 || item.isSelected || !(Bimp.drr.size()>=max_count || Bimp.drr.size()+Bimp.tempSelectBitmap.size()+Bimp.cameradrr.size()>=max_count)){
						item.isSelected = !item.isSelected;
						if (item.isSelected) {
							item.isSelected = true;
							holder.selected.setImageResource(R.drawable.pics_checked_2x);
							Bimp.tempSelectBitmap.add(item);
							if (textcallback != null) {
								textcallback.onListen(Bimp.tempSelectBitmap.size() + Bimp.cameradrr.size());
							}
						} else if (!item.isSelected) {
							item.isSelected = false;
							holder.selected.setImageResource(R.drawable.pics_uncheck_2x);
							for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
								// Removal compares imagePath, whereas restoring the check mark
								// compares imageId.
								if (item.imagePath.equals(Bimp.tempSelectBitmap.get(i).imagePath)) {
									Bimp.tempSelectBitmap.remove(i);
								}
							}
							if (textcallback != null) {
								textcallback.onListen(Bimp.tempSelectBitmap.size() + Bimp.cameradrr.size());
							}
						}
					}else{
						DDToast.showToast(act, "选择的图片不能超过"+max_count+"张");
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Per-cell view references, stored as the convertView tag so recycled cells skip findViewById.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;
	}
}
