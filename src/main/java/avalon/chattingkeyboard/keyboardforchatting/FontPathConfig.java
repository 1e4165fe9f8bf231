package avalon.chattingkeyboard.keyboardforchatting;

/**
 * Unpacks one GIF archive like UnzipTask; its defaultPath is UnzipTask's server token.
 */
public class FontPathConfig extends UnzipTask {

	public FontPathConfig(String zipPath, String targetDir) {
		super(zipPath, targetDir);
	}
}
