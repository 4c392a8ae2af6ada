package com.dranetor.reports.exporters.format.page.pdf.image;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * DibReader reads the header and scan lines of an in-memory DIB
 *
 *
 */

public class DibReader {
  /** describes the dib header */
  public class DibHeader {
    /* package */int getHeaderSize() {
      return headerSize;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    /* package */int getPlanes() {
      return planes;
    }

    public int getBitCount() {
      return bitCount;
    }

    /* package */int getColorsUsed() {
      return colorsUsed;
    }

    /* package */int getColorsImportant() {
      return colorsImportant;
    }

    /* package */int getColorCount() {
      return colorCount;
    }

    public int getPadding() {
      return padding;
    }

    public int getBytesPerSample() {
      return bytesPerSample;
    }

    /* package */int getCompression() {
      return compression;
    }

    /* package */int getImageSize() {
      return imageSize;
    }

    /* package */int getXPelsPerMeter() {
      return xPelsPerMeter;
    }

    /* package */int getYPelsPerMeter() {
      return yPelsPerMeter;
    }

    /** destroy the dib header and free its memory */
    /* package */ void release() {
    }

    /** package private constructor */
    /* package */DibHeader() throws IOException {
      byte[] intBytes = new byte[4];
      byte[] shortBytes = new byte[2];

      // Each field is read only if enough bytes remain; a truncated header leaves the remaining
      // fields at zero.
      if (input.available() >= 4) {
        // ByteArrayInputStream.read returns all requested bytes once available() covers them, so
        // the return value is not checked.
        input.read(intBytes);
        headerSize = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        width = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        height = readIntLE(intBytes);
      }
      if (input.available() >= 2) {
        input.read(shortBytes);
        planes = readShortLE(shortBytes);
      }
      if (input.available() >= 2) {
        input.read(shortBytes);
        bitCount = readShortLE(shortBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        compression = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        imageSize = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        xPelsPerMeter = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        yPelsPerMeter = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        colorsUsed = readIntLE(intBytes);
      }
      if (input.available() >= 4) {
        input.read(intBytes);
        colorsImportant = readIntLE(intBytes);
      }
      if (headerSize > 40) {
        input.skip(headerSize - 40);
      }
      // For 24-bit or deeper images this is far beyond any real palette size, and is kept only as
      // the nominal count; colorsUsed limits it only below 24 bits.
      colorCount = 1 << bitCount;
      if (colorCount > colorsUsed && colorsUsed > 0 && bitCount < 24) {
        colorCount = colorsUsed;
      }
      // work out bytes per sample
      bytesPerSample = 0;
      // Depths above 24 bits use 4 bytes per pixel, 17 to 24 use 3, 9 to 16 use 2, and everything
      // up to 8 uses 1.
      if (bitCount > 24) {
        bytesPerSample = 4;
      } else if (bitCount > 16) {
        bytesPerSample = 3;
      } else if (bitCount > 8) {
        bytesPerSample = 2;
      } else {
        bytesPerSample = 1;
      }
      // calculate padding to dword boundary
      padding = (4 - (width * bytesPerSample) % 4) % 4;
    }
  }

  /** describes the dib palette */
  class DibPalette {
    /**
     * remove the palette and free its memory
     *
     */
    /* package */void release() {
    }
  }

  /** describes the dib scanlines */
  public class DibScanLines {
    /* package */DibScanLines() {
      // create a byte array for each scan line
      rows = new byte[Math.abs(height)][];
      currentRow = -1;
    }

    /**
     * read one of the scanlines into a byte array
     *
     * @param row
     *          the row to read; earlier rows are read from the stream first
     *          if they are not yet held in memory
     * @param dest
     *          the destination for the bytes
     * @return the length of the scanline in bytes (including dword-alignment
     *         padding), or -1 if the row is out of range
     */
    public int readRow(int row, byte[] dest) throws IOException {

      // get the row length in bytes, without padding
      int length = width * bytesPerSample;

      // A null destination returns the unpadded row length, while a filled-in row returns its
      // padded length.
      if (null == dest) {
        // return early if the dest array is not dimensioned
        return length;
      }
      if (row < 0 || row >= rows.length) {
        return -1;
      }

      // read progressively into the scanlines
      // the first row must be read first and so on
      byte[] tmp = null;
      // Rows are cached as they are read from the stream, which only moves forward, so reaching a
      // later row first reads every earlier one.
      while (currentRow < row) {
        // not yet at this row
        int ind = currentRow + 1;
        int pos = 0;
        tmp = rows[ind];
        if (rows[ind] == null) {
          rows[ind] = new byte[length + padding];
          while (pos < rows[ind].length) {
            // The loop repeats until the whole padded row is read, and ends with EOFException if
            // the stream runs out first.
            int count = input.read(rows[ind], pos, rows[ind].length - pos);
            if (count < 0) {
              throw new EOFException();
            }
            pos += count;
          }
        }
        currentRow++;
      }
      // A destination shorter than the padded row is left unchanged, though the row length is
      // still returned.
      if (dest.length >= rows[row].length) {
        // copy bytes
        for (int i = 0; i < rows[row].length; i++) {
          dest[i] = rows[row][i];
        }
      }
      return rows[row].length;
    }

    /* package */void clear() {
      if (rows != null) {
        for (int i = 0; i < rows.length; i++) {
          if (rows[i] != null) {
            rows[i] = null;
          }
        }
        this.rows = null;
      }
      currentRow = -1;
    }

    // internal data
    // index of the current row
    private int currentRow;
    // array of byte[] scan lines
    private byte[][] rows;
  }

  /**
   * constructor for a DIB held in a byte array
   *
   * @param dib
   *          the byte[] containing the dib information
   */
  public DibReader(byte[] dib) {
    // store source data
    data = dib;
    // initialise to null
    input = null;
    header = null;
    palette = null;
    scanLines = null;
  }

  /**
   * read the header from the input stream
   *
   * @return the dib header
   */
  public DibHeader header() throws IOException {
    // The header must be read first because it creates the stream and moves it to the start of the
    // pixel data; later parts read from where it stops.
    if (null == header) {
      // construct the header object
      input = new ByteArrayInputStream(data);
      header = new DibHeader();
    }
    return header;
  }

  /**
   * read the palette from the input stream
   *
   * @return the dib palette, or null for images of 24 bits or more
   */
  /* package */DibPalette palette() throws IOException {
    if (null == header) {
      // construct the header object
      header();
    }
    if (null == palette) {
      // This checks the reader's bitCount field, which the header has already filled in by the
      // time palette() is reached.
      if (bitCount < 24) {
        palette = new DibPalette();
        input.skip(4L * (bitCount <= 8 ? colorCount : colorsUsed));
      }
    }
    return palette;
  }

  /**
   * read the scan lines memory
   *
   * @return the dib scan lines
   */
  public DibScanLines scanLines() throws IOException {
    // For 24-bit images palette stays null, so this calls palette() every time; that is harmless
    // because the header is already read.
    if (null == palette) {
      palette();
    }
    if (null == scanLines) {
      // the scan lines described by the header must fit in the dib data
      long rowBytes = ((long) width * bytesPerSample) + padding;
      long rowCount = Math.abs((long) height);
      if (width < 0 || rowCount > Integer.MAX_VALUE
          || Math.max(rowBytes, 1L) * rowCount > input.available()) {
        throw new IOException("DIB dimensions exceed image data");
      }
      scanLines = new DibScanLines();
    }
    return scanLines;
  }

  // destroy the dib and free its memory
  public void close() {
    if (null != header) {
      header.release();
    }
    if (null != palette) {
      palette.release();
    }
    if (null != scanLines) {
      scanLines.clear();
    }
    try {
      if (null != input) {
        input.close();
      }
    } catch (IOException exc) {
      // ignored
    }
    header = null;
    palette = null;
    scanLines = null;
    input = null;
  }

  /**
   * read a little endian short from two bytes
   */
  private static final int readShortLE(byte[] intBytes) {
    // Masking each byte stops sign extension, so the result is always in the range 0 to 65535.
    return  ( ( 0xff & (int) intBytes[0] ) |
	   ( 0x0000ff00 &
	     ( intBytes[1] << 8 ) ) );
  }

  /**
   * read a little endian int from four bytes
   */
  private static final int readIntLE(byte[] intBytes) {
    // The top byte is not masked down, so a high bit in the last byte yields a negative int, which
    // is how a negative dib height is read.
    return  ( ( 0xff & (int) intBytes[0] ) |
	   ( 0x0000ff00 &
	     ( intBytes[1] << 8 ) ) |
	   ( 0x00ff0000 &
	     ( intBytes[2] << 16 ) ) |
	   ( 0xff000000 &
	     ( intBytes[3] << 24 ) ) );
  }

  // instance data - the source bytes and the stream reading them
  private byte[] data;
  private ByteArrayInputStream input;
  // dib components
  private DibHeader header;
  private DibPalette palette;
  private DibScanLines scanLines;

  // header data
  private int headerSize;
  private int width;
  private int height;
  private int planes;
  private int bitCount;
  private int compression;
  private int imageSize;
  private int xPelsPerMeter;
  private int yPelsPerMeter;
  private int colorsUsed;
  private int colorsImportant;
  // derived
  private int colorCount;
  private int padding;
  private int bytesPerSample;
}
