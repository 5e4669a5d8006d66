/*
 * Shows the shared catalog entries of all users, the list of users who share, a share panel and a
 * help page, switched by a bottom navigation bar whose selected tab (1 to 4) lives in the static
 * nCurrentSelectedAllUsersTab of MbcApplication. The displayed data also lives in MbcApplication
 * statics (_CatalogAllUsersBeans, _UserBeans, _UserBean, _AllUsersSortOrder); each screen change
 * reloads it from the local fetch methods and hands a new list copy to the matching adapter. Three
 * background jobs, reached through getInstance() on CatalogAllUsersLoader, ArchiveCollection and
 * ResetSharedObjects, run outside the activity's lifetime; the activity starts a job, then
 * registers itself as observer, and on creation or resume re-registers if a job is still in
 * progress. Their callbacks swap the shared progress layout in and out and, after a successful
 * share or reset, trigger a fresh download of the catalog.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.MbcApplication._AllUsersSortOrder;
import static com.calmenia.mbc.gui.MbcApplication._CatalogAllUsersBean;
import static com.calmenia.mbc.gui.MbcApplication._CatalogAllUsersBeans;
import static com.calmenia.mbc.gui.MbcApplication._UserBean;
import static com.calmenia.mbc.gui.MbcApplication._UserBeans;
import static com.calmenia.mbc.gui.MbcApplication._sLastResearchedWord;
import static com.calmenia.mbc.gui.MbcApplication.getDefaultPseudo;
import static com.calmenia.mbc.gui.MbcApplication.nCurrentSelectedAllUsersTab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogAllUsersBean;
import com.calmenia.mbc.data.CollectionBean;
import com.calmenia.mbc.data.UserBean;
import com.calmenia.mbc.gui.adapters.AllUsersCatalogsAdapter;
import com.calmenia.mbc.gui.adapters.UsersAdapter;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoader;
import com.calmenia.mbc.task.catalogAllUsersLoader.CatalogAllUsersLoaderTask;
import com.calmenia.mbc.task.catalogLoader.CatalogLoader;
import com.calmenia.mbc.task.collectionArchiver.ArchiveCollection;
import com.calmenia.mbc.task.collectionImport.ImportCollection;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;
import com.calmenia.mbc.task.sharedObjectRemover.ResetSharedObjects;
import com.calmenia.mbc.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as observer for the download, share (archive) and reset jobs, and as the single click
 * listener for the sort buttons and the three action rows of the share panel.
 */
public class AllUsersCatalogsActivity extends AppCompatActivity
        implements ArchiveCollection.ArchiveCollectionObservable,
        ResetSharedObjects.ResetSharedObjectsObservable,
        CatalogAllUsersLoader.CatalogAllUsersLoaderObservable,
        View.OnClickListener
{

    /**
     * Action bar whose title shows the current sort order or tab name and whose subtitle shows the
     * catalog label or the chosen user's name; getSupportActionBar may return null, which onCreate
     * checks.
     */
    private ActionBar bar;
    /**
     * Static, so it outlives any one activity instance; onDestroy clears it only when the task it
     * points to is not running.
     */
    private static CatalogAllUsersLoaderTask catalogAllUsersLoaderTask = null;
    /**
     * Options menu kept from onCreateOptionsMenu; it stays null until the menu is inflated, so
     * updateMenuVisibility tests it before use while refreshData relies on it being set.
     */
    private Menu myMenu;
    /**
     * These five flags are written to the saved state bundle and read back in onCreate, so they
     * survive recreation; the two "Finished" flags go true in the done callbacks and false in the
     * started callbacks.
     */
    private boolean isArchiveFinished;
    private boolean bFinalResultArchive;
    private boolean isResetFinished;
    private boolean bFinalResultReset;
    private boolean isDownloadFinished;

    /**
     * Holds the catalog rows shown on tab 1 and, on tab 2 once a user is picked, that user's own
     * rows.
     */
    private AllUsersCatalogsAdapter adapter_catalogs;
    /**
     * Holds the users listed on tab 2 before one is picked.
     */
    private UsersAdapter adapter_users;
    private BottomNavigationView all_users_navigation;
    /**
     * The four content panels; updateView keeps one of them visible at a time according to the
     * selected tab.
     */
    private ConstraintLayout listView_linearlayout, listView_users_linearlayout, share_linearlayout, help_linearlayout;
    /**
     * Shared progress panel used by the catalog download, the share job and the reset job; its
     * text goes in tv_counter.
     */
    private ConstraintLayout progress_linearlayout;
    /**
     * Main sort button; a click opens or closes the four sort-choice buttons below it.
     */
    private FloatingActionButton floating_sort;
    private FloatingActionButton floating_sort_all;
    private FloatingActionButton floating_sort_buy;
    private FloatingActionButton floating_sort_sold;
    private FloatingActionButton floating_sort_exchange;
    /**
     * Progress bar for the catalog download only; the share and reset views hide it and their done
     * callbacks show it again.
     */
    private ProgressBar catalog_progressbar;
    private TextView tv_counter;
    /**
     * True while the four sort-choice buttons are shown, so the main sort button knows whether to
     * open or close them.
     */
    private boolean isSortOpen;


    /**
     * Parsed count last written to tv_counter; onProgress rewrites the text only when the count
     * crosses into a new block of 100.
     */
    int nLastNbObjectParsed = 0;

    /**
     * Binds views, restores the saved flags, reloads data from local storage and then either
     * starts a download (no catalog rows), re-attaches to a running download, or shows the data at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_users_catalogs);

        bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP
                            | ActionBar.DISPLAY_SHOW_TITLE
                            | ActionBar.DISPLAY_SHOW_CUSTOM
            );
            bar.setElevation(2);
            bar.setSubtitle(getString(R.string.all_users_catalog_title));
            // Maps sort order 0 to 3 to the all, buy, sold and exchange titles; any other value
            // leaves the default title.
            if (_AllUsersSortOrder == 0) setTitle(getString(R.string.sort_all));
            else if (_AllUsersSortOrder == 1) setTitle(getString(R.string.sort_buy));
            else if (_AllUsersSortOrder == 2) setTitle(getString(R.string.sort_sold));
            else if (_AllUsersSortOrder == 3) setTitle(getString(R.string.sort_exchange));
        }

        listView_linearlayout = findViewById(R.id.listView_linearlayout);

        listView_users_linearlayout = findViewById(R.id.listView_users_linearlayout);
        share_linearlayout = findViewById(R.id.share_linearlayout);
        help_linearlayout = findViewById(R.id.help_linearlayout);
        progress_linearlayout = findViewById(R.id.progress_linearlayout);
        all_users_navigation = findViewById(R.id.all_users_navigation);
        floating_sort = findViewById(R.id.floating_sort);

        catalog_progressbar = findViewById(R.id.catalog_progressbar);
        tv_counter = findViewById(R.id.tv_counter);

        // These three rows sit in the share panel and are dispatched by onClick: share my
        // collection, show my shared objects, reset my shared objects.
        LinearLayout Linear_share = findViewById(R.id.LinearLayout_share);
        LinearLayout Linear_shared_objects = findViewById(R.id.LinearLayout_shared_objects);
        LinearLayout Linear_reset_shared_objects = findViewById(R.id.LinearLayout_reset_shared_objects);

        isDownloadFinished = false;

        floating_sort = findViewById(R.id.floating_sort);
        floating_sort_all = findViewById(R.id.floating_sort_all);
        floating_sort_buy = findViewById(R.id.floating_sort_buy);
        floating_sort_sold = findViewById(R.id.floating_sort_sold);
        floating_sort_exchange = findViewById(R.id.floating_sort_exchange);
        floating_sort.setOnClickListener(this);
        floating_sort_all.setOnClickListener(this);
        floating_sort_buy.setOnClickListener(this);
        floating_sort_sold.setOnClickListener(this);
        floating_sort_exchange.setOnClickListener(this);

        Linear_share.setOnClickListener(this);
        Linear_shared_objects.setOnClickListener(this);
        Linear_reset_shared_objects.setOnClickListener(this);

        isSortOpen = false;
        isResetFinished = false;
        isArchiveFinished = false;

        // Starts with the sort-choice buttons hidden and isSortOpen false, whatever the layout
        // declares.
        hideFloating();

        all_users_navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        adapter_catalogs = new AllUsersCatalogsAdapter(this);
        ListView listView_catalogs = findViewById(R.id.list_catalogs);
        listView_catalogs.setAdapter(adapter_catalogs);
        listView_catalogs.setOnItemClickListener(listener);

        // users adapter
        adapter_users = new UsersAdapter(this);
        ListView listView_users = findViewById(R.id.list_users);
        listView_users.setAdapter(adapter_users);
        listView_users.setOnItemClickListener(listener);



        // Flags only; the lists themselves are reloaded from local storage below rather than from
        // the bundle.
        if (savedInstanceState != null) {
            isDownloadFinished = savedInstanceState.getBoolean("isDownloadFinished");
            isArchiveFinished = savedInstanceState.getBoolean("isArchiveFinished");
            bFinalResultArchive = savedInstanceState.getBoolean("bFinalResultArchive");
            isResetFinished = savedInstanceState.getBoolean("isResetFinished");
            bFinalResultReset = savedInstanceState.getBoolean("bFinalResultReset");
        }

        // _UserBean is cleared so the shops tab starts on the user list rather than a previously
        // chosen user.
        _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
        _UserBeans = UserBean.fetchAll();
        _UserBean = null;

        // Null and empty are treated alike: with nothing stored, the catalog is downloaded and the
        // progress panel covers the tabs until a callback arrives.
        if (_CatalogAllUsersBeans == null || _CatalogAllUsersBeans.isEmpty()) {

            showProgressLayout();
            // The job is started first and the observer registered right after, so this activity
            // receives the started, progress and done callbacks.
            CatalogAllUsersLoader.getInstance().startTask(this, this);
            CatalogAllUsersLoader.getInstance().setObserver(this);
        } else {
            // Rows exist but a download is still running, as after a rotation: re-attach as
            // observer without starting a second download.
            if (CatalogAllUsersLoader.getInstance().isDownloadInProgress())
            {
                showProgressLayout();
                CatalogAllUsersLoader.getInstance().setObserver(this);
            }
            else {
                updateView();
                if (_CatalogAllUsersBeans != null) {
                    // A new ArrayList is handed over, so the adapter holds its own list object
                    // rather than the static one that later code reassigns.
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }

                if (_UserBeans != null) {
                    adapter_users.setItems(new ArrayList<UserBean>(_UserBeans));
                } else {
                    adapter_users.setItems(null);
                }
            }

        }
        // A share or reset started before recreation is still running: re-attach and put its
        // progress view back.
        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress())
        {
            ArchiveCollection.getInstance().setObserver(this);
            updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
        if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress())
        {
            ResetSharedObjects.getInstance().setObserver(this);
            updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
        }
    }

    /**
     * Chooses the visible panel from nCurrentSelectedAllUsersTab, checks the matching navigation
     * item and shows the sort button only on tab 1; a tab value outside 1 to 4 leaves the panels
     * as they are but still refreshes titles and menu.
     */
    private void updateView()
    {
        all_users_navigation.getMenu();
        if (nCurrentSelectedAllUsersTab == 1) {
            all_users_navigation.getMenu().findItem(R.id.menu_all_catalogs)
                    .setChecked(true);
            progress_linearlayout.setVisibility(View.GONE);
            share_linearlayout.setVisibility(View.GONE);
            help_linearlayout.setVisibility(View.GONE);
            listView_users_linearlayout.setVisibility(View.GONE);

            listView_linearlayout.setVisibility(View.VISIBLE);
            all_users_navigation.setVisibility(View.VISIBLE);
            floating_sort.show();
        } else if (nCurrentSelectedAllUsersTab == 2 && _UserBean == null) {
            all_users_navigation.getMenu().findItem(R.id.menu_all_shops)
                    .setChecked(true);
            progress_linearlayout.setVisibility(View.GONE);
            share_linearlayout.setVisibility(View.GONE);
            help_linearlayout.setVisibility(View.GONE);
            listView_linearlayout.setVisibility(View.GONE);

            listView_users_linearlayout.setVisibility(View.VISIBLE);
            all_users_navigation.setVisibility(View.VISIBLE);
            hideFloating();
            floating_sort.hide();
        } else if (nCurrentSelectedAllUsersTab == 2 && _UserBean != null) {
            all_users_navigation.getMenu().findItem(R.id.menu_all_shops)
                    .setChecked(true);
            progress_linearlayout.setVisibility(View.GONE);
            share_linearlayout.setVisibility(View.GONE);
            help_linearlayout.setVisibility(View.GONE);

            listView_linearlayout.setVisibility(View.VISIBLE);
            listView_users_linearlayout.setVisibility(View.GONE);
            all_users_navigation.setVisibility(View.VISIBLE);
            hideFloating();
            floating_sort.hide();
        } else if (nCurrentSelectedAllUsersTab == 3) {
            all_users_navigation.getMenu().findItem(R.id.menu_all_users_share_collection)
                    .setChecked(true);
            progress_linearlayout.setVisibility(View.GONE);
            share_linearlayout.setVisibility(View.VISIBLE);
            help_linearlayout.setVisibility(View.GONE);
            listView_linearlayout.setVisibility(View.GONE);
            listView_users_linearlayout.setVisibility(View.GONE);

            all_users_navigation.setVisibility(View.VISIBLE);
            hideFloating();
            floating_sort.hide();

        }
        else if (nCurrentSelectedAllUsersTab == 4) {
            all_users_navigation.getMenu().findItem(R.id.menu_all_users_help)
                    .setChecked(true);
            progress_linearlayout.setVisibility(View.GONE);
            share_linearlayout.setVisibility(View.GONE);
            help_linearlayout.setVisibility(View.VISIBLE);
            listView_linearlayout.setVisibility(View.GONE);
            listView_users_linearlayout.setVisibility(View.GONE);

            all_users_navigation.setVisibility(View.VISIBLE);
            hideFloating();
            floating_sort.hide();

            // The help page is loaded each time tab 4 is shown; the language code "fr" is used for
            // a French locale and "en" for every other one, filled into the URL format string.
            WebView wv_help = (WebView) findViewById(R.id.webview_help);
            Locale currentLocale = Utils.getCurrentLocale(getResources().getConfiguration());
            if (currentLocale.getLanguage().equals("fr")) wv_help.loadUrl(getString(R.string.url_help_stock_exchange,"fr"));
            else wv_help.loadUrl(getString(R.string.url_help_stock_exchange,"en"));


        }

        updateTitles();
        updateMenuVisibility();

    }

    /**
     * Sets title and subtitle per tab; tab 1 repeats the sort order mapping of onCreate, tab 2
     * puts the chosen user's name in the subtitle or clears it.
     */
    private void updateTitles()
    {
        if (nCurrentSelectedAllUsersTab == 1)
        {
            if (_AllUsersSortOrder == 0) setTitle(getString(R.string.sort_all));
            else if (_AllUsersSortOrder == 1) setTitle(getString(R.string.sort_buy));
            else if (_AllUsersSortOrder == 2) setTitle(getString(R.string.sort_sold));
            else if (_AllUsersSortOrder == 3) setTitle(getString(R.string.sort_exchange));
            bar.setSubtitle(getString(R.string.all_users_catalog_title));
        }
        if (nCurrentSelectedAllUsersTab == 2) {
            setTitle(getString(R.string.menu_all_shops));
            if (_UserBean != null) {
                // getDefaultPseudo receives both pseudo and email, so the subtitle can still name
                // a user whose pseudo is empty.
                bar.setSubtitle(getDefaultPseudo(_UserBean.sPseudo, _UserBean.sEmail));
            } else {
                bar.setSubtitle(null);
            }
        }
        if (nCurrentSelectedAllUsersTab == 3){
            setTitle(getString(R.string.menu_all_users_share_collection));
            bar.setSubtitle(null);
        }
        if (nCurrentSelectedAllUsersTab == 4)
        {
            setTitle(getString(R.string.help));
            bar.setSubtitle(null);
        }
    }

    /**
     * Stores the tapped tab and redraws; returning true marks the item as selected in the
     * navigation bar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.menu_all_catalogs) {
                nCurrentSelectedAllUsersTab = 1;
                _UserBean = null;

                // The catalog adapter may still hold one user's rows from tab 2, so the list is
                // reloaded for the current sort order when returning to tab 1.
                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
                if (_CatalogAllUsersBeans!=null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
            }
            else if (item.getItemId() == R.id.menu_all_shops) {
                nCurrentSelectedAllUsersTab = 2;
                // Clearing the user makes tab 2 open on the user list even if a user was chosen
                // before.
                _UserBean = null;
            }
            else if (item.getItemId() == R.id.menu_all_users_share_collection) {
                nCurrentSelectedAllUsersTab = 3;
            }
            else if (item.getItemId() == R.id.menu_all_users_help) {
                nCurrentSelectedAllUsersTab = 4;
            }
            updateView();
            return true;
        }
    };

    /**
     * Covers the screen with the progress panel and hides the navigation bar and the sort button,
     * so no tab can be chosen while a job runs.
     */
    private void showProgressLayout() {
        progress_linearlayout.setVisibility(View.VISIBLE);
        share_linearlayout.setVisibility(View.GONE);
        listView_linearlayout.setVisibility(View.GONE);
        listView_users_linearlayout.setVisibility(View.GONE);
        all_users_navigation.setVisibility(View.GONE);
        floating_sort.hide();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab panel first, so a download, share or reset still running puts its progress view back over it.
        updateView();
        updateMenuVisibility();
        if (CatalogAllUsersLoader.getInstance().isDownloadInProgress()) {
            CatalogAllUsersLoader.getInstance().setObserver(this);
            showProgressLayout();
        }
        // The sort choices are always closed on resume, even when updateView showed the catalog
        // tab.
        hideFloating();

        if (ArchiveCollection.getInstance().isArchiveCollectionInProgress())
        {
            ArchiveCollection.getInstance().setObserver(this);
            updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
        }
        if (ResetSharedObjects.getInstance().isResetSharedObjectsInProgress())
        {
            ResetSharedObjects.getInstance().setObserver(this);
            updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
        }

    }

    /**
     * Back uses the same step-by-step logic as the up arrow.
     */
    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    /**
     * Goes back one level: from a chosen user to the user list, from any tab other than 1 to tab 1
     * with a reloaded catalog list, and from tab 1 out of the activity; it always returns true.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if ((nCurrentSelectedAllUsersTab == 2) && (_UserBean != null))
        {
            _UserBean = null;
            updateView();
        } else if (nCurrentSelectedAllUsersTab != 1)
        {
            nCurrentSelectedAllUsersTab = 1;
            _UserBean = null;

            // Same reload as when tab 1 is picked in the navigation bar, since tab 2 may have left
            // one user's rows in the adapter.
            _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
            if (_CatalogAllUsersBeans!=null) {
                adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
            } else {
                adapter_catalogs.setItems(null);
            }
            updateView();
        }
        else
        {
            finish();
        }
        return true;
    }

    /**
     * A running task reference is kept across the destroy so a later instance can still see it.
     */
    @Override
    protected void onDestroy() {
        if (catalogAllUsersLoaderTask != null && catalogAllUsersLoaderTask.getStatus() != AsyncTask.Status.RUNNING) {
            catalogAllUsersLoaderTask = null;
        }
        super.onDestroy();
    }

    /**
     * Keys here must match those read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDownloadFinished",isDownloadFinished);
        outState.putBoolean("isArchiveFinished",isArchiveFinished);
        outState.putBoolean("bFinalResultArchive",bFinalResultArchive);
        outState.putBoolean("isResetFinished",isResetFinished);
        outState.putBoolean("bFinalResultReset",bFinalResultReset);
    }

    /**
     * Visibility is applied as soon as the menu exists, because earlier updateView calls ran while
     * myMenu was still null and skipped the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_users_catalogs_actions, menu);
        myMenu = menu;
        updateMenuVisibility();
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * During a download only the cancel item is visible; on tab 1 (any value below 2) refresh and
     * search are visible; on other tabs all three are hidden.
     */
    private void updateMenuVisibility() {
        if (myMenu != null) {
            MenuItem menuCancel = myMenu.findItem(R.id.menu_cancel_id);
            MenuItem menuSearch = myMenu.findItem(R.id.menu_search_id);
            MenuItem menuRefresh = myMenu.findItem(R.id.menu_refresh_id);

            if (CatalogAllUsersLoader.getInstance().isDownloadInProgress()) {
                menuRefresh.setVisible(false);
                menuSearch.setVisible(false);
                menuCancel.setVisible(true);
            } else if (nCurrentSelectedAllUsersTab<2){
                menuRefresh.setVisible(true);
                menuSearch.setVisible(true);
                menuCancel.setVisible(false);
            } else {
                menuRefresh.setVisible(false);
                menuSearch.setVisible(false);
                menuCancel.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Cancel stops the running download and closes the activity; nothing happens if no
        // download is running.
        if (id == R.id.menu_cancel_id) {
            if (CatalogAllUsersLoader.getInstance().isDownloadInProgress()) {
                CatalogAllUsersLoader.getInstance().cancelTask();
                finish();
            }
        }
        else if (id == R.id.menu_refresh_id )
        {
            refreshData();
        }
        else if (id == R.id.menu_search_id) {
            onSearchRequested();
        }

        // Every branch falls through to the superclass, which also handles the home (up) item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the progress panel, sets the menu straight to its download state, then starts a new
     * download and registers as observer; myMenu must already be inflated when this runs.
     */
    public void refreshData() {
        showProgressLayout();
        hideFloating();

        MenuItem menuCancel = myMenu.findItem(R.id.menu_cancel_id);
        MenuItem menuSearch = myMenu.findItem(R.id.menu_search_id);
        MenuItem menuRefresh = myMenu.findItem(R.id.menu_refresh_id);

        menuRefresh.setVisible(false);
        menuSearch.setVisible(false);
        menuCancel.setVisible(true);

        CatalogAllUsersLoader.getInstance().startTask(this, this);
        CatalogAllUsersLoader.getInstance().setObserver(this);
    }

    /**
     * One handler for all clickable views registered in onCreate, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.LinearLayout_share )
            sharedObjects(view);
        else if (id == R.id.LinearLayout_shared_objects )
        {
            // Looks up the current user in _UserBeans by email equal to
            // MbcApplication.getIdUser(); the first match becomes the chosen user on tab 2 with
            // sort order 0 and that user's rows, and the loop stops there.
            boolean bExist = false;
            for (int counter=0;counter<_UserBeans.size();counter++) {
                UserBean userBean = _UserBeans.get(counter);
                if (userBean.sEmail.equals(MbcApplication.getIdUser()))
                {
                    bExist = true;
                    _UserBean = userBean;
                    nCurrentSelectedAllUsersTab = 2;
                    _AllUsersSortOrder = 0;
                    _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForEmail(_UserBean.sEmail);
                    if (_CatalogAllUsersBeans!=null) {
                        adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                    } else {
                        adapter_catalogs.setItems(null);
                    }
                    updateView();
                    break;
                }
            }
            // No user entry with the current email means nothing of this user is shared, so a
            // toast is shown and the view stays as it is.
            if (!bExist)
            {
                Toast.makeText(this, getString(R.string.my_shared_objects_list_is_empty), Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.LinearLayout_reset_shared_objects)
            resetSharedObjects(view);
        else if (id == R.id.floating_sort)
        {
            // Toggles the sort choices: an open set is hidden, a closed set is shown.
            if (isSortOpen) hideFloating();
            else
            {
                floating_sort_all.show();
                floating_sort_buy.show();
                floating_sort_sold.show();
                // The exchange choice is offered only when the change_mode_choice_to_exchange
                // string resource is non-empty.
                if (getString(R.string.change_mode_choice_to_exchange).length() != 0) floating_sort_exchange.show();

                isSortOpen = true;
            }
        }
        else if (id == R.id.floating_sort_all) {
            {
                // Each sort button follows the same steps: close the choices, store the order in
                // the shared static before calling fetchAllForSortOrder, which takes no argument,
                // confirm with a snackbar and the title, and reload the catalog adapter.
                hideFloating();
                _AllUsersSortOrder = 0;
                Snackbar.make(view, R.string.sort_all, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                setTitle(getString(R.string.sort_all));
                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
                if (_CatalogAllUsersBeans != null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
                adapter_catalogs.notifyDataSetChanged();
            }
        }
        else if (id == R.id.floating_sort_buy) {
            {
                hideFloating();
                // Sort order 1 is the buy view, matching the title mapping in updateTitles.
                _AllUsersSortOrder = 1;
                Snackbar.make(view, R.string.sort_buy, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                setTitle(getString(R.string.sort_buy));
                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
                if (_CatalogAllUsersBeans != null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
                adapter_catalogs.notifyDataSetChanged();
            }
        }
        else if (id == R.id.floating_sort_sold) {
            {
                hideFloating();
                // Sort order 2 is the sold view.
                _AllUsersSortOrder = 2;
                Snackbar.make(view, R.string.sort_sold, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                setTitle(getString(R.string.sort_sold));

                // request data
                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
                if (_CatalogAllUsersBeans != null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
                adapter_catalogs.notifyDataSetChanged();
            }
        }
        else if (id == R.id.floating_sort_exchange) {
            {
                hideFloating();

                // Sort order 3 is the exchange view, reachable only when its button was shown.
                _AllUsersSortOrder = 3;
                Snackbar.make(view, R.string.sort_exchange, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                setTitle(getString(R.string.sort_exchange));

                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
                if (_CatalogAllUsersBeans != null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
                adapter_catalogs.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the search UI prefilled with the last searched word (selected so typing replaces it),
     * with an empty app data bundle and no global search; returning true tells the system the
     * search was started here.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        startSearch(_sLastResearchedWord,true, appData,false);
        return true;
    }

    /**
     * Hides only the four sort choices; the main sort button is shown or hidden by updateView and
     * showProgressLayout.
     */
    public void hideFloating()
    {
        floating_sort_all.hide();
        floating_sort_buy.hide();
        floating_sort_sold.hide();
        floating_sort_exchange.hide();

        isSortOpen = false;
    }

    /**
     * Checks, in order, that something is to share, that an email-like user id and a pseudo are
     * set, that the device is online and that no remove, catalog download, import or restore is
     * running; the first failing check shows its toast and returns, otherwise the share job starts
     * and this activity observes it.
     */
    public void sharedObjects(View view)
    {
        List<CollectionBean> collectionBeans = CollectionBean.fetchAll();
        boolean bHasCollection = false;
        for (int counter = 0;counter<collectionBeans.size();counter++) {
            CollectionBean collectionBean = collectionBeans.get(counter);
            int total;
            // A collection counts when the twelve counters (buy, sold and exchange, each for t1 to
            // t4) add up above zero; for example buy t1 = 2 and every other counter 0 gives total
            // 2, so sharing may proceed.
            total = collectionBean.to_buy_nb_t1 + collectionBean.to_buy_nb_t2 + collectionBean.to_buy_nb_t3 + collectionBean.to_buy_nb_t4;
            total += collectionBean.to_sold_nb_t1 + collectionBean.to_sold_nb_t2 + collectionBean.to_sold_nb_t3 + collectionBean.to_sold_nb_t4;
            total += collectionBean.to_exchange_nb_t1 + collectionBean.to_exchange_nb_t2 + collectionBean.to_exchange_nb_t3 + collectionBean.to_exchange_nb_t4;
            if (total>0) bHasCollection = true;
        }
        if (!bHasCollection) {
            Toast.makeText(this, getString(R.string.error_no_collection), Toast.LENGTH_LONG).show();
            return;
        }
        // The id is trimmed first, so an id of only spaces is rejected here; the next check only
        // asks for an "@" somewhere in it.
        if (MbcApplication.getIdUser().trim().length()==0) {
            Toast.makeText(this, getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
            return;
        }
        if (!MbcApplication.getIdUser().trim().contains("@")) {
            Toast.makeText(this, getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
            return;
        }
        if (MbcApplication.getPseudoUser().trim().length()==0) {
            Toast.makeText(this, getString(R.string.warning_user_pseudo_not_valid), Toast.LENGTH_LONG).show();
            return;
        }
        if (!Utils.isOnline())
        {
            Toast.makeText(this, getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(this, getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
            return;
        }
        if (CatalogLoader.getInstance().isDownloadInProgress()) {
            Toast.makeText(this, getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
            return;
        }
        // Import and restore run through the same job; isRestore picks which waiting message is
        // shown.
        if ((ImportCollection.getInstance().isImportCollectionInProgress()) && (ImportCollection.getInstance().isRestore()==false)) {
            Toast.makeText(this, getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
            return;
        }
        if ((ImportCollection.getInstance().isImportCollectionInProgress()) && (ImportCollection.getInstance().isRestore()==true)) {
            Toast.makeText(this, getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
            return;
        }
        // Job is started before the observer is registered, the same order as for the download.
        ArchiveCollection.getInstance().startTask(this,this,false,true);
        ArchiveCollection.getInstance().setObserver(this);
    }
    /**
     * Same guard chain as sharing but shorter: only a non-empty user id (not trimmed, no "@"
     * test), network and no other job running are required before the reset job starts.
     */
    public void resetSharedObjects(View view)
    {
        if (MbcApplication.getIdUser().length()==0) {
            Toast.makeText(this, getString(R.string.warning_user_email_not_valid), Toast.LENGTH_LONG).show();
        }
        else {
            if (!Utils.isOnline())
            {
                Toast.makeText(this, getString(R.string.internet_not_available), Toast.LENGTH_LONG).show();
            }
            else {

                if (CatalogRemover.getInstance().isRemoveInProgress()) {
                    Toast.makeText(this, getString(R.string.please_wait_until_end_of_remove), Toast.LENGTH_LONG).show();
                }
                else if (CatalogLoader.getInstance().isDownloadInProgress()) {
                    Toast.makeText(this, getString(R.string.please_wait_until_end_of_download), Toast.LENGTH_LONG).show();
                }
                else if ((ImportCollection.getInstance().isImportCollectionInProgress()) && (ImportCollection.getInstance().isRestore()==false)) {
                    Toast.makeText(this, getString(R.string.please_wait_until_end_import), Toast.LENGTH_LONG).show();
                }
                else if ((ImportCollection.getInstance().isImportCollectionInProgress()) && (ImportCollection.getInstance().isRestore()==true)) {
                    Toast.makeText(this, getString(R.string.please_wait_until_end_restore), Toast.LENGTH_LONG).show();
                }
                else {
                    ResetSharedObjects.getInstance().startTask(this);
                    ResetSharedObjects.getInstance().setObserver(this);
                }
            }
        }
    }

    /**
     * Only the ARCHIVING and SHARING statuses switch the screen to the progress panel with the bar
     * hidden and a sharing message; every other status leaves the views untouched.
     */
    private void updateArchiveView(ArchiveCollection.ArchiveCollectionStatus status) {
        if (status == ArchiveCollection.ArchiveCollectionStatus.ARCHIVING
                || status == ArchiveCollection.ArchiveCollectionStatus.SHARING) {
            catalog_progressbar.setVisibility(View.GONE);
            progress_linearlayout.setVisibility(View.VISIBLE);
            share_linearlayout.setVisibility(View.GONE);
            all_users_navigation.setVisibility(View.GONE);
            tv_counter.setText(getString(R.string.sharing_collection));
        }
    }

    /**
     * Only the RESETING status switches to the progress panel with a reset message; other statuses
     * change nothing.
     */
    private void updateResetView(ResetSharedObjects.ResetSharedObjectsStatus status) {
        if (status == ResetSharedObjects.ResetSharedObjectsStatus.RESETING) {
            catalog_progressbar.setVisibility(View.GONE);
            progress_linearlayout.setVisibility(View.VISIBLE);
            share_linearlayout.setVisibility(View.GONE);
            all_users_navigation.setVisibility(View.GONE);
            tv_counter.setText(getString(R.string.reseting_shared_objects));
        }
    }

    /**
     * Shared by both list views; the action depends on the tab and on whether a user is already
     * chosen.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            if (nCurrentSelectedAllUsersTab == 1) {
                // The list is taken from the adapter so that position indexes the same rows the
                // user sees; the chosen row is stored in the static _CatalogAllUsersBean before
                // the detail activity starts.
                _CatalogAllUsersBeans = adapter_catalogs.getItems();
                _CatalogAllUsersBean = _CatalogAllUsersBeans.get(position);
                Intent actAllUsersSublevels = new Intent(getApplicationContext(),AllUsersSublevelsActivity.class);
                startActivity(actAllUsersSublevels);
            }
            else if ((nCurrentSelectedAllUsersTab == 2) && (_UserBean == null))
            {
                // Picking a user resets the sort order to 0, loads that user's rows into the
                // catalog adapter and lets updateView swap the user list for the catalog panel.
                _AllUsersSortOrder = 0;
                _UserBean = adapter_users.getItems().get(position);
                _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForEmail(_UserBean.sEmail);
                if (_CatalogAllUsersBeans!=null) {
                    adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
                } else {
                    adapter_catalogs.setItems(null);
                }
                updateView();
            }
            else if ((nCurrentSelectedAllUsersTab == 2) && (_UserBean != null)) {
                _CatalogAllUsersBeans = adapter_catalogs.getItems();
                _CatalogAllUsersBean = _CatalogAllUsersBeans.get(position);
                Intent actAllUsersSublevels = new Intent(getApplicationContext(),AllUsersSublevelsActivity.class);
                startActivity(actAllUsersSublevels);
            }
        }
    };

    /**
     * On success the panels are redrawn and both lists reloaded from local storage with the chosen
     * user cleared; on failure a toast is shown with the application context, since the activity
     * finishes right after. Both paths mark the download finished and refresh the menu.
     */
    @Override
    public void onCatalogAllUsersDownloaded(boolean bSuccess) {
        if (bSuccess) {
            updateView();
            hideFloating();

            _CatalogAllUsersBeans = CatalogAllUsersBean.fetchAllForSortOrder();
            _UserBeans = UserBean.fetchAll();
            _UserBean = null;
            if (_CatalogAllUsersBeans != null) {
                adapter_catalogs.setItems(new ArrayList<CatalogAllUsersBean>(_CatalogAllUsersBeans));
            } else {
                adapter_catalogs.setItems(null);
            }
            if (_UserBeans != null) {
                adapter_users.setItems(new ArrayList<UserBean>(_UserBeans));
            } else {
                adapter_users.setItems(null);
            }
        }
        else {
            Toast.makeText(MbcApplication.getAppContext(), R.string.all_users_download_failed, Toast.LENGTH_LONG).show();
            finish();
        }

        isDownloadFinished = true;
        updateMenuVisibility();

    }



    /**
     * Reset the finished flag and cover the tabs with the progress panel as soon as the job
     * reports its start.
     */
    @Override
    public void onCatalogAllUsersDownloadStarted() {
        isDownloadFinished= false;
        showProgressLayout();
        hideFloating();
    }

    /**
     * Only the flag changes here; the view is left as it is.
     */
    @Override
    public void onCatalogAllUsersDownloadFailed() {
        isDownloadFinished = true;
    }

    /**
     * Sets the bar to nProgress on every call and writes the "parsed of total" text only when a
     * positive total is known; a total of zero or less shows the preparing message instead.
     */
    @Override
    public void onProgress(CatalogAllUsersLoader.CatalogAllUsersStatus mStatus, int nProgress, int nNbObjectParsed, int nTotal) {


        showProgressLayout();
        hideFloating();

        catalog_progressbar.setProgress(nProgress);

        if (nTotal>0)
        {
            // Integer division groups counts into blocks of 100: with a last count of 250, a new
            // count of 299 gives 2 and 2 and keeps the old text, while 300 gives 2 and 3 and
            // rewrites it.
            if ((nLastNbObjectParsed / 100) != (nNbObjectParsed / 100))
            {
                final String str_objects = getString(R.string.objects);
                tv_counter.setText(getString(R.string.counter, nNbObjectParsed, nTotal, str_objects));
                nLastNbObjectParsed = nNbObjectParsed;
            }

        }
        else {
            tv_counter.setText(getString(R.string.prepare_data_ongoing));

        }
    }


    /**
     * Records the result, brings back the bar that updateArchiveView hid, and returns to the share
     * panel with navigation; a successful share shows the user id and starts a fresh download so
     * the catalog includes the new entries.
     */
    @Override
    public void onArchiveCollectionArchived(boolean bFinalResult) {
        isArchiveFinished = true;
        bFinalResultArchive = bFinalResult;

        catalog_progressbar.setVisibility(View.VISIBLE);
        progress_linearlayout.setVisibility(View.GONE);
        all_users_navigation.setVisibility(View.VISIBLE);
        share_linearlayout.setVisibility(View.VISIBLE);

        if (bFinalResult == false)Toast.makeText(this, R.string.archive_not_done, Toast.LENGTH_LONG).show();
        // share with all users
        else {
            Toast.makeText(this, getString(R.string.share_done,MbcApplication.getIdUser()), Toast.LENGTH_LONG).show();
            refreshData();
        }
    }

    /**
     * Marks the share as unfinished and shows its progress view from the job's current status.
     */
    @Override
    public void onArchiveCollectionStarted()
    {
        isArchiveFinished = false;
        updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }

    /**
     * The passed status and progress are not used; the view follows the status read back from the
     * job.
     */
    @Override
    public void onProgress(ArchiveCollection.ArchiveCollectionStatus mStatus, int nProgress) {
        updateArchiveView(ArchiveCollection.getInstance().getArchiveCollectionStatus());
    }
    @Override
    public void onArchiveCollectionFailed() {

    }

    /**
     * Same restore of views as after a share; a successful reset also triggers a fresh download so
     * the removed entries disappear from the lists.
     */
    @Override
    public void onResetSharedObjectsDone(boolean bFinalResult) {
        isResetFinished = true;
        bFinalResultReset = bFinalResult;

        catalog_progressbar.setVisibility(View.VISIBLE);
        progress_linearlayout.setVisibility(View.GONE);
        all_users_navigation.setVisibility(View.VISIBLE);
        share_linearlayout.setVisibility(View.VISIBLE);


        if (bFinalResult == false)Toast.makeText(this, getString(R.string.reset_shared_objects_not_done), Toast.LENGTH_LONG).show();
        else {
            Toast.makeText(this, getString(R.string.reset_shared_objects_done), Toast.LENGTH_LONG).show();
            refreshData();
        }
    }

    /**
     * Marks the reset as unfinished and shows its progress view from the job's current status.
     */
    @Override
    public void onResetSharedObjectsStarted() {
        isResetFinished = false;
        updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
    }

    /**
     * The passed status is not used; the view follows the status read back from the job.
     */
    @Override
    public void onProgress(ResetSharedObjects.ResetSharedObjectsStatus mStatus) {
        updateResetView(ResetSharedObjects.getInstance().getResetSharedObjectsStatus());
    }
    @Override
    public void onResetSharedObjectsFailed() {

    }

}
