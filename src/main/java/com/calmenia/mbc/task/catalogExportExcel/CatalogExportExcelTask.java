/*
 * Builds a single-sheet .xls workbook with Apache POI from one catalog's record, its sublevels,
 * their objects, the attached notes and the picture files found on disk, running the work off the
 * UI thread as an AsyncTask. The caller constructs the task, may attach an observer, then executes
 * it: onPreExecute reports the start, doInBackground runs exportExcel, and onPostExecute or
 * onCancelled closes the cycle and sets the status to FINISHED. exportExcel fetches all data into
 * fields first, then builds the workbook, styles, column widths, the header block in rows 0 to 7,
 * and data rows from row 8 down. The workbook, sheet and style fields are shared by every fill
 * method, so setAllStyles must run before any cell is written. Cancellation is checked between
 * stages and before each object, and a cancelled run never reaches the file write.
 */
package com.calmenia.mbc.task.catalogExportExcel;

import android.content.Context;
import android.os.AsyncTask;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/***********************************************************************************
 ************************** ASYNCHRONE TASK : EXPORTING ****************************
 ***********************************************************************************/
/**
 * Async task to avoid blocking the UI while exporting
 */
public class CatalogExportExcelTask extends AsyncTask<Void, Integer, Boolean> {

    // Declare Context for the access to strings
    private Context mAppContext;

    // Declare Variables
    private File excelFile;
    /**
     * Reference passed by the caller; it keys every data fetch and names the personal picture
     * subfolder that is zipped at the end, and an empty value makes exportExcel return false
     * before any fetch.
     */
    private String sCatalogReference;
    /**
     * Starts as PENDING, becomes EXPORTING on the background thread once doInBackground begins,
     * and FINISHED in either onPostExecute or onCancelled.
     */
    private CatalogExportExcel.CatalogExportExcelStatus catalogExportExcelStatus = CatalogExportExcel.CatalogExportExcelStatus.PENDING;
    /**
     * Optional listener told when the export starts and, with the result, when it ends;
     * onCancelled clears it, so a cancelled run sends no done callback.
     */
    private CatalogExportExcel.CatalogExportExcelObservable catalogExportExcelObserver;

    /**
     * Result of the catalog lookup; only element 0 is read, and exportExcel stops before any
     * indexing when the list is empty.
     */
    private ArrayList<CatalogBean> catalog;
    /**
     * Sublevels of the catalog, in fetch order; that order sets which row each sublevel takes in
     * columns 46 to 51 and the order in which object rows are written.
     */
    private ArrayList<SublevelBean> sublevels;
    /**
     * Every note of the catalog, fetched once and scanned linearly by each fill method: a note
     * with empty object and sublevel references belongs to the catalog, one with only a sublevel
     * reference belongs to that sublevel, and one with both belongs to an object.
     */
    private ArrayList<NoteBean> notes;

    /**
     * Copied from the first catalog record inside exportExcel for the getters below; they stay
     * null if the export stops before the catalog is found.
     */
    private String sCatalogName;
    private String sCatalogIcon;
    private String sCatalogNbObject;
    private String sCatalogNbPicture;

    /**
     * Number of picture cells that resolved to an existing file during addallObjectsData; a value
     * above zero triggers the zip step.
     */
    private int nNbTotalOfPictures;

    /**
     * The single sheet every setCell and mergeCells call writes to; set in exportExcel just after
     * the workbook is created.
     */
    private Sheet sheetExcel;
    private Workbook wb ;

    /**
     * Styles are created once per workbook in setAllStyles and shared by all cells that use them,
     * instead of a new style per cell.
     */
    private CellStyle styleGrayCenterBorder;
    private CellStyle styleGreenLeftBorder;
    private CellStyle styleGreenLeftBorderNotWrap;
    private CellStyle styleTransparentRight;
    private CellStyle styleRedCenterFontYellowBold;
    private CellStyle styleGrayCenterBorderFontBold;

    /***********************************************************************************
     ************************** Constructor **************************
     ***********************************************************************************/
    /**
     * Constructor
     * @param applicationContext  context used to access strings
     * @param sRef  catalog reference
     * @param excelFilename  xls file
     */
    public CatalogExportExcelTask(Context applicationContext, String sRef, File excelFilename) {
        // Only stores its arguments; no data is fetched and no file is touched until the task is
        // executed.
        mAppContext = applicationContext;
        excelFile = excelFilename;
        sCatalogReference = sRef;
    }

    /***********************************************************************************
     ************************** LISTENER METHODS **********************************
     ***********************************************************************************/
    /**
     * Set up export observer
     * @param catalogExportExcelObserver catalogExportExcelObserver
     */
    public void setCatalogExportExcelObservable(CatalogExportExcel.CatalogExportExcelObservable catalogExportExcelObserver) {
        // Should be set before execute, since onPreExecute reads this field to send the started
        // callback.
        this.catalogExportExcelObserver = catalogExportExcelObserver;
    }

    /**
     * Get the status of the export
     * @return CatalogExportExcelStatus status
     */
    CatalogExportExcel.CatalogExportExcelStatus getCatalogExportExcelStatus() {
        // Returns the live stage of the export, which the background thread and the UI callbacks
        // both update.
        return this.catalogExportExcelStatus;
    }

    /***********************************************************************************
     ******************************* IMPLEMENTED METHODS ****************************
     **********************************************************************************/
    /**
     * Return the excel filename
     */
    public String getExcelFileName() {
        // Absolute path of the target .xls file given to the constructor, whether or not the
        // export has written it yet.
        return excelFile.getAbsolutePath();
    }

    /**
     * Return the catalog reference
     */
    public String getCatalogReference() {
        return sCatalogReference;
    }

    /**
     * Return the catalog name
     */
    public String getCatalogName() {
        // Null until exportExcel has loaded the catalog record.
        return sCatalogName;
    }

    /**
     * Return the catalog icon
     */
    public String getCatalogIcon() {
        return sCatalogIcon;
    }

    /**
     * Return the catalog nb objects
     */
    public String getCatalogNbObject() {
        // Text value taken directly from the catalog record, not a count made by this task.
        return sCatalogNbObject;
    }

    /**
     * Return the catalog nb pictures
     */
    public String getCatalogNbPicture() {
        return sCatalogNbPicture;
    }

    /**
     * fired when the task is cancelled.
     */
    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread instead of onPostExecute when the task was
        // cancelled, so the status is closed here as well.
        super.onCancelled();
        catalogExportExcelStatus = CatalogExportExcel.CatalogExportExcelStatus.FINISHED;
        // Dropping the observer here means a later delivery of a result cannot reach it.
        catalogExportExcelObserver = null;
    }

    /**
     * Execute before doInBackground, notifies the observer that the export started
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts; with no observer the export still
        // runs silently.
        if(catalogExportExcelObserver != null) {
            catalogExportExcelObserver.onCatalogExportExcelStarted();
        }
    }


    /**
     * fired when the inbackground task finishes.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Marks the end for status readers before the observer hears of it, so a status query from
        // inside the callback already sees FINISHED.
        catalogExportExcelStatus = CatalogExportExcel.CatalogExportExcelStatus.FINISHED;

        // doInBackground returns an autoboxed primitive, so result is non-null whenever it arrives
        // from there; the observer gets true for a written file and false for any failure or early
        // stop.
        if(catalogExportExcelObserver != null && result != null) {
            catalogExportExcelObserver.onCatalogExportExcelDone(result);
        }

    }

    /**
     * Generate Excel
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        // Posts a progress value of 1 to the UI thread as soon as background work begins.
        publishProgress(1);
        // Set on the worker thread, so a reader on the UI thread can see PENDING briefly after
        // execute.
        catalogExportExcelStatus = CatalogExportExcel.CatalogExportExcelStatus.EXPORTING;

        boolean bToReturn = false;

        // Any Exception or OutOfMemoryError raised while building or writing the workbook becomes
        // a false result instead of ending the task abnormally; a null catalog reference, for
        // example, throws on length() and ends up here.
        try {
            bToReturn = exportExcel();
        }
        catch (java.lang.OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return bToReturn;
    }


    /**
     * Create Excel File
     * @return (boolean) Return true if OK, false otherwise
     */
    private boolean exportExcel() {
        // An empty reference cannot identify a catalog, so the export fails before touching the
        // data layer.
        if (sCatalogReference.length() == 0) {
            return false;
        }

        // Get catalog data
        catalog = CatalogBean.fetchFromCatalogReference(sCatalogReference);
        // Every later step reads catalog.get(0), so an empty result must stop the export here.
        if (catalog.size() == 0) {
            return false;
        }

        // Cached for the public getters so a caller can show the catalog name and icon after the
        // task ends.
        sCatalogName = catalog.get(0).name;
        sCatalogIcon = catalog.get(0).icon_filename;

        sCatalogNbObject = catalog.get(0).nb_object;
        sCatalogNbPicture = catalog.get(0).nb_picture_perso;

        // Get all the necessary information to export
        // Level 1 catalog
        // Level 1 catalog => Notes
        // Level 2 Level 1 catalog 1 => Notes
        // Level 3 Category = Level 2 Level 1 catalog 1 Object 1 => Notes
        sublevels = SublevelBean.fetchFromCatalogReference(sCatalogReference);
        // Notes are fetched once for the whole catalog and filtered in memory by reference pairs
        // in each fill method.
        notes = NoteBean.fetchFromCatalogReference(sCatalogReference);

        // Each cancellation check returns before the output stream is opened, so a cancelled
        // export never writes the .xls file.
        if (isCancelled()) {
            return false;
        }

        // Create file
        wb = new HSSFWorkbook(); // NEW EXCEL FORMAT xlsx ==> XSSFWorkbook
        // HSSFWorkbook produces the binary .xls format, which matches the target file's extension
        // used for the zip name below; the sheet title comes from a string resource.
        sheetExcel = wb.createSheet(this.mAppContext.getString(R.string.catalog_excel_sheet));

        // Must come before any cell is written, since setCell assigns these style fields to every
        // cell it touches.
        setAllStyles();

        if (isCancelled()) {
            return false;
        }

        setColumnWidth();

        if (isCancelled()) {
            return false;
        }

        // Header first, then catalog values: addCatalogData writes column 5 of rows 1 and 2,
        // beside the labels merged across columns 0 to 4 by addTitleCells.
        addTitleCells();
        // Also writes the catalog note into row 8, columns 40 to 44.
        addCatalogData();

        if (isCancelled()) {
            return false;
        }

        // Sublevel rows start at row 8 like object rows, but use columns 46 to 51, so the two sets
        // do not overwrite each other.
        addSublevelsData();

        if (isCancelled()) {
            return false;
        }

        // Reset before addallObjectsData adds to it, so the zip decision below counts only this
        // run's pictures.
        nNbTotalOfPictures = 0;
        addallObjectsData();

        if (isCancelled()) {
            return false;
        }

        // The count includes pictures found in either the default or the personal folder, but only
        // the personal folder of this catalog is zipped.
        if (nNbTotalOfPictures > 0) {
            // Compress personal pictures in zip file
            String sZipFilename = MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath()+"/"+this.excelFile.getName().replace(".xls",".zip");
            // Source folder is the current picture folder, then the personal catalog folder
            // resource, then the catalog reference, ending with a slash.
            String sSourcePathOfPicturesFolders = MbcApplication.getCurrentPictureFolder()+"/"+this.mAppContext.getString(R.string.folder_catalog_perso)+"/"+sCatalogReference+"/";
            Utils.zipFileAtPath(sSourcePathOfPicturesFolders, sZipFilename);
        }

        // Hiding gridlines leaves only the borders and fills of the styled cells visible, so the
        // green input area stands out.
        sheetExcel.setDisplayGridlines(false);

        // Any failure while opening or writing the stream returns false; the finally block closes
        // the stream in every case once it was opened.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.excelFile);
            wb.write(fos);
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after the workbook has been fully written to excelFile.
        return true;
    }

    /**
     *  Set styles
     */
    private void setAllStyles() {
        // Style Gray cell
        styleGrayCenterBorder= wb.createCellStyle();
        // Wrapped, centred, thin-bordered gray fill, used for header labels and for price type
        // cells in addParam.
        styleGrayCenterBorder.setWrapText(true);
        styleGrayCenterBorder.setAlignment (CellStyle.ALIGN_CENTER);
        styleGrayCenterBorder.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleGrayCenterBorder.setBorderBottom(CellStyle.BORDER_THIN);
        styleGrayCenterBorder.setBorderTop(CellStyle.BORDER_THIN);
        styleGrayCenterBorder.setBorderLeft(CellStyle.BORDER_THIN);
        styleGrayCenterBorder.setBorderRight(CellStyle.BORDER_THIN);
        styleGrayCenterBorder.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        styleGrayCenterBorder.setFillPattern(CellStyle.SOLID_FOREGROUND);


        // Style Green cell
        styleGreenLeftBorder= wb.createCellStyle();
        // Wrapped, left-aligned, bordered light green, used for every value cell; the row 0 banner
        // text refers to these green cells.
        styleGreenLeftBorder.setWrapText(true);
        styleGreenLeftBorder.setAlignment (CellStyle.ALIGN_LEFT);
        styleGreenLeftBorder.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleGreenLeftBorder.setBorderBottom(CellStyle.BORDER_THIN);
        styleGreenLeftBorder.setBorderTop(CellStyle.BORDER_THIN);
        styleGreenLeftBorder.setBorderLeft(CellStyle.BORDER_THIN);
        styleGreenLeftBorder.setBorderRight(CellStyle.BORDER_THIN);
        styleGreenLeftBorder.setFillForegroundColor(HSSFColor.LIGHT_GREEN.index);
        styleGreenLeftBorder.setFillPattern(CellStyle.SOLID_FOREGROUND);

        // Style Green cell with NO Wrap
        styleGreenLeftBorderNotWrap = wb.createCellStyle();
        // Same green style without wrapping, applied by addPictureFileName so a long picture path
        // stays on one line instead of growing the row height.
        styleGreenLeftBorderNotWrap.setWrapText(false);
        styleGreenLeftBorderNotWrap.setAlignment (CellStyle.ALIGN_LEFT);
        styleGreenLeftBorderNotWrap.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        styleGreenLeftBorderNotWrap.setBorderBottom(CellStyle.BORDER_THIN);
        styleGreenLeftBorderNotWrap.setBorderTop(CellStyle.BORDER_THIN);
        styleGreenLeftBorderNotWrap.setBorderLeft(CellStyle.BORDER_THIN);
        styleGreenLeftBorderNotWrap.setBorderRight(CellStyle.BORDER_THIN);
        styleGreenLeftBorderNotWrap.setFillForegroundColor(HSSFColor.LIGHT_GREEN.index);
        styleGreenLeftBorderNotWrap.setFillPattern(CellStyle.SOLID_FOREGROUND);

        // Style Title Right
        styleTransparentRight = wb.createCellStyle();
        // No fill and no border, right-aligned, used for the row labels merged across columns 0 to
        // 4.
        styleTransparentRight.setWrapText (true);
        styleTransparentRight.setAlignment (CellStyle.ALIGN_RIGHT);
        styleTransparentRight.setVerticalAlignment(CellStyle.VERTICAL_CENTER);

        // Style Title
        styleRedCenterFontYellowBold= wb.createCellStyle();
        // Red fill with the bold yellow font below, used only for the banner merged across columns
        // 5 to 7 of row 0.
        styleRedCenterFontYellowBold.setWrapText(true);
        styleRedCenterFontYellowBold.setAlignment (CellStyle.ALIGN_CENTER);
        styleRedCenterFontYellowBold.setVerticalAlignment (CellStyle.VERTICAL_CENTER);
        styleRedCenterFontYellowBold.setFillForegroundColor(HSSFColor.RED.index);
        styleRedCenterFontYellowBold.setFillPattern(CellStyle.SOLID_FOREGROUND);

        // Fonts are workbook objects too; creating the font once and attaching it keeps every
        // banner cell on the same font.
        Font fontYellowBold = wb.createFont();
        fontYellowBold.setBoldweight(Font.BOLDWEIGHT_BOLD);
        fontYellowBold.setColor(HSSFColor.YELLOW.index);
        styleRedCenterFontYellowBold.setFont(fontYellowBold);

        // Style Gray cell and bold font size
        styleGrayCenterBorderFontBold = wb.createCellStyle();
        // Same as the gray header style plus a bold font, used for the group titles in row 3.
        styleGrayCenterBorderFontBold.setWrapText(true);
        styleGrayCenterBorderFontBold.setAlignment (CellStyle.ALIGN_CENTER);
        styleGrayCenterBorderFontBold.setVerticalAlignment (CellStyle.VERTICAL_CENTER);
        styleGrayCenterBorderFontBold.setBorderBottom(CellStyle.BORDER_THIN);
        styleGrayCenterBorderFontBold.setBorderTop(CellStyle.BORDER_THIN);
        styleGrayCenterBorderFontBold.setBorderLeft(CellStyle.BORDER_THIN);
        styleGrayCenterBorderFontBold.setBorderRight(CellStyle.BORDER_THIN);
        styleGrayCenterBorderFontBold.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
        styleGrayCenterBorderFontBold.setFillPattern(CellStyle.SOLID_FOREGROUND);

        Font CellFontBoldGray = wb.createFont();
        CellFontBoldGray.setBoldweight(Font.BOLDWEIGHT_BOLD);
        styleGrayCenterBorderFontBold.setFont(CellFontBoldGray);
    }

    /**
     * Set columns width
     */
    private void setColumnWidth() {
        // Set width of columns (unit is 1/256 of a character with default font)

        // 0, 1, 2, 3, 4 : 5 columns in 1 merge cells for Text1 or number1
        sheetExcel.setColumnWidth(0,   1500);
        // Width units are 1/256 of a default character, so 1500 is about 5.9 characters; columns 0
        // to 4 hold the five picture paths of each object and, in the header rows, merged row
        // labels.
        sheetExcel.setColumnWidth(1,   1500);
        sheetExcel.setColumnWidth(2,   1500);
        sheetExcel.setColumnWidth(3,   1500);
        sheetExcel.setColumnWidth(4,   1500);
        // 4000 is about 15.6 characters; column 5 holds the sublevel name of each object row and
        // the catalog name and icon in rows 1 and 2.
        sheetExcel.setColumnWidth(5,   4000); // Sublevel in Text1 or number1 column
        sheetExcel.setColumnWidth(6,   4000); // Object in Text1 or number1 column

        // Description
        sheetExcel.setColumnWidth(7,   15000);

        // Text2, number2 or Note (merge cells)
        sheetExcel.setColumnWidth(8,   4000);
        // Columns 8 to 17 hold the ten object parameters, whose order in columns 12 to 17 depends
        // on the has_edit_param_names resource.
        sheetExcel.setColumnWidth(9,   4000);
        sheetExcel.setColumnWidth(10,  4000);
        sheetExcel.setColumnWidth(11,  4000);
        sheetExcel.setColumnWidth(12,  4000);
        sheetExcel.setColumnWidth(13,  4000);
        sheetExcel.setColumnWidth(14,  4000);
        sheetExcel.setColumnWidth(15,  4000);
        sheetExcel.setColumnWidth(16,  4000);
        sheetExcel.setColumnWidth(17,  4000);
        // Column 18 holds the object's own note, about 39 characters wide.
        sheetExcel.setColumnWidth(18,  10000); // Note personal

        // objects in collection (merge cells)
        sheetExcel.setColumnWidth(19,  2000);
        // Column 19 holds the favorite flag and columns 20 to 22 the three collection counts;
        // column 23 holds the collection price.
        sheetExcel.setColumnWidth(20,  2000);
        sheetExcel.setColumnWidth(21,  2000);
        sheetExcel.setColumnWidth(22,  2000);
        sheetExcel.setColumnWidth(23,  2000);
        sheetExcel.setColumnWidth(24,  10000); // Note

        // objects to buy (merge cells)
        sheetExcel.setColumnWidth(25,  2000);
        // Columns 25 to 28 hold the three to-buy counts and the to-buy price; column 29 holds the
        // to-buy note.
        sheetExcel.setColumnWidth(26,  2000);
        sheetExcel.setColumnWidth(27,  2000);
        sheetExcel.setColumnWidth(28,  2000);
        sheetExcel.setColumnWidth(29,  10000); // Note

        // objects to sell (merge cells)
        sheetExcel.setColumnWidth(30,  2000);
        // Columns 30 to 33 hold the to-sell counts and price and column 34 the to-sell note;
        // column 39 below is left at the default width as a gap.
        sheetExcel.setColumnWidth(31,  2000);
        sheetExcel.setColumnWidth(32,  2000);
        sheetExcel.setColumnWidth(33,  2000);
        sheetExcel.setColumnWidth(34,  10000); // Note

        // objects to exchange (merge cells)
        sheetExcel.setColumnWidth(35,  2000);
        // Columns 35 to 37 hold the three to-exchange counts and column 38 the to-exchange note;
        // this block has no price column.
        sheetExcel.setColumnWidth(36,  2000);
        sheetExcel.setColumnWidth(37,  2000);
        sheetExcel.setColumnWidth(38,  10000); // Note

        // Notes of catalog
        sheetExcel.setColumnWidth(40,  10000);
        // Columns 40 to 44 carry the five catalog note texts in row 8; column 45 keeps the default
        // width and separates them from the sublevel block.
        sheetExcel.setColumnWidth(41,  10000);
        sheetExcel.setColumnWidth(42,  10000);
        sheetExcel.setColumnWidth(43,  10000);
        sheetExcel.setColumnWidth(44,  10000);

        // Notes of sublevels
        sheetExcel.setColumnWidth(46,  4000);
        // Column 46 holds the sublevel name and columns 47 to 51 its five note texts, one sublevel
        // per row from row 8.
        sheetExcel.setColumnWidth(47,  10000);
        sheetExcel.setColumnWidth(48,  10000);
        sheetExcel.setColumnWidth(49,  10000);
        sheetExcel.setColumnWidth(50,  10000);
        sheetExcel.setColumnWidth(51,  10000);
    }

    /**
     * Fill Catalog data
     */
    private void addCatalogData() {
        // Written to column 5, just right of the label merged over columns 0 to 4 in the same row.
        setCell(5, 1, this.catalog.get(0).name, this.styleGreenLeftBorder);

        setCell(5, 2, this.catalog.get(0).icon_filename, this.styleGreenLeftBorder);


        // Catalog note
        boolean bHasNote = false;
        // The catalog note is the first note whose object and sublevel references are both empty;
        // the break means a second such note is never exported.
        for (NoteBean note:notes) {
            if (note.object_reference.length() != 0)
                continue;

            if (note.sublevel_reference.length() != 0)
                continue;

            // All five catalog note texts go in row 8, one per column from 40 to 44, under the
            // headers merged over rows 4 to 7.
            setCell(40, 8, note.description, this.styleGreenLeftBorder);
            setCell(41, 8, note.description_collection, this.styleGreenLeftBorder);
            setCell(42, 8, note.description_to_buy, this.styleGreenLeftBorder);
            setCell(43, 8, note.description_to_sold, this.styleGreenLeftBorder);
            setCell(44, 8, note.description_to_exchange, this.styleGreenLeftBorder);

            bHasNote = true;
            break;
        }

        // Without a catalog note the same five cells are still created as empty green cells, so
        // the input area keeps its borders and fill.
        if (!bHasNote) {
            setCell(40, 8, "", this.styleGreenLeftBorder);
            setCell(41, 8, "", this.styleGreenLeftBorder);
            setCell(42, 8, "", this.styleGreenLeftBorder);
            setCell(43, 8, "", this.styleGreenLeftBorder);
            setCell(44, 8, "", this.styleGreenLeftBorder);
        }
    }


    /**
     * Fill Sublevels data
     */
    private void addSublevelsData() {
        // Level 1 : sublevels
        int iCat = 0;
        // Each sublevel gets row iCat+8 in columns 46 to 51; with three sublevels the rows are 8,
        // 9 and 10, independent of how many objects each one holds.
        for (SublevelBean sublevel:sublevels) {
            setCell(46, iCat+8, sublevel.name, this.styleGreenLeftBorder);

            boolean bHasNote = false;
            for (NoteBean note:notes) {
                // Notes tied to an object are skipped, so only a note carrying this sublevel's
                // reference and no object reference is taken.
                if (note.object_reference.length() != 0)
                    continue;

                if (!note.sublevel_reference.equals(sublevel.reference))
                    continue;

                // First matching note wins because of the break below; its five texts fill columns
                // 47 to 51 of this sublevel's row.
                setCell(47, iCat+8, note.description, this.styleGreenLeftBorder);
                setCell(48, iCat+8, note.description_collection, this.styleGreenLeftBorder);
                setCell(49, iCat+8, note.description_to_buy, this.styleGreenLeftBorder);
                setCell(50, iCat+8, note.description_to_sold, this.styleGreenLeftBorder);
                setCell(51, iCat+8, note.description_to_exchange, this.styleGreenLeftBorder);

                bHasNote = true;
                break;
            }

            // An unmatched sublevel still gets five empty green note cells.
            if (!bHasNote) {
                setCell(47, iCat+8, "", this.styleGreenLeftBorder);
                setCell(48, iCat+8, "", this.styleGreenLeftBorder);
                setCell(49, iCat+8, "", this.styleGreenLeftBorder);
                setCell(50, iCat+8, "", this.styleGreenLeftBorder);
                setCell(51, iCat+8, "", this.styleGreenLeftBorder);
            }

            // Advanced after the writes so the first sublevel lands in row 8.
            iCat++;
        }
    }

    /**
     * Fill all objects data
     */
    private void addallObjectsData() {
        sheetExcel.createDrawingPatriarch();
        // Counts objects across all sublevels, so rows run on without gaps: two objects in the
        // first sublevel take rows 8 and 9, and the next sublevel's first object takes row 10.
        int iObject = 0;

        // Level 2 : all objects from catalog
        // For all sublevel
        for (SublevelBean sublevel:sublevels) {
            // Objects are fetched per sublevel here rather than with the other data in
            // exportExcel, one lookup per sublevel.
            ArrayList<ObjectBean> objects = ObjectBean.fetchFromSublevelReference(sublevel.reference);

            // For all objects
            for (ObjectBean object:objects) {
                // Checked per object so a large catalog can stop mid-sheet; exportExcel checks
                // isCancelled again after this returns and skips the write.
                if (isCancelled()) {
                    return;
                }

                // Fill object data : name. description and parameters
                // Column 0 to 3 => merged cells (0, 1, 2, 3, 4)
                // Column 4 => merged cells (5,6,7)
                setCell(5, iObject+8, sublevel.name, this.styleGreenLeftBorder);
                setCell(6, iObject+8, object.name, this.styleGreenLeftBorder);
                setCell(7, iObject+8, object.description, this.styleGreenLeftBorder);

                // Parameters 01 to 04 always fill columns 8 to 11; only columns 12 to 17 change
                // with the resource flag below.
                setCell(8, iObject+8, object.param_01, this.styleGreenLeftBorder);
                setCell(9, iObject+8, object.param_02, this.styleGreenLeftBorder);

                setCell(10, iObject+8, object.param_03, this.styleGreenLeftBorder);
                setCell(11, iObject+8, object.param_04, this.styleGreenLeftBorder);

                // With the resource set to "yes", columns 12 to 17 take params 08, 09, 10, 05, 06,
                // 07; otherwise 05 to 10 in order, and addTitleCells places the parameter headers
                // the same way, so a change here needs the same change there.
                if (this.mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
                    setCell(12, iObject+8, object.param_08, this.styleGreenLeftBorder);
                    setCell(13, iObject+8, object.param_09, this.styleGreenLeftBorder);

                    setCell(14, iObject+8, object.param_10, this.styleGreenLeftBorder);
                    setCell(15, iObject+8, object.param_05, this.styleGreenLeftBorder);

                    setCell(16, iObject+8, object.param_06, this.styleGreenLeftBorder);
                    setCell(17, iObject+8, object.param_07, this.styleGreenLeftBorder);
                }
                else {
                    setCell(12, iObject+8, object.param_05, this.styleGreenLeftBorder);
                    setCell(13, iObject+8, object.param_06, this.styleGreenLeftBorder);

                    setCell(14, iObject+8, object.param_07, this.styleGreenLeftBorder);
                    setCell(15, iObject+8, object.param_08, this.styleGreenLeftBorder);

                    setCell(16, iObject+8, object.param_09, this.styleGreenLeftBorder);
                    setCell(17, iObject+8, object.param_10, this.styleGreenLeftBorder);
                }

                // Determine the object note from the catalog's objects note array
                boolean bHasNote = false;
                // An object note must match both this object's reference and this sublevel's
                // reference; the first such note fills the five object note columns.
                for (NoteBean note:notes) {
                    if (!note.object_reference.equals(object.reference))
                        continue;

                    if (!note.sublevel_reference.equals(sublevel.reference))
                        continue;

                    // Note texts are spread over the object blocks: column 18 for the general
                    // note, then 24, 29, 34 and 38 as the last column of the collection, to-buy,
                    // to-sell and to-exchange blocks.
                    setCell(18, iObject+8, note.description, this.styleGreenLeftBorder);
                    setCell(24, iObject+8, note.description_collection, this.styleGreenLeftBorder);
                    setCell(29, iObject+8, note.description_to_buy, this.styleGreenLeftBorder);
                    setCell(34, iObject+8, note.description_to_sold, this.styleGreenLeftBorder);
                    setCell(38, iObject+8, note.description_to_exchange, this.styleGreenLeftBorder);

                    bHasNote = true;
                    break;
                }

                // Without a note the five note cells are still created blank in green.
                if (!bHasNote) {
                    setCell(18, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(24, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(29, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(34, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(38, iObject+8, "", this.styleGreenLeftBorder);
                }

                //  Determine the object data from the catalog's objects array
                String sText = (object.isObjectFavorite != null) ? object.isObjectFavorite.replace("Y", "YES").replace("YES", mAppContext.getString(R.string.catalog_excel_yes)) : "";
                setCell(19, iObject+8, sText, this.styleGreenLeftBorder);

                // With no collection record every count and price cell of the four blocks is
                // written blank, keeping the row's green area complete.
                if (object.collection == null) {
                    setCell(20, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(21, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(22, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(23, iObject+8, "", this.styleGreenLeftBorder);

                    setCell(25, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(26, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(27, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(28, iObject+8, "", this.styleGreenLeftBorder);

                    setCell(30, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(31, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(32, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(33, iObject+8, "", this.styleGreenLeftBorder);

                    setCell(35, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(36, iObject+8, "", this.styleGreenLeftBorder);
                    setCell(37, iObject+8, "", this.styleGreenLeftBorder);
                }
                else  {

                    // A zero count is written as an empty cell rather than "0"; a count of 3 is
                    // written as the text "3", since setCell stores every value as a string.
                    sText = String.valueOf(object.collection.collection_nb_t1);
                    if (object.collection.collection_nb_t1 == 0) {
                        sText = "";
                    }
                    setCell(20, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.collection_nb_t2);
                    if (object.collection.collection_nb_t2 == 0) {
                        sText = "";
                    }
                    setCell(21, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.collection_nb_t3);
                    if (object.collection.collection_nb_t3 == 0) {
                        sText = "";
                    }
                    setCell(22, iObject+8, sText, this.styleGreenLeftBorder);

                    // Prices follow the same rule: zero becomes an empty cell, any other value is
                    // written as the text String.valueOf gives for its type.
                    sText = String.valueOf(object.collection.collection_price);
                    if (object.collection.collection_price == 0) {
                        sText = "";
                    }
                    setCell(23, iObject+8, sText, this.styleGreenLeftBorder);


                    sText = String.valueOf(object.collection.to_buy_nb_t1);
                    if (object.collection.to_buy_nb_t1 == 0) {
                        sText = "";
                    }
                    setCell(25, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_buy_nb_t2);
                    if (object.collection.to_buy_nb_t2 == 0) {
                        sText = "";
                    }
                    setCell(26, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_buy_nb_t3);
                    if (object.collection.to_buy_nb_t3 == 0) {
                        sText = "";
                    }
                    setCell(27, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_buy_price);
                    if (object.collection.to_buy_price == 0) {
                        sText = "";
                    }
                    setCell(28, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_sold_nb_t1);
                    if (object.collection.to_sold_nb_t1 == 0) {
                        sText = "";
                    }
                    setCell(30, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_sold_nb_t2);
                    if (object.collection.to_sold_nb_t2 == 0) {
                        sText = "";
                    }
                    setCell(31, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_sold_nb_t3);
                    if (object.collection.to_sold_nb_t3 == 0) {
                        sText = "";
                    }
                    setCell(32, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_sold_price);
                    if (object.collection.to_sold_price == 0) {
                        sText = "";
                    }
                    setCell(33, iObject+8, sText, this.styleGreenLeftBorder);

                    // The to-exchange block has three counts and no price, matching columns 35 to
                    // 37.
                    sText = String.valueOf(object.collection.to_exchange_nb_t1);
                    if (object.collection.to_exchange_nb_t1 == 0) {
                        sText = "";
                    }
                    setCell(35, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_exchange_nb_t2);
                    if (object.collection.to_exchange_nb_t2 == 0) {
                        sText = "";
                    }
                    setCell(36, iObject+8, sText, this.styleGreenLeftBorder);

                    sText = String.valueOf(object.collection.to_exchange_nb_t3);
                    if (object.collection.to_exchange_nb_t3 == 0) {
                        sText = "";
                    }
                    setCell(37, iObject+8, sText, this.styleGreenLeftBorder);
                }


                // For all pictures
                int nb_pictures = 0;
                nb_pictures += addPictureFileName(object.catalogReference, object.sublevelReference, object.picture_filename, 0, iObject+8);
                nb_pictures += addPictureFileName(object.catalogReference, object.sublevelReference, object.picture_filename_2, 1, iObject+8);
                nb_pictures += addPictureFileName(object.catalogReference, object.sublevelReference, object.picture_filename_3, 2, iObject+8);
                nb_pictures += addPictureFileName(object.catalogReference, object.sublevelReference, object.picture_filename_4, 3, iObject+8);
                nb_pictures += addPictureFileName(object.catalogReference, object.sublevelReference, object.picture_filename_5, 4, iObject+8);

                // Adds this object's count to the running total that decides whether exportExcel
                // zips the personal pictures.
                nNbTotalOfPictures += nb_pictures;

                // Incremented only after the whole row is written, so each object keeps a single
                // row index throughout.
                iObject++;
            }
        }
    }

    /**
     * Write the picture path in its cell if the picture exists
     * @param sCatalogRef (string) Catalog reference
     * @param sSublevelRef (string) Sublevel reference
     * @param sFilename (string) picture filename
     * @param iColumn (int) Column number
     * @param iRow (int) Row number
     * @return (integer) 1 if exists, 0 otherwise
     */
    private int addPictureFileName(String sCatalogRef, String sSublevelRef,  String sFilename, int iColumn, int iRow) {

        // The slot is written blank in green first, so a missing or unnamed picture still leaves a
        // styled empty cell.
        setCell(iColumn, iRow, "", this.styleGreenLeftBorder);

        // No filename means nothing to look up; the cell stays blank and the slot counts 0.
        if (sFilename == null || sFilename.length() <= 0) {
            return  0;
        }

        // The default catalog picture folder is tried first, under picture folder, folder
        // resource, catalog reference and sublevel reference.
        String sFullFilename = MbcApplication.getCurrentPictureFolder()+"/"+MbcApplication.getAppContext().getString(R.string.folder_catalog_default)+"/"+sCatalogRef+"/"+sSublevelRef+"/"+sFilename;
        File objFile = new File(sFullFilename);
        if (objFile.exists()) {
            // The cell gets the relative path catalogRef/sublevelRef/filename, for example
            // C1/S2/pic.jpg, in the non-wrapping style; the text is the same whichever folder
            // matched.
            setCell(iColumn, iRow, sCatalogRef+"/"+sSublevelRef+"/"+sFilename, this.styleGreenLeftBorderNotWrap);
            return  1;
        }

        // Tried only when the default folder has no such file; the personal folder is the one that
        // exportExcel zips.
        sFullFilename = MbcApplication.getCurrentPictureFolder()+"/"+MbcApplication.getAppContext().getString(R.string.folder_catalog_perso)+"/"+sCatalogRef+"/"+sSublevelRef+"/"+sFilename;
        objFile = new File(sFullFilename);
        if (objFile.exists()) {
            setCell(iColumn, iRow, sCatalogRef+"/"+sSublevelRef+"/"+sFilename, this.styleGreenLeftBorderNotWrap);
            return  1;
        }

        // A named picture found in neither folder leaves the blank cell and counts 0.
        return  0;
    }

    /**
     * Set value and style of a cell
     * @param iColumn (Integer) Column number
     * @param iRow (Integer) Row number
     * @param sValue (string) Cell value
     * @param cellStyle (CellStyle) Cell style
     */
    private void setCell(int iColumn, int iRow, String sValue, CellStyle cellStyle) {
        // Rows and cells are looked up before being created because many writes hit the same row;
        // recreating a row would drop cells already placed in it.
        Row row = sheetExcel.getRow(iRow);
        if (row == null) {
            row = sheetExcel.createRow(iRow);
        }

        // Reusing an existing cell means a second write to the same position replaces the value
        // and style in place.
        Cell cell = row.getCell(iColumn);
        if (cell == null) {
            cell = row.createCell(iColumn);
        }

        // A null value keeps whatever the cell already holds; mergeCells relies on this to restyle
        // cells without erasing header text, and null bean fields simply leave the cell empty.
        if (sValue != null) {
            cell.setCellValue(sValue);
        }

        // The style is applied in every case, so the last call for a position decides its look.
        cell.setCellStyle(cellStyle);
    }

    /**
     *  Merge cell
     * @param iRow0  (integer) Row start
     * @param iRow1  (integer) Row end
     * @param iColumn0 (integer) Column start
     * @param iColumn1 (integer) Column end
     * @param cellStyle (CellStyle) Cell style
     */
    private void mergeCells(int iRow0, int iRow1, int iColumn0, int iColumn1, CellStyle cellStyle) {
        // CellRangeAddress takes first row, last row, first column, last column; a merged region
        // displays only the value of its top-left cell.
        sheetExcel.addMergedRegion(new CellRangeAddress(iRow0, iRow1, iColumn0, iColumn1));

        // Set style
        for(int ligne=iRow0; ligne <= iRow1; ++ligne) {
            for(int col=iColumn0; col <= iColumn1; ++col) {
                // Passing null restyles without touching any value already written into the
                // region.
                setCell(col, ligne, null, cellStyle);
            }
        }
    }

    /**
     * Fill titles
     */
    private void addTitleCells() {
        // 1 : name of catalog.
        mergeCells(1,1, 0,4, this.styleTransparentRight);
        // Label text goes in the top-left cell of the merge just made; the catalog name itself is
        // written to column 5 of this row by addCatalogData.
        setCell(0, 1, this.mAppContext.getString(R.string.catalog_excel_catalog_name), this.styleTransparentRight);

        // 2 : Icon.
        mergeCells(2,2, 0,4, this.styleTransparentRight);
        setCell(0, 2, this.mAppContext.getString(R.string.catalog_icon), this.styleTransparentRight);

        // 5 : Usful green cells.
        mergeCells(0,0, 5,7, this.styleRedCenterFontYellowBold);
        // Banner in row 0 over columns 5 to 7, drawn red with bold yellow text.
        setCell(5, 0, this.mAppContext.getString(R.string.catalog_excel_only_green_cells), this.styleRedCenterFontYellowBold);


        // 3 : notes
        mergeCells(3,3, 40,44, this.styleGrayCenterBorder);
        setCell(40, 3, this.mAppContext.getString(R.string.export_note_excel_title_col0), this.styleGrayCenterBorderFontBold);
        // Each note column label spans rows 4 to 7, so the catalog note values in row 8 sit
        // directly beneath it.
        mergeCells(4,7, 40,40, this.styleGrayCenterBorder);
        setCell(40, 4, this.mAppContext.getString(R.string.catalog_excel_catalog_notes), this.styleGrayCenterBorder);
        mergeCells(4,7, 41,41, this.styleGrayCenterBorder);
        setCell(41, 4, this.mAppContext.getString(R.string.catalog_excel_catalog_notes_in_collection), this.styleGrayCenterBorder);
        mergeCells(4,7, 42,42, this.styleGrayCenterBorder);
        setCell(42, 4, this.mAppContext.getString(R.string.catalog_excel_catalog_notes_to_buy), this.styleGrayCenterBorder);
        mergeCells(4,7, 43,43, this.styleGrayCenterBorder);
        setCell(43, 4, this.mAppContext.getString(R.string.catalog_excel_catalog_notes_to_sell), this.styleGrayCenterBorder);
        mergeCells(4,7, 44,44, this.styleGrayCenterBorder);
        setCell(44, 4, this.mAppContext.getString(R.string.catalog_excel_catalog_notes_to_exchange), this.styleGrayCenterBorder);

        // 3 : sublevels
        mergeCells(3,3, 46,51, this.styleGrayCenterBorder);
        setCell(46, 3, this.mAppContext.getString(R.string.sublevels), this.styleGrayCenterBorderFontBold);
        mergeCells(4,7, 46,46, this.styleGrayCenterBorder);
        setCell(46, 4, this.mAppContext.getString(R.string.sublevel), this.styleGrayCenterBorder);
        mergeCells(4,7, 47,47, this.styleGrayCenterBorder);
        setCell(47, 4, this.mAppContext.getString(R.string.catalog_excel_category_notes), this.styleGrayCenterBorder);
        mergeCells(4,7, 48,48, this.styleGrayCenterBorder);
        setCell(48, 4, this.mAppContext.getString(R.string.catalog_excel_category_notes_in_collection), this.styleGrayCenterBorder);
        mergeCells(4,7, 49,49, this.styleGrayCenterBorder);
        setCell(49, 4, this.mAppContext.getString(R.string.catalog_excel_category_notes_to_buy), this.styleGrayCenterBorder);
        mergeCells(4,7, 50,50, this.styleGrayCenterBorder);
        setCell(50, 4, this.mAppContext.getString(R.string.catalog_excel_category_notes_to_sell), this.styleGrayCenterBorder);
        mergeCells(4,7, 51,51, this.styleGrayCenterBorder);
        setCell(51, 4, this.mAppContext.getString(R.string.catalog_excel_category_notes_to_exchange), this.styleGrayCenterBorder);

        // 3 : Text1 - Collection - To buy - Price - To sell - Price to sel - Notes ...
        mergeCells(3,3, 5,7, this.styleGrayCenterBorder);
        setCell(5, 3, this.mAppContext.getString(R.string.catalog_excel_text1), this.styleGrayCenterBorderFontBold);
        mergeCells(3,3, 8,19, this.styleGrayCenterBorder);
        setCell(8, 3, this.mAppContext.getString(R.string.catalog_excel_text2), this.styleGrayCenterBorderFontBold);
        mergeCells(3,3, 20,24, this.styleGrayCenterBorder);
        setCell(20, 3, this.mAppContext.getString(R.string.catalog_excel_objects_in_collection), this.styleGrayCenterBorderFontBold);
        mergeCells(3,3, 25,29, this.styleGrayCenterBorder);
        setCell(25, 3, this.mAppContext.getString(R.string.catalog_excel_objects_to_buy), this.styleGrayCenterBorderFontBold);
        mergeCells(3,3, 30,34, this.styleGrayCenterBorder);
        setCell(30, 3, this.mAppContext.getString(R.string.catalog_excel_objects_to_sell), this.styleGrayCenterBorderFontBold);
        mergeCells(3,3, 35,38, this.styleGrayCenterBorder);
        setCell(35, 3, this.mAppContext.getString(R.string.catalog_excel_objects_to_exchange), this.styleGrayCenterBorderFontBold);


        // 4 : Sublevels ?? Object ?? Description ?? Personal object note ?? Favorite..
        mergeCells(4,4, 0,4, this.styleTransparentRight);
        setCell(0, 4, this.mAppContext.getString(R.string.catalog_excel_parameters_name), this.styleTransparentRight);
        // 5 : Text ??
        mergeCells(5,5, 0,4, this.styleTransparentRight);
        setCell(0, 5, this.mAppContext.getString(R.string.catalog_excel_type_value), this.styleTransparentRight);
        // 6 : units
        mergeCells(6,6, 0,4, this.styleTransparentRight);
        setCell(0, 6, this.mAppContext.getString(R.string.catalog_excel_unit_value), this.styleTransparentRight);
        // 7 : Add cell to object lists
        mergeCells(7,7, 0,4, this.styleTransparentRight);
        setCell(0, 7, this.mAppContext.getString(R.string.catalog_excel_visibility_object_in_the_list), this.styleTransparentRight);



        // The fixed columns 5 to 7 (sublevel, object, description) fill the same four header rows:
        // a name, the text type, an empty unit and yes for visibility.
        setCell(5, 4, this.mAppContext.getString(R.string.sublevels), this.styleGrayCenterBorder);
        setCell(6, 4, this.mAppContext.getString(R.string.object), this.styleGrayCenterBorder);
        setCell(7, 4, this.mAppContext.getString(R.string.description), this.styleGrayCenterBorder);
        setCell(5, 5, this.mAppContext.getString(R.string.catalog_excel_text), this.styleGrayCenterBorder);
        setCell(6, 5, this.mAppContext.getString(R.string.catalog_excel_text), this.styleGrayCenterBorder);
        setCell(7, 5, this.mAppContext.getString(R.string.catalog_excel_text), this.styleGrayCenterBorder);
        setCell(5, 6, "", this.styleGrayCenterBorder);
        setCell(6, 6, "", this.styleGrayCenterBorder);
        setCell(7, 6, "", this.styleGrayCenterBorder);
        setCell(5, 7, this.mAppContext.getString(R.string.catalog_excel_yes), this.styleGrayCenterBorder);
        setCell(6, 7, this.mAppContext.getString(R.string.catalog_excel_yes), this.styleGrayCenterBorder);
        setCell(7, 7, this.mAppContext.getString(R.string.catalog_excel_yes), this.styleGrayCenterBorder);

        // Here the text is written before the merge; the merge passes null values, so the text
        // survives and only the style is reapplied.
        setCell(18, 4, this.mAppContext.getString(R.string.catalog_excel_personal_object_note), this.styleGrayCenterBorder);
        mergeCells(4,7, 18,18, this.styleGrayCenterBorder);
        setCell(19, 4, this.mAppContext.getString(R.string.catalog_excel_favorite_object), this.styleGrayCenterBorder);
        mergeCells(4,7, 19,19, this.styleGrayCenterBorder);

        setCell(23, 4, this.mAppContext.getString(R.string.catalog_excel_objects_price_in_collection), this.styleGrayCenterBorder);
        mergeCells(4,7, 23,23, this.styleGrayCenterBorder);
        setCell(24, 4, this.mAppContext.getString(R.string.catalog_excel_objects_notes_in_collection), this.styleGrayCenterBorder);
        mergeCells(4,7, 24,24, this.styleGrayCenterBorder);

        // The count header is the localized "number of" label plus a space and the name of
        // parameter 05; when that name is empty the header is blank instead of the bare label.
        String sNumberOf = this.mAppContext.getString(R.string.catalog_excel_number_of_objects)+" ";
        sNumberOf = sNumberOf+ this.catalog.get(0).param_name_05;
        if(this.catalog.get(0).param_name_05.length() == 0) {
            sNumberOf = "";
        }
        // The same header is reused for the first count column of all four blocks: 20, 25, 30 and
        // 35.
        setCell(20, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 20,20, this.styleGrayCenterBorder);
        setCell(25, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 25,25, this.styleGrayCenterBorder);
        setCell(30, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 30,30, this.styleGrayCenterBorder);
        setCell(35, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 35,35, this.styleGrayCenterBorder);

        // Parameter 06 names the second count column of each block: 21, 26, 31 and 36.
        sNumberOf = this.mAppContext.getString(R.string.catalog_excel_number_of_objects)+" ";
        sNumberOf = sNumberOf+ this.catalog.get(0).param_name_06;
        if(this.catalog.get(0).param_name_06.length() == 0) {
            sNumberOf = "";
        }
        setCell(21, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 21,21, this.styleGrayCenterBorder);
        setCell(26, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 26,26, this.styleGrayCenterBorder);
        setCell(31, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 31,31, this.styleGrayCenterBorder);
        setCell(36, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 36,36, this.styleGrayCenterBorder);

        // Parameter 07 names the third count column of each block: 22, 27, 32 and 37.
        sNumberOf = this.mAppContext.getString(R.string.catalog_excel_number_of_objects)+" ";
        sNumberOf = sNumberOf+ this.catalog.get(0).param_name_07;
        if(this.catalog.get(0).param_name_07.length() == 0) {
            sNumberOf = "";
        }
        setCell(22, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 22,22, this.styleGrayCenterBorder);
        setCell(27, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 27,27, this.styleGrayCenterBorder);
        setCell(32, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 32,32, this.styleGrayCenterBorder);
        setCell(37, 4, sNumberOf, this.styleGrayCenterBorder);
        mergeCells(4,7, 37,37, this.styleGrayCenterBorder);


        setCell(28, 4, this.mAppContext.getString(R.string.catalog_excel_objects_price_to_buy), this.styleGrayCenterBorder);
        mergeCells(4,7, 28,28, this.styleGrayCenterBorder);
        setCell(29, 4, this.mAppContext.getString(R.string.catalog_excel_objects_notes_to_buy), this.styleGrayCenterBorder);
        mergeCells(4,7, 29,29, this.styleGrayCenterBorder);

        setCell(33, 4, this.mAppContext.getString(R.string.catalog_excel_objects_price_to_sell), this.styleGrayCenterBorder);
        mergeCells(4,7, 33,33, this.styleGrayCenterBorder);
        setCell(34, 4, this.mAppContext.getString(R.string.catalog_excel_objects_notes_to_sell), this.styleGrayCenterBorder);
        mergeCells(4,7, 34,34, this.styleGrayCenterBorder);

        setCell(38, 4, this.mAppContext.getString(R.string.catalog_excel_objects_notes_to_exchange), this.styleGrayCenterBorder);
        mergeCells(4,7, 38,38, this.styleGrayCenterBorder);


        // Parameter headers come from the catalog record when the resource says "yes", and from
        // the application arrays otherwise; the column order in each branch matches the object
        // values written in addallObjectsData.
        if (this.mAppContext.getString(R.string.has_edit_param_names).equals("yes")) {
            addParam(8, 4, this.catalog.get(0).param_name_01, this.catalog.get(0).param_type_01, this.catalog.get(0).param_unit_01, this.catalog.get(0).param_show_01);
            addParam(9, 4, this.catalog.get(0).param_name_02, this.catalog.get(0).param_type_02, this.catalog.get(0).param_unit_02, this.catalog.get(0).param_show_02);

            addParam(10, 4, this.catalog.get(0).param_name_03, this.catalog.get(0).param_type_03, this.catalog.get(0).param_unit_03, this.catalog.get(0).param_show_03);
            addParam(11, 4, this.catalog.get(0).param_name_04, this.catalog.get(0).param_type_04, this.catalog.get(0).param_unit_04, this.catalog.get(0).param_show_04);

            addParam(15, 4, this.catalog.get(0).param_name_05, this.catalog.get(0).param_type_05, this.catalog.get(0).param_unit_05, this.catalog.get(0).param_show_05);
            addParam(16, 4, this.catalog.get(0).param_name_06, this.catalog.get(0).param_type_06, this.catalog.get(0).param_unit_06, this.catalog.get(0).param_show_06);

            addParam(17, 4, this.catalog.get(0).param_name_07, this.catalog.get(0).param_type_07, this.catalog.get(0).param_unit_07, this.catalog.get(0).param_show_07);


            // Parameters 08 to 10 go to columns 12 to 14, ahead of 05 to 07 in columns 15 to 17.
            addParam(12, 4, this.catalog.get(0).param_name_08, this.catalog.get(0).param_type_08, this.catalog.get(0).param_unit_08, this.catalog.get(0).param_show_08);
            addParam(13, 4, this.catalog.get(0).param_name_09, this.catalog.get(0).param_type_09, this.catalog.get(0).param_unit_09, this.catalog.get(0).param_show_09);

            addParam(14, 4, this.catalog.get(0).param_name_10, this.catalog.get(0).param_type_10, this.catalog.get(0).param_unit_10, this.catalog.get(0).param_show_10);
        }
        else {
            // Fills the static MbcApplication arrays read below before any index is used; indices
            // 0 to 9 map to columns 8 to 17 in order.
            MbcApplication.initArrays(null);

            addParam(8, 4, MbcApplication.arrays_param[0] , MbcApplication.arrays_type_param[0], MbcApplication.arrays_unit_param[0], MbcApplication.arrays_display_param_in_object_list[0]);
            addParam(9, 4, MbcApplication.arrays_param[1] , MbcApplication.arrays_type_param[1], MbcApplication.arrays_unit_param[1], MbcApplication.arrays_display_param_in_object_list[1]);

            addParam(10, 4,  MbcApplication.arrays_param[2] , MbcApplication.arrays_type_param[2], MbcApplication.arrays_unit_param[2], MbcApplication.arrays_display_param_in_object_list[2]);
            addParam(11, 4,  MbcApplication.arrays_param[3] , MbcApplication.arrays_type_param[3], MbcApplication.arrays_unit_param[3], MbcApplication.arrays_display_param_in_object_list[3]);

            addParam(12, 4,  MbcApplication.arrays_param[4] , MbcApplication.arrays_type_param[4], MbcApplication.arrays_unit_param[4], MbcApplication.arrays_display_param_in_object_list[4]);
            addParam(13, 4,  MbcApplication.arrays_param[5] , MbcApplication.arrays_type_param[5], MbcApplication.arrays_unit_param[5], MbcApplication.arrays_display_param_in_object_list[5]);

            addParam(14, 4,  MbcApplication.arrays_param[6] , MbcApplication.arrays_type_param[6], MbcApplication.arrays_unit_param[6], MbcApplication.arrays_display_param_in_object_list[6]);
            addParam(15, 4,  MbcApplication.arrays_param[7] , MbcApplication.arrays_type_param[7], MbcApplication.arrays_unit_param[7], MbcApplication.arrays_display_param_in_object_list[7]);

            addParam(16, 4,  MbcApplication.arrays_param[8] , MbcApplication.arrays_type_param[8], MbcApplication.arrays_unit_param[8], MbcApplication.arrays_display_param_in_object_list[8]);
            addParam(17, 4,  MbcApplication.arrays_param[9] , MbcApplication.arrays_type_param[9], MbcApplication.arrays_unit_param[9], MbcApplication.arrays_display_param_in_object_list[9]);
        }
    }

    /**
     *  Caracteristics cell
     * @param iColumn (int) Column number
     * @param iRow (int) Row number
     * @param sParam (String) Parameter
     * @param sTypeParam (String) Type of Parameter
     * @param sUnitParam (String) Unit of Parameter
     * @param sDisplayParam (String) Display Parameter
     */
    private void addParam(int iColumn, int iRow, String sParam, String sTypeParam, String sUnitParam, String sDisplayParam) {

        // Stored type keywords are swapped for localized words by substring replace and then
        // trimmed; a type of "PRICE" becomes the localized price word, which the price test below
        // compares against.
        sTypeParam = sTypeParam.replace("NUMBER", this.mAppContext.getString(R.string.catalog_excel_number)).trim();
        sTypeParam = sTypeParam.replace("PRICE", this.mAppContext.getString(R.string.catalog_excel_price)).trim();
        sTypeParam = sTypeParam.replace("TEXT", this.mAppContext.getString(R.string.catalog_excel_text)).trim();
        // Only the substring "YES" is translated; any other display value is kept as stored, then
        // trimmed.
        sDisplayParam = sDisplayParam.replace("YES", this.mAppContext.getString(R.string.catalog_excel_yes)).trim();

        // The parameter name takes the first of the four header rows, row 4 when called from
        // addTitleCells.
        setCell(iColumn, iRow, sParam, this.styleGreenLeftBorder);

        // A named parameter with no type is shown as text; an unnamed one keeps an empty type
        // cell.
        if(sTypeParam.equals("") && sParam.length() > 0) {
            sTypeParam = this.mAppContext.getString(R.string.catalog_excel_text);
        }
        // A price type cell gets the gray header style, while every other type value, including an
        // empty one, stays green.
        if(sTypeParam.equals(this.mAppContext.getString(R.string.catalog_excel_price))) {
            setCell(iColumn, iRow+1, sTypeParam, this.styleGrayCenterBorder);
        }
        else {
            setCell(iColumn, iRow+1, sTypeParam, this.styleGreenLeftBorder);
        }

        // The unit is written as stored, one row below the type.
        setCell(iColumn, iRow+2, sUnitParam, this.styleGreenLeftBorder);

        // A named parameter with no display setting is shown with the localized no word, so only
        // explicit yes values read as visible.
        if(sDisplayParam.equals("") && sParam.length() > 0) {
            sDisplayParam = this.mAppContext.getString(R.string.catalog_excel_no);
        }
        // The display value sits three rows below the name, in row 7 beside the visibility label.
        setCell(iColumn, iRow+3, sDisplayParam, this.styleGreenLeftBorder);
    }
}
