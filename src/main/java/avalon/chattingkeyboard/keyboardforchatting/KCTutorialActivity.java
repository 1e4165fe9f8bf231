package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.os.Bundle;

/**
 * "How to use" screen opened from the setup screen: the steps to enable, select and use the
 * keyboard.
 */
public class KCTutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcactivity_tutorial);
	}
}
