/*
 * Holds the SQL join fragments and column-name constants shared by the database layer, as plain
 * strings that callers splice into queries. Join strings name tables directly and qualify each
 * column with its table, because several tables share column names such as eid, pid and name.
 * Fragments ending in "=" are incomplete: the caller must append a user id value before the SQL is
 * valid. Fragments starting with a space are meant to follow a base join that already names the
 * participants or events table. Interface fields are implicitly public static final, so an edit
 * here changes every query built from them.
 */
package com.privania.android.db;

public interface Tables {

    /**
     * Inner join, so only follow rows whose participant_id matches an existing participants row
     * appear. There is no user_id condition, so follows of every user come back unless the caller
     * adds a WHERE clause. The trailing space lets a clause be appended directly.
     */
    String USER_FOLLOW_PARTICIPANTS_JOIN_PARTICIPANTS = "user_follow_participants "
            + "JOIN participants ON participants."
            + ParticipantsColumns.PID + " = user_follow_participants."
            + UserFollowParticipantsColumns.PID + " ";

    /**
     * Every participant is kept, and the follow columns are null where the given user does not
     * follow that participant. The string stops at "user_id=", so the caller appends the id, for
     * example "...user_id=" + 7. Without it the statement does not parse.
     */
    String PARTICIPANTS_JOIN_USER_FOLLOW_PARTICIPANTS = "participants LEFT JOIN "
            + "user_follow_participants ON "
            + "participants." + ParticipantsColumns.PID
            + " =  user_follow_participants." + UserFollowParticipantsColumns.PID
            + " and user_follow_participants." + UserFollowParticipantsColumns.USER_ID + "=";

    /**
     * Starts from tournament_participants and inner-joins the participant on pid, written here as
     * a literal. A tournament entry with no participants row is therefore dropped, while one the
     * user does not follow is kept with null follow columns. The user id must be appended as for
     * PARTICIPANTS_JOIN_USER_FOLLOW_PARTICIPANTS.
     */
    String TOURNAMENT_PARTICIPANTS_JOIN_PARTICIPANTS = "tournament_participants"
            + " JOIN participants ON "
            + "participants." + ParticipantsColumns.PID
            + " = tournament_participants.pid"
            + " LEFT JOIN user_follow_participants ON "
            + "participants." + ParticipantsColumns.PID
            + " =  user_follow_participants." + UserFollowParticipantsColumns.PID
            + " and user_follow_participants." + UserFollowParticipantsColumns.USER_ID + "=";

    /**
     * A participant may match either side of the event, so an event whose pid1 and pid2 both exist
     * yields two rows, one per participant. If pid1 equals pid2 it yields one row, and if neither
     * exists it yields one row with null participant columns. Callers wanting one row per event
     * must group or merge these rows.
     */
    String EVENTS_JOIN_PARTICIPANTS = "events"
            + " LEFT JOIN participants"
            + " ON  ("
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID1
            + " OR "
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID2 + ") ";

    /**
     * Inner join: a user_events row with no matching events row is dropped. Both tables have a
     * column named eid, hence the table prefixes.
     */
    String USER_EVENTS_JOIN_EVENTS = "user_events JOIN "
            + "events ON "
            + "user_events." + UserEventsColumns.EVENT_ID
            + " = "
            + "events." + EventsColumns.EVENT_ID + " ";

    /**
     * Same two-rows-per-event behaviour as EVENTS_JOIN_PARTICIPANTS, but driven by user_events
     * with left joins, so a user_events row survives even when its event or both participants are
     * missing. There is no trailing space, so anything appended must start with one.
     */
    String USER_EVENTS_JOIN_PARTICIPANTS = "user_events"
            + " LEFT JOIN events"
            + " ON user_events." + UserEventsColumns.EVENT_ID
            + " = "
            + "events." + EventsColumns.EVENT_ID
            + " LEFT JOIN participants"
            + " ON  ("
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID1
            + " OR "
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID2 + ")";

    /**
     * Appended after a FROM clause that already contains participants, such as one of the
     * *_JOIN_PARTICIPANTS strings. The leading space separates it, and the caller still appends
     * the user id after "=".
     */
    String JOIN_USER_FOLLOW_PARTICIPANTS = " LEFT JOIN user_follow_participants"
            + " ON participants." + ParticipantsColumns.PID
            + " = user_follow_participants." + UserFollowParticipantsColumns.PID
            + " AND user_follow_participants." + UserFollowParticipantsColumns.USER_ID + "=";

    /**
     * Same shape as USER_EVENTS_JOIN_PARTICIPANTS but driven by tournament_events. Limiting the
     * rows to one tournament is left to the caller's WHERE clause on tid.
     */
    String TOURNAMENT_EVENTS_JOIN_PARTICIPANTS = "tournament_events"
            + " LEFT JOIN events"
            + " ON tournament_events." + TournamentEventsColumns.EVENT_ID + " = "
            + "events." + EventsColumns.EVENT_ID
            + " LEFT JOIN participants"
            + " ON  ("
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID1
            + " OR "
            + "participants." + ParticipantsColumns.PID + " = "
            + "events." + EventsColumns.PID2 + ")";

    /**
     * Links a category to the user's tournament-follow row through object_id = sp_tournament_id,
     * so object_id is read as a tournament id here. Categories whose object_id matches no followed
     * tournament just get null follow columns. The caller appends the user id.
     */
    String CATEGORIES_JOIN_UFT = "categories LEFT JOIN "
            + "user_follow_tournaments ON "
            + " user_follow_tournaments." + UserFollowTournamentsColumns.TOURNAMENT_ID
            + "=categories." + CategoriesColumns.OBJECT_ID
            + " AND "
            + " user_follow_tournaments." + UserFollowTournamentsColumns.USER_ID + "=";

    /**
     * The leading space lets it follow "FROM" directly. A category row repeats once per event
     * whose sp_tid equals its object_id, and appears once with null event columns when there are
     * none. The follow join then applies to each of those rows as in CATEGORIES_JOIN_UFT.
     */
    String CATEGORIES_JOIN_EVENTS_JOIN_UFT = " categories LEFT JOIN "
            + "events ON "
            + "events." + EventsColumns.SP_TID
            + "=categories." + CategoriesColumns.OBJECT_ID
            + " LEFT JOIN user_follow_tournaments ON "
            + "user_follow_tournaments." + UserFollowTournamentsColumns.TOURNAMENT_ID
            + "=categories." + CategoriesColumns.OBJECT_ID
            + " AND "
            + "user_follow_tournaments." + UserFollowTournamentsColumns.USER_ID + "=";

    /**
     * Appended after a join that contains events. The event id column is eid in events but
     * event_id in user_follow_events, so the two constants are not interchangeable.
     */
    String JOIN_USER_FOLLOW_EVENTS = " LEFT JOIN user_follow_events"
            + " ON events." + EventsColumns.EVENT_ID
            + " = user_follow_events." + UserFollowEventsColumns.EID
            + " AND user_follow_events." + UserFollowEventsColumns.USER_ID + "=";

    /**
     * Matches follows of the event's tournament, not of the event itself, via events.sp_tid. It
     * needs events in the preceding join and the user id appended after "=".
     */
    String JOIN_USER_FOLLOW_TOURNAMENTS = " LEFT JOIN user_follow_tournaments"
            + " ON events." + EventsColumns.SP_TID
            + " = user_follow_tournaments." + UserFollowTournamentsColumns.TOURNAMENT_ID
            + " AND user_follow_tournaments." + UserFollowTournamentsColumns.USER_ID + "=";

    interface CacheColumns {
        String EXPIRATION = "expiration";
        String RESOURCEID = "resource_id";
    }

    /**
     * This table uses uid, while the user_follow_* tables use user_id. Each interface's USER_ID
     * maps to a different string, so always use the constant of the table being queried.
     */
    interface UserEventsColumns {
        String USER_ID = "uid";
        String EVENT_ID = "eid";
    }

    interface UsersColumns {
        String USER_ID = "uid";
        String USER_NAME = "name";
    }

    /**
     * pid1 and pid2 are what the join strings match against participants.pid. sp_tid is matched
     * against user_follow_tournaments.sp_tournament_id and categories.object_id.
     */
    interface EventsColumns {
        String EVENT_ID = "eid";
        String START_TS = "start_ts";
        String EVENT_NAME = "name";
        String PID1 = "pid1";
        String PID2 = "pid2";
        String SP_TID = "sp_tid";
        String TOURNAMENT_NAME = "tournament_name";
        String COUNTRY_NAME = "country_name";
        String COUNTRY_ICON = "country_icon";
        String RES_P1_SCORE = "res_p1_score";
        String RES_P2_SCORE = "res_p2_score";
        String STATUS_TYPE = "status_type";
        String STATUS_DESCFK = "status_descFK";
        String STATUS_DETAIL = "status_detail";
        String P1_P_NAME = "p1_p_name";
        String P2_P_NAME = "p2_p_name";
        String P1_C_NAME = "p1_c_name";
        String P2_C_NAME = "p2_c_name";
        String P1_IMG_16 = "p1_img_16";
        String P1_IMG_32 = "p1_img_32";
        String P1_IMG_70 = "p1_img_70";
        String P1_LOGO = "p1_logo";
        String P2_IMG_16 = "p2_img_16";
        String P2_IMG_32 = "p2_img_32";
        String P2_IMG_70 = "p2_img_70";
        String P2_LOGO = "p2_logo";
        String VIDEOS = "videos";
        String E_FOLLOW = "e_follow";
        String T_FOLLOW = "t_follow";
        String P1_FOLLOW = "p1_follow";
        String P2_FOLLOW = "p2_follow";
        String PROP_LIVE = "prop_live";
        String TOURNAMENT_STAGEFK = "tournament_stageFK";
        String PROP_H1STARTED_TS = "prop_h1started_ts";
        String PROP_H2STARTED_TS = "prop_h2started_ts";
        String GCM_UPDATE_ID = "gcm_update_id";
    }

    interface ParticipantsColumns {
        String PID = "pid";
        String COUNTRY_CODE = "country_code";
        String C_NAME = "c_name";
        String O_NAME = "o_name";
        String GENDER = "gender";
        String P_NAME = "p_name";
        String S_NAME = "s_name";
        String TYPE = "type";
        String IMG_16 = "img_16";
        String IMG_32 = "img_32";
        String IMG_70 = "img_70";
        String LOGO = "logo";
    }

    interface SyncColumns {
        String UT = "ut";
        String DELETED = "del";
        String SYNC = "sync";
    }

    /**
     * The constant name and value differ: EID is the column event_id, not the eid used by events.
     */
    interface UserFollowEventsColumns {
        String EID = "event_id";
        String USER_ID = "user_id";
        String STATUS = "status";
    }

    /**
     * TOURNAMENT_ID is the column sp_tournament_id, compared with events.sp_tid and
     * categories.object_id in the joins above.
     */
    interface UserFollowTournamentsColumns {
        String TOURNAMENT_ID = "sp_tournament_id";
        String USER_ID = "user_id";
        String STATUS = "status";
    }

    /**
     * PID is the column participant_id, compared with participants.pid in the joins above.
     */
    interface UserFollowParticipantsColumns {
        String PID = "participant_id";
        String USER_ID = "user_id";
        String STATUS = "status";
    }

    /**
     * EVENT_ID shares the value eid with EventsColumns.EVENT_ID;
     * TOURNAMENT_EVENTS_JOIN_PARTICIPANTS joins on it.
     */
    interface TournamentEventsColumns {
        String EVENT_ID = "eid";
        String TOURNAMENT_ID = "tid";
    }

    interface TournamentStandingscolumns {
        String PID = "pid";
        String TSID = "tsid";
        String P_NAME = "p_name";
        String POINTS = "points";
        String PLAYED = "played";
        String DRAWS = "draws";
        String WINS = "wins";
        String DEFEITS = "defeits";
        String GOALS_FOR = "goals_for";
        String GOALS_AGAINST = "goals_against";
        String LAST = "last";
        String FILTER = "filter";
    }

    interface TopscorersColumns {
        String PID = "pid";
        String TSID = "tsid";
        String NAME = "name";
        String TEAM_FK = "team_fk";
        String SCORER_1 = "scorer_1";
        String RANK = "rank";
        String GOALS = "goals";
        String PENALTIES = "penalties";
        String MISSEDPENALTIES = "missedpenalties";
        String SP_TID = "sp_tid";
    }

    interface EventIncidentsColumns {
        String EVENT_ID = "eid";
        String INCIDENT_ID = "incident_id";
        String INCIDENT_TYPE_ID = "it_id";
        String INCIDENT_SUBTYPE = "it_subtype";
        String PLAYER_ID = "pid";
        String ELAPSED = "elapsed";
        String PLAYER_NAME = "p_name";
        String TEAM_NUMBER = "team_number";
    }

    interface EventVideosColumns {
        String EVENT_ID = "event_id";
        String VIDEO_ID = "video_id";
        String INCIDENT_ID = "incident_id";
        String STATUS = "status";
        String VIDEO_TITLE = "video_title";
        String VIDEO_SUBTITLE = "video_subtitle";
        String VIDEO_SOURCE_ID = "video_source_id";
        String VIDEO_SOURCE = "video_source";
        String VIDEO_SOURCE_IMG_BIG = "video_source_img_big";
        String VIDEO_SOURCE_IMG_SMALL = "video_source_img_small";
    }

    interface EventStatsColumns {
        String EVENT_ID = "event_id";
        String STAT_ID = "stat_id";
        String PID1_VALUE = "pid1_value";
        String PID2_VALUE = "pid2_value";
        String SORT_ORDER = "sort_order";
    }

    interface NewsColumns {
        String NEWS_ID = "news_id";
        String PID1 = "pid1";
        String PID2 = "pid2";
        String SP_TID = "sp_tid";
        String EID = "eid";
        String DOMAIN = "domain";
        String PUBLISHED = "published";
        String HEADLINE1 = "headline1";
        String HEADLINE2 = "headline2";
        String LANGUAGE = "language";
        String URL = "url";
        String STATUS = "status";
        String IMAGE_URL = "image_url";
        String IMAGE_URL_64 = "image_url_64";
        String IMAGE_URL_96 = "image_url_96";
        String IMAGE_URL_128 = "image_url_128";
        String LEADING = "leading";
    }

    interface EventLineupColumns {
        String EID = "eid";
        String LINEUP_TYPE_ID = "lineup_type_id";
        String T1_SHIRT_NUM = "t1_shirt_num";
        String T1_PID = "t1_pid";
        String T1_NAME = "t1_name";
        String T1_POS = "t1_pos";
        String T2_POS = "t2_pos";
        String T2_SHIRT_NUM = "t2_shirt_num";
        String T2_PID = "t2_pid";
        String T2_NAME = "t2_name";
    }

    /**
     * The categories list query keeps only rows whose VISIBLE column equals "1". OBJECT_ID is
     * joined against tournament ids in CATEGORIES_JOIN_UFT and CATEGORIES_JOIN_EVENTS_JOIN_UFT.
     */
    interface CategoriesColumns {
        String CAT_ID = "catid";
        String CAT_NAME = "cat_name";
        String COUNTRY = "country";
        String ICON = "icon";
        String OBJECT = "object";
        String OBJECT_ID = "object_id";
        String VISIBLE = "visible";
        String STATUS = "status";
        String PARENT_ID = "parent_id";
    }

    interface PrivaniaAlertsColumns {
        String STATUS = "status";
        String PRIORITY = "priority";
        String ALERT_TYPE = "alert_type";
        String CLASS_NAME_SHOW = "class_name_show";
        String CLASS_NAME_OPEN = "class_name_open";
        String PARAM_1_NAME = "param_1_name";
        String PARAM_1_VALUE = "param_1_value";
        String PARAM_2_NAME = "param_2_name";
        String PARAM_2_VALUE = "param_2_value";
        String PARAM_3_NAME = "param_3_name";
        String PARAM_3_VALUE = "param_3_value";
        String OPEN_NUM = "open_num";
        String OPEN_NUM_LAST = "open_num_last";
    }

    interface NotificationsColumns {
        String OBJECT_ID = "object_id";
        String OBJECT = "object";
        String UID = "uid";
        String TS = "ts";
        String EVENT_COUNT = "event_count";
        String VIDEO_COUNT = "video_count";
        String TITLE = "title";
        String TEXT = "text";
        String TARGET_ACTIVITY = "target_activity";
        String EXTRA_INT1 = "extra_int1";
    }
}
