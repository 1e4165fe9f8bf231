/*
 * Builds a map from each file's absolute path to its font name by handing every file in three
 * fixed directories to one shared FontNameReader.
 */
package avalon.chattingkeyboard.font.scan;

import java.io.File;
import java.util.HashMap;

public class FontScanner {


    public static HashMap<String, String> loadFontNames() {

        String[] FONT_DIRS = { "/system/fonts", "/system/font", "/data/fonts" };

        HashMap<String, String> fonts = new HashMap<String, String>();

        FontNameReader fontNameReader = new FontNameReader();

        for (String dirName : FONT_DIRS) {
            File fontDir = new File(dirName);
            if (fontDir.exists()) {
                File[] files = fontDir.listFiles();
                if (files != null) {
                    // Files are tried whatever their extension; ones the reader can't parse give
                    // null and are left out.
                    for (File fontFile : files) {
                        String fontName = fontNameReader.findFontName(fontFile.getAbsolutePath());
                        if (fontName != null) {
                            fonts.put(fontFile.getAbsolutePath(), fontName);
                        }
                    }
                }
            }
        }

        // Callers get null rather than an empty map when nothing was found.
        return fonts.isEmpty() ? null : fonts;
    }
}
