/*
 * Feeds an expandable list in which each group is a shared catalog and each child is one of its
 * sublevels. The child view appends one description line per email to the sublevel's text. A
 * clickable span is laid over each of those lines, and clicking it opens an email chooser
 * addressed to that contact. Group rows show the catalog name, with a contact count added when the
 * catalog has emails. Groups are read from the list given to the constructor, and each group's
 * children come from its getSublevels list.
 */
package com.calmenia.mbc.gui.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.mbc.R;
import com.calmenia.mbc.data.SharedCatalog;
import com.calmenia.mbc.data.SharedEmail;
import com.calmenia.mbc.data.SharedSublevel;

import java.text.MessageFormat;
import java.util.List;

public class SharedCatalogsAdapter extends BaseExpandableListAdapter {

	private List<SharedCatalog> catalogs;
	private LayoutInflater inflater;
	private Context context;

	public SharedCatalogsAdapter(Context context, List<SharedCatalog> catalogs) {
		this.catalogs = catalogs;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SharedSublevel getChild(int groupPosition, int childPosition) {		
		return catalogs.get(groupPosition).getSublevels().get(childPosition);
	}
	
	public long getChildId(int groupPosition, int childPosition) {		
		// A child id is its position within its group, so two groups can have children with the
		// same id.
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		final SharedSublevel child = getChild(groupPosition, childPosition);
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.shared_object_list_row, null);
		}
		TextView tvName = (TextView) v.findViewById(R.id.name);
		final TextView tvDescription = (TextView) v.findViewById(R.id.description);
		tvName.setText(child.getSublevelName());

		// The arrays hold one start and end offset for each email. Index k in the arrays matches
		// email k in getEmails.
		final int [] emailsStart = new int [child.getEmails().size()];
		final int [] emailsEnd = new int [child.getEmails().size()];

		final String sTitleEmail = child.getDescription();
		String sText = sTitleEmail;

		// Long descriptions are cut only when getNbEmails reports contacts. For example, a
		// 150-character text becomes its first 100 characters followed by "...\n".
		if (sTitleEmail.length() > 100 && child.getNbEmails() > 0){
			sText = sTitleEmail.substring(0,100) + "...\n";
		}

		// This ends as the index of the last email, or stays -1 when there are none, so the span
		// loop below does nothing for an empty list.
		Integer i = -1;
		for(SharedEmail email : child.getEmails()){

			i++;
			sText += "\n";

			// Each span starts right after the newline. It covers as many characters as the
			// address has, laid over the start of that email's description line, and no more than that line.
			emailsStart[i] = sText.length();
			// Example: if sText is 40 characters long before the newline, the start is 41. An
			// address of 12 characters with a description of 5 gives an end of 46.
			emailsEnd[i] = emailsStart[i] + Math.min(email.getEmail().length(), email.getDescription().length());
			sText += email.getDescription();
			sText += "\n";
		}

		SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(sText);

		for(int j = 0; j <= i; j++){

			final String sEmail = child.getEmails().get(j).getEmail();

			ClickableSpan myOnClickListener = new ClickableSpan() {
				@Override
				public void onClick(View view) {

					// The send intent goes only to the clicked contact. The body uses sTitleEmail,
					// the full description, even when the text shown was cut at 100 characters.
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("plain/text");
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{sEmail});							
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.title_email));

					String textEmail = context.getString(R.string.welcome_email) + sTitleEmail + context.getString(R.string.msg_email);
					i.putExtra(android.content.Intent.EXTRA_TEXT, textEmail);
					context.startActivity(Intent.createChooser(i, "Send mail..."));
				}
			};

			WordtoSpan.setSpan(myOnClickListener,emailsStart[j], emailsEnd[j], 0);
		}      

		tvDescription.setText(WordtoSpan);
		// Without LinkMovementMethod, taps on the spans would not reach their onClick.
		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

		// Rows whose getNbEmails is zero are drawn in dark gray. Both colors are set on every bind
		// because a recycled view keeps its previous colors.
		if (child.getNbEmails() == 0){
			tvName.setTextColor(ContextCompat.getColor(context, R.color.color_dark_gray));
			tvDescription.setTextColor(ContextCompat.getColor(context, R.color.color_dark_gray));
		}else{
			tvName.setTextColor(ContextCompat.getColor(context, android.R.color.black));
			tvDescription.setTextColor(ContextCompat.getColor(context, android.R.color.black));
		}

		return v;
	}

	public int getChildrenCount(int groupPosition) {
		return catalogs.get(groupPosition).getSublevels().size();
	}

	public SharedCatalog getGroup(int groupPosition) {
		return catalogs.get(groupPosition);
	}

	public int getGroupCount() {
		return catalogs.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {

		SharedCatalog group = getGroup(groupPosition);
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.shared_object_catalog_row, null);
		}
		TextView tvName = (TextView) v.findViewById(R.id.name);
		TextView tvDescription = (TextView) v.findViewById(R.id.description);

		tvName.setText(group.getName());
		tvDescription.setText(group.getDescription());

		// The count is passed to MessageFormat as argument 0 of the localized pattern and appended
		// after " - ". A catalog with no emails shows only its name.
		if (group.getNbEmails() > 0){

			tvName.setText(group.getName() + " - " + 
					MessageFormat.format(context.getString(R.string.my_shared_objects_nb_contact), group.getNbEmails()));
		}


		return v;
	}

	public boolean hasStableIds() {		
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {		
		return true;
	}
}
