/*
 * Read-only view of one bookmark row, built by BookmarkDao from a query cursor.
 */
package com.minolio.quranhd.data;

public class BookmarkInfo {
    public final int page;
    public final int id;
    public final String type;
    public final int aya;
    public final int surat;
    public BookmarkInfo(int _id, int _page,String _type,int _aya,int _surat) {
        this.page = _page;
        this.id = _id;
        this.type = _type;
        this.aya=_aya;
        this.surat=_surat;
    }

    /**
     * Equality ignores the row id. Rows with the same type, page, surah and ayah are equal, so a
     * HashSet keeps only one. hashCode sums the same ints, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return page + surat + aya;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof  BookmarkInfo) {
            BookmarkInfo bInfo = (BookmarkInfo) o;
            return this.page == bInfo.page && this.surat == bInfo.surat && this.aya == bInfo.aya && this.type.equals(bInfo.type);
        } else {
            return super.equals(o);
        }
    }
}
