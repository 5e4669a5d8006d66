/*
 * Runs a search over stored objects and shows the results in a list. A search word from the search
 * intent selects a word search, and an empty word selects the favorites of a catalog. A background
 * SearchTask fetches the beans and publishes them both to MbcApplication._ObjectBeans and to the
 * adapter, then sets isSearchFinished so updateView can reveal the list and the bottom bar. From
 * the bottom bar the user adds or removes the checked rows in a collection state through a second
 * background task, and row buttons open popups for notes, thumbnail zoom, favorites and a price
 * dialog that writes to collection_table. The management and view modes in force at creation are
 * remembered and put back when the user leaves by back or up.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.gui.AllObjectsActivity.AddRemoveCollectionType;
import com.calmenia.mbc.gui.adapters.AllObjectsAdapter;
import com.calmenia.mbc.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for the four bottom bar views and as the single item listener for
 * every popup it opens, so onMenuItemClick must tell all popup menus apart by item id.
 */
public class AllSearchResultActivity extends AppCompatActivity
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Intent extra keys for NoteActivity; the catalog key is also read in onCreate as the catalog
     * filter when the activity is started without a search action.
     */
    public final static String EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_CATALOG_REFERENCE";
    public final static String EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_OBJECT_REFERENCE";
    public final static String EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE = "com.calmenia.mbc.MESSAGE_NOTE_SUBLEVEL_REFERENCE";
    /**
     * Passed with the value "YES" when a result row opens ObjectDetailActivity.
     */
    public final static String EXTRA_MESSAGE_SEARCH_RESULT = "com.calmenia.mbc.MESSAGE_SEARCH_RESULT";
    private AllObjectsAdapter adapter;
    private ListView listView;
    private ProgressBar search_progressbar;
    private LinearLayout listView_linearlayout;
    private TextView textView_search_in_progress;
    private LinearLayout linearlayout_bottombar_manage_collection;
    private TextView tv_title_bottombar;
    /**
     * An empty word makes SearchTask fetch favorites instead of running a word search, and it also
     * picks the favorites title.
     */
    private String sSearchWord;
    /**
     * startSearch only starts a task when this is non-empty, unless the has_edit_param_names
     * resource is something other than "yes".
     */
    private String sSearchCatalogReference;
    private String sSearchSublevelReference;
    private ActionBar bar = null;
    /**
     * Becomes true only in SearchTask.onPostExecute or when restored from saved state; updateView
     * does nothing to the list area until it is true.
     */
    private boolean isSearchFinished;
    /**
     * Static so that an activity recreated after a configuration change can see whether a search
     * started earlier is still running, and cancel it before starting its own.
     */
    private static SearchTask searchTask;
    /**
     * View whose popup is open; onMenuItemClick reads its tag, a String[] for row popups, to know
     * which object the chosen item applies to.
     */
    private View lastPopupView = null;
    /**
     * Both modes are kept as ints so they fit in the saved instance state bundle, and they are
     * converted back with convertViewModeFromInt when leaving.
     */
    private int previousManagementMode;
    private int previousViewMode;
    /**
     * Null until onCreateOptionsMenu runs; updateView can run earlier from onResume, and
     * updateMenuVisibility ignores a null menu.
     */
    private Menu myMenu;

    /**
     * When the condition fails no task starts, isSearchFinished stays false and the progress bar
     * stays on screen. cancel(false) lets a running doInBackground finish, but AsyncTask then
     * calls onCancelled instead of onPostExecute, so an older task cannot overwrite the newer
     * results.
     */
    private void startSearch() {

        if ((sSearchCatalogReference.length() != 0) || (!getString(R.string.has_edit_param_names).equals("yes"))) {
            if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
                searchTask.cancel(false);
            // The task is given the query and action bar as they are now; later changes to the
            // activity fields do not reach a task already created.
            searchTask = new SearchTask(sSearchWord, sSearchCatalogReference, sSearchSublevelReference, bar);
            searchTask.execute();
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Captured before the saved state or any menu choice can change the shared modes, so back
        // and up return the user to the modes they came from.
        previousManagementMode = MbcApplication.convertViewModeToInt(MbcApplication._CurrentManagementMode);
        previousViewMode = MbcApplication.convertViewModeToInt(MbcApplication.getCurrentViewMode());
        // Default query: an empty word and empty filters, which later mean a favorites search over
        // all catalogs.
        sSearchWord = "";
        sSearchCatalogReference = "";
        sSearchSublevelReference = "";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search_result);

        Intent intent = getIntent();
        // A search started from the system search dialog carries the word in SearchManager.QUERY
        // and optional filters in the APP_DATA bundle under CATALOG_REFERENCE and
        // SUBLEVEL_REFERENCE.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            sSearchWord = intent.getStringExtra(SearchManager.QUERY);
            Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                sSearchCatalogReference = appData.getString("CATALOG_REFERENCE"); // Set catalog filter
                sSearchSublevelReference = appData.getString("SUBLEVEL_REFERENCE"); // Set sublevel filter

                // With a catalog filter, initArraysByString is given that reference before the
                // search runs, so the per-parameter arrays read later in managePrice are set for
                // it.
                if (sSearchCatalogReference.length() > 0)
                    MbcApplication.initArraysByString(sSearchCatalogReference);

            }
        }
        else {
            // Get parameters from intent
            sSearchCatalogReference = getIntent().getStringExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE);
            // A direct launch has no word, so SearchTask fetches the favorites of the given
            // catalog.
            sSearchSublevelReference = "";
            sSearchWord = "";
        }

        // Placeholder title; SearchTask.onPostExecute replaces it on the action bar with the
        // result count or the favorites title.
        setTitle(getString(R.string.searching));

        bar = getSupportActionBar();

        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            bar.setElevation(2F);
        }

        adapter = new AllObjectsAdapter(this);
        adapter.setDisplayNameWithReferences(true);

        search_progressbar = (ProgressBar) findViewById(R.id.search_progressbar);
        listView_linearlayout = (LinearLayout) findViewById(R.id.listView_linearlayout);

        listView = (ListView) findViewById(R.id.androidlist1);
        textView_search_in_progress = (TextView) findViewById(R.id.textview_search_in_progress);
        linearlayout_bottombar_manage_collection = (LinearLayout) findViewById(R.id.linearlayout_bottombar_manage_collection);

        ImageView imageview_plus = (ImageView) findViewById(R.id.img_bottombar_plus);
        ImageView imageview_minus = (ImageView) findViewById(R.id.img_bottombar_minus);
        ImageView imageview_checkbox = (ImageView) findViewById(R.id.img_bottombar_checkbox);
        tv_title_bottombar = (TextView) findViewById(R.id.tv_title_bottombar);
        imageview_plus.setOnClickListener(this);
        imageview_minus.setOnClickListener(this);
        imageview_checkbox.setOnClickListener(this);
        tv_title_bottombar.setOnClickListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        // The flag is only kept when the shared result list still exists; if the process was
        // recreated and _ObjectBeans is null, the flag becomes false and a new search runs below.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            isSearchFinished = savedInstanceState.getBoolean("isSearchFinished")
                    && (MbcApplication._ObjectBeans != null);
            previousManagementMode = savedInstanceState.getInt("previousManagementMode");
            previousViewMode = savedInstanceState.getInt("previousViewMode");
        }

        // Only a finished search reuses the shared result list. In every other case a new search
        // starts, and a task still running for an earlier instance is cancelled.
        if (isSearchFinished) {

            search_progressbar.setVisibility(View.GONE);
            listView_linearlayout.setVisibility(View.VISIBLE);

            // The adapter gets its own ArrayList holding the same bean objects, so list changes in
            // the adapter do not resize the shared list, while edits to a bean are seen through
            // both lists.
            adapter.setItems(new ArrayList<ObjectBean>(MbcApplication._ObjectBeans));
        }
        else {
            startSearch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes rows and the bottom bar when returning from a detail or note screen, which may
        // have changed the shared modes or the beans.
        updateView();
    }

    /**
     * The bottom bar is hidden in CATALOGS mode or when the collection label resource is empty;
     * otherwise its title names the current management mode. Before the search finishes only the
     * menu is refreshed.
     */
    private void updateView() {

        if (isSearchFinished) {
            search_progressbar.setVisibility(View.GONE);
            textView_search_in_progress.setVisibility(View.GONE);
            listView_linearlayout.setVisibility(View.VISIBLE);

            if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.CATALOGS ||
                    getString(R.string.change_mode_choice_collection).length() == 0) {
                linearlayout_bottombar_manage_collection.setVisibility(View.GONE);
            }
            else {
                linearlayout_bottombar_manage_collection.setVisibility(View.VISIBLE);
                if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.COLLECTION)
                    tv_title_bottombar.setText(getString(R.string.change_mode_choice_collection));
                else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_BUY)
                    tv_title_bottombar.setText(getString(R.string.change_mode_choice_to_buy));
                else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_SOLD)
                    tv_title_bottombar.setText(getString(R.string.change_mode_choice_to_sold));
                else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_EXCHANGE)
                    tv_title_bottombar.setText(getString(R.string.change_mode_choice_to_exchange));
            }

            adapter.notifyDataSetChanged();
        }

        // Runs whether or not the search has finished, so the catalog and list toggles match the
        // mode at all times.
        updateMenuVisibility(myMenu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Restore previous viewmode and managementmode when going back
        MbcApplication.setManagementMode(MbcApplication.convertViewModeFromInt(previousManagementMode));
        MbcApplication.setCurrentViewMode(MbcApplication.convertViewModeFromInt(previousViewMode));

        // The modes are restored before finish so the previous screen resumes with them.
        finish(); // Return to previous activity

        return true;
    }

    @Override
    public void onBackPressed() {

        // Restore previous viewmode and managementmode when going back
        MbcApplication.setManagementMode(MbcApplication.convertViewModeFromInt(previousManagementMode));
        MbcApplication.setCurrentViewMode(MbcApplication.convertViewModeFromInt(previousViewMode));
        // Restores the same modes as onSupportNavigateUp, then lets the default back handling
        // close the activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference also stops it from holding on to the inner task, which in
        // turn refers to this destroyed activity.
        super.onDestroy();
        // A running task is cancelled so it does not outlive this activity; a recreated activity
        // starts its own.
        if (searchTask != null) {
            if (searchTask.getStatus() == AsyncTask.Status.RUNNING)
                searchTask.cancel(false);
            searchTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_search_result_actions, menu);

        // Kept so that updateView can change item visibility after a mode change without waiting
        // for the menu to be recreated.
        myMenu = menu;

        updateMenuVisibility(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The catalog and list items act as a pair: in CATALOGS mode only the catalog item is shown,
     * in the other modes only the list item, and both are hidden when the app has no collection
     * label.
     */
    private void updateMenuVisibility(Menu menu) {
        if (menu != null) {

            MenuItem menuItem_Catalog = myMenu.findItem(R.id.menu_modeview_catalog_id);
            MenuItem menuItem_List = myMenu.findItem(R.id.menu_list_id);

            // do not show option if there is no collection management
            if (getString(R.string.change_mode_choice_collection).length() == 0) {
                menuItem_List.setVisible(false);
                menuItem_Catalog.setVisible(false);
            } else {
                if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.CATALOGS) {
                    menuItem_List.setVisible(false);
                    menuItem_Catalog.setVisible(true);
                } else {
                    menuItem_List.setVisible(true);
                    menuItem_Catalog.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Both items toggle the same state. From COLLECTION, for example, COLLECTION is stored as
        // the last mode and CATALOGS is set; the next tap reads the last mode and puts COLLECTION
        // back.
        if ((id == R.id.menu_modeview_catalog_id) ||
                (id == R.id.menu_list_id)) {
            if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.CATALOGS) {
                MbcApplication.setManagementMode(MbcApplication.getLastManagementMode());
            }
            else {
                MbcApplication.setLastManagementMode(MbcApplication.getManagementMode());
                MbcApplication.setManagementMode(MbcApplication.ViewMode.CATALOGS);
            }
            updateView();
        }

        // Every id, including home, is still passed to the default handling, which routes up
        // navigation to onSupportNavigateUp.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles clicks on the bottom bar buttons and title.
     *
     * @param v the clicked view
     */
    @Override
    public void onClick(View v) {

        // Dispatches by view id; each bottom bar view opens its own popup or applies its action
        // directly.
        int id = v.getId();
        if (id == R.id.img_bottombar_plus) {
            manage_plus(v);
        }
        else if (id == R.id.img_bottombar_minus) {
            manage_minus(v);
        }
        else if (id == R.id.img_bottombar_checkbox) {
            manage_checkbox(v);
        }
        else if (id == R.id.tv_title_bottombar) {
            manage_change_managementmode(v);
        }

    }

    /**
     * The view tag holds an object reference. Each matching bean flips between "Y" and an empty
     * string, and a null flag counts as not favorite and becomes "Y". The loop does not stop at
     * the first match, so every bean with that reference is toggled and persisted.
     */
    public void manageFavorites(View v)
    {
        String sReference = v.getTag().toString();
        for (ObjectBean objectbean : adapter.getItems()) {
            if (objectbean.reference.equals(sReference)) {
                if (objectbean.isObjectFavorite != null) {
                    if (objectbean.isObjectFavorite.equals("Y"))
                        objectbean.isObjectFavorite = "";
                    else
                        objectbean.isObjectFavorite = "Y";
                } else {
                    objectbean.isObjectFavorite = "Y";
                }
                objectbean.persist();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The tag is an Object[]: element 0 is the object reference and elements 1 to 4 are parsed as
     * ints for the dialog sentence in the three price modes, so it must then hold at least five
     * entries. An empty array does nothing.
     */
    public void managePrice(View vButtonUnit) {
        Object[] o = (Object[]) vButtonUnit.getTag();
        if (o.length == 0)
            return;

        String sObjectReference = o[0].toString();

        // Find object concerned by button click.
        for (final ObjectBean obj : adapter.getItems()) {
            if (obj.reference.equals(sObjectReference)) {

                // In modes other than the three price modes the price stays 0 and the sentence
                // stays empty, and validating writes nothing.
                double price = 0;
                String sChangePriceTitle = "";
                if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.COLLECTION) {
                    price = obj.collection.collection_price;
                    sChangePriceTitle = MbcApplication.createSummaryText(getApplicationContext(), R.string.sentence_change_collection_price, Integer.parseInt(o[1].toString()), Integer.parseInt(o[2].toString()), Integer.parseInt(o[3].toString()), Integer.parseInt(o[4].toString()));
                } else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_BUY) {
                    price = obj.collection.to_buy_price;
                    sChangePriceTitle = MbcApplication.createSummaryText(getApplicationContext(), R.string.sentence_change_to_buy_price, Integer.parseInt(o[1].toString()), Integer.parseInt(o[2].toString()), Integer.parseInt(o[3].toString()), Integer.parseInt(o[4].toString()));
                } else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_SOLD) {
                    price = obj.collection.to_sold_price;
                    sChangePriceTitle = MbcApplication.createSummaryText(getApplicationContext(), R.string.sentence_change_to_sold_price, Integer.parseInt(o[1].toString()), Integer.parseInt(o[2].toString()), Integer.parseInt(o[3].toString()), Integer.parseInt(o[4].toString()));
                }
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.alert_dialog_change_price, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setIcon(R.drawable.ic_price);
                alertDialogBuilder.setTitle(obj.name);
                alertDialogBuilder.setView(promptsView);

                ((TextView) promptsView.findViewById(R.id.tv_unit)).setText(MbcApplication.arrays_prices_units[0]);
                ((TextView) promptsView.findViewById(R.id.tv_title_change_price)).setText(sChangePriceTitle);

                // The ten bean parameters are indexed 0 to 9 in the same order as the
                // arrays_type_param, arrays_unit_param and arrays_param entries they are checked
                // against.
                String[] params = new String[]{obj.param_01, obj.param_02, obj.param_03, obj.param_04, obj.param_05, obj.param_06, obj.param_07, obj.param_08, obj.param_09, obj.param_10};

                LinearLayout linearlayout1 = ((LinearLayout) promptsView.findViewById(R.id.layout_price_1));
                LinearLayout linearlayout2 = ((LinearLayout) promptsView.findViewById(R.id.layout_price_2));
                LinearLayout linearlayout3 = ((LinearLayout) promptsView.findViewById(R.id.layout_price_3));
                linearlayout1.setVisibility(View.GONE);
                linearlayout2.setVisibility(View.GONE);
                linearlayout3.setVisibility(View.GONE);

                // i counts PRICE parameters, so the first three of them map to the three rows; a
                // PRICE parameter with an empty value still uses its slot and leaves its row
                // hidden. Example: if parameters 2 and 5 are PRICE and 2 is empty, row 1 stays
                // hidden and parameter 5 fills row 2. A fourth PRICE parameter is never shown.
                int i = 0;
                for (int j = 0; j <= 9; j++) {
                    if (MbcApplication.arrays_type_param[j].equals("PRICE")) {

                        String sUnit = MbcApplication.arrays_unit_param[j];
                        String sTitle = getString(R.string.type_price) + " " + MbcApplication.arrays_param[j];
                        String sValue = params[j];

                        if (i == 0 && sValue.length() > 0) {
                            TextView tvTitle = ((TextView) promptsView.findViewById(R.id.tv_title_price_1));
                            TextView tvValue = ((TextView) promptsView.findViewById(R.id.tv_price_1));
                            tvTitle.setText(sTitle);
                            tvValue.setText(Utils.ReformatPrice(sValue, sUnit));
                            linearlayout1.setVisibility(View.VISIBLE);
                        }
                        if (i == 1 && sValue.length() > 0) {
                            TextView tvTitle = ((TextView) promptsView.findViewById(R.id.tv_title_price_2));
                            TextView tvValue = ((TextView) promptsView.findViewById(R.id.tv_price_2));
                            tvTitle.setText(sTitle);
                            tvValue.setText(Utils.ReformatPrice(sValue, sUnit));
                            linearlayout2.setVisibility(View.VISIBLE);
                        }
                        if (i == 2 && sValue.length() > 0) {
                            TextView tvTitle = ((TextView) promptsView.findViewById(R.id.tv_title_price_3));
                            TextView tvValue = ((TextView) promptsView.findViewById(R.id.tv_price_3));
                            tvTitle.setText(sTitle);
                            tvValue.setText(Utils.ReformatPrice(sValue, sUnit));
                            linearlayout3.setVisibility(View.VISIBLE);
                        }
                        i++;
                    }
                }

                final EditText edt_change_price = (EditText) promptsView.findViewById(R.id.edt_change_price);
                // The format follows the default locale, so 12.5 shows as "12.50" or "12,50"; this
                // is why the validate handler turns commas into dots before parsing.
                edt_change_price.setText(String.format("%.2f", price));

                alertDialogBuilder.setPositiveButton(R.string.menu_validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each branch updates the in-memory bean and the collection_table row for
                        // that object reference, in the column of the current management mode.
                        SQLiteDatabase db = MbcApplication._db.getWritableDatabase();
                        ContentValues values = new ContentValues();

                        // An empty or non-numeric entry is stored as 0, as on the detail screen.
                        double dblEditTextPrice;
                        try {
                            // Example: "3,5" becomes "3.5" and parses to 3.5.
                            dblEditTextPrice = Double.parseDouble(edt_change_price.getText().toString().replace(",", "."));
                        } catch (NumberFormatException e) {
                            dblEditTextPrice = 0;
                        }
                        if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.COLLECTION) {
                            obj.collection.collection_price = dblEditTextPrice;

                            values.put("collection_price", obj.collection.collection_price);

                            db.update("collection_table", values, " collection_object_reference=?", new String[]{sObjectReference});

                        } else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_BUY) {
                            obj.collection.to_buy_price = dblEditTextPrice;
                            values.put("to_buy_price", obj.collection.to_buy_price);

                            db.update("collection_table", values, " collection_object_reference=?", new String[]{sObjectReference});

                        } else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_SOLD) {

                            obj.collection.to_sold_price = dblEditTextPrice;
                            values.put("to_sold_price", obj.collection.to_sold_price);

                            db.update("collection_table", values, " collection_object_reference=?", new String[]{sObjectReference});
                        }

                        // Redraws rows so the new price shows without searching again.
                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });


                final AlertDialog alert = alertDialogBuilder.create();

                // Asks for the soft keyboard once the dialog is shown, since the price field is
                // meant to be edited at once.
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edt_change_price, InputMethodManager.SHOW_IMPLICIT);
                    }
                });


                // Enter presses the validate button; returning false leaves the key event to its
                // default handling.
                edt_change_price.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                        }
                        return false;
                    }
                });

                alert.show();
            }

        }
    }

    /**
     * The row tag is a String[]: [0] catalog reference, [1] sublevel reference, [2] object
     * reference, [3] note flag "YES" or "NO", [4] note id. The popup is trimmed to fit the zoom
     * level and whether a note exists.
     */
    public void manageNote(View view) {

        PopupMenu popup = new PopupMenu(this, view);
        // This activity implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);

        lastPopupView = view;

        popup.getMenuInflater().inflate(R.menu.all_objects_popup, popup.getMenu());

        // Hide Zoom- at minimum zoom, Zoom+ at maximum zoom
        if (MbcApplication._CurrentZoomThumbnail == 1) {
            popup.getMenu().removeItem(R.id.menu_zoom_minus_id);
        }
        else if (MbcApplication._CurrentZoomThumbnail == 7) {
            popup.getMenu().removeItem(R.id.menu_zoom_plus_id);
        }

        // Hide modify, duplication, move and remove object.
        popup.getMenu().removeItem(R.id.menu_modify_object_id);
        popup.getMenu().removeItem(R.id.menu_duplicate_object_id);
        popup.getMenu().removeItem(R.id.menu_move_object_id);
        popup.getMenu().removeItem(R.id.menu_remove_object_id);

        // Get tags into array String
        String[] tags = (String[]) lastPopupView.getTag();
        // A flag other than "YES" or "NO" leaves the menu as inflated.
        String bNote = tags[3];

        // If there is no note for this object, hide "remove note"
        if (bNote.equals("NO")) {
            popup.getMenu().removeItem(R.id.menu_remove_note_id);
        }
        else if (bNote.equals("YES")) {
            // With an existing note, the first menu item gets the modify-note title instead of its
            // inflated one.
            popup.getMenu().getItem(0).setTitle(R.string.menu_modify_note);
        }

        popup.show();

    }


    /**
     * The shared handler for the row, mode, plus, minus and checkbox popups; it returns false in
     * every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.menu_add_note_id) {

            if (lastPopupView != null) {
                // NoteActivity receives the three references from the tag of the row whose popup
                // was opened.
                Intent intent = new Intent(this, NoteActivity.class);

                String[] tags = (String[]) lastPopupView.getTag();
                String _note_catalog_reference = tags[0];
                String _note_sublevel_reference = tags[1];
                String _note_object_reference = tags[2];

                intent.putExtra(EXTRA_MESSAGE_NOTE_CATALOG_REFERENCE, _note_catalog_reference);
                intent.putExtra(EXTRA_MESSAGE_NOTE_SUBLEVEL_REFERENCE, _note_sublevel_reference);
                intent.putExtra(EXTRA_MESSAGE_NOTE_OBJECT_REFERENCE, _note_object_reference);
                startActivity(intent);
            }
        }
        else if (id == R.id.menu_remove_note_id) {

            if (lastPopupView != null) {
                // Get tags into array String
                String[] tags = (String[]) lastPopupView.getTag();
                // The note id is parsed from tag slot 4 and the deletion uses the current view
                // mode.
                String id_note = tags[4];
                NoteBean.deleteNoteFromId(Long.valueOf(id_note), MbcApplication._CurrentViewMode);
                adapter.notifyDataSetChanged();
            }

        }
        else if (id == R.id.menu_zoom_plus_id) {
            // The zoom level is shared in MbcApplication; redrawing lets the adapter draw
            // thumbnails at the new size.
            MbcApplication.ZoomThumbnailPlus();
            adapter.notifyDataSetChanged();
        }
        else if (id == R.id.menu_zoom_minus_id) {
            MbcApplication.ZoomThumbnailMinus();
            adapter.notifyDataSetChanged();
        }
        else if (id == R.id.menu_change_collection_id) {
            // Each mode choice sets the shared mode, and updateView then retitles the bottom bar
            // and refreshes the menu.
            MbcApplication.setManagementMode(MbcApplication.ViewMode.COLLECTION);
            updateView();
        }
        else if (id == R.id.menu_change_to_buy_id) {
            MbcApplication.setManagementMode(MbcApplication.ViewMode.TO_BUY);
            updateView();
        }
        else if (id == R.id.menu_change_to_sold_id) {
            MbcApplication.setManagementMode(MbcApplication.ViewMode.TO_SOLD);
            updateView();
        }
        else if (id == R.id.menu_change_to_exchange_id) {
            MbcApplication.setManagementMode(MbcApplication.ViewMode.TO_EXCHANGE);
            updateView();
        }
        else if (id == R.id.menu_add_object_1_id) {
            // The plus and minus entries map one to one onto the AddRemoveCollectionType values
            // passed to the update task.
            addOrRemoveObjects(AddRemoveCollectionType.ADD_TYPE_1);
        }
        else if (id == R.id.menu_add_object_2_id) {
            addOrRemoveObjects(AddRemoveCollectionType.ADD_TYPE_2);
        }
        else if (id == R.id.menu_add_object_3_id) {
            addOrRemoveObjects(AddRemoveCollectionType.ADD_TYPE_3);
        }
        else if (id == R.id.menu_add_object_4_id) {
            addOrRemoveObjects(AddRemoveCollectionType.ADD_TYPE_4);
        }
        else if (id == R.id.menu_remove_object_1_id) {
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_TYPE_1);
        }
        else if (id == R.id.menu_remove_object_2_id) {
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_TYPE_2);
        }
        else if (id == R.id.menu_remove_object_3_id) {
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_TYPE_3);
        }
        else if (id == R.id.menu_remove_object_4_id) {
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_TYPE_4);
        }
        else if (id == R.id.menu_remove_all_object_id) {
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_ALL_TYPE);
        }
        else if (id == R.id.menu_select_all_id) {
            // Select all and unselect all set every checkbox in the list to one value.
            selectCheckbox(true);
        }
        else if (id == R.id.menu_unselect_all_id) {
            selectCheckbox(false);
        }

        return false;
    }

    /**
     * Fills the adapter's checked array with b and hands it back. Example: three rows and b true
     * give {true, true, true}.
     */
    private void selectCheckbox(boolean b) {
        boolean[] selected = getCheckedItems();
        Arrays.fill(selected, b);
        setCheckedItems(selected);
    }

    /**
     * Each mode entry is removed when its label resource is empty, so only the modes the app names
     * are offered.
     */
    private void manage_change_managementmode(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        // This activity implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);

        popup.getMenuInflater().inflate(R.menu.all_objects_bottombar_change_viewmode, popup.getMenu());


        if (getString(R.string.change_mode_choice_collection).equals(""))
            popup.getMenu().removeItem(R.id.menu_change_collection_id);

        if (getString(R.string.change_mode_choice_to_buy).equals(""))
            popup.getMenu().removeItem(R.id.menu_change_to_buy_id);

        if (getString(R.string.change_mode_choice_to_exchange).equals(""))
            popup.getMenu().removeItem(R.id.menu_change_to_exchange_id);

        if (getString(R.string.change_mode_choice_to_sold).equals(""))
            popup.getMenu().removeItem(R.id.menu_change_to_sold_id);

        popup.show();


    }

    /**
     * When the first price name is empty there is no choice to make, and ADD_TYPE_1 is applied at
     * once. Otherwise entry 1 is always offered and entries 2 to 4 appear only when their price
     * name is set, each titled with the menu_add_object format.
     */
    private void manage_plus(View v) {

        if (!MbcApplication.arrays_prices_names[0].equals("")) {

            PopupMenu popup = new PopupMenu(this, v);
            // This activity implements OnMenuItemClickListener
            popup.setOnMenuItemClickListener(this);

            // Save last popup view to work with this
            lastPopupView = v;

            popup.getMenuInflater().inflate(R.menu.all_objects_bottombar_plus, popup.getMenu());

            popup.getMenu().findItem(R.id.menu_add_object_1_id).setTitle(getString(R.string.menu_add_object, MbcApplication.arrays_prices_names[0]));

            if (MbcApplication.arrays_prices_names[1].equals(""))
                popup.getMenu().removeItem(R.id.menu_add_object_2_id);
            else
                popup.getMenu().findItem(R.id.menu_add_object_2_id).setTitle(getString(R.string.menu_add_object, MbcApplication.arrays_prices_names[1]));

            if (MbcApplication.arrays_prices_names[2].equals(""))
                popup.getMenu().removeItem(R.id.menu_add_object_3_id);
            else
                popup.getMenu().findItem(R.id.menu_add_object_3_id).setTitle(getString(R.string.menu_add_object, MbcApplication.arrays_prices_names[2]));

            if (MbcApplication.arrays_prices_names[3].equals(""))
                popup.getMenu().removeItem(R.id.menu_add_object_4_id);
            else
                popup.getMenu().findItem(R.id.menu_add_object_4_id).setTitle(getString(R.string.menu_add_object, MbcApplication.arrays_prices_names[3]));

            popup.show();
        }
        else
            addOrRemoveObjects(AddRemoveCollectionType.ADD_TYPE_1);

    }

    /**
     * Mirrors manage_plus for removal: REMOVE_TYPE_1 is applied directly without a first price
     * name, and otherwise named entries 1 to 4 are offered.
     */
    private void manage_minus(View v) {

        if (!MbcApplication.arrays_prices_names[0].equals("")) {

            PopupMenu popup = new PopupMenu(this, v);
            // This activity implements OnMenuItemClickListener
            popup.setOnMenuItemClickListener(this);

            // Save last popup view to work with this
            lastPopupView = v;

            popup.getMenuInflater().inflate(R.menu.all_objects_bottombar_minus, popup.getMenu());

            popup.getMenu().findItem(R.id.menu_remove_object_1_id).setTitle(getString(R.string.menu_remove_object, MbcApplication.arrays_prices_names[0]));

            if (MbcApplication.arrays_prices_names[1].equals(""))
                popup.getMenu().removeItem(R.id.menu_remove_object_2_id);
            else
                popup.getMenu().findItem(R.id.menu_remove_object_2_id).setTitle(getString(R.string.menu_remove_object, MbcApplication.arrays_prices_names[1]));

            if (MbcApplication.arrays_prices_names[2].equals(""))
                popup.getMenu().removeItem(R.id.menu_remove_object_3_id);
            else
                popup.getMenu().findItem(R.id.menu_remove_object_3_id).setTitle(getString(R.string.menu_remove_object, MbcApplication.arrays_prices_names[2]));

            if (MbcApplication.arrays_prices_names[3].equals(""))
                popup.getMenu().removeItem(R.id.menu_remove_object_4_id);
            else
                popup.getMenu().findItem(R.id.menu_remove_object_4_id).setTitle(getString(R.string.menu_remove_object, MbcApplication.arrays_prices_names[3]));

            popup.show();
        }
        else
            addOrRemoveObjects(AddRemoveCollectionType.REMOVE_TYPE_1);

    }

    /**
     * Offers select all and unselect all, which onMenuItemClick handles through selectCheckbox.
     */
    private void manage_checkbox(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        // This activity implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);

        popup.getMenuInflater().inflate(R.menu.all_objects_bottombar_checkbox, popup.getMenu());

        popup.show();

    }

    /**
     * Needs at least one checked row; with none, a toast warns and nothing changes. Example:
     * checked {false, true} makes the task act on row 1 only.
     */
    private void addOrRemoveObjects(AddRemoveCollectionType type) {
        boolean hasSelectedItem = false;

        // Check if an object has been checked
        boolean[] checkedItems = getCheckedItems();
        for (boolean bSelected : checkedItems) {
            if (bSelected) {
                hasSelectedItem = true;
                break;
            }
        }

        if (!hasSelectedItem) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.warning_no_object_selected), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Remove/Add objects to collection
            new ManageCollectionInSearchUpdateTask(adapter, checkedItems, type).execute();

            // Runs before the background task ends; the rows show the new collection states once
            // the task's onPostExecute sets the items again.
            updateView();
        }

    }

    /**
     * Delegates to the adapter, whose array index i matches row i.
     */
    public void setCheckedItems(boolean[] selected) {
        if (adapter != null) {
            adapter.setCheckedItems(selected);
        }
    }

    /**
     * Returns null only when the adapter has not been created yet.
     */
    public boolean[] getCheckedItems() {
        if (adapter != null) {
            return adapter.getCheckedItems();
        }
        return null;
    }

    /**
     * The clicked position indexes MbcApplication._ObjectBeans, which SearchTask filled from the
     * same bean list and order as the adapter. The bean is handed to ObjectDetailActivity through
     * the static _ObjectBean, and the extra marks a launch from search results.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Set the selected item reference to this public static object
            MbcApplication._ObjectBean = MbcApplication._ObjectBeans.get(position);

            Intent intent = new Intent(getApplication(), ObjectDetailActivity.class);

            intent.putExtra(EXTRA_MESSAGE_SEARCH_RESULT, "YES");
            startActivity(intent);
        }
    };



    /**
     * An inner class, so onPostExecute writes straight into this activity's adapter, list view and
     * isSearchFinished; its own fields hold the query given at construction.
     */
    class SearchTask extends AsyncTask<Void, Void, List<ObjectBean>> {

        private ActionBar bar = null;
        private String sSearchWord = "";
        private String sSearchCatalogReference = "";
        private String sSearchSublevelReference = "";

        public SearchTask(String _sSearchWord, String _sSearchCatalogReference, String _sSearchSublevelReference, ActionBar _bar){
            sSearchWord = _sSearchWord;
            sSearchCatalogReference = _sSearchCatalogReference;
            sSearchSublevelReference = _sSearchSublevelReference;
            bar = _bar;
        }

        @Override
        protected List<ObjectBean> doInBackground(Void... voids) {
            try {
                List<ObjectBean> beans;
                if (sSearchWord.equals("")) {
                    beans = ObjectBean.fetchSearchAllFavorites(sSearchCatalogReference);
                }
                else {
                    beans = ObjectBean.fetchSearchResult(sSearchWord, sSearchCatalogReference, sSearchSublevelReference);
                }
                return beans;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ObjectBean> beans) {
            super.onPostExecute(beans);

            // On a failed search, the adapter and MbcApplication._ObjectBeans are both emptied.
            if (beans == null) {
                beans = new ArrayList<>();
            }
            // Runs on the UI thread. Both the shared list and the adapter get their own copy of
            // the result, holding the same bean objects.
            MbcApplication._ObjectBeans = new ArrayList<>(beans);

            // Records the word this result set belongs to in the shared application state.
            MbcApplication._sLastResearchedWord = sSearchWord;
            adapter.setItems(new ArrayList<ObjectBean>(beans));

            isSearchFinished = true;

            // Example: three results for "car" give "3 " + the objects string + " : car"; one
            // result uses the singular string; none gives the no_object text and hides the list.
            String sResult = getString(R.string.no_object) + " : " + sSearchWord;
            if (adapter.getCount() == 1) {
                sResult = adapter.getCount() + " " + getString(R.string.object) + " : " + sSearchWord;
            } else if (adapter.getCount() > 1) {
                sResult = adapter.getCount() + " " + getString(R.string.objects) + " : " + sSearchWord;
            }
            else {
                listView.setVisibility(View.GONE);
            }

            // Update title when research is finished.
            String sTitle = sSearchWord.equals("") ? getString(R.string.my_favorite_objects) : sResult;
            bar.setTitle(sTitle);

            // With isSearchFinished now true, updateView hides the progress views and shows the
            // list and bottom bar.
            updateView();
        }
    }

    /**
     * Applies one add or remove action to every checked row in the background, then reloads the
     * adapter with the same selection.
     */
    class ManageCollectionInSearchUpdateTask extends AsyncTask<Void, Void, ArrayList<ObjectBean>> {

        private boolean[] checkedItems;
        private ArrayList<ObjectBean> items;
        private AddRemoveCollectionType type;

        public ManageCollectionInSearchUpdateTask(AllObjectsAdapter _adapter, boolean[] _checkedItems, AddRemoveCollectionType _type) {
            checkedItems = _checkedItems;
            // Holds the list the adapter returns; checkedItems[i] refers to items.get(i), so both
            // must have the same length and order.
            items = _adapter.getItems();
            type = _type;
        }

        @Override
        protected ArrayList<ObjectBean> doInBackground(Void... voids) {

            SQLiteDatabase db = MbcApplication._db.getWritableDatabase();

            // All bean updates happen inside one transaction on the writable database and are
            // committed together by setTransactionSuccessful followed by endTransaction.
            db.beginTransaction();
            for (int i = 0; i < checkedItems.length; i++) {

                if (checkedItems[i]) {
                    // Exactly one branch matches the type for each checked row.
                    if (type == AddRemoveCollectionType.ADD_TYPE_1)
                        items.get(i).addCollectionState1();

                    else if (type == AddRemoveCollectionType.ADD_TYPE_2)
                        items.get(i).addCollectionState2();

                    else if (type == AddRemoveCollectionType.ADD_TYPE_3)
                        items.get(i).addCollectionState3();

                    else if (type == AddRemoveCollectionType.ADD_TYPE_4)
                        items.get(i).addCollectionState4();

                    else if (type == AddRemoveCollectionType.REMOVE_TYPE_1)
                        items.get(i).removeCollectionState1();

                    else if (type == AddRemoveCollectionType.REMOVE_TYPE_2)
                        items.get(i).removeCollectionState2();

                    else if (type == AddRemoveCollectionType.REMOVE_TYPE_3)
                        items.get(i).removeCollectionState3();

                    else if (type == AddRemoveCollectionType.REMOVE_TYPE_4)
                        items.get(i).removeCollectionState4();

                    else if (type == AddRemoveCollectionType.REMOVE_ALL_TYPE)
                        items.get(i).removeAllCollection();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ObjectBean> objectBeans) {
            super.onPostExecute(objectBeans);
            // Passing checkedItems back keeps the same rows checked after the refresh, so further
            // actions can be applied to the same selection.
            adapter.setItems(objectBeans, checkedItems);
        }
    }

    /**
     * Only the finished flag and the two modes are saved; the results themselves stay in
     * MbcApplication._ObjectBeans, and onCreate checks that list before trusting the flag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save search state and previous modes
        outState.putBoolean("isSearchFinished", isSearchFinished);
        outState.putInt("previousManagementMode", previousManagementMode);
        outState.putInt("previousViewMode", previousViewMode);
    }
}
