/*
 * Starts a collection export (ArchiveCollection) or import (ImportCollection) and shows its
 * progress and result on one screen. Both tasks are reached through getInstance(), so a new
 * activity can pick up a task that is still running: onCreate and onResume register this activity
 * as the observer of any running task. Every task callback ends in updateExportView or
 * updateImportView, which switch between the three action panels and the progress panel according
 * to the task status. Finished flags and final results are kept in fields and saved with the
 * instance state, so a recreated activity redraws the last result. Back and up first clear a shown
 * result before leaving.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.pictureMover.FolderMover;
import com.calmenia.mbc.utils.Utils;

import java.text.MessageFormat;
import java.util.Locale;

public class ImportExportCollectionActivity extends AppCompatActivity implements View.OnClickListener, ArchiveCollection.ArchiveCollectionObservable, ImportCollection.ImportCollectionObservable {

    /**
     * Its value is driven by the progress callbacks. It is shown only while a task status counts
     * as running.
     */
    private ProgressBar import_export_collection_progressbar;
    private TextView textView_import_export_collection_in_progress;
    private ImageView imageView_welcome_import_export;
    private ImageView imageView_import_export_done;

    /**
     * The progress panel and the three action panels (import, export, help) are shown in turn,
     * never together: each update method hides one side and shows the other.
     */
    private LinearLayout LinearLayout_progress;
    private LinearLayout LinearLayout_import;
    private LinearLayout LinearLayout_export;
    private LinearLayout LinearLayout_import_export_help;

    /**
     * Set once in onCreate. It gates export both in onClick and in exportCollection.
     */
    private boolean bCollectionOrSharedObjectExists;

    /**
     * Set true by the done callbacks and cleared by resetAllVisibility. While either flag is true,
     * back and up return to the action panels instead of leaving the screen.
     */
    private boolean isExportCollectionFinished;
    private boolean isImportCollectionFinished;

    /**
     * The last bFinalResult received by each done callback. It is replayed when the view is
     * rebuilt from a FINISHED status.
     */
    private boolean bFinalResultImport;
    private boolean bFinalResultExport;


    // Menu Variables
    private Menu myMenu=null;

    /**
     * The order of steps matters. The saved flags must be restored before the task status checks,
     * because the not-running branches read isExportCollectionFinished and
     * isImportCollectionFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout
        setContentView(R.layout.activity_import_export_collection);

        setTitle(R.string.menu_import_export_collection);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            bar.setElevation(2.0F);
        }

        LinearLayout_progress = (LinearLayout)findViewById(R.id.LinearLayout_progress);
        LinearLayout_import = (LinearLayout)findViewById(R.id.LinearLayout_import);
        LinearLayout_export = (LinearLayout)findViewById(R.id.LinearLayout_export);
        LinearLayout_import_export_help = (LinearLayout)findViewById(R.id.LinearLayout_import_export_help);

        import_export_collection_progressbar = (ProgressBar)findViewById(R.id.import_export_collection_progressbar);
        textView_import_export_collection_in_progress = (TextView)findViewById(R.id.textView_import_export_collection_in_progress);
        imageView_import_export_done = (ImageView)findViewById(R.id.imageView_import_export_done);
        imageView_welcome_import_export = (ImageView)findViewById(R.id.imageView_welcome_import_export);

        // All three panels route to onClick, which branches on the view id.
        LinearLayout_import.setOnClickListener(this);
        LinearLayout_export.setOnClickListener(this);
        LinearLayout_import_export_help.setOnClickListener(this);
        // Check whether any collection or shared object exists
        bCollectionOrSharedObjectExists=false;
        // Stops at the first bean whose sixteen counters add up to more than zero. With no beans,
        // or all sums at zero, export stays refused. For example, a bean with only to_buy_nb_t2 =
        // 1 sums to 1 and sets the flag.
        for (CollectionBean collectionBean : CollectionBean.fetchAll())
        {
            if (collectionBean.collection_nb_t1+collectionBean.collection_nb_t2+collectionBean.collection_nb_t3+collectionBean.collection_nb_t4+
                    collectionBean.to_buy_nb_t1+collectionBean.to_buy_nb_t2+collectionBean.to_buy_nb_t3+collectionBean.to_buy_nb_t4+
                    collectionBean.to_sold_nb_t1+collectionBean.to_sold_nb_t2+collectionBean.to_sold_nb_t3+collectionBean.to_sold_nb_t4+
                    collectionBean.to_exchange_nb_t1+collectionBean.to_exchange_nb_t2+collectionBean.to_exchange_nb_t3+collectionBean.to_exchange_nb_t4>0)
            {
                bCollectionOrSharedObjectExists=true;

                break;
            }
        }

        // On a fresh start these stay false, so no finished result is redrawn.
        if (savedInstanceState != null) {
            isExportCollectionFinished = savedInstanceState.getBoolean("isExportCollectionFinished");
            isImportCollectionFinished = savedInstanceState.getBoolean("isImportCollectionFinished");

            bFinalResultImport = savedInstanceState.getBoolean("bFinalResultImport");
            bFinalResultExport = savedInstanceState.getBoolean("bFinalResultExport");
        }

        // Check current status (pause/resume)
        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress())
        {
            // Registering here routes the running task's callbacks to this instance's views.
            ArchiveCollection.getInstance().setObserver(this);
            // update view
            updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
        else
        {
            // The task is not running, but a result was shown before recreation. The stored status
            // is replayed, and its FINISHED branch redraws the result from the restored
            // bFinalResultExport.
            if (isExportCollectionFinished) {
                // Recreate view with last task statuts
                updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
            }
        }

        // Check current status (pause/resume)
        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            ImportCollection.getInstance().setObserver(this);
            // update view
            updateImportView(ImportCollection.getInstance().getImportCollectionStatus());
        } else
        {
            if (isImportCollectionFinished) {
                // Recreate view with last task statuts
                updateImportView(ImportCollection.getInstance().getImportCollectionStatus());
            }
        }

    }

    /**
     * Registers again on every resume. This covers returning to an existing instance, where
     * onCreate does not run.
     */
    @Override
    protected void onResume() {
        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
            ArchiveCollection.getInstance().setObserver(this);
            // update view
            updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            ImportCollection.getInstance().setObserver(this);
            // update view
            updateImportView(ImportCollection.getInstance().getImportCollectionStatus());
        }
        super.onResume();
    }

    /**
     * Three cases. ARCHIVING or EXPORTING shows the progress panel. FINISHED hands off to
     * onArchiveCollectionArchived with the stored result. Any other status shows the action
     * panels. Each path ends by refreshing the cancel item.
     */
    private void updateExportView(ArchiveCollection.ArchiveCollectionStatus archiveCollectionStatus) {
        if (archiveCollectionStatus == ArchiveCollection.ArchiveCollectionStatus.ARCHIVING ||
                archiveCollectionStatus == ArchiveCollection.ArchiveCollectionStatus.EXPORTING
        )
        {
            // Display progress
            LinearLayout_import.setVisibility(View.GONE);
            LinearLayout_export.setVisibility(View.GONE);
            LinearLayout_import_export_help.setVisibility(View.GONE);
            LinearLayout_progress.setVisibility(View.VISIBLE);
            imageView_welcome_import_export.setVisibility(View.GONE);

            import_export_collection_progressbar.setVisibility(View.VISIBLE);
            imageView_import_export_done.setVisibility(View.GONE);
            textView_import_export_collection_in_progress.setVisibility(View.VISIBLE);
            textView_import_export_collection_in_progress.setText(getString(R.string.export_logicollector_in_progress_please_wait));
        }
        else
            if (archiveCollectionStatus == ArchiveCollection.ArchiveCollectionStatus.FINISHED) {

                // onArchiveCollectionArchived, called just below, sets this text again. It picks
                // between the done and failure messages from bFinalResultExport.
                textView_import_export_collection_in_progress.setText(getApplicationContext().getString(R.string.export_logi_collector_done,
                        MbcApplication.getIdUser()));

                // The result callback that follows sets the final visibility of both images and of
                // the panels.
                imageView_import_export_done.setVisibility(View.VISIBLE);
                imageView_welcome_import_export.setVisibility(View.VISIBLE);

                // Export Done / Failed
                onArchiveCollectionArchived(bFinalResultExport);

            } else
            {
                // The welcome image is left as it is in this branch.
                LinearLayout_import.setVisibility(View.VISIBLE);
                LinearLayout_export.setVisibility(View.VISIBLE);
                LinearLayout_import_export_help.setVisibility(View.VISIBLE);

                LinearLayout_progress.setVisibility(View.GONE);
                import_export_collection_progressbar.setVisibility(View.GONE);
                imageView_import_export_done.setVisibility(View.GONE);
                textView_import_export_collection_in_progress.setVisibility(View.GONE);
            }
        updateMenuVisibility();
    }

    /**
     * Same layout switching as updateExportView, except that only IMPORTING counts as running.
     */
    private void updateImportView(ImportCollection.ImportCollectionStatus importCollectionStatus) {
        if (importCollectionStatus == ImportCollection.ImportCollectionStatus.IMPORTING)
        {
            // Display progress
            LinearLayout_import.setVisibility(View.GONE);
            LinearLayout_export.setVisibility(View.GONE);
            LinearLayout_import_export_help.setVisibility(View.GONE);
            LinearLayout_progress.setVisibility(View.VISIBLE);
            imageView_welcome_import_export.setVisibility(View.GONE);

            import_export_collection_progressbar.setVisibility(View.VISIBLE);
            imageView_import_export_done.setVisibility(View.GONE);
            textView_import_export_collection_in_progress.setVisibility(View.VISIBLE);
            textView_import_export_collection_in_progress.setText(getString(R.string.import_logicollector_in_progress_please_wait));
        }
        else
            if (importCollectionStatus == ImportCollection.ImportCollectionStatus.FINISHED) {
                textView_import_export_collection_in_progress.setText(getApplicationContext().getString(R.string.import_logi_collector_done));
                imageView_import_export_done.setVisibility(View.VISIBLE);
                imageView_welcome_import_export.setVisibility(View.VISIBLE);
                // Rebuilds the full summary text from the stored result, replacing the generic
                // done message set above.
                onImportCollectionDone(bFinalResultImport);
            } else
            {
                LinearLayout_import.setVisibility(View.VISIBLE);
                LinearLayout_export.setVisibility(View.VISIBLE);
                LinearLayout_import_export_help.setVisibility(View.VISIBLE);

                LinearLayout_progress.setVisibility(View.GONE);
                import_export_collection_progressbar.setVisibility(View.GONE);
                imageView_import_export_done.setVisibility(View.GONE);
                textView_import_export_collection_in_progress.setVisibility(View.GONE);
            }
        updateMenuVisibility();

    }


    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancel_actions, menu);

        // Kept so that updateMenuVisibility can toggle the cancel item later.
        myMenu = menu;

        updateMenuVisibility();

        return super.onCreateOptionsMenu(menu);
    }

    // Show the cancel item only while a task is running
    public void updateMenuVisibility() {
        // The menu stays null until onCreateOptionsMenu runs, so earlier calls do nothing.
        if (myMenu != null) {

            MenuItem menuItem = myMenu.findItem(R.id.menu_cancel_id);

            // Hidden first, then shown if either task is running. If both run, the single item
            // stays visible.
            menuItem.setVisible(false);
            if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) { // Archive
                menuItem.setVisible(true);
            }
            if (ImportCollection.getInstance().isImportCollectionInProgress()) { // Import
                menuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Cancels whichever tasks are running, then returns to the action panels, even when
            // nothing was running.
            case R.id.menu_cancel_id:

                if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
                    ArchiveCollection.getInstance().cancelTask();
                }
                if (ImportCollection.getInstance().isImportCollectionInProgress()) {
                    ImportCollection.getInstance().cancelTask();
                }
                resetAllVisibility();
                break;
        }


        // The result of super is returned for every item, including after a cancel.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the action panels and the welcome image again. Clearing both finished flags makes the
     * next back or up leave the screen.
     */
    private void resetAllVisibility() {
        LinearLayout_progress.setVisibility(View.GONE);

        LinearLayout_import.setVisibility(View.VISIBLE);
        LinearLayout_export.setVisibility(View.VISIBLE);
        LinearLayout_import_export_help.setVisibility(View.VISIBLE);

        imageView_welcome_import_export.setVisibility(View.VISIBLE);
        isExportCollectionFinished=false;
        isImportCollectionFinished=false;

    }

    /**
     * The first up press on a shown result returns to the action panels. The next one finishes the
     * activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (isExportCollectionFinished || isImportCollectionFinished) {
            resetAllVisibility();
            return true;
        }

        finish();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Same two-step behaviour as onSupportNavigateUp.
        if (isExportCollectionFinished || isImportCollectionFinished) {
            resetAllVisibility();
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.LinearLayout_import:
                importCollection(view);
                break;
            case R.id.LinearLayout_export:
                // If either condition fails, the same no-collection message is shown.
                if (!ArchiveCollection.getInstance().isArchiveCollectionInProgress() && bCollectionOrSharedObjectExists) {
                    exportCollection(view);
                } else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_no_collection), Toast.LENGTH_LONG).show();
                }
                break;
            // Opens the help page in a browser. The help URL string gets "fr" appended for a
            // French locale and "en" for any other.
            case R.id.LinearLayout_import_export_help:
                if (Utils.isOnline()) {
                    Uri url_help;
                    Locale locale = Utils.getCurrentLocale(this.getResources().getConfiguration());
                    if (locale.getLanguage().equals("fr")) {
                        url_help =
                                Uri.parse(getString(R.string.urlHelpImportExportLOGICollector)+"fr");
                    } else {
                        url_help =  // by default EN
                                Uri.parse(getString(R.string.urlHelpImportExportLOGICollector) +"en");
                    }
                    ;
                    startActivity(new Intent(Intent.ACTION_VIEW, url_help));
                } else { // Online
                    String sMessage = getString(R.string.internet_not_available);
                    Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_LONG).show();

                } // Online
            // The help case has no break, so it falls into this default, which only breaks.
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order. The first one that fails shows its own message and returns
     * false, so at most one message appears. An empty user id is refused before anything else is
     * checked.
     */
    private boolean isImportOrExportPossible()  {

        if (MbcApplication.getIdUser().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
            return false;
        } // Warning the User to fill its email

        if (!Utils.isOnline()) {
            String s = getString(R.string.internet_not_available);
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            return false;
        }

        if (FolderMover.getInstance().isMoveInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_move),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_archive),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // A running import is split by isRestore only to choose which wait message is shown.
        if (ImportCollection.getInstance().isImportCollectionInProgress() && !ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * For a user id u, the file name is the folder string, then the prefix string, then u, then
     * ".xml". isImportOrExportPossible has already refused an empty id.
     */
    public void importCollection(View view) {

        if (isImportOrExportPossible()) {

            // Filename
            String filename = getApplicationContext().getString(R.string.export_logi_collector_foldername) +
                    getApplicationContext().getString(R.string.export_logi_collector_prefix_filename) +
                    MbcApplication.getIdUser() + ".xml";
            ImportCollection.getInstance().startTask(this, this, filename, false);
            ImportCollection.getInstance().setObserver(this);
        } // isImportOrExportPossible
        // Runs whether or not the task started, so the cancel item matches the current task state.
        updateMenuVisibility();

    }


    /**
     * The collection check is repeated here because this public method can be called without going
     * through onClick.
     */
    public void exportCollection(View view) {
        if (isImportOrExportPossible()) {
            if (bCollectionOrSharedObjectExists) {
                ArchiveCollection.getInstance().startTask(this, this, true, false);
                ArchiveCollection.getInstance().setObserver(this);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_no_collection), Toast.LENGTH_LONG).show();
            }
        } // isImportOrExportPossible
        updateMenuVisibility();
    }
    ///////////////////////////////////
    // ArchiveCollection Observable
    ///////////////////////////////////
    @Override
    public void onArchiveCollectionArchived(boolean bFinalResult) {
        // Records the result and the finished flag, both saved in onSaveInstanceState. It then
        // shows the progress panel in result form: bar hidden, done image and text visible.
        this.bFinalResultExport = bFinalResult;
        isExportCollectionFinished = true;

        // Export Done
        LinearLayout_import.setVisibility(View.GONE);
        LinearLayout_export.setVisibility(View.GONE);
        LinearLayout_import_export_help.setVisibility(View.GONE);

        LinearLayout_progress.setVisibility(View.VISIBLE);

        imageView_welcome_import_export.setVisibility(View.GONE);

        import_export_collection_progressbar.setVisibility(View.GONE);

        imageView_import_export_done.setVisibility(View.VISIBLE);
        textView_import_export_collection_in_progress.setVisibility(View.VISIBLE);

        if (!bFinalResult) {
            textView_import_export_collection_in_progress.setText(getApplicationContext().getString(R.string.export_not_done));
        } else {
            textView_import_export_collection_in_progress.setText(getApplicationContext().getString(R.string.export_logi_collector_done,
                    MbcApplication.getIdUser()));
        }
        updateMenuVisibility();
    }

    /**
     * These callbacks ignore their arguments and redraw from the task's current status.
     */
    @Override
    public void onArchiveCollectionStarted() {
        updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }

    @Override
    public void onArchiveCollectionFailed() {
        updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }

    @Override
    public void onProgress(ArchiveCollection.ArchiveCollectionStatus archiveCollectionStatus, int progress) {
        updateExportView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        // Set after the redraw, once the bar has been made visible for a running status.
        import_export_collection_progressbar.setProgress(progress);
    }

    ///////////////////////////////////
    // ImportCollection Observable
    ///////////////////////////////////
    @Override
    public void onImportCollectionDone(boolean bFinalResult) {
        LinearLayout_import.setVisibility(View.GONE);
        LinearLayout_export.setVisibility(View.GONE);
        LinearLayout_import_export_help.setVisibility(View.GONE);

        LinearLayout_progress.setVisibility(View.VISIBLE);

        imageView_welcome_import_export.setVisibility(View.GONE);
        import_export_collection_progressbar.setVisibility(View.GONE);
        textView_import_export_collection_in_progress.setVisibility(View.VISIBLE);

        imageView_import_export_done.setVisibility(View.VISIBLE);

        // Import Done
        this.bFinalResultImport = bFinalResult;
        isImportCollectionFinished = true;

        String sMessage="";
        if (!bFinalResult)
        {
            textView_import_export_collection_in_progress.setText(getApplicationContext().getString(R.string.import_logicollector_failed));
        } else // bFinalResult
        if (MbcApplication._nNbRefObjectNotImportedIntoCollection>0) {

            // Get the list of catalog's references "," separator : _sListOfCatalogsNotFullyImportedIntoCollection
            String sRefs = MbcApplication._sListOfCatalogsNotFullyImportedIntoCollection;

            sMessage = "";
            // Summary
            sMessage = MessageFormat.format(getApplicationContext().getString(R.string.nb_object_imported),
                    MbcApplication._nNbObjectImportedIntoCollection   )+ "\n";
            // The second summary line shows the imported references against the total, which is
            // imported plus not imported. For example, 8 imported and 2 not imported pass 8 and
            // 10.
            sMessage += MessageFormat.format(getApplicationContext().getString(R.string.nb_ref_object_imported),
                    MbcApplication._nNbRefObjectImportedIntoCollection,
                    MbcApplication._nNbRefObjectImportedIntoCollection+MbcApplication._nNbRefObjectNotImportedIntoCollection)  + "\n";

            // List of catalogs not installed
                String[] sTable = TextUtils.split(sRefs, ",");
                // Each reference is swapped for its name, first from the catalogs to download,
                // then from the installed catalogs. String.replace swaps every occurrence of the
                // reference text in sRefs.
                for (String sCatalog : sTable) {
                    // Search in CatalogToDownload
                    if (MbcApplication._CatalogToDownloadBeans != null && MbcApplication._CatalogToDownloadBeans.size() > 0) {
                        for (int i = MbcApplication._CatalogToDownloadBeans.size() - 1; i >= 0; i--) {
                            CatalogToDownloadBean catalogToDownloadBean = MbcApplication._CatalogToDownloadBeans.get(i);
                            if (catalogToDownloadBean.reference.equals(sCatalog)) {
                                sRefs = sRefs.replace(catalogToDownloadBean.reference,
                                        catalogToDownloadBean.name);
                            }
                        }
                    }
                    // Search in my catalogs
                    if (MbcApplication._CatalogBeans != null && MbcApplication._CatalogBeans.size() > 0) {
                        for (int i = MbcApplication._CatalogBeans.size() - 1; i >= 0; i--) {
                            CatalogBean catalogBean = MbcApplication._CatalogBeans.get(i);
                            if (catalogBean.reference.equals(sCatalog)) {
                                sRefs = sRefs.replace(catalogBean.reference,
                                        catalogBean.name);
                            }
                        }
                    }

                }
                // One catalog per line
                sRefs = "\n" + sRefs.replace(",", "\n");
                // Remove last character
                if (sRefs.length() > 1) {
                    // Commas become line breaks and a leading break is added, then the last
                    // character is dropped. For "A,B," this gives "\nA\nB\n" and then "\nA\nB". A
                    // lone "\n" is left unchanged.
                    sRefs = sRefs.substring(0, sRefs.length() - 1);
                }
                // Catalogs not fully imported into Collection
                sMessage += getApplicationContext().getString(R.string.please_download_missing_catalogs,
                        sRefs);
                // Swaps the IS_NOT token in the assembled message for the localized string.
                sMessage = sMessage.replace("IS_NOT", getApplicationContext().getString(R.string.is_not));
                textView_import_export_collection_in_progress.setText(sMessage);

        } else {
            // Summary
            sMessage = MessageFormat.format(getApplicationContext().getString(R.string.nb_object_imported),
                    MbcApplication._nNbObjectImportedIntoCollection   )+ "\n";
            // Same two summary lines as above, without the trailing line break.
            sMessage += MessageFormat.format(getApplicationContext().getString(R.string.nb_ref_object_imported),
                    MbcApplication._nNbRefObjectImportedIntoCollection,
                    MbcApplication._nNbRefObjectImportedIntoCollection+MbcApplication._nNbRefObjectNotImportedIntoCollection) ;
            textView_import_export_collection_in_progress.setText(sMessage);
        }
        updateMenuVisibility();
    }

    @Override
    public void onImportCollectionStarted() {
        // Like the export callbacks, these redraw from the singleton's status and ignore their
        // arguments.
        updateImportView(ImportCollection.getInstance().getImportCollectionStatus());

    }

    @Override
    public void onImportCollectionFailed() {
        updateImportView(ImportCollection.getInstance().getImportCollectionStatus());
    }

    @Override
    public void onProgress(ImportCollection.ImportCollectionStatus importCollectionStatus, int progress) {
        updateImportView(ImportCollection.getInstance().getImportCollectionStatus());
        import_export_collection_progressbar.setProgress(progress);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onCreate. A missing key reads back as false.
        outState.putBoolean("isExportCollectionFinished", isExportCollectionFinished);
        outState.putBoolean("isImportCollectionFinished", isImportCollectionFinished);

        outState.putBoolean("bFinalResultImport", bFinalResultImport);
        outState.putBoolean("bFinalResultExport", bFinalResultExport);

    }


}
