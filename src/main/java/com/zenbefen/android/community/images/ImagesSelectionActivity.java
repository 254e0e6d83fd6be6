/*
 * Lists the photo albums returned by AlbumHelper in a grid. Tapping an album opens
 * ImageGroupBuyGridActivity with that album's image list plus the max count and button color taken
 * from the extras. The back key and the menu callback clear Bimp's temporary selections before
 * calling goBackFI_SR. The static choicePicsList gets this activity added each time an album is
 * opened.
 */
package com.zenbefen.android.community.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.base.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagesSelectionActivity extends BaseActionBarActivity {

	/**
	 * This is the extra key under which the chosen album's image list is passed on.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	private List<ImageBucket> dataList;
	private AlbumHelper helper;
	private GridView gridView;
	private ImageBucketAdapter adapter;// 自建适配器
	/**
	 * The static bitmap is replaced by a freshly decoded drawable on every onCreate.
	 */
	public static Bitmap bitmap;
	private boolean isFromGroupBuy;
	/**
	 * The shown code only adds to this list, once per album tap, so repeated taps add the same
	 * activity more than once.
	 */
	public static List<Activity> choicePicsList = new ArrayList<Activity>();

	private int max_count;
	private int buttonColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_image_bucket);
		// These defaults apply when the caller supplies no color or maximum count.
		buttonColor = bundle.getInt(CameraConfig.camera_button_color,
				-14379022);
		max_count = bundle.getInt(CameraConfig.camera_image_max_num, -1);
		isFromGroupBuy = bundle.getBoolean(CameraConfig.camera_is_from_groupbuy, false);
		helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context before initData reads the album
		// list from it.
		helper.init(getApplicationContext());
		actionBar.setTitle("相册");
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		dataList = helper.getImagesBucketList(false);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pics_icon_addpic_unfocused);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (Bimp.tempSelectBitmap != null) {
			Bimp.tempSelectBitmap.clear();
		}
		if (Bimp.cameradrr != null) {
			Bimp.cameradrr.clear();
		}
		goBackFI_SR();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Bimp.tempSelectBitmap != null) {
				Bimp.tempSelectBitmap.clear();
			}
			if (Bimp.cameradrr != null) {
				Bimp.cameradrr.clear();
			}

			goBackFI_SR();
		}
		// Every key event is consumed, so keys other than back do nothing here.
		return true;
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(ImagesSelectionActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Both branches open the same activity.
				if (isFromGroupBuy) {
					intent = new Intent(ImagesSelectionActivity.this,
							ImageGroupBuyGridActivity.class);
				} else {
					intent = new Intent(ImagesSelectionActivity.this,
							ImageGroupBuyGridActivity.class);
				}
				// The index is mirrored, so with 4 albums, tapping grid position 0 opens
				// dataList.get(3).
				int pos = dataList.size() - 1 - position;
				intent.putExtra("buttonColor", buttonColor);
				intent.putExtra("max_count", max_count);
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(pos).imageList);
				ImagesSelectionActivity.this.startActivity(intent);
				choicePicsList.add(ImagesSelectionActivity.this);
				
			}
		});
	}
}
