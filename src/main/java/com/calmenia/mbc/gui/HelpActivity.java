/*
 * Shows a help page in a WebView, taking the page title and the URL from the two intent extras
 * declared below and closing when the user taps the up arrow.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;

public class HelpActivity extends AppCompatActivity {

    /**
     * Callers must put both extras under these exact keys. A missing URL extra leaves sUrl null
     * when it is passed to loadUrl.
     */
    public final static String EXTRA_MESSAGE_TITLE_WEBSITE = "com.calmenia.mbc.MESSAGE_TITLE_WEBSITE";
    public final static String EXTRA_MESSAGE_URL_WEBSITE = "com.calmenia.mbc.MESSAGE_URL_WEBSITE";

    private WebView wView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        final Intent intent = getIntent();
        String sTitle = intent.getStringExtra(EXTRA_MESSAGE_TITLE_WEBSITE);
        String sUrl = intent.getStringExtra(EXTRA_MESSAGE_URL_WEBSITE);

        this.setTitle(sTitle);

        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayOptions(  ActionBar.DISPLAY_HOME_AS_UP |
                                ActionBar.DISPLAY_SHOW_TITLE |
                                ActionBar.DISPLAY_SHOW_CUSTOM);

            bar.setElevation(2);
        }

        wView = (WebView) findViewById(R.id.webView1);
        wView.loadUrl(sUrl);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field drops this activity's reference to the view once the screen is
        // destroyed.
        wView = null;
    }
}
