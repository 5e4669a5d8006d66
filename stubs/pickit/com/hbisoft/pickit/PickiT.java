// Stand-in replacement for the PickiT library (not served by any reachable registry),
// written from the app's calls. It resolves a picked Uri to a local file path, copying a
// content: stream to a temporary file in the app's cache folder. It works synchronously
// on the caller's thread; the callers show no dialog and only use the complete callback.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickiT {
	private final Context context;
	private final PickiTCallbacks listener;
	private final ArrayList<File> tempFiles = new ArrayList<>();

	public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
		this.context = context != null ? context : activity;
		this.listener = listener;
	}

	/**
	 * Reports PickiTonUriReturned, then for a content: Uri PickiTonStartListener and
	 * PickiTonProgressUpdate while copying, and always PickiTonCompleteListener. On failure the
	 * path is "" (never null: the callers call path.toLowerCase()) and the reason says why.
	 * wasUnknownProvider is true whenever the content had to be copied.
	 */
	public void getPath(Uri uri, int sdkInt) {
		listener.PickiTonUriReturned();
		if (uri == null) {
			listener.PickiTonCompleteListener("", false, false, false, "No Uri");
			return;
		}
		if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
			boolean ok = new File(uri.getPath()).canRead();
			listener.PickiTonCompleteListener(ok ? uri.getPath() : "", false, false, ok, ok ? "" : "File not readable");
			return;
		}

		String name = null;
		long size = -1;
		try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				int iName = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				int iSize = c.getColumnIndex(OpenableColumns.SIZE);
				if (iName >= 0) name = c.getString(iName);
				if (iSize >= 0 && !c.isNull(iSize)) size = c.getLong(iSize);
			}
		} catch (Exception e) {
			// no provider columns: fall back to the Uri's last segment
		}
		if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
		if (name == null || name.isEmpty()) name = "picked_file";
		name = name.substring(name.lastIndexOf('/') + 1);

		listener.PickiTonStartListener();
		File dir = new File(context.getCacheDir(), "pickit");
		File out = new File(dir, name);
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null) throw new java.io.IOException("No stream for " + uri);
			dir.mkdirs();
			tempFiles.add(out);
			try (OutputStream os = new FileOutputStream(out)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, last = -1;
				while ((n = in.read(buf)) > 0) {
					os.write(buf, 0, n);
					done += n;
					int percent = size > 0 ? (int) Math.min(100, done * 100 / size) : 0;
					if (percent != last) listener.PickiTonProgressUpdate(last = percent);
				}
				if (last != 100) listener.PickiTonProgressUpdate(100);
			}
		} catch (Exception e) {
			out.delete();
			listener.PickiTonCompleteListener("", false, true, false, e.toString());
			return;
		}
		listener.PickiTonCompleteListener(out.getAbsolutePath(), false, true, true, "");
	}

	/** Deletes the temporary copies this instance made. */
	public void deleteTemporaryFile(Context context) {
		for (File f : tempFiles) f.delete();
		tempFiles.clear();
	}
}
