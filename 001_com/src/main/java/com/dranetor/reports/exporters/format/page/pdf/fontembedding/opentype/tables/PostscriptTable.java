package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedFWord;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OpenType PostscriptTable class.
 */
public class PostscriptTable extends BaseTable {
  /** Table tag name. */
  public static final int TAG = 0x706f7374; // post

  /** Number of bytes. */
  static final int LENGTH = 4 + 4 + 2 + 2 + 4 + 4 + 4 + 4 + 4;

  /** Last standard glyph index. */
  static final int STANDARD_GLYPH_COUNT = 257;

  /** Version. */
  public int version;
  /** Italic angle in degrees. */
  public int italicAngle;
  /** Underline position. */
  public short underlinePosition;
  /** Underline thickness. */
  public short underlineThickness;
  /** Is the font fixed-pitch (monospaced). */
  public int isFixedPitch;
  /** Minimum memory usage when this font is downloaded as a Type 42 font. */
  public int minMemType42;
  /** Maximum memory usage when this font is downloaded as a Type 42 font. */
  public int maxMemType42;
  /** Minimum memory usage when this font is dowloaded as a Type 1 font. */
  public int minMemType1;
  /** Maximum memory usage when this font is downloaded as a Type 1 font. */
  public int maxMemType1;

  /** {@inheritDoc}. */
  @Override
  public int getTag() {
    return TAG;
  }

  /**
   * Constructor for generic PostScript table;.
   */
  protected PostscriptTable() { }

  /**
   * Returns <code>PostscriptTable</code> containing the <code>post</code> values from the OpenType font.
   *
   * @param font OpenType font providing data
   * @return the post table data
   * @throws FontFormatException if the post table data if invalid
   */
  public static PostscriptTable load(OpenType font) throws FontFormatException {
    byte[] data = font.getFontTable(TAG);
    if (data != null) {
      byte[] versionData = new byte[4];
      // Only the leading 16.16 fixed version is decoded here to pick the subclass. A table shorter
      // than 4 bytes throws from arraycopy.
      System.arraycopy(data, 0, versionData, 0, 4);
      int version = Fixed.read(versionData);
      // Versions 1.0 and 3.0.
      if ((version == 0x10000) || (version == 0x30000)) {
        PostscriptTable table = new PostscriptTable();
        table.parse(data);
        table.loaded = true;
        return table;
      }
      // Version 2.0.
      else if (version == 0x20000) {
        PostscriptTable table = new PostscriptTable20(data);
        table.loaded = true;
        return table;
      }
      // Version 2.5.
      else if (version == 0x25000) {
        PostscriptTable table = new GlyphNameTable(data);
        table.loaded = true;
        return table;
      }
    }
    // A missing table and an unrecognised version both end here, so load never returns null.
    throw new FontFormatException("Unknown post table version.");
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
      version = Fixed.read(in);
      italicAngle = Fixed.read(in);
      underlinePosition = SignedFWord.read(in);
      underlineThickness = SignedFWord.read(in);
      isFixedPitch = UnsignedLong.read(in);
      minMemType42 = UnsignedLong.read(in);
      maxMemType42 = UnsignedLong.read(in);
      minMemType1 = UnsignedLong.read(in);
      maxMemType1 = UnsignedLong.read(in);
    }
    catch (IOException ioe) {
      throw new FontFormatException("Cannot read post table.");
    }
  }

  /**
   * Writes the table fields to the stream.
   *
   * @param o stream to write to
   * @throws IOException if there is a problem writing to stream
   * @see #writeVersion3(OutputStream)
   */
  public void writeFields(OutputStream o) throws IOException {
    Fixed.write(version, o);
    Fixed.write(italicAngle, o);
    SignedFWord.write(underlinePosition, o);
    SignedFWord.write(underlineThickness, o);
    UnsignedLong.write(isFixedPitch, o);
    UnsignedLong.write(minMemType42, o);
    UnsignedLong.write(maxMemType42, o);
    UnsignedLong.write(minMemType1, o);
    UnsignedLong.write(maxMemType1, o);
  }

  /**
   * Returns a version 3.0 copy of this table.
   *
   * @return copy of this table
   */
  public PostscriptTable copy() {
    // The copy drops any glyph-name data by forcing version 3.0, which needs only the 32-byte
    // header.
    PostscriptTable newTable = new PostscriptTable();
    newTable.version = 0x30000;
    newTable.italicAngle = italicAngle;
    newTable.underlinePosition = underlinePosition;
    newTable.underlineThickness = underlineThickness;
    newTable.isFixedPitch = isFixedPitch;
    newTable.minMemType42 = minMemType42;
    newTable.maxMemType42 = maxMemType42;
    newTable.minMemType1 = minMemType1;
    newTable.maxMemType1 = maxMemType1;
    newTable.loaded = loaded;
    return newTable;
  }

  /**
   * Writes version 3 version of table.
   *
   * @param o stream to write to
   * @throws IOException if there is a problem writing to stream
   */
  public void writeVersion3(OutputStream o) throws IOException {
    // The version is replaced only for the duration of the write and then restored. An IOException
    // skips the restore and leaves it at 3.0.
    int oldVersion = version;
    version = 0x30000;
    Fixed.write(version, o);
    Fixed.write(italicAngle, o);
    SignedFWord.write(underlinePosition, o);
    SignedFWord.write(underlineThickness, o);
    UnsignedLong.write(isFixedPitch, o);
    UnsignedLong.write(minMemType42, o);
    UnsignedLong.write(maxMemType42, o);
    UnsignedLong.write(minMemType1, o);
    UnsignedLong.write(maxMemType1, o);
    version = oldVersion;
  }

  /**
   * Returns the table length in bytes.
   *
   * @return the table length in bytes
   */
  public int getLength() {
    // The fixed 32 bytes cover only the header, even for subclasses that hold glyph-name data.
    return LENGTH;
  }
}
