/*
 * Describes one surah for display: title and tanzil text resolved from string resources when it is
 * built, plus start page, ayah count and level. It keeps the Resources so that getInfo can look up
 * the word for "ayah".
 */
package com.minolio.quranhd.data;

import android.content.res.Resources;

import com.minolio.quranhd.R;

public class SuratInfo {
    public final int level;
    public final String title;
    public final int page;
    public final String tanzil;
    public final int ayetNumber;

    private Resources resources;

    SuratInfo(int _level, int _titleCode, int _page, int _ayetNumber, int _tanzil, Resources resources) {
        this.level = _level;
        this.title = resources.getString(_titleCode);
        this.page = _page;
        this.tanzil = resources.getString(_tanzil);
        this.ayetNumber = _ayetNumber;

        this.resources = resources;
    }

    /**
     * Counts above 10 take R.string.aya and counts of 10 or fewer take R.string.ayet. For example,
     * 286 gives tanzil + " - " + the localized 286 + the aya word.
     */
    public String getInfo() {
        if(ayetNumber > 10) {
            return tanzil + " - " + SuratsData.getLocalizedNumber(ayetNumber) + " " + resources.getString(R.string.aya);
        } else {
            return tanzil + " - " + SuratsData.getLocalizedNumber(ayetNumber) + " " + resources.getString(R.string.ayet);
        }
    }
}
