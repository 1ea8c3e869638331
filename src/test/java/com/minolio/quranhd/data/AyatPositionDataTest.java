/*
 * Tests how aya positions sort and compare, and that each page of the bundled matrix JSON is
 * already in that order. The at helper varies only the place, page and aya number, with the other
 * fields fixed.
 */
package com.minolio.quranhd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AyatPositionDataTest {
    private static AyatPositionData at(float x, float y, int page, int aya) {
        return new AyatPositionData(x, y, 42, page, aya, 0, false, false, false);
    }

    @Test
    public void positionsOrderByLineThenRightToLeft() {
        AyatPositionData right = at(1000, 700, 1, 1);
        AyatPositionData left = at(500, 715, 1, 2);
        AyatPositionData nextLine = at(1400, 760, 1, 3);
        // Positions with y values 15 apart count as one line here, so the larger x comes first; 45
        // or 60 apart puts a position on a later line. Results are exactly -1, 1 or 0, and the aya
        // number plays no part.
        assertEquals(-1, right.compareTo(left));
        assertEquals(1, left.compareTo(right));
        assertEquals(-1, left.compareTo(nextLine));
        assertEquals(1, nextLine.compareTo(right));
        assertEquals(0, right.compareTo(at(1000, 700, 1, 9)));
    }

    @Test
    public void positionsAreEqualByPlaceAndPageAlone() {
        // Equality and hash depend on x, y and page, not on the aya number.
        assertEquals(at(1000, 700, 1, 1), at(1000, 700, 1, 5));
        assertEquals(at(1000, 700, 1, 1).hashCode(), at(1000, 700, 1, 5).hashCode());
        assertNotEquals(at(1000, 700, 1, 1), at(1000, 700, 2, 1));
        assertNotEquals(at(1000, 700, 1, 1), at(1000, 701, 1, 1));
    }

    @Test
    public void theMatrixListsEachPageInReadingOrder() throws Exception {
        AyetsMatrixData matrix = new Gson().fromJson(new FileReader("src/main/assets/quran_matrix.json"), AyetsMatrixData.class);
        assertEquals(604, matrix.getAyetsPositionByPages().size());
        for (List<AyatPositionData> page : matrix.getAyetsPositionByPages()) {
            List<AyatPositionData> sorted = new ArrayList<AyatPositionData>(page);
            // The list is shuffled first, so a page passes only if sorting really rebuilds its
            // order.
            Collections.shuffle(sorted);
            Collections.sort(sorted);
            assertEquals(page, sorted);
        }
    }
}
