package com.minolio.quranhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AyaSelectionTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
    }

    @Test
    public void explore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.surats_list)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ImageDetailActivity reader = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageDetailFragment f = (ImageDetailFragment) ImagePagerAdapter.fragments.get("0");
        System.out.println("view " + f.mImageView.getWidth() + "x" + f.mImageView.getHeight());
        float x = 1300f * f.mImageView.getWidth() / 1559, y = 735f * f.mImageView.getHeight() / 2413;
        long t = SystemClock.uptimeMillis();
        f.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        f.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        System.out.println("sel " + f.selectedAyaPos + " " + f.mImageView.selectedAya);
        System.out.println(((TextView) f.getView().findViewById(R.id.tafsirAayaText)).getText());
        System.out.println(((TextView) f.getView().findViewById(R.id.tafsirTextView)).getText());
        System.out.println(f.getView().findViewById(R.id.tafsirView).getVisibility() == View.VISIBLE);
    }
}
