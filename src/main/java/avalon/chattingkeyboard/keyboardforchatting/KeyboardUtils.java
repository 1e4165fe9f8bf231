package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;

/**
 * Theme settings as the built-in theme screen uses them; the values are in KeyboardSettings.
 */
public class KeyboardUtils extends KeyboardSettings {

	public static void resetBackgrounds(Context context, int slot) {
		setThemeBackgrounds(context, slot);
	}

	public static void resetPortraitBackground(Context context, int slot) {
		setPortraitThemeBackground(context, slot);
	}

	public static void resetLandscapeBackground(Context context, int slot) {
		setLandscapeThemeBackground(context, slot);
	}
}
