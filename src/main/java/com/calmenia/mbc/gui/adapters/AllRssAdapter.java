/*
 * Binds each RssBean to a row showing its theme, title and an optional date; newView stores the
 * three text views in a ViewHolder on the row tag and bindView fills them in. The theme text is
 * coloured from the message's own colour string.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.RssBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AllRssAdapter extends ArrayObjectAdapter<RssBean> {

	public AllRssAdapter(Context context) {
		super(context, R.layout.rss_list_row);
	}

	@Override
	protected View newView(Context context, ViewGroup parent, int position) 
	{
		final View view = super.newView(context, parent, position);
		final ViewHolder holder = new ViewHolder();

		holder.textView_rss_theme = (TextView)view.findViewById(R.id.textView_rss_theme);
		holder.textView_rss_title = (TextView)view.findViewById(R.id.textView_rss_title);
		holder.textView_rss_date  = (TextView)view.findViewById(R.id.textView_rss_date);

		view.setTag(holder);

		return view;
	}

	static class ViewHolder {
		TextView textView_rss_theme;
		TextView textView_rss_title;
		TextView textView_rss_date;
	}

	@Override
	protected void bindView(View view, Context context, RssBean message, int position) 
	{
		super.bindView(view, context, message, position);
		final ViewHolder holder = (ViewHolder) view.getTag();

		if (message.sDate != null)
		{
			// The pattern gives the full weekday name, a two-digit day and the abbreviated
			// stand-alone month, in the device's default locale.
			SimpleDateFormat df = new SimpleDateFormat( "EEEE dd LLL",  Locale.getDefault());
			
			holder.textView_rss_date.setText(df.format(message.sDate));
			holder.textView_rss_date.setVisibility(View.VISIBLE);
		}
		else
		{
			// Rows without a date drop the date line completely.
			holder.textView_rss_date.setVisibility(View.GONE);
		}
		holder.textView_rss_theme.setText(message.sThemeName);
		// sThemeColor must be a form Color.parseColor accepts, such as "#RRGGBB"; otherwise it
		// throws IllegalArgumentException.
		holder.textView_rss_theme.setTextColor(Color.parseColor(message.sThemeColor)); 
		holder.textView_rss_title.setText(message.sTitle);
    }
}
