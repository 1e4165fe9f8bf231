package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Photo screen helpers; the values are in KeyboardSettings.
 */
public class KCUtils extends KeyboardSettings {

	public static void restorePortraitBackground(Context context, int slot) {
		setPortraitThemeBackground(context, slot);
	}

	public static void restoreLandscapeBackground(Context context, int slot) {
		setLandscapeThemeBackground(context, slot);
	}

	public static void restorePortraitExternalBackground(Context context) {
		setOnlinePortraitBackground(context);
	}

	public static void restoreLandscapeExternalBackground(Context context) {
		setOnlineLandscapeBackground(context);
	}

	/** Largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
				&& (options.outWidth / (inSampleSize * 2)) >= reqWidth)
			inSampleSize *= 2;
		return inSampleSize;
	}

	/** File path of a picked image given as a document URI. */
	public static String getPathFromUri(Context context, Uri uri) {
		String id = DocumentsContract.getDocumentId(uri).split(":")[1];
		return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?",
				new String[] { id });
	}

	/** File path of a picked image given as a media URI. */
	public static String getRealPathFromUri(Context context, Uri uri) {
		return queryData(context, uri, null, null);
	}

	static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, args, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
