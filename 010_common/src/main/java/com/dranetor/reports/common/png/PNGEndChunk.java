package com.dranetor.reports.common.png;

/**
 * Writes an output image's terminating PNG IEND chunk.
 *
 */
class PNGEndChunk extends PNGChunk
{

  int getDataLength()
  {
    return 0;
  }

  String getChunkType()
  {
    return "IEND";
  }

  byte[] getData()
  {
    // Empty data, so the CRC covers only the type bytes. This chunk must be written last.
    return new byte[0];
  }

  boolean isCritical()
  {
    return true;
  }

}
