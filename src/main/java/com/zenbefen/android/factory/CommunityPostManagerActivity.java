/*
 * Shows one community post to a moderator and offers moderation actions on it. onCreate reads the
 * post id and the isMainPost flag, builds the action bar item, registers an update receiver and
 * the listeners, then calls getDataFromNet. A successful response is cached, parsed into
 * detailBean and drawn by setDataToView; a failed request or an error payload switches the cover
 * layer to its failure or empty state. detailBean, userId and the top, hot and essence flags are
 * only filled by setDataToView, and the menu and footer handlers read them afterwards. Broadcasts
 * on "CommunityNote_Updata" either reload the post or close the screen.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityNoteDetailBean;
import com.zenbefen.android.factory.bean.LikeBean;
import com.zenbefen.android.factory.bean.VideoBean;
import com.zenbefen.android.factory.ui.views.CommunityAudioViewLayout;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDBUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.AutoNextLineLinearlayout;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityPostManagerActivity extends BaseActionBarActivity {
	private View mContentView;
	@InjectByName
	private ScrollView community_scrollview;
	@InjectByName
	private CircleImageView header_user_photo;
	@InjectByName
	private RelativeLayout header_user_layout;
	@InjectByName
	private LinearLayout header_location_ll;
	@InjectByName
	private RelativeLayout header_content_rl;
	@InjectByName
	private LinearLayout header_audio_ll;
	@InjectByName
	private LinearLayout header_video_ll;
	@InjectByName
	private LinearLayout header_pic_ll;
	@InjectByName
	private LinearLayout header_attention_ll;
	@InjectByName
	private View header_postcomment_line;
	/**
	 * Post id from the "id" extra; it feeds the detail URL, the like lookup and every manage and
	 * delete request.
	 */
	private String postId;
	@InjectByName
	private DDTextView header_user_name;
	@InjectByName
	private DDTextView header_content;
	@InjectByName
	private RelativeLayout audio_rl;
	@InjectByName
	private ImageView audio_iv;
	@InjectByName
	private DDTextView audio_time;
	@InjectByName
	private DDTextView header_location_tv;
	@InjectByName
	private ImageView header_location_iv;
	@InjectByName
	private DDTextView header_time;
	@InjectByName
	private DDTextView header_title;
	@InjectByName
	private View header_title_line;
	@InjectByName
	private DDTextView header_postcomment;
	@InjectByName
	private DDTextView header_praise_tv;
	@InjectByName
	private ImageView header_praise_img;
	@InjectByName
	private DDTextView header_commentNum;
	@InjectByName
	private ImageView header_commentNum_iv;
	@InjectByName
	private FrameLayout video_item_iv_fl;
	@InjectByName
	private ImageView video_item_iv;
	@InjectByName
	private LinearLayout header_main_ll;
	@InjectByName
	private View header_bottom_view;
	@InjectByName
	private LinearLayout note_footer_ll;
	@InjectByName
	private DDTextView cpmf_footer_pass;
	@InjectByName
	private DDTextView cpmf_footer_del;
	@InjectByName
	private DDTextView cpmf_footer_gag;
	@InjectByName
	private DDTextView cpmf_footer_callbacj;
	/**
	 * Created once in registerBroadCast and set back to null after it is unregistered in
	 * onDestroy.
	 */
	private CommunityPostReceiver receiver;
	/**
	 * Null until the first parsed response; setDataToView shows the empty state and setJoinData
	 * returns early while it is null.
	 */
	private CommunityNoteDetailBean detailBean;
	/**
	 * True selects the "管理" menu, the title row and delete code 3; false selects the parent-post
	 * menu, the footer buttons and delete code 4.
	 */
	private boolean isMainPost = false;
	@InjectByName
	private AutoNextLineLinearlayout header_attention_autoll;
	/**
	 * Last audio item built by setDataToView; onStart registers only this one again.
	 */
	private CommunityAudioViewLayout audio_layout;
	/**
	 * Every audio item built across refreshes; the list is never cleared, and onDestroy
	 * unregisters each entry.
	 */
	private ArrayList<CommunityAudioViewLayout> audioLayouts = new ArrayList<CommunityAudioViewLayout>();
	/**
	 * Poster id copied in setDataToView, used by the avatar click and the gag screen.
	 */
	private String userId;
	@InjectByName
	private View header_attention_view;
	@InjectByName
	private View header_attention_margin_view;
	/**
	 * Flag strings copied from the detail bean and forwarded unchanged to the manage screen.
	 */
	private String top;
	private String essence;
	private String hot;
	/**
	 * True when the local like table holds a row for the current user and this post; it picks the
	 * icon on the first attention entry.
	 */
	private boolean isLike = false;
	/**
	 * Menu id of the single custom action bar item.
	 */
	private final int LOOK_POST = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = DDUIApplication.getView(mContext,R.layout.community_post_manager_layout);
		setContentView(mContentView);
		Injection.init(this, mContentView);
		postId = bundle.getString("id");
		// Read before setRightImage runs, because the menu label depends on it.
		isMainPost = bundle.getBoolean("isMainPost");
		initBaseViews(mContentView);
		setTextColor();
		setRightImage();
		registerBroadCast();
		// detailBean is still null here, so this only sets isLike; the attention row is drawn
		// later by setDataToView.
		initPraise();
		setListeners();
		// Runs after setListeners so the cover layer's reload listeners already exist if this
		// first request fails.
		getDataFromNet();
		MyLoginUtils.getInstance().register(mActivity);
	}

	/**
	 * Gives all four footer buttons the module's button colour.
	 */
	private void setTextColor() {
		int bt_color = ConfigureUtils.getButtonBg(moduleConfig);
		cpmf_footer_pass.setTextColor(bt_color);
		cpmf_footer_del.setTextColor(bt_color);
		cpmf_footer_gag.setTextColor(bt_color);
		cpmf_footer_callbacj.setTextColor(bt_color);
	}

	/**
	 * 设置右按钮
	 */
	private void setRightImage() {
		// Text-only action bar item whose label switches with isMainPost; the click comes back
		// through onMenuClick with LOOK_POST.
		TextView goPost = new TextView(mContext);
		goPost.setTextSize(16);
		goPost.setTextColor(Color.WHITE);
		goPost.setPadding(0, 0, DDScreenUtils.pxTodp(10), 0);
		if (!isMainPost) {
			goPost.setText("查看原帖");
		} else {
			goPost.setText("管理");
		}
		actionBar.addCustomerMenu(LOOK_POST, goPost);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case LOOK_POST:
			// For a main post the click is ignored until a detail has loaded, because the bundle
			// needs forum, user, status and flag values from it.
			if (isMainPost) {
				if (detailBean == null) {
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", postId);
				bundle.putString("forum_id", detailBean.getForum_id());
				bundle.putString("username", detailBean.getUsername());
				bundle.putString("userId", detailBean.getUser_id());
				bundle.putString("status", detailBean.getStatus());
				bundle.putInt("isDeleteReplyPost", 2);
				bundle.putString("top", top);
				bundle.putString("essence", essence);
				bundle.putString("hot", hot);
				MyLoginUtils.getInstance().goLoginGo2(mActivity,"CommunityManage", bundle);
			} else {
				// For a reply the parent post is opened only when post_fid is non-empty.
				if (detailBean != null && !TextUtils.isEmpty(detailBean.getPost_fid())) {
					Bundle bundle = new Bundle();
					bundle.putString("id", detailBean.getPost_fid());
					Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityNoteDetail"), "", "",bundle);
				}
			}
			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	private void initPraise() {
		// Likes are looked up locally by the current user id and this post id; any row counts as
		// liked.
		ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(fdb,Variable.SETTING_USER_ID, postId);
		if (likes != null && likes.size() > 0) {
			isLike = true;
		} else {
			isLike = false;

		}
		// Redraws the last attention list so the first entry's icon follows the new isLike value.
		setJoinData(currentJoinData);
	}

	/**
	 * 注册更新数据的广播
	 */
	private void registerBroadCast() {
		// The null check keeps a second call from registering another receiver.
		if (receiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CommunityNote_Updata");
			receiver = new CommunityPostReceiver();
			mActivity.registerReceiver(receiver, intentFilter);
		}
	}

	private void setListeners() {
		header_attention_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This and some later handlers write into the activity's shared bundle rather than
				// a new one, so keys from earlier clicks stay in it.
				bundle.putBoolean("isfromNoteDe", true);
				bundle.putString("id", postId);
				Go2Util.goTo(mContext,CommunityCommonUtil.join("CommunityMyAttention"), null, null,bundle);
			}
		});
		cpmf_footer_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends action code "1"; setDataToView hides this button when status is "1".
				CommunityRequestUtil.manageAction(mContext, "1", postId);
			}
		});
		cpmf_footer_callbacj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends action code "2"; setDataToView hides this button when status is "2".
				CommunityRequestUtil.manageAction(mContext, "2", postId);
			}
		});
		cpmf_footer_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion happens only after the dialog's OK; cancel and the pre-click hook do
				// nothing.
				MMAlert.showAlert(mContext, null, "确定删除该帖子?","提示", null, null, new MMAlert.OnDialogClick() {

					@Override
					public void onOkListener(String content) {
						if (isMainPost) {
							CommunityRequestUtil.deletePostAction(mContext,postId, 3);
						} else {
							CommunityRequestUtil.deletePostAction(mContext,postId, 4);
						}
					}

					@Override
					public void onClickPreListener(EditText et) {

					}

					@Override
					public void onCancelListener(EditText et) {

					}
				}, true);

			}
		});

		cpmf_footer_gag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses userId and the forum and user name from the last loaded detail.
				bundle.putString("userId", userId);
				bundle.putString("forum_id", detailBean.getForum_id());
				bundle.putString("username", detailBean.getUsername());
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityGag"),"", "", bundle);
			}
		});
		header_user_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				CommunityCommonUtil.goToHomePage(mContext, bundle);
			}
		});
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		// Shared by the empty, failure and reconnect states: it shows loading, hides the content,
		// waits 1000 ms and requests again.
		OnClickListener reloadListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				coverLayer.showLoading();
				Util.setVisibility(header_main_ll, View.GONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataFromNet();
					}
				}, 1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);
	}

	private void setDataToView() {
		if (detailBean != null) {
			Util.setVisibility(header_main_ll, View.VISIBLE);
			// Only statuses "1" and "2" switch the footer buttons; any other value leaves the
			// layout's own visibility.
			if (detailBean.getStatus().equals("1")) {
				Util.setVisibility(cpmf_footer_pass, View.GONE);
				Util.setVisibility(cpmf_footer_callbacj, View.VISIBLE);
			}
			if (detailBean.getStatus().equals("2")) {
				Util.setVisibility(cpmf_footer_callbacj, View.GONE);
				Util.setVisibility(cpmf_footer_pass, View.VISIBLE);
			}
			// 判断是否显示标题
			if (isMainPost) {
				// The title is hidden only when is_have_title is exactly "0"; empty or any other
				// value shows it.
				if (!TextUtils.isEmpty(detailBean.getIs_have_title()) && detailBean.getIs_have_title().equals("0")) {
					Util.setVisibility(header_title, View.GONE);
					Util.setVisibility(header_title_line, View.GONE);
				} else {
					Util.setVisibility(header_title_line, View.VISIBLE);
					header_title.setText(detailBean.getTitle());
					Util.setVisibility(header_title, View.VISIBLE);
				}
			} else {
				Util.setVisibility(header_title, View.GONE);
				Util.setVisibility(header_title_line, View.GONE);
			}
			// 设置姓名
			userId = detailBean.getUser_id();
			// When ouser_id equals user_id the name gets a trailing space and a badge drawable
			// scaled to half its intrinsic size.
			if (TextUtils.equals(detailBean.getOuser_id(),detailBean.getUser_id())) {
				String name = detailBean.getUsername() + " ";
				Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
				lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2,lz.getIntrinsicHeight() / 2);
				SpannableString spannableString = SpannableStringUtil.addDrawable(mContext, name, name.length(), lz);
				header_user_name.setText(spannableString);
			} else {
				header_user_name.setText(detailBean.getUsername());
			}
			// A new title view replaces the action bar title on each refresh; tapping it opens the
			// forum's detail screen.
			DDTextView titleView = new DDTextView(mContext, null);
			titleView.setTextSize(19);
			titleView.setTextColor(Color.WHITE);
			titleView.setText(detailBean.getForum_title());
			actionBar.setTitleContent(titleView, Gravity.CENTER);
			titleView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bundle.putString("id", detailBean.getForum_id());
					Go2Util.goTo(mContext,CommunityCommonUtil.join("CommunityForDetails"), null,null, bundle);
				}
			});
			top = detailBean.getIs_top();
			hot = detailBean.getIs_hot();
			essence = detailBean.getIs_essence();
			// Empty counts show "0"; the praise text shows click_num.
			header_commentNum.setText(TextUtils.isEmpty(detailBean.getComment_num()) ? "0": detailBean.getComment_num());
			header_praise_tv.setText(TextUtils.isEmpty(detailBean.getClick_num()) ? "0"
					: detailBean.getClick_num());
			Util.setVisibility(header_praise_tv, View.VISIBLE);
			Util.setVisibility(header_praise_img, View.VISIBLE);
			// 设置头像
			int user_photo_size = (int) (Variable.WIDTH * 0.1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header_user_photo
					.getLayoutParams();
			params.height = user_photo_size;
			params.width = user_photo_size;
			header_user_photo.setLayoutParams(params);
			CommunityCommonUtil.loadImage(mContext, detailBean.getAvatar(),header_user_photo, R.drawable.community_default_user_2x);
			Util.setText(header_content, detailBean.getContent());
			// create_time is in seconds and is multiplied by 1000 before formatting, e.g.
			// 1500000000 becomes 1500000000000.
			if (!TextUtils.isEmpty(detailBean.getCreate_time())) {
				header_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(detailBean.getCreate_time()) * 1000,"yyyy-MM-dd"));
			}
			if (!TextUtils.isEmpty(detailBean.getAddress())) {
				Util.setVisibility(header_location_ll, View.VISIBLE);
				header_location_tv.setText(detailBean.getAddress());
			} else {
				Util.setVisibility(header_location_ll, View.GONE);
			}
			ArrayList<ImageData> pics = detailBean.getPicList();
			if (pics != null && pics.size() > 0) {
				Util.setVisibility(header_pic_ll, View.VISIBLE);
				// Cleared first so a refresh does not stack a second copy of the images; they are
				// laid out across WIDTH minus 24 dp.
				header_pic_ll.removeAllViews();
				CommunityCommonUtil.setImgView(pics, Variable.WIDTH- Util.dip2px(24), mContext, header_pic_ll);
			} else {
				Util.setVisibility(header_pic_ll, View.GONE);
			}
			ArrayList<VideoBean> videoList = detailBean.getVideoList();
			if (videoList != null && videoList.size() > 0) {
				// Audio views are rebuilt on every refresh. audio_layout keeps only the last audio
				// item, and that is the one onStart registers again; onDestroy unregisters every
				// audio item built.
				header_audio_ll.removeAllViews();
				for (int i = 0; i < videoList.size(); i++) {
					final VideoBean vbean = videoList.get(i);
					// Only is_audio "1" counts as audio; every other item takes the video branch.
					if (!TextUtils.isEmpty(vbean.getIs_audio())
							&& "1".equals(vbean.getIs_audio())) {
						Util.setVisibility(header_audio_ll, View.VISIBLE);
						if (!TextUtils.isEmpty(vbean.getSource())) {
							View audioView = LayoutInflater.from(mContext)
									.inflate(R.layout.community_detail_audio_layout, null);
							audio_layout = (CommunityAudioViewLayout) audioView.findViewById(R.id.community_audio_layout);
							Util.setVisibility(audio_layout, View.VISIBLE);
							String audioUrl = vbean.getSource();
							audio_layout.setAudioUrl(audioUrl);
							audio_layout.setTimeText(vbean.getTime());
							header_audio_ll.addView(audioView);
							audio_layout.registerReceiver();
							audioLayouts.add(audio_layout);
						} else {
							Util.setVisibility(audio_layout, View.GONE);
						}
					} else {
						// There is one video frame, so each video item overwrites it and the last
						// one wins.
						int videoWidth = Variable.WIDTH - Util.dip2px(24);
						int videoHeight;
						int h = vbean.getVideoImg().getHeight();
						int w = vbean.getVideoImg().getWidth();
						// Keeps the cover image's aspect ratio, e.g. width 1000 with a 640 by 360
						// image gives 1000*360/640 = 562; a missing size falls back to 4:3, giving
						// 750.
						if (h > 0 && w > 0) {
							videoHeight = videoWidth * h / w;
						} else {
							videoHeight = videoWidth * 3 / 4;
						}
						video_item_iv_fl.getLayoutParams().width = videoWidth;
						video_item_iv_fl.getLayoutParams().height = videoHeight;
						CommunityCommonUtil.loadImage(mContext,vbean.getVideoImg(), video_item_iv, 0);
						Util.setVisibility(header_video_ll, View.VISIBLE);
						video_item_iv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("url", vbean.getSource());
								Go2Util.goTo(mContext,CommunityCommonUtil.join("VideoPlayer"), "","", bundle);
							}
						});
					}
				}
			} else {
				Util.setVisibility(audio_layout, View.GONE);
				Util.setVisibility(header_video_ll, View.GONE);
			}
			// The attention row appears only when focus pictures exist; the names drawn come from
			// getFocusname.
			if (detailBean.getFocusPics() != null
					&& detailBean.getFocusPics().size() > 0) {
				Util.setVisibility(header_attention_ll, View.VISIBLE);
				setJoinData(detailBean.getFocusname());
			} else {
				Util.setVisibility(header_attention_ll, View.GONE);
			}
			// The moderation footer is shown only for replies.
			if (!isMainPost) {
				Util.setVisibility(note_footer_ll, View.VISIBLE);
			} else {
				Util.setVisibility(note_footer_ll, View.GONE);
			}
			// On success the cover layer is cleared and the scroll view shown; a null bean shows
			// the empty state instead.
			coverLayer.hideAll();
			Util.setVisibility(community_scrollview, View.VISIBLE);
		} else {
			coverLayer.showEmpty();
			Util.setVisibility(community_scrollview, View.GONE);
		}
	}

	/**
	 * Last list passed to setJoinData once a detail exists, kept so initPraise can redraw it.
	 */
	private ArrayList<String> currentJoinData = new ArrayList<String>();

	/**
	 * 设置参与数据
	 */
	private void setJoinData(ArrayList<String> data) {
		if (detailBean == null)
			return;
		currentJoinData = data;
		if (data != null && data.size() > 0) {
			// 头部参与信息展示
			header_attention_autoll.removeAllViews();
			int praiseNum = 0;
			try {
				praiseNum = Integer.parseInt(detailBean.getPraise_num());
			} catch (Exception e) {
			}
			int size = data.size();
			for (int i = 0; i < size; i++) {
				ArrayList<String> fuList = detailBean.getFocusUserid();
				if (fuList == null || (fuList.size() <= i)) {
					continue;
				}
				final String userid = fuList.get(i);
				final DDTextView tv = new DDTextView(mContext, null);
				if (i == 0) {
					Resources res = getResources();
					Drawable img;
					if (isLike) {
						img = res .getDrawable(R.drawable.community_note_detail_like_active);

					} else {
						img = res.getDrawable(R.drawable.community_note_detail_like);
					}
					img.setBounds(0, 0, img.getMinimumWidth() * 4 / 5,
							img.getMinimumHeight() * 4 / 5);
					tv.setCompoundDrawables(img, null, null, null);
					if (size == 1) {
						tv.setText(Html.fromHtml("<font color=\"#22ade6\"> "+ data.get(i) + "</font>"));
					} else {
						tv.setText(Html.fromHtml("<font color=\"#22ade6\"> "
								+ data.get(i)
								+ "</font><font color=\"#000000\">,</font>"));
					}
				} else {
					tv.setText(Html.fromHtml("<font color=\"#22ade6\">"
							+ data.get(i)
							+ "</font><font color=\"#000000\">,</font>"));
				}
				if (praiseNum > size) {
					if (size - 1 == i) {
						tv.setText(Html.fromHtml("<font color=\"#22ade6\">"+ data.get(i)+ "</font>等"+ detailBean.getPraise_num()+ "人觉得很赞"));
					}
				} else {
					if (size - 1 == i && size > 1) {
						tv.setText(Html
								.fromHtml("<font color=\"#22ade6\">"
										+ data.get(i) + "</font>"));
					}
				}
				tv.setTextSize(12);
				header_attention_autoll.addView(tv);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("user_id", userid);
						CommunityCommonUtil.goToHomePage(mContext, bundle);
					}
				});
			}
		} else {
			// An empty or null list clears the row and hides the whole attention block.
			header_attention_autoll.removeAllViews();
			Util.setVisibility(header_attention_ll, View.GONE);
		}
	}

	/**
	 * audio_layout stays null until setDataToView has built an audio item, so nothing is
	 * registered before that.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (audio_layout != null) {
			audio_layout.registerReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters every audio item ever built, not only the last one, before the post receiver
		// and the login registration are released.
		for (CommunityAudioViewLayout layout : audioLayouts) {
			layout.unregisterReceiver(false);
		}
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
		MyLoginUtils.getInstance().unregister(mActivity);
	}

	/**
	 * 网络获取数据
	 */
	private void getDataFromNet() {
		final String url = ConfigureUtils.getUrl("bbs_post_detail") + "&post_id="
				+ postId;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					if (!response.contains("ErrorCode") || !response.contains("ErrorText")) {
						Util.save(fdb, DBDetailBean.class, response, url);
						detailBean = CommunityDataParse.getCommunityDetailList(response);
						setDataToView();
					} else {
						String error = DDJsonUtils.parseJsonBykey(response,"ErrorText");
						if (TextUtils.isEmpty(error)) {
							error = "帖子不存在或已删除";
						}
						coverLayer.showEmpty();
						DDToast.showToast(mContext, error);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				// A failed request shows the failure state, whose click runs the shared reload
				// listener.
				coverLayer.showFailure();
				ValidateHelper.showFailureError((Activity) mContext, error);
			}
		});
	}

	/**
	 * "refresh" and "refreshPass" reload the post; "finish" closes the screen through goBackFI_SR;
	 * any other state is ignored.
	 */
	private class CommunityPostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("CommunityNote_Updata")) {
				String state = intent.getStringExtra("upload_state");
				if (TextUtils.equals(state, "refresh")|| TextUtils.equals(state, "refreshPass")) {
					getDataFromNet();
				} else if (TextUtils.equals(state, "finish")) {
					goBackFI_SR();
				}
			}
		}
	}
}
