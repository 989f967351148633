/*
 * Plays short sounds through MIDP Player objects held in slots. loadSound realises a player for a
 * slot, play starts one sound at a time under playerLock with priority pre-emption, and the stop
 * methods halt and rewind the current one. players and playerLock must be set up before play or
 * the stop methods run; onSuspend and stopCurrent skip work while playerLock is null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class SoundPlayer extends GameThread {
	public Player[] players;
	public Object playerLock;
	public boolean enabled;
	public int currentIndex;
	public int currentPriority;

	/**
	 * Fails without replacing anything when the slot is negative or already filled, or when
	 * reading or realising throws.
	 */
	public final boolean loadSound(String resource, String mime, int slot) {
		try {
			byte[] bytes = ResourceLoader.readResource(resource);
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			if (slot >= 0) {
				if (getPlayer(slot) != null) {
					return false;
				}
				players[slot] = createPlayer(stream, mime);
				return players[slot] != null;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static Player createPlayer(InputStream stream, String mime) {
		Player player;
		try {
			player = Manager.createPlayer(stream, mime);
			player.realize();
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public final void onSuspend() {
		if (playerLock != null) {
			stopCurrent();
		}
	}

	/**
	 * A sound that is playing blocks a new one of equal or lower priority. Otherwise a different
	 * previous player is deallocated and the new one is started. currentIndex and currentPriority
	 * change only if start succeeds.
	 */
	public final void play(int index, int priority) {
		synchronized (playerLock) {
			if (enabled && index >= 0) {
				boolean flag = true;
				if (currentIndex != -1) {
					Player player = getPlayer(currentIndex);
					if (player.getState() == Player.STARTED && priority <= currentPriority) {
						flag = false;
					} else if (currentIndex != index) {
						try {
							player.deallocate();
						} catch (Exception e) {
						}
					}
				}
				if (flag) {
					try {
						getPlayer(index).start();
						currentIndex = index;
						currentPriority = priority;
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private Player getPlayer(int index) {
		return players[index];
	}

	public final void stopPlayer(int index) {
		synchronized (playerLock) {
			if (index >= 0) {
				Player player = getPlayer(index);
				try {
					// Stopping rewinds to time 0 so the next start plays from the beginning.
					// playerLock is re-entrant, so the nested lock in rewindPlayer does not block.
					player.stop();
					rewindPlayer(index, 0L);
				} catch (Exception e) {
				}
			}
		}
	}

	public final void stopCurrent() {
		if (playerLock != null) {
			synchronized (playerLock) {
				if (currentIndex != -1) {
					stopPlayer(currentIndex);
				}
			}
		}
	}

	/**
	 * Returns -1 when the index is negative or setMediaTime fails.
	 */
	private long rewindPlayer(int index, long time) {
		synchronized (playerLock) {
			long oldTime = -1L;
			if (index >= 0) {
				Player player = getPlayer(index);
				try {
					oldTime = player.setMediaTime(time);
				} catch (Exception e) {
				}
			}
			return oldTime;
		}
	}

	public final void setLoop(int index, int count) {
		synchronized (playerLock) {
			if (index >= 0) {
				Player player = getPlayer(index);
				player.setLoopCount(count);
			}
		}
	}

	/**
	 * Disabling stops the current sound, and play ignores requests while sound is disabled.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stopCurrent();
		}
	}
}
