package unnamed;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

/** Motion controls (on by default) through the stand-in accelerometer: a swing throws, a tilt spins. */
public class MotionTest {

	public static class SwingAndTilt extends Scenario {
		public void run() {
			toMainMenu();
			// game() is null until a game exists, so it is checked before state is read. The wait
			// is at most 30 × 700 ms = 21 s.
			for (int t = 0; t < 30 && (game() == null || game().state != 7); t++) {
				press(FIRE); // quick game, start, place the ball, aim
				sleep(700);
			}
			// FIRE is pressed and released separately, not through press(), so the swing is fed
			// while the key is held.
			canvas().keyPressed(FIRE);
			sleep(200);
			feed(0, -1000, 0); // the phone swung down by half the sensor's range
			sleep(200);
			canvas().keyReleased(FIRE);
			sleep(200);
			// Worked number: 1000 * 164796 / 2000 + 219730 = 82398 + 219730 = 302128. The product
			// still fits in an int.
			assertEquals(1000 * 164796 / 2000 + 219730, field(game(), BowlingScreen.class, "shotOffset"));
			BallSprite ball = (BallSprite) field(game(), BowlingScreen.class, "ball");
			for (int t = 0; t < 40 && ball.state != 2; t++) {
				sleep(50);
			}
			// The tilt is fed only after the ball reaches state 2. This waits at most 2 s.
			feed(400, 0, 0); // tilted by a fifth of the range while the ball rolls
			sleep(200);
			// -4 << 14 = -65536.
			assertEquals(-4 << 14, ball.pendingTorque);
		}

		static BowlingScreen game() {
			return canvas().gameLogic;
		}
	}

	/** The emulator opens the sensor in its own (system) class loader: feed that one. */
	static void feed(int x, int y, int z) {
		try {
			// feed must be static, since it is invoked with a null target. A missing class or
			// method fails the test.
			ClassLoader.getSystemClassLoader().loadClass("org.microemu.cldc.sensor.Connection")
					.getMethod("feed", int.class, int.class, int.class).invoke(null, x, y, z);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void swingThrowsWithItsPowerAndTiltSpins() throws Exception {
		Emulator.start();
		Emulator.run(SwingAndTilt.class);
	}
}
