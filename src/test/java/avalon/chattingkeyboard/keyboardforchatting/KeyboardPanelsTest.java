/*
 * Drives the keyboard's emoji, art, GIF, template and menu panels on a fresh install. Each test
 * uses the KeyboardTestBase helpers to open a panel, click an adapter item, then check the field's
 * text or the share intent that was started. runTasksInPlace swaps the AsyncTask executor before
 * each test, so the copy and unpack tasks started while the service is created finish inside
 * start(), before any panel reads the bundled files.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The panels on a fresh install: the data the app ships, copied and unpacked by the tasks the
 * service starts (run in place here, so they are done when start() returns).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelsTest extends KeyboardTestBase {

	@Before
	public void runTasksInPlace() {
		// The paused AsyncTask shadow hands background work to this executor. Running each
		// Runnable on the calling thread makes every task synchronous, so the bundled packs are
		// already on disk when a panel lists them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Counts the children of the panel's tab strip. Each bundled panel here shows two: one pack
	 * tab and the "more" entry.
	 */
	int tabCount() {
		return ((LinearLayout) ime.panel.findViewById(R.id.kcinput_tabs)).getChildCount();
	}

	@Test
	public void emojiButtonListsTheBundledArtAndATapTypesIt() {
		start();
		ime.inputView.findViewById(R.id.kcinput_emoji).performClick();
		assertEquals(2, tabCount());
		// The bundled emoji art fills four grid cells, so position 3 is the last one, and tapping
		// it commits its text straight into the field.
		assertEquals(4, grid().getAdapter().getCount());
		tapItem(3);
		assertEquals("\\(^o^)/", text());
	}

	@Test
	public void artButtonListsTheBundledStickerPackAndATapSharesIt() {
		start();
		ime.inputView.findViewById(R.id.kcinput_art).performClick();
		// the pack and "more"; the GIF pack's thumbnail adds no tab here
		assertEquals(2, tabCount());
		assertEquals(2, grid().getAdapter().getCount());
		tapItem(1);
		// The expected path is built from AppConfig.storagePath, so it follows wherever the unpack
		// task put the sticker folder.
		assertEquals("image/png " + AppConfig.storagePath + "/sticker/shapes/square.png", shared());
	}

	@Test
	public void gifButtonListsTheBundledGifPackAndATapSharesIt() {
		start();
		ime.inputView.findViewById(R.id.kcinput_gif).performClick();
		assertEquals(2, tabCount());
		assertEquals(2, grid().getAdapter().getCount());
		tapItem(0);
		assertEquals("image/gif " + AppConfig.storagePath + "/gifData/moves/ball.gif", shared());
	}

	/** The filter runs on its own thread; waits until the template list is shown or hidden. */
	void awaitTemplates(boolean showing) throws InterruptedException {
		// Polls at most 500 times, 10 ms apart, which is about five seconds. Each round drains the
		// main looper so the filter's posted result can show or hide the panel. The assertion
		// after the loop fails the test if the wanted state never arrives.
		for (int i = 0; i < 500 && ime.panelShowing() != showing; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(showing, ime.panelShowing());
	}

	@Test
	public void typedPrefixShowsTheTemplatesAndATapCommitsOne() throws Exception {
		start();
		type("hel");
		awaitTemplates(true);
		assertEquals(View.VISIBLE, ime.kv.getVisibility());
		// "helz" matches no template, so the list closes. Delete brings the text back to "hel" and
		// the list reopens.
		type("z");
		awaitTemplates(false);
		tap(Keyboard.KEYCODE_DELETE);
		awaitTemplates(true);
		ListView list = (ListView) ime.panel.getChildAt(0);
		assertEquals(1, list.getAdapter().getCount());
		// The field afterwards holds only the template, so clicking the row replaces the typed
		// prefix "hel" instead of appending after it.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("Hello, how are you?", text());
		assertFalse(ime.panelShowing());
	}

	@Test
	public void moreOpensTheFontScreenAfterTheServiceWasCreatedTwice() {
		start();
		// Destroying the service and creating it again checks that the menu still reaches the font
		// screen after a second onCreate in the same process.
		controller.destroy();
		start();
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_fancy).performClick();
		GridView fonts = (GridView) ime.panel.getChildAt(0);
		// The last cell of the font grid launches KCFontSetActivity. The same click also hides the
		// panel.
		fonts.getAdapter().getView(fonts.getAdapter().getCount() - 1, null, fonts).performClick();
		assertFalse(ime.panelShowing());
		assertEquals(KCFontSetActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
