/*
 * Launches the app through the package's launcher intent rather than a named class, so it starts
 * whichever activity that intent points to. After the optional menu click and surat tap, it drains
 * the main looper, draws the window's decor view into a bitmap and saves it as a PNG. It then
 * walks the view tree depth-first and writes every visible non-empty text, one per line.
 */
package com.minolio.quranhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command: launches the app from its launcher entry and leaves the screen in
 * target/screen.png and its texts in target/screen.txt. -Dnight=true picks night mode from the
 * home menu first; -Dsurat=N then taps surat N in the index and shows the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so the screen is laid out before it is drawn.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        if (Boolean.getBoolean("night")) {
            shadowOf(screen).clickMenuItem(R.id.menu_night_mode);
        }
        // The default is 0 when the property is unset, and any value of 0 or below stays on the
        // home screen.
        int surat = Integer.getInteger("surat", 0);
        if (surat > 0) {
            ((ListView) screen.findViewById(R.id.surats_list)).performItemClick(null, surat - 1, surat - 1);
            Intent open = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
            TestSupport.pageBitmap(open.getIntExtra(ImageDetailActivity.EXTRA_IMAGE, 0));
        }
        // Runs work posted to the main thread, such as bitmap loads that finish there, before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/screen.png");
             PrintWriter texts = new PrintWriter("target/screen.txt", "UTF-8")) {
            // PNG is lossless, so the quality argument has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
            writeTexts(decor, texts);
        }
        System.out.println("Screen of " + screen.getClass().getSimpleName() + " in target/screen.png, its texts in target/screen.txt");
    }

    private static void writeTexts(View view, PrintWriter out) {
        // Hidden views and views clipped off screen are skipped with all their children, so their
        // texts are not written.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out, and texts come out in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
