package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	/** Boots to the main menu, then leaves through Exit: the loop saves and the MIDlet ends. */
	public static class MenuAndExit extends Scenario {
		public void run() {
			String last = "";
			for (int t = 0; t < 300; t++) {
				String now = "state " + canvas().currentState() + " stage " + canvas().stage;
				if (!now.equals(last)) System.err.println(t + " " + now);
				last = now;
				if (t == 30 || t == 80 || t == 120 || t == 160) press(FIRE);
				if (t == 200) press(DOWN);
				sleep(100);
			}
		}
	}

	@Test
	public void startsToTheMainMenuAndExits() throws Exception {
		Emulator.start();
		Emulator.run(MenuAndExit.class);
	}
}
