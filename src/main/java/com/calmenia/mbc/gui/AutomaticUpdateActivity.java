/*
 * Hosts an automatic update of a list by the AutomaticUpdater singleton, using the catalog
 * reference, sublevel reference, list name and type taken from intent extras. It registers itself
 * as the observer of an update already in progress, or else starts a new task with itself as the
 * observer. When the updater reports done or failed, it shows a toast matching the updated list
 * and closes.
 */
package com.calmenia.mbc.gui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.automaticUpdate.AutomaticUpdater;

public class AutomaticUpdateActivity extends AppCompatActivity implements AutomaticUpdater.AutomaticUpdaterObservable {

    /**
     * Kept from the intent so the completion callbacks can choose which toast to show.
     */
    private String sListToUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_automatic_update);


        setTitle(R.string.title_automatic_update);
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_HOME_AS_UP);

            bar.setElevation( 2.0f);
        }



        String catalogRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REF");
        String sublevelRef = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REF");

        sListToUpdate = getIntent().getStringExtra("com.calmenia.mbc.LIST_TO_UPDATE");
        String typeToUse = getIntent().getStringExtra("com.calmenia.mbc.TYPE_TO_USE");


        //If update is in progress, we ask to be notified
        if (AutomaticUpdater.getInstance().isUpdateInProgress() ) {
            AutomaticUpdater.getInstance().setObserver(this);
        }
        else{
            AutomaticUpdater.getInstance().startTask(this, this, catalogRef, sublevelRef, sListToUpdate, typeToUse);
        }

    }




    @Override
    public boolean onSupportNavigateUp() {
        // Respond to the action bar's Up/Home button

        finish();
        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*

      onAutomaticUpdateDone() will be called by the Automatic update task after the update is done.

	 */
    @Override
    public void onAutomaticUpdateDone(boolean sendListAtTheEnd){

        // The value is compared with the ViewMode names; a list that is neither TO_BUY nor TO_SOLD
        // shows no toast but still closes the screen.
        if (sListToUpdate.equals( MbcApplication.ViewMode.TO_BUY.toString())){
            Toast.makeText( getApplicationContext(), getString(R.string.toast_update_tobuy_done), Toast.LENGTH_LONG).show();

        }
        if (sListToUpdate.equals(MbcApplication.ViewMode.TO_SOLD.toString())){
            Toast.makeText( getApplicationContext(), getString(R.string.toast_update_tosell_done), Toast.LENGTH_LONG).show();

        }
        finish();

    }

    @Override
    public void onAutomaticUpdateFailed(){

        // Failure follows the same list checks as success but shows the "not done" messages.
        if (sListToUpdate.equals( MbcApplication.ViewMode.TO_BUY.toString())){
            Toast.makeText( getApplicationContext(), getString(R.string.toast_update_tobuy_not_done), Toast.LENGTH_LONG).show();
        }
        if (sListToUpdate.equals(MbcApplication.ViewMode.TO_SOLD.toString())){
            Toast.makeText( getApplicationContext(), getString(R.string.toast_update_tosell_not_done), Toast.LENGTH_LONG).show();
        }
        finish();

    }


    @Override
    public void onAutomaticUpdateStarted(){


    }

    @Override
    public void onProgress(AutomaticUpdater.AutomaticUpdateStatus status){

    }
}
