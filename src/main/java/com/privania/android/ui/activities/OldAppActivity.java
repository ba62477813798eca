/*
 * Opened by LauncherActivity instead of the main screen when the server's API version is too far
 * ahead of this build: tells the user to update and opens the store page.
 */
package com.privania.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privania.android.R;
import com.privania.android.utils.ThemeHelper;

public class OldAppActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeHelper.getThemeStyle(this));
		super.onCreate(savedInstanceState);
		final int pad = (int) (24 * getResources().getDisplayMetrics().density);
		final LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		final TextView title = new TextView(this);
		title.setText(R.string.app_update_title);
		title.setTextSize(20);
		root.addView(title);
		final TextView text = new TextView(this);
		text.setText(R.string.app_update_text);
		text.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(text);
		final Button update = new Button(this);
		update.setText(R.string.app_update_btn);
		update.setOnClickListener(this);
		root.addView(update);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privania.android")));
		} catch (RuntimeException ignored) {
			// no store app
		}
	}
}
