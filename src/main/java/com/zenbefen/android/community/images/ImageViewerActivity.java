/*
 * Shows one or more images full screen in a swipeable pager with a "current/total" counter, taking
 * the list from the "urls" extra or the single "url" extra. For each page the adapter strips the
 * query string, takes the extension and calls loadImgWithProgress, which loads a local path
 * directly or fetches a network image into the Variable.FILE_PATH cache with a progress bar. Once
 * the image is loaded, initFile shows it and sets up the save button that all pages share.
 * downloadUrl holds the current page's address: page changes write it and the save button reads
 * it. Tapping a page or its image closes the activity.
 */
package com.zenbefen.android.community.images;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.baseui.dialog.DDToast;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.LogUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.views.MyViewPager;
import com.zenbefen.android.factory.views.ProgressView;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.widget.fimg.zoom.PhotoViewAttacher;

import java.io.File;

/**
 * 使用ViewPager实现的图片放大器
 *
 */
public class ImageViewerActivity extends BaseActionBarActivity {
	private MyViewPager viewpager;
	private TextView tv_index;
	private String url;
	private Animation animation;
	private String[] urls;
	/**
	 * needSave equal to "0" hides the save button. downloadUrl is the current page's URL with any
	 * query string removed, and it is what the save button downloads.
	 */
	private String needSave, downloadUrl;
	/**
	 * When false, images not already cached are not downloaded.
	 */
	private boolean noWifiShowPic;
	/**
	 * The root view is kept so each page can find the one save button that belongs to the
	 * activity, not to the page.
	 */
	private View image_viewer_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		urls = (String[]) bundle.getSerializable("urls");
		int position = bundle.getInt("position", 0);
		url = bundle.getString("url");
		// The array extra wins. The single url is used only when the array is null or empty, and
		// the activity closes if both are missing.
		if (urls == null || urls.length == 0) {// 防止穿过来的是个空数组
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			} else {
				urls = new String[] { url };
			}

		}
		needSave = bundle.getString("needSave");
		noWifiShowPic = bundle.getBoolean("noWifiShowPic", false);
		// The flag is forced to true on Wi-Fi, or when NO_WIFI_NO_PIC is off. Example: on mobile
		// data with NO_WIFI_NO_PIC on and no extra, it stays false.
		noWifiShowPic = Util.isWifiActive(mContext) ? true
				: (Variable.NO_WIFI_NO_PIC ? noWifiShowPic : true);
		image_viewer_layout = LayoutInflater.from(this).inflate(
				R.layout.image_viewer_layout, null);
		setContentView(image_viewer_layout);
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		tv_index = (TextView) findViewById(R.id.tv_index);

		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(200);
		animation.setFillAfter(true);

		viewpager.setAdapter(new MyPhotoAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based, so selecting page index 2 of 5 shows "3/5".
				tv_index.setText(String.valueOf(position + 1) + "/"
						+ urls.length);
				try {
					downloadUrl = urls[position];
					if (downloadUrl.contains("?")) {
						// The cut is at the last '?', so "a.jpg?w=1" becomes "a.jpg".
						downloadUrl = downloadUrl.substring(0,
								downloadUrl.lastIndexOf("?"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_index.setText(position + 1 + "/" + urls.length);
		// 初始页不会触发onPageSelected，需预先设置保存地址
		if (position >= 0 && position < urls.length && urls[position] != null) {
			downloadUrl = urls[position];
			if (downloadUrl.contains("?")) {
				downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf("?"));
			}
		}
		viewpager.setCurrentItem(position);
	}

	@Override
	public void left2Right() {
		// This closes the activity only while the first page is showing. On any other page it does
		// nothing here.
		if (viewpager.getCurrentItem() == 0) {
			this.finish();
		}
	}

	/**
	 * Each URL gets one page, and the views are built on demand rather than recycled.
	 */
	public class MyPhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LogUtil.d("url:" + urls[position]);
			// Concatenating with "" turns a null entry into the text "null", so the string calls
			// below cannot throw on null.
			String picUrl = "" + urls[position];
			if (picUrl.contains("?")) {
				picUrl = picUrl.substring(0, picUrl.lastIndexOf("?"));
			}
			// The type is the text after the last dot. For "x/y.png" that is "png", and with no
			// dot the whole string is used.
			String picType = picUrl.substring(picUrl.lastIndexOf(".") + 1);

			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.image_viewer_item, null);
			view.setOnClickListener(onclickListener);
			ProgressView progressView = (ProgressView) view
					.findViewById(R.id.progressView);
			PhotoView image_viewer_img = (PhotoView) view
					.findViewById(R.id.image_viewer_img);
			// This lookup gets the same save icon for every page, so the last page loaded sets its
			// listener.
			ImageView image_viewer_save_iv = (ImageView) image_viewer_layout
					.findViewById(R.id.image_viewer_save_iv);
			progressView.setMax(100);
			loadImgWithProgress(picUrl, picType, progressView, image_viewer_img,
					image_viewer_save_iv);
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page whenever the data set is
			// reported as changed.
			return PagerAdapter.POSITION_NONE;
		}
	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public void loadImgWithProgress(final String picUrl, final String picType,
			final ProgressView progressView, final PhotoView image_viewer_img,
			final ImageView image_viewer_save_iv) {

		if (TextUtils.isEmpty(picUrl) || picUrl.startsWith("http://")
				|| picUrl.startsWith("https://")) {// 网络
			try {
				File dir = new File(Variable.FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The cache name is the MD5 of the URL plus the type, so the same URL reuses the
				// same file across pages and visits.
				File file = new File(Variable.FILE_PATH, Util.md5(picUrl) + "."
						+ picType);
				if (file.exists()) {
					initFile(picType, file.getPath(), picUrl, image_viewer_img,
							progressView, image_viewer_save_iv);
				} else {
					// When downloading is not allowed, the spinner is hidden and the page stays
					// without an image.
					if (!noWifiShowPic) {
						// 非wifi情况下不显示图片
						progressView.setVisibility(View.GONE);
						return;
					}
					DataRequestUtil.getInstance(mContext).downLoad(picUrl,
							Variable.FILE_PATH, Util.md5(picUrl) + "." + picType,
							new DataRequestUtil.FileResponseListener() {

								@Override
								public void successResponse(File file) {
									initFile(picType, file.getPath(), picUrl,
											image_viewer_img, progressView,
											image_viewer_save_iv);

								}
							}, new DataRequestUtil.ErrorResponseListener() {

								@Override
								public void errorResponse(String error) {
									DDToast.showToast(mContext, "图片下载失败");
									progressView.setVisibility(View.GONE);
									// The partial file is deleted so the next cache check does not
									// treat it as a complete image.
									File file = new File(Variable.FILE_PATH,
											Util.md5(picUrl) + "." + picType);
									if (file.exists()) {
										file.delete();
									}
								}
							}, new DataRequestUtil.ProgressResponseListener() {

								@Override
								public void progressResponse(int progress) {
									// Progress goes to a view whose maximum was set to 100.
									progressView.setProgress(progress);
								}
							});
				}
			} catch (final Exception e) {
				DDToast.showToast(mContext, "图片下载失败");
				progressView.setVisibility(View.GONE);
			}
		} else {// 本地
			// A local path serves as both the file to show and the picUrl.
			initFile(picType, picUrl, picUrl, image_viewer_img, progressView,
					image_viewer_save_iv);
		}

	}

	private void initFile(final String picType, String filePath,
			final String picUrl, PhotoView image_viewer_img,
			ProgressView progressView, ImageView image_viewer_save_iv) {
		// Showing the image and hiding the spinner happen before the load, for both cached and
		// freshly downloaded files.
		image_viewer_img.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		ImageLoaderUtil.loadingImg(mContext, new File(filePath),
				image_viewer_img, ImageLoaderUtil.loading_400);
		if (TextUtils.equals("0", needSave)) {
			image_viewer_save_iv.setVisibility(View.GONE);
		} else {
			image_viewer_save_iv.setVisibility(View.VISIBLE);
		}
		image_viewer_save_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button saves downloadUrl, the current page, rather than this page's picUrl,
				// because it is shared by all pages.
				download(downloadUrl);
			}
		});
		image_viewer_img
				.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						ImageViewerActivity.this.finish();
					}
				});
	}

	/**
	 * The file name is built the same way as the cache name. If that file already exists, the code
	 * only reports success and passes the path to Util.updateGallery.
	 */
	private void download(String picUrl) {
		try {
			if (!TextUtils.isEmpty(picUrl)) {
				File dir = new File(Variable.FILE_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String picType = picUrl.substring(picUrl.lastIndexOf(".") + 1);
				final String fileName = Util.md5(picUrl) + "." + picType;
				final File filePic = new File(Variable.FILE_PATH + fileName);
				if (filePic.exists()) {
					DDToast.showToast(mContext, "成功保存到相册");
					Util.updateGallery(mContext, Variable.FILE_PATH + fileName);
					return;
				}
				// No progress listener is given, so this save download shows no progress.
				DataRequestUtil.getInstance(mContext).downLoad(picUrl,
						Variable.FILE_PATH, fileName,
						new DataRequestUtil.FileResponseListener() {
							@Override
							public void successResponse(File file) {
								DDToast.showToast(mContext, "成功保存到相册");
								Util.updateGallery(mContext, Variable.FILE_PATH
										+ fileName);
							}
						}, new DataRequestUtil.ErrorResponseListener() {
							@Override
							public void errorResponse(String error) {
								DDToast.showToast(mContext, "图片保存失败");
							}
						}, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception thrown while preparing the save ends in the failure toast.
			DDToast.showToast(mContext, "图片保存失败");
		}
	}

	/**
	 * 根据文件扩展名判断是不是图片
	 */
	public static boolean isPicture(String picType) {
		boolean flag = false;
		// The match ignores case because the type is lowercased first. A null or empty type
		// returns false.
		String imageTypes[] = new String[] { "bmp", "dib", "gif", "jfif", "jpe",
				"jpeg", "jpg", "png", "tif", "tiff", "ico" };
		for (int i = 0; i < imageTypes.length; i++) {
			if (!TextUtils.isEmpty(picType)
					&& imageTypes[i].equals(picType.toLowerCase())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
