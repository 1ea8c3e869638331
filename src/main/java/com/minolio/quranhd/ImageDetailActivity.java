/*
 * A full-screen pager shows every page of `MainActivity.core`, with image loading done by one
 * `ImageFetcher` whose target size comes from the real display metrics. On extra-large screens in
 * landscape, each page takes half the pager width and the image size is halved, so two pages sit
 * side by side. Each page selection releases the fetcher's semaphores for the selected page and up
 * to three neighbours in the direction of travel, and then sends an analytics screen view and
 * saves the position to shared preferences. A configuration change removes every tracked fragment,
 * resets the semaphores, recomputes image size and offscreen limit, and has the adapter rebuild
 * all pages. Menu items store a bookmark of one of three types for the current position.
 */
package com.minolio.quranhd;

import android.annotation.TargetApi;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minolio.quranhd.data.BookmarTypeEnum;
import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.SuratsData;
import com.minolio.quranhd.utils.AnalyticsTracker;
import com.minolio.quranhd.utils.ImageFetcher;
import com.minolio.quranhd.utils.ImageWorker;

import java.util.HashMap;

/**
 * Full screen activity that shows the pages in a {@link android.support.v4.view.ViewPager}.
 * An {@link ImageFetcher} loads the page images asynchronously.
 */
public class ImageDetailActivity extends FragmentActivity {
    /**
     * Intent extra holding the pager position to open at. When it is absent, the -1 default leaves
     * the pager at position 0.
     */
    public static final String EXTRA_IMAGE = "extra_image";
    // flag for landscape and xlarge device
    public static boolean landscapeModeXlarge=false;
    // flag for xlarge device
    public  static boolean modeXlarge=false;
    /**
     * Static, and rewritten by `onCreate`, `onConfigurationChanged` and `setLandscapeMode`.
     */
    public static boolean landscapeMode=false;
    public static boolean tafsirMode=false;
    private ImagePagerAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * Static, so it points at the pager of the most recently created instance.
     */
    public static ViewPager mPager;
    AnalyticsTracker analyticsTracker=new AnalyticsTracker();
    private Toast  toast;
    BookmarkDao bookmarkDao;

    /**
     * Set in `onPageSelected`: false only when the new position is lower than the previous one,
     * otherwise true.
     */
    public static Boolean GOING_FORWARD=true;

    /**
     * Starts at -1, so the first selected page is always treated as moving forward.
     */
    private int oldPagePosition=-1;

    public static void setLandscapeMode(boolean val){
        Log.d("landscapemode","Setting landscape mode to : "+val);
        landscapeMode=val;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //clean previous pdf bitmaps instances
        MuPDFCore.RECYCLED_BITMAPS.clear();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // `getRealMetrics` includes the area used by system bars, which suits full-screen pages.
        // It needs API 17, hence the `TargetApi` annotation.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;


        landscapeModeXlarge=isXLargeScreenAndLandscape();
        modeXlarge=isXLargeScreen();
        // The landscape flag comes from the real pixel sizes, not from the configuration
        // orientation.
        landscapeMode=height<width;

        int largest = height > width ? height : width;


        largest=largest/2;

        //Check if we are in landscape mode
        if(width>height){
            // In landscape the height is scaled up so the page image fills the full width at a
            // portrait aspect ratio. For 1920x1080, the height becomes 1920*1920/1080 = 3413 and
            // the width stays 1920.
            height=width*width/height;
        }
        //If we are running in landscape mode in xlarge device
        if(landscapeModeXlarge){
            // Halved because each of the two visible pages gets half the screen. For 2560x1600,
            // the landscape step gives 2560x4096, and halving gives 1280x2048.
            width=width/2;
            height=height/2;
        }

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(this, width, height);
        mImageFetcher.setImageFadeIn(false);


        // Set up ViewPager and backing adapter
        mAdapter = new ImagePagerAdapter(
                getSupportFragmentManager(),
                MainActivity.core.countPages(),landscapeModeXlarge?0.5f:1);
        // The adapter was built with `countPages()` items and a page width of 0.5 or 1, depending
        // on the extra-large landscape check above.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setDrawingCacheEnabled(true);


        //set the offscreenPageLimit
        setOffscreenPageLimit(width, height);

        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        mPager.setOnPageChangeListener(new MyPageChangeListener());

        // Set up activity to go full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set the current item based on the extra passed in to this activity
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        // Skipped when the extra is missing, so the pager stays on its first item.
        if (extraCurrentItem != -1) {
            mPager.setCurrentItem(extraCurrentItem);
        }

        getActionBar().hide();
        // Needed by the bookmark menu actions in `onOptionsItemSelected`.
        bookmarkDao=BookmarkDao.getInstance(getBaseContext());

        setImmersiveMode(true);

    }

    @Override
    public void onResume(){
        Log.d("rressume","onResume called");
        super.onResume();
        //Restart our image fetching queue
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int rheight = displayMetrics.heightPixels;


        // If the fetcher's image height no longer matches the real screen height, the
        // configuration path reruns to resize images and rebuild pages.
        if(mImageFetcher.mImageHeight!=rheight){
            onConfigurationChanged(getResources().getConfiguration());
        }

        mImageFetcher.setExitTasksEarly(false);
        setImmersiveMode(true);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setImmersiveMode(boolean val){
        // Below KitKat the system UI flags are left untouched.
        if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            if(val) {
                // Hides the status and navigation bars while laying content out beneath them.
                // Because `IMMERSIVE` lets a swipe bring the bars back, this is reapplied in
                // `onResume` and on every window focus change.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        setImmersiveMode(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the up target is outside this task, a new back stack is built from the
                // parent intent. Otherwise the activity just goes back.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.bookmark_tilawa:
                // Stores the pager's 0-based current position with the chosen type through the
                // DAO's asynchronous call. The toast is shown without waiting for that write.
                bookmarkDao.addOrUpdateBookMarkAsync(mPager.getCurrentItem(), BookmarTypeEnum.TILAWA);
                showToast(R.string.bookmark_added);
                break;
            case R.id.bookmark_hifz:
                bookmarkDao.addOrUpdateBookMarkAsync(mPager.getCurrentItem(), BookmarTypeEnum.HIFZ);
                showToast(R.string.bookmark_added);
                break;
            case R.id.bookmark_mouraja:
                bookmarkDao.addOrUpdateBookMarkAsync(mPager.getCurrentItem(), BookmarTypeEnum.MOURAJA);
                showToast(R.string.bookmark_added);
                break;
            default:
                 ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showToast(int text){
        // One toast is reused, so repeated actions replace its text instead of queuing more
        // toasts.
        if(toast==null){
            toast = Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT);
        }
        else
            toast.setText(text);

        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Called by the ViewPager child fragments to load images via the one ImageFetcher
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }

    /**
     *  compute how many bitmaps of the given size fit in the free memory to set the offscreenPageLimit
     * @param mImageWidth
     * @param mImageHeight
     */
    public void setOffscreenPageLimit(int mImageWidth,int mImageHeight ){
        final Runtime runtime = Runtime.getRuntime();
        // A bitmap of the requested size is created only to read its byte size, which is
        // width*height*4 for `ARGB_8888`.
        final Bitmap bitmap = Bitmap.createBitmap(mImageWidth,mImageHeight,Bitmap. Config.ARGB_8888);

        final long usedMemInBytes=(runtime.totalMemory() - runtime.freeMemory()) ;
        final long maxMemInBytes=runtime.maxMemory() ;
        // Free heap is the runtime maximum minus what is already in use, not just the runtime's
        // current free memory.
        final long availMemInBytes=maxMemInBytes-usedMemInBytes;
        int maxImages=(int) ((availMemInBytes)/bitmap.getByteCount());
        Log.d("maxOffscreenPageLimit",":"+maxImages);

        // The pager keeps the limit's count of pages on each side, so halving and subtracting one
        // keeps the held pages within `maxImages`. For example, 8 images fit, so min(4, 8/2-1) = 3
        // and 7 pages are held. The result is capped at 4.
        mPager.setOffscreenPageLimit(Math.min(4, (maxImages/2)-1));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("rressume","onConfigurationChanged called");
        super.onConfigurationChanged(newConfig);

        //get the real screen size
        final DisplayMetrics displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int rheight = displayMetrics.heightPixels;
        int rwidth = displayMetrics.widthPixels;

        try {

            // Cancels each tracked fragment's pending image load, then removes the fragment
            // through its own manager. An exception stops the loop and is logged.
            for(Fragment f: mAdapter.fragments.values()) {
                ImageWorker.cancelWork((ImageView)f.getView());
                final FragmentManager fragmentManager = f.getFragmentManager();
                if (fragmentManager != null) {
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.remove(f);
                    trans.commit();
                }
            }

        }catch(Exception ex){
            Log.e("Fragment",ex.getMessage());
        }

        //Set a new map of fragment
        mAdapter.fragments=new HashMap<String, Fragment>(10);

        //reset all semaphores
        mImageFetcher.initSemaphores();

        Log.d("Semaphore","position"+mImageFetcher.currentPage );
        mImageFetcher.getSemaphores()[mImageFetcher.currentPage].release();

        if(mImageFetcher.currentPage+1<606){
            mImageFetcher.getSemaphores()[mImageFetcher.currentPage+1].release();
            Log.d("Semaphore",mImageFetcher.currentPage+" released"+(mImageFetcher.currentPage + 1));
        }
        if(mImageFetcher.currentPage+2<606){
            mImageFetcher.getSemaphores()[mImageFetcher.currentPage+2].release();
            Log.d("Semaphore",mImageFetcher.currentPage + " released" + (mImageFetcher.currentPage + 2));
        }

        if(mImageFetcher.currentPage-1>0){
            mImageFetcher.getSemaphores()[mImageFetcher.currentPage-1].release();
            Log.d("Semaphore",mImageFetcher.currentPage+" released"+(mImageFetcher.currentPage-1));
        }

        landscapeModeXlarge=isXLargeScreenAndLandscape();
        // Matches the `onCreate` sizing: half-width pages and half-size images when the screen is
        // extra-large in landscape.
        if(landscapeModeXlarge){
            mAdapter.setPageWidth(0.5f);
            rwidth=rwidth/2;
            rheight=rheight/2;
        }
        else{
            mAdapter.setPageWidth(1);
        }

        ImageView v = (ImageView) findViewById(R.id.imageView);

        if( newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            //compute the ratio to save the scale
            mImageFetcher.mImageHeight=mImageFetcher.mImageHeight*rwidth/mImageFetcher.mImageWidth;
            mImageFetcher.mImageWidth=rwidth;

            setLandscapeMode(true);
        } else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {

            // In portrait the image takes the real screen size, already halved when on an
            // extra-large landscape screen.
            mImageFetcher.mImageHeight=rheight;
            mImageFetcher.mImageWidth=rwidth;
            setLandscapeMode(false);
        }
        //set the offscreenPageLimit
        setOffscreenPageLimit(mImageFetcher.mImageWidth, mImageFetcher.mImageHeight);

        // The adapter returns `POSITION_NONE` for every item, so this rebuilds all pages at the
        // new size.
        mAdapter.notifyDataSetChanged();

    }

    private boolean isXLargeScreenAndLandscape(){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        float smallestWidth= Math.min(dpWidth, dpHeight);
        // Extra-large means a smallest width above 720dp. For example, 2560x1600 at density 2 is
        // 1280x800dp, and 800 > 720 with width > height, so this returns true.
        return (smallestWidth>720f && dpWidth>dpHeight);
    }

    private boolean isXLargeScreen(){
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

        float smallestWidth= Math.min(dpWidth, dpHeight);
        return smallestWidth>720f;
    }


    public void trackPageView(){
        final Tracker t=analyticsTracker.getTracker(AnalyticsTracker.TrackerName.APP_TRACKER,getBaseContext());
        // Reads `currentPage`, which `onPageSelected` sets just before calling this.
        t.setScreenName("ImageDetailActivity page : "+mImageFetcher.currentPage);
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    public static final String SETTINGS_NAME = "QuranHD";
    public static final String LAST_PAGE_KEY = "quran.last.page";
    /**
     * Written on the UI thread in `onPageSelected` and read later by the thread that saves it, so
     * the saved value can be a position selected after the one that started that thread.
     */
    private int lastViewedPosition;

    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int i) {
            lastViewedPosition = i;
            // update action bar title
            getActionBar().setTitle(SuratsData.getItems(Resources.getSystem())[SuratsData.pages[i]].title);

            getActionBar().setSubtitle(getResources().getText(R.string.page)+" "+SuratsData.getLocalizedNumber(i+1)+" "+SuratsData.getSuratMarker(getBaseContext(),i+1));

            // Releases the selected page's semaphore so the fetcher can load it.
            mImageFetcher.getSemaphores()[i].release();

            Log.d("Semaphore","position"+i+", OldPosition:"+oldPagePosition);

            // When moving backward, up to three earlier pages with indices above 0 are released.
            // Otherwise up to three later pages with indices below 606 are released.
            if(oldPagePosition>i){
                GOING_FORWARD=false;

                if(i-1>0){
                    mImageFetcher.getSemaphores()[i-1].release();
                    Log.d("Semaphore",i+" released"+(i - 1));
                }
                if(i-2>0){
                    mImageFetcher.getSemaphores()[i-2].release();
                    Log.d("Semaphore",i+" released"+(i - 2));
                }
                if(i-3>0){
                    mImageFetcher.getSemaphores()[i-3].release();
                    Log.d("Semaphore",i+" released"+(i - 3));
                }
            }else{
                GOING_FORWARD=true;

                if(i+1<606){
                    mImageFetcher.getSemaphores()[i+1].release();
                    Log.d("Semaphore",i+" released"+(i + 1));
                }
                if(i+2<606){
                    mImageFetcher.getSemaphores()[i+2].release();
                    Log.d("Semaphore",i+" released"+(i + 2));
                }
                if(i+3<606){
                    mImageFetcher.getSemaphores()[i+3].release();
                    Log.d("Semaphore",i+" released"+(i + 3));
                }
            }
            // Both values are updated before `trackPageView`, which reads `currentPage`.
            oldPagePosition=i;
            mImageFetcher.currentPage=i;
            trackPageView();

            //store the last displayed page in a separate thread
            new Thread(new Runnable() {
                public void run() {
                    // Save current page
                    SharedPreferences settings = getBaseContext().getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(LAST_PAGE_KEY, lastViewedPosition);
                    editor.commit();
                }

            }).start();
        }

    }

}
