/*
 * Lays out and draws a trophy detail page on a BowlingCanvas. The constructor fills the localised
 * names through loadLabels, which also builds the icon through loadTrophyImage. paintTrophy then
 * draws the header, a framed name bar, the icon and the wrapped description for trophyIndex. The
 * icon is recoloured by swapping the PNG palette chunk of resource 26. Unlocked trophies get the
 * palette chosen by trophyImagePath, locked ones an all-black palette. The image field keeps its
 * value until loadTrophyImage runs again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a trophy's name, icon and description.
 */
public final class TrophyPanel {

    /**
     * Icon built by loadTrophyImage. paintTrophy uses it to decide whether the description is
     * pushed down below an image.
     */
    public Image image;
    /**
     * Trophy names indexed by trophy number. Entries 0–18 are filled by loadLabels, and 19–25 stay
     * null.
     */
    public char[][] labels;
    public BowlingCanvas screen;
    /**
     * Positions of the panel's side images.
     */
    public int imageY, imageLeftX, imageRightX;
    /**
     * Selects the name, palette and description. The constructor builds the icon for index 0,
     * since the field starts at zero. After changing this field, loadTrophyImage must be called
     * again for the icon to match.
     */
    public int trophyIndex;

    public TrophyPanel(BowlingCanvas screen) {
        this.screen = screen;
        // Room for 26 trophies, matching the highest case of trophyImagePath.
        labels = new char[26][];
        loadLabels();
    }

    public final void loadLabels() {
        // Trophy names
        final char[][] nameBuf = { screen.getTextEntry(332, screen.labels, 1) };
        // Wraps entry 336 at unlimited width and keeps only the first resulting line.
        labels[0] =
                TextResource.wrapText(
                        screen.getFont(),
                        screen.getTextEntry(336, screen.labels, 1), Integer.MAX_VALUE, nameBuf)[0];
        // Labels 3 to 18 are plain text entries following label k = entry 280 + k. For example,
        // label 7 is entry 287.
        labels[7] =
                screen.getTextEntry(287, screen.labels, 1);
        labels[8] =
                screen.getTextEntry(288, screen.labels, 1);
        labels[9] =
                screen.getTextEntry(289, screen.labels, 1);
        nameBuf[0] =
                screen.getTextEntry(333, screen.labels, 1);
        labels[1] =
                TextResource.wrapText(
                        screen.getFont(),
                        screen.getTextEntry(336, screen.labels, 1), Integer.MAX_VALUE, nameBuf)[0];
        nameBuf[0] =
                screen.getTextEntry(334, screen.labels, 1);
        labels[2] =
                TextResource.wrapText(
                        screen.getFont(),
                        screen.getTextEntry(336, screen.labels, 1), Integer.MAX_VALUE, nameBuf)[0];
        labels[6] =
                screen.getTextEntry(286, screen.labels, 1);
        labels[10] =
                screen.getTextEntry(290, screen.labels, 1);
        labels[11] =
                screen.getTextEntry(291, screen.labels, 1);
        labels[13] =
                screen.getTextEntry(293, screen.labels, 1);
        labels[17] =
                screen.getTextEntry(297, screen.labels, 1);
        labels[18] =
                screen.getTextEntry(298, screen.labels, 1);
        labels[12] =
                screen.getTextEntry(292, screen.labels, 1);
        labels[16] =
                screen.getTextEntry(296, screen.labels, 1);
        labels[15] =
                screen.getTextEntry(295, screen.labels, 1);
        labels[14] =
                screen.getTextEntry(294, screen.labels, 1);
        labels[3] =
                screen.getTextEntry(283, screen.labels, 1);
        labels[4] =
                screen.getTextEntry(284, screen.labels, 1);
        labels[5] =
                screen.getTextEntry(285, screen.labels, 1);

        // Runs after the labels so the icon exists before any paint.
        loadTrophyImage();

        // Clears the left command and sets the right one to cancel.
        screen.setValue(null);
        screen.extra = screen.getCancelCommand();
    }

    public static String trophyImagePath(int trophy) {
        // Gold is the default, which covers trophy 2 and any index outside 0–25.
        String path = "/trophy_gold.plte";
        switch (trophy) {
        case 0:
            path = "/trophy_bronze.plte";
            break;
        case 1:
            path = "/trophy_silver.plte";
            break;
        case 10:
        case 14:
        case 15:
        case 17:
        case 18:
            path = "/trophy_red.plte";
            break;
        case 6:
        case 7:
        case 11:
        case 16:
            path = "/trophy_orange.plte";
            break;
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 12:
        case 13:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
            path = "/trophy_green.plte";
            break;
        }
        return path;
    }

    /**
     * Loads the icon image of the current trophy; a locked trophy gets a blacked-out palette.
     */
    public void loadTrophyImage() {
        image = null;
        // The bytes of resource 26 are recoloured in place in both branches.
        byte[] data = screen.getBytes(26);
        if (screen.isUnlocked(trophyIndex)) {
            data =
                    PngChunks.replacePalette(data, ResourceLoader.readResource(trophyImagePath(trophyIndex)));
            image = Image.createImage(data, 0, data.length);
        } else {
            // 1347179589 is the PNG palette chunk type (0x504C5445)
            int first = PngChunks.findChunk(data, 8, 1347179589);
            int length = BigEndianCodec.readInt(data, first);
            // Palette data starts after the 4-byte length and 4-byte type. With a length of 48 (16
            // RGB entries), data runs from first+8 to first+56.
            int positionStart = first + 4 + 4;
            int positionEnd = positionStart + length;
            for (int i = positionStart; i < positionEnd; i++) {
                // x is the channel within an RGB triple (0, 1, 2), and the shift is 16, 8 or 0
                // bits to pick that channel of a packed colour.
                int x = (i - positionStart) % 3;
                int shift = (2 - x) << 3;
                // channel of the colour black
                int mask = 0 >> shift & 0xff;
                int red = (data[i]) & 0xff;
                // With a zero mask, every palette byte becomes 0, so every colour in the locked
                // icon turns black.
                data[i] = (byte) (((red * mask) / 0xff));
            }
            // PNG chunk CRCs cover the type and data, hence the start at first+4. The result is
            // written just after the data, at first+56 in the example. Without it, createImage
            // would get a corrupted chunk.
            int chunkCrc32 = PngChunks.crc32(data, first + 4, positionEnd);
            BigEndianCodec.writeInt(chunkCrc32, data, positionEnd);
            image = Image.createImage(data, 0, data.length);
        }
    }

    public final void paintTrophy(Graphics g) {
        // paintHeader returns the y just below the header, and all later rows are placed from it.
        int offset = screen.paintHeader(g);
        GraphicalFont font = screen.getHeaderFont();
        char[] header = screen.getTextEntry(281, screen.labels, 1);
        // Shift binds looser than minus, so y is (imageHeight - fontHeight) / 2. For an image
        // height of 40 and a font height of 12, that gives 14.
        font.drawText(g, header, 0, header.length, screen.getWidth() >> 1, screen.getImage().getHeight()
                - font.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);

        // Bar width is two less than getWidth2.
        int panelWidth = screen.getWidth2() - 2;
        char[] name = labels[trophyIndex];
        int trophyHeight;
        Graphics g2 = g;

        // Draw the panel with the trophy name
        {
            TrophyPanel p = this;

            final int panelHeight = offset + 1;
            Image b =
                    screen.getImage(27);
            Image i2 =
                    p.screen
                            .getImage(28);
            GraphicalFont f2 = p.screen.getFont();

            // The bar is two pixels taller than the taller of side image 27 and the font. For an
            // image height of 10 and a font height of 12, h is 14.
            int h = Math.max(b.getHeight(), f2.getHeight()) + 1 + 1;
            final int x = panelHeight;
            // Centres the side images vertically in the bar. In the example that is top + 1 + (14
            // - 10) / 2 = top + 3.
            p.imageY = x + 1 + (h - b.getHeight() >> 1);
            p.imageLeftX = 2;
            // Image 28 is anchored by its right edge at panelWidth, mirroring image 27 at x = 2.
            p.imageRightX = panelWidth + 1 - 1;

            g2.setColor(0x000000);
            g2.fillRect(2, panelHeight, panelWidth - 1, h);
            g2.setColor(0x59bbf2);
            g2.drawRect(1, panelHeight, panelWidth - 1, h);
            g2.drawImage(b, p.imageLeftX, p.imageY, Graphics.TOP | Graphics.LEFT);
            g2.drawImage(i2, p.imageRightX, p.imageY, Graphics.TOP | Graphics.RIGHT);

            // The name is bottom-anchored at the bar's vertical middle plus half the font height,
            // so it sits centred in the bar.
            f2.drawText(g, name, 0, name.length, 1 + (panelWidth >> 1), panelHeight + 1 + (h + f2.getHeight() >> 1), Graphics.BOTTOM | Graphics.HCENTER);
            trophyHeight = h;
        }

        // Following rows start below the name bar.
        offset += trophyHeight;
        font = screen.getFont();
        char[] d;
        {
            int i = -1;
            // Trophies 0–2 read description entries 100–102, 3–5 read 97–99, and 6–18 read
            // 103–115. Any other index leaves i at -1.
            switch (trophyIndex) {
            case 0:
                i = 100;
                break;
            case 1:
                i = 101;
                break;
            case 2:
                i = 102;
                break;
            case 3:
                i = 97;
                break;
            case 4:
                i = 98;
                break;
            case 5:
                i = 99;
                break;
            case 6:
                i = 103;
                break;
            case 7:
                i = 104;
                break;
            case 8:
                i = 105;
                break;
            case 9:
                i = 106;
                break;
            case 10:
                i = 107;
                break;
            case 11:
                i = 108;
                break;
            case 12:
                i = 109;
                break;
            case 13:
                i = 110;
                break;
            case 14:
                i = 111;
                break;
            case 15:
                i = 112;
                break;
            case 16:
                i = 113;
                break;
            case 17:
                i = 114;
                break;
            case 18:
                i = 115;
                break;
            }
            d =
                    screen
                            .getTextEntry(i, screen.getMenuItems(), 0);
        }
        // Splits the description into the lines drawn below.
        char[][] lines = screen.splitLines(d, null);
        // Without an icon, line i is drawn at offset + 1 + fontHeight × (i + 1). With an icon,
        // every line moves down by the icon height.
        if (image == null) {
            for (int i = 0; i < lines.length; i++) {
                font.drawText(g, lines[i], 0, lines[i].length, screen.getWidth() >> 1, offset + 1
                        + font.getHeight() * (i + 1), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            Image img = image;
            if (img != null) {
                // The icon's top sits one font height below the name bar.
                g.drawImage(img, screen.getWidth() >> 1, offset + 1 + font.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);
            }
            for (int i = 0; i < lines.length; i++) {
                font.drawText(g, lines[i], 0, lines[i].length, screen.getWidth() >> 1, offset + 1
                        + img.getHeight() + font.getHeight() * (i + 1), Graphics.HCENTER
                        | Graphics.TOP);
            }
        }
    }

}
