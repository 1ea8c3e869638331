package com.minolio.quranhd.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.minolio.quranhd.utils.AsyncTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton over one SQLite table. The entryid column holds the bookmark type name, not an id. The
 * page column holds the page passed to the add methods plus one.
 */
public final class BookmarkDao {

	BookmarkReaderDbHelper mDbHelper;

	SQLiteDatabase db;

	/**
	 * Cursor reads below depend on these positions: 0 _ID, 1 type, 3 page, 4 AYA, 5 SURAT.
	 * Creation time (2) is selected but never read.
	 */
	String[] projection = {
			BookmarkEntry._ID,
			BookmarkEntry.COLUMN_NAME_ENTRY_ID,
			BookmarkEntry.COLUMN_NAME_ENTRY_CREATION_TIME,
			BookmarkEntry.COLUMN_NAME_PAGE,
			BookmarkEntry.COLUMN_NAME_AYA,
			BookmarkEntry.COLUMN_NAME_SURAT
			};

	/**
	 * Newest first, so index 0 of any result is the most recently touched match.
	 */
	String sortOrder =
			BookmarkEntry.COLUMN_NAME_ENTRY_CREATION_TIME + " DESC";

	private static BookmarkDao bookmarkDao;


	/**
	 * getWritableDatabase may create or upgrade the file here. The handle stays open for the life
	 * of the DAO.
	 */
	private BookmarkDao(Context context) {
		mDbHelper = new BookmarkReaderDbHelper(context);
		// Gets the data repository in write mode
		db = mDbHelper.getWritableDatabase();
	}

	/**
	 * Created lazily without locking. Calls after the first ignore their context argument.
	 */
	public static BookmarkDao getInstance(Context context) {
		if (bookmarkDao == null) {
			bookmarkDao = new BookmarkDao(context);
		}
		return bookmarkDao;

	}

	/**
	 * Page-level bookmark: aya and surat are stored as -1.
	 */
	public void addOrUpdateBookMarkAsync(int page, BookmarTypeEnum bookmarkType) {
		new AddOrUpdateBookMarkTask().execute(String.valueOf(page), bookmarkType.toString());
	}

	/**
	 * The argument order (page, type, aya, surat) must match the indexes read in
	 * AddOrUpdateBookMarkTask.doInBackground.
	 */
	public void addOrUpdateAyetBookMarkAsync(int page, BookmarTypeEnum bookmarkType,int ayetNumber,int suratNumber) {
		new AddOrUpdateBookMarkTask().execute(String.valueOf(page), bookmarkType.toString(), String.valueOf(ayetNumber),String.valueOf(suratNumber));
	}

	public BookmarkInfo[] getBookMarksHavingPageAndType(String bookmarkType,String page) {

		String [] values= {bookmarkType,page};

		Cursor c = db.query(
				BookmarkEntry.TABLE_NAME,  // The table to query
				projection,               // The columns to return
				BookmarkEntry.COLUMN_NAME_ENTRY_ID + " = ? AND " + BookmarkEntry.COLUMN_NAME_PAGE + " = ?", // The columns for the WHERE clause
				values,                            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				sortOrder                 // The sort order
		);



		// An empty result gives an empty array, never null.
		BookmarkInfo[] bookmarks = new BookmarkInfo[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			BookmarkInfo bookmarkInfo = new BookmarkInfo(c.getInt(0),c.getInt(3),c.getString(1),c.getInt(4),c.getInt(5));
			bookmarks[i] = bookmarkInfo;
			c.moveToNext();
		}
		c.close();
		return bookmarks;
	}


	public BookmarkInfo[] getBookMarksHavingPageTypeAyaAndSura (String bookmarkType,String page,int aya, int surat){

		String [] values= {bookmarkType,page,String.valueOf(aya),String.valueOf(surat)};

		Cursor c = db.query(
				BookmarkEntry.TABLE_NAME,  // The table to query
				projection,               // The columns to return
				BookmarkEntry.COLUMN_NAME_ENTRY_ID + " = ? AND "
						+ BookmarkEntry.COLUMN_NAME_PAGE + " = ?"
						+ "AND "+ BookmarkEntry.COLUMN_NAME_AYA +" = ?"
						+ "AND "+ BookmarkEntry.COLUMN_NAME_SURAT +" = ?",  // The columns for the WHERE clause
				values,                            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				sortOrder                 // The sort order
		);

		BookmarkInfo[] bookmarks = new BookmarkInfo[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			BookmarkInfo bookmarkInfo = new BookmarkInfo(c.getInt(0),c.getInt(3),c.getString(1),c.getInt(4),c.getInt(5));
			bookmarks[i] = bookmarkInfo;
			c.moveToNext();
		}
		c.close();
		return bookmarks;

	}


	/**
	 * A page-level bookmark (surat -1, aya -1) lands under the key "-1--1". The set keeps one
	 * entry per type for each ayah, because BookmarkInfo.equals ignores the id. With no rows, the
	 * result is an immutable empty map.
	 */
	public Map<String,Set<BookmarkInfo>> getBookmarksForAPage(int page) {
		BookmarkInfo[] bookmarks = getBookMarksHavingPage(String.valueOf(page));
		Map <String,Set<BookmarkInfo>> result;
		if (bookmarks == null || bookmarks.length == 0)
			result = Collections.emptyMap();
		else  {
			result = new HashMap<String,Set<BookmarkInfo>>();

			for (BookmarkInfo bookmark : bookmarks) {
				String aya = bookmark.surat + "-" + bookmark.aya;
				Set<BookmarkInfo> list = result.get(aya);
				if (list == null ) {
					list = new HashSet<BookmarkInfo>();
					result.put(bookmark.surat + "-" + bookmark.aya, list);
				}
				list.add(bookmark);
			}
		}

		return result;
	}

	/**
	 * page is compared against the stored column, which is already plus one.
	 */
	public BookmarkInfo[] getBookMarksHavingPage(String page) {

		String [] values= {page};

		Cursor c = db.query(
				BookmarkEntry.TABLE_NAME,  // The table to query
				projection,               // The columns to return
				BookmarkEntry.COLUMN_NAME_PAGE + " = ?", // The columns for the WHERE clause
				values,                            // The values for the WHERE clause
				null,                     // don't group the rows
				null,                     // don't filter by row groups
				sortOrder                 // The sort order
		);

		BookmarkInfo[] bookmarks = new BookmarkInfo[c.getCount()];
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			BookmarkInfo bookmarkInfo = new BookmarkInfo(c.getInt(0),c.getInt(3),c.getString(1),c.getInt(4),c.getInt(5));
			bookmarks[i] = bookmarkInfo;
			c.moveToNext();
		}
		c.close();
		return bookmarks;
	}

	/**
	 * Blocks the caller until the background query finishes. Returns null if the query fails or is
	 * interrupted.
	 */
	public BookmarkInfo[] getBookMarks(BookmarTypeEnum bookmarkType) {
		BookmarkInfo[] infos;
		try {
			infos = new GetBookMarksTask().execute(bookmarkType.toString()).get();
		} catch (Exception e) {
			Log.e("Error", e.toString());
			infos = null;
		}
		return infos;
	}

	/**
	 * The list must be non-empty. Ids 3, 7 and 9 give "_ID IN (3,7,9)". An empty list leaves "_ID
	 * IN )", which SQLite rejects.
	 */
	public void deleteBookMark(List<BookmarkInfo> bookmarkInfos) {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("(");
		for (BookmarkInfo bookmark: bookmarkInfos) {
			stringBuilder.append(bookmark.id);
			stringBuilder.append(",");
		}
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		stringBuilder.append(")");
		// Define 'where' part of query.
		String selection = "_ID IN " + stringBuilder.toString();
		db.delete(BookmarkEntry.TABLE_NAME, selection, null);
	}

	/**
	 * page is the stored (plus one) value. aya and surat of -1 select a page-level bookmark.
	 */
	public void deleteBookMark(String type, int page, int aya, int surat) {

		String[] values = { type, String.valueOf(page), String.valueOf(aya),String.valueOf(surat) };
		db.delete(BookmarkEntry.TABLE_NAME, BookmarkEntry.COLUMN_NAME_ENTRY_ID + " = ? AND " + BookmarkEntry.COLUMN_NAME_PAGE + " = ? AND "+ BookmarkEntry.COLUMN_NAME_AYA +"=? AND "+ BookmarkEntry.COLUMN_NAME_SURAT +"=?"
				, values);
	}


	public class BookmarkReaderDbHelper extends SQLiteOpenHelper {
		// If you change the database schema, you must increment the database version.
		public static final int DATABASE_VERSION = 2;
		public static final String DATABASE_NAME = "BookmarkReader.db";

		public BookmarkReaderDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_DB);
		}
		/**
		 * Assumes the old schema is version 1. Raising the version again would re-run these ALTERs
		 * on version-2 files, which already have the columns. The -1 defaults make version-1 rows
		 * read as page-level bookmarks.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_ADD_AYA_COLUMN);
			db.execSQL(SQL_ADD_SURAT_COLUMN);
		}
	}

	public static abstract class BookmarkEntry implements BaseColumns {
		public static final String TABLE_NAME = "entry";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_ENTRY_CREATION_TIME = "entryCreationTime";
		public static final String COLUMN_NAME_PAGE = "page";
		public static final String COLUMN_NAME_AYA = "AYA";
		public static final String COLUMN_NAME_SURAT = "SURAT";
	}

	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	private static final String INTEGER_TYPE = " INTEGER";

	private static final String SQL_ADD_AYA_COLUMN =
			"ALTER TABLE " + BookmarkEntry.TABLE_NAME + " ADD COLUMN " + BookmarkEntry.COLUMN_NAME_AYA + " INTEGER DEFAULT -1";

	private static final String SQL_ADD_SURAT_COLUMN =
			"ALTER TABLE " + BookmarkEntry.TABLE_NAME + " ADD COLUMN " + BookmarkEntry.COLUMN_NAME_SURAT + " INTEGER DEFAULT -1";

	/**
	 * On fresh installs AYA and SURAT have no -1 default. Every insert below sets them explicitly.
	 */
	private static final String SQL_CREATE_DB =
			"CREATE TABLE " + BookmarkEntry.TABLE_NAME + " (" +
					BookmarkEntry._ID + " INTEGER PRIMARY KEY," +
					BookmarkEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
					BookmarkEntry.COLUMN_NAME_ENTRY_CREATION_TIME + INTEGER_TYPE + COMMA_SEP +
					BookmarkEntry.COLUMN_NAME_PAGE + INTEGER_TYPE + COMMA_SEP +
					BookmarkEntry.COLUMN_NAME_AYA + INTEGER_TYPE + COMMA_SEP +
		            BookmarkEntry.COLUMN_NAME_SURAT + INTEGER_TYPE +
					" )";

	private class AddOrUpdateBookMarkTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// Parameters arrive as Strings. Two parameters mean a page bookmark; four mean an ayah
			// bookmark.
			int page = Integer.valueOf((String) params[0]);
			int ayaNumber=-1;
			int suratNumber=-1;
			if (params.length>2) {
				ayaNumber = Integer.valueOf((String) params[2]);
				suratNumber= Integer.valueOf((String) params[3]);
			}
			Log.d("Surat Number:",""+suratNumber );
			String bookmarkType = (String) params[1];

			BookmarkInfo[] bookmarks;
			// Looks up the row this task would insert: a page-level bookmark matches only
			// page-level rows (aya and surat -1), so an ayah bookmark of the same type on this page
			// does not stand in for it.
			bookmarks = getBookMarksHavingPageTypeAyaAndSura(bookmarkType, String.valueOf(page + 1),ayaNumber,suratNumber);
			// Only the creation time of the newest match changes, which moves that match to the
			// top of the DESC order.
			if (bookmarks != null && bookmarks.length > 0) {
				// New value for one column
				ContentValues values = new ContentValues();
				values.put(BookmarkEntry.COLUMN_NAME_ENTRY_CREATION_TIME, Calendar.getInstance().getTimeInMillis());

				// Which row to update, based on the ID
				String selection = BookmarkEntry._ID + " LIKE ?";
				String[] selectionArgs = {String.valueOf(bookmarks[0].id)};

				db.update(
						BookmarkEntry.TABLE_NAME,
						values,
						selection,
						selectionArgs);
			} else {
				// Create a new map of values, where column names are the keys
				ContentValues values = new ContentValues();
				values.put(BookmarkEntry.COLUMN_NAME_ENTRY_ID, bookmarkType);
				values.put(BookmarkEntry.COLUMN_NAME_ENTRY_CREATION_TIME, Calendar.getInstance().getTimeInMillis());
				// Stored plus one. Every query that takes a page expects this stored value.
				values.put(BookmarkEntry.COLUMN_NAME_PAGE, page +1);
				values.put(BookmarkEntry.COLUMN_NAME_AYA, ayaNumber);
				values.put(BookmarkEntry.COLUMN_NAME_SURAT,suratNumber);

				// Insert the new row
				db.insert(
						BookmarkEntry.TABLE_NAME,
						null,
						values);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * Loads all bookmarks of one type, newest first.
	 */
	private class GetBookMarksTask extends AsyncTask<Object, Void, BookmarkInfo[]> {

		@Override
		protected BookmarkInfo[] doInBackground(Object... params) {
			String bookmarkType = (String) params[0];

			String [] values= {bookmarkType};

			Cursor c = db.query(
					BookmarkEntry.TABLE_NAME,  // The table to query
					projection,               // The columns to return
					BookmarkEntry.COLUMN_NAME_ENTRY_ID + " = ?", // The columns for the WHERE clause
					values,                            // The values for the WHERE clause
					null,                     // don't group the rows
					null,                     // don't filter by row groups
					sortOrder                 // The sort order
			);



			BookmarkInfo[] bookmarks = new BookmarkInfo[c.getCount()];
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				BookmarkInfo bookmarkInfo = new BookmarkInfo(c.getInt(0),c.getInt(3),c.getString(1),c.getInt(4),c.getInt(5));
				bookmarks[i] = bookmarkInfo;
				c.moveToNext();
			}
			c.close();
			return bookmarks;
		}

		@Override
		protected void onPostExecute(final BookmarkInfo[] result) {
		}

	}

}
