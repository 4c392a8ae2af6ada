package com.dranetor.reports.common.png;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * The base class of the chunks written by the PNGEncoder. A subclass supplies the
 * data length, the four character chunk type, the chunk data and whether the chunk
 * is critical; write() writes the length, type, data and CRC of the chunk. A PNGInfo
 * instance is set with setInfo() before write(), and is available to the subclass
 * through getInfo().
 *
 */
abstract class PNGChunk
{

  /**
   * Set by PNGEncoder before write(); write() refuses to run while it is null.
   */
  private PNGInfo info;

  /**
   * @return the length of the data array for this instance
   * @throws PNGEncoderException if the data array length for this instance cannot be
   *         determined
   */
  abstract int getDataLength() throws PNGEncoderException;

  /**
   * @return the chunk type for this instance; a String of length 4
   */
  abstract String getChunkType();

  /**
   * @return the data array for this instance
   * @throws PNGEncoderException if the data array for this instance cannot be fetched
   */
  abstract byte[] getData() throws PNGEncoderException;

  /**
   * @return the criticality, where true if the chunk is critical, or false if not
   */
  abstract boolean isCritical();

  /**
   * @param info the PNGInfo to set for writing by this object
   * @throws PNGParameterException if info is null
   */
  final void setInfo(PNGInfo info) throws PNGParameterException
  {
    if (info == null)
    {
      throw new PNGParameterException(
        this,
        PNGConstants.NULL_PARAMETER,
        "setInfo(PNGInfo)",
        "null parameter");
    }
    this.info = info;
  }

  /**
   * @return a copy of the PNGInfo object for this instance; any changes made to
   *         the returned object will be lost
   */
  final PNGInfo getInfo()
  {
    // Requires setInfo() first. Each call allocates a new PNGInfo, but the Image and Date
    // references are shared with the stored one.
    return(PNGInfo) info.clone();
  }

  /**
   * Writes this PNGChunk-derived instance to the OutputStream specified: the data
   * length, the chunk type, the data and the CRC, with integers most significant
   * byte first.
   * 
   * @param outputStream the OutputStream to write to
   * @throws PNGEncoderException if there is a problem writing the chunk data
   */
  final void write(OutputStream outputStream) throws PNGEncoderException
  {
    if (info == null)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.WRITE_ERROR,
        "write()",
        "Unable to write; coding error; PNGInfo object not set with setPNGInfo()");
    }
    // length of real chunk data (not including 'meta info' like type, length and crc)
    int dataLength = getDataLength();
    // getDataLength() runs before getData(). PNGDataChunk compresses in getDataLength() and
    // getData() reuses that array, so the two agree.
    if (dataLength < 0)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "chunk data length < 0");
    }
    byte[] length = intToBytes(dataLength);

    String type = getChunkType();
    if (type == null)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "chunk type == null");
    }
    // The length is checked in characters. stringToBytes() then yields exactly 4 bytes, one per
    // character.
    if (type.length() != 4)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "chunk type string != 4 characters");
    }
    byte[] typeBytes = stringToBytes(type);

    byte[] data = getData();
    if (data == null)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "chunk data == null");
    }
    // A mismatch would make the length field disagree with the bytes written. The check fails as
    // FAULTY_CHUNK before any byte of this chunk is written.
    if (data.length != dataLength)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "chunk data array length != getDataLength() value");
    }

    // the CRC is calculated over the chunk type and chunk data, but not the length
    CRC32 crc = new CRC32();
    // The length is not part of the CRC. For the empty IEND chunk, only the four type bytes enter
    // it.
    crc.update(typeBytes);
    crc.update(data);
    // getValue() holds the unsigned 32-bit CRC in a long. The int cast keeps those low 32 bits,
    // and intToBytes() writes them most significant byte first.
    byte[] crcValue = intToBytes((int) crc.getValue());
    try
    {
      // write the real (raw) 4-byte (int) values as 4 single bytes
      outputStream.write(length);
      outputStream.write(typeBytes);
      outputStream.write(data);
      outputStream.write(crcValue);
    }
    catch (IOException e)
    {
      // The IOException is nested so PNGEncoder.encode() can tell a stream failure apart and abort
      // instead of skipping an ancillary chunk.
      throw new PNGEncoderException(
        this,
        PNGConstants.FAULTY_CHUNK,
        "write(OutputStream)",
        "error writing to stream",
        e);
    }
  }

  /**
   * @param i the int to be written as a byte[]
   * @return the four bytes of the value, most significant byte first
   */
  final byte[] intToBytes(int i)
  {
    // Example: 0x12345678 becomes 12 34 56 78.
    int[] value =
      new int[]
      { i };
    return intsToBytes(value);
  }

  /**
   * @param ints the int[] array to be written as a byte[]
   * @return the bytes of the values, four per value, most significant byte first
   */
  final byte[] intsToBytes(int[] ints)
  {
    int length = ints.length;
    // Four bytes per int; an empty array gives an empty result.
    byte[] bytes = new byte[length * 4];
    packInts(ints, 0, length, bytes, 0, false);
    return bytes;
  }

  /**
   * Packs the specified number of int values into byte[] array values, four bytes per
   * value. If alphaLast is true, each ARGB value is written as red, green, blue and
   * then alpha; otherwise each value is written most significant byte first.
   * 
   * @param ints the values to pack
   * @param inOffset the index of the first value
   * @param length the number of values
   * @param out the array to write to
   * @param outOffset the index of the first byte written
   * @param alphaLast true to write R, G, B, A from ARGB values
   */
  final void packInts(
    int[] ints,
    int inOffset,
    int length,
    byte[] out,
    int outOffset,
    boolean alphaLast)
  {

    // Example: ARGB 0x80FF2040 becomes FF 20 40 80.
    if (alphaLast)
    {
      // number of bytes in java ints
      final int bpv = Integer.SIZE / Byte.SIZE; // bytes in value
      // out must hold at least outOffset + 4 * length bytes, and ints must hold inOffset + length
      // values.
      for (int val = 0; val < length; val++)
      {
        // red, green, blue, then alpha
        out[outOffset + val * bpv + 0] = (byte) (ints[inOffset + val] >> 16);
        out[outOffset + val * bpv + 1] = (byte) (ints[inOffset + val] >> 8);
        out[outOffset + val * bpv + 2] = (byte) (ints[inOffset + val]);
        out[outOffset + val * bpv + 3] = (byte) (ints[inOffset + val] >> 24);
      }
    }
    else
    {
      // number of bytes in java ints
      final int bpv = Integer.SIZE / Byte.SIZE; // bytes in value
      final int bim1 = bpv - 1; // bytes in value minus one
      int n = 0;
      for (int val = 0; val < length; val++)
      {
        // byt counts down from 3, so the value shifted by 24 lands at position 0, giving
        // big-endian order.
        for (int byt = bim1; byt > -1; byt--)
        {
          // most significant byte first
          out[outOffset + n + (bpv - 1 - byt)] = (byte) (ints[inOffset + val] >> 8 * byt);
        }
        n += bpv;
      }
    }
  }

  /**
   * Converts the specified String to a byte[], where each character in the String
   * corresponds to 1 byte in the byte[]. Characters above code value 255 are
   * truncated to their low byte.
   * 
   * @param str the String to convert
   * @return a byte[] in the same string order as the input String, or an empty
   *         array if str is null
   */
  final byte[] stringToBytes(String str)
  {
    if (str == null)
      return new byte[0];
    char[] characters = str.toCharArray();
    int length = str.length();
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++)
    {
      // The cast keeps the low 8 bits: 'é' (0xE9) stays 0xE9, while U+0141 becomes 0x41.
      bytes[i] = (byte) characters[i];
    }
    return bytes;
  }
}
