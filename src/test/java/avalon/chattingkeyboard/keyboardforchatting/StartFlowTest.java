/*
 * Drives the app's start screens under Robolectric and checks which screen or system action each
 * step starts. The sequence is the splash screen, then the setup screen (KCMainActivity), then the
 * hub (KCStartActivity). setUp gives each test the shared preferences file the screens use, a
 * package signature and a stock default keyboard. Tests advance the main looper to run the
 * splash's delayed posts. next() reads one started intent, and enableKeyboard registers
 * KCSimpleIME with the shadow InputMethodManager. The first test pins the splash delay between 4.9
 * and 5.1 seconds after the storage grant.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** Launch → setup → hub, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	/**
	 * The grant arrays passed to onRequestPermissionsResult line up with this order index by
	 * index, so {GRANTED, DENIED} denies only the read permission.
	 */
	static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The file named by KeyboardSettings.prefsName is the one the screens read and write, so
		// tests seed flags here and inspect what the screens stored.
		prefs = app.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
		// The signing signature is the device's part of the tracker's check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
		// A device always has some default input method: the one it came with.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.android.inputmethod.latin/.LatinIME");
	}

	/**
	 * Each call pops one intent from the shadow's queue, so consecutive calls see successive
	 * starts. It returns the class name for an explicit intent, the action for an implicit one (a
	 * permission request, a settings screen), and null when nothing was started.
	 */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	/**
	 * Makes KCSimpleIME in this package the only enabled input method. Without asDefault, the
	 * default stays the stock keyboard set in setUp, so the keyboard counts as enabled but not
	 * chosen.
	 */
	void enableKeyboard(boolean asDefault) {
		ServiceInfo service = new ServiceInfo();
		service.packageName = app.getPackageName();
		service.name = KCSimpleIME.class.getName();
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = service;
		// The input method is built with no settings activity and an empty subtype list; only its
		// service component matters to the checks here.
		InputMethodInfo info = new InputMethodInfo(resolve, false, null, Collections.emptyList(), 0, false);
		shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
				.setEnabledInputMethodInfoList(Collections.singletonList(info));
		// The flattened short component name is the same form setUp writes for the stock keyboard,
		// so the default is compared in one format.
		if (asDefault)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
					new ComponentName(app, KCSimpleIME.class).flattenToShortString());
	}

	@Test
	public void firstLaunchAsksForStorageThenOpensSetupAfterTheDelay() {
		// setup() runs create, start and resume. The test expects the first-launch flag to be
		// cleared as soon as the dialog shows, before the user answers it.
		KCSplashScreenActivity splash = Robolectric.buildActivity(KCSplashScreenActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(prefs.getBoolean("isFirsttime", true));

		// The positive button asks for storage with request code 201. Robolectric records that
		// request as a started ACTION_REQUEST_PERMISSIONS intent, which next() reports by its
		// action.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(201, shadowOf(splash).getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(splash));

		splash.onRequestPermissionsResult(201, STORAGE,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// The delay is measured from the grant: nothing is started at 4900 ms, and the main screen
		// is started by 5100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(KCMainActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedStorageFinishesTheSplash() {
		KCSplashScreenActivity splash = Robolectric.buildActivity(KCSplashScreenActivity.class).setup().get();
		// One denied entry out of two is enough to finish the splash, and no screen follows even
		// after 6 seconds.
		splash.onRequestPermissionsResult(201, STORAGE,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(splash.isFinishing());
		assertNull(next(splash));
	}

	@Test
	public void laterLaunchWithGrantedStorageGoesStraightOn() {
		// commit() writes synchronously, so the flag is stored before the activity reads it.
		prefs.edit().putBoolean("isFirsttime", false).commit();
		shadowOf(app).grantPermissions(STORAGE);
		KCSplashScreenActivity splash = Robolectric.buildActivity(KCSplashScreenActivity.class).setup().get();
		// With the flag cleared and both permissions already granted, no dialog is shown and the
		// 5-second delay alone leads on.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(KCMainActivity.class.getName(), next(splash));
	}

	@Test
	public void firstSetupRunsTheTrackerWhichRefusesAToken() {
		// The prefs start empty, so this is the first setup. The test expects the load to be
		// recorded while no package-name value is stored.
		Robolectric.buildActivity(KCMainActivity.class).setup();
		assertTrue(prefs.getBoolean("LoadSucess", false));
		assertNull(prefs.getString("getPackagenamee", null));
	}

	@Test
	public void setupButtonsOpenTheirScreens() {
		// The default keyboard is not this one, so setup stays open and its buttons can be
		// clicked.
		KCMainActivity main = Robolectric.buildActivity(KCMainActivity.class).setup().get();

		main.findViewById(R.id.btn_enable).performClick();
		// The enable button opens the system input-method settings, an implicit intent that next()
		// reports by its action.
		assertEquals("android.settings.INPUT_METHOD_SETTINGS", next(main));
		main.findViewById(R.id.btn_howtouse).performClick();
		assertEquals(KCTutorialActivity.class.getName(), next(main));
		main.findViewById(R.id.btn_privacy).performClick();
		assertEquals(KCPrivacyPolicyActivity.class.getName(), next(main));
		main.findViewById(R.id.btn_finish).performClick();
		assertEquals(KCStartActivity.class.getName(), next(main));
	}

	@Test
	public void enabledPollBringsSetupBackOnlyOnceTheKeyboardIsEnabled() {
		// run() is called directly, not posted. Before enableKeyboard the enabled list is empty,
		// so nothing is started.
		InputMethodChangedReceiver poll = new InputMethodChangedReceiver(app, true);
		poll.run();
		assertNull(shadowOf(app).getNextStartedActivity());

		enableKeyboard(false);
		poll.run();
		// The poll starts setup from the application context, so the intent is read from the
		// application's shadow rather than an activity's.
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(KCMainActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void enabledAndDefaultKeyboardGoesStraightToTheHub() {
		// When the keyboard is both enabled and default, setup forwards to the hub and finishes
		// itself without any click.
		enableKeyboard(true);
		KCMainActivity main = Robolectric.buildActivity(KCMainActivity.class).setup().get();
		assertEquals(KCStartActivity.class.getName(), next(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void hubDrawerRowsOpenTheirScreens() {
		KCStartActivity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = {R.id.llThemes, R.id.llImages, R.id.llFonts, R.id.llLang, R.id.llDict, R.id.llSetting};
		String[] screens = {"avalon.chattingkeyboard.online.KCListOnlineThemeActivity",
				KCChoosePhotoActivity.class.getName(), KCFontSetActivity.class.getName(),
				KCLangActivity.class.getName(), KCDictionaryActivity.class.getName(),
				KCKeypadSettingActivity.class.getName()};
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i], next(hub));
		}
		hub.findViewById(R.id.llTellFrnds).performClick();
		// The share row starts a chooser that wraps the real send intent under EXTRA_INTENT; the
		// shared text ends with this app's package name.
		Intent share = shadowOf(hub).getNextStartedActivity();
		Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
	}

	@Test
	public void privacyPolicyOfflineShowsTheBundledPage() {
		// A null active network makes the device look offline; the screen is then expected to load
		// the page bundled in assets.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		KCPrivacyPolicyActivity privacy = Robolectric.buildActivity(KCPrivacyPolicyActivity.class).setup().get();
		WebView web = privacy.findViewById(R.id.webView1);
		assertNotNull(web);
		assertEquals("file:///android_asset/Privacypolicy.html", shadowOf(web).getLastLoadedUrl());
	}
}
