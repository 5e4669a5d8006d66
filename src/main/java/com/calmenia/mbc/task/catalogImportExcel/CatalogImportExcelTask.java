/*
 * Imports a catalog described on the "Catalogue" sheet of a spreadsheet, plus an optional zip of
 * pictures, into the app database as a personal catalog, working on an AsyncTask background
 * thread. doInBackground downloads or copies the .xls and .zip into the external files directory.
 * importExcelAndCreateCatalog then reads and checks the header cells. For IMPORT_CREATE or
 * IMPORT_UPDATE it also writes a temporary package XML, has PackageParserAndDBUpdate parse it into
 * the database, and stores the counters through the beans. The get...FromExcelFile readers fill
 * shared fields that the add...IntoPackageXML writers read, so each reader must run before the
 * writer that needs it. Results and errors reach callers through the observer and static
 * MbcApplication fields.
 */
package com.calmenia.mbc.task.catalogImportExcel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Xml;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel.CatalogImportExcelObservable;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel.CatalogImportExcelStatus;
import com.calmenia.mbc.task.catalogParser.PackageParserAndDBUpdate;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellReference;
import org.xmlpull.v1.XmlSerializer;

/**
 * Takes no input parameters and publishes Integer progress whose value is ignored. The Boolean
 * result is handed to the observer in onPostExecute.
 */
public class CatalogImportExcelTask extends AsyncTask<Void, Integer, Boolean> {

    private CatalogImportExcelObservable catalogImportExcelObserver;
    /**
     * Moves from PENDING, set in the constructor, to IMPORTING at the start of doInBackground, and
     * to FINISHED in onPostExecute or onCancelled. onProgressUpdate passes this value, not the
     * progress integer, to the observer.
     */
    private CatalogImportExcelStatus catalogImportExcelStatus;
    private Context mAppContext;

    private File excelFile;
    private File zipFile;
    private String sCatalogName;
    /**
     * Only "IMPORT_CREATE" and "IMPORT_UPDATE" lead to writing anything. Any other value runs only
     * the read and validation steps, and the import still reports success if they pass.
     */
    private String sActionType;
    private String sInitialCatalogName;
    private String sInitialCatalogSize;
    /**
     * Passed in by the caller and set to true once the writing phase starts, so getIsCheckDone
     * tells whether a run went past the checks.
     */
    private boolean bIsCheckDone;
    /**
     * One slot per column of the current object row, refilled by getObjectValuesFromExcelFile.
     * Slot 0 is the sublevel name (F), 1 the object name (G), 2 column H, 3 to 12 the ten
     * parameter values, 13 to 33 columns S to AM, and 34 to 38 the picture paths from columns A to
     * E.
     */
    private String[] sObjectValues;
    /**
     * These four arrays hold the ten catalog parameters, indexed 0 to 9. When parameter names are
     * editable, spreadsheet columns M to O fill indexes 7 to 9 and P to R fill indexes 4 to 6, and
     * all four arrays and the object values use the same mapping.
     */
    private String[] sCatalogParamNames;
    private String[] sCatalogParamUnits;
    private String[] sCatalogParamTypes;
    private String[] sCatalogParamVisibilities;
    private String[] sCatalogNotes;
    /**
     * Slot 0 holds the sublevel name from column AU, used only for matching. Slots 1 to 5 hold the
     * notes from AV to AZ that are written into the XML.
     */
    private String[] sSublevelNotes;
    /**
     * Built by getCatalogReference as a minus sign followed by a seven-digit zero-padded number,
     * for example "-0000042". Sublevel and object XML entries embed it, so it must be set before
     * any of them are written.
     */
    private String sCatalogRef;
    private String sCatalogIcon;
    /**
     * These four lists run in parallel, so the same index describes one sublevel across all of
     * them. Object and picture counts are kept as decimal strings, and addObjectIntoPackageXML
     * increments them as objects are written.
     */
    private ArrayList<String> sSublevelNames;
    private ArrayList<String> sSublevelReferences;
    private ArrayList<String> sSublevelNbObjects;
    private ArrayList<String> sSublevelNbPictures;
    /**
     * The top-level folder taken from the last picture path that contained a slash. It is removed
     * after the XML is written, and stays empty when every picture sat at the top of the zip.
     */
    private String sMainUnzipFolder;
    private int nCurrentPictureExtracted;
    private boolean bIsUnzipped;
    /**
     * Set when the workbook is opened in importExcelAndCreateCatalog. getCellValue reads only from
     * this sheet, so no cell can be read before that point.
     */
    private HSSFSheet sSheet;

    /**
     * Only records the inputs and sizes the fixed arrays: 39 object columns, 10 parameters, 5
     * catalog notes and 6 sublevel note cells. All spreadsheet and network work is left to
     * doInBackground.
     */
    public CatalogImportExcelTask(Context context, File excel, String actionType, String catalogName, String catalogSize, boolean isCheckDone) {
        super();
        catalogImportExcelStatus = CatalogImportExcelStatus.PENDING;
        mAppContext = context;
        excelFile = excel;
        sActionType = actionType;
        sInitialCatalogName = catalogName;
        sInitialCatalogSize = catalogSize;
        bIsCheckDone = isCheckDone;
        sObjectValues = new String[39];
        sCatalogParamNames = new String[10];
        sCatalogParamUnits = new String[10];
        sCatalogParamTypes = new String[10];
        sCatalogParamVisibilities = new String[10];
        sCatalogNotes = new String[5];
        sSublevelNotes = new String[6];
        nCurrentPictureExtracted = 0;
        // Marks the spreadsheet path, with every slash removed, as the download in progress; for
        // example "/a/b/cat" becomes "abcat". onCancelled and onPostExecute reset it to an empty
        // string.
        MbcApplication._CatalogRefCurrentlyDownloaded = excel.getAbsolutePath().replace("/", "");
    }

    /**
     * Every callback checks the observer for null, so the task runs without one and can be given
     * one later.
     */
    public void setCatalogImportExcelObservable(CatalogImportExcelObservable observer) {
        catalogImportExcelObserver = observer;
    }

    public CatalogImportExcelStatus getCatalogImportExcelStatus() {
        return catalogImportExcelStatus;
    }

    public String getCatalogName() {
        return sCatalogName;
    }

    public String getInitialCatalogName() {
        return sInitialCatalogName;
    }

    public String getExcelFileName() {
        return excelFile.getAbsolutePath();
    }

    public String getInitialCatalogSize() {
        return sInitialCatalogSize;
    }

    public boolean getIsCheckDone() {
        return bIsCheckDone;
    }

    /**
     * Besides resetting the shared download marker and the status, it drops the observer, so a
     * cancelled import produces no later callback to it.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        MbcApplication._CatalogRefCurrentlyDownloaded = "";
        catalogImportExcelStatus = CatalogImportExcelStatus.FINISHED;
        catalogImportExcelObserver = null;
    }

    @Override
    protected void onPreExecute() {
        if (catalogImportExcelObserver != null) {
            catalogImportExcelObserver.onCatalogImportExcelStarted();
        }
    }

    /**
     * Runs on the UI thread with the value returned by doInBackground. It clears the download
     * marker whether the import succeeded or not, and informs the observer only if both the
     * observer and the result are non-null.
     */
    @Override
    protected void onPostExecute(Boolean isExtracted) {
        super.onPostExecute(isExtracted);
        MbcApplication._CatalogRefCurrentlyDownloaded = "";
        catalogImportExcelStatus = CatalogImportExcelStatus.FINISHED;
        if (catalogImportExcelObserver != null && isExtracted != null) {
            catalogImportExcelObserver.onCatalogImportExcelDone(isExtracted);
        }
    }

    /**
     * The published integers serve only as a trigger. Because this runs later on the UI thread,
     * the status it hands over is whatever the field holds at delivery time, which may already be
     * IMPORTING.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (catalogImportExcelObserver != null) {
            if (values != null && values.length > 0) {
                catalogImportExcelObserver.onProgress(catalogImportExcelStatus);
            }
        }
    }

    /**
     * Makes sure the spreadsheet exists locally, fetching it or copying it into the external files
     * directory, and then delegates to importExcelAndCreateCatalog. Any exception thrown on the
     * way is logged and the task returns false.
     */
    @Override
    protected Boolean doInBackground(Void... nothing) {
        boolean result = false;
        // Published before the status becomes IMPORTING, so the observer's onProgress can run
        // while the task is starting.
        publishProgress(1);

        catalogImportExcelStatus = CatalogImportExcelStatus.IMPORTING;
        try {

            // A null file cannot be downloaded or read, so the generic failure message is stored
            // for the UI and the task ends at once.
            if (excelFile == null) {
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = mAppContext.getString(R.string.import_catalog_as_excel_failed);
                return false;
            }

            // Download file from server
            if (!excelFile.exists()) {
                // When the file is not on disk, its name is treated as a base name: name + ".xls"
                // and then name + ".zip" are fetched from the catalogsUrl resource plus the
                // catalog folder. The boolean results are ignored, and the existence check further
                // down catches a spreadsheet that did not arrive.
                downloadFileFromWeb(mAppContext.getString(R.string.catalogsUrl) + mAppContext.getString(R.string.folder_catalog) + "/", excelFile.getName() + ".xls", MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath());
                if (isCancelled()) return false;
                downloadFileFromWeb(mAppContext.getString(R.string.catalogsUrl) + mAppContext.getString(R.string.folder_catalog) + "/", excelFile.getName() + ".zip", MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath());
                if (isCancelled()) return false;
                // Points excelFile at the downloaded copy, so the zip path computed next and the
                // folder check that follows both use the external files directory.
                excelFile = new File(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/" + excelFile.getName() + ".xls");
            }

            // The zip is expected next to the spreadsheet with the same name: every ".xls" in the
            // path is replaced by ".zip".
            File initialZipFile = new File(excelFile.getAbsolutePath().replace(".xls", ".zip"));

            // Files that are not already in the external files directory are copied there. The zip
            // path built later in importExcelAndCreateCatalog depends on excelFile's location, so
            // the zip has to sit beside the copied spreadsheet.
            if (!excelFile.getParent().equals(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath())) {
                // copy excel to download folder
                Utils.copyFile(excelFile, MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath(), excelFile.getName() + ".xls");
                excelFile = new File(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/" + excelFile.getName() + ".xls");
                // copy zip to download folder
                if (initialZipFile.exists()) {
                    // The zip is optional. A spreadsheet without one still imports, only without
                    // pictures.
                    Utils.copyFile(initialZipFile, MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath(), initialZipFile.getName() + ".zip");
                }
            }

            // Catches both a failed download and a failed copy before any attempt is made to open
            // the workbook.
            if (!excelFile.exists()) {
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = mAppContext.getString(R.string.import_catalog_as_excel_failed);
                return false;
            }

            // Only reached with an existing spreadsheet. If this throws, result keeps false and
            // the catch below logs the exception.
            result = importExcelAndCreateCatalog();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens a GET request for folderPath + fileName and streams the body into fileName inside
     * outputFile, the target directory. It returns true only when the whole body was written. It
     * returns false if the target already exists, the server reports a zero length, the task is
     * cancelled, or an IO error occurs. The finally block closes both streams and disconnects on
     * every path.
     */
    private Boolean downloadFileFromWeb(String folderPath, String fileName, String outputFile) {
        HttpsURLConnection c = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(folderPath + fileName);
            c = (HttpsURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            File file = new File(outputFile);
            File outfile = new File(file, fileName);
            // An existing local file is left untouched and counted as a failure, so a second
            // download of the same name never overwrites the first.
            if (outfile.exists()) {
                return false;
            }

            in = c.getInputStream();
            // getContentLength returns -1 when the server sends no length. Only an explicit length
            // of zero stops the download; an unknown length goes on to the copy loop.
            if (c.getContentLength() == 0.0) { // empty file => error
                return false;
            }

            out = new FileOutputStream(outfile);

            // Copies in chunks of 1024 bytes until read returns -1 at end of stream. Cancellation
            // is checked after each chunk is written, so a cancel stops the transfer within one
            // chunk.
            byte[] buffer = new byte[1024];
            int len1 = 0;

            while ((len1 = in.read(buffer)) > 0) {
                out.write(buffer, 0, len1);
                if (this.isCancelled()) {
                    out.close();
                    return false;
                }
            }
            out.close();
            return true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(out);
            Utils.closeQuietly(in);
            if (c != null) {
                c.disconnect();
            }
        }

        return false;
    }

    /**
     * Works in three phases. It opens the workbook and reads the name and icon. It reads the
     * parameters and validates the sheet. Then, only for the two import actions, it builds the
     * package XML, parses it into the database and stores the counters. It returns true when every
     * phase that ran succeeded. Error texts are appended to
     * MbcApplication.sErrorFoundDuringImportCatalogFromExcel.
     */
    private boolean importExcelAndCreateCatalog() {
        // Both shared strings are reset first, because every error below is appended with + rather
        // than assigned.
        MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
        MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel = "";
        HSSFWorkbook myExcelBook = null;
        FileInputStream fis = null;
        FileOutputStream fileos = null;
        File packageFile = null;
        String sZipFileName;
        String sExistingCatalogReference = "";
        boolean result = false;

        try {
            fis = new FileInputStream(excelFile);
            myExcelBook = new HSSFWorkbook(fis);
            // getSheet returns null when the workbook has no sheet of that name. The first
            // getCellValue inside getCatalogNameFromExcelFile then throws, and the last catch
            // below reports error_import_excel_04.
            sSheet = myExcelBook.getSheet("Catalogue");
            sZipFileName = excelFile.getAbsolutePath().replace(".xls", ".zip");
            zipFile = new File(sZipFileName);

            // Read inside this try so that a missing sheet or a bad cell reference gives the same
            // error_import_excel_04 as an unreadable file.
            getCatalogNameFromExcelFile();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_04);
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_04);
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_04);
            return false;
        }

        if (this.isCancelled()) return false;

        // The four parameter readers run first, with getCatalogParamNamesFromExcelFile as the
        // first of them. In the fixed-parameter mode it is the one that calls
        // MbcApplication.initArrays, and the other readers and checkCompliancy then use the
        // MbcApplication arrays without calling it.
        try {
            // Check parameters (names, units and types)
            getCatalogParamNamesFromExcelFile();
            if (this.isCancelled()) return false;

            getCatalogParamUnitsFromExcelFile();
            if (this.isCancelled()) return false;

            getCatalogParamTypesFromExcelFile();
            if (this.isCancelled()) return false;

            getCatalogParamVisibilitiesFromExcelFile();
            if (this.isCancelled()) return false;

            // checkCompliancy appends its own error text, so nothing is added here.
            if (!checkCompliancy()) {
                return false;
            }

            // Check catalog name, existing reference and param names
            if (sCatalogName.length() == 0) {
                // getCellValue trims, so a name cell containing only spaces also ends up here.
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_01);
                return false;
            }
            // Looks for an existing catalog with the same name and records its reference for
            // IMPORT_UPDATE and for the UI, as "reference#####name". If several catalogs share the
            // name, the last one in fetchAll order wins.
            ArrayList<CatalogBean> catalogs = CatalogBean.fetchAll();
            for (CatalogBean catalog : catalogs) {
                if (catalog.name.equals(sCatalogName)) {
                    sExistingCatalogReference = catalog.reference;
                    MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel = catalog.reference + "#####" + catalog.name;
                }
            }

            // Checks that parameter names 5 and 6, array indexes 4 and 5, have no gap. With index
            // 4 empty and index 5 set, for example ["", "Year"], error 03 is raised. ["Year", ""]
            // and ["", ""] both pass.
            boolean bEmptyNameSeen = false;
            for (int i = 4; i < 6; i++) {
                if ((sCatalogParamNames[i].length() == 0) && (!bEmptyNameSeen)) {
                    bEmptyNameSeen = true;
                }
                if ((bEmptyNameSeen) && (sCatalogParamNames[i].length() > 0)) {
                    MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_03);
                    return false;
                }
            }

            // Counts the object rows, which start at row 9 and run until the first empty column F,
            // and adds them to the personal objects already stored. For a non-premium user with 20
            // existing objects, 4 new rows give 24 and are accepted, while 5 rows give 25 and are
            // rejected.
            String sSublevelExcelName = this.getCellValue("F" + 9);
            int nObjectNumber = ObjectBean.countPersonalObjects();
            int nRow = 9;
            while (sSublevelExcelName.length() > 0) {
                nObjectNumber++;
                sSublevelExcelName = this.getCellValue("F" + ++nRow);
            }
            if ((!MbcApplication.isPremium()) && (nObjectNumber > 24)) {
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_07) + mAppContext.getString(R.string.create_catalog_permitted_only_for_premium, 25);
                return false;
            }

            if (this.isCancelled()) return false;

            if ((sActionType.equals("IMPORT_CREATE")) || (sActionType.equals("IMPORT_UPDATE"))) {
                // From here on database and file changes happen, which callers can see through
                // getIsCheckDone.
                bIsCheckDone = true;
                SQLiteDatabase db = MbcApplication._db.getWritableDatabase();

                if (this.isCancelled()) return false;

                // Unzip the zip file if it exists
                bIsUnzipped = Utils.unzip(sZipFileName, zipFile.getParent() + "/");
                // Cleared before any objects are written, so only picture paths from this run
                // decide which unzipped folder is removed.
                sMainUnzipFolder = "";

                // Generate the package.xml and parse it
                File file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog) + "/" + mAppContext.getString(R.string.packageXMLFilename));
                // createNewFile returns false if a package file is already there, and the import
                // stops without an error message. Every run that creates the file deletes it in the
                // finally below, so the next run can create it again.
                file.getParentFile().mkdirs();
                // createNewFile returns true only when this call created the file, which is what
                // makes it safe for the finally block to delete it.
                if (!file.createNewFile()) {
                    return false;
                }
                // Assigned only after the file was created, so the finally block never deletes a
                // package file that this run did not make.
                packageFile = file;
                fileos = new FileOutputStream(file);
                XmlSerializer xmlSerializer = Xml.newSerializer();

                // The serializer writes straight into the file stream. It must be flushed, and the
                // stream closed, before the parser reopens the file further down.
                xmlSerializer.setOutput(fileos, "utf-8");
                xmlSerializer.startDocument("utf-8", true);
                xmlSerializer.startTag(null, "MBC");

                // Order matters: the catalog reference must exist before the catalog and sublevel
                // tags embed it, and the sublevel lists must be filled before objects look up
                // their sublevel references and counters.
                getCatalogReference();

                getCatalogNotesFromExcelFile();
                addCatalogTagsIntoPackageXML(xmlSerializer);

                getSublevelsFromExcelFile();
                addSublevelsIntoPackageXML(xmlSerializer);

                xmlSerializer.startTag(null, "OBJECTS");
                // Object references continue after the highest object _id; a maximum of 99 gives
                // "-0000100" for the first object. The number is incremented for every row,
                // including a row with no object name that addObjectIntoPackageXML skips, so such
                // a row uses up a number without producing an element.
                int nObjectRef = getNextObjectReference();
                nRow = 9;
                getObjectValuesFromExcelFile(String.valueOf(nRow));
                // Slot 0 is column F of the current row, so the loop ends at the first row without
                // a sublevel name. This is the same stop rule as the counting loop above.
                while (sObjectValues[0].length() > 0) {
                    addObjectIntoPackageXML(xmlSerializer, nObjectRef);
                    nObjectRef++;
                    nRow++;
                    getObjectValuesFromExcelFile(String.valueOf(nRow));
                }
                xmlSerializer.endTag(null, "OBJECTS");

                xmlSerializer.endTag(null, "MBC");
                xmlSerializer.endDocument();
                xmlSerializer.flush();
                // The XML stream and the workbook are closed before parsing, so the parser reads a
                // complete file. The same streams are closed again, quietly, in the finally block.
                fileos.close();

                myExcelBook.close();
                fis.close();

                // Removes only the folder recorded by addObjectIntoPackageXML while copying
                // pictures. Files unzipped at the top level of the zip folder are left in place.
                if (bIsUnzipped && sMainUnzipFolder.length() > 0) {
                    File existingUnzipFolder = new File(sMainUnzipFolder);
                    Utils.removeDirectory(existingUnzipFolder);
                }

                PackageParserAndDBUpdate packageParser;
                packageParser = new PackageParserAndDBUpdate();
                // The parser receives this task as an argument. If it reports failure, the method
                // returns false without adding an error text, and the finally block deletes the
                // package file.
                if (!packageParser.parse(new FileInputStream(file.getAbsolutePath()), 0, this))
                    return false;

                if (sActionType.equals("IMPORT_UPDATE") && (sExistingCatalogReference.length() > 0)) {
                    // delete existing picture folder
                    String sExistingCatalogFolder = mAppContext.getString(R.string.folder_catalog) + "/" + sExistingCatalogReference;
                    File sDirToRemove = new File(MbcApplication.getCurrentPictureFolder() + "/" + sExistingCatalogFolder);
                    Utils.removeDirectory(sDirToRemove);
                    sExistingCatalogFolder = mAppContext.getString(R.string.folder_catalog_perso) + "/" + sExistingCatalogReference;
                    sDirToRemove = new File(MbcApplication.getCurrentPictureFolder() + "/" + sExistingCatalogFolder);
                    Utils.removeDirectory(sDirToRemove);
                    // delete existing catalog, sublevels and objects entries from db
                    try {
                        // The six deletes for the old reference run in one transaction, so the
                        // catalog, its sublevels, objects, notes, collection rows and download
                        // record go together or not at all.
                        db.beginTransaction();
                        String whereCatalogArgs[] = {sExistingCatalogReference};
                        db.delete("catalog_table", "catalog_reference=?", whereCatalogArgs);
                        db.delete("sublevel_table", "sublevel_catalog_reference=?", whereCatalogArgs);
                        db.delete("object_table", "object_catalog_reference=?", whereCatalogArgs);
                        db.delete("note_table", "note_catalog_reference=?", whereCatalogArgs);
                        db.delete("collection_table", "collection_catalog_reference=?", whereCatalogArgs);
                        db.delete("downloaded_catalog_table", "reference=?", whereCatalogArgs);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                // Add sublevel counter into db
                ArrayList<SublevelBean> sublevels = SublevelBean.fetchFromCatalogReference(sCatalogRef);
                // The XML carried zero counts for sublevels. Here each sublevel the parser stored
                // under the new reference is matched by name to the lists. It receives the object
                // and personal picture counts gathered while writing objects, and every other
                // counter is reset to zero.
                for (SublevelBean sublevel : sublevels) {
                    for (int i = 0; i < sSublevelNames.size(); i++) {
                        if (sublevel.name.equals(sSublevelNames.get(i))) {
                            sublevel.nb_object = sSublevelNbObjects.get(i);
                            sublevel.nb_picture_perso = sSublevelNbPictures.get(i);
                            sublevel.nb_object_in_collection = 0;
                            sublevel.nb_type1 = 0;
                            sublevel.nb_type2 = 0;
                            sublevel.nb_type3 = 0;
                            sublevel.nb_type4 = 0;
                            sublevel.nb_picture = "0";
                            sublevel.persist();
                        }
                    }
                }

                // The catalog totals are the sums over all sublevels. The list entries were
                // written with String.valueOf, so parseInt can read each of them.
                int nPersoPictureCounter = 0;
                int nObjectCounter = 0;
                for (int i = 0; i < sSublevelNames.size(); i++) {
                    nPersoPictureCounter += Integer.parseInt(sSublevelNbPictures.get(i));
                    nObjectCounter += Integer.parseInt(sSublevelNbObjects.get(i));
                }

                // Add catalog counter into db
                ArrayList<CatalogBean> catalog = CatalogBean.fetchFromCatalogReference(sCatalogRef);
                // Only the first catalog row for the new reference is updated. It also receives
                // the icon chosen in getCatalogNameFromExcelFile.
                if (catalog.size() > 0) {
                    catalog.get(0).nb_picture_perso = String.valueOf(nPersoPictureCounter);
                    catalog.get(0).nb_object = String.valueOf(nObjectCounter);
                    catalog.get(0).nb_picture = "0";
                    catalog.get(0).nb_object_in_collection = 0;
                    catalog.get(0).nb_type1 = 0;
                    catalog.get(0).nb_type2 = 0;
                    catalog.get(0).nb_type3 = 0;
                    catalog.get(0).nb_type4 = 0;
                    catalog.get(0).icon_filename = sCatalogIcon;
                    catalog.get(0).persist();
                }

                // Writes the same personal picture total directly to catalog_table by reference,
                // in addition to the bean update above.
                ContentValues updatedvalues = new ContentValues();
                updatedvalues.put("catalog_nb_picture_perso", String.valueOf(nPersoPictureCounter));
                db.update("catalog_table", updatedvalues, " catalog_reference='" + sCatalogRef + "'", null);

                db.beginTransaction();
                db.setTransactionSuccessful();
                db.endTransaction();

                // Removes the package file as soon as it has served its purpose; the finally block
                // covers the paths that return or throw before this point.
                if (file.exists()) {
                    file.delete();
                }
                if (this.isCancelled()) return false;

            }

            // Also reached after a check-only run, where no action type matched and nothing was
            // written.
            result = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.import_catalog_as_excel_failed);
        } catch (IOException e) {
            e.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.import_catalog_as_excel_failed);
        } catch (Exception e) {
            e.printStackTrace();
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.import_catalog_as_excel_failed);
        } finally {
            // Runs on every exit from the second try, including the early returns, so the streams
            // are closed and the package file does not stay behind.
            Utils.closeQuietly(fileos);
            Utils.closeQuietly(fis);
            if (packageFile != null && packageFile.exists()) {
                packageFile.delete();
            }
        }
        return result;
    }

    /**
     * Writes one OBJECT element from the row held in sObjectValues. Rows without an object name
     * are skipped. While writing, it adds one to the object count of the row's sublevel and adds
     * the number of copied pictures to that sublevel's picture count in the shared lists.
     */
    private void addObjectIntoPackageXML(XmlSerializer xmlSerializer, int objectReference) throws IOException {

        if (sObjectValues[1].length() == 0) {
            return;
        }
        xmlSerializer.startTag(null, "OBJECT");

        // Example: objectReference 100 gives "-0000100". The same string also names the copied
        // picture files below.
        String sReference = "-" + String.format("%07d", objectReference);
        xmlSerializer.startTag(null, "OBJ_REF");
        xmlSerializer.cdsect(sReference);
        xmlSerializer.endTag(null, "OBJ_REF");
        xmlSerializer.startTag(null, "OBJ_IS_OBJECT_PERSO");
        xmlSerializer.cdsect("P");
        xmlSerializer.endTag(null, "OBJ_IS_OBJECT_PERSO");

        String sSublevelReference = "";
        int nSublevelIndex = 0;
        // A match is found for every row that reaches this method. The object loop stops at an
        // empty column F, and getSublevelsFromExcelFile added every non-empty F value to the list.
        // Names in the list are unique, so only one entry matches.
        for (int i = 0; i < sSublevelNames.size(); i++) {
            if (sSublevelNames.get(i).equals(sObjectValues[0])) {
                sSublevelReference = sSublevelReferences.get(i);
                int nbItems = Integer.parseInt(sSublevelNbObjects.get(i));
                nbItems++;
                sSublevelNbObjects.set(i, String.valueOf(nbItems));
                nSublevelIndex = i;
            }
        }
        xmlSerializer.startTag(null, "OBJ_SUBLEVEL_REF");
        xmlSerializer.cdsect(sSublevelReference);
        xmlSerializer.endTag(null, "OBJ_SUBLEVEL_REF");
        xmlSerializer.startTag(null, "OBJ_SUBLEVEL_NAME");
        xmlSerializer.cdsect(sObjectValues[0]);
        xmlSerializer.endTag(null, "OBJ_SUBLEVEL_NAME");

        xmlSerializer.startTag(null, "OBJ_CATALOG_REF");
        xmlSerializer.cdsect(sCatalogRef);
        xmlSerializer.endTag(null, "OBJ_CATALOG_REF");
        xmlSerializer.startTag(null, "OBJ_CATALOG_NAME");
        xmlSerializer.cdsect(sCatalogName);
        xmlSerializer.endTag(null, "OBJ_CATALOG_NAME");

        xmlSerializer.startTag(null, "OBJ_NAME");
        xmlSerializer.cdsect(sObjectValues[1]);
        xmlSerializer.endTag(null, "OBJ_NAME");

        String sPictureFilename1 = "";
        String sPictureFilename2 = "";
        String sPictureFilename3 = "";
        String sPictureFilename4 = "";
        String sPictureFilename5 = "";
        // Pictures come from columns A to E, slots 34 to 38, through i + 33 with i running from 1
        // to 5. The paths are relative to the zip's folder, and nothing is copied when the zip did
        // not unzip.
        if (bIsUnzipped) {
            for (int i = 1; i < 6; i++) {
                if (sObjectValues[i + 33].length() > 0) {
                    String sFileToCopy = zipFile.getParent() + "/" + sObjectValues[i + 33];
                    File picture = new File(sFileToCopy);
                    int nSlashIndex = sObjectValues[i + 33].indexOf("/");
                    // A picture is used only if its canonical path lies under the zip's folder, so
                    // an entry such as "../x.jpg" that resolves outside it is skipped.
                    if (picture.exists() && isInsideFolder(picture, zipFile.getParent())) {
                        // For a path with a folder, for example "photos/a.jpg", the part before
                        // the first slash is recorded as the unzipped folder to remove after the
                        // XML is written; a file at the top of the zip records none. Only the last
                        // recorded folder is kept.
                        if (nSlashIndex >= 0) {
                            sMainUnzipFolder = zipFile.getParent() + "/" + sObjectValues[i + 33].substring(0, nSlashIndex);
                        }
                        // Copy picture into catalog_perso folder
                        String sOutputPicture = MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + sCatalogRef + "/" + sSublevelReference;
                        String sOutputPictureFullPath = mAppContext.getString(R.string.prefix_catalog_perso) + sReference + "_" + i + ".jpg";
                        Utils.copyFile(picture, sOutputPicture, sOutputPictureFullPath);
                        if (i == 1) {
                            sPictureFilename1 = sOutputPictureFullPath;
                        }
                        if (i == 2) {
                            sPictureFilename2 = sOutputPictureFullPath;
                        }
                        if (i == 3) {
                            sPictureFilename3 = sOutputPictureFullPath;
                        }
                        if (i == 4) {
                            sPictureFilename4 = sOutputPictureFullPath;
                        }
                        if (i == 5) {
                            sPictureFilename5 = sOutputPictureFullPath;
                        }
                        nCurrentPictureExtracted++;
                    }
                }
            }
        }
        // The first picture tag is written even when empty, while tags 2 to 5 appear only for
        // pictures found on disk. Each picture confirmed by pictureFileExists adds one to the
        // sublevel picture count; with pictures 1 and 3 copied, a count of "4" becomes "6".
        xmlSerializer.startTag(null, "OBJ_PICTURE_FILENAME");
        xmlSerializer.cdsect(sPictureFilename1);
        xmlSerializer.endTag(null, "OBJ_PICTURE_FILENAME");
        int nPictureNumberCounterTemp = Integer.parseInt(sSublevelNbPictures.get(nSublevelIndex));
        if ((sPictureFilename1.length() > 0) && (pictureFileExists(sCatalogRef, sSublevelReference, sPictureFilename1))) {
            nPictureNumberCounterTemp++;
        }
        if ((sPictureFilename2.length() > 0) && (pictureFileExists(sCatalogRef, sSublevelReference, sPictureFilename2))) {
            xmlSerializer.startTag(null, "OBJ_PICTURE_FILENAME_2");
            xmlSerializer.cdsect(sPictureFilename2);
            xmlSerializer.endTag(null, "OBJ_PICTURE_FILENAME_2");
            nPictureNumberCounterTemp++;
        }
        if ((sPictureFilename3.length() > 0) && (pictureFileExists(sCatalogRef, sSublevelReference, sPictureFilename3))) {
            xmlSerializer.startTag(null, "OBJ_PICTURE_FILENAME_3");
            xmlSerializer.cdsect(sPictureFilename3);
            xmlSerializer.endTag(null, "OBJ_PICTURE_FILENAME_3");
            nPictureNumberCounterTemp++;
        }
        if ((sPictureFilename4.length() > 0) && (pictureFileExists(sCatalogRef, sSublevelReference, sPictureFilename4))) {
            xmlSerializer.startTag(null, "OBJ_PICTURE_FILENAME_4");
            xmlSerializer.cdsect(sPictureFilename4);
            xmlSerializer.endTag(null, "OBJ_PICTURE_FILENAME_4");
            nPictureNumberCounterTemp++;
        }
        if ((sPictureFilename5.length() > 0) && (pictureFileExists(sCatalogRef, sSublevelReference, sPictureFilename5))) {
            xmlSerializer.startTag(null, "OBJ_PICTURE_FILENAME_5");
            xmlSerializer.cdsect(sPictureFilename5);
            xmlSerializer.endTag(null, "OBJ_PICTURE_FILENAME_5");
            nPictureNumberCounterTemp++;
        }
        sSublevelNbPictures.set(nSublevelIndex, String.valueOf(nPictureNumberCounterTemp));

        xmlSerializer.startTag(null, "OBJ_DESC");
        xmlSerializer.cdsect(sObjectValues[2]);
        xmlSerializer.endTag(null, "OBJ_DESC");

        // Slots 3 to 12 become PARAM_01 to PARAM_10, so slot 3 + k carries the value of the
        // parameter whose name, unit and type sit at index k of the catalog arrays.
        xmlSerializer.startTag(null, "OBJ_PARAM_01");
        xmlSerializer.cdsect(sObjectValues[3]);
        xmlSerializer.endTag(null, "OBJ_PARAM_01");
        xmlSerializer.startTag(null, "OBJ_PARAM_02");
        xmlSerializer.cdsect(sObjectValues[4]);
        xmlSerializer.endTag(null, "OBJ_PARAM_02");
        xmlSerializer.startTag(null, "OBJ_PARAM_03");
        xmlSerializer.cdsect(sObjectValues[5]);
        xmlSerializer.endTag(null, "OBJ_PARAM_03");
        xmlSerializer.startTag(null, "OBJ_PARAM_04");
        xmlSerializer.cdsect(sObjectValues[6]);
        xmlSerializer.endTag(null, "OBJ_PARAM_04");
        xmlSerializer.startTag(null, "OBJ_PARAM_05");
        xmlSerializer.cdsect(sObjectValues[7]);
        xmlSerializer.endTag(null, "OBJ_PARAM_05");
        xmlSerializer.startTag(null, "OBJ_PARAM_06");
        xmlSerializer.cdsect(sObjectValues[8]);
        xmlSerializer.endTag(null, "OBJ_PARAM_06");
        xmlSerializer.startTag(null, "OBJ_PARAM_07");
        xmlSerializer.cdsect(sObjectValues[9]);
        xmlSerializer.endTag(null, "OBJ_PARAM_07");
        xmlSerializer.startTag(null, "OBJ_PARAM_08");
        xmlSerializer.cdsect(sObjectValues[10]);
        xmlSerializer.endTag(null, "OBJ_PARAM_08");
        xmlSerializer.startTag(null, "OBJ_PARAM_09");
        xmlSerializer.cdsect(sObjectValues[11]);
        xmlSerializer.endTag(null, "OBJ_PARAM_09");
        xmlSerializer.startTag(null, "OBJ_PARAM_10");
        xmlSerializer.cdsect(sObjectValues[12]);
        xmlSerializer.endTag(null, "OBJ_PARAM_10");

        // Each tracking group of five columns gives three type counts, a price and a note.
        // Collection, for example, uses U, V and W for T1 to T3, X for the price and Y for the
        // note. T4 is always written as "0". The exchange group has no price, and its note comes
        // from AM.
        xmlSerializer.startTag(null, "COLLECTION_T1");
        xmlSerializer.cdsect(sObjectValues[15]);
        xmlSerializer.endTag(null, "COLLECTION_T1");
        xmlSerializer.startTag(null, "COLLECTION_T2");
        xmlSerializer.cdsect(sObjectValues[16]);
        xmlSerializer.endTag(null, "COLLECTION_T2");
        xmlSerializer.startTag(null, "COLLECTION_T3");
        xmlSerializer.cdsect(sObjectValues[17]);
        xmlSerializer.endTag(null, "COLLECTION_T3");
        xmlSerializer.startTag(null, "COLLECTION_T4");
        xmlSerializer.cdsect("0");
        xmlSerializer.endTag(null, "COLLECTION_T4");

        xmlSerializer.startTag(null, "TO_BUY_T1");
        xmlSerializer.cdsect(sObjectValues[20]);
        xmlSerializer.endTag(null, "TO_BUY_T1");
        xmlSerializer.startTag(null, "TO_BUY_T2");
        xmlSerializer.cdsect(sObjectValues[21]);
        xmlSerializer.endTag(null, "TO_BUY_T2");
        xmlSerializer.startTag(null, "TO_BUY_T3");
        xmlSerializer.cdsect(sObjectValues[22]);
        xmlSerializer.endTag(null, "TO_BUY_T3");
        xmlSerializer.startTag(null, "TO_BUY_T4");
        xmlSerializer.cdsect("0");
        xmlSerializer.endTag(null, "TO_BUY_T4");

        xmlSerializer.startTag(null, "TO_SOLD_T1");
        xmlSerializer.cdsect(sObjectValues[25]);
        xmlSerializer.endTag(null, "TO_SOLD_T1");
        xmlSerializer.startTag(null, "TO_SOLD_T2");
        xmlSerializer.cdsect(sObjectValues[26]);
        xmlSerializer.endTag(null, "TO_SOLD_T2");
        xmlSerializer.startTag(null, "TO_SOLD_T3");
        xmlSerializer.cdsect(sObjectValues[27]);
        xmlSerializer.endTag(null, "TO_SOLD_T3");
        xmlSerializer.startTag(null, "TO_SOLD_T4");
        xmlSerializer.cdsect("0");
        xmlSerializer.endTag(null, "TO_SOLD_T4");

        xmlSerializer.startTag(null, "TO_EXCHANGE_T1");
        xmlSerializer.cdsect(sObjectValues[30]);
        xmlSerializer.endTag(null, "TO_EXCHANGE_T1");
        xmlSerializer.startTag(null, "TO_EXCHANGE_T2");
        xmlSerializer.cdsect(sObjectValues[31]);
        xmlSerializer.endTag(null, "TO_EXCHANGE_T2");
        xmlSerializer.startTag(null, "TO_EXCHANGE_T3");
        xmlSerializer.cdsect(sObjectValues[32]);
        xmlSerializer.endTag(null, "TO_EXCHANGE_T3");
        xmlSerializer.startTag(null, "TO_EXCHANGE_T4");
        xmlSerializer.cdsect("0");
        xmlSerializer.endTag(null, "TO_EXCHANGE_T4");

        xmlSerializer.startTag(null, "OBJECT_NOTE_CATALOG");
        xmlSerializer.cdsect(sObjectValues[13]);
        xmlSerializer.endTag(null, "OBJECT_NOTE_CATALOG");

        xmlSerializer.startTag(null, "OBJECT_NOTE_COLLECTION");
        xmlSerializer.cdsect(sObjectValues[19]);
        xmlSerializer.endTag(null, "OBJECT_NOTE_COLLECTION");

        xmlSerializer.startTag(null, "OBJECT_NOTE_TO_BUY");
        xmlSerializer.cdsect(sObjectValues[24]);
        xmlSerializer.endTag(null, "OBJECT_NOTE_TO_BUY");

        xmlSerializer.startTag(null, "OBJECT_NOTE_TO_SOLD");
        xmlSerializer.cdsect(sObjectValues[29]);
        xmlSerializer.endTag(null, "OBJECT_NOTE_TO_SOLD");

        xmlSerializer.startTag(null, "OBJECT_NOTE_TO_EXCHANGE");
        xmlSerializer.cdsect(sObjectValues[33]);
        xmlSerializer.endTag(null, "OBJECT_NOTE_TO_EXCHANGE");

        xmlSerializer.startTag(null, "COLLECTION_PRICE");
        xmlSerializer.cdsect(sObjectValues[18]);
        xmlSerializer.endTag(null, "COLLECTION_PRICE");

        xmlSerializer.startTag(null, "TO_BUY_PRICE");
        xmlSerializer.cdsect(sObjectValues[23]);
        xmlSerializer.endTag(null, "TO_BUY_PRICE");

        xmlSerializer.startTag(null, "TO_SOLD_PRICE");
        xmlSerializer.cdsect(sObjectValues[28]);
        xmlSerializer.endTag(null, "TO_SOLD_PRICE");

        xmlSerializer.startTag(null, "OBJECT_FAVORITE");
        xmlSerializer.cdsect(sObjectValues[14]);
        xmlSerializer.endTag(null, "OBJECT_FAVORITE");

        xmlSerializer.endTag(null, "OBJECT");

    }

    /**
     * Compares canonical paths, with ".." and symbolic links resolved, and requires a trailing
     * separator on the base. As a result "/data/bc/x.jpg" does not count as inside "/data/b". If
     * either path cannot be resolved, the file is treated as outside.
     */
    private boolean isInsideFolder(File file, String baseFolder) {
        try {
            String basePath = new File(baseFolder).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks for the file under the default catalog folder first and then under the perso folder,
     * both under catalog ref and sublevel ref. Pictures copied by addObjectIntoPackageXML land in
     * the perso folder.
     */
    private boolean pictureFileExists(String sCatalogReference, String sSublevelReference, String sPictureFilename) {
        File pictureDefault = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/" + sCatalogReference + "/" + sSublevelReference + "/" + sPictureFilename);
        if (pictureDefault.exists()) {
            return true;
        }
        File picturePerso = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" + sCatalogReference + "/" + sSublevelReference + "/" + sPictureFilename);
        if (picturePerso.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Catalog notes are read only from row 9, columns AO to AS, in the order the CATALOG note tags
     * are written.
     */
    private void getCatalogNotesFromExcelFile() {
        sCatalogNotes[0] = this.getCellValue("AO9");
        sCatalogNotes[1] = this.getCellValue("AP9");
        sCatalogNotes[2] = this.getCellValue("AQ9");
        sCatalogNotes[3] = this.getCellValue("AR9");
        sCatalogNotes[4] = this.getCellValue("AS9");
    }

    /**
     * Reads one row of the sublevel note block. An empty AU cell in slot 0 marks the end of that
     * block for the loop in addSublevelsIntoPackageXML.
     */
    private void getSublevelNoteValuesFromExcelFile(String sRow) {
        sSublevelNotes[0] = this.getCellValue("AU" + sRow);
        sSublevelNotes[1] = this.getCellValue("AV" + sRow);
        sSublevelNotes[2] = this.getCellValue("AW" + sRow);
        sSublevelNotes[3] = this.getCellValue("AX" + sRow);
        sSublevelNotes[4] = this.getCellValue("AY" + sRow);
        sSublevelNotes[5] = this.getCellValue("AZ" + sRow);
    }

    /**
     * Collects each distinct sublevel name in first-seen order. Object rows in column F are read
     * first, then note rows in column AU, so a sublevel that has notes but no objects still gets
     * created. A repeated name uses no new number. With catalog "-0000042" and next id 7, the
     * first sublevel becomes "-0000042_-0000007".
     */
    private void getSublevelsFromExcelFile() {
        sSublevelNames = new ArrayList<String>();
        sSublevelReferences = new ArrayList<String>();
        sSublevelNbObjects = new ArrayList<String>();
        sSublevelNbPictures = new ArrayList<String>();
        int nSublevelRefId = getNextSublevelReference();
        String sSublevelExcelName = this.getCellValue("F" + 9);
        int nRow = 9;
        while (sSublevelExcelName.length() > 0) {
            if (!sSublevelNames.contains(sSublevelExcelName)) {
                sSublevelNames.add(sSublevelExcelName);
                String sSublevelRef = "-" + String.format("%07d", nSublevelRefId);
                String subLevelReference = sCatalogRef + "_" + sSublevelRef;
                sSublevelReferences.add(subLevelReference);
                sSublevelNbObjects.add("0");
                sSublevelNbPictures.add("0");
                nSublevelRefId++;
            }
            sSublevelExcelName = this.getCellValue("F" + ++nRow);
        }


        sSublevelExcelName = this.getCellValue("AU" + 9);
        nRow = 9;
        while (sSublevelExcelName.length() > 0) {
            if (!sSublevelNames.contains(sSublevelExcelName)) {
                sSublevelNames.add(sSublevelExcelName);
                String sSublevelRef = "-" + String.format("%07d", nSublevelRefId);
                String subLevelReference = sCatalogRef + "_" + sSublevelRef;
                sSublevelReferences.add(subLevelReference);
                sSublevelNbObjects.add("0");
                sSublevelNbPictures.add("0");
                nSublevelRefId++;
            }
            sSublevelExcelName = this.getCellValue("AU" + ++nRow);
        }

    }

    /**
     * Returns the highest object _id plus one. If the query throws, it returns -1.
     * getNextSublevelReference and getCatalogReference follow the same pattern for their tables.
     */
    private int getNextObjectReference() {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        int nObjectReference = -1;
        try {
            Cursor cur = db.rawQuery("SELECT MAX(_id) as maxvalue from object_table", null);
            cur.moveToFirst();
            nObjectReference = cur.getInt(cur.getColumnIndex("maxvalue")) + 1;
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nObjectReference;
    }

    private int getNextSublevelReference() {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        int nSublevelReference = -1;
        try {
            Cursor cur = db.rawQuery("SELECT MAX(_id) as maxvalue from sublevel_table", null);
            cur.moveToFirst();
            nSublevelReference = cur.getInt(cur.getColumnIndex("maxvalue")) + 1;
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nSublevelReference;
    }

    /**
     * Slot 0, the sublevel name, is used only for matching, so only slots 1 to 5 are written, in
     * the same order as the catalog notes.
     */
    private void addSublevelNotesIntoPackageXML(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "SUBLEVEL_NOTE");
        xmlSerializer.cdsect(sSublevelNotes[1]);
        xmlSerializer.endTag(null, "SUBLEVEL_NOTE");
        xmlSerializer.startTag(null, "SUBLEVEL_NOTE_COLLECTION");
        xmlSerializer.cdsect(sSublevelNotes[2]);
        xmlSerializer.endTag(null, "SUBLEVEL_NOTE_COLLECTION");
        xmlSerializer.startTag(null, "SUBLEVEL_NOTE_TO_BUY");
        xmlSerializer.cdsect(sSublevelNotes[3]);
        xmlSerializer.endTag(null, "SUBLEVEL_NOTE_TO_BUY");
        xmlSerializer.startTag(null, "SUBLEVEL_NOTE_TO_SOLD");
        xmlSerializer.cdsect(sSublevelNotes[4]);
        xmlSerializer.endTag(null, "SUBLEVEL_NOTE_TO_SOLD");
        xmlSerializer.startTag(null, "SUBLEVEL_NOTE_TO_EXCHANGE");
        xmlSerializer.cdsect(sSublevelNotes[5]);
        xmlSerializer.endTag(null, "SUBLEVEL_NOTE_TO_EXCHANGE");
    }


    /**
     * Writes one SUBLEVEL element per collected name, with counts fixed at "0"; the real counts
     * are stored through SublevelBean after parsing. All sublevels use the catalog icon.
     */
    private void addSublevelsIntoPackageXML(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "SUBLEVELS");
        for (int i = 0; i < sSublevelNames.size(); i++) {
            xmlSerializer.startTag(null, "SUBLEVEL");

            xmlSerializer.startTag(null, "SUBLEVEL_REF");
            xmlSerializer.cdsect(sSublevelReferences.get(i));
            xmlSerializer.endTag(null, "SUBLEVEL_REF");
            xmlSerializer.startTag(null, "SUBLEVEL_IS_SUBLEVEL_PERSO");
            xmlSerializer.cdsect("P");
            xmlSerializer.endTag(null, "SUBLEVEL_IS_SUBLEVEL_PERSO");
            xmlSerializer.startTag(null, "SUBLEVEL_CATALOG_REF");
            xmlSerializer.cdsect(sCatalogRef);
            xmlSerializer.endTag(null, "SUBLEVEL_CATALOG_REF");
            xmlSerializer.startTag(null, "SUBLEVEL_CATALOG_NAME");
            xmlSerializer.cdsect(sCatalogName);
            xmlSerializer.endTag(null, "SUBLEVEL_CATALOG_NAME");
            xmlSerializer.startTag(null, "SUBLEVEL_NAME");
            xmlSerializer.cdsect(sSublevelNames.get(i));
            xmlSerializer.endTag(null, "SUBLEVEL_NAME");
            xmlSerializer.startTag(null, "SUBLEVEL_ICON_FILENAME");
            xmlSerializer.cdsect(sCatalogIcon);
            xmlSerializer.endTag(null, "SUBLEVEL_ICON_FILENAME");
            xmlSerializer.startTag(null, "SUBLEVEL_NB_OBJECT");
            xmlSerializer.cdsect("0");
            xmlSerializer.endTag(null, "SUBLEVEL_NB_OBJECT");
            xmlSerializer.startTag(null, "SUBLEVEL_NB_PICTURE");
            xmlSerializer.cdsect("0");
            xmlSerializer.endTag(null, "SUBLEVEL_NB_PICTURE");

            // Get notes
            int nRow = 9;
            // Rescans the whole note block, from row 9 to the first empty AU, for every sublevel.
            // Each row whose AU equals this sublevel's name adds one set of note tags, so two
            // matching rows produce two sets.
            getSublevelNoteValuesFromExcelFile(String.valueOf(nRow));
            while (sSublevelNotes[0].length() > 0) {
                if (sSublevelNotes[0].equals(sSublevelNames.get(i))) {
                    addSublevelNotesIntoPackageXML(xmlSerializer);
                }
                nRow++;
                getSublevelNoteValuesFromExcelFile(String.valueOf(nRow));
            }
            xmlSerializer.endTag(null, "SUBLEVEL");
        }
        xmlSerializer.endTag(null, "SUBLEVELS");
    }

    private void getCatalogReference() {
        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
        int nCatalogRef = -1;
        try {
            Cursor cur = db.rawQuery("SELECT MAX(_id) as maxvalue from catalog_table", null);
            cur.moveToFirst();
            nCatalogRef = cur.getInt(cur.getColumnIndex("maxvalue")) + 1;
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reference is derived from the catalog id the next insert is expected to get; a
        // maximum _id of 41 gives "-0000042".
        sCatalogRef = "-" + String.format("%07d", nCatalogRef);
    }

    private void addCatalogTagsIntoPackageXML(XmlSerializer xmlSerializer) throws IOException {

        xmlSerializer.startTag(null, "CATALOG");

        xmlSerializer.startTag(null, "CATALOG_REF");
        xmlSerializer.cdsect(sCatalogRef);
        xmlSerializer.endTag(null, "CATALOG_REF");
        xmlSerializer.startTag(null, "CATALOG_NAME");
        xmlSerializer.cdsect(sCatalogName);
        xmlSerializer.endTag(null, "CATALOG_NAME");
        xmlSerializer.startTag(null, "CATALOG_ICON_FILENAME");
        xmlSerializer.cdsect(sCatalogIcon);
        xmlSerializer.endTag(null, "CATALOG_ICON_FILENAME");
        xmlSerializer.startTag(null, "CATALOG_IS_CATALOG_PERSO");
        xmlSerializer.cdsect("P");
        xmlSerializer.endTag(null, "CATALOG_IS_CATALOG_PERSO");
        xmlSerializer.startTag(null, "CATALOG_PARAM_01_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[0]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_01_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_02_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[1]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_02_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_03_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[2]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_03_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_04_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[3]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_04_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_05_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[4]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_05_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_06_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[5]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_06_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_07_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[6]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_07_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_08_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[7]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_08_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_09_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[8]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_09_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_10_NAME");
        xmlSerializer.cdsect(sCatalogParamNames[9]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_10_NAME");
        xmlSerializer.startTag(null, "CATALOG_PARAM_01_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[0]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_01_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_02_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[1]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_02_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_03_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[2]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_03_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_04_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[3]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_04_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_05_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[4]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_05_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_06_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[5]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_06_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_07_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[6]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_07_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_08_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[7]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_08_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_09_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[8]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_09_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_10_UNIT");
        xmlSerializer.cdsect(sCatalogParamUnits[9]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_10_UNIT");
        xmlSerializer.startTag(null, "CATALOG_PARAM_01_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[0]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_01_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_02_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[1]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_02_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_03_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[2]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_03_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_04_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[3]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_04_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_05_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[4]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_05_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_06_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[5]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_06_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_07_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[6]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_07_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_08_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[7]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_08_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_09_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[8]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_09_TYPE");
        xmlSerializer.startTag(null, "CATALOG_PARAM_10_TYPE");
        xmlSerializer.cdsect(sCatalogParamTypes[9]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_10_TYPE");

        xmlSerializer.startTag(null, "CATALOG_PARAM_01_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[0]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_01_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_02_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[1]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_02_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_03_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[2]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_03_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_04_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[3]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_04_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_05_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[4]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_05_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_06_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[5]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_06_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_07_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[6]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_07_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_08_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[7]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_08_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_09_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[8]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_09_SHOW");
        xmlSerializer.startTag(null, "CATALOG_PARAM_10_SHOW");
        xmlSerializer.cdsect(sCatalogParamVisibilities[9]);
        xmlSerializer.endTag(null, "CATALOG_PARAM_10_SHOW");

        xmlSerializer.startTag(null, "CATALOG_NOTE");
        xmlSerializer.cdsect(sCatalogNotes[0]);
        xmlSerializer.endTag(null, "CATALOG_NOTE");
        xmlSerializer.startTag(null, "CATALOG_NOTE_COLLECTION");
        xmlSerializer.cdsect(sCatalogNotes[1]);
        xmlSerializer.endTag(null, "CATALOG_NOTE_COLLECTION");
        xmlSerializer.startTag(null, "CATALOG_NOTE_TO_BUY");
        xmlSerializer.cdsect(sCatalogNotes[2]);
        xmlSerializer.endTag(null, "CATALOG_NOTE_TO_BUY");
        xmlSerializer.startTag(null, "CATALOG_NOTE_TO_SOLD");
        xmlSerializer.cdsect(sCatalogNotes[3]);
        xmlSerializer.endTag(null, "CATALOG_NOTE_TO_SOLD");
        xmlSerializer.startTag(null, "CATALOG_NOTE_TO_EXCHANGE");
        xmlSerializer.cdsect(sCatalogNotes[4]);
        xmlSerializer.endTag(null, "CATALOG_NOTE_TO_EXCHANGE");

        xmlSerializer.endTag(null, "CATALOG");

        // Makes sure the default catalog picture folder for the new reference exists before any
        // picture is looked up or the package is parsed.
        File dir = new File(MbcApplication.getCurrentPictureFolder() + "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog) + "/" + sCatalogRef);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Fills all 39 slots for one row. Missing or empty cells become "", and every call overwrites
     * the previous row's values. When parameter names are editable, columns M to O go to slots 10
     * to 12 and P to R to slots 7 to 9, matching the index mapping used by the parameter readers.
     */
    private void getObjectValuesFromExcelFile(String sRow) {
        sObjectValues[0] = this.getCellValue("F" + sRow);
        sObjectValues[1] = this.getCellValue("G" + sRow);
        sObjectValues[2] = this.getCellValue("H" + sRow);

        sObjectValues[3] = this.getCellValue("I" + sRow);
        sObjectValues[4] = this.getCellValue("J" + sRow);
        sObjectValues[5] = this.getCellValue("K" + sRow);
        sObjectValues[6] = this.getCellValue("L" + sRow);

        if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            sObjectValues[10] = this.getCellValue("M" + sRow);
            sObjectValues[11] = this.getCellValue("N" + sRow);
            sObjectValues[12] = this.getCellValue("O" + sRow);
            sObjectValues[7] = this.getCellValue("P" + sRow);
            sObjectValues[8] = this.getCellValue("Q" + sRow);
            sObjectValues[9] = this.getCellValue("R" + sRow);
        } else {
            sObjectValues[7] = this.getCellValue("M" + sRow);
            sObjectValues[8] = this.getCellValue("N" + sRow);
            sObjectValues[9] = this.getCellValue("O" + sRow);
            sObjectValues[10] = this.getCellValue("P" + sRow);
            sObjectValues[11] = this.getCellValue("Q" + sRow);
            sObjectValues[12] = this.getCellValue("R" + sRow);
        }

        sObjectValues[13] = this.getCellValue("S" + sRow);

        // "OUI" becomes "YES" and then "YES" becomes "Y", so both spellings end up as "Y". Any
        // other text is kept as typed.
        String sObjectLoved = this.getCellValue("T" + sRow);
        sObjectLoved = sObjectLoved.replace("OUI", "YES");
        sObjectLoved = sObjectLoved.replace("YES", "Y");
        sObjectValues[14] = sObjectLoved;

        sObjectValues[15] = this.getCellValue("U" + sRow);
        sObjectValues[16] = this.getCellValue("V" + sRow);
        sObjectValues[17] = this.getCellValue("W" + sRow);
        sObjectValues[18] = this.getCellValue("X" + sRow);
        sObjectValues[19] = this.getCellValue("Y" + sRow);

        sObjectValues[20] = this.getCellValue("Z" + sRow);
        sObjectValues[21] = this.getCellValue("AA" + sRow);
        sObjectValues[22] = this.getCellValue("AB" + sRow);
        sObjectValues[23] = this.getCellValue("AC" + sRow);
        sObjectValues[24] = this.getCellValue("AD" + sRow);

        sObjectValues[25] = this.getCellValue("AE" + sRow);
        sObjectValues[26] = this.getCellValue("AF" + sRow);
        sObjectValues[27] = this.getCellValue("AG" + sRow);
        sObjectValues[28] = this.getCellValue("AH" + sRow);
        sObjectValues[29] = this.getCellValue("AI" + sRow);

        sObjectValues[30] = this.getCellValue("AJ" + sRow);
        sObjectValues[31] = this.getCellValue("AK" + sRow);
        sObjectValues[32] = this.getCellValue("AL" + sRow);
        sObjectValues[33] = this.getCellValue("AM" + sRow);

        sObjectValues[34] = this.getCellValue("A" + sRow);
        sObjectValues[35] = this.getCellValue("B" + sRow);
        sObjectValues[36] = this.getCellValue("C" + sRow);
        sObjectValues[37] = this.getCellValue("D" + sRow);
        sObjectValues[38] = this.getCellValue("E" + sRow);
    }

    /**
     * Catalog name from F2 and icon file name from F3. The icon must match the name of one of
     * MbcApplication.iconFiles exactly; otherwise the first icon file is used, which includes the
     * case of an empty F3.
     */
    private void getCatalogNameFromExcelFile() {
        sCatalogName = this.getCellValue("F2");
        sCatalogIcon = this.getCellValue("F3");
        boolean isFound = false;
        for (File file : MbcApplication.iconFiles) {
            if (file.getName().equals(sCatalogIcon)) {
                isFound = true;
            }
        }
        if (!isFound) {
            sCatalogIcon = MbcApplication.iconFiles[0].getName();
        }
    }

    private boolean checkCompliancy() {
        boolean isCompliant = true;
        if (!mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            String cellresult = getCellValue("I6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[0].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("J6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[1].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("K6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[2].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("L6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[3].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("M6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[4].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("N6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[5].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("O6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[6].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("P6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[7].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("Q6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[8].equals(cellresult)) {
                isCompliant = false;
            }
            cellresult = getCellValue("R6");
            cellresult = cellresult.replace("PRIX", "PRICE");
            cellresult = cellresult.replace("NOMBRE", "NUMBER");
            cellresult = cellresult.replace("TEXTE", "");
            cellresult = cellresult.replace("TEXT", "");
            if (!MbcApplication.arrays_type_param[9].equals(cellresult)) {
                isCompliant = false;
            }
        }
        if (!isCompliant) {
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = MbcApplication.sErrorFoundDuringImportCatalogFromExcel + mAppContext.getString(R.string.error_import_excel_04);
        }
        return isCompliant;
    }

    /**
     * In editable mode names come from row 5 with the M to R column swap. Otherwise
     * initArrays(null) is called and the fixed names are copied from MbcApplication.arrays_param.
     * Because this reader runs first in importExcelAndCreateCatalog, the fixed arrays read later
     * by the other readers are those present after this call.
     */
    private void getCatalogParamNamesFromExcelFile() {
        if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            sCatalogParamNames[0] = this.getCellValue("I5");
            sCatalogParamNames[1] = this.getCellValue("J5");
            sCatalogParamNames[2] = this.getCellValue("K5");
            sCatalogParamNames[3] = this.getCellValue("L5");
            sCatalogParamNames[7] = this.getCellValue("M5");
            sCatalogParamNames[8] = this.getCellValue("N5");
            sCatalogParamNames[9] = this.getCellValue("O5");
            sCatalogParamNames[4] = this.getCellValue("P5");
            sCatalogParamNames[5] = this.getCellValue("Q5");
            sCatalogParamNames[6] = this.getCellValue("R5");
        } else {
            MbcApplication.initArrays(null);
            sCatalogParamNames[0] = MbcApplication.arrays_param[0];
            sCatalogParamNames[1] = MbcApplication.arrays_param[1];
            sCatalogParamNames[2] = MbcApplication.arrays_param[2];
            sCatalogParamNames[3] = MbcApplication.arrays_param[3];
            sCatalogParamNames[4] = MbcApplication.arrays_param[4];
            sCatalogParamNames[5] = MbcApplication.arrays_param[5];
            sCatalogParamNames[6] = MbcApplication.arrays_param[6];
            sCatalogParamNames[7] = MbcApplication.arrays_param[7];
            sCatalogParamNames[8] = MbcApplication.arrays_param[8];
            sCatalogParamNames[9] = MbcApplication.arrays_param[9];
        }
    }

    /**
     * Units come from row 7 with the same column-to-index mapping as the names, or from
     * MbcApplication.arrays_unit_param when names are fixed.
     */
    private void getCatalogParamUnitsFromExcelFile() {
        if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            sCatalogParamUnits[0] = this.getCellValue("I7");
            sCatalogParamUnits[1] = this.getCellValue("J7");
            sCatalogParamUnits[2] = this.getCellValue("K7");
            sCatalogParamUnits[3] = this.getCellValue("L7");
            sCatalogParamUnits[7] = this.getCellValue("M7");
            sCatalogParamUnits[8] = this.getCellValue("N7");
            sCatalogParamUnits[9] = this.getCellValue("O7");
            sCatalogParamUnits[4] = this.getCellValue("P7");
            sCatalogParamUnits[5] = this.getCellValue("Q7");
            sCatalogParamUnits[6] = this.getCellValue("R7");
        } else {
            sCatalogParamUnits[0] = MbcApplication.arrays_unit_param[0];
            sCatalogParamUnits[1] = MbcApplication.arrays_unit_param[1];
            sCatalogParamUnits[2] = MbcApplication.arrays_unit_param[2];
            sCatalogParamUnits[3] = MbcApplication.arrays_unit_param[3];
            sCatalogParamUnits[4] = MbcApplication.arrays_unit_param[4];
            sCatalogParamUnits[5] = MbcApplication.arrays_unit_param[5];
            sCatalogParamUnits[6] = MbcApplication.arrays_unit_param[6];
            sCatalogParamUnits[7] = MbcApplication.arrays_unit_param[7];
            sCatalogParamUnits[8] = MbcApplication.arrays_unit_param[8];
            sCatalogParamUnits[9] = MbcApplication.arrays_unit_param[9];
        }
    }

    /**
     * In editable mode only "NUMBER" survives normalisation: "NOMBRE" becomes "NUMBER", while
     * "PRIX", "PRICE", "TEXTE" and "TEXT" are removed. A price or text column therefore ends up as
     * "". Indexes 4 to 6, taken from columns P to R, are always typed "PRICE" whatever row 6 says.
     */
    private void getCatalogParamTypesFromExcelFile() {
        if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            sCatalogParamTypes[0] = this.getCellValue("I6");
            sCatalogParamTypes[0] = sCatalogParamTypes[0].replace("PRIX", "");
            sCatalogParamTypes[0] = sCatalogParamTypes[0].replace("PRICE", "");
            sCatalogParamTypes[0] = sCatalogParamTypes[0].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[0] = sCatalogParamTypes[0].replace("TEXTE", "");
            sCatalogParamTypes[0] = sCatalogParamTypes[0].replace("TEXT", "");

            sCatalogParamTypes[1] = this.getCellValue("J6");
            sCatalogParamTypes[1] = sCatalogParamTypes[1].replace("PRIX", "");
            sCatalogParamTypes[1] = sCatalogParamTypes[1].replace("PRICE", "");
            sCatalogParamTypes[1] = sCatalogParamTypes[1].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[1] = sCatalogParamTypes[1].replace("TEXTE", "");
            sCatalogParamTypes[1] = sCatalogParamTypes[1].replace("TEXT", "");

            sCatalogParamTypes[2] = this.getCellValue("K6");
            sCatalogParamTypes[2] = sCatalogParamTypes[2].replace("PRIX", "");
            sCatalogParamTypes[2] = sCatalogParamTypes[2].replace("PRICE", "");
            sCatalogParamTypes[2] = sCatalogParamTypes[2].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[2] = sCatalogParamTypes[2].replace("TEXTE", "");
            sCatalogParamTypes[2] = sCatalogParamTypes[2].replace("TEXT", "");

            sCatalogParamTypes[3] = this.getCellValue("L6");
            sCatalogParamTypes[3] = sCatalogParamTypes[3].replace("PRIX", "");
            sCatalogParamTypes[3] = sCatalogParamTypes[3].replace("PRICE", "");
            sCatalogParamTypes[3] = sCatalogParamTypes[3].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[3] = sCatalogParamTypes[3].replace("TEXTE", "");
            sCatalogParamTypes[3] = sCatalogParamTypes[3].replace("TEXT", "");

            sCatalogParamTypes[7] = this.getCellValue("M6");
            sCatalogParamTypes[7] = sCatalogParamTypes[7].replace("PRIX", "");
            sCatalogParamTypes[7] = sCatalogParamTypes[7].replace("PRICE", "");
            sCatalogParamTypes[7] = sCatalogParamTypes[7].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[7] = sCatalogParamTypes[7].replace("TEXTE", "");
            sCatalogParamTypes[7] = sCatalogParamTypes[7].replace("TEXT", "");

            sCatalogParamTypes[8] = this.getCellValue("N6");
            sCatalogParamTypes[8] = sCatalogParamTypes[8].replace("PRIX", "");
            sCatalogParamTypes[8] = sCatalogParamTypes[8].replace("PRICE", "");
            sCatalogParamTypes[8] = sCatalogParamTypes[8].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[8] = sCatalogParamTypes[8].replace("TEXTE", "");
            sCatalogParamTypes[8] = sCatalogParamTypes[8].replace("TEXT", "");

            sCatalogParamTypes[9] = this.getCellValue("O6");
            sCatalogParamTypes[9] = sCatalogParamTypes[9].replace("PRIX", "");
            sCatalogParamTypes[9] = sCatalogParamTypes[9].replace("PRICE", "");
            sCatalogParamTypes[9] = sCatalogParamTypes[9].replace("NOMBRE", "NUMBER");
            sCatalogParamTypes[9] = sCatalogParamTypes[9].replace("TEXTE", "");
            sCatalogParamTypes[9] = sCatalogParamTypes[9].replace("TEXT", "");

            sCatalogParamTypes[4] = "PRICE";

            sCatalogParamTypes[5] = "PRICE";

            sCatalogParamTypes[6] = "PRICE";
        } else {
            sCatalogParamTypes[0] = MbcApplication.arrays_type_param[0];
            sCatalogParamTypes[1] = MbcApplication.arrays_type_param[1];
            sCatalogParamTypes[2] = MbcApplication.arrays_type_param[2];
            sCatalogParamTypes[3] = MbcApplication.arrays_type_param[3];
            sCatalogParamTypes[4] = MbcApplication.arrays_type_param[4];
            sCatalogParamTypes[5] = MbcApplication.arrays_type_param[5];
            sCatalogParamTypes[6] = MbcApplication.arrays_type_param[6];
            sCatalogParamTypes[7] = MbcApplication.arrays_type_param[7];
            sCatalogParamTypes[8] = MbcApplication.arrays_type_param[8];
            sCatalogParamTypes[9] = MbcApplication.arrays_type_param[9];
        }
    }

    /**
     * Row 8 values are kept as typed except that "OUI" becomes "YES". Fixed mode copies
     * MbcApplication.arrays_display_param_in_object_list.
     */
    private void getCatalogParamVisibilitiesFromExcelFile() {
        if (mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            sCatalogParamVisibilities[0] = this.getCellValue("I8");
            sCatalogParamVisibilities[0] = sCatalogParamVisibilities[0].replace("OUI", "YES");
            sCatalogParamVisibilities[1] = this.getCellValue("J8");
            sCatalogParamVisibilities[1] = sCatalogParamVisibilities[1].replace("OUI", "YES");
            sCatalogParamVisibilities[2] = this.getCellValue("K8");
            sCatalogParamVisibilities[2] = sCatalogParamVisibilities[2].replace("OUI", "YES");
            sCatalogParamVisibilities[3] = this.getCellValue("L8");
            sCatalogParamVisibilities[3] = sCatalogParamVisibilities[3].replace("OUI", "YES");
            sCatalogParamVisibilities[7] = this.getCellValue("M8");
            sCatalogParamVisibilities[7] = sCatalogParamVisibilities[7].replace("OUI", "YES");
            sCatalogParamVisibilities[8] = this.getCellValue("N8");
            sCatalogParamVisibilities[8] = sCatalogParamVisibilities[8].replace("OUI", "YES");
            sCatalogParamVisibilities[9] = this.getCellValue("O8");
            sCatalogParamVisibilities[9] = sCatalogParamVisibilities[9].replace("OUI", "YES");
            sCatalogParamVisibilities[4] = this.getCellValue("P8");
            sCatalogParamVisibilities[4] = sCatalogParamVisibilities[4].replace("OUI", "YES");
            sCatalogParamVisibilities[5] = this.getCellValue("Q8");
            sCatalogParamVisibilities[5] = sCatalogParamVisibilities[5].replace("OUI", "YES");
            sCatalogParamVisibilities[6] = this.getCellValue("R8");
            sCatalogParamVisibilities[6] = sCatalogParamVisibilities[6].replace("OUI", "YES");
        } else {
            sCatalogParamVisibilities[0] = MbcApplication.arrays_display_param_in_object_list[0];
            sCatalogParamVisibilities[1] = MbcApplication.arrays_display_param_in_object_list[1];
            sCatalogParamVisibilities[2] = MbcApplication.arrays_display_param_in_object_list[2];
            sCatalogParamVisibilities[3] = MbcApplication.arrays_display_param_in_object_list[3];
            sCatalogParamVisibilities[4] = MbcApplication.arrays_display_param_in_object_list[4];
            sCatalogParamVisibilities[5] = MbcApplication.arrays_display_param_in_object_list[5];
            sCatalogParamVisibilities[6] = MbcApplication.arrays_display_param_in_object_list[6];
            sCatalogParamVisibilities[7] = MbcApplication.arrays_display_param_in_object_list[7];
            sCatalogParamVisibilities[8] = MbcApplication.arrays_display_param_in_object_list[8];
            sCatalogParamVisibilities[9] = MbcApplication.arrays_display_param_in_object_list[9];
        }
    }

    /**
     * Takes an A1-style address such as "F9"; CellReference turns it into zero-based row 8 and
     * column 5. String cells are returned as they are and numeric cells through
     * String.valueOf(double). Any other cell type, a missing row or a missing cell gives "". The
     * result is trimmed.
     */
    private String getCellValue(String letterCol) {
        CellReference cellReference = new CellReference(letterCol);
        HSSFRow row = sSheet.getRow(cellReference.getRow());
        String value = "";
        if (row != null) {
            HSSFCell cell = row.getCell(cellReference.getCol());
            if (cell != null) {
                if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                    value = cell.getStringCellValue();
                }
                if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
                    value = String.valueOf(cell.getNumericCellValue());
                    // A trailing ".0" is dropped only when it is the last two characters: 12.0
                    // gives "12" and 0.0 gives "0", while 10.05 stays "10.05" and 1.0E7 stays
                    // "1.0E7".
                    if (value.indexOf(".0") == value.length() - 2) {
                        value = value.substring(0, value.length() - 2);
                    }
                }
            }
        }
        return value.trim();
    }

}
