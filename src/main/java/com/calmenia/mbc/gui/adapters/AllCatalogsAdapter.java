/*
 * Fills one row per catalog, and the view mode set in setItems decides what each row shows.
 * newView builds a holder of the row's child views and stores it as the view tag; bindView reads
 * that holder back to set the name, the counts line, the note and the icon. In COLLECTION mode the
 * shared synoptic flag can swap the catalog layout for a progress bar. Notes are looked up in the
 * application-wide note list, and a data array is stored on the note image's tag.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.data.NoteBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.gui.MbcApplication.ViewMode;
import com.calmenia.mbc.utils.Utils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

public class AllCatalogsAdapter extends ArrayObjectAdapter<CatalogBean> {

    /**
     * Read by every bindView call; while it is still null, no mode test matches, so rows show the
     * catalog layout and the price-type counts line.
     */
    private ViewMode viewMode;

    public AllCatalogsAdapter(final Context context) {
        super(context, R.layout.catalog_list_row);
    }

    public void setItems(final ArrayList<CatalogBean> list, final ViewMode viewMode) {
        // The mode is stored before the items are handed on, so it is in place whenever those
        // items are bound.
        this.viewMode = viewMode;
        setItems(list);
    }

    @Override
    protected View newView(final Context context, final ViewGroup parent,
                           final int position) {
        // The base class creates the row view; the holder caches its children so bindView does not
        // search the view tree on every bind.
        View convertView = super.newView(context, parent, position);

        final ViewHolder holder = new ViewHolder();
        holder.linearlayoutCatalog = (LinearLayout) convertView.findViewById(R.id.linearlayoutCatalog);
        holder.linearlayoutSynoptic = (LinearLayout) convertView.findViewById(R.id.linearlayoutSynoptic);
        holder.tv1 = (TextView) convertView.findViewById(R.id.text6);
        holder.textViewCatalogName =  (TextView) convertView.findViewById(R.id.textViewCatalogName);
        holder.textViewNbObject = (TextView) convertView.findViewById(R.id.textViewNbObject);
        holder.im1 = (ImageView) convertView.findViewById(R.id.imageView10);
        holder.tvNote = (TextView) convertView.findViewById(R.id.textViewNoteCatalog);
        holder.imNote = (ImageView) convertView.findViewById(R.id.imageView15);
        holder.progressBarSynoptic= (ProgressBar) convertView.findViewById(R.id.progressBarSynoptic);

        // bindView casts this tag back to ViewHolder, so every row it binds must have been created
        // by this newView.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bindView(final View view, final Context context,
                            final CatalogBean bean, final int position) {
        super.bindView(view, context, bean, position);

        // The holder is read before the null check; a null bean returns early and leaves the row's
        // views as they were.
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (bean == null) {
            return;
        }

        holder.tv1.setText(bean.name);

        // Synoptic or catalog mode ?
        if (viewMode == ViewMode.COLLECTION) {
            if (!MbcApplication._isSynopticView) {
                holder.linearlayoutSynoptic.setVisibility(View.GONE);
                holder.linearlayoutCatalog.setVisibility(View.VISIBLE);
            } else {
                holder.linearlayoutSynoptic.setVisibility(View.VISIBLE);
                holder.linearlayoutCatalog.setVisibility(View.GONE);

                // nb_object is a numeric string; a null or non-numeric value throws
                // NumberFormatException. Example: nb_object "40" with 12 owned gives a bar with
                // max 40 and progress 12, and the format string receives the name, 12 and 40.
                holder.progressBarSynoptic.setMax(Integer.parseInt(bean.nb_object));
                holder.progressBarSynoptic.setProgress(bean.nb_object_in_collection);
                holder.textViewCatalogName.setText(context.getString(R.string.catalog_name_nb_object_in_synoptic,
                        bean.name, bean.nb_object_in_collection, Integer.parseInt(bean.nb_object)));
            }
        } else {
            holder.linearlayoutSynoptic.setVisibility(View.GONE);
            holder.linearlayoutCatalog.setVisibility(View.VISIBLE);
        }

        if (viewMode == ViewMode.CATALOGS) {
            int nb_picture;
            // A null, zero or negative personal picture count becomes 0.
            if (bean.nb_picture_perso != null && Integer.parseInt(bean.nb_picture_perso) > 0)
                nb_picture = Integer.parseInt(bean.nb_picture_perso);
            else
                nb_picture = 0;

			String number;
			// A personal catalog ("P") shows one picture figure, the personal and standard counts
			// added: 3 and 5 give 8. Other catalogs show the standard count, plus a second line
			// with the personal count only when it is above 0.
			if (bean.isCatalogPerso != null && bean.isCatalogPerso.equals("P")) {
                number = "";
				number += MessageFormat.format(context.getString(R.string.plural_object),
                        Integer.parseInt(bean.nb_object));
                number += " / ";
				number += MessageFormat.format(context.getString(R.string.plural_picture_perso),
                        nb_picture + Integer.parseInt(bean.nb_picture));
			} else {
                number = "";
				number += MessageFormat.format(context.getString(R.string.plural_object),
                        Integer.parseInt(bean.nb_object));
                number += " / ";
				number += MessageFormat.format(context.getString(R.string.plural_picture),
                        Integer.parseInt(bean.nb_picture));
                if (nb_picture > 0) {
                    number += "\n";
	                number += MessageFormat.format(context.getString(R.string.plural_picture_perso),
                            nb_picture);
                }
			}
			holder.textViewNbObject.setText(number);
		} else {
            // Init arrays for price names !
            MbcApplication.initArrays(bean);
            // initArrays fills arrays_prices_names for this bean. Each of the four types with a
            // non-empty name and a positive count appends "count name, ". With names "Mint" and
            // "Used" and counts 2 and 0, the result is "2 Mint, ".
            String number = "";
            number = (MbcApplication.arrays_prices_names[0].length() != 0 && bean.nb_type1 > 0) ? number + bean.nb_type1 + " " + MbcApplication.arrays_prices_names[0] + ", " : number;
            number = (MbcApplication.arrays_prices_names[1].length() != 0 && bean.nb_type2 > 0) ? number + bean.nb_type2 + " " + MbcApplication.arrays_prices_names[1] + ", " : number;
            number = (MbcApplication.arrays_prices_names[2].length() != 0 && bean.nb_type3 > 0) ? number + bean.nb_type3 + " " + MbcApplication.arrays_prices_names[2] + ", " : number;
            number = (MbcApplication.arrays_prices_names[3].length() != 0 && bean.nb_type4 > 0) ? number + bean.nb_type4 + " " + MbcApplication.arrays_prices_names[3] + ", " : number;

            // Drops the trailing ", ", so "2 Mint, " becomes "2 Mint"; an empty string stays
            // empty.
            if (number.length() > 1) {
                number = number.substring(0, number.length() - 2);
            }
            holder.textViewNbObject.setText(number);
        }

		// The note is cleared first, so a row bound earlier to another catalog does not keep
		// showing that catalog's note.
		holder.tvNote.setText("");
		holder.tvNote.setVisibility(View.GONE);

        boolean findNote = false;
        String noteId = "";
        String hasNote = "NO";
        String alternateCatalogName = "NO";
        // alternateCatalogName becomes "YES" for the first note of this catalog, at any level,
        // with non-empty text for the current mode. Once set, it is not tested again.
        for (NoteBean noteBean : MbcApplication._NoteBeans) {

            // Find note for this catalog
            if (alternateCatalogName.equals("NO") && noteBean.catalog_reference.equals(bean.reference)) {
                if (viewMode == ViewMode.CATALOGS && noteBean.description != null && noteBean.description.length()>0)
                    alternateCatalogName = "YES";
                else if (viewMode == ViewMode.COLLECTION && noteBean.description_collection != null && noteBean.description_collection.length()>0)
                    alternateCatalogName = "YES";
                else if (viewMode == ViewMode.TO_BUY && noteBean.description_to_buy != null && noteBean.description_to_buy.length()>0)
                    alternateCatalogName = "YES";
                else if (viewMode == ViewMode.TO_SOLD && noteBean.description_to_sold != null && noteBean.description_to_sold.length()>0)
                    alternateCatalogName = "YES";
                else if (viewMode == ViewMode.TO_EXCHANGE && noteBean.description_to_exchange != null && noteBean.description_to_exchange.length()>0)
                    alternateCatalogName = "YES";

            }

            // Notes of other catalogs are skipped.
            if (!noteBean.catalog_reference.equals(bean.reference)) {
                continue;
            }

            // Only catalog-level notes, with empty sublevel and object references, are displayed.
            // Passing this text test also passes the alternate-name test above on the same note,
            // so a shown note always comes with "YES".
            if (noteBean.sublevel_reference.equals("") && noteBean.object_reference.equals("")) {
  				if (viewMode == ViewMode.CATALOGS && noteBean.description != null && noteBean.description.length()>0) {
					holder.tvNote.setText(noteBean.description);
					holder.tvNote.setVisibility(View.VISIBLE);
                    noteId = Long.toString(noteBean.getId());
                    findNote = true;
                } else if (viewMode == ViewMode.COLLECTION && noteBean.description_collection != null && noteBean.description_collection.length()>0) {
					holder.tvNote.setText(noteBean.description_collection);
					holder.tvNote.setVisibility(View.VISIBLE);
                    noteId = Long.toString(noteBean.getId());
                    findNote = true;
				} else if (viewMode == ViewMode.TO_BUY && noteBean.description_to_buy != null && noteBean.description_to_buy.length()>0) {
					holder.tvNote.setText(noteBean.description_to_buy);
					holder.tvNote.setVisibility(View.VISIBLE);
                    noteId = Long.toString(noteBean.getId());
                    findNote = true;
				} else if (viewMode == ViewMode.TO_SOLD && noteBean.description_to_sold != null && noteBean.description_to_sold.length()>0) {
					holder.tvNote.setText(noteBean.description_to_sold);
					holder.tvNote.setVisibility(View.VISIBLE);
                    noteId = Long.toString(noteBean.getId());
                    findNote = true;
				} else if (viewMode == ViewMode.TO_EXCHANGE && noteBean.description_to_exchange != null && noteBean.description_to_exchange.length()>0) {
					holder.tvNote.setText(noteBean.description_to_exchange);
					holder.tvNote.setVisibility(View.VISIBLE);
                    noteId = Long.toString(noteBean.getId());
                    findNote = true;
                }

                // The first catalog-level note with text for the mode wins and ends the scan, with
                // its id kept in noteId.
                if (findNote) {
                    hasNote = "YES";
                    break;
                }
			}

        }
        // Whatever reads this tag sees the values by position: name, reference, alternate flag,
        // note flag, note id (empty when none), personal flag, icon file name, object count,
        // personal picture count. The order must be kept.
        final String[] data = new String[]{bean.name, bean.reference, alternateCatalogName, hasNote, noteId, bean.isCatalogPerso, bean.icon_filename, bean.nb_object,bean.nb_picture_perso};
        holder.imNote.setTag(data);

        // Load icone !
        if (bean.icon_filename.length() > 0) {
            String icone_path = bean.icon_filename;
            File iconsFolder = new File(MbcApplication.getCurrentPictureFolder() + "/"
                    + context.getString(R.string.folder_catalog_icons));
            File f = new File(iconsFolder, icone_path);

            if (f.exists()) {
                Bitmap myBitmap = Utils.decodeSampledBitmapFromFile(f.getPath(), 80, 80);
                holder.im1.setImageBitmap(myBitmap);
            } else {
                holder.im1.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
            }
        } else
            holder.im1.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
    }

    /**
     * Child views of one row, found once in newView and reused by every bindView on that row.
     */
    static class ViewHolder {
        TextView tv1;
        TextView textViewNbObject;
        TextView textViewCatalogName;
        TextView tvNote;
        LinearLayout linearlayoutCatalog;
        LinearLayout linearlayoutSynoptic;
        ImageView im1;
        ImageView imNote;
        ProgressBar progressBarSynoptic;
    }
}
