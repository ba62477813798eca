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

/**
 * Privania categories entity
 * 
 * Represents both categories and tournaments and handles them
 * from the same place on the client.
 * 
 */
public class Categories extends Base
	implements Tables.CategoriesColumns, Request.PrivaniaAPIResponseHandler {
	
	/** Default sort order. */
    public static final String DEFAULT_SORT = CAT_NAME + " COLLATE NOCASE ASC";
    
    /** Sort order when querying for tournaments only */
    public static final String TOURNAMENT_SORT = "tournament_name COLLATE NOCASE ASC";
	
	/** Plural cursor mime type string for Categories provider. */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.privania.categories";

	/** Singular cursor mime type string for Categories provider. */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.privania.categories";
	
	/** Content provider path for categories */
	public static final String PATH_CATEGORIES = "categories";
	
	/** Content provider path for countries */
	public static final String PATH_COUNTRIES = "countries";
	
	/** Content provider URI */
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIES).build();
	
	/** API URI */
	public static final Uri API_URI = BASE_API_URI.buildUpon().appendPath(PATH_CATEGORIES).build();
	
	/** Cursor type for provider */
	public static final String CURSOR_DIR = "categories";

	/** Cursor type for provider */
	public static final String CURSOR_ITEM = "category";
	
	/** Table name in the SQLite DB */
	public static final String TABLE_NAME = "categories";
	public static final String CATID = CAT_ID;
	
	/**
	 * Categories entity projection map used when querying the content provider.
	 * 
	 * Maps the local properties to the API response fields.
	 */
	public interface CategoriesQuery {
		/**
		 * Each index in this interface must match the position of its column in PROJECTION;
		 * reordering one without the other reads the wrong column.
		 */
		String[] PROJECTION = {
				Categories._ID,
				Categories.CATID,
				Categories.PARENT_ID,
				Categories.CAT_NAME,
				Categories.COUNTRY,
				Categories.OBJECT,
				Categories.OBJECT_ID,
				Categories.ICON,
				Categories.VISIBLE,
				Categories.UT
		};

		int _ID = 0;
		int CAT_ID = 1;
		int PARENT_ID = 2;
		int CAT_NAME = 3;
		int COUNTRY = 4;
		int OBJECT = 5;
		int OBJECT_ID = 6;
		int ICON = 7;
		int VISIBLE = 8;
		int UT = 9;

	}
	
	/**
	 * Separate query used to load only tournaments
	 * 
	 * The category entity has the same properties as a country so the
	 * categories table is queried for this purpose.
	 */
	public interface CategoryTournamentsQuery {
		/**
		 * Tournament rows are category rows renamed through aliases; the status CASE needs
		 * user_follow_tournaments joined into the query and turns any value other than 1,
		 * including no match, into 0.
		 */
		String[] PROJECTION = {
			TABLE_NAME+"."+Categories._ID + " AS _id",
			CAT_NAME + " AS tournament_name",
			OBJECT_ID + " AS sp_tid",
			"CASE WHEN user_follow_tournaments.status == 1 THEN 1 ELSE 0 END AS status",
			ICON
		};
		
		/**
		 * Indexes follow the alias order of PROJECTION above; COUNTRY_ICON reads the ICON column.
		 */
		int _ID = 0;
		int TOURNAMENT_NAME = 1;
		int SP_TID = 2;
		int USER_FOLLOW_TOURNAMENT = 3;
		int COUNTRY_ICON = 4;
	}

	/**
	 * Builds a category URI from the category ID 
	 * 
	 * @param catId
	 * 
	 * @return URI
	 */
	public static Uri buildCategoryUri(int catId) {
		return buildCategoryUri(catId, false);
	}
	
	/**
	 * Builds a category URI either for the SQL provider or for the API
	 * 
	 * @param catId
	 * @param apiUri	Whether to create an API URI
	 * 
	 * @return URI
	 */
	public static Uri buildCategoryUri(int catId, boolean apiUri) {
		return !apiUri ? 
			CONTENT_URI.buildUpon().appendPath(String.valueOf(catId)).build() :
			API_URI.buildUpon().appendPath(String.valueOf(catId)).build();
	}
	
	/**
	 * Retrieves the category ID from the given content provider URI
	 * 
	 * @param uri
	 * 
	 * @return the category ID
	 */
	public static String getCategoryId(Uri uri) {
		// Segment 0 is "categories", so segment 1 is the ID; the result is a string and is not
		// checked to be numeric.
		return uri.getPathSegments().get(1);
	}
	
	/**
	 * Build tournaments URI identified by country category ID
	 * 
	 * @param catId category ID
	 * 
	 * @return the tournaments URI
	 */
	public static Uri buildTournamentsCategoryUri(int catId) {
		return CONTENT_URI.buildUpon()
				.appendPath(String.valueOf(catId))
				.appendPath("tournaments").build();
	}
	
	/**
	 * Lazily created without synchronization, so two threads calling getInstance at once could
	 * each build an instance.
	 */
	private static Categories sInstance;
	
	/** This is a singleton class */
	public static Categories getInstance() {
		if (sInstance == null) {
			sInstance = new Categories();
		}
		return sInstance;
	}
	
	/**
	 * Saves the data loaded from the API and stores it into the SQLite DB
	 * using the categories content provider
	 * 
	 * @param response the whole JSON API response
	 * @param apiLoader the API endpoint that downloaded/processed the data (NOT IN USE)
	 * 
	 * @return whether any categories were received
	 */
	@Override
	public boolean handleResponse(JsonObject response, ApiLoader apiLoader) {
		ContentResolver c = Application.getPrivaniaContentResolver();
		// A response without a "categories" member fails here with a NullPointerException before
		// anything is stored.
		JsonArray categories = response.get("categories").getAsJsonArray();
		for(int i=0; i<categories.size(); i++) {
			JsonObject category = categories.get(i).getAsJsonObject();
			ContentValues cv = new ContentValues();
			// CATID, PARENT_ID, CAT_NAME, OBJECT, OBJECT_ID and VISIBLE must be present in every
			// item; only COUNTRY and ICON may be JSON null.
			cv.put(Categories.CATID, Integer.valueOf(category.get(Categories.CATID).getAsInt()));
			cv.put(Categories.PARENT_ID, category.get(Categories.PARENT_ID).getAsInt());
			cv.put(Categories.CAT_NAME, category.get(Categories.CAT_NAME).getAsString());
			cv.put(Categories.COUNTRY, category.get(Categories.COUNTRY).isJsonNull() ? 
					null : 
					category.get(Categories.COUNTRY).getAsString());
			cv.put(Categories.OBJECT, category.get(Categories.OBJECT).getAsString());
			cv.put(Categories.OBJECT_ID, category.get(Categories.OBJECT_ID).getAsString());
			cv.put(Categories.ICON, category.get(Categories.ICON).isJsonNull() ? 
					null :
					category.get(Categories.ICON).getAsString());
			cv.put(Categories.VISIBLE, category.get(Categories.VISIBLE).getAsString());
			
			/* set user team field to false */
			cv.put(Categories.UT, 0);
			// CATID is unique with ON CONFLICT REPLACE, so an existing category is replaced, and a
			// replace resets UT to 0.
			c.insert(Categories.CONTENT_URI, cv);
		}
		
		// The null check never decides anything, since categories was already dereferenced; an
		// empty array returns false.
		return categories != null && categories.size() > 0;
	}

	/**
	 * Only implemented in order to complete the interface (NOT IN USE)
	 */
	@Override
	public boolean handleResponse(JsonObject response, Uri uri) {
		return false;
	}
	
	public static String getCreateTableSQL() {
		return "CREATE TABLE "+TABLE_NAME+" ( " + 
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					CATID+" INTEGER, " + 
					PARENT_ID+" INTEGER, " +
					CAT_NAME+" TEXT, " + 
					COUNTRY+" TEXT, " + 
					OBJECT+" TEXT, " + 
					OBJECT_ID+" TEXT, " + 
					ICON+" TEXT, " + 
					VISIBLE+" TEXT, " +
					UT+" INTEGER DEFAULT 0, " + 
					"UNIQUE ("+CATID+" ASC) ON CONFLICT REPLACE " + 
				")"; 
	}
}
