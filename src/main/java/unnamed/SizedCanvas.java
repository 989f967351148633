/*
 * Captures the canvas size once, at construction, in final fields, and ignores later size-change
 * notifications.
 */
package unnamed;

public abstract class SizedCanvas extends AbstractMenuScreen {

	public final int width = getWidth();
	public final int height = getHeight();

	public final void sizeChanged(int widthValue, int heightValue) {
	}

}
