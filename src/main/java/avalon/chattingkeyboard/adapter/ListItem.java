/*
 * Holds a list entry's title and whether it has been downloaded.
 */
package avalon.chattingkeyboard.adapter;

public class ListItem  {

	public String name;
	public boolean downloaded;
	
	public ListItem(String title, boolean dnld) {
		name = title;
		downloaded = dnld;
	}
}
