/*
 * Builds the 13-byte IHDR data from the PNGInfo dimensions and settings; PNGChunk.write() adds the
 * length, type and CRC around it.
 */
package com.dranetor.reports.common.png;

/**
 * Simple PNG header chunk writer.
 *
 */
class PNGHeaderChunk extends PNGChunk
{

  int getDataLength()
  {
    return 13;
  }

  String getChunkType()
  {
    return "IHDR";
  }

  byte[] getData()
  {
    byte[] data = new byte[13];
    PNGInfo info = getInfo();

    byte[] width = intToBytes(info.getWidth());
    byte[] height = intToBytes(info.getHeight());

    // Width fills bytes 0 to 3 and height bytes 4 to 7, most significant first; the five one-byte
    // settings follow.
    System.arraycopy(width, 0, data, 0, 4);
    System.arraycopy(height, 0, data, 4, 4);
    data[8] = info.getBitDepth();
    data[9] = info.getColorType();
    data[10] = info.getCompression();
    data[11] = info.getFilter();
    data[12] = info.getInterlace();

    return data;
  }

  boolean isCritical()
  {
    return true;
  }

}
