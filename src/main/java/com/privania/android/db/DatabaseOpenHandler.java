/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper, taking each table's DDL
 * from the entity classes. onCreate builds all tables for a fresh install, while onUpgrade applies
 * cumulative steps keyed on the old version. createDatabase forces an open so that one of these
 * runs. isDatabaseExists checks for the file at a fixed path without opening it.
 */
package com.privania.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privania.android.api.entities.Cache;
import com.privania.android.api.entities.Categories;
import com.privania.android.api.entities.EventIncidents;
import com.privania.android.api.entities.EventLineup;
import com.privania.android.api.entities.EventStats;
import com.privania.android.api.entities.EventVideos;
import com.privania.android.api.entities.Events;
import com.privania.android.api.entities.News;
import com.privania.android.api.entities.Notifications;
import com.privania.android.api.entities.Participants;
import com.privania.android.api.entities.PrivaniaAlerts;
import com.privania.android.api.entities.Topscorers;
import com.privania.android.api.entities.TournamentEvents;
import com.privania.android.api.entities.TournamentParticipants;
import com.privania.android.api.entities.TournamentStandings;
import com.privania.android.api.entities.UserEvents;
import com.privania.android.api.entities.UserFollowEvents;
import com.privania.android.api.entities.UserFollowParticipants;
import com.privania.android.api.entities.UserFollowTournaments;

import java.io.File;

/**
 * 
 * Handles Database Creation and Upgrades.
 * 
 * */
public class DatabaseOpenHandler extends SQLiteOpenHelper {

	public static final String DATABASE_PATH = "/data/data/com.privania.android/databases/";
	public static final String DATABASE_NAME = "privania.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
	 * next open. Each new table needs a matching oldVersion block there.
	 */
	private static final int DATABASE_VERSION = 7;

	public DatabaseOpenHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opening a writable database runs onCreate or onUpgrade as needed, and the handle is closed
	 * at once because only that side effect is wanted. Locking on this instance serializes
	 * concurrent calls to this method.
	 */
	public final void createDatabase() {
		synchronized (this) {
			getWritableDatabase().close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Any failure while creating a table is rethrown, so the creation is rolled back and the
		// database is not marked as created.
		try {
			db.execSQL(Cache.getCreateTableSQL());
			db.execSQL(Categories.getCreateTableSQL());
			db.execSQL(EventIncidents.getCreateTableSQL());
			db.execSQL(EventLineup.getCreateTableSQL());
			db.execSQL(EventVideos.getCreateTableSQL());
			db.execSQL(EventStats.getCreateTableSQL());
			db.execSQL(Events.getCreateTableSQL());
			db.execSQL(Notifications.getCreateTableSQL());
			db.execSQL(Participants.getCreateTableSQL());
			db.execSQL(TournamentEvents.getCreateTableSQL());
			db.execSQL(TournamentParticipants.getCreateTableSQL());
			db.execSQL(TournamentStandings.getCreateTableSQL());
			db.execSQL(Topscorers.getCreateTableSQL());
			db.execSQL(UserEvents.getCreateTableSQL());
			db.execSQL(UserFollowEvents.getCreateTableSQL());
			db.execSQL(UserFollowParticipants.getCreateTableSQL());
			db.execSQL(UserFollowTournaments.getCreateTableSQL());
			db.execSQL(PrivaniaAlerts.getCreateTableSQL());
			db.execSQL(News.getCreateTableSQL());

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The steps are not exclusive: a version 3 database runs all four blocks in order, while a
		// version 5 database runs only the last two.
		if (oldVersion < 4) {
			db.execSQL(EventStats.getCreateTableSQL());
			db.execSQL(Topscorers.getCreateTableSQL());
		}

		if (oldVersion < 5) {
			// recreate the standings table
			db.execSQL(TournamentStandings.getDropTableSQL());
			db.execSQL(TournamentStandings.getCreateTableSQL());
		}

		if (oldVersion < 6) {
			db.execSQL(PrivaniaAlerts.getCreateTableSQL());
		}

		if (oldVersion < 7) {
			db.execSQL(News.getCreateTableSQL());
		}
	}

	public static final boolean isDatabaseExists() {

		// Checks the fixed path only, so it reports false if the database lives elsewhere, and it
		// never opens or creates the database.
		File databseFile = new File(DATABASE_PATH + DATABASE_NAME);
		return databseFile.exists();
	}

}
