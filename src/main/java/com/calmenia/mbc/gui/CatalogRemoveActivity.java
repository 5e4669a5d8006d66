/*
 * Removes one catalog through the shared CatalogRemover singleton and shows its progress until the
 * task reports back. The catalog name and folder come from intent extras. onCreate starts the task
 * unless one is already running, in which case it warns the user and shows the current status.
 * onResume registers this instance again as observer. The done or failed callback toasts the
 * result and closes the screen, and only the done path reloads the shared catalog list.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.task.elementRemover.CatalogRemover;

public class CatalogRemoveActivity extends AppCompatActivity implements CatalogRemover.CatalogRemoverObservable {
    // progress
    private TextView progressTextView;
    private TextView progressTitleView;

    //---- Activity creation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_remove);

        // Gets the parameters
        String sCatalogName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME");
        String sCatalogFolderName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_FOLDER_NAME");

        // Progressbar
        LinearLayout linearlayout_progressbar = findViewById(R.id.catalog_progressbar_layout);
        progressTextView = linearlayout_progressbar.findViewById(R.id.text5);
        progressTitleView = linearlayout_progressbar.findViewById(R.id.text6);

        // Opening the screen again while a removal runs, for example after recreation, must not
        // start a second task.
        if (CatalogRemover.getInstance().isRemoveInProgress()) {
            Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_remove, Toast.LENGTH_LONG).show();
            updateProgress(CatalogRemover.getInstance().getCatalogRemoveStatus());
        } else {
            // The task starts before the title and action bar are set; its callbacks arrive
            // through the observer, which onResume sets again.
            CatalogRemover.getInstance().startTask(this, this, sCatalogName, sCatalogFolderName);
        }

        setTitle(R.string.please_wait_while_removing);

        // Put application icon to action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setElevation(2);
        }
    }

    //---- What to do on activity resume
    @Override
    protected void onResume() {
        super.onResume();

        // This also runs right after onCreate, so both a recreated and a returning instance
        // receive the task's callbacks and show the current status.
        CatalogRemover.getInstance().setObserver(this);
        updateProgress(CatalogRemover.getInstance().getCatalogRemoveStatus());
    }

    /**
     * The title always shows the name held by the remover, not the intent extra. The status line
     * changes only for REMOVING; any other status leaves the previous text in place.
     */
    private void updateProgress(CatalogRemover.CatalogRemoveStatus catalogRemoveStatus) {
        progressTitleView.setText(CatalogRemover.getInstance().getCatalogName());
        if (catalogRemoveStatus == CatalogRemover.CatalogRemoveStatus.REMOVING) {
            progressTextView.setText(R.string.removing);
        }
    }


    //---------- OPTIONS MENU -----------------------
    // create, update and modify if needed the menu from the menu xml folder
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu from the res/menu/catalog_remove_actions.xml resource file.
        getMenuInflater().inflate(R.menu.catalog_remove_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // What to do when an action item is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        // Handle item selection
        int itemId = item.getItemId();
        // Cancel asks the task to stop and closes the screen without waiting for a callback.
        if (itemId == R.id.menu_cancel_id) {
            CatalogRemover.getInstance().cancelTask();
            Toast.makeText(getApplicationContext(), R.string.cancel_removing, Toast.LENGTH_LONG).show();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCatalogRemoveStarted() {

    }

    /**
     * isSuccess only selects the message. The shared _CatalogBeans list is reloaded in both cases,
     * so lists built from it afterwards reflect what the removal left.
     */
    @Override
    public void onCatalogRemoveDone(boolean isSuccess) {

        if (isSuccess) {
            String text_message = getString(R.string.catalog_removed, CatalogRemover.getInstance().getCatalogName());
            Toast toast = Toast.makeText(getApplicationContext(), text_message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            String text_message = getString(R.string.catalog_not_removed, CatalogRemover.getInstance().getCatalogName());
            Toast toast = Toast.makeText(getApplicationContext(), text_message, Toast.LENGTH_LONG);
            toast.show();
        }

        // Reset Catalog Beans
        MbcApplication._CatalogBeans = CatalogBean.fetchAll();

        finish();
    }

    @Override
    public void onCatalogRemoveFailed() {
        String text_message = getString(R.string.catalog_not_removed, CatalogRemover.getInstance().getCatalogName());
        Toast toast = Toast.makeText(getApplicationContext(), text_message, Toast.LENGTH_LONG);
        toast.show();

        finish();
    }

    @Override
    public void onProgress(CatalogRemover.CatalogRemoveStatus object) {
        updateProgress(object);
    }

}
