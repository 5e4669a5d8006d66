/*
 * Writes one catalog to a PDF file on a background thread using iText. exportToPDF puts the
 * catalog name at the top. Each sublevel that has objects then gets a heading and pairs of
 * ten-column tables, a row of picture cells above a matching row of name cells, flushed every ten
 * objects. addObjectIntoTable looks for each picture in the default catalog folder, then the
 * personal one, then uses a no_picture icon, then an empty cell. The status goes from PENDING to
 * CREATING in doInBackground and to FINISHED on completion or cancellation.
 */
package com.calmenia.mbc.task.pdfExport;

import android.content.Context;
import android.os.AsyncTask;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PdfExportTask extends AsyncTask<Void, Void, Boolean> {
    private Context mAppContext;

    private File pdfFile;
    private String sCatalogReference;

    private PdfExport.PdfExportObservable pdfExportObserver;

    /**
     * CREATING is set only inside doInBackground, so a task that was executed but has not started
     * yet still reads PENDING, and PdfExport treats it as not in progress.
     */
    private PdfExport.PdfExportStatus pdfExportStatus = PdfExport.PdfExportStatus.PENDING;

    /**
     * Shared static fonts: 32pt for the catalog title, 18pt for sublevel headings and 7pt for
     * object labels.
     */
    private static Font _fontLargeBold = new Font(Font.FontFamily.HELVETICA, 32, Font.BOLD);
    private static Font _fontMediumBold = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);

    private static Font _fontSmall = new Font(Font.FontFamily.HELVETICA, 7, Font.NORMAL);

    public PdfExportTask(Context context, String sCatalogReference, File pdfFile){
        // The passed context is kept as is and is used only to read folder name strings.
        mAppContext = context;

        this.pdfFile = pdfFile;
        this.sCatalogReference = sCatalogReference;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        pdfExportStatus = PdfExport.PdfExportStatus.FINISHED;

        // Cancellation drops the observer without calling it, so a cancelled export reports
        // neither start of completion nor done.
        pdfExportObserver = null;
    }

    @Override
    protected void onPreExecute() {
        // Status is still PENDING here; it becomes CREATING only once the background work begins.
        if(pdfExportObserver != null) pdfExportObserver.onPdfExportStarted();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        pdfExportStatus = PdfExport.PdfExportStatus.FINISHED;

        // doInBackground returns an autoboxed boolean, so a normal completion always reaches an
        // attached observer.
        if(pdfExportObserver != null && result != null) pdfExportObserver.onPdfExportDone(result);
    }

    PdfExport.PdfExportStatus getPdfExportStatus(){return pdfExportStatus;}

    @Override
    protected Boolean doInBackground(Void... params) {
        pdfExportStatus = PdfExport.PdfExportStatus.CREATING;

        boolean result;

        try {
            result = exportToPDF();
        } catch (Exception e){
            result = false;
        }

        return result;
    }

    public void setPdfExportObservable(PdfExport.PdfExportObservable observable){
        pdfExportObserver = observable;
    }

    private boolean exportToPDF(){
        try{
            ArrayList<CatalogBean> arrayCatalogBean = CatalogBean.fetchFromCatalogReference(sCatalogReference);
            // With no catalog row nothing is written, and the method still returns true.
            if(arrayCatalogBean != null && arrayCatalogBean.size() > 0){
                // A4 with zero left and right margins and 20pt top and bottom margins; the tables
                // below are pushed wider still by negative paragraph indents.
                Document document = new Document(PageSize.A4, 0, 0, 20, 20);

                // The finally block below closes the document if it is still open and then always
                // closes this stream, even when writing fails midway.
                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile.getAbsolutePath());

                try {
                PdfWriter pdfWriter = PdfWriter.getInstance(document, fileOutputStream);

                float verticalPosition;

                document.open();

                ArrayList<SublevelBean> arraySublevelBean = SublevelBean.fetchFromCatalogReference(sCatalogReference);
                // The catalog title is added only when the catalog has at least one sublevel.
                if(arraySublevelBean != null && arraySublevelBean.size() > 0) {
                    int col;

                    // The title uses the name from the first matching catalog row.
                    Paragraph title = new Paragraph(arrayCatalogBean.get(0).name, _fontLargeBold);

                    title.setAlignment(Paragraph.ALIGN_LEFT);

                    title.setIndentationLeft(20);
                    title.setSpacingAfter(20);

                    document.add(title);

                    ArrayList<ObjectBean> arrayObjectBean;
                    PdfPCell objLabel = null;

                    boolean breakTable = false;

                    for (SublevelBean sublevelBean : arraySublevelBean) {
                        arrayObjectBean = ObjectBean.fetchFromSublevelReference(sublevelBean.reference);

                        // Both tables stay null until the first object, so a sublevel with no
                        // objects adds neither a heading nor tables.
                        PdfPTable table = null;
                        PdfPTable labelTable = null;

                        col = 0;
                        breakTable = false;

                        boolean insertFirst = false;

                        for (ObjectBean objectBean : arrayObjectBean) {

                            if(insertFirst == false) {
                                // getVerticalPosition(true) gives the current y position on the
                                // page; below 150pt a new page is started so the heading begins on
                                // a fresh page instead of near the bottom edge.
                                verticalPosition = pdfWriter.getVerticalPosition(true);

                                if(verticalPosition < 150) document.newPage();

                                title = new Paragraph(sublevelBean.name, _fontMediumBold);

                                title.setAlignment(Paragraph.ALIGN_LEFT);

                                title.setIndentationLeft(20);
                                title.setSpacingAfter(10);

                                document.add(title);

                                table = new PdfPTable(10);

                                labelTable = new PdfPTable(10);
                                labelTable.setSpacingAfter(5);

                                insertFirst = true;
                            }

                            breakTable = false;

                            // Flush the current row once it holds 10 objects
                            if(col > 9){
                                // Each table of a flushed pair goes into its own paragraph with
                                // negative 60pt indents on both sides.
                                Paragraph paragraph = new Paragraph();
                                paragraph.add(table);

                                paragraph.setAlignment(Paragraph.ALIGN_LEFT);

                                paragraph.setIndentationLeft(-60);
                                paragraph.setIndentationRight(-60);

                                document.add(paragraph);

                                paragraph = new Paragraph();
                                paragraph.add(labelTable);

                                paragraph.setAlignment(Paragraph.ALIGN_LEFT);

                                paragraph.setIndentationLeft(-60);
                                paragraph.setIndentationRight(-60);

                                document.add(paragraph);

                                // Fresh tables for the next row; unlike the first labelTable,
                                // these get no spacing after.
                                table = new PdfPTable(10);

                                labelTable = new PdfPTable(10);

                                breakTable = true;
                            }

                            // col counts objects in the current row: it reaches 10 after the tenth
                            // object, so the eleventh triggers the flush, resets col to 0 and then
                            // counts itself as 1.
                            if(breakTable) col = 0;

                            col++;

                            // Adds one picture cell and one label cell; each table has 10 columns,
                            // so ten objects fill one row of each.
                            addObjectIntoTable(table, labelTable, objectBean);

                            verticalPosition = pdfWriter.getVerticalPosition(true);

                            // Starts a new page when less than 100pt of height remains after this
                            // object.
                            if(verticalPosition < 100) document.newPage();

                            // Cancellation is seen only between objects; returning false still
                            // runs the finally block, which closes the document and the stream.
                            if(isCancelled()) return false;
                        }

                        // Pad the last row with empty cells
                        if(col < 10 && table != null){
                            // Fills the last row to ten cells, e.g. 23 objects leave col at 3, so
                            // 7 empty borderless cells go into each table.
                            int rest = 10-col;

                            for (int ii=0; ii < rest; ii++){
                                objLabel = addObjName("",  _fontSmall);
                                objLabel.setBorderWidth(0);

                                table.addCell(objLabel);
                                labelTable.addCell(objLabel);
                            }
                        }

                        // Writes the final row pair; a full final row, such as with exactly 10 or
                        // 20 objects, has col at 10 and skips the padding.
                        if(table != null){
                            Paragraph paragraph = new Paragraph();
                            paragraph.add(table);

                            paragraph.setAlignment(Paragraph.ALIGN_LEFT);

                            paragraph.setIndentationLeft(-60);
                            paragraph.setIndentationRight(-60);

                            document.add(paragraph);

                            paragraph = new Paragraph();
                            paragraph.add(labelTable);

                            paragraph.setAlignment(Paragraph.ALIGN_LEFT);

                            paragraph.setIndentationLeft(-60);
                            paragraph.setIndentationRight(-60);

                            document.add(paragraph);
                        }
                    }
                }

                // Closing finishes the PDF; the finally block then finds it closed and only closes
                // the stream.
                document.close();
                } finally {
                    try {
                        if(document.isOpen()) document.close();
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }

            // Reached both on success and when no catalog row exists.
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private PdfPCell addImage(File file){
        try {
            PdfPCell pdfPCell = new PdfPCell();

            Image pictureLocal = Image.getInstance(file.getAbsolutePath());
            // Fits the picture into a 50 by 50 pt box, keeping its aspect ratio.
            pictureLocal.scaleToFit(50, 50);
            pictureLocal.setAlignment(Image.ALIGN_CENTER);

            pdfPCell.addElement(pictureLocal);

            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            pdfPCell.setVerticalAlignment(Element.ALIGN_BOTTOM);

            return pdfPCell;
        } catch (BadElementException | IOException e) {
            e.printStackTrace();
        }
        // On a read failure this returns null, and the caller then adds an empty picture cell for
        // that object.
        return null;
    }

    private PdfPCell addObjName(String text, Font font){
        Paragraph paragraph = new Paragraph(text, font);
        // Used both for object names and, with empty text, for padding cells.
        PdfPCell pdfPCell = new PdfPCell(paragraph);

        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell.setVerticalAlignment(Element.ALIGN_TOP);

        return pdfPCell;
    }

    private void addObjectIntoTable(PdfPTable table, PdfPTable labelTable, ObjectBean object){
        PdfPCell pictureIcon = null;
        PdfPCell label = null;

        File file;

        boolean bHaveCollection = false;

        // An object counts as collected when its four collection counts add up to more than zero,
        // e.g. 0, 2, 0, 0 marks it.
        if((object.collection.collection_nb_t1 + object.collection.collection_nb_t2 + object.collection.collection_nb_t3 + object.collection.collection_nb_t4) > 0) bHaveCollection = true;

        label = addObjName(object.name, _fontSmall);

        // A null or empty filename goes straight to the no_picture icon, and otherwise the default
        // and personal catalog folders are tried first.
        if(object.picture_filename != null){
            if(object.picture_filename.length() > 0) {
                file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_default) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename);

                if (file.exists()) {
                    pictureIcon = addImage(file);
                } else {
                    file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_perso) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename);

                    if (file.exists()) {
                        pictureIcon = addImage(file);
                    } else {
                        file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_icons) + "/no_picture.png");

                        if (file.exists()) {
                            pictureIcon = addImage(file);
                        } else {
                            pictureIcon = new PdfPCell();
                        }
                    }
                }
            } else {
                file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_icons) + "/no_picture.png");

                if (file.exists()) {
                    pictureIcon = addImage(file);
                } else {
                    pictureIcon = new PdfPCell();
                }
            }
        } else {
            file = new File(MbcApplication.getCurrentPictureFolder() + "/" + mAppContext.getString(R.string.folder_catalog_icons) + "/no_picture.png");

            if (file.exists()) {
                pictureIcon = addImage(file);
            } else {
                pictureIcon = new PdfPCell();
            }
        }

        label.setBorderWidth(0);
        label.setPaddingBottom(10);

        // Keeps exactly one picture cell per object so the picture row and label row stay in step
        // column for column.
        if(pictureIcon == null) pictureIcon = new PdfPCell();

        if(pictureIcon != null){
            pictureIcon.setBorderWidth(0);
            pictureIcon.setPaddingBottom(2);
        }

        if(bHaveCollection){
            // A collected object gets a 5pt red bottom border under its name.
            label.setBorderWidthBottom(5);
            label.setBorderColorBottom(BaseColor.RED);
        }

        if(pictureIcon != null) table.addCell(pictureIcon);
        labelTable.addCell(label);
    }
}
