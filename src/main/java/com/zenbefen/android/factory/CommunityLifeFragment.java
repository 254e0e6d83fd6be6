/*
 * Shows the community home feed as a list of posts, with a search entry in the action bar. The
 * content view and its RecyclerViewLayout are built once and reused. onStart asks the list to
 * autoLoad until data has been shown, and the list calls back into onLoadData. A refresh loads the
 * home index: when the adapter is empty it first shows the copy cached in fdb, then fetches, moves
 * picture posts into a slide list with filterData, and caches the response. Load-more pages
 * through followed posts using carePostOffset, which the home load resets and each page advances.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.recyclerview.RecyclerViewLayout;
import com.alsavo.baseui.widget.DDCoverLayer;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.base.ModuleBackEvent;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.adapter.HomePostsAdapter;
import com.zenbefen.android.factory.bean.CommunityDataBean;
import com.zenbefen.android.factory.bean.CommunityLifeBean;
import com.zenbefen.android.factory.bean.CommunityLifeData;
import com.zenbefen.android.factory.util.CommunityCommonUtil;
import com.zenbefen.android.factory.util.CommunityDataParse;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "InflateParams"}) public class CommunityLifeFragment extends BaseActionBarFragment
        implements DataLoadListener<RecyclerViewLayout>, ModuleBackEvent {
    // Upper limit on the posts filterData moves into the slide list.
    private static final int SLIDE_MAX_COUNT = 5;
    private String lifeModuleTitle;

    private RecyclerViewLayout rvPostsList;
    private HomePostsAdapter mPostAdapter;

    // Set once a load has finished (in the success handlers' finally blocks), so onStart stops
    // auto-loading when the fragment is started again. Load errors do not set it.
    private boolean dataIsInView = false;

    private RelativeLayout post_send_rl;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The title stays null when no arguments were passed.
            lifeModuleTitle = getArguments().getString("moduleTitle");
        }
    }

    @Override protected View getContentView(LayoutInflater inflater) {
        // The view and its list are made once and reused across recreation; the view is detached
        // from any old parent below so the fragment can attach it again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.community_main_layout, null);
        }
        if (moduleConfig != null && moduleConfig.uiBg != null) {
            contentView.setBackground(moduleConfig.uiBg.getDrawable(mContext));
        } else {
            contentView.setBackgroundColor(getResources().getColor(R.color.background));
        }

        post_send_rl = (RelativeLayout) contentView.findViewById(R.id.post_send_rl);
        // The post-sending bar is always hidden on this screen.
        Util.setVisibility(post_send_rl, View.GONE);

        // 加载层
        coverLayer = (DDCoverLayer) contentView.findViewById(R.id.coverlayer_layout);
        coverLayer.setProgressColor(ConfigureUtils.getMainColor(moduleConfig));
        // rvPostsList is null only on the first build. Only then is the loading cover shown and
        // the list created; later calls reuse the existing list.
        if (rvPostsList == null) {
            coverLayer.showLoading();
            initListView();
        }
        // A reused view may still be attached to an old parent, and it must be detached before it
        // can be returned and attached again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(lifeModuleTitle);
        ImageView searchIV = new ImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Util.toDip(12), Util.toDip(12), Util.toDip(8), Util.toDip(12));
        searchIV.setLayoutParams(lp);
        searchIV.setImageResource(R.drawable.navbar_search_selector);
        // LIFE_SEARCH (5) is the id that onMenuClick matches to open search.
        actionBar.addCustomerMenu(LIFE_SEARCH, searchIV);
    }

    public final int LIFE_SEARCH = 5;

    @Override public void onMenuClick(int mid, View v) {
        switch (mid) {
        case LIFE_SEARCH:
            Go2Util.goTo(mContext, CommunityCommonUtil.join("CommunitySearch"), "", "", null);
            break;
        default:
            super.onMenuClick(mid, v);
            break;
        }
    }

    private void initListView() {
        // The list is added at index 0, so it sits before the layout's own children, such as the
        // cover layer.
        rvPostsList = new RecyclerViewLayout(mContext);
        rvPostsList.setLayoutManager(new LinearLayoutManager(mContext));
        mPostAdapter = new HomePostsAdapter(mContext);

        rvPostsList.setDataLoadListener(this);
        rvPostsList.setAdapter(mPostAdapter);
        rvPostsList.setFooterBg(new ColorDrawable(getResources().getColor(R.color.post_list_item)));
        // Enables load-more so the list calls onLoadData with isRefresh false for the next page.
        rvPostsList.enableLoadMore(true);
        ((ViewGroup) contentView).addView(rvPostsList, 0);
    }

    @Override public void onStart() {
        super.onStart();
        if (!dataIsInView) {
            // Asks the list to load 100 ms after start, which leads to onLoadData.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    rvPostsList.autoLoad();
                }
            }, 100);
        }
    }

    /**
     * 筛选大图帖子 大图帖子最多显示5条
     */
    private void filterData(CommunityLifeBean lifeBean) {
        // Takes the hot posts, or the good posts if there are no hot posts, and returns early if
        // both are missing or empty.
        if (lifeBean == null) {
            return;
        }
        List<CommunityDataBean> slideList = lifeBean.getHotPostList();
        if (slideList == null || slideList.size() <= 0) {
            slideList = lifeBean.getGoodPostList();

            if (slideList == null || slideList.size() <= 0) {
                return;
            }
        }
        // 取出最多SLIDE_MAX_COUNT条带图帖子作为大图帖子，并从原列表中移除
        int count = 0, flagIndex = 0;
        List<CommunityDataBean> slides = new ArrayList<>();
        // flagIndex moves on only when the item is skipped, because removing an item shifts the
        // next one into its place. For example, with [A(pic), B, C(pic)]: A is taken, leaving [B,
        // C]; B is skipped; C is taken; the slides are [A, C] and the source list is [B].
        while (count < SLIDE_MAX_COUNT && flagIndex < slideList.size()) {
            CommunityDataBean data = slideList.get(flagIndex);
            if (data.getIndex_pic() != null) {
                slides.add(data);
                ++count;
                slideList.remove(flagIndex);
            } else {
                ++flagIndex;
            }
        }

        // The slide list is stored under "bbs_index_post" even when no post had a picture.
        lifeBean.putPostList("bbs_index_post", slides);
    }

    @Override public void onLoadData(RecyclerViewLayout listView, boolean isRefresh) {
        if (isRefresh) {
            loadHomeData();
        } else {
            loadMorePost();
        }
    }

    private void loadHomeData() {
        final String url = ConfigureUtils.getUrl("bbs_index");

        // The cached copy is shown only while the adapter is empty, so a refresh never overwrites
        // data already on screen; the network request is sent either way.
        if (mPostAdapter.getItemCount() == 0) {
            DBListBean bean = Util.find(fdb, DBListBean.class, url);
            if (bean != null) {
                try {
                    CommunityLifeBean lifeBean = CommunityDataParse.getCommunityLifeList(bean.getData());
                    filterData(lifeBean);
                    if (lifeBean != null && lifeBean.isDataValid()) {
                        mPostAdapter.setData(lifeBean);
                        rvPostsList.showData(false);
                    } else {
                        mPostAdapter.clearData();
                        rvPostsList.showEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override public void successResponse(String response) {
                try {
                    coverLayer.hideAll();
                    // An empty string, "[]", "\"\"" or "null" (any case) counts as no data. The
                    // finally block still marks the data as shown.
                    if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("\"\"")
                            || response.equalsIgnoreCase("null")) {
                        rvPostsList.showEmpty();
                        return;
                    }

                    final CommunityLifeBean lifeBean = CommunityDataParse.getCommunityLifeList(response);
                    if (lifeBean != null) {
                        filterData(lifeBean);
                        // The offset is reset to the number of followed posts in the home
                        // response, so load-more starts after them.
                        carePostOffset = lifeBean.getCarePostCount();
                        mPostAdapter.setData(lifeBean);

                        // Stores the raw response under the url, so a later empty adapter can show
                        // it before the network answers.
                        Util.save(fdb, DBListBean.class, response, url);
                    } else {
                        rvPostsList.showEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dataIsInView = true;
                    rvPostsList.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override public void errorResponse(String errorMsg) {
                coverLayer.hideAll();
                rvPostsList.showFailure();
                ValidateHelper.showFailureError(mActivity, errorMsg);
            }
        });
    }

    // Offset into the followed-post list for the next page; the home load sets it and each page
    // advances it.
    private int carePostOffset = 0;

    private void loadMorePost() {
        // Requests 20 followed posts starting at carePostOffset.
        final String url =
                ConfigureUtils.getUrl("bbs_index_care_post") + "&is_care=1" + "&offset=" + carePostOffset + "&count=20";

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override public void successResponse(String response) {
                try {
                    coverLayer.hideAll();
                    if (TextUtils.isEmpty(response) || response.equals("[]") || response.equals("\"\"")
                            || response.equalsIgnoreCase("null")) {
                        DDToast.showToast(mContext, "没有更多数据");
                        return;
                    }

                    List<CommunityLifeData> list = CommunityLifeBean.parseCareList(response);
                    if (list != null && list.size() > 0) {
                        // The offset grows by the number of items actually received. For example,
                        // offset 3 with 20 items returned becomes 23.
                        carePostOffset += list.size();
                        mPostAdapter.appendData(list);
                    } else {
                        DDToast.showToast(mContext, "没有更多数据");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dataIsInView = true;
                    rvPostsList.showData(true);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override public void errorResponse(String errorMsg) {
                // A failed page request is reported as no more data; the offset and dataIsInView
                // are not changed.
                DDToast.showToast(mContext, "没有更多数据");
                rvPostsList.showData(true);
            }
        });
    }

}
