/*
 * Screen shown while one object is removed by the shared ObjectRemover singleton, which holds the
 * task and its state outside the activity. onCreate starts the task only when none is running, and
 * onResume registers the current instance as observer. The observer callbacks refresh the
 * displayed name or close the screen with RESULT_OK or RESULT_CANCELED, and the cancel menu item
 * stops the task and closes the screen.
 */
package com.calmenia.mbc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.task.elementRemover.ObjectRemover;

public class ObjectRemoveActivity extends AppCompatActivity implements ObjectRemover.ObjectRemoverObservable
{
	private TextView textview_object_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_object_remove);
		
		String sObjectName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME");
	    String sObjectReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_REFERENCE");
	    String sSublevelReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_REFERENCE");
	    String sCatalogReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_REFERENCE");
		
		textview_object_name = (TextView) findViewById(R.id.textview_object_name);
	    
	    if (ObjectRemover.getInstance().isRemoveInProgress())
	    {
		    // If cancel previously (orientation change) don't start again the task
		    Toast.makeText(getApplicationContext(), R.string.please_wait_until_end_of_remove, Toast.LENGTH_LONG).show();
		    updateProgress();
	    }
	    else
	    {
		    // This instance is passed as both context and observer, and the four intent extras
		    // identify the object to remove.
		    ObjectRemover.getInstance().startTask(this, this,
		                                          sObjectName, sObjectReference, sSublevelReference, sCatalogReference);
	    }
		
		this.setTitle(R.string.please_wait_while_removing);
		
		// Show navigation-back button
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			// Home Button on Left side (left arrow)
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setElevation(2);
		}
	}
	
	@Override
    protected void onResume ()
    {
        super.onResume();
	    // Re-registering here lets a recreated instance, which skipped startTask, receive the
	    // progress and done callbacks.
	    ObjectRemover.getInstance().setObserver(this);
	    updateProgress();
    } 
    
    private void updateProgress()
    {
    	// The name is read from the remover rather than the intent, so it shows the object of the
    	// task actually running.
    	textview_object_name.setText(ObjectRemover.getInstance().getObjectName());
    }
	
	///
	/// Methods for the menu
	///
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.object_remove_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onSupportNavigateUp()
	{
		// Closes without calling cancelTask, unlike the cancel menu item.
		finish();     // close this activity and return to preview activity (if there is any)
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle button activities
		if (item.getItemId() == R.id.menu_cancel_id)
		{
			ObjectRemover.getInstance().cancelTask();
			Toast.makeText(getApplicationContext(), R.string.cancel_removing, Toast.LENGTH_LONG).show();
			// No result is set here, so the caller sees the default RESULT_CANCELED.
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onObjectRemoveStarted()
	{
	}
	
	@Override
	public void onProgress(ObjectRemover.ObjectRemoveStatus status)
	{
		updateProgress();
	}
	
	@Override
	public void onObjectRemoveDone(boolean bObjectRemoved)
	{
		if (bObjectRemoved)
		{
			String sObjectRemovedMessage = getString(R.string.object_removed, ObjectRemover.getInstance().getObjectName());
			Toast.makeText(getApplicationContext(), sObjectRemovedMessage, Toast.LENGTH_LONG).show();
			// RESULT_OK is set only when the remover reports the object removed; both failure
			// paths return RESULT_CANCELED.
			setResult(RESULT_OK, new Intent());
		}
		else
		{
			String sObjectNotRemovedMessage = getString(R.string.object_not_removed, ObjectRemover.getInstance().getObjectName());
			Toast.makeText(getApplicationContext(), sObjectNotRemovedMessage, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED, new Intent());
		}
		finish();
	}
	
	@Override
	public void onObjectRemoveFailed()
	{
		String sObjectNotRemovedMessage = getString(R.string.object_not_removed, ObjectRemover.getInstance().getObjectName());
		Toast.makeText(getApplicationContext(), sObjectNotRemovedMessage, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
