package com.calmenia.mbc.task.collectionImport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.gui.MbcApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Background job that reads a collection archive (the XML that ArchiveCollectionTask writes) from a
 * local path or an http(s) URL and puts its counts, prices, favourites and notes back. Only objects
 * found in object_table, with their catalog installed, are imported; the others are counted and
 * their catalogs listed. The collection is not emptied here: the screens do that before a restore.
 */
public class ImportCollectionTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String[][] COUNT_COLUMNS = {{"collection_nb_t", "COLLECTION_T"}, {"to_buy_nb_t", "TO_BUY_T"},
			{"to_sold_nb_t", "TO_SOLD_T"}, {"to_exchange_nb_t", "TO_EXCHANGE_T"}};
	private static final String[] NOTE_COLUMNS = {"note_description", "note_description_collection",
			"note_description_to_buy", "note_description_to_sold", "note_description_to_exchange"};
	private static final String[] OBJECT_NOTE_TAGS = {"OBJECT_NOTE_CATALOG", "OBJECT_NOTE_COLLECTION",
			"OBJECT_NOTE_TO_BUY", "OBJECT_NOTE_TO_SOLD", "OBJECT_NOTE_TO_EXCHANGE"};
	private static final String[] NOTE_TAGS = {"CATALOG", "COLLECTION", "TO_BUY", "TO_SOLD", "TO_EXCHANGE"};

	private String sPathName;
	private boolean bIsRestore;
	private ImportCollection.ImportCollectionObservable importCollectionObserver;
	private ImportCollection.ImportCollectionStatus importCollectionStatus = ImportCollection.ImportCollectionStatus.PENDING;

	public ImportCollectionTask(Context context, String pathName, boolean isRestore) {
		super();
		this.sPathName = pathName;
		this.bIsRestore = isRestore;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Results read by the screens: copies put into the collection, objects of the file found
		// and imported, objects not found, and the references of their catalogs ("A,B,").
		int nbObject = 0, nbRefImported = 0, nbRefNotImported = 0;
		String sCatalogs = "";
		MbcApplication._nNbObjectImportedIntoCollection = 0;
		MbcApplication._nNbRefObjectImportedIntoCollection = 0;
		MbcApplication._nNbRefObjectNotImportedIntoCollection = 0;
		MbcApplication._sListOfCatalogsNotFullyImportedIntoCollection = "";
		this.publishProgress(0);

		ArrayList<HashMap<String, String>> objects = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> notes = new ArrayList<HashMap<String, String>>();
		try {
			readArchive(objects, notes);
		} catch (Exception ex) {
			Log.v("MBC", "Import of '" + sPathName + "' failed: " + ex);
			return false;
		}

		SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
		int total = objects.size() + notes.size();
		int done = 0, percentageCurrent = 0;
		db.beginTransaction();
		try {
			for (HashMap<String, String> o : objects) {
				if (this.isCancelled())
					break;
				String catalogRef = value(o, "CATALOG_REF");
				String objectRef = value(o, "OBJECT_REF");
				String sublevelRef = findObjectSublevel(db, catalogRef, objectRef);
				if (sublevelRef == null) {
					nbRefNotImported++;
					if (!("," + sCatalogs).contains("," + catalogRef + ","))
						sCatalogs += catalogRef + ",";
				} else {
					nbRefImported++;
					ContentValues values = new ContentValues();
					values.put("collection_object_reference", objectRef);
					values.put("collection_sublevel_reference", sublevelRef);
					values.put("collection_catalog_reference", catalogRef);
					for (String[] column : COUNT_COLUMNS) {
						for (int t = 1; t <= 4; t++) {
							int n = toInt(o.get(column[1] + t));
							values.put(column[0] + t, n);
							if (column[0].equals("collection_nb_t"))
								nbObject += n;
						}
					}
					values.put("collection_price", toDouble(o.get("COLLECTION_PRICE")));
					values.put("to_buy_price", toDouble(o.get("TO_BUY_PRICE")));
					values.put("to_sold_price", toDouble(o.get("TO_SOLD_PRICE")));
					if (db.update("collection_table", values, "collection_object_reference=? AND collection_catalog_reference=?", new String[] {objectRef, catalogRef}) == 0)
						db.insert("collection_table", null, values);

					// Only a favourite is put back; a favourite set since the archive stays.
					if ("Y".equals(value(o, "OBJECT_FAVORITE"))) {
						ContentValues favorite = new ContentValues();
						favorite.put("object_is_object_favorite", "Y");
						db.update("object_table", favorite, "object_reference=? AND object_catalog_reference=?", new String[] {objectRef, catalogRef});
					}
					saveNote(db, catalogRef, sublevelRef, objectRef, o, OBJECT_NOTE_TAGS);
				}
				done++;
				percentageCurrent = publish(done, total, percentageCurrent);
			}
			// Catalog and sublevel notes, kept only for installed catalogs.
			for (HashMap<String, String> n : notes) {
				if (this.isCancelled())
					break;
				if (isCatalogInstalled(db, value(n, "CATALOG_REF")))
					saveNote(db, value(n, "CATALOG_REF"), value(n, "SUBLEVEL_REF"), value(n, "OBJECT_REF"), n, NOTE_TAGS);
				done++;
				percentageCurrent = publish(done, total, percentageCurrent);
			}
			if (!this.isCancelled())
				db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		MbcApplication._NoteBeans = NoteBean.fetchAll();
		if (this.isCancelled())
			return false;

		MbcApplication._nNbObjectImportedIntoCollection = nbObject;
		MbcApplication._nNbRefObjectImportedIntoCollection = nbRefImported;
		MbcApplication._nNbRefObjectNotImportedIntoCollection = nbRefNotImported;
		MbcApplication._sListOfCatalogsNotFullyImportedIntoCollection = sCatalogs;
		return true;
	}

	/**
	 * Collects every OBJECT and NOTE of the archive as tag -> text maps.
	 */
	private void readArchive(ArrayList<HashMap<String, String>> objects, ArrayList<HashMap<String, String>> notes) throws Exception {
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			if (sPathName.startsWith("http")) {
				connection = (HttpURLConnection) new URL(sPathName).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				in = connection.getInputStream();
			} else {
				in = new FileInputStream(sPathName);
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			HashMap<String, String> current = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("OBJECT") || name.equals("NOTE")) {
						current = new HashMap<String, String>();
						(name.equals("OBJECT") ? objects : notes).add(current);
					} else if (current != null) {
						current.put(name, parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && (parser.getName().equals("OBJECT") || parser.getName().equals("NOTE"))) {
					current = null;
				}
				event = parser.next();
			}
		} finally {
			if (in != null)
				in.close();
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The sublevel of the object in object_table, or null when the object or its catalog is not
	 * installed.
	 */
	private static String findObjectSublevel(SQLiteDatabase db, String catalogRef, String objectRef) {
		Cursor c = db.rawQuery("SELECT o.object_sublevel_reference FROM object_table o, catalog_table c"
				+ " WHERE o.object_reference=? AND o.object_catalog_reference=? AND c.catalog_reference=o.object_catalog_reference",
				new String[] {objectRef, catalogRef});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static boolean isCatalogInstalled(SQLiteDatabase db, String catalogRef) {
		Cursor c = db.rawQuery("SELECT _id FROM catalog_table WHERE catalog_reference=?", new String[] {catalogRef});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * Writes the non-empty texts of the five note tags into the note of these references,
	 * creating it when needed. Texts already there stay when the archive has none for them.
	 */
	private static void saveNote(SQLiteDatabase db, String catalogRef, String sublevelRef, String objectRef, HashMap<String, String> item, String[] tags) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < tags.length; i++) {
			if (value(item, tags[i]).length() > 0)
				values.put(NOTE_COLUMNS[i], value(item, tags[i]));
		}
		if (values.size() == 0)
			return;
		values.put("note_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		String[] args = new String[] {catalogRef, sublevelRef, objectRef};
		if (db.update("note_table", values, "note_catalog_reference=? AND note_sublevel_reference=? AND note_object_reference=?", args) == 0) {
			values.put("note_title", "");
			values.put("note_catalog_reference", catalogRef);
			values.put("note_sublevel_reference", sublevelRef);
			values.put("note_object_reference", objectRef);
			db.insert("note_table", null, values);
		}
	}

	private static String value(HashMap<String, String> item, String tag) {
		String s = item.get(tag);
		return s == null ? "" : s;
	}

	private static int toInt(String s) {
		try {
			return Math.max(0, (int) Double.parseDouble(s));
		} catch (Exception ex) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Publishes the whole-number percentage only when it changes; returns the value now shown.
	 */
	private int publish(int done, int total, int percentageCurrent) {
		int percentage = done * 100 / total;
		if (percentage != percentageCurrent)
			this.publishProgress(percentage);
		return percentage;
	}

	@Override
	protected void onPreExecute() {
		// IMPORTING from the start, so the holder reports the import as in progress at once.
		this.importCollectionStatus = ImportCollection.ImportCollectionStatus.IMPORTING;
		if (this.importCollectionObserver != null) {
			this.importCollectionObserver.onImportCollectionStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (this.importCollectionObserver != null && values != null && values.length > 0) {
			this.importCollectionObserver.onProgress(this.importCollectionStatus, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// As ArchiveCollectionTask: a cancelled run reaches FINISHED here and reports nothing.
		this.importCollectionStatus = ImportCollection.ImportCollectionStatus.FINISHED;
		this.importCollectionObserver = null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		this.importCollectionStatus = ImportCollection.ImportCollectionStatus.FINISHED;
		// A failure is reported as onImportCollectionDone(false), whose screens show the failed text.
		if (this.importCollectionObserver != null && result != null) {
			this.importCollectionObserver.onImportCollectionDone(result);
		}
	}

	ImportCollection.ImportCollectionStatus getImportCollectionStatus() {
		return this.importCollectionStatus;
	}

	boolean isRestore() {
		return this.bIsRestore;
	}

	public void setImportCollectionObservable(ImportCollection.ImportCollectionObservable importCollectionObservable) {
		this.importCollectionObserver = importCollectionObservable;
	}
}
