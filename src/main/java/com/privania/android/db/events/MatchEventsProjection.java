/*
 * Lists the columns selected when reading events, taking event fields from alias e and adding the
 * tournament image, names and images for both teams, a derived day key and following statuses. The
 * query using it must join tables under the aliases e, tto, t1, t2, ufto, ufte1, ufte2 and ufe.
 */
package com.privania.android.db.events;

public interface MatchEventsProjection {
    /**
     * sort_date formats start_ts as yyyymmdd in the device's local time zone, e.g. start_ts 86400
     * in a UTC zone gives "19700102", so events group by local calendar day. Team columns get
     * t1_/t2_ prefixes so the two joined team rows do not collide, while the ufto and ufe columns
     * keep the bare name following_status.
     */
    String[] eventProjection = {
            "e._id AS _id",
            "e.eid",
            "e.sp_tid",
            "e.tournamentFK",
            "e.tournament_name",
            "e.tournament_stageFK",
            "e.gender",
            "e.countryFK",
            "e.status_type",
            "e.status_descFK",
            "e.start_ts",
            "e.pid_1",
            "e.pid_1_score",
            "e.pid_2_score",
            "e.pid_2",
            "e.checkins_count",
            "e.likes_count",
            "e.ratings_avg",
            "e.analysis_count",
            "e.bet_1_avg",
            "e.bet_x_avg",
            "e.bet_2_avg",
            "e.bets_count",
            "e.prop_live",
            "e.prop_h1started_ts",
            "e.prop_h2started_ts",
            "e.prop_venue_name",
            "e.prop_refereeFK",
            "e.prop_referee_name",
            "e.prop_lineup_confirmed",
            "e.prop_round",
            "e.prop_spectators",
            "e.gcm_update_id",
            "e.e_ut",
            "e.pid_1_red",
            "e.pid_2_red",
            "e.prop_livestats",

            // TOURNAMENTS TABLE
            "tto.image_32 AS to_img_32",

            // TEAM 1
            "t1.p_name AS t1_p_name",
            "t1.o_name AS t1_o_name",
            "t1.s_name AS t1_s_name",
            "t1.image_16 AS t1_img_16",
            "t1.image_32 AS t1_img_32",
            "t1.image_70 AS t1_img_70",

            // TEAM 2
            "t2.p_name AS t2_p_name",
            "t2.o_name AS t2_o_name",
            "t2.s_name AS t2_s_name",
            "t2.image_16 AS t2_img_16",
            "t2.image_32 AS t2_img_32",
            "t2.image_70 AS t2_img_70",

            "strftime('%Y%m%d', datetime(start_ts, 'unixepoch','localtime')) AS sort_date",
            "ufto.following_status",
            "ufte1.following_status AS t1_ufte_following_status",
            "ufte2.following_status AS t2_ufte_following_status",
            "ufe.following_status",
    };
}
