/*
 * Defines the Uri constants, column projection and default sort used to read the participants a
 * user follows. Content and API Uris both branch from a users path. The projection mixes
 * participants columns with the follow status from user_follow_participants, so queries using it
 * need both tables joined.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.privania.android.db.Tables;

public class UserParticipants extends Participants implements Tables.UserFollowParticipantsColumns {

	public static final String TEAMS = "teams";

	public static final Uri CONTENT_URI;
	public static final Uri API_URI;
	static {
		CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Users.PATH_USERS).build();
		API_URI = BASE_API_URI.buildUpon().appendPath(Users.PATH_USERS).build();
	}

	/**
	 * Sorts by participant name case-insensitively, so "alpha" and "Beta" order as a, b.
	 */
	public static final String DEFAULT_SORT = "p_name COLLATE NOCASE ASC";

	/** {@link UserParticipants} projection */
	public interface UserParticipantsQuery {

		/**
		 * Columns carry their table prefix because both joined tables have overlapping names such
		 * as _id, and the follow status is exposed under the alias following.
		 */
		String[] PROJECTION = new String[] { "participants._id",
		        "participants.pid", "participants.p_name",
		        "participants.o_name",
		        "participants.s_name", "participants.c_name",
		        "participants.gender", "participants.country_code",
		        "participants.type", "participants.logo",
		        "participants.img_16", "participants.img_32",
		        "participants.img_70", "user_follow_participants.status AS following" };

	}

	/**
	 * For userId "42", both branches end in users/42/teams, differing only in the base Uri.
	 */
	public static Uri buildTeamsUri(String userId, boolean bypassContentProvider) {
		return bypassContentProvider ? API_URI.buildUpon().appendPath(userId).appendPath(TEAMS).build()
		        : CONTENT_URI.buildUpon().appendPath(userId).appendPath(TEAMS).build();
	}

	/**
	 * @param uri
	 * A Uri of the form users/{userId}/...
	 * @return String of the user id, taken from the second path segment.
	 */
	public static String getUserId(final Uri uri) {
		return uri.getPathSegments().get(1);
	}

}
