/*
 * An opponent that slides in from the left, draws either six layered body-part images or a
 * tile-map animation, and computes a randomized throw. advance moves offsetX between -frameWidth
 * (hidden) and -10 (fully in), and paint reads that offset. calculateShot picks one int[8] from
 * paramSets, aims at the standing pins and adds randomize noise to aim, target, speed and power
 * before setting ready. The presets and currentParams are static and shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * An opponent character: slides in from the screen edge, draws its body parts
 * or an animation, and computes randomized throws.
 *
 */
public final class Sprite
{

    public int         kind;
    public int         frame;
    public int         frameWidth;
    /**
     * Added to the x origin in paint; it ranges from -frameWidth, where the sprite is hidden, to
     * -10, where it is fully shown.
     */
    public int         offsetX;
    public int         variant;
    /**
     * Holds the int[8] sets that calculateShot chooses from, and must not be empty when it runs.
     */
    public Vector      paramSets;
    public boolean     ready;
    public boolean     showLabel;
    public int         aimX;
    public int         speed;
    public int         target;
    public int         power;
    public BallSprite  ball;
    /**
     * Layers 0 to 5 are drawn in index order, and paint skips any null entry; setFrame swaps
     * entries 2, 3 and 5.
     */
    public Image       frames[];
    public String      label;
    /**
     * Set by any advance step that moves the sprite and cleared only when it slides fully out;
     * paint draws the sprite only while this is set, unless offset is passed.
     */
    private boolean    active;
    private Image      altFrames[];
    private TileMap    tileMap;
    private Animation  animator;
    private BowlingCanvas game;
    public static boolean deterministic;
    /**
     * Entries 0 and 1 are target and its tolerance as plain ints. The rest are Q12: 2 aim offset,
     * 3 its tolerance, 4 power, 5 its tolerance, 6 speed and 7 its tolerance.
     */
    public static int presetA[];
    public static int presetB[];
    public static int presetC[];
    public static int presetD[];
    public static int presetE[];
    public static int presetF[];
    public static int presetG[];
    public static int presetH[];
    public static int presetI[];
    public static int presetJ[];
    public static int presetK[];
    public static int presetL[];
    public static int presetM[];
    public static int presetN[];
    public static int presetO[];
    public static int presetP[];
    public static int presetQ[];
    public static int presetR[];
    public static int presetS[];
    public static int presetT[];
    public static int presetU[];
    public static int presetV[];
    public static int presetW[];
    public static int presetX[];
    /**
     * Holds the set picked by the last calculateShot; each constructor replaces it for all
     * instances.
     */
    public static int currentParams[];

    public Sprite(BowlingCanvas game1, int kind1, String s, byte imgData[])
    {
        // The presets are built only on the first construction and then shared.
        if(presetA == null)
        {
            presetA = (new int[] {
                80, 4, FixedMath.parseFixed("-1.92846"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            });
            
            presetB = (new int[] {
                80, 4, FixedMath.parseFixed("-1.92846"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            });

            presetC = new int[] {
                20, 4, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetD = new int[] {
                20, 4, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("4.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetE = new int[] {
                20, 3, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("3.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("3.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetF = new int[] {
                20, 3, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("3.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("3.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetG = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("2.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("2.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetH = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("2.0"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("2.0"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetI = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.75"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.75"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetJ = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.75"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.75"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetK = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.5"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.5"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetL = new int[] {
                20, 2, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.5"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.5"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetM = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.25"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.25"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetN = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("1.25"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("1.25"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetO = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.75"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.75"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetP = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.75"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.75"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetQ = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.5"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.5"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetR = new int[] {
                20, 1, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.5"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.5"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetS = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.3"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.3"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetT = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.3"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.3"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetU = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.2"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.2"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetV = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.2"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.2"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };

            presetW = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.15"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.15"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
            presetX = new int[] {
                20, 0, FixedMath.parseFixed("-1.92871"), FixedMath.parseFixed("0.15"), FixedMath.parseFixed("92.0"), FixedMath.parseFixed("0.15"), FixedMath.parseFixed("0.0"), FixedMath.parseFixed("0.0")
            };
        }
        game = game1;
        paramSets = new Vector(2);
        currentParams = new int[8];
        kind = kind1;
        label = s;
        // frames, altFrames, variant and frameWidth are set only here, and paint, setFrame and
        // setAnimation all index frames.
        if(imgData != null)
        {
            frames = FaceEditorScreen.buildPreviewImages(imgData);
            altFrames = FaceEditorScreen.buildExpressionImages(imgData);
            variant = imgData[11];
            frameWidth = frames[4] == null ? frames[1].getWidth() + 0x13 : frames[4].getWidth() + 1;
            frames[1].getHeight();
        }
        // The sprite starts hidden, and isVisible stays false until advance raises offsetX above
        // -frameWidth.
        offsetX = -frameWidth;
        ball = new BallSprite(game1, variant);
    }

    /**
     * A null map drops the animation, so paint goes back to the layered images. Otherwise each
     * current frames[i] reference goes into slot i of the SpriteImage array at values[2], which
     * needs at least frames.length slots; a later setFrame does not change those slots.
     */
    public final void setAnimation(TileMap map)
    {
        if(map == null)
        {
            tileMap = null;
            animator = null;
            return;
        }
        tileMap = map;
        SpriteImage images[] = (SpriteImage[])tileMap.values[2];

        for(int i = 0; i < frames.length; i++)
        {
            SpriteImage sprite = images[i];
            Image img = frames[i];
            sprite.image = img;
        }

        animator = new Animation(tileMap, 0, true);
    }

    /**
     * Expression k (0 to 2) puts altFrames[k], [k + 3] and [k + 6] into frames 2, 3 and 5, and
     * frame 5 is replaced only if already present; other values only record frame.
     */
    public final void setFrame(int frame1)
    {
        switch(frame1)
        {
        case 0:
            frames[2] = altFrames[0];
            frames[3] = altFrames[3];
            if(frames[5] != null)
            {
                frames[5] = altFrames[6];
            }
            break;

        case 1:
            frames[2] = altFrames[1];
            frames[3] = altFrames[4];
            if(frames[5] != null)
            {
                frames[5] = altFrames[7];
            }
            break;

        case 2:
            frames[2] = altFrames[2];
            frames[3] = altFrames[5];
            if(frames[5] != null)
            {
                frames[5] = altFrames[8];
            }
            break;
        }
        frame = frame1;
    }

    /**
     * Moves dt / 10 pixels: inward while advanceMe and still left of -10, outward while still
     * visible. An inward move is clamped at -10, and an outward move that leaves the visible range
     * snaps to -frameWidth. With frameWidth 60 and dt 250, offsetX goes -60, -35, -10, while dt
     * below 10 moves nothing.
     */
    public final void advance(int dt, boolean advanceMe)
    {
        int dx = dt / 10;
        if(advanceMe && offsetX < -10 || !advanceMe && isVisible())
        {
            offsetX += advanceMe ? dx : -dx;
            active = true;
            if(!isVisible())
            {
                offsetX = -frameWidth;
                active = false;
            } else
            if(isOnScreen())
            {
                offsetX = -10;
            }
        }
        if(animator != null)
        {
            animator.update(dt);
        }
    }

    public final boolean isOnScreen()
    {
        return offsetX >= -10;
    }

    public final boolean isVisible()
    {
        return offsetX > -frameWidth;
    }

    /**
     * density is the x origin and radius the y origin. With offset set, the sprite is drawn at the
     * origin even when inactive. Anchor 20 is top-left.
     */
    public final void paint(Graphics g, int density, int radius, boolean offset)
    {
        if(active || offset)
        {
            if(animator == null)
            {
                if(offsetX > -frameWidth || offset)
                {
                    int paramsOffset = offset ? 0 : offsetX;
                    int i = radius;
                    int j = density + paramsOffset;
                    if(frames[0] != null)
                    {
                        g.drawImage(frames[0], j + 3, i + 137, 20);
                    }
                    if(frames[1] != null)
                    {
                        g.drawImage(frames[1], j + 19, i + 79, 20);
                    }
                    if(frames[2] != null)
                    {
                        // The discarded draw still advances the shared random generator on each
                        // paint, which shifts the numbers that later shots receive.
                        game.getRandom().nextInt();
                        g.drawImage(frames[2], j + 25, i + 98, 20);
                    }
                    if(frames[3] != null)
                    {
                        g.drawImage(frames[3], j + 45, i + 126, 20);
                    }
                    if(frames[4] != null)
                    {
                        g.drawImage(frames[4], j + 1, i + 48, 20);
                    }
                    if(frames[5] != null)
                    {
                        g.drawImage(frames[5], j + 34, i + 89, 20);
                    }

                }
            } else
            if(animator != null)
            {
                // The animation is placed from the bottom: its y is the canvas height minus
                // radius.
                animator.paint(g, density, game.getHeight() - radius);
            }
            if(showLabel)
            {
                char chars[] = label.toCharArray();
                game.getFontInGame().drawText(g, chars, 0, chars.length, game.getWidth2() >> 1, game.getHeight2() >> 1, 33);
            }
        }
        if(kind == 1 && !BowlingScreen.waitingForInput && game.currentState() == 8)
        {
            char chars[] = game.getTextEntry(144, game.getMenuItems(), 0);
            game.getFontInGame().drawText(g, chars, 0, chars.length, game.getWidth() >> 1, 284, 33);
        }
    }

    /**
     * pinStanding has one bit per index into pins. The aim x comes from the standing pins; each
     * value is then its preset base plus noise scaled by the preset tolerance, clamped to fixed
     * bounds.
     */
    public final void calculateShot(int pinStanding, PinWobbleScreen pins[])
    {
        // cheatSkipFrames forces the first set; otherwise |nextInt % size| falls in [0, size). An
        // empty paramSets makes this line throw.
        currentParams = (int[])paramSets.elementAt(BowlingCanvas.cheatSkipFrames ? 0 : Math.abs(game.getRandom().nextInt() % paramSets.size()));

        int H1 = 0;
        // all ten pins standing
        if(pinStanding == 1023)
        {
            H1 = pins[0].position[0];
        } else
        {
            // A single set bit is an exact power of two, so the fraction is zero and the integer
            // part is the pin index: pinStanding 8 gives 12288, which is index 3.
            int b = FixedMath.log2(pinStanding << 12);
            if((b & 0xfff) == 0)
            {
                // only a single pin is left
                int idx = b >> 12;
                H1 = pins[idx].position[0];
            } else
            {
                // idx1/idx2: pin and size of the largest group, left/right: pin and size of the second one
                byte idx1 = 0;
                byte idx2 = 0;
                byte left = 0;
                byte right = 0;
                byte side = 0;
                // Only pins with no standing pin touching them from the row in front start a
                // group. Each group is sized with a fresh visited mask, so a pin reachable from
                // two front pins counts in both groups. A strictly larger count takes first place
                // and moves the old leader to second, so ties keep the earlier pin.
                for(side = 0; side < pins.length; side++)
                {
                    if((pinStanding & 1 << side) == 0)
                    {
                        continue;
                    }
                    // a pin counts only if no standing pin in the row in front of it touches it
                    boolean isolated = true;
                    byte pin = side;
                    if(pin >= ItemGrid.rowStarts[1])
                    {
                        byte rowStart;
                        byte rowEnd;
                        if(pin < ItemGrid.rowStarts[2])
                        {
                            rowStart = ItemGrid.rowStarts[0];
                            rowEnd = ItemGrid.rowStarts[1];
                        } else
                        if(pin < ItemGrid.rowStarts[3])
                        {
                            rowStart = ItemGrid.rowStarts[1];
                            rowEnd = ItemGrid.rowStarts[2];
                        } else
                        {
                            rowStart = ItemGrid.rowStarts[2];
                            rowEnd = ItemGrid.rowStarts[3];
                        }
                        // Pin f in row r touches f + r + 1 and f + r + 2 in the next row, the same
                        // links countLinked follows.
                        for(int frontPin = rowStart; frontPin < rowEnd; frontPin++)
                        {
                            if((pinStanding & 1 << frontPin) == 0)
                            {
                                continue;
                            }
                            int row = frontPin < ItemGrid.rowStarts[1] ? 0 : frontPin < ItemGrid.rowStarts[2] ? 1 : frontPin < ItemGrid.rowStarts[3] ? 2 : 3;
                            if(pin == frontPin + row + 2 || pin == frontPin + row + 1)
                            {
                                isolated = false;
                                break;
                            }
                        }
                    }

                    if(!isolated)
                    {
                        continue;
                    }
                    byte pin1 = side;
                    byte count;
                    if((count = countLinked(pinStanding, new int[1], pin1)) > idx2)
                    {
                        left = idx1;
                        right = idx2;
                        idx1 = pin1;
                        idx2 = count;
                        continue;
                    }
                    if(count > right)
                    {
                        left = pin1;
                        right = count;
                    }
                }

                // With a second group, the aim is the size-weighted mean of the two front pins:
                // sizes 3 and 1 at x 4096 and 0 give 0 + 3 * 4096 / 4 = 3072.
                H1 = pins[idx1].position[0];
                if(right > 0)
                {
                    int H2 = pins[left].position[0];
                    int H3 = H1 - H2;
                    int z1 = idx2 << 12;
                    int A1 = FixedMath.mulFixed(z1, H3);
                    int A2 = (idx2 + right) << 12;
                    int A = FixedMath.divFixed(A1, A2);
                    H1 = H2 + A;
                }
            }
        }
        aimX = H1 + currentParams[2];
        aimX = randomize(aimX, currentParams[3]);
        if(aimX > 17377)
        {
            aimX = 17377;
        } else
        if(aimX < -17377)
        {
            aimX = -17377;
        }
        // target and its tolerance are plain ints, so mulFixed scales the noise down: tolerance 4
        // with a sample of 4096 adds 4.
        target = currentParams[0];
        target = randomize(target, currentParams[1]);
        if(target > 256)
        {
            target = 256;
        } else
        if(target < -256)
        {
            target = -256;
        }
        speed = currentParams[6];
        speed = randomize(speed, currentParams[7]);
        if(speed > 98304)
        {
            speed = 98304;
        } else
        if(speed < -98304)
        {
            speed = -98304;
        }
        power = currentParams[4];
        power = randomize(power, currentParams[5]);
        if(power > 384526) 
        {
            power = 384526;
        } else
        if(power < 219730) 
        {
            power = 219730;
        }
        // This is set only after all four values are clamped.
        ready = true;
    }

    // counts the standing pins reachable from the given pin towards the back rows
    private byte countLinked(int pinStanding, int visited[], int pin)
    {
        // Depth-first walk toward the back rows: a standing, unvisited pin adds 1 plus the counts
        // from pin + row + 1 and pin + row + 2. The shared mask keeps a pin reachable by two paths
        // from being counted twice, and pins from rowStarts[3] on end the walk.
        if((pinStanding & 1 << pin) == 0 || (visited[0] & 1 << pin) != 0)
        {
            return 0;
        }
        visited[0] |= 1 << pin;
        if(pin < ItemGrid.rowStarts[1])
        {
            return (byte)(1 + countLinked(pinStanding, visited, pin + 2) + countLinked(pinStanding, visited, pin + 1));
        }
        if(pin < ItemGrid.rowStarts[2])
        {
            int row = 1;
            return (byte)(1 + countLinked(pinStanding, visited, pin + row + 2) + countLinked(pinStanding, visited, pin + row + 1));
        }
        if(pin < ItemGrid.rowStarts[3])
        {
            int row = 2;
            return (byte)(1 + countLinked(pinStanding, visited, pin + row + 2) + countLinked(pinStanding, visited, pin + row + 1));
        } else
        {
            return 1;
        }
    }

    /**
     * Adds tolerance times sin(25735 * u) * sqrt(-2 * log2(1 - v)), a Box-Muller form that uses a
     * base-2 log. u and v are |nextInt % 0x7ffff| rescaled to [0, 4096), so 4096 - v stays
     * positive for log2. With v = 0 the log is 0 and sqrt returns 8.
     */
    private static int randomize(int param, int tolerance)
    {
        int r = Math.abs(BowlingCanvas.instance.getRandom().nextInt() % 0x7ffff);
        int u = FixedMath.divFixed(r << 12, 0x7ffff000);
        r = Math.abs(BowlingCanvas.instance.getRandom().nextInt() % 0x7ffff);
        int v = FixedMath.divFixed(r << 12, 0x7ffff000);
        int R = FixedMath.mulFixed(tolerance, FixedMath.mulFixed(FixedMath.sin(FixedMath.mulFixed(25735, u)), FixedMath.sqrt(FixedMath.mulFixed(-8192, FixedMath.log2(4096 - v)))));
        param += R;
        return param;
    }


}
