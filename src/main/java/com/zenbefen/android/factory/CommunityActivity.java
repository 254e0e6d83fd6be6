/*
 * Hosts the community screen. It reads the serialized DDModule that the launching intent carries
 * under "module" and passes it to CommunityInitUtils.init. It then adds a CommunityFragment whose
 * arguments carry the same module into view_layout. With no module, it only shows a toast and adds
 * no fragment. left2Right and the DDHomeEvent callbacks have empty bodies.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.os.Bundle;

import com.alsavo.baseui.activity.DDBaseSimpleActivity;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.interfaces.DDHomeEvent;
import com.zenbefen.android.factory.util.CommunityInitUtils;

public class CommunityActivity extends DDBaseSimpleActivity implements DDHomeEvent {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity);

        mContext = this;
        // getSerializableExtra returns null when the intent has no "module" extra. That null sends
        // control to the toast branch.
        DDModule ddModule = (DDModule) getIntent().getSerializableExtra("module");

        if (ddModule != null) {
            //社区模块信息初始化
            CommunityInitUtils.init(mContext, ddModule);

            //初始化fragment
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", ddModule);
            CommunityFragment fragment = new CommunityFragment();
            fragment.setArguments(bundle);
            // The commit uses commitAllowingStateLoss, which does not throw if the activity has
            // already saved its state.
            getSupportFragmentManager().beginTransaction().add(R.id.view_layout, fragment).commitAllowingStateLoss();
        } else {
            DDToast.showToast(mContext, "模块未配置");
        }
    }

    @Override
    protected void left2Right() {

    }

    @Override
    public void moduleLeftClick() {

    }

    @Override
    public void moduleRightClick() {

    }

    @Override
    public void switchModule(DDModule module) {

    }
}
