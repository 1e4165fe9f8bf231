/*
 * Each test runs a ContentServer over a temp folder on a free port, points
 * AppConstants.serverAddress at it and stores TOKEN in the preferences. serve lays files out under
 * appPackageName/TOKEN, matching that token. Screens are reached from hub drawer rows or from a
 * keyboard panel's last tab. until pumps the main looper in real time while server and download
 * threads work. The tests check listing, downloading, the keyboard using what was fetched, no
 * network, a missing token, a 404, retries over partial zips and connections cut mid-body.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import avalon.chattingkeyboard.adapter.DictionaryItem;
import avalon.chattingkeyboard.font.scan.AdapterFontFragment;
import avalon.chattingkeyboard.network.AppDataFetcher;
import avalon.chattingkeyboard.progress.DonutProgress;
import contentserver.ContentServer;

/** The screens that list and fetch from the content server, against its stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerJobsTest extends KeyboardTestBase {

	/**
	 * Must equal both the folder segment serve writes under and the value stored under
	 * getPackagenamee, or the server finds no files.
	 */
	static final String TOKEN = "tok1";
	/**
	 * The bytes every served thumbnail, preview and zip entry holds.
	 */
	static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	File data;
	ContentServer server;

	@Before
	public void startServer() throws Exception {
		data = Files.createTempDirectory("content").toFile();
		// Port 0 lets the OS pick a free port; address() reports the one bound.
		server = new ContentServer(data, 0);
		AppConstants.serverAddress = server.address();
		// an install that passed the signing check holds the server token
		prefs().edit().putString("getPackagenamee", TOKEN).commit();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Cleared so later code does not reach a server that has stopped.
		AppConstants.serverAddress = "";
		try (Stream<Path> files = Files.walk(data.toPath())) {
			// Reverse order visits children before their folders, since File.delete fails on a
			// folder that is not empty.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** A file the server holds in its folder for this app and token. */
	void serve(String path, byte[] bytes) throws Exception {
		// serve("Fonts/Mono.ttf", …) writes data/<appPackageName>/tok1/Fonts/Mono.ttf; missing
		// folders are made first.
		File file = new File(data, AppConstants.appPackageName + "/" + TOKEN + "/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * Every entry holds the GIF bytes: zip("fun/a.gif", "fun/b.gif") gives two entries under fun/.
	 */
	static byte[] zip(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(GIF);
			}
		}
		return bytes.toByteArray();
	}

	static byte[] asset(String path) throws Exception {
		// Resolved against the working directory, so real font files from the app's assets are
		// served and the downloaded file can be loaded as a Typeface.
		return Files.readAllBytes(Paths.get("src/main/assets", path));
	}

	/** Runs the main looper until the background work has given what is waited for. */
	void until(BooleanSupplier done) throws Exception {
		// Polls every 20 ms for up to 10 s of wall time, since the server and download threads do
		// not follow the looper's clock.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** The screen a hub drawer row opens. */
	Activity fromHub(int row) {
		Activity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		hub.findViewById(row).performClick();
		// The hub row starts its screen from the hub, so the intent is read from the hub's started
		// queue.
		return open(shadowOf(hub).getNextStartedActivity());
	}

	/** The download screen a keyboard panel's last ("more") tab opens. */
	Activity fromPanel(int button) {
		start();
		ime.inputView.findViewById(button).performClick();
		ViewGroup tabs = (ViewGroup) ime.panel.findViewById(R.id.kcinput_tabs);
		// The last child of kcinput_tabs is the "more" tab, which starts the download screen.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// Read from the application's queue, since the intent is started outside any activity.
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row, so rows can be read and clicked
		// whether or not the list has laid them out.
		return list.getAdapter().getView(position, null, list);
	}

	static String label(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static ListView onlineFonts(KCFontSetActivity screen) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof AdapterFontFragment) {
				return (ListView) f.getView().findViewById(R.id.fontlist);
			}
		}
		throw new AssertionError("no Online tab");
	}

	@Test
	public void onlineFontTabListsDownloadsAndTheKeyboardDrawsTheChosenFont() throws Exception {
		serve("Fonts/Mono.ttf", asset("fonts/Ultra.ttf"));
		serve("Fonts/Serif.ttf", asset("fonts/Sofia.ttf"));
		KCFontSetActivity screen = (KCFontSetActivity) fromHub(R.id.llFonts);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabHost)).getChildAt(0);
		// Tab index 2 is opened; onlineFonts then finds the AdapterFontFragment and its list.
		tabs.getChildAt(2).performClick();
		ListView list = onlineFonts(screen);
		// Lets delayed posts from the tab switch run before polling starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Serif", label(list, 1, R.id.textlang));
		row(list, 1).performClick();
		// After the first click the wait watches item 0 and after the second item 1. The dialog's
		// DonutProgress must have reached 100 by the first of these.
		until(() -> !list.getAdapter().getItem(0).toString().endsWith(":online"));
		assertEquals(100, ((DonutProgress) ShadowDialog.getLatestDialog().findViewById(R.id.donut_prog)).getProgress());
		row(list, 1).performClick();
		until(() -> !list.getAdapter().getItem(1).toString().endsWith(":online"));
		// downloaded fonts are listed by file name, as the keyboard indexes them
		assertEquals("Serif", label(list, 1, R.id.textlang));
		// A third click on the same row, once it is downloaded, chooses the font that the keyboard
		// check below reads.
		row(list, 1).performClick();

		start();
		// Loads the file the download left in fontFiles and compares its family with the typeface
		// of the keyboard's key text paint.
		Typeface serif = Typeface.createFromFile(AppConfig.storagePath + "/fontFiles/Serif.ttf");
		assertEquals(shadowOf(serif).getFontDescription().getFamilyName(),
				shadowOf(ime.kv.keyTextPaint.getTypeface()).getFontDescription().getFamilyName());
	}

	@Test
	public void dictionaryListsDownloadsAndMarksAWordListThatLanguagesAndSuggestionsUse() throws Exception {
		// Three words: typing "hel" must yield help and hello, in that order, and not world.
		serve("Dictionary/English.txt", "hello\nhelp\nworld\n".getBytes("UTF-8"));
		ListView list = fromHub(R.id.llDict).findViewById(R.id.listView1);
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("English", label(list, 0, R.id.textView1));
		list.performItemClick(row(list, 0), 0, 0);
		// Waits for the adapter's DictionaryItem to report downloaded.
		until(() -> ((DictionaryItem) list.getAdapter().getItem(0)).downloaded);

		// button1 on the language screen is pressed; the wait then needs KeyboardSettings.wordList
		// to hold a word from the served file.
		fromHub(R.id.llLang).findViewById(R.id.button1).performClick();
		until(() -> KeyboardSettings.wordList.contains("hello"));
		start();
		type("hel");
		assertEquals(Arrays.asList("help", "hello"), ime.hints);
	}

	@Test
	public void gifScreenListsPacksDownloadsOneAndTheKeyboardPanelShowsIt() throws Exception {
		serve("GifThumb/fun_60_40.gif", GIF);
		serve("Gif/fun.zip", zip("fun/a.gif", "fun/b.gif"));
		serve("Gif/fun.png", GIF);
		ListView list = fromPanel(R.id.kcinput_gif).findViewById(R.id.stickerList);
		until(() -> list.getAdapter().getCount() == 1);
		// The label is the pack's 1-based position and capitalised name: fun is shown as "1. Fun".
		assertEquals("1. Fun", label(list, 0, R.id.categoryName));
		row(list, 0).findViewById(R.id.download).performClick();
		// Done means the pack has left the list and its zip is gone from gifData.
		until(() -> list.getAdapter().getCount() == 0 && !new File(AppConfig.storagePath, "gifData/fun.zip").exists());

		start();
		ime.inputView.findViewById(R.id.kcinput_gif).performClick();
		// Two zip entries give two grid items in the keyboard's gif panel.
		assertEquals(2, ((GridView) ime.panel.findViewById(R.id.kcinput_grid)).getAdapter().getCount());
	}

	@Test
	public void stickerScreenListsPacksDownloadsOneAndTheKeyboardPanelShowsIt() throws Exception {
		serve("StickerThumb/cats_60_40.png", GIF);
		serve("Sticker/cats.zip", zip("cats/c1.png", "cats/c2.png", "cats/c3.png"));
		serve("Sticker/cats.png", GIF);
		ListView list = fromPanel(R.id.kcinput_art).findViewById(R.id.stickerList);
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("1. Cats", label(list, 0, R.id.categoryName));
		row(list, 0).findViewById(R.id.download).performClick();
		// Same flow for stickers: the zip must be gone from sticker once done.
		until(() -> list.getAdapter().getCount() == 0 && !new File(AppConfig.storagePath, "sticker/cats.zip").exists());

		start();
		ime.inputView.findViewById(R.id.kcinput_art).performClick();
		// Three zip entries give three grid items.
		assertEquals(3, ((GridView) ime.panel.findViewById(R.id.kcinput_grid)).getAdapter().getCount());
	}

	@Test
	public void withNoNetworkEachScreenSaysSo() throws Exception {
		serve("Fonts/Mono.ttf", asset("fonts/Ultra.ttf"));
		// No active network info is what each screen's connectivity check sees as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		fromHub(R.id.llFonts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// No font names are gathered even though a font is served.
		assertTrue(KCFontSetActivity.fontFileNames.isEmpty());
		fromHub(R.id.llDict);
		until(() -> "Connect Internet to get more dictionaries Online".equals(ShadowToast.getTextOfLatestToast()));
		for (int button : new int[] {R.id.kcinput_gif, R.id.kcinput_art}) {
			// Cleared so the toast checked is the one this screen showed.
			ShadowToast.reset();
			Activity screen = fromPanel(button);
			assertEquals("Please Connect to Internet!", ShadowToast.getTextOfLatestToast());
			// The loading label keeps its first text when nothing can be fetched.
			assertEquals("Loading...", ((TextView) screen.findViewById(R.id.tvLoading)).getText().toString());
		}
	}

	@Test
	public void appDataFetcherAnswersTheNamesInTheServersFolder() throws Exception {
		serve("AdData/com.example.one.png", GIF);
		serve("AdData/com.example.two.png", GIF);
		KeyboardSettings.refreshSettings(RuntimeEnvironment.getApplication());
		// Names come back in the folder's order with ".png" dropped.
		assertArrayEquals(new String[] {"com.example.one", "com.example.two"}, new AppDataFetcher().fetchAppNames());
	}

	@Test
	public void anUnknownFolderListsNothing() throws Exception {
		KeyboardSettings.refreshSettings(RuntimeEnvironment.getApplication());
		// An empty AdData folder gives an empty array, not null.
		assertEquals(0, new AppDataFetcher().fetchAppNames().length);
		TextView loading = fromPanel(R.id.kcinput_gif).findViewById(R.id.tvLoading);
		until(() -> "No Gif Sticker Available!".equals(loading.getText().toString()));
	}

	@Test
	public void aFailedGifDownloadLeavesTheScreenUsable() throws Exception {
		serve("GifThumb/fun_60_40.gif", GIF);
		Activity screen = fromPanel(R.id.kcinput_gif);
		ListView list = screen.findViewById(R.id.stickerList);
		until(() -> list.getAdapter().getCount() == 1);
		// the pack's zip is not on the server: 404
		row(list, 0).findViewById(R.id.download).performClick();
		// After the 404 the downloading overlay is hidden, the pack stays listed and back still
		// finishes the screen.
		until(() -> screen.findViewById(R.id.flDownloading).getVisibility() == View.GONE);
		assertEquals(1, list.getAdapter().getCount());
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRetriedPackDownloadUnzips() throws Exception {
		// Each row holds the server folder, the local folder, the pack name and the thumbnail
		// extension.
		String[][] kinds = {{"Gif", "gifData", "fun", ".gif"}, {"Sticker", "sticker", "cats", ".png"}};
		int[] buttons = {R.id.kcinput_gif, R.id.kcinput_art};
		for (int i = 0; i < 2; i++) {
			String folder = kinds[i][0], local = kinds[i][1], pack = kinds[i][2];
			byte[] zip = zip(pack + "/one.png");
			serve(folder + "Thumb/" + pack + "_60_40" + kinds[i][3], GIF);
			serve(folder + "/" + pack + ".zip", zip);
			serve(folder + "/" + pack + ".png", GIF);
			ListView list = fromPanel(buttons[i]).findViewById(R.id.stickerList);
			until(() -> list.getAdapter().getCount() == 1);
			// what an earlier download cut off left behind
			File part = new File(AppConfig.storagePath, local + "/" + pack + ".zip");
			// Leaves the zip's first 10 bytes at the local path. The final check passes only if
			// the download replaces them and unzips the full file.
			Files.write(part.toPath(), Arrays.copyOf(zip, 10));
			row(list, 0).findViewById(R.id.download).performClick();
			until(() -> !part.exists());
			assertArrayEquals(GIF, Files.readAllBytes(new File(AppConfig.storagePath, local + "/" + pack + "/one.png").toPath()));
		}
	}

	@Test
	public void withoutTheServerTokenTheDownloadScreensLeave() {
		// Without the token key, both download screens finish and start KCStartActivity.
		prefs().edit().remove("getPackagenamee").commit();
		for (int button : new int[] {R.id.kcinput_gif, R.id.kcinput_art}) {
			Activity screen = fromPanel(button);
			assertTrue(screen.isFinishing());
			assertEquals(KCStartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theFontAndDictionaryScreensOpenFirstInAProcessWhereWorldReadablePreferencesAreRefused() {
		ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
		int target = info.targetSdkVersion;
		// With targetSdkVersion N, MODE_WORLD_READABLE preferences throw SecurityException, so a
		// screen opening preferences that way would fail to start.
		info.targetSdkVersion = Build.VERSION_CODES.N;
		try {
			for (Class<? extends Activity> screen : Arrays.asList(KCFontSetActivity.class, KCDictionaryActivity.class)) {
				// a new process that the system starts on this screen: nothing has opened the preferences yet
				ShadowContextImpl.reset();
				assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
			}
		} finally {
			// Restored in finally, so a failed check does not leave the changed value for later
			// code.
			info.targetSdkVersion = target;
		}
	}

	/** From now on the server's connections drop after the headers and the first bytes of a file. */
	ServerSocket dropConnections() throws Exception {
		// Takes the digits after the last ':' of the address, so the cut socket can bind the port
		// clients already use.
		int port = Integer.parseInt(server.address().substring(server.address().lastIndexOf(':') + 1));
		server.stop();
		// Bound on loopback with a backlog of 50 after the server has stopped, so it receives
		// every request sent to serverAddress.
		ServerSocket cut = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = cut.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					// Reads request lines up to the blank line that ends the headers.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine());
					// Claims a chunked 200, sends one 5-byte chunk and no final zero-length chunk.
					// Closing the socket then ends the body early, so the client's read fails
					// midway.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes("UTF-8"));
				} catch (Exception e) {
					// accept throws once cut is closed, which ends this thread.
					return;
				}
			}
		}).start();
		return cut;
	}

	@Test
	public void aFontOrDictionaryDownloadCutOffMidwayLeavesNoFile() throws Exception {
		serve("Fonts/Mono.ttf", asset("fonts/Ultra.ttf"));
		serve("Dictionary/English.txt", "hello\nhelp\n".getBytes("UTF-8"));
		KCFontSetActivity screen = (KCFontSetActivity) fromHub(R.id.llFonts);
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabHost)).getChildAt(0)).getChildAt(2).performClick();
		ListView fonts = onlineFonts(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		until(() -> fonts.getAdapter() != null && fonts.getAdapter().getCount() == 1);
		ListView dictionaries = fromHub(R.id.llDict).findViewById(R.id.listView1);
		until(() -> dictionaries.getAdapter().getCount() == 1);
		// Closing cut at the end of the block stops the accept thread.
		try (ServerSocket cut = dropConnections()) {
			row(fonts, 0).performClick();
			// The wait ends when the download dialog has closed after the failed read.
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
			dictionaries.performItemClick(row(dictionaries, 0), 0, 0);
			until(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Neither cut-off download may leave a file behind.
		assertFalse(new File(AppConfig.storagePath, "fontFiles/Mono.ttf").exists());
		assertFalse(new File(AppConfig.storagePath, "dictionaries/English.txt").exists());
	}
}
