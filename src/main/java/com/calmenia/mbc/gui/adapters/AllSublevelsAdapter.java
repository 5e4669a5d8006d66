/*
 * Fills the rows of a sublevel list from SublevelBean items on top of ArrayObjectAdapter. newView
 * looks up the row widgets once and stores them in a ViewHolder tag, and bindView reads that tag
 * back to fill the row. What a row shows depends on the view mode read from MbcApplication: a
 * progress panel in collection mode when the synoptic flag is set, object and picture counts in
 * catalogs mode, and counts per price name in the other modes. bindView also scans
 * MbcApplication._NoteBeans for a note on the sublevel, tags the note icon with what it found, and
 * loads the icon file or a default drawable.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.text.MessageFormat;

public class AllSublevelsAdapter extends ArrayObjectAdapter<SublevelBean>
{
	public AllSublevelsAdapter(Context context)
	{
		super(context, R.layout.sublevel_list_row);
	}

	@Override
	protected View newView(Context context, ViewGroup parent, int position)
	{
		View view = super.newView(context, parent, position);
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.linearlayoutSublevel = (LinearLayout)view.findViewById(R.id.linearlayoutSublevel);
		viewHolder.linearlayoutSynoptic = (LinearLayout)view.findViewById(R.id.linearlayoutSynoptic);
		viewHolder.im_catalog_icon = (ImageView) view.findViewById(R.id.im_catalog_icon);
		viewHolder.tv_catalog_name = (TextView) view.findViewById(R.id.tv_catalog_name);
		viewHolder.textViewSublevelName = (TextView) view.findViewById(R.id.textViewSublevelName);
		viewHolder.textViewNbObject = (TextView) view.findViewById(R.id.textViewNbObject);
		viewHolder.textViewNoteCatalog = (TextView) view.findViewById(R.id.textViewNoteCatalog);
		viewHolder.imNote = (ImageView)view.findViewById(R.id.imageView2);
		// The icon folder is resolved from the picture folder current when the row view is
		// created; bindView reuses this File and does not recompute it.
		viewHolder.dirIcon = new File(MbcApplication.getCurrentPictureFolder() + "/" +  context.getString(R.string.folder_catalog_icons));
		viewHolder.progressBarSynoptic = (ProgressBar) view.findViewById(R.id.progressBarSynoptic);
		// bindView casts view.getTag() to ViewHolder, so this tag must be set before the view is
		// bound.
		view.setTag(viewHolder);

		return view;
	}

	@Override
	protected void bindView(View view, Context context, SublevelBean bean, int position)
	{
		super.bindView(view, context, bean, position);
		ViewHolder _ViewHolder = (ViewHolder)view.getTag();
		
		_ViewHolder.tv_catalog_name.setText(bean.name);	

		// Every branch sets both panels' visibility, so neither panel keeps a state left by an
		// earlier bind.
		if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) 
		{
			if (!MbcApplication._isSynopticView)
			{
				_ViewHolder.linearlayoutSynoptic.setVisibility(View.GONE);
				_ViewHolder.linearlayoutSublevel.setVisibility(View.VISIBLE);
			}
			else
			{
				_ViewHolder.linearlayoutSynoptic.setVisibility(View.VISIBLE);
				_ViewHolder.linearlayoutSublevel.setVisibility(View.GONE);
				// nb_object is a String, and a null or non-numeric value throws
				// NumberFormatException. With 12 of 40 objects in the collection, the bar is 30%
				// full.
				_ViewHolder.progressBarSynoptic.setMax ( Integer.parseInt(bean.nb_object));
				_ViewHolder.progressBarSynoptic.setProgress ( bean.nb_object_in_collection);
				_ViewHolder.textViewSublevelName.setText(context.getString(R.string.catalog_name_nb_object_in_synoptic, bean.name, bean.nb_object_in_collection, Integer.parseInt(bean.nb_object)));			
				
			}
		}
		else
		{
			_ViewHolder.linearlayoutSynoptic.setVisibility(View.GONE);
			_ViewHolder.linearlayoutSublevel.setVisibility(View.VISIBLE);		
		}
		
		if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) 
		{
			int nbPicturePerso=0;
			// A null or non-positive count leaves nbPicturePerso at 0, but a non-numeric count
			// still throws.
			if (bean.nb_picture_perso != null)
			{
				if (Integer.parseInt(bean.nb_picture_perso)>0)
				{
					nbPicturePerso = Integer.parseInt(bean.nb_picture_perso);
				}
			}
	
			String text = "";
			// For a "P" sublevel, personal pictures are added into one picture total: nb_picture
			// "5" with 3 personal pictures shows 8. Other sublevels show 5 and add a second line
			// for the 3 personal pictures.
			if (bean.isSublevelPerso!=null && bean.isSublevelPerso.equals("P"))
			{
				text = "" + MessageFormat.format(context.getString(R.string.plural_object), Integer.parseInt (bean.nb_object)) + " / " + MessageFormat.format(context.getString(R.string.plural_picture_perso), Integer.parseInt (bean.nb_picture)+nbPicturePerso );			
			}
			else			
			{
				text = "" + MessageFormat.format(context.getString(R.string.plural_object), Integer.parseInt (bean.nb_object)) + " / " + MessageFormat.format(context.getString(R.string.plural_picture), Integer.parseInt (bean.nb_picture))	;
				if (nbPicturePerso>0)
				{
					text += "\n" + MessageFormat.format(context.getString(R.string.plural_picture_perso), nbPicturePerso) ;
				}
			}
			_ViewHolder.textViewNbObject.setText(text);
		}
		else
		{
			// The four indexed reads below assume this call leaves at least four price names for
			// this catalog in arrays_prices_names. An empty name skips that count.
			MbcApplication.initArraysByString(bean.catalogReference);

			String  text = "";
			if (MbcApplication.arrays_prices_names[0].length()!=0) 
			{
				if (bean.nb_type1>0)
				{
					text +=  bean.nb_type1 +  " " +   MbcApplication.arrays_prices_names[0] + ", ";
				}
			}
			
			if (MbcApplication.arrays_prices_names[1].length()!=0) 
			{
				if (bean.nb_type2>0)
				{
					text +=  bean.nb_type2 +  " " +   MbcApplication.arrays_prices_names[1] + ", ";  
				}
			}

			if (MbcApplication.arrays_prices_names[2].length()!=0) 
			{
				if (bean.nb_type3>0)
				{
					text +=  bean.nb_type3 +  " " +   MbcApplication.arrays_prices_names[2] + ", "; 
				}
			}
			
			if (MbcApplication.arrays_prices_names[3].length()!=0) 
			{
				if (bean.nb_type4>0)
				{
					text +=  bean.nb_type4 +  " " +   MbcApplication.arrays_prices_names[3] + ", "; 
				}
			}
			
			// Removes the trailing ", ": "2 A, 1 B, " becomes "2 A, 1 B". An empty text is left as
			// it is.
			if (text.length()>1) text =  text.substring(0, text.length()-2);
			
			_ViewHolder.textViewNbObject.setText(text);
		
		}
		
		// The note text is cleared and hidden first, so a row with no matching note shows nothing.
		_ViewHolder.textViewNoteCatalog.setText("");
		_ViewHolder.textViewNoteCatalog.setVisibility(View.GONE);
		String hasNote = "NO";
		String hasDescription = "NO";
		String textNote = "";
		String idNote = "";
		
		String description = bean.reference;
		String descriptionCatalog = bean.catalogReference;
		// hasDescription turns YES on the first note for this sublevel reference that has
		// non-empty text for the current mode. hasNote also needs a matching catalog and an empty
		// object_reference. Because both tests compute the same text, hasNote YES implies
		// hasDescription YES before the loop breaks.
		for(NoteBean note : MbcApplication._NoteBeans)
		{			
			// This unbraced if guards only the sublevel test below, so the scan for a description
			// stops once one is found.
			if (hasDescription.equals("NO"))
			if(note.sublevel_reference.equals(description))
			{
				String s="";
				if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) { if (note.description!=null) s=note.description;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) { if (note.description_collection!=null) s=note.description_collection;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) { if (note.description_to_buy!=null) s=note.description_to_buy;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) { if (note.description_to_sold!=null) s=note.description_to_sold;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) { if (note.description_to_exchange!=null) s=note.description_to_exchange;}
				if (s.length()>0)
				{
					hasDescription = "YES";		
				}
			}			
				
			// Only a note with an empty object_reference counts here. The first such note with
			// text is shown, and the loop ends at the break.
			if((note.catalog_reference.equals(descriptionCatalog)) && (note.sublevel_reference.equals(description)) && (note.object_reference.equals("")))
			{
				String s="";
				if (MbcApplication.getCurrentViewMode() == ViewMode.CATALOGS) { if (note.description!=null) s=note.description;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.COLLECTION) { if (note.description_collection!=null) s=note.description_collection;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_BUY) { if (note.description_to_buy!=null) s=note.description_to_buy;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_SOLD) { if (note.description_to_sold!=null) s=note.description_to_sold;}
				else if (MbcApplication.getCurrentViewMode() == ViewMode.TO_EXCHANGE) { if (note.description_to_exchange!=null) s=note.description_to_exchange;}
				
				if (s.length()>0)
				{
					hasNote = "YES";
					textNote = s;
					idNote = Long.toString(note.getId());
					_ViewHolder.textViewNoteCatalog.setText(textNote);
					_ViewHolder.textViewNoteCatalog.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		// Note icon tag: references, description/note flags, note id and names
		String[] value = { bean.catalogReference , bean.reference ,  hasDescription, hasNote, idNote , bean.catalogName, bean.name, bean.isSublevelPerso  };  	
		// Readers of this tag index the array by position, so the order must be kept. idNote stays
		// empty when no note was found.
		_ViewHolder.imNote.setTag(value );

		// icon_filename is dereferenced directly and must not be null. A missing file falls back
		// to the default catalog drawable.
		if (bean.icon_filename.length() > 0) {
			File file = new File(_ViewHolder.dirIcon, bean.icon_filename);
			if (file.exists())
				_ViewHolder.im_catalog_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(file.getPath(), 80, 80));
			else
				 _ViewHolder.im_catalog_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
		}
		else {
			 _ViewHolder.im_catalog_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
		}

	}
	static class ViewHolder
	{
		LinearLayout linearlayoutSublevel;
		LinearLayout linearlayoutSynoptic;
		ImageView im_catalog_icon;
		TextView tv_catalog_name;
		
		TextView textViewSublevelName;
		TextView textViewNbObject;
		TextView textViewNoteCatalog;
		ImageView imNote;
		ProgressBar progressBarSynoptic;

		File dirIcon;
	}
}
