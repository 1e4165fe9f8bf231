/*
 * Loads the avalon_anayltic native library when the class loads and exposes one native method that
 * returns a string.
 */
package avalon.anyltic.tracker;

import android.app.Activity;

public class GAnaylticTraker {
	static {
		System.loadLibrary("avalon_anayltic");
	}

	public native String gmacAnaylticTracker(Activity activity, String accountId);
}
