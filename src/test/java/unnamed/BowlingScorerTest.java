/*
 * Plays whole games through BowlingScorer and checks frame totals, strike and spare bonuses, the
 * tenth frame's extra balls, reset, and reading a finished card back from a stream.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The scorer's rules, rolled the way BowlingScreen rolls them: addRoll, and on false the next frame. */
public class BowlingScorerTest {

	static BowlingScorer play(int... pins) {
		BowlingScorer card = new BowlingScorer();
		for (int i = 0; i < pins.length; i++) {
			// addRoll returns false once a frame is complete, so the helper moves to the next
			// frame and clears value before the next ball.
			if (!card.addRoll(pins[i])) {
				card.setFrame(card.frame + 1);
				card.value = 0;
			}
		}
		return card;
	}

	@Test
	public void strikeAndSpareBonusesAndTheNinthFrameStrikeBeforeTenthFrameStrike() {
		// X | 7/ | 9- | 0 0 x5 | X | X 7 2
		BowlingScorer card = play(10, 7, 3, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10, 7, 2);
		// Traced: 10+7+3 gives 20, then 7/3 plus 9 gives 39, then 9 and 0 give 48. Five empty
		// frames keep 48, 10+10+7 gives 75, and 10+7+2 makes 94.
		assertArrayEquals(new int[] { 20, 39, 48, 48, 48, 48, 48, 48, 75, 94 }, card.frameScores);
		assertEquals(94, card.getMaxFrameScore());
		assertTrue(card.isClosed());
	}

	@Test
	public void perfectGameTakesTwelveBalls() {
		BowlingScorer card = play(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		assertFalse(card.isClosed());
		// The twelfth strike ends the game: addRoll returns false and the card closes on 300.
		assertTrue(card.addRoll(10) == false && card.isClosed());
		assertEquals(300, card.frameScores[9]);
	}

	@Test
	public void tenthFrameSpareGivesAThirdBallAnOpenFrameDoesNot() {
		BowlingScorer spare = play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 5);
		assertFalse(spare.isClosed());
		spare.addRoll(3);
		// The spare's third ball counts once: 5+5+3 gives 13.
		assertEquals(13, spare.getMaxFrameScore());
		assertTrue(spare.isClosed());
		BowlingScorer open = play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 4);
		assertTrue(open.isClosed());
		assertEquals(7, open.getMaxFrameScore());
	}

	@Test
	public void resetReopensTheCardAndClearsTheStreaks() {
		BowlingScorer card = play(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		card.strikeStreak = card.totalStrikes = 12;
		card.sixStrikes = true;
		card.markSpare();
		card.reset();
		assertEquals(0, card.strikeStreak + card.totalStrikes + card.spareStreak);
		assertFalse(card.sixStrikes);
		// After reset, the next ball lands in roll slot 0 and the card accepts it.
		assertTrue(card.addRoll(4));
		assertEquals(4, card.rolls[0]);
	}

	@Test
	public void aFinishedCardReadBackStaysClosed() throws Exception {
		BowlingScorer card = play(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Written in the order the stream constructor reads them: value, frame, 21 rolls and 10
		// frame scores, all as ints.
		out.writeInt(card.value);
		out.writeInt(card.frame);
		for (int i = 0; i < 21; i++) {
			out.writeInt(card.rolls[i]);
		}
		for (int i = 0; i < 10; i++) {
			out.writeInt(card.frameScores[i]);
		}
		BowlingScorer read = new BowlingScorer(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertTrue(read.isClosed());
		// A card read back closed rejects any further roll.
		assertFalse(read.addRoll(10));
		assertEquals(300, read.getMaxFrameScore());
	}
}
