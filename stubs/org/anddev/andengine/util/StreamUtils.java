// Stand-in for AndEngine's StreamUtils: null-safe close.
package org.anddev.andengine.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
	public static void closeStream(final Closeable pStream) {
		if(pStream != null) {
			try {
				pStream.close();
			} catch(final IOException e) {
				EngineDebug.e(e);
			}
		}
	}
}
