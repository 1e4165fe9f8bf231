/*
 * Keeps one process-wide Vibrator wrapper: the first getInstance call fetches the system vibrator
 * from its context and later calls reuse it, so getInstance must run before vibrate.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.os.Vibrator;

import java.lang.reflect.Method;

public class VibratorHelper {
	private static final Method hasVibratorMethod = AppConfig
			.findMethod(Vibrator.class, "hasVibrator");
	private static final VibratorHelper instance = new VibratorHelper();

	private Vibrator vibrator;

	private VibratorHelper() {
	}

	public static VibratorHelper getInstance(Context ctx) {
		if (instance.vibrator == null) {
			instance.vibrator = (Vibrator) ctx
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return instance;
	}

	public void vibrate(long duration) {
			vibrator.vibrate(duration);
	}

}
