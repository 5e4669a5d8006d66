/*
 * Models one row of object_table: catalog and sublevel names and references, five picture slots,
 * twenty text parameters and two one-letter flags, plus a CollectionBean attached after loading
 * and never stored with the row. Static queries build SQL WHERE clauses by concatenation, pass
 * caller references through escapeQuotes, run them with CREATOR.fetch on MbcApplication._db, then
 * give each result its CollectionBean or an all-zero one. Picture methods keep the slots filled
 * from the first down, copy or delete files under the current picture folder, and call persist().
 * Counter methods read MbcApplication._CurrentManagementMode to pick the index passed to
 * CollectionBean.changeCollection.
 */
package com.calmenia.mbc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.calmenia.mbc.R;
import com.calmenia.mbc.db.CreatorDB;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows arrive through the Cursor constructor, parcels through the Parcel constructor, and writes
 * leave through write(ContentValues); these three and writeToParcel list the same fields and must
 * be changed together when a column is added.
 */
public class ObjectBean extends PersistentBean implements Parcelable {

	/**
	 * Together with catalogReference it names the folder holding the object's pictures and filters
	 * the sublevel queries below; it is also half of the pair matched against notes in
	 * fetchSearchResult.
	 */
	public String sublevelReference;
	public String sublevelName;
	public String catalogReference;
	public String catalogName;
	/**
	 * Key that links the object to its CollectionBean through object_reference and to notes; it is
	 * also part of every personal picture name built in addPicture.
	 */
	public String reference;
	public String name;
	/**
	 * First of five picture slots; checkAllPictures and removePicture shift later names up to fill
	 * a gap, and addPicture fills the first empty slot.
	 */
	public String picture_filename;
	public String description;
	/**
	 * param_01 to param_10 can join the text search, each switched on by its entry in the
	 * use_for_search_menu resource array; param_11 to param_20 are only stored, parcelled and
	 * loaded.
	 */
	public String param_01;
	public String param_02;
	public String param_03;
	public String param_04;
	public String param_05;
	public String param_06;
	public String param_07;
	public String param_08;
	public String param_09;
	public String param_10;
	public String param_11;
	public String param_12;
	public String param_13;
	public String param_14;
	public String param_15;
	public String param_16;
	public String param_17;
	public String param_18;
	public String param_19;
	public String param_20;
	public String picture_filename_2;
	public String picture_filename_3;
	public String picture_filename_4;
	public String picture_filename_5;
	public String isObjectPerso; // 'P' pour un objet perso
	public String isObjectFavorite; // 'Y' pour un favori

	/**
	 * Not written by write() or writeToParcel, and left null by the Parcel and Cursor
	 * constructors; the static fetch methods fill it, and the add and remove counter methods
	 * dereference it, so an object built another way needs it set before those calls.
	 */
	public CollectionBean collection;

	/**
	 * One object serves as the Parcelable creator and as the row factory for CREATOR.fetch and
	 * CREATOR.delete; its table name has to stay the same as getTableName below.
	 */
	public static final CreatorDB<ObjectBean> CREATOR = new CreatorDB<ObjectBean>() {

		@Override
		public ObjectBean createFromParcel(final Parcel source) {
			return new ObjectBean(source);
		}

		@Override
		public ObjectBean[] newArray(final int size) {
			return new ObjectBean[size];
		}

		@Override
		public ObjectBean createFromCursor(final Cursor cursor) {
			return new ObjectBean(cursor);
		}

		@Override
		public String getTableName() {
			return "object_table";
		}

	};

	// Doubles the single quotes so the value can sit inside an SQL string literal
	private static String escapeQuotes(final String value) {
		// For example O'Neil becomes O''Neil, so object_reference='O''Neil' reads as one literal;
		// null is returned unchanged.
		return (value == null) ? null : value.replace("'", "''");
	}

	// Drops missing pictures and shifts the following ones up
	public void checkAllPictures() {

		// Slots are checked from the fifth back to the first, so a name shifted up into a gap has
		// already passed its own check. Empty slots also fail and just move empty values. Example:
		// [a, missing, c, "", ""] keeps slots 5 to 3, then slot 2 fails and takes c, giving [a, c,
		// "", "", ""].
		if (!checkPicture(picture_filename_5))
			picture_filename_5 = "";
		if (!checkPicture(picture_filename_4)) {
			picture_filename_4 = picture_filename_5;
			picture_filename_5 = "";
		}
		if (!checkPicture(picture_filename_3)) {
			picture_filename_3 = picture_filename_4;
			picture_filename_4 = picture_filename_5;
			picture_filename_5 = "";
		}
		if (!checkPicture(picture_filename_2)) {
			picture_filename_2 = picture_filename_3;
			picture_filename_3 = picture_filename_4;
			picture_filename_4 = picture_filename_5;
			picture_filename_5 = "";
		}
		if (!checkPicture(picture_filename)) {
			picture_filename = picture_filename_2;
			picture_filename_2 = picture_filename_3;
			picture_filename_3 = picture_filename_4;
			picture_filename_4 = picture_filename_5;
			picture_filename_5 = "";
		}
		// persist() runs even when no slot changed, so every call writes the row.
		persist();

	}

	/**
	 * Returns true only when the name is non-empty and the file exists; any exception is turned
	 * into false, which makes checkAllPictures drop that slot.
	 */
	private boolean checkPicture(String pictureName) {

		try {

			if ((pictureName != null) && (pictureName.length() != 0)) {
				File fp = null;
				// A name containing the personal-catalog prefix is looked up under
				// folder_catalog_perso, any other under folder_catalog; both paths end in
				// catalogReference/sublevelReference, the layout addPicture writes to.
				if (pictureName.contains(MbcApplication.getAppContext().getString(R.string.prefix_catalog_perso))) {
					fp = new File(MbcApplication.getCurrentPictureFolder()
							+ "/"
							+ MbcApplication.getAppContext().getString(
									R.string.folder_catalog_perso) + "/"
							+ catalogReference + "/" + sublevelReference);
				} else {
					fp = new File(MbcApplication.getCurrentPictureFolder()
							+ "/"
							+ MbcApplication.getAppContext().getString(
									R.string.folder_catalog) + "/"
							+ catalogReference + "/" + sublevelReference);
				}
				File picture = new File(fp, pictureName);
				return (picture.exists());
			} else
				return false;

		} catch (Exception exc) {
			return false;
		}

	}

	/**
	 * Only the first slot equal to pictureName is cleared, later slots moving up one; with an
	 * empty or null name, or one in no slot, nothing changes and false is returned. Example:
	 * removing c from [a, b, c, d, ""] gives [a, b, d, "", ""].
	 */
	public boolean removePicture(final Context context, final String pictureName) {

		if ((pictureName != null) && (pictureName.length() != 0)) {
			if (pictureName.equals(picture_filename)) {
				picture_filename = picture_filename_2;
				picture_filename_2 = picture_filename_3;
				picture_filename_3 = picture_filename_4;
				picture_filename_4 = picture_filename_5;
				picture_filename_5 = "";
			} else if (pictureName.equals(picture_filename_2)) {
				picture_filename_2 = picture_filename_3;
				picture_filename_3 = picture_filename_4;
				picture_filename_4 = picture_filename_5;
				picture_filename_5 = "";
			} else if (pictureName.equals(picture_filename_3)) {
				picture_filename_3 = picture_filename_4;
				picture_filename_4 = picture_filename_5;
				picture_filename_5 = "";
			} else if (pictureName.equals(picture_filename_4)) {
				picture_filename_4 = picture_filename_5;
				picture_filename_5 = "";
			} else if (pictureName.equals(picture_filename_5)) {
				picture_filename_5 = "";
			} else {
				return false;
			}
			// The file is always looked for in the personal folder whatever prefix the name has; a
			// failed delete is only logged, and the slots are still changed, persisted and true
			// returned.
			File fp = new File(MbcApplication.getCurrentPictureFolder()
					+ "/"
					+ context.getString(R.string.folder_catalog_perso)
					+ "/" + catalogReference + "/" + sublevelReference);
			File picture = new File(fp, pictureName);
			if (!picture.delete()) {
				Log.v("MBC",
						"Cannot delete " + picture.getAbsolutePath());
			}
			persist();
			return true;
		}
		return false;

	}

	/**
	 * Copies the picture at subpath into the personal folder as a re-encoded JPEG and records its
	 * name in the first empty slot; it returns false with no new file and no persist when the path
	 * is empty, missing or not a picture per Utils.isPicture, or when all five slots are full.
	 */
	public boolean addPicture(final Context context, final String subpath) {

		if ((subpath == null) || (subpath.length() == 0)) {
			return false;
		}
		File pictureToCopy = new File(subpath);
		if (!pictureToCopy.exists()) {
			return false;
		}
		if (!Utils.isPicture(pictureToCopy)) {
			return false;
		}
		File fp = new File(MbcApplication.getCurrentPictureFolder() + "/"
				+ context.getString(R.string.folder_catalog_perso) + "/"
				+ catalogReference + "/" + sublevelReference);
		// Names take the form prefix + reference + "_N.jpg" with N starting at 1; the loop moves N
		// past every existing file, so with _1 and _2 already on disk the new picture becomes _3.
		String newFileName = context.getString(R.string.prefix_catalog_perso)
				+ reference + "_1" + ".jpg";
		File newPicture = new File(fp, newFileName);
		int cpt = 1;
		// Find the first free file name
		while (newPicture.exists()) {
			cpt++;
			newFileName = context.getString(R.string.prefix_catalog_perso)
					+ reference + "_" + cpt + ".jpg";
			newPicture = new File(fp, newFileName);
		}

		// The slot is claimed before the file is written, so the catch block below has to give it
		// back if writing fails.
		if ((picture_filename == null) || (picture_filename.length() == 0)) {
			picture_filename = newFileName;
		} else if ((picture_filename_2 == null)
				|| (picture_filename_2.length() == 0)) {
			picture_filename_2 = newFileName;
		} else if ((picture_filename_3 == null)
				|| (picture_filename_3.length() == 0)) {
			picture_filename_3 = newFileName;
		} else if ((picture_filename_4 == null)
				|| (picture_filename_4.length() == 0)) {
			picture_filename_4 = newFileName;
		} else if ((picture_filename_5 == null)
				|| (picture_filename_5.length() == 0)) {
			picture_filename_5 = newFileName;
		} else {
			return false;
		}

		// A failed mkdirs is only logged; the FileOutputStream below then fails, which leads to
		// the catch that undoes the slot.
		try {
			if (!fp.exists()) {
				if (!fp.mkdirs()) {
					Log.v("MBC",
							"Cannot create " + fp.getAbsolutePath());
				}
			}
			// The source is decoded through Utils.decodeSampledBitmapFromFile with 400 and 400,
			// then saved as JPEG at quality 75, so the stored file is a new encoding, not a byte
			// copy.
			Bitmap bitmap = Utils.decodeSampledBitmapFromFile(
					pictureToCopy.getPath(), 400, 400);

			FileOutputStream out = new FileOutputStream(newPicture);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
				out.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws; the
				// exception still reaches the outer catch.
				out.close();
			}

			bitmap.recycle();
		} catch (Exception e) {
			// Clears whichever slot received newFileName and returns false without calling
			// persist(), so the in-memory slots are back to their earlier values.
			e.printStackTrace();
			if (newFileName.equals(picture_filename)) {
				picture_filename = "";
			} else if (newFileName.equals(picture_filename_2)) {
				picture_filename_2 = "";
			} else if (newFileName.equals(picture_filename_3)) {
				picture_filename_3 = "";
			} else if (newFileName.equals(picture_filename_4)) {
				picture_filename_4 = "";
			} else if (newFileName.equals(picture_filename_5)) {
				picture_filename_5 = "";
			}
			return false;
		}
		// persist() is reached only on the success path.
		persist();
		return true;

	}

	/**
	 * Loads every object sorted by the object_sort_order resource, then every CollectionBean once,
	 * and pairs them in memory instead of issuing one collection query per object.
	 */
	public static ArrayList<ObjectBean> fetchAll() {
		
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db,
				null,
				null,
				MbcApplication.getAppContext().getString(
						com.calmenia.mbc.R.string.object_sort_order));

		// Retrieve all collections
		final ArrayList<CollectionBean> collectionBeanList = CollectionBean
				.fetchAll();
		boolean found = false;
		// found is reset for each object; the inner scan stops at the first collection with the
		// same object reference, so matching uses the reference alone, not the sublevel or
		// catalog.
		for (ObjectBean o : result) {
			found = false;

			for (CollectionBean c : collectionBeanList) {
				if (c.object_reference.equals(o.reference)) {
					o.collection = c;
					found = true;
					break;
				}
			}

			// Objects with no collection row get a new all-zero CollectionBean built from their
			// own references, so callers can read counters without a null check.
			if (!found) {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}

		}
		return result;

	}

	/**
	 * Counts by loading every row flagged 'P' and taking the list size.
	 */
	public static int countPersonalObjects() {
		return CREATOR
				.fetch(MbcApplication._db,
						"object_is_object_perso='P'", null, null).size();
	}

	/**
	 * True when at least one row has both references; both values are quote-escaped before
	 * concatenation.
	 */
	public static boolean hasObjectAndSublevelReference(
			final String csublevelreference, final String creference) {
		return (CREATOR.fetch(
				MbcApplication._db,
				"object_reference='" + escapeQuotes(creference)
						+ "' AND object_sublevel_reference='"
						+ escapeQuotes(csublevelreference) + "'", null, null).size() > 0);
	}

	/**
	 * No sort order is passed, so rows come in the database's default order; each result issues
	 * its own CollectionBean query and takes the first collection returned.
	 */
	public static ArrayList<ObjectBean> fetchFromObjectReference(
			final String reference) {
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db, "object_reference='" + escapeQuotes(reference) + "'",
				null, null);
		for (ObjectBean o : result) {
			final ArrayList<CollectionBean> collectionBeanList = CollectionBean
					.fetchFromObjectReference(o.reference);
			if (!collectionBeanList.isEmpty()) {
				o.collection = collectionBeanList.get(0);
			} else {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}
		}
		return result;
	}

	/**
	 * Same pairing as fetchAll, but objects and collections are both limited to one sublevel, two
	 * queries in total.
	 */
	public static ArrayList<ObjectBean> fetchFromSublevelReference(
			final String reference) {
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db,
				"object_sublevel_reference='" + escapeQuotes(reference) + "'", null,
				MbcApplication.getAppContext().getString(
						com.calmenia.mbc.R.string.object_sort_order));

		// Retrieve all collections for this sublevel
		final ArrayList<CollectionBean> collectionBeanList = CollectionBean
				.fetchFromSublevelReference(reference);
		boolean found = false;
		for (ObjectBean o : result) {
			found = false;

			for (CollectionBean c : collectionBeanList) {
				if (c.object_reference.equals(o.reference)) {
					o.collection = c;
					found = true;
					break;
				}
			}

			if (!found) {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}

		}
		return result;
	}

	public static ArrayList<ObjectBean> fetchFromSublevelReference(
			final String reference, final ViewMode viewMode) {

		// CATALOGS shows every object of the sublevel; any other mode keeps only objects whose
		// reference is in the list CollectionBean returns for that mode.
		if (viewMode == ViewMode.CATALOGS) {

			return fetchFromSublevelReference(reference);

		} else {

			final ArrayList<ObjectBean> result = CREATOR
					.fetch(MbcApplication._db,
							"object_sublevel_reference='" + escapeQuotes(reference) + "'",
							null,
							MbcApplication.getAppContext().getString(
									com.calmenia.mbc.R.string.object_sort_order));

			// Remove objects not wanted in this viewMode
			final ArrayList<String> collectionBeanList = CollectionBean
					.fetchAllFromSublevelReferenceForViewMode(viewMode,
							reference);

			// Walking from the end lets result.remove(i) run without skipping items: with three
			// results, removing index 1 leaves index 0 untouched for the next step.
			for (int i = (result.size() - 1); i >= 0; i--) {

				boolean found = false;
				final String currRef = result.get(i).reference;

				// A linear scan of the kept references for each object, so cost grows with objects
				// times kept references.
				for (String c : collectionBeanList) {

					if (c.equals(currRef)) {
						found = true;
						break;
					}

				}

				if (!found) {
					result.remove(i);
				}

			}

			// Collections for the whole sublevel are matched after filtering, exactly as in
			// fetchAll, so only kept objects receive one.
			final ArrayList<CollectionBean> collectionBeanList2 = CollectionBean
					.fetchFromSublevelReference(reference);
			boolean found = false;
			for (ObjectBean o : result) {

				found = false;

				for (CollectionBean c : collectionBeanList2) {

					if (c.object_reference.equals(o.reference)) {
						o.collection = c;
						found = true;
						break;
					}

				}

				if (!found) {
					o.collection = new CollectionBean(o.reference,
							o.sublevelReference, o.catalogReference, 0, 0, 0,
							0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
				}

			}

			return result;
		}
	}

	/**
	 * Same pairing as fetchAll, with objects and collections both limited to one catalog.
	 */
	public static ArrayList<ObjectBean> fetchFromCatalogReference(
			final String reference) {
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db, "object_catalog_reference='" + escapeQuotes(reference)
						+ "'", null, MbcApplication.getAppContext().getString(
						com.calmenia.mbc.R.string.object_sort_order));
		// Retrieve all collections for this catalog
		final ArrayList<CollectionBean> collectionBeanList = CollectionBean
				.fetchFromCatalogReference(reference);
		boolean found = false;
		for (ObjectBean o : result) {
			found = false;

			for (CollectionBean c : collectionBeanList) {
				if (c.object_reference.equals(o.reference)) {
					o.collection = c;
					found = true;
					break;
				}
			}

			if (!found) {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}

		}
		return result;
	}

	/**
	 * currentCatalogRef must not be null since its length is read; an empty string searches
	 * favorites across every catalog.
	 */
	public static ArrayList<ObjectBean> fetchSearchAllFavorites(
			final String currentCatalogRef) {

		String whereClause = null;

		if (currentCatalogRef.length() != 0) {
			whereClause = "object_is_object_favorite='Y' AND object_catalog_reference='"
					+ escapeQuotes(currentCatalogRef) + "'";
		} else {
			whereClause = "object_is_object_favorite='Y'";
		}

		// Results are grouped by catalog name then sublevel name, compared in lower case, before
		// the resource sort order; each result then issues its own collection query as in
		// fetchFromObjectReference.
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db, whereClause, null,
				"lower(object_catalog_name) ASC, lower(object_sublevel_name) ASC,"
						+ MbcApplication.getAppContext().getString(
								com.calmenia.mbc.R.string.object_sort_order));
		for (ObjectBean o : result) {
			final ArrayList<CollectionBean> collectionBeanList = CollectionBean
					.fetchFromObjectReference(o.reference);
			if (!collectionBeanList.isEmpty()) {
				o.collection = collectionBeanList.get(0);
			} else {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}
		}
		return result;
	}

	/**
	 * All three arguments must be non-null. The clause has the shape ((text matches) AND catalog
	 * filter AND sublevel filter) OR (object and sublevel pair IN notes whose description matches
	 * under the same filters), so an object is found by its own text or by one of its notes.
	 */
	public static ArrayList<ObjectBean> fetchSearchResult(
			final String searchTextRaw, final String inCatalogReference,
			final String inSublevelReference) {

		// Lower case and accents removed, as done on the columns in SQL
		String searchText = null;
		// Lower-casing and quote doubling come first, then the same thirteen accent replacements
		// the SQL applies to each column, so both sides compare in one form: "Crème" becomes
		// "creme".
		searchText = searchTextRaw.toLowerCase(Locale.getDefault())
				.replace("'", "''");
		searchText = searchText.replace("\u00eb", "e");
		searchText = searchText.replace("\u00e9", "e");
		searchText = searchText.replace("\u00ea", "e");
		searchText = searchText.replace("\u00e8", "e");
		searchText = searchText.replace("\u00e2", "a");
		searchText = searchText.replace("\u00e0", "a");
		searchText = searchText.replace("\u00e4", "a");
		searchText = searchText.replace("\u00f9", "u");
		searchText = searchText.replace("\u00fc", "u");
		searchText = searchText.replace("\u00ef", "i");
		searchText = searchText.replace("\u00ee", "i");
		searchText = searchText.replace("\u00f4", "o");
		searchText = searchText.replace("\u00e7", "c");

		// Logs the normalized search text at verbose level under the MBC tag.
		Log.v("MBC", "searchWord = " + searchText);

		// Name, description and sublevel name are always searched; each LIKE wraps the text in %
		// so it matches anywhere in the column.
		String whereClause = "((replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_name),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
				+ searchText + "%'";
		whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_description),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
				+ searchText + "%'";
		whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_sublevel_name),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
				+ searchText + "%'";

		// Entries 0 to 9 of use_for_search_menu switch param_01 to param_10 on when they equal
		// exactly "YES"; the array needs at least ten entries or these index reads throw.
		final String[] useForSearchMenu = MbcApplication.getAppContext()
				.getResources()
				.getStringArray(R.array.use_for_search_menu);

		if (useForSearchMenu[0].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_01),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[1].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_02),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[2].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_03),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[3].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_04),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[4].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_05),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[5].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_06),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[6].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_07),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[7].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_08),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[8].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_09),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}
		if (useForSearchMenu[9].equals("YES")) {
			whereClause += " OR replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(object_param_10),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
					+ searchText + "%'";
		}

		// Closes the OR group so the catalog and sublevel filters below apply to all text matches
		// together.
		whereClause += ") ";

		// An empty reference means no filter at that level; a non-empty one is quote-escaped.
		if (!inCatalogReference.isEmpty()) {
			whereClause += " AND object_catalog_reference='"
					+ escapeQuotes(inCatalogReference) + "'";
		}
		if (!inSublevelReference.isEmpty()) {
			whereClause += " AND object_sublevel_reference='"
					+ escapeQuotes(inSublevelReference) + "'";
		}

		// Closes the object branch; the note branch appended next is joined to it with OR.
		whereClause += ") ";

		// Ajoute aussi les réponses provenant de notes
		whereClause += " OR (object_reference||object_sublevel_reference IN (SELECT note_object_reference||note_sublevel_reference FROM note_table WHERE";
		whereClause += " ( replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(note_description),'\u00eb','e'),'\u00e9','e'),'\u00ea','e'),'\u00e8','e'),'\u00e2','a'),'\u00e0','a'),'\u00e4','a'),'\u00f9','u'),'\u00fc','u'),'\u00ef','i'),'\u00ee','i'),'\u00f4','o'),'\u00e7','c') LIKE '%"
				+ searchText + "%' ";

		// The note branch repeats the catalog and sublevel filters on note columns, since the
		// object-side filters sit inside the other OR branch and do not reach it.
		if (!inCatalogReference.isEmpty()) {
			whereClause += " AND note_catalog_reference='" + escapeQuotes(inCatalogReference)
					+ "'";
		}
		if (!inSublevelReference.isEmpty()) {
			whereClause += " AND note_sublevel_reference='"
					+ escapeQuotes(inSublevelReference) + "'";
		}

		// Notes with no object reference are left out of the subquery.
		whereClause += " AND note_object_reference NOT NULL";

		// These three closings end, in order, the note condition group, the IN subquery and the OR
		// branch.
		whereClause += ") ";
		whereClause += ") ";
		whereClause += ") ";

		// Same ordering as fetchSearchAllFavorites, and one collection query per result.
		final ArrayList<ObjectBean> result = CREATOR.fetch(
				MbcApplication._db, whereClause, null,
				"lower(object_catalog_name) ASC, lower(object_sublevel_name) ASC,"
						+ MbcApplication.getAppContext().getString(
								com.calmenia.mbc.R.string.object_sort_order));

		for (ObjectBean o : result) {
			final ArrayList<CollectionBean> collectionBeanList = CollectionBean
					.fetchFromObjectReference(o.reference);
			if (!collectionBeanList.isEmpty()) {
				o.collection = collectionBeanList.get(0);
			} else {
				o.collection = new CollectionBean(o.reference,
						o.sublevelReference, o.catalogReference, 0, 0, 0, 0, 0,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0, 0.0, 0.0);
			}
		}

		return result;
	}

	// Add and remove in the collection for the current management mode from here on.
	public void addCollectionState1() {
		// Each state n of a mode maps to an index: COLLECTION uses 4 to 7, TO_BUY 8 to 11, TO_SOLD
		// 12 to 15, TO_EXCHANGE 16 to 19, so state 1 passes 4, 8, 12 or 16 with a delta of 1. Any
		// other mode changes nothing.
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 4);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 8);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 12);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 16);
		}
	}

	/**
	 * Same mapping with offset 1: addCollectionState2 in TO_BUY passes 8 + 1 = 9.
	 */
	public void addCollectionState2() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 5);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 9);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 13);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 17);
		}
	}

	/**
	 * Offset 2: in TO_SOLD this passes 12 + 2 = 14.
	 */
	public void addCollectionState3() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 6);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 10);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 14);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 18);
		}
	}

	/**
	 * Offset 3, the last index of each range: 7, 11, 15 or 19.
	 */
	public void addCollectionState4() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 7);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 11);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 15);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, 1, 19);
		}
	}

	/**
	 * A delta of -1 is sent only when the counter for that mode and state is above zero; when it
	 * is zero the later branches test other modes, so nothing is sent.
	 */
	public void removeCollectionState1() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION
				&& collection.collection_nb_t1 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 4);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY
				&& collection.to_buy_nb_t1 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 8);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD
				&& collection.to_sold_nb_t1 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 12);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE
				&& collection.to_exchange_nb_t1 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 16);
		}
	}

	/**
	 * Same guard for state 2, with indexes 5, 9, 13 and 17.
	 */
	public void removeCollectionState2() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION
				&& collection.collection_nb_t2 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 5);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY
				&& collection.to_buy_nb_t2 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 9);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD
				&& collection.to_sold_nb_t2 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 13);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE
				&& collection.to_exchange_nb_t2 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 17);
		}
	}

	/**
	 * Same guard for state 3, with indexes 6, 10, 14 and 18.
	 */
	public void removeCollectionState3() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION
				&& collection.collection_nb_t3 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 6);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY
				&& collection.to_buy_nb_t3 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 10);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD
				&& collection.to_sold_nb_t3 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 14);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE
				&& collection.to_exchange_nb_t3 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 18);
		}
	}

	/**
	 * Same guard for state 4, with indexes 7, 11, 15 and 19.
	 */
	public void removeCollectionState4() {
		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION
				&& collection.collection_nb_t4 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 7);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY
				&& collection.to_buy_nb_t4 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 11);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD
				&& collection.to_sold_nb_t4 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 15);
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE
				&& collection.to_exchange_nb_t4 > 0) {
			collection.changeCollection(reference, sublevelReference,
					catalogReference, -1, 19);
		}
	}

	/**
	 * For the current mode, sends -1000 for each state whose counter is above zero and skips the
	 * zero ones; counters of other modes are not touched.
	 */
	public void removeAllCollection() {

		if (MbcApplication._CurrentManagementMode == ViewMode.COLLECTION) {
			if (collection.collection_nb_t1 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 4);
			}

			if (collection.collection_nb_t2 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 5);
			}

			if (collection.collection_nb_t3 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 6);
			}

			if (collection.collection_nb_t4 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 7);
			}
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_BUY) {

			if (collection.to_buy_nb_t1 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 8);
			}

			if (collection.to_buy_nb_t2 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 9);
			}

			if (collection.to_buy_nb_t3 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 10);
			}

			if (collection.to_buy_nb_t4 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 11);
			}
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_SOLD) {

			if (collection.to_sold_nb_t1 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 12);
			}

			if (collection.to_sold_nb_t2 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 13);
			}

			if (collection.to_sold_nb_t3 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 14);
			}

			if (collection.to_sold_nb_t4 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 15);
			}
		} else if (MbcApplication._CurrentManagementMode == ViewMode.TO_EXCHANGE) {

			if (collection.to_exchange_nb_t1 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 16);
			}

			if (collection.to_exchange_nb_t2 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 17);
			}

			if (collection.to_exchange_nb_t3 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 18);
			}

			if (collection.to_exchange_nb_t4 > 0) {
				collection.changeCollection(reference, sublevelReference,
						catalogReference, -1000, 19);
			}

		}
	}

	/**
	 * Deletes the given rows through CREATOR on the shared MbcApplication._db connection.
	 */
	public static void delete(final ArrayList<ObjectBean> objects) {

		CREATOR.delete(MbcApplication._db, objects);

	}

	/* Objet Java basique */

	@Override
	protected String getTableName() {
		// Must return the same name as CREATOR.getTableName, since fetches and deletes go through
		// CREATOR while this override serves PersistentBean.
		return "object_table";
	}

	/**
	 * Takes collection between param_20 and picture_filename_2, unlike the field order, and leaves
	 * _id unset; positional callers must follow this order.
	 */
	public ObjectBean(final String sublevelReference,
			final String sublevelName, final String catalogReference,
			final String catalogName, final String reference,
			final String name, final String picture_filename,
			final String description, final String param_01,
			final String param_02, final String param_03,
			final String param_04, final String param_05,
			final String param_06, final String param_07,
			final String param_08, final String param_09,
			final String param_10, final String param_11,
			final String param_12, final String param_13,
			final String param_14, final String param_15,
			final String param_16, final String param_17,
			final String param_18, final String param_19,
			final String param_20, final CollectionBean collection,
			final String picture_filename_2, final String picture_filename_3,
			final String picture_filename_4, final String picture_filename_5,
			final String isObjectPerso, final String isObjectFavorite) {

		this.sublevelReference = sublevelReference;
		this.sublevelName = sublevelName;
		this.catalogReference = catalogReference;
		this.catalogName = catalogName;
		this.reference = reference;
		this.name = name;
		this.picture_filename = picture_filename;
		this.description = description;
		this.param_01 = param_01;
		this.param_02 = param_02;
		this.param_03 = param_03;
		this.param_04 = param_04;
		this.param_05 = param_05;
		this.param_06 = param_06;
		this.param_07 = param_07;
		this.param_08 = param_08;
		this.param_09 = param_09;
		this.param_10 = param_10;
		this.param_11 = param_11;
		this.param_12 = param_12;
		this.param_13 = param_13;
		this.param_14 = param_14;
		this.param_15 = param_15;
		this.param_16 = param_16;
		this.param_17 = param_17;
		this.param_18 = param_18;
		this.param_19 = param_19;
		this.param_20 = param_20;
		this.collection = collection;
		this.picture_filename_2 = picture_filename_2;
		this.picture_filename_3 = picture_filename_3;
		this.picture_filename_4 = picture_filename_4;
		this.picture_filename_5 = picture_filename_5;
		this.isObjectPerso = isObjectPerso;
		this.isObjectFavorite = isObjectFavorite;

	}

	/* Objet Parcelable */

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, _id first; collection is not in the parcel
	 * and stays null.
	 */
	public ObjectBean(final Parcel in) {

		_id = in.readLong();
		sublevelReference = in.readString();
		sublevelName = in.readString();
		catalogReference = in.readString();
		catalogName = in.readString();
		reference = in.readString();
		name = in.readString();
		picture_filename = in.readString();
		description = in.readString();
		param_01 = in.readString();
		param_02 = in.readString();
		param_03 = in.readString();
		param_04 = in.readString();
		param_05 = in.readString();
		param_06 = in.readString();
		param_07 = in.readString();
		param_08 = in.readString();
		param_09 = in.readString();
		param_10 = in.readString();
		param_11 = in.readString();
		param_12 = in.readString();
		param_13 = in.readString();
		param_14 = in.readString();
		param_15 = in.readString();
		param_16 = in.readString();
		param_17 = in.readString();
		param_18 = in.readString();
		param_19 = in.readString();
		param_20 = in.readString();
		picture_filename_2 = in.readString();
		picture_filename_3 = in.readString();
		picture_filename_4 = in.readString();
		picture_filename_5 = in.readString();
		isObjectPerso = in.readString();
		isObjectFavorite = in.readString();
	}

	/* Util sur curseur des requêtes */

	public ObjectBean(final Cursor c) {

		// Column indexes follow the table layout, not field order: 0 is _id, 1 is
		// object_reference, 2 to 5 the sublevel and catalog references and names, 6 the name, up
		// to 34 for the favorite flag.
		_id = c.getLong(0);
		sublevelReference = c.getString(2);
		sublevelName = c.getString(3);
		catalogReference = c.getString(4);
		catalogName = c.getString(5);
		reference = c.getString(1);
		name = c.getString(6);
		picture_filename = c.getString(7);
		description = c.getString(8);
		param_01 = c.getString(9);
		param_02 = c.getString(10);
		param_03 = c.getString(11);
		param_04 = c.getString(12);
		param_05 = c.getString(13);
		param_06 = c.getString(14);
		param_07 = c.getString(15);
		param_08 = c.getString(16);
		param_09 = c.getString(17);
		param_10 = c.getString(18);
		param_11 = c.getString(19);
		param_12 = c.getString(20);
		param_13 = c.getString(21);
		param_14 = c.getString(22);
		param_15 = c.getString(23);
		param_16 = c.getString(24);
		param_17 = c.getString(25);
		param_18 = c.getString(26);
		param_19 = c.getString(27);
		param_20 = c.getString(28);
		picture_filename_2 = c.getString(29);
		picture_filename_3 = c.getString(30);
		picture_filename_4 = c.getString(31);
		picture_filename_5 = c.getString(32);
		isObjectPerso = c.getString(33);
		isObjectFavorite = c.getString(34);
	}

	@Override
	protected void write(ContentValues values) {
		// Keys are the same column names used in this class's SQL; _id is written too, and
		// collection is not stored.
		values.put("_id", _id);
		values.put("object_sublevel_reference", sublevelReference);
		values.put("object_sublevel_name", sublevelName);
		values.put("object_catalog_reference", catalogReference);
		values.put("object_catalog_name", catalogName);
		values.put("object_reference", reference);
		values.put("object_name", name);
		values.put("object_picture_filename", picture_filename);
		values.put("object_description", description);
		values.put("object_param_01", param_01);
		values.put("object_param_02", param_02);
		values.put("object_param_03", param_03);
		values.put("object_param_04", param_04);
		values.put("object_param_05", param_05);
		values.put("object_param_06", param_06);
		values.put("object_param_07", param_07);
		values.put("object_param_08", param_08);
		values.put("object_param_09", param_09);
		values.put("object_param_10", param_10);
		values.put("object_param_11", param_11);
		values.put("object_param_12", param_12);
		values.put("object_param_13", param_13);
		values.put("object_param_14", param_14);
		values.put("object_param_15", param_15);
		values.put("object_param_16", param_16);
		values.put("object_param_17", param_17);
		values.put("object_param_18", param_18);
		values.put("object_param_19", param_19);
		values.put("object_param_20", param_20);
		values.put("object_picture_filename_2", picture_filename_2);
		values.put("object_picture_filename_3", picture_filename_3);
		values.put("object_picture_filename_4", picture_filename_4);
		values.put("object_picture_filename_5", picture_filename_5);
		values.put("object_is_object_perso", isObjectPerso);
		values.put("object_is_object_favorite", isObjectFavorite);

	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// This order is the contract the Parcel constructor reads back; adding or moving a field
		// means changing both.
		dest.writeLong(_id);
		dest.writeString(sublevelReference);
		dest.writeString(sublevelName);
		dest.writeString(catalogReference);
		dest.writeString(catalogName);
		dest.writeString(reference);
		dest.writeString(name);
		dest.writeString(picture_filename);
		dest.writeString(description);
		dest.writeString(param_01);
		dest.writeString(param_02);
		dest.writeString(param_03);
		dest.writeString(param_04);
		dest.writeString(param_05);
		dest.writeString(param_06);
		dest.writeString(param_07);
		dest.writeString(param_08);
		dest.writeString(param_09);
		dest.writeString(param_10);
		dest.writeString(param_11);
		dest.writeString(param_12);
		dest.writeString(param_13);
		dest.writeString(param_14);
		dest.writeString(param_15);
		dest.writeString(param_16);
		dest.writeString(param_17);
		dest.writeString(param_18);
		dest.writeString(param_19);
		dest.writeString(param_20);
		dest.writeString(picture_filename_2);
		dest.writeString(picture_filename_3);
		dest.writeString(picture_filename_4);
		dest.writeString(picture_filename_5);
		dest.writeString(isObjectPerso);
		dest.writeString(isObjectFavorite);
	}

}
