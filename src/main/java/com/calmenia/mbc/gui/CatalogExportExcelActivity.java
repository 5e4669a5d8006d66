/*
 * Runs a catalog's Excel export and then, if the user asks, publishes the exported files to the
 * cloud, showing progress and results on one screen. The export and upload run in the
 * CatalogExportExcel and CatalogCloudUpload singletons, which outlive the activity; the activity
 * attaches itself as their observer and redraws when a task calls back. Four flags record which
 * steps finished and how, and are saved across recreation. On recreation or resume the saved
 * results are replayed through the same done callbacks to rebuild the screen rather than
 * restarting work.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.task.catalogCloudUpload.CatalogCloudUpload;
import com.calmenia.mbc.task.catalogExportExcel.CatalogExportExcel;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

/**
 * Acts as the observer of both tasks, so their done, started and failed callbacks drive every
 * visibility change on this screen.
 */
public class CatalogExportExcelActivity extends androidx.appcompat.app.AppCompatActivity implements CatalogCloudUpload.CatalogCloudUploadObservable, CatalogExportExcel.CatalogExportExcelObservable {

    /**
     * Set only in onCreateOptionsMenu, so it is null until the options menu has been built; every
     * use is guarded.
     */
    private Menu myMenu;

    private LinearLayout LinearLayout_catalog_export_excel_main;
    private ProgressBar catalog_export_excel_progressbar;
    private TextView textView__catalog_export_excel_in_progress;
    private TextView textView_catalog_export_excel_filename;
    private TextView textView_open_catalog_export_excel_file;
    private TextView textView_more_details;
    private TextView textView_publish_catalog_excel_file;

    /**
     * Full path of the .xls file; the zip path used for size and upload is derived from it by
     * swapping the extension.
     */
    private String sExcelFileName;
    private String sCatalogName;
    private String sCatalogIcon;
    private String sCatalogNbObject;
    private String sCatalogNbPicture;
    /**
     * Set by the done callbacks and restored from the saved state, these tell onCreate and
     * onResume whether to start the export, redraw its result or redraw the upload result.
     */
    private boolean isCatalogExportExcelFinished;
    private boolean isCatalogUploadFinished;
    /**
     * Results of the last export and upload, kept so that a replayed done callback shows the same
     * outcome as the original one.
     */
    private boolean bFinalResultExportExcel;
    private boolean bFinalResultUploadMBCloud;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_export_excel);

        catalog_export_excel_progressbar = findViewById(R.id.catalog_export_excel_progressbar);
        LinearLayout_catalog_export_excel_main = findViewById(R.id.LinearLayout_catalog_export_excel_main);
        textView__catalog_export_excel_in_progress = findViewById(R.id.textView__catalog_export_excel_in_progress);
        textView_catalog_export_excel_filename = findViewById(R.id.textView_catalog_export_excel_filename);
        textView_open_catalog_export_excel_file = findViewById(R.id.textView_open_catalog_export_excel_file);
        textView_more_details = findViewById(R.id.textView_more_details);
        textView_publish_catalog_excel_file = findViewById(R.id.textView_publish_catalog_excel_file);

        setTitle(R.string.export_excel_publish);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            ab.setElevation(2.0f);

        }

        // All inputs come from the launching intent; sExcelFileName must not be null, because it
        // is turned into a File and string-replaced without a check.
        String catalog_ref = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF");
        sExcelFileName = getIntent().getStringExtra("com.calmenia.mbc.EXCEL_EXPORT_FILE");
        sCatalogName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME");
        sCatalogIcon = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_ICON_FILENAME");
        sCatalogNbObject = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NB_OBJECT");
        sCatalogNbPicture = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NB_PICTURE");

        isCatalogExportExcelFinished = false;
        isCatalogUploadFinished = false;

        // Restoring the flags lets a rotated or recreated activity skip the export that already
        // ran.
        if (savedInstanceState != null) {
            isCatalogExportExcelFinished = savedInstanceState.getBoolean("isCatalogExportExcelFinished");
            isCatalogUploadFinished = savedInstanceState.getBoolean("isCatalogUploadFinished");
            bFinalResultExportExcel = savedInstanceState.getBoolean("bFinalResultExportExcel");
            bFinalResultUploadMBCloud = savedInstanceState.getBoolean("bFinalResultUploadMBCloud");

        }

        // Observe tasks
        if (CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
            // Reattaching the observer routes callbacks from a task that kept running while the
            // old activity was destroyed to this instance.
            CatalogExportExcel.getInstance().setObserver(this);
        }
        if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            CatalogCloudUpload.getInstance().setObserver(this);
        }


        // Starts the export only when no export has finished and no upload is running. The catalog
        // list is reloaded into the application-wide field first, and the observer is attached
        // right after the task starts.
        if(!isCatalogExportExcelFinished && !CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            MbcApplication._CatalogBeans = CatalogBean.fetchAll();
            CatalogExportExcel.getInstance().startTask(this, catalog_ref, new File(sExcelFileName));
            CatalogExportExcel.getInstance().setObserver(this);
        }
        else {
            // Otherwise nothing is restarted: the saved upload result is shown if the upload
            // finished, or else the saved export result is replayed.
            if(isCatalogUploadFinished) {
                onCatalogCloudUploadDone(bFinalResultUploadMBCloud);
            }
            else{
                onCatalogExportExcelDone(bFinalResultExportExcel);
            }
        }

        // Prevent screen locking
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {


        // Observe tasks
        if (CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
            // Same reattachment as in onCreate, since the task may have continued while this
            // activity was in the background.
            CatalogExportExcel.getInstance().setObserver(this);
        }
        if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            CatalogCloudUpload.getInstance().setObserver(this);
        }

        // Export done and no upload started: redraw the export result with its open, publish and
        // details actions.
        if(isCatalogExportExcelFinished && !isCatalogUploadFinished && !CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            onCatalogExportExcelDone(bFinalResultExportExcel);
        }

        // Upload still running: calling UploadExcelFile redraws the progress view, and because the
        // upload is in progress it does not start a second one.
        if(isCatalogExportExcelFinished && !isCatalogUploadFinished && CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
            UploadExcelFile(null);
        }
        else if(isCatalogUploadFinished) {
            onCatalogCloudUploadDone(bFinalResultUploadMBCloud);
        }


        // Run on each resume because a task may have finished while the activity was paused.
        updateMenuVisibility();

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cancel_actions, menu);

        myMenu = menu;

        // Needed here because the menu may be built after onResume already tried to update it
        // while myMenu was still null.
        updateMenuVisibility();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the cancel item only while the export or the upload is running; it is shown first,
     * then hidden when neither task is in progress.
     */
    public void updateMenuVisibility() {
        // Make cancel menu visible only if a task is in progress
        if(myMenu != null) {
            MenuItem item= myMenu.findItem(R.id.menu_cancel_id);
            item.setVisible(true);

            if(!CatalogExportExcel.getInstance().isCatalogExportExcelInProgress() && !CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
                item.setVisible(false);
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        /**
         * Action Bar Item Click Listener
         */
        switch (item.getItemId()) {

            // Cancels whichever tasks are running, then closes the screen; closing without
            // cancelling would leave the singletons working with no visible screen.
            case R.id.menu_cancel_id:
                if (CatalogExportExcel.getInstance().isCatalogExportExcelInProgress()) {
                    CatalogExportExcel.getInstance().cancelTask();
                }

                if (CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {
                    CatalogCloudUpload.getInstance().cancelTask();
                }

                finish();

                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * No action: the indeterminate progress bar from the layout stays on screen until a done
     * callback replaces it.
     */
    @Override
    public void onCatalogExportExcelStarted() {

    }

    @Override
    public void onProgress(CatalogExportExcel.CatalogExportExcelStatus status) {

    }

    @Override
    public void onCatalogExportExcelDone(boolean bResult) {
        // Recording the result before touching views lets onSaveInstanceState and onResume replay
        // this exact state later.
        bFinalResultExportExcel = bResult;
        isCatalogExportExcelFinished = true;


        LinearLayout_catalog_export_excel_main.setVisibility(View.VISIBLE);
        catalog_export_excel_progressbar.setVisibility(View.GONE);
        textView__catalog_export_excel_in_progress.setVisibility(View.GONE);

        if (bResult) {
            // Size is the sum of the .xls file and its .zip counterpart, each counted only if it
            // exists, then divided by 1000. Example: 2,500,000 + 800,000 bytes gives 3300 Ko,
            // which is over 1000, so the text is rewritten as 3 Mo (integer division drops the
            // remainder).
            int nFileSizeKo = 0;
            // Replaces every ".xls" in the path, so "/x/cat.xls" becomes "/x/cat.zip".
            String sFileZipName = sExcelFileName.replace(".xls", ".zip");
            File ExcelFile = new File(sExcelFileName);
            File ZipFile = new File(sFileZipName);

            if (ExcelFile.exists()) nFileSizeKo += ExcelFile.length();
            if (ZipFile.exists()) nFileSizeKo += ZipFile.length();

            nFileSizeKo = nFileSizeKo / 1000;

            textView_catalog_export_excel_filename.setText(getString(R.string.export_excel_done, sExcelFileName, Utils.ReformatMillier(String.valueOf(nFileSizeKo), " Ko")));
            if (nFileSizeKo > 1000) {
                int nFileSizeMo = (nFileSizeKo / 1000);
                textView_catalog_export_excel_filename.setText(getString(R.string.export_excel_done, sExcelFileName, Utils.ReformatMillier(String.valueOf(nFileSizeMo), " Mo")));
            }

            textView_open_catalog_export_excel_file.setVisibility(View.VISIBLE);
            textView_publish_catalog_excel_file.setVisibility(View.VISIBLE);
            textView_more_details.setVisibility(View.VISIBLE);

        } else {
            // On failure only the message remains; open, publish and details are hidden so no
            // action points at a missing file.
            textView_catalog_export_excel_filename.setText(getString(R.string.export_pdf_failed));
            textView_open_catalog_export_excel_file.setVisibility(View.GONE);
            textView_publish_catalog_excel_file.setVisibility(View.GONE);
            textView_more_details.setVisibility(View.GONE);
        }

        updateMenuVisibility();
    }

    /**
     * The finished flag stays false here, so a later onCreate would start the export again.
     */
    @Override
    public void onCatalogExportExcelFailed() {
        updateMenuVisibility();
    }

    @Override
    public void onProgress(CatalogCloudUpload.CatalogCloudUploadStatus status) {

    }

    @Override
    public void onCatalogCloudUploadDone(boolean bResult) {
        // Same record-then-redraw pattern as the export callback, so a replay after recreation
        // gives the same screen.
        bFinalResultUploadMBCloud = bResult;
        isCatalogUploadFinished = true;


        LinearLayout_catalog_export_excel_main.setVisibility(View.VISIBLE);
        catalog_export_excel_progressbar.setVisibility(View.GONE);
        textView__catalog_export_excel_in_progress.setVisibility(View.GONE);

        if (bResult) {

            textView_catalog_export_excel_filename.setText(getString(R.string.upload_catalog_success, sCatalogName));

            textView_open_catalog_export_excel_file.setVisibility(View.VISIBLE);
            // After a successful upload the publish action is hidden, while open and details stay
            // available.
            textView_publish_catalog_excel_file.setVisibility(View.GONE);
            textView_more_details.setVisibility(View.VISIBLE);

        }
        else {
            textView_catalog_export_excel_filename.setText(getString(R.string.upload_catalog_failed));
            textView_open_catalog_export_excel_file.setVisibility(View.GONE);
            textView_publish_catalog_excel_file.setVisibility(View.GONE);
            textView_more_details.setVisibility(View.GONE);
        }

        updateMenuVisibility();
    }

    @Override
    public void onCatalogCloudUploadStarted() {
        // The upload has begun, so the cancel item must become visible.
        updateMenuVisibility();
    }

    @Override
    public void onCatalogCloudUploadFailed() {
        updateMenuVisibility();

    }

    /**
     * Opens the exported .xls in another app through a content URI from the FileProvider whose
     * authority is the package name plus ".provider"; the read grant lets the receiving app read
     * the file. When no app can handle the file, a toast reports it.
     */
    public void openExcelFile(View v) {
        try {
            File file = new File(sExcelFileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName()+".provider", file);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No app available to view the excel file
            Toast.makeText(getApplicationContext(), getString(R.string.open_excel_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Upload file to MBCLoud cloud.
     * Use ZIP file for the upload; Check existence of file
     *
     * @param v
     */

    public void UploadExcelFile(View v) {

        // Check if a connection to internet is available
        if(Utils.isOnline()) {
            // Shown directly rather than through updateMenuVisibility, because the upload may not
            // yet report itself as in progress at this point.
            if(myMenu != null) {
                myMenu.findItem(R.id.menu_cancel_id).setVisible(true);
            }

            String sFileZipName = sExcelFileName.replace(".xls", ".zip");

            // Same xls-plus-zip sum in Ko as in the export result; the unit suffix is left empty
            // because the two string resources each carry their own unit.
            int nFileSize = 0;
            File ExcelFile = new File(sExcelFileName);
            File ZipFile = new File(sFileZipName);

            if (ExcelFile.exists()) nFileSize += ExcelFile.length();
            if (ZipFile.exists()) nFileSize += ZipFile.length();

            nFileSize = nFileSize / 1000;

            // Swaps the result panel for the progress bar and message until
            // onCatalogCloudUploadDone restores it.
            LinearLayout_catalog_export_excel_main.setVisibility(View.GONE);
            catalog_export_excel_progressbar.setVisibility(View.VISIBLE);
            textView__catalog_export_excel_in_progress.setVisibility(View.VISIBLE);
            textView__catalog_export_excel_in_progress.setText(getApplicationContext().getString(R.string.publish_in_progress_please_wait, sCatalogName, Utils.ReformatMillier(String.valueOf(nFileSize), "")));
            if (nFileSize > 1000) {
                int nFileSizeMo = (nFileSize / 1000);
                textView__catalog_export_excel_in_progress.setText(getApplicationContext().getString(R.string.publish_in_progress_please_wait_mb, sCatalogName, Utils.ReformatMillier(String.valueOf(nFileSizeMo), "")));

            }

            // Guard that makes this method safe to call from onResume just to redraw: an upload
            // already running is left alone.
            if (!CatalogCloudUpload.getInstance().isCatalogCloudUploadInProgress()) {

                // Uses the application context, which outlives this activity, and builds the
                // upload address from the upload URL resource plus a product query parameter; the
                // observer is attached after the start.
                CatalogCloudUpload.getInstance().startTask(getApplicationContext(), getApplicationContext().getString(R.string.url_upload_catalog) + "?product=" + getApplicationContext().getString(R.string.folder_catalog), sExcelFileName, sFileZipName, sCatalogIcon, sCatalogName, sCatalogNbObject, sCatalogNbPicture);
                CatalogCloudUpload.getInstance().setObserver(this);
            }
        }
        else {
            String internetNotAvailable = getApplicationContext().getString(R.string.internet_not_available);
            Toast.makeText(getApplicationContext(), internetNotAvailable, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a dialog with the export success explanation and a single OK button that just
     * dismisses it.
     */
    public void moreInfo(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.ic_idea_black);
        builder.setTitle(getString(R.string.app_name));

        builder.setMessage(getString(R.string.export_excel_success));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match the ones read in onCreate, or a recreated screen would restart the
        // export.
        outState.putBoolean("isCatalogExportExcelFinished", isCatalogExportExcelFinished);
        outState.putBoolean("isCatalogUploadFinished", isCatalogUploadFinished);
        outState.putBoolean("bFinalResultExportExcel", bFinalResultExportExcel);
        outState.putBoolean("bFinalResultUploadMBCloud", bFinalResultUploadMBCloud);

    }

}
