package avalon.chattingkeyboard.online;

/**
 * One catalogue entry: a display name, its preview image URL and its store link.
 */
public class FontInfo {

	public String name;
	public String imageUrl;
	public String link;

	public FontInfo(String name, String imageUrl, String link) {
		this.name = name;
		this.imageUrl = imageUrl;
		this.link = link;
	}
}
