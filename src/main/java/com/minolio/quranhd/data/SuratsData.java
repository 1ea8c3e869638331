package com.minolio.quranhd.data;

import android.content.Context;
import android.content.res.Resources;

import com.minolio.quranhd.R;

import java.util.Locale;

/**
 * The 114 surats of the 604-page Madani mushaf, the page to surat map and the juz/hizb division.
 */
public class SuratsData {

    /**
     * 1-based start page of each surat.
     */
    private static final int[] START_PAGES = {1, 2, 50, 77, 106, 128, 151, 177, 187, 208, 221, 235,
            249, 255, 262, 267, 282, 293, 305, 312, 322, 332, 342, 350, 359, 367, 377, 385, 396, 404,
            411, 415, 418, 428, 434, 440, 446, 453, 458, 467, 477, 483, 489, 496, 499, 502, 507, 511,
            515, 518, 520, 523, 526, 528, 531, 534, 537, 542, 545, 549, 551, 553, 554, 556, 558, 560,
            562, 564, 566, 568, 570, 572, 574, 575, 577, 578, 580, 582, 583, 585, 586, 587, 587, 589,
            590, 591, 591, 592, 593, 594, 595, 595, 596, 596, 597, 597, 598, 598, 599, 599, 600, 600,
            601, 601, 601, 602, 602, 602, 603, 603, 603, 604, 604, 604};

    private static final int[] AYAT_COUNTS = {7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123,
            111, 43, 52, 99, 128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30,
            73, 54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78,
            96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31, 50, 40,
            46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8, 19, 5, 8, 8, 11, 11, 8, 3,
            9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6};

    /**
     * '1' for a makki surat, '0' for a madani one.
     */
    private static final String MAKKI = "1000011001110111111110101111111101111111111111000111110100000"
            + "00000111111111011111111111111111111100111111111101111";

    /**
     * 1-based start page of each of the 240 quarters (rub') of hizb, in order: quarter q belongs
     * to hizb q / 4 + 1 and juz q / 8 + 1.
     */
    private static final int[] QUARTER_PAGES = {1, 5, 7, 9, 11, 14, 17, 19, 22, 24, 27, 29, 32, 34,
            37, 39, 42, 44, 46, 49, 51, 54, 56, 59, 62, 64, 67, 69, 72, 74, 77, 79, 82, 84, 87, 89, 92,
            94, 97, 100, 102, 104, 106, 109, 112, 114, 117, 119, 121, 124, 126, 129, 132, 134, 137, 140,
            142, 144, 146, 148, 151, 154, 156, 158, 162, 164, 167, 170, 173, 175, 177, 179, 182, 184,
            187, 189, 192, 194, 196, 199, 201, 204, 206, 209, 212, 214, 217, 219, 222, 224, 226, 228,
            231, 233, 236, 238, 242, 244, 247, 249, 252, 254, 256, 259, 262, 264, 267, 270, 272, 275,
            277, 280, 282, 284, 287, 289, 292, 295, 297, 299, 302, 304, 306, 309, 312, 315, 317, 319,
            322, 324, 326, 329, 332, 334, 336, 339, 342, 344, 347, 350, 352, 354, 356, 359, 362, 364,
            367, 369, 371, 374, 377, 379, 382, 384, 386, 389, 392, 394, 396, 399, 402, 404, 407, 410,
            413, 415, 418, 420, 422, 425, 426, 429, 431, 433, 436, 439, 442, 444, 446, 449, 451, 454,
            456, 459, 462, 464, 467, 469, 472, 474, 477, 479, 482, 484, 486, 488, 491, 493, 496, 499,
            502, 505, 507, 510, 513, 515, 517, 519, 522, 524, 526, 529, 531, 534, 536, 539, 542, 544,
            547, 550, 553, 554, 558, 560, 562, 564, 566, 569, 572, 575, 577, 579, 582, 585, 587, 589,
            591, 594, 596, 599};

    /**
     * For each 0-based page index, the 0-based index of the surat shown on it: the last surat that
     * starts on or before the page.
     */
    public static final int[] pages = new int[604];

    static {
        int surat = 0;
        for (int i = 0; i < pages.length; i++) {
            while (surat + 1 < START_PAGES.length && START_PAGES[surat + 1] <= i + 1) {
                surat++;
            }
            pages[i] = surat;
        }
    }

    private static SuratInfo[] items;

    /**
     * Built with the first Resources given, then cached: later callers pass Resources.getSystem()
     * or null, which can't resolve the app's strings.
     */
    public static SuratInfo[] getItems(Resources resources) {
        if (items == null) {
            SuratInfo[] surats = new SuratInfo[START_PAGES.length];
            for (int i = 0; i < surats.length; i++) {
                int title = resources.getIdentifier("sourat_" + (i + 1), "string", R.class.getPackage().getName());
                int tanzil = MAKKI.charAt(i) == '1' ? R.string.makia : R.string.madania;
                surats[i] = new SuratInfo(0, title, START_PAGES[i], AYAT_COUNTS[i], tanzil, resources);
            }
            items = surats;
        }
        return items;
    }

    /**
     * The number in the digits of the device's locale: Arabic-Indic under Arabic, Latin otherwise.
     */
    public static String getLocalizedNumber(int number) {
        String latin = String.valueOf(number);
        if (!"ar".equals(Locale.getDefault().getLanguage())) {
            return latin;
        }
        StringBuilder arabic = new StringBuilder(latin.length());
        for (char c : latin.toCharArray()) {
            arabic.append(Character.isDigit(c) ? (char) ('\u0660' + c - '0') : c);
        }
        return arabic.toString();
    }

    /**
     * Juz and hizb of the 1-based page, with the quarter of hizb (rub', half, three quarters) that
     * begins on it when one does.
     */
    public static String getSuratMarker(Context context, int page) {
        int quarter = 0;
        while (quarter + 1 < QUARTER_PAGES.length && QUARTER_PAGES[quarter + 1] <= page) {
            quarter++;
        }
        Resources resources = context.getResources();
        String hizb = resources.getString(R.string.quran_hizb) + " " + getLocalizedNumber(quarter / 4 + 1);
        if (QUARTER_PAGES[quarter] == page && quarter % 4 != 0) {
            int[] fractions = {R.string.quran_rob3, R.string.quran_nos, R.string.quran_talt_arb3};
            hizb = resources.getString(fractions[quarter % 4 - 1]) + " " + hizb;
        }
        return resources.getString(R.string.quran_juz2) + " " + getLocalizedNumber(quarter / 8 + 1) + " - " + hizb;
    }
}
