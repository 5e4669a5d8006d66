/*
 * Shows the name of a sublevel being removed while the shared SublevelRemover singleton does the
 * work, and closes once the remover reports an outcome. onCreate reads the sublevel name, sublevel
 * reference and catalog reference from intent extras and starts the removal, unless one is already
 * running, in which case it only warns and shows the running removal's name. onResume registers
 * this instance as the remover's observer, so progress, done and failed callbacks reach the
 * visible activity. Each outcome callback toasts a message built from the remover's stored name
 * and finishes; the cancel menu item cancels the task and closes too.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.elementRemover.SublevelRemover;

/**
 * Delete a Sublevel.
 */
public class SublevelRemoveActivity extends AppCompatActivity implements SublevelRemover.SublevelRemoverObservable {

    /**
     * Filled from the remover's stored name, not from the intent extra, so a removal already in
     * progress shows its own sublevel.
     */
    private TextView textview_sublevel_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sublevel_remove);
        // getStringExtra returns null for a missing key; these values go to startTask unchecked.
        String sSublevelNameToRemove = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME");
        String sSublevelRefToRemove = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE");
        String sCatalogReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE");

        textview_sublevel_name = (TextView) findViewById(R.id.textview_sublevel_name);
        // When a removal is running, the extras read above are ignored, so this intent removes
        // nothing.
        if (SublevelRemover.getInstance().isRemoveInProgress()) {
            // remove in progress: cannot start another one
            Toast toastImport = Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_remove, Toast.LENGTH_LONG);
            toastImport.show();
            updateProgress();
        } else {
            SublevelRemover.getInstance().startTask(this, this, sSublevelNameToRemove, sSublevelRefToRemove, sCatalogReference);
        }

        setTitle(R.string.please_wait_while_removing);
        // Activation de la ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again after each recreation, so a removal started by an earlier
        // instance reports to the current one.
        SublevelRemover.getInstance().setObserver(this);
        updateProgress();
    }

    private void updateProgress() {
        // Reads the name from the singleton so the text matches whichever removal is actually
        // running.
        textview_sublevel_name.setText(SublevelRemover.getInstance().getSublevelName());
    }


    @Override
    public void onSublevelRemoveStarted() {
        // do nothing
    }

    @Override
    public void onProgress(SublevelRemover.SublevelRemoveStatus status) {
        // The status value is not used; each progress event only refreshes the name.
        updateProgress();
    }

    @Override
    public void onSublevelRemoveDone(boolean bSublevelRemoved) {
        // Both branches end the screen; a false result shows the same not-removed message as
        // onSublevelRemoveFailed.
        if (bSublevelRemoved) {
            // SUBLEVEL REMOVED
            String msg = getString(R.string.sublevel_removed, SublevelRemover.getInstance().getSublevelName());
            Toast toastSublevelRemoved = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toastSublevelRemoved.show();
        } else {
            // failed to remove sublevel
            String msg = getString(R.string.sublevel_not_removed, SublevelRemover.getInstance().getSublevelName());
            Toast toastSublevelNotRemoved = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toastSublevelNotRemoved.show();
        }
        finish();
    }

    @Override
    public void onSublevelRemoveFailed() {
        // task failed
        // failed to remove sublevel
        String msg = getString(R.string.sublevel_not_removed, SublevelRemover.getInstance().getSublevelName());
        Toast toastSublevelNotRemoved = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toastSublevelNotRemoved.show();
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sublevel_remove_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving by Up only closes the screen; the remover is not cancelled and keeps running.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel_id) {
            //stop the task
            SublevelRemover.getInstance().cancelTask();
            Toast toastExport = Toast.makeText(getApplicationContext(), R.string.cancel_removing, Toast.LENGTH_LONG);
            toastExport.show();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
