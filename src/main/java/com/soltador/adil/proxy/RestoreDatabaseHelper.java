/*
 * Restores journal data from a downloaded SQLite file. restoreDatabase reads every row of that
 * file's journal table and inserts it into a new temporary database built by TempDBManager. It
 * then closes every handle, deletes the downloaded file and the live database, and renames the
 * temporary file to the live database's name. The order matters: the live connection must be
 * closed before its file is deleted, and the temporary database must be closed before it is
 * renamed. If an error happens before the handles are closed, the finally block closes them and
 * deletes the partial temporary database.
 */
package com.soltador.adil.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltador.adil.dao.JournalDAO;
import com.soltador.adil.db.DBManager;
import com.soltador.adil.vo.JournalVO;
import com.soltador.common.util.Logger;

import java.io.File;
import java.io.IOException;

class RestoreDatabaseHelper {

    private Context mContext;

    public static boolean isRestoring;

    public RestoreDatabaseHelper(Context context) {

        mContext = context;
    }

    /**
     * The caller must pass a non-null listener, since it is called without a check. SQLite errors
     * come back as IOException.
     */
    public void restoreDatabase(File dbFile, IDataProxy.OnProgressListener progressListener) throws IOException {

        SQLiteDatabase database = null, writableDatabase = null;
        Cursor cursor = null;
        try {
            progressListener.onProgress(0, "updating database...");
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            cursor = database.rawQuery("SELECT * FROM journal", null);
            // On an empty journal table the cursor is already past the end, so the loop is skipped
            // and the division by totalRecords never runs.
            cursor.moveToFirst();
            // Opening for writing creates the temporary database and, through onCreate, its
            // journal table when the file does not yet exist.
            writableDatabase = new TempDBManager(mContext).getWritableDatabase();
            int totalRecords = cursor.getCount();
            while (!cursor.isAfterLast()) {
                JournalVO vo = new JournalVO();
                vo.id = cursor.getLong(cursor.getColumnIndex("id"));
                vo.date = cursor.getLong(cursor.getColumnIndex("date"));
                vo.temp = cursor.getFloat(cursor.getColumnIndex("temp"));
                vo.wCode = cursor.getInt(cursor.getColumnIndex("wCode"));
                vo.showW = cursor.getInt(cursor.getColumnIndex("showW")) == 1;
                vo.note = cursor.getString(cursor.getColumnIndex("note"));
                vo.photo = cursor.getString(cursor.getColumnIndex("photo"));
                vo.isFav = cursor.getInt(cursor.getColumnIndex("isFav")) == 1;
                vo.place = cursor.getString(cursor.getColumnIndex("place"));
                vo.showP = cursor.getInt(cursor.getColumnIndex("showP")) == 1;
                vo.latLng = cursor.getString(cursor.getColumnIndex("latLng"));
                vo.ip = cursor.getString(cursor.getColumnIndex("ip"));
                vo.revId = cursor.getLong(cursor.getColumnIndex("revId"));
                vo.mapType = cursor.getString(cursor.getColumnIndex("mapType"));
                vo.mapZoom = cursor.getFloat(cursor.getColumnIndex("mapZoom"));
                vo.jsonData = cursor.getString(cursor.getColumnIndex("jsonData"));
                insert(writableDatabase, vo);
                // Position is zero-based, so with 4 rows the first insert reports 1/4 = 0.25 and
                // the last reports 1.0.
                progressListener.onProgress((float) (cursor.getPosition() + 1) / totalRecords, "updating database...");
                cursor.moveToNext();
            }
            progressListener.onProgress(0, "Cleaning up....");
            // These handles are closed here, so the finally block finds them closed and does not
            // delete the temporary database that is about to be renamed.
            cursor.close();
            database.close();
            writableDatabase.close();
            dbFile.delete();
            progressListener.onProgress(0.33f, "Cleaning up....");
            File actualDb = mContext.getDatabasePath(DBManager.DB_NAME);
            // The app's shared connection is closed before its file is deleted and replaced.
            DBManager.getInstance(mContext).closeSqlConnection();
            actualDb.delete();
            progressListener.onProgress(0.66f, "Cleaning up....");
            File tempDb = mContext.getDatabasePath(TempDBManager.DB_NAME);
            // The temporary database takes the live database's name and becomes the restored data.
            tempDb.renameTo(actualDb);
            progressListener.onProgress(0.9f, "Cleaning up....");
            // Getting the instance again after the swap makes later access use the restored file.
            DBManager.getInstance(mContext);
            progressListener.onProgress(0.95f, "Cleaning up....");
        } catch (SQLiteException e) {
            // Only SQLiteException is wrapped; other runtime exceptions pass through unchanged.
            throw new IOException(e.getMessage(), e);
        } finally {
            // Handles still open here mean the copy did not finish: release them and drop the
            // partial temp file.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
            if (writableDatabase != null && writableDatabase.isOpen()) {
                writableDatabase.close();
                mContext.deleteDatabase(TempDBManager.DB_NAME);
            }
        }
    }

    /**
     * The source column "id" is written to "_id". Both created and modified are set to the restore
     * time rather than copied from the source, and boolean fields are stored through
     * ContentValues' boolean overload.
     */
    private void insert(SQLiteDatabase db, JournalVO vo) {
        ContentValues values = new ContentValues();
        values.put("_id", vo.id);
        values.put("jsonData", vo.jsonData);
        values.put("ip", vo.ip);
        values.put("latLng", vo.latLng);
        values.put("mapType", vo.mapType);
        values.put("note", vo.note);
        values.put("photo", vo.photo);
        values.put("place", vo.place);
        values.put("created", System.currentTimeMillis());
        values.put("modified", System.currentTimeMillis());
        values.put("date", vo.date);
        values.put("isFav", vo.isFav);
        values.put("mapZoom", vo.mapZoom);
        values.put("revId", vo.revId);
        values.put("showP", vo.showP);
        values.put("showW", vo.showW);
        values.put("temp", vo.temp);
        values.put("wCode", vo.wCode);
        db.insert("journal", null, values);
    }

    /**
     * Builds the temporary database, version 1, with the same table definition as the live journal
     * table. A failure to create the table is only logged, so the insert step runs against
     * whatever table exists.
     */
    class TempDBManager extends SQLiteOpenHelper {
        public static final String DB_NAME = "adil_temp.db";

        public TempDBManager(Context context) {
            super(context, DB_NAME, null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.print("DB", "New Db Created");
            try {
                db.execSQL(JournalDAO.CREATE_TABLE);
            } catch (SQLException e) {
                Logger.print(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
