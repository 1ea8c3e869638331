/*
 * Builds the home screen: a list of every surat from SuratsData and a list of bookmarks of each
 * BookmarTypeEnum kind, and each row opens ImageDetailActivity at a 0-based page index. onCreate
 * loads the shared Quran data, reads the tafsir map only while it is empty, and opens two
 * MuPDFCore renderers on quran.pdf into static fields once per process. On a fresh launch it jumps
 * straight to the last page the reader saved. onResume rebuilds the bookmark adapter from the
 * database on each return, so bookmarks added in the reader show up. nightMode is a static flag
 * that the options menu toggles.
 */
package com.minolio.quranhd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.minolio.quranhd.data.BookmarTypeEnum;
import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.BookmarkInfo;
import com.minolio.quranhd.data.QuranMatrix;
import com.minolio.quranhd.data.SuratInfo;
import com.minolio.quranhd.data.SuratsData;
import com.minolio.quranhd.data.TafsirData;
import com.minolio.quranhd.utils.TafsirLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: the surat index and the bookmark list. It loads the data and opens the two page
 * renderers that the reader shares.
 */
public class MainActivity extends Activity {
    /**
     * Static, so a recreated activity reuses both renderers; they are only ever created together,
     * inside onCreate, while core is null.
     */
    public static MuPDFCore core;
    public static MuPDFCore core2;
    /**
     * Static, so the choice outlives a recreated activity; the menu check box is set from it each
     * time the menu is built.
     */
    public static boolean nightMode = false;

    private ListView bookmarkList;
    /**
     * Replaced on every onResume; the listeners read this field at click time, so they always act
     * on the current adapter.
     */
    private BookmarkListAdapter bookmarkListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new instance is discarded; only the constructor's work with the resources matters
        // here.
        new QuranMatrix(getResources());
        // Skipped when an earlier onCreate already filled the static map.
        if (TafsirData.TAFSIR_MAP.isEmpty()) {
            new TafsirLoader(getResources());
        }
        // Final so the click listener can index it; rows below are built in the same order, so
        // position i is surats[i].
        final SuratInfo[] surats = SuratsData.getItems(getResources());
        try {
            // If opening the first copy throws, core stays null and the error is only logged, so a
            // later onCreate tries again.
            if (core == null) {
                core = new MuPDFCore(getAssets().open("quran.pdf"));
                core2 = new MuPDFCore(getAssets().open("quran.pdf"));
            }
        } catch (IOException e) {
            Log.e("MainActivity", e.toString());
        }
        // The layout must be set before findViewById can find the two lists.
        setContentView(R.layout.activity_main);

        // Each row maps the keys "title" and "info" to the text1 and text2 views of the stock
        // two-line item, in that order.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>(surats.length);
        for (SuratInfo surat : surats) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", surat.title);
            row.put("info", surat.getInfo());
            rows.add(row);
        }
        ListView suratsList = (ListView) findViewById(R.id.surats_list);
        suratsList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
        suratsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SuratInfo.page is the 1-based start page, while the reader takes a 0-based
                // index: surat 3 starts on page 50 and opens index 49.
                openPage(surats[position].page - 1);
            }
        });

        bookmarkList = (ListView) findViewById(R.id.bookmark_list);
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bookmarks store their page 1-based.
                openPage(bookmarkListAdapter.bookmarkInfos.get(position).page - 1);
            }
        });
        // A long press starts a contextual action mode; checked rows are mirrored into the
        // adapter's selection.
        bookmarkList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        bookmarkList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    bookmarkListAdapter.setNewSelection(position, true);
                } else {
                    bookmarkListAdapter.removeSelection(position);
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.cabselection_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Nothing in the menu changes once it is built, so no update is reported.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.delete_entry) {
                    // The rows are deleted before finish(), because finish() runs
                    // onDestroyActionMode and that clears the selection.
                    bookmarkListAdapter.deleteSelection();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                bookmarkListAdapter.clearSelection();
            }
        });

        // A fresh start reopens the reader at the last page read.
        SharedPreferences settings = getSharedPreferences(ImageDetailActivity.SETTINGS_NAME, MODE_PRIVATE);
        // A null savedInstanceState means a fresh start, not a rotation. The contains check keeps
        // a first run from opening index 0, and the stored value is passed on unchanged as a
        // 0-based index.
        if (savedInstanceState == null && settings.contains(ImageDetailActivity.LAST_PAGE_KEY)) {
            openPage(settings.getInt(ImageDetailActivity.LAST_PAGE_KEY, 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return from the reader.
        BookmarkDao bookmarkDao = BookmarkDao.getInstance(getBaseContext());
        List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
        // Rows are grouped by kind, in the enum's declaration order.
        for (BookmarTypeEnum type : BookmarTypeEnum.values()) {
            bookmarks.addAll(Arrays.asList(bookmarkDao.getBookMarks(type)));
        }
        // A new adapter each time, so any selection from before the pause is dropped.
        bookmarkListAdapter = new BookmarkListAdapter(getLayoutInflater(),
                bookmarks.toArray(new BookmarkInfo[bookmarks.size()]), bookmarkDao);
        bookmarkList.setAdapter(bookmarkListAdapter);
    }

    /**
     * position is a 0-based page index sent as EXTRA_IMAGE.
     */
    private void openPage(int position) {
        startActivity(new Intent(this, ImageDetailActivity.class).putExtra(ImageDetailActivity.EXTRA_IMAGE, position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Syncs the check box with the static flag, which may have been set by an earlier
        // instance.
        menu.findItem(R.id.menu_night_mode).setChecked(nightMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_night_mode) {
            // Menu items don't toggle themselves, so the flag is flipped from the current check
            // state and then written back to the item.
            nightMode = !item.isChecked();
            item.setChecked(nightMode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
