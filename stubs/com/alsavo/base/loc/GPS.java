/* Stand-in for the maker's platform class GPS: Android's last known location (and its address, when a Geocoder is there) as a BDLocation. */
package com.alsavo.base.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alsavo.base.context.DDApplication;
import com.baidu.location.BDLocation;

import java.util.List;

public class GPS {

	public static void request(final OnGetLocation listener) {
		final Context context = DDApplication.getApp();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final BDLocation result = locate(context);
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.getLocation(result);
					}
				});
			}
		}.start();
	}

	private static BDLocation locate(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(last.getLatitude());
		location.setLongitude(last.getLongitude());
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					location.setAddrStr(list.get(0).getAddressLine(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return location;
	}
}
