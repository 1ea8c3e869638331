/*
 * Tests the static tables and formatters of SuratsData: the surat list built from resources and
 * then cached, the map from page to surat index, locale-dependent digits, and the juz, hizb and
 * quarter marker for a page. The default locale is restored after each test because one of them
 * changes it.
 */
package com.minolio.quranhd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Resources;

import com.minolio.quranhd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SuratsDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * It is captured when the test instance is created, before any test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void theTableHoldsTheMushafsSuratsAndIsCachedForLaterCallers() {
        SuratInfo[] surats = SuratsData.getItems(context.getResources());
        assertEquals(114, surats.length);
        assertEquals(context.getString(R.string.sourat_1), surats[0].title);
        assertEquals(7, surats[0].ayetNumber);
        // Surat pages here are one-based: the first surat starts on page 1 and the last on page
        // 604.
        assertEquals(1, surats[0].page);
        assertEquals(context.getString(R.string.makia), surats[0].tanzil);
        assertEquals(286, surats[1].ayetNumber);
        assertEquals(2, surats[1].page);
        assertEquals(context.getString(R.string.madania), surats[1].tanzil);
        assertEquals(context.getString(R.string.sourat_114), surats[113].title);
        assertEquals(604, surats[113].page);
        // Passing other resources returns the same array, which shows that the first result is
        // kept.
        assertSame(surats, SuratsData.getItems(Resources.getSystem()));

        // The info string is the revelation place, a dash, the count, and a word for aya whose
        // form differs between 7 and 286.
        assertEquals(context.getString(R.string.makia) + " - 7 " + context.getString(R.string.ayet), surats[0].getInfo());
        assertEquals(context.getString(R.string.madania) + " - 286 " + context.getString(R.string.aya), surats[1].getInfo());
    }

    @Test
    public void thePageMapChangesSuratWhereOneStarts() {
        // The index is the zero-based page and the value the zero-based surat: index 49 (page 50)
        // gives 2, the third surat.
        assertEquals(0, SuratsData.pages[0]);
        assertEquals(1, SuratsData.pages[1]);
        assertEquals(1, SuratsData.pages[48]);
        assertEquals(2, SuratsData.pages[49]);
        assertEquals(113, SuratsData.pages[603]);
    }

    @Test
    public void numbersTakeTheDigitsOfTheLocale() {
        Locale.setDefault(new Locale("ar"));
        // Under Arabic the number is written in different digits from the ASCII ones given under
        // English.
        assertEquals("\u0666\u0660\u0664", SuratsData.getLocalizedNumber(604));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("604", SuratsData.getLocalizedNumber(604));
    }

    @Test
    public void theMarkerNamesJuzHizbAndTheQuarterStartingOnThePage() {
        String juz = context.getString(R.string.quran_juz2) + " ";
        String hizb = context.getString(R.string.quran_hizb) + " ";
        // The marker takes the form "juz N - hizb M". A quarter word appears before the hizb only
        // on pages where a quarter starts: pages 5, 7 and 9 have one, while pages 6 and 22 have
        // none. Pages are one-based, and 604 ends in juz 30, hizb 60.
        assertEquals(juz + "2 - " + hizb + "3", SuratsData.getSuratMarker(context, 22));
        assertEquals(juz + "1 - " + context.getString(R.string.quran_rob3) + " " + hizb + "1", SuratsData.getSuratMarker(context, 5));
        assertEquals(juz + "1 - " + hizb + "1", SuratsData.getSuratMarker(context, 6));
        assertEquals(juz + "1 - " + context.getString(R.string.quran_nos) + " " + hizb + "1", SuratsData.getSuratMarker(context, 7));
        assertEquals(juz + "1 - " + context.getString(R.string.quran_talt_arb3) + " " + hizb + "1", SuratsData.getSuratMarker(context, 9));
        assertEquals(juz + "30 - " + hizb + "60", SuratsData.getSuratMarker(context, 604));
    }
}
