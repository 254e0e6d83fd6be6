/*
 * Turns every java.util.Observable notification into one call to the abstract download-data-change
 * callback, whatever argument the notification carried.
 */
package com.zenbefen.android.community.videocache;

import java.util.Observable;
import java.util.Observer;

public abstract class Watcher implements Observer {
		
		public void update(Observable obs, Object arg) {
			notifyDownloadDataChange();
		}
		public abstract void notifyDownloadDataChange();

	}
