package com.minolio.quranhd.utils;

import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minolio.quranhd.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static int permits(int page) {
        return ImageFetcher.getSemaphores()[page].availablePermits();
    }

    @Test
    public void aRenderedPageReleasesThePagesNextToTheCurrentOne() {
        ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
        assertEquals(1, permits(0));
        assertEquals(0, permits(1));
        assertEquals(1, permits(605));

        fetcher.currentPage = 10;
        Semaphore[] semaphores = ImageFetcher.getSemaphores();
        semaphores[10].release();
        assertEquals(32, fetcher.processBitmap(10).getWidth());
        assertEquals(1, permits(11));
        assertEquals(1, permits(12));

        // A page after the current one opens the next and the one mirrored before the current.
        fetcher.processBitmap(12);
        assertEquals(1, permits(13));
        assertEquals(1, permits(8));

        // A page before the current one opens none.
        semaphores[9].release();
        fetcher.processBitmap(9);
        assertEquals(1, permits(8));
        assertEquals(0, permits(10));
    }

    @Test
    public void loadsWaitingForTheirPageDoNotHoldBackAnOpenPage() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
        for (int page = 100; page < 140; page++) {
            fetcher.loadImage(page, new ImageView(activity), new ProgressBar(activity), activity);
        }
        final ImageView open = new ImageView(activity);
        fetcher.loadImage(0, open, new ProgressBar(activity), activity);
        waitFor("page 0", () -> open.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) open.getDrawable()).getBitmap() != null);
    }
}
