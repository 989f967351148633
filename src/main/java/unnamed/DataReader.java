package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one number of the .uspac format; the code gives its size.
 */
public final class DataReader {

	public static short readBits(DataInputStream in, int code) throws IOException {
		switch (code) {
		case 0:
			return (short) in.readUnsignedByte();
		case 1:
			return in.readShort();
		case 2:
			return in.readByte();
		default:
			return (short) in.readUnsignedShort();
		}
	}
}
