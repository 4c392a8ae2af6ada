package com.dranetor.reports.common.png;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Abstract <code>PNGChunk</code> base class which is responsible for writing out
 * <i>individual</i> .png chunks (length, type, data and CRC) to an <code>OutputStream</code>.
 * <p>
 * This class does not ensure that the .png chunks are in the correct order or that
 * conventions of having at least one <code>IHDR</code> chunk at the start of the .png
 * file and an <code>IEND</code> chunk at the end of the .png file are followed.<br>
 * <br>
 * That job is done in practice by the <code>encode2()</code> method in the PNGEncoder class.
 * <p>
 * Furthermore, the subclasses implementing this abstract class does not test for
 * or throw an Exception should, for example, there be multiple tEXt chunks with
 * the same keyword.
 * <p>
 * <b>Any implementation which creates such conditions in the .png file will result
 * in a .png file which is not valid -- leaving the prevention of such a condition
 * up to methods which assign the sequence of the chunks.</b>
 */
abstract class PNGChunk {

    private PNGInfo info;

    /**
     * Returns the data length for the chunk (Depends upon the payload
     * in the chunk and does <i>not</i> include the 4 integer value which indicates that length.)
     * Note that a value less than 0 indicates an error while a value of 0
     * indicates no data in the block.
     */
    abstract int dataLength() throws PNGException;

    /**
     * Returns the .png chunk type for this chunk. The returned String must be 4 characters in length
     * because it represents a PNG chunk type identifier whose bytes have a meaning
     * to PNG file readers.
     */
    abstract String chunkType();

    /**
     * Returns an array of <code>dataLength()</code> bytes which
     * represents the data for the chunk.
     *
     * @throws PNGException if subclass generates an internal error.
     */
    abstract byte[] buildData() throws PNGException;

    /**
     * Returns a boolean indicating whether or not the chunk is <u>critical</u> and
     * cannot be removed.
     */
    abstract boolean isCritical();

    /**
     * Sets the reference to the PNGInfo object. Throws exception
     * when info passed in is <i>null</i>
     *
     * @throws PNGInvalidParamExc if info == null
     */
    final void setInfo(PNGInfo info) throws PNGInvalidParamExc {
        if (info == null) {
            throw new PNGInvalidParamExc(this, PNGErrorCodes.NULL_PARAMETER,
                                         "setInfo(PNGInfo)", "null parameter");
        }
        this.info = info;
    }

    /**
     * Returns a CLONE of the PNGInfo object
     */
    final PNGInfo getInfo() {
        // Each call builds a new PNGInfo. The Image and Date references inside it are shared, not
        // copied.
        return (PNGInfo)this.info.clone();
    }


    /**
     * Writes the PNG chunk to the specified <code>OutputStream</code>.
     *
     * @param ps the stream to write the chunk to.
     *
     * @throws PNGException thrown if the chunk throws one and of course if the
     *        subclass generates an internal error.
     */

    final void write(OutputStream ps) throws PNGException {
        // Guards against write being called before setInfo; the check must come before
        // dataLength, which reads info.
        if (this.info == null) {
            throw new PNGException(this, PNGErrorCodes.WRITE_ERROR, "write()",
                                   "Unable to write; coding error; PNGInfo object not set with setPNGInfo()");
        }

        // For DataChunk this call also compresses the whole image, so it can throw and is the slow
        // step.
        int dataLen = dataLength();
        if (dataLen < 0) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "chunk data length < 0");
        }

        byte[] typeBytes;

        byte[] lenBytes2 = intBytes(dataLen);

        String type = chunkType();
        if (type == null) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "chunk type == null");
        }
        if (type.length() != 4) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "chunk type string != 4 characters");
        }
        typeBytes = asciiBytes(type);

        byte[] dataBytes = buildData();
        if (dataBytes == null) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "chunk data == null");
        }
        // Guards the chunk's length field: it must equal the bytes actually written, or readers
        // misparse every later chunk.
        if (dataBytes.length != dataLen) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "chunk data array length != getDataLength() value");
        }

        // The CRC covers the type and data bytes only, not the length field, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(dataBytes);
        // The cast keeps the low 32 bits of the unsigned CRC value, which are the bytes written.
        byte[] crcBytes = intBytes((int) crc.getValue());



        try {
            // Part of the chunk may already be in the stream when one of these writes fails.
            ps.write(lenBytes2);    // 4 byte length
            ps.write(typeBytes);    // 4 byte type
            ps.write(dataBytes);    // "dataLen" bytes of type checked data
            ps.write(crcBytes);     // 4 byte CRC
        } catch (IOException ioE) {
            throw new PNGException(this, PNGErrorCodes.FAULTY_CHUNK, "write(OutputStream)",
                                   "error writing to stream", ioE);
        }
    }

    /**
     * Returns a 4-byte array in "big endian" format which represents the
     * same 4 bytes as the passed-in integer
     */
    final byte[] intBytes(int value) {
        int[] valueArr = {value};
        return intArrayBytes(valueArr);
    }

    /**
     * Takes an int[] array and returns an array which represents
     * that same array in "big endian" format;<br>
     * e.g. int[] value = [10] packs into bytes[] = {0, 0, 0, 10}
     */
    final byte[] intArrayBytes(int[] values) {
        int len = values.length;
        byte[] result = new byte[len * 4];
        // False gives big-endian order, for example 0x01020304 becomes 01 02 03 04.
        packInts(values, 0, len, result, 0, false);
        return result;
    }

    /**
     * Packs "numInts" number of ints, starting at index "srcIndex" into the srcInts array,
     * into the "resultBytes" array, starting at index "destIndex." Pack the ints
     * in the byte order indicated by the last parameter.
     *
     * @param reverse the order to pack the ints. <b>true</b> = pack each ARGB int
     * as the bytes R, G, B, A  <b>false</b> = pack with most significant byte first
     */
    final void packInts(int[] srcInts, int srcIndex, int numInts, byte[] resultBytes, int destIndex,
                        boolean reverse) {
        if (reverse) {
            // pack bits 16-23, 8-15, 0-7, then 24-31 of the integer
            for (int i = 0; i < numInts; i ++) {
                // Example: ARGB 0x80FF2010 becomes FF 20 10 80.
                resultBytes[destIndex + (i * 4) + 0] = (byte)(srcInts[srcIndex + i] >> 16);
                resultBytes[destIndex + (i * 4) + 1] = (byte)(srcInts[srcIndex + i] >> 8);
                resultBytes[destIndex + (i * 4) + 2] = (byte)(srcInts[srcIndex + i]);
                resultBytes[destIndex + (i * 4) + 3] = (byte)(srcInts[srcIndex + i] >> 24);

            }
        } else {
            // pack most-significant byte of the integer in the
            // lowest-numbered index in the array
            for (int i = 0; i < numInts; i ++) {
                int numBytes = 4; // how many bytes to pack
                for (int j = numBytes - 1; j > -1; j --) {
                    // 8 bits to a byte; the cast drops the higher bits
                    resultBytes[destIndex + (i * 4) + (numBytes -1 -j)] =
                                                    (byte)(srcInts[srcIndex + i] >> (8 * j));
                }
            }
        }
    }

    /**
     * Returns an 'array' of bytes equivalent to the passed-in String<br>
     * In special cases:<br>
     *        if the String == null, then byte[0] returned<br>
     * Note that non-ascii characters will result in unexpected results:
     * only the low-order 8 bits of each 16 bit Unicode character are kept
     */
    final byte[] asciiBytes(String value) {
        if (value == null) {
            return new byte[0];
        }
        char[] valueAsChars = value.toCharArray();
        int len = value.length();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i ++) {
            // keep only the bottom 8 bits
            result[i] = (byte)( valueAsChars[i]);
        }
        return result;
    }

}
