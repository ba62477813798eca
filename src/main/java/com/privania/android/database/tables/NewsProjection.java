/*
 * Column list for news queries that alias the news table as n; positions mirror the table's column
 * order, and the marked indices such as eid 6, published 15 and sync 19 check that order.
 */
package com.privania.android.database.tables;

public interface NewsProjection {

    String[] PROJECTION = {
            // News
            "n._id", // 0
            "n.news_id",
            "n.domain",
            "n.url",
            "n.language",
            "n.sp_tid",
            "n.eid", // 6
            "n.pid1", // 7
            "n.pid2", // 8
            "n.image_url",
            "n.image_url_128",
            "n.image_url_96",
            "n.image_url_64",
            "n.headline1",
            "n.headline2",
            "n.published", // 15
            "n.leading",
            "n.status",
            "n.status_undo",
            "n.sync", // 19
    };
}
