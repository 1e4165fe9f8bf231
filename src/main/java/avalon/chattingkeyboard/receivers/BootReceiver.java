package avalon.chattingkeyboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import avalon.chattingkeyboard.keyboardforchatting.KCStartBootActivity;

/** After boot, starts KCStartBootActivity, which reloads the settings and re-arms the alarms. */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent start = new Intent(context, KCStartBootActivity.class);
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(start);
	}
}
