/*
 * Shows a moderation menu for one post, set up from the "extra" bundle of the launching intent.
 * onCreate reads the post and user ids, forum, status, reply flag and pin/essence/hot flags.
 * initViews then chooses which buttons show from status and the reply flag, and setListener wires
 * each button to a CommunityRequestUtil call or a screen jump. Each action ends in goBackT2B,
 * which finishes the activity with no transition. Delete first hides the menu and asks for
 * confirmation through MMAlert. initViews must run before setListener, because the listeners are
 * attached to the fields it fills.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.widget.DDTextView;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.views.MMAlert;

public class CommunityManageActivity extends Activity {

	/**
	 * Read from "isDeleteReplyPost". When it is 1 and status is "1", the pin, essence and hot
	 * options are hidden. It is also passed unchanged to deletePostAction.
	 */
	private int manageReply;
	private Context mContext;
	private DDTextView manage_button_top,
			manage_button_pass, manage_button_delete,
			manage_button_gad, manage_button_cancel, manage_button_callback,
			manage_button_essence, manage_button_hot;
	/**
	 * Current pin, essence and hot states of the post. They pick each button's label, and on click
	 * the opposite value is sent: "0" when the flag is true, "1" when it is false.
	 */
	private	boolean isTop=false;
	private boolean isEssence=false;
	private boolean isHot=false;
	/**
	 * status selects one of three layouts in initViews: "1", "2", or any other value.
	 */
	private String postId, userId, forum_id, status;
	private Bundle bundle;
	private View callback_view, delete_view, pass_view,top_view, essence_view, hot_view;
	private RelativeLayout manage_main;
	private String username;
	private LinearLayout manage_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.community_manage);

		// The intent must carry an "extra" bundle with a non-null "status", because initViews
		// calls equals on status. The bundle is kept as a field because the gag button reuses it.
		bundle = this.getIntent().getBundleExtra("extra");
		postId = bundle.getString("id");
		userId = bundle.getString("userId");
		forum_id = bundle.getString("forum_id");
		manageReply = bundle.getInt("isDeleteReplyPost");
		status = bundle.getString("status");
		username = bundle.getString("username");
		// The flags arrive as strings and are turned into booleans by ConvertUtils.toBoolean.
		isTop = ConvertUtils.toBoolean(bundle.getString("top"));
		isEssence=ConvertUtils.toBoolean(bundle.getString("essence"));
		isHot=ConvertUtils.toBoolean(bundle.getString("hot"));

		initViews();
		setListener();
	}

	private void initViews() {

		manage_button_top = (DDTextView) CommunityManageActivity.this.findViewById(R.id.manage_button_top);
		top_view = CommunityManageActivity.this.findViewById(R.id.manage_top_view);

		manage_button_essence = (DDTextView) CommunityManageActivity.this.findViewById(R.id.manage_button_essence);
		essence_view = CommunityManageActivity.this.findViewById(R.id.manage_essence_view);

		manage_button_hot = (DDTextView) CommunityManageActivity.this.findViewById(R.id.manage_button_hot);
		hot_view = CommunityManageActivity.this.findViewById(R.id.manage_hot_view);

		manage_main = (RelativeLayout) this.findViewById(R.id.manage_main);
		manage_layout = (LinearLayout) this.findViewById(R.id.manage_layout);
		manage_button_pass = (DDTextView) this.findViewById(R.id.manage_button_pass);
		manage_button_delete = (DDTextView) this.findViewById(R.id.manage_button_delete);
		manage_button_gad = (DDTextView) this.findViewById(R.id.manage_button_gad);
		manage_button_cancel = (DDTextView) this.findViewById(R.id.manage_button_cancel);
		manage_button_callback = (DDTextView) this.findViewById(R.id.manage_button_callback);
		pass_view = this.findViewById(R.id.manage_pass_view);
		callback_view = this.findViewById(R.id.manage_callback_view);
		delete_view = this.findViewById(R.id.manage_delete_view);

		// Status "1" hides the pass option. A reply post then keeps only the callback, delete, gag
		// and cancel rows, and the callback button gets the round_background_white_top drawable.
		if (status.equals("1")) {
			Util.setVisibility(manage_button_pass, View.GONE);
			Util.setVisibility(pass_view, View.GONE);
			if (manageReply == 1) {
				hideTopEssenceHotButtons();
				DDImageLoader.loadImage(mContext, R.drawable.round_background_white_top,
						manage_button_callback);
			} else {
				Util.setVisibility(manage_button_top, View.VISIBLE);
				Util.setVisibility(top_view, View.VISIBLE);
				Util.setVisibility(manage_button_essence, View.VISIBLE);
				Util.setVisibility(essence_view, View.VISIBLE);
				Util.setVisibility(manage_button_hot, View.VISIBLE);
				Util.setVisibility(hot_view, View.VISIBLE);
				// Labels follow the flags. With isTop true the button offers to unpin, otherwise
				// it offers to pin; essence and hot work the same way.
				if (isTop) {
					manage_button_top.setText("取消置顶");
				} else {
					manage_button_top.setText("置顶");
				}
				if (isEssence) {
					manage_button_essence.setText("取消精华");
				} else {
					manage_button_essence.setText("设为精华");
				}
				if (isHot) {
					manage_button_hot.setText("取消热帖");
				} else {
					manage_button_hot.setText("设为热帖");
				}
			}
		} else if (status.equals("2")) {
			hideTopEssenceHotButtons();
			Util.setVisibility(manage_button_pass, View.VISIBLE);
			DDImageLoader.loadImage(mContext, R.drawable.round_background_white_top,
					manage_button_pass);
			Util.setVisibility(manage_button_callback, View.GONE);
			Util.setVisibility(callback_view, View.GONE);

		} else {
			hideTopEssenceHotButtons();
			Util.setVisibility(manage_button_pass, View.VISIBLE);
			DDImageLoader.loadImage(mContext, R.drawable.round_background_white_top,
					manage_button_pass);
			Util.setVisibility(manage_button_callback, View.VISIBLE);
			Util.setVisibility(callback_view, View.VISIBLE);
		}
	}

	/**
	 * Hides each of the three buttons together with its paired view, so no stray row is left
	 * behind.
	 */
	private void hideTopEssenceHotButtons() {
		Util.setVisibility(manage_button_top, View.GONE);
		Util.setVisibility(top_view, View.GONE);
		Util.setVisibility(manage_button_essence, View.GONE);
		Util.setVisibility(essence_view, View.GONE);
		Util.setVisibility(manage_button_hot, View.GONE);
		Util.setVisibility(hot_view, View.GONE);
	}

	private void setListener() {
		// Example: with isTop true a click sends is_top "0"; with false it sends "1". The request
		// is started and the activity closes at once, without waiting for a result.
		manage_button_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str=null;
				if(isTop){
					str="0";
				}else{
					str="1";
				}
				CommunityRequestUtil.setPostStatus(mContext, postId,"is_top", str);
				goBackT2B();
			}
		});
		manage_button_essence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str=null;
				if(isEssence){
					str="0";
				}else{
					str="1";
				}
				CommunityRequestUtil.setPostStatus(mContext, postId,"is_essence", str);
				goBackT2B();
			}
		});
		manage_button_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str=null;
				if(isHot){
					str="0";
				}else{
					str="1";
				}
				CommunityRequestUtil.setPostStatus(mContext, postId,"is_hot", str);
				goBackT2B();
			}
		});
		// A tap on manage_main closes the menu with no action.
		manage_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackT2B();
			}
		});
		manage_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackT2B();
			}
		});
		// Pass sends manageAction "1" and callback sends "2", both for the same postId.
		manage_button_pass.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {

				CommunityRequestUtil.manageAction(mContext, "1", postId);
				goBackT2B();
			}
		});
		manage_button_callback.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				CommunityRequestUtil.manageAction(mContext, "2", postId);
				goBackT2B();
			}
		});
		// Delete does not close the activity right away. It makes manage_layout INVISIBLE so that
		// only the confirmation dialog is seen, and the dialog's callbacks close the activity.
		manage_button_delete.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				Util.setVisibility(manage_layout, View.INVISIBLE);
				deleteDialog();
			}
		});

		// Writes userId, forum_id and username back into the received bundle, replacing those
		// keys. It then opens the screen resolved by join("CommunityGag") with that bundle and
		// closes this menu.
		manage_button_gad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bundle.putString("userId", userId);
				bundle.putString("forum_id", forum_id);
				bundle.putString("username", username);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityGag"), "", "", bundle);
				goBackT2B();
			}
		});
	}

	/**
	 * Both OK and cancel end in goBackT2B, so the hidden menu never stays open. OK sends
	 * deletePostAction with postId and manageReply; cancel deletes nothing.
	 */
	protected void deleteDialog() {

		MMAlert.showAlert(mContext, null, "确定删除该帖子?", "提示", null, null,
				new MMAlert.OnDialogClick() {

					@Override
					public void onOkListener(String info) {
						CommunityRequestUtil.deletePostAction(mContext, postId,
								manageReply);
						goBackT2B();
					}

					@Override
					public void onClickPreListener(EditText edit) {
					}

					@Override
					public void onCancelListener(EditText edit) {
						goBackT2B();
					}

				}, false);

	}

	/**
	 * overridePendingTransition(0, 0) comes right after finish and removes the exit animation, so
	 * the menu disappears instantly.
	 */
	public void goBackT2B() {
		finish();
		overridePendingTransition(0, 0);
	}

}
