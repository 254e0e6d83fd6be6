/* Stand-in for the maker's platform class com.alsavo.baseui.actionbar.DDActionBar (the action bar view of
 * DDActionBarActivity / DDActionBarFragment), written from the module's callers: left views (the back view has
 * menu id 200), a title (text, image or custom view), right menus, a small loading spinner and a bottom divider.
 * Clicks on left views and menus reach the owner's onMenuClick(id, view). */
package com.alsavo.baseui.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.baseui.utils.DDScreenUtils;

public class DDActionBar extends LinearLayout {

	/** Menu id of the back view set by setActionView. */
	public static final int BACK_ID = 200;

	interface OnMenuClickListener {
		void onMenuClick(int id, View v);
	}

	private OnMenuClickListener menuClickListener;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private LinearLayout titleLayout;
	private TextView titleView;
	private ImageView titleImg;
	private ProgressBar loading;
	private View divider;
	private SparseArray<View> leftViews = new SparseArray<View>();
	private SparseArray<View> menus = new SparseArray<View>();

	public DDActionBar(Context context) {
		this(context, null);
	}

	public DDActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#37474F"));

		RelativeLayout bar = new RelativeLayout(context);
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DDScreenUtils.toDip(45)));
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
		addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER);
		bar.addView(titleLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxEms(10);
		titleLayout.addView(titleView);
		titleImg = new ImageView(context);
		titleImg.setAdjustViewBounds(true);

		leftLayout = new LinearLayout(context);
		leftLayout.setId(View.generateViewId());
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(leftLayout, leftLp);

		rightLayout = new LinearLayout(context);
		rightLayout.setId(View.generateViewId());
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(rightLayout, rightLp);

		loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		loading.setVisibility(View.GONE);
		RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(DDScreenUtils.toDip(20), DDScreenUtils.toDip(20));
		loadingLp.addRule(RelativeLayout.LEFT_OF, rightLayout.getId());
		loadingLp.addRule(RelativeLayout.CENTER_VERTICAL);
		loadingLp.rightMargin = DDScreenUtils.toDip(8);
		bar.addView(loading, loadingLp);
	}

	void setOnMenuClickListener(OnMenuClickListener listener) {
		menuClickListener = listener;
	}

	/** Sets the back view (menu id 200) at the left, replacing an earlier one. */
	public void setActionView(View view) {
		addLeftView(BACK_ID, view);
	}

	public void addLeftView(int id, View view) {
		removeLeftView(id);
		leftViews.put(id, view);
		listen(id, view);
		leftLayout.addView(view, id == BACK_ID ? 0 : leftLayout.getChildCount());
	}

	public void removeLeftView(int id) {
		View old = leftViews.get(id);
		if (old != null) {
			leftLayout.removeView(old);
			leftViews.remove(id);
		}
	}

	/** Adds a menu view at the right; the view's tag is its menu id (callers find it by that tag). */
	public void addCustomerMenu(int id, View view) {
		removeMenu(id);
		menus.put(id, view);
		view.setTag(id);
		listen(id, view);
		rightLayout.addView(view);
	}

	public void removeMenu(int id) {
		View old = menus.get(id);
		if (old != null) {
			rightLayout.removeView(old);
			menus.remove(id);
		}
	}

	private void listen(final int id, View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuClickListener != null) {
					menuClickListener.onMenuClick(id, v);
				}
			}
		});
	}

	public void setTitle(String title) {
		titleLayout.setGravity(Gravity.CENTER);
		showTitle(titleView);
		titleView.setText(title);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	/** Title text size in sp. */
	public void setTitleTextSize(int size) {
		titleView.setTextSize(size);
	}

	/** Shows the drawable resource of that name as the title; keeps the text title if there is none. */
	public void setTitleImg(String drawable) {
		int resId = getResources().getIdentifier(drawable, "drawable", getContext().getPackageName());
		if (resId == 0) {
			return;
		}
		titleImg.setImageResource(resId);
		showTitle(titleImg);
	}

	/** Puts a custom view in place of the title, placed by the gravity (e.g. Gravity.CENTER). */
	public void setTitleContent(View view, int gravity) {
		titleLayout.setGravity(gravity);
		showTitle(view);
	}

	private void showTitle(View view) {
		if (view.getParent() == titleLayout && titleLayout.getChildCount() == 1) {
			return;
		}
		titleLayout.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		titleLayout.addView(view);
	}

	public void setDividerColor(int color) {
		divider.setBackgroundColor(color);
	}

	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loading.setVisibility(View.GONE);
	}
}
