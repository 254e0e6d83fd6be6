/*
 * Runs a moderator screen for community posts. A header bar holds two dropdowns: a grid of the
 * forums this user can manage, fetched per user, and a choice of three post statuses. Below them a
 * paged list shows the posts that match both. Changing either choice stores it in current_forum_id
 * or current_status and refreshes the list, and onLoadData builds each page request from those two
 * fields. Each row opens a popup that passes, returns or deletes the post, and the broadcast
 * receiver and onStart also refresh the list after edits made elsewhere.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.alsavo.baseui.widget.DDTextView;
import com.alsavo.commons.v3.utils.DDJsonUtils;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataConvertUtil;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.SpannableStringUtil;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityProgress;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityRequestUtil;
import com.zenbefen.android.factory.views.MMAlert;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered in initViews as the list's load callback, so each refresh or load-more of
 * listViewLayout arrives in onLoadData.
 */
public class CommunityPostMActivity extends BaseActionBarActivity implements DataLoadListener<ListViewLayout> {

    /**
     * Views of the status popup: three rows, each with a label and a check mark, one row for each
     * status value 0, 1 and 2.
     */
    private ImageView pop2_iv1;
    private ImageView pop2_iv2;
    private ImageView pop2_iv3;
    private LinearLayout pop2_main;
    private RelativeLayout pop2_rl1;
    private RelativeLayout pop2_rl2;
    private RelativeLayout pop2_rl3;
    private DDTextView pop2_tv1;
    private DDTextView pop2_tv2;
    private DDTextView pop2_tv3;
    private LinearLayout pop_one_item;
    /**
     * Header bar views. Row 01 opens the forum grid and row 02 opens the status list. While a
     * popup is open, its arrow and the mPostManageLine image are swapped.
     */
    private ImageView mPostManageIv01;
    private ImageView mPostManageIv02;
    private ImageView mPostManageLine;
    private LinearLayout mPostManageLl;
    private RelativeLayout mPostManageRl01;
    private RelativeLayout mPostManageRl02;
    private DDTextView mPostManageTv01;
    private DDTextView mPostManageTv02;
    //展开帖子状态
    private PopupWindow pop_two;
    private View pop_view_two;
    //展开板块
    private PopupWindow pop_one;
    private View pop_view_one;
    private LinearLayout pop_one_main;
    private GridView pop_one_grid;


    /**
     * Id of the forum being shown. It stays null until the first forum is chosen, and while it is
     * null onLoadData sends no forum_id.
     */
    private String current_forum_id;
    /**
     * Status filter 0, 1 or 2, matching the rows of the status popup. It is sent as the status
     * query parameter and decides which action initOperatePop hides.
     */
    private int current_status = 0;
    /**
     * Cleared only after a page load succeeds, so onStart skips its refresh until the list has
     * loaded once.
     */
    private boolean isFirstIn = true;
    private View mContentView;
    /**
     * Assigned by the pass and return buttons before passOrBack runs, because both of passOrBack's
     * listeners dismiss it.
     */
    private Dialog upLoadDialog; //上传提示
    private LinearLayout manage_line;
    private CommunityNoteReceiver receiver;
    /**
     * Forums the user can manage. getColumns resets this to an empty list before each request, so
     * an empty list means no forums are loaded.
     */
    private List<CommunityBBSBean> plate;
    private ListViewLayout listViewLayout;
    /**
     * Parallel lists indexed by status value; setPop2_status walks both to mark the chosen row.
     */
    private ArrayList<ImageView> pop2_right_status = new ArrayList<>();
    private ArrayList<DDTextView> pop2_left_text = new ArrayList<>();
    private PostManagementAdapter postManagementAdapter;
    /**
     * Outlines for forum grid cells: selected_pre, in the configured button color, for the current
     * forum, and selected_nor for the rest.
     */
    private GradientDrawable selected_pre;
    private GradientDrawable selected_nor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 1-pixel grey stroke with 4-pixel corners; selected_pre below differs only in stroke
        // color.
        selected_nor = new GradientDrawable();
        selected_nor.setStroke(1, Color.parseColor("#8f8f8f"));
        selected_nor.setCornerRadius(4.0F);

        selected_pre = new GradientDrawable();
        selected_pre.setStroke(1, ConfigureUtils.getButtonBg(moduleConfig));
        selected_pre.setCornerRadius(4.0F);

        // Views are inflated and bound before getColumns runs, because its callbacks write to
        // pop_one_grid and listViewLayout.
        mContentView = DDUIApplication.getView(mContext, R.layout.community_post_management);
        actionBar.setTitle("帖子管理");
        setContentView(mContentView);
        initViews();
        registerBroadCast();

        getColumns();
        setListener();
    }

    @Override
    protected void onStart() {
        // The first start skips this, because the first load comes from getColumns choosing the
        // first forum; later returns to the screen reload the list.
        if (!isFirstIn) {
            listViewLayout.onRefresh();
        }
        super.onStart();
    }

    private void setListener() {
        mPostManageRl01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no forums loaded, a tap retries getColumns instead of opening an empty
                // grid.
                if (plate != null && plate.size() > 0) {
                    if (pop_one.isShowing()) {
                        pop_one.dismiss();
                    } else {
                        // The line and arrow images are swapped before showing; pop_one's dismiss
                        // listener in initPop1 swaps them back.
                        DDImageLoader.loadImage(mContext, R.drawable.community_l, mPostManageLine);
                        DDImageLoader.loadImage(mContext, R.drawable.community_up, mPostManageIv01);
                        pop_one.showAsDropDown(manage_line, 0, 0);
                    }
                } else {
                    getColumns();
                }

            }
        });
        mPostManageRl02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while open closes the popup; the dismiss listener in initPop2
                // restores the arrow and line images.
                if (pop_two.isShowing()) {
                    pop_two.dismiss();
                } else {
                    DDImageLoader.loadImage(mContext, R.drawable.community_r, mPostManageLine);
                    DDImageLoader.loadImage(mContext, R.drawable.community_up, mPostManageIv02);
                    pop_two.showAsDropDown(manage_line, 0, 0);
                }

            }
        });

        // The three rows map to status values 0, 1 and 2, in the same order as pop2_left_text.
        pop2_rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPop2_status(0);
            }
        });
        pop2_rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPop2_status(1);
            }
        });
        pop2_rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPop2_status(2);
            }
        });
    }

    private void initViews() {
        // Header views are built before listViewLayout is bound. This works because
        // setPop2_status(0) inside initPop2 returns early and never reaches the list.
        initHeaderViews();
        listViewLayout = (ListViewLayout) findViewById(R.id.manage_listView);
        listViewLayout.setDividerPadding(Util.toDip(1));
        listViewLayout.setListLoadCall(this);
        postManagementAdapter = new PostManagementAdapter();
        listViewLayout.getListView().setAdapter(postManagementAdapter);
        // Load-more starts off; onLoadData switches it on once a page brings enough rows.
        listViewLayout.getListView().setPullLoadEnable(false);
        coverLayer = (DDCoverLayer) findViewById(R.id.coverlayer_layout);
        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
    }

    private void initHeaderViews() {
        mPostManageLl = (LinearLayout) findViewById(R.id.post_manage_ll);
        mPostManageRl01 = (RelativeLayout) findViewById(R.id.post_manage_rl01);
        mPostManageTv01 = (DDTextView) findViewById(R.id.post_manage_tv01);
        mPostManageIv01 = (ImageView) findViewById(R.id.post_manage_iv01);
        mPostManageRl02 = (RelativeLayout) findViewById(R.id.post_manage_rl02);
        mPostManageTv02 = (DDTextView) findViewById(R.id.post_manage_tv02);
        mPostManageIv02 = (ImageView) findViewById(R.id.post_manage_iv02);
        manage_line = (LinearLayout) findViewById(R.id.manage_line);
        mPostManageLine = (ImageView) findViewById(R.id.post_manage_line);

        initPop1();
        initPop2();
    }

    private void initPop1() {
        pop_view_one = DDUIApplication.getView(mContext, R.layout.community_post_edit_pop);
        pop_one_main = (LinearLayout) pop_view_one.findViewById(R.id.community_edit_pop_mainlayout);
        pop_one_item = (LinearLayout) pop_view_one.findViewById(R.id.community_edit_pop_itemlayout);
        pop_one_grid = (GridView) pop_view_one.findViewById(R.id.choose_plate_grid);

        // Sized to Variable.WIDTH by Variable.HEIGHT, so a tap anywhere on its root view outside
        // the grid reaches the touch listener below.
        pop_one = new PopupWindow(pop_view_one, Variable.WIDTH, Variable.HEIGHT, true);
        pop_one.setContentView(pop_view_one);
        pop_one.setOutsideTouchable(true);
        pop_one.setFocusable(true);
        // A touch reaches this listener only when no child, such as a grid cell, has handled it.
        // Returning false leaves the event unconsumed.
        pop_view_one.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop_one != null && pop_one.isShowing()) {
                    pop_one.dismiss();
                }
                return false;
            }
        });
        pop_one.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DDImageLoader.loadImage(mContext, R.drawable.community_down, mPostManageIv01);
                DDImageLoader.loadImage(mContext, R.drawable.community_line, mPostManageLine);
            }
        });
    }

    private void initPop2() {
        pop_view_two = DDUIApplication.getView(mContext, R.layout.community_post_manage_pop2);
        pop2_main = (LinearLayout) pop_view_two.findViewById(R.id.manage_state_mainlayout);
        pop2_rl1 = (RelativeLayout) pop_view_two.findViewById(R.id.manage_state_untreated);
        pop2_tv1 = (DDTextView) pop_view_two.findViewById(R.id.manage_state_untreated_tv);
        pop2_iv1 = (ImageView) pop_view_two.findViewById(R.id.manage_state_untreated_iv);
        // Status 0 is marked here by hand, because the setPop2_status(0) call below returns early.
        pop2_tv1.setTextColor(Color.parseColor("#22ade6"));
        Util.setVisibility(pop2_iv1, View.VISIBLE);

        pop2_rl2 = (RelativeLayout) pop_view_two.findViewById(R.id.manage_state_pass);
        pop2_tv2 = (DDTextView) pop_view_two.findViewById(R.id.manage_state_pass_tv);
        pop2_iv2 = (ImageView) pop_view_two.findViewById(R.id.manage_state_pass_iv);

        pop2_rl3 = (RelativeLayout) pop_view_two.findViewById(R.id.manage_state_back);
        pop2_tv3 = (DDTextView) pop_view_two.findViewById(R.id.manage_state_back_tv);
        pop2_iv3 = (ImageView) pop_view_two.findViewById(R.id.manage_state_back_iv);

        // The order of these adds fixes which row stands for which status value.
        pop2_left_text.add(pop2_tv1);
        pop2_left_text.add(pop2_tv2);
        pop2_left_text.add(pop2_tv3);
        pop2_right_status.add(pop2_iv1);
        pop2_right_status.add(pop2_iv2);
        pop2_right_status.add(pop2_iv3);

        pop_two = new PopupWindow(pop_view_one, Variable.WIDTH, Variable.HEIGHT, true);
        pop_two.setContentView(pop_view_two);
        pop_two.setOutsideTouchable(true);
        pop_two.setFocusable(true);
        // Returns at once: current_status already starts at 0 and pop_two is not showing, so no
        // refresh is triggered.
        setPop2_status(0);
        pop_view_two.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop_two != null && pop_two.isShowing()) {
                    pop_two.dismiss();
                }
                return false;
            }
        });
        pop_two.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DDImageLoader.loadImage(mContext, R.drawable.community_down, mPostManageIv02);
                DDImageLoader.loadImage(mContext, R.drawable.community_line, mPostManageLine);

            }
        });
    }

    private void setPop2_status(int position) {
        // Choosing the status that is already active only closes the popup, which avoids a reload.
        if (current_status == position) {
            if (pop_two != null && pop_two.isShowing()) {
                pop_two.dismiss();
            }
            return;
        }
        current_status = position;
        // current_status is set before the refresh because onLoadData builds its request from it.
        listViewLayout.onRefresh();

        int size = pop2_left_text.size();

        // Walks the rows by index. The chosen row gets the highlight color and its check mark, and
        // its label is copied into the header. For example, position 2 highlights the third row
        // and hides the marks of rows 0 and 1.
        for (int index = 0; index < size; index++) {
            if (current_status == index) {
                pop2_left_text.get(index).setTextColor(Color.parseColor("#22ade6"));
                Util.setVisibility(pop2_right_status.get(index), View.VISIBLE);
                mPostManageTv02.setText(pop2_left_text.get(index).getText());
            } else {
                pop2_left_text.get(index).setTextColor(Color.parseColor("#000000"));
                Util.setVisibility(pop2_right_status.get(index), View.GONE);
            }
        }
        if (pop_two.isShowing()) {
            pop_two.dismiss();
        }
    }

    private void getColumns() {
        // Reset first, so the error path can tell from an empty list that neither the server nor
        // the cache supplied forums.
        plate = new ArrayList<>();
        final String url = ConfigureUtils.getUrl("bbs_forum_ManageForums") + "&user_id=" + Variable.SETTING_USER_ID;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // The raw response is cached under the request url, which is the key the error
                // path looks up.
                Util.save(fdb, DBListBean.class, response, url);
                plate = CommunityDataParse.getManageColumnList(response);
                if (plate != null && plate.size() > 0) {
                    pop_one_grid.setNumColumns(4);
                    setColumns();
                } else {
                    // With no forums, the grid row is hidden, the list shows its empty state and
                    // no page is requested.
                    Util.setVisibility(pop_one_item, View.GONE);
                    listViewLayout.showEmpty();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // The toast only appears when the device is online; offline the cached forums are
                // used without a message. Without them the list shows the failure with its retry.
                if (DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.error_connection);
                }
                // Looks up the copy saved under the same url by an earlier success.
                DBListBean dbListBean = Util.find(fdb, DBListBean.class, url);
                if (dbListBean != null && !TextUtils.isEmpty(dbListBean.getData())) {
                    plate = CommunityDataParse.getManageColumnList(dbListBean.getData());
                    if (plate != null && plate.size() > 0) {
                        setColumns();
                    }
                }
                if (plate == null || plate.size() == 0) {
                    listViewLayout.showFailure();
                }
            }
        });

    }

    private void setColumns() {

        if (plate != null && plate.size() > 0) {
            // Selecting the first forum both labels the header and triggers the first list load
            // through setPlateText.
            setPlateText(plate.get(0).getId(), plate.get(0).getTitle());

            pop_one_grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return plate.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = DDUIApplication.getView(mContext, R.layout.community_post_choose_plate_item);
                    }
                    DDTextView name = (DDTextView) convertView.findViewById(R.id.choose_plate_item_name);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name.getLayoutParams();

                    // Cell size follows screen width. At a Variable.WIDTH of 1080 the cell is 216
                    // wide and (int)(64.8) = 64 plus 6 dip high.
                    params.width = (int) (Variable.WIDTH * 0.2);
                    params.height = (int) ((Variable.WIDTH * 0.2) * 0.3) + Util.dip2px(6);
                    CommunityBBSBean forumsBean = plate.get(position);
                    // The highlight is chosen on each bind from current_forum_id, so a cell drawn
                    // after a forum change shows the new selection.
                    if (TextUtils.equals(current_forum_id, plate.get(position).getId())) {
                        name.setBackgroundDrawable(selected_pre);
                        name.setTextColor(ConfigureUtils.getButtonBg(moduleConfig));
                    } else {
                        name.setBackgroundDrawable(selected_nor);
                        name.setTextColor(Color.parseColor("#8f8f8f"));
                    }
                    // Titles of five or more characters drop to size 11 to fit the fixed cell
                    // width; shorter ones use 13.
                    if (forumsBean.getTitle().length() >= 5) {
                        name.setTextSize(11F);
                    } else {
                        name.setTextSize(13F);
                    }
                    name.setText(forumsBean.getTitle());
                    return convertView;
                }
            });
            // The tapped forum is read from plate by position, not through getItem, which returns
            // null in this adapter.
            pop_one_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setPlateText(plate.get(position).getId(), plate.get(position).getTitle());
                    pop_one.dismiss();
                }
            });
        } else {
            // getColumns calls this only with a non-empty list, so this branch runs only on a
            // direct call with no forums.
            Util.setVisibility(pop_one_item, View.GONE);
        }
    }

    private void setPlateText(String forum_id, String forum_name) {
        // Stored before the refresh, because onLoadData appends it as forum_id.
        current_forum_id = forum_id;
        mPostManageTv01.setText(forum_name);
        listViewLayout.onRefresh();
    }

    private void handleImg(ImageView imgbom) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.community_note_item_pop_img);
        // Draws onto a new bitmap of the same size and config. Rotating 180 degrees about the
        // centre, for example (20, 10) for a 40 by 20 image, keeps the picture inside the same
        // bounds and turns it upside down.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(createBitmap);
        Matrix matrix = new Matrix();
        matrix.setRotate(180, createBitmap.getWidth() / 2, createBitmap.getHeight() / 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        imgbom.setImageBitmap(createBitmap);
    }

    protected void initOperatePop(final CommunityDataBean bean, View view, final int isMain) {

        // Sizes before Util.toDip: 140 fits three actions, and the two-action variants use 100.
        int popWidth = 100;
        int popHeight = 140;
        View viewpop = DDUIApplication.getView(mContext, R.layout.community_post_m_item_operate);
        LinearLayout layout1 = (LinearLayout) viewpop.findViewById(R.id.postm_pop_main_ll);
        LinearLayout pass = (LinearLayout) viewpop.findViewById(R.id.postm_pass_ll);
        LinearLayout back = (LinearLayout) viewpop.findViewById(R.id.postm_callback_ll);
        LinearLayout del = (LinearLayout) viewpop.findViewById(R.id.postm_del_ll);
        View pass_view = viewpop.findViewById(R.id.postm_pass_view);
        View back_view = viewpop.findViewById(R.id.postm_callback_view);
        final ImageView imgtop = (ImageView) viewpop.findViewById(R.id.postm_pop_top);
        final ImageView imgbom = (ImageView) viewpop.findViewById(R.id.postm_pop_buttom);
        // The action that would move a post to the status already listed is hidden. Status 1 hides
        // pass, status 2 hides back, and status 0 shows all three.
        if (current_status == 1) {
            Util.setVisibility(pass, View.GONE);
            Util.setVisibility(pass_view, View.GONE);
            popHeight = 100;
        } else if (current_status == 2) {
            Util.setVisibility(back, View.GONE);
            Util.setVisibility(back_view, View.GONE);
            popHeight = 100;
        }
        final PopupWindow itemOperatePop = new PopupWindow(viewpop, Util.toDip(popWidth), Util.toDip(popHeight));
        itemOperatePop.setContentView(viewpop);
        itemOperatePop.setOutsideTouchable(true);
        itemOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        itemOperatePop.setFocusable(true);
        itemOperatePop.setAnimationStyle(R.style.popAnimationFade);

        int[] location = new int[2];
        // Screen position of the tapped view, used to decide where the popup fits.
        view.getLocationOnScreen(location);
        if (itemOperatePop != null && itemOperatePop.isShowing()) {
            itemOperatePop.dismiss();
        } else {
            // If the popup would run past Variable.HEIGHT, it drops down from the view with the
            // rotated bottom arrow. For example, a converted height of 420 with the view at y 1600
            // on a 1920 screen gives 2020 > 1920. Otherwise it opens at the view's right edge, 20
            // dip below its top, with the top arrow showing.
            if (Util.toDip(popHeight) + location[1] > Variable.HEIGHT) {
                Util.setVisibility(imgtop, View.GONE);
                handleImg(imgbom);
                Util.setVisibility(imgbom, View.VISIBLE);
                itemOperatePop.showAsDropDown(view);
            } else {
                // 计算显示在屏幕的哪个位置
                itemOperatePop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] + Util.dip2px(20));
                Util.setVisibility(imgtop, View.VISIBLE);
                Util.setVisibility(imgbom, View.GONE);
            }
        }
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOperatePop.dismiss();
                // The dialog is stored before passOrBack starts, since both of its callbacks
                // dismiss upLoadDialog.
                upLoadDialog = CommunityProgress.showProgress(mContext, true);
                // Pass sends status "1", the same value as the second status row.
                passOrBack("1", bean.getId());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOperatePop.dismiss();
                upLoadDialog = CommunityProgress.showProgress(mContext, true);
                // Return sends status "2", the same value as the third status row.
                passOrBack("2", bean.getId());
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemOperatePop.dismiss();
                // Deletion asks for confirmation first. Only the OK callback sends the request,
                // passing isMain from the row: 2 for a main post, 1 otherwise.
                MMAlert.showAlert(mContext, null, "确定删除该帖子?", "提示", null, null, new MMAlert.OnDialogClick() {
                    @Override
                    public void onOkListener(String result) {
                        CommunityRequestUtil.deletePostAction(mContext, bean.getId(), isMain);
                    }

                    @Override
                    public void onClickPreListener(EditText editText) {
                    }

                    @Override
                    public void onCancelListener(EditText editText) {
                    }
                }, true);

            }
        });
    }


    /**
     * 通过或者退回
     *
     * @param status
     * @param post_id
     */
    protected void passOrBack(String status, String post_id) {
        // status and post_id are appended to the query string as given.
        String url = ConfigureUtils.getUrl("bbs_post_update_post") + "&status=" + status + "&post_id=" + post_id;
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // A toast and a list refresh happen only when the body passes validation, contains
                // an error field and that field parses to "0"; any other body ends without a
                // message.
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    if (!TextUtils.isEmpty(response)) {
                        if (response.contains("error")) {
                            String err = DDJsonUtils.parseJsonBykey(response, "error");
                            String msg = DDJsonUtils.parseJsonBykey(response, "message");
                            if (err.equals("0")) {
                                DDToast.showToast(mContext, msg);
                                listViewLayout.onRefresh();
                            }
                        }
                    }
                }
                // The progress dialog closes on every outcome of the request.
                if (upLoadDialog.isShowing()) {
                    upLoadDialog.dismiss();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failed request shows the error and leaves the list as it was.
                ValidateHelper.showFailureError((Activity) mContext, error);
                if (upLoadDialog.isShowing()) {
                    upLoadDialog.dismiss();
                }
            }
        });
    }

    private class PostManagementAdapter extends DataAdapter {
        /**
         * Row margins in dip, applied once when a row is first created; if both are 0, the margin
         * step is skipped.
         */
        private int horizontal_space = 10;
        private int vertical_space = 10;
        /**
         * Shared across rows; it holds the layout params of the most recently created row.
         */
        private LinearLayout.LayoutParams params_linear;


        public PostManagementAdapter() {
            // Starts with no data; onLoadData fills it through clearData and appendData.
            super(null);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ManageViewHolder holder;
            // A new row binds its child views into a holder stored as the tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                holder = new ManageViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.community_post_manage_item);
                holder.mRecordItemMainLayout = (LinearLayout) convertView.findViewById(R.id.record_item_main_layout);
                if (horizontal_space > 0 || vertical_space > 0) {
                    params_linear = (LinearLayout.LayoutParams) holder.mRecordItemMainLayout
                            .getLayoutParams();
                    params_linear.leftMargin = Util.toDip(horizontal_space);
                    params_linear.rightMargin = Util.toDip(horizontal_space);
                    params_linear.topMargin = Util.toDip(vertical_space);
                    holder.mRecordItemMainLayout.setLayoutParams(params_linear);
                }
                holder.mRecordItemMainLayout.setBackgroundColor(Color.WHITE);
                holder.mRecordCommentIcon = (ImageView) convertView
                        .findViewById(R.id.record_item_record_comment_icon);
                Util.setVisibility(holder.mRecordCommentIcon, View.GONE);
                holder.mRecordItemTitle = (DDTextView) convertView.findViewById(R.id.record_item_title);
                holder.mRecordItemRl = (RelativeLayout) convertView.findViewById(R.id.record_item_rl);
                holder.mRecordItemRightLl = (LinearLayout) convertView.findViewById(R.id.record_item_right_ll);
                holder.mRecordItemRecordModuleName = (DDTextView) convertView.findViewById(R.id.record_item_record_module_name);
                holder.mRecordItemRecordTime = (DDTextView) convertView.findViewById(R.id.record_item_record_time);
                holder.mDivider = convertView.findViewById(R.id.divider);
                holder.mReportStatus = (ImageView) convertView.findViewById(R.id.for_report_status);
                holder.mReportStatusLl = (LinearLayout) convertView.findViewById(R.id.for_report_status_ll);
                convertView.setTag(holder);
            } else {
                holder = (ManageViewHolder) convertView.getTag();
            }
            final CommunityDataBean bean = (CommunityDataBean) getItem(position);
            if (!TextUtils.isEmpty(bean.getTitle())) {
                holder.mRecordItemTitle.setText(bean.getTitle());
            } else {
                holder.mRecordItemTitle.setText(SpannableStringUtil.showNoTheme(mContext));
            }

            // Appending "000" scales create_time by a thousand into the milliseconds the formatter
            // takes. For example, "1500000000" becomes 1500000000000.
            long time = Long.parseLong(bean.getCreate_time() + "000");

            // The date, formatted as yyyy-MM-dd, is written to the module-name view.
            holder.mRecordItemRecordModuleName.setText(DataConvertUtil.getRefrshTime(time, "yyyy-MM-dd"));

            // The divider is hidden only under the last row; the else branch restores it when a
            // recycled last row moves up.
            if (getCount() - 1 == position) {
                Util.setVisibility(holder.mDivider, View.GONE);
            } else {
                Util.setVisibility(holder.mDivider, View.VISIBLE);
            }
            // Both listeners are set again on every bind, because a recycled row now shows a
            // different bean.
            holder.mReportStatusLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or "0" post_fid marks a main post, sent as 2; any other value is
                    // sent as 1.
                    if (TextUtils.isEmpty(bean.getPost_fid()) || TextUtils.equals(bean.getPost_fid(), "0")) {
                        initOperatePop(bean, v, 2);
                    } else {
                        initOperatePop(bean, v, 1);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isMainPost = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    // The same post_fid rule gives the isMainPost flag that is passed with the
                    // post id to the CommunityPostManager screen.
                    if (TextUtils.isEmpty(bean.getPost_fid()) || TextUtils.equals(bean.getPost_fid(), "0")) {
                        isMainPost = true;
                    } else {
                        isMainPost = false;
                    }
                    bundle.putBoolean("isMainPost", isMainPost);
                    Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunityPostManager"), "", "", bundle);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views so that binding a recycled row needs no view lookups.
     */
    private class ManageViewHolder {
        ImageView mRecordCommentIcon;
        DDTextView mRecordItemTitle;
        RelativeLayout mRecordItemRl;
        DDTextView mRecordItemRecordModuleName;
        DDTextView mRecordItemRecordTime;
        View mDivider;
        LinearLayout mRecordItemMainLayout;
        ImageView mReportStatus;
        LinearLayout mReportStatusLl;
        LinearLayout mRecordItemRightLl;
    }

    @Override
    public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {

        final DataAdapter adapter = xListLayout.getListView().getMyAdapter();

        // A refresh starts at offset 0, and load-more continues after the rows already held. For
        // example, 40 loaded rows give offset=40 and ask for the next 20.
        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getCount();
        }
        String url = ConfigureUtils.getUrl("bbs_post_index_manage") + "&offset=" + offset + "&count=20" + "&status=" + current_status;

        if (!TextUtils.isEmpty(current_forum_id)) {
            url = url + "&forum_id=" + current_forum_id;
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                try {
                    // An invalid response empties the list on refresh and keeps it on load-more;
                    // the finally block still runs.
                    if (!ValidateHelper.isValidData(mActivity, response)) {
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        return;
                    }
                    ArrayList<CommunityDataBean> datalist = CommunityDataParse.getRecordListData(response);
                    if (datalist != null && datalist.size() > 0) {
                        // Clearing waits until new rows have arrived, so a refresh that brings
                        // data swaps the old rows for the new ones in one step.
                        if (isRefresh) {
                            adapter.clearData();
                        }
                        adapter.appendData(datalist);
                        xListLayout.updateRefreshTime("" + System.currentTimeMillis());
                    } else {
                        // An empty load-more page means the end: the old rows stay and a toast
                        // says so. An empty refresh empties the list.
                        if (!isRefresh) {
                            DDToast.showToast(mContext, "没有更多数据");
                        } else {
                            if (postManagementAdapter != null) {
                                adapter.clearData();
                            }
                        }
                    }
                    // Load-more stays on while a page returns at least 10 rows. For example, 20
                    // rows keep it on and 7 turn it off.
                    xListLayout.getListView().setPullLoadEnable(datalist.size() >= 10);
                } catch (Exception e) {
                    // 解析异常时忽略，仍显示列表
                } finally {
                    // On success, on the invalid-response return and when the catch swallows an
                    // exception, the header bar and list are shown and isFirstIn is cleared, so
                    // onStart refreshes from then on.
                    Util.setVisibility(mPostManageLl, View.VISIBLE);
                    listViewLayout.showData(true);
                    isFirstIn = false;
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // A failed request shows the failure state and leaves isFirstIn unchanged.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });

    }

    private class CommunityNoteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String upload_state = intent.getStringExtra("upload_state");
            // Only the CommunityNote_Updata action with upload_state finish or refresh reloads the
            // list; other states are ignored.
            if (action.equals("CommunityNote_Updata")) {
                if (TextUtils.equals(upload_state, "finish") || TextUtils.equals(upload_state, "refresh")) {
                    listViewLayout.onRefresh();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // receiver is cleared after unregistering, so a second pass through here does nothing.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private void registerBroadCast() {
        // The null check keeps the receiver from being registered twice.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CommunityNote_Updata");
            receiver = new CommunityNoteReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }
}
