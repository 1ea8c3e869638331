/*
 * Static, mutable String-to-String map shared by the whole process; it starts empty.
 */
package com.minolio.quranhd.data;

import java.util.HashMap;
import java.util.Map;

public class TafsirData {
	public static Map<String,String> TAFSIR_MAP = new HashMap<String, String>();
}
