/*
 * Scales raw x and y coordinates into a target range by multiplying by max and dividing by fixed
 * constants, and finds the entry that comes before a given one in its page's position list, read
 * from the shared QuranMatrix data.
 */
package com.minolio.quranhd.utils;

import com.minolio.quranhd.data.AyatPositionData;
import com.minolio.quranhd.data.QuranMatrix;

import java.util.List;

public class AyatPosUtils {

	public static float convertYToScaledFloat(float y, int max) {
		// For example, y = 1206.5 and max = 1000 give 1206500 / 2413 = 500.0.
		return y * max / 2413;
	}

	public static float convertXToScaledFloat(float x, int max) {
		return x * max / 1559;
	}

	public static int convertYToScaledInt(float y, int max) {
		// Truncates y before integer division, so y = 2412.9 and max = 100 give 2412 * 100 / 2413
		// = 99.
		return ((int) y) * max / 2413;
	}

	public static int convertXToScaledInt(float x, int max) {
		return ((int) x) * max / 1559;
	}

	public static AyatPositionData getPreviousInTheSamePage(AyatPositionData pos) {
		AyatPositionData prev = null;
		// Page numbers are 1-based, so page n is at list index n - 1.
		List<AyatPositionData> ayatPositions = QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pos.getPage() - 1);
		for (AyatPositionData ayatPositionData : ayatPositions) {
			// Matches by reference, so null comes back when pos is first on its page.
			if (pos == ayatPositionData)
				break;
			else
				prev = ayatPositionData;
		}
		return prev;
	}
}
