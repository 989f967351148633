package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Motion controls (on by default) through the stand-in accelerometer: a swing throws, a tilt spins. */
public class MotionTest {

	public static class SwingAndTilt extends Scenario {
		public void run() {
			waitFor(5, 1, 10000);
			press(FIRE);
			waitFor(2, -1, 3000);
			press(FIRE);
			waitFor(5, 3, 5000);
			press(FIRE);
			waitFor(5, 5, 3000);
			for (int t = 0; t < 30 && (game() == null || game().state != 7); t++) {
				press(FIRE); // quick game, start, place the ball, aim
				sleep(700);
			}
			canvas().keyPressed(FIRE);
			sleep(200);
			feed(0, -1000, 0); // the phone swung down by half the sensor's range
			sleep(200);
			canvas().keyReleased(FIRE);
			sleep(200);
			assertEquals(1000 * 164796 / 2000 + 219730, get(game(), "shotOffset"));
			BallSprite ball = (BallSprite) get(game(), "ball");
			for (int t = 0; t < 40 && ball.state != 2; t++) {
				sleep(50);
			}
			feed(400, 0, 0); // tilted by a fifth of the range while the ball rolls
			sleep(200);
			assertEquals(-4 << 14, ball.pendingTorque);
		}

		static BowlingScreen game() {
			return canvas().gameLogic;
		}
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The emulator opens the sensor in its own (system) class loader: feed that one. */
	static void feed(int x, int y, int z) {
		try {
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
