package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 5's jobs, played on BowlingScreen as the canvas creates it. */
public class GameTest {

	abstract static class Game extends Scenario {
		static BowlingScreen game() {
			return canvas().gameLogic;
		}

		/** Moves the menu cursor down to the entry with this value. */
		static void select(int value) {
			// At most 12 presses. If the value never shows, the cursor stays wherever it ended.
			for (int i = 0; i < 12 && canvas().sequence.getCurrentValue() != value; i++) {
				press(DOWN);
			}
		}

		/** Boots to the main menu and opens Play. */
		static void toPlayMenu() {
			toMainMenu();
			select(1);
			press(FIRE);
			waitFor(5, 6, 3000);
		}

		/** Through the avatar editor (first run), the loading screen and a match intro into play. */
		static void intoGame() {
			// Up to 150 rounds of one press or a 100 ms sleep. FIRE answers states 10, 9 and 7.
			for (int t = 0; t < 150 && canvas().currentState() != 8; t++) {
				int state = canvas().currentState();
				if (state == 10 || state == 9 || state == 7) {
					press(FIRE);
				} else {
					sleep(100);
				}
			}
			waitFor(8, -1, 1000);
		}

		/** Waits until this player is up and the game is in this state (or the game is over). */
		static void waitTurn(int player, int state) {
			for (int t = 0; t < 30000; t += 20) {
				BowlingScreen g = game();
				// Also returns once the canvas leaves state 8, so a finished game does not wait
				// out the 30 s.
				if (canvas().currentState() != 8 || g.players != null && g.currentPlayer == player && g.state == state) {
					return;
				}
				sleep(20);
			}
			throw new AssertionError("player " + player + " state " + state + ", at " + game().currentPlayer + " " + game().state);
		}

		/** Presses FIRE through texts, messages and the computer's roll until the player is up at this frame and ball. */
		static void fireUntil(int player, int frame, int ball) {
			// Up to 100 tries. While the player is up at another ball it sleeps instead of
			// pressing, so no ball is thrown by accident.
			for (int t = 0; t < 100; t++) {
				BowlingScreen g = game();
				if (g.currentPlayer == player && g.state == 6) {
					if (g.scoreCards[player].frame == frame && g.scoreCards[player].value == ball) {
						return;
					}
					sleep(100);
				} else {
					press(FIRE);
				}
			}
			throw new AssertionError("player " + player + " frame " + frame + " ball " + ball);
		}

		static void waitBall(int state) {
			for (int t = 0; t < 10000 && game().players[game().currentPlayer].ball.state != state; t += 10) {
				sleep(10);
			}
		}

		/** Plays to the end: #1337 knocks the rack down for the human, FIRE skips the computer's roll and the texts. */
		static void playOut() {
			for (int t = 0; t < 3000 && canvas().currentState() == 8; t++) {
				BowlingScreen g = game();
				// Kind 1 is the computer. FIRE skips its roll and states 14 and 15, and the code
				// knocks down the human's rack.
				if (g.state == 6 && g.players[g.currentPlayer].kind == 1 || g.state == 14 || g.state == 15) {
					press(FIRE);
				} else if (g.state == 6) {
					type("#1337");
				}
				sleep(50);
			}
		}

		static void motionAndAimSweepOff() {
			SensorReader.accelEnabled = SensorReader.tiltEnabled = SensorReader.shakeEnabled = false;
			BowlingCanvas.autoAim = false;
		}
	}

	/** Play -> Quick game against the computer: a ball by hand, the rest by #1337, the computer's rolls skipped. */
	public static class QuickGame extends Game {
		public void run() {
			toPlayMenu();
			select(2);
			press(FIRE);
			intoGame();
			motionAndAimSweepOff();
			BowlingScreen g = game();
			assertEquals(1, g.players[1].kind);
			waitTurn(0, 6);
			press(RIGHT);
			press(FIRE);
			waitTurn(0, 8);
			press(LEFT);
			press(FIRE);
			waitTurn(0, 7);
			press(FIRE);
			waitBall(2);
			press(LEFT);
			// LEFT while rolling must turn the spin negative, unless the ball has already
			// finished.
			assertTrue(g.players[0].ball.pendingTorque < 0 || g.players[0].ball.isDone);
			playOut();
			waitFor(7, 54, 10000);
			BowlingScorer me = g.scoreCards[0];
			assertTrue(me.isClosed() && g.scoreCards[1].isClosed());
			boolean strike = me.rolls[0] == 10;
			// A hand ball short of a strike is made a spare by #1337. That scores 20 for frame 1
			// and 30 each for frames 2 to 10, 290 in all.
			assertEquals(strike ? 300 : 290, me.getMaxFrameScore());
			assertEquals(me.getMaxFrameScore(), canvas().getStat(0));
			assertEquals(1, canvas().getStat(1));
			assertEquals(strike ? 0 : 1, canvas().getStat(3));
			assertEquals(strike ? 0 : 1, canvas().getStat(4));
			// At most five presses to leave stage 54.
			for (int i = 0; i < 5 && canvas().stage == 54; i++) {
				press(FIRE);
			}
			waitFor(7, 57, 5000);
			press(FIRE);
			waitFor(7, 58, 5000);
		}
	}

	/** Free play alone (vibrateOn off, as the record can hold it): #1338 counts the rack as it stands, #3833 ends with 300. */
	public static class Solo extends Game {
		public void run() {
			BowlingCanvas.vibrateOn = false;
			toPlayMenu();
			select(2);
			press(FIRE);
			intoGame();
			assertEquals(1, game().players.length);
			waitTurn(0, 6);
			type("#1338");
			waitTurn(0, 14);
			// No pins fell, so the first roll counts 0.
			assertEquals(0, game().scoreCards[0].rolls[0]);
			press(FIRE);
			waitTurn(0, 6);
			type("#3833");
			waitFor(7, 54, 10000);
			assertEquals(300, game().scoreCards[0].getMaxFrameScore());
			assertEquals(0, canvas().getStat(3));
		}
	}

	/** #2222 makes the second player a human "Player 2": #3667 fills the first card, #3933 the second, and the game ends. */
	public static class SecondHuman extends Game {
		public void run() {
			toMainMenu();
			type("#2222");
			select(1);
			press(FIRE);
			waitFor(5, 6, 3000);
			select(2);
			press(FIRE);
			intoGame();
			BowlingScreen g = game();
			assertEquals(0, g.players[1].kind);
			assertEquals("Player 2", g.players[1].label);
			waitTurn(0, 6);
			type("#3667");
			waitTurn(1, 6);
			type("#3933");
			waitFor(7, 54, 10000);
			assertEquals(200, g.scoreCards[0].getMaxFrameScore());
			assertEquals(0, g.scoreCards[1].getMaxFrameScore());
		}
	}

	/** The pause menu (motion and aim sweep off, scorecard, resume), '0' back from aim and power, the replay skipped. */
	public static class Controls extends Game {
		public void run() {
			toPlayMenu();
			select(2);
			press(FIRE);
			intoGame();
			waitTurn(0, 6);
			press(RIGHT_SOFT);
			waitFor(7, 49, 3000);
			for (int i = 0; i < 3; i++) {
				press(DOWN);
				press(FIRE);
			}
			press(DOWN);
			press(DOWN);
			press(FIRE);
			// The three toggles above turned all motion input off.
			assertFalse(SensorReader.accelEnabled || SensorReader.tiltEnabled || SensorReader.shakeEnabled);
			assertFalse(BowlingCanvas.autoAim);
			press(DOWN);
			press(FIRE);
			waitFor(7, 52, 3000);
			press(RIGHT_SOFT);
			waitFor(7, 49, 3000);
			press(LEFT_SOFT);
			waitFor(8, -1, 3000);
			press(FIRE);
			waitTurn(0, 8);
			// '0' backs out of state 8 to 6 here, and of 7 to 8 below.
			press('0');
			waitTurn(0, 6);
			press(FIRE);
			waitTurn(0, 8);
			press(FIRE);
			waitTurn(0, 7);
			press('0');
			waitTurn(0, 8);
			press(FIRE);
			waitTurn(0, 7);
			press(FIRE);
			waitBall(3);
			type("#1337");
			waitTurn(0, 15);
			press(FIRE);
			waitTurn(0, 14);
		}
	}

	/** The two cards and whose turn it is, as text. */
	static String snapshot(BowlingScreen g) {
		// Whose turn it is, then both cards' 21 rolls each.
		StringBuffer text = new StringBuffer().append(g.currentPlayer);
		for (int p = 0; p < 2; p++) {
			for (int i = 0; i < 21; i++) {
				text.append(' ').append(g.scoreCards[p].rolls[i]);
			}
		}
		return text.toString();
	}

	/** Tournament (bronze): a strike, the computer's frame and one ball of the next frame, saved before the second. */
	public static class TournamentStart extends Game {
		public void run() {
			toPlayMenu();
			select(3);
			press(FIRE);
			waitFor(5, 28, 3000);
			press(FIRE);
			waitFor(5, 29, 3000);
			press(FIRE);
			intoGame();
			motionAndAimSweepOff();
			waitTurn(0, 6);
			type("#1337");
			// After the strike, waits for frame 1's first ball (frames count from 0).
			fireUntil(0, 1, 0);
			press(FIRE);
			waitTurn(0, 8);
			press(FIRE);
			waitTurn(0, 7);
			press(FIRE);
			waitTurn(0, 14);
			// Frame 1's second ball is next, so the pins left by its first ball still stand.
			fireUntil(0, 1, 1);
			try {
				// Written to a file because the resumed scenario runs after a restart, in a new
				// class loader.
				java.nio.file.Files.write(java.nio.file.Paths.get("target", "tournament.txt"), snapshot(game()).getBytes());
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** After the restart: Play -> Tournament -> Continue: the same cards, and the pins left standing count right. */
	public static class TournamentResumed extends Game {
		public void run() {
			toPlayMenu();
			select(3);
			press(FIRE);
			waitFor(5, 28, 3000);
			// Continue must be the entry selected first.
			assertEquals(0, canvas().sequence.getCurrentValue());
			press(FIRE);
			waitFor(5, 29, 3000);
			press(FIRE);
			intoGame();
			waitTurn(0, 6);
			try {
				assertEquals(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target", "tournament.txt"))),
						snapshot(game()));
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			type("#1338");
			waitTurn(0, 14);
			// #1338 knocks nothing over, so frame 1's second ball, rolls[3], must be 0.
			assertEquals(0, game().scoreCards[0].rolls[3]);
		}
	}

	/** UNITYDEMOMODE=Y: the demo game, then the lock screen (text 161), FIRE to the menu, where no game starts. */
	public static class Demo extends Game {
		public void run() {
			toSplash();
			press(FIRE);
			intoGame();
			waitTurn(0, 6);
			type("#3833");
			waitTurn(0, 9);
			press(FIRE);
			waitFor(5, 6, 5000);
			for (int i = 0; i < 6; i++) {
				// Values 2 and 3 are the quick game and tournament entries selected in the other
				// scenarios. The locked menu must offer neither.
				assertTrue(canvas().sequence.getCurrentValue() != 2 && canvas().sequence.getCurrentValue() != 3);
				press(DOWN);
			}
		}
	}

	@Test
	public void quickGameAgainstTheComputer() throws Exception {
		Emulator.start();
		Emulator.run(QuickGame.class);
	}

	@Test
	public void soloGame() throws Exception {
		Emulator.start();
		Emulator.run(Solo.class);
	}

	@Test
	public void secondHumanPlayer() throws Exception {
		Emulator.start();
		Emulator.run(SecondHuman.class);
	}

	@Test
	public void inGameControls() throws Exception {
		Emulator.start();
		Emulator.run(Controls.class);
	}

	@Test
	public void tournamentSavedAndResumedFromTheRecord() throws Exception {
		Emulator.start();
		Emulator.run(TournamentStart.class);
		Emulator.restart();
		Emulator.run(TournamentResumed.class);
	}

	@Test
	public void demoLocksAfterTheDemoGame() throws Exception {
		Emulator.start("UNITYDEMOMODE: Y");
		Emulator.run(Demo.class);
	}
}
