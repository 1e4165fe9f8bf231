/*
 * Runs in two phases joined by the shared assetNames field. doInBackground lists each asset
 * folder, makes the matching folder under AppConfig.storagePath and copies its files in.
 * onPostExecute then hands the last listed names to unzipFiles, which resolves each against
 * storagePath/sticker/ and starts an UnzipTask for it. The task has to be executed rather than
 * having its methods called directly, so that all copying ends before any unzip starts.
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

/**
 * Copies the bundled "category" and "sticker" asset folders under AppConfig.storagePath in the
 * background, then starts one UnzipTask per sticker asset on the UI thread.
 */
public class StickerAssetCopyTask extends AsyncTask<Void, Void, Void> {

	Context context;
	/**
	 * Set by copyAssetFolders and read later by unzipStickers; after a full run it holds the
	 * sticker names, since the second listing overwrites the category one.
	 */
	String[] assetNames;
	
	public StickerAssetCopyTask(Context context){
		this.context = context;
	}
	
	private void copyStream(InputStream in, OutputStream out) throws IOException{
		byte[] buffer = new byte[1024];
		int read;
		// Writes only the count actually read, so a short last chunk adds no stale bytes from the
		// 1024-byte buffer.
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
		
	}
	
	private void copyAssets(String[] fileNames,String targetFolder,String  assetFolder){
		AssetManager assetManager = context.getAssets();
		for(String filename : fileNames){
			// Each file has its own try, so a failed open or write is logged and the loop moves on
			// to the next name; try-with-resources closes both streams either way.
			try (InputStream in = assetManager.open(assetFolder+"/"+filename);
						OutputStream out = new FileOutputStream(AppConfig.storagePath+"/"+targetFolder+"/"+filename)) {
				copyStream(in, out);
				out.flush();
			}catch(Exception e){
				Log.e("tag", e.getMessage());
			}
		}		
		
	}
	
	private String[] listAssets(String s)
		    throws IOException
		{
				return context.getAssets().list(s);
		}
	
	
	protected Void copyAssetFolders(Void... vp){
		try {
			
			assetNames = listAssets("category");
	        File file = new File(AppConfig.storagePath+"/category");
			// The folder is made first because FileOutputStream does not create missing parent
			// folders.
			if(!file.exists()) {
					file.mkdirs();
			    }
			copyAssets(assetNames,"category","category");

			assetNames = listAssets("sticker");
			file = new File(AppConfig.storagePath+"/sticker");
			if(!file.exists()) {
					file.mkdirs();
			    }
			copyAssets(assetNames,"sticker","sticker");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected void unzipStickers(Void i){
		unzipFiles(assetNames,AppConfig.storagePath+"/sticker/");
		super.onPostExecute(i);
	}
	
	@SuppressLint("NewApi")
	public void unzipFiles(String[] files, String targetDir) {
		
		// No names means nothing is unzipped.
		if(files.length<1){
			return;
		}
		
		for(String f : files){
			
		    // With the pool executor the archives are unpacked in parallel; otherwise execute()
		    // uses the default executor.
		    if(AppConfig.supportsExecutor) {
		        new UnzipTask(targetDir+"/"+f, targetDir).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    } else{
		        new UnzipTask(targetDir+"/"+f, targetDir).execute();
		    }
		    
		}
		
		
	}
	

	@Override
	protected Void doInBackground(Void... v){
		 return copyAssetFolders(v);
	}
	
	@Override
	protected void onPostExecute(Void v){
		unzipStickers(v);
	}
}
