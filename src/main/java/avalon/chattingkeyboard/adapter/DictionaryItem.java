/*
 * Holds one dictionary entry: its name or URL and whether it is downloaded.
 */
package avalon.chattingkeyboard.adapter;

public class DictionaryItem {
	public String name;
	public boolean downloaded;

	public DictionaryItem(String title, boolean dnld) {
		name = title;
		downloaded = dnld;
	}
}
