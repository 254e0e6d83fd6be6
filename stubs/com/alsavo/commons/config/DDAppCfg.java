/* Stand-in for the maker's platform settings type of DDConfig.appConfig (its name is not known; invented). */
package com.alsavo.commons.config;

public class DDAppCfg {
	public DDAppInfoCfg appInfo;
}
