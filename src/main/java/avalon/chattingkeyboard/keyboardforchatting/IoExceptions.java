/*
 * Wraps any throwable in an IOException, appending its message in brackets and reusing its stack
 * trace and cause.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import java.io.IOException;

public class IoExceptions {
	public static IOException wrapAsIOException(String message, Throwable t) {
		IOException io = new IOException(message + " [" + t.getMessage() + "]");
		io.setStackTrace(t.getStackTrace());
		io.initCause(t);
		return io;
	}
}
