/*
 * Holds one ayah marker on a page image: a circle at (x, y) with a radius, its page, the surah and
 * ayah it marks, and three bookmark flags. Identity and ordering look only at position and page.
 * equals and compareTo ignore surah, ayah and flags, so two markers at the same spot on a page
 * count as the same. compareTo sorts markers row by row down the page.
 */
package com.minolio.quranhd.data;

import java.io.Serializable;

public class AyatPositionData implements Comparable<AyatPositionData>, Serializable {

    private float x;
    private float y;
    private float radius;
    private int page;
    //This is not the ayet number in the page
    private int ayetNumber;
    private int suratNumber;
    private boolean isTilawa;
    private boolean isHifz;
    private boolean isMouraja;

    /**
     * Short form: ayetNumber and suratNumber stay 0 and all three flags stay false.
     */
    public AyatPositionData(float x, float y, float radius, int page) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.page = page;
    }

    public AyatPositionData(float x, float y, float radius, int page, int ayetNumber, int suratNumber, boolean isTilawa, boolean isHifz, boolean isMouraja) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.page = page;
        this.ayetNumber = ayetNumber;
        this.suratNumber = suratNumber;
        this.isTilawa = isTilawa;
        this.isHifz = isHifz;
        this.isMouraja = isMouraja;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getAyetNumber() {
        return ayetNumber;
    }

    /**
     * Builds "surat-ayet", e.g. surah 2, ayah 255 gives "2-255". BookmarkDao.getBookmarksForAPage
     * keys its map the same way, so a marker can find its bookmarks with this key.
     */
    public String getKey () {
        return suratNumber + "-" + ayetNumber;
    }

    public void setAyetNumber(int ayetNumber) {
        this.ayetNumber = ayetNumber;
    }

    public int getSuratNumber() {
        return suratNumber;
    }

    public void setSuratNumber(int suratNumber) {
        this.suratNumber = suratNumber;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isTilawa() {
        return isTilawa;
    }

    public void setIsTilawa(boolean tilawa) {
        this.isTilawa = tilawa;
    }

    public boolean isHifz() {
        return isHifz;
    }

    public void setIsHifz(boolean hifz) {
        this.isHifz = hifz;
    }

    public boolean isMouraja() {
        return isMouraja;
    }

    public void setIsMouraja(boolean mouraja) {
        this.isMouraja = mouraja;
    }

    /**
     * Counts the set flags, from 0 to 3.
     */
    public int getBookmarkTypeCount () {
        int bookmarkTypeCount = 0;
        if (isTilawa) bookmarkTypeCount++;
        if (isHifz) bookmarkTypeCount++;
        if (isMouraja) bookmarkTypeCount++;
        return bookmarkTypeCount;
    }

    /**
     * Truncates x + y, e.g. 10.6 + 20.7 gives 31. Equal x and y always give equal hashes, which
     * matches equals.
     */
    @Override
    public int hashCode() {
        return (int)(x + y);
    }
    /**
     * Compares exact float x and y plus page.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null ) return false;
        if (o == this) return true;
        AyatPositionData pos = (AyatPositionData)o;
        return ((pos.getY() == y ) && (pos.getX() == x ) && (pos.getPage() == getPage()));
    }

    /**
     * Points whose y-positions differ by at most 25 are treated as being on the same line
     * and ordered by x; otherwise they are ordered by y.
     */
    @Override
    public int compareTo(AyatPositionData another) {
        // Within 25 of each other in y, the larger x comes first. For y=100, x=300 against y=110,
        // x=200, the result is -1. For y=100 against y=200, the gap is over 25, so the smaller y
        // comes first.
        return (getX() == another.getX() && getY() == another.getY()
                && getPage() == another.getPage()) ? 0 :
                ((y < another.getY() && Math.abs(y - another.getY()) > 25)
                || (Math.abs(y - another.getY()) <= 25 && getX() > another.getX()))
                ? -1
                : 1;
    }
}
