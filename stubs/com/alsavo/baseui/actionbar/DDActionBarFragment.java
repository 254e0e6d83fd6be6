/* Stand-in for the maker's platform class com.alsavo.baseui.actionbar.DDActionBarFragment, written from the
 * module's callers: a support Fragment whose view is the action bar (field actionBar; initActionBar() is called
 * once it is made) above the view returned by getContentView(inflater) (field contentView). Clicks on the bar's
 * views reach onMenuClick(id, view); the back view (id 200) finishes the activity by default. The view is made once
 * per fragment: a later onCreateView hands back the same view, detached from its old parent. */
package com.alsavo.baseui.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DDActionBarFragment extends Fragment {

	protected DDActionBar actionBar;
	protected View contentView;
	private LinearLayout root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root != null) {
			if (root.getParent() != null) {
				((ViewGroup) root.getParent()).removeView(root);
			}
			return root;
		}
		root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		actionBar = new DDActionBar(getActivity());
		actionBar.setOnMenuClickListener(new DDActionBar.OnMenuClickListener() {
			@Override
			public void onMenuClick(int id, View v) {
				DDActionBarFragment.this.onMenuClick(id, v);
			}
		});
		root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		initActionBar();
		View content = getContentView(inflater);
		if (content != null) {
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		return root;
	}

	/** The view shown below the action bar; subclasses make it (and keep it in contentView). */
	protected View getContentView(LayoutInflater inflater) {
		return contentView;
	}

	/** Hook for subclasses to fill the action bar; runs in onCreateView, before getContentView. */
	protected void initActionBar() {
	}

	public void onMenuClick(int id, View v) {
		if (id == DDActionBar.BACK_ID && getActivity() != null) {
			getActivity().finish();
		}
	}
}
