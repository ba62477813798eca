/*
 * Binds each category row by looking up the CAT_NAME column by name and writing it into
 * category_name. Because bindView is overridden, the from and to arrays given to
 * SimpleCursorAdapter are not used for binding.
 */
package com.privania.android.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.db.Tables;

/** Category rows: the category name. */
public class CursorAdapterCategories extends SimpleCursorAdapter {

	public CursorAdapterCategories(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.category_name)).setText(cursor.getString(cursor.getColumnIndex(Tables.CategoriesColumns.CAT_NAME)));
	}
}
