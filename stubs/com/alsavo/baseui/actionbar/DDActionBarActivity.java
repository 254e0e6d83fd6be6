/* Stand-in for the maker's platform class com.alsavo.baseui.actionbar.DDActionBarActivity, written from the
 * module's callers: a FragmentActivity whose window is the action bar (field actionBar, made in onCreate, then
 * initActionBar() is called) above the content given to setContentView. Clicks on the bar's views reach
 * onMenuClick(id, view); the back view (id 200) finishes the activity by default. */
package com.alsavo.baseui.actionbar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class DDActionBarActivity extends FragmentActivity {

	protected DDActionBar actionBar;
	private LinearLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		actionBar = new DDActionBar(this);
		actionBar.setOnMenuClickListener(new DDActionBar.OnMenuClickListener() {
			@Override
			public void onMenuClick(int id, View v) {
				DDActionBarActivity.this.onMenuClick(id, v);
			}
		});
		rootLayout.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(rootLayout);
		initActionBar();
	}

	/** Hook for subclasses to fill the action bar; runs at the end of onCreate. */
	protected void initActionBar() {
	}

	public void onMenuClick(int id, View v) {
		if (id == DDActionBar.BACK_ID) {
			finish();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, rootLayout, false));
	}

	@Override
	public void setContentView(View view) {
		if (rootLayout.getChildCount() > 1) {
			rootLayout.removeViewAt(1);
		}
		rootLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentView(view);
	}
}
