package unnamed;

import org.junit.Test;

public class StartTest {

	/** Boots through the sound prompt, logo and splash (paused and resumed there) to the main menu, then leaves through Exit. */
	public static class MenuAndExit extends Scenario {
		public void run() {
			toSplash();
			canvas().hideNotify();
			// hideNotify must move the canvas to state 16 within 2 s. showNotify then resumes, and
			// the splash must come back.
			waitFor(16, -1, 2000);
			canvas().showNotify();
			press(FIRE);
			waitFor(5, 3, 2000);
			press(FIRE);
			waitFor(5, 5, 3000);
			// A null record means nothing was saved. A live thread means the game did not end.
			if (exit() == null || GameMidlet.display.thread.isAlive()) {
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
