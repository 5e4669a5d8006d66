package com.calmenia.mbc.task.catalogCloudRemover;

/**
 * Single shared holder for the task that calls a cloud removal URL.
 */
public class CatalogCloudRemover {
    private static CatalogCloudRemover instance;
    private CatalogCloudRemoverTask catalogCloudRemoverTask;

    public interface CatalogCloudRemoverObservable {
        public void onCatalogCloudRemoverStarted();

        public void onCatalogCloudRemoverDone(boolean success);

        public void onCatalogCloudRemoverFailed();

        public void onProgress(CatalogCloudRemoverStatus catalogCloudRemoverStatus);
    }

    //Metodo que instancia la clase CatalogCloudRemover si es necesario (si por ejemplo no se hubiera
    //instanciado nunca) y devuelve siempre una referencia a dicha instancia.
    public static CatalogCloudRemover getInstance() {
        if (instance == null) {
            instance = new CatalogCloudRemover();
        }
        return instance;
    }

    private CatalogCloudRemover() {
    }

    public void startTask(String sUrl) {

        // A new task starts only when there is none, or the current one is FINISHED or PENDING. No
        // observer is set here. One attached later through setObserver misses
        // onCatalogCloudRemoverStarted, because onPreExecute runs inside execute.
        if (catalogCloudRemoverTask == null || catalogCloudRemoverTask.
                getCatalogCloudRemoverStatus() == CatalogCloudRemoverStatus.FINISHED ||
                catalogCloudRemoverTask.getCatalogCloudRemoverStatus() == CatalogCloudRemoverStatus.PENDING) {
            catalogCloudRemoverTask = new CatalogCloudRemoverTask(sUrl);
            catalogCloudRemoverTask.execute();
        }
    }

    public void cancelTask() {
        catalogCloudRemoverTask.cancel(true);
    }

    public void forceRefresh(boolean bForceRefresh,
                             CatalogCloudRemoverObservable catalogCloudRemoverObserver, String sUrl) {
        // With bForceRefresh a running task is cancelled and replaced by one for sUrl; without it
        // a new one starts only when none is running, else the observer joins the running one.
        // A new task gets the observer before execute so it sees the start callback.
        if (bForceRefresh || !isCatalogCloudRemoverInProgress()) {

            if (isCatalogCloudRemoverInProgress()) {
                catalogCloudRemoverTask.cancel(true);
            }

            catalogCloudRemoverTask = new CatalogCloudRemoverTask(sUrl);
            setObserver(catalogCloudRemoverObserver);
            catalogCloudRemoverTask.execute();
        } else {
            setObserver(catalogCloudRemoverObserver);
        }
    }

    public void setObserver(CatalogCloudRemoverObservable
                                    catalogEPGLoaderObservable) {
        // This acts on the current task only, so a task must already exist.
        catalogCloudRemoverTask.setCatalogCloudRemoverObservable(catalogEPGLoaderObservable);
        ;
    }

    public void clearObserver() {
        catalogCloudRemoverTask.setCatalogCloudRemoverObservable(null);
        ;
    }

    public boolean isCatalogCloudRemoverInProgress() {
        // PENDING counts as not in progress, the same as FINISHED.
        return catalogCloudRemoverTask != null &&
                catalogCloudRemoverTask.getCatalogCloudRemoverStatus() !=
                        CatalogCloudRemoverStatus.FINISHED && catalogCloudRemoverTask.getCatalogCloudRemoverStatus() != CatalogCloudRemoverStatus.PENDING;
    }

    public enum CatalogCloudRemoverStatus {
        PENDING, REMOVING, FINISHED
    }

    public CatalogCloudRemoverStatus getCatalogCloudRemoverStatus() {
        return catalogCloudRemoverTask.getCatalogCloudRemoverStatus();
    }
}
