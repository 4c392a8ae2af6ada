/*
 * Produces the IDAT chunk: the PNGInfo image is streamed through PNGImageConsumer into a
 * DeflaterOutputStream over an in-memory buffer, and the compressed bytes are kept in imageData.
 * PNGChunk.write() calls getDataLength() before getData(), so the first call compresses and the
 * second returns that same array, keeping length and data in agreement.
 */
package com.dranetor.reports.common.png;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

class PNGDataChunk extends PNGChunk
{
  private byte[] imageData;

  /**
   * Compresses anew on every call and replaces imageData; getData() compresses only when nothing
   * is cached yet.
   */
  int getDataLength() throws PNGEncoderException
  {
    compressData();
    return imageData.length;
  }

  String getChunkType()
  {
    return "IDAT";
  }

  byte[] getData() throws PNGEncoderException
  {
    if (imageData == null)
    {
      compressData();
    }
    return imageData;
  }

  boolean isCritical()
  {
    return true;
  }

  /*
   * deflates the image data as RGBA scanlines
   */
  private void compressData() throws PNGEncoderException
  {
    // Only the settings built by PNGEncoder.encode() pass these checks: filter 0, compression 0,
    // color type 6 and interlace 0, which match the RGBA scanlines the consumer writes.
    PNGInfo info = getInfo();
    if (info.getFilter() != 0)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.UNSUPPORTED_FORMAT,
        "compressData()",
        "unknown PNG filter type specified");
    }
    if (info.getCompression() != 0)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.UNSUPPORTED_FORMAT,
        "compressData()",
        "unknown PNG compression type specified");
    }
    if (info.getColorType() != 6)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.UNSUPPORTED_FORMAT,
        "compressData()",
        "color type specified is not standard java color type: 8 bps RGB with alpha channel");
    }
    if (info.getInterlace() != 0)
    {
      throw new PNGEncoderException(
        this,
        PNGConstants.UNSUPPORTED_FORMAT,
        "compressData()",
        "interlacing value other than NO_INTERLACING specified; this encoder does not interlace image data");
    }

    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(20 * 1024);
    Image img = info.getImage();

    DeflaterOutputStream os = new DeflaterOutputStream(byteBuffer);
    try
    {
      new PNGImageConsumer(img, os).encodeImage();
      os.finish();
    }
    catch (IOException ie)
    {
      System.err.println("IO exception occured in PNGDataChunk.java");
    }
    finally
    {
      try
      {
        os.close();
      }
      catch (IOException ignored)
      {
      }
    }

    // The array holds the whole zlib stream that getData() returns.
    imageData = byteBuffer.toByteArray();
  }
}
