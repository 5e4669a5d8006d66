package com.calmenia.mbc.task.catalogParser;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogLoader.CatalogLoaderTask;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a package XML (MBC > CATALOG, SUBLEVELS > SUBLEVEL*, OBJECTS > OBJECT*, the tags that
 * CatalogImportExcelTask writes) and stores the catalog in one transaction. A malformed file rolls
 * the transaction back and gives false, so the database keeps what it had.
 *
 * A new version of an installed reference replaces the catalog row and every row the package
 * brings. Of the old version, the sublevels and objects not marked perso ("P") are removed, while
 * those the user added himself stay: CatalogLoaderTask looks them up after the parse to merge their
 * pictures. Collection counts, notes and favourites the user set stay too, unless the package
 * carries values for the same element; those of sublevels and objects that are gone are removed.
 */
public class PackageParserAndDBUpdate {

    // Tag prefix of each list; in lower case it is also the column prefix of collection_table
    private static final String[] LISTS = {"COLLECTION", "TO_BUY", "TO_SOLD", "TO_EXCHANGE"};
    private static final String[] NOTE_SUFFIXES = {"", "_COLLECTION", "_TO_BUY", "_TO_SOLD", "_TO_EXCHANGE"};
    private static final String[] NOTE_COLUMNS = {"note_description", "note_description_collection", "note_description_to_buy", "note_description_to_sold", "note_description_to_exchange"};
    private static final String[] PARAM_KINDS = {"NAME", "UNIT", "TYPE", "SHOW"};

    private SQLiteDatabase db;
    private AsyncTask<Void, Integer, Boolean> task;
    private int nbObjects;
    private int nbObjectsDone;
    private int lastPercent;
    private String date;

    private final HashMap<String, String> values = new HashMap<String, String>();
    private ContentValues catalogValues;
    private String catalogRef;
    private int nbPictures;
    // What the old version of this reference leaves behind once its own rows are deleted
    private HashSet<String> favorites;
    private HashSet<String> keptSublevels;
    private HashSet<String> keptObjects;
    private HashSet<String> notedObjects;
    private HashMap<String, String> collections;

    /**
     * nbObjects is the number of objects expected; when it is above 0 and the task is a
     * CatalogLoaderTask, the share done is published as step 3 (updating the database) in percent.
     * The stream is closed at the end.
     */
    public boolean parse(InputStream in, int nbObjects, AsyncTask<Void, Integer, Boolean> task) throws Exception {
        this.task = task;
        this.nbObjects = nbObjects;
        nbObjectsDone = 0;
        lastPercent = -1;
        catalogValues = null;
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        db = MbcApplication._db.getWritableDatabase();
        db.beginTransaction();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new PackageHandler());
            if (catalogValues == null) {
                return false;
            }
            finish();
            db.setTransactionSuccessful();
            return true;
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            in.close();
        }
    }

    private class PackageHandler extends DefaultHandler {
        private final StringBuilder text = new StringBuilder();
        private int depth = 0;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if ((depth++ == 0) && !qName.equals("MBC")) {
                throw new SAXException("Not a package: " + qName);
            }
            if (qName.equals("CATALOG") || qName.equals("SUBLEVEL") || qName.equals("OBJECT")) {
                values.clear();
            }
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            depth--;
            if (qName.equals("CATALOG")) {
                writeCatalog();
            } else if (qName.equals("SUBLEVEL")) {
                writeSublevel();
            } else if (qName.equals("OBJECT")) {
                writeObject();
            } else {
                values.put(qName, text.toString().trim());
            }
            text.setLength(0);
        }
    }

    private String get(String tag) {
        String value = values.get(tag);
        return (value == null) ? "" : value;
    }

    // Counts are whole numbers, "" or text count as 0 ("2.0" from a sheet gives 2)
    private static int toInt(String value) {
        try {
            return Math.max(0, (int) Double.parseDouble(value.replace(',', '.')));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String value) {
        try {
            return Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private HashSet<String> selectSet(String sql) {
        HashSet<String> set = new HashSet<String>();
        Cursor cursor = db.rawQuery(sql, new String[]{catalogRef});
        while (cursor.moveToNext()) {
            set.add(cursor.getString(0));
        }
        cursor.close();
        return set;
    }

    private void writeCatalog() throws SAXException {
        catalogRef = get("CATALOG_REF");
        if ((catalogRef.length() == 0) || (catalogValues != null)) {
            throw new SAXException("Missing or second catalog");
        }
        String[] whereArgs = {catalogRef};
        favorites = selectSet("SELECT object_reference FROM object_table WHERE object_catalog_reference=? AND object_is_object_favorite='Y'");

        // The package of a perso catalog is the whole catalog; an official one keeps the user's "P" rows
        boolean isPerso = get("CATALOG_IS_CATALOG_PERSO").equals("P");
        db.delete("catalog_table", "catalog_reference=?", whereArgs);
        db.delete("sublevel_table", "sublevel_catalog_reference=?" + (isPerso ? "" : " AND IFNULL(sublevel_is_sublevel_perso,'')<>'P'"), whereArgs);
        db.delete("object_table", "object_catalog_reference=?" + (isPerso ? "" : " AND IFNULL(object_is_object_perso,'')<>'P'"), whereArgs);
        keptSublevels = selectSet("SELECT sublevel_reference FROM sublevel_table WHERE sublevel_catalog_reference=?");
        keptObjects = selectSet("SELECT object_reference FROM object_table WHERE object_catalog_reference=?");
        notedObjects = selectSet("SELECT note_object_reference FROM note_table WHERE note_catalog_reference=? AND note_object_reference<>''");
        collections = new HashMap<String, String>();
        Cursor cursor = db.rawQuery("SELECT collection_object_reference, collection_sublevel_reference FROM collection_table WHERE collection_catalog_reference=?", whereArgs);
        while (cursor.moveToNext()) {
            collections.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();

        // The row itself is inserted at the end, once the counts are known
        catalogValues = new ContentValues();
        catalogValues.put("catalog_reference", catalogRef);
        catalogValues.put("catalog_name", get("CATALOG_NAME"));
        catalogValues.put("catalog_icon_filename", get("CATALOG_ICON_FILENAME"));
        catalogValues.put("catalog_nb_picture_perso", "0");
        catalogValues.put("catalog_is_catalog_perso", get("CATALOG_IS_CATALOG_PERSO"));
        for (int i = 1; i <= 10; i++) {
            String sNumber = String.format(Locale.US, "%02d", i);
            for (String kind : PARAM_KINDS) {
                catalogValues.put("catalog_param_" + sNumber + "_" + kind.toLowerCase(Locale.US), get("CATALOG_PARAM_" + sNumber + "_" + kind));
            }
        }
        nbPictures = 0;
        writeNote("CATALOG_NOTE", "CATALOG_NOTE", "", "");
    }

    private void writeSublevel() throws SAXException {
        String sReference = get("SUBLEVEL_REF");
        if ((catalogValues == null) || (sReference.length() == 0)) {
            throw new SAXException("Sublevel without catalog or reference");
        }
        if (keptSublevels.contains(sReference)) {
            db.delete("sublevel_table", "sublevel_reference=? AND sublevel_catalog_reference=?", new String[]{sReference, catalogRef});
        }
        int nPictures = toInt(get("SUBLEVEL_NB_PICTURE"));
        nbPictures += nPictures;
        ContentValues sublevel = new ContentValues();
        sublevel.put("sublevel_reference", sReference);
        sublevel.put("sublevel_catalog_reference", catalogRef);
        sublevel.put("sublevel_catalog_name", get("SUBLEVEL_CATALOG_NAME"));
        sublevel.put("sublevel_name", get("SUBLEVEL_NAME"));
        sublevel.put("sublevel_icon_filename", get("SUBLEVEL_ICON_FILENAME"));
        // The sublevel table keeps its counts under the catalog_ column names. finish() counts the
        // objects, so SUBLEVEL_NB_OBJECT is not needed.
        sublevel.put("catalog_nb_picture", String.valueOf(nPictures));
        sublevel.put("catalog_nb_picture_perso", "0");
        sublevel.put("sublevel_is_sublevel_perso", get("SUBLEVEL_IS_SUBLEVEL_PERSO"));
        db.insertOrThrow("sublevel_table", null, sublevel);
        writeNote("SUBLEVEL_NOTE", "SUBLEVEL_NOTE", sReference, "");
    }

    private void writeObject() throws SAXException {
        String sReference = get("OBJ_REF");
        String sSublevelRef = get("OBJ_SUBLEVEL_REF");
        if ((catalogValues == null) || (sReference.length() == 0)) {
            throw new SAXException("Object without catalog or reference");
        }
        String[] whereArgs = {sReference, catalogRef};
        if (keptObjects.contains(sReference)) {
            db.delete("object_table", "object_reference=? AND object_catalog_reference=?", whereArgs);
        }
        ContentValues object = new ContentValues();
        object.put("object_reference", sReference);
        object.put("object_sublevel_reference", sSublevelRef);
        object.put("object_sublevel_name", get("OBJ_SUBLEVEL_NAME"));
        object.put("object_catalog_reference", catalogRef);
        object.put("object_catalog_name", get("OBJ_CATALOG_NAME"));
        object.put("object_name", get("OBJ_NAME"));
        object.put("object_picture_filename", get("OBJ_PICTURE_FILENAME"));
        for (int i = 2; i <= 5; i++) {
            object.put("object_picture_filename_" + i, get("OBJ_PICTURE_FILENAME_" + i));
        }
        object.put("object_description", get("OBJ_DESC"));
        // Params 11 to 20 have no tag and are stored empty
        for (int i = 1; i <= 20; i++) {
            String sNumber = String.format(Locale.US, "%02d", i);
            object.put("object_param_" + sNumber, get("OBJ_PARAM_" + sNumber));
        }
        object.put("object_is_object_perso", get("OBJ_IS_OBJECT_PERSO"));
        String sFavorite = get("OBJECT_FAVORITE");
        if ((sFavorite.length() == 0) && favorites.contains(sReference)) {
            sFavorite = "Y";
        }
        object.put("object_is_object_favorite", sFavorite);
        db.insertOrThrow("object_table", null, object);

        // A collection row only for counts above 0; otherwise the user's row stays, moved with the object
        ContentValues collection = new ContentValues();
        int nTotal = 0;
        for (String list : LISTS) {
            for (int t = 1; t <= 4; t++) {
                int nCount = toInt(get(list + "_T" + t));
                nTotal += nCount;
                collection.put(list.toLowerCase(Locale.US) + "_nb_t" + t, nCount);
            }
        }
        String sOldSublevelRef = collections.get(sReference);
        if (nTotal > 0) {
            for (int i = 0; i < 3; i++) {
                collection.put(LISTS[i].toLowerCase(Locale.US) + "_price", toDouble(get(LISTS[i] + "_PRICE")));
            }
            collection.put("collection_object_reference", sReference);
            collection.put("collection_sublevel_reference", sSublevelRef);
            collection.put("collection_catalog_reference", catalogRef);
            if (sOldSublevelRef != null) {
                db.delete("collection_table", "collection_object_reference=? AND collection_catalog_reference=?", whereArgs);
            }
            db.insertOrThrow("collection_table", null, collection);
        } else if ((sOldSublevelRef != null) && !sOldSublevelRef.equals(sSublevelRef)) {
            ContentValues moved = new ContentValues();
            moved.put("collection_sublevel_reference", sSublevelRef);
            db.update("collection_table", moved, "collection_object_reference=? AND collection_catalog_reference=?", whereArgs);
        }
        if (notedObjects.contains(sReference)) {
            ContentValues moved = new ContentValues();
            moved.put("note_sublevel_reference", sSublevelRef);
            db.update("note_table", moved, "note_object_reference=? AND note_catalog_reference=?", whereArgs);
        }
        writeNote("OBJECT_NOTE_CATALOG", "OBJECT_NOTE", sSublevelRef, sReference);

        nbObjectsDone++;
        if ((nbObjects > 0) && (task instanceof CatalogLoaderTask)) {
            int nPercent = Math.min(100, (nbObjectsDone * 100) / nbObjects);
            if (nPercent != lastPercent) {
                lastPercent = nPercent;
                ((CatalogLoaderTask) task).publish(3, nPercent);
            }
        }
    }

    /**
     * One note row per catalog, sublevel or object, with one description per list. The row is
     * written, replacing the element's note, only when the package has some text for it.
     */
    private void writeNote(String firstTag, String prefix, String sSublevelRef, String sObjectRef) {
        ContentValues note = new ContentValues();
        boolean hasText = false;
        for (int i = 0; i < NOTE_COLUMNS.length; i++) {
            String sText = get((i == 0) ? firstTag : prefix + NOTE_SUFFIXES[i]);
            note.put(NOTE_COLUMNS[i], sText);
            hasText = hasText || (sText.length() > 0);
        }
        if (!hasText) {
            return;
        }
        db.delete("note_table", "note_catalog_reference=? AND note_sublevel_reference=? AND note_object_reference=?", new String[]{catalogRef, sSublevelRef, sObjectRef});
        note.put("note_title", "");
        note.put("note_date", date);
        note.put("note_catalog_reference", catalogRef);
        note.put("note_sublevel_reference", sSublevelRef);
        note.put("note_object_reference", sObjectRef);
        db.insertOrThrow("note_table", null, note);
    }

    /**
     * Counts the objects per sublevel (perso ones kept included), inserts the catalog row and
     * removes the collection rows and notes left by sublevels and objects that are gone.
     */
    private void finish() {
        String[] whereArgs = {catalogRef};
        int nTotalObjects = 0;
        Cursor cursor = db.rawQuery("SELECT object_sublevel_reference, COUNT(*) FROM object_table WHERE object_catalog_reference=? GROUP BY object_sublevel_reference", whereArgs);
        HashMap<String, String> counts = new HashMap<String, String>();
        while (cursor.moveToNext()) {
            counts.put(cursor.getString(0), String.valueOf(cursor.getInt(1)));
            nTotalObjects += cursor.getInt(1);
        }
        cursor.close();
        for (String sSublevelRef : selectSet("SELECT sublevel_reference FROM sublevel_table WHERE sublevel_catalog_reference=?")) {
            ContentValues count = new ContentValues();
            count.put("catalog_nb_object", counts.containsKey(sSublevelRef) ? counts.get(sSublevelRef) : "0");
            db.update("sublevel_table", count, "sublevel_reference=? AND sublevel_catalog_reference=?", new String[]{sSublevelRef, catalogRef});
        }

        catalogValues.put("catalog_nb_object", String.valueOf(nTotalObjects));
        catalogValues.put("catalog_nb_picture", String.valueOf(nbPictures));
        db.insertOrThrow("catalog_table", null, catalogValues);

        String[] cleanArgs = {catalogRef, catalogRef};
        db.execSQL("DELETE FROM collection_table WHERE collection_catalog_reference=? AND collection_object_reference NOT IN "
                + "(SELECT object_reference FROM object_table WHERE object_catalog_reference=?)", cleanArgs);
        db.execSQL("DELETE FROM note_table WHERE note_catalog_reference=? AND note_object_reference<>'' AND note_object_reference NOT IN "
                + "(SELECT object_reference FROM object_table WHERE object_catalog_reference=?)", cleanArgs);
        db.execSQL("DELETE FROM note_table WHERE note_catalog_reference=? AND note_sublevel_reference<>'' AND note_sublevel_reference NOT IN "
                + "(SELECT sublevel_reference FROM sublevel_table WHERE sublevel_catalog_reference=?)", cleanArgs);
    }
}
