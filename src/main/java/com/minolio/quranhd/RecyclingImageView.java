/*
 * An ImageView that tells recycling bitmap drawables whether they are on screen and draws
 * translucent highlights over a page image. setImageDrawable marks the new drawable as displayed
 * and the old one as not displayed, recursing into LayerDrawable layers. After the first drawable
 * that is not an ImageWorker.AsyncDrawable is set, onDraw calls drawSelection. drawSelection
 * paints the selected ayah in yellow, then every bookmarked ayah in blue, red or green bands. Each
 * highlight runs from the end of the previous ayah on the same page, or from a top offset, down to
 * the ayah's own marker, with positions scaled from a 1559x2413 reference page through
 * AyatPosUtils.
 */
package com.minolio.quranhd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.minolio.quranhd.data.AyatPositionData;
import com.minolio.quranhd.utils.AyatPosUtils;
import com.minolio.quranhd.utils.ImageWorker;
import com.minolio.quranhd.utils.RecyclingBitmapDrawable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclingImageView extends ImageView {
	/**
	 * Only the values are read here, so keys matter only for uniqueness; an empty map draws no
	 * bookmark bands.
	 */
	Map<String, AyatPositionData> bookmarkedQuranAyets = new HashMap<String, AyatPositionData>();
	/**
	 * When null, no yellow highlight or circle is drawn.
	 */
	AyatPositionData selectedAya;
	public int page;
	/**
	 * Entries are matched against String.valueOf of the surah number, so they must stay plain
	 * decimal strings. Ayah 1 of these surahs starts at the smaller 247 offset instead of 415;
	 * surah 8 is handled separately.
	 */
	public static List<String> irregularSuratStart = Arrays
			.asList(new String[] { "3", "9", "21", "22", "23", "25", "26",
					"31", "32", "36", "37", "44", "46", "52", "59", "63", "64",
					"79" });
    /**
     * Only ever set to true in this class, so once a non-async drawable has been shown, the
     * overlay stays enabled even if an AsyncDrawable is set later.
     */
    private boolean drawableSet=false;
	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The previous drawable must be read before super replaces it, or it could not be told it
		// is no longer displayed.
		final Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		notifyDrawable(drawable, true);
		notifyDrawable(previousDrawable, false);
		// While only AsyncDrawables have been set, onDraw skips the overlay entirely.
		if (!(drawable instanceof ImageWorker.AsyncDrawable)) {
			this.drawableSet = true;

		}

	}


	/**
	 * Null and any other drawable type fall through both instanceof checks and are ignored. Nested
	 * LayerDrawables are handled by recursion, so every RecyclingBitmapDrawable at any depth gets
	 * the flag.
	 */
	private static void notifyDrawable(Drawable drawable,
			final boolean isDisplayed) {
		Log.d("klhjkhjklpoop", "notifyDrawable called");
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			final LayerDrawable layerDrawable = (LayerDrawable) drawable;
			final int z = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

	/**
	 * Draws a yellow circle on the ayah marker and fills the text rows from the previous marker
	 * down to this one. At a 1559x2413 view, lineHeight is 75, lineSpacing 160, ayetPosWidth 47
	 * and the circle radius 42. The +5 makes these bands slightly taller than the bookmark bands
	 * drawn in drawSelection.
	 */
	private void paintSelectedAya(Canvas canvas, AyatPositionData pos) {
		// Sizes are scaled from a 1559x2413 reference page
		final int lineHeight = getHeight() * 70 / 2413 + 5;
		final int firstAyetHeight = getHeight() * 415
				/ 2413 + 5;
		final int firstAyetSmallHeight = getHeight() * 247
				/ 2413 + 5;
		final int lineSpacing = getHeight() * 160 / 2413;

		final int ayetPosWidth = getWidth() * 47 / 1559;
		Paint yellowPaint = new Paint();
		yellowPaint.setColor(Color.YELLOW);
		yellowPaint.setAlpha(70);

		// This default top is kept only when there is no previous ayah on the page and the ayah
		// number is above 1.
		float yprev = lineHeight * 1.4f;
		AyatPositionData previous = AyatPosUtils
				.getPreviousInTheSamePage(pos);
		float x = AyatPosUtils.convertXToScaledFloat(pos.getX(),
				getWidth());
		float y = AyatPosUtils.convertYToScaledFloat(pos.getY(),
				getHeight());
		canvas.drawCircle(x, y, getWidth() * 42 / 1559, yellowPaint);
		if (previous != null) {
			float xprev = AyatPosUtils.convertXToScaledFloat(
					previous.getX(), getWidth());
			yprev = AyatPosUtils.convertYToScaledFloat(
					previous.getY(), getHeight());
			// Both markers lie within 90 reference units vertically, so they count as one line.
			// One band spans from just past this marker to just before the previous one.
			if (Math.abs(yprev - y) < AyatPosUtils.convertYToScaledFloat(
					90f, getHeight())) {
				canvas.drawRect(x + ayetPosWidth,
						(int) (yprev - lineHeight), xprev - ayetPosWidth,
						(int) (lineHeight + yprev), yellowPaint);
			} else {
				// Counts rows from the previous marker's line to this one. For example, a gap of
				// 480 px with lineSpacing 160 gives round(4.0) = 4 rows: row 0 is the previous
				// line, rows 1 and 2 are full, and row 3 holds this marker.
				int nbLines = Math.round((y - yprev) / lineSpacing + 1);
				// Paints the rest of the previous marker's row, from the left margin up to that
				// marker. This happens only when the marker is more than 85 reference units from
				// the left edge.
				if (previous.getX() > 85 && pos.getAyetNumber() > 1) {
					canvas.drawRect(9, (int) (yprev - lineHeight), xprev
							- ayetPosWidth, (int) (lineHeight + yprev),
							yellowPaint);
				}
				// For ayah 1, full rows start at index 3, so rows 1 and 2 below the previous
				// marker stay unpainted.
				int i;
				if (pos.getAyetNumber() > 1) {
					i = 1;
				} else {
					i = 3;
				}
				// Fills each row between the two marker rows edge to edge with a 9 px margin. When
				// the loop ends, i is the index of this marker's row.
				for (; i < nbLines - 1; i++) {
					canvas.drawRect(9,
							(int) (i * lineSpacing + yprev - lineHeight),
							getWidth() - 9,
							(int) (i * lineSpacing + yprev + lineHeight),
							yellowPaint);

				}
				// Paints from this marker to the right margin, unless the marker is within 85
				// reference units of the 1559 right edge. For example, x = 1500 leaves 59, so
				// nothing is drawn.
				if (1559 - pos.getX() >= 85) {
					canvas.drawRect(x + ayetPosWidth,
							(int) (i * lineSpacing + yprev - lineHeight),
							getWidth() - 9,
							(int) (i * lineSpacing + yprev + lineHeight),
							yellowPaint);
				}

			}
		} else {
			// With no earlier ayah on the page, ayah 1 starts below a fixed header offset: 290 for
			// surah 8, 247 for the listed surahs, and 415 otherwise.
			if (pos.getAyetNumber() == 1) {
				if (pos.getSuratNumber() == 8)
					yprev = (getHeight() * 290) / 2413;
				else if (irregularSuratStart.contains(String
						.valueOf(pos.getSuratNumber())))
					yprev = firstAyetSmallHeight;
				else
					yprev = firstAyetHeight;
			}
			// Here rows start at 0, because there is no previous marker row to paint partially.
			int nbLines = Math.round((y - yprev) / lineSpacing + 1);
			int i = 0;
			for (i = 0; i < nbLines - 1; i++) {
				canvas.drawRect(9, (int) (i * lineSpacing + yprev - lineHeight),
						getWidth() - 9,
						(int) (i * lineSpacing + yprev + lineHeight),
						yellowPaint);

			}
			if (1559 - pos.getX() >= 85) {
				canvas.drawRect(x + ayetPosWidth,
						(int) (i * lineSpacing + yprev - lineHeight),
						getWidth() - 9,
						(int) (i * lineSpacing + yprev + lineHeight),
						yellowPaint);
			}
		}
	}
	
	/**
	 * Picks the band colour from the ayah's flags. With a single bookmark type, hifz gives green,
	 * mouraja red and otherwise blue. With more types, part 1 is blue for tilawa, red for mouraja
	 * and green otherwise; part 2 is green for hifz and red otherwise. For example, tilawa plus
	 * hifz gives a blue top half and a green bottom half.
	 */
	private Paint getPaint(Paint bluePaint, Paint redPaint, Paint greenPaint, int part, AyatPositionData pos){
	if (pos.getBookmarkTypeCount() == 1) {
		if(pos.isHifz())return greenPaint;
		else if(pos.isMouraja())return redPaint;
		else return bluePaint;
	}
	else{
	if(part==1){
		if(pos.isTilawa())return bluePaint;
		else if(pos.isMouraja())return redPaint;
	}
	else{
		if(pos.isHifz())return greenPaint;
		return redPaint;
	}
	}
	return greenPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the translucent bands blend over it.
		super.onDraw(canvas);

		if (drawableSet) {
			drawSelection(canvas);
		}
	}

	

	/**
	 * Public, so it can also paint onto a canvas other than this view's. The selection is drawn
	 * before the bookmarks, so bookmark bands blend on top of the yellow. These metrics omit the
	 * +5 used for the selection, so lineHeight is 70 at a view height of 2413.
	 */
	public void drawSelection(Canvas canvas) {
		try {
			if (selectedAya != null) {
				paintSelectedAya(canvas, selectedAya);

			}
			// Sizes are scaled from a 1559x2413 reference page
			final int lineHeight = getHeight() * 70 / 2413;
			final int firstAyetHeight = getHeight() * 415 / 2413;
			final int firstAyetSmallHeight = getHeight() * 247 / 2413;
			final int lineSpacing = getHeight() * 160 / 2413;
			final int ayetPosWidth = getWidth() * 47 / 1559;
			// Each colour is drawn at alpha 90 of 255, so overlapping bands from different ayahs
			// darken where they cross.
			Paint bluePaint = new Paint();
			bluePaint.setColor(Color.BLUE);
			bluePaint.setAlpha(90);
			bluePaint.setStrokeWidth(3);
			Paint redPaint = new Paint();
			redPaint.setColor(Color.RED);
			redPaint.setAlpha(90);
			redPaint.setStrokeWidth(3);
			Paint greenPaint = new Paint();
			greenPaint.setColor(Color.GREEN);
			greenPaint.setAlpha(90);
			greenPaint.setStrokeWidth(3);
			Log.d("klhjkhjklpoop", "onDraw called");
			// HashMap iteration order is unspecified, so the order in which overlapping bands
			// stack can vary.
			for (AyatPositionData pos : bookmarkedQuranAyets.values()) {
				Log.d("klhjkhjklpoop", "onDraw bookmarks  called");
				float yprev = lineHeight * 1.4f;
				AyatPositionData previous = AyatPosUtils
						.getPreviousInTheSamePage(pos);
				float x = AyatPosUtils.convertXToScaledFloat(pos.getX(),
						getWidth());
				float y = AyatPosUtils.convertYToScaledFloat(pos.getY(),
						getHeight());

				if (previous != null) {
					float xprev = AyatPosUtils.convertXToScaledFloat(
							previous.getX(), getWidth());
					yprev = AyatPosUtils.convertYToScaledFloat(
							previous.getY(), getHeight());
					// Bookmarks use a wider same-line threshold of 120 reference units, compared
					// with 90 for the selection.
					if (Math.abs(yprev - y) < AyatPosUtils.convertYToScaledFloat(
							120f, getHeight())) {
						if (pos.getBookmarkTypeCount() == 1) {
							canvas.drawRect(x + ayetPosWidth,
									(int) (yprev - lineHeight), xprev
											- ayetPosWidth,
									(int) (lineHeight + yprev), getPaint(bluePaint, redPaint, greenPaint, 1, pos));
						} else if (pos.getBookmarkTypeCount() == 2) {
							canvas.drawRect(x + ayetPosWidth,
									(int) (yprev - lineHeight), xprev
											- ayetPosWidth, (int) yprev,
									getPaint(bluePaint, redPaint, greenPaint, 1,pos));
							canvas.drawRect(x + ayetPosWidth, (int) yprev,
									xprev - ayetPosWidth,
									(int) (lineHeight + yprev),
									getPaint(bluePaint, redPaint, greenPaint, 2,pos));
						} else if (pos.getBookmarkTypeCount() == 3) {
							canvas.drawRect(x + ayetPosWidth,
									(int) (yprev - lineHeight), xprev
											- ayetPosWidth,
									(int) (yprev - (lineHeight / 3)), redPaint);
							canvas.drawRect(x + ayetPosWidth,
									(int) (yprev - (lineHeight / 3)), xprev
											- ayetPosWidth,
									(int) ((lineHeight / 3) + yprev), greenPaint);
							canvas.drawRect(x + ayetPosWidth,
									(int) ((lineHeight / 3) + yprev), xprev
											- ayetPosWidth,
									(int) (lineHeight + yprev), bluePaint);
						}
					} else {
						// Same row count as in paintSelectedAya, but with a 12 px margin instead
						// of 9.
						int nbLines = Math.round((y - yprev) / lineSpacing + 1);
						if (previous.getX() > 85 && pos.getAyetNumber() > 1) {
							if (pos.getBookmarkTypeCount() == 1) {
								canvas.drawRect(12, (int) (yprev - lineHeight),
										xprev - ayetPosWidth,
										(int) (lineHeight + yprev),
										getPaint(bluePaint, redPaint, greenPaint, 1,pos));
							} else if (pos.getBookmarkTypeCount() == 2) {
								canvas.drawRect(12, (int) (yprev - lineHeight),
										xprev - ayetPosWidth, (int) yprev,
										getPaint(bluePaint, redPaint,
												greenPaint, 1, pos));
								canvas.drawRect(12, (int) yprev, xprev
										- ayetPosWidth,
										(int) (lineHeight + yprev),
										getPaint(bluePaint, redPaint,
												greenPaint, 2, pos));
							} else if (pos.getBookmarkTypeCount() == 3) {
								canvas.drawRect(12, (int) (yprev - lineHeight),
										xprev - ayetPosWidth,
										(int) (yprev - (lineHeight / 3)),
										redPaint);
								canvas.drawRect(12,
										(int) (yprev - (lineHeight / 3)), xprev
												- ayetPosWidth,
										(int) ((lineHeight / 3) + yprev),
										greenPaint);
								canvas.drawRect(12,
										(int) ((lineHeight / 3) + yprev), xprev
												- ayetPosWidth,
										(int) (lineHeight + yprev), bluePaint);
							}
						}
						// As with the selection, ayah 1 leaves rows 1 and 2 below the previous
						// marker unpainted.
						int i;
						if (pos.getAyetNumber() > 1) {
							i = 1;
						} else {
							i = 3;
						}
						// Each full row repeats the one, two or three band split used for the
						// same-line case.
						for (; i < nbLines - 1; i++) {
							if (pos.getBookmarkTypeCount() == 1) {
								canvas.drawRect(12, (int) (i * lineSpacing
										+ yprev - lineHeight), getWidth() - 12,
										(int) (i * lineSpacing + yprev + lineHeight),
										getPaint(bluePaint, redPaint,
												greenPaint, 1, pos));
							} else if (pos.getBookmarkTypeCount() == 2) {
								canvas.drawRect(12, (int) (i * lineSpacing
										+ yprev - lineHeight), getWidth() - 12,
										(int) (yprev) + (i * lineSpacing),
										getPaint(bluePaint, redPaint,
												greenPaint, 1, pos));
								canvas.drawRect(12, (int) (yprev)
										+ (i * lineSpacing), getWidth() - 12,
										(int) (i * lineSpacing + yprev + lineHeight),
										getPaint(bluePaint, redPaint,
												greenPaint, 2, pos));
							} else if (pos.getBookmarkTypeCount() == 3) {
								canvas.drawRect(12, (int) (i * lineSpacing
										+ yprev - lineHeight), getWidth() - 12,
										(int) (i * lineSpacing + yprev - (lineHeight / 3)),
										redPaint);
								canvas.drawRect(12,(int) (i * lineSpacing
										+ yprev - (lineHeight / 3)),
										getWidth() - 12,(int) (i * lineSpacing
												+ yprev + (lineHeight / 3)),
										greenPaint);
								canvas.drawRect(12,(int) (i * lineSpacing
										+ yprev + (lineHeight / 3)),
										getWidth() - 12,(int) (i * lineSpacing
												+ yprev + lineHeight),
										bluePaint);
							}
						}
						// The final row runs from this marker to the right margin and is skipped
						// when the marker is within 85 reference units of the right edge.
						if (1559 - pos.getX() >= 85) {
							if (pos.getBookmarkTypeCount() == 1) {
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev - lineHeight),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev + lineHeight),
										getPaint(bluePaint, redPaint,
												greenPaint, 1, pos));
							} else if (pos.getBookmarkTypeCount() == 2) {
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev - lineHeight),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev),
										getPaint(bluePaint, redPaint,
												greenPaint, 1, pos));
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev + lineHeight),
										getPaint(bluePaint, redPaint,
												greenPaint, 2, pos));
							} else if (pos.getBookmarkTypeCount() == 3) {
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev - lineHeight),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev - (lineHeight / 3)),
										redPaint);
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev - (lineHeight / 3)),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev + (lineHeight / 3)),
										greenPaint);
								canvas.drawRect(x + ayetPosWidth,
										(int) (i * lineSpacing + yprev + (lineHeight / 3)),
										getWidth() - 12,
										(int) (i * lineSpacing + yprev + lineHeight),
										bluePaint);
							}
						}
					}
				} else {
					// When there is no previous ayah on the page, the same header offsets as in
					// paintSelectedAya pick the starting row for ayah 1.
					if (pos.getAyetNumber() == 1) {
						if (pos.getSuratNumber() == 8)
							yprev = (getHeight() * 290) / 2413;
						else if (irregularSuratStart.contains(String
								.valueOf(pos.getSuratNumber())))
							yprev = firstAyetSmallHeight;
						else
							yprev = firstAyetHeight;
					}
					int nbLines = Math.round((y - yprev) / lineSpacing + 1);
					int i = 0;
					// Row 0 is painted full width here, because no previous marker shares it.
					for (i = 0; i < nbLines - 1; i++) {
						if (pos.getBookmarkTypeCount() == 1) {
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev - lineHeight),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev + lineHeight),
									getPaint(bluePaint, redPaint, greenPaint, 1, pos));
						} else if (pos.getBookmarkTypeCount() == 2) {
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev - lineHeight),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev),
									getPaint(bluePaint, redPaint, greenPaint, 1, pos));
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev + lineHeight),
									getPaint(bluePaint, redPaint, greenPaint, 2, pos));
						} else if (pos.getBookmarkTypeCount() == 3) {
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev - lineHeight),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev - (lineHeight / 3)),
									redPaint);
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev - (lineHeight / 3)),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev + (lineHeight / 3)),
									greenPaint);
							canvas.drawRect(
									12,
									(int) (i * lineSpacing + yprev + (lineHeight / 3)),
									getWidth() - 12,
									(int) (i * lineSpacing + yprev + lineHeight),
									bluePaint);
						}
					}
					// After the loop, i points at this marker's row, so this band is placed on the
					// marker's own line.
					if (1559 - pos.getX() >= 85) {
						if (pos.getBookmarkTypeCount() == 1) {
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev - lineHeight),
									getWidth() - 12, (int) (i * lineSpacing
											+ yprev + lineHeight), getPaint(
											bluePaint, redPaint, greenPaint, 1,
											pos));
						} else if (pos.getBookmarkTypeCount() == 2) {
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev - lineHeight),
									getWidth() - 12, (int) (i * lineSpacing
											+ yprev), getPaint(bluePaint,
											redPaint, greenPaint, 1, pos));
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev), getWidth() - 12,
									(int) (i * lineSpacing + yprev + lineHeight),
									getPaint(bluePaint, redPaint, greenPaint, 2,
											pos));
						} else if (pos.getBookmarkTypeCount() == 3) {
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev - (lineHeight)),
									getWidth() - 12, (int)(i * lineSpacing
											+ yprev - lineHeight / 3), redPaint);
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev - lineHeight / 3),
									getWidth() - 12,(int) (i * lineSpacing
											+ yprev + lineHeight / 3),
									greenPaint);
							canvas.drawRect(x + ayetPosWidth, (int) (i
									* lineSpacing + yprev + lineHeight / 3),
									getWidth() - 12,(int) (i * lineSpacing
											+ yprev + lineHeight), bluePaint);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(RecyclingImageView.class.getName(), e.getMessage());
		}
	}
}
