/*
 * A Robolectric test that runs the account screen's avatar picker from start to finish. The nested
 * provider answers the display-name query for the picked content Uri, and the shadow resolver
 * serves that Uri's PNG bytes. The test clicks the avatar and checks that a GET_CONTENT request
 * was started. It hands the Uri back as the result, then checks three things: the avatar file
 * decodes to the same width, the server work folder holds an upload named after the user's e-mail,
 * and the cached copy is removed when the user navigates up.
 */
package com.calmenia.mbc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.calmenia.mbc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The avatar picked from a gallery content: Uri (PickiT stand-in) becomes the avatar file and is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
	/** A gallery that names its pictures only through OpenableColumns. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, projection, selection and sort, and always returns one row. That row
		 * holds the display name, which later names the cached copy under pickit/, and a null
		 * size.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {"holiday.png", null});
			return c;
		}
		/**
		 * Every Uri reports the same image MIME type, so the picked item reads as a PNG picture.
		 */
		@Override public String getType(Uri u) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update touch zero rows.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void pickedPictureBecomesTheAvatar() throws Exception {
		File work = StandInServer.start(null).getWorkDir();
		// With the executor replaced by Runnable::run, the upload finishes inside receiveResult,
		// before the asserts below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the upload runs at once
		// nanoTime makes the e-mail unique per run, so the uploaded avatar name cannot match a
		// file left by an earlier run.
		String email = "avatar" + System.nanoTime() + "@mail.test";
		MbcApplication.setIdUser(email);
		MbcApplication.initCurrentPictureFolder();

		Uri uri = Uri.parse("content://test.gallery/images/42");
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		// The provider only answers metadata queries. The bytes for this exact Uri come from the
		// stream registered here: an 8x6 red PNG.
		shadowOf(MbcApplication.getAppContext().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(StartSupport.png(8, 6, Color.RED)));

		MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		activity.findViewById(R.id.civ_avatar).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivering the pick result starts the copy, the conversion into the avatar file and the
		// upload.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		byte[] jpg = Files.readAllBytes(MbcApplication.getDefaultAvatarFilename().toPath());
		Bitmap avatar = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(8, avatar.getWidth());
		// (4, 3) is the centre of the 8x6 picture. JPEG loss stops an exact match, so the check
		// allows a small margin on each channel.
		int px = avatar.getPixel(4, 3); // re-encoded as JPEG: nearly red
		assertTrue(Color.red(px) > 240 && Color.green(px) < 16 && Color.blue(px) < 16);
		// The server's copy lands under public/mbc/avatar/, named by the e-mail set above plus
		// ".jpg".
		assertTrue(new File(work, "public/mbc/avatar/" + email + ".jpg").isFile());

		File temp = new File(activity.getCacheDir(), "pickit/holiday.png");
		assertTrue(temp.isFile());
		// Navigating up is what deletes the cached pickit copy checked just before.
		activity.onSupportNavigateUp();
		assertFalse(temp.exists());
	}
}
