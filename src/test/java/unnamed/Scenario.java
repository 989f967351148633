package unnamed;

/** A scenario that Emulator.run loads inside the MIDlet: it presses keys on the canvas and waits on its state. */
public abstract class Scenario implements Runnable {
	static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static BowlingCanvas canvas() {
		return BowlingCanvas.instance;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** One key press and release, each held for more than a frame. */
	static void press(int key) {
		canvas().keyPressed(key);
		sleep(150);
		canvas().keyReleased(key);
		sleep(150);
	}

	/** Types keypad keys: digits, '#' and '*'. */
	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// The char is widened to its code, so '1' sends 49, '*' sends 42 and '#' sends 35, the
			// same as MIDP's KEY_NUM1, KEY_STAR and KEY_POUND.
			press(keys.charAt(i));
		}
	}

	/** From the start: sound on at the prompt, past the logo, to the splash. */
	static void toSplash() {
		waitFor(5, 1, 10000);
		press(FIRE);
		waitFor(2, -1, 3000);
		press(FIRE);
		waitFor(5, 3, 5000);
	}

	/** From the start, past the splash, to the main menu. */
	static void toMainMenu() {
		toSplash();
		press(FIRE);
		waitFor(5, 5, 3000);
	}

	/** The main menu's Exit, which saves and ends the game; returns the record written. */
	static byte[] exit() {
		press(RIGHT_SOFT);
		waitFor(5, 19, 2000);
		press(LEFT_SOFT);
		// This waits at most 2 s for the game thread to end. The record is returned even if the
		// thread is still alive, so callers check both.
		for (int t = 0; t < 40 && GameMidlet.display.thread.isAlive(); t++) {
			sleep(50);
		}
		return PersistentRecord.readRecord("b");
	}

	/** A private field of the game's, read by reflection. */
	static Object field(Object owner, Class type, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			// An owner of null reads a static field.
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the canvas is in the state and (for state 5 and 7) the menu stage, else fails. */
	static void waitFor(int state, int stage, int ms) {
		// The limit counts only the 50 ms sleeps, so the real wait is somewhat longer. A stage
		// below 0 matches any stage.
		for (int t = 0; t < ms; t += 50) {
			if (canvas() != null && canvas().currentState() == state && (stage < 0 || canvas().stage == stage)) {
				return;
			}
			sleep(50);
		}
		throw new AssertionError("expected state " + state + " stage " + stage + ", at state "
				+ canvas().currentState() + " stage " + canvas().stage);
	}
}
