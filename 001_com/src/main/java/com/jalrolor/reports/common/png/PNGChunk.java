package com.jalrolor.reports.common.png;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Base class of the chunks written into a .png stream.
 */
abstract class PNGChunk {

    /**
     * Set by setInfo. write refuses to run while it is null.
     */
    private PNGInfo info;

    /**
     * Returns the length of this chunk's data area in bytes.
     *
     * @see PNGChunk#getData
     */
    abstract int getDataLength() throws PNGException;

    /**
     * Returns the type (4 byte ASCII) of this particular PNGChunk
     */
    abstract String getType();

    /**
     * Create and return the chunk's data area as a byte array.
     *
     * The array length must match the length returned by getDataLength.
     *
     * @see PNGChunk#getDataLength
     */
    abstract byte[] getData() throws PNGException;

    /**
     * Is this chunk critical to producing a valid .png image?
     *
     * Critical chunks have an upper-case first character in their 4 byte type;
     * ancillary chunks have a lower-case one.
     *
     * @see PNGChunk#getType
     */
    abstract boolean isCritical();

    /**
     * Sets the PNGInfo object for this chunk to use when building its image
     * data, and writing the data to the .png output stream.
     */
    final void setInfo(PNGInfo i) throws PNGInvalidParamExc {
        if (i == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER, "setInfo(PNGInfo)", "null parameter");
        }
        this.info = i;
    }

    /**
     * Helper method returns a clone of the PNGInfo object for this image.
     */
    final PNGInfo getInfo() {
        // Each call gives a new copy, so a chunk cannot alter the info other chunks see. The Image
        // and Date are shared, not copied.
        return (PNGInfo) info.clone();
    }

    /**
     * Writes a chunk to the OutputStream.
     *
     * <ul>
     * <li> Write the length to the output stream.
     * <li> Write the chunk type to the output stream.
     * <li> Write the chunk data (if any) to the output stream.
     * <li> Write the CRC calculated from the chunk type and chunk data to the
     * output stream.
     * </ul>
     *
     */
    final void write(OutputStream out) throws PNGException {

        if (info == null) {
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "write()",
                    "Unable to write; coding error; PNGInfo object not set with setPNGInfo()");
        }

        // getDataLength runs before getData, so a chunk may compute its data in getDataLength and
        // reuse it.
        int len = getDataLength();

        if (len < 0) {
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)", "chunk data length < 0");
        }

        byte[] lenArray = intToBytes(len);

        // the type must be exactly 4 characters
        String typeStr = getType();
        // PNG chunk types are four bytes, and stringToBytes gives one byte per char, so four chars
        // give four bytes.
        if (typeStr == null) {
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)", "chunk type == null");
        } else if (typeStr.length() != 4) {
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)",
                    "chunk type string != 4 characters");
        }

        byte[] typeByteArray = stringToBytes(typeStr);

        // also used in CRC calculation
        byte[] data = getData();

        // validate the return from the overridden getData() method
        if (data == null) {
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)", "chunk data == null");
        } else if (data.length != len) {
            // A mismatch would make the length field disagree with the bytes after it, shifting
            // every later chunk boundary.
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)",
                    "chunk data array length != getDataLength() value");
        }

        // the CRC is computed for the chunk type + data
        CRC32 crc = new CRC32();
        // The CRC covers type and data but not the length field.
        crc.update(typeByteArray);
        crc.update(data);

        // the CRC32 value fits in 32 bits, so write it as an int
        byte[] crcByteArray = intToBytes((int) crc.getValue());

        // Nothing is written until every check has passed. A chunk takes 12 + len bytes in all.
        try {
            // now we write out the length of the chunk
            out.write(lenArray); // 1

            // write the chunk type
            out.write(typeByteArray); // 2

            // write the chunk data
            out.write(data); // 3

            // finally, add the CRC
            out.write(crcByteArray); // 4
        } catch (IOException e) {
            // The IOException is nested so PNGEncoder can tell stream failures from other chunk
            // errors.
            throw new PNGException(this, PNGErrorCodes.CHUNK_ERROR, "write(OutputStream)", "error writing to stream",
                    e);
        }
    }

    /**
     * Convenience method utilises the array-based intsToBytes method to
     * decompose a single integer into a byte array.
     */
    final byte[] intToBytes(int i) {
        // Example: 13 becomes 00 00 00 0D.
        int[] ints = {i};
        return intsToBytes(ints);
    }

    /**
     * Converts an integer array to a big-endian byte array.
     */
    final byte[] intsToBytes(int[] ints) {

        int length = ints.length;
        int len = length * 4;
        byte[] bytes = new byte[len];

        // false selects big-endian order.
        packInts(ints, 0, length, bytes, 0, false);

        return bytes;
    }

    /**
     * Packs the specified number of ints into the byte array, four bytes each.
     * If lettersToDigits is true, each ARGB int is written in R, G, B, A
     * order; otherwise it is written big-endian.
     */
    final void packInts(int[] src, int srcpos, int length, byte[] dest, int destpos, boolean lettersToDigits) {

        // Example: ARGB 0x80FF2010 becomes FF 20 10 80, the same layout PNGDataWriter writes.
        if (lettersToDigits) {
            for (int i = 0; i < length; i++) {
                dest[destpos + i * 4 + 0] = (byte) (src[srcpos + i] >> 16);
                dest[destpos + i * 4 + 1] = (byte) (src[srcpos + i] >> 8);
                dest[destpos + i * 4 + 2] = (byte) src[srcpos + i];
                dest[destpos + i * 4 + 3] = (byte) (src[srcpos + i] >> 24);
            }
        } else {
            for (int i = 0; i < length; i++) {

                byte b3, b2, b1, b0;
                // Example: 0x12345678 becomes 12 34 56 78. The sign-extending shift only touches
                // bits above each kept byte.
                int y = src[srcpos + i];
                b3 = (byte) y;
                y = y >> 8;
                b2 = (byte) y;
                y = y >> 8;
                b1 = (byte) y;
                y = y >> 8;
                b0 = (byte) y;
                dest[destpos + i * 4 + 0] = b0;
                dest[destpos + i * 4 + 1] = b1;
                dest[destpos + i * 4 + 2] = b2;
                dest[destpos + i * 4 + 3] = b3;
            }
        }
    }

    /**
     * Returns a byte array holding the low byte of each character of the
     * string, or an empty array for null.
     */
    final byte[] stringToBytes(String s) {

        if (s == null) {
            return new byte[0];
        }

        char[] a = s.toCharArray();
        int len = s.length();
        byte b[] = new byte[len];

        for (int i = 0; i < len; i++) {
            // Keeps the low 8 bits of each char, so 'A' (0x41) stays 0x41, and chars above 0xFF
            // lose their high byte.
            b[i] = (byte) a[i];
        }

        return b;
    }

}
