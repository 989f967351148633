/*
 * Drives the end-of-game trophy screen. handleAction loads assets: command 13 builds the avatar
 * animation, the recoloured firework frames and three staggered sprites, and command 5 loads texts
 * and game resources. A single display state is set by enterState, then painted by paintState and
 * read by handleKeyInput. The state field is shared by those three methods, and paintState and
 * handleKeyInput do nothing until enterState has set it to 1. Subclasses supply the fonts, the
 * random source, the background, the text drawing and the handler for keys the screen does not
 * consume. Because the code casts itself to BowlingCanvas and TextLoader, a concrete subclass must
 * be both, or the casts throw ClassCastException.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Trophy win screen.
 */
public abstract class AbstractTrophyScreen extends GameOverScreen {
    /**
     * Current state.
     */
    private int state;

    /**
     * Performs the loading work tied to a command; commands other than 13 and 5 fall through the
     * switch and do nothing.
     */
    protected final boolean handleAction(int command) {
        switch (command) {
        case 13: {
            AvatarMenuScreen screen = this;
            // Difficulty 1 picks the silver palette, 2 the gold one, and any other value keeps
            // bronze.
            int index = BowlingCanvas.instance.getDifficulty();
            String p = "/trophy_bronze.plte";
            switch (index) {
            case 1:
                p = "/trophy_silver.plte";
                break;
            case 2:
                p = "/trophy_gold.plte";
                break;
            }
            // Only when the round count equals the current turn index is the trophy avatar
            // (animation 180) built with a difficulty-coloured trophy. Otherwise one of two other
            // animations is chosen at random.
            if (BowlingCanvas.getRoundCount() == BowlingScreen.playerTurnIndex) {
                screen.avatar = AnimationCache.createAnimation(180);
                // Resource 26 is the same trophy PNG that TrophyPanel recolours, so both screens
                // share one base icon.
                byte bytes[] = ((BowlingCanvas) this).getBytes(26);
                byte palette[] = ResourceLoader.readResource(p);
                bytes = PngChunks.replacePalette(bytes, palette);
                Image img;
                img = Image.createImage(bytes, 0, bytes.length);
                TileMap table = screen.avatar;
                // The recoloured image replaces the image of sprite 10 in the third value table of
                // the animation. This only works if that slot holds a SpriteImage array with at
                // least 11 entries.
                SpriteImage b[] = (SpriteImage[]) table.values[2];
                b[10].image = img;
                screen.avatarView = new Animation(screen.avatar, 0, true);
            } else {
                // nextInt() may be negative, so % 2 yields -1, 0 or 1. Math.abs folds this to 0 or
                // 1, selecting animation 178 or 179.
                screen.avatar = AnimationCache.createAnimation(178 + Math.abs((getRandom().nextInt() % 2)));
                screen.avatarView = new Animation(screen.avatar, 0, 0, 0, 0, 0, true);
            }

            // colorized fireworks: replace the palette of each frame and store the images in the cache
            {
                // Each of six frames gets four colourings, stored under fixed ids. Red is 134–139,
                // green 146–151, purple 152–157 and yellow 158–163, in frame order. For example,
                // firework0004 in purple is stored as 155.
                AnimationCache cache = BowlingCanvas.instance.resources;
                byte[] data = PngChunks.replacePalette(ResourceLoader.readResource("/winGame01.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(134, Image.createImage(data, 0, data.length));
                // Green, purple and yellow are applied to the previous colouring's bytes, not to
                // the freshly read PNG. The red step is the only one that starts from the file.
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(146, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(152, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(158, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(ResourceLoader.readResource("/firework0002.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(135, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(147, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(153, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(159, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(ResourceLoader.readResource("/firework0003.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(136, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(148, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(154, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(160, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(ResourceLoader.readResource("/firework0004.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(137, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(149, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(155, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(161, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(ResourceLoader.readResource("/firework0005.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(138, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(150, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(156, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(162, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(ResourceLoader.readResource("/firework0006.png"),
                        ResourceLoader.readResource("/fireworkRed.plte"));
                cache.putImage(139, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkGreen.plte"));
                cache.putImage(151, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkPurple.plte"));
                cache.putImage(157, Image.createImage(data, 0, data.length));
                data = PngChunks.replacePalette(data, ResourceLoader.readResource("/fireworkYellow.plte"));
                cache.putImage(163, Image.createImage(data, 0, data.length));
                // The tile map describing the six-frame animation is stored under id 133, directly
                // below the recoloured frame ids.
                cache.cache.put(new Integer(133), TileMap.load(
                        "/winGame01.uspac",
                        "/winGame01.png," + "/firework0002.png," + "/firework0003.png,"
                                + "/firework0004.png," + "/firework0005.png,"
                                + "/firework0006.png", null));
            }
            // three animations, started 200 apart
            screen.avatarViews = new Animation[] { BowlingCanvas.instance.createRandomSprite(),
                    BowlingCanvas.instance.createRandomSprite(), BowlingCanvas.instance.createRandomSprite() };
            for (int i = 0; i < screen.avatarViews.length; i++) {
                // The three random sprites start 200 time units apart: offsets 0, 200 and 400.
                screen.avatarViews[i].setTimeOffset(i * 200);
            }
            break;
        }
        case 5:

            // Text group 2 is loaded before the game resources.
            TextLoader loader = (TextLoader) this;
            loader.loadTexts(2);
            BowlingCanvas.instance.loadGameResources();
            break;
        }
        // Always reports the command as handled, whatever its value.
        return true;
    }

    /**
     * Font for the header line.
     */
    protected abstract GraphicalFont getHeaderFont();

    /**
     * Source of the random choice between animations 178 and 179.
     */
    protected abstract Random getRandom();

    /**
     * Drawn first on each paint in state 1, before any text.
     */
    protected abstract void paintBackground(Graphics g);

    /**
     * Body text font.
     */
    protected abstract GraphicalFont getFont();

    protected final void enterState() {
        // Sets state to 1 and runs its setup in the same step, so the later switches see state 1.
        switch ((state = 1)) {
        case 1:

            // The left label is the select command only while input is pending, otherwise null.
            // The right label, extra, always gets the menu command.
            this.setValue(BowlingCanvas.inputPending ? this
                    .getSelectCommand() : null);
            this.extra = this.getMenuCommand();
            break;
        }
    }

    protected final void paintState(Graphics g) {
        switch (state) {
        case 1:

            paintBackground(g);
            // Reads the current value as the left label only while input is pending, then stores
            // that back into value. If it was null, value falls back to previousValue for later
            // frames. This frame still draws with the null label.
            char label1[] = BowlingCanvas.inputPending ? (char[]) this.value
                    : null;
            this.setValue(label1);
            if (label1 == null && BowlingCanvas.inputPending)
                this.setValue(BowlingCanvas.instance.previousValue);
            char label2[] = (char[]) this.extra;
            // drawText may receive null for the left label when no input is pending.
            drawText(g, label1, label2);
            break;
        }
    }

    protected final void handleKeyInput(int keycode) {
        BowlingCanvas canvas;
        switch (state) {
        case 1:

            canvas = (BowlingCanvas) this;
            // In state 1, key 22 switches to screen 7. Key 21 is forwarded to keyPressed as key
            // code -5. Key 0 only sets pauseRequested while gameLogic.state is 7 or 8, and is
            // otherwise dropped. Any other key goes to handleUnhandledKey.
            if (this.isPressed(22))
                this.showScreen(7);
            else if (this.isPressed(21)) {
                // The code is stored in gameLogic before the call, so keyPressed sees the same
                // value in both places.
                canvas.gameLogic.keyCode = -5;
                canvas.keyPressed(canvas.gameLogic.keyCode);
            } else if (this.isPressed(0)) {
                if (canvas.gameLogic.state == 8
                        || canvas.gameLogic.state == 7) {
                    canvas.gameLogic.pauseRequested = true;
                    return;
                }
            } else
                handleUnhandledKey(keycode);
            return;
        }
        return;
    }

    /**
     * Draws the two command labels; either may be null.
     */
    protected abstract void drawText(Graphics graphics, char[] left, char[] right);

    /**
     * Receives keys that state 1 does not map to an action.
     */
    protected abstract void handleUnhandledKey(int i);
}
