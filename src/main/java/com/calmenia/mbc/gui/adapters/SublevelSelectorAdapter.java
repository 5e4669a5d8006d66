/*
 * Builds the rows of a sublevel picker list, each with a name and an icon. newView puts a
 * ViewHolder in the row's tag, and bindView reads that tag, so the two must be used on the same
 * row. The icon is a file from the catalog icons folder when one is named and present, and
 * otherwise the default sublevel drawable.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SublevelBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class SublevelSelectorAdapter extends ArrayObjectAdapter<SublevelBean> {

	public SublevelSelectorAdapter(Context context) {
		super(context, R.layout.sublevel_selector_list_row);
	}

	//Called first, will return View with Holder
	@Override
	protected View newView(Context context, ViewGroup parent, final int position) {
		// The row comes from the parent adapter with the layout passed in the constructor, and its
		// two child views are looked up once here.
		final View rowView = super.newView(context, parent, position);

		ViewHolder holder = new ViewHolder();
		holder.tv_sublevel_name = (TextView) rowView.findViewById(R.id.tv_sublevel_name);
		holder.iv_sublevel_icon = (ImageView) rowView.findViewById(R.id.iv_sublevel_icon);
		rowView.setTag(holder);

		return rowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	//Will bind data with UI
	@Override
	protected void bindView(final View rowView, Context context, SublevelBean object, final int position) {
		super.bindView(rowView, context, object, position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.tv_sublevel_name.setText(object.name);

		// An empty icon_filename means no custom icon, so the default drawable is used without
		// touching the file system.
		if (object.icon_filename.length() > 0){

			String icon_filename = object.icon_filename;

			// Icons live in a subfolder, named by a string resource, under the current picture
			// folder from MbcApplication.
			File folder = new File(MbcApplication.getCurrentPictureFolder() + "/" + context.getString(R.string.folder_catalog_icons));
			File pictureFile = new File(folder, icon_filename);

			if (pictureFile.exists()){
				// The file is decoded scaled for an 80 by 80 target. A name that points to a
				// missing file falls back to the default drawable.
				holder.iv_sublevel_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(pictureFile.getPath(), 80, 80));			

			}else{
				holder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.sublevel));	
			}
		}else{
			holder.iv_sublevel_icon.setImageDrawable(Utils.getDrawable(context, R.drawable.sublevel));	
		}

	}

	//Holder
	static class ViewHolder {
		ImageView iv_sublevel_icon;
		TextView tv_sublevel_name;
	}
}
