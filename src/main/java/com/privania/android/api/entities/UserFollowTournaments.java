package com.privania.android.api.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privania.android.Application;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class UserFollowTournaments extends Base implements Tables.UserFollowTournamentsColumns,
        Request.PrivaniaAPIResponseHandler {

	public static final String CURSOR_DIR = "user_follow_tournaments";

	public static final String CURSOR_ITEM = "user_follow_tournament";

	public static final String TABLE_NAME = "user_follow_tournaments";

	/**
	 * @param uri
	 * A content Uri of the form users/{userId}/follow/tournaments.
	 * @return The userId string.
	 */
	public static String getUserId(final Uri uri) {
		// Path segment 0 is "users" and segment 1 the user id, so users/42/follow/tournaments
		// gives "42". A shorter path throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(1);
	}

	/**
	 * @param uri
	 * An API Uri, where the user id is the third path segment.
	 * @return The userId string.
	 */
	public static String getUserIdFromApi(final Uri uri) {
		// The API path carries one more leading segment than the content Uri, so the user id sits
		// at index 2 here, not 1.
		return uri.getPathSegments().get(2);
	}

	/**
	 * @return The Create {@value #TABLE_NAME} Table SQL statement.
	 */
	public static String getCreateTableSQL() {
		// UNIQUE (user_id, sp_tournament_id) with ON CONFLICT REPLACE makes a repeated insert for
		// the same pair replace the old row, so re-storing a response updates rows rather than
		// duplicating them.
		return "CREATE TABLE " + TABLE_NAME + " (" + " " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		        + "user_id" + " INTEGER, " + "sp_tournament_id" + " INTEGER, " + "status" + " INTEGER DEFAULT 0, "
		        + "sync" + " INTEGER DEFAULT 0, " + "ut" + " INTEGER DEFAULT 0, " + "UNIQUE (" + "user_id" + ", "
		        + "sp_tournament_id" + ") ON CONFLICT REPLACE" + " )";
	}

	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.privania."
	        + TABLE_NAME;

	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.privania."
	        + TABLE_NAME;

	public static final String TOURNAMENTS = "tournaments";

	public static final String API_RESPONSE_ROOT = TABLE_NAME;

	private static UserFollowTournaments sInstance = null;

	public interface UserFollowTournamentsQuery {
		/**
		 * The index constants below must match the order of this array; reordering one without the
		 * other reads the wrong cursor column.
		 */
		String[] PROJECTION = { "_id", "user_id", "sp_tournament_id", "status", "sync", "ut" };

		int _ID = 0;
		int USER_ID = 1;
		int TOURNAMENT_ID = 2;
		int STATUS = 3;
		int SYNC = 4;
		int UT = 5;
	}

	@Override
	public boolean handleResponse(JsonObject json, ApiLoader loader) {
		return handleResponse(json, loader.getRequest().getUri());
	}

	/**
	 * Stores the tournaments followed by the user of the API Uri in the content provider.
	 * @return true when the response contained at least one followed tournament.
	 */
	@Override
	public boolean handleResponse(JsonObject json, Uri uri) {
		boolean bulkInsertOk = false;
		ContentResolver resolver = Application.getPrivaniaContentResolver();
		// Throws if the response has no array under this key, so a reply without the root is not
		// treated as an empty follow list.
		JsonArray user_follow_tournaments = json.get(API_RESPONSE_ROOT).getAsJsonArray();
		// Integer.valueOf throws NumberFormatException when the segment is not a number.
		int userId = Integer.valueOf(getUserIdFromApi(uri));
		int len = user_follow_tournaments.size();
		ContentValues cv = null;
		JsonObject user_follow_tournament = null;
		/** Content Uri the followed tournaments of the user are inserted into */
		Uri _uri = Users.CONTENT_URI.buildUpon().appendPath(String.valueOf(userId)).appendPath(Users.FOLLOW)
		        .appendPath(TOURNAMENTS).build();
		for (int i = 0; i < len; i++) {
			user_follow_tournament = user_follow_tournaments.get(i).getAsJsonObject();
			cv = new ContentValues();
			cv.put("user_id", userId);
			cv.put("sp_tournament_id", user_follow_tournament.get("sp_tid").getAsInt());
			// getAsString throws on a JSON null or a missing key before the null check below can
			// apply.
			String status = user_follow_tournament.get("status").getAsString();
			// Only "follow" or "ok", in any case, count as following (1); every other status is
			// stored as 0.
			cv.put(
			    "status",
			    status != null
			            && (status.equalsIgnoreCase("follow") || status
			                    .equalsIgnoreCase("ok")) ? 1 : 0);
			// Rows from the server are stored as already synced (0).
			cv.put("sync", 0);
			cv.put("ut", user_follow_tournament.get("ut").getAsInt());
			// One insert per row rather than bulkInsert; the table's conflict rule replaces rows
			// already present for the same tournament.
			resolver.insert(_uri, cv);

		}
		// The null check is never reached as false, because the array was dereferenced above; an
		// empty array returns false after storing nothing.
		bulkInsertOk = (user_follow_tournaments != null && user_follow_tournaments.size() > 0);
		return bulkInsertOk;
	}

	/**
	 * @param userId
	 * The userId.
	 * @param bypassContentProvider
	 * When true, the API Uri is built instead of the content provider Uri.
	 * @return The Uri for the tournaments the user follows: users/{userId}/follow/tournaments below the API
	 * or the content provider base Uri.
	 */
	public static Uri buildUri(final String userId, final boolean bypassContentProvider) {
		return bypassContentProvider ? Users.API_URI.buildUpon().appendPath(userId)
		        .appendPath(Users.FOLLOW).appendPath(TOURNAMENTS).build() : Users.CONTENT_URI
		        .buildUpon().appendPath(userId).appendPath(Users.FOLLOW).appendPath(TOURNAMENTS)
		        .build();
	}

	/**
	 * Lazy and unsynchronized, so two threads calling at once can each create an instance.
	 */
	public static final UserFollowTournaments getInstance() {
		if (sInstance == null) {
			sInstance = new UserFollowTournaments();
		}
		return sInstance;
	}
}
