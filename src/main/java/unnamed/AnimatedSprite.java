/*
 * Queries and steps the top scroll record: slot 0 is the position, slot 1 the step advance adds,
 * slot 2 the cap; with an empty stack every query reads 0 or true.
 */
package unnamed;

/** The stack of text-scroll records: eight shorts a record, frameIndex the top (-1 = empty). */
public abstract class AnimatedSprite extends MultiTapTextField {
	public short[] frames;
	public int frameIndex;

	public final void decrementFrame() {
		if (frameIndex >= 0) {
			--frameIndex;
		}
	}

	public final int getPosition() {
		return frameIndex < 0 ? 0 : frames[frameIndex << 3];
	}

	public final int getDuration() {
		return frameIndex < 0 ? 0 : frames[(frameIndex << 3) + 1];
	}

	public final boolean isStopped() {
		return frameIndex < 0 || frames[frameIndex << 3] <= 0;
	}

	public final boolean isAtEnd() {
		return frameIndex < 0 || frames[frameIndex << 3] >= frames[(frameIndex << 3) + 2];
	}

	public final void advance() {
		if (frameIndex >= 0) {
			int base = frameIndex << 3;
			// E.g. position 10, step 4, cap 12: min(14, 12) = 12, and isAtEnd then holds.
			frames[base] = (short) Math.min(frames[base] + frames[base + 1], frames[base + 2]);
		}
	}

	public final void closeMenu() {
		frameIndex = -1;
	}
}
