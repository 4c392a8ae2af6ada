/*
 * Holds the 'hhea' horizontal header as public fields, filled by parse from the font's table bytes
 * and written back by write in the same field order. The constructor parses only when the font
 * supplies the table, and loaded is set only in that case. The record is 36 bytes: a 4-byte
 * version, fifteen 2-byte fields and the 2-byte numberOfHMetrics, which matches what getSize
 * reports.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedFWord;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedFWord;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HorizontalHeaderTable extends BaseTable
{
  public static final int TAG = 0x68686561;
  @Override
  public int getTag() { return TAG; }

  private static final int SIZE = 36;

  public int version;
  public short ascender;
  public short descender;
  public short lineGap;
  public short advanceWidthMax;
  public short minLeftSideBearing;
  public short minRightSideBearing;
  public short xMaxExtent;
  public short caretSlopeRise;
  public short caretSlopeRun;
  public short caretOffset;
  public short reserved1;
  public short reserved2;
  public short reserved3;
  public short reserved4;
  public short metricDataFormat;
  /**
   * Kept as int because it is read as an unsigned 16-bit count, so values up to 65535 fit without
   * turning negative.
   */
  public int numberOfHMetrics;

  public HorizontalHeaderTable(OpenType openType) throws FontFormatException
  {
    byte[] hhea = openType.getFontTable(TAG);
    if (hhea != null)
    {
      parse(hhea);
      loaded = true;
    }
  }

  /**
   * Reads through one stream so each reader moves past its own field; the order must match write.
   * A read failure is rethrown as FontFormatException instead of IOException.
   */
  public void parse(byte[] data) throws FontFormatException
  {
    ByteArrayInputStream is = new ByteArrayInputStream(data);
    try
    {
      version = Fixed.read(is);
      ascender = SignedFWord.read(is);
      descender = SignedFWord.read(is);
      lineGap = SignedFWord.read(is);
      advanceWidthMax = UnsignedFWord.read(is);
      minLeftSideBearing = SignedFWord.read(is);
      minRightSideBearing = SignedFWord.read(is);
      xMaxExtent = SignedFWord.read(is);
      caretSlopeRise = SignedShort.read(is);
      caretSlopeRun = SignedShort.read(is);
      caretOffset = SignedShort.read(is);
      reserved1 = SignedShort.read(is);
      reserved2 = SignedShort.read(is);
      reserved3 = SignedShort.read(is);
      reserved4 = SignedShort.read(is);
      metricDataFormat = SignedShort.read(is);
      numberOfHMetrics = UnsignedShort.toInt(UnsignedShort.read(is));
    }
    catch (IOException ex)
    {
      throw new FontFormatException("Cannot read hhea table.");
    }
  }

  /**
   * Writes the fields in the same order and widths that parse reads them, so a parsed table is
   * written back with any field edits applied.
   */
  public void write(OutputStream os) throws IOException
  {
    Fixed.write(version, os);
    SignedFWord.write(ascender, os);
    SignedFWord.write(descender, os);
    SignedFWord.write(lineGap, os);
    UnsignedFWord.write(advanceWidthMax, os);
    SignedFWord.write(minLeftSideBearing, os);
    SignedFWord.write(minRightSideBearing, os);
    SignedFWord.write(xMaxExtent, os);
    SignedShort.write(caretSlopeRise, os);
    SignedShort.write(caretSlopeRun, os);
    SignedShort.write(caretOffset, os);
    SignedShort.write(reserved1, os);
    SignedShort.write(reserved2, os);
    SignedShort.write(reserved3, os);
    SignedShort.write(reserved4, os);
    SignedShort.write(metricDataFormat, os);
    UnsignedShort.write(UnsignedShort.fromInt(numberOfHMetrics), os);
  }

  public int getSize()
  {
    return SIZE;
  }
}
