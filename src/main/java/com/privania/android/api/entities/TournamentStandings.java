/*
 * Turns a tournament-stage standings API response into one row per participant and bulk-inserts
 * them through the content resolver, and supplies the table DDL, insert SQL and statement binding
 * for the same columns. Each row carries the stage id plus normalized filter (all/home/away) and
 * last (all/6/3) codes taken from the response, so the unique key (tsid, pid, filter, last) keeps
 * each standings variant separate while a repeated row replaces the earlier one. getFilterString
 * and getLastString turn the stored codes back into the request parameter strings. PROJECTION
 * computes the goal difference as GD, which DEFAULT_SORT orders by.
 */
package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class TournamentStandings extends Base implements Tables.TournamentStandingscolumns, Request.PrivaniaAPIResponseHandler
{
	public static final String			TABLE_NAME			= "tournament_standings";

	public static final String			ROOT_STANDING_META	= "standing-meta";
	/**
	 * GD exists only as the alias computed in TournamentStandingsQuery.PROJECTION, so this sort
	 * works only with that projection.
	 */
	public static final String			DEFAULT_SORT		= "points DESC, GD DESC";

	public static final String			PARAM_FILTER		= "filter";
	/**
	 * Codes stored in the filter column; getFilter maps the response strings "home" and "away" to
	 * 1 and 2, and anything else to 0.
	 */
	public static final int				FILTER_ALL			= 0;
	public static final int				FILTER_HOME			= 1;
	public static final int				FILTER_AWAY			= 2;

	public static final String			PARAM_LAST			= "last";
	/**
	 * Codes stored in the last column; only 3 and 6 survive getLast, and every other value becomes
	 * 0.
	 */
	public static final int				LAST_ALL			= 0;
	public static final int				LAST_6				= 6;
	public static final int				LAST_3				= 3;

	public static final String			CONTENT_TYPE		= ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.privania.standings";
	public static final String			CONTENT_ITEM_TYPE	= ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.privania.standings";

	public static final String			PATH_STANDINGS		= "standings";
	public static final String			PATH_STANDING		= "standing";
	public static final String			PATH_METADATA		= "meta";

	public static final String			CURSOR_ITEM			= "standing";
	public static final String			CURSOR_DIR			= "standings";

	public static final String			COLUMN_PID			= PID, COLUMN_TSID = TSID, COLUMN_P_NAME = P_NAME, COLUMN_POINTS = POINTS,
			COLUMN_PLAYED = PLAYED, COLUMN_DRAWS = DRAWS, COLUMN_WINS = WINS, COLUMN_DEFEITS = DEFEITS, COLUMN_GOALS_FOR = GOALS_FOR,
			COLUMN_GOALS_AGAINST = GOALS_AGAINST, COLUMN_LAST = LAST, COLUMN_FILTER = FILTER;

	public static final Uri				CONTENT_URI			= BASE_CONTENT_URI.buildUpon().appendPath("tournaments").build();
	public static final Uri				API_URI				= BASE_API_URI.buildUpon().appendPath("tournaments").build();

	/**
	 * Each index is the position of its column in PROJECTION, so a new column must be added to
	 * both in the same order; GOALS_DIFF (13) reads the computed GD column.
	 */
	static public interface TournamentStandingsQuery
	{
		public int	_ID			= 0;
		public int	TSID		= 1;
		public int	FILTER		= 2;
		public int	LAST		= 3;
		public int	PID			= 4;
		public int	P_NAME		= 5;
		public int	PLAYED		= 6;
		public int	WINS		= 7;
		public int	DRAWS		= 8;
		public int	DEFEITS		= 9;
		public int	POINTS		= 10;
		public int	GOALS_FOR	= 11;
		public int	GOALS_AGAINST	= 12;
		public int GOALS_DIFF = 13;

		/**
		 * GD is computed per row, not stored: goals_for 30 and goals_against 12 give GD 18.
		 */
		public String[] PROJECTION = new String[] { BaseColumns._ID, COLUMN_TSID, COLUMN_FILTER, COLUMN_LAST, COLUMN_PID, COLUMN_P_NAME, COLUMN_PLAYED, COLUMN_WINS, COLUMN_DRAWS, COLUMN_DEFEITS, COLUMN_POINTS, COLUMN_GOALS_FOR, COLUMN_GOALS_AGAINST, "(goals_for - goals_against) AS GD" };
	}

	private static TournamentStandings	sInstance;

	/**
	 * Created on first call and reused by every later caller.
	 */
	public static TournamentStandings getInstance()
	{
		if (sInstance == null)
			sInstance = new TournamentStandings();
		return sInstance;
	}

	/**
	 * With tsId 42 this yields tournaments/42/standing under the API base when api is true, and
	 * under the content base otherwise.
	 */
	public static Uri buildUri(int tsId, boolean api)
	{
		final String _tsId = String.valueOf(tsId);
		return (api) ? API_URI.buildUpon().appendPath(_tsId).appendPath(PATH_STANDING).build() : CONTENT_URI.buildUpon().appendPath(_tsId).appendPath(PATH_STANDING).build();
	}

	/**
	 * Always builds an API URI, e.g. sp_tid 42 gives tournaments/42/standing/meta under the API
	 * base.
	 */
	public static Uri buildMetaDataUri(int sp_tid)
	{
		final String _sp_tid = String.valueOf(sp_tid);
		return API_URI.buildUpon().appendPath(_sp_tid).appendPath(PATH_STANDING).appendPath(PATH_METADATA).build();
	}

	/**
	 * Returns the second path segment, which is the stage id for paths of the form
	 * tournaments/42/standing; it throws IndexOutOfBoundsException when the path has fewer than
	 * two segments.
	 */
	public static String getTournamentStageId(Uri uri)
	{
		return uri.getPathSegments().get(1);
	}

	/**
	 * Expects tsid and standing.datas at the top level, and for each entry extra.pid plus a tr
	 * object with name and the numeric stats; Gson returns null for a missing key, so any absent
	 * field fails with a NullPointerException before anything is inserted.
	 */
	@Override
	public boolean handleResponse(JsonObject object, ApiLoader apiLoader)
	{
		final ContentResolver c = Application.getPrivaniaContentResolver();
		final int tsId = object.get("tsid").getAsInt();
		final JsonArray standings = object.get(PATH_STANDING).getAsJsonObject().get("datas").getAsJsonArray();

		// filter and last are optional; missing or unknown values fall back to FILTER_ALL and
		// LAST_ALL.
		final int filter = getFilter(object.get(PARAM_FILTER)), last = getLast(object.get(PARAM_LAST));

		// An empty datas array inserts nothing and makes the method return false.
		if (standings.size() > 0)
		{
			final ContentValues[] cvs = new ContentValues[standings.size()];

			for (int i = 0; i < standings.size(); i++)
			{
				final JsonObject standing = standings.get(i).getAsJsonObject();
				final ContentValues cv = new ContentValues();

				final JsonObject extra = standing.get("extra").getAsJsonObject();
				final JsonObject data = standing.get("tr").getAsJsonObject();

				// Tagging every row with the response's tsid, filter and last lets the home, away
				// and last-N tables of one stage sit side by side under the unique key.
				cv.put(COLUMN_TSID, tsId);
				cv.put(COLUMN_FILTER, filter);
				cv.put(COLUMN_LAST, last);
				cv.put(COLUMN_PID, extra.get("pid").getAsInt());
				cv.put(COLUMN_P_NAME, data.get("name").getAsString());
				cv.put(COLUMN_PLAYED, data.get("played").getAsInt());
				cv.put(COLUMN_WINS, data.get("wins").getAsInt());
				cv.put(COLUMN_DRAWS, data.get("draws").getAsInt());
				cv.put(COLUMN_DEFEITS, data.get("defeits").getAsInt());
				cv.put(COLUMN_POINTS, data.get("points").getAsInt());
				cv.put(COLUMN_GOALS_FOR, data.get("goalsfor").getAsInt());
				cv.put(COLUMN_GOALS_AGAINST, data.get("goalsagainst").getAsInt());

				cvs[i] = cv;
			}

			// All rows go in one bulkInsert call to the local standing URI for this stage.
			c.bulkInsert(buildUri(tsId, false), cvs);
		}
		// True only when at least one row was built and inserted.
		return (standings != null && standings.size() > 0);
	}

	@Override
	public boolean handleResponse(JsonObject object, Uri uri)
	{
		// This entry point stores nothing and always reports false.
		return false;
	}

	/**
	 * Case-insensitive: "Away" gives FILTER_AWAY (2). A null or JSON-null element, a value other
	 * than home or away, or an element that getAsString rejects all give FILTER_ALL (0).
	 */
	private final int getFilter(JsonElement element)
	{
		int ret = FILTER_ALL;
		if (element != null && !element.isJsonNull())
		{
			try
			{
				final String filter = element.getAsString();
				if (filter.equalsIgnoreCase("home"))
				{
					ret = FILTER_HOME;
				}
				else if (filter.equalsIgnoreCase("away"))
				{
					ret = FILTER_AWAY;
				}
			}
			catch (Exception e)
			{

			}
		}

		return ret;
	}

	/**
	 * Gson's getAsInt also parses numeric strings, so "6" gives 6. A value of 5 gives LAST_ALL
	 * (0), and a non-numeric string throws inside the try and also gives 0.
	 */
	private final int getLast(JsonElement element)
	{
		int ret = LAST_ALL;
		if (element != null && !element.isJsonNull())
		{
			try
			{
				final int last = element.getAsInt();
				if (last == LAST_6 || last == LAST_3)
				{
					ret = last;
				}
			}
			catch (Exception e)
			{

			}
		}
		return ret;
	}

	/**
	 * Reverse of getFilter: FILTER_ALL and unknown codes give null instead of a string.
	 */
	public final static String getFilterString(int filter)
	{
		String filterValue = null;
		if (filter == FILTER_HOME)
		{
			filterValue = "home";
		}
		else if (filter == FILTER_AWAY)
		{
			filterValue = "away";
		}

		return filterValue;
	}

	/**
	 * 3 gives "3", while 0 or any other code gives null.
	 */
	public final static String getLastString(int last)
	{
		String lastValue = null;
		if (last == LAST_6 || last == LAST_3)
		{
			lastValue = String.valueOf(last);
		}

		return lastValue;
	}

	public static String getCreateTableSQL()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append(COLUMN_TSID).append(" INTEGER NOT NULL, ");
		// The filter and last defaults are both 0, matching FILTER_ALL and LAST_ALL.
		sql.append(COLUMN_FILTER).append(" INTEGER DEFAULT ").append(FILTER_ALL).append(", ");
		sql.append(COLUMN_LAST).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_PID).append(" INTEGER NOT NULL, ");
		sql.append(COLUMN_P_NAME).append(" TEXT NOT NULL, ");
		sql.append(COLUMN_PLAYED).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_WINS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_DRAWS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_DEFEITS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_POINTS).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_GOALS_FOR).append(" INTEGER DEFAULT 0, ");
		sql.append(COLUMN_GOALS_AGAINST).append(" INTEGER DEFAULT 0, ");
		// On a conflict with an existing (tsid, pid, filter, last), SQLite deletes the old row and
		// inserts the new one, giving it a new _id.
		sql.append("UNIQUE (").append(COLUMN_TSID).append(" ASC, ").append(COLUMN_PID).append(" ASC, ").append(COLUMN_FILTER).append(" ASC, ").append(COLUMN_LAST);
		sql.append(" ASC) ON CONFLICT REPLACE ");
		sql.append(")");

		return sql.toString();
	}

	public static String getDropTableSQL()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);

		return sql.toString();
	}

	/**
	 * The column order here defines placeholders 1 to 12 that bindString fills, so the two methods
	 * must change together.
	 */
	public static String getSQLStatement()
	{
		final StringBuilder sql = new StringBuilder();

		sql.append("INSERT INTO ");
		sql.append(TABLE_NAME);
		sql.append("(");
		sql.append(COLUMN_TSID).append(", ");
		sql.append(COLUMN_FILTER).append(", ");
		sql.append(COLUMN_LAST).append(", ");
		sql.append(COLUMN_PID).append(", ");
		sql.append(COLUMN_P_NAME).append(", ");
		sql.append(COLUMN_PLAYED).append(", ");
		sql.append(COLUMN_WINS).append(", ");
		sql.append(COLUMN_DRAWS).append(", ");
		sql.append(COLUMN_DEFEITS).append(", ");
		sql.append(COLUMN_POINTS).append(", ");
		sql.append(COLUMN_GOALS_FOR).append(", ");
		sql.append(COLUMN_GOALS_AGAINST);
		sql.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");

		return sql.toString();
	}

	/**
	 * Binds every value as text, and SQLite's INTEGER affinity stores numeric text as integers. A
	 * missing name is bound as an empty string to satisfy NOT NULL; any other missing value makes
	 * bindString throw IllegalArgumentException.
	 */
	public static void bindString(final SQLiteStatement insert, final ContentValues cv)
	{
		insert.bindString(1, cv.getAsString(COLUMN_TSID));
		insert.bindString(2, cv.getAsString(COLUMN_FILTER));
		insert.bindString(3, cv.getAsString(COLUMN_LAST));
		insert.bindString(4, cv.getAsString(COLUMN_PID));
		insert.bindString(5, cv.getAsString(COLUMN_P_NAME) != null ? cv.getAsString(COLUMN_P_NAME) : "");
		insert.bindString(6, cv.getAsString(COLUMN_PLAYED));
		insert.bindString(7, cv.getAsString(COLUMN_WINS));
		insert.bindString(8, cv.getAsString(COLUMN_DRAWS));
		insert.bindString(9, cv.getAsString(COLUMN_DEFEITS));
		insert.bindString(10, cv.getAsString(COLUMN_POINTS));
		insert.bindString(11, cv.getAsString(COLUMN_GOALS_FOR));
		insert.bindString(12, cv.getAsString(COLUMN_GOALS_AGAINST));
	}

}
