/*
 * Serves the app's SQLite tables to the rest of the app as an Android ContentProvider, with each
 * path under one authority mapped to a numeric code by a static UriMatcher. query asks
 * buildExpandedSelection for the tables, joins and fixed conditions of a code, which often join
 * the signed-in user's follow rows. update and delete ask buildSimpleSelection for one plain
 * table, while insert names its table inline. Each write calls notifyChange on the request URI and
 * often on related list URIs, so observers of derived views such as the main menu, followed events
 * and news reload. applyBatch runs a list of operations inside one database transaction, and call
 * routes the "executeRawSql" method to a news-only raw SQL path.
 */
package com.privania.android.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.privania.android.SessionManager;
import com.privania.android.database.tables.CacheContract;
import com.privania.android.database.tables.CardsContract;
import com.privania.android.database.tables.CategoriesContract;
import com.privania.android.database.tables.MainMenuContract;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.database.tables.NotificationsContract;
import com.privania.android.database.tables.PlayersContract;
import com.privania.android.database.tables.PopularContract;
import com.privania.android.database.tables.StandingsContract;
import com.privania.android.database.tables.TeamsContract;
import com.privania.android.database.tables.TopScorerTable;
import com.privania.android.database.tables.TournamentTable;
import com.privania.android.database.tables.UserTable;
import com.privania.android.b.a.events.CommentaryTable;
import com.privania.android.b.a.events.EventStatsTable;
import com.privania.android.b.a.events.IncidentTable;
import com.privania.android.b.a.events.LineupTable;
import com.privania.android.db.events.MatchEventsContract;
import com.privania.android.db.events.TodayEventsContract;
import com.privania.android.database.tables.user.UserFollowEventsTable;
import com.privania.android.database.tables.user.UserFollowTeamsTable;
import com.privania.android.database.tables.user.UserFollowTournamentsTable;
import com.privania.android.database.tables.user.UserNewsUris;

import java.util.ArrayList;

/**
 * Each operation handles only the match codes in its own switch, and every switch throws
 * UnsupportedOperationException for the rest instead of falling back, so a URI can be readable
 * here but not writable, or the reverse.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Built once when the class loads and shared by all calls. A URI that matches no pattern
     * yields UriMatcher.NO_MATCH (-1), which lands in the default branch of every switch.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Assigned in onCreate; each CRUD method gets its SQLiteDatabase from it on every call instead
     * of keeping a database field.
     */
    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is created here; returning true tells the framework the provider
        // started.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Maps a match code to a MIME type, using "dir" types for collections and "item" types for
     * single rows. Several codes share a type: users/#/news (100012) and the 400001 code, which
     * both "news" and "tournaments/#/news" match, all report the news dir type, and the user event
     * lists, events and previous_events all report the events dir type.
     */
    @Override
    public String getType(Uri uri) {

        String rUri;

        switch (uriMatcher.match(uri)) {

            case 100001:
                rUri = "vnd.android.cursor.dir/vnd.privania.users";
                break;
            case 100002:
                rUri = "vnd.android.cursor.item/vnd.privania.users";
                break;
            case 100010:
                rUri = "vnd.android.cursor.dir/vnd.privania.user_follow_tournaments";
                break;
            case 100011:
                rUri = "vnd.android.cursor.dir/vnd.privania.user_follow_teams";
                break;
            case 100012:
            case 400001:
                rUri = "vnd.android.cursor.dir/vnd.privania.news";
                break;
            case 100013:
            case 600001:
            case 600007:
                rUri = "vnd.android.cursor.dir/vnd.privania.events";
                break;
            case 100014:
                rUri = "vnd.android.cursor.dir/vnd.privania.events";
                break;
            case 110001:
            case 110002:
                rUri = "vnd.android.cursor.dir/vnd.privania.main_menu";
                break;
            case 120001:
                rUri = "vnd.android.cursor.dir/vnd.privania.notifications";
                break;
            case 120003:
                rUri = "vnd.android.cursor.dir/vnd.privania.popular";
                break;
            case 200001:
            case 200004:
                rUri = "vnd.android.cursor.dir/vnd.privania.tournaments";
                break;
            case 200003:
            case 200005:
            case 300001:
            case 300004:
                rUri = "vnd.android.cursor.dir/vnd.privania.teams";
                break;
            case 300002:
                rUri = "vnd.android.cursor.item/vnd.privania.teams";
                break;
            case 300003:
            case 700001:
                rUri = "vnd.android.cursor.dir/vnd.privania.players";
                break;
            case 400002:
                rUri = "vnd.android.cursor.item/vnd.privania.news";
                break;
            case 500001:
                rUri = "vnd.android.cursor.dir/vnd.privania.cache";
                break;
            case 500002:
                rUri = "vnd.android.cursor.item/vnd.privania.cache_item";
                break;
            case 600002:
                rUri = "vnd.android.cursor.item/vnd.privania.events";
                break;
            case 600003:
                rUri = "vnd.android.cursor.dir/vnd.privania.incidents";
                break;
            case 600004:
                rUri = "vnd.android.cursor.dir/vnd.privania.lineups";
                break;
            case 600005:
                rUri = "vnd.android.cursor.dir/vnd.privania.event_stats";
                break;
            case 600006:
                rUri = "vnd.android.cursor.dir/vnd.privania.today_events";
                break;
            case 600008:
                rUri = "vnd.android.cursor.dir/vnd.privania.commentaries";
                break;
            case 700002:
                rUri = "vnd.android.cursor.item/vnd.privania.players";
                break;
            case 800001:
                rUri = "vnd.android.cursor.dir/vnd.privania.topscorers";
                break;
            case 800002:
                rUri = "vnd.android.cursor.dir/vnd.privania.standings";
                break;
            case 800003:
                rUri = "vnd.android.cursor.dir/vnd.privania.cards";
                break;
            case 900001:
                rUri = "vnd.android.cursor.dir/vnd.privania.categories";
                break;
            // Every code registered in buildUriMatcher has a case above, so only unrecognised URIs
            // reach this branch.
            default:
                throw new UnsupportedOperationException("[getType] Unknown uri: " + uri);
        }

        return rUri;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // The constant comes first in the comparison, so a null method name goes to the base class
        // instead of throwing. The base ContentProvider.call returns null for names it does not
        // handle.
        if ("executeRawSql".equals(method)) {
            return executeRawSql(arg, extras);
        }

        return super.call(method, arg, extras);
    }

    // Runs the given SQL against the table addressed by the "uri" extra, with the "args" extra as bind arguments.
    public Bundle executeRawSql(String rawSQL, Bundle extras) {
        Log.i("PRIVANIA", "executeRawSQL; " + rawSQL);

        // extras must be non-null and hold a "uri" string. The URI only chooses the branch below
        // and decides which observers are notified; rawSQL itself is run as given.
        Uri uri = Uri.parse(extras.getString("uri"));
        Log.i("PRIVANIA", uri.toString());
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        DbQuery queryDelete = new DbQuery();

        // Only code 400001, which both "news" and "tournaments/#/news" match, is accepted. Any
        // other URI throws before any SQL is run.
        switch (match) {
            case 400001:
                // Used as the bind arguments for placeholders in rawSQL; getStringArray returns
                // null when the extra is absent.
                String[] args = extras.getStringArray("args");
                queryDelete.execute(db, rawSQL, args);

                // Once the statement has run, the general news URI and the current user's news URI
                // are both notified, so cursors on either list reload.
                Uri insertedUriUserNews = NewsContract.getNewsUri();
                getContext().getContentResolver().notifyChange(insertedUriUserNews, null);

                insertedUriUserNews = UserNewsUris.userScopedNewsUri(String.valueOf(SessionManager.getInstance().getUserId()));
                getContext().getContentResolver().notifyChange(insertedUriUserNews, null);

                break;
            default:
                throw new UnsupportedOperationException("[executeRawSql] Unknown uri: " + uri);
        }

        // Returns the same Bundle it was given; nothing about the statement's outcome is added to
        // it.
        return extras;
    }

    /**
     * The two menu codes run their own raw SQL and ignore projection, selection, selectionArgs and
     * sortOrder. Every other code adds the caller's selection and args to the query prepared for
     * its code.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        // Called before the switch, so a URI without a case in buildExpandedSelection throws here.
        // The menu codes get through only because they have an empty case there.
        DbQuery query = buildExpandedSelection(uri, match);

        switch (match) {
            case 110001: {
                // Side menu: followed tournaments and teams plus the fixed entries.
                String userId = String.valueOf(SessionManager.getInstance().getUserId());
                // _id values are offset by group so the UNION rows stay apart: a followed
                // tournament with t._id 5 becomes 10000005, followed teams use 30000000 + t._id,
                // and the fixed entries use constants. Rows sort by priority, then title: the
                // "privania" entries (priority 0) come first, then tournaments (1), "Find more
                // tournaments" (2), teams (3), "Find more teams" (4) and Settings, Rate us and
                // Feedback (5–7). userId is bound twice, once for each followed-list subquery, and
                // UNION drops any duplicate rows.
                cursor = query.rawQuery(db, "   SELECT (10000000 + t._id) AS '_id', 'tournament' AS 'link_type', t.sp_tid AS 'link_id', t.name AS 'link_title', t.image_32 AS 'link_icon', t.countryFK AS 'country', 1 AS 'priority'" +
                        "    FROM v3_user_follow_tournaments AS uft JOIN v3_tournaments AS t ON t.sp_tid=uft.sp_tid" +
                        "     WHERE uft.uid=? AND uft.following_status='1'" +

                        "  UNION SELECT (20000001) AS '_id', 'tournament' AS 'link_type', 0 AS 'link_id', 'Find more tournaments', '' AS 'link_icon', 0 AS 'country', 2 AS 'priority'" +

                        "   UNION SELECT (30000000 + t._id) AS '_id', 'team' AS 'link_type', t.pid AS 'link_id', t.p_name AS 'link_title', t.image_32 AS 'link_icon', t.countryFK AS 'country', 3 AS 'priority'" +
                        "   FROM v3_user_follow_teams AS uft JOIN v3_teams AS t ON t.pid=uft.pid" +
                        "   WHERE uft.uid=? AND  uft.following_status='1'" +

                        "   UNION SELECT (40000001) AS '_id', 'team' AS 'link_type', 0 AS 'link_id', 'Find more teams' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 4 AS 'priority'" +
                        "   UNION SELECT 50000001 AS '_id', 'other' AS 'link_type', 1 AS 'link_id', 'Settings' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 5 AS 'priority'" +
                        "   UNION SELECT 50000002 AS '_id', 'other' AS 'link_type', 2 AS 'link_id', 'Rate us' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 6 AS 'priority'" +
                        "   UNION SELECT 50000003 AS '_id', 'other' AS 'link_type', 3 AS 'link_id', 'Feedback' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 7 AS 'priority'" +
                        "   UNION SELECT 60000001 AS '_id', 'privania' AS 'link_type', 100 AS 'link_id', 'My Events' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 60000002 AS '_id', 'privania' AS 'link_type', 101 AS 'link_id', 'My News' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 60000004 AS '_id', 'privania' AS 'link_type', 103 AS 'link_id', 'My Taournaments' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 60000005 AS '_id', 'privania' AS 'link_type', 104 AS 'link_id', 'My Teams' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  ORDER BY  priority, link_title ASC", new String[]{userId, userId});
                // Ties the cursor to the request URI, so a notifyChange on that URI makes holders
                // of this cursor reload it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            // Unlike the main menu, this list does not depend on the user, because every row is a
            // constant. Sorting by priority, then link_id, puts the five priority-0 entries first
            // in link_id order 1001–1005, then the three "other" entries (priority 5) in order 1,
            // 2, 3. No arguments are bound, so null is passed.
            case 110002: {

                // Menu of a single event: fixed entries only.
                cursor = query.rawQuery(db, "       SELECT 10000001 AS '_id', 'prosporee' AS 'link_type', 1001 AS 'link_id', 'Standing position' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 10000002 AS '_id', 'prosporee' AS 'link_type', 1002 AS 'link_id', 'Team form' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 10000003 AS '_id', 'prosporee' AS 'link_type', 1003 AS 'link_id', 'Past games' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 10000004 AS '_id', 'prosporee' AS 'link_type', 1004 AS 'link_id', 'Players' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +
                        "  UNION SELECT 10000005 AS '_id', 'prosporee' AS 'link_type', 1005 AS 'link_id', 'Other' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 0 AS 'priority'" +

                        "  UNION SELECT 50000001 AS '_id', 'other' AS 'link_type', 1 AS 'link_id', 'Settings' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 5 AS 'priority'" +
                        "   UNION SELECT 50000002 AS '_id', 'other' AS 'link_type', 2 AS 'link_id', 'Rate us' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 5 AS 'priority'" +
                        "   UNION SELECT 50000003 AS '_id', 'other' AS 'link_type', 3 AS 'link_id', 'Feedback' AS 'link_title', '' AS 'link_icon', 0 AS 'country', 5 AS 'priority'" +

                        "   ORDER BY  priority, link_id, link_title ASC", null);

                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            }
            default:
                // The caller's selection is combined with any fixed conditions set in
                // buildExpandedSelection, such as e.del='0' for events. Columns named in
                // projection, selection or sortOrder may need the table aliases defined there (e,
                // tto, ufte and others) to avoid ambiguous-column errors on joined tables.
                cursor = query.where(selection, selectionArgs).query(db, projection, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }

        return cursor;
    }

    /**
     * Each accepted code writes one row into exactly one table with insertOrThrow, so a constraint
     * violation raises SQLException instead of returning -1. The returned URI is built from a key
     * column in values, not from the new row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        Uri rUri;

        // Read once per insert and used for the user-scoped notification URIs. For 100011 and
        // 100013 it also forms the returned URI, while 100001 and 100010 take "uid" from values
        // instead.
        String uid = String.valueOf(SessionManager.getInstance().getUserId());

        ContentResolver contentResolver = getContext().getContentResolver();

        switch (match) {
            case 100001: {
                db.insertOrThrow("v3_users", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = UserTable.getUserUri(values.getAsString("uid"));
                break;
            }
            // Following a tournament changes the main menu, the tournament list and which events
            // count as followed, so all of those observers are notified along with the request
            // URI.
            case 100010: {
                db.insertOrThrow("v3_user_follow_tournaments", null, values);
                contentResolver.notifyChange(uri, null);
                contentResolver.notifyChange(MainMenuContract.getMainMenuUri(), null);
                contentResolver.notifyChange(TournamentTable.getTournamentsUri(), null);
                contentResolver.notifyChange(UserFollowEventsTable.userEventsUri(uid), null);
                contentResolver.notifyChange(MatchEventsContract.eventsUri(), null);

                rUri = UserFollowTournamentsTable.userTournamentsUri(values.getAsString("uid"));
                break;
            }
            // Same notifications as a tournament follow, except for the tournament list.
            case 100011: {
                db.insertOrThrow("v3_user_follow_teams", null, values);
                contentResolver.notifyChange(uri, null);

                contentResolver.notifyChange(UserFollowEventsTable.userEventsUri(uid), null);
                contentResolver.notifyChange(MatchEventsContract.eventsUri(), null);
                contentResolver.notifyChange(MainMenuContract.getMainMenuUri(), null);

                rUri = UserFollowTeamsTable.userTeamsUri(uid);
                break;
            }
            // The events list and today's events both join v3_user_follow_events, so both are
            // notified when an event is followed.
            case 100013: {
                db.insertOrThrow("v3_user_follow_events", null, values);
                contentResolver.notifyChange(uri, null);
                contentResolver.notifyChange(MatchEventsContract.eventsUri(), null);
                contentResolver.notifyChange(TodayEventsContract.todayEventsUri(), null);

                rUri = UserFollowEventsTable.userEventsUri(uid);
                break;
            }
            // The request URI can be either "news" or "tournaments/#/news", since both match
            // 400001. The user's news URI is notified as well, because the user's feed is built
            // from v3_news.
            case 400001: {
                db.insertOrThrow("v3_news", null, values);

                Uri insertedUriUserNews = UserNewsUris.userScopedNewsUri(String.valueOf(SessionManager.getInstance().getUserId()));

                contentResolver.notifyChange(uri, null);
                contentResolver.notifyChange(insertedUriUserNews, null);

                rUri = NewsContract.getNewsUriById(values.getAsString("news_id"));
                break;
            }
            // Cache inserts call no notifyChange at all, so nothing observing the cache is told.
            case 500001: {
                db.insertOrThrow("v3_cache", null, values);
                rUri = CacheContract.getCacheUriById(values.getAsString("hash"));
                break;
            }
            // A new event can appear in the user's followed-events list, under its own item URI
            // (built from eid) and in the previous-events list, so each of these is notified.
            case 600001: {
                db.insertOrThrow("v3_events", null, values);
                contentResolver.notifyChange(uri, null);
                contentResolver.notifyChange(UserFollowEventsTable.userEventsUri(uid), null);
                contentResolver.notifyChange(MatchEventsContract.eventUriById(values.getAsString("eid")), null);
                contentResolver.notifyChange(MatchEventsContract.previousEventsUri(), null);
                rUri = MatchEventsContract.eventUriById(values.getAsString("eid"));
                break;
            }
            case 120001: {
                db.insertOrThrow("v3_notifications", null, values);
                contentResolver.notifyChange(uri, null);
                // values must hold a "gcm_id" that converts to Integer; otherwise getAsInteger
                // yields null and intValue() throws.
                rUri = NotificationsContract.getNotificationUriById(values.getAsInteger("gcm_id").intValue());
                break;
            }
            // Only popular teams cause a notification, and "team" is matched case-insensitively.
            // Other object kinds, such as tournaments, are inserted without any notifyChange, not
            // even on the request URI.
            case 120003: {
                db.insertOrThrow("v3_popular", null, values);

                String o = values.getAsString("object");

                if ("team".equalsIgnoreCase(o))
                    contentResolver.notifyChange(TeamsContract.getPopularTeamsUri(), null);

                // Like gcm_id above, "object_id" must convert to Integer, or intValue() throws.
                rUri = PopularContract.getPopularItemUri(
                        values.getAsString("object"),
                        values.getAsInteger("object_id").intValue()
                );
                break;
            }
            case 200001: {
                db.insertOrThrow("v3_tournaments", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = TournamentTable.getTournamentUri(values.getAsString("sp_tid"));
                break;
            }
            case 700001: {
                db.insertOrThrow("v3_players", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = PlayersContract.getPlayersUriById(values.getAsString("player_id"));
                break;
            }
            // A team–player link row returns the player's URI, not a URI for the link itself.
            case 300003: {
                db.insertOrThrow("v3_teams_players", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = PlayersContract.getPlayersUriById(values.getAsString("player_id"));
                break;
            }
            case 800001: {
                db.insertOrThrow("v3_topscorers", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = TopScorerTable.getTopScorersUriFor(values.getAsString("id"));
                break;
            }
            case 800002: {
                db.insertOrThrow("v3_standings", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = StandingsContract.getStandingsUriById(values.getAsString("id"));
                break;
            }
            case 800003: {
                db.insertOrThrow("v3_cardlist", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = CardsContract.getCardsUriById(values.getAsString("id"));
                break;
            }
            case 900001: {
                db.insertOrThrow("v3_categories", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = CategoriesContract.getCategoriesUriById(values.getAsString("object_id"));
                break;
            }
            case 600005: {
                db.insertOrThrow("v3_event_stats", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = EventStatsTable.getEventStatUri(values.getAsString("stat_id"));
                break;
            }
            case 600004: {
                db.insertOrThrow("v3_event_lineups", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = LineupTable.getLineupUri(values.getAsString("lineup_id"));
                break;
            }
            case 600003: {
                db.insertOrThrow("v3_event_incidents", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = IncidentTable.getIncidentUri(values.getAsString("incident_id"));
                break;
            }
            case 600008: {
                db.insertOrThrow("v3_event_commentaries", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = CommentaryTable.getCommentaryUri(values.getAsString("commentary_id"));
                break;
            }
            // The returned URI points to the team by pid, not to the tournament–team link row.
            case 200003: {
                db.insertOrThrow("v3_tournament_teams", null, values);
                contentResolver.notifyChange(uri, null);
                contentResolver.notifyChange(TeamsContract.getTournamentsTeamsUri(), null);
                rUri = TeamsContract.getTeamUriById(values.getAsString("pid"));
                break;
            }
            case 300001: {
                db.insertOrThrow("v3_teams", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = TeamsContract.getTeamUriById(values.getAsString("pid"));
                break;
            }
            // v3_events_today is a separate table from v3_events, so this insert notifies only the
            // request URI and not the main events list.
            case 600006: {
                db.insertOrThrow("v3_events_today", null, values);
                contentResolver.notifyChange(uri, null);
                rUri = TodayEventsContract.todayEventUri(values.getAsString("eid"));
                break;
            }

            // Codes with no case here, such as 100012, 100014, 200004, 300004 or 600007, can be
            // queried but not inserted into.
            default:
                throw new UnsupportedOperationException("[Insert] Unknown uri: " + uri);
        }

        return rUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);

        // Throws before the switch for codes that have no base table in buildSimpleSelection, such
        // as users, teams, teams/# and the menus, so those URIs cannot be updated.
        DbQuery dbQuery = buildSimpleSelection(uri);

        int updated;

        switch (match) {
            // The main menu filters follows on following_status='1', so an update here can change
            // its contents; the menu URI is therefore notified.
            case 100010: {
                updated = dbQuery.where(selection, selectionArgs).update(db, values);
                Uri insertedUriMainMenu = MainMenuContract.getMainMenuUri();
                getContext().getContentResolver().notifyChange(insertedUriMainMenu, null);
                break;
            }
            case 100011: {
                updated = dbQuery.where(selection, selectionArgs).update(db, values);
                Uri insertedUriMainMenu = MainMenuContract.getMainMenuUri();
                getContext().getContentResolver().notifyChange(insertedUriMainMenu, null);
                break;
            }
            // A news row shows up in the general news list and, through the follow joins, in the
            // user's feed, so both URIs are notified besides the item URI.
            case 400002: {
                Uri insertedUriUserNews = UserNewsUris.userScopedNewsUri(String.valueOf(SessionManager.getInstance().getUserId()));

                updated = dbQuery.where(selection, selectionArgs).update(db, values);

                getContext().getContentResolver().notifyChange(NewsContract.getNewsUri(), null);
                getContext().getContentResolver().notifyChange(insertedUriUserNews, null);
                break;
            }
            default:
                // Other codes update without any extra notifications beyond the request URI below.
                updated = dbQuery.where(selection, selectionArgs).update(db, values);
                break;
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    /**
     * Uses the same table mapping as update, so the same URIs are rejected. Only the request URI
     * is notified, not related lists, and the method returns the count reported by DbQuery.delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        DbQuery dbQuery = buildSimpleSelection(uri);

        int rowsDeleted = dbQuery.where(selection, selectionArgs).delete(db);

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Runs every operation inside one transaction opened on dbHelper's writable database. Each
     * operation's apply calls back into this provider's insert, update or delete. If any exception
     * escapes, setTransactionSuccessful is skipped, and endTransaction in the finally block then
     * rolls the transaction back.
     */
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // results[i] is filled before operation i+1 runs, and apply receives i as the number
            // of results available, so back-references can only point to earlier operations.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException err) {
            Log.e("PRIVANIA", "applyBatch error", err);
            throw err;

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Registers every path under the authority "com.privania.android". "#" matches one numeric
     * segment and "*" matches any single segment, so teams/popular gives 300004 and teams/12 gives
     * 300002. "news" and "tournaments/#/news" share code 400001, so every method in this class
     * handles them alike.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.privania.android";
        matcher.addURI(authority, "users", 100001);
        matcher.addURI(authority, "users/#", 100002);
        matcher.addURI(authority, "users/#/tournaments", 100010);
        matcher.addURI(authority, "users/#/teams", 100011);
        matcher.addURI(authority, "users/#/news", 100012);
        matcher.addURI(authority, "users/#/events", 100013);
        matcher.addURI(authority, "users/#/ufe", 100014);
        matcher.addURI(authority, "tournaments", 200001);
        matcher.addURI(authority, "tournaments/popular", 200004);
        matcher.addURI(authority, "tournaments/#/news", 400001);
        matcher.addURI(authority, "tournaments/#/teams", 200003);
        matcher.addURI(authority, "tournaments_teams", 200005);
        matcher.addURI(authority, "teams", 300001);
        matcher.addURI(authority, "teams/#", 300002);
        matcher.addURI(authority, "teams/#/players", 300003);
        matcher.addURI(authority, "teams/popular", 300004);

        matcher.addURI(authority, "news", 400001);
        matcher.addURI(authority, "news/#", 400002);

        matcher.addURI(authority, "cache", 500001);
        matcher.addURI(authority, "cache/*", 500002);

        matcher.addURI(authority, "events", 600001);
        matcher.addURI(authority, "events/#", 600002);
        matcher.addURI(authority, "incidents", 600003);
        matcher.addURI(authority, "lineups", 600004);
        matcher.addURI(authority, "event_stats", 600005);
        matcher.addURI(authority, "today_events", 600006);
        matcher.addURI(authority, "previous_events", 600007);
        matcher.addURI(authority, "commentaries", 600008);

        matcher.addURI(authority, "players", 700001);
        matcher.addURI(authority, "players/#", 700002);

        matcher.addURI(authority, "topscorers", 800001);
        matcher.addURI(authority, "standings", 800002);
        matcher.addURI(authority, "cards", 800003);
        matcher.addURI(authority, "categories", 900001);
        matcher.addURI(authority, "notifications", 120001);

        matcher.addURI(authority, "main_menu", 110001);
        matcher.addURI(authority, "pro_event_main_menu", 110002);
        matcher.addURI(authority, "popular", 120003);

        return matcher;
    }

    /**
     * Maps a code to one plain table, with no joins or aliases, for update and delete, since
     * SQLite cannot update or delete through a join. Item codes add the id taken from the path as
     * a bound condition: an events/# URI becomes v3_events with "eid=?" bound to the value
     * returned by MatchEventsContract.eventIdFromUri.
     */
    private DbQuery buildSimpleSelection(Uri uri) {
        DbQuery query = new DbQuery();

        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100010:
                query = query.table("v3_user_follow_tournaments");
                break;
            case 100011:
                query = query.table("v3_user_follow_teams");
                break;
            case 400001:
                query = query.table("v3_news");
                break;
            case 400002:
                String newsId = NewsContract.getIdFromUri(uri);
                query = query.table("v3_news")
                        .where("news_id=?", newsId);
                break;
            case 500001:
                query = query.table("v3_cache");
                break;
            case 500002:
                String hash = CacheContract.getHashFromUri(uri);
                query = query.table("v3_cache")
                        .where("hash=?", hash);
                break;
            case 200001:
                query = query.table("v3_tournaments");
                break;
            case 600001:
                query = query.table("v3_events");
                break;
            case 600002:
                String eid = MatchEventsContract.eventIdFromUri(uri);
                query = query.table("v3_events")
                        .where("eid=?", eid);
                break;
            case 600006:
                query = query.table("v3_events_today");
                break;
            case 300003:
                query = query.table("v3_teams_players");
                break;
            case 700001:
                query = query.table("v3_players");
                break;
            case 700002:
                String pid = PlayersContract.getIdFromUri(uri);
                query = query.table("v3_players")
                        .where("player_id=?", pid);
                break;
            case 800001:
                query = query.table("v3_topscorers");
                break;
            case 800002:
                query = query.table("v3_standings");
                break;
            case 800003:
                query = query.table("v3_cardlist");
                break;
            case 900001:
                query = query.table("v3_categories");
                break;
            case 600005:
                query = query.table("v3_event_stats");
                break;
            case 600004:
                query = query.table("v3_event_lineups");
                break;
            case 600003:
                query = query.table("v3_event_incidents");
                break;
            case 600008:
                query = query.table("v3_event_commentaries");
                break;
            case 120001:
                query = query.table("v3_notifications");
                break;
            case 200003:
                query = query.table("v3_tournament_teams");
                break;
            default:
                throw new UnsupportedOperationException("[buildSimpleSelection] Unknown uri: " + uri);
        }

        return query;
    }

    /**
     * Builds the FROM clause and fixed conditions that query uses. Most list codes LEFT JOIN the
     * current user's follow tables on uid, so each base row is kept and the follow columns are
     * NULL when the user has no follow row. The feeds for 100012 and 100013 then keep only rows
     * where a follow join matched. The uid is read on every call, so results match the user signed
     * in at query time.
     */
    private DbQuery buildExpandedSelection(Uri uri, int uriMatch) {
        DbQuery query = new DbQuery();

        // The numeric user id is placed directly into the ON clauses below, so each follow join
        // covers only this user's rows.
        String uid = String.valueOf(SessionManager.getInstance().getUserId());

        switch (uriMatch) {
            case 100010:
                query = query.table("v3_user_follow_tournaments AS ufto"
                        + " JOIN v3_tournaments AS tto"
                        + "  ON tto.sp_tid=ufto.sp_tid"
                );
                break;

            case 100011:
                query = query.table("v3_user_follow_teams AS ufte"
                        + " JOIN v3_teams AS te"
                        + "  ON te.pid=ufte.pid"
                );
                break;

            // A news row is kept when its tournament, or either team (pid1 or pid2), has an active
            // follow. For example, a news item with sp_tid 7 is kept if the user follows
            // tournament 7 with status '1', even when neither team is followed.
            case 100012:
                query = query.table("v3_news AS n LEFT JOIN v3_user_follow_tournaments AS uft ON uft.sp_tid=n.sp_tid"
                        + " AND uft.uid = "
                        + uid
                        + " AND uft.following_status='1'"

                        + " LEFT JOIN v3_user_follow_teams AS ufp1 ON ufp1.pid=n.pid1"
                        + " AND ufp1.uid = "
                        + uid
                        + " AND ufp1.following_status='1'"

                        + " LEFT JOIN v3_user_follow_teams AS ufp2 ON ufp2.pid=n.pid2"
                        + " AND ufp2.uid = "
                        + uid
                        + " AND ufp2.following_status='1'"
                );
                // The condition has no placeholders, so an empty argument array is passed.
                query = query.where("(uft.sp_tid IS NOT NULL OR ufp1.pid IS NOT NULL OR ufp2.pid IS NOT NULL)", new String[0]);
                break;

            // Keeps events with del '0' that the user follows directly, or through their
            // tournament or either team. Unlike the news feed, the status test sits in WHERE
            // rather than in the ON clauses, so a follow row with any other status fails the
            // filter. The tournament and team joins add display columns.
            case 100013:
                query = query.table("v3_events e "
                        + " LEFT JOIN v3_user_follow_tournaments ufto ON ufto.sp_tid = e.sp_tid "
                        + " AND ufto.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte1 ON ufte1.pid = e.pid_1 "
                        + " AND ufte1.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte2 ON ufte2.pid = e.pid_2 "
                        + " AND ufte2.uid = " + uid
                        + " LEFT JOIN v3_user_follow_events ufe ON ufe.eid = e.eid "
                        + " AND ufe.uid = " + uid
                        + " LEFT JOIN v3_tournaments tto on tto.sp_tid = e.sp_tid "
                        + " LEFT JOIN v3_teams t1 on t1.pid = e.pid_1 "
                        + " LEFT JOIN v3_teams t2 on t2.pid = e.pid_2")
                        .where("e.del=?", "0")
                        .where("ufto.following_status = '1' OR ufte1.following_status = '1' OR ufte2.following_status = '1' OR ufe.following_status = '1'",
                                new String[0]);
                break;

            // No uid condition is added here; limiting the rows to one user is left to the
            // caller's selection.
            case 100014:
                query = query.table("v3_user_follow_events AS ufe");
                break;

            // The menu codes get an empty query, because query runs its own SQL for them and never
            // uses this one.
            case 110001:
            case 110002:
                break;

            case 120001:
                query = query.table("v3_notifications");
                break;

            // Lists all tournaments with the user's follow row where one exists. The follow status
            // is not filtered, and the follow columns are NULL for tournaments the user has never
            // followed.
            case 200001:
                query = query.table("v3_tournaments AS tto LEFT JOIN v3_user_follow_tournaments  AS ufto ON tto.sp_tid=ufto.sp_tid AND ufto.uid=" + uid);
                break;

            // The tournament id in the path is not read here, so narrowing the list to one
            // tournament comes from the caller's selection.
            case 200003:
                query = query.table("v3_tournament_teams AS tt JOIN v3_teams AS te ON te.pid=tt.pid"
                        + " LEFT JOIN v3_user_follow_teams AS ufte ON ufte.pid=te.pid "
                        + " AND ufte.uid=" + uid
                );
                break;

            // The popular table is LEFT joined, so tournaments with no popular row are still
            // returned, with NULL po columns.
            case 200004:
                query = query.table("v3_tournaments AS tto"
                        + " LEFT JOIN v3_user_follow_tournaments AS ufto"
                        + " ON tto.sp_tid=ufto.sp_tid "
                        + " AND ufto.uid=" + uid
                        + " LEFT JOIN v3_popular AS po"
                        + " ON po.object='tournament'"
                        + " AND po.object_id = tto.sp_tid"
                );
                break;

            // The inner joins keep only tournaments that have linked teams, and only links whose
            // team exists in v3_teams; each row is one tournament–team pair.
            case 200005:
                query = query.table("v3_tournaments AS tto JOIN v3_tournament_teams tt ON tto.sp_tid = tt.sp_tid"
                        + " JOIN v3_teams AS te ON te.pid=tt.pid"
                        + " LEFT JOIN v3_user_follow_teams AS ufte ON ufte.pid=te.pid"
                        + " AND ufte.uid=" + uid
                );
                break;

            case 300001:
                query = query.table("v3_teams AS te LEFT JOIN v3_user_follow_teams  AS ufte ON ufte.pid=te.pid"
                        + " AND ufte.uid = " + uid
                );
                break;

            // The inner join drops link rows whose player is missing from v3_players.
            case 300003:
                query = query.table("v3_teams_players AS tpl JOIN v3_players AS pl ON tpl.player_id=pl.player_id");
                break;

            case 300004:
                query = query.table("v3_teams AS te LEFT JOIN v3_user_follow_teams AS ufte ON te.pid=ufte.pid"
                        + " AND ufte.uid=" + uid
                        + " LEFT JOIN v3_popular AS po ON po.object='team' AND po.object_id = te.pid"
                );
                break;

            // Shared by "news" and "tournaments/#/news"; only the alias n is set, with no fixed
            // condition.
            case 400001:
                query = query.table("v3_news AS n ");
                break;

            case 400002:
                String newsId = NewsContract.getIdFromUri(uri);
                query = query.table("v3_news AS n ").where("n.news_id=?", newsId);
                break;

            case 500001:
                query = query.table("v3_cache");
                break;

            case 500002:
                String hash = CacheContract.getHashFromUri(uri);
                query = query.table("v3_cache").where("hash=?", hash);
                break;

            // events and previous_events share the same joins and the del='0' filter, so any
            // difference between them must come from the caller's selection or sort order.
            case 600001:
            case 600007:
                query = query.table("v3_events AS e "
                        + " LEFT JOIN v3_tournaments AS tto ON tto.sp_tid=e.sp_tid "
                        + " LEFT JOIN v3_teams AS t1 ON t1.pid=e.pid_1 "
                        + " LEFT JOIN v3_teams AS t2 ON t2.pid=e.pid_2 "
                        + " LEFT JOIN v3_user_follow_tournaments ufto ON ufto.sp_tid = e.sp_tid AND ufto.uid = " + uid
                        + " LEFT JOIN v3_user_follow_events ufe ON ufe.eid = e.eid AND ufe.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte1 ON ufte1.pid = e.pid_1 AND ufte1.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte2 ON ufte2.pid = e.pid_2 AND ufte2.uid = " + uid);

                query = query.where("e.del=?", "0");
                break;

            // Uses the same joins as the event lists but filters by eid instead of del, so an
            // event marked deleted is still returned through its item URI.
            case 600002:
                String eid = MatchEventsContract.eventIdFromUri(uri);
                query = query.table("v3_events AS e "
                        + " LEFT JOIN v3_tournaments AS tto ON tto.sp_tid=e.sp_tid "
                        + " LEFT JOIN v3_teams AS t1 ON t1.pid=e.pid_1 "
                        + " LEFT JOIN v3_teams AS t2 ON t2.pid=e.pid_2 "
                        + " LEFT JOIN v3_user_follow_tournaments ufto ON ufto.sp_tid = e.sp_tid AND ufto.uid = " + uid
                        + " LEFT JOIN v3_user_follow_events ufe ON ufe.eid = e.eid AND ufe.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte1 ON ufte1.pid = e.pid_1 AND ufte1.uid = " + uid
                        + " LEFT JOIN v3_user_follow_teams ufte2 ON ufte2.pid = e.pid_2 AND ufte2.uid = " + uid);
                query = query.where("e.eid=?", eid);
                break;

            // Incidents must have a matching player (inner join) and del '0'; incidents whose
            // player_fk matches no player are dropped.
            case 600003:
                query = query.table("v3_event_incidents AS ei JOIN v3_players AS pl ON pl.player_id=ei.player_fk ");
                query = query.where("ei.del=?", "0");
                break;

            case 600004:
                query = query.table("v3_event_lineups AS el JOIN  v3_players AS pl ON pl.player_id=el.player_id");
                break;

            case 600005:
                query = query.table("v3_event_stats");
                break;

            // Only the event-follow join is added here, so today's rows carry no tournament or
            // team columns from other tables.
            case 600006:
                query = query.table("v3_events_today AS e"
                        + " LEFT JOIN v3_user_follow_events ufe"
                        + " ON ufe.eid=e.eid"
                        + " AND ufe.uid=" + uid);
                query = query.where("e.del=?", "0");
                break;

            case 600008:
                query = query.table("v3_event_commentaries");
                break;

            // The inner joins keep only scorers whose player and team rows both exist.
            case 800001:
                query = query.table("v3_topscorers AS ts JOIN  v3_players AS pl ON pl.player_id=ts.player_id"
                        + " JOIN v3_teams AS te ON "
                        + " te.pid=ts.pid");
                break;

            case 800002:
                query = query.table("v3_standings AS st JOIN v3_teams AS te ON te.pid=st.pid");
                break;

            case 800003:
                query = query.table("v3_cardlist AS cl JOIN  v3_players AS pl ON pl.player_id=cl.player_id"
                        + " JOIN  v3_teams AS te ON te.pid=cl.pid");
                break;

            case 900001:
                query = query.table("v3_categories");
                break;

            // Reached for users, users/#, popular, teams/#, players and players/#, so query on any
            // of those URIs throws.
            default:
                throw new UnsupportedOperationException("[buildExpandedSelection] Unknown uri: " + uri);
        }

        return query;
    }
}
