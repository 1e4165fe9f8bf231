/*
 * Fetches a GIF pack in the background from the server's Gif folder, saving name.zip under
 * storagePath/gifData and name.png under storagePath/gifcategory. After both files are written and
 * closed, an UnzipTask is started on the archive. Percent progress from the zip download goes to
 * KCGifDownloadActivity.instance, and the Boolean result reaches the DownloadCallback on the UI
 * thread.
 */
package avalon.chattingkeyboard.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.KCGifDownloadActivity;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;
import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GifDownloadTask extends AsyncTask<Void, Integer, Boolean> {
	String baseDir;
	Context context;
	String name;
	DownloadCallback callback;
	String dataDir = KeyboardSettings.storagePath;

	public GifDownloadTask(Context context, String name, DownloadCallback downloadListener) {
		this.context = context;
		this.name = name;
		callback = downloadListener;

		// The path ends in "/GifThumb/", and the download URLs are built by cutting off this last
		// segment.
		baseDir = AppConstants.onServer(context.getResources().getString(R.string.downloadPath1)) + AppConstants.appPackageName + "/"
				+ UnzipTask.defaultPath + "/GifThumb" + "/";
	}

	@SuppressWarnings("resource")
	@Override
	protected Boolean doInBackground(Void... param) {
		int responseCode = 0;
		HttpURLConnection c = null;
		InputStream in = null;
		OutputStream output = null;

		try {
			// lastIndexOf("G") finds the G of the trailing "GifThumb/" segment, and the substring
			// stops just before it, so "host/app/def/GifThumb/" becomes "host/app/def/" and then
			// "host/app/def/Gif/".
			String baseDownloadUrl = baseDir.substring(0, baseDir.lastIndexOf("G") + "".length());
			baseDownloadUrl += "Gif" + "/";

			URL url = new URL(baseDownloadUrl + "" + name + ".zip");

			c = (HttpURLConnection) url.openConnection();
			// Requesting the identity encoding keeps getContentLength equal to the number of bytes
			// read, so the percentage can reach 100.
			c.setRequestProperty("Accept-Encoding", "identity");
			c.connect();

			responseCode = c.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				int fileLength = c.getContentLength();

				in = c.getInputStream();

				output = new FileOutputStream(new File(dataDir + "/gifData/" + name + ".zip"));
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = in.read(data)) != -1) {
					// A cancelled task returns false, and the finally block still closes the
					// streams and disconnects.
					if (isCancelled()) {
						in.close();
						return false;
					}
					total += count;
					// getContentLength returns -1 when the length is unknown, so progress is
					// skipped in that case. Otherwise 2048 bytes out of 8192 publishes 25.
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				// the category image sits next to the archive
				url = new URL(baseDir.substring(0, baseDir.lastIndexOf("G") + "".length()) + "Gif" + "/" + name
						+ ".png");

				c = (HttpURLConnection) url.openConnection();
				// An error response for the image makes getInputStream throw an IOException, which
				// returns false and skips the unzip.
				fileLength = c.getContentLength();

				in = c.getInputStream();
				output = new FileOutputStream(new File(dataDir + "/gifcategory/" + name + ".png"));
				total = 0;

				while ((count = in.read(data)) != -1) {
					if (isCancelled()) {
						in.close();
						return false;
					}
					total += count;
					output.write(data, 0, count);
				}
			} else

			{
				return false;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (in != null)
					in.close();
			} catch (IOException ignored) {
				// A failed close also gives false, and the archive is then not unzipped.
				return false;
			}

			if (c != null)
				c.disconnect();
		}
		// Reached only after finally has closed both streams, so UnzipTask opens a file that has
		// been fully written.
		enqueueDownload(name, KeyboardSettings.storagePath + "/gifData/");
		return true;
	}

	protected void onDownloadResult(Boolean result) {
		if (result) {
			callback.onSuccess();
		} else {
			callback.onFailure();
		}
		super.onPostExecute(result);
	}

	@SuppressLint("NewApi")
	public void enqueueDownload(final String fileName, final String dest) {
		// A name with fewer than two characters starts no unzip.
		if (fileName.length() > 1) {
			// When useThreadPool is set, the parallel pool is used; otherwise execute() runs on
			// AsyncTask's default executor.
			if (KeyboardSettings.useThreadPool)
				new UnzipTask(dest + fileName + ".zip", dest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new UnzipTask(dest + fileName + ".zip", dest).execute();

		}

	}

	protected void onDownloadProgress(Integer... progress) {
		// Shows the percentage as text, such as "25". KCGifDownloadActivity.instance must be set
		// while the task runs.
		KCGifDownloadActivity.instance.showProgress(progress[0] + "");
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		onDownloadProgress(progress);
	}

	public interface DownloadCallback {
		abstract void onSuccess();

		abstract void onFailure();
	}
}
