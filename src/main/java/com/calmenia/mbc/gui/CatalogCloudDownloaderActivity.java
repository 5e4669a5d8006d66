/*
 * Runs a two-pass import of a downloaded Excel catalog through the CatalogImportExcel singleton.
 * onCreate starts a "CHECK_EXCEL_FILE" pass. When that pass succeeds with no error text,
 * onCatalogImportExcelDone sets isCheckDone and starts the real import as "IMPORT_CREATE", or
 * first lets the user pick "IMPORT_UPDATE" or "IMPORT_CREATE" when a duplicate reference was
 * recorded. Both passes report through the same observer callbacks, so isCheckDone tells them
 * apart. Error and duplicate texts arrive in static MbcApplication strings, and handlers reset the
 * error to "" after showing it. When the flow ends, the .xls and .zip copies of the selected file
 * are deleted.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.utils.AvailableSpaceHandler;

import java.io.File;
import java.text.DecimalFormat;

/**
 *  This class manages GUI for importing a downloaded catalog.
 * */

public class CatalogCloudDownloaderActivity extends AppCompatActivity implements CatalogImportExcel.CatalogImportExcelObservable {
    /**
     * Base file name, catalog display name and size, passed unchanged to both import passes; the
     * file name also builds the temporary file paths.
     */
    private String sCatalogName , sCatalogSize , sSelectedFilename ;
    /**
     * False during the check pass and true once the real import has been started; it selects the
     * branch taken in onCatalogImportExcelDone and decides whether onDestroy cancels the task.
     */
    private boolean isCheckDone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_catalog_cloud_downloader);
        setTitle(R.string.downloading_text);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }

        TextView catalogNameView = (TextView) findViewById(R.id.tv_catalog_name);
        TextView catalogFreeSpaceView = (TextView) findViewById(R.id.tv_available_disk_space);

        // Base name only: removeTemporaryFiles appends ".xls" and ".zip" to it.
        sSelectedFilename = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE");
        isCheckDone = false;

        double availableDiskSpaceInGB = AvailableSpaceHandler.getAvailableSpaceInGB(MbcApplication.getCurrentPictureFolder());
        // Keeps at most two decimals, so 3.456 GB shows as "3.46" and 2.0 GB as "2".
        String availableDiskSpaceStr = new DecimalFormat("#.##").format(availableDiskSpaceInGB);
        String catalogFreeSpace = CatalogCloudDownloaderActivity.this.getString(R.string.available_disk_space, availableDiskSpaceStr);
        catalogFreeSpaceView.setText(catalogFreeSpace);
        // Red is tested first, so a value below both thresholds is shown red rather than orange.
        if (availableDiskSpaceInGB < MbcApplication.MEMORY_RED) {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_red));
        } else if (availableDiskSpaceInGB < MbcApplication.MEMORY_ORANGE) {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_dark_orange));
        } else {
            catalogFreeSpaceView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_darkgreen));
        }

        // Restored values replace the intent file name, but isCheckDone is forced back to false,
        // so when no task is running below, the check pass starts again with name and size taken
        // from the intent.
        if (savedInstanceState != null) {
            sSelectedFilename = savedInstanceState.getString("sSelectedFilename");
            sCatalogName = savedInstanceState.getString("sCatalogName");
            sCatalogSize = savedInstanceState.getString("sCatalogSize");
            isCheckDone = false;
        }

        // finish() does not end onCreate, so return here to skip the steps below.
        if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A task already running means this is a new instance reattaching, so name, size and pass
        // are taken from the singleton instead of starting another task.
        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download, Toast.LENGTH_LONG).show();
            CatalogImportExcel.getInstance().setObserver(this);
            sCatalogName = CatalogImportExcel.getInstance().getInitialCatalogName();
            sCatalogSize = CatalogImportExcel.getInstance().getInitialCatalogSize();
            isCheckDone = CatalogImportExcel.getInstance().getIsCheckDone();
        } else {
            if (!isCheckDone) {
                sCatalogName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_NAME");
                sCatalogSize = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_PACKAGE_SIZE");
                isCheckDone = false;
                // The check pass receives isCheckDone as false; its result reaches
                // onCatalogImportExcelDone once this activity is registered as observer on the
                // next line.
                CatalogImportExcel.getInstance().startTask(getApplicationContext(), new File(sSelectedFilename),
                        "CHECK_EXCEL_FILE", sCatalogName, sCatalogSize, isCheckDone);
                CatalogImportExcel.getInstance().setObserver(this);
            }
        }

        // The size is shown as given in the extra with "Mo" appended, e.g. "Roses\n(120Mo)".
        catalogNameView.setText(sCatalogName + "\n(" + sCatalogSize + "Mo" + ")");

        // Keeps the screen on so the device does not sleep during a long import.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        // Register callback here as the activity could have been destroyed during download
        if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
            CatalogImportExcel.getInstance().setObserver(this);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cancel_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.menu_cancel_id) {
            // Cancel stops whichever pass is running, then deletes the temporary files even when
            // no task was running.
            if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
                CatalogImportExcel.getInstance().cancelTask();
            }
            removeTemporaryFiles();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the check pass is cancelled when the activity is destroyed, and not when it is only
        // recreated for a configuration change. Once isCheckDone is true, the import is left
        // running so a new instance can reattach in onResume.
        if (!isCheckDone && !isChangingConfigurations()) {
            if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress()) {
                CatalogImportExcel.getInstance().cancelTask();
                removeTemporaryFiles();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCatalogImportExcelStarted() {
    }

    /**
     * Called at the end of either pass; bSuccessful false ends the flow whichever pass it was.
     */
    @Override
    public void onCatalogImportExcelDone(boolean bSuccessful) {

        // Temporary files are only deleted here when an error message was set; without one the
        // activity just closes.
        if (!bSuccessful ) {
            // No import check will start
            if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
                Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG).show();
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
                removeTemporaryFiles();
            }
            finish();
            return;
        }

        if (!isCheckDone ) {

            // An error recorded by the check pass stops the flow before any import; an empty
            // message means the file passed and the real import may begin.
            if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
                Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG).show();
                MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
                removeTemporaryFiles();
                finish();
            } else {
                // Check done, start real import
                isCheckDone = true;
                startImportExcel();
            }

        } else {
            // Import is done
            if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0)
                Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), getString(R.string.import_catalog_as_excel_done), Toast.LENGTH_LONG).show();
            // Cleared for both outcomes so the next import starts with no stale message.
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
            removeTemporaryFiles();
            finish();
        }


    }

    /**
     * Unlike onCatalogImportExcelDone, temporary files are removed here whether or not an error
     * message was set.
     */
    @Override
    public void onCatalogImportExcelFailed() {
        if (MbcApplication.sErrorFoundDuringImportCatalogFromExcel.length() > 0) {
            Toast.makeText(getApplicationContext(), MbcApplication.sErrorFoundDuringImportCatalogFromExcel, Toast.LENGTH_LONG).show();
            // When an error message exists, the file name is switched to the excel_filename
            // resource, so removeTemporaryFiles deletes the files under that name instead of the
            // selected one.
            sSelectedFilename = this.getString(R.string.excel_filename);
            MbcApplication.sErrorFoundDuringImportCatalogFromExcel = "";
        }
        removeTemporaryFiles();
        finish();
    }


    @Override
    public void onProgress(CatalogImportExcel.CatalogImportExcelStatus status) {

    }


    /**
     * Deletes "<name>.xls" and "<name>.zip" in the root of the app's external files directory; a
     * missing file is skipped, a failed delete is only logged, and an empty name skips both.
     */
    private void removeTemporaryFiles() {
        if (sSelectedFilename.length() > 0) {
            File downloadedExcelFile = new File(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/"
                    + sSelectedFilename + ".xls");
            if (downloadedExcelFile.exists()) {
                if (!downloadedExcelFile.delete()) {
                    Log.v("MBC", "CatalogCloudDownloaderActivity:removeTemporaryFiles / Cannot delete " + downloadedExcelFile.getAbsolutePath());
                }
            }
            File downloadedZipFile = new File(MbcApplication.getAppContext().getExternalFilesDir("").getAbsolutePath() + "/"
                    + sSelectedFilename + ".zip");
            if (downloadedZipFile.exists()) {
                if (!downloadedZipFile.delete()) {
                    Log.v("MBC", "CatalogCloudDownloaderActivity:removeTemporaryFiles / Cannot delete " + downloadedZipFile.getAbsolutePath());
                }
            }
        }
    }


    private void startImportExcel() {

        // If duplicate catalogs references cases found ask user action
        if (MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel.length() > 0 ) {
            // Takes the second "#####"-separated field as the catalog name, e.g. "REF#####Roses"
            // gives "Roses"; the string must contain the separator because index 1 is read.
            String sDuplicatedCatalogName = MbcApplication.sExistingCatalogReferenceFoundDuringImportCatalogFromExcel.split("#####")[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.error_import_excel_05, sDuplicatedCatalogName));
            builder.setPositiveButton(R.string.replace_it, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action replace duplicate catalog
                    startImportTask("IMPORT_UPDATE");
                    dialog.dismiss();
                }
            });
            // No explicit dismiss here; an AlertDialog closes itself after any button click.
            builder.setNegativeButton(R.string.create, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action create a new replacement catalog
                    startImportTask("IMPORT_CREATE");
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action cancel whole import
                    dialog.dismiss();
                    removeTemporaryFiles();
                    finish();
                }
            });
            // Back closes the dialog without a choice, so it ends the flow like the cancel button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // back() pressed
                    removeTemporaryFiles();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // No duplicate catalogs references cases found start real import
            startImportTask("IMPORT_CREATE");
        }

    }

    /**
     * Called only after the check pass, so isCheckDone is true here and the task runs the chosen
     * import action rather than the check.
     */
    private void startImportTask(String sAction) {

        CatalogImportExcel.getInstance().startTask(getApplicationContext(), new File(sSelectedFilename),
                sAction, sCatalogName, sCatalogSize, isCheckDone);


        CatalogImportExcel.getInstance().setObserver(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the activity state
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match the getString calls in onCreate.
        savedInstanceState.putString("sSelectedFilename", sSelectedFilename);
        savedInstanceState.putBoolean("isCheckDone", isCheckDone);
        savedInstanceState.putString("sCatalogName", sCatalogName);
        savedInstanceState.putString("sCatalogSize", sCatalogSize);
    }

}
