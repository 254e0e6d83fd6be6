/* Stand-in for the maker's platform interface DDHomeEvent: events of the platform home to a module's activity. */
package com.alsavo.commons.interfaces;

import com.alsavo.commons.config.DDModule;

public interface DDHomeEvent {
	void moduleLeftClick();

	void moduleRightClick();

	void switchModule(DDModule module);
}
