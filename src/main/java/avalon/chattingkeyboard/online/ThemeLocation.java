/*
 * A theme image path and whether ThemeListAdapter loads it locally.
 */
package avalon.chattingkeyboard.online;

public class ThemeLocation {
    boolean isLocal;
    String path;

    public ThemeLocation(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }
}
