/*
 * Loads text from a resource laid out as a short count, then count pairs of ints (start and end
 * index of each group), then UTF strings. loadTextRange keeps one group's strings and records the
 * offsets that getTextEntry needs, so it must be called first. wrapText substitutes "$n"
 * arguments, then breaks the text into lines no wider than maxWidth pixels as measured by the
 * font.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public abstract class TextResource extends SizedCanvas {

	public final char[] getTextEntry(int index, char[][] entries, int type) {
		char[] out = null;
		// index is global, so the group's start is subtracted. For example, with a start of 40,
		// index 43 reads entries[3]. A missing or empty entry yields the "!MTF!" marker.
		if ((type << 1) < offsets.length) {
			int i = index - offsets[type << 1];
			if (i >= 0 && i < entries.length) {
				out = entries[i];
				if (out != null && out.length == 0) out = null;
			}
		}
		if (out == null || out.length == 0) out = "!MTF!".toCharArray();
		return out;
	}

	private int[] offsets;

	public final char[][] loadTextRange(String source, int index) {
		char[][] list = null;
		try {
			DataInputStream in = ResourceLoader.openResource(source);
			try {
				int count = in.readShort();
				offsets = new int[count << 1];
				for (int i = 0; i < offsets.length; i++) {
					offsets[i] = in.readInt();
				}
				count = 0;
				int offset = offsets[index << 1];
				// The group size is end minus start, so a pair (40, 55) gives 15 strings.
				list = new char[offsets[(index << 1) + 1] - offset][];
				// readUTF never returns null, so the loop ends when an exception is thrown at the
				// end of the stream. The finally block closes the stream, the catch swallows the
				// exception, and the filled list is returned.
				for (int n = 0; (source = in.readUTF()) != null; n++) {
					if (n >= offset && n < offset + list.length) {
						list[count++] = source.toCharArray();
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {}
		return list;
	}

	public static char[][] wrapText(GraphicalFont font, char[] source, int maxWidth, char[][] args) {
		// "$n" placeholders are replaced by args[n] before wrapping
		if (args != null && args.length > 0) {
			int n = source.length;
			boolean flag = false;
			StringBuffer sb = new StringBuffer();
			int x = 0;
			int y = 0;
			for (int i = 0; i < n; ++i) {
				char ch = source[i];
				if (ch == '$') {
					flag = true;
					continue;
				}
				// A '$' followed by a digit below args.length is a placeholder. Anything else
				// stays literal text. For example, "Score $0" with args[0] "12" becomes "Score
				// 12".
				if (!flag || ch < '0' || ch > '9' || ch - '0' >= args.length) {
					flag = false;
					continue;
				}
				// y is the length of the literal run from x up to just before the '$'.
				y = i - 1 - x;
				if (source.length != 0)
					sb.append(source, x, y);
				char[] curr = args[ch - '0'];
				if (curr.length != 0)
					sb.append(curr, 0, curr.length);
				x = i + 1;
				flag = false;
			}
			y = n - x;
			if (source.length != 0)
				sb.append(source, x, y);
			char[] buff = new char[sb.length()];
			if (sb.length() != 0)
				sb.getChars(0, sb.length(), buff, 0);
			source = buff;
		}
		int length = source.length;
		Vector lines = new Vector(10);
		// Empty text yields a single empty line.
		if (source.length == 0) {
			lines.addElement(source);
		} else {
			StringBuffer buff = new StringBuffer();
			int linestart = 0;
			int index = 0;
			int lastWordStartIndex = 0;
			char c = ' ';
			int lastWordStartIndex2 = 0;
			while (index < length) {
				c = source[index];
				boolean flag = false;
				if (c != '\n' && c != '\u0082' && c != '\u00ad') {
					buff.append(c);
				}
				// At each space, newline or last character, the text gathered so far is measured,
				// excluding a trailing space.
				if (c == ' ' || index == length - 1 || c == '\n') {
					int i = buff.length();
					if (c == ' ')
						i--;
					char buff2[] = new char[i];
					if (i != 0)
						buff.getChars(0, i, buff2, 0);
					if (font.getTextWidth(buff2, 0, i) > maxWidth) {
						// When there is an overflow and an earlier space is known, the buffer is
						// cut back to that space and the scan resumes from it.
						if (lastWordStartIndex != 0) {
							buff.delete(lastWordStartIndex2, buff.length());
							index = lastWordStartIndex;
						} else {
							// When a single word is too wide, the scan walks back to a break mark
							// that lets the head fit. A soft hyphen needs room for the '-' it
							// adds.
							int i2 = 0;
							int k = 0;
							for (int j = 0; j < (index - linestart) - lastWordStartIndex; j++) {
								if (source[index - j] == '\u0082' || source[index - j] == '\u00ad') {
									if (source[index - j] == '\u00ad') {
										// for support of hyphen
										char hyphen[] = new char[1];
										hyphen[0] = '-';
										int widthHyphen = font.getTextWidth(hyphen, 0, 1);
										if (font.getTextWidth(buff2, 0, buff.length() - i2) <= maxWidth
												- widthHyphen) {
											buff.delete(buff.length() - i2, buff.length());
											buff.append('-');
											index -= j;
											k = 1;
											break;
										}
									} else if (font.getTextWidth(buff2, 0, buff.length() - i2) <= maxWidth) {
										buff.delete(buff.length() - i2, buff.length());
										index -= j;
										k = 1;
										break;
									}
								} else {
									i2++;
								}
							}
							// With no usable break mark, the word is cut at a character count
							// whose width exceeds maxWidth.
							if (k == 0) {
								for (int j = lastWordStartIndex; j < buff.length() - lastWordStartIndex2 - 1; j++) {
									if (font.getTextWidth(buff2, 0, j) > maxWidth) {
										buff.delete(j - 1, index - linestart + 1);
										index = linestart + (j - 1) - 1;
									}
								}

							}
						}
						flag = true;
					} else {
						if (index == length - 1 || c == '\n') {
							flag = true;
						} else {
							// If the text still fits, this space becomes the fallback break point
							// for the line.
							lastWordStartIndex2 = buff.length() - 1;
							lastWordStartIndex = index;
						}
					}
				}
				if (flag) {
					char buff3[] = new char[buff.length()];
					if (buff.length() != 0)
						buff.getChars(0, buff.length(), buff3, 0);
					buff = new StringBuffer();
					lines.addElement(buff3);
					lastWordStartIndex2 = lastWordStartIndex = 0;
					// index may have been moved back by a cut, so the next line resumes right
					// after it.
					linestart = index + 1;
				}
				index++;
			}
		}
		char result[][] = new char[lines.size()][];
		for (int i1 = 0; i1 < lines.size(); i1++) {
			result[i1] = (char[])lines.elementAt(i1);
		}
		return result;
	}

}
