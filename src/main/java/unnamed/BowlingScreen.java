/*
 * Runs one bowling game screen as a state machine. update advances the current numbered state once
 * per tick, onEnter does the setup for a state as it is entered and usually requests the next one
 * through nextState, and paint draws the lane, score strip and overlays for the active state and
 * view. For the local bowler a roll goes through positioning (6), aiming (8), power (7), the roll
 * with physics sub-steps (10), scoring (5) and the result display (14), with an optional replay
 * (15), before states 3, 12 and 11 change frame and bowler. startGame builds the pins, each
 * bowler's ball and four fixed planes, and puts them in one actors array that CollisionWorld
 * steps; message and game-over state sit in static fields, and initLayoutAll saves a two-player
 * game into the canvas that onEnter(0) restores. buildLaneImage rewrites the lane PNG in memory so
 * that its rows are resized and mirrored to the screen width before it is decoded.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gets state, nextState, game and applyPendingState from Unit; the overrides below are the hooks
 * that those numbered states run through.
 */
public final class BowlingScreen extends Unit {
	/**
	 * Set when the local bowler changes the ball's torque during a roll, cleared in onEnter(2) at
	 * each new rack, and read by initLayoutAll for one of its unlock checks.
	 */
	private boolean spinApplied;
	/**
	 * Built by the first constructor call and passed in pairs to CollisionWorld.makePlane in
	 * startGame for the two FixedBody walls; each left array differs from its right partner only
	 * in the sign of its x component.
	 */
	private static int[] leftSpinVelocity;
	private static int[] rightSpinVelocity;
	private static int[] leftSpinAccel;
	private static int[] rightSpinAccel;
	/**
	 * The same pairing, for the two FixedIntLayer walls that startGame adds after the FixedBody
	 * ones.
	 */
	private static int[] leftBounceVelocity;
	private static int[] rightBounceVelocity;
	private static int[] leftBounceAccel;
	private static int[] rightBounceAccel;
	/**
	 * Result label for the last roll, chosen in onEnter(5): 0 for ten pins, 5 for ten pins when
	 * the strike streak is a multiple of three, 1 for a spare, 2 or 3 for no pins, 4 for nothing
	 * to announce, and -1 once state 14 has dismissed the result.
	 */
	private int pinRowsIdx;
	/**
	 * Auto-aim sweep direction: 0 moves aimOffset down by 20, 1 moves it up, and it flips at
	 * aimMin and aimMax; sweepTimer spaces the moves 40 time units apart.
	 */
	private int sweepDirection;
	private int sweepTimer;
	/**
	 * Created empty in startGame and nulled in releaseResources; when it is not empty, onEnter(1)
	 * reads Integer ids from its even slots.
	 */
	public static Vector replayFrames;
	public static Vector scoreTexts;
	public static Vector historyEntries;
	/**
	 * Pending messages stored as pairs, an Integer id followed by its char[] title. Both readers
	 * take the last two elements and remove them together, so each pair must be pushed id first.
	 */
	public static Vector messageQueue;
	public static int replayIndex;
	/**
	 * Set by releaseResources and cleared in onEnter(0); paint draws nothing while it is set.
	 */
	public boolean disposed;
	/**
	 * Wall-clock millisecond time of the previous update, or 0, which makes the next update
	 * restart timing with an elapsed of zero.
	 */
	private long startTime;
	private long elapsedTime;
	/**
	 * Carries the elapsed % 5 leftovers between updates, so that sub-steps lost to integer
	 * division are added back one at a time; onEnter zeroes it for every state.
	 */
	private int stepRemainder;
	/**
	 * Replay passes counted in state 15, which stops replaying once the count reaches 5; it starts
	 * at 1 and is set to 0 when a replay ends.
	 */
	private int replayCount;
	/**
	 * 0 draws the projected lane with pins, ball and aiming aids; 1 draws the ball through paintAt
	 * and the pins from above. It switches to 1 when the rolling ball reaches state 3, and back to
	 * 0 after scoring or a replay.
	 */
	private int viewMode;
	/**
	 * Shared by two states: in state 8 it is the aim between -256 and 256, and in state 7 it is
	 * the power meter between 219730 and 384526. onEnter(8) and onEnter(7) reset it together with
	 * its limits and step.
	 */
	private int aimOffset;
	private int aimMax;
	private int aimMin;
	private int aimStep;
	private TileMap meterAnimData;
	private Animation meterAnimator;
	private TileMap view;
	private TileMap markerAnimData;
	private Animation markerAnimator;
	private TileMap hookAnimData;
	private Animation hookAnimator;
	private TileMap arrowAnimData;
	private Animation arrowAnimator;
	private TileMap spinAnimData;
	private Animation spinAnimator;
	/**
	 * Result animation built in onEnter(14) from view; state 14 updates and paints it, then drops
	 * it when the result is dismissed.
	 */
	private Animation handler;
	/**
	 * Shot speed that onEnter(10) uses to scale the ball's launch direction; onEnter(4) sets it to
	 * -1 so that syncBallToPlayer knows to take the opponent's power.
	 */
	private int shotOffset;
	/**
	 * Aim chosen in state 8 and used by onEnter(10) for the sideways part of the launch; 512 is
	 * the not-yet-chosen value that syncBallToPlayer checks.
	 */
	private int ballAngle;
	/**
	 * Opponent spin handed to the ball's pendingTorque in onEnter(10); 196608 marks it as not yet
	 * chosen.
	 */
	private int spinAmount;
	/**
	 * Before scoring it holds the pins counted as down after the previous roll of this rack, and
	 * onEnter(5) turns it into the pins downed by this roll alone. Example: 7 down after the first
	 * ball and 9 after the second gives 9 - 7 = 2. onEnter(2) and state 14 zero it when a full
	 * rack stands again.
	 */
	private int pinsDownThisRoll;
	/**
	 * Number of bowlers; startGame sizes players and scoreCards from it, and state 12 cycles
	 * currentPlayer through it.
	 */
	public static int playerCount = 1;
	public int currentPlayer;
	public static boolean twoPlayerMode;
	/**
	 * Raised in onEnter(1) when player 0's tenth-frame total beats player 1's in a two-player
	 * game. There, values 3, 4 and 5 are checked against difficulties 0, 1 and 2, and startGame
	 * uses it to pick the opponent when none is selected.
	 */
	public static int playerTurnIndex;
	public boolean playerWon;
	private BallSprite ball;
	private ItemGrid pins;
	public Sprite[] players;
	public BowlingScorer[] scoreCards;
	/**
	 * Set in onEnter(4) and onEnter(14), and cleared by scoring, by positioning input or by a
	 * finished frame. It is passed to the bowler's advance on each update, and state 14 waits for
	 * it to be false before it moves to the next frame.
	 */
	private static boolean rolling;
	public static boolean waitingForInput;
	private int[] lastVelocity;
	/**
	 * Physics bodies in a fixed layout: the pins first, then the ball, then the four walls. The
	 * ball therefore sits at actors.length - 5, which is the slot onEnter(11) overwrites with the
	 * current bowler's ball.
	 */
	private RigidBody[] actors;
	private CollisionWorld physics;
	private SensorReader input;
	/**
	 * Accelerometer power input: charging starts when key 14 is latched, and chargeStart is the
	 * axis-1 reading at that moment. chargeReady is set once the reading falls more than 15 below
	 * it, and only then does releasing the key shoot.
	 */
	private boolean powerCharging;
	private int chargeStart;
	private boolean chargeReady;
	private int screenCenterX;
	private int screenCenterY;
	private int screenHeight;
	/**
	 * Scale from lane coordinates to overhead-view pixels, derived from screenCenterX in the
	 * constructor and used for the pins and the ball in view 1.
	 */
	private int pinRowX;
	private int pinRowY;
	private Image laneImage;
	private int[] lastPosition;
	/**
	 * Result of the scorer's addRoll for the last roll: when true, state 14 lets the same bowler
	 * roll again; otherwise the frame ends. onEnter(11) sets it to true.
	 */
	public boolean ballInPlay;
	private boolean showingMessage;
	private char[] messageTitle;
	/**
	 * Message text already wrapped to the box's content width by showMessage, one char array per
	 * line.
	 */
	private char[][] messageLines;
	private int panelColor = 0x315973;
	private int borderColor = 0x59BBF2;
	private Image messageImage;
	private int messageTimer;
	public boolean pauseRequested;
	/**
	 * Set, together with a move to state 9, whenever the finished game is handed to the canvas's
	 * syncState and that call returns true.
	 */
	public static boolean gameOver = false;
	private boolean aimLocked;
	public int frameNumber;
	/**
	 * Split points for gripAt: row 0 holds two x limits and row 1 holds two y limits, giving three
	 * zones on each axis that index gripByZone.
	 */
	private static int[][] gripZoneBounds;
	private static int[][] gripByZone;

	/**
	 * Builds the static wall and grip tables once, seven two-element VecMath.frames entries with
	 * top set to the last index, and the overhead-view scale factors; the game objects themselves
	 * come later from startGame.
	 */
	public BowlingScreen(final BowlingCanvas canvas) {
		// Guarded by one of the static arrays, so any later screen reuses the tables that the
		// first one built.
		if (BowlingScreen.leftSpinVelocity == null) {
			BowlingScreen.leftBounceVelocity = new int[] { 21848, 656589, 0 };
			BowlingScreen.rightBounceVelocity = new int[] { -21848, 656589, 0 };
			BowlingScreen.leftBounceAccel = new int[] { 1 << 12, 0, 0 };
			BowlingScreen.rightBounceAccel = new int[] { -1 << 12, 0, 0 };
			BowlingScreen.leftSpinVelocity = new int[] { 29630, 656589, 0 };
			BowlingScreen.rightSpinVelocity = new int[] { -29630, 656589, 0 };
			BowlingScreen.leftSpinAccel = new int[] { -1 << 12, 0, 0 };
			BowlingScreen.rightSpinAccel = new int[] { 1 << 12, 0, 0 };
			// The second y split is 0.95 of 656589, the same far value that buildLaneImage
			// projects, so the last y zone begins just short of it.
			BowlingScreen.gripZoneBounds = new int[][] {
					{ -14066, 14066 },
					{ 328294, FixedMath.mulFixed(656589, FixedMath.parseFixed("0.95")) } };
			// Three zones per axis give a 3 by 3 table; the middle x zone differs from the two
			// outer x zones only in its first two entries.
			BowlingScreen.gripByZone = new int[][] {
					{ FixedMath.parseFixed("0.25"),
							FixedMath.parseFixed("0.5"),
							FixedMath.parseFixed("2.0") },
					{ FixedMath.parseFixed("0.1"),
							FixedMath.parseFixed("0.1"),
							FixedMath.parseFixed("2.0") },
					{ FixedMath.parseFixed("0.25"),
							FixedMath.parseFixed("0.5"),
							FixedMath.parseFixed("2.0") } };
		}
		this.replayCount = 1;
		this.lastPosition = new int[] { -1, -1 };
		this.game = canvas;
		VecMath.frames = new int[7][];
		for (int i = 0; i < VecMath.frames.length; ++i) {
			VecMath.frames[i] = new int[2];
		}
		VecMath.top = VecMath.frames.length - 1;
		// screenCenterX, screenCenterY and screenHeight are fixed fractions of 240 and 264 pixels,
		// computed in 12-bit fixed point and shifted back to whole pixels.
		this.screenCenterX = FixedMath.mulFixed(240 << 12, 2884) >> 12;
		this.screenCenterY = FixedMath.mulFixed(240 << 12, 628) >> 12;
		this.screenHeight = FixedMath.mulFixed(264 << 12, 2513) >> 12;
		// pinRowX divides screenCenterX by a constant, and pinRowY also folds in FixedMath.cos of
		// an angle value, giving separate x and y scales for view 1.
		this.pinRowX = FixedMath.divFixed(this.screenCenterX << 12, 43696);
		this.pinRowY = FixedMath.divFixed(
				FixedMath.mulFixed(this.screenCenterX << 12, FixedMath.cos(2144)),
				35569);
		this.input = new SensorReader();
	}

	/**
	 * Looks up a grip value by zone: each loop counts how many split points the coordinate has
	 * reached, giving 0, 1 or 2. A value equal to a split point counts as past it. Example: x = 0
	 * passes -14066 but not 14066, so xIdx is 1; y = 0 passes neither y split, so yIdx is 0, and
	 * the result is gripByZone[1][0], parsed from "0.1".
	 */
	public static int gripAt(final int x, final int y) {
		int xIdx = 0;
		int yIdx = 0;
		for (; xIdx < BowlingScreen.gripZoneBounds[0].length
				&& x >= BowlingScreen.gripZoneBounds[0][xIdx]; ++xIdx) {
		}
		for (; yIdx < BowlingScreen.gripZoneBounds[1].length
				&& y >= BowlingScreen.gripZoneBounds[1][yIdx]; ++yIdx) {
		}
		return BowlingScreen.gripByZone[xIdx][yIdx];
	}

	/**
	 * Prepares the modal message that paint draws and update dismisses. The width math matches
	 * paint, so the wrapped lines fit inside the 4-pixel border on each side.
	 */
	private void showMessage(final char[] title, final char[] message,
			final Image image) {
		final BowlingCanvas game = BowlingCanvas.instance;
		// boxWidth is a fixed fraction of the screen width, and contentWidth removes 8 pixels for
		// the two border strips.
		final int boxWidth = FixedMath.mulFixed(3891,
				game.getWidth() << 12) >> 12;
		final int contentWidth = boxWidth - 8;
		this.messageTitle = title;
		this.messageLines = TextResource.wrapText(game.getFont(), message,
				contentWidth, null);
		this.messageImage = image;
		this.showingMessage = true;
	}

	/**
	 * Rewrites the lane PNG from resource 121 in memory so that it decodes at screen width by 264
	 * rows. The header gets the new size, and a new stored zlib stream is built row by row: each
	 * row copies the last edge bytes of a source row and mirrors the rest. The source stream is
	 * read as uncompressed deflate blocks spread over one or more data chunks, with one byte per
	 * pixel, as the stride of sourceWidth + 1 shows. The rebuilt stream replaces the data chunk,
	 * and the result becomes laneImage.
	 */
	private void buildLaneImage() {
		final byte[] source = this.game.getBytes(121);
		// Works on a copy, so the array returned by getBytes is never written to.
		final byte[] png = new byte[source.length];
		System.arraycopy(source, 0, png, 0, source.length);
		final int[] farScreen = new int[3];
		final int[] nearScreen = new int[3];
		final int[] farPoint = { 0, 0, 656589 };
		this.game.getImage(12).getHeight();
		// Projecting the lane's far and near centre points gives the screen columns farX and nearX
		// that the edge line below runs between.
		BallSprite.projectPoint(this.game, farPoint, farScreen);
		BallSprite.projectPoint(this.game, new int[] { 0, 0, 0 }, nearScreen);
		final int farX = farScreen[0];
		final int nearX = nearScreen[0];
		final int width = this.game.getWidth();
		// IHDR: new size, then its CRC again
		final int header = PngChunks.findChunk(png, 8, 1229472850);
		// Chunk data starts after the 4-byte length and 4-byte type. The width read before it is
		// overwritten sets the source stride used for every row.
		final int headerData = header + 4 + 4;
		final int sourceWidth = BigEndianCodec.readInt(png, headerData);
		BigEndianCodec.writeInt(width, png, headerData);
		BigEndianCodec.writeInt(264, png, headerData + 4);
		final int headerLength = BigEndianCodec.readInt(png, header);
		// The CRC covers the chunk type and data, from header + 4 to the end of the data, and is
		// written right after them, as PNG requires for the changed size.
		BigEndianCodec.writeInt(
				PngChunks.crc32(png, header + 4, headerData + headerLength),
				png, headerData + headerLength);
		// IDAT: source rows are read from stored (uncompressed) deflate blocks
		final int dataChunk = PngChunks.findChunk(png, 8, 1229209940);
		final int dataStart = dataChunk + 4 + 4;
		int chunkEnd = dataStart + BigEndianCodec.readInt(png, dataChunk);
		// Source pixel bytes begin 7 bytes into the data: 2 zlib header bytes plus the 5-byte
		// header of the first stored block.
		final int rawStart = dataStart + 7;
		// Each output row is one filter byte plus width pixel bytes. Example: a width of 240 gives
		// 241 * 264 = 63624 bytes.
		final int rawLength = (width + 1) * 264;
		// Room for the 7 header bytes, the rows, and the 4-byte Adler-32 trailer.
		final byte[] out = new byte[rawLength + 7 + 4];
		int pos = 0;
		// zlib header and one stored block
		out[pos++] = 120;
		out[pos++] = -38;
		// A stored block marked final, followed by its length and the one's complement of that
		// length, low byte first. The length field is 16 bits, so rawLength has to stay at or
		// below 65535.
		out[pos++] = 1;
		out[pos++] = (byte) rawLength;
		out[pos++] = (byte) (rawLength >> 8);
		out[pos++] = (byte) ~rawLength;
		out[pos++] = (byte) (~rawLength >> 8);
		// lane edge per row, traced as a line from (295, nearX) to (31, farX)
		int rowA = 295;
		int colA = nearX;
		int rowB = 31;
		int colB = farX;
		final short[] edges = new short[rowA - rowB + 1];
		// Bresenham's line algorithm: steep swaps the axes so that the loop runs along the longer
		// span, and the next swap makes the loop run from the smaller coordinate up.
		final boolean steep = Math.abs(rowA - rowB) > Math.abs(colA - colB);
		if (steep) {
			final int swapB = rowB;
			rowB = colB;
			colB = swapB;
			final int swapA = rowA;
			rowA = colA;
			colA = swapA;
		}
		if (colB > colA) {
			final int swapCol = colA;
			colA = colB;
			colB = swapCol;
			final int swapRow = rowA;
			rowA = rowB;
			rowB = swapRow;
		}
		final int run = colA - colB;
		final int rise = Math.abs(rowA - rowB);
		int error = 0;
		final int rowStep = rowB < rowA ? 1 : -1;
		int row = rowB;
		// In the steep case, col walks screen rows 31 to 295 while row holds the column, so
		// edges[r - 31] receives the edge column for screen row r, running from farX to nearX.
		for (int col = colB; col <= colA; ++col) {
			if (steep) {
				edges[col - colB] = (short) row;
			} else {
				edges[row - rowB] = (short) col;
			}
			// error grows by rise on each step. Once twice the error reaches run, the minor
			// coordinate moves one step and run is subtracted, which keeps the traced line within
			// half a pixel of the true one.
			if ((error += rise) << 1 >= run) {
				row += rowStep;
				error -= run;
			}
		}
		// Skips out[7], the filter byte of the first row. The array starts zeroed, so every row's
		// filter byte stays 0, which is PNG's no-filter type.
		pos++;
		int padding = 0;
		// Source stored blocks are treated as holding 32755 bytes each. When the next source row
		// would cross blockLimit, the 5-byte header of the next block is added to padding and the
		// limit moves on.
		int blockLimit = 32755;
		final int stride = sourceWidth + 1;
		int srcRow = 0;
		// Starts at -31 so that at y = 31, the first traced row, it reaches edges[0].
		int edgeIdx = -31;
		final int lastEdge = edges.length - 1;
		for (int y = 0; y < 264; ++y) {
			// Rows above 31 reuse the first traced edge.
			final short edge = y < 31 ? edges[0] : y > 295 ? edges[lastEdge]
					: edges[edgeIdx];
			// Mirror offset: an output column x at or beyond edge reads source offset 2 * edge - 2
			// - x, reflecting about column edge - 1 without repeating it. Example: with edge 100,
			// x = 100 reads the same byte as x = 98.
			final int mirror = (edge << 1) - 2;
			// shift makes the copy start edge bytes before the end of the source row, so the
			// output's left part is the right-hand end of the source row.
			final int shift = sourceWidth - edge;
			if (srcRow + stride > blockLimit) {
				blockLimit += 32755 - stride;
				padding += 5;
			}
			final int rowStart = rawStart + srcRow;
			// The + 1 skips the source row's own filter byte, and padding accounts for every block
			// header and chunk boundary passed so far.
			final int src = rowStart + shift + padding + 1;
			short copyFrom = 0;
			// The copy is capped at the output width. When edge is 0 or less, nothing is copied
			// and mirroring starts at column 0.
			int copyLength = edge;
			if (edge > width) {
				copyLength = width;
			}
			if (copyLength > 0) {
				System.arraycopy(png, src, out, pos, copyLength);
				pos += copyLength;
			}
			if (edge > 0) {
				copyFrom = edge;
			}
			// the rest of the row is mirrored
			for (int x = copyFrom; x < width; ++x) {
				int srcIdx = src + mirror - x;
				// A mirrored byte past the end of the current chunk's data moves 12 bytes on, over
				// the CRC, length and type that separate it from the next chunk's data.
				if (srcIdx >= chunkEnd) {
					srcIdx += 12;
				}
				out[pos] = png[srcIdx];
				pos++;
			}
			// Skips the next row's filter byte, which stays 0.
			pos++;
			// When this source row reaches the chunk end, chunkEnd moves to the end of the next
			// chunk's data, past the 4-byte CRC, length and type, and 12 more bytes of padding are
			// counted.
			if (rowStart + stride >= chunkEnd) {
				final int nextChunk = chunkEnd + 4;
				chunkEnd = BigEndianCodec.readInt(png, nextChunk) + nextChunk + 4 + 4;
				padding += 12;
			}
			edgeIdx++;
			srcRow += stride;
		}
		// The zlib trailer, an Adler-32 of the raw rows, fills the last 4 bytes.
		BigEndianCodec.writeInt(PngChunks.adler32(out, width, 264), out,
				out.length - 4);
		// replaceChunkAt puts the rebuilt stream into the PNG at the data chunk's offset before
		// the bytes are decoded into laneImage.
		final byte[] rebuilt = PngChunks.replaceChunkAt(png, dataChunk, out);
		this.laneImage = null;
		this.laneImage = Image.createImage(rebuilt, 0, rebuilt.length);
	}

	/**
	 * No per-tick work here; the screen measures its own timing in update.
	 */
	@Override
	public final void onTick(final int dt, final long now) {
	}

	/**
	 * Advances one frame. With a message up, it only waits for key 14. Otherwise it may
	 * fast-forward an opponent roll, measures wall-clock time since the last call, splits that
	 * time into fixed sub-steps during ball physics, runs the current state's handler once per
	 * step, and ends with applyPendingState. In state 9, key 14 leaves through switchState(3).
	 */
	@Override
	public final void update(final int delta) {
		if (this.state != 9) {
			if (this.showingMessage) {
				this.messageTimer += delta;
				// messageTimer wraps back to 0 at 100000, and the panel colours are set back to
				// their starting values.
				if (this.messageTimer >= 100000) {
					this.messageTimer = 0;
					this.panelColor = 0x315973;
					this.borderColor = 0x59BBF2;
				}
				// Key 14 shows the next queued message pair if there is one, returning early so
				// that the next one waits for another press; with the queue empty, it closes the
				// box.
				if (this.game.isPressed(14)) {
					if (BowlingScreen.messageQueue.size() > 0) {
						// The message image is PngChunks.replacePalette applied to resource 26 and
						// the resource at trophyImagePath for the pair's id, then decoded.
						final byte[] imageData = PngChunks.replacePalette(
								this.game.getBytes(26),
								ResourceLoader.readResource(TrophyPanel
										.trophyImagePath(((Integer) BowlingScreen.messageQueue
												.elementAt(BowlingScreen.messageQueue.size() - 2))
												.intValue())));
						this.showMessage(
								(char[]) BowlingScreen.messageQueue
										.elementAt(BowlingScreen.messageQueue.size() - 1),
								this.game.getTextEntry(162,
										this.game.getMenuItems(), 0),
								Image.createImage(imageData, 0, imageData.length));
						// Removes the title and then the id, which keeps the queue in
						// id-then-title pairs.
						BowlingScreen.messageQueue
								.removeElementAt(BowlingScreen.messageQueue.size() - 1);
						BowlingScreen.messageQueue
								.removeElementAt(BowlingScreen.messageQueue.size() - 1);
						return;
					}
					this.showingMessage = false;
				}
				return;
			}
			// the opponent's roll is skipped: simulate it to the end at once
			simulate: {
				// Runs only when the opponent is up and key 14 is pressed outside state 14; the
				// whole roll is then simulated in this one call instead of over many frames.
				if (this.state != 14
						&& this.players[this.currentPlayer].kind == 1
						&& this.game.isPressed(14)) {
					BowlingScreen.waitingForInput = true;
					// Skipped while scoring is current or pending, so a roll is not simulated
					// twice.
					if (this.state != 5 && this.nextState != 5
							&& this.players[this.currentPlayer].kind != 0) {
						// calculateShot runs once per roll, because onEnter(5) clears ready again.
						if (!this.players[this.currentPlayer].ready) {
							this.players[this.currentPlayer].calculateShot(
									this.pins.standingMask(), this.pins.items);
							// An aimX outside ±17377 is reflected back inside. Example: 20000
							// becomes 34754 - 20000 = 14754.
							if (this.players[this.currentPlayer].aimX > 17377) {
								this.players[this.currentPlayer].aimX = 34754 - this.players[this.currentPlayer].aimX;
							} else if (this.players[this.currentPlayer].aimX < -17377) {
								this.players[this.currentPlayer].aimX = -34754 - this.players[this.currentPlayer].aimX;
							}
						}
						// Fills ballAngle, shotOffset or spinAmount from the opponent's choices
						// wherever they still hold the values onEnter(4) set.
						this.syncBallToPlayer();
						// A ball not yet launched is launched directly through onEnter(10) and
						// forced into state 2.
						if (this.ball.state == 0 || this.ball.state == 1) {
							this.onEnter(10);
							this.ball.nextState = -1;
							this.ball.nextState = 2;
							this.ball.applyPendingState();
						}
						// Coarse steps of 50 time units carry the ball down the lane until it
						// reaches state 3 or 4 or is done.
						final int rollStep = FixedMath.mulFixed(50 << 12, 4);
						while (this.ball.state != 3 && this.ball.state != 4
								&& !this.ball.isDone) {
							this.ball.update(rollStep);
						}
						// Cancels any state change requested while stepping, so that only the
						// outcome below sets nextState.
						this.nextState = -1;
						// If the ball is done and every pin is in state 0 or 4, there is nothing
						// to wait for and scoring starts at once.
						if (this.ball.isDone) {
							boolean pinsDone = true;
							for (int i = 0; i < this.pins.items.length; ++i) {
								if (this.pins.items[i].state != 0
										&& this.pins.items[i].state != 4) {
									pinsDone = false;
									break;
								}
							}
							if (pinsDone) {
								this.ball.nextState = 4;
								this.nextState = 5;
								break simulate;
							}
						}
						// Then 5-unit steps, with simTime in place of elapsedTime, repeat the
						// settle rules of state 10 until the pins stop.
						int simTime = 0;
						final int dt = FixedMath.mulFixed(5 << 12, 4);
						boolean running = true;
						while (running) {
							simTime += 5;
							this.ball.update(dt);
							// Stepping goes on while the ball is in state 3 and moving faster than
							// the threshold, or is in state 4 within the first 1500 units, and is
							// not done.
							if ((this.ball.state == 3
									&& VecMath.lengthSquared(this.ball.velocity) > 40960
									|| this.ball.state == 4 && simTime < 1500)
									&& !this.ball.isDone) {
								for (int i = 0; i < this.pins.items.length; ++i) {
									this.pins.items[i].update(5);
								}
								this.physics.step(dt);
								// In state 3, crossing y 604062 moves the ball to state 4, the
								// same rule as in state 10.
								if (this.ball.state == 3
										&& this.ball.position[1] < 604062) {
									this.ball.nextState = 4;
								}
								continue;
							}
							running = false;
							for (int i = 0; i < this.pins.items.length; ++i) {
								this.pins.items[i].update(5);
								// A pin in state 5 or 2 keeps the loop running and pulls simTime
								// back to at most 500, so the 1500 limit allows up to 1000 more
								// units once that pin settles.
								if (this.pins.items[i].state != 5
										&& this.pins.items[i].state != 2) {
									if (this.ball.isDone && simTime <= 1500
											&& this.pins.items[i].state == 1) {
										running = true;
									}
								} else {
									running = true;
									simTime = Math.min(simTime, 500);
								}
							}
							// With nothing left moving, all pins are deactivated and scoring is
							// requested; the while loop ends because running is false.
							if (!running) {
								for (int i = 0; i < this.pins.items.length; ++i) {
									this.pins.items[i].setActive(false);
								}
								this.nextState = 5;
								continue;
							}
							this.physics.step(dt);
						}
					}
				}
			}
			// now stays 0 on the fixed-step path, so startTime ends as 0 and the next timed update
			// restarts from an elapsed of zero.
			long now = 0L;
			int elapsed;
			// While the ball is in state 2 during the roll, each update advances a fixed 50 units.
			if (this.state == 10 && this.ball.state == 2) {
				elapsed = 50;
			} else {
				if (this.startTime == 0L) {
					this.startTime = System.currentTimeMillis();
				}
				// Gaps longer than 1500 ms count as 0, so the simulation does not make one huge
				// jump.
				if ((elapsed = (int) ((now = System.currentTimeMillis()) - this.startTime)) > 1500) {
					elapsed = 0;
				}
			}
			this.players[this.currentPlayer].advance(elapsed, BowlingScreen.rolling);
			int steps = 1;
			// Sub-stepping: the ball's active phases run as fixed 5-unit steps, whose count is
			// derived from the elapsed time.
			if (this.ball.state == 3
					|| ((this.state == 10 || this.state == 15) && this.ball.state == 4)) {
				// steps is half the elapsed time in 5-unit steps, and leftovers of elapsed % 5 add
				// an extra step each time they reach 5. Example: elapsed 33 gives 16 / 5 = 3 steps
				// and a leftover of 3; another 3 on the next such update makes 6, which adds a
				// step and leaves 1.
				steps = (elapsed >> 1) / 5;
				this.stepRemainder += elapsed % 5;
				if (this.stepRemainder >= 5) {
					++steps;
					this.stepRemainder -= 5;
				}
				elapsed = 5;
			}
			// dt is elapsed in the fixed-point form taken by the ball, physics and meter updates.
			final int dt = FixedMath.mulFixed(elapsed << 12, 4);
			while (steps-- > 0) {
				this.elapsedTime += elapsed;
				// Each step runs the current state's handler. continue goes on to the next step,
				// and steps = 0 ends the loop after a state change that must not be stepped past.
				switch (this.state) {
					case 0:
						this.scoreCards[this.currentPlayer].totalStrikes = 0;
						continue;
					// Positioning: the local bowler slides the ball with keys 17 and 18 at a fixed
					// lateral speed and confirms with key 14 to go to aiming. The opponent's ball
					// snaps to aimX once it reaches or passes it and, with the bowler on screen,
					// goes straight to the roll.
					case 6: {
						this.ball.update(dt);
						// While the ball has sideways speed, the lane image is rebuilt on every
						// step.
						if (this.ball.velocity[0] != 0) {
							this.buildLaneImage();
						}
						if (this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(17)) {
							BowlingScreen.rolling = false;
							this.players[this.currentPlayer].showLabel = false;
							this.ball.velocity[0] = -14389;
						} else if (this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(18)) {
							BowlingScreen.rolling = false;
							this.players[this.currentPlayer].showLabel = false;
							this.ball.velocity[0] = 14389;
						}
						if (this.players[this.currentPlayer].kind == 0
								&& (this.game.wasPressed(17)
										|| this.game.wasPressed(18))) {
							this.ball.velocity[0] = 0;
						}
						if (this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(14)) {
							BowlingScreen.rolling = false;
							this.players[this.currentPlayer].showLabel = false;
							this.ball.velocity[0] = 0;
							this.nextState = 8;
							// In deterministic mode the chosen values are also written into
							// Sprite.currentParams: slot 2 for position, 4 for power, 0 for aim
							// and 6 for torque.
							if (Sprite.deterministic) {
								Sprite.currentParams[2] = this.ball.position[0];
							}
							continue;
						}
						if (this.players[this.currentPlayer].kind == 1
								&& !this.game.isPressed(14)
								&& (this.ball.position[0] != this.players[this.currentPlayer].aimX
										&& (this.ball.position[0] < this.players[this.currentPlayer].aimX
												&& this.ball.velocity[0] == -14389
												|| this.ball.position[0] > this.players[this.currentPlayer].aimX
												&& this.ball.velocity[0] == 14389)
										|| this.ball.position[0] == this.players[this.currentPlayer].aimX)) {
							this.ball.position[0] = this.players[this.currentPlayer].aimX;
							this.ball.velocity[0] = 0;
							if (this.players[this.currentPlayer].kind == 1
									&& this.players[this.currentPlayer].isOnScreen()) {
								this.nextState = 10;
							}
						}
						continue;
					}
					// Power: the local bowler stops the swinging meter with key 14, or with a
					// pull-and-release when the accelerometer is on. The opponent stops when the
					// meter reaches its power, and pauseRequested goes back to aiming.
					case 7: {
						// With cheatInfinite the meter is skipped, using a fixed shot speed and no
						// spin.
						if (BowlingCanvas.cheatInfinite) {
							this.shotOffset = 302128;
							this.spinAmount = 0;
							this.nextState = 10;
							continue;
						}
						// With the accelerometer on, the local bowler sets power by pulling and
						// releasing instead of stopping the meter, and a pause request goes back
						// to aiming.
						if (SensorReader.accelEnabled
								&& this.players[this.currentPlayer].kind == 0) {
							if (this.game.isLatched(14)) {
								if (!this.powerCharging) {
									this.powerCharging = true;
									this.chargeStart = this.input.getPercent(1);
								}
								if (!this.chargeReady
										&& this.input.getPercent(1) < this.chargeStart - 15) {
									this.chargeReady = true;
								}
								continue;
							}
							if (this.powerCharging) {
								this.powerCharging = false;
								if (this.chargeReady) {
									this.chargeReady = false;
									// Maps the axis-1 movement onto the meter range. Example: a
									// delta of half the axis range gives 219730 + 82398 = 302128;
									// results above 384526 are capped.
									this.shotOffset = Math.abs(this.input.getDelta(1))
											* 164796 / this.input.getRange(1) + 219730;
									if (this.shotOffset > 384526) {
										this.shotOffset = 384526;
									}
									this.spinAmount = 0;
									this.nextState = 10;
								}
								continue;
							}
							if (this.pauseRequested) {
								this.pauseRequested = false;
								this.nextState = 8;
							}
							continue;
						}
						if (this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(14)) {
							this.shotOffset = this.aimOffset;
							this.spinAmount = 0;
							this.nextState = 10;
							if (Sprite.deterministic) {
								Sprite.currentParams[4] = this.shotOffset;
							}
							continue;
						}
						// The opponent waits for the meter to climb to its chosen power, then
						// takes its speed as spinAmount.
						if (this.players[this.currentPlayer].kind == 1
								&& this.players[this.currentPlayer].power <= this.aimOffset
								&& !this.game.isPressed(14)) {
							this.shotOffset = this.players[this.currentPlayer].power;
							this.spinAmount = this.players[this.currentPlayer].speed;
							this.nextState = 10;
							continue;
						}
						if (this.pauseRequested) {
							this.pauseRequested = false;
							this.nextState = 8;
							continue;
						}
						// power meter swings between its limits
						this.aimOffset += FixedMath.mulFixed(this.aimStep, dt);
						if (this.aimOffset <= this.aimMin) {
							this.aimOffset = this.aimMin;
							this.aimStep = -this.aimStep;
						} else if (this.aimMax <= this.aimOffset) {
							this.aimOffset = this.aimMax;
							this.aimStep = -this.aimStep;
						}
						// The meter frame from 0 to 10 follows the position within the range:
						// aimMin gives 0, aimMax gives 10, and the midpoint gives 5.
						final int meterFrame = FixedMath.mulFixed(10 << 12,
								FixedMath.divFixed(this.aimOffset - this.aimMin, 164796)) >> 12;
						this.meterAnimator.setFrame(meterFrame);
						continue;
					}
					// Aiming: aimOffset lies between -256 and 256 and moves 20 per step, by keys
					// 17 and 18, by the auto-aim sweep, or toward the opponent's target. Key 14,
					// or the opponent reaching its target, fixes ballAngle and moves to power.
					case 8: {
						if (BowlingCanvas.cheatInfinite) {
							this.ballAngle = 0;
							this.nextState = 7;
							continue;
						}
						if (this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(14)) {
							this.ballAngle = this.aimOffset;
							this.nextState = 7;
							if (Sprite.deterministic) {
								Sprite.currentParams[0] = this.ballAngle;
							}
							continue;
						}
						if (this.pauseRequested) {
							this.pauseRequested = false;
							this.nextState = 6;
							continue;
						}
						// With autoAim the offset sweeps on its own every 40 units, and keys 17
						// and 18 are ignored; the bowler only presses key 14.
						if (BowlingCanvas.autoAim) {
							this.sweepTimer += elapsed;
							if (this.sweepTimer >= 40) {
								this.sweepTimer = 0;
								if (this.sweepDirection == 0) {
									this.aimOffset -= 20;
									if (this.aimOffset <= this.aimMin) {
										this.aimOffset = this.aimMin;
										this.sweepDirection = 1;
									}
								} else if (this.sweepDirection == 1) {
									this.aimOffset += 20;
									if (this.aimMax <= this.aimOffset) {
										this.aimOffset = this.aimMax;
										this.sweepDirection = 0;
									}
								}
							}
						}
						if (!BowlingCanvas.autoAim
								&& this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(17)) {
							this.aimOffset -= 20;
							if (this.aimOffset <= this.aimMin) {
								this.aimOffset = this.aimMin;
							}
							continue;
						}
						if (!BowlingCanvas.autoAim
								&& this.players[this.currentPlayer].kind == 0
								&& this.game.isPressed(18)) {
							this.aimOffset += 20;
							if (this.aimMax <= this.aimOffset) {
								this.aimOffset = this.aimMax;
							}
							continue;
						}
						// The opponent steps toward its target without overshooting, and commits
						// as soon as the target is reached.
						if (this.players[this.currentPlayer].kind == 1
								&& !this.game.isPressed(14)) {
							if (this.players[this.currentPlayer].target > this.aimOffset) {
								this.aimOffset += 20;
								if (this.aimOffset > this.players[this.currentPlayer].target) {
									this.aimOffset = this.players[this.currentPlayer].target;
								}
							} else if (this.players[this.currentPlayer].target < this.aimOffset) {
								this.aimOffset -= 20;
								if (this.aimOffset < this.players[this.currentPlayer].target) {
									this.aimOffset = this.players[this.currentPlayer].target;
								}
							}
							if (this.aimOffset == this.players[this.currentPlayer].target) {
								this.ballAngle = this.aimOffset;
								this.nextState = 7;
							}
						}
						continue;
					}
					// Rolling: switches to the overhead view when the ball reaches state 3, takes
					// spin input while the ball is in state 2, then runs pin physics until
					// everything settles and scoring is requested.
					case 10: {
						this.ball.update(dt);
						// Entering view 1 swaps in image 13, restarts the settle timer, and
						// records in pendingFlags which pins count as standing (state 0 or 5) at
						// that moment.
						if (this.ball.state == 3 && this.viewMode == 0) {
							for (int i = 0; i < this.pins.items.length; ++i) {
								this.pins.items[i].update(elapsed);
							}
							this.laneImage = null;
							this.laneImage = this.game.getImage(13);
							this.viewMode = 1;
							this.elapsedTime = 0L;
							this.stepRemainder = 0;
							final ItemGrid grid = this.pins;
							for (int i = 0; i < grid.items.length; ++i) {
								grid.pendingFlags[i] = grid.items[i].state == 0
										|| grid.items[i].state == 5;
							}
							if (Sprite.deterministic) {
								Sprite.currentParams[6] = this.ball.pendingTorque;
							}
							continue;
						}
						// Spin input, for the local bowler only: tilt sets the torque outright,
						// while keys 17 and 18 nudge it by 16384 per step; both stay within
						// ±98304.
						if (this.ball.state == 2 && this.viewMode == 0) {
							if (this.players[this.currentPlayer].kind == 0) {
								if (SensorReader.tiltEnabled) {
									int tilt;
									if ((tilt = this.input.getPercent(0)) > 30) {
										tilt = 30;
									} else if (tilt < -30) {
										tilt = -30;
									}
									// Tilt is clamped to ±30 percent, scaled to -6..6, negated and
									// shifted left by 14 bits. Example: a tilt of 15 gives boost 3
									// and a torque of -49152.
									final int boost = tilt * 6 / 30;
									this.spinApplied = true;
									this.ball.pendingTorque = -boost << 14;
									if (this.ball.pendingTorque < -98304) {
										this.ball.pendingTorque = -98304;
									}
									if (this.ball.pendingTorque > 98304) {
										this.ball.pendingTorque = 98304;
									}
								} else if (this.game.isPressed(17)
										&& !this.ball.isDone) {
									this.spinApplied = true;
									this.ball.pendingTorque -= 16384;
									if (this.ball.pendingTorque < -98304) {
										this.ball.pendingTorque = -98304;
									}
								} else if (this.game.isPressed(18)
										&& !this.ball.isDone) {
									this.spinApplied = true;
									this.ball.pendingTorque += 16384;
									if (this.ball.pendingTorque > 98304) {
										this.ball.pendingTorque = 98304;
									}
								}
								// The marker shows the torque in units of 16384: animation 1 for
								// positive, 2 for negative, at frame units - 1. Example: 49152 is
								// 3 units, so frame 2. Less than one unit either way shows
								// animation 0.
								if (this.ball.pendingTorque >= 16384) {
									this.markerAnimator.play(1, 1,
											(FixedMath.divFixed(this.ball.pendingTorque, 16384) >> 12) - 1, true);
									continue;
								}
								if (this.ball.pendingTorque <= -16384) {
									this.markerAnimator.play(2, 1,
											(FixedMath.divFixed(-this.ball.pendingTorque, 16384) >> 12) - 1, true);
									continue;
								}
								this.markerAnimator.play(0, 1, 0, true);
							}
							continue;
						}
						// Simulation continues while the ball is outside state 4 and moving faster
						// than the threshold, or while elapsedTime is within 1500 and the ball is
						// not done; pins and physics only step once the ball is in state 3 or 4.
						if (this.ball.state != 4
								&& VecMath.lengthSquared(this.ball.velocity) > 40960
								|| 1500L >= this.elapsedTime && !this.ball.isDone) {
							if (this.ball.state != 3 && this.ball.state != 4) {
								continue;
							}
							for (int i = 0; i < this.pins.items.length; ++i) {
								this.pins.items[i].update(elapsed);
							}
							this.physics.step(dt);
							if (this.ball.state == 3
									&& this.ball.position[1] < 604062) {
								this.ball.nextState = 4;
								this.ball.applyPendingState();
							}
							continue;
						}
						// Settle check: any pin in state 5 or 2 keeps the roll going and pulls
						// elapsedTime back to at most 500, while a pin in state 1 keeps it going
						// only while the ball is done and within 1500 units.
						boolean pinsDone = true;
						for (int i = 0; i < this.pins.items.length; ++i) {
							this.pins.items[i].update(elapsed);
							if (this.pins.items[i].state != 5
									&& this.pins.items[i].state != 2) {
								if (this.ball.isDone && this.elapsedTime <= 1500L
										&& this.pins.items[i].state == 1) {
									pinsDone = false;
								}
							} else {
								pinsDone = false;
								this.elapsedTime = Math.min(this.elapsedTime, 500L);
							}
						}
						// Once everything has settled, the pins are deactivated, scoring is
						// requested, and steps is zeroed so that no more physics runs in this
						// update.
						if (pinsDone) {
							for (int i = 0; i < this.pins.items.length; ++i) {
								this.pins.items[i].setActive(false);
							}
							this.nextState = 5;
							steps = 0;
							continue;
						}
						this.physics.step(dt);
						continue;
					}
					// Result display: it is dismissed by key 14, at once when there is no label
					// (4), or after 3000 units for the opponent. Dismissing shows any queued
					// message, then either rolls again or ends the frame.
					case 14: {
						if (this.pinRowsIdx != -1
								&& (this.game.isPressed(14)
										|| this.pinRowsIdx == 4
										|| this.players[this.currentPlayer].kind == 1
										&& this.elapsedTime > 3000L)) {
							if (this.pinRowsIdx != 4) {
								// After ten pins on this ball, or a second ball that completes a
								// spare, a new rack stands, so the count baseline returns to 0.
								// Example: a first ball of 6 and this ball of 4 with value 2 gives
								// 6 + 4 = 10.
								if (this.pinsDownThisRoll == 10
										|| this.scoreCards[this.currentPlayer].value - 1 == 1
										&& this.scoreCards[this.currentPlayer].getRoll(
												this.scoreCards[this.currentPlayer].frame, 0)
												+ this.pinsDownThisRoll == 10) {
									this.pinsDownThisRoll = 0;
								}
								if (BowlingScreen.messageQueue.size() > 0) {
									final byte[] imageData = PngChunks.replacePalette(
											this.game.getBytes(26),
											ResourceLoader.readResource(TrophyPanel
													.trophyImagePath(((Integer) BowlingScreen.messageQueue
															.elementAt(BowlingScreen.messageQueue.size() - 2))
															.intValue())));
									this.showMessage(
											(char[]) BowlingScreen.messageQueue
													.elementAt(BowlingScreen.messageQueue.size() - 1),
											this.game.getTextEntry(162,
													this.game.getMenuItems(), 0),
											Image.createImage(imageData, 0, imageData.length));
									BowlingScreen.messageQueue
											.removeElementAt(BowlingScreen.messageQueue.size() - 1);
									BowlingScreen.messageQueue
											.removeElementAt(BowlingScreen.messageQueue.size() - 1);
								}
							}
							// ballInPlay is the scorer's verdict from onEnter(5): true means
							// another ball in this frame.
							if (this.ballInPlay) {
								this.nextState = 4;
								this.ball.reset();
							} else {
								BowlingScreen.rolling = false;
							}
							steps = 0;
							this.players[this.currentPlayer].setAnimation(null);
							this.view = null;
							this.handler = null;
							// -1 marks the result as dismissed, so this block runs once per
							// result.
							this.pinRowsIdx = -1;
						}
						final Animation effect;
						if ((effect = this.handler) != null) {
							effect.update(elapsed);
						}
						// The frame ends only when rolling is off and the bowler is no longer
						// visible; state 3 then advances the frame.
						if (!BowlingScreen.rolling
								&& !this.players[this.currentPlayer].isVisible()) {
							this.ball.reset();
							this.players[this.currentPlayer].setFrame(0);
							this.nextState = 3;
							steps = 0;
						}
						continue;
					}
					// Replay: ball and pins replay with physics until key 14 is pressed or five
					// passes are done. Each settled pass reactivates the pins and re-enters state
					// 15 to run again.
					case 15: {
						this.ball.update(dt);
						for (int i = 0; i < this.pins.items.length; ++i) {
							this.pins.items[i].update(elapsed);
						}
						if (!this.game.isPressed(14) && this.replayCount < 5) {
							if (this.ball.state != 4
									&& VecMath.lengthSquared(this.ball.velocity) > 40960
									|| 1500L >= this.elapsedTime && !this.ball.isDone) {
								if (this.ball.state != 3 && this.ball.state != 4) {
									continue;
								}
								this.physics.step(dt);
								// showRetryPrompt makes view 1 draw the text-144 prompt while the
								// replay moves.
								this.ball.showRetryPrompt = true;
								continue;
							}
							boolean pinsDone = true;
							for (int i = 0; i < this.pins.items.length; ++i) {
								if (this.pins.items[i].state != 5
										&& this.pins.items[i].state != 2) {
									if (this.ball.isDone && this.elapsedTime <= 1500L
											&& this.pins.items[i].state == 1) {
										pinsDone = false;
									}
								} else {
									pinsDone = false;
									this.elapsedTime = Math.min(this.elapsedTime, 500L);
								}
							}
							if (pinsDone) {
								for (int i = 0; i < this.pins.items.length; ++i) {
									this.pins.items[i].setActive(true);
								}
								++this.replayCount;
								this.nextState = 15;
								steps = 0;
								continue;
							}
							this.physics.step(dt);
							continue;
						}
						// Leaving the replay restores the recorded pin states, rebuilds the lane
						// view, puts the ball in state 4, and goes on to the result display.
						steps = 0;
						this.ball.showRetryPrompt = false;
						this.pins.applyActiveStates();
						this.laneImage = null;
						this.buildLaneImage();
						this.viewMode = 0;
						this.ball.nextState = 4;
						this.ball.applyPendingState();
						this.nextState = 14;
						this.replayCount = 0;
						continue;
					}
					default:
						continue;
				}
			}
			this.startTime = now;
		} else if (this.game.isPressed(14)) {
			this.game.switchState(3);
			return;
		}
		this.applyPendingState();
	}

	/**
	 * Draws nothing once disposed or while game.pauseState is not 0. Otherwise it draws the active
	 * view first, then the header strip, score cells, total and mini pin board, then the result
	 * label, game-over text and the bowler sprite in view 0, and last of all the message box on
	 * top.
	 */
	@Override
	public final void paint(final Graphics g) {
		if (!this.disposed && this.game.pauseState == 0) {
			// Height of header image 12; the lane and every lane-relative position start below it.
			final int laneY = this.game.getImage(12).getHeight();
			switch (this.viewMode) {
				case 0: {
					final int fillW = this.game.getWidth();
					if (this.laneImage != null) {
						// In these drawImage calls, anchor 20 is TOP | LEFT, 24 is TOP | RIGHT, 3
						// centres on both axes, and 33 is HCENTER | BOTTOM.
						g.drawImage(this.laneImage, 0, laneY, 20);
						// standing pins, back row first
						final ItemGrid grid = this.pins;
						final BowlingCanvas game = this.game;
						final int[] screen = new int[3];
						final Image pinImage;
						if ((pinImage = game.getImage(1)) != null) {
							// Back row first, so that later rows are drawn over earlier ones:
							// rowSize 4 draws pins 6 to 9, then pins 3 to 5, then 1 and 2, and
							// last pin 0.
							int rowSize = 4;
							int rowShift = 0;
							while (true) {
								for (int k = 0; k < rowSize; ++k) {
									final int pinNum = (rowSize * (rowSize - 1) >> 1) + k;
									if (grid.items[pinNum].state != 4) {
										BallSprite.projectPoint(game, new int[] {
												grid.items[pinNum].position[0], 1331,
												grid.items[pinNum].position[1] }, screen);
										g.drawImage(pinImage, screen[0], screen[1] + rowShift, 3);
									}
								}
								if (--rowSize <= 0) {
									break;
								}
								// rowShift grows by one before the 3-pin row and again before the
								// last pin, moving those rows down a pixel each.
								if (rowSize % 2 == 1) {
									rowShift++;
								}
							}
						}
					}
					this.ball.paint(g);
					// Left and right arrows beside the ball while the local bowler positions it;
					// the extra arrow images blink, shown while bit 256 of elapsedTime is clear.
					if (this.state == 6
							&& this.players[this.currentPlayer].kind != 1) {
						final Image arrowLeftImg = this.game.getImage(117);
						final int leftX = this.ball.x - (this.ball.image.getWidth() >> 1);
						final int leftY = this.ball.y - this.ball.image.getHeight()
								- arrowLeftImg.getHeight();
						g.drawImage(arrowLeftImg, leftX, leftY, 24);
						final Image arrowRightImg = this.game.getImage(119);
						final int rightX = this.ball.x + (this.ball.image.getWidth() >> 1);
						final int rightY = this.ball.y - this.ball.image.getHeight()
								- arrowRightImg.getHeight();
						g.drawImage(arrowRightImg, rightX, rightY, 20);
						if ((this.elapsedTime & 256L) == 0L) {
							g.drawImage(this.game.getImage(118), leftX - 5,
									leftY + 2, 24);
							g.drawImage(this.game.getImage(120), rightX + 4,
									rightY + 1, 20);
						}
					}
					if (this.state == 8) {
						final char[] hint = this.game
								.getTextEntry(171, this.game.getMenuItems(), 0);
						this.game.getFont().drawText(g, hint, 0, hint.length,
								this.game.getWidth() >> 1,
								this.game.getHeight(), 33);
					}
					if (this.state == 7) {
						final char[] hint = this.game
								.getTextEntry(171, this.game.getMenuItems(), 0);
						this.game.getFont().drawText(g, hint, 0, hint.length,
								this.game.getWidth() >> 1,
								this.game.getHeight(), 33);
					}
					// In state 7 with the accelerometer, the arrow animation plays while charging
					// and the hook animation otherwise, both only when shakeEnabled; without the
					// accelerometer, the meter is drawn centred at a fixed height in the lane.
					if (this.state == 7) {
						if (SensorReader.accelEnabled) {
							if (this.powerCharging) {
								if (SensorReader.shakeEnabled) {
									final int hintX = (FixedMath.mulFixed(fillW << 12, 2048) >> 12);
									final int hintY = laneY + (FixedMath.mulFixed(264 << 12, 1659) >> 12);
									this.arrowAnimator.nextFrame();
									this.arrowAnimator.paint(g, hintX, hintY);
								}
							} else if (SensorReader.shakeEnabled) {
								final int hintX = (FixedMath.mulFixed(fillW << 12, 2048) >> 12);
								final int hintY = laneY + (FixedMath.mulFixed(264 << 12, 1659) >> 12);
								this.hookAnimator.nextFrame();
								this.hookAnimator.paint(g, hintX, hintY);
							}
						} else {
							final int meterX = (FixedMath.mulFixed(fillW << 12, 2048) >> 12)
									- (this.meterAnimData.getTiles()[0].getWidth() >> 1);
							final int meterY = laneY + (FixedMath.mulFixed(264 << 12, 3319) >> 12)
									- this.meterAnimData.getTiles()[0].getHeight();
							this.meterAnimator.paint(g, meterX, meterY);
						}
					}
					if (this.state == 8) {
						// aiming dots from the ball towards the target on the bar
						final int startX = this.ball.x;
						final int bottomY = laneY + (FixedMath.mulFixed(264 << 12, 3319) >> 12);
						// The target bar spans fixed fractions of the screen width. scale is spanX
						// over the 512-wide aim range, so cursorX puts -256 at barLeft, 0 at the
						// middle and 256 at barRight.
						final int barLeft = (FixedMath.mulFixed(fillW << 12, 758) >> 12);
						final int barRight = (FixedMath.mulFixed(fillW << 12, 3338) >> 12);
						final int targetY = laneY + (FixedMath.mulFixed(264 << 12, 1201) >> 12);
						final int spanX = barRight - barLeft;
						final int scale = FixedMath.divFixed(spanX << 12,
								Math.abs(this.aimMax - this.aimMin));
						final int cursorX = barLeft + (spanX >> 1)
								+ (FixedMath.mulFixed(this.aimOffset, scale) >> 12);
						final Image[] steps = { this.game.getImage(123),
								this.game.getImage(124), this.game.getImage(125),
								this.game.getImage(126), this.game.getImage(127) };
						// The five dot images are placed along the unit vector from the ball's x
						// at the lower line toward the cursor. The first sits at distance 0, and
						// each later one sits after the summed heights of those before it.
						final int[] direction = { (cursorX - startX) << 12,
								(targetY - bottomY) << 12 };
						final int length = FixedMath.sqrt(FixedMath.mulFixed(direction[0],
								direction[0]) + FixedMath.mulFixed(direction[1], direction[1]));
						final int[] stepVec = { FixedMath.divFixed(direction[0], length),
								FixedMath.divFixed(direction[1], length) };
						int distance = 0;
						final int[] entry = new int[2];
						for (int n = 0; n < steps.length; ++n) {
							entry[0] = FixedMath.mulFixed(stepVec[0], distance);
							entry[1] = FixedMath.mulFixed(stepVec[1], distance);
							g.drawImage(steps[n], startX + (entry[0] >> 12),
									bottomY + (entry[1] >> 12), 3);
							distance += steps[n].getHeight() << 12;
						}
						if (!BowlingCanvas.autoAim
								&& this.players[this.currentPlayer].kind != 1) {
							final Image arrowLeftImg = this.game.getImage(117);
							final int leftX = startX - (this.ball.image.getWidth() >> 1);
							final int leftY = bottomY - arrowLeftImg.getHeight();
							g.drawImage(arrowLeftImg, leftX, leftY, 24);
							final Image arrowRightImg = this.game.getImage(119);
							final int rightX = startX + (this.ball.image.getWidth() >> 1);
							final int rightY = bottomY - arrowRightImg.getHeight();
							g.drawImage(arrowRightImg, rightX, rightY, 20);
							if ((this.elapsedTime & 256L) == 0L) {
								g.drawImage(this.game.getImage(118), leftX - 5,
										leftY + 2, 24);
								g.drawImage(this.game.getImage(120), rightX + 4,
										rightY + 1, 20);
							}
						}
					}
					// The spin marker is drawn only for the local bowler during the roll. The spin
					// hint is painted only with shakeEnabled, a SensorReader and tiltEnabled, but
					// its animation advances with shakeEnabled alone.
					if (this.state == 10
							&& this.players[this.currentPlayer].kind == 0) {
						this.markerAnimator.paint(g,
								this.game.getWidth() >> 1,
								this.game.getHeight() - 2);
						if (SensorReader.shakeEnabled) {
							final int hintX = (FixedMath.mulFixed(fillW << 12, 2048) >> 12);
							final int hintY = laneY + (FixedMath.mulFixed(264 << 12, 1659) >> 12);
							this.spinAnimator.nextFrame();
							if (this.input != null && SensorReader.tiltEnabled) {
								this.spinAnimator.paint(g, hintX, hintY);
							}
						}
					}
					break;
				}
				// Overhead view: the ball draws itself from the view-1 scales, and each pin is
				// placed at centerX plus pinRowX times its x, and above baseY by pinRowY times its
				// distance from y 656589.
				case 1: {
					if (this.laneImage != null) {
						g.drawImage(this.laneImage, 0, laneY, 20);
					}
					this.ball.paintAt(g, laneY, this.screenCenterY,
							this.screenCenterX, this.screenHeight, this.pinRowX,
							this.pinRowY);
					// pins seen from above
					final int baseY = laneY + this.screenHeight;
					final int centerX = this.screenCenterY + (this.screenCenterX >> 1);
					for (int k = 0; k < this.pins.items.length; ++k) {
						final PinWobbleScreen pin = this.pins.items[k];
						if (pin.state != 4) {
							final int pinState = pin.state;
							// Pins in state 4 are not drawn. State 0, and state 1 without a frame,
							// use the static image; states 5 and 2 play their animation; any other
							// state draws currentFrame's region.
							if (pinState != 0 && (pinState != 1 || pin.currentFrame != null)) {
								if (pinState != 5 && pinState != 2) {
									final SpriteImage sprite;
									if ((sprite = pin.currentFrame) != null) {
										final int spriteW = sprite.getWidth();
										final int spriteH = sprite.getHeight();
										final int drawX = centerX
												+ (FixedMath.mulFixed(this.pinRowX, pin.position[0]) >> 12)
												- (spriteW >> 1);
										final int drawY = baseY
												- ((FixedMath.mulFixed(this.pinRowY, pin.position[1] - 656589) >> 12)
														+ (spriteH >> 1));
										sprite.drawRegion(g, 0, 0, spriteW, spriteH, pin.frameIndex,
												drawX, drawY);
									}
								} else {
									final Animation anim;
									if ((anim = pin.animation) != null) {
										final int imageW = PinWobbleScreen.wobbleImage.getWidth();
										final int imageH = PinWobbleScreen.wobbleImage.getHeight();
										anim.paint(g, centerX
												+ (FixedMath.mulFixed(this.pinRowX, pin.position[0]) >> 12)
												- (imageW >> 1), baseY
												- ((FixedMath.mulFixed(this.pinRowY, pin.position[1] - 656589) >> 12)
														+ (imageH >> 1)));
									}
								}
							} else {
								final Image pinImage;
								if ((pinImage = PinWobbleScreen.wobbleImage) != null) {
									g.drawImage(pinImage, centerX
											+ (FixedMath.mulFixed(this.pinRowX, pin.position[0]) >> 12),
											baseY - (FixedMath.mulFixed(this.pinRowY,
													pin.position[1] - 656589) >> 12), 3);
								}
							}
						}
					}
					if (this.ball.showRetryPrompt) {
						final char[] promptText = this.game
								.getTextEntry(144, this.game.getMenuItems(), 0);
						this.game.getFontInGame().drawText(g, promptText, 0,
								promptText.length,
								this.game.getWidth() >> 1,
								this.game.getHeight()
										- this.game.getFontAction().getHeight(), 33);
					}
					break;
				}
				default:
					break;
			}
			final Image stripBgImg;
			// Image 12 is tiled across getWidth2 as the header strip.
			if ((stripBgImg = this.game.getImage(12)) != null) {
				for (int sx = 0; sx < this.game.getWidth2(); sx += stripBgImg.getWidth()) {
					g.drawImage(stripBgImg, sx, 0, 20);
				}
			}
			// frame cells of the score card
			final int frame = this.scoreCards[this.currentPlayer].frame;
			// Shows four frame cells ending at the current frame, or cells 7 to 9 once the tenth
			// (index 9) is current. Example: frame 6 shows cells 3 to 6, and frame 2 shows cells 0
			// to 3.
			final int startFrame = frame < 4 ? 0 : frame - 3;
			final GraphicalFont fontScore = this.game.getFontSecondary();
			int x2 = 0;
			final int cellCount = frame + 1 == 10 ? 3 : 4;
			final int firstCell = frame + 1 == 10 ? frame + 1 - 3 : startFrame;
			for (int k = 0; k < cellCount && k < 10; ++k) {
				final int cell = firstCell + k;
				final Image cellImg;
				// Cell images: 21 or 20 for the tenth cell and 19 or 18 for the others, the first
				// of each pair for the current frame.
				if ((cellImg = this.game.getImage(cell == 9 ? cell == frame ? 21 : 20
						: cell == frame ? 19 : 18)) != null) {
					g.drawImage(cellImg, x2, 0, 20);
					final char[] number = Integer.toString(cell + 1).toCharArray();
					fontScore.drawText(g, number, 0, number.length,
							x2 + (cellImg.getWidth() >> 1), 15, 33);
					final String marks;
					if ((marks = this.scoreCards[this.currentPlayer].scoreText) != null) {
						if (cell == 9) {
							// scoreText holds four characters per frame. The tenth cell shows
							// characters 37 to 39, and any other cell f shows 4f + 2 and 4f + 3.
							// Example: frame index 2 uses characters 10 and 11.
							int markIdx = (cell << 2) + 1;
							fontScore.drawText(g, new char[] { marks.charAt(markIdx) }, 0, 1,
									x2 + 13, 29, 40);
							markIdx++;
							fontScore.drawText(g, new char[] { marks.charAt(markIdx) }, 0, 1,
									x2 + 30, 29, 40);
							markIdx++;
							fontScore.drawText(g, new char[] { marks.charAt(markIdx) }, 0, 1,
									x2 + 46, 29, 40);
						} else {
							int markIdx = (cell << 2) + 2;
							fontScore.drawText(g, new char[] { marks.charAt(markIdx) }, 0, 1,
									x2 + 13, 29, 40);
							markIdx++;
							fontScore.drawText(g, new char[] { marks.charAt(markIdx) }, 0, 1,
									x2 + 30, 29, 40);
						}
					}
					final int total;
					// -1 marks a frame whose running total is not yet known.
					if ((total = this.scoreCards[this.currentPlayer].frameScores[cell]) != -1) {
						final char[] totalText = Integer.toString(total).toCharArray();
						fontScore.drawText(g, totalText, 0, totalText.length,
								x2 + (cell == 9 ? 37 : 28), 41, 40);
					}
					x2 += cellImg.getWidth() + 1;
				}
			}
			final Image finalImg;
			if ((finalImg = this.game.getImage(22)) != null) {
				g.drawImage(finalImg, x2 + 1, 0, 20);
				// Image 22 shows the text-8 label and the highest total from getMaxFrameScore; the
				// number is left out while it is -1.
				final int score = this.scoreCards[this.currentPlayer].getMaxFrameScore();
				final char[] label = this.game.getTextEntry(8,
						this.game.getMenuItems(), 0);
				fontScore.drawText(g, label, 0, label.length,
						x2 + (finalImg.getWidth() >> 1) + 1, 5, 17);
				if (score != -1) {
					final char[] totalScoreText = Integer.toString(score).toCharArray();
					fontScore.drawText(g, totalScoreText, 0, totalScoreText.length,
							x2 + 26, 37, 33);
				}
				finalImg.getWidth();
			}
			final Image boardImg;
			if ((boardImg = this.game.getImage(23)) != null) {
				final int scoreboardX = this.game.getWidth2() - boardImg.getWidth();
				g.drawImage(boardImg, scoreboardX, 0, 20);
				final Image standingImg = this.game.getImage(24);
				final Image downImg = this.game.getImage(25);
				// Mini board: pinXs gives each pin's x offset by pin number, and pinYs gives one y
				// per row, from the row of four at y 2 down to the single pin at y 29.
				final int[] pinXs = { 17, 13, 22, 8, 17, 26, 4, 13, 22, 31 };
				final int[] pinYs = { 29, 20, 11, 2 };
				for (int levelIdx = 4; 0 < levelIdx; --levelIdx) {
					for (int i = 0; i < levelIdx; ++i) {
						final int pinNum = (levelIdx * (levelIdx - 1) >> 1) + i;
						final Image chosenImg;
						// Pins in states 0, 5 and 2 get the standing image, and pins in any other
						// state get the fallen one.
						if ((chosenImg = this.pins.items[pinNum].state != 0
								&& this.pins.items[pinNum].state != 5
								&& this.pins.items[pinNum].state != 2 ? downImg : standingImg) != null) {
							g.drawImage(chosenImg, scoreboardX + pinXs[pinNum],
									pinYs[levelIdx - 1], 20);
						}
					}
				}
			}
			// Result label chosen by pinRowsIdx (4 has none), drawn at y 180, with the result
			// animation painted after it.
			if (this.state == 14 && this.pinRowsIdx != 4) {
				char[] str = null;
				this.game.getHeight();
				switch (this.pinRowsIdx) {
					case 0:
						str = this.game.getTextEntry(146,
								this.game.getMenuItems(), 0);
						break;
					case 1:
						str = this.game.getTextEntry(147,
								this.game.getMenuItems(), 0);
						break;
					case 2:
						str = this.game.getTextEntry(149,
								this.game.getMenuItems(), 0);
						break;
					case 3:
						str = this.game.getTextEntry(150,
								this.game.getMenuItems(), 0);
						break;
					case 5:
						str = this.game.getTextEntry(148,
								this.game.getMenuItems(), 0);
						break;
					default:
						break;
				}
				if (str != null) {
					this.game.getFontAction().drawText(g, str, 0, str.length,
							this.game.getWidth() >> 1, 180, 33);
				}
				final Animation effect;
				if ((effect = this.handler) != null) {
					effect.paint(g, 0, this.game.getHeight());
				}
			}
			// Game over: the header and the text-161 message; update leaves on key 14.
			if (this.state == 9) {
				BowlingCanvas.instance.measureTop(g);
				BowlingCanvas.instance.paintHeader(g);
				final char[] textEntry = this.game.getTextEntry(161,
						this.game.getMenuItems(), 0);
				DialogScreen.drawCenteredText(g, this.game.getFont(), textEntry, 3,
						this.game.getImage().getHeight() + this.game.getFont().getHeight(),
						this.game.getWidth() - 6, true);
			}
			if (this.viewMode == 0 && this.state != 9) {
				this.players[this.currentPlayer].paint(g, 0,
						this.game.getHeight() - 212, false);
			}
			// Message box: a contentWidth square centred on the screen, framed by four 4-pixel
			// strips within boxWidth, with the title, image and wrapped lines stacked from the top
			// of the content area.
			if (this.showingMessage) {
				final BowlingCanvas game = BowlingCanvas.instance;
				final int boxWidth = FixedMath.mulFixed(3891,
						game.getWidth() << 12) >> 12;
				final int contentWidth = boxWidth - 8;
				final int contentX = game.getWidth() - contentWidth >> 1;
				final int contentY = game.getHeight() - contentWidth >> 1;
				final int boxX = game.getWidth() - boxWidth >> 1;
				final int boxY = game.getHeight() - boxWidth >> 1;
				final int borderX = contentX + contentWidth;
				final int borderY = contentY + contentWidth;
				g.setColor(this.panelColor);
				g.fillRect(contentX, contentY, contentWidth, contentWidth);
				g.setColor(this.borderColor);
				g.fillRect(boxX, boxY, 4, boxWidth);
				g.fillRect(borderX, boxY, 4, boxWidth);
				g.fillRect(boxX, boxY, boxWidth, 4);
				g.fillRect(boxX, borderY, boxWidth, 4);
				int drawY = contentY;
				if (this.messageTitle != null) {
					game.getHeaderFont().drawText(g, this.messageTitle, 0,
							this.messageTitle.length,
							game.getWidth() >> 1, drawY, 17);
					drawY += game.getHeaderFont().getHeight();
				}
				if (this.messageImage != null) {
					g.drawImage(this.messageImage,
							game.getWidth() >> 1, drawY, 17);
					drawY += this.messageImage.getHeight();
				}
				if (this.messageLines != null) {
					for (int lineIdx = 0; lineIdx < this.messageLines.length; ++lineIdx) {
						game.getFont().drawText(g, this.messageLines[lineIdx], 0,
								this.messageLines[lineIdx].length,
								game.getWidth() >> 1, drawY, 17);
						drawY += game.getFont().getHeight();
					}
				}
			}
		}
	}

	/**
	 * Setup run on entering each numbered state; most cases end by requesting the next one through
	 * nextState. Whatever the state, elapsedTime and stepRemainder are zeroed afterwards, so each
	 * state's timing starts fresh.
	 */
	@Override
	public final void onEnter(final int state) {
		switch (state) {
			// Game start or resume: a two-player game saved through initLayoutAll is restored
			// (cards, whose turn, and which pins stand); otherwise every card is reset. A card
			// that is already closed goes straight to the end of the game.
			case 0: {
				for (int i = 0; i < this.players.length; ++i) {
					this.players[i].ball.reset();
				}
				this.pins.initLayout();
				if (BowlingScreen.twoPlayerMode && this.game.getFrames() != null) {
					this.scoreCards = this.game.getFrames();
					this.currentPlayer = this.game.getFrameCount();
					this.pinsDownThisRoll = 0;
					for (int j = 0; j < this.pins.items.length; ++j) {
						this.pins.items[j].nextState = -1;
						// Set frame flags become standing pins; the other pins are removed and
						// counted into pinsDownThisRoll, so the next scoring subtracts them.
						if (this.game.isFrameFlag(j)) {
							this.pins.items[j].nextState = 0;
						} else {
							this.pins.items[j].nextState = 4;
							++this.pinsDownThisRoll;
						}
						this.pins.items[j].applyPendingState();
					}
				} else {
					for (int j = 0; j < BowlingScreen.playerCount; ++j) {
						this.scoreCards[j].reset();
					}
				}
				this.disposed = false;
				if (this.scoreCards[this.currentPlayer].isClosed()) {
					if (!BowlingCanvas.instance.syncState()) {
						this.nextState = 1;
						break;
					}
					BowlingScreen.gameOver = true;
					this.nextState = 9;
					break;
				}
				this.nextState = 11;
				break;
			}
			// End of game: updates the canvas's stats and unlocks from player 0's card, records
			// two-player results, saves, and stages the results screen.
			case 1: {
				this.players[this.currentPlayer].showLabel = false;
				if (BowlingScreen.twoPlayerMode
						&& this.scoreCards[0].frameScores[9] > this.scoreCards[1].frameScores[9]) {
					++BowlingScreen.playerTurnIndex;
				}
				final BowlingScorer card = this.scoreCards[0];
				final int totalScore = card.frameScores[9];
				// Stat 0 keeps the best total, stat 1 counts games and stat 2 sums totals; stats 3
				// and 4 add this game's spare chances and spares.
				if (totalScore > this.game.getStat(0)) {
					this.game.setStat(0, totalScore);
				}
				this.game.setStat(1, this.game.getStat(1) + 1);
				this.game.setStat(2, this.game.getStat(2) + totalScore);
				int spareChances = 0;
				int spareCount = 0;
				// Even indexes are first balls, and each one from 0 to 9 is a spare chance; an odd
				// index that completes 10 after a first ball other than 10 is a spare. Example:
				// rolls 7 and 3 count one chance and one spare, while a 10 counts neither.
				for (int k = 0; k < card.rolls.length; ++k) {
					if (k % 2 == 0 && card.rolls[k] >= 0 && card.rolls[k] < 10) {
						++spareChances;
					}
					if (k % 2 == 1 && card.rolls[k] + card.rolls[k - 1] == 10 && card.rolls[k - 1] != 10) {
						++spareCount;
					}
				}
				// Tenth-frame bonus: a 10 in roll 18 followed by rolls 19 and 20 making 10 also
				// counts as a spare.
				if (card.rolls[18] == 10 && card.rolls[19] != 10 && card.rolls[19] + card.rolls[20] == 10) {
					++spareCount;
				}
				this.game.setStat(3, this.game.getStat(3) + spareChances);
				this.game.setStat(4, this.game.getStat(4) + spareCount);
				// Two-player: the winner's and loser's sprites get frames 1 and 2, a win adds to
				// stat 5, and each difficulty opens its unlocks according to the selected
				// opponent.
				if (BowlingScreen.twoPlayerMode) {
					if (totalScore > this.scoreCards[1].frameScores[9]) {
						this.playerWon = true;
						this.players[0].setFrame(1);
						this.players[1].setFrame(2);
						this.game.setStat(5, this.game.getStat(5) + 1);
						switch (this.game.getDifficulty()) {
							case 0:
								if (this.game.getSelectedShot() == 0
										&& !this.game.isUnlocked(19)) {
									this.game.setUnlock(19, true);
									break;
								}
								if (this.game.getSelectedShot() == 2
										&& !this.game.isUnlocked(20)) {
									this.game.setUnlock(20, true);
									break;
								}
								if (this.game.getSelectedShot() == 4
										&& !this.game.isUnlocked(21)) {
									this.game.setUnlock(21, true);
								}
								break;
							case 1:
								if (this.game.getSelectedShot() == 6
										&& !this.game.isUnlocked(22)) {
									this.game.setUnlock(22, true);
									break;
								}
								if (this.game.getSelectedShot() == 5
										&& !this.game.isUnlocked(23)) {
									this.game.setUnlock(23, true);
								}
								break;
							case 2:
								if (this.game.getSelectedShot() == 9
										&& !this.game.isUnlocked(24)) {
									this.game.setUnlock(24, true);
									break;
								}
								if (this.game.getSelectedShot() == 10
										&& !this.game.isUnlocked(25)) {
									this.game.setUnlock(25, true);
								}
								break;
							default:
								break;
						}
						// Reaching turn index 3, 4 or 5 opens unlock 0, 1 or 2, and stat 6 grows
						// when the index matches the difficulty's own value.
						if (BowlingScreen.playerTurnIndex == 3
								&& !this.game.isUnlocked(0)) {
							this.game.setUnlock(0, true);
						} else if (BowlingScreen.playerTurnIndex == 4
								&& !this.game.isUnlocked(1)) {
							this.game.setUnlock(1, true);
						} else if (BowlingScreen.playerTurnIndex == 5
								&& !this.game.isUnlocked(2)) {
							this.game.setUnlock(2, true);
						}
						if (this.game.getDifficulty() == 2 && BowlingScreen.playerTurnIndex == 5
								|| this.game.getDifficulty() == 1 && BowlingScreen.playerTurnIndex == 4
								|| this.game.getDifficulty() == 0 && BowlingScreen.playerTurnIndex == 3) {
							this.game.setStat(6, this.game.getStat(6) + 1);
						}
					} else {
						this.players[0].setFrame(2);
						this.players[1].setFrame(1);
					}
					if (this.game.getSelectedShot() == 12
							&& !this.game.isUnlocked(12)
							&& this.game.getDifficulty() == 2) {
						if (totalScore > this.scoreCards[1].frameScores[9]) {
							this.game.setUnlock(12, true);
						}
					}
					// A win by 100 or more pins opens one of unlocks 14 to 16, depending on the
					// opponent.
					if (totalScore - this.scoreCards[1].frameScores[9] >= 100) {
						if (this.game.getSelectedShot() == 3
								&& !this.game.isUnlocked(14)) {
							this.game.setUnlock(14, true);
						} else if (this.game.getSelectedShot() == 1
								&& !this.game.isUnlocked(15)) {
							this.game.setUnlock(15, true);
						} else if (this.game.getSelectedShot() == 2
								&& !this.game.isUnlocked(16)) {
							this.game.setUnlock(16, true);
						}
					}
				}
				// Score unlocks are nested: 150, 200, 250 and 300 open unlocks 6 to 9 in turn.
				// Example: a total of 230 opens 6 and 7.
				if (totalScore >= 150) {
					if (!this.game.isUnlocked(6)) {
						this.game.setUnlock(6, true);
					}
					if (totalScore >= 200) {
						if (!this.game.isUnlocked(7)) {
							this.game.setUnlock(7, true);
						}
						if (totalScore >= 250) {
							if (!this.game.isUnlocked(8)) {
								this.game.setUnlock(8, true);
							}
							if (totalScore >= 300 && !this.game.isUnlocked(9)) {
								this.game.setUnlock(9, true);
							}
						}
					}
				}
				// Clears the saved two-player game, so that the next onEnter(0) does not resume
				// it.
				if (BowlingScreen.twoPlayerMode) {
					this.game.setFrameCount(0);
					this.game.setFrames(null);
					this.game.setSelectedShot(-1);
				}
				this.currentPlayer = 0;
				final int difficulty = this.game.getDifficulty();
				if (difficulty == 0 && BowlingScreen.playerTurnIndex == 3
						|| difficulty == 1 && BowlingScreen.playerTurnIndex == 4
						|| difficulty == 2 && BowlingScreen.playerTurnIndex == 5) {
					this.game.setHelpShown(false);
				}
				BowlingCanvas.replayPending = true;
				BowlingCanvas.replayTextB = this.game.getSelectCommand();
				BowlingCanvas.replayTextA = null;
				this.game.showScreen(7);
				this.game.saveGame(-1);
				// With ids queued, the first one's image is staged as stage 54; ids of 19 and
				// above can add the opponent's picture as an overlay and a background built from
				// palette resources. With none queued, stage 57 follows.
				if (BowlingScreen.replayFrames.size() > 0) {
					final byte[] buf = PngChunks.replacePalette(this.game.getBytes(26),
							ResourceLoader.readResource(TrophyPanel
									.trophyImagePath(((Integer) BowlingScreen.replayFrames
											.elementAt(BowlingScreen.replayIndex << 1)).intValue())));
					this.game.stageImage = Image.createImage(buf, 0, buf.length);
					this.game.setStage(54);
					final int achievement;
					if ((achievement = ((Integer) BowlingScreen.replayFrames
							.elementAt(BowlingScreen.replayIndex - 1 << 1)).intValue()) >= 19) {
						this.game.overlayImage = achievement != 19
								&& achievement != 21 && achievement != 23
								&& achievement != 24 && achievement != 25 ? null
								: this.players[1].frames[0];
						if (achievement != 19 && achievement != 20
								&& achievement != 22 && achievement != 23) {
							this.game.backgroundImage = null;
							break;
						}
						final int faceIndex = this.players[1].variant;
						final byte[] part = ResourceLoader
								.readResource(FaceEditorScreen.palettePaths[4][faceIndex]);
						final byte[] base = ResourceLoader
								.readResource(FaceEditorScreen.basePaths[6][0]);
						final byte[] bytes = PngChunks.replacePalette(base, part);
						this.game.backgroundImage = Image.createImage(bytes, 0,
								bytes.length);
					}
					break;
				}
				this.game.setStage(57);
				break;
			}
			// New rack: all pins stand again and the baseline count is 0.
			case 2: {
				this.spinApplied = false;
				for (int i = 0; i < this.pins.items.length; ++i) {
					this.pins.items[i].nextState = 0;
					this.pins.items[i].applyPendingState();
				}
				this.pinsDownThisRoll = 0;
				this.nextState = 4;
				break;
			}
			// Next frame for the current bowler, starting on its first ball; state 12 then decides
			// who bowls.
			case 3: {
				this.scoreCards[this.currentPlayer]
						.setFrame(this.scoreCards[this.currentPlayer].frame + 1);
				this.scoreCards[this.currentPlayer].value = 0;
				this.nextState = 12;
				break;
			}
			// Sets up a ball: resets the per-roll choices to -1, 512 and 196608 for
			// syncBallToPlayer, lays out the pins, and hands the bodies to physics before
			// positioning starts.
			case 4: {
				BowlingScreen.waitingForInput = false;
				BowlingCanvas.inputPending = true;
				this.shotOffset = -1;
				this.ballAngle = 512;
				this.spinAmount = 196608;
				this.pinRowsIdx = -1;
				this.pins.initLayout();
				// In the tenth frame, if no pin is in state 0, all ten are put back up for the
				// next ball.
				if (this.scoreCards[this.currentPlayer].frame == 9) {
					int j;
					for (j = 0; j < this.pins.items.length
							&& this.pins.items[j].state != 0; ++j) {
					}
					if (j == this.pins.items.length) {
						for (int k = 0; k < this.pins.items.length; ++k) {
							this.pins.items[k].nextState = 0;
							this.pins.items[k].applyPendingState();
						}
					}
				}
				this.physics.setBodies(this.actors);
				BowlingScreen.rolling = true;
				this.players[this.currentPlayer].showLabel = true;
				this.nextState = 6;
				// The game is saved at each ball, except while input is active with the community
				// feature enabled.
				if (this.game.isInputActive()
						&& this.game.isCommunityEnabled()) {
					break;
				}
				this.game.saveGame(-1);
				break;
			}
			// Scoring: counts fallen pins, derives this roll's count, picks the result label and
			// updates the streaks, records the roll, and chooses between the replay and the result
			// display.
			case 5: {
				BowlingCanvas.inputPending = true;
				BowlingScreen.rolling = false;
				this.players[this.currentPlayer].ready = false;
				int knocked = 0;
				// Pins outside states 0 and 5 count as down, and activeFlags records which pins
				// stand.
				for (int k = 0; k < this.pins.items.length; ++k) {
					if (this.pins.items[k].state != 0
							&& this.pins.items[k].state != 5) {
						++knocked;
					}
				}
				final ItemGrid grid = this.pins;
				for (int k = 0; k < grid.items.length; ++k) {
					grid.activeFlags[k] = grid.items[k].state == 0
							|| grid.items[k].state == 5;
				}
				this.pinsDownThisRoll = knocked - this.pinsDownThisRoll;
				final BowlingScorer card = this.scoreCards[this.currentPlayer];
				// Ten counts as a strike on a first ball or after a nonzero ball in the frame; ten
				// after a 0 goes to the spare branch below. Example: 0 then 10 is a spare.
				if (this.pinsDownThisRoll == 10
						&& (card.value == 0 || card.getRoll(card.frame, card.value - 1) != 0)) {
					// The streak grows once per frame, except in the tenth, where each ten counts;
					// a streak of six sets sixStrikes.
					if (card.lastStrikeFrame == 0 && card.strikeStreak == 0
							|| card.lastStrikeFrame != card.frame
							|| card.frame == 9) {
						card.strikeStreak++;
						card.totalStrikes++;
						card.lastStrikeFrame = card.frame;
					}
					if (card.strikeStreak == 6) {
						card.sixStrikes = true;
					}
					card.spareStreak = 0;
					// Every third strike of a streak gets label 5 instead of 0. Example: a streak
					// of 3 or 6 gives 5.
					this.pinRowsIdx = card.strikeStreak % 3 == 0 ? 5 : 0;
				} else if (card.frame == 9 && card.value == 2
						&& this.pinsDownThisRoll != 0) {
					// Third ball of the tenth frame: after a spare in the first two balls there is
					// no label, and a second ball and this one making ten is a spare. Example: 10,
					// 3, 7 gives label 1.
					if (card.getRoll(card.frame, 0) + card.getRoll(card.frame, 1) == 10) {
						this.pinRowsIdx = 4;
					} else if (card.getRoll(card.frame, 1) + this.pinsDownThisRoll == 10) {
						card.strikeStreak = 0;
						card.markSpare();
						this.pinRowsIdx = 1;
					} else {
						this.pinRowsIdx = 4;
					}
				} else if (card.value != 0
						&& card.getRoll(card.frame, card.value - 1) + this.pinsDownThisRoll == 10
						&& this.pinsDownThisRoll != 0) {
					card.strikeStreak = 0;
					card.markSpare();
					this.pinRowsIdx = 1;
				} else if (this.pinsDownThisRoll == 0) {
					card.strikeStreak = 0;
					// A roll of zero pins picks label 2 if the ball is done, otherwise label 3.
					this.pinRowsIdx = this.ball.isDone ? 2 : 3;
				} else {
					card.strikeStreak = 0;
					this.pinRowsIdx = 4;
				}
				// spareStreak resets whenever a later ball of the frame fails to complete ten.
				if (card.value != 0
						&& card.getRoll(card.frame, card.value - 1) + this.pinsDownThisRoll != 10) {
					card.spareStreak = 0;
				}
				// Ten down by the local bowler in the overhead view starts a replay; otherwise the
				// lane view is rebuilt and the result is shown.
				if (knocked == 10 && this.players[this.currentPlayer].kind == 0
						&& this.viewMode == 1) {
					this.nextState = 15;
				} else {
					this.laneImage = null;
					this.buildLaneImage();
					this.viewMode = 0;
					this.nextState = 14;
				}
				this.ballInPlay = card.addRoll(this.pinsDownThisRoll);
				// In two-player games, progress is saved through initLayoutAll after every roll.
				if (BowlingScreen.twoPlayerMode) {
					this.initLayoutAll();
				}
				break;
			}
			// Positioning setup: the lane image is rebuilt, and an opponent computes its shot and
			// starts from its aim point.
			case 6: {
				this.buildLaneImage();
				if (this.players[this.currentPlayer].kind == 1) {
					this.players[this.currentPlayer].calculateShot(
							this.pins.standingMask(), this.pins.items);
					this.ball.position[0] = this.players[this.currentPlayer].aimX;
					this.syncBallToPlayer();
				}
				break;
			}
			// Power meter from 219730 to 384526, starting at the bottom and moving by aimStep
			// times dt; the hint animations restart and loop.
			case 7:
				this.pauseRequested = false;
				this.aimLocked = false;
				this.meterAnimator.setFrame(0);
				this.aimOffset = 219730;
				this.aimMin = 219730;
				this.aimMax = 384526;
				this.aimStep = 164796;
				this.hookAnimator.setFrame(0);
				this.hookAnimator.play(0, 1, 0, true);
				this.hookAnimator.setLoop(true);
				this.arrowAnimator.setFrame(0);
				this.arrowAnimator.play(0, 1, 0, true);
				this.arrowAnimator.setLoop(true);
				break;
			// Aim setup: the starting aim follows the ball's screen x, mapped linearly onto
			// -256..256. Example: a ball at a quarter of the width gives -256 + 128 = -128. Values
			// past either end are reflected back.
			case 8: {
				this.pauseRequested = false;
				final int ratio = FixedMath.divFixed(this.ball.x << 12,
						this.game.getWidth() << 12);
				this.aimOffset = -256 + (FixedMath.mulFixed(ratio, 512 << 12) >> 12);
				if (this.aimOffset < -256) {
					this.aimOffset = -512 - this.aimOffset;
				} else if (this.aimOffset > 256) {
					this.aimOffset = 512 - this.aimOffset;
				}
				// The opponent's target is shifted by that starting aim and reflected back into
				// ±256 in the same way.
				if (this.players[this.currentPlayer].kind == 1) {
					this.players[this.currentPlayer].target += this.aimOffset;
					if (this.players[this.currentPlayer].target > 256) {
						this.players[this.currentPlayer].target = 512 - this.players[this.currentPlayer].target;
					} else if (this.players[this.currentPlayer].target < -256) {
						this.players[this.currentPlayer].target = -512 - this.players[this.currentPlayer].target;
					}
				}
				this.aimMin = -256;
				this.aimMax = 256;
				this.aimStep = 512;
				break;
			}
			// Launch: the direction is built from the aim's sideways part and a fixed forward
			// part, with the ball's base height subtracted through up, then normalised and scaled
			// by shotOffset into ball.velocity.
			case 10: {
				this.players[this.currentPlayer].showLabel = false;
				final int[] corrected = { 0, 0, 0 };
				final int[] correctedDir = { 0, 0, 0 };
				// lateral is ballAngle times 65536 and then times 21848 in fixed point, so it is
				// zero for a straight aim and changes sign with the aim.
				final int lateral = FixedMath.mulFixed(
						FixedMath.mulFixed(this.ballAngle, 65536), 21848);
				this.lastVelocity = new int[] { lateral, 164147, 0 };
				final int[] up = { 0, -BallSprite.basePos[1], 0 };
				VecMath.vecSub(this.lastVelocity, up, corrected);
				VecMath.normalize3(corrected, correctedDir);
				VecMath.scale3(correctedDir, this.shotOffset, this.ball.velocity);
				// The opponent's spin is applied now; for the local bowler, inputPending is
				// cleared and spin comes from state 10 input instead.
				if (this.players[this.currentPlayer].kind == 1) {
					this.ball.pendingTorque = this.spinAmount;
				} else {
					BowlingCanvas.inputPending = false;
				}
				this.markerAnimator.play(0, 1, 0, true);
				this.spinAnimator.play(0, 0, 0, true);
				this.spinAnimator.setLoop(true);
				this.ball.nextState = 1;
				break;
			}
			// Next turn: the current bowler's ball takes slot actors.length - 5; a first ball then
			// goes through the rack reset in state 2, and a later ball goes straight to state 4.
			case 11: {
				this.ballInPlay = true;
				this.ball = this.players[this.currentPlayer].ball;
				this.actors[this.actors.length - 5] = this.ball;
				if (this.scoreCards[this.currentPlayer].value == 0) {
					this.nextState = 2;
					break;
				}
				this.nextState = 4;
				break;
			}
			// Moves on to the next bowler. After the last one, a closed card ends the game through
			// syncState; otherwise play returns to player 0.
			case 12: {
				if (this.currentPlayer + 1 < BowlingScreen.playerCount) {
					++this.currentPlayer;
					this.nextState = 11;
					break;
				}
				if (this.scoreCards[this.currentPlayer].isClosed()) {
					if (!BowlingCanvas.instance.syncState()) {
						this.nextState = 1;
						break;
					}
					BowlingScreen.gameOver = true;
					this.nextState = 9;
					break;
				}
				this.currentPlayer = 0;
				this.nextState = 11;
				break;
			}
			case 13:
				this.startGame();
				break;
			// Result setup: a random variant of the label's animation, the bowler's reaction
			// frame, and a sound; label 4 gets no animation or frame.
			case 14: {
				this.game.stopCurrent();
				this.players[this.currentPlayer].showLabel = false;
				switch (this.pinRowsIdx) {
					case 0:
						// Math.abs of nextInt() % 3 is 0 to 2, so labels 0 and 1 use animations
						// 164 to 166 and 171 to 173, while labels 2 and 3 use 169 or 170 and 167
						// or 168.
						this.view = AnimationCache.createAnimation(Math.abs(this.game.getRandom().nextInt() % 3) + 164);
						this.handler = new Animation(this.view, 0, true);
						break;
					case 1:
						this.view = AnimationCache.createAnimation(Math.abs(this.game.getRandom().nextInt() % 3) + 171);
						this.handler = new Animation(this.view, 0, true);
						break;
					case 2:
						this.view = AnimationCache.createAnimation(Math.abs(this.game.getRandom().nextInt() % 2) + 169);
						this.handler = new Animation(this.view, 0, true);
						break;
					case 3:
						this.view = AnimationCache.createAnimation(Math.abs(this.game.getRandom().nextInt() % 2) + 167);
						this.handler = new Animation(this.view, 0, true);
						break;
					case 5:
						this.game.getRandom().nextInt();
						this.view = AnimationCache.createAnimation(181);
						this.handler = new Animation(this.view, 0, true);
						break;
					default:
						break;
				}
				switch (this.pinRowsIdx) {
					case 0:
					case 1:
					case 5:
						this.players[this.currentPlayer].setFrame(1);
						break;
					case 2:
					case 3:
						this.players[this.currentPlayer].setFrame(2);
						break;
					default:
						break;
				}
				int sfxId = -1;
				switch (this.pinRowsIdx) {
					case 0:
					case 1:
					case 5:
						sfxId = 1;
						break;
					case 2:
					case 3:
						sfxId = 5;
						break;
					default:
						break;
				}
				this.game.playSound(sfxId, 2);
				BowlingScreen.rolling = true;
				break;
			}
			// Replay setup: the pins are relaid with their pending states cleared, the ball
			// returns to its saved state, and the same bodies go back to physics.
			case 15:
				this.elapsedTime = 0L;
				this.stepRemainder = 0;
				this.pins.resetPendingStates();
				this.pins.initLayout();
				this.ball.restoreSaved();
				this.physics.setBodies(this.actors);
				this.game.playSound(-1, 0);
				break;
			default:
				break;
		}
		this.elapsedTime = 0L;
		this.stepRemainder = 0;
	}

	/**
	 * Checks in-game unlocks from player 0's card and the current roll, then saves the two-player
	 * progress into the canvas: whose ball is next, which pins stand, and the score cards, all of
	 * which onEnter(0) reads back.
	 */
	@Override
	public final void initLayoutAll() {
		final BowlingScorer currentScore = this.scoreCards[0];
		// A streak value of 1 opens unlock 3 for strikes or 5 for spares, and unlock 4 needs a
		// strike streak with spin used in this rack.
		if (!this.game.isUnlocked(3) && currentScore.strikeStreak == 1) {
			this.game.setUnlock(3, true);
		} else if (!this.game.isUnlocked(5) && currentScore.spareStreak == 1) {
			this.game.setUnlock(5, true);
		}
		if (!this.game.isUnlocked(4) && this.spinApplied && currentScore.strikeStreak >= 1) {
			this.game.setUnlock(4, true);
		}
		if (currentScore.sixStrikes && !this.game.isUnlocked(10)) {
			this.game.setUnlock(10, true);
		} else if (currentScore.spareAchieved && !this.game.isUnlocked(11)) {
			this.game.setUnlock(11, true);
		}
		// Strike-count unlocks depend on the opponent and difficulty, and need 5, 7 or 8 strikes.
		if (currentScore.totalStrikes >= 5) {
			if (this.game.getSelectedShot() == 0
					&& this.game.getDifficulty() == 0
					&& !this.game.isUnlocked(13)) {
				this.game.setUnlock(13, true);
			} else if ((this.game.getSelectedShot() == 6
					|| this.game.getSelectedShot() == 11)
					&& currentScore.totalStrikes >= 7
					&& !this.game.isUnlocked(17)) {
				this.game.setUnlock(17, true);
			} else if (this.game.getSelectedShot() == 10
					&& this.game.getDifficulty() == 2
					&& currentScore.totalStrikes >= 8
					&& !this.game.isUnlocked(18)) {
				this.game.setUnlock(18, true);
			}
		}
		// Next to bowl: the same player if the frame goes on, else the next player, wrapping
		// around to 0.
		if (this.ballInPlay) {
			this.game.setFrameCount(this.currentPlayer);
		} else if (this.currentPlayer + 1 < BowlingScreen.playerCount) {
			this.game.setFrameCount(this.currentPlayer + 1);
		} else {
			this.game.setFrameCount(0);
		}
		if (this.pinRowsIdx != -1) {
			// A tenth-frame strike or spare with balls still to come means a fresh rack, so every
			// pin is saved as standing; otherwise each pin not in state 4 is saved as standing.
			if (this.scoreCards[this.currentPlayer].frame == 9
					&& this.ballInPlay
					&& (this.pinRowsIdx == 1 || this.pinRowsIdx == 0 || this.pinRowsIdx == 5)) {
				for (int pinIdx = 0; pinIdx < this.pins.items.length; ++pinIdx) {
					this.game.setFrameFlag(pinIdx, true);
				}
			} else {
				for (int pinIdx = 0; pinIdx < this.pins.items.length; ++pinIdx) {
					this.game.setFrameFlag(pinIdx,
							this.pins.items[pinIdx].state != 4);
				}
			}
		}
		this.game.setFrames(this.scoreCards);
	}

	/**
	 * Replaces the values onEnter(4) set with the current bowler's choices: target for the aim
	 * (reflected into ±256), power for speed, and speed for spin. Values already chosen are kept.
	 */
	private void syncBallToPlayer() {
		if (this.ballAngle == 512) {
			this.ballAngle = this.players[this.currentPlayer].target;
			if (this.ballAngle > 256) {
				this.ballAngle = 512 - this.ballAngle;
			} else if (this.ballAngle < -256) {
				this.ballAngle = -512 - this.ballAngle;
			}
		}
		if (this.shotOffset == -1) {
			this.shotOffset = this.players[this.currentPlayer].power;
		}
		if (this.spinAmount == 196608) {
			this.spinAmount = this.players[this.currentPlayer].speed;
		}
	}

	@Override
	public final void onUpdateKeys(final int key) {
	}

	/**
	 * Typed codes for the local bowler: "#1337" fells every pin and scores, "#1338" scores the
	 * current pins, and "#3933", "#3833" and "#3667" refill the card with a whole game of zeros,
	 * of strikes, or of alternating spare and strike frames. In two-player games, the three fill
	 * codes also give the opponent a random game and finish the game.
	 */
	@Override
	public final void onCheatCode(final String inputString) {
		final boolean battle = BowlingScreen.twoPlayerMode;
		if (inputString.equals("#1337")
				&& this.players[this.currentPlayer].kind == 0) {
			for (int i = 0; i < this.pins.items.length; ++i) {
				this.pins.items[i].nextState = 4;
				this.pins.items[i].applyPendingState();
			}
			this.nextState = 5;
			this.applyPendingState();
		} else if (inputString.equals("#1338")
				&& this.players[this.currentPlayer].kind == 0) {
			this.nextState = 5;
			this.applyPendingState();
		} else if (inputString.equals("#3933")
				&& this.players[this.currentPlayer].kind == 0) {
			this.scoreCards[this.currentPlayer] = new BowlingScorer();
			for (int i = 0; i < 10; ++i) {
				// addRoll returns true while the frame wants another ball, so each inner loop
				// fills one frame.
				for (boolean more = true; more; more = this.scoreCards[this.currentPlayer].addRoll(0)) {
				}
				this.scoreCards[this.currentPlayer]
						.setFrame(this.scoreCards[this.currentPlayer].frame + 1);
				this.scoreCards[this.currentPlayer].value = 0;
			}
			if (!battle) {
				this.nextState = 3;
			}
		} else if (inputString.equals("#3833")
				&& this.players[this.currentPlayer].kind == 0) {
			this.scoreCards[this.currentPlayer] = new BowlingScorer();
			for (int i = 0; i < 10; ++i) {
				for (boolean more = true; more; more = this.scoreCards[this.currentPlayer].addRoll(10)) {
				}
				this.scoreCards[this.currentPlayer]
						.setFrame(this.scoreCards[this.currentPlayer].frame + 1);
				this.scoreCards[this.currentPlayer].value = 0;
			}
			if (!battle) {
				this.nextState = 3;
			}
		} else if (inputString.equals("#3667")
				&& this.players[this.currentPlayer].kind == 0) {
			this.scoreCards[this.currentPlayer] = new BowlingScorer();
			for (int i = 0; i < 10; ++i) {
				boolean more = true;
				while (more) {
					// Odd frames take tens and even frames take fives; in the tenth frame, the
					// first ball is ten and later balls are fives. Example: frame 0 is 5, 5, and
					// frame 1 is a strike.
					if (i % 2 != 0
							&& (this.scoreCards[this.currentPlayer].frame != 9
									|| this.scoreCards[this.currentPlayer].value <= 0)) {
						more = this.scoreCards[this.currentPlayer].addRoll(10);
						continue;
					}
					more = this.scoreCards[this.currentPlayer].addRoll(5);
				}
				this.scoreCards[this.currentPlayer]
						.setFrame(this.scoreCards[this.currentPlayer].frame + 1);
				this.scoreCards[this.currentPlayer].value = 0;
			}
			if (!battle) {
				this.nextState = 3;
			}
		}
		if (this.players[this.currentPlayer].kind == 0 && battle
				&& (inputString.equals("#3667") || inputString.equals("#3833")
						|| inputString.equals("#3933"))) {
			// the opponent gets a random game
			this.scoreCards[this.currentPlayer + 1] = new BowlingScorer();
			for (int i = 0; i < 10; ++i) {
				int knocked;
				for (boolean more = true; more; more = this.scoreCards[this.currentPlayer + 1].addRoll(knocked)) {
					// Random rolls stay within the pins left: a later ball picks from 0 to 10
					// minus the previous ball, unless the second tenth-frame ball was a ten, which
					// allows up to 10 again. Example: after a 4 the draw is nextInt % 7, so 0 to
					// 6.
					if (this.scoreCards[this.currentPlayer + 1].value != 0
							&& (this.scoreCards[this.currentPlayer + 1].value != 2
									|| this.scoreCards[this.currentPlayer + 1].getRoll(
											this.scoreCards[this.currentPlayer + 1].frame, 1) != 10)) {
						knocked = Math.abs(this.game.getRandom().nextInt()
								% (11 - this.scoreCards[this.currentPlayer + 1].getRoll(
										this.scoreCards[this.currentPlayer + 1].frame,
										this.scoreCards[this.currentPlayer + 1].value - 1)));
					} else {
						knocked = Math.abs(this.game.getRandom().nextInt() % 11);
					}
				}
				this.scoreCards[this.currentPlayer + 1]
						.setFrame(this.scoreCards[this.currentPlayer + 1].frame + 1);
				this.scoreCards[this.currentPlayer + 1].value = 0;
			}
			// The filled cards end the game at once: state 9 if syncState accepts it, otherwise
			// the results in state 1.
			if (BowlingCanvas.instance.syncState()) {
				BowlingScreen.gameOver = true;
				this.nextState = 9;
				return;
			}
			this.nextState = 1;
		}
	}

	/**
	 * Drops every game object and shared vector and sets disposed so that paint stops; startGame
	 * calls it before building new ones.
	 */
	@Override
	public final void releaseResources() {
		this.disposed = true;
		this.physics = null;
		this.players = null;
		BowlingScreen.replayFrames = null;
		BowlingScreen.scoreTexts = null;
		BowlingScreen.historyEntries = null;
		BowlingScreen.messageQueue = null;
		this.scoreCards = null;
		this.ball = null;
		this.pins = null;
		this.actors = null;
		this.meterAnimData = null;
		this.meterAnimator = null;
		this.markerAnimData = null;
		this.markerAnimator = null;
		this.view = null;
		this.hookAnimData = null;
		this.hookAnimator = null;
		this.arrowAnimData = null;
		this.arrowAnimator = null;
		this.spinAnimData = null;
		this.spinAnimator = null;
		PinWobbleScreen.frames = null;
		PinWobbleScreen.wobbleImage = null;
		this.laneImage = null;
	}

	/**
	 * Builds a new game: a player and a score card per bowler, the pin set and the physics actors,
	 * then the animations, and finally enters state 0.
	 */
	public final void startGame() {
		this.releaseResources();
		this.physics = new CollisionWorld();
		this.players = new Sprite[BowlingScreen.playerCount];
		BowlingScreen.replayFrames = new Vector();
		BowlingScreen.scoreTexts = new Vector();
		BowlingScreen.historyEntries = new Vector();
		BowlingScreen.messageQueue = new Vector();
		this.scoreCards = new BowlingScorer[BowlingScreen.playerCount];
		for (int i = 0; i < BowlingScreen.playerCount; ++i) {
			int kind;
			byte[] bytes;
			String name;
			// Player 0 is the local bowler with the saved face and name. With cheatSecondPlayer
			// outside two-player mode, player 1 is a second local bowler with a random face that
			// shares byte 11 of player 0's face; otherwise the bowler is the selected opponent.
			if (i == 0) {
				kind = 0;
				bytes = this.game.getPlayerFace();
				name = new String(this.game.getDisplayName());
			} else if (!BowlingScreen.twoPlayerMode
					&& BowlingCanvas.cheatSecondPlayer && i == 1) {
				kind = 0;
				(bytes = FaceEditorScreen.faceData(Math.abs(this.game.getRandom().nextInt() % 13)))[11] = this.game
						.getPlayerFace()[11];
				name = "Player 2";
			} else {
				// With no opponent chosen, playerTurnIndex picks one.
				if (this.game.getSelectedShot() == -1) {
					this.game.setShotChoice(BowlingScreen.playerTurnIndex);
				}
				kind = 1;
				this.game.setOpponentFace(FaceEditorScreen.faceData(this.game.getSelectedShot()));
				bytes = this.game.getOpponentFace();
				// Opponents 10, 12 and 11 take their names from texts 151, 155 and 157; the others
				// use text 151 plus their index.
				if (this.game.getSelectedShot() == 10) {
					name = new String(this.game
							.getTextEntry(151, this.game.getMenuItems(), 0));
				} else if (this.game.getSelectedShot() == 12) {
					name = new String(this.game
							.getTextEntry(155, this.game.getMenuItems(), 0));
				} else if (this.game.getSelectedShot() == 11) {
					name = new String(this.game
							.getTextEntry(157, this.game.getMenuItems(), 0));
				} else {
					name = new String(this.game
							.getTextEntry(151 + this.game.getSelectedShot(),
									this.game.getMenuItems(), 0));
				}
			}
			this.players[i] = new Sprite(this.game, kind, name, bytes);
			// Each opponent gets its pair of parameter presets, and opponent 8 gets all of them;
			// the first preset becomes Sprite.currentParams.
			if (this.players[i].kind == 1) {
				switch (this.game.getSelectedShot()) {
					case 0: {
						this.players[i].paramSets
								.addElement(Sprite.presetA);
						this.players[i].paramSets
								.addElement(Sprite.presetB);
						break;
					}
					case 1: {
						this.players[i].paramSets
								.addElement(Sprite.presetI);
						this.players[i].paramSets
								.addElement(Sprite.presetJ);
						break;
					}
					case 2: {
						this.players[i].paramSets
								.addElement(Sprite.presetC);
						this.players[i].paramSets
								.addElement(Sprite.presetD);
						break;
					}
					case 3: {
						this.players[i].paramSets
								.addElement(Sprite.presetK);
						this.players[i].paramSets
								.addElement(Sprite.presetL);
						break;
					}
					case 4: {
						this.players[i].paramSets
								.addElement(Sprite.presetE);
						this.players[i].paramSets
								.addElement(Sprite.presetF);
						break;
					}
					case 5: {
						this.players[i].paramSets
								.addElement(Sprite.presetM);
						this.players[i].paramSets
								.addElement(Sprite.presetN);
						break;
					}
					case 6: {
						this.players[i].paramSets
								.addElement(Sprite.presetG);
						this.players[i].paramSets
								.addElement(Sprite.presetH);
						break;
					}
					case 7: {
						this.players[i].paramSets
								.addElement(Sprite.presetQ);
						this.players[i].paramSets
								.addElement(Sprite.presetR);
						break;
					}
					case 12: {
						this.players[i].paramSets
								.addElement(Sprite.presetO);
						this.players[i].paramSets
								.addElement(Sprite.presetP);
						break;
					}
					case 10: {
						this.players[i].paramSets
								.addElement(Sprite.presetW);
						this.players[i].paramSets
								.addElement(Sprite.presetX);
						break;
					}
					case 9: {
						this.players[i].paramSets
								.addElement(Sprite.presetU);
						this.players[i].paramSets
								.addElement(Sprite.presetV);
						break;
					}
					case 11: {
						this.players[i].paramSets
								.addElement(Sprite.presetS);
						this.players[i].paramSets
								.addElement(Sprite.presetT);
						break;
					}
					case 8: {
						this.players[i].paramSets
								.addElement(Sprite.presetA);
						this.players[i].paramSets
								.addElement(Sprite.presetB);
						this.players[i].paramSets
								.addElement(Sprite.presetC);
						this.players[i].paramSets
								.addElement(Sprite.presetD);
						this.players[i].paramSets
								.addElement(Sprite.presetE);
						this.players[i].paramSets
								.addElement(Sprite.presetF);
						this.players[i].paramSets
								.addElement(Sprite.presetG);
						this.players[i].paramSets
								.addElement(Sprite.presetH);
						this.players[i].paramSets
								.addElement(Sprite.presetI);
						this.players[i].paramSets
								.addElement(Sprite.presetJ);
						this.players[i].paramSets
								.addElement(Sprite.presetK);
						this.players[i].paramSets
								.addElement(Sprite.presetL);
						this.players[i].paramSets
								.addElement(Sprite.presetM);
						this.players[i].paramSets
								.addElement(Sprite.presetN);
						this.players[i].paramSets
								.addElement(Sprite.presetO);
						this.players[i].paramSets
								.addElement(Sprite.presetP);
						this.players[i].paramSets
								.addElement(Sprite.presetQ);
						this.players[i].paramSets
								.addElement(Sprite.presetR);
						this.players[i].paramSets
								.addElement(Sprite.presetS);
						this.players[i].paramSets
								.addElement(Sprite.presetT);
						this.players[i].paramSets
								.addElement(Sprite.presetU);
						this.players[i].paramSets
								.addElement(Sprite.presetV);
						this.players[i].paramSets
								.addElement(Sprite.presetW);
						this.players[i].paramSets
								.addElement(Sprite.presetX);
						break;
					}
					default:
						break;
				}
				Sprite.currentParams = (int[]) this.players[i].paramSets
						.elementAt(0);
			}
			this.players[0].ball.reset();
			this.scoreCards[i] = new BowlingScorer();
		}
		this.ball = this.players[0].ball;
		this.pins = new ItemGrid();
		// Five extra slots after the pins hold the ball, then the two FixedBody planes and the two
		// FixedIntLayer planes; onEnter(11) relies on the ball being at length - 5.
		this.actors = new RigidBody[this.pins.items.length + 5];
		final RigidBody b1 = new FixedBody(0,
				CollisionWorld.makePlane(BowlingScreen.leftSpinVelocity,
						BowlingScreen.leftSpinAccel));
		final RigidBody b2 = new FixedBody(0,
				CollisionWorld.makePlane(BowlingScreen.rightSpinVelocity,
						BowlingScreen.rightSpinAccel));
		b1.flags = 0;
		b2.flags = 0;
		final RigidBody c1 = new FixedIntLayer(
				CollisionWorld.makePlane(BowlingScreen.leftBounceVelocity,
						BowlingScreen.leftBounceAccel));
		final RigidBody c2 = new FixedIntLayer(
				CollisionWorld.makePlane(BowlingScreen.rightBounceVelocity,
						BowlingScreen.rightBounceAccel));
		c1.flags = 0;
		c2.flags = 0;
		int j = 0;
		while (j < this.pins.items.length) {
			this.actors[j] = this.pins.items[j];
			++j;
		}
		this.actors[j++] = this.ball;
		this.actors[j++] = b1;
		this.actors[j++] = b2;
		this.actors[j++] = c1;
		this.actors[j++] = c2;
		this.currentPlayer = 0;
		this.playerWon = false;
		this.meterAnimData = this.game.getSprite(116);
		final short[] animData = this.meterAnimData.getShorts();
		final int tableOffset = TileMap.getMapTableOffset(animData);
		final short frameCount = animData[tableOffset + 1];
		// The meter animation starts from the frame id stored in the first entry of its table; the
		// modulo keeps index 0 within frameCount.
		final int frameIndex = (0 % frameCount + frameCount) % frameCount;
		final long entry = frameIndex
				| (long) animData[animData[tableOffset] + (frameIndex << 1)] << 32;
		final int firstFrame = (int) (entry >> 32);
		this.meterAnimator = new Animation(this.meterAnimData, firstFrame, false);
		this.markerAnimData = this.game.getSprite(17);
		this.markerAnimator = new Animation(this.markerAnimData, 0, false);
		this.hookAnimData = this.game.getSprite(184);
		this.hookAnimator = new Animation(this.hookAnimData, 0, false);
		this.arrowAnimData = this.game.getSprite(185);
		this.arrowAnimator = new Animation(this.arrowAnimData, 0, false);
		this.spinAnimData = this.game.getSprite(186);
		this.spinAnimator = new Animation(this.spinAnimData, 0, false);
		// Entering state 0 starts the game flow.
		this.nextState = 0;
		this.applyPendingState();
	}
}
