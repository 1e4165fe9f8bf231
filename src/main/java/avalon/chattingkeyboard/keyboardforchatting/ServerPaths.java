package avalon.chattingkeyboard.keyboardforchatting;

/**
 * Server folders of the font and dictionary screens; the package segment is AppConstants'.
 */
public class ServerPaths extends AppConstants {
	public static String fontsFolder = "Fonts";
}
