/*
 * Tests BookmarkDao on Robolectric's database. Adds run in the background and are awaited; reads
 * return at once. Pages go in zero-based and are stored one-based. A repeat of the same kind, page
 * and aya adds no row. A page's bookmarks are grouped under a "surat-aya" key.
 */
package com.minolio.quranhd.data;

import static com.minolio.quranhd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minolio.quranhd.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDaoTest {
    private BookmarkDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshState();
        // freshState drops the DAO singleton first, so this instance opens the current test's
        // database file.
        dao = BookmarkDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aBookmarkIsAddedOnceAKindWithItsPageStoredOneBased() throws Exception {
        // The six calls should give four rows: one tilawa (the repeat is dropped), one hifz, and
        // mouraja on ayas 7 and 8, with the second 8 dropped.
        dao.addOrUpdateBookMarkAsync(4, BookmarTypeEnum.TILAWA);
        dao.addOrUpdateBookMarkAsync(4, BookmarTypeEnum.TILAWA);
        dao.addOrUpdateBookMarkAsync(4, BookmarTypeEnum.HIFZ);
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.MOURAJA, 7, 1);
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.MOURAJA, 8, 1);
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.MOURAJA, 8, 1);
        // Writes are asynchronous, so the test polls until the mouraja rows are present.
        waitFor("rows", () -> dao.getBookMarks(BookmarTypeEnum.MOURAJA).length == 2);

        BookmarkInfo[] tilawa = dao.getBookMarks(BookmarTypeEnum.TILAWA);
        assertEquals(1, tilawa.length);
        // Page 4 was passed and 5 is stored.
        assertEquals(5, tilawa[0].page);
        assertEquals(-1, tilawa[0].aya);
        assertEquals(1, dao.getBookMarksHavingPageAndType("HIFZ", "5").length);
        // Four rows: one tilawa, one hifz and two mouraja, all on page 5; nothing is stored under
        // page 4.
        assertEquals(4, dao.getBookMarksHavingPage("5").length);
        assertEquals(0, dao.getBookMarksHavingPage("4").length);
    }

    @Test
    public void aPagesBookmarksAreKeyedBySuratAndAya() throws Exception {
        assertTrue(dao.getBookmarksForAPage(5).isEmpty());
        dao.addOrUpdateBookMarkAsync(4, BookmarTypeEnum.TILAWA);
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.HIFZ, 7, 1);
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.MOURAJA, 7, 1);
        waitFor("rows", () -> dao.getBookMarksHavingPage("5").length == 3);
        // A page bookmark has surat and aya -1, giving key "-1--1"; aya 7 of surat 1 gives "1-7".
        assertEquals(new HashSet<String>(Arrays.asList("-1--1", "1-7")), dao.getBookmarksForAPage(5).keySet());
        // Two kinds on the same aya share one key and list both.
        assertEquals(2, dao.getBookmarksForAPage(5).get("1-7").size());

        // Deletion takes the kind, the one-based page, the aya and the surat, and is seen at once.
        dao.deleteBookMark("HIFZ", 5, 7, 1);
        assertEquals(1, dao.getBookmarksForAPage(5).get("1-7").size());
    }

    @Test
    public void aPageBookmarkIsAddedBesideAnAyaBookmarkOfTheSameKind() throws Exception {
        dao.addOrUpdateAyetBookMarkAsync(4, BookmarTypeEnum.HIFZ, 7, 1);
        // A page bookmark is still added when the same kind already marks an aya on that page.
        dao.addOrUpdateBookMarkAsync(4, BookmarTypeEnum.HIFZ);
        waitFor("page and aya rows", () -> dao.getBookMarksHavingPageAndType("HIFZ", "5").length == 2);
        assertEquals(new HashSet<String>(Arrays.asList("-1--1", "1-7")), dao.getBookmarksForAPage(5).keySet());
    }
}
