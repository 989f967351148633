package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class PhysicsTest {

	/** A quick game's first roll from the middle of the lane, thrown with the keys; aim and power set on the meters. */
	abstract static class Roll extends Scenario {
		BowlingScreen screen;
		BallSprite ball;
		PinWobbleScreen[] pins;
		int deckX;

		/** A quick game against the computer, up to the first roll. */
		void start() {
			toMainMenu();
			press(FIRE);
			waitFor(5, 6, 3000);
			press(FIRE);
			waitFor(10, -1, 3000);
			press(FIRE);
			// With both sensors off, only the keys and the fields set below decide the shot.
			SensorReader.accelEnabled = false;
			SensorReader.tiltEnabled = false;
			// gameLogic is null until a game starts, so it is tested before its state.
			for (int t = 0; t < 100 && (canvas().gameLogic == null || canvas().gameLogic.state != 6); t++) {
				sleep(100);
			}
			screen = canvas().gameLogic;
			// This is the canvas state, which is separate from screen.state.
			for (int t = 0; t < 20 && canvas().currentState() != 8; t++) {
				press(FIRE);
			}
			ball = screen.players[screen.currentPlayer].ball;
			pins = ((ItemGrid) field("pins", null)).items;
		}

		void roll(int aim, int power, int spinKey) {
			start();
			press(FIRE);
			waitState(8);
			// Setting the offset directly makes the aim exact instead of depending on when the
			// meter is stopped.
			field("aimOffset", new Integer(aim));
			press(FIRE);
			waitState(7);
			// In state 7 aimOffset carries the power. A step of 0 keeps the meter from moving the
			// value set next before FIRE reads it.
			field("aimStep", new Integer(0));
			field("aimOffset", new Integer(power));
			press(FIRE);
			while (ball.state < 3) {
				// The spin key is pressed once, when state 2 is first seen, and then cleared so it
				// is not repeated.
				if (ball.state == 2 && spinKey != 0) {
					press(spinKey);
					spinKey = 0;
				}
				sleep(10);
			}
			// This is the ball's x when it leaves states below 3. Hook checks this value.
			deckX = ball.position[0];
			// This waits at most 300 × 50 ms = 15 s while state 10 lasts, then lets the pins
			// settle for 300 ms.
			for (int t = 0; t < 300 && screen.state == 10; t++) {
				sleep(50);
			}
			sleep(300);
		}

		void waitState(int state) {
			for (int t = 0; t < 300 && screen.state != state; t++) {
				sleep(50);
			}
			// A timeout fails here and reports the state actually reached.
			assertEquals(state, screen.state);
			sleep(300);
		}

		/**
		 * A null value only reads the field, so this cannot set a field to null. An int must be
		 * passed as an Integer, which Field.set unwraps.
		 */
		Object field(String name, Object value) {
			try {
				Field f = BowlingScreen.class.getDeclaredField(name);
				f.setAccessible(true);
				if (value != null) {
					f.set(screen, value);
				}
				return f.get(screen);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		int standing() {
			int n = 0;
			for (int i = 0; i < pins.length; i++) {
				n += pins[i].state == 0 ? 1 : 0;
			}
			return n;
		}
	}

	/** Straight at the head pin at full power: pins fall, and the roll scored is the number of pins down. */
	public static class Straight extends Roll {
		public void run() {
			roll(0, 384526, 0);
			int down = 10 - standing();
			// Pins down must be in the range 1 to 10, and the ball must not be done.
			assertTrue("pins down: " + down, down > 0 && !ball.isDone);
			assertEquals(down, screen.scoreCards[0].getRoll(0, 0));
		}
	}

	/** Aimed as far right as the aim goes: the ball drops into the gutter and knocks nothing. */
	public static class Gutter extends Roll {
		public void run() {
			roll(256, 384526, 0);
			assertTrue(ball.isDone && ball.grounded);
			assertEquals(10, standing());
			assertEquals(0, screen.scoreCards[0].getRoll(0, 0));
		}
	}

	/** LEFT while the ball rolls spins it, and the spin hooks a straight throw to the left; the next throw starts unspun. */
	public static class Hook extends Roll {
		public void run() {
			roll(0, 384526, LEFT);
			// A negative x is to the left. The ball must end more than 1024 left of the middle.
			assertTrue("ball x at the pins: " + deckX, deckX < -1024);
			// The same ball object is checked again once it is player 0's turn in state 6.
			for (int t = 0; t < 100 && (screen.currentPlayer != 0 || screen.state != 6); t++) {
				press(FIRE);
			}
			assertEquals(6, screen.state);
			assertEquals(0, ball.pendingTorque);
		}
	}

	/** The computer, left the 7-10 split, aims between the two pins, not past one of them. */
	public static class SplitAim extends Roll {
		public void run() {
			start();
			Sprite computer = screen.players[1];
			// One set of eight zeros replaces the computer's parameter sets for this shot.
			computer.paramSets.removeAllElements();
			computer.paramSets.addElement(new int[8]);
			// The mask is (1 << 6) | (1 << 9) = 576, which is pins[6] and pins[9], the 7 and 10
			// counted from 1.
			computer.calculateShot(1 << 6 | 1 << 9, pins);
			// The expected value is the integer mean of the two x positions, truncated toward
			// zero.
			assertEquals((pins[6].position[0] + pins[9].position[0]) / 2, computer.aimX);
		}
	}

	@Test
	public void computerAimsBetweenTwoGroupsOfPins() throws Exception {
		Emulator.start();
		Emulator.run(SplitAim.class);
	}

	@Test
	public void straightThrowKnocksPinsDownAndCountsThem() throws Exception {
		Emulator.start();
		Emulator.run(Straight.class);
	}

	@Test
	public void wideThrowIsAGutterBall() throws Exception {
		Emulator.start();
		Emulator.run(Gutter.class);
	}

	@Test
	public void spinHooksTheBallToItsSide() throws Exception {
		Emulator.start();
		Emulator.run(Hook.class);
	}
}
