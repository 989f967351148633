/*
 * Packs and unpacks 32-bit ints as four bytes at a given array offset, most significant byte
 * first.
 */
package unnamed;

public final class BigEndianCodec {

	public static int readInt(byte[] b, int offset) {
		// Each byte is masked with 0xff so a negative byte does not sign-extend into the higher
		// bits of the result.
		return ((b[offset++] & 0xff) << 24 | (b[offset++] & 0xff) << 16
				| (b[offset++] & 0xff) << 8 | (b[offset++] & 0xff));
	}

	public static void writeInt(int v, byte[] b, int offset) {
		b[offset++] = (byte) (v >> 24);
		b[offset++] = (byte) (v >> 16);
		b[offset++] = (byte) (v >> 8);
		b[offset++] = (byte) v;
	}

}
