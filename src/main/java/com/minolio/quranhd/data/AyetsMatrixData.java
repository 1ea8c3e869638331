/*
 * Root object parsed from quran_matrix.json by QuranMatrix: one inner list of ayah markers per
 * page. It is Serializable so loadSerialized can read it too.
 */
package com.minolio.quranhd.data;

import java.io.Serializable;
import java.util.List;

public class AyetsMatrixData implements Serializable {

    private List<List<AyatPositionData>> ayetsPositionByPages;

    public List<List<AyatPositionData>> getAyetsPositionByPages() {
        return ayetsPositionByPages;
    }

    public void setAyetsPositionByPages(List<List<AyatPositionData>> ayetsPositionByPages) {
        this.ayetsPositionByPages = ayetsPositionByPages;
    }
}
