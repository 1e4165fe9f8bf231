/*
 * Unless KeyboardSettings.skipNextThemeAlarm is set, rebroadcasts KEYBOARD_THEME_CHANGED, marked
 * fromAlarm and carrying the current online or offline choice. These are the same two extras that
 * MyThemeChangeReceiver reads.
 */
package avalon.chattingkeyboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

public class MyNewNotifReceiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("word","newnotif receiver");
		// the flag swallows exactly one alarm, then is reset
		if(!KeyboardSettings.skipNextThemeAlarm)
		{
			Log.d("word","newnotif receiver ifff");
			Intent i = new Intent("KEYBOARD_THEME_CHANGED");
			i.putExtra("fromAlarm", true);
			i.putExtra("isOnline", KeyboardSettings.isOnlineTheme);
			// The broadcast is sent with the context the receiver was given.
			context.sendBroadcast(i);
		}else{
			Log.d("word","newnotif receiver elseee");
			KeyboardSettings.skipNextThemeAlarm = false;
		}
	}
}
