/*
 * Turns a 12-bit fixed-point value into decimal text with up to five fractional digits.
 */
package unnamed;

public final class FixedFormat extends FixedMath {
	public static String formatFixed(int fixedValue) {
		StringBuffer buf = new StringBuffer();
		long j = Math.abs(fixedValue);
		// Example: 6144 has fraction 2048, and 2048·100000/4096 = 50000, so the text "1.50000" is
		// trimmed to "1.5". Trailing zeros are removed, but one digit always stays after the
		// point.
		long fraction = (j & 0xFFF) * 100000L / 4096L;
		if (fixedValue < 0) {
			buf.append('-');
		}
		buf.append(Integer.toString((int) j >> 12));
		buf.append('.');
		String s = Integer.toString((int) fraction);
		for (int i = 5 - s.length(); 0 < i; i--) {
			buf.append('0');
		}
		buf.append(s);
		for (int i = buf.length() - 1; i != 0; i--) {
			char ch = buf.charAt(i);
			if (ch != '0') {
				break;
			}
			if (buf.charAt(i - 1) == '.') {
				break;
			}
			buf.setLength(i);
		}
		return buf.toString();
	}
}
