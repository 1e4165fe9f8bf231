/*
 * Pulls a font's name out of a TrueType-style file. It checks the header tag, walks the table
 * directory to the name table, copies that table into memory and searches its records. Big-endian
 * helpers read either from the file or from that buffer, and all share one RandomAccessFile field
 * that findFontName opens and closes on each call.
 */
package avalon.chattingkeyboard.font.scan;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

class FontNameReader {

    private RandomAccessFile file = null;

    private int readUByte() throws IOException {
        return file.read() & 0xFF;
    }

    /**
     * Big-endian: bytes 0x01 0x2C at off give 256 + 44 = 300; the masks stop negative Java bytes
     * from sign-extending.
     */
    private int readUShortAt(byte[] arr, int off) {
        return ((arr[off] & 0xFF) << 8) | (arr[off + 1] & 0xFF);
    }

    /**
     * A single read returning fewer bytes than the array holds counts as failure, which
     * findFontName turns into null.
     */
    private void readFully(byte[] arr) throws IOException {
        int n = file.read(arr);
        if (n != arr.length) {
            throw new IOException();
        }
    }

    private int readUShort() throws IOException {
        int b0 = readUByte(), b1 = readUByte();
        return (b0<<8) | b1;
    }

    private int readInt() throws IOException {
        int b0 = readUByte(), b1 = readUByte(), b2 = readUByte(), b3 = readUByte();
        return (b0<<24) | (b1<<16) | (b2<<8) | b3;
    }

    /**
     * Returns the first usable matching record's string, or null when the file can't be opened,
     * has an unaccepted tag, or has no match; returning from inside try still runs finally.
     */
    public String findFontName(String filename) {
        String fontName = null;
        try {
            file = new RandomAccessFile(filename, "r");

            int tag = readInt();
            // Anything else, such as a non-font file in a font folder, yields null.
            if (tag == 0x74727565 || tag == 0x00010000) {
                int numTables = readUShort();

                // Skips three header fields so the next read lands on the first 16-byte table
                // record: tag, checksum (skipped), offset, length.
                readUShort();
                readUShort();
                readUShort();

                for (int i = 0; i < numTables; i++) {
                    int t = readInt();
                    readInt();
                    int offset = readInt();
                    int length = readInt();

                    if (t == 0x6E616D65) { // name
                        byte[] arr = new byte[length];
                        file.seek(offset);
                        readFully(arr);

                        // Header fields sit at fixed offsets: record count at byte 2, string
                        // storage start at byte 4.
                        int count = readUShortAt(arr, 2);
                        int stringOffset = readUShortAt(arr, 4);

                        for (int j = 0; j < count; j++) {
                            // Records are 12 bytes starting at byte 6; for j = 2, off = 30, so
                            // platformID is at 30, nameID at 36, length at 38 and string offset at
                            // 40.
                            int off = 6 + 12 * j;

                            int platformID = readUShortAt(arr, off);
                            int nameID = readUShortAt(arr, off + 6);
                            if (nameID == 4 && platformID == 1) {
                                length = readUShortAt(arr, off + 8);
                                offset = readUShortAt(arr, off + 10) + stringOffset;
                                // Keeps the string inside the buffer.
                                if (offset >= 0 && offset + length <= arr.length) {
                                    // Decoded with the platform default charset.
                                    return new String(arr, offset, length);
                                }
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // unreadable file: no name
        } catch (IOException e) {
            // fall through
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
            }
        }
        return fontName;
    }
}
