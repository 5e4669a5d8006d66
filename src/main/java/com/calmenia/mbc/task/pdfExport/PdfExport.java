/*
 * Keeps one shared PdfExportTask and starts, cancels or re-observes it. startTask creates a new
 * task only when none is running. forceRefresh does the same, and when forced it first cancels a
 * running task. PENDING and FINISHED both count as not running. The observer, status and cancel
 * calls all act on the current task, so a task must have been created first.
 */
package com.calmenia.mbc.task.pdfExport;

import android.content.Context;

import java.io.File;

public class PdfExport {
    private PdfExportTask pdfExportTask;

    private static PdfExport instance;

    private PdfExport(){

    }

    /**
     * Created lazily on the first call, without any locking.
     */
    public static PdfExport getInstance() {
        if (instance == null) {
            instance = new PdfExport();
        }
        return instance;
    }

    public void startTask(Context context, String sCatalogReference, File pdfFile){
        // A call while the current task is CREATING is ignored and leaves the running export
        // alone.
        if(pdfExportTask == null || pdfExportTask.getPdfExportStatus() == PdfExportStatus.FINISHED || pdfExportTask.getPdfExportStatus() == PdfExportStatus.PENDING){
            pdfExportTask = new PdfExportTask(context, sCatalogReference, pdfFile);

            pdfExportTask.execute();
        }
    }

    public void cancelTask(){
        pdfExportTask.cancel(true);
    }

    public void forceRefresh(boolean bForce, PdfExportObservable observable, Context context, String sCatalogReference, File pdfFile){
        if(bForce || !isPdfExportInProgress()) {
            if(isPdfExportInProgress()) pdfExportTask.cancel(true);

            pdfExportTask = new PdfExportTask(context, sCatalogReference, pdfFile);

            setObserver(observable);

            pdfExportTask.execute();

        } else {
            // When not forced and an export is running, only the observer changes, so a new screen
            // can receive the running export's callbacks.
            setObserver(observable);
        }
    }

    // <editor-fold desc="Interface">

    public interface PdfExportObservable {
        void onPdfExportDone(boolean result);
        void onPdfExportStarted();
        void onProgress(PdfExportStatus pdfExportStatus, int nbMedia);
        void onPdfExportFailed();
    }

    public enum PdfExportStatus {
        PENDING,
        CREATING,
        FINISHED
    }

    public void setObserver(PdfExportObservable observable){
        pdfExportTask.setPdfExportObservable(observable);
    }

    public void clearObserver(){
        pdfExportTask.setPdfExportObservable(null);
    }

    public boolean isPdfExportInProgress(){
        return pdfExportTask != null && pdfExportTask.getPdfExportStatus() != PdfExportStatus.FINISHED && pdfExportTask.getPdfExportStatus() != PdfExportStatus.PENDING;
    }

    public PdfExportStatus getPdfExportStatus(){return pdfExportTask.getPdfExportStatus();}
}
