/*
 * Lets the user pick images from a grid and hands the choice back through static lists in Bimp.
 * onCreate reads the image list and max_count from the intent. onResume builds an
 * ImageGroupBuyGridAdapter, whose count callback toggles the counter badge and the button colours.
 * The Next button calls complete(), which appends the pending camera paths and grid picks to
 * Bimp.drr, then closes this screen and every activity in ImagesSelectionActivity.choicePicsList.
 * Cancel closes the same activities but discards the pending picks, and Preview opens
 * ImageViewerActivity on them.
 */
package com.zenbefen.android.community.images;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.base.R;
import com.zenbefen.android.community.util.StorageUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.views.MMProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区 集团购 图片墙
 */
public class ImageGroupBuyGridActivity extends BaseActionBarActivity {

	@InjectByName
	private GridView groupbuy_gridview;
	private ImageGroupBuyGridAdapter adapter;
	@InjectByName
	private TextView groupbuy_pics_next;
	@InjectByName
	private TextView groupbuy_pics_num;
	@InjectByName
	private TextView groupbuy_pics_preview_bt;
	private AlbumHelper helper;
	/**
	 * Set by the first accepted Next tap and never reset, so repeated taps cannot start complete()
	 * twice before finish() takes effect.
	 */
	private boolean loading = false;
	private Dialog mDialog;
	public static final int SAVE_IMGPATH = 1;
	public static final int DEL_IMGPATH = 2;
	private final int CANCEL = 3;
	protected String fileDir;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Static and shared with the adapter, whose camera cell adds the current activity and the
	 * selection activities here before opening CustomCameraActivity.
	 */
	public static List<Activity> allPicsList = new ArrayList<Activity>();
	private List<ImageItem> dataList;
	/**
	 * Holds -1 when the intent has no "max_count" extra; the adapter treats -1 as no limit on
	 * selections.
	 */
	private int max_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.pics_groupbuy_images_grid);
		Injection.init(this);
		this.max_count = getIntent().getIntExtra("max_count", -1);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		actionBar.setTitle("相机胶卷");
		// Same orange as the enabled #ff7200 but with alpha 0x6f, so Next looks inactive until the
		// callback reports at least one pick.
		groupbuy_pics_next.setTextColor(0x6fff7200);
		groupbuy_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		initTools();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so check marks and the counter are re-derived from Bimp's
		// static lists after returning from the camera or the viewer.
		adapter = new ImageGroupBuyGridAdapter(this, dataList, max_count);
		groupbuy_gridview.setAdapter(adapter);
		adapter.setTextCallback(new ImageGroupBuyGridAdapter.TextCallback() {
			public void onListen(int count) {
				if (count == 0) {
					groupbuy_pics_num.setVisibility(View.GONE);
					groupbuy_pics_preview_bt.setTextColor(Color.parseColor("#999999"));
					groupbuy_pics_next.setTextColor(0x6fff7200);
					groupbuy_pics_num.setText("" + count);
				} else {
					groupbuy_pics_num.setVisibility(View.VISIBLE);
					groupbuy_pics_preview_bt.setTextColor(Color.parseColor("#1b1b1b"));
					groupbuy_pics_next.setTextColor(Color.parseColor("#ff7200"));
					groupbuy_pics_num.setText("" + count);
				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		TextView mCancelTV = new TextView(mContext);
		mCancelTV.setText("取消");
		mCancelTV.setGravity(Gravity.CENTER);
		mCancelTV.setPadding(0, 0, Util.toDip(14), 0);
		mCancelTV.setTextColor(Color.WHITE);
		// CANCEL (3) is the id that onMenuClick switches on.
		actionBar.addCustomerMenu(CANCEL, mCancelTV);
	}

	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		// Discards rather than commits: the pending lists are cleared without being copied to
		// Bimp.drr, unlike complete().
		case CANCEL:
			if (ImagesSelectionActivity.choicePicsList != null) {
				for (int i = 0; i < ImagesSelectionActivity.choicePicsList.size(); i++) {
					ImagesSelectionActivity.choicePicsList.get(i).finish();
				}
			}
			Bimp.tempSelectBitmap.clear();
			Bimp.cameradrr.clear();
			finish();
			break;

		default:
			break;
		}
	}

	private void initTools() {
		/**
		 * 拍照图片保存路径地址
		 */
		fileDir = StorageUtils.getPath(mContext);
		// Creates the capture directory if it is absent; the result of mkdirs is not checked.
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
	}

	private void setListener() {
		groupbuy_pics_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The badge is GONE exactly when the callback last reported zero, so this requires
				// at least one pending image.
				if (groupbuy_pics_num.getVisibility() != View.GONE && !loading) {
					loading = true;
					mDialog = MMProgress.showProgress(mContext, "正在获取图片...", false);
					complete();
				}
			}
		});

		groupbuy_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraw only; selection is toggled by the click listener the adapter sets on each
				// image.
				adapter.notifyDataSetChanged();
			}
		});

		groupbuy_pics_preview_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Bimp.tempSelectBitmap.size() + Bimp.cameradrr.size() == 0) {
					return;
				} else {
					// Gallery picks come first, then camera paths; for example, two picks and one
					// photo give a three-element array in that order.
					ArrayList<String> preList = new ArrayList<String>();
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						preList.add(Bimp.tempSelectBitmap.get(i).imagePath);
					}
					for (int i = 0; i < Bimp.cameradrr.size(); i++) {
						preList.add(Bimp.cameradrr.get(i));
					}
					String imgUrls[] = preList.toArray(new String[preList.size()]);
					Bundle bundle = new Bundle();
					bundle.putSerializable("urls", imgUrls);
					Intent viewer = new Intent(ImageGroupBuyGridActivity.this, ImageViewerActivity.class);
					viewer.putExtra("extra", bundle);
					startActivity(viewer);
				}
			}
		});
	}

	private void complete() {
		if (ImagesSelectionActivity.choicePicsList != null) {
			for (int i = 0; i < ImagesSelectionActivity.choicePicsList.size(); i++) {
				ImagesSelectionActivity.choicePicsList.get(i).finish();
			}
		}

		// Camera paths are appended to Bimp.drr before gallery picks. Both pending lists are then
		// cleared so the next session starts empty.
		if (Bimp.cameradrr.size() != 0) {
			for (int i = 0; i < Bimp.cameradrr.size(); i++) {
				Bimp.drr.add(Bimp.cameradrr.get(i));
			}
		}

		if (Bimp.tempSelectBitmap.size() != 0) {
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				Bimp.drr.add(Bimp.tempSelectBitmap.get(i).imagePath);
			}
		}

		Bimp.cameradrr.clear();
		Bimp.tempSelectBitmap.clear();
		// Closes the dialog opened by the Next listener before this activity finishes.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		finish();
	}

}
