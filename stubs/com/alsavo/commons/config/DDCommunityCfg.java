/* Stand-in for the maker's platform settings type of DDConfig.community (its name is not known; invented). */
package com.alsavo.commons.config;

public class DDCommunityCfg {
	public String app_key;
	public String app_secret;
	/** The api map as the text of a JSON object: api key -> base URL. */
	public String api;
}
