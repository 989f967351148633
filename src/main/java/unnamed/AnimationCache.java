/*
 * Keeps loaded game resources in one Hashtable keyed by boxed integer ids, so images, byte arrays,
 * sprite images and tile maps all share a single id space. The load methods read a resource
 * through ResourceLoader or the SpriteImage constructor. They store it only when the read produced
 * something. The typed getters cast whatever sits under an id. createAnimation builds a fresh
 * TileMap from a fixed packed file and image list per id without touching the cache, and
 * removeLevelResources drops a fixed set of ids.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AnimationCache {
    
    /**
     * Values of different types sit side by side here, so the caller must use the getter matching
     * what was stored under an id, or the cast throws ClassCastException.
     */
    final Hashtable cache = new Hashtable();
    
    /**
     * Returns null when nothing is stored under res; a new Integer with the same value still finds
     * the entry because Hashtable matches keys by equals and hashCode.
     */
    public final Image getImage(int res) {
        return ((Image) cache.get(new Integer(res)));
    }
    
    public final byte[] getBytes(int res) {
        return (byte[]) cache.get(new Integer(res));
    }
    
    /**
     * Only looks up id: createAnimation never stores its result here, so this returns null unless
     * a TileMap has been put under id.
     */
    public final TileMap getAnimation(int id) {
        return ((TileMap) cache.get(new Integer(id)));
    }
    
    /**
     * Each call loads a new TileMap from two inputs: the packed animation file as the first
     * argument and a comma-separated list of image paths as the second, with null as the third.
     * Ids 164 to 181 are handled except 177. Any other id, 177 included, throws
     * IllegalArgumentException instead of returning.
     */
    public static TileMap createAnimation(int id) {
        TileMap map = null;
        
        switch (id) {
            case 164: {
                map = TileMap.load("/strike00.uspac", "/pin.png,/explosion02Small.png,/explosion02.png,/ball0001.png,/ball0003.png,/ball0005.png,/ball0007.png,/ball0009.png,/ball0011.png,/ball0013.png,/ball0016.png", null);
                break;
            }
            
            case 165: {
                map = TileMap.load("/strike02.uspac", "/turkey01.png,/explosion.png,/star02Small.png,/star02Medium.png,/star02Big.png,/star01Small.png,/star01Medium.png,/star01Big.png", null);
                break;
            }
            
            case 166: {
                map = TileMap.load("/strike03.uspac", "/turkey01.png,/pin.png,/pinHalf.png,/shockwaveSmall.png,/shockwaveMedium.png,/shockwaveLarge.png,/explosion.png,/explosion02Small.png", null);
                break;
            }
            
            case 167: {
                map = TileMap.load("/miss00.uspac", "/bowlingBall.png,/pin.png,/pinHalf.png,/pinQuarter.png,/explosion.png,/bowlingBallHoles.png", null);
                break;
            }
            
            case 168: {
                map = TileMap.load("/miss02.uspac", "/pin.png,/pinHalf.png,/pinQuarter.png,/pinLeanLeft.png,/ball0001.png,/ball0007.png,/ball0009.png,/ball0011.png,/ball0013.png,/gutter01.png,/explosion.png,/explosion02Blue.png,/explosion02BlueSmall.png,/gutter01Holes.png,/dustCloudSmall.png", null);
                break;
            }
            
            case 169: {
                map = TileMap.load("/gutter00.uspac", "/gutter01.png,/canCenter.png,/canTiltLeft.png,/lidCenter.png,/lidTiltRight.png,/explosion.png,/dustCloudSmall.png,/dustCloudBig.png,/canTiltRight.png,/gutter01Holes.png", null);
                break;
            }
            
            case 170: {
                map = TileMap.load("/gutter02.uspac", "/gutter02.png,/bowlingBall.png,/pin.png,/explosion.png,/explosion02.png,/explosion02Small.png,/bowlingBallHoles.png", null);
                break;
            }
            
            case 171: {
                map = TileMap.load("/spare00.uspac", "/spare01.png,/green.png,/grey.png,/red.png,/yellow.png,/explosion.png,/spare01_110.png,/spare01_120.png,/spare01_130.png,/spare01_140.png,/spare01_150.png,/star01Big.png,/star01Medium.png,/star01Small.png,/star02Big.png,/star02Medium.png,/star02Small.png", null);
                break;
            }
            
            case 172: {
                map = TileMap.load("/spare02.uspac", "/ball0001.png,/ball0003.png,/ball0005.png,/ball0007.png,/ball0009.png,/ball0011.png,/ball0013.png,/ball0016.png,/pin.png,/pinHalf.png,/pinQuarter.png,/explosion.png,/explosion02.png,/explosion02Small.png", null);
                break;
            }
            
            case 173: {
                map = TileMap.load("/spare03.uspac", "/bowlingBall.png,/pin.png,/pinLeanLeft.png,/pinLeanRight.png,/shockwaveSmall.png,/shockwaveMedium.png,/shockwaveLarge.png,/explosion.png,/dustCloudSmall.png,/bigExplosion.png,/explosion02.png,/bowlingBallHoles.png", null);
                break;
            }
            
            case 174: {
                map = TileMap.load("/loseGame00.uspac", "/loseGame01.png,/raindropDark.png,/raindropLight.png,/lightning.png", null);
                break;
            }
            
            case 175: {
                map = TileMap.load("/loseGame03.uspac", "/yellowBall.png,/frown01.png,/frown02.png,/frown03.png,/pin.png,/explosion02Small.png,/yellowBallHoles.png,/yellowBallShading.png", null);
                break;
            }
            
            case 176: {
                map = TileMap.load("/winGame00.uspac", "/red_dot.png,/purple_dot.png,/orange_dot.png,/blue_dot.png,/rocketTrail.png", null);
                break;
            }
            
            case 178: {
                map = TileMap.load("/winGame02.uspac", "/bowlingBall.png,/pin.png,/smallStarBlue.png,/smallStarGreen.png,/smallStarOrange.png,/smallStarPink.png,/smallStarPurple.png,/smallStarTeal.png,/smallStarYellow.png,/bowlingBallHoles.png", null);
                break;
            }
            
            case 179: {
                map = TileMap.load("/win03.uspac", "/arm.png,/smile01.png,/smile02.png,/smile03.png,/smile04.png,/yellowBall.png,/armTilted.png,/yellowBallShading.png,/yellowBallHoles.png", null);
                break;
            }
            
            case 180: {
                map = TileMap.load("/winTournament01.uspac", "/winTournament01.png,/redStar80.png,/redStar60.png,/redStar40.png,/redStar20.png,/yellowStar100.png,/yellowStar80.png,/yellowStar60.png,/yellowStar40.png,/yellowStar20.png,/trophy.png", null);
                break;
            }
            
            case 181: {
                map = TileMap.load("/turkey00.uspac", "/turkey01.png,/bar.png,/turkey.png,/explosion.png,/firework0002.png,/firework0003.png,/firework0004.png,/firework0005.png,/firework0006.png,/smilingTurkey.png,/turkeyEye.png,/turkeyWink.png", null);
                break;
            }
            
            // Unknown ids throw here instead of leaving map null and returning it.
            default: {
                throw new IllegalArgumentException("Id " + id + " is not a valid animation");
            }
        }
        
        return map;
    }
    
    /**
     * Drops ids 133 to 139 and 146 to 163, while ids 140 to 145 and everything from 164 up stay
     * cached. Removing an absent key does nothing in Hashtable, so calling this twice is harmless.
     */
    protected final void removeLevelResources() {
        cache.remove(new Integer(134));
        cache.remove(new Integer(135));
        cache.remove(new Integer(136));
        cache.remove(new Integer(137));
        cache.remove(new Integer(138));
        cache.remove(new Integer(139));
        
        cache.remove(new Integer(146));
        
        cache.remove(new Integer(147));
        cache.remove(new Integer(148));
        cache.remove(new Integer(149));
        cache.remove(new Integer(150));
        cache.remove(new Integer(151));
        cache.remove(new Integer(152));
        cache.remove(new Integer(153));
        cache.remove(new Integer(154));
        cache.remove(new Integer(155));
        cache.remove(new Integer(156));
        cache.remove(new Integer(157));
        cache.remove(new Integer(158));
        cache.remove(new Integer(159));
        cache.remove(new Integer(160));
        cache.remove(new Integer(161));
        cache.remove(new Integer(162));
        cache.remove(new Integer(163));
        cache.remove(new Integer(133));
    }
    
    void loadImage(final int res, final String path) {
        new StringBuffer().append("..loading ").append(res).append(" : ").append(path).toString();
        
        // Storing goes through putImage, so a null from ResourceLoader.loadImage leaves any
        // earlier image under res in place.
        putImage(res, ResourceLoader.loadImage(path));
    }
    
    void putImage(final int res, final Image img) {
        new StringBuffer().append("..setting ").append(res).toString();
        
        // A null image is skipped, which keeps the previous entry and avoids Hashtable.put, which
        // throws NullPointerException on a null value.
        if (img != null) {
            cache.put(new Integer(res), img);
        }
    }
    
    void loadBytes(final int res, final String path) {
        new StringBuffer().append("..loading ").append(path).toString();
        
        // Replace the stored data
        byte[] data;
        
        // Only a non-null read replaces the stored array; after a failed read the old bytes under
        // res, if any, remain.
        if ((data = ResourceLoader.readResource(path)) != null) {
            cache.put(new Integer(res), data);
        }
    }
    
    void loadFrameImage(final int res, final String path) {
        new StringBuffer().append("..loading transmutable image ").append(res).append(": ").append(path).toString();
        
        // Any Throwable from the SpriteImage constructor, errors included, is swallowed, leaving
        // the entry for res unchanged and giving the caller no sign of failure.
        try {
            final SpriteImage img = new SpriteImage(path);
            cache.put(new Integer(res), img);
        } catch (Throwable t) {
        }
    }
}
