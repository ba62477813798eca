/*
 * Handles the user config API response without storing it: the ApiLoader entry point forwards to
 * the Uri one, which always reports success. buildUri forms users/<id>/config under the Users API
 * URI, using the current session's user id.
 */
package com.privania.android.api.entities;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.privania.android.PrivaniaSession;
import com.privania.android.api.ApiLoader;
import com.privania.android.api.network.Request;
import com.privania.android.db.Tables;

public class UserConfig extends Base implements Tables.UserFollowParticipantsColumns, Request.PrivaniaAPIResponseHandler
{
	private static final String	PATH_CONFIG	= "config";

	private static UserConfig	sInstance;

	@Override
	public boolean handleResponse(JsonObject object, ApiLoader loader)
	{
		return handleResponse(object, loader.getRequest().getUri());
	}

	@Override
	public boolean handleResponse(JsonObject object, Uri uri)
	{
		// config responses are not stored.
		return true;
	}

	public static Uri buildUri()
	{
		// The id is read from the session at call time, so a URI built before the user changes
		// still points at the old user.
		final String userId = String.valueOf(PrivaniaSession.getInstance().getUserId());
		return Users.API_URI.buildUpon().appendPath(userId).appendPath(PATH_CONFIG).build();
	}

	public static UserConfig getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new UserConfig();
		}
		return sInstance;
	}
}
