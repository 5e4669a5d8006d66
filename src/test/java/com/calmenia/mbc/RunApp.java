/*
 * Robolectric test that starts the app as a user would. It calls StandInServer.start(null), grants
 * the storage permissions and resolves the launcher activity from the package manager. After
 * driving that activity through setup(), it prints the visible view tree and writes a PNG of the
 * decor view. The output path comes from the "screenshot" system property, or target/welcome.png
 * by default. The only assertion is that the PNG encoding succeeds.
 */
package com.calmenia.mbc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/** Starts the app (README): the launcher activity against the stand-in server, prints its views, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        StandInServer.start(null);
        Application app = RuntimeEnvironment.getApplication();
        // the storage permissions, granted as a user who accepts them
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher intent, so the test follows whatever
        // activity is declared there.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the activity visible, so the decor view
        // is laid out with a real size.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // createBitmap throws if layout left the root at zero width or height. The NATIVE graphics
        // mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/welcome.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Launched " + cls.getName() + ", screenshot " + png);
    }

    private static void dump(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their text is printed as well.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
