/*
 * Parses a JSON asset and fills the shared TafsirData.TAFSIR_MAP with each entry's verse text,
 * keyed "surah:ayah".
 */
package com.minolio.quranhd.utils;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.minolio.quranhd.data.TafsirData;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

public class TafsirLoader {
	public TafsirLoader(Resources resources) {
		try {
			InputStream is = resources.getAssets().open("ar.jalalayn.json");
			// Sizes the buffer from available() and reads it in one call.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			// Gson maps JSON objects to LinkedTreeMap and numbers to Double, hence the casts
			// below.
			LinkedTreeMap<String, LinkedTreeMap> result = (LinkedTreeMap<String, LinkedTreeMap>) new Gson().fromJson(new String(buffer), Object.class);
			result = result.get("arjalalayn");
			Collection<LinkedTreeMap> values = result.values();
			LinkedTreeMap<String, Object> trans;
			String key;
			for (Iterator<LinkedTreeMap> iterator = values.iterator(); iterator.hasNext();) {
				trans = iterator.next();
				// For example, surah 2.0 and ayah 255.0 give the key "2:255"; a repeated key
				// overwrites the earlier verse.
				key = String.valueOf(((Double) trans.get("surah")).intValue()) + ":" + String.valueOf(((Double) trans.get("ayah")).intValue());
				TafsirData.TAFSIR_MAP .put(key, String.valueOf(trans.get("verse")));
			}
		} catch (Exception e) {
			// Entries put before a failure stay in the map.
			Log.e("TafsirLoader", e.getMessage());
		}

	}
}
