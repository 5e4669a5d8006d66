/*
 * Builds the rows of a file-browser list, each with a name and an icon that depends on what the
 * path holds. newView stores a ViewHolder in the row's tag, and bindView reads it back, so
 * bindView needs a row made by newView.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.ExplorerBean;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class ExplorerAdapter extends ArrayObjectAdapter<ExplorerBean> {

	public ExplorerAdapter(Context context) {
		super(context, R.layout.explorer_list_row);
	}

	@Override
	protected View newView(Context context, ViewGroup parent, final int position) {
		final View rowView = super.newView(context, parent, position);

		// Holder
		ViewHolder holder = new ViewHolder();
		holder.imgFolder = (ImageView) rowView.findViewById(R.id.imgFolder);
		holder.tvFolderName = (TextView) rowView.findViewById(R.id.tvFolderName);
		rowView.setTag(holder);

		return rowView;
	}

	@Override
	protected void bindView(final View rowView, Context context, ExplorerBean object, final int position) {
		super.bindView(rowView, context, object, position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.tvFolderName.setText(object.sFileName);

		// isFile is false both for directories and for paths that do not exist, so both get the
		// folder icon in the else branch.
		File file = new File(object.sPath);

		if (file.isFile()){
			//IMAGE
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the image size is read here and no pixels are loaded. outWidth and outHeight
			// stay -1 when the file cannot be decoded as an image, which sends it to the icon
			// checks.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opt);

			if (opt.outWidth != -1 && opt.outHeight != -1){
				// The full decode only runs once the bounds read has shown the file is an image.
				// It is scaled for a target of 100 by 100.
				holder.imgFolder.setImageBitmap(Utils.decodeSampledBitmapFromFile(file.getPath(), 100, 100));

			}else if (file.getPath().endsWith(".xls")) {
				holder.imgFolder.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_file_excel));
			}else if (file.getPath().endsWith(".zip")) {
				holder.imgFolder.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_file_zip));
			}else{
				holder.imgFolder.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_file));
			}
		}else{
			holder.imgFolder.setImageDrawable(Utils.getDrawable(context, R.drawable.ic_folder_open_black));
		}
	}

	static class ViewHolder {
		ImageView imgFolder;
		TextView tvFolderName;
	}
}
