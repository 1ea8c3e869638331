/*
 * Loads ayah marker positions for every page into a static field shared by all instances. The
 * asset is read and parsed with Gson only while that field is null, so later constructions reuse
 * the first result. loadSerialized reads the same type from a Java-serialized stream instead.
 */
package com.minolio.quranhd.data;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class QuranMatrix {

    public static AyetsMatrixData ayetsMatrixData;

    public QuranMatrix(Resources resources) {
        try {
            long start = System.currentTimeMillis();

            if (ayetsMatrixData == null) {
                InputStream instream = resources.getAssets().open("quran_matrix.json");
                byte[] bs = new byte[instream.available()];
                instream.read(bs);
                instream.close();
                ayetsMatrixData = new Gson().fromJson(new String(bs), AyetsMatrixData.class);
            }
            Log.d("Loading-matrix-time", String.valueOf(System.currentTimeMillis() - start));
        } catch (Exception e) {
            Log.e(QuranMatrix.class.getName(), e.getMessage());
        }
    }

    /**
     * Returns null, after logging, if reading or the cast fails.
     */
    public static AyetsMatrixData loadSerialized(InputStream fileIn) throws IOException {
        AyetsMatrixData o = null;
        try {
            ObjectInputStream in = new ObjectInputStream(fileIn);
            o = (AyetsMatrixData) in.readObject();

        } catch (Exception ex) {
            Log.e(QuranMatrix.class.getName(), ex.getMessage());
        }
        return o;
    }
}
