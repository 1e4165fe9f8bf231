package avalon.chattingkeyboard.online;

/**
 * A theme location: a path string and whether it refers to local content.
 */
public class UrlConstants {
    boolean isLocal;
    String path;

    public UrlConstants(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }
}
