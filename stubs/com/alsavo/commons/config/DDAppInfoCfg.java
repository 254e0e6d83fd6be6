/* Stand-in for the maker's platform settings type of DDConfig.appConfig.appInfo (its name is not known; invented). */
package com.alsavo.commons.config;

public class DDAppInfoCfg {
	public String app_type;
}
