/*
 * Builds a tile layout from a packed resource into one short array and draws a tile group by
 * walking it. The array starts with tile, group and map counts, then 7-short group entries,
 * 2-short map entries, 5-short tile descriptions (image, source x, y, width, height), and a data
 * area holding each group's 4-short tile records and each map's 2-short records. load fills all of
 * this in one pass, while draw reads group entries, follows a group's parent first, and paints
 * every tile region from its image. Images come from a comma-separated name list; any that fail to
 * load stay null.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap extends ObjectBuffer {
 
    public TileMap( short[] data, int[] counts, SpriteImage[] image) {
        super(3); // slots: data, per-image flags, images
        this.values[0] = data;
        this.values[1] = counts;
        this.values[2] = image;
    }

    // Offset of the table that follows the 7-short group entries
    public static int getMapTableOffset( short[] data) {
        // With 4 groups this gives 3 + 28 = 31, where the map entries begin.
        return 3 + data[1] * 7;
    }

    public final short[] getShorts() {
        return (short[]) this.values[0];
    }

    public final SpriteImage[] getTiles() {
        return (SpriteImage[]) this.values[2];
    }

    public final int draw( Graphics gfx, int id, int frame, int centerX, int centerY) {
        short[] shorts = this.getShorts();
        int flag = 0;

        // The resolved frame is passed unchanged into the parent call.
        if (frame == -1) { // no override
            frame = id;
        }

        int frameOffset = 3 + (id * 7);

        // Parent indexes are stored minus one, so -1 ends the chain; the parent is drawn first so
        // this group's tiles paint over it, and every parent chain must reach -1 for the recursion
        // to stop.
        if( shorts[frameOffset+4] != -1) {
            flag |= this.draw(gfx, shorts[frameOffset+4], frame, centerX, centerY);
        }

        short tilePtr = shorts[frameOffset+5];
        int tileCount = shorts[frameOffset+6]; // Number of tiles to draw
        SpriteImage[] t = this.getTiles();
        // Same start as tileDescStart in load: past the header, group entries and two shorts per
        // map.
        int base = 3 + shorts[1] * 7 + (shorts[2] << 1);
        for( int i = 0; i < tileCount; ++i) {
            // Each tile record is 4 shorts: tile index, x, y, transform; with tilePtr 100, tile 2
            // starts at 108.
            int pos = tilePtr + (i << 2);
            int flags = shorts[pos+3];
            // A tile index of 3 points 15 shorts past base, at that tile's 5-short description.
            int sprite = base + (((int) shorts[pos]) * 5);
            int x = (int) shorts[sprite+1];
            int y = (int) shorts[sprite+2];
            int w = (int) shorts[sprite+3];
            int h = (int) shorts[sprite+4];

            SpriteImage d = t[(int) shorts[sprite]];
            int px = ((int) shorts[pos+1] ) + centerX;
            int py = ((int) shorts[pos+2] ) + centerY;
            // The result bits accumulate across recursion: 1 when any region was drawn, 2 when any
            // tile's image is missing.
            if (d != null) {
                flag |= 1;
                d.drawRegion( gfx, x, y, w, h, flags, px, py);
            } else {
                flag |= 2;
            }
        }
        return flag;
    }

    public static TileMap load( String name, String imgRes, short[] unused) {
        TileMap tileMap = null;
        try {
            String imageName = imgRes;
            int imagesRequired = 0;

            // Image count is commas plus one, so "a,b,c" gives 3, and an empty name gives 0 and a
            // null image array.
            if( imageName.length() != 0) {
                imagesRequired = 1;
                int q = -1;
                while( true) {
                    q = imageName.indexOf( ',', q+1);
                    if( q == -1) {
                        break;
                    }
                    ++imagesRequired;
                }
            }
            SpriteImage[] imageByte = (imagesRequired != 0) ? new SpriteImage[imagesRequired] : null;
            int offs = 0;
            for( int i = 0; i < imagesRequired; ++i) {
                int q = imageName.indexOf( ',', offs);

                if( q == -1) {
                    q = imageName.length();
                }
                String avoidRes = imageName.substring( offs, q);
                offs = q+1;

                // A failed image load leaves its slot null and loading continues; draw then
                // reports bit 2 for tiles using it.
                try {
                    System.gc();
                    imageByte[i] = new SpriteImage( avoidRes);
                } catch( Exception exc) {
                }
            }
            DataInputStream stream = ResourceLoader.openResource(name);
            try {
                // The first value read is the length of everything after the three header shorts.
                short[] shorts = new short[DataReader.readBits( stream, 1) + 3];
                short sizes = DataReader.readBits( stream, 1);
                int[] flags = (imagesRequired != 0) ? new int[imagesRequired] : null;

                // Two-bit fields of sizes pick the read size for each value: bits 0-1 tile index,
                // 2-3 source position, 4-5 region size, 6-7 group index, 8-9 offset, 10-11 extent,
                // 12-13 group length, 14-15 tile position. Masking with 3 after >>> keeps the
                // correct bits even when the short was negative and sign-extended.
                int tileIndexSize = sizes & 3;
                short tileCount = DataReader.readBits( stream, tileIndexSize);
                shorts[0] = tileCount;    // number of tiles
                int groupIndexSize = (sizes >>> 6) & 3;
                short groupCount = DataReader.readBits( stream, groupIndexSize);
                shorts[1] = groupCount;   // number of tile groups
                int mapCount = stream.readUnsignedShort();
                shorts[2] = (short) mapCount;     // number of tile maps

                int imgMaskLen = (sizes >>> 2) & 3;
                int regionSizeLen = (sizes >>> 4) & 3;
                int tileDescStart;
                // Tile descriptions are read first because group tiles below look up their image
                // index in them.
                int dataPtr = tileDescStart = 3 + groupCount * 7 + mapCount * 2;
                {
                    // Tile Descriptions
                    for( int _l = 0; _l < tileCount; ++_l) {
                        shorts[dataPtr++] = DataReader.readBits( stream, 0);   // Image index
                        shorts[dataPtr++] = DataReader.readBits( stream, imgMaskLen);
                        shorts[dataPtr++] = DataReader.readBits( stream, imgMaskLen);
                        shorts[dataPtr++] = DataReader.readBits( stream, regionSizeLen);
                        shorts[dataPtr++] = DataReader.readBits( stream, regionSizeLen);
                    }
                }
                int groupSizeLen = (sizes >>> 12) & 3;
                int offsetLen = (sizes >>> 8) & 3;
                int extentLen = (sizes >>> 10) & 3;
                int positionLen = (sizes >>> 14) & 3;
                int entryPtr = 3;
                // When false, the four header values of every group are stored as 0 without being
                // read.
                boolean b = stream.readBoolean();

                {
                    // Tile Group Descriptors
                    for( int _l = 0; _l < groupCount; ++_l) { // tile groups

                        short q = DataReader.readBits( stream, groupSizeLen);

                        shorts[entryPtr++] = b ? DataReader.readBits( stream, offsetLen) : (short) 0;
                        shorts[entryPtr++] = b ? DataReader.readBits( stream, offsetLen) : (short) 0;
                        shorts[entryPtr++] = b ? DataReader.readBits( stream, extentLen) : (short) 0;
                        shorts[entryPtr++] = b ? DataReader.readBits( stream, extentLen) : (short) 0;

                        // A stored 0 means no parent and becomes -1, which draw checks.
                        shorts[entryPtr++] = (short) (DataReader.readBits( stream, groupIndexSize) - 1);
                        // Records where this group's tile records begin in the data area, before
                        // they are written.
                        shorts[entryPtr++] = (short) dataPtr;
                        shorts[entryPtr++] = q;
                        for( short _k = 0; _k < q; ++_k) { // tiles of the group
                            short tileIndex = DataReader.readBits( stream, tileIndexSize);

                            shorts[dataPtr++] = tileIndex;  // Tile index

                            shorts[dataPtr++] = DataReader.readBits( stream, positionLen);  // x position
                            shorts[dataPtr++] = DataReader.readBits( stream, positionLen);  // y position

                            short flagBit = DataReader.readBits( stream, 0);
                            // Requires tileIndex below the tile count, since it indexes the
                            // already-read descriptions.
                            short imageIndex = shorts[tileDescStart + tileIndex * 5]; // Image index of the tile
                            if (flags != null) {
                                flags[imageIndex] |= flagBit;
                            }

                            // translate the flag bit to the value passed to drawRegion
                            int transform;
                            // Only a single flag bit from the listed cases maps to a nonzero
                            // transform; 0 or any combined value gives 0.
                            switch (flagBit) {
                                case 2:
                                    transform = 5;
                                    break;
                                case 4:
                                    transform = 3;
                                    break;
                                case 8:
                                    transform = 6;
                                    break;
                                case 16:
                                    transform = 2;
                                    break;
                                case 32:
                                    transform = 7;
                                    break;
                                case 64:
                                    transform = 1;
                                    break;
                                case 128:
                                    transform = 4;
                                    break;
                                default:
                                    transform = 0;
                                    break;
                            }

                            shorts[dataPtr++] = (short) transform; // Flags
                        } // end tiles
                    }
                }

                {
                    for( int _l = 0; _l < mapCount; ++_l) { // tile maps
                        short q = DataReader.readBits( stream, 1);
                        // Map records follow all group tile records in the data area, each holding
                        // a group index stored minus one and a second value.
                        shorts[entryPtr++] = (short) dataPtr;  // tile map pointer
                        shorts[entryPtr++] = q; // number of entries in tile map
                        for( short _k = 0; _k < q; ++_k) { // tile map entries
                            shorts[dataPtr++] = (short) (DataReader.readBits( stream, groupIndexSize) - 1); // tile group index
                            shorts[dataPtr++] = DataReader.readBits( stream, 1);
                        } // end tile map entry
                    }
                }

                // The per-image flag array is not handed to the new instance; the counts slot is
                // null.
                tileMap = new TileMap( shorts, null, imageByte);
            } finally {
                stream.close();
            }
        } catch( Exception exc) {
        }
        // Any exception during reading is swallowed, leaving null as the result; the stream is
        // still closed by the finally block.
        return tileMap;
    }
}
