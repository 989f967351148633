/*
 * An MIDP canvas base class that switches full-screen mode on at construction.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class FullScreenCanvas extends Canvas {

	protected FullScreenCanvas() {
		setFullScreenMode(true);
	}

}
