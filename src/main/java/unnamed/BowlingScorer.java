/*
 * Scores a ten-pin bowling game. Rolls sit two slots per frame, with a 21st slot for the third
 * ball of frame 9. Frame scores are cumulative, and -1 in either array means not yet known.
 * addRoll stores a roll at frame*2+value, rescans the open frames to score any whose bonus rolls
 * have arrived, rebuilds scoreText, then either advances value (the ball within the frame) or
 * closes the game. It never resets value or frame itself. The stream constructor restores value,
 * frame, 21 rolls and 10 scores in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BowlingScorer {

	public BowlingScorer() {
		reset();
	}

	public BowlingScorer(DataInputStream in) throws IOException {
		scoreText = null;
		value = in.readInt();
		setFrame(in.readInt());
		for (int i = 0; i < rolls.length; i++) {
			rolls[i] = in.readInt();
		}
		for (int i = 0; i < frameScores.length; i++) {
			frameScores[i] = in.readInt();
		}
		// A restored game accepts more rolls only while the last frame is still unscored.
		accepting = frameScores[9] == -1;
		buildScoreText();
	}

	final boolean addRoll(int pins) {
		boolean ret = false;
		if (!accepting) return ret;
		// The slot is frame*2+ball. For example, frame 3 ball 1 is slot 7, and frame 9 ball 2 is
		// slot 20.
		rolls[(frame << 1) + value] = pins;
		for (int i = 0; i < frameScores.length; i++) {
			// Scored frames are skipped. The first frame whose needed rolls are missing stops the
			// scan, because later cumulative totals depend on it.
			if (frameScores[i] != -1) continue;
			int t1 = getRoll(i, 0);
			int t2 = getRoll(i, 1);
			if (t1 == -1) break;
			boolean strike = t1 == 10;
			if (strike) {
				if (i == 9) {
					int t3 = getRoll(i, 2);
					if (t2 == -1 || t3 == -1) break;
					setFrameScore(i, t1 + t2 + t3);
				} else {
					int t3 = getRoll(i + 1, 0);
					int t4 = getRoll(i + 1, 1);
					// When a strike is followed by another strike, the second bonus ball is the
					// first ball of the frame after. For i == 8 the next frame is frame 9, whose
					// own second ball holds that bonus, so t4 is left as is.
					if (t3 == 10 && (i + 1 < 9)) t4 = getRoll(i + 2, 0);
					if (t3 == -1 || t4 == -1) break;
					setFrameScore(i , t1 + t3 + t4);
				}
			} else {
				if (t2 == -1) break;
				boolean spare = t1 + t2 == 10;
				if (spare) {
					if (i == 9) {
						int t3 = getRoll(i, 2);
						// A frame 9 spare without its third ball is left unscored. No break is
						// needed because this is the last frame.
						if (t3 != -1) setFrameScore(i, t1 + t2 + t3);
					} else {
						int t3 = getRoll(i + 1, 0);
						if (t3 == -1) break;
						setFrameScore(i, t1 + t2 + t3);
					}
				} else {
					setFrameScore(i, t1 + t2);
				}
			}
		}
		buildScoreText();
		// After the second ball of frame 9, a strike or spare in the first two balls earns a third
		// ball. Otherwise the game closes.
		if (frame == 9 && value == 1) {
			int firstRoll = getRoll(frame, 0);
			if (firstRoll == 10 || firstRoll + pins == 10) {
				++value;
				ret = true;
			} else {
				accepting = false;	//not need to keep accept rolls anymore
			}
		} else if (frame == 9 && value != 0) {
			accepting = false;
		} else if (value == 0 && (frame == 9 || pins != 10)) {
			++value;
			ret = true;
		}
		return ret;
	}

	/**
	 * Out-of-range values are clamped to 0..9 rather than rejected.
	 */
	public final void setFrame(int value) {
		if (value < 0)
			value = 0;
		else if (value >= 10)
			value = 9;
		frame = value;
	}

	public final int getRoll(int frame, int ball) {
		return rolls[(frame << 1) + ball];
	}

	/**
	 * Because totals are cumulative, this yields the running total of the last scored frame in the
	 * leading run. It returns -1 when frame 0 is unscored.
	 */
	public final int getMaxFrameScore() {
		int ret = -1;
		for (int i = 0; i < frameScores.length; i++) {
			int curr = frameScores[i];
			if (curr != -1) {
				if (ret < curr) ret = curr;
			} else {
				break;
			}
		}
		return ret;
	}

	public final boolean isClosed() {
		return !accepting;
	}

	/**
	 * The previous frame is always scored first, since the scan in addRoll stops at the first
	 * unscorable frame. For example, a frame 0 total of 9 plus an open frame 1 of 7 stores 16.
	 */
	private void setFrameScore(int frame, int score) {
		frameScores[frame] = score;
		if (frame != 0) {
			frameScores[frame] += frameScores[frame - 1];
		}
	}

	final void reset() {
		scoreText = null;
		setFrame(0);
		value = 0;
		for (int i = 0; i < rolls.length; i++) {
			rolls[i] = -1;
		}

		for (int i = 0; i < frameScores.length; i++) {
			frameScores[i] = -1;
		}
		accepting = true;
		totalStrikes = strikeStreak = lastStrikeFrame = spareStreak = lastSpareFrame = 0;
		sixStrikes = spareAchieved = false;
	}

	final void markSpare() {
		// The first branch lets a call in frame 0 count even though lastSpareFrame already equals
		// 0. Repeat calls within one frame are then ignored. The streak never drops here, so six
		// counting calls set spareAchieved.
		if (lastSpareFrame == 0 && spareStreak == 0) {
			spareStreak++;
			lastSpareFrame = frame;
		} else if (lastSpareFrame != frame) {
			spareStreak++;
			lastSpareFrame = frame;
		}
		if (spareStreak == 6) {
			spareAchieved = true;
		}
	}

	/**
	 * Running totals per frame, with -1 until the frame's bonus balls are known.
	 */
	public final int[] frameScores = new int[10];
	public final int[] rolls = new int[21];
	public String scoreText = null;

	public int value;
	public int frame;
	public int totalStrikes;
	public int strikeStreak, spareStreak;
	public int lastStrikeFrame;
	public boolean spareAchieved = false;
	public boolean sixStrikes = false;
	private boolean accepting = true;
	private int lastSpareFrame;

	/**
	 * Only the middle line is kept in scoreText. Each frame is separated by '|'. 'X' marks a
	 * strike, '/' a spare and '-' a zero, and blanks fill unrolled balls.
	 */
	private void buildScoreText() {
		StringBuffer top = new StringBuffer("| ");
		StringBuffer middle = new StringBuffer("|");
		StringBuffer out2 = new StringBuffer("|");
		for (int i = 0; i < 10; i++) {
			top.append(i);
			top.append(" | ");
			int t1 = getRoll(i, 0);
			int t2 = getRoll(i, 1);
			if (i == 9) {
				int t3 = getRoll(i, 2);
				if (t1 == -1) {
					middle.append("   ");
				} else {
					if (t1 == 10) {
						middle.append('X');
						if (t2 == 10) {
							middle.append('X');
							if (t3 == 10) {
								middle.append('X');
							} else if (t3 == -1) {
								middle.append(" ");
							} else {
								if (t3 == 0) {
									middle.append('-');
								} else {
									middle.append(t3);
								}
							}
						} else if (t2 == -1) {
							middle.append("  ");
						} else {
							if (t2 == 0) {
								top.append('-');
								middle.append('-');
							} else {
								top.append(t2);
								middle.append(t2);
							}
							if (t2 + t3 == 10) {
								middle.append('/');
							} else {
								if (t3 == -1) {
									middle.append(" ");
								} else if (t3 == 0) {
									middle.append('-');
								} else {
									middle.append(t3);
								}
							}
						}
					} else {
						if (t1 == 0) {
							middle.append('-');
						} else {
							middle.append(t1);
						}

						if (t2 == -1) {
							middle.append("  ");
						} else if (t1 + t2 == 10) {
							middle.append('/');
							if (t3 == 10) {
								middle.append('X');
								top.append('X');
							} else if (t3 == -1) {
								middle.append(" ");
							} else {
								middle.append(t3);
								top.append(t3);
							}
						} else {
							if (t2 == 0) {
								middle.append('-');
							} else {
								middle.append(t2);
							}
							middle.append('-');
						}
					}
				}
			} else {
				middle.append(' ');
				if (t1 == -1)
					middle.append("  ");
				else {
					if (t1 == 10)
						middle.append(" X");
					else {
						if (t1 == 0)
							middle.append('-');
						else {
							middle.append(t1);
						}
						if (t2 == -1)
							middle.append(' ');
						else if (t1 + t2 == 10)
							middle.append('/');
						else {
							if (t2 == 0)
								middle.append('-');
							else
								middle.append(t2);
						}
					}
				}
			}
			middle.append('|');
			int score = frameScores[i];
			if (score == -1) {
				out2.append("   |");
			} else {
				// Scores are right-aligned in three characters, so 7 becomes "  7|".
				int pads = 3 - Integer.toString(score).length();
				for (int j = 0; j < pads; j++) {
					out2.append(' ');
				}
				out2.append(score);
				out2.append('|');
			}
		}
		scoreText = middle.toString();
	}

}
