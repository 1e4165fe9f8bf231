/*
 * Copies the "gifcategory" and "gifData" asset folders into same-named folders under
 * AppConfig.storagePath on a background thread, then on the UI thread starts one FontPathConfig
 * task for each gifData file name. The assetNames field carries data between the two threads:
 * doInBackground leaves the gifData listing in it, and finishCopy passes it to startDownloads with
 * the gifData folder path.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GifAssetCopyTask extends AsyncTask<Void, Void, Void> {

	Context context;
	String assetNames[];

	public GifAssetCopyTask(Context ctx) {
		context = ctx;
	}

	/**
	 * Writes only the count each read returns, so the last partial chunk is not padded; the caller
	 * closes both streams.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * A file that fails is logged and skipped. The target folder must already exist, which
	 * copyGifAssets ensures before each call.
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

	protected Void copyGifAssets(Void... params) {
		try {

			assetNames = listAssets("gifcategory");
			File f = new File(AppConfig.storagePath + "/gifcategory");
			if (!f.exists()) {
				f.mkdirs();
			}
			copyAssets(assetNames, "gifcategory", "gifcategory");

			assetNames = listAssets("gifData");
			f = new File(AppConfig.storagePath + "/gifData");
			if (!f.exists()) {
				f.mkdirs();
			}
			copyAssets(assetNames, "gifData", "gifData");

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void finishCopy(Void result) {
		startDownloads(assetNames, AppConfig.storagePath + "/gifData/");
		super.onPostExecute(result);
	}

	@SuppressLint("NewApi")
	public void startDownloads(String data[], String filePath) {
		if (data.length >= 1) {
			for (String gifName : data) {
				// The flag chooses between the shared thread pool, where the tasks can run side by
				// side, and plain execute(), which queues them on AsyncTask's default serial
				// executor.
				if (AppConfig.useThreadPoolExecutor) {
					new FontPathConfig(filePath + "/" + gifName, filePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new FontPathConfig(filePath + "/" + gifName, filePath).execute();
				}

			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return copyGifAssets(params);

	}

	@Override
	protected void onPostExecute(Void result) {
		finishCopy(result);
	}
}
