/*
 * Fixed name strings for analytics screens, launches, app events, settings changes and purchases;
 * extending BaseGAlog lets callers reach these alongside the base class's members through one
 * class name.
 */
package com.soltador.common.util;

import com.soltador.analytics.BaseGAlog;

public class GALog extends BaseGAlog {

	/** Navigation */
	public static final String PHOTO_VIEW = "PhotoTileView";
	public static final String TIMELINE_VIEW = "TimelineView";
	public static final String FAVORITE_VIEW = "FavoriteView";
	public static final String CALENDAR_VIEW = "CalendarView";
	public static final String SETTINGS_VIEW = "SettingsView";

	/** Launches */
	public static final String LAUNCH = "Launch";
	public static final String INSTALL = "Install";

	/** App Events */
	public static final String ADD_ENTRY = "AddEntry";
	public static final String ATTACH_PICTURE = "AttachPicture";
	public static final String BACKUP = "Backup";
	/**
	 * Slash-separated names nest a sub-event under a category: BACKUP_DROPBOX is BACKUP followed
	 * by "/Dropbox".
	 */
	public static final String BACKUP_DROPBOX = "Backup/Dropbox";
	public static final String BACKUP_BOX = "Backup/Box";
	
	/**
	 * These match the suffixes used in the backup and restore names, so they identify the service
	 * on its own.
	 */
	public static final String DROPBOX = "Dropbox";
	public static final String BOX = "Box";
	
	public static final String DATE_CHANGED = "DateChanged";
	public static final String EDIT_LOCATION = "EditLocation";
	public static final String EXPORT_ALL = "ExportAll";
	public static final String FAVORITE = "Favorite";
	public static final String HELP = "Help";
	public static final String PASSWORD = "Password";
	public static final String RESTORE = "Restore";
	public static final String RESTORE_DROPBOX = "Restore/Dropbox";
	public static final String RESTORE_BOX = "Restore/Box";
	public static final String VIEW_NOTE = "ViewNote";
	public static final String AGENT = "Agent";
	/** Settings Changes */
	public static final String FONT_CHANGED = "FontChanged/";
	public static final String FONTSIZE_CHANGED = "FontSizeChanged";
	public static final String WEATHER_CHANGE = "WeatherChange";
	public static final String ERROR_CODE = "ErrorCode";

	/** IAP */
	public static final String IAP = "IAP";
	/**
	 * The purchase names share the IAP category, each adding one outcome after the slash.
	 */
	public static final String IAP_VISITED = "IAP/Visited";
	public static final String IAP_CANCELED = "IAP/Canceled";
	public static final String IAP_SUCCESS = "IAP/Success";
	public static final String IAP_ERROR = "IAP/Error";
}
