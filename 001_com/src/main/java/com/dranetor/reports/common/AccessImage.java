package com.dranetor.reports.common;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides support for decoding access image data from a database.
 */
public final class AccessImage
{
    /**
     * Tests to see whether a byte[] of data can be decoded by {@link #createImage}.
     *
     * @param imageData Data to be tested for support.
     * @return true if the data can be decoded.
     */
    public static boolean isSupportedImage (final byte[] imageData)
    {
        // At least 4 bytes are needed to check the two-byte magic value and read the header offset
        // at bytes 2 and 3.
        if (imageData.length < 4)
            return false;
        
        if (!hasMagicHeader(imageData))
            return false;
        
        final int pos = readHeaderOffset(imageData);
        
        // Package records count as supported here, but createImage has no branch for them, so it
        // returns null for such data.
        return isPaintBrushType(imageData, pos)
            || isDibType(imageData, pos)
            || isMetafileType(imageData, pos)
            || isOleStorage(imageData, pos)
            || isPackageType(imageData, pos);
    }

    /**
     * Creates an image from a byte[] of Access image data.
     *
     * @param imageData Data to be decoded.
     * @return The decoded image, or null if the data cannot be decoded.
     */
    public static ICrystalImage createImage (final byte[] imageData)
    {
        // Unlike isSupportedImage, this does no length or magic-value check, so callers are
        // expected to have called isSupportedImage first.
        final int pos = readHeaderOffset(imageData);
        
        if (isPaintBrushType(imageData, pos))
            return readPaintBrushImage(imageData, pos);
        
        if (isDibType(imageData, pos))
            return readDibImage(imageData, pos);
        
        if (isMetafileType(imageData, pos))
            return readMetafileImage(imageData, pos);
        if (isOleStorage(imageData, pos))
            return readOleObjectImage(imageData, pos);
        
        return null;
    }

    private final static boolean isPaintBrushType (final byte[] imageData, final int pos)
    {
        return readRecordType(imageData, pos).compareToIgnoreCase ("PBrush") == 0;
    }

    private final static ICrystalImage readPaintBrushImage (final byte[] imageData, final int pos)
    {
        final int dataStart = findDataOffset(imageData, pos);
        if (dataStart < 0)
            return null;

        return BitmapImage.fromBytesAt (imageData, dataStart);
    }

    private final static boolean isDibType (final byte[] imageData, final int pos)
    {
        return readRecordType(imageData, pos).compareToIgnoreCase ("DIB") == 0;
    }

    private final static boolean isPackageType (final byte[] imageData, final int pos)
    {
        return readRecordType(imageData, pos).compareToIgnoreCase ("Package") == 0;
    }

    private static ICrystalImage readDibImage (final byte[] imageData, final int pos)
    {
        final int dataStart = findDataOffset(imageData, pos);
        if (dataStart < 0)
            return null;
        return BitmapImage.fromBytesAt (imageData, dataStart);
    }

    private final static boolean isMetafileType (final byte[] imageData, final int pos)
    {
        return readRecordType(imageData, pos).compareToIgnoreCase ("METAFILEPICT") == 0;
    }

    private final static ICrystalImage readMetafileImage (final byte[] imageData, final int pos)
    {
        final int dataStart = findDataOffset(imageData, pos);
        if (dataStart < 0 || imageData.length - dataStart < 8)
            return null;

        int i = dataStart;

        // The METAFILEPICT header is four 16-bit fields: the mapping mode, the X extent, the Y
        // extent, and a final field that is skipped.
        final int mapMode = readUInt16(imageData, i);
        i += 2;

        final int maxX = readUInt16(imageData, i);
        i += 2;

        final int maxY = readUInt16(imageData, i);
        i += 2;

        i += 2;

        assert mapMode == 8 : "Mapping mode expected to be MM_ANISOTROPIC";

        // The WMF bytes start right after the 8-byte header, and the extents are converted to
        // twips for the image size.
        return (WMFImage.createWithSize (imageData, i, new TwipSize(convertWmfUnits(maxX), convertWmfUnits(maxY))));
    }

    /**
     * Converts WMF units to twips.
     * With a map mode of 8 (MM_ANISOTROPIC) the size values in the WMF header have an arbitrary scale,
     * which we convert to twips by multiplying by 567 / 1000.
     */
    private final static int convertWmfUnits (final int value)
    {
        // Doubles are used so the result rounds instead of truncating, e.g. 1000 becomes 567 and
        // 1500 becomes 851.
        return (int) Math.round(value * 567 / 1000.0);
    }

    private final static boolean isOleStorage (final byte[] imageData, final int pos)
    {
        final int dataStart = findDataOffset(imageData, pos);
        if (dataStart < 0)
            return false;

        // Eight bytes are needed for the compound-file signature checked below.
        if (imageData.length < dataStart+8)
            return false;
        if (imageData[dataStart+0] != (byte) 0xD0) return false;
        if (imageData[dataStart+1] != (byte) 0xCF) return false;
        if (imageData[dataStart+2] != (byte) 0x11) return false;
        if (imageData[dataStart+3] != (byte) 0xE0) return false;
        if (imageData[dataStart+4] != (byte) 0xA1) return false;
        if (imageData[dataStart+5] != (byte) 0xB1) return false;
        if (imageData[dataStart+6] != (byte) 0x1A) return false;
        if (imageData[dataStart+7] != (byte) 0xE1) return false;
        return true;
    }

    private static ICrystalImage readOleObjectImage (final byte[] imageData, final int pos)
    {

        final int dataStart = findDataOffset(imageData, pos);
        if (dataStart < 0)
            return null;

        // The last 4 bytes of the field are excluded, so any storage shorter than that yields
        // null.
        final int dataEnd = imageData.length - 4;    // the trailing 4 bytes are not part of the storage

        final int maxByteCount = dataEnd - dataStart;

        if (maxByteCount <= 0)
            return null;

        // Extract the OLE storage contents into an in-memory POI filesystem.
        POIFSFileSystem fs = null;
        try
        {
            // POIFS reads whole 512-byte sectors, so the storage is wrapped in a stream that pads
            // it with zeros up to a sector boundary.
            fs = new POIFSFileSystem(new PaddedSectorInputStream(imageData, dataStart, maxByteCount));
        }
        catch (IOException e)
        {
            return null;
        }

        // Rendering is handed off to the storage wrapper, passing the argument value 1.
        return new OleObjectStorage(fs.getRoot()).loadImage(1);
    }

    private static int readHeaderOffset (final byte[] imageData)
    {
        // The header offset is a little-endian 16-bit value held in bytes 2 and 3.
        return (((imageData[3] & 0xff) << 8) + (imageData[2] & 0xff));
    }

    private final static boolean hasMagicHeader (final byte[] imageData)
    {
        // The first two bytes must be 0x15 0x1C, which is the little-endian form of the 0x1C15
        // marker noted in findDataOffset.
        return imageData[0] == 0x15 && imageData[1] == 0x1C;
    }

    private final static int findDataOffset (final byte[] imageData, int pos)
    {
        // The fixed 8-byte header plus the 4-byte string length must fit, otherwise -1 signals an
        // unusable record.
        if (imageData.length < pos+12)
            return -1;

        // skip over the following fields in the OLE 2.0 Packager Stream:
        // UInt16   OPKE     // Always 0x1C15
        // UInt16   cbFull   // Offset of this struct
        // UInt16   cbHeader // Offset of the data within this struct
        // UInt16   fNoName  // 1 otherwise 0

        pos += 8;

        int strLen = readInt32(imageData, pos);
        pos += 4;

        // The check keeps 8 bytes spare after the string, and rejects negative lengths taken from
        // corrupt data.
        if (strLen < 0 || imageData.length - pos - 8 < strLen)
            return -1;

        final String type = readAscii(imageData, pos, strLen);
        pos += strLen;

        // the record type decides how much header follows before the data
        if (type.equals("DIB"))
        {
            // skip the 12-byte DIB header

            pos += 12;
        }
        else if (type.equals("METAFILEPICT"))
        {
            // skip the 12-byte METAFILEPICT header

            pos += 12;
        }
        else
        {
            // UInt32   UnknownA // always 0
            final int unknownA = readInt32(imageData, pos);
            // Only the non-DIB, non-METAFILEPICT layout has a path name; a non-zero first field
            // means the layout is unknown.
            pos += 4;

            if (unknownA != 0)
                return -1;

            // UInt32   sizePathName

            final int sizePathName = readInt32(imageData, pos);
            pos += 4;

            // skip the path name
            if (sizePathName < 0 || imageData.length - pos - 4 < sizePathName)
                return -1;
            // The path length is checked against what remains, keeping 4 bytes for the trailing
            // field skipped next.
            pos += sizePathName;

            // skip a further UInt32

            pos += 4;

        }
        
        return pos;
    }

    private final static String readRecordType (final byte[] imageData, int pos)
    {
        if (imageData.length < pos+12)
            return "";

        pos += 8;

        final int strLen = readInt32(imageData, pos);
        pos += 4;

        // An empty type string is returned for short or corrupt data, so none of the type
        // comparisons match.
        if (strLen < 0 || imageData.length - pos < strLen)
            return "";

        return readAscii(imageData, pos, strLen);
    }

    private final static String readAscii (final byte[] imageData, int pos, final int len)
    {
        final StringBuilder str = new StringBuilder();
        
        int i;
        // This reads len-1 bytes, leaving out the last byte counted in the length, so a length of
        // 4 yields three characters.
        for (i=len-1; i>0; i--)
        {
            final int value = (imageData[pos++] & 0xff);
            str.append ((char) value);
        }
        
        return str.toString();
    }

    private final static int readUInt16 (final byte[] imageData, final int index)
    {
        return (imageData[index + 0] & 0xff)
            + ((imageData[index + 1] & 0xff) << 8);
    }

    private final static int readInt32 (final byte[] imageData, final int pos)
    {
        // Little-endian 32-bit value; a set top bit makes it negative, which the callers reject as
        // a length.
        return ((imageData[pos+0] & 0xff) +
                    ((imageData[pos+1] & 0xff) << 8) +
                    ((imageData[pos+2] & 0xff) << 16) +
                    ((imageData[pos+3] & 0xff) << 24));
    }

    /**
     * Wraps part of a byte[] of OLE storage and pads it with zeros up to a multiple of 512 bytes,
     * so that it can be presented as a POIFS InputStream.
     */
    private static class PaddedSectorInputStream extends InputStream
    {
        /**
         * The stream's backing data.
         */
        private byte[] data;

        /**
         * The position within {@link #data} where the stream's data begins.
         */
        private int offset;

        /**
         * The length of the stream's data.
         */
        private int length;

        /**
         * The padded length of the stream.
         */
        private int paddedLength;

        /**
         * The stream's current position.
         */
        private int position;

        /**
         * Constructs an InputStream from the an entire byte[].
         * @param data The backing data for the stream.
         */
        public PaddedSectorInputStream (final byte[] data)
        {
            this(data, 0, data.length);
        }
            
        /**
         * Constructs an InputStream from part of a byte[].
         * @param data The backing data for the stream.
         * @param offset The position within the backing data where the stream should begin.
         * @param length The length of the stream's data.
         */
        public PaddedSectorInputStream (final byte[] data, final int offset, final int length)
        {
            this.data = data;
            this.offset = offset;
            this.length = length;
            
            if (this.offset < 0 || this.offset > this.data.length
                    || this.length < 0 || this.offset+this.length > this.data.length)
            {
                throw new IndexOutOfBoundsException();
            }
            
            // This rounds up to a whole 512-byte sector, e.g. a length of 1000 pads to 1024 and
            // 512 stays 512.
            this.paddedLength = (this.length+511)/512 * 512;
            this.position = 0;
        }
        
        @Override
        public int read()
        {
            if (position < length)
            {
                return data[offset+position++] & 0xff;
            }
            else if (position < paddedLength)
            {
                position += 1;
                return 0;
            }
            else
                return -1;
        }

        @Override
        public int read (final byte[] b, int off, int len)
        {
            // Same argument rules as InputStream.read, so bad ranges fail the same way they would
            // on any stream.
            if (off < 0 || off > b.length || len < 0 || off+len > b.length )
                throw new IndexOutOfBoundsException();

            if (position >= paddedLength)
                return -1;

            // The read is capped at the padded end so that zero padding never runs past the last
            // sector.
            if (position+len > paddedLength)
                len = paddedLength-position;

            if (len <= 0)
                return 0;

            // first copy the bytes still available from the backing data
            int lenToPad = len;
            if (position >= length)
                lenToPad = 0;
            else if (position+lenToPad > length)
                lenToPad = length - position;

            if (lenToPad > 0)
            {
                System.arraycopy(data, offset + position, b, off, lenToPad);
                position += lenToPad;
                off += lenToPad;
            }

            // then fill the rest with padding zeros
            lenToPad = len - lenToPad;
            while (lenToPad-- > 0)
            {
                b[off++] = 0;
                ++position;
            }

            return len;
        }
        
        @Override
        public long skip (long n)
        {
            // The skip is capped at the padded end; a negative request skips nothing and returns
            // 0.
            if (position+n > paddedLength)
                n = paddedLength-position;

            if (n < 0)
                return 0;

            position += (int) n;
            return n;
        }
        
        @Override
        public int available()
        {
            return paddedLength-position;
        }
        
        @Override
        public boolean markSupported()
        {
            return false;
        }
        
        @Override
        public void mark (final int readlimit)
        {
            
        }
        
        @Override
        public void reset()
        {
            
        }
        
        @Override
        public void close()
        {
            
        }

    }

}
