/*
 * Runs the collection export to a spreadsheet file through the shared ExcelExport singleton and
 * shows the result. The activity registers itself as the singleton's observer. It then either
 * attaches to an export already running, starts a new one with freshly fetched catalog data, or,
 * when recreated after the export ended, redraws the saved result. isExcelExportFinished and
 * bFinalResult go through the saved instance state, so a rotation after completion does not start
 * the export again. On success, the file can be opened in another app through a FileProvider URI.
 */
package com.calmenia.mbc.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.task.collectionExcelExport.ExcelExport;
import com.calmenia.mbc.task.collectionExcelExport.ExcelExportTask;

import java.io.File;

public class ExcelExportActivity extends AppCompatActivity implements ExcelExport.ExcelExportObservable {

    private String sFileName;

    private boolean isExcelExportFinished;
    private boolean bFinalResult;

    private static ExcelExportTask excelExportTask = null;

    private ProgressBar progressBar;

    private TextView textView_export_in_progress;
    private TextView textView_export_filename;
    private TextView textView_open_excel_file;

    private LinearLayout LinearLayout_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_export);

        progressBar = (ProgressBar)findViewById(R.id.excel_export_progressbar);
        LinearLayout_main = (LinearLayout)findViewById(R.id.LinearLayout_main);

        textView_export_in_progress = (TextView) findViewById(R.id.textView_export_in_progress);
        textView_export_filename = (TextView) findViewById(R.id.textView_export_filename);
        textView_open_excel_file = (TextView) findViewById(R.id.textView_open_excel_file);

        this.setTitle(R.string.export_excel);

        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |
                                ActionBar.DISPLAY_SHOW_TITLE |
                                ActionBar.DISPLAY_SHOW_CUSTOM);


            bar.setElevation(2);
        }



        final Intent intent = getIntent();

        // Full path of the target file. It is used both to start the export and, later, to build
        // the URI for openExcelFile.
        sFileName = intent.getStringExtra("com.calmenia.mbc.MESSAGE_EXCEL_EXPORT_FILE");

        // Reset before the restore below, so a fresh launch with no saved state always counts as
        // not finished.
        isExcelExportFinished = false;
        // restore the export state after the activity was recreated.
        if (savedInstanceState != null) {
            isExcelExportFinished = savedInstanceState.getBoolean("isExcelExportFinished");
            bFinalResult = savedInstanceState.getBoolean("bFinalResult");
        }

        // if the excel export is already in progress, only observe it.
        if (ExcelExport.getInstance().isExcelExportInProgress()) {
            // Attaching instead of starting prevents a second export when the activity is
            // recreated while the first is still running.
            ExcelExport.getInstance().setObserver(this);
        }
        else if (!isExcelExportFinished) {
            // refresh of the data, because we want to export the last data.
            MbcApplication._CatalogBeans = CatalogBean.fetchAll();
            ExcelExport.getInstance().startTask(this, new File(sFileName));
        } else {
            // Rebuilds the result screen from the saved outcome without exporting again.
            onExcelExportDone(bFinalResult);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {

        // Registers this activity again each time it comes back to the foreground, so the callback
        // for the finished export reaches the current instance.
        ExcelExport.getInstance().setObserver(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if ( (excelExportTask != null) && (excelExportTask.getStatus() != AsyncTask.Status.RUNNING) ) {
            excelExportTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onExcelExportStarted(){
    }

    @Override
    public void onExcelExportDone(boolean bSuccess) {

        this.bFinalResult = bSuccess;

        // Set here so onSaveInstanceState keeps the result and a recreated activity goes to the
        // replay branch in onCreate.
        this.isExcelExportFinished = true;
        progressBar.setVisibility(View.GONE);
        textView_export_in_progress.setVisibility(View.GONE);
        LinearLayout_main.setVisibility(View.VISIBLE);

        if (bSuccess) {
            textView_export_filename.setText(getString(R.string.export_collection_excel_success, sFileName));
        }
        else {
            textView_export_filename.setText(getString(R.string.export_collection_excel_failed));
            // With no usable file after a failed export, the open-file link is hidden.
            textView_open_excel_file.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExcelExportFailed() {
    }

    @Override
    public void onProgress(ExcelExport.ExcelExportStatus excelExportStatus, int i) {
    }

    public void openExcelFile(View target) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content URI without storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority is the package name plus ".provider". It has to match a FileProvider
            // declared for this app, and that provider must cover the export path.
            intent.setData(FileProvider.getUriForFile(this, this.getPackageName() + ".provider", new File(sFileName)));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.export_open_failed), Toast.LENGTH_LONG).show();
        }
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys must stay identical to those read back in onCreate, or the restore falls back
        // to false and the export is run again.
        savedInstanceState.putBoolean("isExcelExportFinished", isExcelExportFinished);
        savedInstanceState.putBoolean("bFinalResult", bFinalResult);
    }
}
