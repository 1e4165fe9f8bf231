package avalon.chattingkeyboard.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Package-added receiver: when the new package carries keyboard themes (assets/themes, as
 * KCOnlineSubThemeActivity lists them), KCAddAppDialogActivity offers to apply them.
 */
public class ThemeInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packName = intent.getData().getSchemeSpecificPart();
		try {
			String[] themes = context.getPackageManager().getResourcesForApplication(packName).getAssets().list("themes");
			if (themes == null || themes.length == 0)
				return;
		} catch (Exception e) {
			return;
		}
		Intent dialog = new Intent(context, KCAddAppDialogActivity.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.putExtra("packName", packName);
		context.startActivity(dialog);
	}
}
