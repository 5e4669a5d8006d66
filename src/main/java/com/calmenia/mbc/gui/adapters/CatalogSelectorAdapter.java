/*
 * Fills each row of a catalog chooser list from a CatalogBean. newView caches the name and icon
 * views in a ViewHolder tag. bindView sets the name and loads the icon from the local catalog
 * icons folder, falling back to the default catalog drawable when there is no filename or no such
 * file.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class CatalogSelectorAdapter extends
        ArrayObjectAdapter<CatalogBean>
{

    public CatalogSelectorAdapter(Context context)
    {
        super(context, R.layout.catalog_selector_list_row);
    }

    @Override
    protected View newView(Context context, ViewGroup parent, int position)
    {
        View view = super.newView(context, parent, position);

        final ViewHolder holder = new ViewHolder();

        holder.tv_catalog_name = (TextView)view.findViewById(R.id.tv_catalog_name);
        holder.iv_catalog_icon = (ImageView)view.findViewById(R.id.iv_catalog_icon);

        view.setTag(holder);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only delegates to the base getView, which reuses convertView when one is given and
        // always calls bindView.
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bindView(View view, Context context, CatalogBean catalog, int position)
    {
        super.bindView(view, context, catalog, position);

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.tv_catalog_name.setText(catalog.name);

        // picture
        if (catalog.icon_filename.length() > 0)
        {
            String str = catalog.icon_filename;
            File f = new File(MbcApplication.getCurrentPictureFolder() + "/"+context.getString(R.string.folder_catalog_icons));
            // The icon is resolved by name inside the icons folder under the current picture
            // folder. It is local only and decoded toward 80 by 80.
            File f2 = new File(f, str);
            if (f2.exists())
            {
                holder.iv_catalog_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(f2.getPath(), 80, 80));
            }
            else
                holder.iv_catalog_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
        }
        else
        {
            holder.iv_catalog_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
        }

    }

    /**
     * Caches the name and icon views so that reused rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView tv_catalog_name;
        ImageView iv_catalog_icon;
    }

}
