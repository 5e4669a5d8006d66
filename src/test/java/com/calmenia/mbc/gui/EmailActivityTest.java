/*
 * Checks that sending a mail from EmailActivity works and that a failure is reported. mail()
 * builds the intent with the extras the shared-object detail screen puts. The first test confirms
 * the send dialog and polls StandInServer's mail directory until both the message and its copy
 * arrive. The second uses a malformed sender and waits for the failure toast. Both tests rely on
 * the send finishing on another thread after the activity has closed.
 */
package com.calmenia.mbc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.calmenia.mbc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** E-mail another user from a shared object (EmailActivity -> GMailSender -> SMTP stand-in). */
@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
	@After
	public void tearDown() {
		MbcApplication.initArrays(null); // the price names set below, back to the app's own for the classes that follow
	}

	/** The extras AllUsersObjectDetailActivity puts (counts and prices as strings). */
	private static Intent mail(String sender) {
		Intent i = new Intent(MbcApplication.getAppContext(), EmailActivity.class);
		String[][] extras = {{"EMAIL_SENDER", sender}, {"PSEUDO_SENDER", "me"},
				{"EMAIL_RECIPIENT", "bob@mail.test"}, {"PSEUDO_RECIPIENT", "bob"}, {"MESSAGE_CATALOG_NAME", "Coins"},
				{"MESSAGE_SUBLEVEL_NAME", "Euro"}, {"MESSAGE_OBJECT_NAME", "2 euro 2002"}, {"PRICE_TO_BUY", "3,5"}, {"PRICE_TO_SOLD", ""}};
		// Every extra key takes the package prefix that EmailActivity reads.
		for (String[] e : extras) i.putExtra("com.calmenia.mbc." + e[0], e[1]);
		// Twelve count extras: NB_TO_BUY_T1 is "2" and all the others are "0".
		for (String k : new String[] {"BUY", "SOLD", "EXCHANGE"})
			for (int t = 1; t <= 4; t++) i.putExtra("com.calmenia.mbc.NB_TO_" + k + "_T" + t, k.equals("BUY") && t == 1 ? "2" : "0");
		return i;
	}

	@Test
	public void sendsTheMessageAndACopy() throws Exception {
		// The mail directory is where the server writes each message it receives, one file per
		// message.
		File mailDir = StandInServer.start(null).getMailDir();
		// Four price names, the first being "Gold", so the screen has names for the prices passed
		// as extras.
		MbcApplication.arrays_prices_names = new String[] {"Gold", "Silver", "", ""};
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, mail("me@mail.test")).setup().get();

		EditText title = activity.findViewById(R.id.edt_title);
		// The subject is pre-filled and ends with catalog, sublevel and object joined by " / ".
		assertTrue(title.getText().toString().endsWith(" Coins / Euro / 2 euro 2002"));
		// nanoTime makes the subject unique, so files left in the mail directory by earlier runs
		// are not counted.
		String subject = "Test subject " + System.nanoTime();
		title.setText(subject);
		((EditText) activity.findViewById(R.id.edt_message)).setText("Hello bob, 2 Gold please.");

		shadowOf(activity).clickMenuItem(R.id.menu_send_email_id);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends the mail and closes the screen before the mail has gone out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// the mail goes out on a thread: the message to bob, then the copy to the sender
		List<String> got = new ArrayList<>();
		for (int n = 0; n < 300 && got.size() < 2; n++) { // up to 30 s: a slow machine
			Thread.sleep(100);
			// The list is rebuilt from the whole directory on each pass, so a file is never
			// counted twice.
			got.clear();
			File[] files = mailDir.listFiles();
			if (files != null) for (File f : files) {
				String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
				if (s.contains(subject)) got.add(s);
			}
		}
		assertEquals(2, got.size());
		String all = String.join("\n", got);
		// Both files are joined, so these checks hold whichever of the two arrived first.
		assertTrue(all.contains("To: bob@mail.test") && all.contains("From: me@mail.test"));
		// The copy goes back to the sender, from the fixed noreply address.
		assertTrue(all.contains("To: me@mail.test") && all.contains("From: noreply@mail.example"));
		assertTrue(all.contains("Hello bob, 2 Gold please."));
	}

	@Test
	public void aFailedSendIsToldToTheUser() throws Exception {
		// The "@@" address cannot be parsed, so the send fails on its worker thread.
		EmailActivity activity = Robolectric.buildActivity(EmailActivity.class, mail("me@@mail.test")).setup().get(); // a mistyped own address
		shadowOf(activity).clickMenuItem(R.id.menu_send_email_id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String failed = activity.getString(R.string.email_not_sent);
		// Each pass idles the main looper, so a toast posted from the mail thread can be shown.
		for (int n = 0; n < 300 && !failed.equals(ShadowToast.getTextOfLatestToast()); n++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}
}
