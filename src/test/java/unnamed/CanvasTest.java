package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CanvasTest {

	/** #1298 in the main menu (no game loaded) unlocks every trophy and the menus still answer; Options: tilt steer off. */
	public static class UnlockAllAndTiltOff extends Scenario {
		public void run() {
			toMainMenu();
			type("#1298");
			sleep(500);
			allUnlocked();
			press(DOWN);
			press(FIRE);
			waitFor(5, 7, 3000);
			press(DOWN);
			press(FIRE);
			sleep(300);
			assertFalse(SensorReader.tiltEnabled);
		}
	}

	/** After a restart the trophies and the setting are read back from the record store. */
	public static class Kept extends Scenario {
		public void run() {
			waitFor(5, 1, 10000);
			allUnlocked();
			assertFalse(SensorReader.tiltEnabled);
		}
	}

	/** A one-player quick game ended by #3833 (ten strikes): the awards, then the statistics page and the earned trophies. */
	public static class PerfectGame extends Scenario {
		public void run() {
			toMainMenu();
			BowlingCanvas.vibrateOn = false;
			press(FIRE);
			waitFor(5, 6, 3000);
			press(FIRE);
			waitFor(10, -1, 10000);
			press(LEFT_SOFT);
			waitFor(9, -1, 3000);
			// At most 40 presses to get past state 9.
			for (int t = 0; t < 40 && canvas().currentState() == 9; t++) {
				press(LEFT_SOFT);
			}
			waitFor(8, -1, 1000);
			type("#3833");
			waitFor(7, 54, 5000);
			while (canvas().currentState() == 7) {
				press(LEFT_SOFT);
			}
			waitFor(5, 5, 5000);
			assertTrue(canvas().isUnlocked(9));
			assertFalse(canvas().isUnlocked(0));
			press(FIRE);
			waitFor(5, 6, 3000);
			for (int i = 0; i < 3; i++) {
				press(DOWN);
			}
			press(FIRE);
			waitFor(5, 26, 3000);
			// The statistics page's first line, with its padding trimmed.
			assertEquals("Best score - 300", new String(canvas().sequence.getPages()[0][0]).trim());
		}
	}

	/** After a save, the record is cut inside the second score card, as a failed write leaves it. */
	public static class CutRecord extends Scenario {
		public void run() {
			toMainMenu();
			byte[] full = exit();
			// The full length crosses the restart in a system property, since both scenarios run
			// in the same JVM.
			System.setProperty("bowling.record", Integer.toString(full.length));
			try {
				javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("b", false);
				// Keeps all but the last 40 bytes of the record.
				store.setRecord(1, full, 0, full.length - 40);
				store.closeRecordStore();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Started on the cut record, the game still saves a whole one at the next Exit. */
	public static class SavedWhole extends Scenario {
		public void run() {
			toMainMenu();
			// The record written at Exit must be as long as the one before the cut.
			assertEquals(Integer.getInteger("bowling.record").intValue(), exit().length);
		}
	}

	@Test
	public void aCutRecordIsReplacedByAWholeOneAtTheNextSave() throws Exception {
		Emulator.start();
		Emulator.run(CutRecord.class);
		Emulator.restart();
		Emulator.run(SavedWhole.class);
	}

	@Test
	public void statisticsAndTrophyAfterAGame() throws Exception {
		Emulator.start();
		Emulator.run(PerfectGame.class);
	}

	static void allUnlocked() {
		// Trophies 0 to 25 must all be unlocked.
		for (int i = 0; i < 26; i++) {
			assertTrue("trophy " + i, Scenario.canvas().isUnlocked(i));
		}
	}

	@Test
	public void unlockAllFromTheMenuAndSettingsAreKeptAfterARestart() throws Exception {
		Emulator.start();
		Emulator.run(UnlockAllAndTiltOff.class);
		Emulator.restart();
		Emulator.run(Kept.class);
	}
}
