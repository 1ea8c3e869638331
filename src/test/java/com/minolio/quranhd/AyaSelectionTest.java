/*
 * Robolectric tests of aya selection in the reader. A long press picks an aya, shows its tafsir
 * panel and a yellow band, and a single tap clears both. Next and previous walk the ayat and move
 * the pager across pages. The bookmark toggles add and remove database rows along with their
 * coloured bands. Each test opens the reader through TestSupport helpers and checks the fragment's
 * views and overlay colours.
 */
package com.minolio.quranhd;

import static com.minolio.quranhd.TestSupport.longPress;
import static com.minolio.quranhd.TestSupport.openReader;
import static com.minolio.quranhd.TestSupport.overlayColours;
import static com.minolio.quranhd.TestSupport.page;
import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.TafsirData;
import com.minolio.quranhd.utils.AnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AyaSelectionTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test; the last test calls it again mid-test so the reopened reader
        // starts as it would on a new launch.
        TestSupport.freshState();
    }

    private static String text(ImageDetailFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both count as closed.
     */
    private static boolean panelShown(ImageDetailFragment f) {
        return f.getView().findViewById(R.id.tafsirView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLongPressSelectsTheAyaAndShowsItsTafsirAndATapClosesIt() {
        ImageDetailActivity reader = openReader(0);
        ImageDetailFragment f = page(0);
        // On page index 0, this press lands on aya 3 of surat 1.
        longPress(f, 1300, 735);

        assertEquals(3, f.mImageView.selectedAya.getAyetNumber());
        assertTrue(panelShown(f));
        assertEquals(reader.getString(R.string.sourat_1), text(f, R.id.suratNameTextView));
        // The header is the aya label and number, then the page label and the 1-based page.
        assertEquals(reader.getString(R.string.aya) + " 3 - " + reader.getString(R.string.page) + " 1", text(f, R.id.tafsirAayaText));
        // The tafsir text is looked up under a "surat:aya" key.
        assertEquals(TafsirData.TAFSIR_MAP.get("1:3"), text(f, R.id.tafsirTextView));
        assertEquals(Collections.singletonList(Color.YELLOW), overlayColours(f.mImageView));
        // The tracker map is static, so a fresh AnalyticsTracker returns the same tracker the
        // reader reported to.
        assertTrue(new AnalyticsTracker().getTracker(AnalyticsTracker.TrackerName.APP_TRACKER, reader)
                .lastScreenNameSent.startsWith("AyaSelection, Page:1"));

        TestSupport.singleTap(f.mImageView);
        assertFalse(panelShown(f));
        assertNull(f.mImageView.selectedAya);
    }

    @Test
    public void theHitTestTakesTheAyaThatEndsLeftOfThePressOnItsLineElseTheNextLine() {
        openReader(0);
        ImageDetailFragment f = page(0);
        longPress(f, 1500, 735);
        assertEquals(3, f.mImageView.selectedAya.getAyetNumber());
        longPress(f, 700, 735);
        assertEquals(4, f.mImageView.selectedAya.getAyetNumber());
        longPress(f, 100, 735);
        assertEquals(5, f.mImageView.selectedAya.getAyetNumber());
    }

    @Test
    public void nextAndPreviousWalkTheAyatAcrossThePages() {
        openReader(1);
        ImageDetailFragment second = page(1);
        // Page index 1, second page of the mushaf, where this press selects aya 4.
        longPress(second, 1200, 1055);
        assertEquals(4, second.mImageView.selectedAya.getAyetNumber());
        second.getView().findViewById(R.id.nextTafsirButtonWrapper).performClick();
        assertEquals(5, second.mImageView.selectedAya.getAyetNumber());

        // Next from aya 5 leaves the page: the pager moves to index 2, aya 6 is selected there,
        // and the panel moves with it.
        second.getView().findViewById(R.id.nextTafsirButtonWrapper).performClick();
        assertEquals(2, ImageDetailActivity.mPager.getCurrentItem());
        ImageDetailFragment third = page(2);
        assertEquals(6, third.mImageView.selectedAya.getAyetNumber());
        assertTrue(panelShown(third));
        assertFalse(panelShown(second));
        // The header shows the 1-based page, 3 for index 2.
        assertTrue(text(third, R.id.tafsirAayaText).endsWith(" 3"));

        // Previous from the first aya on a page goes back a page: from aya 6 on index 2 it returns
        // to aya 5 on index 1.
        third.getView().findViewById(R.id.previousTafsirButtonWrapper).performClick();
        assertEquals(1, ImageDetailActivity.mPager.getCurrentItem());
        assertEquals(5, page(1).mImageView.selectedAya.getAyetNumber());
        page(1).getView().findViewById(R.id.previousTafsirButtonWrapper).performClick();
        assertEquals(4, page(1).mImageView.selectedAya.getAyetNumber());
    }

    @Test
    public void aPressPastTheLastAyaShowsNoTogglesAndPreviousStopsAtTheFirstAya() {
        openReader(0);
        ImageDetailFragment f = page(0);
        // A press below the last aya selects nothing and keeps the action row hidden.
        longPress(f, 800, 2400);
        assertNull(f.mImageView.selectedAya);
        assertFalse(f.getView().findViewById(R.id.ayetSelectionActions).getVisibility() == View.VISIBLE);

        // Near the top this press selects aya 1; previous there leaves the pager on index 0 and
        // the selection on aya 1.
        longPress(f, 1300, 300);
        f.getView().findViewById(R.id.previousTafsirButtonWrapper).performClick();
        assertEquals(0, ImageDetailActivity.mPager.getCurrentItem());
        assertEquals(1, f.mImageView.selectedAya.getAyetNumber());
    }

    @Test
    public void theTogglesAddAndRemoveTheAyasBookmarksAndItsBands() throws Exception {
        ImageDetailActivity reader = openReader(0);
        ImageDetailFragment f = page(0);
        longPress(f, 1300, 735);
        final BookmarkDao dao = BookmarkDao.getInstance(reader);
        View tilawa = f.getView().findViewById(R.id.tilawa_ayet_bookmark_btn);

        // The write is asynchronous, so waitFor polls until the tilawa row for aya 3 exists.
        tilawa.performClick();
        waitFor("tilawa row", () -> dao.getBookMarksHavingPageTypeAyaAndSura("TILAWA", "1", 3, 0).length == 1);
        assertTrue(f.mImageView.selectedAya.isTilawa());
        // The tilawa band is blue and is drawn after the yellow selection band.
        assertEquals(Arrays.asList(Color.YELLOW, Color.BLUE), overlayColours(f.mImageView));

        // A second click on the same toggle removes the row and its band.
        tilawa.performClick();
        assertEquals(0, dao.getBookMarksHavingPage("1").length);
        assertFalse(f.mImageView.selectedAya.isTilawa());
        assertEquals(Collections.singletonList(Color.YELLOW), overlayColours(f.mImageView));

        f.getView().findViewById(R.id.hifz_ayet_bookmark_btn).performClick();
        f.getView().findViewById(R.id.mouraja_ayet_bookmark_btn).performClick();
        // The two writes run in the background; waitFor polls until both rows exist for page "1".
        waitFor("hifz and mouraja rows", () -> dao.getBookMarksHavingPage("1").length == 2);

        // Reopened with the matrix read again, the page takes its bands from the database.
        TestSupport.freshState();
        openReader(0);
        // With no aya selected, only the two saved bands remain and there is no yellow: red, then
        // green.
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), overlayColours(page(0).mImageView));
    }
}
