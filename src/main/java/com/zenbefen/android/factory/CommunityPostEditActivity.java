/*
 * Lets the user write a new post or, when launched with a post id, a reply, with optional
 * pictures, one audio or video attachment and a location, and submits it in two stages. onCreate
 * picks the mode, loads the column list for new posts and starts a location request. The grid, the
 * content box height and the submit step all read one count built from the shared picture list
 * Bimp.drr and the local videoList. Submitting first posts the text to the create endpoint, and
 * only after its response supplies an order_id does onPostCreated either hand the attachments to
 * CommunityUploadService or announce success by broadcast, and then leave the screen. Camera,
 * gallery and recorder results come back through onActivityResult and the recorder listener, and
 * camera photos reach Bimp.drr only after SavePicTask has written them to disk.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.alsavo.base.context.DDApplication;
import com.alsavo.base.executors.DDAsyncTask;
import com.alsavo.base.executors.TaskAdapter;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.loc.GPS;
import com.alsavo.base.loc.OnGetLocation;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.images.Bimp;
import com.zenbefen.android.community.images.CameraConfig;
import com.zenbefen.android.community.images.ImagesSelectionActivity;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.ImageLoaderUtil;
import com.zenbefen.android.community.util.ImagePathUtil;
import com.zenbefen.android.community.util.ScreenUtil;
import com.zenbefen.android.community.util.StorageUtils;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.community.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.service.CommunityUploadService;
import com.zenbefen.android.factory.ui.views.CommunityProgress;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.views.MMAlert;
import com.zenbefen.android.factory.views.MMProgress;
import com.zenbefen.android.factory.views.NoScrollGridView;
import com.zenbefen.android.factory.views.RecordImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖、回帖功能类
 */
@SuppressLint("InflateParams")
public class CommunityPostEditActivity extends BaseActionBarActivity{
	
	Cursor cursor;
	private DDTextView send;
	private DDTextView cancel;
	
	private LinearLayout itemLayout;
	private GridView choose_plate_grid;
	/**
	 * Columns the user can post into, filled from the column request or its cached copy; while it
	 * is empty the header tap never opens the chooser popup.
	 */
	private List<CommunityColumnBean> plate = new ArrayList<CommunityColumnBean>();

	private RelativeLayout mPostEditFunctionFooterLayout;		//底部选项List
	
	private LinearLayout mPostEditTitleLl;						//标题
	private EditText mPostEditTitle;
	
	private EditText mPostEditContentTv;						//内容
	
	private LinearLayout mPostEditPicLayout;					//图片展示
	private NoScrollGridView noScrollgridview;
	
	private LinearLayout mPostEditLocationLayout;				//位置
	private ImageView mPostEditLocationImg;
	private DDTextView mPostEditLocationBtn;

	private ImageView mPostEditCameraImg;						//相册
	private GradientDrawable selected_nor;
	
	private ImageView mPostEditVideoImg;						//视频
	
	private LinearLayout mPostEditRecordLl;						//录音
	private RecordImageView mPostEditRecordBtn;
	private ImageView mPostEditRecordImg;
	
	/**
	 * Path of the saved video thumbnail JPEG, set by SavePicTask when saveType is "video" and
	 * passed on to the local detail page.
	 */
	private String video_file;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on IMAGE_CAPTURE_CODE,
	 * VIDEO_CAPTURE_CODE and VIDEO_CODE.
	 */
	private static final int IMAGE_CAPTURE_CODE = 11; // 相机返回码标识
	private static final int VIDEO_CAPTURE_CODE = 12; // 录像返回码标识
	private static final int IMAGE_CODE = 21; // 相机选择返回码标识
	private static final int VIDEO_CODE = 22; // 录像选择返回码标识
	private GradientDrawable selected_pre;
	private LinearLayout.LayoutParams params_linear;

	// 创建保存图片、录音的目录
	private File dir;
	/**
	 * True once a located address is shown; the next tap on the location row then asks to remove
	 * it instead of locating again.
	 */
	private boolean location_is_add = false;
	// 开关控制，先请求第一次接口，返回后再请求第二次接口 ，防止快速点击导致多次提交
	private boolean isUploading = false;
	private DDTextView post_column_text;// 选择板块显示文字
	private ImageView post_column_image;// 选择板块显示图片
	/**
	 * post_title and post_content first hold the trimmed input, and are then overwritten with the
	 * values echoed in the create response before onPostCreated uses them.
	 */
	private String order_id, post_title, post_content;// 主贴成功
	// 返回的order_id
	private String forum_id, post_fid;// forum_id-板块id，post_fid-帖子id（若参数有此值则自动回复）
	/**
	 * Empty means no position, and requestFirst then leaves the coordinate parameters out of the
	 * request.
	 */
	private String latitude = "", longitude = "";// 经、纬度
	private String copywriting_credit;// 提示文字
	private String title, status, notice;
	/**
	 * current_plate_id is the column the post goes to; onSubmitAction refuses to continue while it
	 * is empty.
	 */
	private String current_plate_id, my_user_head, my_create_time,
			is_have_title;// 当前板块id,用户头像,创建时间
	/**
	 * Recording length as text, taken from the recorder; onPostCreated divides it by 1000 for the
	 * detail page.
	 */
	private String duration;// 视频/音频时长
	/**
	 * Thumbnails of the audio or video attachment, shown after all pictures in the grid; the
	 * buttons that start a capture refuse while an audio or video URL is already set.
	 */
	private ArrayList<Bitmap> videoList = new ArrayList<Bitmap>();// 视频/音频显示列表
	private String attachment;// 控制参数
	private boolean hasAttachment;
	private String videoUrl = "", audioUrl = "";// 视频/音频地址
	/**
	 * -1 means no attachment, 0 a video and 1 an audio recording; the grid uses it to show or hide
	 * the play icon on the attachment cell.
	 */
	private int currentVideoType = -1;// 视频/音频标识
	private GridViewAdapter gridViewAdapter;// gridViewAdapter
	private View operateView;
	private PopupWindow moreOperatePop;
	private Dialog locationDialog;
	private boolean showPicButton;
	private boolean showAudioButton;
	private boolean showVideoButton;// 视频显示
	private LinearLayout mainLayout, mPostEditMainLayout;
	/**
	 * True on API 19 and above, where a picked video's path is resolved through ImagePathUtil
	 * instead of the cursor's DATA column.
	 */
	private final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	private RelativeLayout.LayoutParams params_relative;
	/**
	 * Number of pictures plus attachments; decides whether the post is created complete and how
	 * tall the content box is.
	 */
	private int currentCount = 0;

	/**
	 * real_height is the space left for the content box after the title row, action bar and status
	 * bar; real_content_height is that minus the rows of thumbnails.
	 */
	private int real_content_height, real_height = 0;
	
	/**
	 * False in reply mode, which hides the title and column arrow, skips saving video thumbnails
	 * and returns to the previous screen instead of opening the post.
	 */
	private boolean isMainPost = true;
	/**
	 * Menu id of the send item added to the action bar; onMenuClick routes it to onSubmitAction.
	 */
	public final int POST_SEND = 8;
	/**
	 * Read by SavePicTask to choose the JPEG quality and whether the written file becomes
	 * video_file or a new entry in the picture list.
	 */
	private String saveType = ""; //图片或者视频
	private int buttonColor;
	private int real_title_height;
	private Dialog upLoadDialog;
	private String my_user_name;
	private View infoContent = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_post_edit_layout);
		
		// Both stroke drawables are 1 px outlines with 4 px corners; selected_pre uses the
		// configured button color and marks the current column in the chooser.
		buttonColor = ConfigureUtils.getButtonBg(moduleConfig);
		selected_nor = new GradientDrawable();
		selected_nor.setStroke(1, Color.parseColor("#8f8f8f")); // 描边
		selected_nor.setCornerRadius(4);

		selected_pre = new GradientDrawable();
		selected_pre.setStroke(1, ConfigureUtils.getButtonBg(moduleConfig)); // 描边
		selected_pre.setCornerRadius(4);

		// Only the picture button is switched on; initViews leaves the audio and video rows as the
		// layout defines them.
		showPicButton = true;
		showAudioButton = false;
		showVideoButton = false;

		// 设置item的宽和高
		params_linear = new LinearLayout.LayoutParams(Variable.WIDTH / 5,
				Variable.WIDTH / 5);
		// Both layout params are square cells a fifth of the screen width by integer division,
		// e.g. 1080 / 5 = 216 px, with a 10 px margin on each side.
		params_linear.setMargins(10, 10, 10, 10);

		params_relative = new RelativeLayout.LayoutParams(Variable.WIDTH / 5,
				Variable.WIDTH / 5);
		params_relative.setMargins(10, 10, 10, 10);

		// dir must be set before initViews, which builds the recording file path from it.
		dir = new File(StorageUtils.getPath(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// The action bar and its header views must exist before setTitle runs below, because
		// setTitle writes into post_column_text.
		initMyActionBar();

		// A non-empty post id switches the screen into reply mode; forumId and title only
		// preselect a column.
		post_fid = bundle.getString("id");// 帖子id
		forum_id = bundle.getString("forumId");// 板块ID
		title = bundle.getString("title");// 默认显示板块标题
		initViews();

		// Reply: the title row and column arrow are hidden and the header shows the reply label,
		// while current_plate_id becomes the forum id the screen was launched with.
		if (!TextUtils.isEmpty(post_fid)) {
			isMainPost = false;
			Util.setVisibility(mPostEditTitleLl,View.GONE);
			Util.setVisibility(post_column_image,View.GONE);
			setTitle(forum_id, "回帖");
			real_title_height = 0;
		} else {
			// New post: the column list is fetched, and setColumns may later replace the
			// preselected title with the matching column's name.
			isMainPost = true;
			real_title_height = 50;
			if(!TextUtils.isEmpty(title)){
				setTitle(forum_id, title);
			}
			getColumns();
		}

		// Starts from the screen height and subtracts the title row (50 for a new post, 0 for a
		// reply) plus a 100 margin, the action bar height and the status bar height, each passed
		// through Util.dip2px.
		real_height = Variable.HEIGHT
				- Util.dip2px(real_title_height + 100)// 100是输入框距离底部高度
				- Util.dip2px(actionBar.getHeight())
				- Util.dip2px(ScreenUtil.getStatusBarHeight((Activity) mContext));

		// fileDir is where SavePicTask writes its JPEGs; it is the same storage path as dir.
		fileDir = StorageUtils.getPath(mContext);
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		// Listeners are attached only after initViews has found every view they use; locating
		// starts at once, with no progress dialog because isFirstIn is still true.
		setListener();
		onGetLocation();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so pictures added to Bimp.drr while away resize the
		// content box and show the picture row.
		super.onResume();
		checkImageListCount();
	}

	/**
	 * Calls finish() on each entry of the selection screen's shared list, then recounts.
	 */
	private void checkImageListCount() {
		currentCount = 0;
		if (ImagesSelectionActivity.choicePicsList != null) {
			for (int i = 0; i < ImagesSelectionActivity.choicePicsList.size(); i++) {
				ImagesSelectionActivity.choicePicsList.get(i).finish();
			}
		}
		CheckCurrentCount();
	}

	/**
	 * Must run after any change to Bimp.drr or videoList; it does not refresh the grid, so its
	 * callers here also call gridViewAdapter.update().
	 */
	private void CheckCurrentCount() {
		// Counted afresh: the pictures, then the attachments on top of them.
		currentCount = 0;
		if (Bimp.drr != null && Bimp.drr.size() > 0) {
			currentCount = Bimp.drr.size();
		}
		if (videoList != null && videoList.size() > 0) {
			currentCount += videoList.size();
		}
		setRealContentHeight();
	}

	/**
	 * Grid rows hold four items: more than 8 items take three rows, 5 to 8 take two and 1 to 4
	 * take one, each row costing a quarter of the screen width. With WIDTH 1080 and 6 items the
	 * content box gets real_height - 540.
	 */
	private void setRealContentHeight() {
		if (currentCount > 0) {// 有照片
			Util.setVisibility(mPostEditPicLayout,View.VISIBLE);
			if (currentCount > 8) {// 每排四个，这里用来控制显示的排数，
				real_content_height = (int) (real_height - Variable.WIDTH * 3 // 每一行减小的高度
						* 0.25);
			} else if (currentCount > 4) {
				real_content_height = (int) (real_height - Variable.WIDTH * 2
						* 0.25);
			} else {
				real_content_height = (int) (real_height - Variable.WIDTH * 1
						* 0.25);
			}
		} else {
			// With no items the picture row is hidden and the content box gets the full height.
			Util.setVisibility(mPostEditPicLayout,View.GONE);
			real_content_height = real_height;
		}

		mPostEditContentTv.setMinHeight(real_content_height);
	}

	/**
	 * 设置板块列表
	 */
	@TargetApi(16)
	private void setColumns() {

		// An empty list hides the chooser's item area instead of building an adapter.
		if (plate != null && plate.size() > 0) {

			// Without a preselected forum the first column becomes current; otherwise the column
			// whose id equals forum_id does, and if none matches, whatever onCreate set stays
			// current.
			if (TextUtils.isEmpty(forum_id)) {
				setTitle(plate.get(0).getId(), plate.get(0).getTitle());
			} else {
				for (int i = 0; i < plate.size(); i++) {
					if (TextUtils.equals(plate.get(i).getId(), forum_id)) {
						setTitle(plate.get(i).getId(), plate.get(i).getTitle());
					}
				}
			}

			// A new adapter is set each time columns arrive; clicks read plate by position
			// directly.
			choose_plate_grid.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = DDUIApplication.getView(mContext,R.layout.community_post_choose_plate_item);
					}
					DDTextView name = (DDTextView) convertView
							.findViewById(R.id.choose_plate_item_name);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name
							.getLayoutParams();
					// Each column cell is a fifth of the width wide and 30% of that tall, e.g. 216
					// by 64 px on a 1080 px screen.
					params.width = (int) (Variable.WIDTH * 0.2);
					params.height = (int) (Variable.WIDTH * 0.2 * 0.3);
					CommunityColumnBean communityColumnBean = plate
							.get(position);
					// The current column gets the button-colored outline and text and all others
					// are grey, so the chooser shows which column the post will go to.
					if (TextUtils.equals(current_plate_id, plate.get(position)
							.getId())) {
						name.setBackgroundDrawable(selected_pre);
						name.setTextColor(ConfigureUtils.getButtonBg(moduleConfig));
					} else {
						name.setBackgroundDrawable(selected_nor);
						name.setTextColor(Color.parseColor("#8f8f8f"));
					}

					// Titles of five or more characters use size 11 to fit the narrow cell;
					// shorter ones use 13.
					if (communityColumnBean.getTitle().length() >= 5) {
						name.setTextSize(11);
					} else {
						name.setTextSize(13);
					}

					name.setText(communityColumnBean.getTitle());
					return convertView;
				}

				@Override
				public long getItemId(int position) {

					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return plate.size();
				}
			});

			// Picking a column makes it current and closes the popup, whose dismiss listener
			// brings the keyboard back to the content box.
			choose_plate_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					setTitle(plate.get(position).getId(), plate.get(position)
							.getTitle());
					moreOperatePop.dismiss();
				}
			});
		} else {
			Util.setVisibility(itemLayout,View.GONE);
		}
	}

	/**
	 * 设置当前板块及标题显示
	 */
	protected void setTitle(String id, String forumtitle) {
		// Sets current_plate_id and the header text together, so the column shown and the column
		// posted to match.
		current_plate_id = id;
		title = forumtitle;
		post_column_text.setText(title);
	}

	/**
	 * Resets plate, then asks for the postable columns. On success the raw response is cached
	 * under the URL before parsing; on failure the cached copy, if any, is parsed instead, so the
	 * chooser can still fill without a network.
	 */
	private void getColumns() {
		plate = new ArrayList<CommunityColumnBean>();
		final String url = ConfigureUtils.getUrl("bbs_forum_for_post");


		mDataRequestUtil.request(url, 
				new DataRequestUtil.SuccessResponseListener() {
		
					@Override
					public void successResponse(String response) {
						Util.save(fdb, DBListBean.class, response, url);
						plate = CommunityDataParse.getColumnData(response);
						if(plate != null && plate.size() > 0){
							setColumns();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener(){

					@Override
					public void errorResponse(String error_msg) {
						// The connection error toast appears only when the device reports a
						// network; offline the cache is used without a message.
						if(DDUtil.isConnected()){
							DDToast.showToast(mContext, R.string.error_connection);
						}
						DBListBean bean = Util.find(
								fdb, DBListBean.class, url);
						if (bean != null
								&& !TextUtils.isEmpty(bean.getData())) {
							plate = CommunityDataParse.getColumnData(bean.getData());
							if(plate != null && plate.size() > 0){
								setColumns();
							}
						}
					}
		});
	}

	/**
	 * 初始化ActionBar
	 */
	private void initMyActionBar() {
		// Adds the white send and cancel texts to the action bar, and a tappable header holding
		// the column name and a 15-unit down arrow.
		super.initActionBar();
		send = new DDTextView(mContext,null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, Util.dip2px(15.0f), 0);
		send.setText("完成");
		send.setTextSize(15.0f);
		send.setLayoutParams(params);
		send.setTextColor(Color.WHITE);
		// Registered under POST_SEND so its taps reach onMenuClick.
		actionBar.addCustomerMenu(POST_SEND, send);
		
		cancel = new DDTextView(mContext,null);
		LinearLayout.LayoutParams cancel_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cancel_params.setMargins(Util.dip2px(15.0f), 0, 0, 0);
		cancel.setText("取消");
		cancel.setTextSize(15.0f);
		cancel.setLayoutParams(cancel_params);
		cancel.setTextColor(Color.WHITE);
		
		actionBar.setActionView(cancel);
		infoContent = LayoutInflater.from(mContext).inflate(R.layout.community_post_edit_header, null);
		post_column_text = (DDTextView) infoContent.findViewById(R.id.post_edit_header_title);
		post_column_image = (ImageView) infoContent.findViewById(R.id.post_edit_header_img);
		post_column_image.setImageBitmap(Util.getBitMapFromResource(mContext, R.drawable.community_post_down));
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) post_column_image.getLayoutParams();
		params2.height = Util.toDip(15);
		params2.width = Util.toDip(15);
		post_column_image.setLayoutParams(params2);
		actionBar.setTitleContent(infoContent, Gravity.CENTER);
		post_column_text.setTextColor(Color.WHITE);
		post_column_text.setText("选择板块");
		// Tapping the header closes the column popup if it is open; otherwise it opens it below
		// the action bar, but only once columns have loaded, hiding the keyboard first.
		infoContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				} else if (plate != null && plate.size() > 0) {
					Util.hideSoftInput(v);
					moreOperatePop.showAsDropDown(actionBar);
				}
			}
		});
		
	}

	@Override
	public void onMenuClick(int mid, View v) {
		// The keyboard is hidden before any menu action runs.
		Util.hideSoftInput(getCurrentFocus());
		switch (mid) {
		case POST_SEND:
			onSubmitAction();
			break;
		// Menu id 200 discards the picked pictures before leaving, as the back key does.
		case 200:
			clearCurrentPics();
			goBackFI_SR();
			break;
		default:
			super.onMenuClick(mid, v);
			break;
		}
	}

	/**
	 * 提交所有可以提交的帖子或者已经编辑过回帖内容信息
	 */
	private void onSubmitAction() {
		// Checks run in this order: an upload in progress, empty content, no column, no network;
		// only when all pass is isUploading set and the progress dialog shown. The title may be
		// empty.
		if (isUploading) {
			DDToast.showToast(mContext, "正在上传,请稍后...");
		} else {
			post_title = mPostEditTitle.getText().toString().trim();
			post_content = mPostEditContentTv.getText().toString().trim();

			if (TextUtils.isEmpty(post_content)) {
				DDToast.showToast(mContext, "内容不能为空");
			} else if(TextUtils.isEmpty(current_plate_id)){
				DDToast.showToast(mContext, "请选择板块");
			} else {
				if(!DDUtil.isConnected()){
					DDToast.showToast(mContext, R.string.no_connection);
				}else{
					isUploading = true;
					upLoadDialog = CommunityProgress.showProgress(mContext, true);
					requestFirst();
				}
				
			}
		}
	}

	/**
	 * 提交第一次请求
	 */
	private void requestFirst() {
		// 处理是否有附件
		if (currentCount > 0) {
			// With attachments the post is created incomplete (complete_status=0) and the
			// attachments follow through requestUpdate; without them it is created complete
			// (complete_status=1).
			hasAttachment = true;
			attachment = "&complete_status=0";
		} else {
			hasAttachment = false;
			attachment = "&complete_status=1";
		}
		// Column id and completion flag go in the query string; all other fields go in the request
		// body.
		String url = ConfigureUtils.getUrl("bbs_post_create")
				+ "&forum_id=" + current_plate_id
				+ attachment;
		
		// 参数非空判断
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Optional fields are sent only when non-empty; content is always sent because
		// onSubmitAction has already checked it.
		if(!TextUtils.isEmpty(post_title)){
			params.put("title", post_title);
		}
		if(!TextUtils.isEmpty(post_fid)){
			params.put("post_fid", post_fid);
		}
		if (!TextUtils.isEmpty(mPostEditLocationBtn.getText().toString())) {
			params.put("address",
					mPostEditLocationBtn.getText().toString());
		}
		if (!TextUtils.isEmpty(latitude)) {
			params.put("baidu_latitude", latitude);
		}
		if (!TextUtils.isEmpty(longitude)) {
			params.put("baidu_longitude", longitude);
		}
		
		params.put("content", post_content);
		
		mDataRequestUtil.post(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// A response that fails ValidateHelper's check clears isUploading and closes the
				// dialog without going further.
				if (ValidateHelper.isHogeValidData(mContext, response)) {
					try {
						JSONObject obj = new JSONObject(response);
						order_id = DDJsonUtils.parseJsonBykey(obj, "order_id");
						my_user_name = DDJsonUtils.parseJsonBykey(obj, "user_name");
						my_create_time = DDJsonUtils.parseJsonBykey(obj, "create_time");
						post_title = DDJsonUtils.parseJsonBykey(obj, "title");
						post_content = DDJsonUtils.parseJsonBykey(obj, "content");
						is_have_title = DDJsonUtils.parseJsonBykey(obj,"is_have_title");

						status = DDJsonUtils.parseJsonBykey(obj, "status");
						notice = DDJsonUtils.parseJsonBykey(obj, "notice");
						copywriting_credit = DDJsonUtils.parseJsonBykey(obj,
								"copywriting_credit");
						// getJSONObject throws when user_info is missing, which lands in the outer
						// catch: the submit fails with a toast and onPostCreated does not run.
						JSONObject jsonObject = obj.getJSONObject("user_info");
						// A missing avatar only leaves my_user_head unset; onPostCreated still runs, so
						// the post goes ahead without the header image.
						try {
							JSONObject user_pic = jsonObject.getJSONObject("avatar");
							if (user_pic != null) {
								my_user_head = DDJsonUtils.parseJsonBykey(
										user_pic, "host")
										+ DDJsonUtils.parseJsonBykey(user_pic, "dir")
										+ DDJsonUtils.parseJsonBykey(user_pic,
												"filepath")
										+ DDJsonUtils.parseJsonBykey(user_pic,
												"filename");
							}
						} catch (Exception e) {
							e.printStackTrace();
							isUploading = false;
						}
						// onPostCreated runs only once the create response has given the order_id, which
						// the upload service and the detail pages need as "id".
						onPostCreated();
					} catch (JSONException e) {
						e.printStackTrace();
						isUploading = false;
						DDToast.showToast(mContext, "提交失败");
					}finally{
						if(upLoadDialog!=null){
							upLoadDialog.dismiss();
							upLoadDialog = null;
						}
					}
				}else{
					isUploading = false;
					if(upLoadDialog!=null){
						upLoadDialog.dismiss();
						upLoadDialog = null;
					}
				}
				
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error_msg) {
				// Network or server errors show the failure message and clear isUploading, so the
				// user can submit again.
				ValidateHelper.showFailureError(mActivity, error_msg);
				if(upLoadDialog!=null){
					upLoadDialog.dismiss();
					upLoadDialog = null;
				}
				isUploading = false;	
			}
		}, params);
	}

	/**
	 * 发贴成功后提交操作
	 */
	protected void onPostCreated() {
		// Main post with attachments: start the upload service, then open the local detail page
		// built from what was entered here and the values the create response returned.
		if (isMainPost) {
			if (hasAttachment) {
				requestUpdate();

				Bundle bundle = new Bundle();
				bundle.putString("id", order_id);
				bundle.putString("forum_id", current_plate_id);
				bundle.putString("forum_title", title);
				bundle.putString("user_head", my_user_head);
				bundle.putString("user_name", my_user_name);
				bundle.putString("create_time", my_create_time);
				bundle.putString("post_title", post_title);
				bundle.putString("post_content", post_content);
				bundle.putString("videoUrl", videoUrl);
				bundle.putString("audioUrl", audioUrl);
				bundle.putString("is_have_title", is_have_title);
				// Integer division by 1000, e.g. "12500" becomes "12".
				if (!TextUtils.isEmpty(duration)) {
					bundle.putString("duration", ""
							+ Long.parseLong(duration) / 1000);
				}
				bundle.putString("address", mPostEditLocationBtn.getText()
						.toString());

				ArrayList<String> pics = Bimp.drr;
				bundle.putStringArrayList("picUrlList", pics);
				bundle.putString("video_file", video_file);

				Go2Util.goTo(
						mContext,
						CommunityCommonUtil
								.join("CommunityNoteDetailLocal"), "",
						"", bundle);

				// The picture list is cleared after its paths have been put into the service
				// intent and the bundle.
				clearCurrentPics();
			} else {

				// Without attachments the toast joins notice and copywriting_credit with a
				// full-width comma, e.g. "A" and "B" give "A，B".
				String showText = "";
				Bundle bundle = new Bundle();
				if (!TextUtils.isEmpty(notice)) {
					showText = notice;
				}
				if (!TextUtils.isEmpty(copywriting_credit)) {
					showText = showText + "，" + copywriting_credit;
				}

				DDToast.showToast(mContext, showText);
				sendSuccessBroad();// 没有附件，发送成功广播

				// The online detail page is given only the id and the status returned by the
				// server.
				bundle.putString("status", status);
				bundle.putString("id", order_id);
				Go2Util.goTo(mContext,
						CommunityCommonUtil.join("CommunityNoteDetail"), "",
						"", bundle);
			}
			// A new post closes this screen after either branch.
			finish();
		} else {
			// Reply mode never opens a detail page; it starts the upload or announces success,
			// then returns to the previous screen.
			if (hasAttachment) {
				requestUpdate();
				clearCurrentPics();
			} else {
				String showText = "";
				if (!TextUtils.isEmpty(notice)) {
					showText = notice;
				}
				if (!TextUtils.isEmpty(copywriting_credit)) {
					showText = showText + "，" + copywriting_credit;
				}

				DDToast.showToast(mContext, showText);
				
				sendSuccessBroad();// 没有附件，发送成功广播
			}
			goBackFI_SR();
		}
	}

	/**
	 * 发送发帖成功的更新广播
	 */
	private void sendSuccessBroad() {
		// Broadcast with action "CommunityNote_Updata" and upload_state "success", sent here only
		// on the paths without an attachment upload.
		Intent uploadIntent = new Intent();
		uploadIntent.setAction("CommunityNote_Updata");
		uploadIntent.putExtra("upload_state", "success");
		sendBroadcast(uploadIntent);
	}

	/**
	 * 调用图片上传Service（主要用于带有附件的情况下处理）
	 */
	private void requestUpdate() {
		// The update URL carries the current column; the intent passes the create response's
		// order_id as "id", the attachment paths, duration, coordinates, mode and button color as
		// extras.
		String url = ConfigureUtils.getUrl("bbs_post_update")
				+ "&forum_id=" + current_plate_id;
		Intent intent = new Intent(this, CommunityUploadService.class);
		intent.putExtra("id", order_id);
		intent.putExtra("uploadUrl", url);
		intent.putExtra("videoUrl", videoUrl);
		intent.putExtra("audioUrl", audioUrl);
		intent.putExtra("duration", duration);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);
		intent.putExtra("post_fid", post_fid);
		intent.putExtra("forum_id", forum_id);
		ArrayList<String> pics = Bimp.drr;
		intent.putStringArrayListExtra("picUrlList", pics);

		intent.putExtra("buttonColor", buttonColor);
		intent.putExtra("isMainPost",isMainPost);
		startService(intent);
	}


	private void setListener() {
		// The footer listener returns false, so touches are not consumed and still get their
		// normal handling.
		mPostEditFunctionFooterLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		
		/*
		 * 位置信息
		 **/
		mPostEditLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInput(v);
				onGetLocation();
			}
		});

		/*
		 * 视频
		 */
		mPostEditVideoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one audio or video attachment is allowed: the video chooser opens only
				// while both URLs are empty.
				if (TextUtils.isEmpty(videoUrl)
						&& TextUtils.isEmpty(audioUrl)) {
					Util.hideSoftInput(v);
					onUploadVideoAction();
				} else {
					DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}

			}
		});

		/*
		 * 录音
		 */
		// 显示录音控件
		mPostEditRecordImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(videoUrl)
						&& TextUtils.isEmpty(audioUrl)) {
					// Swaps the record icon for the record button and enables its long click.
					Util.setVisibility(mPostEditRecordBtn,View.VISIBLE);
					Util.setVisibility(mPostEditRecordImg,View.GONE);
					mPostEditRecordBtn.setLongClickable(true);
				} else {
					DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
		});

		// After a recording its path and length are kept, the fixed audio icon goes into videoList
		// as type 1, and the count and grid are refreshed.
		mPostEditRecordBtn.setOnFinishedRecordListener(new RecordImageView.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				audioUrl = audioPath;
				duration = "" + mPostEditRecordBtn.getRecordTime();
				Util.setVisibility(mPostEditRecordImg,View.VISIBLE);
				Util.setVisibility(mPostEditRecordBtn,View.GONE);

				// 添加常量
				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.community_post_edit_audio_2x);
				currentVideoType = 1;
				videoList.add(bm);
				CheckCurrentCount();
				gridViewAdapter.update();
			}
		});
		
		// 语音检查
		mPostEditRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returns true only while no audio or video is attached; otherwise shows the
				// one-attachment notice and returns false.
				boolean flag = true;
				if (TextUtils.isEmpty(videoUrl)
						&& TextUtils.isEmpty(audioUrl)) {
					flag = true;
				} else {
					flag = false;
					DDToast.showToast(mContext, "为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
				return flag;
			}
		});

		/*
		 * 相册
		 */
		mPostEditCameraImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hideSoftInput(v);
				// At 10 or more pictures the chooser does not open, matching the limit of 10
				// passed to the selection screen.
				if(Bimp.drr!=null && Bimp.drr.size()>=10){
					DDToast.showToast(mContext, "为保证上传效率，每次提交仅限10张图片");
				}else{
					showChoice();
				}
				
			}
		});
	}
	
	/**
	 * Static, so every instance of this activity shares it; it holds the camera's target file
	 * until onActivityResult reads it.
	 */
	private static String imgPath;// 返回回来的图片路径
	protected String fileDir;
	
	@SuppressLint("SimpleDateFormat")
	protected void showChoice() {
		MMAlert.showAlert(
				mContext,
				"选择图片",
				getResources().getStringArray(
						R.array.select_img_item),
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Item 0 asks the camera to write a JPEG named by the current second under
						// the storage path, read back in onActivityResult; item 1 opens the
						// multi-picture selection screen with the button color and a maximum of
						// 10.
						switch (whichButton) {
						// 开启相机
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							imgPath = StorageUtils
									.getPath(DDApplication.getApp()) + new SimpleDateFormat(
									"yyyyMMdd_HHmmss").format(new Date())
									+ ".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath))); 
							startActivityForResult(intent, IMAGE_CAPTURE_CODE);
							break;
						case 1:
							Bundle bundle = new Bundle();
							bundle.putInt(CameraConfig.camera_button_color,
									buttonColor);
							bundle.putInt(
									CameraConfig.camera_image_max_num, 10);
							Go2Util.go2ImagesSelection(
									mContext, bundle);
							break;
						}
					}

				});
	}

	private void onUploadVideoAction() {
		MMAlert.showAlert(mContext,
				"选择视频", getResources()
						.getStringArray(R.array.select_img_item), null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Item 0 records a new video with EXTRA_VIDEO_QUALITY 1; its result
						// arrives as VIDEO_CAPTURE_CODE.
						switch (whichButton) {
						case 0:
							// The start is wrapped in try so a device with no app for the capture
							// intent gets a toast instead of a crash.
							try {
								Intent intent = new Intent(
										MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 1);
								startActivityForResult(intent,
										VIDEO_CAPTURE_CODE);
							} catch (Exception e) {
								DDToast.showToast(mContext, "该设备没有相机");
							}
							break;
						// Item 1 opens any app offering video content; its result arrives as
						// VIDEO_CODE.
						case 1:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.setType("video/*");
							intent.putExtra("return-data", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, VIDEO_CODE);
							break;
						}
					}
				});

	}

	/**
	 * True until the first location result arrives; while true no progress dialog is shown, so the
	 * automatic request from onCreate runs without one.
	 */
	private boolean isFirstIn = true;

	private void onGetLocation(){
		// When an address is attached the tap asks to remove it; confirming clears the
		// coordinates, icon and text, and the next tap locates again.
		if (location_is_add) {
			MMAlert.showAlert(mContext, null,
					"确定要删除地址信息吗？", "提示", null, null,
					new MMAlert.OnDialogClick() {

						@Override
						public void onOkListener(String text) {
							latitude = "";
							longitude = "";
							DDImageLoader.loadImage(mContext,
									R.drawable.community_post_edit_location_off,
									mPostEditLocationImg);
							mPostEditLocationBtn.setText("");
							mPostEditLocationBtn.setHint("显示位置");
							location_is_add = false;

						}

						@Override
						public void onClickPreListener(EditText et) {

						}

						@Override
						public void onCancelListener(EditText et) {

						}
					}, true);
		} else {
			// Offline, nothing is requested and the current location state is kept.
			if (!DDUtil.isConnected()) {
				DDToast.showToast(mContext, R.string.no_connection);
			} else {
				if(!isFirstIn){
					locationDialog = MMProgress.showProgress(mContext,
							"正在定位,请稍后...", true);						
				}
				GPS.request(new OnGetLocation() {

					@Override
					public void getLocation(BDLocation info) {
						
						// A result updates the shared Variable.LNG and Variable.LAT as well as
						// this post's coordinates; the address is shown, and location_is_add set,
						// only when it is non-empty.
						if (info != null) {
							
							isFirstIn = false;
							
							if(locationDialog!=null && locationDialog.isShowing()){
								locationDialog.dismiss();
							}
							
							longitude = String.valueOf(info.getLongitude());
							latitude = String.valueOf(info.getLatitude());
							
							Variable.LNG = longitude;
							Variable.LAT = latitude;
							
							String address = info.getAddrStr();// 获取详细地址
							if (!TextUtils.isEmpty(address)) {
								mPostEditLocationBtn.setTextColor(Color.parseColor("#22b4f1"));
								mPostEditLocationBtn.setText(address);// 设置详细地址
								DDImageLoader
										.loadImage(
												mContext,
												R.drawable.community_post_edit_location_on,
												mPostEditLocationImg);
								location_is_add = true;
							}
						} else {
							// A null result also ends the first-run state, so later attempts show
							// the progress dialog.
							isFirstIn = false;
							if(locationDialog!=null && locationDialog.isShowing()){
								locationDialog.dismiss();
							}
							DDToast.showToast(mContext, "未能获取位置,请打开GPS或网络重试");
						}
					}
				});
			}
		}
	}

	/**
	 * 页面视图初始化
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		// 底部功能选项
		mPostEditFunctionFooterLayout = (RelativeLayout) findViewById(R.id.post_edit_function_footer_layout);

		// 填写标题
		mPostEditTitleLl = (LinearLayout) findViewById(R.id.post_edit_title_ll);
		mPostEditTitle = (EditText) findViewById(R.id.post_edit_title);
		// Shows a notice when the title reaches exactly 40 characters; the watcher itself does not
		// cut the text.
		mPostEditTitle.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 40){
					DDToast.showToast(mContext, "标题内容字数已达40(不能超过40个字)");
				}
			}
		});

		// 填写内容
		mPostEditContentTv = (EditText) findViewById(R.id.post_edit_content_tv);

		// 图片、视频展示
		mPostEditPicLayout = (LinearLayout) findViewById(R.id.post_edit_pic_layout);
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update() only posts a message, so notifyDataSetChanged runs on a later pass of the main
		// thread's loop.
		gridViewAdapter = new GridViewAdapter(this);
		gridViewAdapter.update();
		noScrollgridview.setAdapter(gridViewAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picture cells open the image viewer at their position with every picture path;
				// attachment cells, which follow all pictures, do nothing here.
				if (videoList == null || position < Bimp.drr.size()) {
					ArrayList<String> pic = new ArrayList<String>();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						pic.add(Bimp.drr.get(i));
					}
					String[] pics = new String[pic.size()];
					pic.toArray(pics);
					Bundle bundle = new Bundle();
					bundle.putSerializable("urls", pics);
					bundle.putInt("position", position);
					bundle.putString("needSave", "0");
					Go2Util.goTo(
							mContext,
							CommunityCommonUtil
									.join("ImageViewer"), "", "", bundle);
				}
			}
		});

		// 位置信息
		mPostEditLocationLayout = (LinearLayout) findViewById(R.id.post_edit_location_layout);
		mPostEditLocationLayout.setBackgroundDrawable(ViewBackGroundUtil
				.myCustomShape(125, 0xfff2f2f2, 1.0, 0, 0xfff2f2f2));
		mPostEditLocationImg = (ImageView) findViewById(R.id.post_edit_location_img);
		mPostEditLocationBtn = (DDTextView) findViewById(R.id.post_edit_location_btn);
		mPostEditLocationBtn.setHint("显示位置");

		// 相册
		mPostEditCameraImg = (ImageView) findViewById(R.id.post_edit_camera_img);

		// 音频视频
		mPostEditVideoImg = (ImageView) findViewById(R.id.post_edit_audio_img);
		mPostEditRecordLl = (LinearLayout) findViewById(R.id.post_edit_record_ll);
		// 录音控件
		mPostEditRecordBtn = (RecordImageView) findViewById(R.id.post_edit_record_btn);
		// 显示录音图标按钮(播放录音图标)
		mPostEditRecordImg = (ImageView) findViewById(R.id.post_edit_video_img);// 该图标与录像展示图标是同一个
		// 设置录音 保存路径
		if (dir != null) {
			// The recording path is fixed once here from the current time, so every recording made
			// on this screen uses the same file name.
			mPostEditRecordBtn.setSavePath(dir.getAbsolutePath() + "/"
					+ System.currentTimeMillis() + ".aac");
		}
		// 设置录制类型
		mPostEditRecordBtn.setRecordType(RecordImageView.AAC);
		
		mPostEditMainLayout = (LinearLayout) findViewById(R.id.post_edit_content_layout);
		
		operateView = DDUIApplication.getView(mContext,R.layout.community_post_edit_pop);
		mainLayout = (LinearLayout) operateView
				.findViewById(R.id.community_edit_pop_mainlayout);
		itemLayout = (LinearLayout) operateView
				.findViewById(R.id.community_edit_pop_itemlayout);
		choose_plate_grid = (GridView) operateView
				.findViewById(R.id.choose_plate_grid);
		// The column popup fills the whole screen and is focusable, so touches on its background
		// reach operateView's listener, which closes it.
		moreOperatePop = new PopupWindow(operateView, Variable.WIDTH, Variable.HEIGHT, true);
		moreOperatePop.setContentView(operateView);
		moreOperatePop.setOutsideTouchable(true);
		moreOperatePop.setFocusable(true);

		// 输入框触屏区域外，弹出框隐藏
		operateView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (moreOperatePop != null && moreOperatePop.isShowing()) {
					moreOperatePop.dismiss();
				}
				return false;
			}
		});
		// Closing the popup by any route puts the keyboard back on the content box.
		moreOperatePop.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				Util.showSoftInput(mPostEditContentTv);					
			}
		});
		

		// Only buttons whose flag is true are made visible; the flags are set in onCreate before
		// this runs.
		if (showPicButton) {
			Util.setVisibility(mPostEditCameraImg,View.VISIBLE);
		}
		if (showAudioButton) {
			Util.setVisibility(mPostEditRecordLl,View.VISIBLE);
		}
		if (showVideoButton) {
			Util.setVisibility(mPostEditVideoImg,View.VISIBLE);
		}
	}
	
	private void savePic(Bitmap bitmap) {
		// Writes the bitmap on a background task; SavePicTask then decides where the resulting
		// file path goes.
		DDAsyncTask.with(this).params(bitmap).submit(new SavePicTask());
	}
	
	
	/**
	 * 相机、录像（视频）返回数据获取
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		// Cancelled or failed results are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {

			// 相机返回
			case IMAGE_CAPTURE_CODE:
				// The camera wrote the full photo to imgPath; a reduced bitmap from
				// Bimp.getSmallBitmap is written again as a new JPEG, and that copy joins the
				// picture list.
				saveType = "image";
				Bitmap bitmap = Bimp.getSmallBitmap(imgPath);
				savePic(bitmap);
				break;
			// 视频返回
			case VIDEO_CAPTURE_CODE:
				
				// A captured video's URI is looked up for its media id and file path, and the id
				// gives a mini thumbnail. Any failure, such as a null cursor, ends in the toast
				// asking the user to pick from the library.
				if (null != data) {
					try {
						String[] filePath = { MediaStore.Video.Media._ID,
								MediaStore.Video.Media.DATA };
						Cursor cursor = cr.query(data.getData(), filePath, null, null,
								null);
						cursor.moveToFirst();
						String id = cursor.getString(cursor
								.getColumnIndex(filePath[0]));
						videoUrl = cursor
								.getString(cursor.getColumnIndex(filePath[1]));
						cursor.close();
						long videoId = Long.parseLong(id);
						Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr,
								videoId, MediaStore.Video.Thumbnails.MINI_KIND,
								null);

						// Only a new post writes the thumbnail file, later sent as video_file to
						// the local detail page.
						if(isMainPost){
							saveType = "video";
							savePic(b);
						}
						
						currentVideoType = 0;
						videoList.add(b);
						gridViewAdapter.update();

						Util.setVisibility(mPostEditRecordImg,View.VISIBLE);
						Util.setVisibility(mPostEditRecordBtn, View.GONE);
					} catch (Exception e) {
						DDToast.showToast(mContext, "视频资源错误，请进入媒体库选择");
					}
				}
				break;
			// 视频选择返回
			case VIDEO_CODE:

				if (null != data) {
					try {
						String[] filePath = { MediaStore.Video.Media._ID,
								MediaStore.Video.Media.DATA };
						Bitmap b = null;
						// A plain file URI is used directly: the text after the first "///"
						// becomes videoUrl and the thumbnail is made from that file.
						if(data.getData() != null && data.getData().toString().startsWith("file:///")){
							videoUrl = data.getData().toString().split("///")[1];
							b = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						}else{
							Cursor cursor = cr.query(data.getData(), filePath, null, null,null);
							String id = null;
							// On API 19 and above the path comes from ImagePathUtil and the id
							// from its last selection, with the cursor as the fallback for the id
							// only.
							if (mIsKitKat) {
								videoUrl = ImagePathUtil.getPath(mContext, data.getData());
								id = ImagePathUtil.getSelectionId();
								if(TextUtils.isEmpty(id)){
									if(cursor == null){
										DDToast.showToast(mContext, "视频选择不正确");
										// break here leaves the switch, so a null cursor drops the
										// result after the toast.
										break;
									}
									cursor.moveToFirst();
									id = cursor.getString(cursor.getColumnIndex(filePath[0]));
									cursor.close();
								}
								
							} else {
								if(cursor == null){
									DDToast.showToast(mContext, "视频选择不正确");
									break;
								}
								cursor.moveToFirst();
								id = cursor.getString(cursor.getColumnIndex(filePath[0]));
								videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
								cursor.close();
							}
							// No thumbnail is possible without a media id, and then b stays null
							// and the video is not added (its path is dropped below).
							if(!TextUtils.isEmpty(id)){
								long videoId = Long.parseLong(id);
								b = MediaStore.Video.Thumbnails.getThumbnail(cr,
										videoId, MediaStore.Video.Thumbnails.MINI_KIND,
										null);
							}
						}
						
						if(b!=null){
							if(isMainPost){
								saveType = "video";
								savePic(b);
							}
							currentVideoType = 0;
							videoList.add(b);
							gridViewAdapter.update();
	
							Util.setVisibility(mPostEditRecordImg,View.VISIBLE);
							Util.setVisibility(mPostEditRecordBtn,View.GONE);
						}else{
							videoUrl = "";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			}
		}
	}

	@Override
	protected void left2Right() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards picked pictures and leaves; the method returns true for every key, so none
		// reaches the superclass handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			clearCurrentPics();
			goBackFI_SR();
		}
		return true;
	}
	

	/**
	 * Runs on each exit path in this class: the back key, menu id 200, after an upload starts, and
	 * onDestroy.
	 */
	public void clearCurrentPics() {
		Bimp.clearContainer();
	}
	
	 public String getString(String s) {    
		 
	        String path = null;    
	        if(s == null) {
	            path = "";  
	        } else {
	            for(int i = s.length()-1;i>0;i--){    
	                s.charAt(i);    
	            }    
	        }
	        return path;    
	    }  
	
	@Override
	protected void onRestart() {
		
		// The grid is refreshed before the superclass runs, so changes to the lists while the
		// screen was stopped show up.
		if (gridViewAdapter == null) {
			gridViewAdapter = new GridViewAdapter(mContext);
		}

		gridViewAdapter.update();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		clearCurrentPics();
		super.onDestroy();
	}

	/**
	 * Shows every picture in Bimp.drr first and then the attachment thumbnails from videoList; a
	 * position at or past Bimp.drr.size() indexes videoList after subtracting that size.
	 */
	@SuppressLint("HandlerLeak")
	private class GridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器

		public GridViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * The count follows both lists live, so a removal from either list must be followed by
		 * update() for the grid to match.
		 */
		public int getCount() {
			return Bimp.drr.size() + videoList.size();

		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_edit_pic_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				// Cells are square at 22.2% of the screen width, e.g. 239 px on a 1080 px screen.
				params.height = (int) (Variable.WIDTH * 0.222);
				params.width = (int) (Variable.WIDTH * 0.222);
				holder.image.setLayoutParams(params);
				
				holder.delete_image = (ImageView) convertView.findViewById(R.id.grid_item_delete);
				holder.video_icon_image = (ImageView) convertView.findViewById(R.id.grid_item_video_icon);
				DDImageLoader.loadImage(mContext, R.drawable.video_play_icon, holder.video_icon_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Example with 3 pictures and one video: positions 0 to 2 load picture files, and
			// position 3 shows videoList.get(0).
			if (position < Bimp.drr.size() && position >= 0) {
				Util.setVisibility(holder.video_icon_image,View.GONE);
				ImageLoaderUtil.loadingImg(mContext,new File(Bimp.drr.get(position)), holder.image, ImageLoaderUtil.loading_50);
				// Delete listeners are set on every bind because recycled cells move between
				// positions.
				holder.delete_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteImage(position);

					}
				});
			} else {
				// A video attachment shows the play icon and audio hides it; both delete through
				// deleteAtt.
				if (currentVideoType == 0) {
					Util.setVisibility(holder.video_icon_image,View.VISIBLE);
					holder.delete_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteAtt(position);
						}
					});

				} else if (currentVideoType == 1) {
					Util.setVisibility(holder.video_icon_image,View.GONE);
					holder.delete_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteAtt(position);
						}
					});
				}
				holder.image.setImageBitmap(videoList.get(position
						- Bimp.drr.size()));
			}

			return convertView;
		}

		/**
		 * After confirmation, removes the attachment at index minus the picture count, clears both
		 * URLs and the type, and brings back the record button so a new attachment can be added.
		 */
		protected void deleteAtt(final int index) {
			MMAlert.showAlert(mContext, null, "删除附件?", "提示",
					null, null, new MMAlert.OnDialogClick() {

						@Override
						public void onOkListener(String text) {
							Util.setVisibility(mPostEditRecordImg,View.GONE);
							Util.setVisibility(mPostEditRecordBtn,View.VISIBLE);
							videoList.remove(index - Bimp.drr.size());
							currentVideoType = -1;
							audioUrl = "";
							videoUrl = "";
							CheckCurrentCount();
							gridViewAdapter.update();
						}

						@Override
						public void onClickPreListener(EditText et) {

						}

						@Override
						public void onCancelListener(EditText et) {

						}
					}, true);
		}

		/**
		 * After confirmation, removes the picture at the cell's position from the shared list;
		 * later cells shift down by one.
		 */
		protected void deleteImage(final int index) {
			MMAlert.showAlert(mContext, null, "删除图片?", "提示",
					null, null, new MMAlert.OnDialogClick() {

						@Override
						public void onOkListener(String text) {
							Bimp.drr.remove(index);
							CheckCurrentCount();
							gridViewAdapter.update();
						}

						@Override
						public void onClickPreListener(EditText et) {

						}

						@Override
						public void onCancelListener(EditText et) {

						}
					}, true);

		}
		
		/**
		 * Created on the thread that builds the adapter, the main thread here, so message 1
		 * refreshes the grid there.
		 */
		@SuppressLint("HandlerLeak")
		Handler picsHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					gridViewAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Posts the refresh rather than calling notifyDataSetChanged directly, so the change is
		 * drawn on a later pass of the main loop.
		 */
		public void loading() {
			Message message = new Message();
			message.what = 1;
			picsHandler.sendMessage(message);
		}

		private class ViewHolder {
			public ImageView image;
			public ImageView delete_image;
			public ImageView video_icon_image;
		}
	}


	/**
	 * Writes the bitmap to fileDir as a JPEG named by the current second, at quality 100 for video
	 * thumbnails and 80 for photos, and returns a status string that onPostExecute compares.
	 */
	class SavePicTask extends TaskAdapter<String>{

		String filepath2;
		
		@Override
		public String doInBackground(Object... params) {

			Bitmap bitmap = (Bitmap) params[0];
			String status = "";
			filepath2 = fileDir
					+ "/"
					+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
							.format(new Date()) + ".jpg";
			File file = new File(filepath2);
			try {
				// A failure while opening or compressing returns "Handler Fail" instead of
				// throwing, so the main-thread step still runs.
				FileOutputStream fout = new FileOutputStream(file.getPath());
				if(TextUtils.equals(saveType,"video")){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				}else{
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				}
				
				fout.flush();
				fout.close();
				status = "Handler Success";
			} catch (Exception e) {
				e.printStackTrace();
				status = "Handler Fail";
			}

			return status;
		}
		

		@Override
		public void onPostExecute(String status) {

			// saveType is read when the task ends, not when it starts. A later capture that
			// changes it before this point would send the file to the wrong target.
			if(TextUtils.equals(saveType,"video")){
				video_file = filepath2;
			}else if(TextUtils.equals(status,"Handler Success")){
				// Only a photo that was saved is added to the shared list.
				Bimp.drr.add(filepath2);
				// checkImageListCount recounts and resizes the content box before the grid
				// refresh.
				checkImageListCount();
				gridViewAdapter.update();
			}
		}
	}
}
