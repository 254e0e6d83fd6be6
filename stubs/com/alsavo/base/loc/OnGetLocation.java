/* Stand-in for the maker's platform interface OnGetLocation: receives the result of GPS.request. */
package com.alsavo.base.loc;

import com.baidu.location.BDLocation;

public interface OnGetLocation {
	/** Called on the main thread; null when no location is known. */
	void getLocation(BDLocation location);
}
