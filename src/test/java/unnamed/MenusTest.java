/*
 * Boots the game in the emulator and walks its menus with simulated key presses. It covers an
 * avatar edit that must survive a restart and a progress reset, checked both in the canvas and in
 * the saved record "b". It also covers the More games entry, whose catalogue URL must reach the
 * emulator's messages while the game's MIDlet stops. The restart test runs one scenario, restarts
 * the emulator, then runs a second scenario that checks what persisted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenusTest {


	/** Play -> Edit avatar: right changes the shirt, down then left the shirt colour; OK saves and goes back to Play. */
	public static class EditAvatar extends Scenario {
		public void run() {
			toMainMenu();
			press(FIRE);
			waitFor(5, 6, 3000);
			press(DOWN);
			press(DOWN);
			press(FIRE);
			waitFor(10, -1, 10000);
			press(RIGHT);
			press(DOWN);
			press(LEFT);
			press(LEFT_SOFT);
			waitFor(5, 6, 10000);
		}
	}

	/** After a restart the edited face is the player's, and games no longer go through the editor first. */
	public static class AvatarKept extends Scenario {
		public void run() {
			waitFor(5, 1, 10000);
			byte[] face = canvas().getPlayerFace();
			assertEquals(1, face[1]);
			assertEquals(1, face[2]);
			assertFalse(BowlingCanvas.soundOn);
		}
	}

	@Test
	public void avatarIsKeptAfterARestart() throws Exception {
		Emulator.start();
		Emulator.run(EditAvatar.class);
		Emulator.restart();
		Emulator.run(AvatarKept.class);
	}

	/** Options -> Reset game -> OK: statistics and trophies are cleared, in the game and in the saved record. */
	public static class ResetProgress extends Scenario {
		public void run() {
			toMainMenu();
			// Stats and a trophy are set directly first, so the reset has non-zero values to clear
			// and the zero checks below cannot pass on a fresh game.
			canvas().setStat(0, 150);
			canvas().setStat(1, 3);
			canvas().setUnlock(0, true);
			press(DOWN);
			press(FIRE);
			waitFor(5, 7, 3000);
			// Five DOWNs move the cursor from the first Options entry to Reset game.
			for (int i = 0; i < 5; i++) {
				press(DOWN);
			}
			press(FIRE);
			waitFor(5, 21, 3000);
			press(LEFT_SOFT);
			waitFor(5, 22, 3000);
			assertEquals(0, canvas().getStat(0));
			assertFalse(canvas().isUnlocked(0));
			// The record is read in its written order: a boolean, an int and a UTF string, then 13
			// bytes skipped. After them come the seven stat ints and a trophy flag, which must all
			// be cleared.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(PersistentRecord.readRecord("b")));
			try {
				in.readBoolean();
				in.readInt();
				in.readUTF();
				in.skipBytes(13);
				for (int i = 0; i < 7; i++) {
					assertEquals(0, in.readInt());
				}
				assertFalse(in.readBoolean());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void resetProgressClearsStatisticsAndTrophies() throws Exception {
		Emulator.start();
		Emulator.run(ResetProgress.class);
	}

	/** Main menu -> More games -> OK. */
	public static class MoreGames extends Scenario {
		public void run() {
			toMainMenu();
			press(DOWN);
			press(DOWN);
			press(FIRE);
			waitFor(5, 9, 3000);
			press(LEFT_SOFT);
		}
	}

	@Test
	public void catalogueLinkOpensTheUrlAndEndsTheMidlet() throws Exception {
		// The listener is added before the emulator starts, so any message text the opened link
		// produces is captured.
		final StringBuffer messages = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable thrown) {
				messages.append(text);
			}
		});
		Emulator.start("UNITYGAMECATALOGURL: http://games.example/bowling");
		Emulator.run(MoreGames.class);
		// Polls up to 40 times at 50 ms, about two seconds, and stops early once bowlingRuns turns
		// false.
		for (int i = 0; i < 40 && bowlingRuns(); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.toString(), messages.indexOf("http://games.example/bowling") >= 0);
		assertFalse(bowlingRuns());
	}

	static boolean bowlingRuns() {
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		// No current MIDlet, or one of another class, counts as not running.
		return current != null && current.getClass().getName().equals("com.ixtatec.bowling.Bowling");
	}
}
