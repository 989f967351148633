/*
 * Drives the running game through a scenario that types keypad codes and reads the canvas's
 * private overlayLines array by reflection, where a non-null row means that overlay is shown.
 */
package unnamed;

import org.junit.Test;

public class GameLoopTest {

	/** '#' and four digits: a wrong digit matches nothing, #2005 toggles the FPS overlay and #2006 the memory one. */
	public static class OverlayCodes extends Scenario {
		public void run() {
			waitFor(5, 1, 10000);
			// #2015 differs from #2005 in one digit, and #2060 holds #2006's digits in another
			// order.
			type("#2015");
			type("#2060");
			sleep(300);
			if (overlay(0) != null || overlay(2) != null) {
				throw new AssertionError("a mistyped code turned an overlay on");
			}
			type("#2005");
			type("#2006");
			sleep(300);
			if (overlay(0) == null || overlay(2) == null) {
				throw new AssertionError("#2005 and #2006 did not turn the overlays on");
			}
		}

		static Object overlay(int line) {
			// Only rows 0 and 2 are read; a null row counts as off.
			return ((char[][]) field(canvas(), GameLoop.class, "overlayLines"))[line];
		}
	}

	@Test
	public void typedCodesMatchOnlyWhenEveryDigitIsRight() throws Exception {
		Emulator.start();
		Emulator.run(OverlayCodes.class);
	}
}
