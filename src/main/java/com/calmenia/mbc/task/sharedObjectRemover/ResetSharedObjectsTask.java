/*
 * Asks the server, off the main thread, to reset the user's shared objects, and reports the
 * outcome to an optional observer. The status moves from PENDING to RESETING in onPreExecute, then
 * to FINISHED in onPostExecute or onCancelled; the package reads it through
 * getResetSharedObjectsStatus. The observer gets onResetSharedObjectsStarted only if it is set
 * before execute(). The progress and done callbacks reach whichever observer is set when they run.
 */
package com.calmenia.mbc.task.sharedObjectRemover;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.net.URLEncoder;

/**
 * Asks the server to remove the user's shared objects from the community data. The reply must
 * contain "OK".
 */
public class ResetSharedObjectsTask extends AsyncTask<Void, Integer, Boolean> {
	private Context mContext;
	private ResetSharedObjects.ResetSharedObjectsObservable resetSharedObjectsObserver;
	private ResetSharedObjects.ResetSharedObjectsStatus resetSharedObjectsStatus = ResetSharedObjects.ResetSharedObjectsStatus.PENDING;

	public ResetSharedObjectsTask(Context context) {
		super();
		// The application context is kept so the running task holds no reference to the calling
		// Activity.
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// This single tick makes the observer receive onProgress with the RESETING status on the
		// main thread; the value 0 itself is never read.
		this.publishProgress(0);
		try {
			// Only the user id is URL-encoded. The collection name goes into the query as the
			// resource gives it.
			String sUrl = mContext.getString(R.string.url_reset_shared_objects) + "?collection=" + mContext.getString(R.string.folder_catalog)
					+ "&email=" + URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8");
			// callPHP returns "" on any failure, so a failed request gives false. A reply that
			// arrives after cancel() also gives false.
			return Utils.callPHP(sUrl).contains("OK") && !this.isCancelled();
		} catch (Exception ex) {
			// Any exception while building the URL or calling the server gives false instead of
			// crashing the worker thread.
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		// RESETING from the start, so the holder reports the reset as in progress at once.
		this.resetSharedObjectsStatus = ResetSharedObjects.ResetSharedObjectsStatus.RESETING;
		if (this.resetSharedObjectsObserver != null) {
			this.resetSharedObjectsObserver.onResetSharedObjectsStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (this.resetSharedObjectsObserver != null) {
			this.resetSharedObjectsObserver.onProgress(this.resetSharedObjectsStatus);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.resetSharedObjectsStatus = ResetSharedObjects.ResetSharedObjectsStatus.FINISHED;
		// AsyncTask calls onCancelled instead of onPostExecute, so dropping the observer means no
		// done callback follows a cancel.
		this.resetSharedObjectsObserver = null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.resetSharedObjectsStatus = ResetSharedObjects.ResetSharedObjectsStatus.FINISHED;
		// doInBackground never returns null here, so this test only guards the callback.
		if (this.resetSharedObjectsObserver != null && result != null) {
			this.resetSharedObjectsObserver.onResetSharedObjectsDone(result);
		}
	}

	/**
	 * Package-private, for the holder in this package that tracks whether a reset is running.
	 */
	ResetSharedObjects.ResetSharedObjectsStatus getResetSharedObjectsStatus() {
		return this.resetSharedObjectsStatus;
	}

	public void setResetSharedObjectsObservable(ResetSharedObjects.ResetSharedObjectsObservable resetSharedObjectsObservable) {
		this.resetSharedObjectsObserver = resetSharedObjectsObservable;
	}
}
