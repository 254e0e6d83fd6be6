/* Stand-in for the maker's platform class DDUIApplication: the app's Application; loads the platform settings
 * (assets/dd_config.json) into DDConfig; without that file DDConfig stays empty. */
package com.alsavo.baseui.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.commons.config.DDAppCfg;
import com.alsavo.commons.config.DDCommunityCfg;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDMenuCfg;
import com.alsavo.commons.config.DDModule;

import java.io.IOException;
import java.util.List;

public class DDUIApplication extends DDApplication {

	public static final String SETTINGS_FILE = "dd_config.json";

	/** The shape of the settings file. */
	private static class Settings {
		DDAppCfg appConfig;
		DDCommunityCfg community;
		DDMenuCfg menu;
		List<DDModule> moduleList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Settings s = DDJsonUtils.parseBean(DDStreamUtil.readStream(getAssets().open(SETTINGS_FILE)), Settings.class);
			DDConfig.appConfig = s.appConfig;
			DDConfig.community = s.community;
			DDConfig.menu = s.menu;
			DDConfig.moduleList = s.moduleList;
		} catch (IOException e) {
			MLog.logE("platform settings " + SETTINGS_FILE + " unreadable: " + e);
		}
	}

	/** Inflates layout without a parent; a null context means the application. */
	public static View getView(Context context, int layout) {
		return LayoutInflater.from(context == null ? getApp() : context).inflate(layout, null);
	}
}
