package com.alsavo.baseui.filter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alsavo.baseui.context.DDSettingSharePreference;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.commons.bean.DDInfoBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.dduri.filter.DDUriContextFilter;

/**
 * Lets a uri through unless the app type is "standard" and its "url" query parameter names a
 * alsavo domain; such links pass only when the cached app info has developer_auth set.
 */
public class DDAdminInfoAuthFilter implements DDUriContextFilter {

	@Override
	public boolean doFilter(Context context, Uri uri) {

		boolean isPass = false;// 是否允许类容通过

		if (!TextUtils.equals(DDConfig.appConfig.appInfo.app_type, "standard")) {
			isPass = true;
			return isPass;
		}

		String url = uri.getQueryParameter("url");
		// A missing or empty url, or one on another host, passes here before the cached app info
		// is read.
		if (TextUtils.isEmpty(url) || !(url.contains("alsavo.com") || url.contains("alsavo.cn"))) {
			isPass = true;
			return isPass;
		}

		DDInfoBean appInfo = DDSettingSharePreference.getSp().getObject("getappinfos", DDInfoBean.class);
		// With no cached app info the uri is blocked silently, without the toast.
		if (appInfo == null) return false;
		if (!appInfo.developer_auth) {// 表示接口认证未通过
			DDToast.showToast(context, "当前内容暂不支持分享");
			return false;
		}
		isPass = true;
		return isPass;
	}

}
