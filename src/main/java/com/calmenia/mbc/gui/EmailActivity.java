/*
 * Builds a ready-to-edit email about one catalog object from intent extras, then sends it on
 * request. onCreate parses four counts each for buying, selling and exchanging, plus two prices.
 * From these it builds a subject and a body out of string resources and fills two editable fields
 * with them. The send menu item checks connectivity and addresses and asks for confirmation.
 * sendEmail then sends the fields' current text from a background thread, first to the recipient
 * and then as a copy to the sender.
 */
package com.calmenia.mbc.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.mbc.R;
import com.calmenia.mbc.utils.GMailSender;
import com.calmenia.mbc.utils.Utils;

public class EmailActivity extends AppCompatActivity
{
    /**
     * Sender and recipient data from the intent; the menu handler and the worker thread in
     * sendEmail read them again.
     */
    String sEmailSender;
    String sPseudoSender;
    String sEmailRecipient;
    String sPseudoRecipient;

    /**
     * sendEmail reads these fields at send time, so any edits the user makes are what goes out.
     */
    private EditText edt_title;
    private EditText edt_message;

    private ActionBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        sEmailSender = getIntent().getStringExtra("com.calmenia.mbc.EMAIL_SENDER");
        sPseudoSender = getIntent().getStringExtra("com.calmenia.mbc.PSEUDO_SENDER");
        sEmailRecipient = getIntent().getStringExtra("com.calmenia.mbc.EMAIL_RECIPIENT");
        sPseudoRecipient = getIntent().getStringExtra("com.calmenia.mbc.PSEUDO_RECIPIENT");

        String objectCatalog = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_CATALOG_NAME");
        String objectSublevel = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_SUBLEVEL_NAME");
        String objectName = getIntent().getStringExtra("com.calmenia.mbc.MESSAGE_OBJECT_NAME");

        // Integer.parseInt throws on a missing or non-numeric extra, so all twelve count extras
        // must be digit strings for the screen to open.
        int nbToBuyT1 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_BUY_T1"));
        int nbToBuyT2 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_BUY_T2"));
        int nbToBuyT3 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_BUY_T3"));
        int nbToBuyT4 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_BUY_T4"));

        int nbToSoldT1 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_SOLD_T1"));
        int nbToSoldT2 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_SOLD_T2"));
        int nbToSoldT3 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_SOLD_T3"));
        int nbToSoldT4 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_SOLD_T4"));

        int nbToChangeT1 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T1"));
        int nbToChangeT2 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T2"));
        int nbToChangeT3 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T3"));
        int nbToChangeT4 = Integer.parseInt(getIntent().getStringExtra("com.calmenia.mbc.NB_TO_EXCHANGE_T4"));

        String strPriceToBuy = getIntent().getStringExtra("com.calmenia.mbc.PRICE_TO_BUY");
        String  strPriceToSold = getIntent().getStringExtra("com.calmenia.mbc.PRICE_TO_SOLD");



        //analyse search parameters
        Boolean bAskToBuySomething =  false;
        Boolean bAskToSellSomething =  false;
        Boolean bAskToChangeSomething =  false;

        String sEndLine = getString(R.string.end_line);
        String sMBC = getString(R.string.app_name);
        String sTitle = "";
        // A category counts as asked for when its four counts sum above zero. The first such
        // category brings the app-name prefix, and later ones are joined with '/': buy plus
        // exchange gives "<app> - <buy label>/<exchange label>".
        if( nbToBuyT1 + nbToBuyT2 + nbToBuyT3 + nbToBuyT4 > 0 )
        {
            bAskToBuySomething = true;
            sTitle = sMBC+" - " + getString(R.string.email_buy);
        }
        if( nbToSoldT1 + nbToSoldT2 + nbToSoldT3 + nbToSoldT4 > 0 )
        {
            bAskToSellSomething = true;
            if ( ! sTitle.isEmpty() ) sTitle+= "/";
            else
                sTitle += sMBC+" - ";
            sTitle += getString(R.string.email_sell);
        }
        if( nbToChangeT1 + nbToChangeT2 + nbToChangeT3 + nbToChangeT4 > 0 )
        {
            bAskToChangeSomething = true;
            if ( ! sTitle.isEmpty() ) sTitle+= "/";
            else
                sTitle += sMBC+" - ";
            sTitle += getString(R.string.email_exchange);
        }
        //set title
        sTitle = sTitle + " "+ objectCatalog + " / "+ objectSublevel + " / " + objectName;

        //set message
        String emailMessage = "";

        //hello recipient
        emailMessage += getString(R.string.email_hello, sPseudoRecipient);
        emailMessage += sEndLine;
        emailMessage += sEndLine;
        emailMessage += getString(R.string.email_i_send_you , sMBC );

        // With buying and at least one other category, each category starts its own "- " line;
        // with buying alone, its lowercased label continues the intro sentence after a space.
        if ( ( bAskToSellSomething | bAskToChangeSomething ) & bAskToBuySomething)
        {
            emailMessage += sEndLine;
            emailMessage += "- ";
            emailMessage += getString(R.string.email_to_buy);
        }
        else if ( bAskToBuySomething )
        {
            emailMessage += " ";
            emailMessage += getString(R.string.email_to_buy).toLowerCase();
        }

        if ( bAskToBuySomething )
        {

            //-T1
            //-T2
            //-T3
            //-T4
            String sTypeCounts = "";
            // Only nonzero counts are listed, with a comma added only after an earlier listed
            // type; counts 0, 2, 0, 1 give "2 <names[1]>, 1 <names[3]>".
            if ( nbToBuyT1 > 0 )
            {
                sTypeCounts += nbToBuyT1 + " " + MbcApplication.arrays_prices_names[0];
            }
            if ( nbToBuyT2 > 0 )
            {
                if ( nbToBuyT1 > 0 )
                {
                    sTypeCounts += ", ";
                }

                sTypeCounts += nbToBuyT2 + " " + MbcApplication.arrays_prices_names[1];
            }
            if ( nbToBuyT3 > 0 )
            {
                if ( nbToBuyT1 + nbToBuyT2 > 0 )
                {
                    sTypeCounts += ", ";
                }

                sTypeCounts += nbToBuyT3 + " " + MbcApplication.arrays_prices_names[2];
            }
            if ( nbToBuyT4 > 0 )
            {
                if ( nbToBuyT1 + nbToBuyT2 + nbToBuyT3 > 0 )
                {
                    sTypeCounts += ", ";
                }

                sTypeCounts += nbToBuyT4 + " " + MbcApplication.arrays_prices_names[3];
            }


            emailMessage += " " + objectCatalog + " / "+ objectSublevel + " / " + objectName +" ("+ sTypeCounts + ")";
            // A decimal comma is turned into a point before parsing; a price that fails to parse
            // stays 0.
            double fPriceToBuy = 0.0;
            try
            {
                fPriceToBuy = Double.valueOf(strPriceToBuy.replace(",", "."));
            }
            catch(Exception ex)
            {
                //do nothing
            }
            // The price is appended, with a euro sign, only when it parses above zero; otherwise
            // the sentence just ends with the period.
            if ( ! strPriceToBuy.isEmpty() && fPriceToBuy > 0.0  )
            {
                emailMessage += " " + getString(R.string.email_for_price) + " " +strPriceToBuy +"\u20AC";
            }
            emailMessage += ".";
        }

        // Same rule as for buying: selling gets its own "- " line when another category is also
        // present, and is otherwise lowercased into the intro.
        if ( (bAskToBuySomething|| bAskToChangeSomething) && bAskToSellSomething  )
        {
            emailMessage += sEndLine;
            emailMessage += "- ";
            emailMessage += getString(R.string.email_to_sell);

        }
        else if ( bAskToSellSomething  )
        {
            emailMessage += " ";
            emailMessage += getString(R.string.email_to_sell).toLowerCase();
        }


        if ( bAskToSellSomething )
        {

            //-T1
            //-T2
            //-T3
            //-T4

            String sTypeCounts = "";
            // Same comma rule as the buy list, applied to the sell counts.
            if ( nbToSoldT1 > 0 )
            {
                sTypeCounts += nbToSoldT1 + " " + MbcApplication.arrays_prices_names[0];
            }
            if ( nbToSoldT2 > 0 )
            {
                if ( nbToSoldT1 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToSoldT2 + " " + MbcApplication.arrays_prices_names[1];
            }
            if ( nbToSoldT3 > 0 )
            {
                if ( nbToSoldT1 + nbToSoldT2 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToSoldT3 + " " + MbcApplication.arrays_prices_names[2];
            }

            if ( nbToSoldT4 > 0 )
            {
                if ( nbToSoldT1 + nbToSoldT2 + nbToSoldT3 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToSoldT4 + " " + MbcApplication.arrays_prices_names[3];
            }
            emailMessage += " " + objectCatalog + " / "+ objectSublevel + " / " + objectName +" ("+ sTypeCounts + ")";
            // Parsed the same way as the buy price.
            double fPriceToSold = 0;
            try
            {
                fPriceToSold = Double.valueOf(strPriceToSold.replace(",", "."));
            }
            catch(Exception ex)
            {
                //do nothing
            }
            if ( ! strPriceToSold.isEmpty() && fPriceToSold > 0.0  )
            {
                emailMessage += " " + getString(R.string.email_for_price) + " " +strPriceToSold +"\u20AC";
            }
            emailMessage += ".";

        }

        // Exchange follows the same header rule, switching to a "- " line when buying or selling
        // is also present.
        if ( ( bAskToBuySomething || bAskToSellSomething ) && bAskToChangeSomething  )
        {
            emailMessage += sEndLine;
            emailMessage += "- ";
            emailMessage += getString(R.string.email_to_exchange);
        }
        else if (  bAskToChangeSomething  )
        {
            emailMessage += " ";
            emailMessage += getString(R.string.email_to_exchange).toLowerCase();
        }

        //quantité
        if ( bAskToChangeSomething )
        {
            //-T1
            //-T2
            //-T3
            //-T4

            String sTypeCounts = "";

            if ( nbToChangeT1 > 0 )
            {
                sTypeCounts += nbToChangeT1 + " " + MbcApplication.arrays_prices_names[0];
            }
            if ( nbToChangeT2 > 0 )
            {
                if ( nbToChangeT1 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToChangeT2 + " " + MbcApplication.arrays_prices_names[1];
            }
            if ( nbToChangeT3 > 0 )
            {
                if ( nbToChangeT1 + nbToChangeT2 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToChangeT3 + " " + MbcApplication.arrays_prices_names[2];
            }
            if ( nbToChangeT4 > 0 )
            {
                if ( nbToChangeT1 + nbToChangeT2 + nbToChangeT3 > 0 )
                {
                    sTypeCounts += ", ";
                }
                sTypeCounts += nbToChangeT4 + " " + MbcApplication.arrays_prices_names[3];
            }

            // Exchange has no price, so the closing period is added within this line.
            emailMessage += " " + objectCatalog + " / "+ objectSublevel + " / " + objectName +" ("+ sTypeCounts + ").";
        }

        // Signature: a blank line, the thank-you text, then the sender's pseudo and email address.
        emailMessage += sEndLine;
        emailMessage += sEndLine;
        emailMessage += getString(R.string.email_thank_you);

        emailMessage += sEndLine;
        emailMessage += sPseudoSender + " / " + sEmailSender;


        // The title is the fixed contact label, and the recipient's pseudo becomes the subtitle.
        setTitle(getString(R.string.contact));
        bar = getSupportActionBar();
        if (bar != null)
        {
            bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setElevation(2);
            bar.setSubtitle(sPseudoRecipient);
        }

        edt_title = findViewById(R.id.edt_title);
        edt_message = findViewById(R.id.edt_message);


        edt_title.setText(sTitle);
        edt_message.setText(emailMessage);


    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.email_actions, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if ( id == R.id.menu_send_email_id)
        {
            // These two checks only show warnings; sending depends on the combined condition
            // below, which also needs an '@' in the recipient address.
            if( !Utils.isOnline())
            {
                final String s = getString(R.string.internet_not_available);
                Toast.makeText(getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
            }

            if( !sEmailSender.contains("@"))
            {
                final String s = getString(R.string.warning_user_email_not_valid);
                Toast.makeText(getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
            }

            // Only when all three conditions hold does the confirmation dialog appear; otherwise
            // nothing is sent.
            if( Utils.isOnline() && sEmailRecipient.contains("@") && sEmailSender.contains("@"))
            {

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                final String message = getString(R.string.email_confirm, sPseudoRecipient);
                // Not cancelable, so the user must answer yes or no.
                alertDialogBuilder.setMessage(message).setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();

                                // sendEmail returns at once. The "sent" toast and finish happen
                                // before delivery; a failure shows a later toast.
                                sendEmail(); //send email
                                String s = getString(R.string.email_sent_to_recipient, sPseudoRecipient);
                                final android.widget.Toast mult_toast = android.widget.Toast.makeText(getApplicationContext(), s, android.widget.Toast.LENGTH_LONG);
                                mult_toast.show();

                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss(); // if this button is clicked, just close
                                // the dialog box and do nothing
                            }
                        });

                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }



            // The send item is consumed whether or not a dialog was shown.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Network calls are not allowed on Android's main thread, so all the sending runs on a new
     * thread and this method returns at once.
     */
    public void sendEmail()
    {

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    GMailSender sender = new GMailSender("noreply@mail.example",
                            "YOUR_SMTP_PASSWORD");
                    // First message: the field texts go to the recipient, with the user's address
                    // as sender.
                    sender.sendMail(edt_title.getText().toString(),
                            edt_message.getText().toString(),
                            sEmailSender, sEmailRecipient);


                    // Second message: the same text goes to the user as a copy, from the app's
                    // fixed address. It is skipped if the first send throws, since both share one
                    // try block.
                    sender.sendMail(edt_title.getText().toString(),
                            edt_message.getText().toString(),
                            "noreply@mail.example", sEmailSender);
                }
                catch (Exception e)
                {
                    // The catch runs on the worker thread, so the toast is posted back through
                    // runOnUiThread.
                    Log.e("SendMail", e.getMessage(), e);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Uses the application context because the activity has usually
                            // already finished by the time a failure comes back.
                            Toast.makeText(getApplicationContext(), getString(R.string.email_not_sent),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }).start();

    }

}
