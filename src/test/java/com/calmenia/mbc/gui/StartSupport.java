package com.calmenia.mbc.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calmenia.mbc.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/** Test helper: the app's start through the welcome screen, as a first-time user does it (J1). */
public class StartSupport {
	/** The launcher activity, built from the launcher intent, with the storage permissions granted. */
	public static ActivityController<WelcomeActivity> launch() throws Exception {
		StandInServer.start(null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AppLoader runs at once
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
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** J1: first run with the legals accepted; returns the MainActivity that AppLoader opened. */
	public static ActivityController<MainActivity> firstRun(String email, String pseudo) throws Exception {
		Intent main = accept(launch().get(), email, pseudo);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
