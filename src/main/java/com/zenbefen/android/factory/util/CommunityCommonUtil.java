/*
 * Static helpers for community screens. Two methods fill a LinearLayout with one ImageView per
 * picture, sized from known or file-read dimensions, and each view opens a full-screen viewer at
 * its own position when tapped. Others start the home page activity found by name, estimate an AMR
 * file's length by walking its frame headers, and load a remote image through ImageLoaderUtil with
 * a placeholder, skipping the load when the hosting activity is finishing or destroyed.
 * getImgWidth and getImgHeight read only a file's bounds and feed the sizing in
 * setImgViewWithFile.
 */
package com.zenbefen.android.factory.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.commons.control.DDController;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.ReflectUtil;
import com.zenbefen.android.community.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class CommunityCommonUtil {
	/**
	 * Prefixes a page name for Go2Util routing, e.g. "ImageViewer" becomes "bbs/ImageViewer".
	 */
	public static String join(String cls) {
		return "bbs/" + cls;
	}

	public static void setImgView(final ArrayList<ImageData> pics, final int width,
			final Context mContext, LinearLayout mPicsLayout) {
		for (int i = 0; i < pics.size(); i++) {
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Both dimensions zero means the size is unknown, so a width by width square is used.
			if (pics.get(i).width == 0
					&& pics.get(i).height == 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				params.setMargins(0, 0, 0, Util.toDip(10));
				img.setLayoutParams(params);
				loadImage(mContext, pics.get(i), img, 0);
			} else {
				// 显示高度
				int pics_width = pics.get(i).width;
				int pics_height = pics.get(i).height;
				// Pictures wider than half the width are scaled to fill it with aspect kept: width
				// 600 and an 800×400 picture give scale 0.75 and a 600×300 box. Narrower ones are
				// shown at double size, e.g. 200×100 becomes 400×200, which never exceeds the
				// width.
				if (pics_width > width / 2) {
					float scale = (float) width / pics_width;
					int height = (int) (pics_height * scale);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, height);
					params.setMargins(0, 0, 0, Util.toDip(10));
					img.setLayoutParams(params);
					loadImage(mContext, pics.get(i), img, 0);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2
							* pics_width, 2 * pics_height);
					params.setMargins(0, 0, 0, Util.toDip(10));
					img.setLayoutParams(params);
					loadImage(mContext, pics.get(i), img, 0);
				}
			}
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			mPicsLayout.addView(img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL array is rebuilt at click time from the shared list, so the pager
					// gets the list as it is when tapped.
					ArrayList<String> pic = new ArrayList<String>();
					for(int i=0;i<pics.size();i++){
						pic.add(pics.get(i).url);
					}
					String[] pics1 = new String[pic.size()];
					pic.toArray(pics1);
					// The context must be an Activity, or this cast throws.
					DDController.goToImagePager((Activity) mContext,
							position, pics1);
				}
			});
		}
	}
	public static void setImgViewWithFile(final ArrayList<String> pics, final int width,
			final Context mContext, LinearLayout mPicsLayout) {
		for (int i = 0; i < pics.size(); i++) {
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each call decodes the file's bounds again; a file whose bounds read as zero gets the
			// square layout.
			if (getImgWidth(pics.get(i))==0&&getImgHeight(pics.get(i))==0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				params.setMargins(0, 0, 0, Util.toDip(10));
				img.setLayoutParams(params);
				ImageLoaderUtil.loadingImg(mContext, new File(pics.get(i)), img,ImageLoaderUtil.loading_50);
			} else {
				// 显示高度
				int pics_width = getImgWidth(pics.get(i));
				int pics_height = getImgHeight(pics.get(i));
				if (pics_width > width / 2) {
					float scale = (float) width / pics_width;
					int height = (int) (pics_height * scale);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, height);
					params.setMargins(0, 0, 0, Util.toDip(10));
					img.setLayoutParams(params);
					ImageLoaderUtil.loadingImg(mContext, new File(pics.get(i)), img,ImageLoaderUtil.loading_50);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2
							* pics_width, 2 * pics_height);
					params.setMargins(0, 0, 0, Util.toDip(10));
					img.setLayoutParams(params);
					ImageLoaderUtil.loadingImg(mContext, new File(pics.get(i)), img,ImageLoaderUtil.loading_50);
				}
			}
			final int position = i;
			mPicsLayout.addView(img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> pic = new ArrayList<String>();
					for(int i=0;i<pics.size();i++){
						pic.add(pics.get(i));
					}
					String[] pics1 = new String[pic.size()];
					pic.toArray(pics1);
					// The viewer page receives the path array under "urls" and the tapped index
					// under "position".
					Bundle bundle = new Bundle();
					bundle.putSerializable("urls", pics1);
					bundle.putInt("position", position);
					Go2Util.goTo(mContext, join("ImageViewer"), "", "",
							bundle);
				}
			});
		}
	}
	public static void goToHomePage(Context c, Bundle bundle) {
		// Reflection resolves the home page class from its configured name; if it cannot be found,
		// nothing is started.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) ReflectUtil
				.getClass(Go2Util.getActivityName("CommunityHomePage"));
		if (activityClass != null) {
			Intent intent =new Intent(c, activityClass);
			// An empty Bundle replaces null so the started activity always finds an "extra".
			intent.putExtra("extra",
					bundle == null ? new Bundle() : bundle);
			c.startActivity(intent);
		}
	}


	public static long getAmrDuration(File file) throws IOException {
		long duration = -1;
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0,
				0, 0 };
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			long length = file.length();//文件的长度
			// Scanning starts at byte 6, after the file header; each frame begins with one header
			// byte.
			int pos = 6;//设置初始位置
			int frameCount = 0;//初始帧数
			int packedPos = -1;
			byte[] datas = new byte[1];//初始数据值
			// A read at pos == length fails and ends the loop with duration set to (length - 6) /
			// 650; a last frame that jumps past the end leaves the loop with duration still -1.
			while (pos <= length) {
				randomAccessFile.seek(pos);
				if (randomAccessFile.read(datas, 0, 1) != 1) {
					duration = length > 0 ? ((length - 6) / 650) : 0;
					break;
				}
				// Bits 3–6 of the header byte give an index from 0 to 15: 0x3C gives 7, whose
				// entry 31 plus the header byte moves pos by 32. Entries 9–15 are 0, so those
				// frames move pos by 1.
				packedPos = (datas[0] >> 3) & 0x0F;
				pos += packedSize[packedPos] + 1;
				frameCount++;
			}
			// Example: 100 frames of 32 bytes in a 3206-byte file end exactly at the end, giving
			// 3200 / 650 = 4 plus 100 × 20 = 2004.
			duration += frameCount * 20;// 帧数*20
		} finally {
			if (randomAccessFile != null) {
				// Closed even when seek or read throws; the IOException still reaches the caller.
				randomAccessFile.close();
			}
		}
		return duration;
	}

	public static void loadImage(Context mContext, ImageData imagesData,
			ImageView imageView, int default_pic) {
		// 0 means the caller gave no placeholder.
		if (default_pic == 0) {
			default_pic = ImageLoaderUtil.loading_50;
		}
		// A null image or a finishing or destroyed activity gets the placeholder without starting
		// a load.
		if (imagesData == null||isActivityGone(mContext)) {
			imageView.setImageResource(default_pic);
			return;
		}
		if (TextUtils.isEmpty(imagesData.getUrl())) {
			imageView.setImageResource(default_pic);
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(ImageLoaderUtil.IMAGE_URL,
					TextUtils.isEmpty(imagesData.getUrl()) ? "" : imagesData
							.getUrl());

			int pic_w = 0, pic_h = 0;
			pic_w = TextUtils.isEmpty("" + imagesData.getWidth()) ? 0
					: imagesData.getWidth();
			pic_h = TextUtils.isEmpty("" + imagesData.getHeight()) ? 0
					: imagesData.getHeight();
			map.put(ImageLoaderUtil.PLACE_HOLDER, default_pic);
			// The original size goes as a "w,h" string, e.g. "800,400", alongside the URL and
			// placeholder.
			map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, pic_w + "," + pic_h);
			ImageLoaderUtil.loadingImg(mContext, imageView, map, null);
		}
	}
	@SuppressLint("NewApi")
	private static boolean isActivityGone(Context mContext) {
		boolean destroyed = false;
		if (mContext instanceof Activity) {
			// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older systems use
			// isFinishing; contexts that are not an Activity count as not gone.
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
				destroyed = ((Activity)mContext).isFinishing();
			}else {
				destroyed = ((Activity)mContext).isDestroyed();
			}			
		}
		return destroyed;
		
	}
	public static int getImgWidth(String path) {
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
			// Bounds only: no pixels are allocated, just the out fields filled in.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);		
		} catch (Exception e) {
			e.printStackTrace();
			// 0 only when decoding throws; otherwise the value the decoder left in outWidth is
			// returned.
			return 0;
		}

		return options.outWidth;
	}


	/**
	 * Same bounds-only read as getImgWidth, returning outHeight.
	 */
	public static int getImgHeight(String path) {
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

		return options.outHeight;
	}
}
