/*
 * Loads whole classpath resources as bytes or images, returning null on any failure.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	public static byte[] readResource(String path) {
		byte[] bytes = null;
		try {
			DataInputStream stream = openResource(path);
			try {
				Vector space = new Vector();
				byte[] buffer = new byte[1024];
				int count = 0;
				int filled = 0;
				// Data is read in 1024-byte chunks, and each full chunk is parked in space.
				// Example: 2500 bytes give two full chunks and filled 452, so the result is
				// 452+2048 = 2500 bytes.
				do {
					filled += count;
					if (filled == 1024) {
						space.addElement(buffer);
						buffer = new byte[1024];
						filled = 0;
					}
					count = stream.read(buffer, filled, 1024 - filled);
				} while (count > 0);
				int k = filled + (space.size() << 10);
				byte[] result = new byte[k];
				for (int i = 0; i < space.size(); i++) {
					byte[] part = (byte[]) space.elementAt(i);
					System.arraycopy(part, 0, result, i << 10, 1024);
				}
				if (filled > 0) {
					System.arraycopy(buffer, 0, result, space.size() << 10, filled);
				}
				bytes = result;
			} finally {
				stream.close();
			}
		} catch (Exception e) {
		}
		return bytes;
	}

	public static Image loadImage(String resource) {
		try {
			return Image.createImage(resource);
		} catch (Exception e) {
			return null;
		}
	}

	public static final DataInputStream openResource(String path) {
		// path.getClass() is String.class, so that class's resource lookup rules apply. A missing
		// resource surfaces as an exception on the first read in readResource and yields null.
		return new DataInputStream(path.getClass().getResourceAsStream(path));
	}
}
