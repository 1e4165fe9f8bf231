package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;

import java.io.File;

import avalon.chattingkeyboard.fragments.KCCustomDrawerLayout;

/**
 * The hub reached after setup: a drawer (KCFragmentDrawer) whose rows open the themes, photo,
 * fonts, languages, dictionaries and keypad settings screens, or share the app.
 */
public class KCStartActivity extends FragmentActivity {

	public static Context context;
	public static DrawerLayout drawerLayout;
	/** Photo taken or picked for the keyboard background, before it is cropped. */
	public static File tempPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.kcactivity_start);
		drawerLayout = (KCCustomDrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(android.view.Gravity.LEFT);
	}

}
