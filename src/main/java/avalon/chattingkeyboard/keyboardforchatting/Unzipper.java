/*
 * Unpacks an archive by streaming its entries in order into destDir, which the constructor creates
 * at once. Directory entries become folders, and file entries are copied in 8192-byte chunks.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
  private String zipPath;
  private String destDir;
  
  
  public Unzipper(String zipPath, String destDir) {
    this.zipPath = zipPath;
    this.destDir = destDir;
    makeDirectory("");
  }
  
  /**
   * Paths are joined as plain strings, so destDir must end with a separator. The trailing slash in
   * StickerAssetCopyTask's path meets this.
   */
  private void makeDirectory(String filePath) {
    File outDir = new File(destDir + filePath);
    if (!outDir.isDirectory()) {
      outDir.mkdirs();
    }
  }

  public void unzip() {
    try {
      FileInputStream fileInputStream = new FileInputStream(zipPath);
      ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
      ZipEntry zipEntry = null;
      // Any exception is logged and ends the whole unzip, so entries after a failing one are
      // skipped.
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        Log.v("Decompress", "Unzipping " + zipEntry.getName());
        if (zipEntry.isDirectory()) {
          makeDirectory(zipEntry.getName());
        } else {
          // No parent folder is made here; a file entry relies on an earlier directory entry or on
          // folders that already exist.
          FileOutputStream fileOutputStream = new FileOutputStream(destDir + zipEntry.getName());
          byte[] bytes = new byte[8192];
          int length;
          // read returns -1 at the end of the current entry, not of the archive.
          while ((length = zipInputStream.read(bytes)) != -1) {
            fileOutputStream.write(bytes, 0, length);
          }
          fileOutputStream.close();
          zipInputStream.closeEntry();
        }
      }
      zipInputStream.close();
    } catch (Exception e) {
      Log.e("Decompress", "unzip", e);
    }
  }
}
