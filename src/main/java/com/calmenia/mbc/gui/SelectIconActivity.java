/*
 * Lets the user pick one entry from MbcApplication.iconFiles in a grid and returns its position to
 * the calling activity. The grid's items are a copy of that array in its original order, so the
 * returned position is also the icon's index in iconFiles. Tapping an icon sets RESULT_OK with the
 * index in an extra and closes; navigating up closes without setting a result, so the caller gets
 * the default RESULT_CANCELED.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.gui.adapters.AllIconsAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class SelectIconActivity extends AppCompatActivity implements
        View.OnClickListener {

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent data = new Intent();
            // The extra key must match the one the calling activity reads from the result Intent.
            data.putExtra("result_selecticonactivity_selected_icon_index", position);
            setResult(RESULT_OK, data);
            SelectIconActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_icon);
        setTitle(R.string.catalog_icon);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            bar.setElevation(2);
        }
        AllIconsAdapter adapter = new AllIconsAdapter(this);
        GridView gridAllIcons = (GridView) findViewById(R.id.gridview_all_icons);
        gridAllIcons.setAdapter(adapter);
        gridAllIcons.setOnItemClickListener(listener);
        // Copying the array in order keeps each grid position equal to its iconFiles index.
        ArrayList list = new ArrayList<>();
        Collections.addAll(list, MbcApplication.iconFiles);
        adapter.setItems(list);
    }

    @Override
    protected void onResume() {
        GridView gridAllIcons = (GridView) findViewById(R.id.gridview_all_icons);
        int orientation = getResources().getConfiguration().orientation;
        // The column count is set on every resume, so it follows the orientation after a rotation:
        // 8 columns in landscape, 4 otherwise.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            gridAllIcons.setNumColumns(8);
        else
            gridAllIcons.setNumColumns(4);
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
    }

}
