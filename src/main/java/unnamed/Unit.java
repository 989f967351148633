package unnamed;

import javax.microedition.lcdui.Graphics;

/** A screen that runs as a small state machine on the canvas: onEnter chains states through nextState. */
public abstract class Unit {
	protected BowlingCanvas game;
	public int state;
	public int nextState = -1;
	public int keyCode;

	public final void applyPendingState() {
		while (nextState != -1) {
			state = nextState;
			nextState = -1;
			onEnter(state);
		}
	}

	public final void dispose() {
		releaseResources();
	}

	public abstract void onTick(int dt, long now);

	public abstract void update(int delta);

	public abstract void paint(Graphics g);

	public abstract void onEnter(int state);

	public abstract void initLayoutAll();

	public abstract void onUpdateKeys(int key);

	public abstract void onCheatCode(String code);

	public abstract void releaseResources();
}
