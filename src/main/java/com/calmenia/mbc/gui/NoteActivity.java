package com.calmenia.mbc.gui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;

import java.util.ArrayList;

/**
 * Create or modify the note for the current catalog, sublevel or object
 */
public class NoteActivity extends AppCompatActivity
{
	/**
	 * Which references are non-empty decides the level: catalog only, sublevel, or object.
	 * sSublevelReference and sObjectReference are called with isEmpty, so callers must pass empty
	 * strings rather than null for absent levels.
	 */
	private String sCatalogReference;
	private String sSublevelReference;
	private String sObjectReference;
	private long idNote;
	private boolean bIsNewNote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		
		// The note should be added on the current element : catalog, sublevel or object
		// We know it's sublevel or object if the 2nd reference or the 3rd element contains something
		sCatalogReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_NOTE_CATALOG_REFERENCE");
		sSublevelReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_NOTE_SUBLEVEL_REFERENCE");
		sObjectReference = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_NOTE_OBJECT_REFERENCE");
		
		// Retrieve note for the current element
		ArrayList<NoteBean> noteBeans = NoteBean.fetchFromReference(sCatalogReference, sSublevelReference, sObjectReference);
		String sNote = "";
		this.bIsNewNote = true;
		// -1 means there is no stored note; idNote is read only when bIsNewNote is false.
		this.idNote = -1;
		if(noteBeans.size() > 0)
		{
			// The note is already existing
			this.idNote = noteBeans.get(0).getId();
			bIsNewNote = false;
			
			// A note keeps one text per view mode, and only the field for _CurrentViewMode is
			// shown. When that field is null the chain falls through to branches for other modes,
			// none of which match, so sNote stays empty. A note that exists but has no text for
			// this mode still gets the "create" title.
			if((noteBeans.get(0).description != null) &&
			   (MbcApplication._CurrentViewMode == MbcApplication.ViewMode.CATALOGS)){
				if(noteBeans.get(0).description.length() > 0){
					sNote = noteBeans.get(0).description;
				}
			}
			else if((noteBeans.get(0).description_collection != null) &&
					(MbcApplication._CurrentViewMode == MbcApplication.ViewMode.COLLECTION)){
				if(noteBeans.get(0).description_collection.length() > 0){
					sNote = noteBeans.get(0).description_collection;
				}
			}
			else if((noteBeans.get(0).description_to_buy != null) &&
					(MbcApplication._CurrentViewMode == MbcApplication.ViewMode.TO_BUY)){
				if(noteBeans.get(0).description_to_buy.length() > 0){
					sNote = noteBeans.get(0).description_to_buy;
				}
			}
			else if((noteBeans.get(0).description_to_sold != null) &&
					(MbcApplication._CurrentViewMode == MbcApplication.ViewMode.TO_SOLD)){
				if(noteBeans.get(0).description_to_sold.length() > 0){
					sNote = noteBeans.get(0).description_to_sold;
				}
			}
			else if((noteBeans.get(0).description_to_exchange != null) &&
					(MbcApplication._CurrentViewMode == MbcApplication.ViewMode.TO_EXCHANGE)){
				if(noteBeans.get(0).description_to_exchange.length() > 0){
					sNote = noteBeans.get(0).description_to_exchange;
				}
			}
			
			if(sNote.length() > 0)
			{
				// Add the note into the edit text
				EditText editTextNote = (EditText) findViewById(R.id.editText3);
				editTextNote.setText(sNote);
				int end = editTextNote.length();
				// Put the cursor after the loaded text.
				android.text.Selection.setSelection(editTextNote.getText(), end);
			}
		}
		
		// Define the title depending of the current mode : change or add notes
		if(bIsNewNote || (sNote.length() == 0))
			this.setTitle(this.getString(R.string.create_notes));
		else
			this.setTitle(this.getString(R.string.title_modify_note));
		
		// Show navigation-back button
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			// Home Button on Left side (left arrow)
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setElevation(2);
		}
		
		// An empty string resource means no collection mode choice is offered, so the "same note
		// for every mode" box is hidden.
		if(this.getString(R.string.change_mode_choice_collection).length() == 0) {
			// Hide the checkbox when no collection mode choice is available
			CheckBox check = (CheckBox) findViewById(R.id.checkbox_same_note);
			check.setVisibility(View.GONE);
		}
		
		Spinner spin = (Spinner) findViewById(R.id.spinner1);
		
		// Set the adapter to get suggested notes
		// 3 different ones depending if we have a catalog, a sublevel or an object
		if(this.sSublevelReference.isEmpty() && this.sObjectReference.isEmpty())
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.suggested_notes_for_catalog, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter);
		}
		else if(this.sObjectReference.isEmpty())
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.suggested_notes_for_sublevel, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter);
		}
		else
		{
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.suggested_notes_for_object, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin.setAdapter(adapter);
		}
		
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner reports its initial selection, normally item 0, once the adapter is
				// set. Matching the first entry of the array keeps that call, and any deliberate
				// pick of the first entry, from adding text.
				String suggested = spin.getSelectedItem().toString();
				
				// Check if the user has selected the first item
				// language is dependent because values come from the resource arrays
				TypedArray arrayResources;
				if(sSublevelReference.isEmpty() && sObjectReference.isEmpty())
				{
					arrayResources = getResources().obtainTypedArray(R.array.suggested_notes_for_catalog);
				}
				else if(sObjectReference.isEmpty())
				{
					arrayResources = getResources().obtainTypedArray(R.array.suggested_notes_for_sublevel);
				}
				else
				{
					arrayResources = getResources().obtainTypedArray(R.array.suggested_notes_for_object);
				}
				String sFirstItem = arrayResources.getString(0);
				arrayResources.recycle();
				
				if(!suggested.equals(sFirstItem))
				{
					// Add the selected note into the edit text
					MbcApplication._NoteBeans = NoteBean.fetchAll();
					
					EditText editTextNote = (EditText) findViewById(R.id.editText3);
					// Suggestions are appended with a single space, e.g. "Mint" followed by
					// "Boxed" gives "Mint Boxed".
					if(editTextNote.getText().length() > 0)
						editTextNote.setText(editTextNote.getText() + " " + suggested);
					else
						editTextNote.setText(suggested);
					int end = editTextNote.length();
					android.text.Selection.setSelection(editTextNote.getText(), end);
				}
			}
			
			@Override public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	
	///
	/// Methods for the menu
	///
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.note_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onSupportNavigateUp()
	{
		finish();     // close this activity and return to preview activity (if there is any)
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handle button activities
		if (item.getItemId() == R.id.menu_validate_id)
		{
			CheckBox check = (CheckBox) findViewById(R.id.checkbox_same_note);
			TextView text = (TextView) findViewById(R.id.editText3);
			
			if (bIsNewNote){
				// When checked, the same text is written to all five mode descriptions; otherwise
				// only the current mode's description is written.
				if(check.isChecked())
					NoteBean.CreateNote(this.getApplicationContext(), sCatalogReference, sSublevelReference, sObjectReference,
							text.getText().toString(), text.getText().toString(), text.getText().toString(), text.getText().toString(),
							text.getText().toString());
				else
				{
					NoteBean.CreateNote(sCatalogReference, sSublevelReference, sObjectReference, text.getText().toString(), MbcApplication._CurrentViewMode);
				}
			}
			else
			{
				if(check.isChecked())
					NoteBean.UpdateNote(this.getApplicationContext(), Long.valueOf(idNote), sCatalogReference, sSublevelReference, sObjectReference, text.getText().toString());
				else
					NoteBean.UpdateNote(Long.valueOf(idNote), sCatalogReference, sSublevelReference, sObjectReference, text.getText().toString(), MbcApplication._CurrentViewMode);
			}
			// Refresh the shared note list so other screens see the change.
			MbcApplication._NoteBeans = NoteBean.fetchAll();
			
			finish();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
}
