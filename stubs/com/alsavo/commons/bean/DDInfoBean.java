/* Stand-in for the maker's platform class DDInfoBean: the app info cached in the platform settings. */
package com.alsavo.commons.bean;

public class DDInfoBean {
	public boolean developer_auth;
}
