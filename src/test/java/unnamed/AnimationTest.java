/*
 * JUnit tests that start the emulator once and run two scenarios inside the game. One plays every
 * animation sequence to its end. The other checks that swapping a PNG's palette changes the colour
 * it draws.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {

	/** Loads every animation as the game does and plays each sequence to its end, drawing every entry. */
	public static class PlayAll extends Scenario {
		public void run() {
			waitFor(5, -1, 10000);
			canvas().loadGameResources();
			canvas().handleAction(13); // match won: celebration plus recoloured firework bursts (133)
			Vector maps = new Vector();
			// Ids 164 to 181 are built fresh, except 177. The six ids in cached come from the
			// canvas's resource cache instead.
			for (int id = 164; id <= 181; id++) {
				if (id != 177) {
					maps.addElement(AnimationCache.createAnimation(id));
				}
			}
			int[] cached = { 116, 17, 184, 185, 186, 133 };
			for (int i = 0; i < cached.length; i++) {
				maps.addElement(canvas().resources.getAnimation(cached[i]));
			}
			maps.addElement(new PinWobbleScreen().renderer);
			maps.addElement(TileMap.load("/avatarHappy.uspac", "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,"
					+ "/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png", null));
			Graphics g = Image.createImage(240, 320).getGraphics();
			for (int i = 0; i < maps.size(); i++) {
				TileMap map = (TileMap) maps.elementAt(i);
				// Slot 2 of the map's shorts is taken as its sequence count, so every sequence of
				// every map is played.
				for (int seq = 0; seq < map.getShorts()[2]; seq++) {
					play(new Animation(map, seq, true), g);
				}
			}
			for (int i = 0; i < canvas().avatarViews.length; i++) {
				play(canvas().avatarViews[i], g);
			}
		}

		static void play(Animation a, Graphics g) {
			// Each step paints and then advances 50 ms. The check fails once ms passes 10000, so
			// an animation gets at most 201 steps to set done.
			for (int ms = 0; !a.done; ms += 50) {
				if (ms > 10000) {
					throw new AssertionError("an animation never ends");
				}
				a.paint(g, 0, 320);
				a.update(50);
			}
		}
	}

	/** The trophy recoloured gold: the new palette replaces the PLTE chunk and the image shows its colour. */
	public static class Recolour extends Scenario {
		public void run() {
			byte[] gold = ResourceLoader.readResource("/trophy_gold.plte");
			byte[] png = PngChunks.replacePalette(ResourceLoader.readResource("/trophy.png"), gold);
			int[] rgb = new int[1];
			Image.createImage(png, 0, png.length).getRGB(rgb, 0, 1, 0, 0, 1, 1);
			// Alpha is masked off, and the pixel at (0,0) is compared with the first three palette
			// bytes, which are the colour of palette entry 0.
			if ((rgb[0] & 0xffffff) != ((gold[0] & 255) << 16 | (gold[1] & 255) << 8 | gold[2] & 255)) {
				throw new AssertionError("the trophy is not gold: " + Integer.toHexString(rgb[0]));
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start();
	}

	@Test
	public void everyAnimationPlaysToItsEnd() throws Exception {
		Emulator.run(PlayAll.class);
	}

	@Test
	public void paletteSwapRecoloursTheImage() throws Exception {
		Emulator.run(Recolour.class);
	}
}
