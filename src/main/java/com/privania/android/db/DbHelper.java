/*
 * Builds the whole schema in one pass when the database file does not exist yet, because
 * SQLiteOpenHelper calls onCreate once for a new file. Each table's class supplies its own CREATE
 * statement. With the version fixed at 1, an installed database keeps the schema it was first
 * created with.
 */
package com.privania.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privania.android.b.a.events.CommentaryTable;
import com.privania.android.b.a.events.EventStatsTable;
import com.privania.android.b.a.events.IncidentTable;
import com.privania.android.b.a.events.LineupTable;
import com.privania.android.database.tables.CacheContract;
import com.privania.android.database.tables.CardsContract;
import com.privania.android.database.tables.CategoriesContract;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.database.tables.PlayersContract;
import com.privania.android.database.tables.PopularContract;
import com.privania.android.database.tables.StandingsContract;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.UserTable;
import com.privania.android.database.tables.tournament.TournamentTeamsTable;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.TodayEventsContract;
import com.privania.android.db.sports.TeamPlayersContract;

/** Opens the database of the v3_ tables that {@link DatabaseProvider} serves. */
public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Changing the file name starts a new, empty database and leaves the old file on disk.
	 */
	private static final String DATABASE_NAME = "privania_v3.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on existing
	 * installs. A table newly added to the array below would appear there only if onUpgrade
	 * creates it.
	 */
	private static final int DATABASE_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table the provider serves needs its statement in this array. A table left out has
		// no storage in a database created at this version, since onCreate never runs again for
		// that file.
		String[] tables = {UserTable.getCreateTableStatement(), UserFollowTournamentsTable.createTableSql(),
				UserFollowTeamsTable.createTableSql(), UserFollowEventsTable.createTableSql(),
				TournamentTable.getCreateTableStatement(), TournamentTeamsTable.createTableSql(),
				TeamsContract.getCreateTableStatement(), TeamPlayersContract.createTeamPlayersTableSql(),
				PlayersContract.getCreateTableStatement(), NewsContract.getCreateTableStatement(),
				CacheContract.getCreateTableStatement(), MatchEventsContract.createTableSql(),
				TodayEventsContract.createTodayTableSql(), IncidentTable.createTableSql(),
				LineupTable.createTableSql(), EventStatsTable.createTableSql(), CommentaryTable.createTableSql(),
				TopScorerTable.getCreateTableStatement(), StandingsContract.getCreateTableStatement(),
				CardsContract.getCreateTableStatement(), CategoriesContract.getCreateTableStatement(),
				NotificationsContract.getCreateTableStatement(), PopularContract.getCreateTableStatement()};
		// SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, none of
		// the tables are kept and creation is tried again on the next open.
		for (String sql : tables) {
			db.execSQL(sql);
		}
	}

	/**
	 * Because this is empty, a version bump would leave every existing table exactly as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the first; there is nothing to upgrade from yet.
	}
}
