/*
 * Shows a wait screen while the CatalogCloudRemover singleton deletes the cloud catalog named by
 * the "com.calmenia.mbc.URL" extra, and closes itself when the task reports done or failed.
 * onCreate reattaches to a running task, starts one when none runs and isFinished is false, and
 * otherwise calls the done handler directly. onResume reattaches too, covering an instance created
 * while the task runs.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.catalogCloudRemover.CatalogCloudRemover;

/**
 *  This class manages opening progress dialog when deleting cloud catalog
 * */

public class CatalogCloudRemoverActivity extends AppCompatActivity implements CatalogCloudRemover.CatalogCloudRemoverObservable {

    /**
     * Saved and restored across recreation; onCreate uses isFinished to avoid starting the task a
     * second time.
     */
    private boolean isFinished, bFinalResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_cloud_remover);
        setTitle(R.string.please_wait);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }
        isFinished = false;
        bFinalResult = false;

        String sCatalogSelected = getIntent().getStringExtra("com.calmenia.mbc.URL");

        if (savedInstanceState != null) {
            bFinalResult = savedInstanceState.getBoolean("bFinalResult");
            isFinished = savedInstanceState.getBoolean("isFinished");
        }

        if (CatalogCloudRemover.getInstance().isCatalogCloudRemoverInProgress()) {
            CatalogCloudRemover.getInstance().setObserver(this);
        } else {
            if (!isFinished) {
                CatalogCloudRemover.getInstance().startTask(sCatalogSelected);
                CatalogCloudRemover.getInstance().setObserver(this);
            } else {
                // With the task already finished, this closes the activity at once.
                onCatalogCloudRemoverDone(bFinalResult);
            }
        }
    }

    @Override
    protected void onResume() {
        // Register callback here as the activity could have been destroyed during download
        if (CatalogCloudRemover.getInstance().isCatalogCloudRemoverInProgress()) {
            CatalogCloudRemover.getInstance().setObserver(this);
        }
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    public void onCatalogCloudRemoverStarted() {
    }

    /**
     * The result is not shown; success and failure both just close the screen.
     */
    @Override
    public void onCatalogCloudRemoverDone(boolean bSuccessful) {
        this.finish();
    }

    @Override
    public void onCatalogCloudRemoverFailed() {
        this.finish();
    }


    @Override
    public void onProgress(CatalogCloudRemover.CatalogCloudRemoverStatus status) {

    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the activity state
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("bFinalResult", bFinalResult);
        savedInstanceState.putBoolean("isFinished", isFinished);
    }

}
