/*
 * Steps through one sequence of the map's short table. The sequence's pair at the table offset
 * gives where its entries start and how many there are, and each entry is a group and a duration.
 * update spends elapsed ms on entries, and paint draws the current group.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of a TileMap: each entry shows a group for a duration in ms.
 */
public final class Animation {
	public boolean done;
	private final TileMap map;
	private final int x;
	private final int y;
	private int sequence;
	private int entry;
	private int time;
	private boolean loop;

	public Animation(TileMap map, int sequence, boolean loop) {
		this(map, sequence, 0, 0, 0, 0, loop);
	}

	public Animation(TileMap map, int sequence, int entry, int x, int y, int delay, boolean loop) {
		this.map = map;
		this.x = x;
		this.y = y;
		this.play(sequence, 0, entry, loop);
		// A negative time is a start delay: update must first bring it up to zero, and paint draws
		// nothing until then.
		this.time = -delay;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final void setTimeOffset(int ms) {
		this.time = -ms;
	}

	public final void setLoop(boolean loop) {
		this.loop = loop;
	}

	public final void setFrame(int entry) {
		this.entry = entry;
		this.time = 0;
	}

	public final void play(int sequence, int unused, int entry, boolean loop) {
		this.sequence = sequence;
		this.loop = loop;
		this.done = false;
		this.setFrame(entry);
	}

	public final void nextFrame() {
		short[] s = this.map.getShorts();
		int t = TileMap.getMapTableOffset(s) + (this.sequence << 1);
		if (++this.entry >= s[t + 1]) {
			this.done = true;
			// A non-looping sequence holds its last entry, and done stays true, which also stops
			// update's loop.
			this.entry = this.loop ? 0 : s[t + 1] - 1;
		}
	}

	public final void update(int ms) {
		short[] s = this.map.getShorts();
		int t = TileMap.getMapTableOffset(s) + (this.sequence << 1);
		this.time += ms;
		// With every duration 100, time 250 steps two entries and leaves 50.
		while (this.time >= s[s[t] + (this.entry << 1) + 1] && !(this.done && !this.loop)) {
			this.time -= s[s[t] + (this.entry << 1) + 1];
			this.nextFrame();
		}
	}

	public final void paint(Graphics g, int x, int y) {
		short[] s = this.map.getShorts();
		int group = s[s[TileMap.getMapTableOffset(s) + (this.sequence << 1)] + (this.entry << 1)];
		if (this.time >= 0 && group != -1) {
			this.map.draw(g, group, -1, x, y);
		}
	}
}
