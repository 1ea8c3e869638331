/*
 * Robolectric tests of the reader activity, opened at a pager position as the home screen opens
 * it. They cover the rendered page and its neighbours, the page labels and action bar, saving the
 * last page and the tracked screen on paging, bookmarking from the menu, night mode set from the
 * home menu, and re-rendering after a rotation. Pages render on background threads, so bitmaps and
 * saved values are read through helpers that run the main looper until the result appears or
 * twenty seconds pass.
 */
package com.minolio.quranhd;

import static com.minolio.quranhd.TestSupport.openReader;
import static com.minolio.quranhd.TestSupport.page;
import static com.minolio.quranhd.TestSupport.pageBitmap;
import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.BookmarkInfo;
import com.minolio.quranhd.data.SuratsData;
import com.minolio.quranhd.utils.AnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /** The placeholder document's shape colour, and its inverse. */
    private static final int SHAPE = 0xFF0A6E4F;
    /**
     * Each RGB byte is flipped, as the renderer's night-mode XOR with 0x00FFFFFF does: 0x0A
     * becomes 0xF5, 0x6E becomes 0x91 and 0x4F becomes 0xB0.
     */
    private static final int NIGHT_SHAPE = 0xFFF591B0;

    @Before
    public void setUp() throws Exception {
        // Static state left by an earlier test in the same JVM would leak in; for example,
        // nightMode left on by the night test would make the first test see inverted pixels.
        TestSupport.freshState();
    }

    private static String text(int position, int id) {
        // The fragment comes from the adapter's map keyed by the position as a string, so this
        // throws if that page has not been created yet.
        return ((TextView) page(position).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aPageShowsItsRenderedBitmapItsTextsAndItsNeighbours() throws Exception {
        // Pager position 49 is shown as page 50, which is why the expected marker below uses 50.
        ImageDetailActivity reader = openReader(49);
        Bitmap bitmap = pageBitmap(49);
        assertEquals(reader.getImageFetcher().mImageWidth, bitmap.getWidth());
        assertEquals(reader.getImageFetcher().mImageHeight, bitmap.getHeight());
        // The centre pixel falls on the document's shape and the pixel at (2, 2) on its white
        // margin, so the page is not inverted.
        assertEquals(SHAPE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        assertEquals(Color.WHITE, bitmap.getPixel(2, 2));
        // The pages on either side must load as well, or pageBitmap fails on its timeout.
        pageBitmap(48);
        pageBitmap(50);

        String marker = reader.getString(R.string.page) + " 50 " + SuratsData.getSuratMarker(reader, 50);
        // Position 49 falls in the third surat, which the SuratsData page map gives as index 2 for
        // that page; the right-hand label adds its revelation place in parentheses.
        String title = reader.getString(R.string.sourat_3);
        assertEquals(title + " (" + reader.getString(R.string.madania) + ")", text(49, R.id.bottom_image_detail_text_right));
        assertEquals(marker, text(49, R.id.bottom_image_detail_text_left));
        assertEquals(title, reader.getActionBar().getTitle().toString());
        assertEquals(marker, reader.getActionBar().getSubtitle().toString());
    }

    @Test
    public void pagingSavesTheLastPageAndTracksTheView() throws Exception {
        final ImageDetailActivity reader = openReader(49);
        ImageDetailActivity.mPager.setCurrentItem(50);
        // The save is polled rather than read once, because it may land after the page change; -1
        // means nothing was stored.
        waitFor("last page saved", () -> reader.getSharedPreferences(ImageDetailActivity.SETTINGS_NAME, Context.MODE_PRIVATE)
                .getInt(ImageDetailActivity.LAST_PAGE_KEY, -1) == 50);
        Tracker tracker = new AnalyticsTracker().getTracker(AnalyticsTracker.TrackerName.APP_TRACKER, reader);
        // After paging to position 50, the last screen name the tracker received ends in 50.
        assertEquals("ImageDetailActivity page : 50", tracker.lastScreenNameSent);
        // Paging on also makes pages further ahead load, position 53 here.
        pageBitmap(53);
    }

    @Test
    public void theMenuAddsAPageBookmarkOfEachKind() throws Exception {
        ImageDetailActivity reader = openReader(49);
        for (int item : new int[]{R.id.bookmark_tilawa, R.id.bookmark_hifz, R.id.bookmark_mouraja}) {
            shadowOf(reader).clickMenuItem(item);
        }
        final BookmarkDao dao = BookmarkDao.getInstance(reader);
        // The DAO is queried with page "50" because pages are stored one-based.
        waitFor("three bookmarks", () -> dao.getBookMarksHavingPage("50").length == 3);
        Set<String> kinds = new HashSet<String>();
        for (BookmarkInfo bookmark : dao.getBookMarksHavingPage("50")) {
            kinds.add(bookmark.type);
            // An aya of -1 marks a whole-page bookmark rather than one on an aya.
            assertEquals(-1, bookmark.aya);
        }
        assertEquals(3, kinds.size());
        assertEquals(reader.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeFromTheHomeMenuInvertsThePageOnABlackFrame() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_night_mode);
        assertTrue(MainActivity.nightMode);
        // The reader is built only after the flag is set, so its pages render inverted from the
        // start.
        Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent(home, ImageDetailActivity.class).putExtra(ImageDetailActivity.EXTRA_IMAGE, 0)).setup();
        Bitmap bitmap = pageBitmap(0);
        assertEquals(NIGHT_SHAPE, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        // White margins invert to black.
        assertEquals(Color.BLACK, bitmap.getPixel(2, 2));
        assertEquals(Color.BLACK, ((ColorDrawable) page(0).getView().findViewById(R.id.image_detail_frame).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) page(0).getView().findViewById(R.id.bottom_image_detail_text_left)).getCurrentTextColor());
    }

    @Test
    public void aRotationRelaysThePagesAtTheNewSize() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<ImageDetailActivity> controller = Robolectric.buildActivity(ImageDetailActivity.class,
                new Intent(home, ImageDetailActivity.class).putExtra(ImageDetailActivity.EXTRA_IMAGE, 0)).setup();
        int portraitWidth = pageBitmap(0).getWidth();
        RuntimeEnvironment.setQualifiers("+land");
        // The "+land" qualifier only takes effect on the activity once the configuration change is
        // relayed.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The width is read from the activity that exists after the change.
        final int width = controller.get().getImageFetcher().mImageWidth;
        assertTrue(width > portraitWidth);
        assertTrue(ImageDetailActivity.landscapeMode);
        // The page bitmap is 99% of the fetcher width, truncated: a width of 800 gives 792. It is
        // polled because the re-render runs in the background.
        waitFor("page at the landscape size", () -> pageBitmap(0).getWidth() == (int) (width * 0.99f));
    }
}
