/*
 * Backs a bookmark list with rows built from `BookmarkInfo` entries and tracks a multi-selection
 * keyed by row position. `getView` draws each row: a surat title, the page, an optional aya, the
 * surat's info text, an icon coloured by bookmark type, and a gray background for selected rows.
 * `deleteSelection` turns the selected positions into bookmark objects. It removes them from the
 * in-memory list right away and deletes them through `BookmarkDao` on a background thread.
 */
package com.minolio.quranhd;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolio.quranhd.data.BookmarTypeEnum;
import com.minolio.quranhd.data.BookmarkDao;
import com.minolio.quranhd.data.BookmarkInfo;
import com.minolio.quranhd.data.SuratInfo;
import com.minolio.quranhd.data.SuratsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BookmarkListAdapter extends BaseAdapter {

    /**
     * Only used by the background thread that `deleteSelection` starts.
     */
    BookmarkDao bookmarkDao;

    // Selected positions
    private HashMap<Integer, Boolean> mSelection = new HashMap<>();

    private final LayoutInflater mInflater;
    public List<BookmarkInfo> bookmarkInfos;

    /**
     * Shared by every `getView` call and reassigned on each one, so it only ever holds the holder
     * of the row drawn last.
     */
    ViewHolder holder;

    public BookmarkListAdapter(LayoutInflater inflater, BookmarkInfo[] bookmarkInfos,BookmarkDao bookmarkDao) {
        mInflater = inflater;
        // `Arrays.asList` gives a fixed-size list backed by the array, so it cannot shrink in
        // place.
        this.bookmarkInfos = Arrays.asList(bookmarkInfos);
        this.bookmarkDao=bookmarkDao;
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }

    public Set<Integer> getCurrentCheckedPosition() {
        // Returns the map's live key view, which follows later puts and removes but not the fresh
        // map that `clearSelection` swaps in.
        return mSelection.keySet();
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // The map is replaced rather than emptied, so a key set fetched earlier keeps its old
        // keys.
        mSelection = new HashMap<Integer, Boolean>();
        notifyDataSetChanged();
    }

    public void deleteSelection(){
        if(mSelection.size()>0){
            // The selected bookmarks are looked up while the positions still match the list,
            // because removing items shifts every later position.
            final List<BookmarkInfo> list=new ArrayList<BookmarkInfo>(mSelection.keySet().size());
            for (Integer position:mSelection.keySet()) {
                list.add(bookmarkInfos.get(position));
            }
            // Copies into an `ArrayList` because the list from the constructor is fixed-size and
            // `removeAll` on it would throw.
            bookmarkInfos = new ArrayList<BookmarkInfo>(bookmarkInfos);
            bookmarkInfos.removeAll(list);
            // The database delete runs off the UI thread, while the list change is visible at
            // once. `mSelection` is left as it is.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    bookmarkDao.deleteBookMark(list);
                }
            }).start();
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount() {
        return bookmarkInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = mInflater.inflate(R.layout.bookmark_entry, null);

            holder = new ViewHolder();
            holder.title=(TextView) convertView.findViewById(R.id.title);
            holder.description= (TextView) convertView.findViewById(R.id.desription);
            holder.page= (TextView) convertView.findViewById(R.id.bookmarked_page);
            holder.aya =(TextView) convertView.findViewById(R.id.bookmarked_aya);
            holder.image=(ImageView) convertView.findViewById(R.id.bookmark_image);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Each row is filled from the bookmark at this position.
        BookmarkInfo bookmark = bookmarkInfos.get(position);

        // `bookmark.page` is 1-based and is shifted to index `SuratsData.pages`, which gives the
        // surat index for that page. For example, page 1 reads `pages[0]`. This surat's title is
        // the fallback, and its info is the description.
        SuratInfo si=SuratsData.getItems(Resources.getSystem())[SuratsData.pages[bookmark.page-1]];

        // A surat of -1 means none was stored, so the title comes from the surat that holds the
        // page.
        if(bookmark.surat==-1)
            holder.title.setText(si.title);
        else holder.title.setText(SuratsData.getItems(null)[bookmark.surat].title);

        holder.page.setText(mInflater.getContext().getResources().getString(R.string.page)+" "+SuratsData.getLocalizedNumber(bookmark.page));

        // An aya of 0 or less writes empty text, which also clears a recycled row.
        if(bookmark.aya>0)
            holder.aya.setText(mInflater.getContext().getResources().getString(R.string.aya)+" "+SuratsData.getLocalizedNumber(bookmark.aya));
        else
            holder.aya.setText("");

        holder.description.setText(si.getInfo());
        // The type string is compared with the enum names. Any other value, null included, gets
        // the red icon.
        if(BookmarTypeEnum.TILAWA.toString().equals(bookmark.type))
            holder.image.setImageResource(R.drawable.blue_bookmark_icon);
        else if(BookmarTypeEnum.HIFZ.toString().equals(bookmark.type))
            holder.image.setImageResource(R.drawable.green_bookmark_icon);
        else
            holder.image.setImageResource(R.drawable.red_bookmark_icon);

        //If selected add gray color
        if (mSelection.get(position) != null) {
            // Both branches set a colour because a recycled view keeps the background of its last
            // row.
            convertView.setBackgroundColor(Color.LTGRAY);
        }
        else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    static class  ViewHolder {
        TextView title;
        TextView page;
        TextView aya;
        TextView description;
        ImageView image;
    }

}
