/*
 * Checks which colours RecyclingImageView paints over one bookmarked aya, for each mix of bookmark
 * kinds. The bands helper reloads the matrix, flags one position on the first page, puts it in the
 * view's bookmark map and collects the overlay colours, in first-use order, through a recording
 * canvas.
 */
package com.minolio.quranhd;

import static com.minolio.quranhd.TestSupport.overlayColours;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.minolio.quranhd.data.AyatPositionData;
import com.minolio.quranhd.data.QuranMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclingImageViewTest {
    private List<Integer> bands(boolean tilawa, boolean hifz, boolean mouraja) {
        // The matrix is cleared so that positions are loaded afresh, without flags set by an
        // earlier call.
        QuranMatrix.ayetsMatrixData = null;
        new QuranMatrix(RuntimeEnvironment.getApplication().getResources());
        AyatPositionData aya = QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(0).get(1);
        aya.setIsTilawa(tilawa);
        aya.setIsHifz(hifz);
        aya.setIsMouraja(mouraja);
        RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
        // The layout gives the view a 320 x 470 size to map positions onto.
        view.layout(0, 0, 320, 470);
        view.bookmarkedQuranAyets.put(aya.getKey(), aya);
        return overlayColours(view);
    }

    @Test
    public void oneKindPaintsItsOwnColour() {
        assertEquals(Arrays.asList(Color.BLUE), bands(true, false, false));
        assertEquals(Arrays.asList(Color.GREEN), bands(false, true, false));
        assertEquals(Arrays.asList(Color.RED), bands(false, false, true));
    }

    @Test
    public void twoKindsSplitTheBandAndThreePaintThirds() {
        // The order of colours is the paint order: hifz with mouraja gives red before green, and
        // all three give red, green, then blue.
        assertEquals(Arrays.asList(Color.BLUE, Color.GREEN), bands(true, true, false));
        assertEquals(Arrays.asList(Color.RED, Color.GREEN), bands(false, true, true));
        assertEquals(Arrays.asList(Color.BLUE, Color.RED), bands(true, false, true));
        assertEquals(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE), bands(true, true, true));
    }
}
