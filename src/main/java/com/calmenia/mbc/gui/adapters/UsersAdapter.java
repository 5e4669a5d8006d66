/*
 * Builds the rows of a user list, each showing an avatar and a display name. newView stores a
 * ViewHolder in the row's tag for bindView to read back. Picasso fills the avatar image.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmenia.mbc.R;
import com.calmenia.mbc.civ.CircleImageView;
import com.calmenia.mbc.data.UserBean;
import com.calmenia.mbc.gui.MbcApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class UsersAdapter extends ArrayObjectAdapter<UserBean> {

	public UsersAdapter(Context context) {
		super(context, R.layout.user_list_row);
	}

	@Override
	protected View newView(Context context, ViewGroup parent, final int position) {
		final View rowView = super.newView(context, parent, position);

		//Holder
		ViewHolder holder = new ViewHolder();
		holder.civ_avatar = (CircleImageView) rowView.findViewById(R.id.civ_avatar);
		holder.tv_pseudo = (TextView) rowView.findViewById(R.id.tv_pseudo);
		rowView.setTag(holder);

		return rowView;
	}

	@Override
	protected void bindView(final View rowView, Context context, UserBean object, final int position) {
		super.bindView(rowView, context, object, position);
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		if(!object.sAvatar.isEmpty()){
			// Memory and network caching are both turned off, so each bind fetches the avatar
			// again. The default avatar drawable is shown while loading and also when the load
			// fails.
			Picasso.get().load(object.sAvatar)
					.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
					.placeholder(R.drawable.avatar)
					.error(R.drawable.avatar)
					.into(holder.civ_avatar);
		}else{
			// Loading the default drawable through Picasso replaces any request still pending on
			// this recycled view.
			Picasso.get().load(R.drawable.avatar).into(holder.civ_avatar);
		}


		// The shown name comes from MbcApplication using both the pseudo and the email.
		holder.tv_pseudo.setText(MbcApplication.getDefaultPseudo(object.sPseudo, object.sEmail));

	}

	//Holder
	static class ViewHolder {
		CircleImageView civ_avatar;
		TextView tv_pseudo;				
	}
}
