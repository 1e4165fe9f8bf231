package avalon.chattingkeyboard.keyboardforchatting;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks one archive into targetDir, copies its small_thumb.png into the category folder (gifcategory
 * for a GIF pack in gifData), and on success deletes that thumb and the archive.
 */
public class UnzipTask extends AsyncTask<String, Void, Boolean> {

    String zipPath;
    String targetDir;
    public static String defaultPath = "";

    public UnzipTask(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    private void ensureDirectory(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }

    private void copyFile(String smallThumb, File destiny) {
        ensureDirectory(destiny.getParentFile());
        try (InputStream in = new FileInputStream(smallThumb);
             OutputStream out = new FileOutputStream(destiny)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {

        }
    }

    // Creates the entry's directory or an empty file; the content is written by Unzipper
    private void extractEntry(final ZipFile zipFile, final ZipEntry entry, final String targetDir)
            throws IOException {
        // An entry whose name leads outside targetDir fails the unzip before any file is made there.
        String dir = new File(targetDir).getCanonicalPath() + File.separator;
        if (!(new File(targetDir, entry.getName()).getCanonicalPath() + File.separator).startsWith(dir)) {
            throw new IOException("Entry outside the target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            ensureDirectory(new File(targetDir, entry.getName()));
        } else {
            File target = new File(targetDir, entry.getName());
            if (!target.getParentFile().exists()) {
                ensureDirectory(target.getParentFile());
            }

            // Nothing is copied between these streams, so each file is left empty here and its
            // content is filled in by Unzipper later.
            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
            bos.flush();
            bos.close();
            bis.close();
        }
    }

    protected Boolean extractZip(String... params) {

        File zipFile = new File(zipPath);
        try {
            ZipFile zf = new ZipFile(zipFile);
            for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();

                extractEntry(zf, zipEntry, targetDir);
            }
            // A second full pass over the same archive writes the data. Any exception before this
            // point returns false, so cleanUp deletes nothing.
            new Unzipper(this.zipPath, this.targetDir).unzip();
        } catch (Exception e) {
            return false;
        }
        try{
        // The thumb is looked for in a folder named after the archive without its extension. For
        // example, /x/sticker/pack.zip gives /x/sticker/pack/small_thumb.png and the copy goes to
        // storagePath/category/pack.png; a pack unpacked into gifData goes to storagePath/gifcategory/pack.png.
        String smallThumb = zipPath.substring(0,zipPath.lastIndexOf(".")) + "/small_thumb.png";
        // A path with no dot throws here; the catch drops it and the result stays true.
        String destiny = AppConfig.storagePath+(targetDir.contains("/gifData") ? "/gifcategory/" : "/category/") + zipPath.substring(zipPath.lastIndexOf("/")+1,zipPath.lastIndexOf(".")) + ".png";
        copyFile(smallThumb,new File(destiny));
        }catch(Exception e){
        }

        return true;
    }

    protected void cleanUp(Boolean result) {
        if (result) {
            try{
            // Only the copied-from thumb is removed, and the category copy is kept. The archive is
            // deleted only after a true result.
            File thumb = new File(zipPath.substring(0,zipPath.lastIndexOf(".")) + "/small_thumb.png");
            if (thumb.exists()) {
                thumb.delete();
            }
            }catch(Exception e){
            }

            try{
            File file = new File(zipPath);
            if (file.exists()) {
                file.delete();
            }
            }catch(Exception e){

            }
        }
    }

    @Override
    protected Boolean doInBackground(String... p) {

        return extractZip(p);
    }

    @Override
    protected void onPostExecute(Boolean r) {
        cleanUp(r);
    }
}
