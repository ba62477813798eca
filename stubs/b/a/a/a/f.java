/* Stand-in for the crash-reporting kit initialiser (obfuscated b.a.a.a.f, not rebuilt): a(Context, Crashlytics) starts nothing. */
package b.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class f {

	private f() {
	}

	public static void a(Context context, Crashlytics kit) {
	}
}
