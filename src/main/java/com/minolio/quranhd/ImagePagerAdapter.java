/*
 * Supplies the pager with one `ImageDetailFragment` per position and records each fragment it
 * creates in a static map keyed by position, so the activity can cancel and remove them later.
 * Returning `POSITION_NONE` makes `notifyDataSetChanged` rebuild every page. The page width
 * fraction can be changed at run time, and 0.5 shows two pages at once.
 */
package com.minolio.quranhd;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The adapter that backs the ViewPager. Keeps the created fragments by position.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private final int mSize;
    private float pageWidth;

    /**
     * Static and shared by all adapters. Recreating a position overwrites its entry, and entries
     * are never removed here.
     */
    public static Map<String,Fragment> fragments=new HashMap<String, Fragment>(10);

    public ImagePagerAdapter(FragmentManager fm, int size, float pageWidth) {
        super(fm);
        mSize = size;
        this.pageWidth=pageWidth;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f=ImageDetailFragment.newInstance(position);
        fragments.put(String.valueOf(position),f);
        return f;
    }

    public void setPageWidth(float pageWidth){
        this.pageWidth=pageWidth;
    }


    @Override
    public int getItemPosition(Object object) {
        // Treats every existing page as stale, so each data-set change recreates it.
        return POSITION_NONE;
    }
    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }
}
