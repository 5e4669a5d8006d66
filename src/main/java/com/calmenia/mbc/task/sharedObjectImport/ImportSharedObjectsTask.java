/*
 * Sends one request, with the user id as a query parameter, and parses the XML reply into catalogs
 * holding sublevels holding emails, stored in MbcApplication._SharedCatalogs. doInBackground
 * installs the shared list before the request, and parse appends to that same list. The status
 * goes from PENDING to IMPORTING in onPreExecute, then to FINISHED in onPostExecute or
 * onCancelled. An observer, when one is set, hears of each step, but a cancelled run drops it and
 * reports nothing.
 */
package com.calmenia.mbc.task.sharedObjectImport;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SharedCatalog;
import com.calmenia.mbc.data.SharedEmail;
import com.calmenia.mbc.data.SharedSublevel;
import com.calmenia.mbc.gui.MbcApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the server, for each catalog where the user shares objects, which other users share
 * objects in its sublevels, and keeps the answer in MbcApplication._SharedCatalogs. The list is
 * emptied first, so it is never null once the task has run.
 */
public class ImportSharedObjectsTask extends AsyncTask<Void, Integer, Boolean> {
	private Context mContext;
	private ImportSharedObjects.ImportSharedObjectsObservable importSharedObjectsObserver;
	private ImportSharedObjects.ImportSharedObjectsStatus importSharedObjectsStatus = ImportSharedObjects.ImportSharedObjectsStatus.PENDING;

	public ImportSharedObjectsTask(Context context) {
		super();
		// The application context is kept, so the task holds no reference to the screen that
		// started it.
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		this.publishProgress(0);
		ArrayList<SharedCatalog> catalogs = new ArrayList<SharedCatalog>();
		// The shared field points to the list that parse fills, so readers can see partial entries
		// while the task runs.
		MbcApplication._SharedCatalogs = catalogs;
		HttpURLConnection connection = null;
		try {
			// The user id is URL-encoded, so characters such as '@' or '+' in it keep their
			// meaning in the query string.
			String sUrl = mContext.getString(R.string.url_shared_objects) + "?collection=" + mContext.getString(R.string.folder_catalog)
					+ "&email=" + URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8");
			connection = (HttpURLConnection) new URL(sUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			try {
				parse(in, catalogs);
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			Log.v("MBC", "Shared objects not read: " + ex);
			// Clearing drops catalogs read before the error, so a failed run leaves an empty list
			// rather than a partial one.
			catalogs.clear();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// A cancelled run returns false, and AsyncTask then calls onCancelled instead of
		// onPostExecute.
		return !this.isCancelled();
	}

	/**
	 * Reads SHARED > CATALOG* (NAME, DESCRIPTION, SUBLEVEL* (NAME, DESCRIPTION, EMAIL* (ADDRESS,
	 * DESCRIPTION))).
	 */
	private void parse(InputStream in, ArrayList<SharedCatalog> catalogs) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		// Texts of the element being read: [0] catalog, [1] sublevel, [2] email; NAME or ADDRESS
		// then DESCRIPTION.
		String[][] texts = new String[3][2];
		ArrayList<SharedSublevel> sublevels = null;
		ArrayList<SharedEmail> emails = null;
		// -1 means outside any CATALOG, so a NAME, ADDRESS or DESCRIPTION there is ignored.
		int level = -1;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT && !this.isCancelled()) {
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				if (name.equals("CATALOG")) {
					level = 0;
					// Each catalog gets a fresh list, which its END_TAG hands to the new
					// SharedCatalog.
					sublevels = new ArrayList<SharedSublevel>();
					texts[level] = new String[] {"", ""};
				} else if (name.equals("SUBLEVEL")) {
					level = 1;
					emails = new ArrayList<SharedEmail>();
					texts[level] = new String[] {"", ""};
				} else if (name.equals("EMAIL")) {
					level = 2;
					texts[level] = new String[] {"", ""};
				} else if (level >= 0 && (name.equals("NAME") || name.equals("ADDRESS"))) {
					// nextText reads up to the closing tag, so the following next() moves past it.
					texts[level][0] = parser.nextText().trim();
				} else if (level >= 0 && name.equals("DESCRIPTION")) {
					texts[level][1] = parser.nextText().trim();
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (name.equals("EMAIL")) {
					emails.add(new SharedEmail(texts[2][0], texts[2][1]));
					// Back at level 1, a later DESCRIPTION belongs to the sublevel: in SUBLEVEL,
					// EMAIL…/EMAIL, DESCRIPTION d, the value d lands in texts[1][1].
					level = 1;
				} else if (name.equals("SUBLEVEL")) {
					sublevels.add(new SharedSublevel(texts[1][0], texts[1][1], emails));
					level = 0;
				} else if (name.equals("CATALOG")) {
					catalogs.add(new SharedCatalog(texts[0][0], texts[0][1], sublevels));
					level = -1;
				}
			}
			event = parser.next();
		}
	}

	@Override
	protected void onPreExecute() {
		// IMPORTING from the start, so the holder reports the import as in progress at once.
		this.importSharedObjectsStatus = ImportSharedObjects.ImportSharedObjectsStatus.IMPORTING;
		if (this.importSharedObjectsObserver != null) {
			this.importSharedObjectsObserver.onImportSharedObjectsStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (this.importSharedObjectsObserver != null) {
			// No percentage is passed: the only progress is the single publishProgress(0), so
			// observers learn just that the status is IMPORTING.
			this.importSharedObjectsObserver.onProgress(this.importSharedObjectsStatus);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.importSharedObjectsStatus = ImportSharedObjects.ImportSharedObjectsStatus.FINISHED;
		// The observer is dropped, so a cancelled run sends neither a done nor a failed callback.
		this.importSharedObjectsObserver = null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.importSharedObjectsStatus = ImportSharedObjects.ImportSharedObjectsStatus.FINISHED;
		if (this.importSharedObjectsObserver != null && result != null) {
			this.importSharedObjectsObserver.onImportSharedObjectsDone(result);
		}
	}

	ImportSharedObjects.ImportSharedObjectsStatus getImportSharedObjectsStatus() {
		return this.importSharedObjectsStatus;
	}

	public void setImportSharedObjectsObservable(ImportSharedObjects.ImportSharedObjectsObservable importSharedObjectsObservable) {
		this.importSharedObjectsObserver = importSharedObjectsObservable;
	}
}
