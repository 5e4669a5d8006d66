/*
 * Lets the user unlock the premium version by entering an activation code, or ask the server to
 * e-mail the code. Pressing Enter in the code field or tapping the validate label starts a
 * CheckCode task. The forgotten-code label starts a SendCode task. Each task starts only when
 * Utils.isOnline() is true; otherwise a toast reports that no internet is available. Each task
 * sends an HTTP GET built from string resources and the current user id, reads the whole response
 * off the UI thread, and hands a Boolean to onPostExecute on the UI thread, where a toast is shown
 * and a successful check closes the screen.
 */
package com.calmenia.mbc.gui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import java.net.URLEncoder;
import java.util.Date;

public class EnterActivationCodeActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_code_forgotten;
    TextView tv_validate;

    EditText edt_activation_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_activation_code);
        this.setTitle(R.string.activation_code_for_premium);

        final ActionBar bar = getSupportActionBar();
        if(bar != null) {
            bar.setDisplayOptions(  ActionBar.DISPLAY_HOME_AS_UP |
                                ActionBar.DISPLAY_SHOW_TITLE |
                                ActionBar.DISPLAY_SHOW_CUSTOM);


            bar.setElevation(2);
        }

        tv_code_forgotten = (TextView) findViewById(R.id.tv_code_forgotten);
        tv_validate = (TextView) findViewById(R.id.tv_validate);

        tv_code_forgotten.setOnClickListener(this);
        tv_validate.setOnClickListener(this);


        edt_activation_code = (EditText) findViewById(R.id.edt_activation_code);
        // Pressing Enter in the field does the same as tapping the validate label, so the user can
        // submit from the keyboard.
        edt_activation_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (Utils.isOnline()) {
                        CheckCode checkcode = new CheckCode(edt_activation_code.getText().toString());
                        checkcode.execute();
                    } else {
                        String sMsg = getString(R.string.internet_not_available);
                        Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_LONG).show();
                    }
                    // Returning true consumes the Enter key-down. Other keys, and the Enter
                    // key-up, return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        updateView();
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_code_forgotten) {
            if (Utils.isOnline()) {
                SendCode sendcode = new SendCode();
                sendcode.execute();
            } else {
                String sMsg = getString(R.string.internet_not_available);
                Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_LONG).show();
            }
        }
        else if (view.getId() == R.id.tv_validate) {
            if (Utils.isOnline()) {
                CheckCode checkCode = new CheckCode(edt_activation_code.getText().toString());
                checkCode.execute();
            } else {
                String sMsg = getString(R.string.internet_not_available);
                Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Empty, so the call in onResume has no effect.
     */
    private void updateView() {}

    /**
     * Asks the server to e-mail the activation code to the current user. It reports success only
     * when the server's whole reply is exactly "OK".
     */
    private class SendCode extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try{

                String response = "";

                // The user id fills the email parameter and the catalog folder string fills the
                // software parameter, so the server can tell which account and which catalog the
                // request is for.
                String url = getString(R.string.urlSendActivationCodeByEmail)
                        + "?email=" + MbcApplication.getIdUser() + "&software=" + getString(R.string.folder_catalog);

                URL request ;
                request = new URL(url);

                URLConnection connection = request.openConnection();

                connection.setDoOutput(true);
                connection.setDoInput(true);

                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ( (line = rd.readLine()) != null) {
                    response += line;
                }
                rd.close();

                // The lines are joined without separators, so a reply of "OK" plus a line break
                // still matches, but " OK" or "ok" does not.
                if (response.equals("OK")) {
                    return true;
                }
            }
            catch (Exception e){
                // Any failure, such as a malformed URL or a network error, gives the same result
                // as a non-OK reply, so the user sees the no-code toast.
                return false;
            }
            return false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final Boolean bResult) {
            super.onPostExecute(bResult);

            if (bResult)
                Toast.makeText(getApplicationContext(), getString(R.string.code_send_by_email, MbcApplication.getIdUser()) , Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_code, MbcApplication.getIdUser()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the typed code to the server and, if it is accepted, turns on premium through
     * MbcApplication before returning true.
     */
    private class CheckCode extends AsyncTask<Void, Integer, Boolean> {

        String sCode;

        public CheckCode(String Code) {
            // Trimming drops stray spaces or a trailing newline from the typed text before the
            // code is URL-encoded and sent.
            sCode = Code.trim();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try{

                StringBuilder CodeResponse = new StringBuilder();

                // Only the code is passed through URLEncoder with UTF-8; the user id and software
                // values are added to the URL as they are.
                String url = getString(R.string.urlCheckActivationCode)
                        + "?email=" + MbcApplication.getIdUser() + "&software=" + getString(R.string.folder_catalog) + "&code=" + URLEncoder.encode(sCode, "UTF-8");

                URL request ;
                request = new URL(url);

                URLConnection connection = request.openConnection();

                connection.setDoOutput(true);
                connection.setDoInput(true);

                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                while ( (line = rd.readLine()) != null) {
                    CodeResponse.append(line);
                }
                rd.close();

                // A plain "OK" activates premium with no validity date stored, unlike the dated
                // branch below.
                if (CodeResponse.toString().equals("OK")) {
                    MbcApplication.activatePremium();
                    MbcApplication.bCodeActivability = true;

                    return true;
                }
                else {
                    // A response containing "###" carries a date; the code stays valid until one month after it.
                    if (CodeResponse.indexOf("###")>0) {
                        // indexOf(...) > 0 skips a reply that starts with "###". The ten
                        // characters at positions 5 to 14 are passed to Utils.ConvertToDate. A
                        // reply shorter than 15 characters throws here, and the catch block turns
                        // that into false.
                        Date dExpirationPlusOneMonth = Utils.addOneMonth(Utils.ConvertToDate(CodeResponse.substring(5, 15)));
                        Date dToday = new Date();
                        // Because of !before, a date equal to or later than the current moment is
                        // accepted.
                        if (!dExpirationPlusOneMonth.before(dToday)) {
                            MbcApplication.activatePremium();
                            MbcApplication.bCodeActivability = true;
                            // Only this branch records a validity date, which is the computed date
                            // plus one month.
                            MbcApplication.setCodeDateValidity(dExpirationPlusOneMonth);
                            return true;
                        }
                    }
                }

            }
            catch (Exception e){
                return false;
            }
            return false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(final Boolean bResult) {
            super.onPostExecute(bResult);

            if (bResult)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.premium_version_activated) , Toast.LENGTH_LONG).show();
                // Closes the screen only after a successful activation. On failure the screen
                // stays open so the user can correct the code.
                finish();
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.wrong_code), Toast.LENGTH_LONG).show();
            }
        }
    }

}
