/*
 * Binds commentary rows: the text comes from column 5 and a minute mark is built from the elapsed
 * minutes in column 6 and added time in column 7.
 */
package com.privania.android.commentary;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.adapters.BaseCursorAdapter;

public class CommentaryView extends BaseCursorAdapter {

    public CommentaryView(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    @Override
    protected void initViews(View item) {
        item.setTag(R.id.commentary_elapsed, item.findViewById(R.id.commentary_elapsed));
        item.setTag(R.id.commentary_text, item.findViewById(R.id.commentary_text));
    }

    @Override
    public void bindItem(View view, Context context, Cursor cursor) {
        final TextView commentaryText = (TextView) view.getTag(R.id.commentary_text);
        final TextView commentaryElapsed = (TextView) view.getTag(R.id.commentary_elapsed);

        commentaryText.setText(cursor.getString(5));
        final int elapsed = cursor.getInt(6);
        final int additionalTime = cursor.getInt(7);

        // Elapsed 45 with additional 2 gives "45 + 2'", while additional 0 or less gives just
        // "45'".
        if (additionalTime > 0) {
            commentaryElapsed.setText(String.valueOf(elapsed) + " + " + String.valueOf(additionalTime) + "'");
        } else {
            commentaryElapsed.setText(String.valueOf(elapsed) + "'");
        }
    }
}
