package avalon.chattingkeyboard.keyboardforchatting;

/**
 * Server settings: the service login, this app's package (its folder on the server) and the
 * server folder names. The login is read from the preferences by KeyboardSettings.refreshSettings.
 */
public class AppConstants {
	public static String supportEmail = "";
	public static String supportPassword = "";
	public static String appPackageName = AppConstants.class.getPackage().getName();
	public static String onlineThemesFolder = "Themes";
	public static String fancyFontsFolder = "FancyFonts";
	public static String[] fontPreviewTexts = {};
}
