/* Stand-in for the maker's platform class DDConfig: the platform settings, loaded by DDUIApplication from
 * assets/dd_config.json. */
package com.alsavo.commons.config;

import java.util.List;

public class DDConfig {
	public static DDAppCfg appConfig;
	public static DDCommunityCfg community;
	public static DDMenuCfg menu;
	public static List<DDModule> moduleList;
}
