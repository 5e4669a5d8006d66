/*
 * Shows image files one per row, each decoded from disk during binding. newView stores a holder
 * with the row's ImageView as the view tag, and bindView reads it back to set the bitmap.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.utils.Utils;

import java.io.File;

public class AllIconsAdapter extends ArrayObjectAdapter<File> {

    public AllIconsAdapter(Context context) {
        super(context, R.layout.icon_list_row);
    }

    @Override
    protected View newView(final Context context, final ViewGroup parent,
                           final int position) {
        View convertView = super.newView(context, parent, position);

        final ViewHolder holder = new ViewHolder();
        holder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bindView(final View view, final Context context,
                            final File bean, final int position) {
        super.bindView(view, context, bean, position);

        final ViewHolder holder = (ViewHolder) view.getTag();
        // A null file returns early and leaves the previously set image in place.
        if (bean == null) {
            return;
        }
        // Decoding runs on the calling thread at every bind, downsampled toward 100x100 to limit
        // memory per row.
        holder.imageView_icon.setImageBitmap(Utils.decodeSampledBitmapFromFile(bean.getPath(), 100, 100));
    }

    static class ViewHolder {
        ImageView imageView_icon;
    }

}
