/*
 * Builds the KCSimpleIME service and a plain activity holding an EditText above the service's
 * input view. It wires the field's input connection into the service the way the platform would,
 * types by sending touches to key centres, then saves the rendered window as a PNG. The text
 * assertion runs before the image is written, so a failed typing run writes no file.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Demo for the README: starts the keyboard on a text field, types "Hi there" by tapping its keys
 * and writes the screen (field and input view) to target/keyboard.png.
 * Run: mvn -B -q test -Dtest=KeyboardDemoRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyboardDemoRun {

	@Test
	public void typeAndWritePng() throws Exception {
		KCSimpleIME ime = Robolectric.buildService(KCSimpleIME.class).create().get();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(host);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(Color.WHITE);
		EditText field = new EditText(host);
		field.setTextColor(Color.BLACK);
		screen.addView(field);
		screen.addView(ime.onCreateInputView());
		host.setContentView(screen);
		field.requestFocus();
		EditorInfo ei = new EditorInfo();
		InputConnection ic = field.onCreateInputConnection(ei);
		// doStartInput is not public, so it is called by reflection to bind the connection and
		// editor info before onStartInputView.
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, ei), ClassParameter.from(boolean.class, false));
		ime.onStartInputView(ei, false);
		shadowOf(Looper.getMainLooper()).idle();

		// Event times start at the current uptime and grow by 100 ms per event, so each down and
		// up arrives as a separate touch in order.
		long t = SystemClock.uptimeMillis();
		for (int code : new int[] {Keyboard.KEYCODE_SHIFT, 'h', 'i', ' ', 't', 'h', 'e', 'r', 'e'}) {
			// Only the first key with the wanted code is pressed; a code with no key is skipped
			// without error.
			for (Keyboard.Key k : ime.kv.getKeyboard().getKeys()) {
				if (k.codes[0] == code) {
					for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
						t += 100;
						MotionEvent e = MotionEvent.obtain(t, t, action, k.x + k.width / 2f, k.y + k.height / 2f, 0);
						ime.kv.onTouchEvent(e);
						e.recycle();
					}
					// Idling after each key runs the work the view posted for that press.
					shadowOf(Looper.getMainLooper()).idle();
					break;
				}
			}
		}
		// Shift makes only "h" capital, giving "Hi there" from the nine codes.
		assertEquals("Hi there", field.getText().toString());

		View root = host.getWindow().getDecorView();
		// The decor view's current width and height set the bitmap size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/keyboard.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + png.getAbsolutePath());
	}
}
