/*
 * Lists the catalogs held in MbcApplication._CatalogBeans so the user can pick where a sublevel
 * moves, then runs the move through the shared ElementModifier singleton. The source catalog
 * reference and the sublevel reference and name arrive as intent extras. Tapping a row starts a
 * MOVE_SUBLEVEL task and swaps the list for a progress bar; the task's done or failed callback
 * closes the screen. On each resume, updateView picks between list and progress bar from the
 * singleton's state.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.adapters.CatalogSelectorAdapter;
import com.calmenia.mbc.task.elementMofifier.ElementModifier;

public class CatalogSelectorActivity extends AppCompatActivity implements ElementModifier.ElementModifierObservable {
    private CatalogSelectorAdapter adapter;
    private LinearLayout ll_catalog_selector;
    private ProgressBar pb_move_sublevel;
    /**
     * These intent extras describe the sublevel being moved and the catalog it currently belongs
     * to; the click listener reads them.
     */
    private String sCatalogRef;
    private String sSublevelRef;
    private String sSublevelName;

    //---- Activity creation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_selector);

        Intent intent = getIntent();
        sCatalogRef = intent.getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF");
        sSublevelRef = intent.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF");
        sSublevelName = intent.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME");

        ll_catalog_selector = findViewById(R.id.ll_catalog_selector);
        pb_move_sublevel = findViewById(R.id.pb_move_sublevel);

        setTitle(getString(R.string.move_sublevel, sSublevelName));

        // The ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setElevation(2);
        }

        // Subtitle
        if (null != actionBar) {
            actionBar.setSubtitle(R.string.move_existing_sublevel_subtitle);
        }

        // Creates a custom adapter
        adapter = new CatalogSelectorAdapter(this);

        //~ Creation of the ListView for the catalog
        ListView ll_catalog = findViewById(android.R.id.list);
        ll_catalog.setAdapter(adapter);
        // The listener is a field initialized at construction, so it already exists when onCreate
        // attaches it.
        ll_catalog.setOnItemClickListener(listener);

        // Get list of catalogs

        adapter.setItems(MbcApplication._CatalogBeans);
    }

    //---- What to do on activity resume
    @Override
    protected void onResume() {

        // Runs before super.onResume, so the list or the progress bar is chosen from the current
        // task state each time the screen returns.
        updateView();

        super.onResume();
    }

    private void updateView() {
        // While a modification runs, for example after recreation, the progress bar replaces the
        // list and this instance takes over the callbacks. Otherwise the adapter is rebuilt from
        // the current shared catalog list.
        if (!ElementModifier.getInstance().isModificationInProgress()) {
            ll_catalog_selector.setVisibility(View.VISIBLE);
            pb_move_sublevel.setVisibility(View.GONE);

            // Creates a custom adapter
            adapter = new CatalogSelectorAdapter(this);

            //~ Creation of the ListView for the catalog
            ListView ll_catalog = findViewById(android.R.id.list);
            ll_catalog.setAdapter(adapter);
            ll_catalog.setOnItemClickListener(listener);

            // Get list of catalogs
            adapter.setItems(MbcApplication._CatalogBeans);
        } else {
            ElementModifier.getInstance().setObserver(this);
            ll_catalog_selector.setVisibility(View.GONE);
            pb_move_sublevel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    //---------- OPTIONS MENU -----------------------
    // no menu is inflated for this activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onElementModifyStarted() {

    }

    /**
     * The outcome is not shown to the user; the screen closes either way.
     */
    @Override
    public void onElementModifyDone(boolean isSuccess) {
        finish();
    }

    /**
     * Called when the element modification failed.
     */
    @Override
    public void onElementModifyFailed() {
        finish();
    }

    @Override
    public void onProgress(ElementModifier.ElementModifyStatus object) {

    }

    // -----------------------------------------------------
    // Listener when a catalog is selected
    // -----------------------------------------------------
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        // position indexes MbcApplication._CatalogBeans directly, which matches the row because
        // the adapter was filled from that same list. The selected row supplies the destination
        // reference, name and icon file name, while the extras supply the sublevel and its source
        // catalog.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long idd) {
            String scatalog_original_ref = sCatalogRef;
            String sSublevel_original_name = sSublevelName;
            String sSublevel_original_ref = sSublevelRef;
            String sSublevel_destination_name = MbcApplication._CatalogBeans.get(position).name;
            String sSublevel_destination_ref = MbcApplication._CatalogBeans.get(position).reference;
            String sIcon_original = MbcApplication._CatalogBeans.get(position).icon_filename;

            // ---------------------------------------------------------------------
            // Moves the Sublevel to the selected catalog
            // ---------------------------------------------------------------------
            ElementModifier.getInstance().startTask(
                    CatalogSelectorActivity.this,
                    CatalogSelectorActivity.this,
                    "MOVE_SUBLEVEL",
                    sSublevel_destination_ref,
                    sSublevel_destination_name,
                    sIcon_original,
                    sSublevel_original_ref,
                    sSublevel_original_name,
                    scatalog_original_ref,
                    0, "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "");

            // Hiding the list once the task has started keeps further rows from being tapped while
            // the move runs.
            ll_catalog_selector.setVisibility(View.GONE);
            pb_move_sublevel.setVisibility(View.VISIBLE);
        }
    };
}
