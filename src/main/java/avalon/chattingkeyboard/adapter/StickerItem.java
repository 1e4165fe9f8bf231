package avalon.chattingkeyboard.adapter;

/**
 * A GIF or sticker pack: its name, whether it is stored, its type (0 local, 1 downloaded, 2 on the
 * server) and the thumbnail's width and height that name the thumbnail file
 * (name_width_height).
 */
public class StickerItem {
	public String name;
	public boolean downloaded;
	public boolean downloading;
	public int type;
	public String width;
	public String height;

	public StickerItem(String title, boolean dnld, int type, String width, String height) {
		name = title;
		downloaded = dnld;
		this.type = type;
		this.width = width;
		this.height = height;
	}
}
