/*
 * Opens the app's SQLite database through SQLiteOpenHelper and creates the journal table when the
 * database is first created. getInstance hands out one shared helper until closeSqlConnection
 * closes the journal DAO and the helper and clears the instance, so the next getInstance builds a
 * new one.
 */
package com.soltador.adil.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltador.adil.dao.JournalDAO;
import com.soltador.common.util.Logger;

public class DBManager extends SQLiteOpenHelper {
	public static final String DB_NAME = "adil.db";
	public static final int DB_VERSION = 1;
	public static final String DB_PATH = null;

	/**
	 * Null before the first getInstance call and after closeSqlConnection.
	 */
	private static DBManager _instance;

	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Logger.print("DB", "New Db Created");
		try {
			// An SQLException from the CREATE statement is logged and not rethrown.
			database.execSQL(JournalDAO.CREATE_TABLE);
		} catch (SQLException e) {
			Logger.print(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int currentVersion) {

	}

	public static DBManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new DBManager(context);
		}

		return _instance;
	}

	public void closeSqlConnection() {
		JournalDAO.close();
		close();
		_instance = null;
	}
}
