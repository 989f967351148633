/*
 * Tracks key state by slot. setKeyState maps device key codes to 23 slots and records presses and
 * releases under keyLock. The query methods test bit flags in two state arrays and fall back
 * through mapKey to an alias slot when the key itself does not match. Subclasses supply the alias
 * mapping and the press callback.
 */
package unnamed;

public abstract class KeyHandler extends SoundPlayer {
	int[] keyDownState;
	int[] keyPressedState;
	Object keyLock;

	public final void initKeyState() {
		keyDownState = new int[23];
		keyPressedState = new int[23];
		keyLock = new Object();
	}

	public final boolean isPressed(int keyCode) {
		// Bit 0x8000000 selects the held query, which reads keyDownState after first trying the
		// plain query; a held match also sets bit 2 on the matched slot. The alias chain from
		// mapKey must end in -1, or the recursion never stops.
		boolean held = (keyCode & 0x8000000) != 0;
		int key = keyCode & 0xF7FFFFFF;
		int[] states = held ? keyDownState : keyPressedState;
		if (held && isPressed(key)) {
			return true;
		}
		boolean flag = ((states[key] & 1) != 0 && (states[key] & 4) == 0);
		if (!flag) {
			int j = mapKey(key);
			if (j != -1) {
				key = j;
				int condition = keyCode & 0x8000000;
				flag = isPressed(j | condition);
			}
		}
		if (held && flag) {
			keyDownState[key] |= 2;
		}
		return flag;
	}

	public abstract int mapKey(int key);

	public final boolean isLatched(int key) {
		// A value of 7, with all three bits set, counts as not latched.
		boolean flag = (keyPressedState[key] == 7 ? false : ((keyPressedState[key] & 4) != 0 || (keyPressedState[key] & 1) != 0));
		if (!flag) {
			int j = mapKey(key);
			if (j != -1) {
				flag = isLatched(j);
			}
		}
		return flag;
	}

	public final boolean wasPressed(int key) {
		boolean flag = (keyPressedState[key] & 2) != 0;
		if (!flag) {
			int j = mapKey(key);
			if (j != -1) {
				flag = wasPressed(j);
			}
		}
		return flag;
	}

	public final void keyPressed(int key) {
		onKeyPressed(key);
		setKeyState(key, 1);
	}

	public final void keyReleased(int key) {
		setKeyState(key, 2);
	}

	private void setKeyState(int keyCode, int state) {
		// Digit codes 48–57 map to slots 0–9, other codes go through the table, and unknown codes
		// are ignored. A press overwrites the slot with 1 and a release ORs in 2, so a press
		// followed by a release leaves 3.
		int i;

		if (keyCode < 48 || keyCode > 57) {
			switch (keyCode) {
				case -11:
					i = 20;
					break;
				case -8:
					i = 19;
					break;
				case -7:
					i = 22;
					break;
				case -6:
					i = 21;
					break;
				case -5:
					i = 14;
					break;
				case -4:
					i = 18;
					break;
				case -3:
					i = 17;
					break;
				case -2:
					i = 16;
					break;
				case -1:
					i = 15;
					break;
				case 35:
					i = 11;
					break;
				case 42:
					i = 10;
					break;
				default:
					i = -1;
			}
		} else {
			i = keyCode - 48;
		}
		synchronized (keyLock) {
			if (i != -1) {
				if (state == 1) {
					keyDownState[i] = state;
				} else {
					keyDownState[i] |= state;
				}
			}
		}
	}

	/**
	 * Only keyDownState is cleared.
	 */
	public final void onResume() {
		for (int a = 0; a < 23; a++) {
			keyDownState[a] = 0;
		}
	}

	abstract void onKeyPressed(int key);
}
