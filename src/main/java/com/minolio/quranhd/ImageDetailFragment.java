/*
 * Shows one page image inside the activity's pager and lets the user pick an aya on it by long
 * press or double tap, then shows that aya's tafsir in a panel with a floating bar of three
 * bookmark toggles. The fragment is created by newInstance, reads its page in onCreate, builds
 * views and seeds bookmark flags in onCreateView, and starts the image load in onActivityCreated.
 * The current selection lives in mImageView.selectedAya and selectedAyaPos, and the fragment also
 * reads and writes static flags on ImageDetailActivity and MainActivity. Next and previous tafsir
 * navigation can move the pager and then drive the neighbouring fragment through
 * ImagePagerAdapter.fragments.
 */
package com.minolio.quranhd;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minolio.quranhd.data.AyatPositionData;
import com.minolio.quranhd.data.BookmarTypeEnum;
import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.BookmarkInfo;
import com.minolio.quranhd.data.QuranMatrix;
import com.minolio.quranhd.data.SuratInfo;
import com.minolio.quranhd.data.SuratsData;
import com.minolio.quranhd.data.TafsirData;
import com.minolio.quranhd.utils.AnalyticsTracker;
import com.minolio.quranhd.utils.ImageFetcher;
import com.minolio.quranhd.utils.ImageWorker;
import com.minolio.quranhd.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageDetailFragment extends Fragment implements View.OnTouchListener {
	/**
	 * Bundle key under which newInstance stores the page index and onCreate reads it back.
	 */
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	/**
	 * Zero-based page index, shown to the user and passed to the DAO as pageIndex + 1.
	 */
	public int pageIndex;
	private SurfaceView mSurfaceView;
	public RecyclingImageView mImageView;

	private LinearLayout mTafsirView;
	private ImageFetcher mImageFetcher;
	private GestureDetector gestureDetector;
	private ScrollView mImageScroller;
	private ScrollView mTafsirScroller;
	private TextView mTafsirTextView;
	private TextView mBottomImageDetailTextLeft;
	private TextView mBottomImageDetailTextRight;
	private TextView mSuratNameTextView;
	private TextView mPreviousTafsirButtonWrapper;
	private TextView mNextTafsirButtonWrapper;
	private LinearLayout ayetSelectionActions;
	private TextView tafsirAayaText;

	private FrameLayout imageFrameLayout;

	private ToggleButton mAyetHifzBookmarkButton;
	private ToggleButton mAyetTilawaBookmarkButton;
	private ToggleButton mAyetMourajaBookmarkButton;

	private TextView tafsirTextViewWrapper;

	public ProgressBar progressBar;

	BookmarkDao bookmarkDao;

	AnalyticsTracker analyticsTracker = new AnalyticsTracker();

	/**
	 * Index of the selected aya within this page's position list, or -1 when nothing is selected.
	 */
	public int selectedAyaPos;

	public static ImageDetailFragment newInstance(int imageNum) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the page index that newInstance put into the arguments.
		pageIndex = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : null;
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.d("OnFragmentCreate", ":" + pageIndex);

		// The DAO is fetched here, before getPageBookmarks below, which reads it.
		bookmarkDao = BookmarkDao.getInstance(getActivity().getBaseContext());

        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (RecyclingImageView) v.findViewById(R.id.imageView);
        // Clears the will-not-draw flag so the view redraws its overlay whenever invalidate is
        // called after a selection or bookmark change.
        mImageView.setWillNotDraw(false);

        // Seeds the view's bookmark flags for this page with no extra aya and no redraw, because
        // the view has not been drawn yet.
        getPageBookmarks(null, null, false);


	    progressBar = (ProgressBar) v.findViewById(R.id.imageProgressBar);
	    mBottomImageDetailTextRight = (TextView) v.findViewById(R.id.bottom_image_detail_text_right);
	    mBottomImageDetailTextLeft = (TextView) v.findViewById(R.id.bottom_image_detail_text_left);
	    mTafsirTextView = (TextView) v.findViewById(R.id.tafsirTextView);
	    mSuratNameTextView = (TextView) v.findViewById(R.id.suratNameTextView);
	    tafsirAayaText = (TextView) v.findViewById(R.id.tafsirAayaText);
	    // SuratsData.pages maps the page index to a surat index, which then picks the SuratInfo
	    // shown in the footer.
	    SuratInfo suratInfo = SuratsData.getItems(getResources().getSystem())[SuratsData.pages[pageIndex]];
	    imageFrameLayout = (FrameLayout) v.findViewById(R.id.image_detail_frame);
	    mTafsirView = (LinearLayout) v.findViewById(R.id.tafsirView);
	    ayetSelectionActions = (LinearLayout) v.findViewById(R.id.ayetSelectionActions);
	    mTafsirScroller = (ScrollView) v.findViewById(R.id.tafsirScroller);
	    mImageScroller = (ScrollView) v.findViewById(R.id.imageScroller);

	    if (MainActivity.nightMode) {
	    	imageFrameLayout.setBackgroundColor(Color.BLACK);
	    } else {
	    	imageFrameLayout.setBackgroundColor(Color.WHITE);
	    }

	    mBottomImageDetailTextRight.setText(suratInfo.title + " (" + suratInfo.tanzil +")");
	    // Footer shows the one-based page number, so page index 0 reads as page 1.
	    mBottomImageDetailTextLeft.setText(getResources().getText(R.string.page)+  " "   + SuratsData.getLocalizedNumber(pageIndex + 1) + " " + SuratsData.getSuratMarker(getActivity().getBaseContext(), pageIndex + 1));


        //=============== tafsir
        gestureDetector = new GestureDetector(getActivity(), new LearnGestureListener());

        // Every touch on the image goes to the gesture detector and is consumed, so taps, double
        // taps and long presses are all handled by LearnGestureListener.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

            mImageView.page = pageIndex;
            mAyetTilawaBookmarkButton = (ToggleButton) v.findViewById(R.id.tilawa_ayet_bookmark_btn);
            // Toggles the tilawa bookmark of the selected aya: if the aya already has one it is
            // deleted from the DAO and cleared on the view, otherwise it is added and the page's
            // flags are rebuilt with this aya included. The handler expects mImageView.selectedAya
            // to be set.
            mAyetTilawaBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                if (mImageView.selectedAya.isTilawa()) {
		                bookmarkDao.deleteBookMark(BookmarTypeEnum.TILAWA.toString(), mImageView.selectedAya.getPage(), mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
		                deleteBookmarkFromView(mImageView.selectedAya, BookmarTypeEnum.TILAWA);
	                } else {
		                bookmarkDao.addOrUpdateAyetBookMarkAsync(pageIndex, BookmarTypeEnum.TILAWA, mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
		                getPageBookmarks(mImageView.selectedAya, BookmarTypeEnum.TILAWA, true);
	                }

	                trackBookmarkAya(BookmarTypeEnum.TILAWA.toString());
                }
            });

            mAyetMourajaBookmarkButton = (ToggleButton) v.findViewById(R.id.mouraja_ayet_bookmark_btn);
            // Same toggle as the tilawa button, for the mouraja bookmark type.
            mAyetMourajaBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                if (mImageView.selectedAya.isMouraja()) {
		                bookmarkDao.deleteBookMark(BookmarTypeEnum.MOURAJA.toString(), mImageView.selectedAya.getPage(), mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
		                deleteBookmarkFromView(mImageView.selectedAya, BookmarTypeEnum.MOURAJA);
	                } else {
		                bookmarkDao.addOrUpdateAyetBookMarkAsync(pageIndex, BookmarTypeEnum.MOURAJA, mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
		                getPageBookmarks(mImageView.selectedAya, BookmarTypeEnum.MOURAJA, true);
	                }

	                trackBookmarkAya(BookmarTypeEnum.MOURAJA.toString());
                }
            });

            mAyetHifzBookmarkButton = (ToggleButton) v.findViewById(R.id.hifz_ayet_bookmark_btn);
            // Same toggle as the tilawa button, for the hifz bookmark type.
            mAyetHifzBookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                if (mImageView.selectedAya.isHifz()) {
		                bookmarkDao.deleteBookMark(BookmarTypeEnum.HIFZ.toString(), mImageView.selectedAya.getPage(), mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
	                    deleteBookmarkFromView(mImageView.selectedAya, BookmarTypeEnum.HIFZ);
	                } else {
		                bookmarkDao.addOrUpdateAyetBookMarkAsync(pageIndex, BookmarTypeEnum.HIFZ, mImageView.selectedAya.getAyetNumber(), mImageView.selectedAya.getSuratNumber());
		                getPageBookmarks(mImageView.selectedAya, BookmarTypeEnum.HIFZ, true);
	                }

	                trackBookmarkAya(BookmarTypeEnum.HIFZ.toString());
                }
            });


        mNextTafsirButtonWrapper = (TextView) v.findViewById(R.id.nextTafsirButtonWrapper);
        mPreviousTafsirButtonWrapper = (TextView) v.findViewById(R.id.previousTafsirButtonWrapper);

        mNextTafsirButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAyaTafsirNavigation("next");

                // While the page holds another aya after the current one, the next tafsir is shown
                // in place. Otherwise the selection is cleared, the pager moves one page forward,
                // and the fragment now at that position shows its first aya with the panel opened.
                if (QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex).size() > selectedAyaPos+1) {
                    if (mImageView.selectedAya != null) {
                        showTafsirFor(selectedAyaPos+1, false);
                    }
                } else {
                    selectedAyaPos = -1;
                    mImageView.selectedAya = null;
                    ayetSelectionActions.setVisibility(View.INVISIBLE);
                    mTafsirView.setVisibility(View.INVISIBLE);
                    mImageView.invalidate();
                    ImageDetailActivity.mPager.setCurrentItem(ImageDetailActivity.mPager.getCurrentItem() + 1);
                    // Fragments are looked up by the pager position as a string, after
                    // setCurrentItem has changed it.
                    ImageDetailFragment fragment = (ImageDetailFragment) ImagePagerAdapter.fragments.get(String.valueOf(ImageDetailActivity.mPager.getCurrentItem()));
                    fragment.showTafsirFor(0, true);
                }
            }
        });

        mPreviousTafsirButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAyaTafsirNavigation("previous");

                // Moves back one aya on this page, or, on the first aya of any page except page 0,
                // switches to the previous page. On that page it selects the last aya, found from
                // the position list of pageIndex - 1.
                if (selectedAyaPos > 0) {
                    if (mImageView.selectedAya != null) {
                        showTafsirFor(selectedAyaPos-1, false);
                    }
                } else if (pageIndex > 0) {
                    selectedAyaPos = -1;
                    mImageView.selectedAya = null;
                    ayetSelectionActions.setVisibility(View.INVISIBLE);
                    mTafsirView.setVisibility(View.INVISIBLE);
                    mImageView.invalidate();
                    ImageDetailActivity.mPager.setCurrentItem(ImageDetailActivity.mPager.getCurrentItem() - 1);
                    ImageDetailFragment fragment = (ImageDetailFragment) ImagePagerAdapter.fragments.get(String.valueOf(ImageDetailActivity.mPager.getCurrentItem()));
                    fragment.showTafsirFor(QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex-1).size() -1, true);
                }
            }
        });

		// Night mode swaps the tafsir and footer colours to white on black; in day mode the
		// layout's own colours stay.
		if (MainActivity.nightMode) {
			mTafsirTextView.setTextColor(Color.WHITE);
			mTafsirTextView.setBackgroundColor(Color.BLACK);
			mTafsirScroller.setBackgroundColor(Color.BLACK);
			mBottomImageDetailTextRight.setTextColor(Color.WHITE);
			mBottomImageDetailTextLeft.setTextColor(Color.WHITE);
		}

        return v;
    }

	/**
	 * Rebuilds mImageView.bookmarkedQuranAyets for this page from the DAO. If selectedAya is
	 * non-null, it is counted as carrying a bookmark of the given type. Flags are only ever set to
	 * true here. They are set on the shared position objects, and clearing is left to
	 * deleteBookmarkFromView. When no bookmarks result, the previous map on the view is left as it
	 * is.
	 */
	private void getPageBookmarks(AyatPositionData selectedAya, BookmarTypeEnum type, boolean invalidate) {
		// The DAO takes a 1-based page number, while pageIndex is 0-based.
		Map<String, Set<BookmarkInfo>> bookmarkedMap = bookmarkDao.getBookmarksForAPage(pageIndex+1);

		// An empty DAO result is replaced with a new HashMap so the selected aya can be put into
		// it below; Collections.emptyMap does not accept puts.
		if(bookmarkedMap.equals(Collections.emptyMap())) {
			bookmarkedMap = new HashMap<String, Set<BookmarkInfo>>();
		}

		if (selectedAya != null) {
			Set<BookmarkInfo> ayaBookmarks = bookmarkedMap.get(selectedAya.getKey());

			if (ayaBookmarks == null) {
				ayaBookmarks = new HashSet<>();
				bookmarkedMap.put(selectedAya.getKey(), ayaBookmarks);
			}

			// The bookmark just requested is merged in by hand, so the view shows it whatever the
			// DAO returns on this read.
			ayaBookmarks.add(new BookmarkInfo(1, selectedAya.getPage(), type.toString(), selectedAya.getAyetNumber(), selectedAya.getSuratNumber()));
		}

		if (bookmarkedMap != null && !bookmarkedMap.isEmpty()) {
			mImageView.bookmarkedQuranAyets = new HashMap<>(bookmarkedMap.size());

			// Walks the page's positions in list order, so only keys that match a position on this
			// page reach the view's map, which maps each key to the shared position object.
			for (AyatPositionData currentPos : QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex)) {
				if (bookmarkedMap.containsKey(currentPos.getKey())) {
					AyatPositionData ayaPos = mImageView.bookmarkedQuranAyets.get(currentPos.getKey());

					if (ayaPos == null) {
						mImageView.bookmarkedQuranAyets.put(currentPos.getKey(), currentPos);
						ayaPos = currentPos;
					}

					Set<BookmarkInfo> tmpset = bookmarkedMap.get(currentPos.getKey());

					// One aya can carry several bookmark types, and each entry in its set raises
					// its own flag.
					for (BookmarkInfo bInfo : tmpset)
					if (bInfo.type.equals(BookmarTypeEnum.HIFZ.toString())) {
						ayaPos.setIsHifz(true);
					} else if (bInfo.type.equals(BookmarTypeEnum.TILAWA.toString())) {
						ayaPos.setIsTilawa(true);
					} else if (bInfo.type.equals(BookmarTypeEnum.MOURAJA.toString())) {
						ayaPos.setIsMouraja(true);
					}
				}
			}

			if (invalidate) {
				mImageView.invalidate();
			}
		}


	}

	/**
	 * Selects the aya at ayaPos on this page, fills the tafsir texts and toggles, and places the
	 * selection bar beside the aya. It then puts the tafsir panel at the top or bottom of the
	 * screen and, in landscape, scrolls the image so the aya stays visible. With show true the
	 * panel is also opened and sized.
	 */
	public void showTafsirFor(int ayaPos, boolean show){
		int panelHeight = 0;

		AyatPositionData previousSelectedAya = mImageView.selectedAya;
		mImageView.selectedAya = QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex).get(ayaPos);

		if (mImageView.selectedAya != null) {
			selectedAyaPos = ayaPos;

			mTafsirTextView.setText(TafsirData.TAFSIR_MAP.get(mImageView.selectedAya.getSuratNumber() + 1 + ":" + mImageView.selectedAya.getAyetNumber()));
			mSuratNameTextView.setText(SuratsData.getItems(getResources().getSystem())[mImageView.selectedAya.getSuratNumber()].title);
			tafsirAayaText.setText(getResources().getString(R.string.aya) + " " + SuratsData.getLocalizedNumber(mImageView.selectedAya.getAyetNumber())
							+ " - " + getResources().getString(R.string.page) + " " + SuratsData.getLocalizedNumber(mImageView.selectedAya.getPage()));


			if (show) {
				mTafsirView.setVisibility(View.VISIBLE);

				// Height of the panel's other content beyond the scroller, measured before the
				// scroller is resized. For example, a 900 px panel with a 700 px scroller gives an
				// offset of 200.
				int offset = mTafsirView.getHeight() - mTafsirScroller.getHeight();

				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The scroller gets a third of the screen height. On an 1800 px screen that is
				// 600, so panelHeight becomes 200 + 600 = 800.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, metrics.heightPixels / 3, 5f);

				mTafsirScroller.setLayoutParams(params);

				panelHeight = offset + params.height;
			}

			mAyetHifzBookmarkButton.setChecked(mImageView.selectedAya.isHifz());
			mAyetTilawaBookmarkButton.setChecked(mImageView.selectedAya.isTilawa());
			mAyetMourajaBookmarkButton.setChecked(mImageView.selectedAya.isMouraja());

			// Scales the stored aya coordinates to the view. A view 4826 px high turns a stored Y
			// of 600 into 1200. For X the cast applies to getX() alone, before the integer
			// multiply and divide.
			int ayaY = (int) (mImageView.selectedAya.getY() * mImageView.getHeight() / 2413f);
			int ayaX = (int) mImageView.selectedAya.getX() * mImageView.getWidth() / 1559;

			// Ayas right of (width + barWidth) / 2 get the bar half its height above them, others
			// half its height below. With a width of 1000 and a bar width of 200 the threshold is
			// 600.
			if (ayaX > (mImageView.getWidth() + ayetSelectionActions.getWidth()) / 2) {
				ayetSelectionActions.setY(ayaY - ayetSelectionActions.getHeight()/2);
			} else {
				ayetSelectionActions.setY(ayaY + ayetSelectionActions.getHeight()/2);
			}

			// Pulls the bar back up when its middle would fall below the bottom of the image.
			if (ayetSelectionActions.getY() + ayetSelectionActions.getHeight()/2 > mImageView.getHeight()) {
				ayetSelectionActions.setY(mImageView.getHeight() - ayetSelectionActions.getHeight());
			}

			ayetSelectionActions.setX((mImageView.getWidth() - ayetSelectionActions.getWidth())/2);
			ayetSelectionActions.setVisibility(View.VISIBLE);

			mImageView.invalidate();

			DisplayMetrics outMetrics = new DisplayMetrics();

			getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

			int height = outMetrics.heightPixels;
			// Scaled line allowance used in the scroll targets below; a view height of 2413 gives
			// 70 + 5 = 75.
			int lineHeight = 70 * mImageView.getHeight() / 2413 + 5;

			// With a previous selection, a lower aya number than before counts as moving
			// backwards, and the panel placement is chosen so it does not cover the aya being
			// read.
			if (previousSelectedAya != null) {
				if (previousSelectedAya.getAyetNumber() > mImageView.selectedAya.getAyetNumber()) {
					if (ayaPos > 0) {
						int previousAyaY = (int) (QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex).get(ayaPos-1).getY() * mImageView.getHeight() / 2413f);
						// Moves the panel to the bottom when the aya before the new one sits above
						// the panel's lower edge in scrolled image coordinates.
						if (previousAyaY < mTafsirView.getHeight() + mImageScroller.getScrollY()) {
							mTafsirView.setY(height- mTafsirView.getHeight());
						}

						// A panel Y of 0 means the panel is at the top, so the scroll target puts
						// the aya near the screen bottom; otherwise the aya is brought near the
						// top.
						if(mTafsirView.getY() == 0) {
							if (ImageDetailActivity.landscapeMode && (ayaY <= mTafsirView.getHeight() + mImageScroller.getScrollY() || ayaY >= mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight())) {
								mImageScroller.smoothScrollTo(0, ayaY + ayetSelectionActions.getHeight() + lineHeight - height);
							}
						} else {
							if (ImageDetailActivity.landscapeMode && (ayaY > mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight() - lineHeight - mTafsirView.getHeight() || ayaY < mImageScroller.getScrollY())) {
								mImageScroller.smoothScrollTo(0, ayaY + lineHeight);
							}
						}
					} else {
						if (ImageDetailActivity.landscapeMode &&  (
							ayaY > mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight() - lineHeight - mTafsirView.getHeight()
							|| ayaY < mImageScroller.getScrollY()
						)) {
							mImageScroller.smoothScrollTo(0, ayaY + ayetSelectionActions.getHeight() + lineHeight + mTafsirView.getHeight() - height);
						}

						mTafsirView.setY(height- mTafsirView.getHeight());
					}
				} else {
					// Moving forward: once the aya lies below the screen area above the panel, the
					// panel jumps to the top.
					if (ayaY > height - mTafsirView.getHeight() + mImageScroller.getScrollY()) {
						mTafsirView.setY(0);
					}

					if(mTafsirView.getY() == 0) {
						if (ImageDetailActivity.landscapeMode && (ayaY <= mTafsirView.getHeight() + mImageScroller.getScrollY() || ayaY >= mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight())) {
							mImageScroller.smoothScrollTo(0, ayaY + ayetSelectionActions.getHeight() + lineHeight - height);
						}
					} else {
						if (ImageDetailActivity.landscapeMode && (ayaY > mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight() - lineHeight - mTafsirView.getHeight() || ayaY < mImageScroller.getScrollY())) {
							mImageScroller.smoothScrollTo(0, ayaY + lineHeight);
						}
					}
				}
			} else {
				// Without a previous selection the call comes from a page change. Aya 0 puts the
				// panel at the bottom using panelHeight, which stays 0 when show is false. Any
				// other aya scrolls the image to its end and puts the panel at the top.
				if (ayaPos == 0) {
					mTafsirView.setY(height - panelHeight);

					if (ImageDetailActivity.landscapeMode && (ayaY > mImageScroller.getScrollY() + height - ayetSelectionActions.getHeight() - lineHeight - mTafsirView.getHeight() || ayaY < mImageScroller.getScrollY())) {
						mImageScroller.smoothScrollTo(0, ayaY + lineHeight);
					}
				} else {
					mImageScroller.smoothScrollTo(0, mImageView.getHeight() - height);
					mTafsirView.setY(0);
				}
			}

			trackAyaSelection(mImageView.selectedAya);
		}
	}

	/**
	 * Sends an app-view hit whose screen name holds the bookmark type, surat title and aya number;
	 * it reads mImageView.selectedAya, so it needs a selection.
	 */
	public void trackBookmarkAya(String bookmarkType) {
		Tracker t = analyticsTracker.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER, getActivity().getBaseContext());
		t.setScreenName("Bookmark, " + bookmarkType + ", " + SuratsData.getItems(getResources().getSystem())[mImageView.selectedAya.getSuratNumber()].title + ", aya:" + mImageView.selectedAya.getAyetNumber());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Sends an app-view hit naming the page, surat title and aya number of the given position.
	 */
	public void trackAyaSelection(AyatPositionData ayaPos) {
		Tracker t = analyticsTracker.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER, getActivity().getBaseContext());
		t.setScreenName("AyaSelection, Page:" + ayaPos.getPage() + ", " + SuratsData.getItems(getResources().getSystem())[ayaPos.getSuratNumber()].title + ", aya:" + ayaPos.getAyetNumber());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Sends an app-view hit for next or previous tafsir navigation; like trackBookmarkAya it reads
	 * the current selection.
	 */
	public void trackAyaTafsirNavigation(String navigationType) {
		Tracker t = analyticsTracker.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER, getActivity().getBaseContext());
		t.setScreenName("TafsirNvg, " + navigationType + ", " + SuratsData.getItems(getResources().getSystem())[mImageView.selectedAya.getSuratNumber()].title + ", aya:" + mImageView.selectedAya.getAyetNumber());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Clears one bookmark flag on the aya stored under its "surat-ayet" key, and drops the entry
	 * once getBookmarkTypeCount reaches 0. When no entry exists nothing changes and no redraw
	 * happens.
	 */
	private void deleteBookmarkFromView(AyatPositionData selectedAya, BookmarTypeEnum type) {
		AyatPositionData aya = mImageView.bookmarkedQuranAyets.get(selectedAya.getSuratNumber() + "-" + selectedAya.getAyetNumber());

		if (aya != null) {
			if (BookmarTypeEnum.HIFZ.equals(type)) {
				aya.setIsHifz(false);
			} else if (BookmarTypeEnum.MOURAJA.equals(type)) {
				aya.setIsMouraja(false);
			} else if (BookmarTypeEnum.TILAWA.equals(type)) {
				aya.setIsTilawa(false);
			}

			if (aya.getBookmarkTypeCount() == 0){
				mImageView.bookmarkedQuranAyets.remove(selectedAya.getSuratNumber() + "-" + selectedAya.getAyetNumber());
			}

			mImageView.invalidate();
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

	    // The image fetcher is taken from the hosting activity only when it is an
	    // ImageDetailActivity. loadImage gets the progress bar so it can report loading for this
	    // page.
	    if (ImageDetailActivity.class.isInstance(getActivity())) {
		    mImageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
		    Log.d(mImageFetcher.mImageHeight + "*LoadImage", ":" + pageIndex);
		    mImageFetcher.loadImage(pageIndex, mImageView, progressBar, getActivity());
		    mImageView.setMinimumHeight(mImageFetcher.mImageHeight);
	    }

        // Pass clicks on the ImageView to the parent activity to handle
        if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasHoneycomb()) {
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    /**
     * Cancels pending image work for this view, pushes its bitmap onto MuPDFCore.RECYCLED_BITMAPS,
     * and then detaches the drawable so the view no longer points at that bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mImageView != null) {
            Log.d("Destroyed ", "trt");
            // Cancel any pending image work
            ImageWorker.cancelWork(mImageView);

            // Casts the drawable to BitmapDrawable, so it expects the fetcher to have set one.
            if (mImageView.getDrawable() != null && ((BitmapDrawable) mImageView.getDrawable()).getBitmap() != null) {
                MuPDFCore.RECYCLED_BITMAPS.push(((BitmapDrawable)mImageView.getDrawable()).getBitmap());
            }

            mImageView.setImageDrawable(null);
        }
    }

    /**
     * Returns false, so this listener consumes no events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Turns taps on the page into UI actions: a confirmed single tap toggles the chrome and clears
     * the selection, and a long press or double tap selects the aya under the finger.
     */
    class LearnGestureListener extends GestureDetector.SimpleOnGestureListener{
        /**
         * Tracks the state to switch to on the next single tap outside tafsir mode; it starts
         * true.
         */
        boolean immersiveMode = true;

        public boolean onSingleTapUp(MotionEvent ev) {
            return true;
        }

        /**
         * Outside tafsir mode a tap toggles the action bar and immersive mode. Inside tafsir mode
         * the first tap only leaves tafsir mode. Both paths clear the selection, the bar and the
         * panel.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!ImageDetailActivity.tafsirMode) {
                if (getActivity() != null && getActivity().getActionBar() != null) {
                    if (getActivity().getActionBar().isShowing()) {
                        getActivity().getActionBar().hide();
                    } else {
                        getActivity().getActionBar().show();
                    }
                }


                immersiveMode = !immersiveMode;
                setImmersiveMode(immersiveMode);
            }

            ImageDetailActivity.tafsirMode = false;

            ayetSelectionActions.setVisibility(View.INVISIBLE);
            selectedAyaPos = -1;
            mImageView.selectedAya = null;
            mTafsirView.setVisibility(View.INVISIBLE);

            mImageView.invalidate();

            return true;
        }

        /**
         * From KitKat on, immersive hides the navigation and status bars with the immersive flag;
         * otherwise only the fullscreen layout flag is kept, so the bars show while the layout
         * stays stable. Older versions do nothing.
         */
        public void setImmersiveMode(boolean immersive) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getActivity() != null){
                View v = getActivity().getWindow().getDecorView();
                if (immersive)
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                               | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
                else
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        /**
         * A double tap is handled as a long press, so it also selects an aya.
         */
        public boolean onDoubleTap(MotionEvent e) {
            super.onDoubleTap(e);
            onLongPress(e);

            return true;
        }

        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (getActivity() != null && getActivity().getActionBar() != null && getActivity().getActionBar().isShowing()) {
                getActivity().getActionBar().hide();
            }

            setImmersiveMode(true);

            // Converts the touch into the stored coordinate space. On a 1080 px wide view a touch
            // at x 540 maps to 779.5.
            float x = e.getX() * 1559 / mImageView.getWidth();
            float y = e.getY() * 2413/mImageView.getHeight();

            if (getActivity() != null && getActivity().getActionBar() != null && getActivity().getActionBar().isShowing()) {
                getActivity().getActionBar().hide();
            }

            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);

            int height = outMetrics.heightPixels;
	        int width = outMetrics.widthPixels;

            ImageDetailActivity.tafsirMode = true;

            int index = 0;

            for (AyatPositionData pos : QuranMatrix.ayetsMatrixData.getAyetsPositionByPages().get(pageIndex)) {
                // Picks the first position, in list order, that lies more than 75 units below the
                // touch, or within 75 units vertically and left of it. For a touch at y 500, x
                // 800, a position at Y 600 matches, and so does one at Y 540, X 700.
                if (y + 75 < pos.getY() || (Math.abs(y - pos.getY()) <= 75 && pos.getX() < x)) {
                    mImageView.selectedAya = pos;
                    selectedAyaPos = index;

                    Log.d("SelectedSurat", pos.getSuratNumber() +",dd");

                    mTafsirTextView.setText(TafsirData.TAFSIR_MAP.get(pos.getSuratNumber() + 1 + ":" + pos.getAyetNumber()));
                    mSuratNameTextView.setText(SuratsData.getItems(getResources().getSystem())[mImageView.selectedAya.getSuratNumber()].title);
                    tafsirAayaText.setText(getResources().getString(R.string.aya) + " " + SuratsData.getLocalizedNumber(mImageView.selectedAya.getAyetNumber())
                            + " - " + getResources().getString(R.string.page) + " " + SuratsData.getLocalizedNumber(mImageView.selectedAya.getPage()));

                    int offset = mTafsirView.getHeight() - mTafsirScroller.getHeight();

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // Here the scroller gets heightPixels / 3.5 with no weight, for example 500 px
                    // on a 1750 px screen, unlike the third used in showTafsirFor.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (metrics.heightPixels / 3.5));

                    mTafsirScroller.setLayoutParams(params);

                    mAyetHifzBookmarkButton.setChecked(pos.isHifz());
                    mAyetTilawaBookmarkButton.setChecked(pos.isTilawa());
                    mAyetMourajaBookmarkButton.setChecked(pos.isMouraja());

                    // A touch near the top puts the panel at the bottom. With an offset of 200 and
                    // a height of 500, a rawY of 400 and a bar height of 100 give 350 < 700, so
                    // the panel goes to Y = height - 700.
                    if(e.getRawY() - ayetSelectionActions.getHeight()/2 < params.height +  offset) {
                        mTafsirView.setY(height - offset - params.height);
                    } else {
                        mTafsirView.setY(0);
                    }

                    mTafsirView.setVisibility(View.VISIBLE);

                    mImageView.invalidate();
                    break;
                }

                index++;
            }

	        Log.d("AyetSelection", " " + e.getY() + ", " + e.getRawY());

	        // On extra-large landscape screens the bar is centred in the half that was touched.
	        // With a width of 2000 and a bar width of 200, that gives X 400 on the left or 1400 on
	        // the right.
	        if (ImageDetailActivity.landscapeModeXlarge) {
		        if (e.getRawX() < width / 2) {
			        ayetSelectionActions.setX(((width/2) - ayetSelectionActions.getWidth())/2);
		        } else {
			        ayetSelectionActions.setX(((width*3/2) - ayetSelectionActions.getWidth())/2);
		        }
	        } else {
		        ayetSelectionActions.setX((mImageView.getWidth() - ayetSelectionActions.getWidth())/2);
	        }

            // The bar is clamped by the raw screen Y to the bottom, or 3 px from the top;
            // otherwise it is centred on the view-relative touch Y.
            if(e.getRawY() + ayetSelectionActions.getHeight()/2 > height) {
                ayetSelectionActions.setY(height - ayetSelectionActions.getHeight());
            } else if(e.getRawY() - ayetSelectionActions.getHeight()/2 < 0) {
                ayetSelectionActions.setY(3);
            } else {
                ayetSelectionActions.setY(e.getY() - ayetSelectionActions.getHeight()/2);
            }

            // no aya may match when pressing past the last aya marker of the page
            if (mImageView.selectedAya != null) {
                ayetSelectionActions.setVisibility(View.VISIBLE);
                trackAyaSelection(mImageView.selectedAya);
            }
        }
    }

}
