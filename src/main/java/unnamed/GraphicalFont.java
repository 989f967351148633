package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's bitmap fonts by id. The font strips (the art under each registered base name) are absent,
 * so each id draws with the MIDP system font of its role.
 */
public final class GraphicalFont {
	private static Hashtable bases = new Hashtable();
	private final Font font;

	public static void register(int[] ids, String base) {
		for (int i = 0; i < ids.length; i++) {
			bases.put(new Integer(ids[i]), base);
		}
	}

	public GraphicalFont(int id) {
		// 72 main text, 73 extra small, 80 menu header, 81 action, 64 in-game
		switch (id) {
		case 73:
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			break;
		case 80:
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			break;
		case 81:
		case 64:
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			break;
		default:
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int getTextWidth(char[] text, int off, int len) {
		return font.charsWidth(text, off, len);
	}

	public void drawText(Graphics g, char[] text, int off, int len, int x, int y, int anchor) {
		g.setFont(font);
		g.drawChars(text, off, len, x, y, anchor & ~256);
	}
}
