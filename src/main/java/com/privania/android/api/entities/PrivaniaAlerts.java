package com.privania.android.api.entities;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.privania.android.db.Tables;

/**
 * Database helper for Privania ALERTS.
 *
 */
public class PrivaniaAlerts extends Base implements Tables.PrivaniaAlertsColumns {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.privania_alerts";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.privania_alerts";
	public static final String TABLE_NAME = "privania_alerts";
	public static final String CURSOR_ITEM = "privania_alert";
	public static final String CURSOR_DIR = "privania_alerts";
	/**
	 * The sort uses priority first, so among equal priorities the lower open count comes first.
	 */
	public static final String DEFAULT_SORT = "priority ASC, OPEN_NUM ASC";
	/**
	 * A status value for rows that are still waiting to be shown. The table default for status is
	 * 0, which is neither this nor the closed value.
	 */
	public static final int ALERT_STATUS_PENDING = 1;
	public static final int ALERT_STATUS_CLOSED = 2;
	public static final String ALERT_TYPE_PLUS1 = "alert_plus1";
	public static final String ALERT_TYPE_RATE = "alert_rate";
	public static final String ALERT_TYPE_WHATSNEW = "alert_whatsnew";
	public static final String ALERT_TYPE_ADS = "alert_ads";
	public static final String ALERT_TYPE_NEWVERSION = "alert_newversion";
	public static final String PATH_ALERT = "privania_alert";
	public static final String PATH_ALERTS = "privania_alerts";
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALERTS).build();

	/**
	 * Gets the alert id from the uri
	 *
	 * @param uri the alert uri
	 * @return alert id
	 */
	public static String getAlertId(Uri uri) {
		// Segment 0 is the path name, so for "privania_alerts/7" this returns "7". A URI with no id
		// segment throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(1);
	}

	/**
	 * Projection of the alerts table and the index of each column in it
	 */
	public interface PrivaniaAlertsQuery {

		/**
		 * The order of these names must match the index constants below. Adding or moving a column
		 * means updating both, or cursor reads will pick the wrong column.
		 */
		String[] PROJECTION = {
			"_id", "alert_type", "open_num", "open_num_last", "priority", "class_name_open", "class_name_show", "param_1_name", "param_2_name", "param_3_name", "param_1_value", "param_2_value", "param_3_value", "status"
		};
		int _ID = 0;
		int ALERT_TYPE = 1;
		int OPEN_NUM = 2;
		int OPEN_NUM_LAST = 3;
		int PRIORITY = 4;
		int CLASS_NAME_OPEN = 5;
		int CLASS_NAME_SHOW = 6;
		int PARAM_1_NAME = 7;
		int PARAM_2_NAME = 8;
		int PARAM_3_NAME = 9;
		int PARAM_1_VALUE = 10;
		int PARAM_2_VALUE = 11;
		int PARAM_3_VALUE = 12;
		int STATUS = 13;
	}

	/**
	 * Builds an uri for a single alert.
	 *
	 * @param alertId the alert id
	 * @return uri for the alert
	 */
	public static Uri buildAlertUri(int alertId) {
		return buildAlertUri(String.valueOf(alertId));
	}
	/**
	 * Builds an uri for a single alert.
	 *
	 * @param alertId the alert id
	 * @return uri for the alert
	 */
	public static Uri buildAlertUri(String alertId) {
		return PrivaniaAlerts.CONTENT_URI.buildUpon().appendPath(alertId).build();
	}

	/**
	 * Returns a string with SQL code for creating the table, to be used when
	 * creating the database
	 *
	 * @return SQL code
	 */
	public static String getCreateTableSQL() {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ").append(TABLE_NAME);
		sql.append(" ( ");
		sql.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(ALERT_TYPE).append(" TEXT NOT NULL, ");
		sql.append(OPEN_NUM).append(" INTEGER DEFAULT 10, ");
		sql.append(OPEN_NUM_LAST).append(" INTEGER DEFAULT 20, ");
		sql.append(PRIORITY).append(" INTEGER DEFAULT 10, ");
		sql.append(CLASS_NAME_OPEN).append(" TEXT, ");
		sql.append(CLASS_NAME_SHOW).append(" TEXT, ");
		sql.append(PARAM_1_NAME).append(" TEXT, ");
		sql.append(PARAM_2_NAME).append(" TEXT, ");
		sql.append(PARAM_3_NAME).append(" TEXT, ");
		sql.append(PARAM_1_VALUE).append(" TEXT, ");
		sql.append(PARAM_2_VALUE).append(" TEXT, ");
		sql.append(PARAM_3_VALUE).append(" TEXT, ");
		sql.append(STATUS).append(" INTEGER DEFAULT 0, ");
		// Because of ON CONFLICT IGNORE, only one row may exist per alert type. A second insert
		// with the same type is silently dropped and does not update the stored row.
		sql.append("UNIQUE (").append(ALERT_TYPE).append(" ASC) ON CONFLICT IGNORE");
		sql.append(" );");

		return sql.toString();
	}

	/**
	 * Returns a string with SQL code for dropping the table
	 *
	 * @return SQL code
	 */
	public static String getDropTableSQL() {
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Returns a string with SQL code for the INSERT used when bulk
	 * inserting to the table
	 *
	 * @return SQL code
	 */
	public static String getSQLStatement() {
		StringBuilder sql = new StringBuilder();

		sql.append("INSERT INTO ").append(TABLE_NAME);
		sql.append("(");
		sql.append(ALERT_TYPE).append(", ");
		sql.append(OPEN_NUM).append(", ");
		sql.append(OPEN_NUM_LAST).append(", ");
		sql.append(PRIORITY).append(", ");
		sql.append(CLASS_NAME_OPEN).append(", ");
		sql.append(CLASS_NAME_SHOW).append(", ");
		sql.append(PARAM_1_NAME).append(", ");
		sql.append(PARAM_2_NAME).append(", ");
		sql.append(PARAM_3_NAME).append(", ");
		sql.append(PARAM_1_VALUE).append(", ");
		sql.append(PARAM_2_VALUE).append(", ");
		sql.append(PARAM_3_VALUE).append(", ");
		sql.append(STATUS);
		sql.append(") VALUES (");
		// The statement has thirteen placeholders, in the same order as the columns listed above.
		// bindString binds positions 1 to 13 in that order.
		sql.append("?,?,?,?,?,?,?,?,?,?,?,?,?");
		sql.append(")");

		return sql.toString();
	}

	/**
	 * Binds the string for the previous SQL statement.
	 *
	 * @param insert the insert statement to bind to
	 * @param cv the content values to get the values to bind from
	 */
	public static void bindString(SQLiteStatement insert, ContentValues cv) {
		// A null cv leaves the statement unbound, and any earlier bindings still apply.
		if (cv != null) {
			// These four columns and status are read without a default. If any of them is missing,
			// getAsString returns null and bindString throws IllegalArgumentException.
			insert.bindString(1, cv.getAsString(ALERT_TYPE));
			insert.bindString(2, cv.getAsString(OPEN_NUM));
			insert.bindString(3, cv.getAsString(OPEN_NUM_LAST));
			insert.bindString(4, cv.getAsString(PRIORITY));
			// Optional text columns fall back to an empty string, because bindString does not
			// accept null.
			insert.bindString(5, getBindValue(CLASS_NAME_OPEN, cv, ""));
			insert.bindString(6, getBindValue(CLASS_NAME_SHOW, cv, ""));
			insert.bindString(7, getBindValue(PARAM_1_NAME, cv, ""));
			insert.bindString(8, getBindValue(PARAM_2_NAME, cv, ""));
			insert.bindString(9, getBindValue(PARAM_3_NAME, cv, ""));
			insert.bindString(10, getBindValue(PARAM_1_VALUE, cv, ""));
			insert.bindString(11, getBindValue(PARAM_2_VALUE, cv, ""));
			insert.bindString(12, getBindValue(PARAM_3_VALUE, cv, ""));
			insert.bindString(13, cv.getAsString(STATUS));
		}
	}

	/**
	 * Helper method to decide the value for each ? in the SQL statement.
	 *
	 * @param field the column to read from the content values
	 * @param cv the content values
	 * @param defaultValue the value used when the column is missing
	 * @return the value
	 */
	private static final String getBindValue(String field, ContentValues cv, String defaultValue) {
		// The default is used only when the key is absent or its value is null. An empty string
		// stored in cv is kept as it is.
		return cv.getAsString(field) != null ? cv.getAsString(field) : defaultValue;
	}

}
