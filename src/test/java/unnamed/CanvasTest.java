package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CanvasTest {

	/** #1298 typed in the main menu unlocks every trophy, and the menu still answers (no game loaded). */
	public static class UnlockAll extends Scenario {
		public void run() {
			waitFor(5, 3, 30000);
			press(FIRE);
			waitFor(5, 5, 5000);
			type("#1298");
			sleep(500);
			for (int i = 0; i < 26; i++) {
				assertTrue("trophy " + i, canvas().isUnlocked(i));
			}
			press(DOWN);
			sleep(300);
			assertEquals(1, canvas().sequence.getIndex());
		}
	}

	@Test
	public void unlockAllFromTheMenu() throws Exception {
		Emulator.start();
		Emulator.run(UnlockAll.class);
	}
}
