/*
 * Runs a fixed-rate game loop on the GameThread thread. Each pass does the following in order:
 * acts on any typed code that was recognised, snapshots key states, calls tick under the paint
 * lock, repaints synchronously, honours pause requests, then sleeps out the rest of the frame
 * interval. Pressing '#' starts a code. When the code exactly matches a registered entry, its
 * index is queued for the loop. Entries 0 and 1 toggle debug overlays for frame rate and memory,
 * and any later entry is passed to onCommand. paint draws the subclass content first, then up to
 * three overlay lines over it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameLoop extends KeyHandler {

	public GameLoop() {
		initKeyState();
		// These two take indices 0 and 1, which run reserves for the overlays, so subclass entries
		// start at index 2.
		addEntry("#2005");
		addEntry("#2006");
		running = true;
	}

	public abstract void onCommand(String code);

	public abstract void tick(int delta);

	public abstract void paintContent(Graphics g);

	public abstract int getFrameInterval();

	private int pendingIndex = -1;
	private int maxEntryLength = 0;
	private StringBuffer typedBuffer;
	private Vector entries = new Vector();

	public final void addEntry(String s) {
		entries.addElement(s);
		maxEntryLength = Math.max(s.length(), maxEntryLength);
	}

	// '#' starts a new typed code; digits, '*' and '#' extend it until it matches an entry
	final void onKeyPressed(int key) {
		if (key == 35) typedBuffer = new StringBuffer();
		if (typedBuffer != null) {
			// 48–57 are ASCII digits, 42 is '*' and 35 is '#'. Digits are accepted only while the
			// code is shorter than the longest entry, and any other key abandons it. For example,
			// "#2005" matches after five keys.
			if ((typedBuffer.length() < maxEntryLength && (key >= 48 && key <= 57)) || key == 42 || key == 35) {
				typedBuffer.append((char)key);
				int index = entries.indexOf(typedBuffer.toString());
				if (index != -1) {
					typedBuffer = null;
					pendingIndex = index;
				}
			} else {
				typedBuffer = null;
			}
		}
	}

	public GraphicalFont font;
	private final Object paintLock = new Object();

	public final void paint(Graphics g) {
		synchronized (paintLock) {
			paintContent(g);

			if (overlayLines[0] != null || (overlayLines[2] != null && font != null)) {
				// The clip is reset so the overlay is not cut off by any clip left by
				// paintContent.
				g.setClip(0, 0, width, height);
				int y = 0;
				// The lines are stacked from the top-left, one font height plus one pixel apart,
				// each on a magenta bar as wide as its text.
				int lineHeight = font.getHeight() + 1;
				for (int t = 0; t < 3; t++) {
					int i = t;

						char[] content = overlayLines[i];
						if (content != null) {
							int width = font.getTextWidth(content,0, content.length);
							g.setColor(0xff00ff);
							g.fillRect(0, y, width, lineHeight);
							g.setColor(0);
							font.drawText(g,content, 0, content.length,0, y, 20);
						}

					y += lineHeight;
				}
			}
		}
	}

	private long lastFrameTime;
	private int frameCount;

	public final int getElapsedTime() {
		// This is nominal time, frames times the interval, not wall-clock time.
		return frameCount * getFrameInterval();
	}

	public final void run() {
		initKeyState();
		lastFrameTime = System.currentTimeMillis();
		long lastSecondMark = System.currentTimeMillis();
		int fps = 0;
		while (running) {
			if (pendingIndex != -1) {
				// entry 0 toggles the frame counter, entry 1 the memory readout
				if (pendingIndex == 0) {

						// "N/A" is shown until the once-per-second update writes the real count.
						overlayLines[0] = (overlayLines[0] == null) ? "N/A".toCharArray() : null;

				} else if (pendingIndex == 1) {

						overlayLines[1] = overlayLines[2] = (overlayLines[2] == null) ? "N/A".toCharArray() : null;

				} else {
					onCommand((String) entries.elementAt(pendingIndex));
				}
				pendingIndex = -1;
			}
			KeyHandler keys = this;
			synchronized (keys.keyLock) {
				// The copy gives tick this pass's key snapshot. After it, states 3 and 7 drop to
				// 0, and other non-zero states get bit 4 set.
				System.arraycopy(keys.keyDownState, 0, keys.keyPressedState, 0, 23);
				for (int n = 0; n < 23; n++) {

						if (keys.keyDownState[n] == 7 || keys.keyDownState[n] == 3) {
							keys.keyDownState[n] = 0;
						} else if (keys.keyDownState[n] != 0) {
							keys.keyDownState[n] |= 4;
						}

				}
			}
			synchronized (paintLock) {
				// Holding paintLock keeps paint from running while the game state is mid-update.
				tick(getFrameInterval());
			}
			repaint();
			serviceRepaints();
			fps++;
			frameCount++;

			GameThread _this = this;
			synchronized (this) {
				// State 1: the thread sets 2 and waits until resumeThread's notifyAll. State 3
				// means a resume arrived before the thread parked, so it returns straight to 0.
				if (_this.pauseState == 1) {
					_this.onResume();
					_this.onStart();
					_this.pauseState = 2;


						try {
							_this.wait();
						} catch (Exception e) {}

				} else if (_this.pauseState == 3) {
					_this.onResume();
					_this.onStart();
					_this.pauseState = 0;
				}
			}

			int sleepMs = 0;
			long now = 0;
			// The first attempt sleeps at least 1 ms even when the frame ran late. Later attempts
			// repeat while time remains. For example, with a 50 ms interval and 30 ms elapsed, it
			// sleeps 20 ms.
			for (boolean firstTry = true;; firstTry = false) {
				now = System.currentTimeMillis();
				long elapsed = now - lastFrameTime;
				sleepMs = (int)(getFrameInterval() - elapsed);
				if (firstTry) {
					sleepMs = Math.max(1, sleepMs);
				}
				if (sleepMs > 0) {
					try {
						Thread.sleep(sleepMs);
					} catch (Exception e) {}
				} else {
					break;
				}
			}
			lastFrameTime = now;
			if (now - lastSecondMark > 1000) {
				lastSecondMark = now;
				char[] content = overlayLines[0];
				if (content != null) {
					content = Integer.toString(fps).toCharArray();
				}
				overlayLines[0] = content;
				fps = 0;
			}
			char[] content = overlayLines[2];
			if (content != null) {
				content = Integer.toString((int)Runtime.getRuntime().totalMemory()).toCharArray();
				overlayLines[1] = Integer.toString((int)Runtime.getRuntime().freeMemory()).toCharArray();
			}
			overlayLines[2] = content;
		}
		GameThread _this = this;
		// Once running is cleared, the loop ends, and shutdown goes through onDestroy and then the
		// midlet.
		_this.onDestroy();
		if (GameMidlet.instance != null) GameMidlet.instance.notifyDestroyed();
	}

	private char[][] overlayLines = new char[3][];
}
