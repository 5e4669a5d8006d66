/*
 * Loads a server XML dump of every user's catalogs, sublevels and objects into four local SQLite
 * tables, reading the same file twice. A first pass with parserCounter reads only the NB_* totals
 * under RESULTS, and their sum becomes the denominator for progress reports. A second pass with
 * parser clears the tables and walks the ALL_USERS, CATALOGS, SUBLEVELS and OBJECTS sections, all
 * inside one transaction opened by parse. Each OBJECT's nested USERS list is written back out as
 * an XML string, and readUser adds that object's per-user quantities into shared fields.
 * readObject then folds those quantities into running per-sublevel and per-catalog totals, which
 * go to the *AllUsersBean.UpdateNbObject helpers whenever the reference changes and once more at
 * the end of the OBJECTS section.
 */
package com.calmenia.mbc.task.catalogAllUsersLoader;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogAllUsersBean;
import com.calmenia.mbc.data.SublevelAllUsersBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance drives one file load. The counters and the current catalog and sublevel references
 * are set only in the constructor, so a second parse call on the same instance would start from
 * the values the first one left. Create a new parser for each file.
 */
public class CatalogAllUsersParser {

    /**
     * Passing a null namespace to require matches a tag in any namespace. Namespace processing is
     * switched off on both parsers in any case, so only the tag name is checked.
     */
    private static final String ns = null;
    /**
     * Second-pass parser. It drives every read* method except readCounter, and it is the parser
     * that readText, readInt and skip act on.
     */
    private XmlPullParser parser;
    /**
     * First-pass parser on its own stream over the same file. It is used only by readCounter,
     * readCounterInt and skipCounter, so counting never moves the position of the main parser.
     */
    private XmlPullParser parserCounter;
    /**
     * Assigned only inside parse. removeOldData and every read* method write through it, so they
     * must not be called before parse has run.
     */
    private SQLiteDatabase db;
    /**
     * publish calls are guarded by a null check, but readCounter and every read loop call
     * isCancelled on this task directly. In practice, parsing needs a non-null task.
     */
    private CatalogAllUsersLoaderTask catalogAllUsersLoaderTask;
    /**
     * Totals announced by the file's NB_* elements in the first pass. They stay 0 when an element
     * is absent or its text is not a number.
     */
    private int nbCatalogs;
    private int nbSublevels;
    private int nbObjects;
    private int nbAllUsers;
    /**
     * Running counts of rows actually inserted during the second pass. They are used only to
     * compute progress.
     */
    private int nObjectRead;
    private int nSublevelRead;
    private int nCatalogRead;
    private int nAllUserRead;
    /**
     * nbAllUsers + nbCatalogs + nbSublevels + nbObjects. Every progress publish is skipped while
     * this is 0, which also avoids dividing by zero.
     */
    private int nTAGTotal;

    /**
     * Reference of the catalog whose object quantities are being summed. An empty string means no
     * group is open, and in that state the three catalog sums are always 0.
     */
    private String sCurrentCatalogRef;
    /**
     * Sublevel counterpart of sCurrentCatalogRef. It follows the same empty-means-no-group rule.
     */
    private String sCurrentSublevelRef;
    /**
     * Buy, sold and exchange quantities summed over the consecutive objects of the current
     * catalog. They are flushed and zeroed when the catalog reference changes.
     */
    private int nCurrentNbObjectToBuyInCatalog;
    private int nCurrentNbObjectToSoldInCatalog;
    private int nCurrentNbObjectToExchangeInCatalog;
    /**
     * The same three sums for the current sublevel. They are flushed and zeroed on a sublevel
     * change, independently of the catalog sums.
     */
    private int nCurrentNbObjectToBuyInSublevel;
    private int nCurrentNbObjectToSoldInSublevel;
    private int nCurrentNbObjectToExchangeInSublevel;

    /**
     * Scratch values for the USER element currently inside an OBJECT. readUser resets them at its
     * start and overwrites them for each user.
     */
    private String sPSEUDO;
    private String sEMAIL;
    private String sAVATAR;
    /**
     * Per-object total of the TO_BUY_T1..T4 quantities across all of the object's users.
     * readObject zeroes it and each readUser adds to it.
     */
    private int nNB_OBJECT_TO_BUY = 0;
    private String sTO_BUY_T1;
    private String sTO_BUY_T2;
    private String sTO_BUY_T3;
    private String sTO_BUY_T4;
    private int nNB_OBJECT_TO_SOLD = 0;
    private String sTO_SOLD_T1;
    private String sTO_SOLD_T2;
    private String sTO_SOLD_T3;
    private String sTO_SOLD_T4;
    private int nNB_OBJECT_TO_EXCHANGE = 0;
    private String sTO_EXCHANGE_T1;
    private String sTO_EXCHANGE_T2;
    private String sTO_EXCHANGE_T3;
    private String sTO_EXCHANGE_T4;
    /**
     * Per-object concatenation of "T1".."T4" markers, one marker per user per non-empty quantity
     * tag. readObject resets it to "" for each object.
     */
    private String sTYPE_BUY = "";
    private String sTYPE_SOLD = "";
    private String sTYPE_EXCHANGE = "";
    private String sOBJECT_NOTE_TO_BUY;
    private String sOBJECT_NOTE_TO_SOLD;
    private String sOBJECT_NOTE_TO_EXCHANGE;
    private String sTO_BUY_PRICE;
    private String sTO_SOLD_PRICE;

    /**
     * Creates both pull parsers once. All counters and group references start at 0 or "", which
     * the grouping logic in readObject relies on as its "no group open" state.
     */
    public CatalogAllUsersParser(CatalogAllUsersLoaderTask catalogAllUsersLoaderTask) {
        this.catalogAllUsersLoaderTask = catalogAllUsersLoaderTask;
        this.parser = Xml.newPullParser();
        this.parserCounter = Xml.newPullParser();
        this.nbCatalogs = 0;
        this.nbSublevels = 0;
        this.nbObjects = 0;
        this.nbAllUsers = 0;
        this.nObjectRead = 0;
        this.nSublevelRead = 0;
        this.nCatalogRead = 0;
        this.nAllUserRead = 0;
        this.sCurrentCatalogRef = "";
        this.sCurrentSublevelRef = "";
        this.nCurrentNbObjectToBuyInCatalog = 0;
        this.nCurrentNbObjectToSoldInCatalog = 0;
        this.nCurrentNbObjectToExchangeInCatalog = 0;
        this.nCurrentNbObjectToBuyInSublevel = 0;
        this.nCurrentNbObjectToSoldInSublevel = 0;
        this.nCurrentNbObjectToExchangeInSublevel = 0;
    }

    /**
     * Runs the counting pass, then the load pass. It returns true whenever no exception escapes;
     * I/O, XML and parse errors propagate to the caller instead.
     */
    public boolean parse(String filename) throws XmlPullParserException, IOException {
        // Two separate streams are needed because each pull parser consumes its input. Reading the
        // counts first would otherwise leave nothing for the load pass.
        InputStream counterStream = new FileInputStream(filename);
        InputStream loadStream = new FileInputStream(filename);
        // The database handle is fetched here, before any reading, so the nested read methods can
        // share it through the db field.
        db = MbcApplication._db.getWritableDatabase();
        try {
            parserCounter.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parserCounter.setInput(counterStream, null);
            // Advances past the prolog to the root start tag, so readCounter's require on RESULTS
            // finds the parser where it expects.
            parserCounter.nextTag();

            if (catalogAllUsersLoaderTask != null) {
                // The second argument moves from 23 before counting to 25 after it. Each later
                // publish computes 25 plus a share of 75, so the value continues upward from
                // there.
                catalogAllUsersLoaderTask.publish(4, 23, 0, 0);
            }
            readCounter();
            if (catalogAllUsersLoaderTask != null) {
                catalogAllUsersLoaderTask.publish(4, 25, 0, 0);
            }
            // Worked example: 10 users, 2 catalogs, 8 sublevels and 80 objects give a total of
            // 100.
            nTAGTotal = nbAllUsers + nbCatalogs + nbSublevels + nbObjects;

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(loadStream, null);
            // Positions the load parser on the root start tag for readXML's require.
            parser.nextTag();
            // The deletes and every insert share this transaction. If readXML throws,
            // endTransaction runs without setTransactionSuccessful, so everything rolls back and
            // the previous table contents stay. A cancellation only breaks the loops without
            // throwing, so in that case the deletes and any partial inserts are committed.
            db.beginTransaction();
            try {
                removeOldData();

                readXML();
                // Reached only when removeOldData and readXML return normally. That includes a
                // cancelled run.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }  finally {
            // Both streams are closed even when parsing or a database call throws.
            loadStream.close();
            counterStream.close();
        }
        return true;
    }

    /**
     * Walks the children of the RESULTS root and picks out the four counter elements. Any other
     * element, including the large data sections, is skipped whole, so this pass stays cheap.
     */
    public void readCounter() throws XmlPullParserException, IOException {
        parserCounter.require(XmlPullParser.START_TAG, ns, "RESULTS");
        // The loop ends at RESULTS' end tag. After readCounterInt or skipCounter, the parser sits
        // on the child's end tag, so next() moves on to the following sibling.
        while (parserCounter.next() != XmlPullParser.END_TAG) {
            // Cancellation is checked once per parser event. Breaking leaves the counts read so
            // far, and the rest stay 0.
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            // Whitespace and other non-tag events between children are ignored.
            if (parserCounter.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parserCounter.getName();
            switch (name) {
                case "NB_CATALOGS":
                    // Always passes, since the switch already matched the name. It only re-asserts
                    // that the parser is on the start tag that readCounterInt expects.
                    parserCounter.require(XmlPullParser.START_TAG, ns,  "NB_CATALOGS");
                    nbCatalogs = readCounterInt();
                    break;
                case "NB_SUBLEVELS":
                    parserCounter.require(XmlPullParser.START_TAG, ns,  "NB_SUBLEVELS");
                    nbSublevels = readCounterInt();
                    break;
                case "NB_OBJECTS":
                    parserCounter.require(XmlPullParser.START_TAG, ns,  "NB_OBJECTS");
                    nbObjects = readCounterInt();
                    break;
                case "NB_USERS":
                    parserCounter.require(XmlPullParser.START_TAG, ns,  "NB_USERS");
                    nbAllUsers = readCounterInt();
                    break;
                default:
                    skipCounter();
                    break;
            }
        }
    }

    /**
     * Empties the four target tables. A null where-clause deletes every row. It runs inside
     * parse's transaction, so the rows only disappear for good when that outer transaction is
     * committed.
     */
    public void removeOldData() throws XmlPullParserException, IOException {
        db.delete("catalog_all_users_table", null, null);
        db.delete("sublevel_all_users_table", null, null);
        db.delete("object_all_users_table", null, null);
        db.delete("user_table", null, null);
        // This nested transaction holds no statements. Its outcome is governed by the outer
        // transaction opened in parse.
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Dispatches each top-level section to its reader, in whatever order the sections appear. The
     * progress formulas, however, add the full totals of the sections that precede them in the
     * order users, catalogs, sublevels, objects.
     */
    public void readXML() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "RESULTS");
        // Stops at the RESULTS end tag. Each section reader returns with the parser on that
        // section's end tag, which this next() steps past.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "ALL_USERS":
                    readAllUsers();
                    break;
                case "CATALOGS":
                    readCatalogs();
                    break;
                case "SUBLEVELS":
                    readSublevels();
                    break;
                case "OBJECTS":
                    readObjects();
                    break;
                default:
                    skip();
                    break;
            }
        }
    }

    /**
     * Reads every USER child of ALL_USERS, one row each, and skips any other child element.
     */
    public void readAllUsers() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ALL_USERS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("USER")) {
                readAllUser();
            } else {
                skip();
            }
        }
        // This nested transaction holds no statements. Commit or rollback is decided by parse's
        // outer endTransaction.
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts one user_table row. PSEUDO and EMAIL keep "" when their elements are missing, and
     * any other child element is skipped.
     */
    public void readAllUser() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "USER");
        String sPseudo = "";
        String sEmail = "";
        // Cancelling breaks out early, but the row below is still inserted with whatever fields
        // were read so far.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "PSEUDO":
                    parser.require(XmlPullParser.START_TAG, ns, "PSEUDO");
                    sPseudo = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PSEUDO");
                    break;
                case "EMAIL":
                    parser.require(XmlPullParser.START_TAG, ns, "EMAIL");
                    sEmail = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "EMAIL");
                    break;
                default:
                    skip();
                    break;
            }
        }
        ContentValues cvUser = new ContentValues();
        // Set Avatar Image Filename
        String sAvatarModify = MbcApplication.getAppContext().getString(R.string.publicLocation) + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog);
        sAvatarModify = sAvatarModify + "/" + "avatar";
        sAvatarModify = sAvatarModify + "/" + sEmail + ".jpg";

        cvUser.put("user_email", sEmail);
        cvUser.put("user_pseudo", sPseudo);
        cvUser.put("user_avatar", sAvatarModify);

        // The result of insert is not checked. SQLiteDatabase.insert reports failure by returning
        // -1 rather than throwing, so a failed row does not stop the load.
        db.insert("user_table", null, cvUser);

        // Update Progress Bar
        nAllUserRead++;
        if (catalogAllUsersLoaderTask != null && nTAGTotal > 0) {
            // The cast truncates the share before 25 is added. With nTAGTotal 100 and the 4th
            // user, 4/100*75 = 3.0, so 28 is published.
            catalogAllUsersLoaderTask.publish(4, 25 + (int) ((double) nAllUserRead / (double) nTAGTotal * 75.0), nAllUserRead, nTAGTotal);
        }
    }

    /**
     * Reads every CATALOG child of CATALOGS, one row each, and skips any other child element.
     */
    public void readCatalogs() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "CATALOGS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("CATALOG")) {
                readCatalog();
            } else {
                skip();
            }
        }
        // This nested transaction holds no statements. The outer transaction in parse decides the
        // outcome.
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts one catalog_all_users_table row. Missing child elements leave "" in their columns.
     */
    public void readCatalog() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "CATALOG");
        // Resets the MbcApplication parameter arrays. The forty catalog_param_* columns below are
        // copied from those arrays at indexes 0–9, so each catalog stores whatever state this call
        // leaves; nothing in the CATALOG element feeds them.
        MbcApplication.initArrays(null);
        String sRef = "";
        String sPerso = "";
        String sName = "";
        String sIcon = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "CATALOG_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_REF");
                    sRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_REF");
                    break;
                case "CATALOG_PERSO":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_PERSO");
                    sPerso = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_PERSO");
                    break;
                case "CATALOG_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_NAME");
                    sName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_NAME");
                    break;
                case "CATALOG_ICON":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_ICON");
                    sIcon = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_ICON");
                    break;
                default:
                    skip();
                    break;
            }
        }

        ContentValues cvCatalog = new ContentValues();
        cvCatalog.put("catalog_reference", sRef);
        cvCatalog.put("catalog_name", sName);
        cvCatalog.put("catalog_icon_filename", sIcon);
        // The object and picture counts start as "0" here. readObjects passes the summed
        // per-catalog quantities to CatalogAllUsersBean.UpdateNbObject once all objects are read.
        cvCatalog.put("catalog_nb_object", "0");
        cvCatalog.put("catalog_nb_picture", "0");
        cvCatalog.put("catalog_nb_picture_perso", "0");
        cvCatalog.put("catalog_is_catalog_perso", sPerso);

        cvCatalog.put("catalog_param_01_name", MbcApplication.arrays_param[0]);
        cvCatalog.put("catalog_param_02_name", MbcApplication.arrays_param[1]);
        cvCatalog.put("catalog_param_03_name", MbcApplication.arrays_param[2]);
        cvCatalog.put("catalog_param_04_name", MbcApplication.arrays_param[3]);
        cvCatalog.put("catalog_param_05_name", MbcApplication.arrays_param[4]);
        cvCatalog.put("catalog_param_06_name", MbcApplication.arrays_param[5]);
        cvCatalog.put("catalog_param_07_name", MbcApplication.arrays_param[6]);
        cvCatalog.put("catalog_param_08_name", MbcApplication.arrays_param[7]);
        cvCatalog.put("catalog_param_09_name", MbcApplication.arrays_param[8]);
        cvCatalog.put("catalog_param_10_name", MbcApplication.arrays_param[9]);

        cvCatalog.put("catalog_param_01_unit", MbcApplication.arrays_unit_param[0]);
        cvCatalog.put("catalog_param_02_unit", MbcApplication.arrays_unit_param[1]);
        cvCatalog.put("catalog_param_03_unit", MbcApplication.arrays_unit_param[2]);
        cvCatalog.put("catalog_param_04_unit", MbcApplication.arrays_unit_param[3]);
        cvCatalog.put("catalog_param_05_unit", MbcApplication.arrays_unit_param[4]);
        cvCatalog.put("catalog_param_06_unit", MbcApplication.arrays_unit_param[5]);
        cvCatalog.put("catalog_param_07_unit", MbcApplication.arrays_unit_param[6]);
        cvCatalog.put("catalog_param_08_unit", MbcApplication.arrays_unit_param[7]);
        cvCatalog.put("catalog_param_09_unit", MbcApplication.arrays_unit_param[8]);
        cvCatalog.put("catalog_param_10_unit", MbcApplication.arrays_unit_param[9]);

        cvCatalog.put("catalog_param_01_type", MbcApplication.arrays_type_param[0]);
        cvCatalog.put("catalog_param_02_type", MbcApplication.arrays_type_param[1]);
        cvCatalog.put("catalog_param_03_type", MbcApplication.arrays_type_param[2]);
        cvCatalog.put("catalog_param_04_type", MbcApplication.arrays_type_param[3]);
        cvCatalog.put("catalog_param_05_type", MbcApplication.arrays_type_param[4]);
        cvCatalog.put("catalog_param_06_type", MbcApplication.arrays_type_param[5]);
        cvCatalog.put("catalog_param_07_type", MbcApplication.arrays_type_param[6]);
        cvCatalog.put("catalog_param_08_type", MbcApplication.arrays_type_param[7]);
        cvCatalog.put("catalog_param_09_type", MbcApplication.arrays_type_param[8]);
        cvCatalog.put("catalog_param_10_type", MbcApplication.arrays_type_param[9]);

        cvCatalog.put("catalog_param_01_show", MbcApplication.arrays_display_param_in_object_list[0]);
        cvCatalog.put("catalog_param_02_show", MbcApplication.arrays_display_param_in_object_list[1]);
        cvCatalog.put("catalog_param_03_show", MbcApplication.arrays_display_param_in_object_list[2]);
        cvCatalog.put("catalog_param_04_show", MbcApplication.arrays_display_param_in_object_list[3]);
        cvCatalog.put("catalog_param_05_show", MbcApplication.arrays_display_param_in_object_list[4]);
        cvCatalog.put("catalog_param_06_show", MbcApplication.arrays_display_param_in_object_list[5]);
        cvCatalog.put("catalog_param_07_show", MbcApplication.arrays_display_param_in_object_list[6]);
        cvCatalog.put("catalog_param_08_show", MbcApplication.arrays_display_param_in_object_list[7]);
        cvCatalog.put("catalog_param_09_show", MbcApplication.arrays_display_param_in_object_list[8]);
        cvCatalog.put("catalog_param_10_show", MbcApplication.arrays_display_param_in_object_list[9]);
        db.insert("catalog_all_users_table", null, cvCatalog);

        // Update Progress Bar
        nCatalogRead++;
        if (catalogAllUsersLoaderTask != null && nTAGTotal > 0) {
            // Assumes all users came first. With nbAllUsers 10, nTAGTotal 100 and the 1st catalog,
            // (10+1)/100*75 = 8.25 truncates to 8, so 33 is published.
            catalogAllUsersLoaderTask.publish(4, 25 + (int) ((double) (nbAllUsers + nCatalogRead) / (double) nTAGTotal * 75.0), nbAllUsers + nCatalogRead, nTAGTotal);
        }
        // Runs the same reset again after the insert, so the shared arrays are left in the
        // initArrays(null) state for whatever runs next.
        MbcApplication.initArrays(null);
    }

    /**
     * Reads every SUBLEVEL child of SUBLEVELS, one row each, and skips any other child element.
     */
    public void readSublevels() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "SUBLEVELS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("SUBLEVEL")) {
                readSublevel();
            } else {
                skip();
            }
        }
        // This nested transaction holds no statements. parse's outer transaction governs it.
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Inserts one sublevel_all_users_table row linked to its catalog by CATALOG_REF. Missing child
     * elements store "".
     */
    public void readSublevel() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL");
        ContentValues cvSublevel = new ContentValues();
        String sRef = "";
        String sPerso = "";
        String sName = "";
        String sIcon = "";
        String sCatalogRef = "";
        String sCatalogName = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "SUBLEVEL_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_REF");
                    sRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_REF");
                    break;
                case "SUBLEVEL_PERSO":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_PERSO");
                    sPerso = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_PERSO");
                    break;
                case "SUBLEVEL_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_NAME");
                    sName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_NAME");
                    break;
                case "SUBLEVEL_ICON":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_ICON");
                    sIcon = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_ICON");
                    break;
                case "CATALOG_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_REF");
                    sCatalogRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_REF");
                    break;
                case "CATALOG_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_NAME");
                    sCatalogName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_NAME");
                    break;
                default:
                    skip();
                    break;
            }
        }
        cvSublevel.put("sublevel_reference", sRef);
        cvSublevel.put("sublevel_name", sName);
        cvSublevel.put("sublevel_icon_filename", sIcon);
        cvSublevel.put("sublevel_catalog_reference", sCatalogRef);
        cvSublevel.put("sublevel_catalog_name", sCatalogName);
        // The two count columns are stored as "", while the picture_perso column is stored as "0".
        cvSublevel.put("catalog_nb_object", "");
        cvSublevel.put("catalog_nb_picture", "");
        cvSublevel.put("catalog_nb_picture_perso", "0");
        cvSublevel.put("sublevel_is_sublevel_perso", sPerso);
        db.insert("sublevel_all_users_table", null, cvSublevel);

        // Update Progress Bar
        nSublevelRead++;
        if (catalogAllUsersLoaderTask != null && nTAGTotal > 0) {
            // Assumes users and catalogs came first. With 10 users, 2 catalogs, the 3rd sublevel
            // and nTAGTotal 100, 15/100*75 = 11.25 truncates to 11, so 36 is published.
            catalogAllUsersLoaderTask.publish(4, 25 + (int) ((double) (nbAllUsers + nbCatalogs + nSublevelRead) / (double) nTAGTotal * 75.0), nbAllUsers + nbCatalogs + nSublevelRead, nTAGTotal);
        }
    }

    /**
     * Reads every OBJECT child of OBJECTS, then closes the last open sublevel and catalog groups.
     * readObject only flushes a group when a later object with a different reference arrives, so
     * the final group needs this explicit flush.
     */
    public void readObjects() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "OBJECTS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("OBJECT")) {
                readObject();
            } else {
                skip();
            }
        }
        // This nested transaction holds no statements. Its commit follows parse's outer
        // transaction.
        db.beginTransaction();
        db.setTransactionSuccessful();
        db.endTransaction();

        // Update Last Sublevel
        SublevelAllUsersBean.UpdateNbObject(this.sCurrentSublevelRef, this.nCurrentNbObjectToBuyInSublevel, this.nCurrentNbObjectToSoldInSublevel, this.nCurrentNbObjectToExchangeInSublevel);
        // Update Last Catalog
        CatalogAllUsersBean.UpdateNbObject(this.sCurrentCatalogRef, this.nCurrentNbObjectToBuyInCatalog, this.nCurrentNbObjectToSoldInCatalog, this.nCurrentNbObjectToExchangeInCatalog);
    }

    /**
     * Parses one OBJECT, including its nested USERS list, and inserts one row if the object names
     * both a sublevel and a catalog. It then folds the object's quantities into the running group
     * totals.
     */
    public void readObject() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "OBJECT");
        // These fields must be reset before USERS is read, because each readUser call adds its
        // quantities and T markers to them. Without the reset, quantities would carry over from
        // the previous object.
        nNB_OBJECT_TO_BUY = 0;
        nNB_OBJECT_TO_SOLD = 0;
        nNB_OBJECT_TO_EXCHANGE = 0;
        sTYPE_BUY = "";
        sTYPE_SOLD = "";
        sTYPE_EXCHANGE = "";
        ContentValues cvObject = new ContentValues();
        String sCatalogRef = "";
        String sCatalogName = "";
        String sSublevelRef = "";
        String sSublevelName = "";
        String sObjectRef = "";
        String sObjectName = "";
        String sObjectPicFilename = "";
        String sObjectPicFilename_2 = "";
        String sObjectPicFilename_3 = "";
        String sObjectPicFilename_4 = "";
        String sObjectPicFilename_5 = "";
        String sObjectDesc = "";
        String sPerso = "";
        String sParam_01 = "";
        String sParam_02 = "";
        String sParam_03 = "";
        String sParam_04 = "";
        String sParam_05 = "";
        String sParam_06 = "";
        String sParam_07 = "";
        String sParam_08 = "";
        String sParam_09 = "";
        String sParam_10 = "";
        String xmlUsers = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "CATALOG_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_REF");
                    sCatalogRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_REF");
                    break;
                case "CATALOG_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "CATALOG_NAME");
                    sCatalogName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "CATALOG_NAME");
                    break;
                case "SUBLEVEL_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_REF");
                    sSublevelRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_REF");
                    break;
                case "SUBLEVEL_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "SUBLEVEL_NAME");
                    sSublevelName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "SUBLEVEL_NAME");
                    break;
                case "OBJECT_REF":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_REF");
                    sObjectRef = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_REF");
                    break;
                case "OBJECT_NAME":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_NAME");
                    sObjectName = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_NAME");
                    break;
                case "OBJ_PICTURE_FILENAME":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJ_PICTURE_FILENAME");
                    sObjectPicFilename = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJ_PICTURE_FILENAME");
                    break;
                case "OBJ_PICTURE_FILENAME_2":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJ_PICTURE_FILENAME_2");
                    sObjectPicFilename_2 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJ_PICTURE_FILENAME_2");
                    break;
                case "OBJ_PICTURE_FILENAME_3":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJ_PICTURE_FILENAME_3");
                    sObjectPicFilename_3 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJ_PICTURE_FILENAME_3");
                    break;
                case "OBJ_PICTURE_FILENAME_4":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJ_PICTURE_FILENAME_4");
                    sObjectPicFilename_4 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJ_PICTURE_FILENAME_4");
                    break;
                case "OBJ_PICTURE_FILENAME_5":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJ_PICTURE_FILENAME_5");
                    sObjectPicFilename_5 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJ_PICTURE_FILENAME_5");
                    break;
                case "OBJECT_DESC":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_DESC");
                    sObjectDesc = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_DESC");
                    break;
                case "OBJECT_PERSO":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_PERSO");
                    sPerso = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_PERSO");
                    break;
                case "PARAM_01":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_01");
                    sParam_01 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_01");
                    break;
                case "PARAM_02":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_02");
                    sParam_02 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_02");
                    break;
                case "PARAM_03":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_03");
                    sParam_03 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_03");
                    break;
                case "PARAM_04":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_04");
                    sParam_04 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_04");
                    break;
                case "PARAM_05":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_05");
                    sParam_05 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_05");
                    break;
                case "PARAM_06":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_06");
                    sParam_06 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_06");
                    break;
                case "PARAM_07":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_07");
                    sParam_07 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_07");
                    break;
                case "PARAM_08":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_08");
                    sParam_08 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_08");
                    break;
                case "PARAM_09":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_09");
                    sParam_09 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_09");
                    break;
                case "PARAM_10":
                    parser.require(XmlPullParser.START_TAG, ns, "PARAM_10");
                    sParam_10 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PARAM_10");
                    break;
                case "USERS":
                    // readUsers returns the re-serialized <USERS> string. As a side effect,
                    // through readUser, it also fills nNB_OBJECT_TO_* and sTYPE_* for this object.
                    xmlUsers = readUsers();
                    break;
                default:
                    skip();
                    break;
            }
        }
        // An object missing SUBLEVEL_REF or CATALOG_REF is consumed but not stored. It is not
        // counted in nObjectRead, it adds nothing to any group, and it publishes no progress.
        if (sSublevelRef.length() > 0) {
            if (sSublevelRef.length() > 0) {
                if (sCatalogRef.length() > 0) {
                    cvObject.put("object_catalog_reference", sCatalogRef);
                    cvObject.put("object_catalog_name", sCatalogName);
                    cvObject.put("object_sublevel_reference", sSublevelRef);
                    cvObject.put("object_sublevel_name", sSublevelName);
                    cvObject.put("object_reference", sObjectRef);
                    cvObject.put("object_name", sObjectName);
                    cvObject.put("object_picture_filename", sObjectPicFilename);
                    cvObject.put("object_picture_filename_2", sObjectPicFilename_2);
                    cvObject.put("object_picture_filename_3", sObjectPicFilename_3);
                    cvObject.put("object_picture_filename_4", sObjectPicFilename_4);
                    cvObject.put("object_picture_filename_5", sObjectPicFilename_5);
                    cvObject.put("object_description", sObjectDesc);
                    cvObject.put("object_param_01", sParam_01);
                    cvObject.put("object_param_02", sParam_02);
                    cvObject.put("object_param_03", sParam_03);
                    cvObject.put("object_param_04", sParam_04);
                    cvObject.put("object_param_05", sParam_05);
                    cvObject.put("object_param_06", sParam_06);
                    cvObject.put("object_param_07", sParam_07);
                    cvObject.put("object_param_08", sParam_08);
                    cvObject.put("object_param_09", sParam_09);
                    cvObject.put("object_param_10", sParam_10);
                    cvObject.put("object_param_10", sParam_10);
                    // The USERS section is stored as one XML text column rather than as separate
                    // rows.
                    cvObject.put("xml_users", xmlUsers);
                    // These are the sums built up by readUser across this object's users. For
                    // example, two users with TO_BUY_T1 of 2 and 4 give 6.
                    cvObject.put("nb_object_to_buy", nNB_OBJECT_TO_BUY);
                    cvObject.put("nb_object_to_sold", nNB_OBJECT_TO_SOLD);
                    cvObject.put("nb_object_to_exchange", nNB_OBJECT_TO_EXCHANGE);
                    cvObject.put("type_buy", sTYPE_BUY);
                    cvObject.put("type_sold", sTYPE_SOLD);
                    cvObject.put("type_exchange", sTYPE_EXCHANGE);
                    cvObject.put("object_is_object_perso", sPerso);
                    db.insert("object_all_users_table", null, cvObject);

                    // Update Object Counter Read
                    nObjectRead++;

                    // Change Sublevel
                    if (!this.sCurrentSublevelRef.equals("") && !this.sCurrentSublevelRef.equals(sSublevelRef)) {
                        SublevelAllUsersBean.UpdateNbObject(this.sCurrentSublevelRef, this.nCurrentNbObjectToBuyInSublevel, this.nCurrentNbObjectToSoldInSublevel, this.nCurrentNbObjectToExchangeInSublevel);
                        this.sCurrentSublevelRef = "";
                        this.nCurrentNbObjectToBuyInSublevel = 0;
                        this.nCurrentNbObjectToSoldInSublevel = 0;
                        this.nCurrentNbObjectToExchangeInSublevel = 0;
                    }

                    // Change Catalog
                    if (!this.sCurrentCatalogRef.equals("") && !this.sCurrentCatalogRef.equals(sCatalogRef)) {
                        CatalogAllUsersBean.UpdateNbObject(this.sCurrentCatalogRef, this.nCurrentNbObjectToBuyInCatalog, this.nCurrentNbObjectToSoldInCatalog, this.nCurrentNbObjectToExchangeInCatalog);
                        this.sCurrentCatalogRef = "";
                        this.nCurrentNbObjectToBuyInCatalog = 0;
                        this.nCurrentNbObjectToSoldInCatalog = 0;
                        this.nCurrentNbObjectToExchangeInCatalog = 0;
                    }

                    // Init Catalog
                    if (this.sCurrentCatalogRef.equals("") && this.nCurrentNbObjectToBuyInCatalog == 0 && this.nCurrentNbObjectToSoldInCatalog == 0 && this.nCurrentNbObjectToExchangeInCatalog == 0) {
                        this.sCurrentCatalogRef = sCatalogRef;
                    }

                    // Init Sublevel
                    if (this.sCurrentSublevelRef.equals("") && this.nCurrentNbObjectToBuyInSublevel == 0 && this.nCurrentNbObjectToSoldInSublevel == 0 && this.nCurrentNbObjectToExchangeInSublevel == 0) {
                        this.sCurrentSublevelRef = sSublevelRef;
                    }
                    // Update nb object in current Catalog and current Sublevel
                    this.nCurrentNbObjectToBuyInCatalog = this.nCurrentNbObjectToBuyInCatalog + this.nNB_OBJECT_TO_BUY;
                    this.nCurrentNbObjectToSoldInCatalog = this.nCurrentNbObjectToSoldInCatalog + this.nNB_OBJECT_TO_SOLD;
                    this.nCurrentNbObjectToExchangeInCatalog = this.nCurrentNbObjectToExchangeInCatalog + this.nNB_OBJECT_TO_EXCHANGE;
                    this.nCurrentNbObjectToBuyInSublevel = this.nCurrentNbObjectToBuyInSublevel + this.nNB_OBJECT_TO_BUY;
                    this.nCurrentNbObjectToSoldInSublevel = this.nCurrentNbObjectToSoldInSublevel + this.nNB_OBJECT_TO_SOLD;
                    this.nCurrentNbObjectToExchangeInSublevel = this.nCurrentNbObjectToExchangeInSublevel + this.nNB_OBJECT_TO_EXCHANGE;

                    // Update Progress Bar
                    if (catalogAllUsersLoaderTask != null && nTAGTotal > 0) {
                        // Assumes all users, catalogs and sublevels came first. With 10+2+8 = 20
                        // and the 40th object of nTAGTotal 100, 60/100*75 = 45, so 70 is
                        // published.
                        catalogAllUsersLoaderTask.publish(4, 25 + (int) ((double) (nbAllUsers + nbCatalogs + nbSublevels + nObjectRead) / (double) nTAGTotal * 75.0), nbAllUsers + nbCatalogs + nbSublevels + nObjectRead, nTAGTotal);
                    }
                }
            }
        }
    }

    /**
     * Builds "<USERS>" plus one readUser fragment per USER child plus "</USERS>". An empty list
     * gives "<USERS></USERS>". The closing tag is appended even after a cancellation break.
     */
    public String readUsers() throws XmlPullParserException, IOException {
        String xmlUsers = "";
        xmlUsers = "<USERS>";
        parser.require(XmlPullParser.START_TAG, ns, "USERS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("USER")) {
                xmlUsers += readUser();
            } else {
                skip();
            }
        }
        xmlUsers += "</USERS>";
        return xmlUsers;
    }

    /**
     * Reads one user's entry for the current object and returns it as a <USER> fragment. It also
     * adds the user's quantities to the per-object fields that readObject reset.
     */
    public String readUser() throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "USER");
        // These are shared fields, not locals, so each one is cleared here. Otherwise a tag
        // missing from this user would repeat the previous user's value.
        sPSEUDO = "";
        sEMAIL = "";
        sAVATAR = "";
        sTO_BUY_T1 = "";
        sTO_BUY_T2 = "";
        sTO_BUY_T3 = "";
        sTO_BUY_T4 = "";
        sTO_SOLD_T1 = "";
        sTO_SOLD_T2 = "";
        sTO_SOLD_T3 = "";
        sTO_SOLD_T4 = "";
        sTO_EXCHANGE_T1 = "";
        sTO_EXCHANGE_T2 = "";
        sTO_EXCHANGE_T3 = "";
        sTO_EXCHANGE_T4 = "";
        sOBJECT_NOTE_TO_BUY = "";
        sOBJECT_NOTE_TO_SOLD = "";
        sOBJECT_NOTE_TO_EXCHANGE = "";
        sTO_BUY_PRICE = "";
        sTO_SOLD_PRICE = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (catalogAllUsersLoaderTask.isCancelled()) {
                break;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "PSEUDO":
                    parser.require(XmlPullParser.START_TAG, ns, "PSEUDO");
                    sPSEUDO = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "PSEUDO");
                    break;
                case "EMAIL":
                    parser.require(XmlPullParser.START_TAG, ns, "EMAIL");
                    sEMAIL = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "EMAIL");
                    break;
                case "TO_BUY_T1":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_BUY_T1");
                    sTO_BUY_T1 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_BUY_T1");
                    break;
                case "TO_BUY_T2":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_BUY_T2");
                    sTO_BUY_T2 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_BUY_T2");
                    break;
                case "TO_BUY_T3":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_BUY_T3");
                    sTO_BUY_T3 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_BUY_T3");
                    break;
                case "TO_BUY_T4":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_BUY_T4");
                    sTO_BUY_T4 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_BUY_T4");
                    break;
                case "TO_SOLD_T1":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_SOLD_T1");
                    sTO_SOLD_T1 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_SOLD_T1");
                    break;
                case "TO_SOLD_T2":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_SOLD_T2");
                    sTO_SOLD_T2 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_SOLD_T2");
                    break;
                case "TO_SOLD_T3":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_SOLD_T3");
                    sTO_SOLD_T3 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_SOLD_T3");
                    break;
                case "TO_SOLD_T4":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_SOLD_T4");
                    sTO_SOLD_T4 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_SOLD_T4");
                    break;
                case "TO_EXCHANGE_T1":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_EXCHANGE_T1");
                    sTO_EXCHANGE_T1 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_EXCHANGE_T1");
                    break;
                case "TO_EXCHANGE_T2":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_EXCHANGE_T2");
                    sTO_EXCHANGE_T2 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_EXCHANGE_T2");
                    break;
                case "TO_EXCHANGE_T3":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_EXCHANGE_T3");
                    sTO_EXCHANGE_T3 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_EXCHANGE_T3");
                    break;
                case "TO_EXCHANGE_T4":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_EXCHANGE_T4");
                    sTO_EXCHANGE_T4 = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_EXCHANGE_T4");
                    break;
                case "OBJECT_NOTE_TO_BUY":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_NOTE_TO_BUY");
                    sOBJECT_NOTE_TO_BUY = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_NOTE_TO_BUY");
                    break;
                case "OBJECT_NOTE_TO_SOLD":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_NOTE_TO_SOLD");
                    sOBJECT_NOTE_TO_SOLD = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_NOTE_TO_SOLD");
                    break;
                case "OBJECT_NOTE_TO_EXCHANGE":
                    parser.require(XmlPullParser.START_TAG, ns, "OBJECT_NOTE_TO_EXCHANGE");
                    sOBJECT_NOTE_TO_EXCHANGE = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "OBJECT_NOTE_TO_EXCHANGE");
                    break;
                case "TO_BUY_PRICE":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_BUY_PRICE");
                    sTO_BUY_PRICE = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_BUY_PRICE");
                    break;
                case "TO_SOLD_PRICE":
                    parser.require(XmlPullParser.START_TAG, ns, "TO_SOLD_PRICE");
                    sTO_SOLD_PRICE = readText();
                    parser.require(XmlPullParser.END_TAG, ns, "TO_SOLD_PRICE");
                    break;
                default:
                    skip();
                    break;
            }
        }
        // Output order is fixed, whatever the input order: EMAIL and AVATAR, PSEUDO, the T1..T4
        // quantities for buy, sold and exchange, the three notes, then the two prices. Empty
        // values are omitted.
        String xmlUser = "<USER>";
        if (!sEMAIL.isEmpty()) {
            // AVATAR is emitted only together with a non-empty EMAIL, using the same path rule as
            // readAllUser. Free-text values pass through Utils.cdata before being placed inside
            // the CDATA section.
            xmlUser += "<EMAIL><![CDATA[" + Utils.cdata(sEMAIL) + "]]></EMAIL>";
            sAVATAR = MbcApplication.getAppContext().getString(R.string.publicLocation) + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog);
            sAVATAR += "/" + "avatar";
            sAVATAR += "/" + sEMAIL + ".jpg";
            xmlUser += "<AVATAR><![CDATA[" + Utils.cdata(sAVATAR) + "]]></AVATAR>";
        }
        if (!sPSEUDO.isEmpty()) {
            xmlUser += "<PSEUDO><![CDATA[" + Utils.cdata(sPSEUDO) + "]]></PSEUDO>";
        }
        if (!sTO_BUY_T1.isEmpty()) {
            // Quantity values are written verbatim. The parseInt below requires an integer: any
            // other text throws NumberFormatException, which escapes parse and rolls back the
            // whole load.
            xmlUser += "<TO_BUY_T1><![CDATA[" + sTO_BUY_T1 + "]]></TO_BUY_T1>";
            // Markers accumulate across users. User 1 with T1=2 and T3=1 plus user 2 with T1=4
            // gives sTYPE_BUY "T1T3T1" and nNB_OBJECT_TO_BUY 7.
            sTYPE_BUY += "T1";
            nNB_OBJECT_TO_BUY += Integer.parseInt(sTO_BUY_T1);
        }
        if (!sTO_BUY_T2.isEmpty()) {
            xmlUser += "<TO_BUY_T2><![CDATA[" + sTO_BUY_T2 + "]]></TO_BUY_T2>";
            sTYPE_BUY += "T2";
            nNB_OBJECT_TO_BUY += Integer.parseInt(sTO_BUY_T2);
        }
        if (!sTO_BUY_T3.isEmpty()) {
            xmlUser += "<TO_BUY_T3><![CDATA[" + sTO_BUY_T3 + "]]></TO_BUY_T3>";
            sTYPE_BUY += "T3";
            nNB_OBJECT_TO_BUY += Integer.parseInt(sTO_BUY_T3);
        }
        if (!sTO_BUY_T4.isEmpty()) {
            xmlUser += "<TO_BUY_T4><![CDATA[" + sTO_BUY_T4 + "]]></TO_BUY_T4>";
            sTYPE_BUY += "T4";
            nNB_OBJECT_TO_BUY += Integer.parseInt(sTO_BUY_T4);
        }
        // Same accumulation as the buy block, but into the sold type string and sold total.
        if (!sTO_SOLD_T1.isEmpty()) {
            xmlUser += "<TO_SOLD_T1><![CDATA[" + sTO_SOLD_T1 + "]]></TO_SOLD_T1>";
            sTYPE_SOLD += "T1";
            nNB_OBJECT_TO_SOLD += Integer.parseInt(sTO_SOLD_T1);
        }
        if (!sTO_SOLD_T2.isEmpty()) {
            xmlUser += "<TO_SOLD_T2><![CDATA[" + sTO_SOLD_T2 + "]]></TO_SOLD_T2>";
            sTYPE_SOLD += "T2";
            nNB_OBJECT_TO_SOLD += Integer.parseInt(sTO_SOLD_T2);
        }
        if (!sTO_SOLD_T3.isEmpty()) {
            xmlUser += "<TO_SOLD_T3><![CDATA[" + sTO_SOLD_T3 + "]]></TO_SOLD_T3>";
            sTYPE_SOLD += "T3";
            nNB_OBJECT_TO_SOLD += Integer.parseInt(sTO_SOLD_T3);
        }
        if (!sTO_SOLD_T4.isEmpty()) {
            xmlUser += "<TO_SOLD_T4><![CDATA[" + sTO_SOLD_T4 + "]]></TO_SOLD_T4>";
            sTYPE_SOLD += "T4";
            nNB_OBJECT_TO_SOLD += Integer.parseInt(sTO_SOLD_T4);
        }
        // Same accumulation again, into the exchange type string and exchange total.
        if (!sTO_EXCHANGE_T1.isEmpty()) {
            xmlUser += "<TO_EXCHANGE_T1><![CDATA[" + sTO_EXCHANGE_T1 + "]]></TO_EXCHANGE_T1>";
            sTYPE_EXCHANGE += "T1";
            nNB_OBJECT_TO_EXCHANGE += Integer.parseInt(sTO_EXCHANGE_T1);
        }
        if (!sTO_EXCHANGE_T2.isEmpty()) {
            xmlUser += "<TO_EXCHANGE_T2><![CDATA[" + sTO_EXCHANGE_T2 + "]]></TO_EXCHANGE_T2>";
            sTYPE_EXCHANGE += "T2";
            nNB_OBJECT_TO_EXCHANGE += Integer.parseInt(sTO_EXCHANGE_T2);
        }
        if (!sTO_EXCHANGE_T3.isEmpty()) {
            xmlUser += "<TO_EXCHANGE_T3><![CDATA[" + sTO_EXCHANGE_T3 + "]]></TO_EXCHANGE_T3>";
            sTYPE_EXCHANGE += "T3";
            nNB_OBJECT_TO_EXCHANGE += Integer.parseInt(sTO_EXCHANGE_T3);
        }
        if (!sTO_EXCHANGE_T4.isEmpty()) {
            xmlUser += "<TO_EXCHANGE_T4><![CDATA[" + sTO_EXCHANGE_T4 + "]]></TO_EXCHANGE_T4>";
            sTYPE_EXCHANGE += "T4";
            nNB_OBJECT_TO_EXCHANGE += Integer.parseInt(sTO_EXCHANGE_T4);
        }
        if (!sOBJECT_NOTE_TO_BUY.isEmpty()) {
            xmlUser += "<OBJECT_NOTE_TO_BUY><![CDATA[" + Utils.cdata(sOBJECT_NOTE_TO_BUY) + "]]></OBJECT_NOTE_TO_BUY>";
        }
        if (!sOBJECT_NOTE_TO_SOLD.isEmpty()) {
            xmlUser += "<OBJECT_NOTE_TO_SOLD><![CDATA[" + Utils.cdata(sOBJECT_NOTE_TO_SOLD) + "]]></OBJECT_NOTE_TO_SOLD>";
        }
        if (!sOBJECT_NOTE_TO_EXCHANGE.isEmpty()) {
            xmlUser += "<OBJECT_NOTE_TO_EXCHANGE><![CDATA[" + Utils.cdata(sOBJECT_NOTE_TO_EXCHANGE) + "]]></OBJECT_NOTE_TO_EXCHANGE>";
        }
        if (!sTO_BUY_PRICE.isEmpty()) {
            xmlUser += "<TO_BUY_PRICE><![CDATA[" + Utils.cdata(sTO_BUY_PRICE) + "]]></TO_BUY_PRICE>";
        }
        if (!sTO_SOLD_PRICE.isEmpty()) {
            xmlUser += "<TO_SOLD_PRICE><![CDATA[" + Utils.cdata(sTO_SOLD_PRICE) + "]]></TO_SOLD_PRICE>";
        }
        xmlUser += "</USER>";
        return xmlUser;
    }

    /**
     * Returns the element's text and leaves the parser on its end tag, which is what the callers'
     * require(END_TAG) checks. For an empty element, next() already lands on END_TAG, so "" is
     * returned and the parser stays put. Per the XmlPullParser contract, next() reports CDATA
     * sections as TEXT too.
     */
    private String readText() throws IOException, XmlPullParserException  {
        String result = "";
        int nText = parser.next();
        if (nText == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the closing tag. An element with child tags after its text
            // would make nextTag throw instead.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Same positioning as readText, but converts the text to an int. Non-numeric text, such as
     * "12a", yields 0 instead of throwing, and so does an empty element.
     */
    private int readInt() throws IOException, XmlPullParserException  {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            try {
                result = Integer.parseInt(parser.getText());
            } catch (Exception e) {

            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Counter-pass version of readInt. "12" yields 12, while "abc" or an empty element yields 0,
     * which becomes the count for that section.
     */
    private int readCounterInt() throws IOException, XmlPullParserException {
        int result = 0;
        if (parserCounter.next() == XmlPullParser.TEXT) {
            try {
                result = Integer.parseInt(parserCounter.getText());
            } catch (Exception e) {

            }
            parserCounter.nextTag();
        }
        return result;
    }

    /**
     * Consumes a whole element, including all nested children, by counting depth. It must start on
     * that element's START_TAG. For <A><B/></A>, depth goes 1, 2, 1, 0 and stops on A's END_TAG,
     * which the caller's next() then steps past.
     */
    private void skip() throws XmlPullParserException, IOException  {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Identical depth-counting skip for the counting parser. It leaves parserCounter on the
     * skipped element's end tag, just as skip does for the main parser.
     */
    private void skipCounter() throws XmlPullParserException, IOException {
        if (parserCounter.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parserCounter.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
