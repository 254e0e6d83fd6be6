/* Stand-in for the maker's platform class DDAsyncTask: runs a TaskAdapter off the main thread. */
package com.alsavo.base.executors;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class DDAsyncTask {

	private Object[] params = new Object[0];

	public static DDAsyncTask with(Activity activity) {
		return new DDAsyncTask();
	}

	public DDAsyncTask params(Object... params) {
		this.params = params;
		return this;
	}

	/** doInBackground on a new thread, then onPostExecute on the main thread. */
	public <T> void submit(final TaskAdapter<T> task) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final T result = task.doInBackground(params);
				main.post(new Runnable() {
					@Override
					public void run() {
						task.onPostExecute(result);
					}
				});
			}
		}.start();
	}
}
