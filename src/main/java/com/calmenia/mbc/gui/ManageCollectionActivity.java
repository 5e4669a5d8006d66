/*
 * Runs the screen for managing the user's collection: archive it, restore it from the local
 * archive file or from a per-user upload file, or reset it. Each action first asks the shared
 * singletons (CatalogRemover, CatalogLoader, ImportCollection, ArchiveCollection) whether work is
 * running, and shows a toast instead of starting if so. Once a task starts, the activity registers
 * itself as observer and redraws the panels from the status callbacks. Restore and reset clear
 * collection_table directly through MbcApplication._db. The finished flags and results are saved
 * in the Bundle so that a recreated activity can redraw the result panel, and back/up first return
 * from that panel to the buttons.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as click listener for the four action panels and as observer for both the import task and
 * the archive task. The callbacks from those tasks are what switch the screen between buttons,
 * progress and result.
 */
public class ManageCollectionActivity extends AppCompatActivity implements View.OnClickListener, ImportCollection.ImportCollectionObservable, ArchiveCollection.ArchiveCollectionObservable {

    /**
     * One progress bar and one message text serve both archive and restore; the text shows "please
     * wait" while running and the outcome once done.
     */
    private ProgressBar restore_archive_progressbar;
    private TextView textView_restore_archive_in_progress;
    private TextView textView_warning_restore;
    /**
     * The four clickable action panels; onClick dispatches on their ids.
     */
    private LinearLayout LinearLayout_restore;
    private LinearLayout LinearLayout_restore_cloud;
    private LinearLayout LinearLayout_archive;
    private LinearLayout LinearLayout_reset;
    /**
     * Container of the action panels, hidden together with them while a task runs or a result is
     * shown.
     */
    private LinearLayout LinearLayout_buttons;
    /**
     * Panel holding the spinner, the message and the two done icons; visible while a task runs and
     * while its result is shown.
     */
    private LinearLayout LinearLayout_progress;

    /**
     * At most one of these icons is made visible, depending on whether the last finished task was
     * an archive or a restore.
     */
    private ImageView imageView_archive_done;
    private ImageView imageView_restore_done;

    /**
     * True while the result panel of the matching task is on screen. Back and up then return to
     * the buttons instead of leaving, and resetAllVisibility clears both flags.
     */
    private boolean isArchiveFinished;
    private boolean isRestoreFinished;

    /**
     * Outcome of the last done callback. Kept so that when the status is FINISHED,
     * updateRestoreView/updateArchiveView can replay the done callback with the same result after
     * the activity is recreated.
     */
    private boolean bFinalResultArchive;
    private boolean bFinalResultRestore;

    /**
     * Path of the local archive file, computed once in onCreate; it is both the source for
     * restoreCollection and the file whose date is shown.
     */
    private String sArchiveFileName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_collection);

        setTitle(R.string.menu_manage_my_collection);

        LinearLayout_archive = (LinearLayout) findViewById(R.id.LinearLayout_archive);
        LinearLayout_restore = (LinearLayout) findViewById(R.id.LinearLayout_restore);
        LinearLayout_restore_cloud = (LinearLayout) findViewById(R.id.LinearLayout_restore_cloud);
        LinearLayout_reset = (LinearLayout) findViewById(R.id.LinearLayout_reset);
        LinearLayout_progress = (LinearLayout) findViewById(R.id.LinearLayout_progress);
        LinearLayout_buttons = (LinearLayout) findViewById(R.id.LinearLayout_buttons);

        LinearLayout_archive.setOnClickListener(this);
        LinearLayout_restore.setOnClickListener(this);
        LinearLayout_restore_cloud.setOnClickListener(this);
        LinearLayout_reset.setOnClickListener(this);

        restore_archive_progressbar = (ProgressBar) findViewById(R.id.restore_archive_progressbar);
        textView_restore_archive_in_progress = (TextView) findViewById(R.id.textView_restore_archive_in_progress);
        textView_warning_restore = (TextView) findViewById(R.id.textView_warning_restore);


        imageView_archive_done = (ImageView) findViewById(R.id.imageView_archive_done);
        imageView_restore_done = (ImageView) findViewById(R.id.imageView_restore_done);


        // The archive path comes from Utils and must be set before the existence check below and
        // before any restore or archive callback reads it.
        sArchiveFileName = Utils.getArchiveFileName(getApplicationContext());

        // If an archive exists, the warning shows its last-modified time, formatted in the device
        // locale as weekday, day, month name and 24-hour time; otherwise it says no archive is
        // available.
        File file = new File(sArchiveFileName);
        if (file.exists()) {

            Date date = new Date(file.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM - H:mm", Locale.getDefault());

            textView_warning_restore.setText(getString(R.string.warning_restore_collection, sdf.format(date)));

        } else {
            textView_warning_restore.setText(getString(R.string.warning_no_archive_available));
        }

        // The up arrow is enabled here, and its presses arrive in onSupportNavigateUp.
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

            mActionBar.setElevation(2);
        }

        // The saved flags must be read before the task checks below, because the FINISHED branches
        // of updateRestoreView/updateArchiveView pass bFinalResultRestore/bFinalResultArchive on
        // to the done callbacks.
        if (savedInstanceState != null) {
            isRestoreFinished = savedInstanceState.getBoolean("isRestoreFinished");
            isArchiveFinished = savedInstanceState.getBoolean("isArchiveFinished");
            bFinalResultRestore = savedInstanceState.getBoolean("bFinalResultRestore");
            bFinalResultArchive = savedInstanceState.getBoolean("bFinalResultArchive");
        }

        // While an import is still running, this new instance must become the observer so that
        // later callbacks reach live views. If the import ended before recreation, the result
        // screen is rebuilt from the singleton's current status.
        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            ImportCollection.getInstance().setObserver(this);
            updateRestoreView(ImportCollection.getInstance().getImportCollectionStatus());
        } else if (isRestoreFinished) {
            updateRestoreView(ImportCollection.getInstance().getImportCollectionStatus());
        }

        // Same handling for the archive task as for the import above.
        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
            ArchiveCollection.getInstance().setObserver(this);
            updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        } else if (isArchiveFinished) {
            updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers again on every resume, so that callbacks go to this instance even after it was
        // in the background. This is done only while a task is running.
        if (ImportCollection.getInstance().isImportCollectionInProgress()) {
            ImportCollection.getInstance().setObserver(this);
            updateRestoreView(ImportCollection.getInstance().getImportCollectionStatus());
        }

        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
            ArchiveCollection.getInstance().setObserver(this);
            updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
    }

    /**
     * Maps the import status to the panels. PENDING shows the action panels and hides the progress
     * panel; IMPORTING hides the actions and shows the spinner with the restore text; FINISHED
     * hands over to onImportCollectionDone with the stored result. Any other status leaves the
     * views as they are.
     */
    private void updateRestoreView(final ImportCollection.ImportCollectionStatus status) {

        if (status == ImportCollection.ImportCollectionStatus.PENDING) {

            LinearLayout_buttons.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_archive.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_restore.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_restore_cloud.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_reset.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_progress.setVisibility(LinearLayout.GONE);

            imageView_archive_done.setVisibility(ImageView.GONE);
            imageView_restore_done.setVisibility(ImageView.GONE);
            restore_archive_progressbar.setVisibility(ProgressBar.GONE);
            textView_restore_archive_in_progress.setVisibility(TextView.GONE);

        } else if (status == ImportCollection.ImportCollectionStatus.IMPORTING) {

            LinearLayout_buttons.setVisibility(LinearLayout.GONE);
            LinearLayout_archive.setVisibility(LinearLayout.GONE);
            LinearLayout_restore.setVisibility(LinearLayout.GONE);
            LinearLayout_restore_cloud.setVisibility(LinearLayout.GONE);
            LinearLayout_reset.setVisibility(LinearLayout.GONE);
            LinearLayout_progress.setVisibility(LinearLayout.VISIBLE);

            imageView_archive_done.setVisibility(ImageView.GONE);
            imageView_restore_done.setVisibility(ImageView.GONE);
            restore_archive_progressbar.setVisibility(ProgressBar.VISIBLE);

            textView_restore_archive_in_progress.setVisibility(TextView.VISIBLE);
            textView_restore_archive_in_progress.setText(getString(R.string.restore_in_progress_please_wait));

        } else if (status == ImportCollection.ImportCollectionStatus.FINISHED) {
            textView_restore_archive_in_progress.setText(getString(R.string.restore_in_progress_please_wait));
            onImportCollectionDone(bFinalResultRestore);

        }
    }

    /**
     * Archive counterpart of updateRestoreView. ARCHIVING shows the archive text, and FINISHED
     * replays onArchiveCollectionArchived with the stored bFinalResultArchive.
     */
    private void updateArchiveView(final ArchiveCollection.ArchiveCollectionStatus status) {

        if (status == ArchiveCollection.ArchiveCollectionStatus.PENDING) {

            LinearLayout_buttons.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_archive.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_restore.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_restore_cloud.setVisibility(LinearLayout.VISIBLE);
            LinearLayout_reset.setVisibility(LinearLayout.VISIBLE);

            LinearLayout_progress.setVisibility(LinearLayout.GONE);

            imageView_archive_done.setVisibility(ImageView.GONE);
            imageView_restore_done.setVisibility(ImageView.GONE);
            restore_archive_progressbar.setVisibility(ProgressBar.GONE);
            textView_restore_archive_in_progress.setVisibility(TextView.GONE);

        } else if (status == ArchiveCollection.ArchiveCollectionStatus.ARCHIVING) {

            LinearLayout_buttons.setVisibility(LinearLayout.GONE);
            LinearLayout_archive.setVisibility(LinearLayout.GONE);
            LinearLayout_restore.setVisibility(LinearLayout.GONE);
            LinearLayout_restore_cloud.setVisibility(LinearLayout.GONE);
            LinearLayout_reset.setVisibility(LinearLayout.GONE);
            LinearLayout_progress.setVisibility(LinearLayout.VISIBLE);

            imageView_archive_done.setVisibility(ImageView.GONE);
            imageView_restore_done.setVisibility(ImageView.GONE);
            restore_archive_progressbar.setVisibility(ProgressBar.VISIBLE);

            textView_restore_archive_in_progress.setVisibility(TextView.VISIBLE);
            textView_restore_archive_in_progress.setText(getString(R.string.archive_in_progress_please_wait));

        } else if (status == ArchiveCollection.ArchiveCollectionStatus.FINISHED) {
            textView_restore_archive_in_progress.setText(getString(R.string.archive_in_progress_please_wait));
            onArchiveCollectionArchived(bFinalResultArchive);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);


    }

    /**
     * Brings back the button panel and clears both finished flags. After that, the next back or up
     * press leaves the activity; the stored results are not cleared.
     */
    private void resetAllVisibility() {
        LinearLayout_buttons.setVisibility(LinearLayout.VISIBLE);
        LinearLayout_archive.setVisibility(LinearLayout.VISIBLE);
        LinearLayout_restore.setVisibility(LinearLayout.VISIBLE);
        LinearLayout_restore_cloud.setVisibility(LinearLayout.VISIBLE);
        LinearLayout_reset.setVisibility(LinearLayout.VISIBLE);
        LinearLayout_progress.setVisibility(LinearLayout.GONE);
        imageView_archive_done.setVisibility(ImageView.GONE);
        imageView_restore_done.setVisibility(ImageView.GONE);
        restore_archive_progressbar.setVisibility(ProgressBar.GONE);
        textView_restore_archive_in_progress.setVisibility(TextView.GONE);

        isRestoreFinished = false;
        isArchiveFinished = false;
    }

    /**
     * The first up press on a result screen only returns to the buttons; a press from the buttons
     * finishes the activity. Returning true marks the press as handled either way.
     */
    @Override
    public boolean onSupportNavigateUp() {

        if (isRestoreFinished || isArchiveFinished) {
            resetAllVisibility();
        } else
            finish();

        return true;
    }

    /**
     * Back follows the same two-step rule as up.
     */
    @Override
    public void onBackPressed() {
        if (isRestoreFinished || isArchiveFinished) {
            resetAllVisibility();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dispatches by the clicked panel's id; a view with any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.LinearLayout_reset) {
            resetCollection(view);
        } else if (id == R.id.LinearLayout_restore) {
            restoreCollection();
        } else if (id == R.id.LinearLayout_restore_cloud) {
            restoreCollection_cloud();
        } else if (id == R.id.LinearLayout_archive) {
            archiveCollection(view);
        }
    }

    /**
     * The guards are checked in order and only the first match shows its toast: empty user id,
     * catalog removal, catalog download, a running non-restore import, then a running restore. If
     * an archive is already running, the click is ignored without a message.
     */
    public void archiveCollection(View view) {

        if (MbcApplication.getIdUser().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
        } else if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && !ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
        } else if (!ArchiveCollection.getInstance().isArchiveCollectionInProgress()) {
            // Starts the archive task and then registers this activity, so the started, progress
            // and archived callbacks update the screen.
            ArchiveCollection.getInstance().startTask(this, this, false, false);
            ArchiveCollection.getInstance().setObserver(this);
        }
    }

    public void restoreCollection_cloud() {

        String sImportFileName;

        // The file name is the export folder string, then the upload prefix string, then the user
        // id, then ".xml"; for a user id "42" it ends in "42.xml". It is built and logged before
        // the id check, so with an empty id it ends in just ".xml" but is not used.
        sImportFileName = getApplicationContext().getString(R.string.export_mbc_foldername) + getApplicationContext().getString(R.string.prefix_uploads) + MbcApplication.getIdUser() + ".xml";

        Log.v("MBC", "sImportFileName = " + sImportFileName);

        // These are the same guards as in archiveCollection. A running archive is not among them.
        if (MbcApplication.getIdUser().length() == 0) {

            Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
        } else if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && !ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();

        } else {

            final SQLiteDatabase db;

            // All collection rows are deleted before the import starts, so the import fills an
            // empty table.
            db = MbcApplication._db.getWritableDatabase();
            db.execSQL("DELETE FROM collection_table");

            // The fourth argument is false here, while restoreCollection passes true.
            ImportCollection.getInstance().startTask(this, this, sImportFileName, false);
            ImportCollection.getInstance().setObserver(this);

        }

    }

    /**
     * Restores from the local archive after the same guards as the per-user restore. If the
     * archive file does not exist, nothing happens and no message is shown.
     */
    public void restoreCollection() {

        if (MbcApplication.getIdUser().length() == 0) {

            Toast.makeText(getApplicationContext(), getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
        } else if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
        } else if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && !ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
        } else {

            File file = new File(sArchiveFileName);
            if (file.exists()) {

                final SQLiteDatabase db;

                db = MbcApplication._db.getWritableDatabase();
                // As in restoreCollection_cloud, the table is emptied before the import starts.
                db.execSQL("DELETE FROM collection_table");

                ImportCollection.getInstance().startTask(this, this, sArchiveFileName, true);
                ImportCollection.getInstance().setObserver(this);

            }
        }
    }


    /**
     * Only a running import or restore blocks a reset. Otherwise the user must confirm in a
     * dialog, and nothing is changed unless they press yes.
     */
    public void resetCollection(View view) {

        if (ImportCollection.getInstance().isImportCollectionInProgress() && !ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
        } else if (ImportCollection.getInstance().isImportCollectionInProgress() && ImportCollection.getInstance().isRestore()) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_reset_black);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.warning_confirm_reset_collection));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    final SQLiteDatabase db;

                    db = MbcApplication._db.getWritableDatabase();

                    //DELETE DATA FROM COLLECTION
                    db.execSQL("DELETE FROM collection_table");

                    //RESET AND DELETE ONLY NOTE WITH NO TEXTS
                    db.execSQL("UPDATE note_table SET note_description_collection='';");
                    // Blanks the collection, to-buy, to-sold and to-exchange descriptions on every
                    // note, including the collection one just above.
                    db.execSQL("UPDATE note_table SET note_description_to_buy='';");
                    db.execSQL("UPDATE note_table SET note_description_to_sold='';");
                    db.execSQL("UPDATE note_table SET note_description_to_exchange='';");
                    // A note row is removed only if all five description columns are now empty. A
                    // note with a non-empty note_description therefore survives, with its other
                    // four columns blanked.
                    db.execSQL("DELETE FROM note_table WHERE note_description='' AND note_description_collection='' AND note_description_to_buy='' AND note_description_to_sold='' AND note_description_to_exchange='';");

                    db.beginTransaction();
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    // The toast uses the application context because the dialog has already been
                    // dismissed.
                    Toast.makeText(getApplicationContext(), getString(R.string.reset_done), Toast.LENGTH_LONG).show();

                }
            });
            // No just closes the dialog, and the collection stays as it was.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }


    /**
     * Stores the flag and result first, so back/up and a saved state see the result screen. It
     * then hides the actions and the spinner, and shows the restore icon with a message.
     */
    @Override
    public void onImportCollectionDone(boolean bFinalResultRestore) {
        isRestoreFinished = true;
        this.bFinalResultRestore = bFinalResultRestore;
        LinearLayout_buttons.setVisibility(LinearLayout.GONE);
        LinearLayout_archive.setVisibility(LinearLayout.GONE);
        LinearLayout_restore.setVisibility(LinearLayout.GONE);
        LinearLayout_restore_cloud.setVisibility(LinearLayout.GONE);
        LinearLayout_reset.setVisibility(LinearLayout.GONE);
        LinearLayout_progress.setVisibility(LinearLayout.VISIBLE);
        restore_archive_progressbar.setVisibility(ProgressBar.GONE);

        imageView_archive_done.setVisibility(ImageView.GONE);
        imageView_restore_done.setVisibility(ImageView.VISIBLE);
        textView_restore_archive_in_progress.setVisibility(TextView.VISIBLE);

        // A false result shows only the failure text. On success, the message depends on whether
        // any reference objects could not be imported.
        if (!bFinalResultRestore) {
            textView_restore_archive_in_progress.setText(getApplicationContext().getString(R.string.restore_failed));
        } else {
            if (MbcApplication._nNbRefObjectNotImportedIntoCollection > 0) {

                String sListOfCatalog = MbcApplication._sListOfCatalogsNotFullyImportedIntoCollection;

                // The first line gives the count of imported objects. The second gives imported
                // reference objects out of their total, imported plus not imported; for 8 imported
                // and 2 not imported it reads 8 out of 10.
                String sRestoreMessage = MessageFormat.format(getApplicationContext().getString(R.string.nb_object_restored), MbcApplication._nNbObjectImportedIntoCollection) + "\n";
                sRestoreMessage += MessageFormat.format(getApplicationContext().getString(R.string.nb_ref_object_restored), MbcApplication._nNbRefObjectImportedIntoCollection, (MbcApplication._nNbRefObjectImportedIntoCollection + MbcApplication._nNbRefObjectNotImportedIntoCollection)) + "\n";


                // The list of catalogs not fully imported is a comma-separated string of
                // references, split here into tokens.
                String[] tokens = TextUtils.split(sListOfCatalog, ",");

                // Replace each catalog reference with its readable name
                for (String catalog_reference : tokens) {

                    // Each token is looked up in the catalogs-to-download list and then in the
                    // catalog list, each searched from its last entry back. Every match replaces
                    // the reference text in the whole list string with the catalog's name.
                    if (MbcApplication._CatalogToDownloadBeans != null && MbcApplication._CatalogToDownloadBeans.size() > 0) {
                        for (int i = MbcApplication._CatalogToDownloadBeans.size() - 1; i >= 0; i--) {
                            CatalogToDownloadBean catalogToDownloadBean = MbcApplication._CatalogToDownloadBeans.get(i);
                            if (catalogToDownloadBean.reference.equals(catalog_reference)) {
                                sListOfCatalog = sListOfCatalog.replace(catalogToDownloadBean.reference, catalogToDownloadBean.name);
                            }
                        }
                    }

                    if (MbcApplication._CatalogBeans != null && MbcApplication._CatalogBeans.size() > 0) {
                        for (int i = MbcApplication._CatalogBeans.size() - 1; i >= 0; i--) {
                            CatalogBean catalogBean = MbcApplication._CatalogBeans.get(i);
                            if (catalogBean.reference.equals(catalog_reference)) {
                                sListOfCatalog = sListOfCatalog.replace(catalogBean.reference, catalogBean.name);
                            }
                        }
                    }
                }

                // Puts a newline in front and turns each comma into a newline. The last character
                // is then dropped, so "A,B," becomes "\nA\nB\n" and then "\nA\nB". A string of
                // length 1, such as "\n" from an empty list, is kept as it is.
                sListOfCatalog = "\n" + sListOfCatalog.replace(",", "\n");
                sListOfCatalog = sListOfCatalog.length() > 1 ? sListOfCatalog.substring(0, sListOfCatalog.length() - 1) : sListOfCatalog;
                sRestoreMessage += getApplicationContext().getString(R.string.please_download_missing_catalogs, sListOfCatalog);
                // Replaces the literal marker IS_NOT anywhere in the assembled message with the
                // localized is_not string.
                sRestoreMessage = sRestoreMessage.replace("IS_NOT", getApplicationContext().getString(R.string.is_not));
                textView_restore_archive_in_progress.setText(sRestoreMessage);
            } else {
                // When every reference object was imported, only the two count lines are shown,
                // with no catalog list.
                String sRestoreMessage = MessageFormat.format(getApplicationContext().getString(R.string.nb_object_restored), MbcApplication._nNbObjectImportedIntoCollection) + "\n";
                sRestoreMessage += MessageFormat.format(getApplicationContext().getString(R.string.nb_ref_object_restored), MbcApplication._nNbRefObjectImportedIntoCollection, (MbcApplication._nNbRefObjectImportedIntoCollection + MbcApplication._nNbRefObjectNotImportedIntoCollection));
                textView_restore_archive_in_progress.setText(sRestoreMessage);
            }
        }
    }

    @Override
    public void onImportCollectionFailed() {

    }

    /**
     * Redraws from the singleton's status rather than from a parameter, which normally switches
     * the screen to the IMPORTING layout.
     */
    @Override
    public void onImportCollectionStarted() {
        updateRestoreView(ImportCollection.getInstance().getImportCollectionStatus());
    }

    /**
     * The passed state and percentage are ignored; the view is redrawn from the singleton's
     * status, so no percentage is shown.
     */
    @Override
    public void onProgress(final ImportCollection.ImportCollectionStatus state, final int nPercentage) {
        updateRestoreView(ImportCollection.getInstance().getImportCollectionStatus());
    }

    /**
     * Same flow as onImportCollectionDone, but with the archive icon and the archive done or
     * not-done text.
     */
    @Override
    public void onArchiveCollectionArchived(boolean bFinalResultArchive) {
        isArchiveFinished = true;
        this.bFinalResultArchive = bFinalResultArchive;
        LinearLayout_buttons.setVisibility(LinearLayout.GONE);
        LinearLayout_archive.setVisibility(LinearLayout.GONE);
        LinearLayout_restore.setVisibility(LinearLayout.GONE);
        LinearLayout_restore_cloud.setVisibility(LinearLayout.GONE);
        LinearLayout_reset.setVisibility(LinearLayout.GONE);
        LinearLayout_progress.setVisibility(LinearLayout.VISIBLE);
        restore_archive_progressbar.setVisibility(ProgressBar.GONE);

        imageView_archive_done.setVisibility(ImageView.VISIBLE);
        imageView_restore_done.setVisibility(ImageView.GONE);
        textView_restore_archive_in_progress.setVisibility(TextView.VISIBLE);

        if (!bFinalResultArchive) {
            textView_restore_archive_in_progress.setText(getApplicationContext().getString(R.string.archive_not_done));
        } else {
            textView_restore_archive_in_progress.setText(getApplicationContext().getString(R.string.archive_done));
        }

        // Refreshes the archive date line, since the task may have just written a new archive
        // file. The local archive path is reused for this.
        File file = new File(sArchiveFileName);
        if (file.exists()) {

            Date date = new Date(file.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM - H:mm", Locale.getDefault());

            textView_warning_restore.setText(getString(R.string.warning_restore_collection, sdf.format(date)));

        } else {
            textView_warning_restore.setText(getString(R.string.warning_no_archive_available));
        }
    }

    @Override
    public void onArchiveCollectionFailed() {

    }

    @Override
    public void onArchiveCollectionStarted() {
        updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }

    /**
     * As with import progress, the percentage is not used; only the status drives the layout.
     */
    @Override
    public void onProgress(final ArchiveCollection.ArchiveCollectionStatus state, final int nPercentage) {
        updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }

    /**
     * Saves the four flags under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRestoreFinished", isRestoreFinished);
        outState.putBoolean("isArchiveFinished", isArchiveFinished);
        outState.putBoolean("bFinalResultRestore", bFinalResultRestore);
        outState.putBoolean("bFinalResultArchive", bFinalResultArchive);
    }

}
