/*
 * Lists the sublevels of the current catalog and, when one is tapped, asks the shared
 * ElementModifier singleton to move the object named in the intent into it. The object reference,
 * object name and source sublevel reference come from intent extras; the sublevel list is fetched
 * once in onCreate from the catalog reference held in MbcApplication and kept in a field. onResume
 * either rebuilds the list, when no modification is running, or registers this instance as
 * observer and shows the progress bar. The done and failed callbacks return RESULT_OK or
 * RESULT_CANCELED to the caller and finish.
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
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.adapters.SublevelSelectorAdapter;
import com.calmenia.mbc.task.elementMofifier.ElementModifier;

import java.util.ArrayList;

/**
 * Move the current object (identified by objectRef) to a selected sublevel.
 */
public class SublevelSelectorActivity extends AppCompatActivity implements ElementModifier.ElementModifierObservable {

    // GUI
    private LinearLayout ll_sublevel_selector;
    private ProgressBar pb_move_object;

    // Data
    private String sObjectRef, sObjectName, sSublevelRef;
    /**
     * Same list handed to the adapter, so a clicked position indexes it directly.
     */
    private ArrayList<SublevelBean> allSublevels;

    // Adapters
    private SublevelSelectorAdapter adapter;

    // Listeners
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                                int pos, long arg3) {
            // pos maps straight into allSublevels because the adapter was filled with this same
            // list.
            String icon_filename = allSublevels.get(pos).icon_filename;
            String to_sublevel_reference = allSublevels.get(pos).reference;
            String to_sublevel_name = allSublevels.get(pos).name;
            // "MOVE_OBJECT" picks the operation: destination reference, name and icon, then the
            // object reference, object name and source sublevel; the trailing 0 and empty strings
            // fill the remaining parameters.
            ElementModifier.getInstance().startTask(SublevelSelectorActivity.this, SublevelSelectorActivity.this, "MOVE_OBJECT", to_sublevel_reference, to_sublevel_name,
                    icon_filename,
                    sObjectRef, sObjectName, sSublevelRef, 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            // displayed progress
            ll_sublevel_selector.setVisibility(View.GONE);
            // The list is hidden while the move runs, so a second sublevel cannot be tapped.
            pb_move_object.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sublevel_selector);

        Intent intent = getIntent();
        // Source sublevel, object reference and object name; each is null if its extra is missing.
        sSublevelRef = intent.getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF");
        sObjectRef = intent.getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_REF");
        sObjectName = intent.getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME");

        ll_sublevel_selector = (LinearLayout) findViewById(R.id.ll_sublevel_selector);
        pb_move_object = (ProgressBar) findViewById(R.id.pb_move_object);

        setTitle(getString(R.string.move_object, sObjectName));
        // Activation de la ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setSubtitle(R.string.move_existing_object_subtitle);
            actionBar.setElevation(2);
        }

        adapter = new SublevelSelectorAdapter(this);


        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        // récupération des sublevels
        allSublevels = SublevelBean.fetchFromCatalogReference(MbcApplication._CatalogBean.reference);
        // Kept in allSublevels so updateView can refill a fresh adapter without fetching again.
        adapter.setItems(allSublevels);
    }

    @Override
    protected void onResume() {
        // A move still running when the screen comes back, such as after recreation, shows the
        // progress bar instead of the list and reports its end to this instance.
        updateView();
        super.onResume();
    }

    // MAJ du résultat
    private void updateView() {
        // Also runs right after onCreate, replacing the adapter built there with a new one holding
        // the same list.
        if (!ElementModifier.getInstance().isModificationInProgress()) {
            ll_sublevel_selector.setVisibility(View.VISIBLE);
            pb_move_object.setVisibility(View.GONE);

            adapter = new SublevelSelectorAdapter(this);
            ListView listView = (ListView) findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listener);
            adapter.setItems(allSublevels);

        } else {
            // Registering here lets a recreated activity receive the end of a move started by an
            // earlier instance.
            ElementModifier.getInstance().setObserver(this);
            ll_sublevel_selector.setVisibility(View.GONE);
            pb_move_object.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets no menu items.
        return true;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up closes without setting a result, so the caller gets the default RESULT_CANCELED while
        // the move keeps running.
        finish();
        return true;
    }

    @Override
    public void onProgress(ElementModifier.ElementModifyStatus status) {

    }

    @Override
    public void onElementModifyDone(boolean bElementModifyDone) {
        // RESULT_OK is returned whatever bElementModifyDone holds; only onElementModifyFailed
        // reports RESULT_CANCELED.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onElementModifyStarted() {

    }

    @Override
    public void onElementModifyFailed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
