/*
 * Callbacks through which a loader reports titles, loaded theme entries and readiness;
 * OnlineThemesFragment implements them.
 */
package avalon.chattingkeyboard.online;

import java.util.ArrayList;

public interface FontListListener
{
	public void onTitlesLoaded(String[] titles);
	
	public void onThemesLoaded(ArrayList<FontInfo> fonts);
	
	public void onStateChanged(boolean isReady);
}
