/*
 * Robolectric tests that drive the app's start from the launcher WelcomeActivity. They cover the
 * form checks, the avatar pick, and the legal acceptance that downloads the catalog index and
 * opens MainActivity. They also cover the storage prompt, the legal notice, the account screen,
 * the main tabs and drawer, and the news warning. Each test starts through StartSupport.launch or
 * firstRun, which start StandInServer and make AppLoader run at once. Robolectric's main looper is
 * paused, so the tests call idle() after each step that posts work. Results are read straight from
 * MbcApplication's static fields and from files on disk.
 */
package com.calmenia.mbc.gui;

import static com.calmenia.mbc.gui.StartSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.mbc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import standin.StandInServer;

/** The start through the welcome screen, the legal notice, the account, the main frame and the news. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Runs after every test and closes the database kept in the static MbcApplication._db, so the
	 * open handle does not outlive the test's application.
	 */
	@After
	public void tearDown() {
		MbcApplication._db.close();
	}

	@Test
	public void badEmailAndEmptyPseudoRefused() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		// An email without '@' is refused before any screen is started, so accept finds no started
		// intent and returns null.
		assertNull(StartSupport.accept(welcome, "bob.mail.test", "Bob"));
		assertEquals(welcome.getString(R.string.warning_email_not_defined), ShadowToast.getTextOfLatestToast());
		// A pseudo made only of a space counts as empty, so the check works on the trimmed text.
		assertNull(StartSupport.accept(welcome, "bob@mail.test", " "));
		assertEquals(welcome.getString(R.string.warning_pseudo_not_defined), ShadowToast.getTextOfLatestToast());
		// After either refusal nothing is recorded as accepted and the welcome screen stays open.
		assertFalse(MbcApplication._isLegalsAcccepted);
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void firstRunAcceptsLegalsLoadsAndOpensMainScreen() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		// the avatar picked on this screen is uploaded by AppLoader (the welcome path)
		welcome.findViewById(R.id.civ_avatar).performClick();
		// The avatar click starts a picker for a result; its intent is taken back so that the
		// result below can be matched to that request.
		Intent pick = shadowOf(welcome).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery/1");
		// Registers a 4 x 4 red PNG under the URI, so the screen's read through the content
		// resolver gets real picture bytes.
		shadowOf(welcome.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(StartSupport.png(4, 4, Color.RED)));
		shadowOf(welcome).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// nanoTime makes the email new on each run, so the uploaded avatar file checked below can
		// only come from this run.
		String email = "bob" + System.nanoTime() + "@mail.test";
		Intent main = StartSupport.accept(welcome, email, "Bob");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// After acceptance AppLoader has filled the picture folder with the catalog index and the
		// default catalog icon.
		File pf = new File(MbcApplication.getCurrentPictureFolder());
		assertTrue(new File(pf, "catalogs.xml").length() > 0); // index from the stand-in
		assertTrue(new File(pf, "catalog_icons/no_picture.png").isFile());
		// The avatar picked above is uploaded under the server's work folder as
		// public/mbc/avatar/<email>.jpg.
		assertTrue(new File(StandInServer.start(null).getWorkDir(), "public/mbc/avatar/" + email + ".jpg").isFile());
		// Robolectric does not open started activities itself, so MainActivity is built from the
		// intent the welcome screen started.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle();
		assertTrue(activity.findViewById(R.id.textWelcome).isShown());

		// next start: legals already accepted, the form is skipped
		WelcomeActivity again = StartSupport.launch().get();
		// On this second launch the legals flag is already set, so the screen goes to MainActivity
		// without showing the form.
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a text file is no picture
	public void aFileThatIsNoPictureKeepsTheAvatar() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		File avatar = MbcApplication.getDefaultAvatarFilename();
		// Writes known text into the default avatar file; the last assertion proves that the
		// failed pick left it untouched.
		java.nio.file.Files.write(avatar.toPath(), "the old avatar".getBytes());
		welcome.findViewById(R.id.civ_avatar).performClick();
		Intent pick = shadowOf(welcome).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://gallery/notes.txt");
		shadowOf(welcome.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("just some text".getBytes()));
		shadowOf(welcome).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The decode failure is reported with a toast, and the avatar file keeps its old content.
		assertEquals(welcome.getString(R.string.error_while_add_picture), ShadowToast.getTextOfLatestToast());
		assertEquals("the old avatar", new String(java.nio.file.Files.readAllBytes(avatar.toPath())));
	}

	@Test
	public void grantingStorageAtTheLaunchPromptOpensTheMainScreen() throws Exception {
		StartSupport.firstRun("dan@mail.test", "Dan"); // legals accepted earlier
		String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
		// firstRun granted both storage permissions; denying them now stands for the user revoking
		// them later.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage); // revoked in the settings
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		idle();
		// Robolectric records a permission request as a started activity with
		// ACTION_REQUEST_PERMISSIONS, so its action shows that the prompt was raised.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction()); // the prompt is on screen
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		// The permissions are granted first so that any recheck inside the callback sees them,
		// then the result is delivered by hand with both granted.
		welcome.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		idle();
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void legalNoticeFromWelcomeAndAbout() throws Exception {
		WelcomeActivity welcome = StartSupport.launch().get();
		welcome.findViewById(R.id.tv_btn_legals_access).performClick();
		Intent legals = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LegalsActivity.class.getName(), legals.getComponent().getClassName());
		LegalsActivity notice = Robolectric.buildActivity(LegalsActivity.class, legals).setup().get();
		assertEquals(welcome.getString(R.string.legals), notice.getTitle().toString());
		// Up navigation on the notice returns true and finishes the screen.
		assertTrue(notice.onSupportNavigateUp());
		assertTrue(notice.isFinishing());

		// The About screen reaches the same LegalsActivity through its own link.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.tv_legals).performClick();
		assertEquals(LegalsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeAccountEmailAndPseudo() throws Exception {
		ActivityController<MainActivity> controller = StartSupport.firstRun("carol@mail.test", "Carol");
		MainActivity main = controller.get();
		main.findViewById(R.id.linearlayout_iduser).performClick();
		Intent account = shadowOf(main).getNextStartedActivity();
		assertEquals(MyAccountActivity.class.getName(), account.getComponent().getClassName());
		MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class, account).setup().get();
		EditText email = activity.findViewById(R.id.email_account);
		assertEquals("carol@mail.test", email.getText().toString());
		// The flag is cleared first so that the later true check shows it was the edit that set
		// it.
		MbcApplication._bCheckActivationCodeTodo = false;
		// The surrounding spaces are dropped and the values are stored as the text changes; the
		// asserts read MbcApplication right after setText, with no save step.
		email.setText(" dave@mail.test ");
		((EditText) activity.findViewById(R.id.pseudo_account)).setText("Dave");
		assertEquals("dave@mail.test", MbcApplication.getIdUser());
		assertEquals("Dave", MbcApplication.getPseudoUser());
		assertTrue(MbcApplication._bCheckActivationCodeTodo);
		// Pause, finish the account screen, then resume MainActivity, as going back would do; on
		// resume the main screen refreshes the drawer and runs the activation check.
		controller.pause();
		activity.onSupportNavigateUp();
		controller.resume();
		idle();
		assertEquals("dave@mail.test", ((TextView) main.findViewById(R.id.left_drawer).findViewById(R.id.email_account)).getText().toString());
		assertFalse(MbcApplication._bCheckActivationCodeTodo); // the main screen ran the check
	}

	@Test
	public void tabsAndDrawer() throws Exception {
		MainActivity main = StartSupport.firstRun("erin@mail.test", "Erin").get();
		ViewPager pager = main.findViewById(R.id.pager);
		String[] titles = {main.getString(R.string.tab_main_catalog), main.getString(R.string.tab_catalog_list),
				main.getString(R.string.change_mode_choice_collection), main.getString(R.string.change_mode_choice_to_buy),
				main.getString(R.string.change_mode_choice_to_sold), main.getString(R.string.change_mode_choice_to_exchange)};
		assertEquals(titles.length, pager.getAdapter().getCount());
		// The view modes are parallel to the titles: the page at index 0 sets NONE, the catalog
		// list sets CATALOGS, and so on.
		MbcApplication.ViewMode[] modes = {MbcApplication.ViewMode.NONE, MbcApplication.ViewMode.CATALOGS, MbcApplication.ViewMode.COLLECTION,
				MbcApplication.ViewMode.TO_BUY, MbcApplication.ViewMode.TO_SOLD, MbcApplication.ViewMode.TO_EXCHANGE};
		// Counting down from the last page, each call after the first lands on a page other than
		// the one before it, so every step is a real page change.
		for (int i = titles.length - 1; i >= 0; i--) {
			pager.setCurrentItem(i, false);
			idle();
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
			assertEquals(modes[i], MbcApplication.getCurrentViewMode());
		}

		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// The home item acts as the drawer toggle and reports it handled the tap.
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home))); // the drawer toggle
		// Ends the drawer's opening slide, since no frames are drawn, so isDrawerOpen can become
		// true.
		StartSupport.slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		View tools = main.findViewById(R.id.left_drawer);
		assertEquals("erin@mail.test", ((TextView) tools.findViewById(R.id.email_account)).getText().toString());
		assertEquals("Erin", ((TextView) tools.findViewById(R.id.pseudo_account)).getText().toString());
	}

	@Test
	public void newsFromTheStandInServer() throws Exception {
		MainActivity main = StartSupport.firstRun("fred@mail.test", "Fred").get();
		Menu menu = shadowOf(main).getOptionsMenu();
		// The warning item shows while the news has not been acknowledged.
		assertTrue(menu.findItem(R.id.menu_warn_id).isVisible());
		shadowOf(main).clickMenuItem(R.id.menu_warn_id);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Local test server: catalogs and the exchange come from the stand-in server.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button stores the news id "1" under idWarnNewsInformation in the
		// package-named preferences, and the warning item is hidden.
		assertEquals("1", main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).getString("idWarnNewsInformation", ""));
		assertFalse(menu.findItem(R.id.menu_warn_id).isVisible());
	}
}
