/*
 * Drives three flows through real screens. The first goes from hub to photo screen to camera to
 * crop. The second is a gallery pick that cannot be read. The third is a boot broadcast that
 * should start KCStartBootActivity and leave two alarms set. chooseBackground is the shared path
 * to the photo screen's camera/gallery dialog. MediaStoreStandIn, registered under
 * MediaStore.AUTHORITY, answers call with a file URI and answers every other operation with
 * nothing.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import avalon.chattingkeyboard.receivers.MyNewNotifReceiver;

@RunWith(RobolectricTestRunner.class)
public class CameraAndBootTest {

	/**
	 * Each test method runs on a fresh instance, so each gets the application Robolectric set up
	 * for that test.
	 */
	Application app = RuntimeEnvironment.getApplication();

	static void idle() {
		// Runs only tasks already due on the main looper; delayed posts stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store: the platform has it scan the camera's output file and hands the camera the URI it answers. */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		/**
		 * query returns no cursor, so any lookup of a picked content URI finds no row; the gallery
		 * test relies on this.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** Hub → photo row → "choose background": the photo screen with its camera/gallery dialog open. */
	static KCChoosePhotoActivity chooseBackground() {
		// Each screen is built from the intent the previous one started: the hub's llImages click
		// leads to KCChoosePhotoActivity, and btnChooseBg then opens the choice dialog.
		KCStartActivity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		hub.findViewById(R.id.llImages).performClick();
		KCChoosePhotoActivity photo = Robolectric.buildActivity(KCChoosePhotoActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		photo.findViewById(R.id.btnChooseBg).performClick();
		return photo;
	}

	@Test
	public void takePhotoGetsTheDeclaredCameraPermissionAndTheShotReachesTheCrop() throws Exception {
		// AsyncTask work then runs at once on the calling thread, so idle() is enough to see its
		// result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		KeyboardSettings.refreshSettings(app); // the screen size the photo is scaled to
		KCChoosePhotoActivity photo = chooseBackground();
		((ListView) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "listView")).performItemClick(null, 0, 0);

		// the system's permission dialog: a device grants only what the manifest requests
		String[] asked = shadowOf(photo).getLastRequestedPermission().requestedPermissions;
		// Exactly one permission may be asked for, and it must be CAMERA.
		assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
		String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		boolean granted = Arrays.asList(declared).contains(Manifest.permission.CAMERA);
		// The answer is granted only when the manifest declares CAMERA. Otherwise it is denied,
		// and the capture intent looked for next is not started.
		photo.onRequestPermissionsResult(201, asked, new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});

		// Read from the started-for-result queue, since the capture must come back through
		// receiveResult.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes its shot where it is asked to
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 40x30 JPEG at the EXTRA_OUTPUT path. The check at the end looks for this width
		// of 40 in the crop screen's source bitmap.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
		// The result intent is null, so the photo screen can only find the shot through the output
		// file it asked for.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		idle();

		// The crop screen is started plainly, so it is read from the plain started-activity queue.
		Intent crop = shadowOf(photo).getNextStartedActivity();
		assertEquals(KCCropActivity.class.getName(), crop.getComponent().getClassName());
		KCCropActivity cropper = Robolectric.buildActivity(KCCropActivity.class, crop).setup().get();
		assertEquals(40, cropper.sourceBitmap.getWidth());
	}

	@Test
	public void aGalleryPickThatCannotBeReadOpensNoCrop() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the media store no longer lists the picked image
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		KCChoosePhotoActivity photo = chooseBackground();
		((ListView) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "listView")).performItemClick(null, 1, 1);
		// Item 1 of the dialog list is the gallery choice, which must start ACTION_PICK.
		Intent gallery = shadowOf(photo).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returns a content URI with id 7. The provider's query gives no cursor for it, so the
		// image cannot be read.
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		idle();

		// Failure means no crop screen starts and the toast below is shown instead.
		assertNull(shadowOf(photo).getNextStartedActivity());
		assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterBootTheStartActivityRunsAndArmsTheReminderAndTheRotation() {
		// commit writes synchronously, so the preference is in place before the boot broadcast is
		// handled.
		app.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE).edit().putBoolean("isSelectedAll", true).commit();
		// Delivered to the manifest receiver for ACTION_BOOT_COMPLETED; idle runs the delivery.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The receiver starts the activity from its context, so the intent is recorded on the
		// application, not on an activity.
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(KCStartBootActivity.class.getName(), start.getComponent().getClassName());
		// setup runs onCreate through onResume, and the alarms read below are set there.
		Robolectric.buildActivity(KCStartBootActivity.class, start).setup();

		Set<String> armed = new HashSet<String>();
		// Collects the target class of each scheduled alarm's PendingIntent. As a set, a target
		// armed twice counts once; any other target, or a missing one, fails the equality.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			armed.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(KCShowNotification.class.getName(), MyNewNotifReceiver.class.getName())), armed);
	}
}
