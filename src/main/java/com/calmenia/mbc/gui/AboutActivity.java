/*
 * Shows the app's information screen: version, licence state, a news warning and links to the web
 * site, support mail, store rating, help PDF, a companion site and the legal page. On each resume,
 * updateView reads shared static state from MbcApplication to decide what is visible, then sets
 * this activity as the click listener of the linkable views. onClick dispatches on the view id,
 * and every choice except the legal page first checks Utils.isOnline and shows a toast when
 * offline. The activation-code request runs in CheckAndSendCode off the main thread and reports
 * its outcome by toast.
 */
package com.calmenia.mbc.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Class to manage the information of the application with link to the site,
 * the mails and the premium or not.
 * 
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
        setTitle(R.string.more_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow enabled here is handled by onSupportNavigateUp, which just finishes the
            // activity.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setElevation(2);
        }
	}
    
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	@Override
	protected void onResume() {
		// The view is refilled on every resume, so licence and warning state changed elsewhere is
		// shown when the user returns.
		updateView();
		super.onResume();
	}
	/**
	 * Fills and shows the different objects of the view.
	 */
	private void updateView() {
		// Views are looked up on each call. tv1 is the activation-code link, tv3 the licence line
		// and tvSep the separator; the other names follow their layout ids.
		TextView tv1 = findViewById(R.id.tv_get_activation_code); 
		TextView tv2 = findViewById(R.id.tv_app_version_date); 
		TextView tv3 = findViewById(R.id.tv_premium); 
		TextView tv4 = findViewById(R.id.tv_web_site); 
		TextView tv5 = findViewById(R.id.tv_email_support); 
		TextView tv6 = findViewById(R.id.tv_rating); 
		TextView tv7 = findViewById(R.id.tv_help_pdf); 
		TextView tvWarn = findViewById(R.id.tv_warn); 
		TextView tv9 = findViewById(R.id.tv_logi_collector); 
		TextView tvSep = findViewById(R.id.tv_separator); 
		TextView tv11 = findViewById(R.id.tv_legals);
		
		tv2.setText(getString(R.string.app_version) + " " + getString(R.string.app_date));

		// Premium users see the activation-code link and the licence line, with the separator
		// hidden. Without a validity date, the licence line shows the license_premium text.
		if (MbcApplication.isPremium()) {
			tvSep.setVisibility(View.GONE);
			tv1.setVisibility(View.VISIBLE);
			tv3.setVisibility(View.VISIBLE);
			if (MbcApplication.getCodeDateValidity() == null) {
				tv3.setText(getString(R.string.license_premium));
			}
			else {
				// The stored validity date is moved back one month by Utils.removeOneMonth before
				// display, and only its month and year are shown, in MM/yyyy form.
				Date d = Utils.removeOneMonth(MbcApplication.getCodeDateValidity());
				tv3.setText(
						getString(R.string.access_bdd) + " " +  
						getString(R.string.premium_to_date, DateFormat.format("MM/yyyy", d).toString())
						);
			}
		}
		else {
			// Trial users lose the activation-code link. The separator shows only when the
			// has_paypal_button resource string is exactly "yes"; any other value hides it.
			tv1.setVisibility(View.GONE);
			tv3.setVisibility(View.VISIBLE);
			tv3.setText(getString(R.string.license_trial));
			if (getString(R.string.has_paypal_button).equals("yes"))
				tvSep.setVisibility(View.VISIBLE);
			else tvSep.setVisibility(View.GONE);
		}
		
		// This runs after the licence branch, so it hides the separator in both the premium and
		// the trial case.
		if (MbcApplication.bCodeActivability) {
			tvSep.setVisibility(View.GONE);
		}
		// An empty warning hides the banner; any non-empty text is shown as it is.
		if (MbcApplication._sWarnNewsInformation != null) {
			if (MbcApplication._sWarnNewsInformation.equals("")) {
				tvWarn.setVisibility(View.GONE);
			}
			else {
				tvWarn.setVisibility(View.VISIBLE);
				tvWarn.setText(MbcApplication._sWarnNewsInformation);
			}
		}
		else {
			// A null warning leaves the banner visible with no text, since TextView treats null
			// text as empty.
			tvWarn.setVisibility(View.VISIBLE);
			tvWarn.setText(MbcApplication._sWarnNewsInformation);
		}
		
		// Only the exact value "no" hides the companion-site link; its click listener is still
		// attached below.
		if (getString(R.string.has_import_logi_collector).equals("no")) {
			tv9.setVisibility(View.GONE);
		}
		
		tv4.setText(getString(R.string.web_site));
		tv5.setText(getString(R.string.email_support) + "\n" + getString(R.string.email));

		// tv2, tv3, tvSep and tvWarn get no listener, so onClick only receives the seven ids
		// handled there.
		tv1.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		tv6.setOnClickListener(this);
		tv7.setOnClickListener(this);
		tv9.setOnClickListener(this);
		tv11.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {		
	    // Dispatches on the view id; an id with no branch does nothing.
	    int id = v.getId();
	    if (id == R.id.tv_web_site) {
	    	if (Utils.isOnline()) {
	    		Uri uri = Uri.parse(getString(R.string.web_mbc));
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (id == R.id.tv_email_support) {
	    	if (Utils.isOnline()) {
		        // The chooser lets the user pick a mail app. EXTRA_EMAIL takes a String array of
		        // recipients, and the subject joins the menu_about and app_name strings.
		        Intent send = new Intent(Intent.ACTION_SEND);
		        send.setType("plain/text");
		        send.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
		        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_about) + " / " + getString(R.string.app_name));
		        send.putExtra(Intent.EXTRA_TEXT, "");	        
		        startActivity(Intent.createChooser(send, "Send mail..."));
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (id == R.id.tv_rating) {
	    	if (Utils.isOnline()) {
                String appName = getPackageName();
	            // The market: URI targets the store app. If no activity handles it, startActivity
	            // throws ActivityNotFoundException and the same package page is opened as a web
	            // URL instead.
	            try {
			    	Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			    	goToMarket.setData(Uri.parse("market://details?id=" + appName));
			    	startActivity(goToMarket);
	            } catch (ActivityNotFoundException anfe) {
			    	Intent goToWeb = new Intent(Intent.ACTION_VIEW);
			    	goToWeb.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appName));
			    	startActivity(goToWeb);
	            }
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (id == R.id.tv_help_pdf) {
	    	if (Utils.isOnline()) {
	    		Locale locale = Utils.getCurrentLocale(getResources().getConfiguration()); 
                Intent intent;
	    		// Only the language code "fr" selects the French PDF; every other language gets
	    		// the English one.
	    		if (locale.getLanguage().equals("fr")) {
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pdf_url_fr)));
					startActivity(intent);
				}
				else {
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pdf_url_en)));
					startActivity(intent);
				}
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (id == R.id.tv_logi_collector) {
	    	if (Utils.isOnline()) {
	    		Uri uri = Uri.parse(getString(R.string.web_logicollector));
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else if (id == R.id.tv_legals) {
	    	// The legal page is local, so it opens without the online check.
	    	Intent intent = new Intent(this, LegalsActivity.class);
	        startActivity(intent);
	    }
	    else if (id == R.id.tv_get_activation_code) {
	    	if (Utils.isOnline()) {
	    		// A new task is created for each click, because an AsyncTask instance can be
	    		// executed only once.
	    		new CheckAndSendCode().execute();
	    	}
	    	else {
	        	String textNotAvailable = getString(R.string.internet_not_available);
	        	Toast.makeText(getApplicationContext(), textNotAvailable, Toast.LENGTH_LONG).show();
	    	}
	    }
	}
	
	/**
	 * Sends the activation code by mail
	 *
	 */
	private static class CheckAndSendCode extends AsyncTask<Void, Integer, Boolean> {
		
		public CheckAndSendCode() {
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	try {
	    		// The request URL carries the user id as the email parameter and the
	    		// folder_catalog string as software, both appended unencoded.
	    		String sUrl = MbcApplication.getAppContext().getString(R.string.urlSendActivationCodeByEmail) +
	    				"?email=" + MbcApplication.getIdUser() + "&software=" + MbcApplication.getAppContext().getString(R.string.folder_catalog); 
	        	URL url = new URL(sUrl);
	        	URLConnection urlConnection = url.openConnection();
	        	urlConnection.setDoOutput(true);
	        	urlConnection.setDoInput(true);
	        	// Calling getInputStream sends the request and blocks this background thread until
	        	// the reply arrives.
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	        	String line;
	        	StringBuilder builder = new StringBuilder();
		        // Lines are joined without separators, so a body of "OK" followed by a newline
		        // still equals "OK". Any other body, or any exception on the way, counts as
		        // failure.
		        while((line = reader.readLine()) != null) {
		            builder.append(line);
		        }
		        reader.close(); 
		        return builder.toString().equals("OK");
	    	}
	    	catch(Exception e) {
	    		return false;
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	// Runs on the main thread. The application context is used because this static class
	    	// holds no reference to the activity, and both messages embed the user id.
	    	if (result) Toast.makeText(
	        		MbcApplication.getAppContext(), 
	        		MbcApplication.getAppContext().getString(R.string.code_send_by_email, MbcApplication.getIdUser()), 
	        		Toast.LENGTH_LONG).show();
	    	else Toast.makeText(
	        		MbcApplication.getAppContext(), 
	        		MbcApplication.getAppContext().getString(R.string.no_code, MbcApplication.getIdUser()), 
	        		Toast.LENGTH_LONG).show();
	    }
	}
}
