/*
 * Tests how ImageFetcher gates page renders with a static array of per-page semaphores. A load
 * waits for its page's permit, and rendering a page releases the permits of the pages around the
 * current one. A further test checks that concurrent renders never run two draws on one core,
 * using cores that count overlapping draws; these cores are swapped into the MainActivity static
 * fields and restored afterwards.
 */
package com.minolio.quranhd.utils;

import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minolio.quranhd.MainActivity;
import com.minolio.quranhd.MuPDFCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static int permits(int page) {
        return ImageFetcher.getSemaphores()[page].availablePermits();
    }

    @Test
    public void aRenderedPageReleasesThePagesNextToTheCurrentOne() {
        // Bitmaps are 32 x 47; the width is checked after the render below.
        ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
        // Right after construction, page 0 has a permit, page 1 has none and page 605 has one.
        assertEquals(1, permits(0));
        assertEquals(0, permits(1));
        assertEquals(1, permits(605));

        fetcher.currentPage = 10;
        Semaphore[] semaphores = ImageFetcher.getSemaphores();
        // Page 10 gets a permit first, because its render takes it; see page 10 back at 0 below.
        semaphores[10].release();
        assertEquals(32, fetcher.processBitmap(10).getWidth());
        // Rendering the current page, 10, opens the two pages after it.
        assertEquals(1, permits(11));
        assertEquals(1, permits(12));

        // A page after the current one opens the next and the one mirrored before the current.
        fetcher.processBitmap(12);
        // Page 12 is two after the current page, 10, so page 8, two before it, is opened.
        assertEquals(1, permits(13));
        assertEquals(1, permits(8));

        // A page before the current one opens none.
        semaphores[9].release();
        fetcher.processBitmap(9);
        assertEquals(1, permits(8));
        // Page 9 adds no permit to 8, and page 10 stays at 0 because its render consumed the
        // permit released above.
        assertEquals(0, permits(10));
    }

    @Test
    public void loadsWaitingForTheirPageDoNotHoldBackAnOpenPage() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
        for (int page = 100; page < 140; page++) {
            // These 40 loads wait on pages with no permit; loading page 0 must still finish, so
            // the waiting loads must not use up the threads that would run it.
            fetcher.loadImage(page, new ImageView(activity), new ProgressBar(activity), activity);
        }
        final ImageView open = new ImageView(activity);
        fetcher.loadImage(0, open, new ProgressBar(activity), activity);
        waitFor("page 0", () -> open.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) open.getDrawable()).getBitmap() != null);
    }

    @Test
    public void aLoadWaitingForItsPageIsReleasedAfterAnotherFetcherIsBuilt() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
        final ImageView waiting = new ImageView(activity);
        fetcher.loadImage(300, waiting, new ProgressBar(activity), activity);
        // The second fetcher is built only once the load is parked on page 300's semaphore.
        waitFor("the load to wait", () -> ImageFetcher.getSemaphores()[300].hasQueuedThreads());
        new ImageFetcher(activity, 32, 47);
        // Releasing page 300 after the second fetcher exists must still let the earlier load
        // finish.
        ImageFetcher.getSemaphores()[300].release();
        waitFor("page 300", () -> waiting.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) waiting.getDrawable()).getBitmap() != null);
    }

    @Test
    public void eachCoreDrawsOnePageAtATime() throws Exception {
        // The real cores are kept and restored in finally, since these static fields are shared
        // with other tests.
        MuPDFCore core = MainActivity.core, core2 = MainActivity.core2;
        AtomicInteger overlaps = new AtomicInteger();
        MainActivity.core = new CountingCore(overlaps);
        MainActivity.core2 = new CountingCore(overlaps);
        try {
            final ImageFetcher fetcher = new ImageFetcher(activity, 32, 47);
            Thread[] renders = new Thread[4];
            // Four pages get permits and render on their own threads at once, so the two cores see
            // concurrent calls.
            for (int i = 0; i < renders.length; i++) {
                final int page = 200 + i;
                ImageFetcher.getSemaphores()[page].release();
                renders[i] = new Thread(() -> fetcher.processBitmap(page));
                renders[i].start();
            }
            for (Thread render : renders) {
                render.join();
            }
            // The override is not synchronized, so only exclusion by its callers can keep the
            // count at zero.
            assertEquals(0, overlaps.get());
        } finally {
            MainActivity.core = core;
            MainActivity.core2 = core2;
        }
    }

    /**
     * Counts the draws that start while another draw on the same core is still running.
     */
    private class CountingCore extends MuPDFCore {
        /**
         * The number of draws in progress on this core; the overlap counter is shared by both
         * cores.
         */
        private final AtomicInteger drawing = new AtomicInteger();
        private final AtomicInteger overlaps;

        CountingCore(AtomicInteger overlaps) throws IOException {
            super(activity.getAssets().open("quran.pdf"));
            this.overlaps = overlaps;
        }

        @Override
        public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean nightMode) {
            // A count above 1 means another draw on this core had already started.
            if (drawing.incrementAndGet() > 1) {
                overlaps.incrementAndGet();
            }
            try {
                // The sleep widens the window in which a second call would overlap.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, because catching the exception clears it.
                Thread.currentThread().interrupt();
            }
            // The count drops before the real render, so only the sleep is measured; the inherited
            // method is synchronized.
            drawing.decrementAndGet();
            return super.drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH, nightMode);
        }
    }
}
