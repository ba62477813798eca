/* Stand-in for an obfuscated library initialiser (a.a.a.a_2) called with the Application: not rebuilt, does nothing. */
package a.a.a;

import android.app.Application;

public final class a_2 {

	private a_2() {
	}

	public static void a(Application application) {
	}
}
