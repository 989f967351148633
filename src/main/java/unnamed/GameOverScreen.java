/*
 * Paints the result, intro and summary screens shown around the end of a game. Each routine casts
 * this to BowlingCanvas, paints the canvas header, then centres text lines and images below it.
 * paintResult reads entry replayIndex - 1 of the shared BowlingScreen vectors. paintIntro and
 * paintSummary fill the canvas label table on first use, then draw the avatar sprite from
 * gameLogic beside wrapped text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameOverScreen extends AvatarMenuScreen {
  /**
   * Title, subtitle and body texts are refilled from the label table on every paintIntro call.
   */
  char[] titleText;
  char[] subtitleText;
  char[] bodyText;
  char[][] wrappedLines;
  /**
   * Created on the first paintIntro from resource bytes 26, then reused.
   */
  Image badgeImage;

  public GameOverScreen() {
    badgeImage = null;
  }

  public final void paintResult(Graphics g) {
    // The cast throws ClassCastException unless the concrete screen is a BowlingCanvas.
    BowlingCanvas canvas = (BowlingCanvas)this;
    GraphicalFont smallFont = canvas.getHeaderFont();
    int y = canvas.measureTop(g);
    canvas.paintHeader(g);
    if (super.secondaryName != null) {
      // Shift binds looser than plus, so this is (3 + y - height) >> 1; with y 30 and font height
      // 10 the line starts at 11. Anchor 17 is HCENTER|TOP.
      smallFont.drawText(g, super.secondaryName, 0, super.secondaryName.length,
          getWidth() >> 1, 3 + (y - smallFont.getHeight()) >> 1, 17);
      // Once the secondary name has been drawn inside the header, the body starts below the header
      // image.
      y = canvas.getImage().getHeight() + 3 + 6;
    }

    GraphicalFont font = canvas.getFont();
    if (super.savedName != null) {
      font.drawText(g, super.savedName, 0, super.savedName.length, getWidth() >> 1, y, 17);
      y += font.getHeight();
    }
    
    // replayIndex counts from 1, so the current game's history text sits at index replayIndex - 1;
    // it is wrapped to the width minus a 3 px margin on each side.
    char[][] wrappedText = TextResource.wrapText(font, (char[])BowlingScreen.historyEntries.elementAt(BowlingScreen.replayIndex - 1), width - 6, null);
    int startLine = 0;
    int maxVisibleLines = 2;
    int totalLines = wrappedText.length;
    
    // At most two wrapped lines are drawn; any further lines are dropped.
    for (int visibleLines = 0; startLine < totalLines && visibleLines < maxVisibleLines; visibleLines++) {
      // This parses as (3 + width - textWidth) >> 1: width 176 and a 100 px line give x 39,
      // anchored LEFT|TOP by 20.
      int x = 3 + (width -
              font.getTextWidth(wrappedText[startLine], 0, wrappedText[startLine].length) >> 1);
      font.drawText(g, wrappedText[startLine], 0, wrappedText[startLine].length, x, y, 20);
      y += font.getHeight() + 3;
      startLine++;
    }
    
    char[] text = getTextEntry(124, getMenuItems(), 0);
    font.drawText(g, text, 0, text.length, getWidth() >> 1, y, 17);
    y += font.getHeight();
    text = (char[])BowlingScreen.scoreTexts.elementAt(BowlingScreen.replayIndex - 1);
    font.drawText(g, text, 0, text.length, getWidth() >> 1, y, 17);
    y += font.getHeight();

    if (super.pendingName != null) {
      font.drawText(g, super.pendingName, 0, super.pendingName.length, getWidth() >> 1, y, 17);
      y += font.getHeight();
    }

    // Minus binds before the shift, so the index is (replayIndex - 1) * 2, even slots only;
    // replayIndex 3 reads slot 4. Values below 19 draw the stage image, others the overlay and
    // background pair.
    if (((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex - 1 << 1)).intValue() < 19) {
      g.drawImage(super.stageImage, width >> 1, y, 17);
    } else if (((Integer)BowlingScreen.replayFrames.elementAt(BowlingScreen.replayIndex - 1 << 1)).intValue() >= 19) {
      if (super.overlayImage != null) {
        // With both images present, the overlay is anchored RIGHT|TOP 5 px left of centre and the
        // background LEFT|VCENTER 5 px right of centre at the overlay's mid height, so they sit
        // side by side.
        g.drawImage(super.overlayImage, (width >> 1) - (super.backgroundImage != null ? 5 : 0), y, (super.backgroundImage == null ? 17 : 24));
      }

      if (super.backgroundImage != null) {
        if (super.overlayImage == null) {
          g.drawImage(super.backgroundImage, width >> 1, y + 10, 17);
        } else {
          g.drawImage(super.backgroundImage, (width >> 1) + 5, y + (super.overlayImage.getHeight() >> 1), 6);
        }
      }
    }
  }

  public final void paintIntro(Graphics g) {
    int textRow = 0;
    BowlingCanvas canvas = (BowlingCanvas)this;
    int footerY = canvas.getFont().getHeight() + 4 + 3;
    if (canvas.labels == null) {
      canvas.labels = loadTexts(1);
    }

    // Difficulty 0, 1 or 2 picks label row 332, 333 or 334; any other value leaves row 0.
    switch (canvas.getDifficulty()) {
      case 0:
        textRow = 332;
        break;
      case 1:
        textRow = 333;
        break;
      case 2:
        textRow = 334;
    }
    
    titleText = getTextEntry(textRow, canvas.labels, 1);
    subtitleText = getTextEntry(341, canvas.labels, 1);
    bodyText = getTextEntry(335, canvas.labels, 1);
    
    if (badgeImage == null) {
      byte[] badgeData = canvas.getBytes(26);
      badgeImage = Image.createImage(badgeData, 0, badgeData.length);
    }
    
    GraphicalFont smallFont = canvas.getHeaderFont();
    int headerHeight = canvas.measureTop(g);
    int textHeight = smallFont.getHeight();
    canvas.paintHeader(g);
    smallFont.drawText(g, bodyText, 0, bodyText.length, width >> 1, 3 + (headerHeight - textHeight) >> 1, 17);
    
    int textY = canvas.getImage().getHeight() + 3 + 6;
    canvas.getFont().drawText(g, subtitleText, 0, subtitleText.length, width >> 1, textY, 17);
    
    Sprite avatarSprite = canvas.gameLogic.players[0];
    // The avatar is painted with its top 212 px above the footer band.
    int avatarY = height - footerY - 212;
    avatarSprite.paint(g, 7, avatarY, true);
    
    // Evaluates to (width - 7 + frameWidth) >> 1, the x centre of the text beside the avatar;
    // width 176 and frameWidth 40 give 104.
    int wrapWidth = width - 7 - (-avatarSprite.frameWidth) >> 1;
    // The text block starts two font lines above the footer; each line is bottom-anchored (33 is
    // HCENTER|BOTTOM) and the next moves one line down.
    avatarY = height - (canvas.getFont().getHeight() << 1) - footerY;
    GraphicalFont font = canvas.getFont();
    // Twice the gap from the text centre to the right edge is the wrap width: (176 - 104) * 2 =
    // 144 in the example above.
    int lineCount = width - wrapWidth << 1;
    char[] wrapText = getTextEntry(340, canvas.labels, 1);
    wrappedLines = TextResource.wrapText(font, wrapText, lineCount, new char[][]{titleText});
    
    for (int lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) {
      canvas.getFont().drawText(g, wrappedLines[lineIndex], 0, wrappedLines[lineIndex].length, wrapWidth, avatarY, 33);
      avatarY += canvas.getFont().getHeight();
    }
    
    if (avatarView != null) {
      // Avatar views are painted with their y offset by the screen height plus one font line, or
      // by the screen height for each entry of the shared views array.
      avatarView.paint(g, 0, height + canvas.getFont().getHeight());
    }
    
    Animation[] avatarViews = BowlingCanvas.instance.avatarViews;
    if (avatarViews != null) {
      for (int i = 0; i < avatarViews.length; i++) {
        if (avatarViews[i] != null) {
          avatarViews[i].paint(g, avatarViews[i].getX(), height + avatarViews[i].getY());
        }
      }
    }
  }

  public final void paintSummary(Graphics g) {
    BowlingCanvas canvas = (BowlingCanvas)this;
    if (canvas.labels == null) {
      canvas.labels = loadTexts(1);
    }

    char[] menuText;

    // Two-player mode titles the screen from label row 335; otherwise menu entry 4 is used.
    if (BowlingScreen.twoPlayerMode) {
      menuText = getTextEntry(335, canvas.labels, 1);
    } else {
      menuText = getTextEntry(4, getMenuItems(), 0);
    }

    // This local titleText hides the field of the same name.
    char[] titleText = menuText;
    menuText = getTextEntry(342, canvas.labels, 1);
    GraphicalFont smallFont = canvas.getHeaderFont();
    int headerHeight = canvas.measureTop(g);
    canvas.paintHeader(g);
    smallFont.drawText(g, titleText, 0, titleText.length, width >> 1, 3 + (headerHeight - smallFont.getHeight() >> 1), 17);
    Sprite sprite = canvas.gameLogic.players[0];
    // The sprite's label is turned off before it is painted here.
    sprite.showLabel = false;
    // The text column starts after the avatar column (7 px plus the sprite width) and leaves a 6
    // px margin on the right.
    int avatarWidth = 7 + sprite.frameWidth;
    int wrapWidth = width - 6 - avatarWidth;
    char[][] lines = TextResource.wrapText(canvas.getFont(), menuText, wrapWidth, null);
    GraphicalFont font = canvas.getFont();
    int textHeight = font.getHeight();
    int lineX = avatarWidth;
    headerHeight = canvas.getImage().getHeight() + textHeight;
    int lineWidth = wrapWidth;
    int y = this.getPosition();
    int centered = this.getDuration();
    // Text is centred only when the avatar column is zero wide.
    boolean centerText = (lineX == 0);
    DialogScreen.drawLines(g, font, lines, lineX, headerHeight, lineWidth, y, centered, centerText);
    
    // The sprite is drawn 212 px above a footer one font line plus 10 px high.
    int spriteY = getHeight() - (canvas.getFont().getHeight() + 4 + 6) - 212;
    // Subtracting offsetX puts the sprite's visible frame at x 6.
    int spriteX = 6 - sprite.offsetX;
    sprite.paint(g, spriteX, spriteY, true);
    
    if (avatarView != null) {
      avatarView.paint(g, 0, getHeight());
    }
  }
}
