/*
 * Runs a single create, modify, duplicate or move operation on catalogs, sublevels or objects off
 * the UI thread. The constructor takes an activity-type string plus every reference, name and form
 * value that any operation might read. doInBackground() publishes progress 1, switches on that
 * string to one operation method, reloads the note list into MbcApplication._NoteBeans and returns
 * true; any escaping exception makes it return false. The operation methods write rows through
 * MbcApplication._db and the bean classes' persist(), patch shared MbcApplication arrays and
 * lists, and create or rename picture folders under the current picture folder. Status goes from
 * PENDING to REMOVING to FINISHED and is reported to an optional observer, which must be set
 * before execute() to hear the start callback.
 */
package com.calmenia.mbc.task.elementMofifier;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * AsyncTask with no input, Integer progress values and a Boolean result; as with any AsyncTask, an
 * instance can be executed only once, so each operation needs a new task.
 */
public class ElementModifierTask extends AsyncTask<Void, Integer, Boolean> {

    //region Private attributes
    private ElementModifier.ElementModifyStatus elementModifyStatus = ElementModifier.ElementModifyStatus.PENDING;
    /**
     * Application context taken from the caller's context; moveSublevel() and moveFile() read
     * folder-name strings from it, while the other methods use MbcApplication.getAppContext() for
     * the same resource.
     */
    private Context mAppContext;
    //Observe modification progress
    private ElementModifier.ElementModifierObservable elementModifierObserver;

    /**
     * Chooses the branch in doInBackground(); switching on a null String throws, and the
     * surrounding catch turns that into a false result.
     */
    private String sActivityType;
    /**
     * Meaning depends on the operation: the catalog edited or receiving new rows in the create and
     * modify cases, the destination catalog in moveSublevel(), and the destination sublevel's
     * reference in moveObject().
     */
    private String sCatalogRef;
    /**
     * Catalog name copied onto new sublevels and objects; moveSublevel() reads it as the
     * destination catalog's name and moveObject() as the destination sublevel's name.
     */
    private String sCatalogName;
    /**
     * Icon file name written onto new sublevels and, in moveSublevel(), onto the moved sublevel so
     * it takes the destination catalog's icon.
     */
    private String sCatalogIconFilename;
    /**
     * Sublevel reference used when creating objects and editing sublevels; moveSublevel() reads it
     * as the sublevel being moved, and moveObject() looks it up as the object's own reference.
     */
    private String sSublevelRef;
    /**
     * Sublevel name copied into object_sublevel_name of each new object.
     */
    private String sSublevelName;
    /**
     * Object reference for modifyObject(); moveSublevel() treats it as the origin catalog's
     * reference and moveObject() as the origin sublevel's reference.
     */
    private String sObjectRef;
    /**
     * Index into MbcApplication.iconFiles for catalog creation and modification; an index outside
     * that array throws, and the task ends with false.
     */
    private int nCurrentCatalogIcon;

    /**
     * Catalog name typed by the user; an empty value makes both catalog operations return without
     * changes, and a null value throws on length().
     */
    private String editText_catalog_name;
    /**
     * Sublevel name typed by the user; empty means createNewSublevel() and modifySublevel() change
     * nothing.
     */
    private String editText_sublevel_name;
    /**
     * Object name typed by the user; empty means createNewObject() and modifyObject() return
     * without writing.
     */
    private String edt_object_name;

    /**
     * Description written unchanged to new objects and to modified objects.
     */
    private String edt_object_description;
    /**
     * First of the ten form parameter values; slot n is written to object_param_n on creation and
     * to param_n on modification, with no parsing or validation.
     */
    private String edt_object_param_01;
    private String edt_object_param_02;
    private String edt_object_param_03;
    private String edt_object_param_04;
    private String edt_object_param_05;
    private String edt_object_param_06;
    private String edt_object_param_07;
    private String edt_object_param_08;
    private String edt_object_param_09;
    private String edt_object_param_10;
    //endregion

    /*
     *
     *  Constructor
     *
     */
    public ElementModifierTask( Context context, String sActivityType, String sCatalogRef, String sCatalogName, String sCatalogIconFilename, String sSublevelRef, String sSublevelName, String sObjectRef, int nCurrentCatalogIcon, String editText_catalog_name, String editText_sublevel_name, String edt_object_name, String edt_object_description, String edt_object_param_01, String edt_object_param_02, String edt_object_param_03, String edt_object_param_04, String edt_object_param_05, String edt_object_param_06, String edt_object_param_07, String edt_object_param_08, String edt_object_param_09, String edt_object_param_10 ) {

        // getApplicationContext() is called on the argument straight away, so a null context
        // throws in the constructor rather than later.
        this.mAppContext = context.getApplicationContext();

        this.sActivityType = sActivityType;
        this.sCatalogRef = sCatalogRef;
        this.sCatalogName = sCatalogName;
        this.sCatalogIconFilename = sCatalogIconFilename;
        this.sSublevelRef = sSublevelRef;
        this.sSublevelName = sSublevelName;
        this.sObjectRef = sObjectRef;
        this.nCurrentCatalogIcon = nCurrentCatalogIcon;
        this.editText_catalog_name = editText_catalog_name;
        this.editText_sublevel_name = editText_sublevel_name;
        this.edt_object_name = edt_object_name;
        this.edt_object_description = edt_object_description;

        this.edt_object_param_01 = edt_object_param_01;
        this.edt_object_param_02 = edt_object_param_02;
        this.edt_object_param_03 = edt_object_param_03;
        this.edt_object_param_04 = edt_object_param_04;
        this.edt_object_param_05 = edt_object_param_05;
        this.edt_object_param_06 = edt_object_param_06;
        this.edt_object_param_07 = edt_object_param_07;
        this.edt_object_param_08 = edt_object_param_08;
        this.edt_object_param_09 = edt_object_param_09;
        this.edt_object_param_10 = edt_object_param_10;

    }

    /*
     *
     *  onCancelled - Task cancelled
     *
     */
    @Override
    protected void onCancelled() {

        // AsyncTask calls this instead of onPostExecute() after cancel(), so the observer still
        // receives a done callback, reporting false.
        super.onCancelled();
        elementModifyStatus = ElementModifier.ElementModifyStatus.FINISHED;
        if (elementModifierObserver != null) {
            elementModifierObserver.onElementModifyDone(false);
        }

    }

    /*
     *
     *  onPreExecute - called before doInBackground() start
     *
     */
    @Override
    protected void onPreExecute () {

        // Runs on the UI thread before doInBackground(); the status is still PENDING here and only
        // becomes REMOVING when the first progress value arrives.
        if (elementModifierObserver != null) {
            elementModifierObserver.onElementModifyStarted();
        }
    }

    /*
     *
     *  onPostExecute - called when doInBackground() finished
     *
     */
    @Override
    protected void onPostExecute (Boolean result) {

        // FINISHED is recorded even if result were null; doInBackground() only returns true or
        // false, so the null check never suppresses the callback for this class's own results.
        super.onPostExecute(result);
        elementModifyStatus = ElementModifier.ElementModifyStatus.FINISHED;
        // The observer hears true after a completed switch and note reload, and false after any
        // exception, even if some rows were already persisted.
        if ((elementModifierObserver != null) && (result != null)) {
            elementModifierObserver.onElementModifyDone(result);
        }
    }

    /*
     *
     *  onProgressUpdate - Called by publishProgress()  (progress[0]==1 Execution start)
     *
     */
    @Override
    protected void onProgressUpdate (Integer... progress) {

        super.onProgressUpdate(progress);

        // The status is updated whether or not an observer is set. The value 1, sent at the start
        // of doInBackground(), maps to REMOVING, and any other value maps to PENDING.
        if ((progress != null) && (progress.length > 0 )) {
            if (progress[0].intValue()==1)
                elementModifyStatus = ElementModifier.ElementModifyStatus.REMOVING;
            else
                elementModifyStatus = ElementModifier.ElementModifyStatus.PENDING;

            // The status is stored before the observer is called, so getElementModifyStatus()
            // already returns the new value during the callback.
            if (elementModifierObserver != null) elementModifierObserver.onProgress(elementModifyStatus);
        }

    }

    /*
     *
     *  doInBackground - run the requested modification
     *
     */
    @Override
    protected Boolean  doInBackground( final Void... o ) {

        // Notify start
        publishProgress(1);

        // One try wraps the operation and the note reload, so any exception from a database, bean,
        // parsing or file call produces false; changes persisted before that exception are not
        // rolled back.
        try {


            // A type matching no case modifies nothing, yet the note list is still reloaded and
            // true is returned.
            switch (sActivityType) {

                case "CREATE_CATALOG":
                    createNewCatalog();
                    break;

                case "MODIFY_CATALOG":
                    modifyCatalog();
                    break;

                case "CREATE_SUBLEVEL":
                    createNewSublevel();
                    break;

                case "MODIFY_SUBLEVEL":
                    modifySublevel();
                    break;

                case "MOVE_SUBLEVEL":
                    moveSublevel();
                    break;

                case "MOVE_OBJECT":
                    moveObject();
                    break;

                case "CREATE_OBJECT":
                    createNewObject();
                    break;

                case "MODIFY_OBJECT":
                    modifyObject();
                    break;

                // Duplication reuses creation from the current form values: a new row with a new
                // reference is inserted and the source object row is not touched.
                case "DUPLICATE_OBJECT":
                    createNewObject();
                    break;

            }

            // Refresh Note list !!
            MbcApplication._NoteBeans = NoteBean.fetchAll();
            // Reached after every dispatched operation, including those that returned early on
            // empty input, so true does not mean a row changed.
            return true;

        } catch (Exception exception) {

            // The exception is only printed; the caller learns of it solely through the false
            // result.
            exception.printStackTrace();
            return false;

        }

    }

    /**
     * Package-private read of the status, which is written only in onProgressUpdate(),
     * onPostExecute() and onCancelled(), all of which AsyncTask runs on the UI thread.
     */
    ElementModifier.ElementModifyStatus getElementModifyStatus() {
        return elementModifyStatus;
    }

    //region Public methods

    /*
     *
     *  createNewCatalog() - Try to create a new catalog
     *
     */
    public void createNewCatalog() {

        // The icon is resolved before the empty-name check, so a bad icon index throws even when
        // the name is empty.
        String sIconFilename = MbcApplication.iconFiles[nCurrentCatalogIcon].getName();


        // (3) Catalog Name
        String sCatalogName = editText_catalog_name;

        // IF EditText is empty ==> Do nothing
        if (sCatalogName.length()<=0)
            return;


        ContentValues values = new ContentValues();

        // The row is inserted with the placeholder reference "p_____" and found again by that
        // value once the row id is known, then renamed.
        values.put("catalog_reference", "p_____");
        values.put("catalog_name", sCatalogName);
        values.put("catalog_icon_filename", sIconFilename);
        // Counters are stored as strings; the move methods in this class parse them with
        // Integer.valueOf, so they must stay numeric.
        values.put("catalog_nb_object", "0");
        values.put("catalog_nb_picture", "0");
        values.put("catalog_nb_picture_perso", "0");
        // The "P" flag is the same value new sublevels and objects get in their own tables.
        values.put("catalog_is_catalog_perso", "P");


        // (3) Object parameters
        values.put("catalog_param_01_name",MbcApplication.arrays_param[0]);
        // The four MbcApplication parameter arrays must hold at least ten entries each; index i is
        // written to the column numbered i+1, e.g. arrays_param[1] goes to catalog_param_02_name.
        values.put("catalog_param_02_name",MbcApplication.arrays_param[1]);
        values.put("catalog_param_03_name",MbcApplication.arrays_param[2]);
        values.put("catalog_param_04_name",MbcApplication.arrays_param[3]);
        values.put("catalog_param_05_name",MbcApplication.arrays_param[4]);
        values.put("catalog_param_06_name",MbcApplication.arrays_param[5]);
        values.put("catalog_param_07_name",MbcApplication.arrays_param[6]);
        values.put("catalog_param_08_name",MbcApplication.arrays_param[7]);
        values.put("catalog_param_09_name",MbcApplication.arrays_param[8]);
        values.put("catalog_param_10_name",MbcApplication.arrays_param[9]);
        values.put("catalog_param_01_unit",MbcApplication.arrays_unit_param[0]);
        values.put("catalog_param_02_unit",MbcApplication.arrays_unit_param[1]);
        values.put("catalog_param_03_unit",MbcApplication.arrays_unit_param[2]);
        values.put("catalog_param_04_unit",MbcApplication.arrays_unit_param[3]);
        values.put("catalog_param_05_unit",MbcApplication.arrays_unit_param[4]);
        values.put("catalog_param_06_unit",MbcApplication.arrays_unit_param[5]);
        values.put("catalog_param_07_unit",MbcApplication.arrays_unit_param[6]);
        values.put("catalog_param_08_unit",MbcApplication.arrays_unit_param[7]);
        values.put("catalog_param_09_unit",MbcApplication.arrays_unit_param[8]);
        values.put("catalog_param_10_unit",MbcApplication.arrays_unit_param[9]);
        values.put("catalog_param_01_type",MbcApplication.arrays_type_param[0]);
        values.put("catalog_param_02_type",MbcApplication.arrays_type_param[1]);
        values.put("catalog_param_03_type",MbcApplication.arrays_type_param[2]);
        values.put("catalog_param_04_type",MbcApplication.arrays_type_param[3]);
        values.put("catalog_param_05_type",MbcApplication.arrays_type_param[4]);
        values.put("catalog_param_06_type",MbcApplication.arrays_type_param[5]);
        values.put("catalog_param_07_type",MbcApplication.arrays_type_param[6]);
        values.put("catalog_param_08_type",MbcApplication.arrays_type_param[7]);
        values.put("catalog_param_09_type",MbcApplication.arrays_type_param[8]);
        values.put("catalog_param_10_type",MbcApplication.arrays_type_param[9]);
        // These show values are stored as given; modifyCatalog() later treats exactly "YES" as
        // shown.
        values.put("catalog_param_01_show",MbcApplication.arrays_display_param_in_object_list[0]);
        values.put("catalog_param_02_show",MbcApplication.arrays_display_param_in_object_list[1]);
        values.put("catalog_param_03_show",MbcApplication.arrays_display_param_in_object_list[2]);
        values.put("catalog_param_04_show",MbcApplication.arrays_display_param_in_object_list[3]);
        values.put("catalog_param_05_show",MbcApplication.arrays_display_param_in_object_list[4]);
        values.put("catalog_param_06_show",MbcApplication.arrays_display_param_in_object_list[5]);
        values.put("catalog_param_07_show",MbcApplication.arrays_display_param_in_object_list[6]);
        values.put("catalog_param_08_show",MbcApplication.arrays_display_param_in_object_list[7]);
        values.put("catalog_param_09_show",MbcApplication.arrays_display_param_in_object_list[8]);
        values.put("catalog_param_10_show",MbcApplication.arrays_display_param_in_object_list[9]);


        // Update the database with the value from "values" hashMap
        SQLiteDatabase catalogDB = MbcApplication._db.getWritableDatabase();

        // SQLiteDatabase.insert() returns -1 on failure, and the same value is kept here if the
        // insert never returns, so the placeholder reference stays in use below.
        long dbRef = -1;

        // Insert new Catalog record in Database
        try {

            // The insert runs before beginTransaction(), so it is committed on its own and the
            // transaction opened next contains no statements.
            dbRef = catalogDB.insert("catalog_table", null, values);

            catalogDB.beginTransaction();
            catalogDB.setTransactionSuccessful();

        }   finally {
            catalogDB.endTransaction();
        }

        String sReference = "p_____";
        if (dbRef!=-1) {
            // The final reference is "-" plus the row id zero-padded to seven digits, e.g. row id
            // 42 gives "-0000042"; ids with more than seven digits print at full length.
            sReference = "-"+ String.format("%07d", dbRef);

            // Only the first row still holding "p_____" is renamed and persisted; if no such row
            // is found, the new row keeps the placeholder.
            ArrayList<CatalogBean> catalogBeans = CatalogBean.fetchFromCatalogReference("p_____");
            if (catalogBeans.size()>0) {
                catalogBeans.get(0).reference = sReference;
                catalogBeans.get(0).persist();
            }
        }

        // The folder path is <current picture folder>/<folder_catalog string>/<reference>; it is
        // created even when the insert failed, then under the placeholder name.
        File picturePath_perso_catalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + sReference);
        if (!picturePath_perso_catalog.exists())
            picturePath_perso_catalog.mkdirs();


        // Reloads the shared catalog list so MbcApplication._CatalogBeans includes the new row;
        // the other operations in this class do not reload it.
        MbcApplication._CatalogBeans = CatalogBean.fetchAll();

    }

    /*
     *
     *  modifyCatalog() - Try to modify current catalog
     *
     */
    public void modifyCatalog() {

        // As in createNewCatalog(), the icon lookup runs before the empty-name and empty-reference
        // checks.
        String sIconFilename =  MbcApplication.iconFiles[nCurrentCatalogIcon].getName();

        String sCatalogName =  editText_catalog_name;
        // IF EditText is empty ==> Do nothing
        if (sCatalogName.length()<=0)
            return;

        // IF Catalog Reference is empty ==> Do nothing
        if (sCatalogRef.length()<=0)
            return;

        // Catalog or Sublevel
        ArrayList<CatalogBean> catalogBeans = CatalogBean.fetchFromCatalogReference(sCatalogRef);

        // Only the first catalog found for the reference is rewritten, taking the name, icon and
        // all forty parameter settings from the shared MbcApplication arrays.
        if (catalogBeans.size()>0) {
            catalogBeans.get(0).name = sCatalogName;
            catalogBeans.get(0).icon_filename =  sIconFilename;
            catalogBeans.get(0).param_name_01 = MbcApplication.arrays_param[0];
            catalogBeans.get(0).param_name_02 = MbcApplication.arrays_param[1];
            catalogBeans.get(0).param_name_03 = MbcApplication.arrays_param[2];
            catalogBeans.get(0).param_name_04 = MbcApplication.arrays_param[3];
            catalogBeans.get(0).param_name_05 = MbcApplication.arrays_param[4];
            catalogBeans.get(0).param_name_06 = MbcApplication.arrays_param[5];
            catalogBeans.get(0).param_name_07 = MbcApplication.arrays_param[6];
            catalogBeans.get(0).param_name_08 = MbcApplication.arrays_param[7];
            catalogBeans.get(0).param_name_09 = MbcApplication.arrays_param[8];
            catalogBeans.get(0).param_name_10 = MbcApplication.arrays_param[9];
            catalogBeans.get(0).param_unit_01 = MbcApplication.arrays_unit_param[0];
            catalogBeans.get(0).param_unit_02 = MbcApplication.arrays_unit_param[1];
            catalogBeans.get(0).param_unit_03 = MbcApplication.arrays_unit_param[2];
            catalogBeans.get(0).param_unit_04 = MbcApplication.arrays_unit_param[3];
            catalogBeans.get(0).param_unit_05 = MbcApplication.arrays_unit_param[4];
            catalogBeans.get(0).param_unit_06 = MbcApplication.arrays_unit_param[5];
            catalogBeans.get(0).param_unit_07 = MbcApplication.arrays_unit_param[6];
            catalogBeans.get(0).param_unit_08 = MbcApplication.arrays_unit_param[7];
            catalogBeans.get(0).param_unit_09 = MbcApplication.arrays_unit_param[8];
            catalogBeans.get(0).param_unit_10 = MbcApplication.arrays_unit_param[9];
            catalogBeans.get(0).param_type_01 = MbcApplication.arrays_type_param[0];
            catalogBeans.get(0).param_type_02 = MbcApplication.arrays_type_param[1];
            catalogBeans.get(0).param_type_03 = MbcApplication.arrays_type_param[2];
            catalogBeans.get(0).param_type_04 = MbcApplication.arrays_type_param[3];
            catalogBeans.get(0).param_type_05 = MbcApplication.arrays_type_param[4];
            catalogBeans.get(0).param_type_06 = MbcApplication.arrays_type_param[5];
            catalogBeans.get(0).param_type_07 = MbcApplication.arrays_type_param[6];
            catalogBeans.get(0).param_type_08 = MbcApplication.arrays_type_param[7];
            catalogBeans.get(0).param_type_09 = MbcApplication.arrays_type_param[8];
            catalogBeans.get(0).param_type_10 = MbcApplication.arrays_type_param[9];
            catalogBeans.get(0).param_show_01 = MbcApplication.arrays_display_param_in_object_list[0];
            catalogBeans.get(0).param_show_02 = MbcApplication.arrays_display_param_in_object_list[1];
            catalogBeans.get(0).param_show_03 = MbcApplication.arrays_display_param_in_object_list[2];
            catalogBeans.get(0).param_show_04 = MbcApplication.arrays_display_param_in_object_list[3];
            catalogBeans.get(0).param_show_05 = MbcApplication.arrays_display_param_in_object_list[4];
            catalogBeans.get(0).param_show_06 = MbcApplication.arrays_display_param_in_object_list[5];
            catalogBeans.get(0).param_show_07 = MbcApplication.arrays_display_param_in_object_list[6];
            catalogBeans.get(0).param_show_08 = MbcApplication.arrays_display_param_in_object_list[7];
            catalogBeans.get(0).param_show_09 = MbcApplication.arrays_display_param_in_object_list[8];
            catalogBeans.get(0).param_show_10 = MbcApplication.arrays_display_param_in_object_list[9];

            // The row is persisted before the in-memory arrays are refreshed, so the database
            // already holds the new settings if the loop below throws.
            catalogBeans.get(0).persist();

            // Refresh the in-memory display flags and price parameters
            int nIndex = 0;
            // Rebuilds the derived arrays from the ten slots: a slot is shown in the list only
            // when its value equals exactly "YES", and PRICE slots are packed in order, e.g. PRICE
            // at indexes 2 and 7 fill price entries 0 and 1, while later price entries keep their
            // old contents.
            for (int i=0; i< 10; i++) {

                MbcApplication.arrays_boolean_display_param_in_object_list[i] = (MbcApplication.arrays_display_param_in_object_list[i].equals("YES"));

                if (MbcApplication.arrays_type_param[i].equals("PRICE")) {
                    MbcApplication.arrays_prices_names[nIndex] = MbcApplication.arrays_param[i];
                    MbcApplication.arrays_prices_units[nIndex] = MbcApplication.arrays_unit_param[i];
                    nIndex++;
                }
            }

        }

        //*** Update Sublevel
        ArrayList<SublevelBean> sublevelBeans = SublevelBean.fetchFromCatalogReference(sCatalogRef);
        // Sublevels store a copy of the catalog's icon and name, and objects its name, so each is
        // rewritten and persisted one by one; this runs even when no catalog row matched above.
        for (SublevelBean oSublevelBean: sublevelBeans) {
            oSublevelBean.icon_filename = sIconFilename;
            oSublevelBean.catalogName = sCatalogName;
            oSublevelBean.persist();
        }

        // ** Update Object
        ArrayList<ObjectBean> catalogObjectBeans = ObjectBean.fetchFromCatalogReference(sCatalogRef);
        for (ObjectBean oObjectBean: catalogObjectBeans) {
            oObjectBean.catalogName = sCatalogName;
            oObjectBean.persist();
        }

    }

    /*
     *
     *  createNewSublevel() - Try to create a new Sublevel
     *
     */
    public void createNewSublevel() {

        // (3) Sublevel Name
        String sNewSublevelName = editText_sublevel_name;
        // IF EditText is empty ==> Do nothing
        if (sNewSublevelName.length()<=0)
            return;

        // Same placeholder scheme as catalog creation, but the final reference is prefixed with
        // the parent catalog's reference.
        ContentValues newSublevelValues = new ContentValues();

        newSublevelValues.put("sublevel_reference", "p_____");
        newSublevelValues.put("sublevel_catalog_reference", sCatalogRef);
        newSublevelValues.put("sublevel_catalog_name", sCatalogName);
        newSublevelValues.put("sublevel_name", sNewSublevelName);
        newSublevelValues.put("sublevel_icon_filename", sCatalogIconFilename);
        // Sublevel counters go into columns named catalog_nb_*, the same name createNewObject()
        // uses when updating sublevel_table.
        newSublevelValues.put("catalog_nb_object", "0");
        newSublevelValues.put("catalog_nb_picture", "0");
        newSublevelValues.put("catalog_nb_picture_perso", "0");
        newSublevelValues.put("sublevel_is_sublevel_perso", "P");

        SQLiteDatabase newSublevelDB = MbcApplication._db.getWritableDatabase();

        long newSublevelId = -1;

        // Insert new Sublevel record in Database
        try {
            // As in createNewCatalog(), the insert commits outside the transaction that is opened
            // after it.
            newSublevelId = newSublevelDB.insert("sublevel_table", null, newSublevelValues);

            newSublevelDB.beginTransaction();
            newSublevelDB.setTransactionSuccessful();

        }   finally {
            newSublevelDB.endTransaction();
        }

        String sSubLevelReference = "p_____";
        if (newSublevelId!=-1) {

            // The suffix is "-" plus the padded row id, e.g. row id 12 gives "-0000012".
            sSubLevelReference = "-"+ String.format("%07d", newSublevelId);

            ArrayList<SublevelBean> sublevelBeans = SublevelBean.fetchFromSublevelReference("p_____");
            if (sublevelBeans.size()>0) {
                // The stored reference joins catalog and suffix with "_", e.g. catalog "-0000003"
                // and row id 12 give "-0000003_-0000012".
                sublevelBeans.get(0).reference = sCatalogRef+"_"+sSubLevelReference;
                sublevelBeans.get(0).persist();
            }
        }



        // The folder path repeats the catalog reference, as in <picture
        // folder>/<folder_catalog>/-0000003/-0000003_-0000012, matching the stored reference; if
        // the insert failed, the placeholder suffix is used.
        File picturePath_perso_sublevel = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + sCatalogRef + "/" + sCatalogRef+"_"+sSubLevelReference);
        if (!picturePath_perso_sublevel.exists())
            picturePath_perso_sublevel.mkdirs();


    }

    /*
     *
     *  modifySublevel() - Try to modify current Sublevel
     *
     */
    public void modifySublevel() {

        // (3) Sublevel Name
        String sNewSublevelName = editText_sublevel_name;

        // Only update the sublevel when both the name and the reference are set
        if ((sNewSublevelName.length()>0) && (sSublevelRef.length()>0)) {

            // **** UPDATE IN SUBLEVEL
            ArrayList<SublevelBean> sublevelBeans = SublevelBean.fetchFromSublevelReference(sSublevelRef);
            // Only the first sublevel with this reference is renamed.
            if (sublevelBeans.size()>0) {
                sublevelBeans.get(0).name = sNewSublevelName;
                sublevelBeans.get(0).persist();
            }
        }

        // IF EditText is empty ==> Do nothing
        if (sNewSublevelName.length()<=0)
            return;

        // ** UPDATE IN OBJECT
        ArrayList<ObjectBean> objectBeans = ObjectBean.fetchFromSublevelReference(sSublevelRef);
        // This runs whenever a new name is set, even if the reference check above failed.
        for (ObjectBean oObjectBean: objectBeans) {
            // Objects keep their own copy of the sublevel name, so each object in the sublevel is
            // updated and persisted separately.
            oObjectBean.sublevelName = sNewSublevelName;
            oObjectBean.persist();
        }
    }

    /*
     *
     *  moveSublevel() - Try to move sublevel to another catalog
     *
     */
    public void moveSublevel() {

        // Here sCatalogRef, sCatalogName and sCatalogIconFilename describe the destination
        // catalog, while sObjectRef holds the origin catalog's reference.
        String sNewCatalogReference = sCatalogRef;

        String sNewCatalogName = sCatalogName;

        String sNewIconFilename = sCatalogIconFilename;

        // Swaps the catalog prefix by cutting the origin reference and "_" and prepending the
        // destination, e.g. origin "-0000003", sublevel "-0000003_-0000012" and destination
        // "-0000005" give "-0000005_-0000012"; it runs before the checks, so a sublevel reference
        // shorter than that prefix throws.
        String sNewSublevelReference = sNewCatalogReference + "_" + sSublevelRef.substring(sObjectRef.length() + 1);

        // If Catalog originel = catalogue de destination
        if (sNewCatalogReference.equals(sObjectRef))
            return;

        // ** Fetch Catalog parent
        ArrayList<CatalogBean> catalogParentBeans = CatalogBean.fetchFromCatalogReference(sObjectRef);
        // ** Fetch Destination Catalog
        ArrayList<CatalogBean> catalogDestinationBeans = CatalogBean.fetchFromCatalogReference(sNewCatalogReference);

        // Catalog Parent Or Catalog Destination not Found !! ==> Do nothing :-(
        if ((catalogParentBeans.size()==0) || (catalogDestinationBeans.size()==0))
            return;

        // ************************ MOVE SUBLEVEL
        // ** Fetch Sublevel Beans
        if ((sSublevelRef.length()>0) && (sSublevelRef.length()>0)) {

            // Only the first sublevel found is moved; its row is persisted before the catalog
            // counters are recomputed.
            ArrayList<SublevelBean> sublevelBeans = SublevelBean.fetchFromSublevelReference(sSublevelRef);
            // IF Sublevel found
            if (sublevelBeans.size()>0) {

                // ** Move Sublevel from Catalog Parent to Catalog Destination
                sublevelBeans.get(0).catalogReference = sNewCatalogReference;
                sublevelBeans.get(0).catalogName = sNewCatalogName;
                sublevelBeans.get(0).icon_filename = sNewIconFilename;
                sublevelBeans.get(0).reference = sNewSublevelReference;
                sublevelBeans.get(0).persist();

                // ** UPDATE NUMBERS of PICTURES, OBJECT, ...
                // Update parent catalog numbers
                catalogParentBeans.get(0).nb_picture_perso = String.valueOf( Integer.valueOf(catalogParentBeans.get(0).nb_picture_perso) - Integer.valueOf(sublevelBeans.get(0).nb_picture_perso) );
                // Counters are parsed with Integer.valueOf, so a null or non-numeric stored count
                // throws here after the sublevel row was already saved; each origin count drops by
                // the sublevel's, e.g. nb_object 10 minus 4 stores "6".
                catalogParentBeans.get(0).nb_object = String.valueOf( Integer.valueOf(catalogParentBeans.get(0).nb_object) - Integer.valueOf(sublevelBeans.get(0).nb_object) );
                catalogParentBeans.get(0).nb_picture = String.valueOf( Integer.valueOf(catalogParentBeans.get(0).nb_picture) - Integer.valueOf(sublevelBeans.get(0).nb_picture) );
                catalogParentBeans.get(0).persist();

                // ** UPDATE NUMBERS of Destination PICTURES, OBJECT, ...
                // Update destination catalog numbers
                catalogDestinationBeans.get(0).nb_picture_perso = String.valueOf( Integer.valueOf(catalogDestinationBeans.get(0).nb_picture_perso) + Integer.valueOf(sublevelBeans.get(0).nb_picture_perso) );
                // Each destination count rises by the same amount, e.g. nb_object 1 plus 4 stores
                // "5", so the totals across both catalogs are unchanged.
                catalogDestinationBeans.get(0).nb_object = String.valueOf( Integer.valueOf(catalogDestinationBeans.get(0).nb_object) + Integer.valueOf(sublevelBeans.get(0).nb_object) );
                catalogDestinationBeans.get(0).nb_picture = String.valueOf( Integer.valueOf(catalogDestinationBeans.get(0).nb_picture) + Integer.valueOf(sublevelBeans.get(0).nb_picture) );
                catalogDestinationBeans.get(0).persist();

            }

        }

        // ************************ UPDATE IN OBJECT
        ArrayList<ObjectBean> objectBeans = ObjectBean.fetchFromSublevelReference(sSublevelRef);
        // Objects, collections and notes are found by the old sublevel reference and relabelled
        // even if no sublevel row was found above; objects also take the destination catalog's
        // name.
        for (ObjectBean oObjectBean: objectBeans) {

            oObjectBean.catalogReference = sNewCatalogReference;
            oObjectBean.sublevelReference = sNewSublevelReference;
            oObjectBean.catalogName = sNewCatalogName;
            oObjectBean.persist();

        }


        // ************************ UPDATE IN COLLECTION
        ArrayList<CollectionBean> collectionBeans = CollectionBean.fetchFromSublevelReference(sSublevelRef);

        // Collections get both new references but keep all their other fields.
        for (CollectionBean oCollectionBean: collectionBeans) {

            oCollectionBean.catalog_reference = sNewCatalogReference;
            oCollectionBean.sublevel_reference = sNewSublevelReference;
            oCollectionBean.persist();


        }


        // ************************ UPDATE NOTE
        ArrayList<NoteBean> noteBeans = NoteBean.fetchFromSublevelReference(sObjectRef, sSublevelRef);
        // Notes are looked up by the origin catalog and the old sublevel reference, then given
        // both new references.
        for (NoteBean oNoteBean: noteBeans) {

            oNoteBean.catalog_reference = sNewCatalogReference;
            oNoteBean.sublevel_reference = sNewSublevelReference;
            oNoteBean.persist();

        }

        // ************************ ***** MOVE FILE


        // **** MOVE picture files
        File picturePath_perso_catalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog) + "/" + sObjectRef + "/" + sSublevelRef);
        // The destination folder is created before the old one is renamed onto it; renameTo()'s
        // result is not read, so if the rename fails the pictures stay at the old path while the
        // rows already hold the new references.
        File picturePath_perso_newCatalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog) + "/" + sNewCatalogReference + "/" + sNewSublevelReference);
        if (!picturePath_perso_newCatalog.exists())
            picturePath_perso_newCatalog.mkdirs();
        // The old path is <picture folder>/<folder_catalog>/<origin catalog>/<old sublevel>, and
        // the new one uses the destination catalog and the new sublevel reference.
        picturePath_perso_catalog.renameTo(picturePath_perso_newCatalog);


        // **** MOVE PERSO picture files
        File picturePath_perso_origine_catalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + sObjectRef + "/" + sSublevelRef);
        // The same folder move is repeated for the tree named by folder_catalog_perso.
        File picturePath_perso_Destination = new File(MbcApplication.getCurrentPictureFolder() +      "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + sNewCatalogReference + "/" + sNewSublevelReference);
        if (!picturePath_perso_Destination.exists()) {
            picturePath_perso_Destination.mkdirs();
        }

        picturePath_perso_origine_catalog.renameTo(picturePath_perso_Destination);

    }


    /*
     *
     *  createNewObject() - Try to create a new object
     *
     */
    public void createNewObject() {

        // (3) Create new Object
        String sNewObjectName = edt_object_name;

        // IF EditText is empty ==> Do nothing
        if (sNewObjectName.length()<=0)
            return;

        ContentValues newObjectValues = new ContentValues();

        // Same placeholder scheme as the other create methods; objects get only the padded id,
        // with no catalog or sublevel prefix.
        newObjectValues.put("object_reference", "p_____");
        newObjectValues.put("object_name", sNewObjectName);
        newObjectValues.put("object_sublevel_reference", sSublevelRef);
        newObjectValues.put("object_sublevel_name", sSublevelName);
        newObjectValues.put("object_catalog_reference", sCatalogRef);
        newObjectValues.put("object_catalog_name", sCatalogName);
        // The first picture name starts empty; moveObject() treats an empty name as an unused
        // slot.
        newObjectValues.put("object_picture_filename", "");

        // (Step 4)  Object record parameters
        newObjectValues.put("object_description", edt_object_description);

        // Object parameters
        newObjectValues.put("object_param_01", edt_object_param_01);
        newObjectValues.put("object_param_02", edt_object_param_02);
        newObjectValues.put("object_param_03", edt_object_param_03);
        newObjectValues.put("object_param_04", edt_object_param_04);
        newObjectValues.put("object_param_05", edt_object_param_05);
        newObjectValues.put("object_param_06", edt_object_param_06);
        newObjectValues.put("object_param_07", edt_object_param_07);
        newObjectValues.put("object_param_08", edt_object_param_08);
        newObjectValues.put("object_param_09", edt_object_param_09);
        newObjectValues.put("object_param_10", edt_object_param_10);
        // Parameter slots 11 to 20 and picture names 2 to 5 start empty, since the form supplies
        // only ten parameters.
        newObjectValues.put("object_param_11", "");
        newObjectValues.put("object_param_12", "");
        newObjectValues.put("object_param_13", "");
        newObjectValues.put("object_param_14", "");
        newObjectValues.put("object_param_15", "");
        newObjectValues.put("object_param_16", "");
        newObjectValues.put("object_param_17", "");
        newObjectValues.put("object_param_18", "");
        newObjectValues.put("object_param_19", "");
        newObjectValues.put("object_param_20", "");
        newObjectValues.put("object_picture_filename_2", "");
        newObjectValues.put("object_picture_filename_3", "");
        newObjectValues.put("object_picture_filename_4", "");
        newObjectValues.put("object_picture_filename_5", "");
        newObjectValues.put("object_is_object_perso", "P");


        SQLiteDatabase newObjectDB = MbcApplication._db.getWritableDatabase();

        long newObjectId = -1;

        // Insert new Object record in Database
        try {
            // The insert again commits on its own, before the transaction opened below.
            newObjectId = newObjectDB.insert("object_table", null, newObjectValues);

            newObjectDB.beginTransaction();
            newObjectDB.setTransactionSuccessful();

        }   finally {
            newObjectDB.endTransaction();
        }

        if (newObjectId!=-1) {

            // For example, row id 345 gives the reference "-0000345".
            String sObjectReference = "-" + String.format("%07d", newObjectId);

            ArrayList<ObjectBean> objectBeans = ObjectBean.fetchFromObjectReference("p_____");
            if (objectBeans.size()>0) {
                objectBeans.get(0).reference = sObjectReference;
                objectBeans.get(0).persist();
            }
        }

        // ************************ UPDATE PERSO object CATALOG
        String sSQLQuery = "SELECT COUNT(*) FROM object_table WHERE object_catalog_reference=?";
        // The catalog's object count is recomputed with COUNT(*) over object_table rather than
        // incremented, so it includes the new row and stays correct after a duplicate or an
        // earlier miscount.
        Cursor icCursor = newObjectDB.rawQuery(sSQLQuery, new String[]{String.valueOf(sCatalogRef)});
        icCursor.moveToFirst();

        int nCatalogNbObject = 0;
        // If the cursor has no row or no column, the stored count stays 0.
        if ((icCursor.getCount()>0) && (icCursor.getColumnCount()>0))
            nCatalogNbObject = icCursor.getInt(0);
        icCursor.close();

        ContentValues catalogObjectNumberValues = new ContentValues();
        catalogObjectNumberValues.put("catalog_nb_object", String.valueOf(nCatalogNbObject));
        // The count is written as a string into catalog_nb_object of every catalog row with this
        // reference.
        newObjectDB.update("catalog_table", catalogObjectNumberValues, " catalog_reference=?", new String[]{String.valueOf(sCatalogRef)});


        try {

            newObjectDB.beginTransaction();
            newObjectDB.setTransactionSuccessful();

        }   finally {
            newObjectDB.endTransaction();
        }



        // ************************ UPDATE PERSO object SUBLEVEL
        sSQLQuery = "SELECT COUNT(*) FROM object_table WHERE object_sublevel_reference=?";
        // The same recount is done for the sublevel named in sSublevelRef.
        icCursor = newObjectDB.rawQuery(sSQLQuery, new String[]{String.valueOf(sSublevelRef)});
        icCursor.moveToFirst();

        int nSublevelNbObject = 0;
        if ((icCursor.getCount()>0) && (icCursor.getColumnCount()>0))
            nSublevelNbObject = icCursor.getInt(0);
        icCursor.close();

        ContentValues sublevelObjectNumberValues = new ContentValues();
        sublevelObjectNumberValues.put("catalog_nb_object", String.valueOf(nSublevelNbObject));

        // The sublevel count is stored in sublevel_table's catalog_nb_object column, the column
        // createNewSublevel() initialises to "0".
        newObjectDB.update("sublevel_table", sublevelObjectNumberValues, " sublevel_reference=?", new String[]{String.valueOf(sSublevelRef)});

        try {

            newObjectDB.beginTransaction();
            newObjectDB.setTransactionSuccessful();

        }   finally {
            newObjectDB.endTransaction();
        }


        // The sublevel's picture folder is made, if missing, from the catalog and sublevel
        // references given to the task; no folder is made for the object itself.
        File picturePath_perso_sublevel = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + sCatalogRef + "/" + sSublevelRef);
        if (!picturePath_perso_sublevel.exists())
            picturePath_perso_sublevel.mkdirs();
    }

    /*
     *
     *  modifyObject() - Try to modify current object
     *
     */
    public void modifyObject() {

        // (3) update Object Name
        String sNewObjectName = edt_object_name;

        // IF EditText is empty ==> Do nothing
        if (sNewObjectName.length()<=0)
            return;

        // IF Object Reference is empty ==> Do nothing
        if (sObjectRef.length()<=0)
            return;

        // Fetch Object beans
        ArrayList<ObjectBean> objectBeans = ObjectBean.fetchFromObjectReference(sObjectRef);
        // If no object matches, neither the database nor the in-memory list is changed.
        if (objectBeans.size()==0)
            return;

        // Only the name, description and ten form parameters are overwritten; the references,
        // picture names and slots 11 to 20 keep their stored values.
        objectBeans.get(0).name = sNewObjectName;
        objectBeans.get(0).description = edt_object_description;
        objectBeans.get(0).param_01 = edt_object_param_01;
        objectBeans.get(0).param_02 = edt_object_param_02;
        objectBeans.get(0).param_03 = edt_object_param_03;
        objectBeans.get(0).param_04 = edt_object_param_04;
        objectBeans.get(0).param_05 = edt_object_param_05;
        objectBeans.get(0).param_06 = edt_object_param_06;
        objectBeans.get(0).param_07 = edt_object_param_07;
        objectBeans.get(0).param_08 = edt_object_param_08;
        objectBeans.get(0).param_09 = edt_object_param_09;
        objectBeans.get(0).param_10 = edt_object_param_10;
        // The row is persisted before the in-memory list is touched, so a null _ObjectBeans still
        // leaves the database updated.
        objectBeans.get(0).persist();


        // Update the object in the in-memory object list
        if (MbcApplication._ObjectBeans==null)
            return;

        // The shared list is patched in place instead of reloaded; the first entry with the same
        // reference gets the new values and the loop stops.
        for (ObjectBean oMemoryObjectBean: MbcApplication._ObjectBeans) {

            if (oMemoryObjectBean.reference.equals(objectBeans.get(0).reference)) {

                oMemoryObjectBean.name = sNewObjectName;
                oMemoryObjectBean.description = edt_object_description;
                oMemoryObjectBean.param_01 = edt_object_param_01;
                oMemoryObjectBean.param_02 = edt_object_param_02;
                oMemoryObjectBean.param_03 = edt_object_param_03;
                oMemoryObjectBean.param_04 = edt_object_param_04;
                oMemoryObjectBean.param_05 = edt_object_param_05;
                oMemoryObjectBean.param_06 = edt_object_param_06;
                oMemoryObjectBean.param_07 = edt_object_param_07;
                oMemoryObjectBean.param_08 = edt_object_param_08;
                oMemoryObjectBean.param_09 = edt_object_param_09;
                oMemoryObjectBean.param_10 = edt_object_param_10;

                break;

            }
        }
    }

    /*
     *
     *  moveObject() - Try to move object to another sublevel
     *
     */
    public void moveObject() {

        // Destination Sublevel
        String sNewSublevelReference = sCatalogRef;

        // Destination Sublevel
        String sNewSublevelName = sCatalogName;

        // sCatalogRef and sCatalogName describe the destination sublevel, sObjectRef the origin
        // sublevel, and sSublevelRef the object's own reference.
        String sOriginSublevelReference = sSublevelRef;

        String sOriginCatalogReference = sObjectRef;

        // Catalog destination  = Catalog Origine ==> DO NOTHING !
        if (sNewSublevelReference.equals(sOriginCatalogReference))
            return;


        // ----- FETCH OLD & NEW Sublevels beans
        ArrayList<SublevelBean> sublevelOriginBeans = SublevelBean.fetchFromSublevelReference(sOriginCatalogReference);
        // Both sublevels must exist; otherwise the method returns without moving anything.
        ArrayList<SublevelBean> sublevelDestinationBeans = SublevelBean.fetchFromSublevelReference(sNewSublevelReference);

        // Sublevel Parent Or Sublevel Destination not Found !! ==> Do nothing :-(
        if ((sublevelOriginBeans.size()==0) || (sublevelDestinationBeans.size()==0))
            return;


        // ************************ MOVE OBJECT
        // ** Fetch Object Beans
        if ((sOriginCatalogReference.length()>0) && (sOriginCatalogReference.length()>0)) {

            // The object is looked up by sSublevelRef, which here holds the object's reference.
            ArrayList<ObjectBean> objectBeans = ObjectBean.fetchFromObjectReference(sOriginSublevelReference);
            // IF Object found
            if (objectBeans.size()>0) {

                // ** Move Object from Sublevel Parent to Sublevel Destination
                objectBeans.get(0).sublevelReference = sNewSublevelReference;
                // Only the sublevel reference and name change; the object's catalog reference and
                // name are kept.
                objectBeans.get(0).sublevelName = sNewSublevelName;
                objectBeans.get(0).persist();

                // ---- GET Number of perso pictures of the Object (the first empty slot sets the count)
                int nPersoPictures = 5;
                // The checks run from slot 5 down to slot 1 and each empty slot overrides the
                // count, so with slots 1 and 2 set, 3 empty and 5 set, the count ends at 2.
                if (objectBeans.get(0).picture_filename_5 == null || objectBeans.get(0).picture_filename_5.length() == 0)    nPersoPictures = 4;
                if (objectBeans.get(0).picture_filename_4 == null || objectBeans.get(0).picture_filename_4.length() == 0)    nPersoPictures = 3;
                if (objectBeans.get(0).picture_filename_3 == null || objectBeans.get(0).picture_filename_3.length() == 0)    nPersoPictures = 2;
                if (objectBeans.get(0).picture_filename_2 == null || objectBeans.get(0).picture_filename_2.length() == 0)    nPersoPictures = 1;
                if (objectBeans.get(0).picture_filename == null || objectBeans.get(0).picture_filename.length() == 0)        nPersoPictures = 0;



                // ** UPDATE ORIGIN-SUBLEVEL Numbers of object & pictures etc...
                sublevelOriginBeans.get(0).nb_picture_perso = String.valueOf( Integer.valueOf(sublevelOriginBeans.get(0).nb_picture_perso) - nPersoPictures );
                // nb_picture is left unchanged; only the object count and perso-picture count
                // move, e.g. 3 pictures take the origin from 8 to 5.
                sublevelOriginBeans.get(0).nb_object = String.valueOf( Integer.valueOf(sublevelOriginBeans.get(0).nb_object) - 1 );
                sublevelOriginBeans.get(0).persist();


                // ** UPDATE DESTINATION-SUBLEVEL Numbers of object & pictures etc...
                sublevelDestinationBeans.get(0).nb_picture_perso = String.valueOf( Integer.valueOf(sublevelDestinationBeans.get(0).nb_picture_perso) + nPersoPictures );
                // The destination gains exactly what the origin lost, e.g. nb_object 0 becomes "1"
                // and nb_picture_perso 0 becomes "3".
                sublevelDestinationBeans.get(0).nb_object = String.valueOf( Integer.valueOf(sublevelDestinationBeans.get(0).nb_object) + 1 );
                sublevelDestinationBeans.get(0).persist();



                // **** MOVE PERSO picture files
                moveFile(sublevelOriginBeans.get(0).catalogReference, sOriginCatalogReference, sNewSublevelReference, objectBeans.get(0).picture_filename_5);
                // **** MOVE PERSO picture files
                moveFile(sublevelOriginBeans.get(0).catalogReference, sOriginCatalogReference, sNewSublevelReference, objectBeans.get(0).picture_filename_4);
                // **** MOVE PERSO picture files
                moveFile(sublevelOriginBeans.get(0).catalogReference, sOriginCatalogReference, sNewSublevelReference, objectBeans.get(0).picture_filename_3);
                // **** MOVE PERSO picture files
                moveFile(sublevelOriginBeans.get(0).catalogReference, sOriginCatalogReference, sNewSublevelReference, objectBeans.get(0).picture_filename_2);
                // **** MOVE PERSO picture files
                moveFile(sublevelOriginBeans.get(0).catalogReference, sOriginCatalogReference, sNewSublevelReference, objectBeans.get(0).picture_filename);


            }

        }

        // ************************ UPDATE IN COLLECTION
        ArrayList<CollectionBean> collectionBeans = CollectionBean.fetchFromObjectReference(sSublevelRef);

        // Collections are found by the object's reference and only get the destination sublevel
        // reference; their catalog reference is kept.
        for (CollectionBean oCollectionBean: collectionBeans) {

            oCollectionBean.sublevel_reference = sNewSublevelReference;
            oCollectionBean.persist();

        }


        // ************************ UPDATE NOTE
        ArrayList<NoteBean> noteBeans = NoteBean.fetchFromReference(sublevelOriginBeans.get(0).catalogReference, sObjectRef, sSublevelRef);
        // Notes are found by the origin sublevel's catalog, the origin sublevel and the object
        // reference, then given only the destination sublevel reference.
        for (NoteBean oNoteBean: noteBeans) {

            oNoteBean.sublevel_reference = sNewSublevelReference;
            oNoteBean.persist();

        }
    }

    // ***** MOVE file to Sublevel destination
    private void moveFile(String sCatalogReference, String sOriginSublevelReference, String sNewSublevelReference, String sPictureFilename) {

        // A null or empty name marks an unused picture slot, so no folder is created and nothing
        // moves.
        if (sPictureFilename == null)
            return;

        if (sPictureFilename.length() == 0)
            return;

        // **** MOVE picture files
        File picturePath_perso_catalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog) + "/" + sCatalogReference + "/" + sOriginSublevelReference);
        File picturePath_perso_Destination = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog) + "/" + sCatalogReference + "/" + sNewSublevelReference);
        // The destination folder is created on each call, even when the source file is absent.
        picturePath_perso_Destination.mkdirs();

        File fPicturePathName = new File(picturePath_perso_catalog, sPictureFilename);
        File fPicturePathName_newCatalog = new File(picturePath_perso_Destination, sPictureFilename);
        // Missing source files are skipped, and renameTo()'s result is not read.
        if (fPicturePathName.exists())
            fPicturePathName.renameTo(fPicturePathName_newCatalog);



        // **** MOVE PERSO picture files
        File picturePath_perso_origine_catalog = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + sCatalogReference + "/" + sOriginSublevelReference);
        // The same single-file move is repeated in the folder_catalog_perso tree, using the same
        // catalog and sublevel folder names.
        File picturePath_perso_Destination_perso = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + sCatalogReference + "/" + sNewSublevelReference);
        picturePath_perso_Destination_perso.mkdirs();

        File fPicturePathName_perso = new File(picturePath_perso_origine_catalog, sPictureFilename);
        File fPicturePathName_newCatalog_perso = new File(picturePath_perso_Destination_perso, sPictureFilename);
        // A file present in only one of the two trees is moved in that tree alone.
        if (fPicturePathName_perso.exists())
            fPicturePathName_perso.renameTo(fPicturePathName_newCatalog_perso);

    }

    /*
     *
     *  setElementModifierObservable  - Set the observer notified of the modification
     *
     */
    public void setElementModifierObservable( ElementModifier.ElementModifierObservable elementModifierObserver) {
        // Set before execute() so onPreExecute() reads it; an observer set later, such as a
        // recreated screen's, misses onElementModifyStarted().
        this.elementModifierObserver = elementModifierObserver;
    }
    //endregion


}
