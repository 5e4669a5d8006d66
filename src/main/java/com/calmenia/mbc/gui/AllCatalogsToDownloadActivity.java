/*
 * Shows the catalogs that can be downloaded and lets the user queue, start, follow or remove them.
 * A background task builds the list from a local catalog XML file, plus server entries when the
 * has_catalog_from_mbccloud resource is "yes". It fetches any missing icons and fills the adapter.
 * A row tap checks connectivity, premium status and free space. It then opens the cloud
 * downloader, toggles the row in the shared waiting list, shows a running download, or starts one
 * through the CatalogLoader singleton. The shared lists live in static fields of MbcApplication,
 * and the loader, remover and importer singletons call this activity back so it can refresh the
 * list and the action bar subtitle.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.CatalogToDownloadBean;
import com.calmenia.mbc.gui.adapters.AllCatalogToDownloadAdapter;
import com.calmenia.mbc.task.catalogImportExcel.CatalogImportExcel;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.catalogParser.CatalogParser;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.utils.AvailableSpaceHandler;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the observer interfaces of the three singleton tasks; onCreate, onResume and
 * DownloadPackage register this instance with them through setObserver.
 */
public class AllCatalogsToDownloadActivity extends AppCompatActivity
    implements CatalogLoader.CatalogLoaderObservable, CatalogRemover.CatalogRemoverObservable, CatalogImportExcel.CatalogImportExcelObservable {

    /**
     * Intent extra keys filled by DownloadPackage for CatalogCloudDownloaderActivity and
     * CatalogDownloadActivity; EXTRA_MESSAGE carries the package file name.
     */
    public final static String EXTRA_MESSAGE = "com.calmenia.mbc.MESSAGE";
    public final static String EXTRA_MESSAGE_PACKAGE_VERSION = "com.calmenia.mbc.MESSAGE_PACKAGE_VERSION";
    public final static String EXTRA_MESSAGE_PACKAGE_REFERENCE = "com.calmenia.mbc.MESSAGE_PACKAGE_REFERENCE";
    public final static String EXTRA_MESSAGE_PACKAGE_NAME = "com.calmenia.mbc.MESSAGE_PACKAGE_NAME";
    /**
     * In the cloud branch this holds the size in kbytes divided by 1000; in the running-download
     * branch it holds whatever CatalogLoader reports as the package size.
     */
    public final static String EXTRA_MESSAGE_PACKAGE_SIZE = "com.calmenia.mbc.MESSAGE_PACKAGE_SIZE";
    public final static String EXTRA_MESSAGE_NB_OBJECT = "com.calmenia.mbc.MESSAGE_NB_OBJECT";
    public final static String EXTRA_MESSAGE_NB_PICTURE = "com.calmenia.mbc.MESSAGE_NB_PICTURE";

    private ProgressBar progressBar;
    private LinearLayout listViewLayout;
    private AllCatalogToDownloadAdapter adapter;
    /**
     * Assigned only by startDownloadListOfCatalogs, so it is still null whenever onCreate tests it
     * on a freshly built instance.
     */
    private AllCatalogsLoaderTask allCatalogsLoaderTask ;
    /**
     * Set true by onPostExecute, even when loading failed, and carried through onSaveInstanceState
     * so a recreated screen reuses the shared list instead of reloading it.
     */
    private boolean isDownloadFinished;

    // Actionbar
    private ActionBar bar;


    /**
     * Last status and progress bucket (progress / 5) seen by onProgress; the two fields together
     * decide whether a progress callback is worth a list refresh.
     */
    private CatalogLoader.CatalogStatus downloadStatus;
    private Integer nDownloadPercentage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_catalogs_to_download);

        progressBar = (ProgressBar) findViewById(R.id.catalog_progressbar);
        listViewLayout = (LinearLayout) findViewById(R.id.listView_linearlayout);

        // Starts with no status and bucket 0, so the first progress callback whose status or
        // bucket differs triggers a refresh.
        downloadStatus = CatalogLoader.CatalogStatus.PENDING;
        nDownloadPercentage = 0;

        // The title shows the catalog count only once a list has been stored in the shared static
        // field; before that it shows a generic label.
        if (MbcApplication._CatalogToDownloadBeans == null)
            setTitle(getString(R.string.List_of_catalogs_to_download));
        else
            setTitle(getString(R.string.number_of_catalogs_to_download, MbcApplication._CatalogToDownloadBeans.size()));

        // Actionbar
        bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setElevation(2.f);
        }

        // Counts the installed catalogs whose isCatalogPerso equals the empty string, for the
        // subtitle; updateView instead counts every entry whose isCatalogPerso is not "P".
        if (MbcApplication._CatalogBeans != null) {
            int i = 0;
            for (CatalogBean cat : MbcApplication._CatalogBeans) {
                if (cat.isCatalogPerso.equals("")) {
                    i++;
                }
            }
            // While CatalogLoader is downloading, the subtitle names that package instead of the
            // installed count.
            if (CatalogLoader.getInstance().isDownloadInProgress())
                bar.setSubtitle(getString(R.string.download_in_progress, CatalogLoader.getInstance().getCatalogPackageName() ));
            else
                bar.setSubtitle(MessageFormat.format(getString(R.string.number_of_catalogs_installed), i));
        }



        // The adapter receives its items later, through setItems, from this method or from
        // onPostExecute.
        adapter = new AllCatalogToDownloadAdapter(AllCatalogsToDownloadActivity.this);
        ListView listview = (ListView) findViewById(android.R.id.list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(listener);

        // Only a recreated activity has saved state; on a first launch the flag keeps its default
        // of false.
        if (savedInstanceState != null)
            isDownloadFinished = savedInstanceState.getBoolean("is_downloading_finished");

        // Because && binds tighter than ||, this reads as (shared list non-empty and task running)
        // or isDownloadFinished. The task is still null here, so in practice only the restored
        // flag selects the branch that reuses the stored list.
        if ( ( MbcApplication._CatalogToDownloadBeans != null && !MbcApplication._CatalogToDownloadBeans.isEmpty() )
            && (allCatalogsLoaderTask != null && allCatalogsLoaderTask.getStatus() == AsyncTask.Status.RUNNING )
            || isDownloadFinished ) {
            // Shows the list at once, because no load is started down this path and nothing else
            // would hide the progress bar.
            progressBar.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            if (MbcApplication._CatalogToDownloadBeans != null) {
                // Hands the adapter a copy, so changes to the adapter's items do not touch the
                // shared static list that row positions are looked up in.
                adapter.setItems(new ArrayList<CatalogToDownloadBean>(MbcApplication._CatalogToDownloadBeans));
            } else {
                // A null shared list here means an earlier load failed, because onPostExecute does
                // not store a list on failure.
                String message = getString(R.string.internet_not_available);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                adapter.setItems(null);
            }


        }
        else
            startDownloadListOfCatalogs();

        /** If a download exists in _ListCatalogsWaitingForDownload : download it */
        if (    CatalogLoader.getInstance().isDownloadInProgress() == false
                && CatalogImportExcel.getInstance().isCatalogImportExcelInProgress() == false
                && MbcApplication._ListCatalogsWaitingForDownload != null
                && MbcApplication._ListCatalogsWaitingForDownload.size() > 0 ) {



                // Starts the first queued entry with its file name, version, reference, name,
                // object and picture counts and size in kbytes, in that order. This happens only
                // when neither a download nor an Excel import is running. The entry stays in the
                // waiting list here.
                CatalogLoader.getInstance().startTask(this, MbcApplication._ListCatalogsWaitingForDownload.get(0).package_filename,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).package_version,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).reference,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).name,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).nb_object,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).nb_picture,
                        MbcApplication._ListCatalogsWaitingForDownload.get(0).package_file_size_kbytes
                );
                // Registers this activity so completion and progress callbacks refresh this
                // screen's list and subtitle.
                CatalogLoader.getInstance().setObserver(this);
                adapter.notifyDataSetChanged();
                updateView();
            }

    }



    /**
     * Re-attaches this activity as observer of each singleton task that is still running, so their
     * callbacks reach the instance now on screen, for example after it was recreated.
     */
    @Override
    protected void onResume() {
           if (CatalogImportExcel.getInstance().isCatalogImportExcelInProgress())
              CatalogImportExcel.getInstance().setObserver(this);
           if (CatalogLoader.getInstance().isDownloadInProgress())
               CatalogLoader.getInstance().setObserver(this);
           if (CatalogRemover.getInstance().isRemoveInProgress())
               CatalogRemover.getInstance().setObserver(this);

        // Refreshes the rows and the subtitle, because a download, removal or import may have
        // ended while the screen was hidden.
        adapter.notifyDataSetChanged();
        updateView();
        super.onResume();
    }



    /**
     * Builds the icon base URL as catalogsUrl + "/" + icon folder + "/". The bare folder name is
     * passed as the local target directory.
     */
    private void startDownloadListOfCatalogs() {
        Log.v("MBC", "startDownloadListOfCatalogs ");
        // Récuperer la liste des catalogues en ligne
        allCatalogsLoaderTask = new AllCatalogsLoaderTask(this.getApplicationContext(),
                    getString(R.string.catalogsUrl) + "/" + getString(R.string.folder_catalog_icons) + "/",
                    getString(R.string.folder_catalog_icons));
            // From API 11 on, execute() runs AsyncTasks one after another on a serial executor.
            // The thread pool lets this load run alongside other tasks.
            if (Build.VERSION.SDK_INT >= 11)
                allCatalogsLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                allCatalogsLoaderTask.execute();
    }

    /**
     * Re-reads the installed catalogs from CatalogBean.fetchAll into the shared static field
     * before counting them, so the subtitle reflects installs and removals just finished.
     */
    private void updateView() {
        if (MbcApplication._CatalogToDownloadBeans == null)
            setTitle(getString(R.string.List_of_catalogs_to_download));
        else
            setTitle(getString(R.string.number_of_catalogs_to_download, MbcApplication._CatalogToDownloadBeans.size()));

        // Actionbar
        MbcApplication._CatalogBeans = CatalogBean.fetchAll();
        if (MbcApplication._CatalogBeans != null) {
            int i = 0;
            for (CatalogBean cat : MbcApplication._CatalogBeans) {
                if (!cat.isCatalogPerso.equals("P")) {
                    i++;
                }
            }
            // Like onCreate, uses the action bar without a null check.
            if (CatalogLoader.getInstance().isDownloadInProgress())
                bar.setSubtitle(getString(R.string.download_in_progress, CatalogLoader.getInstance().getCatalogPackageName() ));
            else
                bar.setSubtitle(MessageFormat.format(getString(R.string.number_of_catalogs_installed), i));
        }
    }

    /**
     * Up navigation simply closes this screen; no parent activity is started.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Ends the activity and returns true to tell the framework the up action was handled.
        finish();
        return true;
    }


    /**
     * Only a finished task reference is dropped; a task still running is not cancelled and keeps
     * its hold on this activity.
     */
    @Override
    protected void onDestroy() {
        // The status check means a task still inside doInBackground keeps its reference until it
        // ends on its own.
        if (allCatalogsLoaderTask != null && allCatalogsLoaderTask.getStatus() != AsyncTask.Status.RUNNING)
            allCatalogsLoaderTask = null;
        super.onDestroy();
    }


    /**
     * Non-static inner class: onPostExecute writes to the enclosing activity's progress bar, list
     * layout, adapter and flag, and doInBackground calls the activity's getString.
     */
    public class AllCatalogsLoaderTask extends AsyncTask<Void, Void, List<CatalogToDownloadBean>> {

        /**
         * Context used for the resource strings that build the server URL and decide whether the
         * server is queried.
         */
        private Context mContext;
        private String sUrlFolderIcons;
        private String sLocalFolder;


        /**
         * Stores the icon base URL, the local icon folder name and the context for doInBackground.
         */
        public AllCatalogsLoaderTask(Context mContext, String sUrlFolderIcons, String sLocalFolder) {
            super();
            this.sUrlFolderIcons = sUrlFolderIcons;
            this.sLocalFolder = sLocalFolder;
            this.mContext = mContext;
        }

        @Override
        protected List<CatalogToDownloadBean> doInBackground(Void... params) {

            // Server entries are added before local ones, so cloud catalogs come first in the
            // returned order.
            List<CatalogToDownloadBean> list = new ArrayList<CatalogToDownloadBean>();
            Log.v("MBC", "AllCatalogsLoaderTask doInBackground ");

            try
            {
                // Parse du xml local
                File localCatalogfile = new File(MbcApplication.getCurrentPictureFolder() + "/", getString(R.string.catalogsFilename));
                // When the local catalog XML is absent it is fetched first. If it is still absent
                // afterwards, the FileInputStream below throws and the catch turns the whole load
                // into null.
                if (localCatalogfile.exists() == false) {
                    Log.v("MBC", "localCatalogfile introuvable = " + localCatalogfile);
                    Utils.downloadCalaogFromWeb();
                }
                // Parses the local file before any network call, but its result is only appended
                // after the server list.
                List<CatalogToDownloadBean> localList = new CatalogParser().parse(new FileInputStream(localCatalogfile));

                // Récuperer du serveur MBC
                if (mContext.getString(R.string.has_catalog_from_mbccloud).equals("yes")) {
                    // Example query:
                    // url_get_catalog?product=<folder_catalog>&user_email=<URL-encoded user id>;
                    // only the email is encoded.
                    String urlServer = mContext.getString(R.string.url_get_catalog)
                            + "?product=" + mContext.getString(R.string.folder_catalog)
                            + "&user_email=" + URLEncoder.encode(MbcApplication.getIdUser(), "UTF-8");


                    // Opens the connection and parses the response stream directly; any network or
                    // parse error ends the whole load in the catch below.
                    List<CatalogToDownloadBean> uploadedList = new CatalogParser().parse(new URL(urlServer).openConnection().getInputStream());
                    list.addAll(uploadedList);
                }

                // Local entries follow the server entries; no duplicate check is made between the
                // two sources.
                list.addAll(localList);

                // Téléchargement des icons
                for (CatalogToDownloadBean cat : list) {
                    // Each icon is looked for as <picture folder>/<icon folder>/<icon>, and only
                    // missing files are downloaded, so icons already on disk are never re-fetched.
                    File fileCatalogIcon = new File(MbcApplication.getCurrentPictureFolder() + "/"
                            + getApplicationContext().getString(R.string.folder_catalog_icons) + "/" + cat.icon);
                    if (fileCatalogIcon.exists() == false) {
                        Log.v("MBC", "Download = " + sUrlFolderIcons + "/" + cat.icon);
                        // Called once for each missing icon on the background thread; an exception
                        // here also discards the whole list.
                        Utils.downloadFileFromWeb(sUrlFolderIcons, cat.icon, sLocalFolder);
                    }

                }
                // On success the list is returned with the server entries first and every icon on
                // disk already checked.
                return list;
            }
            catch (Exception e)
            {
                // Any failure, even on the server part alone, discards the local entries too and
                // returns null, which onPostExecute treats as no connection.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread after doInBackground, so it may touch the views directly.
         */
        protected void onPostExecute(List<CatalogToDownloadBean> list) {
            super.onPostExecute(list);
            // Hides the progress bar and shows the list in both the success and failure cases.
            progressBar.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);

            // On failure the user gets a toast and an empty list, while the shared static list
            // keeps its previous value.
            if ( list == null ) {
                String message = getString(R.string.internet_not_available);
                Toast.makeText(AllCatalogsToDownloadActivity.this, message, Toast.LENGTH_LONG).show();
                list = new ArrayList<CatalogToDownloadBean>();
            }
            else
                MbcApplication._CatalogToDownloadBeans = new ArrayList<CatalogToDownloadBean>(list);
            adapter.setItems(new ArrayList<CatalogToDownloadBean>(list));
            // Marks loading as done even on failure, so a recreated screen does not retry
            // automatically.
            isDownloadFinished = true;
        }

    }


    /**
     * The clicked view's tag must be a String[] whose first element is the catalog name; nothing
     * happens offline except a toast.
     */
    public void removeCatalog(View view) {

        if (Utils.isOnline()) {
            // Read before the dialog opens so the inner click listener can use it as a final
            // variable.
            final String sCatalogName = ((String[]) view.getTag())[0];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.confirm_unpublish_catalog, sCatalogName));
            // Not cancelable, so the dialog closes only through its yes or no button.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closes the dialog before building the removal request.
                    dialog.dismiss();

                    try {
                        // Builds the removal request with product, user email and catalog name,
                        // each URL-encoded as UTF-8.
                        String uri = getApplicationContext().getString(R.string.url_remove_catalog)
                                + "?product=" + URLEncoder.encode(getApplicationContext().getString(R.string.folder_catalog), "UTF-8")
                                + "&user_email=" + URLEncoder.encode(MbcApplication.getIdUser(),"UTF-8")
                                + "&name=" + URLEncoder.encode(sCatalogName,"UTF-8");

                        // The removal itself runs in CatalogCloudRemoverActivity; its result
                        // brings control back to onActivityResult with INTENT_REMOVE_CLOUD.
                        Intent intent = new Intent(getApplication(), CatalogCloudRemoverActivity.class);
                        intent.putExtra("com.calmenia.mbc.URL", uri);
                        // Started for a result so this screen can reload its catalog list once the
                        // removal screen closes.
                        startActivityForResult(intent, MbcApplication.INTENT_REMOVE_CLOUD);

                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 support is required on every Java platform, so this handler is not
                        // expected to run.
                        e.printStackTrace();
                    }
                }
            });
            // Declining only dismisses the dialog; no request is built.
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Shows the confirmation dialog; nothing is sent until the user confirms.
            builder.create().show();
        }
        else {
            // Offline, no dialog is shown and the user is only told the internet is not available.
            String message = getString(R.string.internet_not_available);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whatever the result code, returning from the cloud removal screen reloads the catalog list
     * in the background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case (MbcApplication.INTENT_REMOVE_CLOUD):
                // Starts a new load task, which replaces the list through onPostExecute when it
                // finishes.
                startDownloadListOfCatalogs();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves only the finished flag; the list itself survives in the shared static field.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_downloading_finished", isDownloadFinished);
    }


    /**
     * The row position indexes the shared static list directly, which matches the adapter because
     * the adapter holds a copy of that same list.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // Free space is read before the connectivity check, so it is computed even when the
            // click ends in the offline toast.
            double dAvailableSpace = AvailableSpaceHandler.getAvailableSpaceInGB(MbcApplication.getCurrentPictureFolder());

            // The checks run in order: offline, then premium-only catalogs for non-premium users,
            // then too little free space; only when all pass does DownloadPackage run.
            if (Utils.isOnline() == false) {
                String message = getString(R.string.internet_not_available);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if ( MbcApplication._CatalogToDownloadBeans.get(position).price.equals("premium") && ! MbcApplication.isPremium() ) {
                warnNotPremuim(view);
            } else if (dAvailableSpace < MbcApplication.MEMORY_NO_DOWNLOAD) {
                warnNotEnoughDiskSpace(view);
            } else {
                DownloadPackage(position);
            }
        }
    };

    private void warnNotEnoughDiskSpace(View view) {
        // Recomputes the free space, so the message shows the current value rather than the one
        // checked at click time.
        double dAvailableSpace = AvailableSpaceHandler.getAvailableSpaceInGB(MbcApplication.getCurrentPictureFolder());
        // Keeps up to two decimals; for example 0.456 GB becomes "0.46".
        DecimalFormat df = new DecimalFormat("#.##");
        String availableSpace = df.format(dAvailableSpace);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setIcon(R.drawable.ic_idea_black);
        builder.setTitle(getString(R.string.app_name));
        // The formatted amount fills the placeholder of the not_enough_disk_space message.
        builder.setMessage(getString(R.string.not_enough_disk_space, availableSpace));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Informational dialog with a single OK button; nothing is queued or downloaded after it.
     */
    private void warnNotPremuim(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.permitted_only_for_premium));
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * Public entry point that the row listener calls after its connectivity, premium and
     * free-space checks have passed.
     */
    public void DownloadPackage(int position) {

        // Already installed is judged by reference, version and file name together; a new version
        // of an installed catalog counts as not installed.
        boolean isPackagedAlreadyDownloaded = MbcApplication.isPackageReferenceAlreadyDownloaded(
                MbcApplication._CatalogToDownloadBeans.get(position).reference,
                MbcApplication._CatalogToDownloadBeans.get(position).package_version,
                MbcApplication._CatalogToDownloadBeans.get(position).package_filename
        );

        // Catalogs whose reference is "mbc_cloud" take the cloud path and are never queued here;
        // they are refused while any CatalogLoader download runs.
        if ( MbcApplication._CatalogToDownloadBeans.get(position).reference.equals("mbc_cloud") ) {

            if (CatalogLoader.getInstance().isDownloadInProgress() ) {
                Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download , Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(getApplication(), CatalogCloudDownloaderActivity.class);
            intent.putExtra(EXTRA_MESSAGE, MbcApplication._CatalogToDownloadBeans.get(position).package_filename);
            intent.putExtra(EXTRA_MESSAGE_PACKAGE_VERSION, MbcApplication._CatalogToDownloadBeans.get(position).package_version);
            intent.putExtra(EXTRA_MESSAGE_PACKAGE_REFERENCE, MbcApplication._CatalogToDownloadBeans.get(position).reference);
            intent.putExtra(EXTRA_MESSAGE_PACKAGE_NAME, MbcApplication._CatalogToDownloadBeans.get(position).name);
            // Integer division of the kbytes field: "2500" gives "2" and "800" gives "0"; a
            // non-numeric value throws NumberFormatException.
            final String package_filename_display = String.valueOf(Integer.parseInt(MbcApplication._CatalogToDownloadBeans.get(position).package_file_size_kbytes) / 1000);
            intent.putExtra(EXTRA_MESSAGE_PACKAGE_SIZE, package_filename_display);
            intent.putExtra(EXTRA_MESSAGE_NB_OBJECT, MbcApplication._CatalogToDownloadBeans.get(position).nb_object);
            intent.putExtra(EXTRA_MESSAGE_NB_PICTURE, MbcApplication._CatalogToDownloadBeans.get(position).nb_picture);
            // Hands the chosen cloud catalog's details to CatalogCloudDownloaderActivity through
            // the extras declared at the top of the class.
            startActivity(intent);

        }
        else {

            // Si pas encore dans liste d'attente : ajout, sinon retrait
            boolean bAlreadyInListToDownload = false;
            // A matching entry must be the queued object itself, since remove relies on that
            // instance.
            CatalogToDownloadBean catalogBeanToRemove = null;
            // A newly created list is empty, so the search is skipped; installed catalogs are also
            // never searched or toggled.
            if (MbcApplication._ListCatalogsWaitingForDownload == null)
                MbcApplication._ListCatalogsWaitingForDownload = new ArrayList<CatalogToDownloadBean>();
            else if ( isPackagedAlreadyDownloaded == false ) {
                // Matches on reference, file name and version together; if several entries match,
                // the last one is kept for removal.
                for (CatalogToDownloadBean catalogBean : MbcApplication._ListCatalogsWaitingForDownload) {
                    if (catalogBean.reference.equals(MbcApplication._CatalogToDownloadBeans.get(position).reference) &&
                            catalogBean.package_filename.equals(MbcApplication._CatalogToDownloadBeans.get(position).package_filename) &&
                            catalogBean.package_version.equals(MbcApplication._CatalogToDownloadBeans.get(position).package_version)) {
                        bAlreadyInListToDownload = true;
                        catalogBeanToRemove = catalogBean;
                    }
                }
            }
            // A tap adds a catalog that is not queued and removes one that is. Example: an idle
            // tap on an uninstalled, unqueued catalog queues it and then starts it below; a second
            // tap removes it from the queue and starts nothing.
            if (isPackagedAlreadyDownloaded == false) {
                if (bAlreadyInListToDownload == false)
                    MbcApplication._ListCatalogsWaitingForDownload.add(MbcApplication._CatalogToDownloadBeans.get(position));
                else {
                    MbcApplication._ListCatalogsWaitingForDownload.remove(catalogBeanToRemove);
                    adapter.notifyDataSetChanged();
                }
            }

            // The toggle above has already been applied whichever branch runs below; during an
            // Excel import the user is only told to wait.
            if ( CatalogImportExcel.getInstance().isCatalogImportExcelInProgress() ) {
                Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_download , Toast.LENGTH_LONG).show();
                // Registers as the importer's observer so the end of the import refreshes this
                // screen.
                CatalogImportExcel.getInstance().setObserver(this);
            }
            else if (CatalogLoader.getInstance().isDownloadInProgress() &&
                    CatalogLoader.getInstance().getCatalogPackageFileName().equals(MbcApplication._CatalogToDownloadBeans.get(position).package_filename) &&
                    CatalogLoader.getInstance().getCatalogVersion().equals(MbcApplication._CatalogToDownloadBeans.get(position).package_version) &&
                    CatalogLoader.getInstance().getCatalogReference().equals(MbcApplication._CatalogToDownloadBeans.get(position).reference) ) {
                // Téléchargement de ce catalogue en cours : afficher le suivi

                Intent intent = new Intent(getApplication(), CatalogDownloadActivity.class);
                // All extras come from CatalogLoader's current download, so the follow-up screen
                // shows what is actually running.
                intent.putExtra(EXTRA_MESSAGE, CatalogLoader.getInstance().getCatalogPackageFileName());
                intent.putExtra(EXTRA_MESSAGE_PACKAGE_VERSION, CatalogLoader.getInstance().getCatalogVersion());
                intent.putExtra(EXTRA_MESSAGE_PACKAGE_REFERENCE, CatalogLoader.getInstance().getCatalogReference());
                intent.putExtra(EXTRA_MESSAGE_PACKAGE_NAME, CatalogLoader.getInstance().getCatalogPackageName());
                intent.putExtra(EXTRA_MESSAGE_PACKAGE_SIZE, CatalogLoader.getInstance().getCatalogPackageSize());
                // The object and picture counts are converted to strings before they go into the
                // intent.
                intent.putExtra(EXTRA_MESSAGE_NB_OBJECT, String.valueOf(CatalogLoader.getInstance().getTotalNumberObject()));
                intent.putExtra(EXTRA_MESSAGE_NB_PICTURE, String.valueOf(CatalogLoader.getInstance().getTotalNumberPicture()));
                startActivity(intent);
            }
            else if (CatalogLoader.getInstance().isDownloadInProgress() ) {
                // Another catalog is downloading: only the queue changed, so the rows and subtitle
                // are simply redrawn.
                adapter.notifyDataSetChanged();
                updateView();
            }
            else  if ( isPackagedAlreadyDownloaded ) {
                // Reached only when nothing is running, so the user is told the catalog is already
                // installed.
                Toast.makeText(getApplicationContext(), R.string.you_already_installed_this_catalog, Toast.LENGTH_LONG).show();
            }
            else  if ( bAlreadyInListToDownload == false ) {
                /** Si normal, telecharger le catalogue */
                CatalogLoader.getInstance().startTask(this, MbcApplication._CatalogToDownloadBeans.get(position).package_filename,
                        MbcApplication._CatalogToDownloadBeans.get(position).package_version,
                        MbcApplication._CatalogToDownloadBeans.get(position).reference,
                        MbcApplication._CatalogToDownloadBeans.get(position).name,
                        MbcApplication._CatalogToDownloadBeans.get(position).nb_object,
                        MbcApplication._CatalogToDownloadBeans.get(position).nb_picture,
                        MbcApplication._CatalogToDownloadBeans.get(position).package_file_size_kbytes
                );
                // Registers for callbacks right after the start call so completion and progress
                // reach this screen.
                CatalogLoader.getInstance().setObserver(this);
                adapter.notifyDataSetChanged();
                updateView();
            }
        }
    }

    //==============================================================================================
    // Catalogs download
    //==============================================================================================

    @Override
    public void onCatalogDownloadStarted() {

    }


    /**
     * Refreshes the rows and subtitle only when the callback reports the download as done.
     */
    @Override
    public void onCatalogDownloaded(boolean catalogDownloadIsDone)
    {
        if (catalogDownloadIsDone == true) {
            adapter.notifyDataSetChanged();
            updateView();
        }
    }

    @Override
    public void onCatalogDownloadFailed()
    {

    }


    /**
     * Progress is grouped in steps of 5; for example 37 and 38 both give 7, so no redraw, while 40
     * gives 8 and redraws. A status change alone also triggers a redraw.
     */
    @Override
    public void onProgress(CatalogLoader.CatalogStatus _DownloadStatus, int progress) {
        Integer number = progress / 5;
        // Integer.equals compares values; != would compare the boxed objects instead.
        if (downloadStatus != _DownloadStatus || !nDownloadPercentage.equals(number)) {
            downloadStatus = _DownloadStatus;
            nDownloadPercentage = number;
            adapter.notifyDataSetChanged();
            bar.setSubtitle(getString(R.string.download_in_progress,   CatalogLoader.getInstance().getCatalogPackageName() ));
        }
    }



    //==============================================================================================
    // Catalogs Remove
    //==============================================================================================
    @Override
    public void onCatalogRemoveStarted() {
    }

    /**
     * A finished removal changes the installed catalogs, so the rows and the count in the subtitle
     * are recomputed.
     */
    @Override
    public void onCatalogRemoveDone(boolean catalogRemoveIsDone) {
        if (catalogRemoveIsDone == true) {
            adapter.notifyDataSetChanged();
            updateView();
        }
    }

    @Override
    public void onCatalogRemoveFailed() {

    }

    @Override
    public void onProgress(CatalogRemover.CatalogRemoveStatus _RemoveStatus) {

    }



    //==============================================================================================
    // Catalogs ImportExcel
    //==============================================================================================

    @Override
    public void onCatalogImportExcelStarted() {

    }

    @Override
    public void onProgress(CatalogImportExcel.CatalogImportExcelStatus _importExcelStatus) {

    }

    /**
     * A finished Excel import is followed by the same refresh as a finished download, so the rows
     * and subtitle pick up its results.
     */
    @Override
    public void onCatalogImportExcelDone(boolean catalogImportExcelIsDone) {
        if (catalogImportExcelIsDone == true) {
            adapter.notifyDataSetChanged();
            updateView();
        }
    }

    @Override
    public void onCatalogImportExcelFailed() {

    }


}
