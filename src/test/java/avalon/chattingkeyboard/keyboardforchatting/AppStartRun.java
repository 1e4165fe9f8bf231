/*
 * Follows the launch chain one screen at a time. Each intent's class is built and run through
 * setup, and the next intent that screen starts picks the following screen. The chain ends when a
 * screen starts nothing. The package gets a signature and a default input method before the first
 * screen, and only the splash screen gets the dialog and permission handling.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's start command (mvn -B test -Dtest=AppStartRun): starts the app from its launcher
 * intent, answers the splash's permission question with "allow", follows the screens it opens and
 * draws the one it reaches into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRun {

	@Test
	public void startFromLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the package one signature, so code that reads the package's signatures finds an
		// entry and not an empty array.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
		// Sets DEFAULT_INPUT_METHOD before any screen starts, so screens that read it find a
		// value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.android.inputmethod.latin/.LatinIME");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// A null intent, or one without a component, ends the walk. screen then holds the last
		// screen built, which is the one drawn.
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).setup().get();
			if (screen instanceof KCSplashScreenActivity) {
				// Only an AlertDialog that is showing gets its positive button pressed. The idle
				// that follows runs what the click posted, which may include the permission
				// request read below.
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog instanceof AlertDialog && dialog.isShowing())
					((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
				if (request != null) {
					shadowOf(app).grantPermissions(request.requestedPermissions);
					int[] granted = new int[request.requestedPermissions.length];
					Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
					// The result is reported as granted for every permission asked, matching what
					// grantPermissions recorded on the application.
					screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
					// This pops and drops the intent started in reply to the grant. The loop then
					// follows the next intent the screen starts once the delayed posts below have
					// run.
					shadowOf(screen).getNextStartedActivity();
				}
			}
			// Runs work posted with delays of up to six seconds, such as a timed move to the next
			// screen, before asking what the screen started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			intent = shadowOf(screen).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the image matches what setup
		// measured.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + screen.getClass().getName() + "; drawn into target/start.png");
	}
}
