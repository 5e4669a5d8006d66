/*
 * Fills the rows of a list of CatalogAllUsersBean items: newView stores the row widgets in a
 * ViewHolder tag and bindView fills them. When MbcApplication._UserBean is set, the three count
 * lines are hidden. Otherwise each count shows only when it is positive and _AllUsersSortOrder is
 * 0 or its own value: 1 for buy, 2 for sold, 3 for exchange. The icon is loaded from the catalog
 * icons folder with a default fallback, and a label marks catalogs whose isCatalogPerso is "P".
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.CatalogAllUsersBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class AllUsersCatalogsAdapter extends ArrayObjectAdapter<CatalogAllUsersBean>
{
	public AllUsersCatalogsAdapter(Context context)
	{
		super(context, R.layout.sublevel_all_users_list_row);
	}

	@Override
	protected View newView(Context context, ViewGroup parent, int position)
	{
		View view = super.newView(context, parent, position);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_sublevel_icon = (ImageView)view.findViewById(R.id.iv_sublevel_icon);
		viewHolder.tv_sublevel_name = (TextView)view.findViewById(R.id.tv_sublevel_name);
		viewHolder.tv_perso = (TextView)view.findViewById(R.id.tv_perso);
		viewHolder.tv_nb_object_to_buy = (TextView)view.findViewById(R.id.tv_nb_object_to_buy);
		viewHolder.tv_nb_object_to_sold = (TextView)view.findViewById(R.id.tv_nb_object_to_sold);
		viewHolder.tv_nb_object_to_exchange = (TextView)view.findViewById(R.id.tv_nb_object_to_exchange);

		view.setTag(viewHolder);

		return view;
	}

	@Override
	protected void bindView(View view, Context context, CatalogAllUsersBean bean, int position)
	{
		super.bindView(view, context, bean, position);
		ViewHolder viewHolder = (ViewHolder)view.getTag();

		// With a user bean present, all three count lines are hidden, whatever the counts are.
		if (MbcApplication._UserBean != null)
		{
			viewHolder.tv_nb_object_to_buy.setVisibility(View.GONE);
			viewHolder.tv_nb_object_to_sold.setVisibility(View.GONE);
			viewHolder.tv_nb_object_to_exchange.setVisibility(View.GONE);
		}
		else
		{
			// With sort order 2, only the sold line can show; with 0, every positive count shows.
			// The count is passed twice: once to pick the plural form and once as the format
			// argument.
			if (bean.nb_object_to_buy>0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 1))
			{
				String text = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_buy, bean.nb_object_to_buy, bean.nb_object_to_buy);
				viewHolder.tv_nb_object_to_buy.setText(text);
				viewHolder.tv_nb_object_to_buy.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tv_nb_object_to_buy.setVisibility(View.GONE);
			}

			if (bean.nb_object_to_sold>0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 2))
			{
				String text = MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_sold, bean.nb_object_to_sold,bean.nb_object_to_sold);
				viewHolder.tv_nb_object_to_sold.setText(text);
				viewHolder.tv_nb_object_to_sold.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tv_nb_object_to_sold.setVisibility(View.GONE);
			}

			if (bean.nb_object_to_exchange>0 && (MbcApplication._AllUsersSortOrder == 0 || MbcApplication._AllUsersSortOrder == 3))
			{
				String text =  MbcApplication.getAppContext().getResources().getQuantityString(R.plurals.nb_object_to_exchange, bean.nb_object_to_exchange,bean.nb_object_to_exchange);
				viewHolder.tv_nb_object_to_exchange.setText(text);
				viewHolder.tv_nb_object_to_exchange.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.tv_nb_object_to_exchange.setVisibility(View.GONE);
			}
		}

		if (bean.icon_filename.length() > 0)
		{
			// The folder is rebuilt on every bind from the current picture folder. The file is
			// decoded with an 80 by 80 target size.
			File dir = new File(MbcApplication.getCurrentPictureFolder() + "/" + context.getString(R.string.folder_catalog_icons));
			File file = new File(dir, bean.icon_filename);

			if (file.exists())
			{
				viewHolder.iv_sublevel_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(file.getPath(), 80, 80));
			}
			else
			{
				viewHolder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
			}
		}
		else
		{
			viewHolder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.catalog));
		}

		// equals is called on isCatalogPerso, so it must not be null.
		if (bean.isCatalogPerso.equals("P"))
		{
			viewHolder.tv_perso.setVisibility(View.VISIBLE);
			viewHolder.tv_perso.setText(MbcApplication.getAppContext().getString(R.string.catalog_perso));
		}
		else
		{
			viewHolder.tv_perso.setVisibility(View.GONE);
		}

		// The name is set on every bind, so a reused row never keeps an earlier item's name.
		viewHolder.tv_sublevel_name.setText(bean.name);
	}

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
