/* Stand-in for the maker's platform class TaskAdapter: a task run by DDAsyncTask. */
package com.alsavo.base.executors;

public abstract class TaskAdapter<T> {

	/** Runs on a background thread. */
	public abstract T doInBackground(Object... params);

	/** Runs on the main thread with the result of doInBackground. */
	public void onPostExecute(T result) {
	}
}
