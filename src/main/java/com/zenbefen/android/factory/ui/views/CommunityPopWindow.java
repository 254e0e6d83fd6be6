/*
 * A title bar view with a down arrow that opens a drop-down list of names. initTitleView has to be
 * called before setList or setCurrentTitle can show anything, because setList reads titleView. The
 * popup is built on first show. Picking a different row updates currentId and the title, then
 * reports the position through CallBackInterface.
 */
package com.zenbefen.android.factory.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CommunityPopWindow {
	private Context mContext;
	private PopupWindow mPop;
	private View infoContent;
	private DDTextView titleView;
	private ImageView titleImage;
	private CallBackInterface listener;
	private ArrayList<String> list;
	/**
	 * This is the index of the selected entry, which the list shows in blue. The two-argument
	 * constructor leaves it at 0.
	 */
	private int currentId;

	public CommunityPopWindow(Context context,int currentId, CallBackInterface listener) {
		this.mContext = context;
		this.listener = listener;
		this.currentId = currentId;
	}

	public CommunityPopWindow(Context context, CallBackInterface listener) {
		this.mContext = context;
		this.listener = listener;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
		// The title is filled only when it is still empty and currentId is in range; for example,
		// currentId 2 with three names shows the third one.
		if (TextUtils.isEmpty(titleView.getText().toString()) && currentId < list.size()) {
			setCurrentTitle(list.get(currentId));
		}
	}

	public void setCurrentTitle(String name) {
		if (titleView != null) {
			Util.setVisibility(titleView, View.VISIBLE);
			Util.setVisibility(titleImage, View.VISIBLE);
			titleView.setText(name);
		}
	}
	
	/**
	 * Changes the selection without calling the listener; the highlight moves the next time the
	 * rows are drawn.
	 */
	public void setCurrentTitle(String name,int current){
		if (titleView != null) {
			Util.setVisibility(titleView, View.VISIBLE);
			Util.setVisibility(titleImage, View.VISIBLE);
			titleView.setText(name);
		}
		this.currentId = current;
	}

	public View initTitleView() {
		infoContent = LayoutInflater.from(mContext).inflate(R.layout.community_pop_center, null);
		titleView = (DDTextView) infoContent.findViewById(R.id.post_header_center_title);
		titleView.setTextColor(Color.WHITE);
		titleImage = (ImageView) infoContent.findViewById(R.id.post_header_1_column);
		titleImage.setImageBitmap(Util.getBitMapFromResource(mContext, R.drawable.community_post_down));
		LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) titleImage.getLayoutParams();
		// This makes the arrow 15 by 15 after Util.toDip.
		arrowParams.height = Util.toDip(15);
		arrowParams.width = Util.toDip(15);
		titleImage.setLayoutParams(arrowParams);
		infoContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until a non-empty list has been set.
				if (list != null && list.size() > 0) {
					showPop();
				}
			}
		});
		return infoContent;
	}

	private void initPop() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.community_popwindow, null);
		ListView pop_list = (ListView) view.findViewById(R.id.community_pop_list);
		pop_list.setAdapter(new MyAdapter());
		pop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes first. Picking the row that is already selected only closes it.
				mPop.dismiss();
				if (currentId != position) {
					currentId = position;
					setCurrentTitle(list.get(position));
					listener.callBack(position);
				}
			}
		});

		// The width is 34.3% of Variable.WIDTH; for example, 1080 gives 370. getView uses the same
		// width for each row.
		int width = (int) (0.343 * Variable.WIDTH);
		mPop = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and touchable outside, with a background set, so that a tap outside can close
		// it.
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setAnimationStyle(R.style.popAnimation);
		mPop.update();
	}

	private void showPop() {
		if (mPop == null)
			initPop();
		// It is anchored below the title and shifted 40 pixels to the left.
		mPop.showAsDropDown(titleView, -40, 0);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the outer list field directly on each call rather than keeping its
			// own copy.
			return CommunityPopWindow.this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return CommunityPopWindow.this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the click handler uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DDTextView textView = new DDTextView(mContext, null);
			textView.setWidth((int) (0.343 * Variable.WIDTH));
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, Util.toDip(15), 0, Util.toDip(15));
			if (currentId == position)
				textView.setTextColor(0xff22ade6);
			else
				textView.setTextColor(Color.WHITE);
			textView.setText(CommunityPopWindow.this.list.get(position));
			return textView;
		}

	}

	public interface CallBackInterface {
		public void callBack(int id);
	}
}
