/* Stand-in for the maker's platform home (the launcher): opens the community module the way the platform opens a
 * module, CommunityActivity with the module's DDModule of DDConfig.moduleList as the Serializable extra "module". */
package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;

public class DDLaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DDModule community = null;
		if (DDConfig.moduleList != null) {
			for (DDModule module : DDConfig.moduleList) {
				if ("community".equals(module.ui)) {
					community = module;
					break;
				}
			}
		}
		Intent intent = new Intent();
		intent.setClassName(this, "com.zenbefen.android.factory.CommunityActivity");
		intent.putExtra("module", community);
		startActivity(intent);
		finish();
	}
}
