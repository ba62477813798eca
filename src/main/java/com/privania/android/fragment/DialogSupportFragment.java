/*
 * Shows a feedback dialog with buttons to email support, share a store link and, only when a
 * "rate" key arrived in the arguments or saved state, open the app's store page. The rate flag is
 * read in onCreate, carried across recreation by onSaveInstanceState, and decides in onCreateView
 * whether the store button stays visible. The email and share actions build ACTION_SEND intents
 * and hand them to a chooser. The email body starts with a marked block holding the app version,
 * device model, SDK level and session user id.
 */
package com.privania.android.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.privania.android.R;
import com.privania.android.PrivaniaPreferences;
import com.privania.android.PrivaniaSession;

public class DialogSupportFragment extends DialogBaseFragment {

	/**
	 * True when the dialog should offer the store button; only the presence of the "rate" key
	 * matters, not its value.
	 */
	private boolean mRate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.default_label_feedback);
		setContentLayout(R.layout.dialog_support_fragment);
		
		Bundle data;
		// Saved state is preferred over the arguments, and onSaveInstanceState writes the key only
		// when the flag is set, so a missing key means false.
		if (savedInstanceState != null) {
			data = savedInstanceState;
		} else {
			data = getArguments();
		}
		if (data != null && data.containsKey("rate")) {
			mRate = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mRate) {
			outState.putBoolean("rate", true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout chosen by setContentLayout in onCreate, so the three
		// buttons are looked up in that view.
		final View v = super.onCreateView(inflater, container, savedInstanceState);	
		
		Button sendMessage = (Button) v.findViewById(R.id.btnSendMessage);
		Button share = (Button) v.findViewById(R.id.btnShare);
		Button openMarket = (Button) v.findViewById(R.id.btnOpenGooglePlay);
		
		sendMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				message(v);
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(v);
			}
		});
		
		openMarket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				market(v);
			}
		});
		
		// The store button gets its listener above but stays hidden unless the rate flag is set.
		if (!mRate) {
			v.findViewById(R.id.btnOpenGooglePlay).setVisibility(View.GONE);
		}

		return v;
	}
	
	
	public void message(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Resources res = getResources();

		// This MIME type steers the chooser toward email clients.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "support@mail.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.privania));

        // The lines between the DO-NOT-DELETE markers carry diagnostics; an SDK level of 19, for
        // example, appears as "Android version: 19". The version line is empty if the package
        // lookup fails.
        String text = new StringBuilder()
        	.append("---DO-NOT-DELETE---")
        	.append("\nApp: com.privania.android")
        	.append("\nApp version: ").append(getApplicationVersion())
        	.append("\nModel: ").append(getDeviceModel())
        	.append("\nAndroid version: ").append(getAndroidVersion())
        	.append("\nUserId: ").append(PrivaniaSession.getInstance().getUserId())
    		.append("\n---DO-NOT-DELETE---\n\n\n")
    		.toString();

		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		try {
			// dismiss runs only after a successful launch; if no activity handles the intent, the
			// dialog stays open and a toast is shown.
			startActivity(Intent.createChooser(intent, "Send mail..."));
			dismiss();
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void share(View v) {
		
		Resources r = getResources();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.privania_name));
		// The body is the localized share text, a space, then the web store link with its language
		// parameter.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, new StringBuilder()
			.append(r.getString(R.string.share_text))
			.append(" ")
			.append(getGooglePlayLink(true))
			.toString());
		startActivity(Intent.createChooser(sharingIntent, r.getString(R.string.menu_share)));
	}

	/**
	 * Returns the web store URL for this package; with useLang true it appends "&hl=" plus the
	 * localized language string.
	 */
	private String getGooglePlayLink(boolean useLang) {
		Resources r = getResources();
		
		StringBuilder sb = new StringBuilder()
			.append("https://play.google.com/store/apps/details?id=com.privania.android");

		if (useLang) {
			sb.append((useLang?"&hl="+r.getString(R.string.google_play_language):""));
		}
		
		return sb.toString();
	}

	public void market(View v) {
		try {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id=com.privania.android"));
			
			// The preference is written before startActivity, so it is stored even if the launch
			// then throws and the exception is swallowed.
			PrivaniaPreferences.setBoolean(getActivity(), "rated_at_market", true);
			
			startActivity(goToMarket);
			dismiss();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Tries a specific app's profile screen by its explicit class name; if starting it throws, the
	 * profile's web URL is opened instead.
	 */
	public void follow(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
			intent.putExtra("screen_name", "ExampleTeam");
			intent.putExtra("user_id", 156353477L);
			startActivity(intent);
		} catch(Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/ExampleTeam"));
			startActivity(intent);
		}
	}

	/**
	 * getPackageInfo throws when the package is not installed, which selects the web URL instead
	 * of the app's own URI scheme.
	 */
	public void like(View v) {
		Intent intent = null;
		try {
			getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleTeam"));
		} 
		startActivity(intent);
	}

	/**
	 * Builds versionName, " (build", versionCode and ")", so version 1.2 with code 12 gives "1.2
	 * (build12)"; returns an empty string if the package is not found.
	 */
	private final String getApplicationVersion() {
		String version = "";

		PackageInfo packageInfo;
		try {
			packageInfo = getActivity().getPackageManager().getPackageInfo("com.privania.android", 0);
			version += new StringBuilder().append(packageInfo.versionName).append(" (build").append(packageInfo.versionCode).append(")").toString();
		} catch (PackageManager.NameNotFoundException e) { }

		return version;
	}
	
	private final String getAndroidVersion() {
		return "" + android.os.Build.VERSION.SDK_INT;
	}

	private final String getDeviceModel() {
		// Manufacturer and model joined by a comma and a space.
		return new StringBuilder().append(android.os.Build.MANUFACTURER).append(", ").append(android.os.Build.MODEL).toString();
	}
	
}
