/*
 * Shows a static legal notice screen with its title and an up arrow, and closes itself when up is
 * pressed.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;

public class LegalsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout
        setContentView(R.layout.activity_legals);

        setTitle(R.string.legals);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            bar.setElevation(2.0F);
        }

    }

    /**
     * Up simply finishes this activity, returning to the screen below it in the back stack.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
