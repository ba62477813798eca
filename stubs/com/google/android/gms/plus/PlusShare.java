/*
 * Stand-in for Google Play Services' PlusShare (not rebuilt): the Builder makes a plain share
 * (ACTION_SEND) intent; getDeepLinkId reads the deep_link_id of an incoming link.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

	private PlusShare() {
	}

	public static String getDeepLinkId(Intent intent) {
		Uri data = intent != null ? intent.getData() : null;
		return data != null && data.isHierarchical() ? data.getQueryParameter("deep_link_id") : null;
	}

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		private String mText = "";
		private Uri mContentUrl;

		public Builder(Context context) {
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			mText = text == null ? "" : text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			mContentUrl = uri;
			return this;
		}

		/**
		 * Ignored in this stub, so the share intent carries no deep link, title, description or
		 * thumbnail, unlike the real builder.
		 */
		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			return this;
		}

		/**
		 * Also ignored; no call-to-action reaches the intent.
		 */
		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			return this;
		}

		public Intent getIntent() {
			String text = mContentUrl == null ? mText : (mText.isEmpty() ? "" : mText + " ") + mContentUrl;
			return new Intent(mIntent).putExtra(Intent.EXTRA_TEXT, text);
		}
	}
}
