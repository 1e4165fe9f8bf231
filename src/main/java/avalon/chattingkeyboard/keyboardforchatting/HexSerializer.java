/*
 * Turns a Serializable into a string by Java object serialization plus a letter-per-nibble
 * encoding, and back again. null serializes to "" and null or "" deserializes to null, so null
 * round-trips; any other failure is rethrown through IoExceptions.wrapAsIOException.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HexSerializer {

	public static Object deserialize(String hex) throws IOException {
		if ((hex == null) || (hex.length() == 0)) {
			return null;
		}

		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(fromHex(hex));
			ObjectInputStream in = new ObjectInputStream(byteIn);
			return in.readObject();
		} catch (Exception e) {
			throw IoExceptions.wrapAsIOException("Deserialization error: " + e.getMessage(), e);
		}
	}

	public static String serialize(Serializable serializable) throws IOException {
		if (serializable == null) {
			return "";
		}

		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(serializable);
			out.close();

			return toHex(byteOut.toByteArray());
		} catch (Exception e) {
			throw IoExceptions.wrapAsIOException("Serialization error: " + e.getMessage(), e);
		}
	}

	// Each nibble is written as a letter from 'a' to 'p'.
	public static String toHex(byte[] bytes) {
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The shift binds tighter than the mask, so the sign-extended byte is shifted and then
			// masked. Byte 0xA5 (-91) gives 10, which becomes 'k', and 5, which becomes 'f', so
			// the pair is "kf".
			buff.append((char) ('a' + (0xF & bytes[i] >> 4)));
			buff.append((char) ('a' + (0xF & bytes[i])));
		}

		return buff.toString();
	}

	public static byte[] fromHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			// Subtraction binds before the shift. For "kf", ('k'-'a')<<4 = 160, cast to byte -96,
			// and the next line adds 'f'-'a' = 5 to give -91, the original 0xA5. An odd-length
			// string throws at charAt(i + 1).
			bytes[(i / 2)] = ((byte) (hex.charAt(i) - 'a' << 4));
			int index = (i / 2);
			bytes[index] = ((byte) (bytes[index] + (hex.charAt(i + 1) - 'a')));
		}

		return bytes;
	}
}
