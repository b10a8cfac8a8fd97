/*
 * Maps a File to its last-modified time in milliseconds; a value that is not a File throws
 * ClassCastException.
 */
package app.crashreport;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction {
	@Override public long applyAsLong(Object value) {
		return ((File)value).lastModified();
	}
}
