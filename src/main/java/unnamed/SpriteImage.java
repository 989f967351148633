package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a sprite backed by an optional image.
 */
public final class SpriteImage {
    /**
     * This may be null. The size getters then report 0 and drawRegion draws nothing.
     */
    public Image image;

    public SpriteImage(String resource) {
        this(ResourceLoader.loadImage(resource));
    }

    /**
     * Creates new sprite
     */
    public SpriteImage(Image image) {
        this.image = image;
    }

    /**
     * Returns the width of the sprite image.
     *
     * @return
     */
    public final int getWidth() {
        if (image != null) {
            return image.getWidth();
        }
        return 0;
    }

    /**
     * Returns the height of the sprite image.
     *
     * @return
     */
    public final int getHeight() {
        if (image != null) {
            return image.getHeight();
        }
        return 0;
    }

    /**
     * rot is passed straight through as the drawRegion transform, and the destination is anchored
     * top-left.
     */
    public final void drawRegion(Graphics g, int x1, int y1, int width, int height, int rot, int destX,
                                 int destY) {
        if (image != null) {
            g.drawRegion(image, x1, y1, width, height, rot, destX, destY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
