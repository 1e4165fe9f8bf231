package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The keyboard as the system runs it: the service is created, its input view is built and shown
 * (in an activity window, so popups can open), and a focused EditText's InputConnection is handed
 * in with onStartInput/onStartInputView. Keys are tapped with touch events on KCMyKeyboardView.
 */
public abstract class KeyboardTestBase {
	KCSimpleIME ime;
	ServiceController<KCSimpleIME> controller;
	EditText field;
	Activity host;
	long time = SystemClock.uptimeMillis();
	/** Key events the service sent to the field (the host's part dispatches them to the view). */
	List<String> keys = new ArrayList<String>();

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE);
	}

	/** Starts the keyboard on a focused text field of the given input type. */
	void start(int inputType) {
		controller = Robolectric.buildService(KCSimpleIME.class).create();
		ime = controller.get();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout box = new LinearLayout(host);
		box.setOrientation(LinearLayout.VERTICAL);
		field = new EditText(host);
		field.setInputType(inputType);
		box.addView(field);
		View input = ime.onCreateInputView();
		box.addView(input);
		host.setContentView(box);
		field.requestFocus();
		EditorInfo ei = new EditorInfo();
		ei.packageName = host.getPackageName();
		InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(ei), true) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					keys.add(event.getKeyCode() + (event.isShiftPressed() ? "+shift" : ""));
				}
				return super.sendKeyEvent(event);
			}
		};
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, ei), ClassParameter.from(boolean.class, false));
		ime.onStartInputView(ei, false);
		idle();
		draw();
	}

	void start() {
		start(InputType.TYPE_CLASS_TEXT);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		AppConfig.previewPopup = null;
		AppConfig.keyPopup = null;
		AppConfig.previewText = null;
		AppConfig.longPressState = false;
		AppConfig.swipeWordReady = false;
		KeyboardSettings.wordList.clear();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame of the keyboard: onDraw records where the keys are (the swipe hit test needs it). */
	void draw() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, ime.kv.getWidth()), Math.max(1, ime.kv.getHeight()), Bitmap.Config.ARGB_8888);
		ime.kv.draw(new Canvas(bitmap));
	}

	Keyboard.Key key(int code) {
		for (Keyboard.Key k : ime.kv.getKeyboard().getKeys()) {
			if (k.codes[0] == code) {
				return k;
			}
		}
		throw new AssertionError("no key " + code);
	}

	void touch(int action, Keyboard.Key k) {
		time += 100;
		MotionEvent e = MotionEvent.obtain(time, time, action, k.x + k.width / 2f, k.y + k.height / 2f, 0);
		ime.kv.onTouchEvent(e);
		e.recycle();
	}

	void tap(int... codes) {
		for (int code : codes) {
			touch(MotionEvent.ACTION_DOWN, key(code));
			touch(MotionEvent.ACTION_UP, key(code));
			idle();
		}
	}

	void type(String letters) {
		for (char c : letters.toCharArray()) {
			tap(c);
		}
	}

	String text() {
		return field.getText().toString();
	}

	/** Moves a finger over the keys of the word and lifts it on the last one. */
	void swipe(String word) {
		touch(MotionEvent.ACTION_DOWN, key(word.charAt(0)));
		for (char c : word.toCharArray()) {
			touch(MotionEvent.ACTION_MOVE, key(c));
		}
		touch(MotionEvent.ACTION_UP, key(word.charAt(word.length() - 1)));
		idle();
	}

	GridView grid() {
		return (GridView) ime.panel.findViewById(R.id.kcinput_grid);
	}

	void tapItem(int position) {
		grid().getAdapter().getView(position, null, grid()).performClick();
		idle();
	}

	/** The share intent the keyboard sent: type, the field's app and the file's path. */
	String shared() {
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(host.getPackageName(), share.getPackage());
		return share.getType() + " " + ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	/** A content provider that answers every query with one row. */
	static class OneRow extends ContentProvider {
		final String[] columns;
		final Object[] row;

		OneRow(String[] columns, Object... row) {
			this.columns = columns;
			this.row = row;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(row);
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
