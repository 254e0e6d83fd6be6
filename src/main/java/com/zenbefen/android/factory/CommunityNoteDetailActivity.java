/*
 * Shows one community post: its header with author, text, pictures, audio and video, who liked it,
 * and a paged list of replies beneath it. onCreate builds the header and views, then
 * getDataFromNet loads the post, and setDataToView fills the header and records a browsing history
 * row. When a refresh is asked for, mListView.onRefresh drives onLoadData to fetch replies. Like,
 * favourite, share, report, manage and delete actions sit in the footer and in a popup menu, and
 * most of them are gated by isClickIn on the post status. A broadcast receiver and record_handler
 * let other screens and the reply adapter push refreshes and audio playback commands back into
 * this activity.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.share.DDShareGridMenuView;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.BrowsingRecordBean;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.bean.ImageData;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.OnClickEffectiveListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.ConvertUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.FavoriteUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.CommunityNoteDetailAdapter;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityCommentBean;
import com.zenbefen.android.factory.bean.CommunityNoteDetailBean;
import com.zenbefen.android.factory.bean.LikeBean;
import com.zenbefen.android.factory.bean.VideoBean;
import com.zenbefen.android.factory.ui.views.CommunityAudioViewLayout;
import com.zenbefen.android.factory.ui.views.CommunityProgress;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDBUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.AutoNextLineLinearlayout;
import com.zenbefen.android.factory.views.CircleImageView;
import com.zenbefen.android.factory.views.MMAlert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list layout calls onLoadData both for pull-to-refresh and for load-more. That is why this
 * screen implements DataLoadListener and passes itself in with setListLoadCall.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class CommunityNoteDetailActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

	public static final int BOFANG = 5;
	// Page size for replies. Load-more stays enabled only while a page returns at least this many
	// comments.
	public static final int DETAULT_COUNT = 20;
	// Menu id for the action-bar settings icon that toggles the more-operations popup.
	public static final int MORE_OPERATE = 7;
	// Menu id for the action-bar icon that switches between all replies and the original poster's
	// replies only.
	public static final int OWERN_OPERATE = 8;
	// Message code that the adapter sends through record_handler after a comment is deleted, so
	// the reply list reloads.
	public static final int DELETE_COMMENT = 4;
	// Used as a request or result code elsewhere; this class does not read it.
	public static final int REPLYOWNER = 222;// 回复楼主
	public static final int PLAY_VIDEO_LIST = 5;

	private ListViewLayout mListView;
	private CommunityNoteDetailAdapter adapter;

	// Views with this annotation are filled by Injection.init in initHeader. They are looked up by
	// field name inside the inflated header layout, so the field names must match the layout ids.
	@InjectByName
	private CircleImageView header_user_photo;
	// Author id of the post, copied from detailBean in setDataToView and passed to
	// CommunityRequestUtil.showVisibility to decide which manage actions appear.
	private String userId;

	@InjectByName
	private DDTextView header_commentNum, header_user_name, header_time, header_title, header_content, header_location_tv,
			header_postcomment, header_praise_tv;
	
	@InjectByName
	private ImageView header_praise_img, header_commentNum_iv, header_location_iv;

	@InjectByName
	private LinearLayout header_attention_ll, header_location_ll, header_pic_ll,header_audio_ll, header_video_ll,header_main_ll;

	@InjectByName
	private RelativeLayout header_content_rl, header_user_layout;

	@InjectByName
	private View header_title_line, header_bottom_view,header_postcomment_line, header_attention_margin_view,
			header_attention_view;

	@InjectByName
	private AutoNextLineLinearlayout header_attention_autoll;

	private View detailHeaderView;

	// just_lz is built in code in initActionBar, not taken from a layout, and its image flips
	// between pressed and normal as the owner-only filter toggles.
	private ImageView detailFooterLike, just_lz;
	private DDTextView detailFooterComment;

	// Popup holding set, favourite, report, share and delete actions. It is shown below the action
	// bar only after the post detail has loaded.
	private PopupWindow moreOperatePop;
	private View operateView;
	private LinearLayout operateLayout, setlayout, faverlayout, reportlayout, sharelayout, delLayout;
	private ImageView faver;

	// Progress dialog opened when the owner filter is toggled. Both the success and error paths of
	// onLoadData dismiss it and set it to null.
	private Dialog ownerFilterProgress;

	// status starts from the launching bundle and is replaced by the server value in
	// setDataToView. isClickIn reads it to gate actions on posts that are pending or rejected.
	private String postId, status, top, hot, essence;

	private CommunityNoteDetailBean detailBean;

	// Favourite state, refreshed from the local favourites store in onResume and flipped by
	// goFaver's callbacks.
	private boolean isFavor = false;
	// Stays false until the owner filter menu is first used. After that, onLoadData picks the URL
	// by showAllReplies.
	private boolean isShowOwner = false;
	// When false, reply requests add show_orig_user_post=1 so only the original poster's replies
	// come back.
	private boolean showAllReplies = true;
	// Like state, seeded from the local like table in initViews and flipped in likeAction.
	// setJoinData uses it to pick the icon on the first liker entry.
	private boolean isLike = false;

	@InjectByName
	private FrameLayout video_item_iv_fl;
	@InjectByName
	private ImageView video_item_iv;

	@InjectByName
	private RelativeLayout audio_rl;
	@InjectByName
	private ImageView audio_iv;
	@InjectByName
	private DDTextView audio_time;
	// Last audio row inflated in setDataToView. onPause pauses only this one.
	private CommunityAudioViewLayout audio_layout;
	// Every audio row that registered a receiver, so onDestroy can unregister each one.
	private ArrayList<CommunityAudioViewLayout> audioLayouts = new ArrayList<CommunityAudioViewLayout>();

	private ArrayList<CommunityCommentBean> commentList;
	private LinearLayout communitynote_detail_footer_like_layout;

	// Message codes handled by record_handler for reply audio playback that the adapter requests.
	// arg1 carries the list position and obj carries the URL.
	public static final int STATE_PLAY = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_STOP = 3;
	// Single player shared by all reply audio items. Starting a new item releases the previous
	// player first.
	private MediaPlayer player = null;
	// Forums the current user may manage, filled by getDataManage and handed to the adapter.
	private ArrayList<CommunityBBSBean> manageList = new ArrayList<CommunityBBSBean>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order below matters: the header view must be inflated and injected before initViews
		// attaches it to the list and before setListeners adds handlers to its children.
		setContentView(R.layout.community_note_detail_layout);
		getBundleData();
		initHeader();
		initViews();
		setListeners();
		CommunityRequestUtil.getBaseConfig(mContext);
		// true also triggers a reply list refresh once the post detail arrives.
		getDataFromNet(true);
		registerBroadCast();
		MyLoginUtils.getInstance().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only postId and status are re-read here. The screen is not reloaded with the new id.
		getBundleData();
	}

	@Override
	protected void onDestroy() {
		// Teardown releases every audio row receiver, the reply player and the update receiver.
		// The receiver is set to null so a second teardown skips it.
		CommunityReplyEditActivity.clearData();
		for (CommunityAudioViewLayout layout : audioLayouts) {
			layout.unregisterReceiver(false);
		}
		if (player != null) {
			player.stop();
			player = null;
		}
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
		MyLoginUtils.getInstance().unregister(this);
	}

	private void getBundleData() {
		// bundle is supplied by the base activity. The "id" key holds the post id used in every
		// request URL.
		postId = bundle.getString("id");
		status = bundle.getString("status");
	}

	private void initHeader() {
		detailHeaderView = DDUIApplication.getView(mContext, R.layout.community_detail_header_layout);
		// Binds every @InjectByName field to a view inside the inflated header, matched by field
		// name.
		Injection.init(mContext, detailHeaderView);
		// Lets users select and copy the post body text.
		header_content.setTextIsSelectable(true);
		
	}

	private void initViews() {
		mListView = (ListViewLayout) findViewById(R.id.listView);
		mListView.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
		// Registers this activity to supply reply pages. The list calls onLoadData on refresh and
		// on load-more.
		mListView.setListLoadCall(this);
		mListView.setHeaderView(detailHeaderView);
		// The adapter gets the database and record_handler so that reply rows can post playback
		// and delete messages back here.
		adapter = new CommunityNoteDetailAdapter(mContext, fdb, record_handler);
		mListView.getListView().setAdapter(adapter);
		// Load-more starts disabled and is enabled in onLoadData once a full page arrives.
		mListView.getListView().setPullLoadEnable(false);

		coverLayer = (DDCoverLayer) findViewById(R.id.coverlayer_layout);
		// One listener serves the empty, failure and reconnect states: it shows loading, hides the
		// list and retries the full detail load after one second.
		View.OnClickListener reloadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coverLayer.showLoading();
				mListView.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getDataFromNet(true);
					}
				}, 1000);
			}
		};
		coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
		coverLayer.setEmptyClickListener(reloadListener);
		coverLayer.setFailureClickLisntener(reloadListener);
		coverLayer.setReConnectClickListener(reloadListener);

		communitynote_detail_footer_like_layout = (LinearLayout) findViewById(R.id.communitynote_detail_footer_like_layout);
		detailFooterLike = (ImageView) findViewById(R.id.communitynote_detail_footer_like);
		detailFooterComment = (DDTextView) findViewById(R.id.communitynote_detail_footer_comment);

		operateView = DDUIApplication.getView(mContext, R.layout.community_note_detail_more_operate);
		operateLayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_layout);
		setlayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_set_layout);
		faverlayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_faver_layout);
		reportlayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_report_layout);
		sharelayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_share_layout);
		delLayout = (LinearLayout) operateView.findViewById(R.id.communitynote_operate_del_layout);// 删除layout
		faver = (ImageView) operateView.findViewById(R.id.communitynote_operate_faver);

		// Popup spans the full screen width and is 70dp tall. Outside-touch and focus are enabled
		// so a tap elsewhere can close it.
		moreOperatePop = new PopupWindow(operateView, Variable.WIDTH, Util.toDip(70));
		
		moreOperatePop.setContentView(operateView);
		moreOperatePop.setOutsideTouchable(true);
		moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));
		moreOperatePop.setFocusable(true);
		// The footer like icon starts from the local like table for this user and post, not from
		// the server.
		ArrayList<LikeBean> likes = CommunityDBUtil.getFooterLikeData(fdb, Variable.SETTING_USER_ID, postId);
		if (likes != null && likes.size() > 0) {
			DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active, detailFooterLike);
			isLike = true;
		} else {
			DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, detailFooterLike);
			isLike = false;
		}
		// currentJoinData is still the empty list set at declaration, so this call clears the
		// liker row and hides it until detail data arrives.
		setJoinData(currentJoinData);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the favourite flag each time the screen returns, so a change made on another
		// screen shows up in the popup icon.
		FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

			@Override
			public void isFavorite() {
				if (FavoriteUtil.isFavor(fdb, postId, "community")) {
					DDImageLoader
							.loadImage(mContext, R.drawable.community_note_detail_more_faver_active, faver);
					isFavor = true;
				} else {
					DDImageLoader.loadImage(mContext, R.drawable.post_detail_faver_seletor, faver);
					isFavor = false;
				}
			}
		});
		// Manage permissions are re-fetched only once the post has loaded, because getDataManage's
		// callback reads detailBean's forum title.
		if (detailBean != null)
			this.getDataManage();
		if (adapter != null) {
			// Clears the adapter's playback state, since the shared player is paused in onPause.
			adapter.resetState();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (audio_layout != null) {
			// Only the last audio row is paused here. Other rows keep their own state.
			audio_layout.pausePlayer();
		}
		if (player != null) {
			player.pause();
		}
	}

	// Replaces the shared player with a new one for url and prepares it at once. On failure it
	// tells the adapter to show the item at position as stopped. An empty url leaves the current
	// player untouched.
	private void playRecord(String url, final int position) throws Exception {
		if (!TextUtils.isEmpty(url)) {
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.reset();
			
			try {
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(url);
				// prepare() is synchronous. If it fails, the player is released and the item is
				// shown stopped again.
				player.prepare();
			} catch (IllegalArgumentException | IllegalStateException | IOException e) {
				e.printStackTrace();
				player.release();
				player = null;
				adapter.setPlayState(position);
				return;
			}

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					if (mp == player) {
						player.start();
					}
				}
			});
			// When a clip finishes, the adapter is told to show the item at position as stopped.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (adapter != null) {
						adapter.setPlayState(position);
					}

				}
			});
		}
	}

	// Playback commands from the reply adapter. STATE_PLAY always starts a new player.
	// STATE_PLAYING resumes the current player if one exists and otherwise starts one. STATE_PAUSE
	// pauses. STATE_STOP pauses and rewinds to 0. DELETE_COMMENT reloads the reply list.
	private Handler record_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case STATE_PLAY: {
				// Concatenating with "" turns a null obj into the text "null", which is not empty,
				// so playRecord still tries it.
				String url = "" + msg.obj;
				int position = msg.arg1;
				try {
					playRecord(url, position);
					// play records the last command, but nothing in this class reads it.
					play = "play";
				} catch (Exception e) {
				}

				break;
			}
			case STATE_PLAYING: {
				if (player != null) {
					player.start();
					play = "playing";
					break;
				}
				String url = "" + msg.obj;
				int position = msg.arg1;
				try {
					playRecord(url, position);
					play = "play";
				} catch (Exception e) {
				}
				break;
			}
			case STATE_PAUSE:
				if (player != null) {
					player.pause();
					play = "pause";
				}
				break;
			case STATE_STOP:
				if (player != null) {
					player.pause();
					player.seekTo(0);
					play = "pause";
				}
				break;
			case DELETE_COMMENT:
				mListView.onRefresh();

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void initActionBar() {
		super.initActionBar();

		just_lz = new ImageView(mContext);
		// Icon is 26x20dp with a 10dp right margin, kept apart from the settings icon added after
		// it.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(26), Util.toDip(20));
		lp.setMargins(0, 0, Util.toDip(10), 0);
		just_lz.setLayoutParams(lp);
		DDImageLoader.loadImage(mContext, R.drawable.community_just_lz, just_lz);
		actionBar.addCustomerMenu(OWERN_OPERATE, just_lz);
		
		View more = getActionView(R.drawable.navbar_setting_selector);
		actionBar.addCustomerMenu(MORE_OPERATE, more);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case MORE_OPERATE:
			// Both menu actions do nothing until detailBean has loaded, so the popup never shows
			// for a post that failed to load.
			if(detailBean != null){
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				} else {
					moreOperatePop.showAsDropDown(actionBar);
				}
			}
			break;
		case OWERN_OPERATE:
			// Each tap flips the filter, shows a progress dialog, swaps the icon and reloads the
			// replies. onLoadData closes the dialog when the page arrives or fails.
			if(detailBean != null && isClickIn(status)){
				showAllReplies = !showAllReplies;
				ownerFilterProgress = CommunityProgress.showProgress(mContext, true);
				if (showAllReplies) {
					DDImageLoader.loadImage(mContext, R.drawable.community_just_lz, just_lz);
				} else {
					DDImageLoader.loadImage(mContext, R.drawable.community_just_lz_press, just_lz);
				}
				// Once set, it stays true, so later refreshes keep honouring showAllReplies.
				isShowOwner = true;
				mListView.onRefresh();
			}
			break;

		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	private void setDataToView() {
		if (detailBean != null) {
			userId = detailBean.getUser_id();
			// Manage permissions depend on userId, so it is set first.
			getDataManage();
			Util.setVisibility(header_main_ll, View.VISIBLE);
			// Avatar side is 10% of screen width, truncated; for example, a width of 1080 gives
			// 108 px.
			int user_photo_size = (int) (Variable.WIDTH * 0.1);
			top = detailBean.getIs_top();

			hot = detailBean.getIs_hot();// is_hot
			essence = detailBean.getIs_essence();// Is_essence
			status = detailBean.getStatus();
			// The forum title is put in the action bar as a tappable view that opens that forum's
			// detail screen.
			DDTextView titleView = new DDTextView(mContext, null);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(19);
			titleView.setText(detailBean.getForum_title());
			actionBar.setTitleContent(titleView, Gravity.CENTER);
			titleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detailBean != null) {
						bundle.putString("id", detailBean.getForum_id());
						Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityForDetails"), null, null,
								bundle);
					}
				}
			});

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header_user_photo.getLayoutParams();
			params.height = user_photo_size;
			params.width = user_photo_size;
			header_user_photo.setLayoutParams(params);
			CommunityCommonUtil.loadImage(mContext, detailBean.getAvatar(), header_user_photo,
					R.drawable.community_default_user_2x);
			String name = detailBean.getUsername() + " ";
			Drawable lz = mContext.getResources().getDrawable(R.drawable.community_reply_lz);
			// The owner badge is drawn at half its intrinsic size and appended after the name plus
			// a trailing space.
			lz.setBounds(0, 0, lz.getIntrinsicWidth() / 2, lz.getIntrinsicHeight() / 2);
			SpannableString spannableString = SpannableStringUtil.addDrawable(mContext, name, name.length(), lz);
			header_user_name.setText(spannableString);
			header_content.setText(detailBean.getContent());

			if (!TextUtils.isEmpty(detailBean.getCreate_time())) {
				// create_time is in seconds and is multiplied by 1000 to get milliseconds; for
				// example, 1500000000 becomes 1500000000000.
				header_time.setText(DataConvertUtil.getRefrshTime(Long.parseLong(detailBean.getCreate_time()) * 1000,
						"yyyy-MM-dd"));
			}

			header_commentNum.setText(TextUtils.isEmpty(detailBean.getComment_num()) ? "0" : detailBean
					.getComment_num());
			header_praise_tv.setText(TextUtils.isEmpty(detailBean.getClick_num()) ? "0" : detailBean.getClick_num());
			Util.setVisibility(header_praise_tv, View.VISIBLE);
			Util.setVisibility(header_praise_img, View.VISIBLE);
			// num seeds the live comment counter that the receiver increments after a reply
			// succeeds. An empty value counts as 0.
			num = Integer.parseInt((TextUtils.isEmpty(detailBean.getComment_num()) ? "0" : detailBean.getComment_num()));
			// Only an explicit "0" hides the title. An empty or missing flag shows it.
			if (!TextUtils.isEmpty(detailBean.getIs_have_title())
					&& (detailBean.getIs_have_title().equals("0"))) {
				Util.setVisibility(header_title, View.GONE);
				Util.setVisibility(header_title_line, View.GONE);
			} else {
				Util.setVisibility(header_title_line, View.VISIBLE);
				header_title.setText(detailBean.getTitle());
				Util.setVisibility(header_title, View.VISIBLE);
			}
			if (!TextUtils.isEmpty(detailBean.getAddress())) {
				Util.setVisibility(header_location_ll, View.VISIBLE);
				header_location_tv.setText(detailBean.getAddress());
			} else {
				Util.setVisibility(header_location_ll, View.GONE);
			}
			// Pictures are laid out to the screen width minus 24dp.
			final ArrayList<ImageData> pics = detailBean.getPicList();
			if (pics != null && pics.size() > 0) {
				Util.setVisibility(header_pic_ll, View.VISIBLE);
				header_pic_ll.removeAllViews();
				CommunityCommonUtil.setImgView(pics, Variable.WIDTH - Util.dip2px(24), mContext, header_pic_ll);
			} else {
				Util.setVisibility(header_pic_ll, View.GONE);
			}

			final ArrayList<VideoBean> videoList = detailBean.getVideoList();
			if (videoList != null && videoList.size() > 0) {
				header_audio_ll.removeAllViews();
				// Entries with is_audio "1" each add their own audio row. Any other entry reuses
				// the single header video view, so when there are several videos the last one
				// decides the thumbnail and target URL.
				for (int i = 0; i < videoList.size(); i++) {
					final VideoBean vbean = videoList.get(i);
					if (!TextUtils.isEmpty(vbean.getIs_audio()) && "1".equals(vbean.getIs_audio())) {
						Util.setVisibility(header_audio_ll, View.VISIBLE);
						if (!TextUtils.isEmpty(vbean.getSource())) {
							View audioView = LayoutInflater.from(mContext).inflate(
									R.layout.community_detail_audio_layout, null);
							// audio_layout keeps only the last inflated audio row. The pause call in
							// onPause reaches only that one; onDestroy unregisters every row.
							audio_layout = (CommunityAudioViewLayout) audioView.findViewById(R.id.community_audio_layout);
							Util.setVisibility(audio_layout, View.VISIBLE);
							String audioUrl = vbean.getSource();
							audio_layout.setAudioUrl(audioUrl);
							audio_layout.setTimeText(vbean.getTime());
							header_audio_ll.addView(audioView);
							// The row receiver is registered here and unregistered in onDestroy
							// through audioLayouts.
							audio_layout.registerReceiver();
							audioLayouts.add(audio_layout);
						} else {
							Util.setVisibility(audio_layout, View.GONE);
						}
					} else {
						int videoWidth = Variable.WIDTH - Util.dip2px(24);
						// Video frame uses a 4:3 ratio; for example, a width of 1008 px gives a
						// height of 756 px.
						int videoHeight = videoWidth * 3 / 4;
						video_item_iv_fl.getLayoutParams().width = videoWidth;
						video_item_iv_fl.getLayoutParams().height = videoHeight;
						CommunityCommonUtil.loadImage(mContext, vbean.getVideoImg(), video_item_iv, 0);
						Util.setVisibility(header_video_ll, View.VISIBLE);
						video_item_iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("url", vbean.getSource());
								Go2Util.goTo(mContext, CommunityCommonUtil.join("VideoPlayer"), "", "", bundle);
							}
						});
					}
				}
			} else {
				Util.setVisibility(audio_layout, View.GONE);
				Util.setVisibility(header_video_ll, View.GONE);
			}
			// The liker row is shown only when focus pictures exist. The names come from
			// getFocusname and the ids from getFocusUserid, matched by index.
			if (detailBean.getFocusPics() != null && detailBean.getFocusPics().size() > 0) {
				Util.setVisibility(header_attention_ll, View.VISIBLE);
				setJoinData(detailBean.getFocusname());
			} else {
				Util.setVisibility(header_attention_ll, View.GONE);
			}
			mListView.showData(true);

		} else {
			Util.setVisibility(header_main_ll, View.GONE);
		}
		// For a logged-in user, this keeps at most 50 browsing rows and places the current post's
		// row last.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			List<BrowsingRecordBean> records = fdb.findAllByWhere(BrowsingRecordBean.class, "userId="
					+ "'" + escapeSql(Variable.SETTING_USER_ID) + "'" + " and postId=" + "'" + escapeSql(postId) + "'");
			BrowsingRecordBean bean = new BrowsingRecordBean();
			bean.setModule_id("community");
			bean.setTitle(detailBean.getTitle());
			bean.setSavetime(System.currentTimeMillis() + "");
			bean.setPostId(postId);
			bean.setForum_title(detailBean.getForum_title());
			bean.setUserId(Variable.SETTING_USER_ID);
			List<BrowsingRecordBean> recordList = fdb.findAllByWhere(BrowsingRecordBean.class, "userId="
					+ "'" + escapeSql(Variable.SETTING_USER_ID) + "'");
			// New post: with 50 or more rows, the first row the query returns is removed before
			// saving. For example, 50 rows become 49 and then 50 again.
			if (records.size() == 0) {
				if (recordList != null && recordList.size() >= 50) {
					BrowsingRecordBean rb = recordList.get(0);
					fdb.deleteByWhere(BrowsingRecordBean.class, "userId=" + "'" + escapeSql(Variable.SETTING_USER_ID) + "'"
							+ " and " + "postId=" + "'" + escapeSql(rb.getPostId()) + "'");
					fdb.save(bean);
				} else {
					fdb.save(bean);
				}
			} else {
				// Post already recorded: its old row is deleted and a fresh one is saved with the
				// new time. When the cap is reached, the first returned row is also removed.
				if (recordList != null && recordList.size() >= 50) {
					BrowsingRecordBean rb = recordList.get(0);
					fdb.deleteByWhere(BrowsingRecordBean.class, "userId=" + "'" + escapeSql(Variable.SETTING_USER_ID) + "'"
							+ " and " + "postId=" + "'" + escapeSql(rb.getPostId()) + "'");
					fdb.deleteByWhere(BrowsingRecordBean.class, "userId=" + "'" + escapeSql(Variable.SETTING_USER_ID) + "'"
							+ " and " + "postId=" + "'" + escapeSql(postId) + "'");
					fdb.save(bean);
				} else {
					fdb.deleteByWhere(BrowsingRecordBean.class, "userId=" + "'" + escapeSql(Variable.SETTING_USER_ID) + "'"
							+ " and " + "postId=" + "'" + escapeSql(postId) + "'");
					fdb.save(bean);
				}

			}
		}

	}

	/**
	 * 转义单引号，使值可安全拼接到查询条件中
	 */
	private static String escapeSql(String value) {
		// Each ' becomes '', so O'Neil becomes O''Neil inside the quoted condition. Null passes
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}

	private ArrayList<String> currentJoinData = new ArrayList<String>();

	// Draws the liker names in a wrapping row. Each name opens that user's home page. The first
	// name carries a like icon that matches isLike. Commas separate names, and the tail text
	// depends on praise_num. An empty or null list clears and hides the row.
	private void setJoinData(final ArrayList<String> data) {
		// Stored so likeAction can redraw the row with the new icon without fetching data again.
		currentJoinData = data;
		if (data != null && data.size() > 0) {
			header_attention_autoll.removeAllViews();
			int praiseNum = 0;
			try {
				// If praise_num is missing or not a number, praiseNum stays 0, so the else branch
				// below handles the tail.
				praiseNum = Integer.parseInt(detailBean.getPraise_num());
			} catch (Exception e) {

			}
			for (int i = 0, size = data.size(); i < size; i++) {
				final ArrayList<String> focusUserIds = detailBean.getFocusUserid();
				// Names without a matching user id at the same index are skipped.
				if (focusUserIds != null && focusUserIds.size() > i) {
					final String userid = focusUserIds.get(i);
					DDTextView tv = new DDTextView(mContext, null);
					if (i == 0) {
						Resources res = getResources();
						Drawable img;
						if (isLike) {
							img = res.getDrawable(R.drawable.community_note_detail_like_active);
						} else {
							img = res.getDrawable(R.drawable.community_note_detail_like);
						}
						// Icon drawn at 4/5 of its minimum size; for example, 40x40 becomes 32x32.
						img.setBounds(0, 0, img.getMinimumWidth() * 4 / 5, img.getMinimumHeight() * 4 / 5);
						tv.setCompoundDrawables(img, null, null, null);
						if (size == 1) {
							tv.setText(Html.fromHtml("<font color=\"#22ade6\"> " + data.get(i) + "</font>"));
						} else {
							tv.setText(Html.fromHtml("<font color=\"#22ade6\"> " + data.get(i)
									+ "</font><font color=\"#000000\">,</font>"));
						}
					} else {
						tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i)
								+ "</font><font color=\"#000000\">,</font>"));
					}
					// The last name loses its comma. If there are more likers than names shown and
					// praise_num is over 10, text is appended; for example, 3 names with
					// praise_num 15 ends with the last name then "等15人觉得很赞". With praise_num 8,
					// only the bare name is shown.
					if (praiseNum > size) {
						if ((size - 1) == i) {
							if (ConvertUtils.toInt(detailBean.getPraise_num(), 0) > 10) {
								tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font>等"
										+ detailBean.getPraise_num() + "人觉得很赞"));
							} else {
								tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font>"));
							}
						}

					} else {
						// When every liker is shown, the comma is dropped from the last name,
						// unless there is only one name, which the i == 0 branch already set
						// without a comma.
						if (((size - 1) == i) && (size > 1)) {
							tv.setText(Html.fromHtml("<font color=\"#22ade6\">" + data.get(i) + "</font>"));
						}

					}
					tv.setTextSize(12);
					header_attention_autoll.addView(tv);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("user_id", userid);
							CommunityCommonUtil.goToHomePage(mContext, bundle);
						}
					});
				}
			}

		} else {
			header_attention_autoll.removeAllViews();
			Util.setVisibility(header_attention_ll, View.GONE);
		}
	}

	
	private CommunityNoteReceiver receiver;
	// Registers at most once. The same receiver is unregistered in onDestroy.
	private void registerBroadCast() {
		if(receiver == null){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CommunityNote_Updata");
			receiver = new CommunityNoteReceiver();
			this.registerReceiver(receiver, intentFilter);
		}
	}

	// Displayed comment count, seeded in setDataToView and incremented on each successful reply
	// upload.
	private int num;
	private String play;

	// Reacts to upload_state values sent with the update action. "update" and "fail" show or hide
	// the action bar spinner. "success" reloads the replies. "refresh" and "refreshPass" reload
	// the post. "finish" leaves the screen.
	private class CommunityNoteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("CommunityNote_Updata")) {
				String state = intent.getStringExtra("upload_state");
				boolean from_setStatus = intent.getBooleanExtra("from_setStatus", false);
				boolean isAddNum = intent.getBooleanExtra("isAddComnum", false);
				if (TextUtils.equals(state, "update")) {
					// The progress value is read but not shown.
					intent.getIntExtra("progress", 0);
					actionBar.showLoading();
				} else if (TextUtils.equals(state, "fail")) {
					actionBar.hideLoading();
				} else if (TextUtils.equals(state, "success")) {
					actionBar.hideLoading();
					mListView.onRefresh();
					// The sender sets isAddComnum to true when the count should not be bumped;
					// otherwise num goes up by one, for example 12 to 13.
					if (!isAddNum) {
						header_commentNum.setText("" + (++num));
					}
				} else if (TextUtils.equals(state, "refresh")) {
					
					// A refresh after a status change reloads only the post header and leaves the
					// reply list as it is.
					if(from_setStatus)
						getDataFromNet(false);
					else
						getDataFromNet(true);

				} else if (TextUtils.equals(state, "finish")) {

					goBackFI_SR();
				} else if (TextUtils.equals(state, "refreshPass")) {
					
					getDataFromNet(true);
				}
			}
		}
	}

	/**
	 * 功能设置的事件
	 */
	private void setListeners() {

		header_attention_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared activity bundle is reused and updated, so later navigations from this
				// screen also carry these keys.
				bundle.putBoolean("isfromNoteDe", true);
				bundle.putString("id", postId);
				Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityMyAttention"), null, null, bundle);
			}
		});

		sharelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				}
				// Sharing needs a logged-in member and a post in an allowed status. The image is
				// the index picture URL when present, otherwise empty.
				if (DDMemberManager.isLogin()) {
					if (detailBean != null && isClickIn(status)) {
						String imgUrl = "";
						if (detailBean.getIndexpic() != null && detailBean.getIndexpic().getUrl() != null)
							imgUrl = detailBean.getIndexpic().getUrl();
						DDShareGridMenuView.showMenu(mContext, detailBean.getTitle(), detailBean.getContent(), detailBean.getContent_url(),imgUrl);
					}
				} else {
					DDToast.showToast(mContext, "请先登录");
					DDController.goToLogin(mContext);
				}

			}
		});

		communitynote_detail_footer_like_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a user token, the like is deferred until after login. goLogin re-runs
				// likeAction on success.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					goLogin();
				} else {
					likeAction();
				}
			}
		});

		// OnClickEffectiveListener receives the tap through onClickEffective. The reply editor
		// opens through goLoginGo2 under the "CommunityReplyEdit" key.
		detailFooterComment.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View parent) {
				Bundle bundle = new Bundle();
				if (detailBean != null && isClickIn(status)) {
					bundle.putString("id", postId);
					bundle.putString("forumId", detailBean.getForum_id());
					bundle.putString("title", detailBean.getForum_title());

					MyLoginUtils.getInstance().goLoginGo2(mActivity, "CommunityReplyEdit", bundle);
				}

			}
		});

		setlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", postId);
				bundle.putString("forum_id", detailBean.getForum_id());
				bundle.putString("username", detailBean.getUsername());
				bundle.putString("userId", detailBean.getUser_id());
				bundle.putString("status", detailBean.getStatus());
				// The value 2 is passed to the manage screen under isDeleteReplyPost, the same
				// number given to deletePostAction.
				bundle.putInt("isDeleteReplyPost", 2);
				bundle.putString("top", top);
				bundle.putString("essence", essence);
				bundle.putString("hot", hot);
				MyLoginUtils.getInstance().goLoginGo2(mActivity, "CommunityManage", bundle);
			}
		});

		delLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms. The delete-post request goes through
				// CommunityRequestUtil.
				MMAlert.showAlert(mContext, null, "确定删除该帖子?", "提示", null, null, new MMAlert.OnDialogClick() {

					@Override
					public void onOkListener(String content) {
						CommunityRequestUtil.deletePostAction(mContext, postId, 2);

					}

					@Override
					public void onCancelListener(EditText et) {

					}

					@Override
					public void onClickPreListener(EditText et) {

					}

				}, true);

			}
		});

		faverlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goFaver();
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				}
			}
		});

		reportlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				}
				if (detailBean != null && isClickIn(status)) {
					Bundle bundle = new Bundle();
					bundle.putString("forum", detailBean.getForum_title());
					bundle.putString("content", detailBean.getContent());
					bundle.putString("id", postId);
					MyLoginUtils.getInstance().goLoginGo2(mActivity, "CommunitySubmitReport", bundle);
				}
			}
		});

		header_user_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", detailBean.getUser_id());
				CommunityCommonUtil.goToHomePage(mContext, bundle);
			}
		});

	}

	// Updates the local like table and icon first, then sends the request to the server. If the
	// local step throws, a toast appears and no request is sent. The liker row is then redrawn so
	// its first icon matches the new isLike.
	private void likeAction() {
		if (isClickIn(status)) {
			if (isLike) {
				try {
					CommunityDBUtil.deleteLikeData(fdb, Variable.SETTING_USER_ID, postId);

					DDImageLoader.loadImage(mContext, R.drawable.post_detail_like_footer_seletor, detailFooterLike);
					isLike = false;
					cancelLikeAction();
				} catch (Exception e) {
					DDToast.showToast(mContext, "取消喜欢失败");
				}
			} else {
				try {
					CommunityDBUtil.saveSupportData(fdb, postId, Variable.SETTING_USER_ID);
					DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_footer_like_active,
							detailFooterLike);
					isLike = true;
					clickLikeAction();
				} catch (Exception e) {
					DDToast.showToast(mContext, "点击喜欢失败");
				}
			}
			setJoinData(currentJoinData);
		}
	}

	private void goLogin() {
		// The login flow starts after a 500 ms delay. If login succeeds the like is retried; if it
		// is cancelled the screen closes.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {

					@Override
					public void onLoginSuccess() {
						likeAction();
					}

					@Override
					public void onLoginCancel() {
						((BaseActionBarActivity) mContext).goBack();
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	private void goFaver() {
		// Builds the favourite record. handlerFavor removes it when isFavor is true and adds it
		// otherwise, then reports back through the matching callback.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", postId);
		map.put("module_id", "community");
		if (detailBean != null) {
			if (isClickIn(status)) {
				map.put("title", detailBean.getTitle());
				// The pic1 slot holds the author's username.
				map.put("pic1", detailBean.getUsername());
				map.put("comment_count",
						TextUtils.isEmpty(detailBean.getComment_num()) ? "0" : detailBean.getComment_num());
				FavoriteUtil.handlerFavor(isFavor, fdb, map, new FavoriteUtil.HandleFavor() {

					@Override
					public void removeFavorite() {
						DDImageLoader.loadImage(mContext, R.drawable.post_detail_faver_seletor, faver);
						isFavor = false;
						DDToast.showToast(mContext, R.string.remove_favor_success);
					}

					@Override
					public void addFavorite() {
						DDImageLoader.loadImage(mContext, R.drawable.community_note_detail_more_faver_active, faver);
						isFavor = true;
						DDToast.showToast(mContext, R.string.add_favor_success);
					}
				});
			}
		} else {
			DDToast.showToast(mContext, R.string.add_favor_fail);
		}

	}

	private void clickLikeAction() {
		// The like request uses the bbs_post_praise URL with this post id. The unlike request adds
		// op=del.
		String url = ConfigureUtils.getUrl("bbs_post_praise") + "&post_id=" + postId;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// A non-empty reply without ErrorCode counts as success. The detail is then
				// reloaded without touching the replies, so counts and likers update.
				if (!TextUtils.isEmpty(response) && !response.contains("ErrorCode")) {
					getDataFromNet(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError((Activity) mContext, error);
			}
		});
	}

	private void cancelLikeAction() {
		String url = ConfigureUtils.getUrl("bbs_post_praise") + "&post_id=" + postId + "&op=del";
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (!TextUtils.isEmpty(response) && !response.contains("ErrorCode")) {
					getDataFromNet(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError((Activity) mContext, error);
			}
		});
	}

	private void getDataManage() {
		// Fetches the forums the current user manages. The callback passes them to the adapter and
		// lets showVisibility toggle the set and delete entries by forum title and post author.
		String url = ConfigureUtils.getUrl("bbs_forum_ManageForums") + "&user_id=" + Variable.SETTING_USER_ID;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					manageList = CommunityDataParse.getBBSBeanList(response);
					adapter.setManager(manageList);
					CommunityRequestUtil.showVisibility(manageList, detailBean.getForum_title(), userId, setlayout,
							delLayout, null, null);
				}
			}
		}, null);
	}

	/**
	 * 请求详情内容的数据
	 * 
	 */
	private void getDataFromNet(final boolean refreshComment) {
		// The response is cached under this URL. The bbs_post_detail key selects the endpoint.
		final String url = ConfigureUtils.getUrl("bbs_post_detail") + "&post_id=" + postId;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Invalid data leaves the screen right away. A body with both ErrorCode and
				// ErrorText shows that text and then leaves.
				if (!ValidateHelper.isValidData(mActivity, response)) {
					goBackFI_SR();
				} else {
					if (!TextUtils.isEmpty(response)) {
						if (response.contains("ErrorCode") && response.contains("ErrorText")) {
							String errorText = DDJsonUtils.parseJsonBykey(response, "ErrorText");
							DDToast.showToast(mContext, errorText);
							goBackFI_SR();
						} else {
							Util.save(fdb, DBDetailBean.class, response, url);
							detailBean = CommunityDataParse.getCommunityDetailList(response);
							// Order matters: the detail must be parsed before setDataToView reads
							// it, and the reply refresh runs after the header is filled.
							mListView.updateRefreshTime(System.currentTimeMillis() + "");
							setDataToView();
							if (refreshComment) {
								mListView.onRefresh();
							}

						}
					}
				}

			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (!DDUtil.isConnected()) {
					DDToast.showToast(mContext, R.string.no_connection);
				} else {
					DDToast.showToast(mContext, R.string.error_connection);
				}
				// On network failure the cover layer shows its failure view, whose tap listener
				// retries the load.
				coverLayer.showFailure();
			}
		});
	}

	/**
	 * 请求评论列表的数据
	 * 
	 */
	@Override
	public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
		// Refresh always starts from offset 0. Load-more uses the number of rows already shown;
		// for example, after 20 rows the next page asks for offset=20.
		String url = "";
		int offset = 0;
		if (!isRefresh) {
			offset = adapter.getCount();// 参数偏移的offset
		}
		// Before the owner filter is first used, the URL is the same as for all replies. After
		// that, showAllReplies picks between all replies and the poster's own replies.
		if (isShowOwner) {
			if (showAllReplies) {
				url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid=" + postId + "&offset=" + offset;
			} else {
				url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid=" + postId + "&show_orig_user_post=1"
						+ "&offset=" + offset;
			}
		} else {
			url = ConfigureUtils.getUrl("bbs_post_index") + "&post_fid=" + postId + "&offset=" + offset;
		}
		
		// On the first refresh with an empty list, cached replies stored under the same URL are
		// shown at once. The network result then replaces them.
		if(isRefresh && adapter.getCount() == 0){//首先获取缓存数据
			DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
			if(bean != null){
				adapter.clearData();
				commentList = CommunityDataParse.getCommentList(bean.getData());
				mListView.updateRefreshTime(bean.getSave_time());
				adapter.appendData(commentList);
				adapter.setStates(commentList);
				xListLayout.showData(false);
			}
		}
		final String requestUrl = url;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					// Invalid data on refresh empties the list. On load-more the current rows are
					// kept.
					if (!ValidateHelper.isValidData(mActivity, response, false)) {
						if (isRefresh) {
							adapter.clearData();// 加载错误，清除列表
						}
					} else {
						// Only a refreshed first page is cached, keyed by its URL, so the cache
						// always holds offset 0 for that filter.
						if (isRefresh) {// 刷新时存储DB，加在更多时不存
							Util.save(fdb, DBDetailBean.class, response, requestUrl);
						}
						commentList = CommunityDataParse.getCommentList(response);
						// An empty page hides the reply heading. On load-more it also shows a "no
						// more data" toast.
						if (commentList.size() == 0) {
							Util.setVisibility(header_postcomment, View.GONE);
							Util.setVisibility(header_postcomment_line, View.GONE);
							if (isRefresh) {
								adapter.clearData();
							}
							if (!isRefresh) {
								DDToast.showToast(mContext, "没有更多数据");
							}
						} else {
							Util.setVisibility(header_postcomment, View.VISIBLE);
							Util.setVisibility(header_postcomment_line, View.VISIBLE);
							if (isRefresh) {
								adapter.clearData();
							}
							adapter.appendData(commentList);
							adapter.setStates(commentList);
							xListLayout.updateRefreshTime(System.currentTimeMillis() + "");

						}
						// A page of 20 or more enables load-more. For example, 20 replies keep it
						// on, while 7 replies turn it off.
						mListView.getListView().setPullLoadEnable(commentList.size() >= DETAULT_COUNT);
					}

				} catch (Exception e) {
				} finally {
					// Runs on every success path, including parse errors that are caught, so the
					// list leaves its loading state and the filter dialog closes.
					mListView.showData(true);
					if (ownerFilterProgress != null) {
						ownerFilterProgress.dismiss();
						ownerFilterProgress = null;
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				ValidateHelper.showFailureError(mActivity, error);
				if (ownerFilterProgress != null) {
					ownerFilterProgress.dismiss();
					ownerFilterProgress = null;
				}
			}
		});
	}

	@Override
	protected void left2Right() {
	}

	// Allows actions when the status is "1" or empty. For "0" (pending review) and "2" (rejected)
	// it shows a toast and refuses. Any other value refuses without a message.
	private boolean isClickIn(String data) {
		boolean result = false;
		if (TextUtils.equals("1", data) || Util.isEmpty(data)) {
			result = true;
		} else if (TextUtils.equals("0", data)) {
			DDToast.showToast(mContext, "该帖正在审核中，请耐心等候");
		} else if (TextUtils.equals("2", data)) {
			DDToast.showToast(mContext, "该帖未通过审核");
		}
		return result;
	}
}
