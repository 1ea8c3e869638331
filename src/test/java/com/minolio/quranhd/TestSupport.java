package com.minolio.quranhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.QuranMatrix;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the tests share: a fresh app state, the reader opened from the home screen, gestures,
 * and waiting for background work.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric gives each test a new database file while BookmarkDao keeps its first one, and
     * the matrix's positions carry bookmark flags: both start again from scratch.
     */
    public static void freshState() throws Exception {
        Field dao = BookmarkDao.class.getDeclaredField("bookmarkDao");
        dao.setAccessible(true);
        dao.set(null, null);
        QuranMatrix.ayetsMatrixData = null;
        MainActivity.nightMode = false;
        ImageDetailActivity.tafsirMode = false;
        ImageDetailActivity.landscapeMode = false;
    }

    /**
     * Starts the app from its launcher activity, then the reader at a pager position, as the
     * home screen opens it.
     */
    static ImageDetailActivity openReader(int position) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent(home, ImageDetailActivity.class).putExtra(ImageDetailActivity.EXTRA_IMAGE, position);
        ImageDetailActivity reader = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    static ImageDetailFragment page(int position) {
        return (ImageDetailFragment) ImagePagerAdapter.fragments.get(String.valueOf(position));
    }

    /**
     * The bitmap that the page at this pager position shows, once loaded.
     */
    static Bitmap pageBitmap(final int position) throws Exception {
        final Bitmap[] found = new Bitmap[1];
        waitFor("page " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageDetailFragment f = page(position);
                if (f != null && f.mImageView != null && f.mImageView.getDrawable() instanceof BitmapDrawable) {
                    found[0] = ((BitmapDrawable) f.mImageView.getDrawable()).getBitmap();
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Presses on the page at a point of the 1559 x 2413 page space.
     */
    static void longPress(ImageDetailFragment f, float x, float y) {
        View v = f.mImageView;
        float vx = x * v.getWidth() / 1559, vy = y * v.getHeight() / 2413;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, vx, vy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void singleTap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * The opaque colours of the rectangles and circles that the view paints over the page, each
     * once, in the order of first use.
     */
    static List<Integer> overlayColours(RecyclingImageView view) {
        final Set<Integer> colours = new LinkedHashSet<Integer>();
        view.drawSelection(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                add(paint);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                add(paint);
            }

            private void add(Paint paint) {
                colours.add(paint.getColor() | 0xFF000000);
            }
        });
        return new ArrayList<Integer>(colours);
    }

    /**
     * Runs the main looper until the condition holds (background threads post their results to
     * it), failing after 20 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
