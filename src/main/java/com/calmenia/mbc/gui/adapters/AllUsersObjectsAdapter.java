/*
 * Fills each row of a list of ObjectAllUsersBean items, using the row layout that the base
 * ArrayObjectAdapter inflates. newView runs only when getView has no row to reuse; it looks up the
 * row's child views once and stores them in a ViewHolder set as the view's tag. bindView runs for
 * every displayed position, reused or not, and reads that tag to fill the name, description, up to
 * ten parameter lines, the buy, sell and exchange counts, and one or two thumbnails. What is shown
 * depends on static state in MbcApplication: the per-parameter display arrays, the current user,
 * the sort order, the two-pictures flag and the thumbnail zoom.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ObjectAllUsersBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AllUsersObjectsAdapter extends
        ArrayObjectAdapter<ObjectAllUsersBean>
{

    public AllUsersObjectsAdapter(Context context)
    {
        // Passing the row layout id lets the base newView inflate it; with a zero id the base
        // newView would throw.
        super(context, R.layout.object_all_users_list_row);
    }

    @Override
    protected View newView(Context context, ViewGroup parent, int position)
    {
        // The base class inflates the row without attaching it to parent.
        View view = super.newView(context, parent, position);

        final ViewHolder holder = new ViewHolder();

        holder.imageView_object = (ImageView)view.findViewById(R.id.imageView_object);
        holder.imageView_object_back = (ImageView)view.findViewById(R.id.imageView_object_back);
        holder.tv1 = (TextView)view.findViewById(R.id.text1);
        holder.tv_perso = (TextView)view.findViewById(R.id.tv_perso);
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

        holder.tv_nb_users_buy_object = (TextView)view.findViewById(R.id.tv_nb_users_buy_object);
        holder.tv_nb_users_sold_object = (TextView)view.findViewById(R.id.tv_nb_users_sold_object);
        holder.tv_nb_users_exchange_object = (TextView)view.findViewById(R.id.tv_nb_users_exchange_object);

        // Storing the holder as the tag lets bindView reach the child views of a reused row
        // without searching the view tree again.
        view.setTag(holder);

        return view;
    }


    /**
     * Shows or hides one parameter line. nParam indexes the parallel MbcApplication arrays for
     * visibility, unit, type, title and title visibility, so it must be within their length. A
     * PRICE parameter gets the price label, the title and the ReformatPrice output. When the
     * resource flag has_option_title_show_hide is "yes" and the title is switched off for this
     * parameter, only value and unit are shown. Otherwise the line reads "title : value unit".
     */
    protected void initParam(Context context,int nParam, String value, TextView tv)
    {
        if (MbcApplication.arrays_boolean_display_param_in_object_list[nParam])
        {
            tv.setVisibility(View.VISIBLE);

            String unit = MbcApplication.arrays_unit_param[nParam];
            // An empty value drops the unit, so the line does not show a unit with no number in
            // front of it.
            if( value.isEmpty() == true)
                unit = "";

            if (MbcApplication.arrays_type_param[nParam].equals("PRICE"))
            {
                String param = context.getResources().getString(R.string.type_price)+" "+MbcApplication.arrays_param[nParam] + " : " + Utils.ReformatPrice(value,unit);
                tv.setText(param);
            }
            else if (context.getResources().getString(R.string.has_option_title_show_hide).equals("yes") && !MbcApplication.arrays_boolean_display_paramtitle_in_object_list[nParam])
            {
                tv.setText(value+" "+unit);
            }
            else
            {
                String param = MbcApplication.arrays_param[nParam] + " : " + value+" "+unit;
                tv.setText(param);
            }
        }
        else
        {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setItems(ArrayList<ObjectAllUsersBean> items)
    {
        // Only forwards to the base, which replaces the list and notifies observers while
        // notify-on-change is set.
        super.setItems(items);
    }

    @Override
    protected void bindView(View view, Context context, ObjectAllUsersBean object, int position)
    {
        super.bindView(view, context, object, position);

        // Every view that reaches here was built by newView, so the tag is always a ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();

        // image
        if ( MbcApplication._bDisplayTwoPictures)
        {
            holder.imageView_object_back.setVisibility(View.VISIBLE);
        }

        holder.tv1.setText(object.name);
        holder.tv2.setText(object.description);
        // Rows are reused, so both branches set the visibility of the marker; setting it in only
        // one would leave a stale marker from an earlier item.
        if (object.isObjectPerso.equals("P"))
        {
            holder.tv_perso.setVisibility(View.VISIBLE);
            holder.tv_perso.setText(MbcApplication.getAppContext().getString(R.string.object_perso));
        }
        else
        {
            holder.tv_perso.setVisibility(View.GONE);
        }

        // Parameters 0 to 9 map in order to tv3 through tv12. The index must match the param field
        // so that the right title, unit and type are applied.
        initParam(context,0,object.param_01,holder.tv3);
        initParam(context,1,object.param_02,holder.tv4);
        initParam(context,2,object.param_03,holder.tv5);
        initParam(context,3,object.param_04,holder.tv6);
        initParam(context,4,object.param_05,holder.tv7);
        initParam(context,5,object.param_06,holder.tv8);
        initParam(context,6,object.param_07,holder.tv9);
        initParam(context,7,object.param_08,holder.tv10);
        initParam(context,8,object.param_09,holder.tv11);
        initParam(context,9,object.param_10,holder.tv12);


        // The counts are shown only while no user is set; with a user the else branch hides all
        // three count lines.
        if (MbcApplication._UserBean == null)
        {
            // display only to buy...
            int nb_to_buy = object.nb_object_to_buy;
            // Sort order 0 shows every nonzero count; orders 1, 2 and 3 show only the buy, sell or
            // exchange line.
            if (nb_to_buy > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 1))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_buy,nb_to_buy,nb_to_buy);

                // Each type tag found in type_buy appends the matching price name in parentheses.
                // The first name is appended only when the second name is not empty.
                if (object.type_buy.contains("T1"))
                {
                    // vrai sur le premier
                    if (! MbcApplication.arrays_prices_names[1].equals(""))
                        s += " ("+MbcApplication.arrays_prices_names[0]+")";
                }
                if (object.type_buy.contains("T2"))
                    s += " ("+MbcApplication.arrays_prices_names[1]+")";
                if (object.type_buy.contains("T3"))
                    s += " ("+MbcApplication.arrays_prices_names[2]+")";
                // Merges adjacent parentheses. With quantity text Q and price names A and B, "Q
                // (A) (B)" becomes "Q (A, B)".
                s = s.replace(") (", ", ");

                holder.tv_nb_users_buy_object.setText(s);
                holder.tv_nb_users_buy_object.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_users_buy_object.setVisibility(View.GONE);
            }

            // display only to sold...
            int nb_to_sold = object.nb_object_to_sold;
            // Same construction as the buy line, shown for sort order 0 or 2 and using type_sold.
            if (nb_to_sold > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 2))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_sold,nb_to_sold,nb_to_sold);

                if (object.type_sold.contains("T1"))
                {
                    // vrai sur le premier
                    if (! MbcApplication.arrays_prices_names[1].equals(""))
                        s += " ("+MbcApplication.arrays_prices_names[0]+")";
                }
                if (object.type_sold.contains("T2"))
                    s += " ("+MbcApplication.arrays_prices_names[1]+")";
                if (object.type_sold.contains("T3"))
                    s += " ("+MbcApplication.arrays_prices_names[2]+")";
                s = s.replace(") (", ", ");

                holder.tv_nb_users_sold_object.setText(s);
                holder.tv_nb_users_sold_object.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_users_sold_object.setVisibility(View.GONE);
            }

            // display only to exchange...
            int nb_to_exchange = object.nb_object_to_exchange;
            // Same construction again, shown for sort order 0 or 3 and using type_exchange.
            if (nb_to_exchange > 0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 3))
            {
                String s = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_exchange,nb_to_exchange,nb_to_exchange);

                if (object.type_exchange.contains("T1"))
                {
                    // vrai sur le premier
                    if (! MbcApplication.arrays_prices_names[1].equals(""))
                        s += " ("+MbcApplication.arrays_prices_names[0]+")";
                }
                if (object.type_exchange.contains("T2"))
                    s += " ("+MbcApplication.arrays_prices_names[1]+")";
                if (object.type_exchange.contains("T3"))
                    s += " ("+MbcApplication.arrays_prices_names[2]+")";
                s = s.replace(") (", ", ");

                holder.tv_nb_users_exchange_object.setText(s);
                holder.tv_nb_users_exchange_object.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tv_nb_users_exchange_object.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.tv_nb_users_buy_object.setVisibility(View.GONE);
            holder.tv_nb_users_sold_object.setVisibility(View.GONE);
            holder.tv_nb_users_exchange_object.setVisibility(View.GONE);
        }

        // The thumbnail edge grows in steps of 50 with the zoom, so zoom 2 gives 100. This value
        // sets the width of both images and is also the target size for decoding.
        int sizeAsInt = 50 * MbcApplication._CurrentZoomThumbnail;

        // image
        holder.imageView_object.getLayoutParams().width = sizeAsInt;
        holder.imageView_object_back.getLayoutParams().width = sizeAsInt;

        // image
        try
        {
            // Cancelling first stops a load started for an earlier item on this reused view from
            // arriving later over the new picture.
            Picasso.get().cancelRequest(holder.imageView_object);
            // A null filename and an empty filename both end in the no_picture drawable.
            if (object.picture_filename==null)
            {
                holder.imageView_object.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
            }
            else if (object.picture_filename.length() > 0)
            {
                // The local path is picture folder / default catalog folder / catalogReference /
                // sublevelReference / filename. A file found there is decoded at thumbnail size.
                // Otherwise the same relative path is appended to url_browser and loaded with
                // Picasso, which shows no_picture while loading and on error.
                File f2 = new File(MbcApplication.getCurrentPictureFolder() + "/"+ MbcApplication.getAppContext().getString(R.string.folder_catalog_default) +"/"+object.catalogReference + "/"+object.sublevelReference+"/"+object.picture_filename);
                if (f2.exists())
                {
                    holder.imageView_object.setImageBitmap(Utils.decodeSampledBitmapFromFile(f2.getPath(), sizeAsInt, sizeAsInt));
                }
                else
                {
                    String path =  MbcApplication.getAppContext().getString(R.string.url_browser)+MbcApplication.getAppContext().getString(R.string.folder_catalog_default) +"/"+object.catalogReference + "/"+object.sublevelReference+"/"+object.picture_filename;
                    Picasso.get().load(path).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).into(holder.imageView_object);
                }
            }
            else
            {
                holder.imageView_object.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
            }
        }
        catch (Exception e)
        {
            // Any exception from building the path, decoding or starting the load falls back to
            // the no_picture drawable, so the row still renders.
            holder.imageView_object.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
        }

        // image 2
        if (MbcApplication._bDisplayTwoPictures)
        {
            // The second image follows the same steps with picture_filename_2, and only while the
            // two-pictures flag is set.
            try
            {
                Picasso.get().cancelRequest(holder.imageView_object_back);
                if (object.picture_filename_2==null)
                {
                    holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
                }
                else if (object.picture_filename_2.length() > 0)
                {
                    File f2 = new File(MbcApplication.getCurrentPictureFolder() + "/"+ MbcApplication.getAppContext().getString(R.string.folder_catalog_default) +"/"+object.catalogReference + "/"+object.sublevelReference+"/"+object.picture_filename_2);
                    if (f2.exists())
                    {
                        holder.imageView_object_back.setImageBitmap(Utils.decodeSampledBitmapFromFile(f2.getPath(), sizeAsInt, sizeAsInt));
                    }
                    else
                    {
                        String path =  MbcApplication.getAppContext().getString(R.string.url_browser)+MbcApplication.getAppContext().getString(R.string.folder_catalog_default) +"/"+object.catalogReference + "/"+object.sublevelReference+"/"+object.picture_filename_2;
                        Picasso.get().load(path).placeholder(R.drawable.no_picture).error(R.drawable.no_picture).into(holder.imageView_object_back);
                    }
                }
                else
                {
                    holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
                }
            }
            catch (Exception e)
            {
                holder.imageView_object_back.setImageDrawable(Utils.getDrawable(context, R.drawable.no_picture));
            }

        }
    }

    /**
     * Holds the child views of one row. tv1 shows the name, tv2 the description and tv_perso the
     * marker. tv3 through tv12 show the parameter lines, and the last three fields show the
     * counts.
     */
    static class ViewHolder
    {
        ImageView imageView_object;
        ImageView imageView_object_back;
        TextView tv1;
        TextView tv_perso;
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
        TextView tv_nb_users_buy_object;
        TextView tv_nb_users_sold_object;
        TextView tv_nb_users_exchange_object;
    }

}
