/*
 * Runs the avatar upload from Utils off the UI thread with the stored context. The result is true
 * whenever that call returns, and onPostExecute adds nothing.
 */
package com.calmenia.mbc.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.utils.Utils;

public class UploadAvatarTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	
	public UploadAvatarTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Utils.uploadAvatar(context);
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success) {
		super.onPostExecute(success);
	}
}
