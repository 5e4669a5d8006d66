/*
 * Downloads a catalog package through the CatalogLoader singleton using package details passed as
 * intent extras, and shows the package name, size, current stage and a progress bar while it runs.
 * onCreate refuses when an Excel import is running, reattaches when a download is already running,
 * skips packages whose reference and version are already installed, and otherwise starts the task.
 * The loader reports through onProgress and the done or failed callbacks, which toast a result and
 * close the activity. Failure paths and user cancellation also call Utils.deleteOldFilesOnSDCard.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.utils.AvailableSpaceHandler;
import com.calmenia.mbc.utils.Utils;

import java.text.DecimalFormat;

/**
 * This class manages progress dialog popup when downloading a new catalog
 * */

public class CatalogDownloadActivity extends AppCompatActivity implements  CatalogLoader.CatalogLoaderObservable {
    /**
     * Filled by updateProgress and onProgress; all are looked up inside the progress bar layout.
     */
    private TextView progressTitleView , progressTextView ;
    private ProgressBar progressBarDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_download);
        setTitle(R.string.downloading_text);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP |
		            ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }

        // Get selected catalog
        String sSelectedFilename = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE");
        String sPackageVersion = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_VERSION");
        String sPackageReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_REFERENCE");
        String sPackageName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_NAME");
        String sNbObject = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_NB_OBJECT");
        String sNbPicture = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_NB_PICTURE");
        String sPackageSize = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_SIZE");

        // Initialise textview
        LinearLayout progressBarlayout = (LinearLayout) findViewById(R.id.catalog_progressbar_layout);
        progressTextView = (TextView) progressBarlayout.findViewById(R.id.text5);
        progressTitleView = (TextView) progressBarlayout.findViewById(R.id.text6);
        progressBarDownload = (ProgressBar) progressBarlayout.findViewById(R.id.progressBarDownload);
        TextView catalogFreeSpaceView = (TextView) progressBarlayout.findViewById(R.id.tv_title_available_disk_space);

        // When true, a toast warns the user and the activity closes below without downloading,
        // unless a download is already running.
        boolean isRefExisting = MbcApplication.isPackageReferenceAlreadyDownloaded(sPackageReference, sPackageVersion, sSelectedFilename);
        if (isRefExisting) {
            Toast.makeText(getApplicationContext(), R.string.you_already_installed_this_catalog, Toast.LENGTH_LONG).show();
        }
        double availableDiskSpaceInGB = AvailableSpaceHandler.getAvailableSpaceInGB(MbcApplication.getCurrentPictureFolder());
        String availableDiskSpaceStr = new DecimalFormat("#.##").format(availableDiskSpaceInGB);
        String catalogFreeSpace = CatalogDownloadActivity.this.getString(R.string.available_disk_space, availableDiskSpaceStr);
        catalogFreeSpaceView.setText(catalogFreeSpace);

        // Same thresholds as the import screen; red is checked first, so a value below both shows
        // red.
        if (availableDiskSpaceInGB < MbcApplication.MEMORY_RED) {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_red));
        } else if (availableDiskSpaceInGB < MbcApplication.MEMORY_ORANGE) {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_dark_orange));
        } else {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_darkgreen));
        }

        // finish() does not end onCreate, so return here to skip the download checks below.
        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A running download means this is a reattaching instance: it registers as observer and
        // redraws the current stage instead of starting a new task.
        if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download, Toast.LENGTH_LONG).show();
            CatalogLoader.getInstance().setObserver(this);
            updateProgress(CatalogLoader.getInstance().getCatalogDownloadStatus());
        } else {
            // No observer is set in the start branch; onResume, which runs after onCreate,
            // registers it and draws the first progress state.
            if (!isRefExisting) {
                // launch download task if catalog not already contained in database
                CatalogLoader.getInstance().startTask(CatalogDownloadActivity.this, sSelectedFilename, sPackageVersion,
                        sPackageReference, sPackageName, sNbObject, sNbPicture, sPackageSize);
            } else {
                // just destroy, don't break
                finish();
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // Register callback here just in case the activity was destroyed during download
        super.onResume();
        // Registration happens on every resume, so a new instance receives the callbacks of a
        // download started by an earlier one.
        CatalogLoader.getInstance().setObserver(this);
        updateProgress(CatalogLoader.getInstance().getCatalogDownloadStatus());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.catalog_download_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handle back button when user click on it
        this.finish();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Cancellation needs confirmation: only Yes stops the loader, deletes leftover files and
        // closes the activity, while No just closes the dialog.
        if (id == R.id.menu_cancel_id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.confirm_stop_download));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CatalogLoader.getInstance().cancelTask();
                    Utils.deleteOldFilesOnSDCard();
                    Toast.makeText(getApplicationContext(), R.string.cancel_downloading, Toast.LENGTH_LONG).show();
                    CatalogDownloadActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCatalogDownloaded(boolean bSuccessful) {
        String sToast;
        // Both toasts take the package name from the loader rather than the intent, so they also
        // fit a reattached instance.
        if (bSuccessful) {
            sToast = getString(R.string.catalog_installed, CatalogLoader.getInstance().getCatalogPackageName());
            Toast.makeText(getApplicationContext(), sToast, Toast.LENGTH_LONG).show();
        } else {
            sToast = getString(R.string.catalog_not_installed, CatalogLoader.getInstance().getCatalogPackageName());
            Toast.makeText(getApplicationContext(), sToast, Toast.LENGTH_LONG).show();
            // Only the unsuccessful branch calls the file cleanup; a successful install does not.
            Utils.deleteOldFilesOnSDCard();
        }
        this.finish();
    }

    @Override
    public void onCatalogDownloadFailed() {
        String sToast;
        sToast = getString(R.string.catalog_not_installed, CatalogLoader.getInstance().getCatalogPackageName());
        Toast.makeText(getApplicationContext(), sToast, Toast.LENGTH_LONG).show();
        Utils.deleteOldFilesOnSDCard();
        this.finish();
    }

    @Override
    public void onCatalogDownloadStarted() {
    }

    /**
     * The stage text is refreshed on every report, but the bar only moves for values above 0, so a
     * report of 0 leaves the last position shown.
     */
    @Override
    public void onProgress(CatalogLoader.CatalogStatus eVal, int iProgress) {

        updateProgress(eVal);

        if (iProgress > 0) {
           progressBarDownload.setProgress(iProgress);
        }
    }

    private void updateProgress(CatalogLoader.CatalogStatus status) {

        // The loader's size string must be a whole number; dividing by 1000 truncates, so "120500"
        // shows as 120 Mo and "999" as 0 Mo.
        int iPackageSize = Integer.parseInt( CatalogLoader.getInstance().getCatalogPackageSize()) / 1000;
        String sPackageName = CatalogLoader.getInstance().getCatalogPackageName() + "\n(" + iPackageSize +"Mo)";
        progressTitleView.setText(sPackageName);

        // Any other status leaves the previous stage text in place.
        if (status == CatalogLoader.CatalogStatus.DOWNLOADING) {
           progressTextView.setText(R.string.downloading);
        } else if (status == CatalogLoader.CatalogStatus.UNZIPPING) {
           progressTextView.setText(R.string.unzipping);
        } else if (status == CatalogLoader.CatalogStatus.UPDATING_DATABASE) {
           progressTextView.setText(R.string.updating_database);
        }
    }

}
