package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OpenType Vertical header table class.
 */
public class VerticalHeaderTable extends BaseTable {
  /** Table tag name. */
  public static final int TAG = 0x76686561; // vhea

  /** Number of bytes. */
  private static final int LENGTH = 4 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2;

  /** Version. */
  public int version;

  /** Ascender. */
  public short ascender;
  /** Descender. */
  public short descender;
  /** Typographic line gap. */
  public short lineGap;
  /** Maximum advance height. */
  public short advanceHeightMax;
  /** Minimum top side bearing. */
  public short minTopSideBearing;
  /** Minimum bottom side bearing. */
  public short minBottomSideBearing;
  /** Maximum extent. */
  public short yMaxExtent;
  /** Caret slope rise. */
  public short caretSlopeRise;
  /** Caret slope run. */
  public short caretSlopeRun;
  /** Caret offset. */
  public short caretOffset;
  /** Reserved. */
  public short reserved1;
  /** Reserved. */
  public short reserved2;
  /** Reserved. */
  public short reserved3;
  /** Reserved. */
  public short reserved4;
  /** Metric data format. */
  public short metricDataFormat;
  /** Number of vertical metric entries in vmtx table. */
  int numberOfVMetrics;

  /** {@inheritDoc}. */
  @Override
  public int getTag() {
    return TAG;
  }

  /**
   * Reads the font, creating Vertical Header table.
   *
   * @param font OpenType font
   * @throws FontFormatException if font format is invalid
   */
  public VerticalHeaderTable(OpenType font) throws FontFormatException {
    byte[] data = font.getFontTable(TAG);
    // Unlike OS2Table, a missing vhea table is an error here rather than leaving the table
    // unloaded.
    if (data == null) {
      throw new FontFormatException("No font table data found");
    }
    parse(data);
  }

  /**
   * Parses the table from its raw data.
   *
   * @param b table data
   * @throws FontFormatException if the table cannot be read
   */
  public void parse(byte[] b) throws FontFormatException {
    ByteArrayInputStream in = new ByteArrayInputStream(b);
    try {
      // The 36-byte layout is one 4-byte version followed by sixteen 2-byte fields, in the same
      // order as write.
      version = Fixed.read(in);

      ascender = SignedShort.read(in);
      descender = SignedShort.read(in);
      lineGap = SignedShort.read(in);
      advanceHeightMax = SignedShort.read(in);
      minTopSideBearing = SignedShort.read(in);
      minBottomSideBearing = SignedShort.read(in);
      yMaxExtent = SignedShort.read(in);
      caretSlopeRise = SignedShort.read(in);
      caretSlopeRun = SignedShort.read(in);
      caretOffset = SignedShort.read(in);
      reserved1 = SignedShort.read(in);
      reserved2 = SignedShort.read(in);
      reserved3 = SignedShort.read(in);
      reserved4 = SignedShort.read(in);
      metricDataFormat = SignedShort.read(in);
      // This count is kept unsigned, from 0 to 65535, and must be written back through
      // fromUnsigned.
      numberOfVMetrics = UnsignedShort.toUnsigned(UnsignedShort.read(in));
    }
    catch (IOException ioe) {
      throw new FontFormatException("Cannot read vhea table.");
    }
  }

  /**
   * Writes the table to the stream.
   *
   * @param out stream to write to
   * @throws IOException if there is a problem writing to stream
   */
  public void write(OutputStream out) throws IOException {
    Fixed.write(version, out);

    SignedShort.write(ascender, out);
    SignedShort.write(descender, out);
    SignedShort.write(lineGap, out);
    SignedShort.write(advanceHeightMax, out);
    SignedShort.write(minTopSideBearing, out);
    SignedShort.write(minBottomSideBearing, out);
    SignedShort.write(yMaxExtent, out);

    SignedShort.write(caretSlopeRise, out);
    SignedShort.write(caretSlopeRun, out);
    SignedShort.write(caretOffset, out);
    SignedShort.write(reserved1, out);
    SignedShort.write(reserved2, out);
    SignedShort.write(reserved3, out);
    SignedShort.write(reserved4, out);
    SignedShort.write(metricDataFormat, out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(numberOfVMetrics), out);
  }

  /**
   * Returns the table length in bytes.
   *
   * @return the table length in bytes
   */
  public int getLength() {
    return LENGTH;
  }
}
