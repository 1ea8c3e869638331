package com.minolio.quranhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
    }

    @Test
    public void startShowsTheSuratsAndATapOpensTheReaderAtTheSuratsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView surats = (ListView) activity.findViewById(R.id.surats_list);
        assertEquals(114, surats.getAdapter().getCount());
        surats.performItemClick(null, 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(49, opened.getIntExtra(ImageDetailActivity.EXTRA_IMAGE, -1));
    }
}
