/*
 * Builds the tab's views in code: a vertical layout holding a 40×28 dp frame for the icon, a red
 * rounded badge in the frame's top-right corner, and the title below. setData installs a
 * StateListDrawable and setTextColor a ColorStateList, both keyed on state_selected. Calling
 * setSelected on the item passes down to its children and switches icon and text colour with no
 * further code.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.community.constants.CommunityModuleTab;

/**
 * One tab of the community bottom bar: icon, title and an unread badge on the icon. Icon and
 * title colour follow the item's selected state.
 */
public class CommunityMenuItem extends LinearLayout {

	private ImageView icon;
	private TextView title;
	private TextView badge;

	public CommunityMenuItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = dp(4);
		setPadding(0, pad, 0, pad);

		FrameLayout iconFrame = new FrameLayout(context);
		icon = new ImageView(context);
		iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(26), dp(26), Gravity.CENTER));
		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(10);
		badge.setGravity(Gravity.CENTER);
		badge.setPadding(dp(4), 0, dp(4), 0);
		badge.setMinWidth(dp(16));
		GradientDrawable badgeBg = new GradientDrawable();
		badgeBg.setColor(Color.RED);
		badgeBg.setCornerRadius(dp(8));
		badge.setBackground(badgeBg);
		badge.setVisibility(GONE);
		iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT));
		addView(iconFrame, new LayoutParams(dp(40), dp(28)));

		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Title and icons of the tab; the pressed icon shows while the item is selected. */
	public void setData(CommunityModuleTab tab) {
		title.setText(tab.titleText);
		StateListDrawable icons = new StateListDrawable();
		// The selected entry is added before the default one because a StateListDrawable uses the
		// first matching entry and the empty state set matches every state. Swapping them would
		// hide the pressed icon. A null icon leaves its state out.
		if (tab.modulePreIcon != null) {
			icons.addState(new int[] { android.R.attr.state_selected }, tab.modulePreIcon.getDrawable(getContext()));
		}
		if (tab.moduleIcon != null) {
			icons.addState(new int[0], tab.moduleIcon.getDrawable(getContext()));
		}
		icon.setImageDrawable(icons);
	}

	public void setTextColor(int normalColor, int selectedColor) {
		// Same first-match rule: the selected colour comes before the empty catch-all set.
		title.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { selectedColor, normalColor }));
	}

	/** Size in sp. */
	public void setTextSize(int size) {
		title.setTextSize(size);
	}

	/** Unread count on the icon; hidden at 0, "99+" above 99. */
	public void setMsgCount(int count) {
		badge.setVisibility(count > 0 ? VISIBLE : GONE);
		// For example, 7 shows "7" and 150 shows "99+"; the text is updated even while the badge
		// is hidden.
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 4 dp at density 1.375 is 5.5 px, which becomes 6.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
