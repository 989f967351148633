/*
 * Holds a value and keeps the last non-null value it replaced.
 */
package unnamed;

public abstract class ObservedValue extends MidletLauncher {
	Object previousValue;
	public Object value;
	public Object extra;

	public final void setValue(Object newValue) {
		if (value != null) {
			previousValue = value;
		}
		value = newValue;
	}
}
