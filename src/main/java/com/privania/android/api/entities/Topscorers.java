package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiException;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

/**
 * Database helper for Topscorers.
 *
 */
public abstract class Topscorers extends Base implements Tables.TopscorersColumns, Request.PrivaniaAPIResponseHandler {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.topscorers";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.topscorers";
	public static final String TABLE_NAME = "topscorers";
	public static final String CURSOR_ITEM = "topscorer";
	public static final String CURSOR_DIR = "topscorers";
	public static final String DEFAULT_SORT = "goals DESC";
	public static final String PATH_TOPSCORERS = "topscorers";

	/**
	 * Projection of the topscorers table and the index of each column in it
	 */
	public interface TopscorersQuery {

		String[] PROJECTION = {
			"_id", "name", "tsid", "sp_tid", "pid", "team_fk", "rank", "goals", "penalties", "scorer_1", "missedpenalties"
		};
		int _ID = 0;
		int NAME = 1;
		int TSID = 2;
		int SP_TID = 3;
		int PID = 4;
		int TEAM_FK = 5;
		int RANK = 6;
		int GOALS = 7;
		int PENALTIES = 8;
		int SCORER_1 = 9;
		int MISSEDPENALTIES = 10;
	}

	/**
	 * Defines the uri the topscorers of the response are inserted into.
	 *
	 * @param apiLoader
	 * @return the insert uri including any needed parameter (e.g. TournamentId)
	 */
	protected abstract Uri getUri(ApiLoader apiLoader);

	/**
	 * The apiUri flag chooses between the remote API URI and the local content URI.
	 */
	public abstract Uri buildUri(int tournamentId, boolean apiUri);

	/**
	 * Returns a string with SQL code for creating the table, to be used when
	 * creating the database
	 *
	 * @return SQL code
	 */
	public static String getCreateTableSQL() {
		StringBuilder sql = new StringBuilder();

		sql.append("CREATE TABLE ").append(TABLE_NAME);
		sql.append(" (");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
		sql.append("name").append(" TEXT, ");
		sql.append("tsid").append(" INTEGER, ");
		sql.append("sp_tid").append(" INTEGER, ");
		sql.append("pid").append(" INTEGER, ");
		sql.append("team_fk").append(" INTEGER, ");
		sql.append("rank").append(" INTEGER DEFAULT 0, ");
		sql.append("goals").append(" INTEGER DEFAULT 0, ");
		sql.append("penalties").append(" INTEGER DEFAULT 0, ");
		sql.append("scorer_1").append(" INTEGER DEFAULT 0, ");
		sql.append("missedpenalties").append(" INTEGER DEFAULT 0, ");
		// Because of ON CONFLICT REPLACE, a row with an existing tournament and player pair
		// replaces the old row. Reloading therefore refreshes the data rather than duplicating it.
		sql.append("UNIQUE (").append("sp_tid").append(", ").append("pid").append(") ON CONFLICT REPLACE");
		sql.append(" )");

		return sql.toString();
	}

	/**
	 * Handles the response. Every topscorer found in the response object
	 * is inserted as local data.
	 *
	 * @param response the handledResponse object of the PrivaniaAPIResponse object
	 * @param loader the ApiLoader object
	 * @return true if the response contained any topscorers
	 */
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader loader) {
		// A missing or JSON null list counts as no data, and nothing is written.
		if (response.get("topscorers") == null || response.get("topscorers").isJsonNull())
			return false;

		// a plain boolean false in place of the list means there is no list
		try {
			// getAsBoolean on an array throws one of the exceptions caught below. Those exceptions
			// are swallowed, so an array falls through to the insert loop.
			boolean stats = response.get("topscorers").getAsBoolean();
			// The ApiException is not caught here. A literal false therefore propagates to the
			// caller instead of returning false.
			if (!stats)
				throw new ApiException("Nincs topscorers lista", false);
		} catch (ClassCastException e) {
		} catch (java.lang.IllegalStateException e) {
		} catch (java.lang.UnsupportedOperationException e) {
		}

		ContentResolver c = Application.getPrivaniaContentResolver();
		JsonArray topscorers = response.get("topscorers").getAsJsonArray();
		ContentValues cv;

		for (int i = 0; i < topscorers.size(); i++) {
			JsonObject topscorer = topscorers.get(i).getAsJsonObject();
			cv = new ContentValues();
			cv.put("name", topscorer.get("name").getAsString());
			cv.put("tsid", topscorer.get("tsid").getAsInt());
			cv.put("sp_tid", topscorer.get("sp_tid").getAsInt());
			cv.put("pid", topscorer.get("pid").getAsInt());
			cv.put("team_fk", topscorer.get("team_fk").getAsInt());
			cv.put("rank", topscorer.get("rank").getAsInt());
			cv.put("goals", topscorer.get("goals").getAsInt());
			cv.put("penalties", topscorer.get("penalties").getAsInt());
			// The JSON key "1stscorer" maps to the column scorer_1.
			cv.put("scorer_1", topscorer.get("1stscorer").getAsInt());
			cv.put("missedpenalties", topscorer.get("missedpenalties").getAsInt());
			// Inserts are done one row at a time. Any missing field in an entry throws before its
			// row is inserted, and entries already inserted stay in the table.
			c.insert(this.getUri(loader), cv);
		}
		return topscorers != null && topscorers.size() > 0;
	}

	@Override
	public boolean handleResponse(JsonObject handledResponse, Uri uri) {
		return false;
	}

}
