/*
 * Tests that picking a theme on the settings screens changes what the keyboard service draws. Each
 * check compares colours: middle() reads the centre pixel of a nine-patch key, and builtInKey()
 * does so for KCSimpleIME's built-in key pictures. After each choice a test calls start() and
 * reads ime's views. For theme apps, a real APK is packaged with aapt from pictures png() writes,
 * then registered with the shadow package manager together with its Resources. Select-all rotation
 * tests find the scheduled alarm aimed at MyNewNotifReceiver and fire it by hand. setUp reloads
 * the settings holder and makes AsyncTasks run inline.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import javax.imageio.ImageIO;

import avalon.chattingkeyboard.adapter.StringPair;
import avalon.chattingkeyboard.online.KCListOnlineThemeActivity;
import avalon.chattingkeyboard.online.KCOnlineSubThemeActivity;
import avalon.chattingkeyboard.receivers.KCAddAppDialogActivity;
import avalon.chattingkeyboard.receivers.MyNewNotifReceiver;
import avalon.chattingkeyboard.receivers.OutThemeChangeReceiver;
import avalon.chattingkeyboard.receivers.ThemeInstallReceiver;

/** Built-in themes picked from the hub, the select-all rotation, and themes from an installed theme app, as the keyboard draws them. */
@RunWith(RobolectricTestRunner.class)
public class ThemeRotationAndAppsTest extends KeyboardTestBase {

	/**
	 * This is the package name of the theme app generated by installThemeApp.
	 */
	static final String PACK = "com.example.neontheme";
	/**
	 * Index n describes theme n of the generated app, so it has two themes. PACK_KEYS colours its
	 * key nine-patch and asset picture; PACK_TOPS colours its top-bar picture.
	 */
	static final int[] PACK_KEYS = {0xFFD02060, 0xFF20A0D0}, PACK_TOPS = {0xFF401030, 0xFF103040};

	/**
	 * The rule deletes the generated APK sources and package after each test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// the holders hold the stored (still empty) settings, as in a fresh process
		KeyboardSettings.refreshSettings(app);
		// the screens' AsyncTasks finish before the next step, as they do between a user's taps
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	<T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with both class names if the previous screen started a different one; idle() then
		// runs the new screen's posted work.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Hub -> themes -> the folder at position in the offline list. */
	KCSubThemeActivity folder(int position) {
		// Each call builds a new hub, so a test can call folder twice to make a second choice.
		KCStartActivity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		hub.findViewById(R.id.llThemes).performClick();
		Activity themes = open(hub, KCListOnlineThemeActivity.class);
		((AdapterView<?>) themes.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		return open(themes, KCSubThemeActivity.class);
	}

	static void click(Activity screen, int row) {
		((AdapterView<?>) screen.findViewById(R.id.gridView1)).performItemClick(null, row, row);
	}

	/** The colour in the middle of a key picture the keyboard holds. */
	static int middle(Drawable key) {
		// The private fields of NinePatchDrawable are read through reflection, so this works only
		// on nine-patch drawables. For the 16x16 pictures png() writes, the centre holds the solid
		// fill colour.
		Object state = ReflectionHelpers.getField(key, "mNinePatchState");
		Bitmap bitmap = ((NinePatch) ReflectionHelpers.getField(state, "mNinePatch")).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	int builtInKey(int slot) {
		// A slot indexes KCSimpleIME.keyBackgrounds. The tests expect row n of the galaxy folder
		// to give slot n's key.
		return middle(app.getResources().getDrawable(KCSimpleIME.keyBackgrounds[slot]));
	}

	@Test
	public void aStaticRowsPictureIsTheKeyboardsBackground() throws Exception {
		KCSubThemeActivity screen = folder(1);
		String shown = ((StringPair) ((AdapterView<?>) screen.findViewById(R.id.gridView1)).getItemAtPosition(0)).second;
		click(screen, 0);
		idle();
		start();
		Bitmap drawn = ((BitmapDrawable) ime.inputView.getBackground()).getBitmap();
		Bitmap listed = BitmapFactory.decodeStream(app.getAssets().open(shown.replace("file:///android_asset/", "")));
		assertTrue(drawn.sameAs(listed));

		// a galaxy (not static) row has no background picture: the keyboard shows its theme's own
		click(folder(0), 1);
		idle();
		start();
		assertEquals(builtInKey(1), middle(ime.kv.keyNormal));
		Bitmap own = ((BitmapDrawable) app.getResources().getDrawable(KCSimpleIME.themeBackgrounds[1])).getBitmap();
		assertTrue(((BitmapDrawable) ime.inputView.getBackground()).getBitmap().sameAs(own));
	}

	@Test
	public void selectAllAfterARowClickStoresRowZerosPicture() throws Exception {
		// the user changed the portrait background colour: select-all asks whether to keep it
		prefs().edit().putBoolean("ispotraitbgcolorchange", true).commit();
		// The holder is reloaded after writing to preferences directly; otherwise the screens
		// would see the flag as it stood when setUp loaded it.
		KeyboardSettings.refreshSettings(app);
		KCSubThemeActivity screen = folder(1);
		String first = ((StringPair) ((AdapterView<?>) screen.findViewById(R.id.gridView1)).getItemAtPosition(0)).second;
		// Row 1 is clicked before select-all, yet the stored picture must be row 0's.
		click(screen, 1);
		idle();
		((CompoundButton) screen.findViewById(R.id.btnkeyboardSetting)).setChecked(true);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		start();
		Bitmap drawn = ((BitmapDrawable) ime.inputView.getBackground()).getBitmap();
		assertTrue(drawn.sameAs(BitmapFactory.decodeStream(app.getAssets().open(first.replace("file:///android_asset/", "")))));
	}

	/**
	 * Blends each colour channel with alpha on a 0..255 scale, using integer division, and forces
	 * the result opaque. Shifts 0, 8 and 16 cover blue, green and red. For example, over 255,
	 * under 0 and alpha 30 give 255*30/255 = 30.
	 */
	static int blend(int over, int under, int alpha) {
		int colour = 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8)
			colour |= (((over >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * (255 - alpha)) / 255) << shift;
		return colour;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theKeysTransparencyShowsThePhotoThroughTheThemesKeys() throws Exception {
		int photo = 0xFF00FF01;
		// The photo is placed under the file name the keyboard is expected to read from the app's
		// files folder.
		png(new File(app.getFilesDir(), "keyboard_image.png"), photo, false);
		KCStartActivity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		hub.findViewById(R.id.llImages).performClick();
		KCChoosePhotoActivity screen = open(hub, KCChoosePhotoActivity.class);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.setTranparentKeySeekBar);
		bar.setProgress(30);
		// setProgress has no touch, so the test calls onStopTrackingTouch itself, where the screen
		// is expected to apply the value.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		start();

		Bitmap drawn = Bitmap.createBitmap(ime.inputView.getWidth(), ime.inputView.getHeight(), Bitmap.Config.ARGB_8888);
		ime.inputView.draw(new Canvas(drawn));
		Keyboard.Key q = key('q');
		// Key coordinates are relative to kv, so kv's top within inputView is added. The point
		// sits a sixth in from the left and a sixth up from the bottom of the q key, away from its
		// middle.
		int pixel = drawn.getPixel(q.x + q.width / 6, ime.kv.getTop() + q.y + q.height * 5 / 6);
		// The test expects the seek bar's 30 to be used directly as the key's alpha out of 255.
		int expected = blend(builtInKey(0), photo, 30);
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(expected) + " drawn " + Integer.toHexString(pixel), expected >> shift & 0xFF, pixel >> shift & 0xFF, 2);
	}

	ShadowAlarmManager.ScheduledAlarm rotation() {
		// Returns the scheduled alarm whose PendingIntent targets MyNewNotifReceiver, or null,
		// which the tests use to check that unticking cancels it.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MyNewNotifReceiver.class.getName()))
				return alarm;
		}
		return null;
	}

	void alarm() throws Exception {
		// Sends the alarm's PendingIntent at once without advancing the clock. Precondition: a
		// rotation alarm is scheduled.
		rotation().operation.send();
		idle();
	}

	@Test
	public void selectAllRotatesTheKeyboardDailyAndWraps() throws Exception {
		KCSubThemeActivity screen = folder(0);
		((CompoundButton) screen.findViewById(R.id.btnkeyboardSetting)).setChecked(true);
		idle();
		start();
		assertEquals("starts on row 0", builtInKey(0), middle(ime.kv.keyNormal));
		// The rotation repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, rotation().getIntervalMs());

		alarm(); // the alarm at arming time: the screen already showed row 0
		assertEquals(builtInKey(0), middle(ime.kv.keyNormal));
		alarm();
		// The second alarm moves to row 1 and the third wraps back to row 0, so folder 0 holds two
		// rows.
		assertEquals(builtInKey(1), middle(ime.kv.keyNormal));
		alarm();
		assertEquals("wraps", builtInKey(0), middle(ime.kv.keyNormal));

		((CompoundButton) screen.findViewById(R.id.btnkeyboardSetting)).setChecked(false);
		idle();
		// Unticking select-all removes the rotation alarm.
		assertNull(rotation());
	}

	/** The device's part: a theme app built with aapt from a tiny source, installed with its Resources. */
	void installThemeApp() throws Exception {
		File src = temp.newFolder();
		String colours = "<resources>";
		// Writes three pictures and one colour resource per theme, all carrying index n in their
		// names.
		for (int n = 0; n < PACK_KEYS.length; n++) {
			png(new File(src, "res/drawable/key_unpresed" + n + ".9.png"), PACK_KEYS[n], true);
			png(new File(src, "res/drawable/top_bg" + n + ".png"), PACK_TOPS[n], false);
			png(new File(src, "assets/themes/theme" + n + ".png"), PACK_KEYS[n], false);
			colours += "<color name=\"colorCode" + n + "\">#FFFFFF0" + n + "</color>";
		}
		write(new File(src, "res/values/colors.xml"), colours + "</resources>");
		write(new File(src, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ PACK + "\"><application android:label=\"Neon\" /></manifest>");
		File apk = new File(src, "theme.apk");
		// Runs aapt and the framework resources from fixed system paths, which the test machine
		// must have. An exit code of 0 means the APK was built.
		Process aapt = new ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", src + "/AndroidManifest.xml", "-S", src + "/res",
				"-A", src + "/assets", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
				.inheritIO().start();
		assertEquals(0, aapt.waitFor());

		// The package is registered with sourceDir pointing at the built APK and the label Neon.
		PackageInfo info = new PackageInfo();
		info.packageName = PACK;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACK;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "Neon";
		shadowOf(app.getPackageManager()).installPackage(info);
		// Resources over the APK are put in the shadow package manager's map under PACK, so
		// lookups of that package's resources find the generated pictures and colours.
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		ShadowPackageManager.resources.put(PACK, new Resources(assets, app.getResources().getDisplayMetrics(),
				app.getResources().getConfiguration()));
	}

	/**
	 * Writes a 16x16 picture of one colour. For a nine-patch, the outer ring is transparent except
	 * two black pixels at (0,8) and (8,0), which mark one stretchable column and one stretchable
	 * row.
	 */
	static void png(File file, int colour, boolean ninePatch) throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++) {
				int pixel = colour;
				if (ninePatch && (x == 0 || y == 0 || x == 15 || y == 15))
					pixel = x == 0 && y == 8 || y == 0 && x == 8 ? 0xFF000000 : 0; // the stretch marks
				image.setRGB(x, y, pixel);
			}
		// Nested folders such as res/drawable do not exist yet in a new temporary folder.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	@Test
	public void anInstalledThemeAppOffersItsThemesAndTheKeyboardDrawsThem() throws Exception {
		installThemeApp();
		// the system hands the package-added broadcast to the receivers the manifest declares for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACK));
		// Each receiver gets an explicit copy of the intent, so Robolectric delivers it to that
		// class.
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
			app.sendBroadcast(new Intent(added).setClassName(app, receiver.activityInfo.name));
		}
		idle();
		// The install receiver is expected to start the add-app dialog from the application
		// context.
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(KCAddAppDialogActivity.class.getName(), dialog.getComponent().getClassName());
		KCAddAppDialogActivity ask = Robolectric.buildActivity(KCAddAppDialogActivity.class, dialog).setup().get();
		ask.findViewById(R.id.btn_pos).performClick();
		KCOnlineSubThemeActivity themes = open(ask, KCOnlineSubThemeActivity.class);
		click(themes, 1);
		idle();
		start();
		assertEquals(PACK_KEYS[1], middle(ime.kv.keyNormal));
		assertEquals("the delete key falls back to the plain key", PACK_KEYS[1], middle(ime.kv.keyNormalAlt));
		// Pixel (8,8) lies inside the 16x16 top-bar picture.
		assertEquals(PACK_TOPS[1], ((BitmapDrawable) ime.topBar.getBackground()).getBitmap().getPixel(8, 8));

		// select-all rotates the app's themes too, from its first
		((CompoundButton) themes.findViewById(R.id.btnkeyboardSetting)).setChecked(true);
		idle();
		// Select-all starts from the app's first theme. As with built-in themes, the first alarm
		// leaves it there and the second moves it to theme 1.
		assertEquals(PACK_KEYS[0], middle(ime.kv.keyNormal));
		alarm();
		alarm();
		assertEquals(PACK_KEYS[1], middle(ime.kv.keyNormal));
	}

	@Test
	public void thePhotoScreenShowsTheBuiltInKeysWhenTheChosenThemeAppIsGone() throws Exception {
		// The stored choice names PACK, which this test never installs; the photo screen is
		// expected to fall back to built-in slot 0.
		prefs().edit().putBoolean("onlineThemeSelected", true).putString("onlineSelectedThemePackageName", PACK).commit();
		KeyboardSettings.refreshSettings(app);
		KCStartActivity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		hub.findViewById(R.id.llImages).performClick();
		KCChoosePhotoActivity screen = open(hub, KCChoosePhotoActivity.class);
		// Three seconds let the screen's delayed work run before the preview key is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(builtInKey(0), middle(screen.findViewById(R.id.buttonq).getBackground()));
	}

	@Test
	public void aThemeAppAppliesAThemeThroughOutThemeChangeReceiverByItsClassName() throws Exception {
		installThemeApp();
		// The receiver must be exported for another app's broadcast to reach it.
		assertTrue(app.getPackageManager().getReceiverInfo(new ComponentName(app, OutThemeChangeReceiver.class), 0).exported);
		Intent apply = new Intent().setClassName(app.getPackageName(), OutThemeChangeReceiver.class.getName());
		// Position 0 and an asset path inside the theme app pick one theme; textColorCode sets the
		// key text colour.
		apply.putExtra("isOnline", true).putExtra("position", 0).putExtra("folderName", PACK)
				.putExtra("selectedTheme", "themes/theme0.png").putExtra("textColorCode", 0xFFFFFF00);
		app.sendBroadcast(apply);
		idle();
		start();
		assertEquals(PACK_KEYS[0], middle(ime.kv.keyNormal));
		assertEquals(0xFFFFFF00, ime.kv.keyTextPaint.getColor());

		// all the app's themes: the colours it sends stay
		app.sendBroadcast(new Intent(apply).putExtra("isSelectAll", true).putExtra("selectedTheme", PACK).putExtra("textColorCode", 0xFF00FF00));
		idle();
		start();
		assertEquals(0xFF00FF00, ime.kv.keyTextPaint.getColor());
	}

	@Test
	public void aRemovedThemeAppNeitherEndsTheRotationNorItsInstallDialogInACrash() throws Exception {
		installThemeApp();
		// The broadcast is addressed to ThemeInstallReceiver alone.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACK)).setClass(app, ThemeInstallReceiver.class));
		idle();
		Intent dialog = shadowOf(app).getNextStartedActivity();
		KCAddAppDialogActivity ask = Robolectric.buildActivity(KCAddAppDialogActivity.class, dialog).setup().get();
		ask.findViewById(R.id.btn_pos).performClick();
		KCOnlineSubThemeActivity themes = open(ask, KCOnlineSubThemeActivity.class);
		((CompoundButton) themes.findViewById(R.id.btnkeyboardSetting)).setChecked(true);
		idle();

		// The package is removed after rotation is armed. Two alarms must still run, leaving
		// onlineSelectedThemeNo at 0.
		shadowOf(app.getPackageManager()).removePackage(PACK);
		alarm();
		alarm();
		assertEquals(0, prefs().getInt("onlineSelectedThemeNo", -1));
		// Rebuilding the dialog for the removed package is expected to finish it at once.
		assertTrue(Robolectric.buildActivity(KCAddAppDialogActivity.class, dialog).setup().get().isFinishing());
	}

	/** A new process: no alarm to skip, and its first open of the settings file is checked against the platform. */
	void newProcess() {
		// This clears the flag that makes the first alarm after arming keep the current theme, so
		// the next alarm advances it.
		KeyboardSettings.skipNextThemeAlarm = false;
		ShadowContextImpl.reset();
	}

	/** From target 24 on, the platform refuses a world-readable settings file. */
	@Test
	public void theThemeReceiversOpenTheSettingsInANewProcessOnNewerPlatforms() throws Exception {
		ApplicationInfo info = app.getApplicationInfo();
		int target = info.targetSdkVersion;
		// The application's own info object is changed, so the finally block restores its target
		// for later code.
		info.targetSdkVersion = 24;
		try {
			prefs().edit().putString("folderName", "1galaxy").commit();
			newProcess();
			app.sendBroadcast(new Intent(app, MyNewNotifReceiver.class)); // the daily rotation's alarm
			idle();
			// One rotation alarm is expected to move theme_no from 0 to 1.
			assertEquals(1, prefs().getInt("theme_no", 0));
			newProcess();
			app.sendBroadcast(new Intent(app, OutThemeChangeReceiver.class).putExtra("position", 3)); // from a theme app
			idle();
			// The position extra from a theme app is expected to become the stored theme_no.
			assertEquals(3, prefs().getInt("theme_no", 0));
		} finally {
			info.targetSdkVersion = target;
		}
	}
}
