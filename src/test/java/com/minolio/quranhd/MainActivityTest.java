/*
 * Robolectric tests of the home screen. They check that the surat index has 114 rows and that a
 * tap opens the reader at the surat's 0-based page. They check that a fresh start reopens the
 * saved page. They check that the bookmark list shows one row per bookmark of each kind, opens its
 * page, and deletes the rows selected in the contextual action mode. openedPage reads the intent
 * the screen started, checks it targets the reader, and returns its page extra.
 */
package com.minolio.quranhd;

import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolio.quranhd.data.BookmarTypeEnum;
import com.minolio.quranhd.data.BookmarkDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
    }

    private static int openedPage(MainActivity home) {
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), opened.getComponent().getClassName());
        // -1 stands out from every real page index if the extra is missing.
        return opened.getIntExtra(ImageDetailActivity.EXTRA_IMAGE, -1);
    }

    @Test
    public void theHomeScreenListsTheSuratsAndATapOpensTheReaderAtTheSuratsPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView surats = (ListView) home.findViewById(R.id.surats_list);
        assertEquals(114, surats.getAdapter().getCount());
        surats.performItemClick(null, 2, 2);
        // Row 2 is surat 3, which starts on 1-based page 50, so the reader opens index 49.
        assertEquals(49, openedPage(home));
    }

    @Test
    public void aFreshStartReopensTheReaderAtTheLastPageRead() {
        // commit() writes synchronously, so the value is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(ImageDetailActivity.SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(ImageDetailActivity.LAST_PAGE_KEY, 77).commit();
        assertEquals(77, openedPage(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow records the resource id a drawable was created from.
     */
    private static int rowIcon(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.bookmark_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theBookmarkListShowsTheThreeKindsOpensTheirPageAndDeletesTheSelectedRows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        final ListView list = (ListView) home.findViewById(R.id.bookmark_list);
        // A fresh state has no bookmarks, so the list starts empty.
        assertEquals(0, list.getCount());
        final BookmarkDao dao = BookmarkDao.getInstance(RuntimeEnvironment.getApplication());
        dao.addOrUpdateBookMarkAsync(3, BookmarTypeEnum.TILAWA);
        dao.addOrUpdateAyetBookMarkAsync(1, BookmarTypeEnum.HIFZ, 4, 1);
        // Added with 603, this row shows page 604 but reopens index 603: the list and the reader
        // differ by one.
        dao.addOrUpdateBookMarkAsync(603, BookmarTypeEnum.MOURAJA);
        // Coming back to the home screen shows the bookmarks added meanwhile.
        controller.pause().resume();
        // Measure and layout make the list create its row views, so getChildAt returns rows.
        list.measure(0, 0);
        list.layout(0, 0, 320, 600);
        assertEquals(3, list.getCount());
        // Rows follow the kinds' order: tilawa blue, hifz green, mouraja red.
        assertEquals(R.drawable.blue_bookmark_icon, rowIcon(list, 0));
        assertEquals(R.drawable.green_bookmark_icon, rowIcon(list, 1));
        assertEquals(R.drawable.red_bookmark_icon, rowIcon(list, 2));
        assertEquals(home.getString(R.string.sourat_2), rowText(list, 1, R.id.title));
        assertEquals(home.getString(R.string.aya) + " 4", rowText(list, 1, R.id.bookmarked_aya));
        assertEquals(home.getString(R.string.page) + " 604", rowText(list, 2, R.id.bookmarked_page));

        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(603, openedPage(home));

        // A long press starts the selection, a tap adds a row to it, the menu deletes it.
        View first = list.getChildAt(0);
        // Pressing, then idling past the long-press timeout before releasing, starts the modal
        // selection with row 0 checked.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, first.getTop() + 5, 0));
        // With the action mode active, a click toggles row 2's check instead of opening its page.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, list.getCheckedItemCount());
        // AbsListView has no public getter for its action mode, so reflection reaches the field in
        // order to press delete.
        Field modeField = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        ((ActionMode) modeField.get(list)).getMenu().performIdentifierAction(R.id.delete_entry, 0);

        // Another layout refreshes the row views after the adapter changed.
        list.layout(0, 0, 320, 600);
        assertEquals(1, list.getCount());
        assertEquals(R.drawable.green_bookmark_icon, rowIcon(list, 0));
        // The deletes run in the background, so waitFor polls until the tilawa and mouraja rows
        // are gone.
        waitFor("rows deleted", () -> dao.getBookMarks(BookmarTypeEnum.TILAWA).length == 0
                && dao.getBookMarks(BookmarTypeEnum.MOURAJA).length == 0);
        // The unselected hifz row is left in place.
        assertEquals(1, dao.getBookMarks(BookmarTypeEnum.HIFZ).length);
    }
}
