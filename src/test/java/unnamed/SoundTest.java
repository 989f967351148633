/*
 * Checks that the canvas's play call makes no sound while sound is disabled and plays to the end
 * once it is enabled. It does this by recording the media events of sound player 1.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class SoundTest {

	/** "No" at the sound prompt keeps play() silent; turned on (as Options → Sound does) the applause plays out. */
	public static class OffThenOn extends Scenario implements PlayerListener {
		final Vector events = new Vector();

		public void playerUpdate(Player player, String event, Object data) {
			events.addElement(event);
		}

		public void run() {
			waitFor(5, 1, 10000);
			// RIGHT_SOFT answers No at the sound prompt, so the canvas is left disabled.
			press(RIGHT_SOFT);
			waitFor(5, 3, 5000);
			assertFalse(canvas().enabled);
			canvas().players[1].addPlayerListener(this);
			canvas().play(1, 0);
			// 800 ms gives any wrongly started sound time to raise an event before the list is
			// checked.
			sleep(800);
			assertTrue(events.isEmpty());
			canvas().setEnabled(true);
			canvas().play(1, 0);
			// Polls up to 40 times at 50 ms for any event.
			for (int t = 0; t < 40 && events.isEmpty(); t++) {
				sleep(50);
			}
			assertTrue(events.contains(PlayerListener.END_OF_MEDIA));
		}
	}

	@Test
	public void soundOffIsSilentAndOnPlays() throws Exception {
		Emulator.start();
		Emulator.run(OffThenOn.class);
	}
}
