/*
 * Runs one server call to sUrl in the background for CatalogCloudRemover and reports start and
 * completion to an optional observer. The status moves from PENDING to REMOVING when the
 * background work begins, and to FINISHED on completion or cancel. The remover reads it to tell a
 * running task from an idle one.
 */
package com.calmenia.mbc.task.catalogCloudRemover;

import android.os.AsyncTask;

import com.calmenia.mbc.task.catalogCloudRemover.CatalogCloudRemover.CatalogCloudRemoverObservable;
import com.calmenia.mbc.task.catalogCloudRemover.CatalogCloudRemover.CatalogCloudRemoverStatus;
import com.calmenia.mbc.utils.Utils;

public class CatalogCloudRemoverTask extends AsyncTask<Void, Integer, Boolean> {
    private CatalogCloudRemoverObservable catalogCloudRemoverObserver = null;
    private CatalogCloudRemoverStatus catalogCloudRemoverStatus = CatalogCloudRemoverStatus.PENDING;
    private String sUrl;
    public CatalogCloudRemoverTask(String sUrl) {

        this.sUrl =sUrl;
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        catalogCloudRemoverStatus = CatalogCloudRemoverStatus.FINISHED;
        catalogCloudRemoverObserver = null;
    }

    @Override
    protected void onPreExecute() {
        if (catalogCloudRemoverObserver != null) {

            catalogCloudRemoverObserver.onCatalogCloudRemoverStarted();
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        catalogCloudRemoverStatus = CatalogCloudRemoverStatus.FINISHED;
        if (catalogCloudRemoverObserver != null && result != null) {
            catalogCloudRemoverObserver.onCatalogCloudRemoverDone(result);
        }
    }

    public void setCatalogCloudRemoverObservable(
            CatalogCloudRemoverObservable observer) {
        this.catalogCloudRemoverObserver = observer;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        catalogCloudRemoverStatus= CatalogCloudRemoverStatus.REMOVING;
        // No onProgressUpdate is overridden here, so this progress value reaches no observer.
        publishProgress(1);
        Utils.callPHP(sUrl);
        // The result is true whatever the call returns, so the done callback always receives true
        // when it runs; after a cancel it is not called at all.
        return true;

    }
    CatalogCloudRemoverStatus getCatalogCloudRemoverStatus() {
        return catalogCloudRemoverStatus;
    }
}
