/*
 * Hosts the community section as a bottom tab bar, where each tab swaps a cached child fragment
 * into the content area. onCreate sets up the community config from the "module" argument.
 * onCreateView then builds one tab for each configured slot of the tab bar and shows the life tab
 * first, and every tab click goes through switchModule. While the fragment is resumed, a handler
 * polls the message-count endpoint every minute, updates the badge on the message tab and
 * rebroadcasts the raw response. onStop ends the polling, and onDestroy unregisters and clears
 * shared constants.
 */
package com.zenbefen.android.factory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.commons.config.DDModule;
import com.zenbefen.android.community.base.BaseSimpleFragment;
import com.zenbefen.android.community.constants.CommunityModuleTab;
import com.zenbefen.android.community.constants.CommunityModuleTabBar;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.community.util.DataRequestUtil;
import com.zenbefen.android.factory.bean.CommunityMSGBean;
import com.zenbefen.android.factory.constants.CommunityConstants;
import com.zenbefen.android.factory.util.CommunityDataParse;
import com.zenbefen.android.factory.util.CommunityInitUtils;
import com.zenbefen.android.factory.util.MyLoginUtils;
import com.zenbefen.android.factory.views.CommunityMenuItem;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子主界面
 */
public class CommunityFragment extends BaseSimpleFragment {
    /**
     * Row that holds the tab views; each one gets weight 1, so the configured tabs share the width
     * equally.
     */
    private LinearLayout tabLayout;
    /**
     * Only the message tab is kept as a menu item, because the badge count is written to it; it
     * stays null when the tab bar has no message slot.
     */
    private CommunityMenuItem msgMenuItem;

    /**
     * Tab view currently shown as selected; used to clear the old highlight when another tab is
     * clicked.
     */
    private View lastItem;

    /**
     * Inflated once and reused when the view is recreated, so the built tabs and their selection
     * carry over.
     */
    private View rootView;
    /**
     * Child fragments keyed by tab key, created on first use and reused on later switches.
     */
    private HashMap<String, Fragment> cacheFragments = new HashMap<>();
    private CommunityModuleTabBar moduleTabBar; // 底部模块管理  （微社区下只有四个tab:生活,圈子,消息,我）
    private CommunityModuleTab mCurrentTab; // 底部模块管理当前已选中条目

    private static final String KEY_TAB_LIFE = "life"; // 生活
    private static final String KEY_TAB_BBS = "bbs"; // 圈子
    private static final String KEY_TAB_MSG = "message"; // 消息
    private static final String KEY_TAB_MINE = "uCenter";  // 我

    public static final String ACTION_UPDATEUI = "msg.action.updateUI";
    /**
     * Set by setMsgState; once true, poll results no longer overwrite the badge count.
     */
    private boolean isMsgClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	 
        // Requires a "module" argument. CommunityInitUtils.init must run before the tab bar is
        // read from ConfigureUtils.communityConfig, and both happen before super.onCreate.
        DDModule moduleConfig=(DDModule)  getArguments().getSerializable("module");
        CommunityInitUtils.init(getActivity(),moduleConfig);
        moduleTabBar = ConfigureUtils.communityConfig.tabBar;
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and builds the tabs; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.community_menu_tab, null);
            tabLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
            initMenu();

            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            }

            // Registered once, together with the first inflation; paired with unregister in
            // onDestroy.
            MyLoginUtils.getInstance().register(mActivity);
        }

        // Detaches the reused view from any earlier parent, since a view that still has a parent
        // can't be added to a new container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeAllViews();
        }
        return rootView;
    }

    private void initMenu() {
        // 设置底部模块tab
        if( moduleTabBar != null ){
            // Width 0 with weight 1 gives every added tab an equal share of the row; for example,
            // four tabs each take a quarter.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;

            if( moduleTabBar.home != null ) {
                CommunityModuleTab tab = moduleTabBar.home;
                View itemView = getItemView(moduleTabBar , tab );
                itemView.setTag(KEY_TAB_LIFE);
                tabLayout.addView(itemView, lp);

                // 设置选中项
                switchModule(tab, KEY_TAB_LIFE);
                // The preceding switchModule call commits the life fragment as the initial
                // content, and marking this view selected lets the first click on another tab
                // clear it.
                lastItem = itemView;
                lastItem.setSelected(true);
            }

            if( moduleTabBar.section != null ) {
                CommunityModuleTab tab = moduleTabBar.section;
                View itemView = getItemView( moduleTabBar , tab );
                itemView.setTag(KEY_TAB_BBS);
                tabLayout.addView(itemView, lp);
            }

            if( moduleTabBar.message != null ) {
                CommunityModuleTab tab = moduleTabBar.message;
                // Kept in the field so the poll can set its badge.
                msgMenuItem = getItemView( moduleTabBar ,  tab);
                msgMenuItem.setTag(KEY_TAB_MSG);
                tabLayout.addView(msgMenuItem, lp);
            }

            if( moduleTabBar.uCenter != null ) {
                CommunityModuleTab tab = moduleTabBar.uCenter;
                View itemView = getItemView(moduleTabBar ,  tab );
                itemView.setTag(KEY_TAB_MINE);
                tabLayout.addView(itemView, lp);
            }
        }
    }

    /**
     * 获取tab底部模块
     */
    private CommunityMenuItem getItemView(CommunityModuleTabBar bar, final CommunityModuleTab tab) {
        // Builds one tab view from the shared bar style (normal and selected text colour, text
        // size) plus the tab's own data.
        CommunityMenuItem itemView = new CommunityMenuItem(mContext);
        // 文字颜色
        int normalColor = bar.textNorColor.getColor();
        int curColor = bar.textCurColor.getColor();
        itemView.setTextColor( normalColor , curColor ); // 包括未点击与已点击颜色

        // 文字大小
        itemView.setTextSize( bar.textSize );
        // 填充数据
        itemView.setData( tab );
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in initMenu decides which fragment switchModule shows.
                String tag = (String) v.getTag();
                switchModule( tab , tag );

                // Clicking the already selected tab leaves the highlight as it is.
                if (lastItem != v) {
                    // 先恢复上次状态
                    if (lastItem != null) {
                        lastItem.setSelected(false);
                    }
                    // 再选中当前项
                    v.setSelected(true);
                    lastItem = v;
                }
            }
        });

        return itemView;
    }


    /**
     * 切换模块
     * @param tab
     * @param keyTag  分类标识
     */
    private void switchModule(CommunityModuleTab tab, String keyTag ) {
        // 判断是否模块一致
        if( mCurrentTab != null && TextUtils.equals( mCurrentTab.titleText , tab.titleText )){
            // Tabs are compared by title text, so choosing the current tab again, or any tab with
            // the same title, changes nothing.
            return;
        }

        // 缓存中是否含有实例
        Fragment fragment = cacheFragments.get( keyTag );
        // On first use of a key, the fragment is created, cached and given its "moduleTitle"
        // argument; an unknown key falls through to the life fragment.
        if( fragment == null ){
            switch ( keyTag ){
                case KEY_TAB_BBS:
                    fragment = new CommunityBBSFragment();
                    break;

                case KEY_TAB_MSG:
                    fragment = new CommunityMSGFragment();
                    break;

                case KEY_TAB_MINE:
                    fragment = new CommunityMineFragment();
                    break;

                case KEY_TAB_LIFE:
                default:
                    fragment = new CommunityLifeFragment();
                    break;
            }

            // 添加到缓存
            cacheFragments.put( keyTag , fragment) ;

            Bundle bundle = new Bundle();
            bundle.putString("moduleTitle" , tab.titleText ) ;

            // Arguments are set only while the fragment is new and not yet added, since a support
            // fragment rejects setArguments once it is active.
            fragment.setArguments( bundle );
        }

        // Skips the transaction when the cached fragment is already on screen.
        if( fragment.isVisible()){
            return;
        }

        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        // replace removes whichever child fragment is in menu_content; the removed instance stays
        // in the cache for the next switch.
        tran.replace(R.id.menu_content, fragment);
        tran.commit();

        // Recorded only after a commit, so the early returns leave the current tab unchanged.
        mCurrentTab = tab;
    }

    Handler handler;

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler is made on each resume; posting with delay 0 runs the first poll right
        // away.
        handler = new Handler();
        handler.postDelayed(runnable, 0);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Nulling the handler also stops a run that is already executing from posting itself
            // again.
            handler = null;
        }
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The server is asked only when a user token is set, but the loop keeps rescheduling
            // either way.
            if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                getMSGState();
            }
            if (handler != null) {
                // Re-posts itself every 60 * 1000 = 60000 ms while the handler exists.
                handler.postDelayed(this, 60 * 1000);
            }
        }
    };

    /**
     * 消息中心数量
     */
    private void getMSGState() {
        // Skips the request when offline; the next tick tries again.
        if (DDUtil.isConnected()) {
            String myMsgUrl = ConfigureUtils.getUrl("bbs_notice_allcount");
            mDataRequestUtil.request(myMsgUrl, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (!isMsgClick) {
                        int count = 0;
                        if (!TextUtils.isEmpty(response)) {
                            List<CommunityMSGBean> newList = CommunityDataParse.getMSGStateData(response, false);
                            if (newList != null) {
                                for (int i = 0; i < newList.size(); i++) {
                                    // Sums getTotal over the parsed entries except those at
                                    // positions 2, 3, 4, 6, 10 and 11. For example, a 12-entry
                                    // list with a total of 1 everywhere gives a badge of 6.
                                    if (i != 2 && i != 4 && i != 3 && i != 10 && i != 11 && i != 6) {
                                        CommunityMSGBean bean = newList.get(i);

                                        count += bean.getTotal();
                                    }
                                }

                                if (msgMenuItem != null) {
                                    msgMenuItem.setMsgCount( count );
                                }
                                // The raw response is forwarded, not the computed count, so
                                // receivers parse it themselves.
                                sendMsgBroadcast(response);
                            }
                        }

                    }

                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                }
            });
        }
    }

    /**
     * Broadcasts the response under the "msgState" extra with ACTION_UPDATEUI.
     */
    protected void sendMsgBroadcast(String data) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("msgState", data);
        mActivity.sendBroadcast(intent);
    }

    /**
     * 消息被点击过就不设置数字
     *
     * @param count
     */
    public void setMsgState(int count) {
        // The flag is never reset in this class, so after the first call the poll stops updating
        // the badge. msgMenuItem must exist, which means the tab bar has a message slot.
        isMsgClick = true;
        msgMenuItem.setMsgCount(count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls destroyBroadcast on the cached message fragment when one was created, otherwise on
        // a new instance.
        if( cacheFragments != null && cacheFragments.get(KEY_TAB_MSG) != null ){
            ((CommunityMSGFragment) cacheFragments.get(KEY_TAB_MSG)).destroyBroadcast();
        }else{
            new CommunityMSGFragment().destroyBroadcast();
        }

        // Resets these shared static strings to empty when this fragment is destroyed.
        CommunityConstants.CAN_DELETE_MY_POST = "";
        CommunityConstants.CAN_DELETE_MY_COMMENT = "";
        CommunityConstants.SHARE_NOTICE = "";
        MyLoginUtils.getInstance().unregister(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Sets the support Fragment's private mChildFragmentManager to null by reflection, so
            // getChildFragmentManager after a later attach builds a new manager. Either reflection
            // failure is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
