/* Stand-in for the maker's platform class DDSettingSharePreference: platform data cached as JSON texts in the
 * SharedPreferences "dd_setting". */
package com.alsavo.baseui.context;

import android.content.Context;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.utils.DDJsonUtils;

public class DDSettingSharePreference {

	public static DDSettingSharePreference getSp() {
		return new DDSettingSharePreference();
	}

	/** The bean stored under key, null when there is none. */
	public <T> T getObject(String key, Class<T> clazz) {
		String json = DDApplication.getApp().getSharedPreferences("dd_setting", Context.MODE_PRIVATE).getString(key, null);
		return json == null ? null : DDJsonUtils.parseBean(json, clazz);
	}
}
