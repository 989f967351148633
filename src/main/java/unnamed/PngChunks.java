/*
 * Edits PNG-style chunk streams held in a byte array. findChunk walks length-prefixed chunks by
 * type, replaceChunkAt swaps a chunk's data and rewrites its length and CRC-32, and replacePalette
 * joins the two. crc32 builds its lookup table into a static field on first use, and adler32
 * checksums a fixed span of bytes.
 */
package unnamed;

public final class PngChunks
{

    /**
     * Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the next chunk
     * starts length + 12 bytes later; -1 means the end was passed.
     */
    public static int findChunk(byte image[], int pos, int chunkType)
    { 
        while(true)
        {
            int type = BigEndianCodec.readInt(image, pos + 4);
            if(type == chunkType)
            {
                return pos;
            }
            pos = pos + 4 + 4 + BigEndianCodec.readInt(image, pos) + 4;
            if(pos >= image.length)
            {
                pos = -1;
            }
            if(pos == -1)
            {
                return pos;
            }
        }
    }

    /**
     * When the sizes match, the input array is written in place and returned; otherwise a resized
     * copy shifts the old CRC and all later chunks. The new CRC covers the type and the data.
     */
    public static byte[] replaceChunkAt(byte image[], int pos, byte chunk[])
    { 
        byte newImage[];
        int chunkSize = BigEndianCodec.readInt(image, pos);
        int newPos = pos + 4 + 4;
        if(chunkSize != chunk.length)
        {
            newImage = new byte[image.length + chunk.length - chunkSize];
            System.arraycopy(image, 0, newImage, 0, newPos);
            System.arraycopy(image, newPos + chunkSize, newImage, newPos + chunk.length, newImage.length - newPos - chunk.length);
            BigEndianCodec.writeInt(chunk.length, newImage, pos);
        } else
        {
            newImage = image;
        }
        System.arraycopy(chunk, 0, newImage, newPos, chunk.length);
        int crc = crc32(newImage, pos + 4, newPos + chunk.length);
        BigEndianCodec.writeInt(crc, newImage, newPos + chunk.length);
        return newImage;
    }

    public static byte[] replacePalette(byte image[], byte palette[])
    { 
        byte newImage[];
        // Scanning starts at offset 8, and the image must contain a chunk of this type.
        int pos = findChunk(image, 8, 0x504c5445);
        newImage = replaceChunkAt(image, pos, palette);
        return newImage;
    }

    /**
     * Reflected CRC-32 over [start, end) using polynomial 0xedb88320; the register starts at all
     * ones and is complemented at the end.
     */
    public static int crc32(byte bytes[], int start, int end)
    { 
        int c;
        if(crcTable == null)
        {
            int crcTable1[] = new int[256];
            for(int i = 0; i < 256; i++)
            {
                c = i;
                for(int j = 0; j < 8; j++)
                {
                    if((c & 1) != 0)
                    {
                        c = 0xedb88320 ^ c >>> 1;
                    } else
                    {
                        c >>>= 1;
                    }
                }

                crcTable1[i] = c;
            }

            crcTable = crcTable1;
        }
        int crc = -1;
        for(int i = start; i < end; i++)
        {
            c = bytes[i];
            crc = crcTable[(crc ^ c) & 0xff] ^ crc >>> 8;
        }

        return ~crc;
    }

    /**
     * Sums height rows of width + 1 bytes from offset 7, modulo 65521. One subtraction suffices
     * because each sum stays below twice the modulus; a single byte 1 gives 0x00020002.
     */
    public static int adler32(byte bytes[], int width, int height)
    { 
        int start = 7;
        int end = start + height * (width + 1);
        int s1 = 1;
        int s2 = 0;
        for(int i = start; i < end; i++)
        {
            byte c = bytes[i];
            s1 += c & 0xff;
            if(s1 >= 65521)
            {
                s1 -= 65521;
            }
            s2 += s1;
            if(s2 >= 65521)
            {
                s2 -= 65521;
            }
        }

        return (s2 << 16) + s1;
    }

    private static int[] crcTable;
}
