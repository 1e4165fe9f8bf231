/*
 * Copies the files in the "artcategory" and "artdata" asset folders into same-named folders under
 * AppConfig.storagePath on a background thread. doInBackground runs copyArtAssets, which lists
 * each folder, creates its target directory if missing and copies every file; onPostExecute runs
 * finishCopy. Each listing overwrites the assetNames field, so after a run it holds the artdata
 * names.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArtAssetCopyTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String assetNames[];

	public ArtAssetCopyTask(Context ctx) {
		context = ctx;
	}

	/**
	 * Writes only the count each read returns, so the last partial 1024-byte chunk is not padded;
	 * closing both streams is left to the caller.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Reads from the asset folder newFileFolder and writes to storagePath/dataFolder. A file that
	 * fails is logged and skipped, so the loop still copies the rest.
	 */
	private void copyAssets(String data[], String dataFolder, String newFileFolder) {

		AssetManager assetManager = context.getAssets();
		for (String filename : data) {
			try (InputStream in = assetManager.open(newFileFolder + "/" + filename);
						OutputStream out = new FileOutputStream(AppConfig.storagePath + "/" + dataFolder + "/" + filename)) {
				copyStream(in, out);
				out.flush();

			} catch (Exception e) {
				Log.e("tag", e.getMessage());
			}
		}
	}

	private String[] listAssets(String dataFolder) throws IOException {

		AssetManager assetManager = context.getAssets();
		return assetManager.list(dataFolder);
	}

	/**
	 * Same per-file copy and error handling as copyAssets.
	 */
	private void copyAssetFiles(String data[], String dataFolder, String newFileFolder) {
		AssetManager assetManager = context.getAssets();

		for (String filename : data) {
			try (InputStream in = assetManager.open(newFileFolder + "/" + filename);
						OutputStream out = new FileOutputStream(AppConfig.storagePath + "/" + dataFolder + "/" + filename)) {
				copyStream(in, out);
				out.flush();
			} catch (Exception e) {
				Log.e("tag", e.getMessage());
			}
		}
	}

	protected Void copyArtAssets(Void... params) {
		try {

			assetNames = listAssets("artcategory");
			// Created first because FileOutputStream does not create missing parent directories,
			// so without it every file's copy would fail.
			File f = new File(AppConfig.storagePath + "/artcategory");
			if (!f.exists()) {
				f.mkdirs();
			}
			copyAssets(assetNames, "artcategory", "artcategory");

			assetNames = listAssets("artdata");
			f = new File(AppConfig.storagePath + "/artdata");
			if (!f.exists()) {
				f.mkdirs();
			}
			copyAssetFiles(assetNames, "artdata", "artdata");

		} catch (IOException e) {
			// A listing failure ends the whole run: if listing artcategory throws, artdata is not
			// copied either.
			e.printStackTrace();
		}

		return null;
	}

	protected void finishCopy(Void result) {

		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return copyArtAssets(params);

	}

	@Override
	protected void onPostExecute(Void result) {
		finishCopy(result);
	}
}
