/*
 * Shows one forum's page: a header row describing the forum, followed by a paged list of its
 * threads, with a title menu that switches between all, hot and essence threads. onResume loads
 * the forum header, first from the local cache and then from the network, and stores it in
 * headerBean and the title menu. onLoadData fetches threads and, on refresh, puts headerBean in
 * front of them in a two-delegate adapter. The follow button and the post button need a user
 * token, and go through a delayed login first when there is none. A broadcast sent after a
 * successful post makes the list refresh and scroll back to the top on the next resume.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.recyclerview.DDRViewHolder;
import com.alsavo.baseui.recyclerview.RecyclerViewLayout;
import com.alsavo.baseui.recyclerview.adapter.ItemViewDelegate;
import com.alsavo.baseui.recyclerview.adapter.MultiItemTypeAdapter;
import com.zenbefen.android.community.base.BaseActionBarActivity;
import com.zenbefen.android.community.bean.DBDetailBean;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.ui.views.CommunityPopWindow;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.ModuleHeaderHolder;
import com.zenbefen.android.factory.views.PostContentHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataLoadListener so the RecyclerViewLayout built in initListView can ask it for
 * first-page and next-page data.
 */
@SuppressLint("InflateParams")
public class CommunityForDetailsActivity extends BaseActionBarActivity implements
        DataLoadListener<RecyclerViewLayout> {
    private View mContentView;
    private ImageView post_iv;
    /**
     * Forum id from the launch bundle; appended as forum_id to the detail and thread-list URLs and
     * passed on as forumId to the post editor.
     */
    private String post_module_id;
    private CommunityPopWindow pop;
    /**
     * Title from the last parsed header; used as the first title menu entry and passed to the post
     * editor.
     */
    private String forum_title;
    /**
     * Starts as an empty bean and is replaced by each header parsed in updateHeaderData; on
     * refresh it becomes the list's first row.
     */
    private CommunityBBSBean headerBean = new CommunityBBSBean();
    /**
     * Index chosen in the title menu: 0 lists all threads, 1 adds is_hot=1 and 2 adds is_essence=1
     * to the thread request.
     */
    private int currentType = 0;
    private RecyclerViewLayout rvListLayout;
    private MultiItemTypeAdapter rvDataAdapter;
    private boolean shouldScrollTop = false;//是否发帖返回在顶部展示
    /**
     * Set once any thread response has been handled; after that onStart no longer triggers a
     * refresh.
     */
    private boolean dataIsInView = false;
    /**
     * The follow button last clicked, kept so its icon can be changed once the follow request
     * succeeds.
     */
    private View attentionStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        post_module_id = bundle.getString("id");
        mContentView = DDUIApplication.getView(mContext, R.layout.community_main_layout);
        setContentView(mContentView);
        // Uses the module's configured background drawable when there is one, otherwise the plain
        // background color.
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            mContentView.setBackground(moduleConfig.uiBg.getDrawable(mContext));
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.background));
        }
        post_iv = (ImageView) mContentView.findViewById(R.id.post_send_iv);
        initBaseViews();
        // Order matters: initMyActionBar creates pop, which updateHeaderData uses, and
        // initListView creates rvListLayout, which the menu callback refreshes.
        initMyActionBar();
        initListView();
        setListener();
        // Both the login registration and the broadcast receiver are undone in onDestroy.
        MyLoginUtils.getInstance().register(this);
        registerBroadCast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header, follow state and title menu are reloaded each time
        // the user comes back, for example after login or posting.
        getTitleData();
        // Set by CommunityNoteReceiver after a post succeeds; the flag is cleared only once a
        // recycler view exists to scroll, otherwise it stays pending for a later resume.
        if (shouldScrollTop) {
            if (rvListLayout != null && rvListLayout.getRecyclerView() != null) {
                rvListLayout.getRecyclerView().smoothScrollToPosition(0);
                shouldScrollTop = false;
            }
        }
    }

    private void initMyActionBar() {
        pop = new CommunityPopWindow(mContext,
                new CommunityPopWindow.CallBackInterface() {
                    @Override
                    public void callBack(int which) {
                        if (which == 0) {
                            pop.setCurrentTitle(forum_title);
                        }
                        currentType = which;
                        rvListLayout.refreshData();
                    }
                });
        actionBar.setTitleContent(pop.initTitleView(), Gravity.CENTER);
    }

    @SuppressLint("NewApi")
    private void initListView() {
        rvListLayout = new RecyclerViewLayout(mContext);
        rvListLayout.setProgressBarColor(moduleConfig.mainColor.getColor());
        rvListLayout.setDataLoadListener(this);
        rvDataAdapter = new MultiItemTypeAdapter(mContext);
        // First delegate: renders the CommunityBBSBean header row with a follow button.
        rvDataAdapter.addItemViewDelegate(new ItemViewDelegate() {

            @Override
            public View getItemView() {
                return null;
            }

            @Override
            public ViewHolder getDDViewHolder() {
                ModuleHeaderHolder holder = new ModuleHeaderHolder(mContext);
                holder.setOnAttention(new ModuleHeaderHolder.OnAttention() {
                    @Override
                    public void onAttentionClick(View view, CommunityBBSBean bean) {
                        attentionStateView = view;
                        // Without a user token the click goes to login; otherwise a follow request
                        // is sent only while is_my_care is not "1", so clicking an
                        // already-followed forum does nothing.
                        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                            goLogin();
                        } else if (headerBean == null || !headerBean.getIs_my_care().equals("1")) {
                            addAttention(headerBean.getIs_my_care());
                        }
                    }
                });
                return holder;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Looks the row up by position in the adapter rather than using the item argument.
                Object data = rvDataAdapter.getItem(position);
                return (data instanceof CommunityBBSBean);
            }

            @Override
            public void convert(DDRViewHolder holder, Object o, int position) {
                holder.getOriginVH().setData(position, o);
            }
        });

        // Second delegate: every CommunityDataBean thread row uses a PostContentHolder.
        rvDataAdapter.addItemViewDelegate(new ItemViewDelegate() {

            @Override
            public View getItemView() {
                return null;
            }

            @Override
            public ViewHolder getDDViewHolder() {
                return new PostContentHolder(mContext);
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                Object data = rvDataAdapter.getItem(position);
                return (data instanceof CommunityDataBean);
            }

            @Override
            public void convert(DDRViewHolder holder, Object o, int position) {
                holder.getOriginVH().setData(position, o);
            }
        });

        // The list is inserted at index 0, so it draws first, under the content layout's existing
        // children such as the post button.
        rvListLayout.setAdapter(rvDataAdapter);
        ((ViewGroup) mContentView).addView(rvListLayout, 0);
    }

    private void setListener() {
        post_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerBean != null || dataIsInView) {
                    // With no token, login opens after a 500 ms delay and a successful login
                    // continues to the post editor; with a token the editor opens at once.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                MyLoginUtils.getInstance().goLogin(mActivity,
                                        new ILoginListener() {

                                            @Override
                                            public void onLoginSuccess() {
                                                showEntrySelect();
                                            }
                                        });
                            }
                        };
                        handler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        showEntrySelect();
                    }
                }
            }
        });
    }


    /**
     * Reads the cached detail response stored under the same URL key that getTitleData saves with,
     * so the header can show before the network answers.
     */
    private void getTitleDataFromDb() {
        final String url = ConfigureUtils.getUrl("bbs_forum_detail") + "&forum_id=" + post_module_id;
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        if (bean != null && !TextUtils.isEmpty(bean.getData())) {
            updateHeaderData(bean.getData());
        }
    }

    /**
     * Cache first, then network; a valid network response replaces both the cache entry and the
     * header. The no-connection toast is shown but the request is still made.
     */
    private void getTitleData() {
        getTitleDataFromDb();

        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
        }

        final String url = ConfigureUtils.getUrl("bbs_forum_detail") + "&forum_id=" + post_module_id;

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    Util.save(fdb, DBDetailBean.class, response, url);
                    updateHeaderData(response);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.error_connection);
                }
            }
        });
    }

    /**
     * Flips is_my_care rather than taking it from the server: a state of "1" becomes "0" with the
     * add icon, anything else becomes "1" with the added icon. Nothing changes if no button view
     * was recorded.
     */
    private void changeAttentionState(View view, String state) {
        //1为关注， 0为取消关注
        if (view != null) {
            if (TextUtils.equals(state, "1")) {
                headerBean.setIs_my_care("0");
                DDImageLoader.loadImage(mContext, R.drawable.community_module_right_add, view);
            } else {
                headerBean.setIs_my_care("1");
                DDImageLoader.loadImage(mContext, R.drawable.community_module_right_added, view);
            }
        }
    }

    /**
     * When parsing yields a header, it replaces headerBean and rebuilds the three-entry title
     * menu, whose positions 0, 1 and 2 match the currentType values read by onLoadData. When
     * parsing returns null the old header and menu stay.
     */
    private void updateHeaderData(String response) {
        CommunityBBSBean titleBean = CommunityDataParse.getModuleHeader(response);
        if (titleBean != null) {
            headerBean = titleBean;
            forum_title = headerBean.getTitle();
            ArrayList<String> list = new ArrayList<>();
            list.add(forum_title);
            list.add("热帖");
            list.add("精华帖");
            pop.setCurrentTitle(forum_title);
            pop.setList(list);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes only until a thread response has been handled; the refresh runs 100 ms after
        // start instead of immediately.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvListLayout.refreshData();
                }
            }, 100);
        }
    }

    /**
     * Opens the post editor through Go2Util with the forum id and the current title, which is null
     * if no header has been parsed yet.
     */
    protected void showEntrySelect() {
        Bundle bundle = new Bundle();
        bundle.putString("forumId", post_module_id);
        bundle.putString("title", forum_title);
        Go2Util.startDetailActivity(mContext, "CommunityPostEdit", null, bundle);
    }

    /**
     * Waits 500 ms, then opens login; success re-reads the cached header, and cancel leaves this
     * screen through goBack.
     */
    private void goLogin() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        getTitleDataFromDb();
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

    private void addAttention(String isMyCare) {
        // Returns without any request when offline.
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
            return;
        }

        String url;
        // A current state other than "1" sends a follow request and "1" sends an unfollow; both
        // carry care_type=1 and the header id as uorf_id.
        if (!TextUtils.equals(isMyCare, "1")) {
            url = ConfigureUtils.getUrl("bbs_care_care") + "&care_type=1&uorf_id=" + headerBean.getId();
        } else {
            url = ConfigureUtils.getUrl("bbs_care_deleteCare") + "&uorf_id=" + headerBean.getId() + "&care_type=1";
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // On a valid response the server's care message is toasted and the icon flipped; a
                // response without a care string throws JSONException, which skips the icon
                // change.
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        DDToast.showToast(mContext, object.getString("care"));
                        changeAttentionState(attentionStateView, headerBean.getIs_my_care());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.error_connection);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and clears the field.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        MyLoginUtils.getInstance().unregister(this);
        super.onDestroy();
    }

    //注册广播接收器，发帖完成时定位
    private CommunityNoteReceiver receiver;

    private void registerBroadCast() {
        // The null check keeps at most one receiver registered per activity.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CommunityNote_Updata");
            receiver = new CommunityNoteReceiver();
            registerReceiver(receiver, intentFilter);
        }
    }


    private class CommunityNoteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String state = intent.getStringExtra("upload_state");
            if (action.equals("CommunityNote_Updata") && TextUtils.equals(state, "success")) {
                shouldScrollTop = true;
                rvListLayout.refreshData();
            }
        }
    }

    @Override
    public void onLoadData(final RecyclerViewLayout xListLayout, final boolean isRefresh) {
        coverLayer.hideAll();
        if (!DDUtil.isConnected()) {
            DDToast.showToast(mContext, R.string.error_connection);
        }

        // A refresh always starts at offset 0. Loading more skips the header row: a header plus 20
        // threads gives 21 items and offset 20, so the next request starts after the 20 threads
        // already shown.
        int offset = 0;

        if (!isRefresh){
            // the header row that a refresh with threads places first is not a thread
            offset = rvDataAdapter.getItemCount();
            if (offset > 0 && rvDataAdapter.getItem(0) instanceof CommunityBBSBean) {
                offset--;
            }
        }

        String url = ConfigureUtils.getUrl("bbs_post_index") + "&forum_id=" + post_module_id + "&offset=" + offset + "&count=20";
        if (currentType == 1) {
            url += "&is_hot=1";
        } else if (currentType == 2) {
            url += "&is_essence=1";
        }
        // Coordinates are added only when both latitude and longitude are set.
        if (!TextUtils.isEmpty(Variable.LNG) && !TextUtils.isEmpty(Variable.LAT)) {
            url += "&baidu_latitude=" + Variable.LAT + "&baidu_longitude=" + Variable.LNG;
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    // An invalid response empties the list on refresh but keeps already loaded
                    // pages on load-more.
                    if (!ValidateHelper.isValidData(mActivity, response, false)) {
                        if (isRefresh) {
                            rvDataAdapter.clearData();
                        }
                        return;
                    }
                    ArrayList<CommunityDataBean> list = CommunityDataParse.getModuleListData(response);
                    if (list != null && list.size() > 0) {
                        // On refresh the header goes in first, so it sits at position 0, which the
                        // offset correction above relies on.
                        if (isRefresh) {
                            rvDataAdapter.clearData();
                            if (headerBean != null) {
                                List<CommunityBBSBean> listHeader = new ArrayList<>();
                                listHeader.add(headerBean);
                                rvDataAdapter.appendData(listHeader);
                            }
                        }
                        rvDataAdapter.appendData(list);

                    } else {
                        // An empty page on load-more shows a "no more data" toast; on refresh it
                        // empties the list, header included.
                        if (!isRefresh) {
                            DDToast.showToast(mContext, "没有更多数据");
                        } else {
                            rvDataAdapter.clearData();
                        }
                    }
                    // Load-more stays enabled only while a page returns at least 10 threads,
                    // although pages are requested 20 at a time.
                    rvListLayout.enableLoadMore(list.size()>=10);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block also runs after the early return and after parse errors,
                    // so the list is shown and dataIsInView set for every response that reaches
                    // this listener.
                    dataIsInView = true;
                    rvListLayout.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On failure dataIsInView stays unchanged, so if no response has been handled yet
                // the next onStart tries again.
                xListLayout.showFailure();
                ValidateHelper.showFailureError(mActivity, error);
            }
        });
    }
}
