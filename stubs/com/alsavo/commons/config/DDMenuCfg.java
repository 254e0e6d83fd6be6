/* Stand-in for the maker's platform settings type of DDConfig.menu (its name is not known; invented). */
package com.alsavo.commons.config;

public class DDMenuCfg {
	public DDNavBar navBar;
}
