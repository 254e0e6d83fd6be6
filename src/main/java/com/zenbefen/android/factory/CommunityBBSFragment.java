/*
 * Shows forum sections as tabs over a pager, where each page is a pull-to-refresh list of posts,
 * and offers a button for writing a new post. The section list is loaded first: onResume schedules
 * loadTab, which fetches it, caches the raw reply by URL and passes the parsed list to setColumn.
 * setColumn builds the tab strip and pager on its first call, prepares page 0's list and starts
 * its first load. Selecting a tab sets the shared columnId and refreshes that page's list through
 * onLoadData. onLoadData shows cached posts at once when the list is empty, then requests a fresh
 * page of up to 20 posts.
 */
package com.zenbefen.android.factory;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.tab.DDPagerTabStrip;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.widget.DDViewPager;
import com.zenbefen.android.community.base.BaseActionBarFragment;
import com.zenbefen.android.community.base.ModuleBackEvent;
import com.zenbefen.android.community.bean.DBListBean;
import com.zenbefen.android.community.constants.ILoginListener;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.community.util.Go2Util;
import com.zenbefen.android.community.util.Util;
import com.zenbefen.android.community.util.ValidateHelper;
import com.zenbefen.android.factory.bean.CommunityBBSBean;
import com.zenbefen.android.factory.bean.CommunityColumnBean;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.ModuleItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunityBBSFragment extends BaseActionBarFragment implements DataLoadListener<ListViewLayout>, ModuleBackEvent {
    private List<CommunityColumnBean> tabDatas;
    private DDPagerTabStrip columnTab;
    private DDViewPager tabViewPager;
    /**
     * Section id sent as the fid parameter in onLoadData. It is set for the first tab in setColumn
     * and for the chosen tab in onPageSelected, so it must be updated before each list load.
     */
    private String columnId;
    private List<ListViewLayout> listViews;
    /**
     * Starts at 35 and is replaced by the scaled value in initColumn. Each list uses it as top
     * padding so its first rows sit below the tab strip, which overlays the pager in the same
     * FrameLayout.
     */
    private int tabHeight = 35;
    private ImageView post_iv;
    private RelativeLayout post_send_rl;
    /**
     * Set in the finally block of a successful post request. Until then, every onResume schedules
     * another section load.
     */
    private boolean dataIsInView = false;
    private FrameLayout contentLayout;
    private String bbsModuleTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "moduleTitle", because getArguments() is dereferenced
        // directly.
        bbsModuleTitle = getArguments().getString("moduleTitle");
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.removeLeftView(200);
        actionBar.setTitle(bbsModuleTitle);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        super.getContentView(inflater);
        contentView = inflater.inflate(R.layout.community_main_layout, null);
        initBaseViews(contentView);
        contentLayout = (FrameLayout) contentView.findViewById(R.id.content_layout);
        post_iv = (ImageView) contentView.findViewById(R.id.post_send_iv);
        post_send_rl = (RelativeLayout) contentView.findViewById(R.id.post_send_rl);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) post_send_rl.getLayoutParams();
        // Keeps the post button 20 dp above the bottom edge of the content frame.
        params.bottomMargin = Util.dip2px(20.0F);
        post_send_rl.setLayoutParams(params);
        setListener();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataIsInView) {
            // The flag is checked only when scheduling, so several resumes within 200 ms of each
            // other can each queue a loadTab call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTab();
                }
            }, 200);
        }
    }

    /**
     * 打开发帖编辑页
     */
    protected void showEntrySelect() {
        Go2Util.startDetailActivity(mContext, "CommunityPostEdit", null, null);
    }

    private void setListener() {
        /** 发贴点击事件 */
        post_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means no logged-in user. The login flow starts 500 ms later, and
                // the editor opens only from onLoginSuccess, so a cancelled login opens nothing.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            MyLoginUtils.getInstance().goLogin(mActivity, new ILoginListener() {
                                @Override
                                public void onLoginSuccess() {
                                    showEntrySelect();
                                }
                            });
                        }
                    }.sendEmptyMessageDelayed(0, 500);
                } else {
                    showEntrySelect();
                }
            }
        });
        // One listener serves the empty, failure and reconnect states of the cover layer: it shows
        // loading, then retries loadTab after 1000 ms.
        View.OnClickListener reloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverLayer.showLoading();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTab();
                    }
                }, 1000);
            }
        };
        coverLayer.setProgressBarColor(ConfigureUtils.getMainColor(moduleConfig));
        coverLayer.setEmptyClickListener(reloadListener);
        coverLayer.setFailureClickLisntener(reloadListener);
        coverLayer.setReConnectClickListener(reloadListener);
    }

    /**
     * 加载栏目
     */
    protected void loadTab() {
        // The same url string is both the request and the cache key, so saving and lookup in both
        // branches must use exactly this value.
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("father", "1");
        final String url = ConfigureUtils.getUrl("bbs_forum_index", params);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isHogeValidData(mContext, response)) {
                    // The raw reply is cached before parsing, so a later failed request can
                    // rebuild the tabs from it. A parse exception is only printed and leaves the
                    // current tabs unchanged.
                    Util.save(fdb, DBListBean.class, response, url);
                    try {
                        tabDatas = CommunityDataParse.getBBSTabBeanList(response);

                        setColumn(tabDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    /** 刷新失败 */
                    DBListBean bean = Util.find(fdb, DBListBean.class, url);
                    // If a cached copy exists, the failure cover is left alone and the columns are
                    // built from the cache.
                    if (bean == null) {
                        coverLayer.showFailure();
                    } else {
                        try {
                            tabDatas = CommunityDataParse.getBBSTabBeanList(bean.getData());
                            setColumn(tabDatas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                /** 刷新失败 */
                coverLayer.showFailure();
                if (!DDUtil.isConnected()) {
                    DDToast.showToast(mContext, R.string.error_connection);
                }
                DBListBean bean = Util.find(fdb, DBListBean.class, url);
                if (bean != null && !TextUtils.isEmpty(bean.getData())) {
                    try {
                        tabDatas = CommunityDataParse.getBBSTabBeanList(bean.getData());
                        setColumn(tabDatas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 初始化栏目
     */
    private void initColumn(List<CommunityColumnBean> tab_list) {
        // Views are created only on the first call. Later calls reuse the same strip, pager and
        // adapter and only update the strip's visibility below. The pager is added before the
        // strip so the strip is drawn on top of it.
        if (columnTab == null && tabViewPager == null) {
            columnTab = new DDPagerTabStrip(mContext);
            tabViewPager = new DDViewPager(mContext, null);
            tabViewPager.setOnTouchListener(this);
            contentLayout.addView(tabViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            contentLayout.addView(columnTab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            columnTab.setIndicatorStyle(1);
            FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columnTab.getLayoutParams();
            tabHeight = DDScreenUtils.to320(35);
            lpColumns.height = tabHeight;
            columnTab.setLayoutParams(lpColumns);

            // Falls back to a fixed indicator color when no module configuration is present.
            columnTab.setIndicatorColor(moduleConfig != null ? moduleConfig.mainColor.getColor() : Color.parseColor("#76B8D7"));
            columnTab.setBackgroundColor(Color.WHITE);
            columnTab.setTextSize(16);
            // Tabs are stretched to fill the width only when there are at most five. With four
            // sections they expand; with six they do not.
            columnTab.setShouldExpand(tab_list.size() <= 5);
            columnTab.setTabTextColor(ConfigureUtils.getTabTextColor(moduleConfig));
            tabViewPager.setAdapter(getAdapter());
            columnTab.setViewPager(tabViewPager);
            columnTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position indexes both tabDatas and listViews. columnId is assigned before
                    // the load because onLoadData reads it into the request URL.
                    columnId = tabDatas.get(position).getId();
                    onLoadData(listViews.get(position), true);
                }
            });
        }
        if (tab_list != null) {
            // An empty section list hides the strip, while the pager still keeps its single
            // placeholder page.
            columnTab.setVisibility(tab_list.size() <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    /***
     * 动态设置栏目adapter
     */
    private void setColumn(List<CommunityColumnBean> tab_list) {
        initColumn(tab_list);
        if (listViews == null) {
            listViews = new ArrayList<ListViewLayout>();
        }
        if (tab_list != null && tab_list.size() > 0) {
            // Page 0's list is reused if it exists, otherwise created. columnId is set before
            // firstLoad so the first request targets the first section.
            ListViewLayout listViewLayout = getColumnList(0);
            columnId = tabDatas.get(0).getId();
            listViewLayout.firstLoad();
        }
        // Makes the pager re-read getCount, which moves from the placeholder count of 1 to the
        // number of sections.
        tabViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the cached list for a page or creates a new one. A new list is appended to
     * listViews, so it is found again at index position only when position equaled the list's size
     * at creation time.
     */
    private ListViewLayout getColumnList(int position) {
        ListViewLayout listView = null;
        if (listViews != null && position < listViews.size()) {
            listView = listViews.get(position);
        } else {
            listView = new ListViewLayout(getContext());
            // Top padding of tabHeight keeps the list content clear of the overlaid tab strip.
            listView.setPadding(0, tabHeight, 0, 0);
            listView.setProgressBarColor(ConfigureUtils.moduleConfig.mainColor.getColor());
            listView.setListLoadCall(CommunityBBSFragment.this);
            listView.getListView().setAdapter(new DataAdapter(new ViewHolderDelegate() {
                @Override
                public ViewHolder getItemView() {
                    return new ModuleItemHolder(mContext, true);
                }
            }));
            // Paging stays off until a response with 20 or more posts turns it on in onLoadData.
            listView.getListView().setPullLoadEnable(false);
            listViews.add(listView);
        }
        return listView;
    }

    /**
     * viewpager适配器
     */
    private PagerAdapter getAdapter() {
        return new PagerAdapter() {

            @Override
            public CharSequence getPageTitle(int position) {
                return tabDatas != null && tabDatas.size() > 0 ? tabDatas.get(position).getTitle() : "";
            }

            @Override
            public int getCount() {
                // Without sections the pager still reports one page, whose title is the empty
                // string from getPageTitle.
                return tabDatas != null && tabDatas.size() != 0 ? tabDatas.size() : 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getColumnList(position);
                // The same ListViewLayout instance is reused for a position, and a view can have
                // only one parent, so it is detached from any earlier container before being
                // added.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.addView(view, 0);
                return view;
            }
        };
    }

    @Override
    public void onLoadData(final ListViewLayout xListLayout, final boolean isRefresh) {
        final DataAdapter adapter = xListLayout.getListView().getMyAdapter();
        if (adapter != null) {
            if (!DDUtil.isConnected()) {
                DDToast.showToast(mContext, R.string.error_connection);
            }
            // A refresh starts at offset 0. Loading more starts after the rows already shown: with
            // 40 rows the request uses offset=40&count=20.
            int offset = 0;
            if (!isRefresh) {
                offset = adapter.getCount();
            }
            final String url = ConfigureUtils.getUrl("bbs_forum_index") + "&fid=" + columnId + "&offset=" + offset + "&count=20";
            // Only for a refresh into an empty list, the cached first page is shown immediately
            // and then replaced when the network reply arrives. Only refresh replies are cached,
            // so only offset 0 URLs ever hit here.
            if (isRefresh && adapter.isEmpty()) {
                DBListBean bean = Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    ArrayList<CommunityBBSBean> data = CommunityDataParse.getBBSBeanList(bean.getData());
                    if (data != null && data.size() != 0) {
                        adapter.clearData();
                        xListLayout.getListView().showRefreshProgress();
                        xListLayout.updateRefreshTime(bean.getSave_time());
                        adapter.appendData(data);
                        xListLayout.showData(false);
                    }
                }
            }
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    coverLayer.hideAll();
                    try {
                        // An invalid reply clears the list on refresh but keeps the rows on
                        // load-more. The return still runs the finally block below.
                        if (!ValidateHelper.isValidData(mActivity, response)) {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            return;
                        }
                        if (isRefresh) {
                            Util.save(fdb, DBListBean.class, response, url);
                        }
                        List<CommunityBBSBean> data = CommunityDataParse.getBBSBeanList(response);
                        if (data.size() == 0 || data == null) {
                            if (!isRefresh) {
                                DDToast.showToast(mContext, "没有更多数据");
                            } else {
                                adapter.clearData();
                            }
                        } else {
                            if (isRefresh) {
                                adapter.clearData();
                            }
                            xListLayout.updateRefreshTime(System.currentTimeMillis() + "");
                            adapter.appendData(data);
                        }
                        // Paging is enabled only after a full page: 20 posts enable it, 13 disable
                        // it.
                        xListLayout.getListView().setPullLoadEnable(data.size() >= 20);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, after the early return and after exceptions alike,
                        // so any handled reply marks data as shown and ends the list's loading
                        // state.
                        dataIsInView = true;
                        xListLayout.showData(true);
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    // On network error only the list shows failure. dataIsInView stays false, so
                    // the next resume reloads the sections.
                    xListLayout.showFailure();
                    ValidateHelper.showFailureError(mActivity, error);
                }
            });
        }
    }
}
