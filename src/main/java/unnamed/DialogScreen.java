/*
 * Lays out and paints a dialog-style screen whose mode comes from table.getCount(), with the
 * transition argument picking sub-variants. layoutItems computes anchorY, the lower edge of the
 * content area, and fills one eight-slot block of the inherited frames array with row metrics.
 * render then reads anchorY and those slots to place header text, wrapped pages, a scrolling list,
 * title and hint labels, and for some transitions a bowling score card and player sprites.
 * layoutItems must run before render for the same table, or render works from stale anchorY and
 * frame slots. paintHeader draws the framed background from the subclass's measureTop, and
 * drawLines is the line painter the other methods share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Subclasses supply measureTop and getBackground; several render branches cast this to
 * BowlingCanvas, so those transitions work only on a BowlingCanvas instance.
 */
public abstract class DialogScreen
extends MenuScreen {
    /**
     * Bottom boundary of the list area. It is set only for codes -10, -3, -9, -8, -5, -4 and -2;
     * other codes keep the previous value.
     */
    private int anchorY;
    /**
     * Shared across instances: picks the score card and player for the score-card view and the
     * name panel unless transition 57 or 58 overrides the card.
     */
    public static int activeIndex = 0;

    public final void layoutItems(AttributeTable table, int transition) {
        // Footer height, one font height plus 4 (font 12 gives 16), kept clear at the screen
        // bottom.
        int width = this.getFont().getHeight() + 4;
        switch (table.getCount()) {
            case -10: 
            case -3: {
                // Example: height 320, footer 16, image 40 gives anchorY 264.
                int y = this.height - width - this.getImage().getHeight();
                this.anchorY = y;
                break;
            }
            case -9: 
            case -8: {
                int menuHeight = 0;
                // Extra room is reserved for rankHintLines only when the community flag is on and
                // the code is -9, one font height plus 3 per line; code -8 never reserves it.
                if (this.isCommunityEnabled() && table.getCount() == -9) {
                    menuHeight = this.rankHintLines.length * (this.getFont().getHeight() + 3);
                }
                int y = this.height - width - this.getImage().getHeight() - menuHeight;
                this.anchorY = y;
                break;
            }
            case -5: 
            case -4: 
            case -2: {
                int y = this.height - this.getImage().getHeight() - width;
                this.anchorY = y;
                break;
            }
            default: {
                break;
            }
        }
        // decrementFrame runs before the new block is chosen below, except for transitions -1, -2,
        // -4 and -5.
        if (transition != -1 && transition != -2 && transition != -4 && transition != -5) {
            this.decrementFrame();
        }
        // Row metrics are stored for every code except -1, -2, -4 and -5, including codes that
        // left anchorY unchanged above.
        if (table.getCount() != -1 && table.getCount() != -2 && table.getCount() != -4 && table.getCount() != -5) {
            int y = 2 * this.getFont().getHeight();
            // Visible list height is anchorY less two font heights, the same value render uses for
            // its list.
            int height = this.anchorY - y;
            int total = table.countAllChars();
            int rowHeight = this.getFont().getHeight() + 3;
            // each animation state occupies eight slots of the frames table
            int base = (this.frameIndex = Math.min(this.frameIndex + 1, 4)) << 3;
            // Slot 1 holds the rows that fit and slot 2 the rows left over. Example: height 200,
            // row 15, total 20 gives 13 and 7; fewer entries than rows makes slot 2 negative.
            if (rowHeight != 0) {
                short rows = (short)(height / rowHeight);
                this.frames[base + 1] = rows;
                this.frames[base + 2] = (short)(total - rows);
            } else {
                this.frames[base + 2] = 0;
                this.frames[base + 1] = 0;
            }
            this.frames[base + 3] = (short)rowHeight;
            this.frames[base + 4] = (short)total;
            // Slots 0, 5, 6 and 7 are zeroed; render multiplies slot 0 by slot 3 as the scroll
            // offset, so a fresh layout starts unscrolled.
            this.frames[base] = 0;
            this.frames[base + 5] = 0;
            this.frames[base + 7] = 0;
            this.frames[base + 6] = 0;
        }
    }

    public final void render(Graphics graphics, AttributeTable table, int transition) {
        // Full-screen clip first, because earlier paints or the list branch below may have
        // narrowed it.
        graphics.setClip(0, 0, this.width, this.height);
        switch (table.getCount()) {
            case -10: 
            case -3: {
                int upperY = this.paintHeader(graphics);
                if (table.getText() != null) {
                    // Height of the header block, n lines of header font plus 3 each, plus 3. Each
                    // line is offset by (2i+1-n)(h+3)/2 from the block's middle: with n 2 and h 10
                    // the block is 29, the middle 12, and lines land at 6 and 18.
                    int y = table.getText().length * (this.getHeaderFont().getHeight() + 3) + 3;
                    graphics.setColor(0xFFFFFF);
                    upperY += 3;
                    for (int y0 = 0; y0 < table.getText().length; ++y0) {
                        this.getHeaderFont().drawText(graphics, table.getText()[y0], 0, table.getText()[y0].length, this.width / 2, 3 + (y - this.getHeaderFont().getHeight() >> 1) + (2 * y0 + 1 - table.getText().length) * (this.getHeaderFont().getHeight() + 3) / 2, 17);
                    }
                }
                int y;
                // Body height is capped at getDuration lines, each font height plus 3, less the
                // trailing gap; duration 5 with font 12 gives 72.
                if (table.getPages()[0].length > this.getDuration()) {
                    y = this.getDuration() * (this.getFont().getHeight() + 3) - 3;
                } else {
                    y = table.getPages()[0].length * (this.getFont().getHeight() + 3) - 3;
                }
                int lines;
                // Most transitions centre the body in the space above anchorY; 52, 53, 57 and 58
                // start it directly under the header.
                if (transition != 53 && transition != 52 && transition != 57 && transition != 58) {
                    lines = (this.anchorY - y) / 2;
                } else {
                    lines = upperY;
                }
                // Every transition except 53 shifts the body down by the image height.
                if (transition != 53) {
                    DialogScreen.drawLines(graphics, this.getFont(), table.getPages()[0], 3, lines + this.getImage().getHeight(), this.width - 6, this.getPosition(), this.getDuration(), true);
                } else {
                    DialogScreen.drawLines(graphics, this.getFont(), table.getPages()[0], 3, lines, this.width - 6, this.getPosition(), this.getDuration(), true);
                }
                // Subtracting the title width from the screen width right-aligns the title; it is
                // hidden once isStopped is true, and the hint once isAtEnd is true.
                int titleWidth = this.getFont().getTextWidth(this.getTitleText(), 0, this.getTitleText().length);
                int titleX = this.width - titleWidth;
                int titleY = this.getImage().getHeight() + 3;
                int lowerY = upperY + this.anchorY - this.getFont().getHeight();
                if (!this.isStopped()) {
                    this.getFont().drawText(graphics, this.getTitleText(), 0, this.getTitleText().length, titleX, titleY, 20);
                }
                if (!this.isAtEnd()) {
                    this.getFont().drawText(graphics, this.getHintText(), 0, this.getHintText().length, this.width - this.getFont().getTextWidth(this.getHintText(), 0, this.getHintText().length), lowerY, 36);
                }
                // Transitions 55 and 56 draw the first player's sprite 212 above the footer, then
                // wrap text entry 137 (139 when playerTurnIndex is 5) into the width right of the
                // sprite.
                if (transition == 55 || transition == 56) {
                    int index = BowlingScreen.playerTurnIndex;
                    BowlingCanvas inner = (BowlingCanvas)this;
                    Sprite sprite = inner.gameLogic.players[0];
                    int footer = this.getFont().getHeight() + 4 + 3;
                    sprite.paint(graphics, 7, this.height - footer - 212, true);
                    int x = 7 + sprite.frameWidth;
                    int x0 = index != 5 ? 137 : 139;
                    int textWidth = this.width - 6 - x;
                    char[][] text = TextResource.wrapText(this.getFont(), this.getTextEntry(x0, this.getMenuItems(), 0), textWidth, null);
                    DialogScreen.drawLines(graphics, this.getFont(), text, x, inner.getImage().getHeight() + this.getFont().getHeight(), textWidth, this.getPosition(), this.getDuration(), x == 0);
                    Animation per;
                    // The screen's own avatar view and each non-null shared avatar view are
                    // painted shifted down by the canvas height.
                    if ((per = this.avatarView) != null) {
                        per.paint(graphics, 0, inner.getHeight());
                    }
                    Animation[] per2;
                    if ((per2 = BowlingCanvas.instance.avatarViews) != null) {
                        for (int per3 = 0; per3 < per2.length; ++per3) {
                            Animation per4;
                            if ((per4 = per2[per3]) != null) {
                                per4.paint(graphics, per4.getX(), inner.getHeight() + per4.getY());
                            }
                        }
                    }
                }
                // Transition 53 draws the second player's sprite centred without its label; 52, 57
                // and 58 fall into the score-card view.
                if (transition != 52 && transition != 57 && transition != 58) {
                    if (transition == 53) {
                        Sprite sprite = ((BowlingCanvas)this).gameLogic.players[1];
                        sprite.showLabel = false;
                        int footer = this.getFont().getHeight() + 4 + 3;
                        sprite.paint(graphics, this.width - sprite.frameWidth >> 1, this.height - footer - 212, false);
                    }
                } else {
                    int top = lines;
                    Image bkg = ResourceLoader.loadImage("/scrdark.png");
                    BowlingScreen bowlingScreen = ((BowlingCanvas)this).gameLogic;
                    // Starts three cell widths wide centred: width 240 and cell 50 give 120 - 75 =
                    // 45, then 55 more for the first cell.
                    int x = (this.width >> 1) - (bkg.getWidth() >> 1) * 3;
                    BowlingScorer scoreCard = bowlingScreen.scoreCards[DialogScreen.activeIndex];
                    int offset = bowlingScreen.players[DialogScreen.activeIndex].kind;
                    // 57 and 58 fix card and portrait to player 0 or 1; otherwise the card follows
                    // activeIndex and the portrait index comes from that player's kind.
                    if (transition == 57 || transition == 58) {
                        offset = transition == 57 ? 0 : 1;
                        scoreCard = transition == 57 ? bowlingScreen.scoreCards[0] : bowlingScreen.scoreCards[1];
                    }
                    BowlingCanvas inner = (BowlingCanvas)this;
                    GraphicalFont scoreFont = inner.getFontSecondary();
                    Image cell = ResourceLoader.loadImage("/scrdark.png");
                    String marks = scoreCard.scoreText;
                    // Without scoreText the roll marks are skipped, but frame numbers and frame
                    // scores are still drawn.
                    char[] markChars = marks != null ? marks.toCharArray() : null;
                    // markIndex starts at -1 and grows by 2 per frame before its pre-increments,
                    // so frame f reads characters 4f+2 and 4f+3, and the tenth frame reads 37, 38
                    // and 39; scoreText must hold at least 40 characters.
                    int markIndex = -1;
                    int rowStartX = x;
                    x += 55;
                    top += 5;
                    // ten frames laid out three per row, the tenth frame has three roll boxes
                    for (int frame = 0; frame < 10; ++frame) {
                        markIndex += 2;
                        if (frame == 9) {
                            graphics.drawImage(ResourceLoader.loadImage("/scr10d.png"), x, top, 20);
                            char[] number = Integer.toString(frame + 1).toCharArray();
                            scoreFont.drawText(graphics, number, 0, number.length, x + 27, top + 15, 33);
                            if (markChars != null) {
                                scoreFont.drawText(graphics, markChars, markIndex, 1, x + 13, top + 29, 40);
                                ++markIndex;
                                scoreFont.drawText(graphics, markChars, markIndex, 1, x + 30, top + 29, 40);
                                ++markIndex;
                                scoreFont.drawText(graphics, markChars, markIndex, 1, x + 46, top + 29, 40);
                            }
                        } else {
                            graphics.drawImage(cell, x, top, 20);
                            // Only the first digit of the frame number is drawn, which covers
                            // frames 1 to 9.
                            scoreFont.drawText(graphics, Integer.toString(frame + 1).toCharArray(), 0, 1, x + (cell.getWidth() >> 1), top + 15, 33);
                            if (markChars != null) {
                                ++markIndex;
                                scoreFont.drawText(graphics, markChars, markIndex, 1, x + 13, top + 29, 40);
                                ++markIndex;
                                scoreFont.drawText(graphics, markChars, markIndex, 1, x + 30, top + 29, 40);
                            }
                        }
                        int frameScore;
                        // A frame score of -1 leaves the score box empty; the tenth frame's score
                        // sits further right to match its wider image.
                        if ((frameScore = scoreCard.frameScores[frame]) != -1) {
                            char[] digits = Integer.toString(frameScore).toCharArray();
                            scoreFont.drawText(graphics, digits, 0, digits.length, x + (frame == 9 ? 37 : 28), top + 41, 40);
                        }
                        // After frames 3, 6 and 9 the row restarts at the left column one cell
                        // height plus 5 lower, so frame 10 begins a fourth row.
                        if ((frame + 1) % 3 == 0 && frame != 0) {
                            x = rowStartX + 55;
                            top += cell.getHeight() + 5;
                        } else {
                            x += cell.getWidth() + 3;
                        }
                    }
                    // The totals box sits 15 pixels past the tenth frame's cell plus gap.
                    x += 15;
                    graphics.drawImage(ResourceLoader.loadImage("/scrttl.png"), x, top, 20);
                    int totalY = top + 5;
                    char[] label = inner.getTextEntry(8, inner.getMenuItems(), 0);
                    scoreFont.drawText(graphics, label, 0, label.length, x + 26, totalY, 17);
                    // A total of zero or below is shown as 0.
                    char[] total = scoreCard.getMaxFrameScore() > 0 ? Integer.toString(scoreCard.getMaxFrameScore()).toCharArray() : Integer.toString(0).toCharArray();
                    scoreFont.drawText(graphics, total, 0, total.length, x + 26, totalY + scoreFont.getHeight(), 17);
                    graphics.setColor(5544899);
                    // Name panel is 101 by 60 at x 7; text is drawn at x 57, the panel's
                    // horizontal middle.
                    graphics.fillRect(7, 220, 101, 60);
                    graphics.setColor(0xFFFFFF);
                    String name = inner.gameLogic.players[DialogScreen.activeIndex].label;
                    // Names wider than the panel in the primary font switch to the secondary font.
                    GraphicalFont nameFont = 101 < inner.getFont().getTextWidth(name.toCharArray(), 0, name.length()) ? inner.getFontSecondary() : inner.getFont();
                    if (inner.gameLogic.players[DialogScreen.activeIndex].kind == 1) {
                        int space;
                        // Kind 1 players split at the first space onto two lines; the second part
                        // keeps its leading space.
                        char[] first = (space = name.indexOf(32)) == -1 ? name.toCharArray() : name.substring(0, space).toCharArray();
                        char[] rest = space == -1 ? null : name.substring(space).toCharArray();
                        nameFont.drawText(graphics, first, 0, first.length, 57, 220, 17);
                        if (rest != null) {
                            nameFont.drawText(graphics, rest, 0, rest.length, 57, 220 + this.getFont().getHeight(), 17);
                        }
                    } else {
                        char[] chars = name.toCharArray();
                        // Other names still too wide are cut to six characters plus an ellipsis.
                        if (101 < nameFont.getTextWidth(chars, 0, name.length())) {
                            chars = name.substring(0, 6).concat("...").toCharArray();
                        }
                        if (chars == null) {
                            chars = inner.getPlayerName().toCharArray();
                        }
                        nameFont.drawText(graphics, chars, 0, chars.length, 57, 220, 17);
                    }
                    // With several players, text entry 7 sits at the panel bottom, and images 130
                    // and 131 are vertically centred at its left and right edges (x 7 and 108).
                    if (BowlingScreen.playerCount > 1) {
                        char[] switchText = inner.getTextEntry(7, inner.getMenuItems(), 0);
                        int lineHeight = nameFont.getHeight() - 1;
                        nameFont.drawText(graphics, switchText, 0, switchText.length, 57, 220 + (60 - lineHeight), 17);
                        graphics.drawImage(inner.getImage(130), 7, 280 - (lineHeight >> 1), 6);
                        graphics.drawImage(inner.getImage(131), 108, 280 - (lineHeight >> 1), 10);
                    }
                    graphics.setColor(5544899);
                    // Three stacked fills leave one-pixel borders around the 100 by 125 portrait
                    // box, and the clip keeps the sprite inside it.
                    graphics.fillRect(6, 76, 102, 127);
                    graphics.setColor(5880818);
                    graphics.fillRect(5, 75, 104, 129);
                    graphics.setColor(4158610);
                    graphics.fillRect(7, 77, 100, 125);
                    graphics.setClip(7, 77, 100, 125);
                    Sprite portrait = inner.gameLogic.players[offset];
                    portrait.showLabel = false;
                    portrait.paint(graphics, 7, 14, true);
                }
                // The stored value is drawn only while input is pending; the extra text is always
                // passed.
                char[] text = BowlingCanvas.inputPending ? (char[])this.value : null;
                this.drawText(graphics, text, (char[])this.extra);
                return;
            }
            case -9: 
            case -8: 
            case -5: 
            case -4: 
            case -2: {
                int upperY = this.paintHeader(graphics);
                Image bkg;
                int lowerY;
                // Header block height is the image height, or the header font height when there is
                // no image.
                if ((bkg = this.getImage()) != null) {
                    lowerY = bkg.getHeight();
                } else {
                    lowerY = this.getHeaderFont().getHeight();
                }
                if (table.getText() != null) {
                    for (int y = 0; y < table.getText().length; ++y) {
                        this.getHeaderFont().drawText(graphics, table.getText()[y], 0, table.getText()[y].length, this.width / 2, 3 + (lowerY - this.getHeaderFont().getHeight() >> 1) + (2 * y + 1 - table.getText().length) * (this.getHeaderFont().getHeight() + 3) / 2, 17 | 256);
                    }
                }
                if (table.getPages() != null) {
                    GraphicalFont font = this.getFont();
                    int width = this.width;
                    // top starts one font height below the header; listH is how many rows of font
                    // height plus 3 fit, and the clip covers exactly those rows.
                    int height = this.anchorY - 2 * font.getHeight();
                    int top = upperY + font.getHeight();
                    boolean showTitle = false;
                    boolean showHint = false;
                    int listH = height / (font.getHeight() + 3);
                    int range = table.countAllChars();
                    graphics.clipRect(0, top, width, listH * (font.getHeight() + 3) - 3);
                    // Codes -5, -4 and -2 scroll from the selected index kept in slot 7 of the
                    // first values entry, and only when there are more entries than rows.
                    if (table.getCount() != -8 && table.getCount() != -9) {
                        if (range > listH) {
                            int selIndexRel = ((int[])table.values[0])[7];
                            int selIndexY = (font.getHeight() + 3) * selIndexRel;
                            showHint = true;
                            showTitle = true;
                            // scroll so the selected entry stays near the middle of the list
                            if (selIndexY > height / 2) {
                                // Example: row 15, listH 10, range 30, selection 12 with
                                // single-line pages gives 7 × 15 = 105, below the cap (30 - 10) ×
                                // 15 = 300, so the list shifts up 105.
                                selIndexRel -= listH / 2;
                                int halfDiff = (table.getPages()[table.getIndex()].length - 1) * (font.getHeight() + 3) / 2;
                                selIndexY = (font.getHeight() + 3) * selIndexRel + halfDiff;
                                halfDiff = (range - listH) * (font.getHeight() + 3);
                                if (selIndexY < halfDiff) {
                                    top -= selIndexY;
                                } else {
                                    top -= halfDiff;
                                }
                            }
                        }
                    } else {
                        // Codes -8 and -9 scroll by the rows stored by layoutItems in slot 0 times
                        // the row height in slot 3.
                        int base = this.frameIndex << 3;
                        top -= this.frames[base] * this.frames[base + 3];
                        if (!this.isStopped()) {
                            showTitle = true;
                        }
                        if (!this.isAtEnd()) {
                            showHint = true;
                        }
                    }
                    for (int row = 0; row < table.getPages().length; ++row) {
                        // Only code -2 highlights, and only the entry at table.getIndex(); the
                        // highlight is one font-height bar per line.
                        boolean hasSelection = table.getIndex() == row && table.getCount() == -2;
                        if (table.getCount() == -8 || table.getCount() == -9) {
                            hasSelection = row == -1;
                        }
                        int colWidth = 0;
                        for (int w = 0; w < table.getPages()[row].length; ++w) {
                            colWidth = Math.max(colWidth, font.getTextWidth(table.getPages()[row][w], 0, table.getPages()[row][w].length));
                        }
                        if (hasSelection) {
                            int x = font.getHeight();
                            int selY = top;
                            graphics.setColor(5880818);
                            for (int w = 0; w < table.getPages()[row].length; ++w) {
                                graphics.fillRect(3, selY, this.width - 6, x);
                                selY += font.getHeight();
                            }
                        }
                        graphics.setColor(hasSelection ? 0x000000 : 0xFFFFFF);
                        int sel_y = top;
                        for (int rowOffset = 0; rowOffset < table.getPages()[row].length; ++rowOffset) {
                            font.drawText(graphics, table.getPages()[row][rowOffset], 0, table.getPages()[row][rowOffset].length, this.width / 2, sel_y, 17);
                            sel_y += font.getHeight();
                        }
                        // Lines within an entry are a font height apart, but each entry advances
                        // its line count times font height plus 3.
                        top += table.getPages()[row].length * (font.getHeight() + 3);
                    }
                    // The clip is widened again so the title and hint can draw outside the list
                    // area.
                    graphics.setClip(0, 0, this.width, this.height);
                    graphics.setColor(0);
                    if (showTitle) {
                        int titleX = width - font.getTextWidth(this.getTitleText(), 0, this.getTitleText().length);
                        font.drawText(graphics, this.getTitleText(), 0, this.getTitleText().length, titleX, upperY, 20);
                    }
                    if (showHint) {
                        int hintX = width - font.getTextWidth(this.getHintText(), 0, this.getHintText().length);
                        int hintY = upperY + this.anchorY - font.getHeight();
                        font.drawText(graphics, this.getHintText(), 0, this.getHintText().length, hintX, hintY, 36);
                    }
                    // upperY becomes the y after the last entry, so the rank hint lines for -9
                    // start anchorY below it.
                    upperY = top;
                }
                if (table.getCount() == -9) {
                    int y = upperY + this.anchorY;
                    for (int i = 0; i < this.rankHintLines.length; ++i) {
                        this.getFont().drawText(graphics, this.rankHintLines[i], 0, this.rankHintLines[i].length, this.width / 2, y, 17 | 256);
                        y += this.getFont().getHeight() + 3;
                    }
                }
                break;
            }
            case -7: {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(0, 0, this.width, this.height);
                if (this.hintEnabled) {
                    // Page 0 lines are bottom-aligned in whole font heights and drawn over a white
                    // fill only when hints are enabled.
                    int bigHintY = this.height - this.getFont().getHeight() * table.getPages()[0].length;
                    DialogScreen.drawLines(graphics, this.getFont(), table.getPages()[0], 0, bigHintY, this.width, this.getPosition(), this.getDuration(), true);
                }
                char[] text = BowlingCanvas.inputPending ? (char[])this.value : null;
                this.drawText(graphics, text, (char[])this.extra);
                return;
            }
            case -6: {
                // The background is centred by offsetting half its size from the screen middle.
                Image bkg = this.getBackground();
                if (bkg != null) {
                    graphics.drawImage(bkg, this.width / 2 - bkg.getWidth() / 2, this.height / 2 - bkg.getHeight() / 2, 20);
                }
                if (this.hintEnabled) {
                    char[][] wrappedPages = table.getPages()[0];
                    int bigHintY = this.height - this.getFont().getHeight() * wrappedPages.length;
                    DialogScreen.drawLines(graphics, this.getFont(), wrappedPages, 0, bigHintY, this.width, this.getPosition(), this.getDuration(), true);
                }
                char[] text = BowlingCanvas.inputPending ? (char[])this.value : null;
                this.drawText(graphics, text, (char[])this.extra);
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns the y where paintHeader starts its outer band.
     */
    public abstract int measureTop(Graphics graphics);

    /**
     * Example: measureTop 20 gives 26; it fills the outer band from 20, the inner panel from 26
     * down to above the footer, a panel inset by 3, then the footer strip, and returns 26 as the
     * content top.
     */
    public final int paintHeader(Graphics graphics) {
        int outline = this.measureTop(graphics);
        int lower_otld = 3 + (outline + 3);
        int height = this.getFont().getHeight() + 4;
        graphics.setColor(5880818);
        graphics.fillRect(0, outline, this.width, this.height);
        graphics.setColor(5544899);
        graphics.fillRect(0, lower_otld, this.width, this.height - lower_otld - height);
        graphics.setColor(4158610);
        graphics.fillRect(3, lower_otld + 3, this.width - 6, this.height - lower_otld - height - 6);
        graphics.fillRect(0, this.height - (height - 4), this.width, height);
        // Input text is painted here only while the pending event is -4096, the value also
        // requiring inputPending.
        Object paintable = BowlingCanvas.instance.getPendingEvent() == -4096 && BowlingCanvas.inputPending ? this.value : null;
        Object paintable_extra = BowlingCanvas.instance.getPendingEvent() == -4096 ? this.extra : null;
        this.drawText(graphics, (char[])paintable, (char[])paintable_extra);
        return lower_otld;
    }

    /**
     * Wraps to the screen width less 10 and passes outDimensions through to the wrapper.
     */
    public final char[][] splitLines(char[] message, char[][] outDimensions) {
        return TextResource.wrapText(this.getFont(), message, this.width - 10, outDimensions);
    }

    protected static int drawLines(Graphics g, GraphicalFont font, char[][] lines, int x, int y, int maxWidth, int offset, int linesPerPage, boolean shouldCenter) {
        int height = lines.length;
        int y2 = y;
        int n = offset;
        for (int drawn = 0; n < height && drawn < linesPerPage; ++drawn, ++n) {
            int x2 = x;
            if (shouldCenter) {
                x2 = x + (maxWidth - font.getTextWidth(lines[n], 0, lines[n].length) >> 1);
            }
            font.drawText(g, lines[n], 0, lines[n].length, x2, y2, 20);
            y2 += font.getHeight() + 3;
        }
        return y2;
    }

    protected abstract Image getBackground();

    /**
     * Wraps the message to maxWidth and draws every line, centring only when shouldCenter is set;
     * with no canvas instance it prints a message and draws nothing.
     */
    public static void drawCenteredText(Graphics g, GraphicalFont font, char[] message, int x, int y, int maxWidth, boolean shouldCenter) {
        if (BowlingCanvas.instance != null) {
            char[][] lines = TextResource.wrapText(font, message, maxWidth, null);
            DialogScreen.drawLines(g, font, lines, x, y, maxWidth, 0, lines.length, shouldCenter);
            return;
        }
        System.out.println("null canvas can't render wrapped text");
    }

}
