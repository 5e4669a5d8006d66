package com.calmenia.mbc.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.calmenia.mbc.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.StandInServer;

/** Test helper: the app's start through the welcome screen, as a first-time user does it, and the screen steps the tests share. */
public class StartSupport {
	/** The launcher activity, built from the launcher intent, with the storage permissions granted. */
	public static ActivityController<WelcomeActivity> launch() throws Exception {
		StandInServer.start(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AppLoader runs at once
		// a start in a new process: no download list or waiting downloads left by an earlier test in this class loader
		MbcApplication._CatalogToDownloadBeans = null;
		MbcApplication._ListCatalogsWaitingForDownload = null;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
	}

	/** Fills the welcome form and presses OK; returns the intent the screen started (null if none). */
	public static Intent accept(WelcomeActivity welcome, String email, String pseudo) {
		((EditText) welcome.findViewById(R.id.email_account)).setText(email);
		((EditText) welcome.findViewById(R.id.pseudo_account)).setText(pseudo);
		((CheckBox) welcome.findViewById(R.id.checkBoxAgreeLegals)).setChecked(true);
		welcome.findViewById(R.id.tv_btn_legals_ok).performClick();
		idle();
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** First run with the legals accepted; returns the MainActivity that AppLoader opened. */
	public static ActivityController<MainActivity> firstRun(String email, String pseudo) throws Exception {
		Intent main = accept(launch().get(), email, pseudo);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		idle();
		return controller;
	}

	/** Runs what the main looper holds (Robolectric's looper is paused). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog on screen. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Robolectric draws no frame: measures and lays out a list as a frame would, so its rows exist. */
	public static void draw(View list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 3000);
	}

	/** The list of the page on screen (the list fragment whose menu shows). */
	public static ListView visibleList(FragmentActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof ListFragment && f.isMenuVisible()) return ((ListFragment) f).getListView();
		}
		throw new AssertionError("no list on screen");
	}

	/** Robolectric draws no frame: ends the drawer's slide as the next frames would. */
	public static void slide(DrawerLayout drawer) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		idle();
	}

	/** A picture as a gallery or a camera hands it over: a PNG of one colour. */
	public static byte[] png(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
