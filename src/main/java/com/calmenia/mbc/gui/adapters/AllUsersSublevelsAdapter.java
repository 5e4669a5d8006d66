/*
 * Fills each row of a list of SublevelAllUsersBean items. newView caches the row's child views in
 * a ViewHolder stored as the tag. bindView refills them for every position: the buy, sell and
 * exchange counts, which depend on the current user and the sort order in MbcApplication, then the
 * name, a marker for items flagged "P", and an icon. The icon is read only from local storage.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SublevelAllUsersBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class AllUsersSublevelsAdapter extends
        ArrayObjectAdapter<SublevelAllUsersBean>
{

    public AllUsersSublevelsAdapter(Context context)
    {
        // The layout id lets the base newView inflate the row instead of throwing on a zero id.
        super(context, R.layout.sublevel_all_users_list_row);
    }

    @Override
    protected View newView(Context context, ViewGroup parent, int position)
    {
        View view = super.newView(context, parent, position);

        final ViewHolder holder = new ViewHolder();

        holder.iv_sublevel_icon = (ImageView)view.findViewById(R.id.iv_sublevel_icon);
        holder.tv_sublevel_name = (TextView)view.findViewById(R.id.tv_sublevel_name);
        holder.tv_perso = (TextView)view.findViewById(R.id.tv_perso);

        holder.tv_nb_object_to_buy = (TextView)view.findViewById(R.id.tv_nb_object_to_buy);
        holder.tv_nb_object_to_sold = (TextView)view.findViewById(R.id.tv_nb_object_to_sold);
        holder.tv_nb_object_to_exchange = (TextView)view.findViewById(R.id.tv_nb_object_to_exchange);

        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, Context context, SublevelAllUsersBean sublevel, int position)
    {
        super.bindView(view, context, sublevel, position);

        ViewHolder holder = (ViewHolder) view.getTag();

        // Follows the same rule as object rows: counts appear only with no current user. Unlike
        // object rows, no price names are appended.
        if (MbcApplication._UserBean == null)
        {
            // display only to buy...
            int nb_to_buy = sublevel.nb_object_to_buy;
            // Sort order 0 shows every nonzero count; orders 1, 2 and 3 show only the buy, sell or
            // exchange line.
            if (nb_to_buy > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 1))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_buy,nb_to_buy,nb_to_buy);

                holder.tv_nb_object_to_buy.setText(s);
                holder.tv_nb_object_to_buy.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_object_to_buy.setVisibility(View.GONE);
            }

            // display only to sold...
            int nb_to_sold = sublevel.nb_object_to_sold;
            if (nb_to_sold > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 2))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_sold,nb_to_sold,nb_to_sold);

                holder.tv_nb_object_to_sold.setText(s);
                holder.tv_nb_object_to_sold.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_object_to_sold.setVisibility(View.GONE);
            }

            // display only to exchange...
            int nb_to_exchange = sublevel.nb_object_to_exchange;
            if (nb_to_exchange > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 3))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_exchange,nb_to_exchange,nb_to_exchange);

                holder.tv_nb_object_to_exchange.setText(s);
                holder.tv_nb_object_to_exchange.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_object_to_exchange.setVisibility(View.GONE);
            }

        }
        else
        {
            holder.tv_nb_object_to_buy.setVisibility(View.GONE);
            holder.tv_nb_object_to_sold.setVisibility(View.GONE);
            holder.tv_nb_object_to_exchange.setVisibility(View.GONE);
        }


        holder.tv_sublevel_name.setText(sublevel.name);
        // Rows are reused, so both branches set the visibility of the marker.
        if (sublevel.isSublevelPerso.equals("P"))
        {
            holder.tv_perso.setVisibility(View.VISIBLE);
            holder.tv_perso.setText(MbcApplication.getAppContext().getString(R.string.sublevel_perso));
        }
        else
        {
            holder.tv_perso.setVisibility(View.GONE);
        }

        // picture
        if (sublevel.icon_filename.length() > 0)
        {
            // s'il existe en local ?
            File f = new File(MbcApplication.getCurrentPictureFolder() + "/"+context.getString(R.string.folder_catalog_icons));
            // The icon is looked up by name in the catalog icons folder under the current picture
            // folder. If it is missing, the default catalog drawable is shown and nothing is
            // fetched from the network.
            File f2 = new File(f, sublevel.icon_filename);
            if (f2.exists())
            {
                // The file is decoded toward an 80 by 80 target, so large icon files are not
                // loaded at full size.
                holder.iv_sublevel_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(f2.getPath(), 80, 80));
            }
            else
                holder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
        }
        else
        {
            holder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
        }

    }

    /**
     * Caches the icon, name, marker and the three count views of one row.
     */
    static class ViewHolder
    {
        ImageView iv_sublevel_icon;
        TextView tv_sublevel_name;
        TextView tv_perso;

        TextView tv_nb_object_to_buy;
        TextView tv_nb_object_to_sold;
        TextView tv_nb_object_to_exchange;
    }

}
