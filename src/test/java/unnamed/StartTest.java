package unnamed;

import org.junit.Test;

public class StartTest {

	/** Boots through the sound prompt, logo and splash (paused and resumed there) to the main menu, then leaves through Exit. */
	public static class MenuAndExit extends Scenario {
		public void run() {
			toSplash();
			canvas().hideNotify();
			waitFor(16, -1, 2000);
			canvas().showNotify();
			press(FIRE);
			waitFor(5, 3, 2000);
			press(FIRE);
			waitFor(5, 5, 3000);
			press(RIGHT_SOFT);
			waitFor(5, 19, 2000);
			press(LEFT_SOFT);
			for (int t = 0; t < 40 && GameMidlet.display.thread.isAlive(); t++) {
				sleep(50);
			}
			if (GameMidlet.display.thread.isAlive() || PersistentRecord.readRecord("b") == null) {
				throw new AssertionError("the game did not save and end");
			}
		}
	}

	@Test
	public void startsToTheMainMenuAndExits() throws Exception {
		Emulator.start();
		Emulator.run(MenuAndExit.class);
	}
}
