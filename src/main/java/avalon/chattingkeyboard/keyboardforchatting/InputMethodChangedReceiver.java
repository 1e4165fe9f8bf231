package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Polled on AppConfig.timer while the user is in the input-method settings: once this keyboard
 * shows among the enabled input methods, the setup screen is brought back to the front and the
 * polling stops.
 */
public class InputMethodChangedReceiver extends TimerTask {

	Context context;
	boolean bringSetupToFront;

	public InputMethodChangedReceiver(Context context, boolean bringSetupToFront) {
		this.context = context;
		this.bringSetupToFront = bringSetupToFront;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.getEnabledInputMethodList().toString().contains(context.getPackageName()))
			return;
		cancel();
		if (bringSetupToFront) {
			Intent i = new Intent(context, KCMainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
		}
	}
}
