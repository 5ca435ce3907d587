/*
 * Stores and reads diary entries in one SQLite table through a single writable database taken from
 * DBManager when the object is built. save sends entries with a positive id to update and inserts
 * the rest, stamping created and modified times in epoch milliseconds. Other methods change only
 * the photo or the favourite flag, or delete a row by id. The list queries map a fixed column
 * order into JournalVO objects with a shortened note, while getJournal(Cursor) maps every column
 * by name for full records. The static dataChanged flag is set by save and updateFavoutire and is
 * never reset in this class.
 */
package com.soltador.adil.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soltador.adil.db.DBManager;
import com.soltador.adil.vo.CalendarVO;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JournalDAO {

	public static final String TAG = "JournalDAO";
	public static final String TABLE_NAME = "journal";
	/**
	 * Shared instance handed out by getInstance and cleared by close.
	 */
	private static JournalDAO journalDAO;

	private DBManager dbManager;
	private SQLiteDatabase database;

	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TEMP = "temp";
	public static final String COLUMN_WCODE = "wCode";
	public static final String COLUMN_SHOWW = "showW";

	public static final String COLUMN_NOTE = "note";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_ISFAV = "isFav";

	public static final String COLUMN_PLACE = "place";
	public static final String COLUMN_SHOWP = "showP";
	public static final String COLUMN_LATLNG = "latLng";
	public static final String COLUMN_IP = "ip";

	public static final String COLUMN_REVID = "revId";
	public static final String COLUMN_MAPTYPE = "mapType";
	public static final String COLUMN_MAPZOOM = "mapZoom";
	public static final String COLUMN_JSONDATA = "jsonData";

	public static final String COLUMN_FONTNAME = "fontName";
	public static final String COLUMN_FONTSIZE = "fontSize";
	public static final String COLUMN_BOX_ID = "boxId";

	public static final String COLUMN_DROPBOX_ID = "dropboxId";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_MODIFIED = "modified";

	/**
	 * Date, created and modified hold epoch milliseconds, as save writes them from Date.getTime().
	 * created and modified are NOT NULL, so every insert must supply both. save never writes
	 * fontName, fontSize, boxId or dropboxId, so new rows take their column defaults.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ( "
			+ COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "

			+ COLUMN_DATE
			+ " NUMBER, "
			+ COLUMN_TEMP
			+ " NUMBER, "
			+ COLUMN_WCODE
			+ " INTEGER DEFAULT 113, "
			+ COLUMN_SHOWW
			+ " BOOLEAN DEFAULT true, "

			+ COLUMN_NOTE
			+ " TEXT, "	
			+ COLUMN_PHOTO
			+ " TEXT DEFAULT NULL, "
			+ COLUMN_ISFAV
			+ " BOOLEAN, "

			+ COLUMN_PLACE
			+ " TEXT, "
			+ COLUMN_SHOWP
			+ " BOOLEAN DEFAULT true, "
			+ COLUMN_LATLNG
			+ " TEXT DEFAULT NULL, "
			+ COLUMN_IP
			+ " TEXT DEFAULT NULL, "

			+ COLUMN_REVID
			+ " INTEGER, "
			+ COLUMN_MAPTYPE
			+ " TEXT DEFAULT roadmap, "
			+ COLUMN_MAPZOOM
			+ " NUMBER DEFAULT 16, "
			+ COLUMN_JSONDATA
			+ " TEXT, "

			+ COLUMN_FONTNAME
			+ " TEXT(128) DEFAULT NULL, "
			+ COLUMN_FONTSIZE
			+ " INTEGER DEFAULT 0, "
			+COLUMN_BOX_ID +" TEXT(64) DEFAULT NULL, "
			+COLUMN_DROPBOX_ID +" TEXT(64) DEFAULT NULL, "
			
			+ COLUMN_CREATED
			+ " NUMBER NOT NULL, "
			+ COLUMN_MODIFIED
			+ " NUMBER NOT NULL"

			+ ")";

	
	/**
	 * The first call's context builds the instance, and later contexts are ignored. The null check
	 * is unsynchronized, so two threads calling this at once could each build an instance.
	 */
	public static JournalDAO getInstance(Context context) {
		if (journalDAO == null) {
			journalDAO = new JournalDAO(context);
		}
		return journalDAO;
	}

	/**
	 * Only drops the cached reference and leaves the database open. The next getInstance call
	 * builds a fresh DAO that asks DBManager again.
	 */
	public static void close() {
		journalDAO = null;
	}
	
	/**
	 * Set to true by save and updateFavoutire only. delete and updateImage leave it untouched.
	 */
	public static boolean dataChanged = false;
	
	public JournalDAO(Context context) {
		dbManager = DBManager.getInstance(context);
		// The database is opened once here and reused by every method of this instance.
		database = dbManager.getWritableDatabase();
	}

	public boolean save(JournalVO vo) {

		try {
			// Set before the write is attempted, so it becomes true even when the insert or update
			// fails.
			dataChanged = true;	
			
			// A positive id means the row already exists. Routing it to update keeps its created
			// time unchanged.
			if(vo.id>0){
				return update(vo);
			}
			
			// Putting a null into ContentValues would store an explicit NULL and override the
			// column default, so the default's value is written by hand.
			if(vo.mapType==null){
				vo.mapType= "roadmap";
			}
			
			ContentValues values = new ContentValues();

			// One timestamp feeds both created and modified, so a new row starts with equal
			// values.
			long currentDate = new Date().getTime();
			values.put(COLUMN_DATE, vo.date);
			values.put(COLUMN_TEMP, vo.temp);
			values.put(COLUMN_WCODE, vo.wCode);
			values.put(COLUMN_SHOWW, vo.showW);

			values.put(COLUMN_NOTE, vo.note);
			values.put(COLUMN_PHOTO, vo.photo);
			values.put(COLUMN_ISFAV, vo.isFav);

			values.put(COLUMN_PLACE, vo.place);

			values.put(COLUMN_SHOWP, vo.showP);

			values.put(COLUMN_LATLNG, vo.latLng);
			values.put(COLUMN_IP, vo.ip);
			
			values.put(COLUMN_REVID, vo.revId);
			values.put(COLUMN_MAPTYPE, vo.mapType);
			values.put(COLUMN_MAPZOOM, vo.mapZoom);
			
			values.put(COLUMN_JSONDATA, vo.jsonData);
			

			values.put(COLUMN_CREATED, currentDate);
			values.put(COLUMN_MODIFIED, currentDate);



			// insert returns -1 on failure, and then this method returns false. Because -1 is not
			// > 0, saving the same object again tries another insert.
			vo.id = database.insert(TABLE_NAME, null, values);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If an SQLException escapes, vo.id keeps its earlier value, which is zero or negative on
		// this path, so the method reports false.
		return vo.id > 0;
	}
	
	/**
	 * Writes the same columns as an insert except created. Returns true when at least one row
	 * matched the id.
	 */
	private boolean update(JournalVO vo) {

		try {
			if(vo.mapType==null){
				vo.mapType= "roadmap";
			}
			ContentValues values = new ContentValues();

			values.put(COLUMN_DATE, vo.date);
			values.put(COLUMN_TEMP, vo.temp);
			values.put(COLUMN_WCODE, vo.wCode);
			values.put(COLUMN_SHOWW, vo.showW);

			values.put(COLUMN_NOTE, vo.note);
			values.put(COLUMN_PHOTO, vo.photo);
			values.put(COLUMN_ISFAV, vo.isFav);

			values.put(COLUMN_PLACE, vo.place);

			values.put(COLUMN_SHOWP, vo.showP);

			values.put(COLUMN_LATLNG, vo.latLng);
			values.put(COLUMN_IP, vo.ip);
			
			values.put(COLUMN_REVID, vo.revId);
			values.put(COLUMN_MAPTYPE, vo.mapType);
			values.put(COLUMN_MAPZOOM, vo.mapZoom);
			
			values.put(COLUMN_JSONDATA, vo.jsonData);

			long currentDate = new Date().getTime();


			values.put(COLUMN_MODIFIED, currentDate);



			 if(database.update(TABLE_NAME, values, COLUMN_ID+"="+vo.id, null)>0){
				 return true;
			 }

		} catch (SQLException e) {
			// Any SQLException is swallowed and the method falls through to return false.
			e.getStackTrace();
		}
		return false;
	}

	private void popuplate() {

	}

	public ArrayList<JournalVO> getDataForTimeline() {

		// Columns are read back by position, so this select list and the cursor indexes below must
		// change together. SQLite counts substr positions from 1, so a start of 0 with length 200
		// yields at most 199 characters of the note.
		String query = "SELECT _id, date, temp, wCode, showW, substr(note, 0, 200), photo, isFav, place, showP FROM journal ORDER BY date DESC";

		Cursor cursor = database.rawQuery(query, null);

		ArrayList<JournalVO> datas = new ArrayList<JournalVO>();

		while (cursor.moveToNext()) {

			JournalVO vo = new JournalVO();

			vo.id = cursor.getLong(0);

			vo.date = cursor.getLong(1);
			vo.temp = cursor.getInt(2);
			vo.wCode = cursor.getInt(3);
			// Booleans were stored by ContentValues as 1 or 0, so only 1 maps back to true.
			vo.showW = cursor.getInt(4) == 1;

			vo.note = cursor.getString(5);
			vo.photo = cursor.getString(6);
			vo.isFav = cursor.getInt(7) == 1;

			vo.place = cursor.getString(8);
			vo.showP = cursor.getInt(9) == 1;

			// An empty table gives an empty list rather than null.
			datas.add(vo);

		}
		cursor.close();
		return datas;
	}

	public ArrayList<JournalVO> getDataForFavorite() {

		// Same mapping as the timeline, limited to rows whose isFav is 1.
		String query = "SELECT _id, date, temp, wCode, showW, substr(note, 0, 200), photo, isFav, place, showP FROM journal WHERE isFav = 1 ORDER BY date DESC";

		Cursor cursor = database.rawQuery(query, null);

		ArrayList<JournalVO> datas = new ArrayList<JournalVO>();

		while (cursor.moveToNext()) {

			JournalVO vo = new JournalVO();

			vo.id = cursor.getLong(0);

			vo.date = cursor.getLong(1);
			vo.temp = cursor.getInt(2);
			vo.wCode = cursor.getInt(3);
			vo.showW = cursor.getInt(4) == 1;

			vo.note = cursor.getString(5);
			vo.photo = cursor.getString(6);
			vo.isFav = cursor.getInt(7) == 1;

			vo.place = cursor.getString(8);
			vo.showP = cursor.getInt(9) == 1;

			datas.add(vo);

		}
		cursor.close();
		return datas;
	}
	
	/**
	 * Returns the entries whose date falls on the local calendar day that contains aDate, newest
	 * first.
	 */
	public ArrayList<JournalVO> getDataForDate(Date aDate) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(aDate);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long startDate = cal.getTimeInMillis();

		// Adding a calendar day rather than 24 hours lands on the next local midnight even on 23-
		// or 25-hour days. For example, a time of 14:30 gives the range 00:00:00.000 to
		// 23:59:59.999 of that day, and BETWEEN includes both ends.
		cal.add(Calendar.DAY_OF_MONTH, 1);

		long endDate = cal.getTimeInMillis() - 1;

		String query = "SELECT _id, date, temp, wCode, showW, substr(note, 0, 200), photo, isFav, place, showP FROM journal WHERE date BETWEEN "
				+ startDate
				+ " AND "
				+ endDate
				+ " ORDER BY date DESC";

		Cursor cursor = database.rawQuery(query, null);

		ArrayList<JournalVO> datas = new ArrayList<JournalVO>();

		while (cursor.moveToNext()) {

			JournalVO vo = new JournalVO();

			vo.id = cursor.getLong(0);

			vo.date = cursor.getLong(1);
			vo.temp = cursor.getInt(2);
			vo.wCode = cursor.getInt(3);
			vo.showW = cursor.getInt(4) == 1;

			vo.note = cursor.getString(5);
			vo.photo = cursor.getString(6);
			vo.isFav = cursor.getInt(7) == 1;

			vo.place = cursor.getString(8);
			vo.showP = cursor.getInt(9) == 1;

			datas.add(vo);

		}
		cursor.close();
		return datas;
	}

	/**
	 * Changes only the photo and the modified time and does not set dataChanged. Nothing is
	 * returned, so a missing id shows up only as 0 in the log.
	 */
	public void updateImage(JournalVO vo) {

		try {
			ContentValues values = new ContentValues();

			values.put(COLUMN_PHOTO, vo.photo);

			long currentDate = new Date().getTime();
			values.put(COLUMN_MODIFIED, currentDate);

			int updatedRows = database.update(TABLE_NAME, values, COLUMN_ID+"="+vo.id,
					null);

			Log.d(TAG, "image updated " + updatedRows);

		} catch (Exception e) {
			Logger.print(e);
		}
	}

	/**
	 * Writes only isFav and modified. Unlike updateImage, it marks dataChanged.
	 */
	public void updateFavoutire(JournalVO vo) {

		try {
			dataChanged = true;
			ContentValues values = new ContentValues();

			values.put(COLUMN_ISFAV, vo.isFav);

			long currentDate = new Date().getTime();
			values.put(COLUMN_MODIFIED, currentDate);
			int updatedRows = database.update(TABLE_NAME, values, COLUMN_ID+"="+vo.id,
					null);

			Logger.print(TAG, "isFave updated " + updatedRows);

		} catch (Exception e) {
			Logger.print(e);
		}

	}

	public boolean delete(JournalVO vo) {

		int deletedRows = 0;

		try {

			deletedRows = database.delete(TABLE_NAME, COLUMN_ID + "=" + vo.id, null);


			Logger.print(TAG, "journal deleted " + deletedRows);

		} catch (SQLException e) {
			Logger.print(e);
		}
		// True only when exactly one row was removed, including when an exception left the count
		// at 0. dataChanged is not touched.
		return deletedRows == 1;
	}

	public ArrayList<JournalVO> getDataForPhoto() {
		
	
		// Only id, photo and date are filled on each returned object, and the other fields keep
		// JournalVO defaults.
		String query = "SELECT _id, photo, date FROM journal WHERE photo NOT NULL ORDER BY date DESC";
		Cursor cursor = database.rawQuery(query, null);
		
		
		Logger.print(TAG, ""+cursor.getCount()  );

		ArrayList<JournalVO> datas = new ArrayList<JournalVO>();

		while (cursor.moveToNext()) {

			JournalVO vo = new JournalVO();

			vo.id = cursor.getLong(0);
			vo.photo = cursor.getString(1);
			vo.date = cursor.getLong(2);		

			datas.add(vo);

			
		}
		cursor.close();
		return datas;
	}

	public ArrayList<CalendarVO> getCalendarData(long aDate) {

		
		ArrayList<CalendarVO> dats= new ArrayList<CalendarVO>();
		
		try {		
			
			// strftime with 'unixepoch' expects seconds, so the millisecond input is divided here
			// and the stored date column is divided by 1000 inside the SQL. For example,
			// 1700000000000 becomes 1700000000.
			aDate=aDate/1000;
			
			// Entry count per day of the given month, joined with one photo per day
			String sql  ="SELECT nums.d, nums.num, photos.photo FROM (SELECT CAST(strftime('%d', date/1000, 'unixepoch', 'localtime') as integer) as d" +
					" , count(_id) as num FROM journal WHERE strftime('%Y', date/1000, 'unixepoch', 'localtime')=strftime('%Y', "+aDate+", 'unixepoch', 'localtime') " + 
					"AND strftime('%m', date/1000, 'unixepoch', 'localtime') =strftime('%m', "+aDate+", 'unixepoch', 'localtime') AND d BETWEEN 1 AND 31 GROUP BY d) as nums " + 
					"LEFT JOIN " + 
					"(SELECT  CAST(strftime('%d', date/1000, 'unixepoch', 'localtime') as integer) as d, photo FROM journal WHERE strftime('%Y', date/1000, 'unixepoch', 'localtime')=strftime('%Y', "+aDate+", 'unixepoch', 'localtime') " + 
					"AND strftime('%m', date/1000, 'unixepoch', 'localtime')=strftime('%m', "+aDate+", 'unixepoch', 'localtime') " + 
					"AND d BETWEEN CAST(strftime('%d', "+aDate+", 'unixepoch', 'localtime', 'start of month') as integer)" + 
					" AND CAST(strftime('%d', "+aDate+", 'unixepoch', 'localtime', 'start of month', '1 month', '-1 seconds' ) as integer) " + 
					"AND photo NOT NULL GROUP BY d) as photos ON nums.d=photos.d";

			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {

				CalendarVO vo = new CalendarVO();
				// Holds the day of the month as text, such as "7", not a full date.
				vo.dateText = cursor.getString(0);
				vo.count = cursor.getInt(1);
				vo.photo=cursor.getString(2);
				
				dats.add(vo);

			}

			cursor.close();

			
		} catch (SQLException e) {
			Logger.print(e);
		}

		return dats;

	
	}
	
	
	/**
	 * Returns null when no row has this id, because moveToFirst on an empty cursor leaves
	 * isAfterLast true. Only the first row is mapped.
	 */
	public JournalVO getJournal(long id) {

		
		 JournalVO vo=null;
		
			Cursor c = null;
			try {
				c = database.query(TABLE_NAME, null, COLUMN_ID + "=" + id,
						null, null, null, null, null);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					vo= getJournal(c);
					
				    break;
				}
				c.close();
				
			} catch (Exception e) {
				Logger.print(e);
				 // Reached when the query or mapping throws, and closes the cursor only if it was
				 // assigned.
				 closeCursor(c);
			}
			return vo;
	
	}
	
	/**
	 * Looks up columns by name, so it works with any cursor that holds all of these columns,
	 * whatever their order. The font and box columns are not read.
	 */
	private JournalVO getJournal(Cursor cursor) {
		
		JournalVO vo = new JournalVO();
		vo.id = cursor.getLong( cursor.getColumnIndex(JournalDAO.COLUMN_ID));		

		vo.createdAt = cursor.getLong(cursor.getColumnIndex(JournalDAO.COLUMN_CREATED));
		vo.date = cursor.getLong(cursor.getColumnIndex(JournalDAO.COLUMN_DATE));
		vo.ip = cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_IP));			
		
		vo.isFav=cursor.getInt( cursor.getColumnIndex(JournalDAO.COLUMN_ISFAV))==1;
		
		vo.jsonData= cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_JSONDATA));
		vo.latLng =cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_LATLNG));
		vo.mapType = cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_MAPTYPE));

		vo.note = cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_NOTE));
		vo.photo = cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_PHOTO));
		vo.place = cursor.getString(cursor.getColumnIndex(JournalDAO.COLUMN_PLACE));
		vo.revId = cursor.getLong(cursor.getColumnIndex(JournalDAO.COLUMN_REVID));
		vo.showP=cursor.getInt( cursor.getColumnIndex(JournalDAO.COLUMN_SHOWP))==1;
		vo.showW=cursor.getInt( cursor.getColumnIndex(JournalDAO.COLUMN_SHOWW))==1;
		
		vo.temp = cursor.getLong(cursor.getColumnIndex(JournalDAO.COLUMN_TEMP));
		vo.updatedAt = cursor.getLong(cursor.getColumnIndex(JournalDAO.COLUMN_MODIFIED));
		vo.wCode = cursor.getInt(cursor.getColumnIndex(JournalDAO.COLUMN_WCODE));
		return vo;
	
	}
	
	private void closeCursor(Cursor c) {
		if (c != null)
			c.close();
	}
	
	/**
	 * Reads every row in full, in no particular order. If mapping fails partway, the rows already
	 * gathered are still returned.
	 */
	public ArrayList<JournalVO> getAllData() {

	
		 ArrayList<JournalVO> list=new ArrayList<JournalVO>();
		
			Cursor c = null;
			try {
				c = database.rawQuery("SELECT * FROM "+TABLE_NAME, null);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					list.add(getJournal(c));
					c.moveToNext();
				}
				c.close();
				
			} catch (Exception e) {
				Logger.print(e);
				 closeCursor(c);
			}
			return list;
	
	}
	
	

}
