/* Stand-in for the maker's platform class DDModule: one module of the platform settings (DDConfig.moduleList),
 * handed to a module's activity as the Serializable extra "module". */
package com.alsavo.commons.config;

import java.io.Serializable;

public class DDModule implements Serializable {
	public String id;
	public String ui;
	public DDColor mainColor;
	public DDNavBar navBar;
	public DDHomeBg uiBg;
}
