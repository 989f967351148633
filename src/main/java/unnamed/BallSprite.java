/*
 * Drives the bowling ball through a throw. update runs a state machine: 0 aims sideways, 1 drops
 * off the bottom of the screen, 2 rolls down a perspective lane, 3 moves through the pin area, and
 * then it hands off to 4. paint and paintAt draw the view for the current state, and reset and
 * restoreSaved put the body back at the start or at the lane end. Ball art is recoloured by
 * swapping in a palette, and lane frames are rescaled as PNG bytes on every paint. The camera
 * vectors are static and shared by every ball, and projectPoint reads basePos, whose x state 0
 * keeps equal to the ball's sideways position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallSprite extends RigidBody {
	private int frameIndex;
	private int frameTimer;
	private int frameDuration;
	private byte[][] frameData;
	private int frameWidth;
	private Image[] frameImages;
	private int imageIndex;
	public boolean isDone;
	public boolean showRetryPrompt;
	BowlingCanvas game;
	Image image;
	int x, y;
	int dropY, dropSpeed;
	StringBuffer label = new StringBuffer();
	private boolean soundStarted;
	private int[] savedPos, savedVel;
	private int savedAngle;
	private int savedTorque;
	private static int[] camUp, rotAxis, baseDir;
	static int[] basePos;
	/**
	 * Returns the mass passed to RigidBody. The flag is false, which doubles every value, in two
	 * cases: the text for entry 75 reads "lbs" in a single-language build, or a multi-language
	 * build uses language 0. Example: level 2 gives 32768 with the flag set and 65536 without it;
	 * levels outside 0–5 get the level-0 value.
	 */
	public static int massForLevel(int level) {
		char[] bl = BowlingCanvas.instance.getTextEntry(75, BowlingCanvas.instance.getMenuItems(), 0);
		boolean flag = true;
		if (!TextLoader.hasMultipleLanguages() || BowlingCanvas.instance.getLanguageIndex() == 0) {
			if (TextLoader.hasMultipleLanguages() || new String(bl).equals("lbs")) {
				flag = false;
			}
		}
		switch (level) {
		default:
			return flag ? 16384 : 32768;
		case 0:
		case 1:
			if (flag) {
				return 16384;
			} else {
				return 32768;
			}
		case 2:
			if (flag) {
				return 32768;
			} else {
				return 65536;
			}
		case 3:
			if (flag) {
				return 28672;
			} else {
				return 57344;
			}
		case 4:
			if (flag) {
				return 20480;
			} else {
				return 40960;
			}
		case 5:
			if (flag) {
				return 24576;
			} else {
				return 49152;
			}
		}
	}

	public BallSprite(BowlingCanvas canvas, int level) {
		super(massForLevel(level), CollisionWorld.makeCircle(4470));
		game = canvas;
		// Only the first ball builds the static camera vectors. basePos must exist before reset()
		// below writes basePos[0].
		if (camUp == null) {
			camUp = new int[3];
			rotAxis = new int[]{4096, 0, 0};
			baseDir = new int[]{0, FixedMath.parseFixed("-0.12792"), FixedMath.parseFixed("0.99194")};
			basePos = new int[]{0, FixedMath.parseFixed("6.866845"), FixedMath.parseFixed("-17.80")};
		}
		frameIndex = 100;
		savedPos = new int[3];
		savedVel = new int[3];
		byte[] imageBytes;
		// The level's palette resource is spliced into every image this ball uses, so all its art
		// shares one colour set.
		byte[] data = ResourceLoader.readResource(FaceEditorScreen.palettePaths[4][level]);
		imageBytes = ResourceLoader.readResource("/ball_black.png");
		byte[] newPng = PngChunks.replacePalette(imageBytes, data);
		image = Image.createImage(newPng, 0, newPng.length);
		// at the foot of the lane, where BowlingScreen starts the aiming line above it
		x = game.getWidth2() >> 1;
		y = game.getImage(12).getHeight() + (FixedMath.mulFixed(264 << 12, 3319) >> 12) + image.getHeight();
		// Rolling frames stay as PNG bytes because paint rescales them on each draw; each frame
		// works on its own copy of the bytes from getBytes.
		frameData = new byte[8][];
		for (int i = 0; i < 8; i++) {
			imageBytes = game.getBytes(100 + i);
			frameData[i] = new byte[imageBytes.length];
			System.arraycopy(imageBytes, 0, frameData[i], 0, imageBytes.length);
			frameData[i] = PngChunks.replacePalette(frameData[i], data);
		}
		// The IHDR width sits 8 bytes after the chunk start, past its length and type fields.
		int ihdrPos = PngChunks.findChunk(frameData[0], 8, 0x49484452);
		int pos = ihdrPos + 4 + 4;
		frameWidth = BigEndianCodec.readInt(frameData[0], pos);
		imageIndex = 0;
		// Pin-area frames are decoded once, since paintAt draws them without scaling.
		frameImages = new Image[8];
		for (int i = 0; i < frameImages.length; i++) {
			byte[] src = game.getBytes(108 + i);
			byte[] dst = new byte[src.length];
			System.arraycopy(src, 0, dst, 0, src.length);
			dst = PngChunks.replacePalette(dst, data);
			frameImages[i] = Image.createImage(dst, 0, dst.length);
		}
		reset();
		// camUp is world up with its component along baseDir removed, then normalised, so it is
		// perpendicular to the view direction. rotAxis becomes camUp × baseDir, the horizontal
		// screen axis used by projectPoint.
		int[] pivot = {0, 4096, 0};
		int[] proj = new int[3];
		VecMath.normalize3(baseDir, baseDir);
		VecMath.scale3(baseDir, VecMath.dot3(pivot, baseDir), proj);
		VecMath.subtract3(pivot, proj, camUp);
		VecMath.normalize3(camUp, camUp);
		int[] temp = camUp;
		int[] axis = baseDir;
		int[] c = rotAxis;
		int[] a = temp;
		int[] b = axis;
		// The cross product writes into c while still reading a and b, so an input that is the
		// same array as the output is copied first.
		if (temp == c) {
			a = VecMath.copy3(a);
		}
		if (axis == c) {
			b = VecMath.copy3(b);
		}
		c[0] = FixedMath.mulFixed(a[1], b[2]) - FixedMath.mulFixed(a[2], b[1]);
		c[1] = FixedMath.mulFixed(a[2], b[0]) - FixedMath.mulFixed(a[0], b[2]);
		c[2] = FixedMath.mulFixed(a[0], b[1]) - FixedMath.mulFixed(a[1], b[0]);
		VecMath.normalize3(rotAxis, rotAxis);
		bodyType = 0;
	}

	public final void update(int deltaMs) {
		int value;
		// Each case asks for a change by setting nextState, and applyPendingState at the end of
		// the method acts on it.
		switch (state) {
		case 0:
			// Sideways aiming moves only while no state change is pending and is clamped to
			// ±17377. basePos[0] follows the ball so the camera stays behind it.
			if (velocity[0] != 0 && nextState == -1) {
				value = FixedMath.mulFixed(velocity[0], deltaMs);
				position[0] = Math.min(Math.max(position[0] + value, -17377), 17377);
				basePos[0] = position[0];
			}
			break;
		case 1:
			dropY += FixedMath.mulFixed(dropSpeed, deltaMs);
			value = game.getHeight2() + game.getImage(0).getHeight();
			// dropY is fixed point, so the pixel bound is shifted up 12 bits before the compare.
			// Once the ball passes it, the frame duration is set to a quarter of the forward speed
			// with the fraction dropped.
			if ((value << 12) < dropY) {
				frameTimer = 0;
				frameDuration = FixedMath.mulFixed(velocity[1], FixedMath.parseFixed("0.25")) >> 12;
				soundStarted = false;
				nextState = 2;
			}
			break;
		case 2:
			if (!soundStarted) {
				BowlingCanvas.instance.playSound(2, 0);
				soundStarted = true;
			}
			frameTimer = frameTimer + deltaMs;
			// Past ±21847 the ball goes into a gutter: it is pinned at ±25738, lowered by 2235 on
			// position[2], stopped sideways and marked done. Setting grounded ends any later
			// sideways motion.
			if (!grounded) {
				if (velocity[0] != 0 || pendingTorque != 0) {
					value = position[0];
					position[0] = value + FixedMath.mulFixed(getAdjustedVelocity(0), deltaMs);
				}
				if (position[0] < -21847) {
					position[0] = -25738;
					position[2] = position[2] - 2235;
					velocity[0] = 0;
					pendingTorque = 0;
					grounded = true;
					isDone = true;
				} else if (21847 < position[0]) {
					position[0] = 25738;
					position[2] = position[2] - 2235;
					velocity[0] = 0;
					pendingTorque = 0;
					grounded = true;
					isDone = true;
				}
			}
			if (velocity[1] != 0) {
				position[1] += FixedMath.mulFixed(velocity[1], deltaMs);
			}
			if (position[1] > 604062) {
				// step back along the velocity to where the ball crossed the line
				int v1 = position[1] - 604062;
				// frac is the time since the crossing, found as overshoot divided by forward speed
				// in 12-bit fixed point. Example: an overshoot of 4096 at velocity[1] 40960 gives
				// (4096<<24)/40960>>12 = 409, about 0.1, so x moves back by 409·velocity[0]>>12.
				long frac = ((long) v1 << 24) / velocity[1] >> 12;
				int f = (int) (frac * velocity[0] >> 12);
				position[0] = position[0] - f;
				position[1] = 604062;
				// The state at the line is saved so that restoreSaved can replay the pin-area part
				// from this point.
				System.arraycopy(position, 0, savedPos, 0, position.length);
				System.arraycopy(velocity, 0, savedVel, 0, velocity.length);
				savedAngle = angle;
				savedTorque = pendingTorque;
				nextState = 3;
			}
			// Rolling frames are resource ids 100 to 107, and frameIndex-100 indexes frameData.
			if (frameTimer > frameDuration) {
				frameTimer = 0;
				frameIndex++;
				if (frameIndex > 107) {
					frameIndex = 100;
				}
			}
			break;
		case 3:
			frameTimer = frameTimer + deltaMs;
			if (frameTimer > frameDuration) {
				frameTimer = 0;
				imageIndex++;
				if (imageIndex >= frameImages.length) {
					imageIndex = 0;
				}
			}
			if (!grounded) {
				if (position[0] < -21847) {
					position[0] = -25738;
					grounded = true;
					isDone = true;
					velocity[0] = 0;
					pendingTorque = 0;
				} else if (21847 < position[0]) {
					position[0] = 25738;
					grounded = true;
					isDone = true;
					velocity[0] = 0;
					pendingTorque = 0;
				}
			}
			// Once position[1] passes 701099, the ball is handed to state 4.
			if (701099 < position[1]) {
				nextState = 4;
			}
			break;
		}
		applyPendingState();
	}

	public final void paint(Graphics g) {
		int[] pos1, pos2;
		byte[] data;
		switch (state) {
		case 0:
			if (image != null) {
				// Anchor 33 is HCENTER|BOTTOM, so the ball's bottom centre sits at (x, y).
				g.drawImage(image, x, y, 33);
			}
			break;
		case 1:
			// dropY is converted back to whole pixels for drawing.
			g.drawImage(image, x, dropY >> 12, 33);
			break;
		case 2:
			// Two world points one diameter apart are projected (8941 is twice the 4470 radius),
			// and their on-screen distance gives the drawn diameter. Positions are passed to
			// projectPoint as (x, height, distance).
			pos1 = new int[]{position[0], position[2] + 4470, position[1]};
			pos2 = new int[]{position[0] + 8941, position[2] + 4470, position[1]};
			int[] screen1 = new int[3];
			projectPoint(game, pos1, screen1);
			int[] screen2 = new int[3];
			projectPoint(game, pos2, screen2);
			int ihdrPos = PngChunks.findChunk(frameData[frameIndex - 100], 8, 0x49484452);
			int pos = ihdrPos + 4 + 4;
			frameWidth = BigEndianCodec.readInt(frameData[frameIndex - 100], pos);
			// The scale is the drawn diameter divided by the frame width, both in pixels. For
			// example, a 40-pixel frame whose projected diameter is 20 pixels gets 0.5 (2048).
			int pixelsPerUnit = FixedMath.divFixed(4096, frameWidth << 12);
			int f = FixedMath.mulFixed(Math.abs(screen2[0] - screen1[0]) << 12, pixelsPerUnit);
			// resizePngArt writes into the array it is given, so the stored frame is copied first.
			// A null result means the size rounded to zero, and nothing is drawn. Anchor 3 centres
			// the image on the projected point.
			data = new byte[frameData[frameIndex - 100].length];
			System.arraycopy(frameData[frameIndex - 100], 0, data, 0, frameData[frameIndex - 100].length);
			byte[] newPng = resizePngArt(data, f, f);
			Image newImage = newPng != null ? Image.createImage(newPng, 0, newPng.length) : null;
			if (newImage != null) {
				g.drawImage(newImage, screen1[0], screen1[1], 3);
			}
			break;
		}
	}

	/**
	 * Rescales, by nearest neighbour, a PNG with one byte per pixel whose IDAT is a single stored
	 * deflate block, as the fixed offsets and the row stride srcWidth+1 assume. scaleX and scaleY
	 * are 12-bit fixed point. The new size is written into IHDR and its CRC is recomputed, then a
	 * fresh stored IDAT with its Adler-32 replaces the old chunk.
	 */
	private static byte[] resizePngArt(byte[] png, int scaleX, int scaleY) {
		int ihdrPos = PngChunks.findChunk(png, 8, 0x49484452);
		int pos = ihdrPos + 4 + 4;
		int srcWidth = BigEndianCodec.readInt(png, pos);
		int srcHeight = BigEndianCodec.readInt(png, pos + 4);
		int width = FixedMath.roundFixed(srcWidth * scaleX) >> 12;
		int height = FixedMath.roundFixed(srcHeight * scaleY) >> 12;
		if (width <= 0 || height <= 0) {
			return null;
		}
		BigEndianCodec.writeInt(width, png, pos);
		BigEndianCodec.writeInt(height, png, pos + 4);
		int ihdrLength = BigEndianCodec.readInt(png, ihdrPos);
		BigEndianCodec.writeInt(PngChunks.crc32(png, ihdrPos + 4, pos + ihdrLength), png, pos + ihdrLength);
		int idatPos = PngChunks.findChunk(png, 8, 0x49444154);
		// skip chunk length, chunk type, zlib header and stored block header of the source
		int pixels = idatPos + 4 + 4 + 7;
		// Each row holds a filter byte plus width pixels. The stored block's length fields are
		// 16-bit, so rawSize must stay below 65536.
		int rawSize = (width + 1) * height;
		byte[] idat = new byte[rawSize + 7 + 4];
		int out = 0;
		// zlib header followed by a single uncompressed deflate block
		idat[out++] = 120;
		idat[out++] = -38;
		idat[out++] = 1;
		idat[out++] = (byte) rawSize;
		idat[out++] = (byte) (rawSize >> 8);
		idat[out++] = (byte) ~rawSize;
		idat[out++] = (byte) (~rawSize >> 8);
		// The steps are source pixels per output pixel, and each sample is taken at the step's
		// midpoint; the +1 skips the source row's filter byte. Example: srcWidth 16 at scale 2048
		// gives width 8 and stepX 8192, so output x 3 reads source column (3·8192+4096)>>12 = 7.
		int stepX = FixedMath.divFixed(4096, scaleX);
		int stepY = FixedMath.divFixed(4096, scaleY);
		// the filter byte of each scanline stays zero
		out++;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				idat[out] = png[pixels + ((y * stepY + (stepX >> 1)) >> 12) * (srcWidth + 1)
						+ ((x * stepX + (stepX >> 1)) >> 12) + 1];
				out++;
			}
			out++;
		}
		BigEndianCodec.writeInt(PngChunks.adler32(idat, width, height), idat, idat.length - 4);
		return PngChunks.replaceChunkAt(png, idatPos, idat);
	}

	/**
	 * The parameters arrive as y, then x. In state 3 the ball is drawn inside the w×h box at that
	 * corner. position[0] is scaled by sx about the box centre, and position[1], counted from
	 * 656589, is scaled by sy upward from the box bottom. The label is drawn centred at the bottom
	 * of the screen in every state.
	 */
	public final void paintAt(Graphics g, int y, int x, int w, int h, int sx, int sy) {
		switch (state) {
		case 3:
			Image img = frameImages[imageIndex];
			if (img != null) {
				int halfW = img.getWidth() >> 1;
				x = x + (w >> 1) + (FixedMath.mulFixed(position[0], sx) >> 12) - halfW;
				y = y + h - (FixedMath.mulFixed(position[1] - 656589, sy) >> 12) - halfW;
				g.drawImage(img, x, y, 20);
			}
			break;
		}
		char[] temp = label.toString().toCharArray();
		game.getFontAction().drawText(g, temp, 0, temp.length, game.getWidth2() >> 1, game.getHeight() - game.getFontAction().getHeight(), 17);
	}

	/**
	 * Puts the ball back at the origin for aiming: motion and torque are cleared, the camera is
	 * recentred through basePos[0], and state 0 is requested.
	 */
	final void reset() {
		position[0] = 0;
		position[1] = 0;
		position[2] = 0;
		velocity[0] = 0;
		velocity[1] = 0;
		velocity[2] = 0;
		pendingTorque = 0;
		basePos[0] = 0;
		grounded = false;
		isDone = false;
		nextState = 0;
		applyPendingState();
		imageIndex = 0;
	}

	// the released ball drops out of the bottom of the screen before it is drawn on the lane
	public final void applyPendingState() {
		// Entering state 1 starts the drop at the resting screen y, converted to fixed point,
		// falling at the ball's forward speed.
		if (nextState == 1) {
			dropY = y << 12;
			dropSpeed = velocity[1];
		}
		super.applyPendingState();
	}

	/**
	 * Returns the ball to the snapshot taken when it crossed the lane end in state 2 and re-enters
	 * state 3.
	 */
	public final void restoreSaved() {
		System.arraycopy(savedPos, 0, position, 0, position.length);
		System.arraycopy(savedVel, 0, velocity, 0, velocity.length);
		angle = savedAngle;
		pendingTorque = savedTorque;
		grounded = false;
		isDone = false;
		nextState = 3;
		applyPendingState();
	}

	/**
	 * Projects world point a into screen pixels b[0] and b[1]. Depth is the distance along baseDir
	 * from basePos, and the offsets along camUp and rotAxis are multiplied by 3128841 and divided
	 * by that depth. Screen y is flipped about the centre. x is then narrowed as the camera moves
	 * sideways: at |basePos[0]| = 17377 the factor is 4096-23 = 4073. b[2] is not written.
	 */
	public static void projectPoint(BowlingCanvas canvas, int[] a, int[] b) {
		int centerX = canvas.getWidth() >> 1;
		int centerY = canvas.getHeight() >> 1;
		int[] diff = new int[3];
		VecMath.subtract3(a, basePos, diff);
		int depth = VecMath.dot3(diff, baseDir);
		int numerator = FixedMath.mulFixed(3128841, VecMath.dot3(diff, camUp));
		b[1] = FixedMath.divFixed(numerator, depth) >> 12;
		numerator = FixedMath.mulFixed(3128841, VecMath.dot3(diff, rotAxis));
		b[0] = FixedMath.divFixed(numerator, depth) >> 12;
		b[1] = centerY - b[1];
		int f = 4096 - FixedMath.mulFixed(23, FixedMath.divFixed(Math.abs(basePos[0]), 17377));
		b[0] = FixedMath.mulFixed(b[0] << 12, f) >> 12;
		b[0] += centerX;
	}
}
