/*
 * Fills each row of an object list from an ObjectBean: title, description, up to ten configurable
 * parameter lines, a favorite checkbox, a collection summary for the current management mode, the
 * object's note, a thumbnail, an optional back picture and a badge counting extra pictures.
 * newView looks up the row widgets once and stores them in a ViewHolder on the row's tag, and
 * bindView reads that holder back on each bind. Display switches, notes, folder paths and the
 * current mode come from static MbcApplication state. A boolean array indexed by list position
 * records the collection checkboxes; setItems replaces it, and the shared checkbox listener writes
 * into it.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.ObjectBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class AllObjectsAdapter extends ArrayObjectAdapter<ObjectBean>
{
	/**
	 * Read on every bind, so changing it only affects rows bound afterwards; when true the title
	 * carries catalog and sublevel names before the object name.
	 */
	private boolean bDisplayNameWithReferences;
	/**
	 * One flag per list position for the collection checkbox; bindView reads it by position, so
	 * its length must be at least the number of items.
	 */
	private boolean[] checkedItems;

	public AllObjectsAdapter(Context context) {
		// Every row comes from object_list_row, which must contain each id looked up in newView.
		super(context, R.layout.object_list_row);
	}

	public void setDisplayNameWithReferences(boolean b)
	{
		bDisplayNameWithReferences = b;
	}

	@Override
	protected View newView(Context context, ViewGroup parent, int position) 
	{
		// The lookups below run once per created row rather than on every bind.
		View view = super.newView(context, parent, position);
		final ViewHolder holder = new ViewHolder();

		holder.imageView_object  = (ImageView)view.findViewById(R.id.imageView_object );
		holder.imageView_object_back  = (ImageView)view.findViewById(R.id.imageView_object_back );
		holder.tv1 = (TextView)view.findViewById(R.id.text1);
		holder.tv2 = (TextView)view.findViewById(R.id.text2);
		holder.tv3 = (TextView)view.findViewById(R.id.text3);
		holder.tv4 = (TextView)view.findViewById(R.id.text4);
		holder.tv5 = (TextView)view.findViewById(R.id.text5);
		holder.tv6 = (TextView)view.findViewById(R.id.text6);
		holder.tv7 = (TextView)view.findViewById(R.id.text7);
		holder.tv8 = (TextView)view.findViewById(R.id.text8);
		holder.tv9 = (TextView)view.findViewById(R.id.text9);
		holder.tv10 = (TextView)view.findViewById(R.id.text10);
		holder.tv11 = (TextView)view.findViewById(R.id.text11);
		holder.tv12 = (TextView)view.findViewById(R.id.text12);
		holder.tvNote = (TextView) view.findViewById(R.id.TextViewMyNotes);
		holder.imgObject = (ImageView)view.findViewById(R.id.imageView2);
		holder.img_nb_pictures  = (ImageView)view.findViewById(R.id.img_nb_pictures );
		holder.checkBoxFavorites = (CheckBox) view.findViewById(R.id.checkBoxFavorites);
		holder.linearlayout_collection  = (LinearLayout)view.findViewById(R.id.linearlayout_collection );
		holder.linearlayout_vignette  = (LinearLayout)view.findViewById(R.id.linearlayout_vignette );
		holder.linearlayout_price  = (LinearLayout)view.findViewById(R.id.linearlayout_price );
		holder.tv_collection = (TextView) view.findViewById(R.id.tv_collection);
		holder.tv_at_price = (TextView) view.findViewById(R.id.tv_at_price);
		holder.checkbox_manage_collection = (CheckBox)view.findViewById(R.id.checkbox_manage_collection);

		// The badge starts hidden; bindView shows it only when the object has extra pictures to
		// signal.
		holder.img_nb_pictures.setVisibility(View.GONE);

		// Kept on the row's tag so bindView can reach the widgets without searching the layout
		// again.
		view.setTag(holder);

		return view;
	}

	/**
	 * Widget cache for one row: tv1 is the title, tv2 the description and tv3 to tv12 the ten
	 * parameter lines, in that order.
	 */
	static class ViewHolder {
		ImageView imageView_object;
		ImageView imageView_object_back;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView tv7;
		TextView tv8;
		TextView tv9;
		TextView tv10;
		TextView tv11;
		TextView tv12;
		ImageView imgObject;
		ImageView img_nb_pictures;
		CheckBox checkBoxFavorites;
		LinearLayout linearlayout_collection;
		LinearLayout linearlayout_vignette;
		LinearLayout linearlayout_price;
		TextView tvNote;
		TextView tv_collection;
		TextView tv_at_price;
		CheckBox checkbox_manage_collection;
	}

	/**
	 * One listener serves every row: it takes the row position from the checkbox tag, so the tag
	 * has to be set before any setChecked call that fires it.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
	{
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView,     boolean isChecked) {
	            int position = (Integer)buttonView.getTag();
	            checkedItems[position] = isChecked;
	        }
	};
	
	/**
	 * Shows or hides one parameter line: nb_param indexes the MbcApplication parameter arrays,
	 * hidden when the display flag is off, otherwise formatted as a price or as "title : value
	 * unit" (for example "Height : 12 cm").
	 */
	private void initParam(Context context, int nb_param, String param, TextView tv)
	{	
		if (MbcApplication.arrays_boolean_display_param_in_object_list[nb_param] == true)
		{
			tv.setVisibility(View.VISIBLE);
			String sunit;
			sunit = MbcApplication.arrays_unit_param[nb_param];
			// An empty value also drops the unit, so the line never shows a unit without a number.
			if (param.isEmpty()) sunit = "";
			if (MbcApplication.arrays_type_param[nb_param].equals("PRICE"))
			   tv.setText(context.getResources().getString(R.string.type_price) + " " + MbcApplication.arrays_param[nb_param] + " : " + Utils.ReformatPrice(param, sunit));
			else   
			{
				// The title prefix is omitted only when the has_option_title_show_hide resource is
				// "yes" and this parameter's title flag is off.
				if (context.getResources().getString(R.string.has_option_title_show_hide).equals("yes") == false || 
						MbcApplication.arrays_boolean_display_paramtitle_in_object_list[nb_param] == true) 
				   tv.setText(MbcApplication.arrays_param[nb_param] + " : " + param + " " + sunit);
				else   
				   tv.setText(param + " " + sunit);
			}
		}
		else
		{	
			tv.setVisibility(View.GONE);
		}	   
	}

	public boolean[] getCheckedItems() {
		return checkedItems;
	}

	/**
	 * Calls notifyDataSetChanged so visible checkboxes are rebound from the new array.
	 */
	public void setCheckedItems(boolean[] checkedItems) {
		this.checkedItems = checkedItems;
		this.notifyDataSetChanged();
	}

	@Override
	public void setItems(ArrayList<ObjectBean> items) {
		super.setItems(items);
		// A fresh all-false array sized to the new list, so earlier selections never carry over to
		// different items.
		checkedItems = new boolean[items.size()];
	}

	/**
	 * Keeps a caller-supplied selection, for example to restore checks; the array must match the
	 * list length.
	 */
	public void setItems(ArrayList<ObjectBean> items, boolean[] checkedItems) {
		this.checkedItems = checkedItems;
		// Calling super rather than this skips the override above, which would replace the array
		// just stored with a blank one.
		super.setItems(items);
	}
 
	@Override
	protected void bindView(View view, Context context, ObjectBean object, int position) 
	{
		super.bindView(view, context, object, position);
		// Holder placed on the tag by newView.
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Display back object picture : no thumbnail !
		if (MbcApplication._bDisplayTwoPictures == true)
		{
			holder.imageView_object_back.setVisibility(View.VISIBLE);
		}

		// With references on, the title is two lines, e.g. "Cat / Sub" then the name on the next
		// line.
		if (bDisplayNameWithReferences == true)
		   holder.tv1.setText(object.catalogName + " / " + object.sublevelName + "\n" + object.name);
		else 
		   holder.tv1.setText(object.name);
		
		holder.tv2.setText(object.description);

		// Parameters 0 to 9 map param_01 to param_10 onto tv3 to tv12.
		initParam(context, 0, object.param_01, holder.tv3);
		initParam(context, 1, object.param_02, holder.tv4);
		initParam(context, 2, object.param_03, holder.tv5);
		initParam(context, 3, object.param_04, holder.tv6);
		initParam(context, 4, object.param_05, holder.tv7);
		initParam(context, 5, object.param_06, holder.tv8);
		initParam(context, 6, object.param_07, holder.tv9);
		initParam(context, 7, object.param_08, holder.tv10);
		initParam(context, 8, object.param_09, holder.tv11);
		initParam(context, 9, object.param_10, holder.tv12);

		// The checkbox carries the object's reference so a handler can tell which object it
		// belongs to.
		holder.checkBoxFavorites.setTag(object.reference);
		// Only "Y" counts as favorite; null or any other value unchecks, so every branch sets the
		// state explicitly.
		if (object.isObjectFavorite != null)
		{
			if (object.isObjectFavorite.equals("Y"))
				holder.checkBoxFavorites.setChecked(true);
			else
				holder.checkBoxFavorites.setChecked(false);
		}
		else
		{
			holder.checkBoxFavorites.setChecked(false);
		}
		
		// Gestion des collections
		if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.CATALOGS || context.getString(R.string.change_mode_choice_collection).length() == 0)
		{
		   // Collection controls are hidden in catalog mode or when the
		   // change_mode_choice_collection string is empty.
		   holder.linearlayout_collection.setVisibility(View.GONE);
		}
		else 
		{
			holder.linearlayout_collection.setVisibility(View.VISIBLE);
			// Order matters: setChecked fires the listener, which reads the tag, so tag first
			// means the restored value is written back to this row's own slot and not to a
			// position left on a reused checkbox.
			holder.checkbox_manage_collection.setOnCheckedChangeListener(listener);
			holder.checkbox_manage_collection.setTag(position);
			holder.checkbox_manage_collection.setChecked(checkedItems[position]);
			
			// Stays empty when the object has no collection data, which hides the price line and
			// the summary block below.
			String sText = "";
			if (object.collection != null)
			{
				if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.COLLECTION)
				{   
				    // Summary text is built from the four counts t1 to t4 recorded for this mode.
				    sText = MbcApplication.createSummaryText(context, R.string.collection_sentence, object.collection.collection_nb_t1,  object.collection.collection_nb_t2,  object.collection.collection_nb_t3,  object.collection.collection_nb_t4);
				    // A price of exactly 0 is shown as undefined instead of being formatted.
				    if (object.collection.collection_price == 0)
				    {
				    	holder.tv_at_price.setText(context.getString(R.string.price_undefined));
				    }
				    else
				    {	
				    	// The double is turned into text with Double.toString and formatted with
				    	// the first price unit only, whatever currency the parameters use.
				    	String sPrice;
						// Pour le moment une seule devise supporte avec ce format d'affichage...
						sPrice = Utils.ReformatPrice(Double.toString(object.collection.collection_price), MbcApplication.arrays_prices_units[0]);
						holder.tv_at_price.setText(context.getString(R.string.sentence_collection_price, sPrice));
				    }
				    holder.tv_at_price.setTextColor(ContextCompat.getColor(context,R.color.color_dark_collection));  
					holder.tv_collection.setTextColor(ContextCompat.getColor(context,R.color.color_dark_collection));  
					// The block's tag holds the reference and the four counts so a handler on
					// linearlayout_price can work with them without the bean.
					final Object[] array = new Object[] {object.reference, object.collection.collection_nb_t1,  object.collection.collection_nb_t2,  object.collection.collection_nb_t3,  object.collection.collection_nb_t4};
					holder.linearlayout_price.setTag(array);
				}
				else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_BUY)
				{   
				    // Same steps as the collection case, with the to-buy counts, price, wording
				    // and colour.
				    sText = MbcApplication.createSummaryText(context, R.string.to_buy_sentence, object.collection.to_buy_nb_t1,  object.collection.to_buy_nb_t2,  object.collection.to_buy_nb_t3,  object.collection.to_buy_nb_t4);
				    if (object.collection.to_buy_price == 0)
				    {
				    	holder.tv_at_price.setText(context.getString(R.string.price_undefined));
				    }
				    else
				    {	
				    	String sPrice;
						// Pour le moment une seule devise supporte avec ce format d'affichage...
						sPrice = Utils.ReformatPrice(Double.toString(object.collection.to_buy_price), MbcApplication.arrays_prices_units[0]);
						holder.tv_at_price.setText(context.getString(R.string.sentence_to_buy_price, sPrice));
				    }
				    holder.tv_at_price.setTextColor(ContextCompat.getColor(context,R.color.color_dark_to_buy));  
					holder.tv_collection.setTextColor(ContextCompat.getColor(context,R.color.color_dark_to_buy));  
					final Object[] array = new Object[] {object.reference, object.collection.to_buy_nb_t1,  object.collection.to_buy_nb_t2,  object.collection.to_buy_nb_t3,  object.collection.to_buy_nb_t4};
					holder.linearlayout_price.setTag(array);
				}
				else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_SOLD)
				{   
				    // Same steps again with the to-sell counts, price, wording and colour.
				    sText = MbcApplication.createSummaryText(context, R.string.to_sold_sentence, object.collection.to_sold_nb_t1,  object.collection.to_sold_nb_t2,  object.collection.to_sold_nb_t3,  object.collection.to_sold_nb_t4);
				    if (object.collection.to_sold_price == 0)
				    {
				    	holder.tv_at_price.setText(context.getString(R.string.price_undefined));
				    }
				    else
				    {	
				    	String sPrice;
						// Pour le moment une seule devise supporte avec ce format d'affichage...
						sPrice = Utils.ReformatPrice(Double.toString(object.collection.to_sold_price), MbcApplication.arrays_prices_units[0]);
						holder.tv_at_price.setText(context.getString(R.string.sentence_to_sold_price, sPrice));
				    }	
				    holder.tv_at_price.setTextColor(ContextCompat.getColor(context,R.color.color_dark_to_sold));  
					holder.tv_collection.setTextColor(ContextCompat.getColor(context,R.color.color_dark_to_sold));  
					final Object[] array = new Object[] {object.reference, object.collection.to_sold_nb_t1,  object.collection.to_sold_nb_t2,  object.collection.to_sold_nb_t3,  object.collection.to_sold_nb_t4};
					holder.linearlayout_price.setTag(array);
				}
				else if (MbcApplication._CurrentManagementMode == MbcApplication.ViewMode.TO_EXCHANGE)
				{   
				    // Exchange entries have no price, so only the summary and its colour are set
				    // and the price line is hidden.
				    sText = MbcApplication.createSummaryText(context, R.string.to_exchange_sentence, object.collection.to_exchange_nb_t1,  object.collection.to_exchange_nb_t2,  object.collection.to_exchange_nb_t3,  object.collection.to_exchange_nb_t4);
					// pas de prix pour les échanges !
				    holder.tv_at_price.setVisibility(View.GONE);
					holder.tv_collection.setTextColor(ContextCompat.getColor(context,R.color.color_dark_to_exchange));
					final Object[] array = new Object[] {object.reference, object.collection.to_exchange_nb_t1,  object.collection.to_exchange_nb_t2,  object.collection.to_exchange_nb_t3,  object.collection.to_exchange_nb_t4};
					holder.linearlayout_price.setTag(array);
				}
			}	
			// Outside exchange mode, the price line follows the summary: visible only when there
			// is summary text.
			if (MbcApplication._CurrentManagementMode != MbcApplication.ViewMode.TO_EXCHANGE)
			{
			   if (sText.length() > 0)
				  holder.tv_at_price.setVisibility(View.VISIBLE);
			   else
				  holder.tv_at_price.setVisibility(View.GONE); 
			}
			else
			{
			   holder.tv_at_price.setVisibility(View.GONE);
			}
			
			if (sText.length() > 0)
			{
			   holder.linearlayout_price.setVisibility(View.VISIBLE);
			   holder.tv_collection.setText(sText);
			}
			else
			{
			   // INVISIBLE rather than GONE keeps the block's space, so rows with and without
			   // collection data keep the same layout.
			   holder.linearlayout_price.setVisibility(View.INVISIBLE);
			}
		}
		
		// Finds the first note for this object whose text for the current view mode is non-empty;
		// a matching note with an empty text for that mode is skipped and the search goes on.
		boolean bOneNoteExists = false;
		String note_description = "";
		String id_note_description = "";
		for (NoteBean note : MbcApplication._NoteBeans) 
		{                            
			// A note matches only on both sublevel reference and object reference.
			if (note.sublevel_reference.equals(object.sublevelReference) && note.object_reference.equals(object.reference))
			{
				// Each mode has its own note field; the note's id is kept so the row tag can point
				// at it.
				if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.CATALOGS && note.description != null) 
				{
					if (note.description.length() > 0)
					{	
					   bOneNoteExists = true;
					   holder.tvNote.setText(note.description);
					   holder.tvNote.setVisibility(View.VISIBLE);
					   id_note_description = Long.toString(note.getId());
					   break;
					}
				}
				else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.COLLECTION && note.description_collection != null) 
				{
					if (note.description_collection.length() > 0)
					{	
					   bOneNoteExists = true;
					   holder.tvNote.setText(note.description_collection);
					   holder.tvNote.setVisibility(View.VISIBLE);
					   id_note_description = Long.toString(note.getId());
					   break;
					}
				}	
				else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_BUY && note.description_to_buy != null) 
				{
					if (note.description_to_buy.length() > 0)
					{	
					   bOneNoteExists = true;
					   holder.tvNote.setText(note.description_to_buy);
					   holder.tvNote.setVisibility(View.VISIBLE);
					   id_note_description = Long.toString(note.getId());
					   break;
					}
				}
				else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_SOLD && note.description_to_sold != null) 
				{
					if (note.description_to_sold.length() > 0)
					{	
					   bOneNoteExists = true;
					   holder.tvNote.setText(note.description_to_sold);
					   holder.tvNote.setVisibility(View.VISIBLE);
					   id_note_description = Long.toString(note.getId());
					   break;
					}
				}
				else if (MbcApplication.getCurrentViewMode() == MbcApplication.ViewMode.TO_EXCHANGE && note.description_to_exchange != null) 
				{
					if (note.description_to_exchange.length() > 0)
					{	
					   bOneNoteExists = true;
					   holder.tvNote.setText(note.description_to_exchange);
					   holder.tvNote.setVisibility(View.VISIBLE);
					   id_note_description = Long.toString(note.getId());
					   break;
					}
				}	
			}	
		}

		// No note found: the text is cleared and the view hidden.
		if (!bOneNoteExists)
		{
			holder.tvNote.setText(note_description);
			holder.tvNote.setVisibility(View.GONE);
		}
		
		// Eight strings, in order: catalog ref, sublevel ref, object ref, "YES"/"NO" for a note,
		// note id or "", isObjectPerso, name and isObjectFavorite; both the image and the note
		// view share it.
		final String[] array = new String[] {object.catalogReference, object.sublevelReference, object.reference, bOneNoteExists ? "YES" : "NO", id_note_description, object.isObjectPerso, object.name, object.isObjectFavorite};
		holder.imgObject.setTag(array);
		holder.tvNote.setTag(array);
		
		// Thumbnail width scales with the zoom level, e.g. zoom 3 gives 150 pixels, applied to the
		// image, its container and the back image.
		int nImageWidth = 50 * MbcApplication._CurrentZoomThumbnail;
		holder.imageView_object.getLayoutParams().width = nImageWidth;
		holder.linearlayout_vignette.getLayoutParams().width = nImageWidth;
		holder.imageView_object_back.getLayoutParams().width = nImageWidth;

		// Initialisation d'une vignette
		try
		{
		    // A null or empty filename, a file found in neither folder, or any exception all end
		    // in the no_picture drawable.
		    if (object.picture_filename != null)
		    {   
			    if (object.picture_filename.length() > 0)
			    {
				    File fSample;
				    // The default catalog folder is tried first, then the personal one, both under
				    // catalogReference/sublevelReference.
				    fSample = new File(MbcApplication.getCurrentPictureFolder()+ "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename);
				    
		            if (fSample.exists())
			        {
				           // Decoded at the display size instead of full resolution, using
				           // nImageWidth for both bounds.
				           holder.imageView_object.setImageBitmap(Utils.decodeSampledBitmapFromFile(fSample.getPath(), nImageWidth, nImageWidth));
			        }
			        else
			        {
			        	fSample = new File(MbcApplication.getCurrentPictureFolder()+ "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename);
			        	if (fSample.exists())
				        {
				           holder.imageView_object.setImageBitmap(Utils.decodeSampledBitmapFromFile(fSample.getPath(), nImageWidth, nImageWidth));
				        }
				        else
				        {   
				           holder.imageView_object.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
				        }   
					}
			    }
			    else
			    {   
			    	holder.imageView_object.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
			    }
		    }    
		    else
		    {   
		    	holder.imageView_object.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
		    }
		} catch (Exception e)
		{
			holder.imageView_object.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
		}   
		
		// The count is the highest-numbered non-empty picture field from 5 down to 2, so a set
		// picture_filename_5 gives 5 even if lower fields are empty.
		int nb_pictures = 0;
		if (object.picture_filename_5 != null && object.picture_filename_5.length() > 0)
			nb_pictures = 5;
		else if (object.picture_filename_4 != null && object.picture_filename_4.length() > 0)
			nb_pictures = 4;
		else if (object.picture_filename_3 != null && object.picture_filename_3.length() > 0)
			nb_pictures = 3;
		else if (object.picture_filename_2 != null && object.picture_filename_2.length() > 0)
			nb_pictures = 2;
		// In two-picture mode the second picture is already shown as the back image, so a count of
		// 2 hides the badge.
		if (MbcApplication._bDisplayTwoPictures == true && nb_pictures == 2)
			nb_pictures = 0;
		// The count is only ever 0, 2, 3, 4 or 5, so every value has a case.
		switch (nb_pictures)
		{
		case 0:
			holder.img_nb_pictures.setVisibility(View.GONE);
			break;
		case 2:
			holder.img_nb_pictures.setVisibility(View.VISIBLE);
			holder.img_nb_pictures.setImageDrawable(Utils.getDrawable(context,R.drawable.ic_2));
			break;
		case 3:
			holder.img_nb_pictures.setVisibility(View.VISIBLE);
			holder.img_nb_pictures.setImageDrawable(Utils.getDrawable(context,R.drawable.ic_3));
			break;
		case 4:
			holder.img_nb_pictures.setVisibility(View.VISIBLE);
			holder.img_nb_pictures.setImageDrawable(Utils.getDrawable(context,R.drawable.ic_4));
			break;
		case 5:
			holder.img_nb_pictures.setVisibility(View.VISIBLE);
			holder.img_nb_pictures.setImageDrawable(Utils.getDrawable(context,R.drawable.ic_5));
			break;
		}			
		
		// Initialisation du dos de l'objet
		if (MbcApplication._bDisplayTwoPictures == true)
		{
			// The back image uses the same two-folder lookup and fallback as the thumbnail,
			// applied to picture_filename_2.
			try
			{
			    if (object.picture_filename_2 != null)
			    {   
				    if (object.picture_filename_2.length() > 0)
				    {
					    File fSample;
					    fSample = new File(MbcApplication.getCurrentPictureFolder()+ "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_default) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename_2);
					    
			            if (fSample.exists())
				        {
					           holder.imageView_object_back.setImageBitmap(Utils.decodeSampledBitmapFromFile(fSample.getPath(), nImageWidth, nImageWidth));
				        }
				        else
				        {
				        	fSample = new File(MbcApplication.getCurrentPictureFolder()+ "/" + MbcApplication.getAppContext().getString(R.string.folder_catalog_perso) + "/" + object.catalogReference + "/" + object.sublevelReference + "/" + object.picture_filename_2);
				        	if (fSample.exists())
					        {
					           holder.imageView_object_back.setImageBitmap(Utils.decodeSampledBitmapFromFile(fSample.getPath(), nImageWidth, nImageWidth));
					        }
					        else
					        {   
					           holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
					        }   
						}
				    }
				    else
				    {   
				    	holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
				    }
			    }    
			    else
			    {   
			    	holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
			    }
			} catch (Exception e)
			{
				holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context,R.drawable.no_picture));
			}
		}
	}
}
