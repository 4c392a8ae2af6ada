package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Char;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedByte;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OpenType OS/2 table class.
 */
public class OS2Table extends BaseTable {
  /** Table tag name. */
  public static final int TAG = 0x4f532f32; // OS/2

  /** fsType permissions - Installable embedding. */
  public final static short EMBED_INSTALLABLE = 0;
  /** fsType permissions - Restricted License Embedding. */
  public final static short EMBED_RESTRICTED_LICENSE = 0x02;
  /** fsType permissions - Preview & Print Embedding. */
  public final static short EMBED_PREVIEW_PRINT = 0x04;
  /** fsType permissions - Editable Embedding. */
  public final static short EMBED_EDITABLE = 0x08;
  /** fsType permissions - No Subsetting. */
  public final static short EMBED_NO_SUBSETTING = 0x0100;
  /** fsType permissions - Bitmap Embedding Only. */
  public final static short EMBED_BITMAP_ONLY = 0x0200;
  
  /** fsSelection - Character set is italic. */
  public final static short SEL_ITALIC = 0x01;
  /** fsSelection - Characters are underscored. */
  public final static short SEL_UNDERSCORE = 0x02;
  /** fsSelection - Characters have their foreground and background reversed. */
  public final static short SEL_NEGATIVE = 0x04;
  /** fsSelection - Characters are outlined. */
  public final static short SEL_OUTLINED = 0x08;
  /** fsSelection - Characters are overstruck. */
  public final static short SEL_STRIKEOUT = 0x10;
  /** fsSelection - Characters are emphasized. */
  public final static short SEL_BOLD = 0x20;
  /** fsSelection - A normal character from a subfamily that also includes bold and/or italic characters. */
  public final static short SEL_REGULAR = 0x40;
  
  /** OS/2 version - Number of bytes. */
  static final int[] VERSION_LENGTHS = { 78, 86, 96, 96 };

  /** Table version. */
  public int version;
  /** Average weighted escapement. */
  public short avgCharWidth;
  /** Weight class of the font. */
  public int weightClass;
  /** Aspect ratio class of the font. */
  public int widthClass;
  /** Embedding licensing rights. */
  public int fsType;
  /** Recommended subscript horizontal font size. */
  public short subscriptXSize;
  /** Recommended subscript vertical font size. */
  public short subscriptYSize;
  /** Recommended subscript X-offset. */
  public short subscriptXOffset;
  /** Recommended subscript Y-offset. */
  public short subscriptYOffset;
  /** Recommended superscript horizontal font size. */
  public short superscriptXSize;
  /** Recommended superscript vertical font size. */
  public short superscriptYSize;
  /** Recommended superscript X-offset. */
  public short superscriptXOffset;
  /** Recommended superscript Y-offset. */
  public short superscriptYOffset;
  /** Width of the strikeout stroke. */
  public short strikeoutSize;
  /** Vertical position of the strikeout stroke. */
  public short strikeoutPosition;
  /** Font family class and subclass. */
  public short familyClass;
  /** PANOSE classification number. */
  public byte[] panose;
  /** Unicode data block organized 0-31. */
  public int unicodeRange1;
  /** Unicode data block organized 32-63. */
  public int unicodeRange2;
  /** Unicode data block organized 64-95. */
  public int unicodeRange3;
  /** Unicode data block organized 96-127. */
  public int unicodeRange4;
  /** Four-character identifier of vendor. */
  public byte[] vendorId;
  /** Font-style info. */
  public int fsSelection;
  /** Minimum Unicode value supported in the font. */
  public int firstCharIndex;
  /** Maximum Unicode value supported in the font. */
  public int lastCharIndex;
  /** Typographic ascender. */
  public short typoAscender;
  /** Typographic descender. */
  public short typoDescender;
  /** Typographic line gap. */
  public short typoLineGap;
  /** Windows-specific ascender metric. */
  public int winAscent;
  /** Windows-specific descender metric. */
  public int winDescent;
  // Version 1.
  /** Code page character range 1-32. */  
  public int codePageRange1;
  /** Code page character range 32-64. */
  public int codePageRange2;
  // Version 2.
  /** Height of lowercase characters. */
  public short xHeight;
  /** Height of uppercase characters. */
  public short capHeight;
  /** Default character. */
  public int defaultChar;
  /** Break character. */
  public int breakChar;
  /** Number of characters in an optimum context. */
  public int maxContext;

  /**
   * Construct new table instance and parse font.
   *
   * @param font OpenType font
   * @throws FontFormatException if font format is invalid
   */
  public OS2Table(OpenType font) throws FontFormatException {
    // The table is optional; when the font has no OS/2 data every field keeps its default and the
    // loaded flag stays false.
    byte[] data = font.getFontTable(TAG);
    if (data != null) {
      parse(data);
      loaded = true;
    }
  }

  /** {@inheritDoc}. */
  @Override
  public int getTag() {
    return TAG;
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
      // Fields are read in the fixed order of the on-disk layout, so any reordering here must be
      // mirrored in write.
      version = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      avgCharWidth = SignedShort.read(in);
      weightClass = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      widthClass = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      fsType = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      subscriptXSize = SignedShort.read(in);
      subscriptYSize = SignedShort.read(in);
      subscriptXOffset = SignedShort.read(in);
      subscriptYOffset = SignedShort.read(in);
      superscriptXSize = SignedShort.read(in);
      superscriptYSize = SignedShort.read(in);
      superscriptXOffset = SignedShort.read(in);
      superscriptYOffset = SignedShort.read(in);
      strikeoutSize = SignedShort.read(in);
      strikeoutPosition = SignedShort.read(in);
      familyClass = SignedShort.read(in);
      // PANOSE is always ten bytes at offset 32 of the table; byte 1 holds the serif style and
      // byte 3 holds the proportion.
      panose = new byte[10];
      for (int i = 0; i < panose.length; i++) {
        panose[i] = UnsignedByte.read(in);
      }
      unicodeRange1 = UnsignedLong.read(in);
      unicodeRange2 = UnsignedLong.read(in);
      unicodeRange3 = UnsignedLong.read(in);
      unicodeRange4 = UnsignedLong.read(in);
      vendorId = new byte[4];
      for (int i = 0; i < vendorId.length; i++) {
        vendorId[i] = Char.readByte(in);
      }
      fsSelection = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      firstCharIndex = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      lastCharIndex = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      typoAscender = SignedShort.read(in);
      typoDescender = SignedShort.read(in);
      typoLineGap = SignedShort.read(in);
      winAscent = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      winDescent = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      // Version 1.
      if (version >= 1) {
        codePageRange1 = UnsignedLong.read(in);
        codePageRange2 = UnsignedLong.read(in);
      }
      else {
        // Zeroing keeps stale values from a previous parse from being carried into a later write.
        codePageRange1 = 0;
        codePageRange2 = 0;
      }
      // Version 2.
      if (version >= 2) {
        xHeight = SignedShort.read(in);
        capHeight = SignedShort.read(in);
        defaultChar = UnsignedShort.toUnsigned(UnsignedShort.read(in));
        breakChar = UnsignedShort.toUnsigned(UnsignedShort.read(in));
        maxContext = UnsignedShort.toUnsigned(UnsignedShort.read(in));
      }
      else {
        xHeight = 0;
        capHeight = 0;
        defaultChar = 0;
        breakChar = 0;
        maxContext = 0;
      }
    }
    catch (IOException ioe) {
      // A table shorter than its version implies surfaces here as a format error rather than a
      // partial parse.
      throw new FontFormatException("Cannot read OS/2 table.");
    }
  }

  /**
   * Writes the table to the stream.
   *
   * @param out stream to write to
   * @throws IOException if there is a problem writing to stream
   */
  public void write(OutputStream out) throws IOException {
    // Writes the same fields in the same order as parse, so a parsed table written back keeps its
    // layout for its version.
    UnsignedShort.write(UnsignedShort.fromUnsigned(version), out);
    SignedShort.write(avgCharWidth, out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(weightClass), out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(widthClass), out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(fsType), out);
    SignedShort.write(subscriptXSize, out);
    SignedShort.write(subscriptYSize, out);
    SignedShort.write(subscriptXOffset, out);
    SignedShort.write(subscriptYOffset, out);
    SignedShort.write(superscriptXSize, out);
    SignedShort.write(superscriptYSize, out);
    SignedShort.write(superscriptXOffset, out);
    SignedShort.write(superscriptYOffset, out);
    SignedShort.write(strikeoutSize, out);
    SignedShort.write(strikeoutPosition, out);
    SignedShort.write(familyClass, out);
    out.write(panose);
    UnsignedLong.write(unicodeRange1, out);
    UnsignedLong.write(unicodeRange2, out);
    UnsignedLong.write(unicodeRange3, out);
    UnsignedLong.write(unicodeRange4, out);
    out.write(vendorId);
    UnsignedShort.write(UnsignedShort.fromUnsigned(fsSelection), out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(firstCharIndex), out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(lastCharIndex), out);
    SignedShort.write(typoAscender, out);
    SignedShort.write(typoDescender, out);
    SignedShort.write(typoLineGap, out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(winAscent), out);
    UnsignedShort.write(UnsignedShort.fromUnsigned(winDescent), out);
    // The version checks match parse, so the bytes written agree with getLength for versions 0 to
    // 3: 78, 86 or 96.
    if (version >= 1) {
      UnsignedLong.write(codePageRange1, out);
      UnsignedLong.write(codePageRange2, out);
    }
    if (version >= 2) {
      SignedShort.write(xHeight, out);
      SignedShort.write(capHeight, out);
      UnsignedShort.write(UnsignedShort.fromUnsigned(defaultChar), out);
      UnsignedShort.write(UnsignedShort.fromUnsigned(breakChar), out);
      UnsignedShort.write(UnsignedShort.fromUnsigned(maxContext), out);
    }
  }

  /**
   * Returns the table length in bytes for the table version.
   *
   * @return the table length in bytes
   */
  public int getLength() {
    // The version indexes the length table directly, so a version above 3 throws
    // ArrayIndexOutOfBoundsException.
    return VERSION_LENGTHS[version];
  }
  
  /**
   * Returns <code>true</code> if embedding of font is allowed.
   * The fsType field must not be restricted license, no subsetting or bitmap only.
   * 
   * @return <code>true</code> if embedding of font is allowed
   */
  public boolean isEmbeddingAllowed() {
    // This compares fsType for equality, so a combined value such as 0x0102 passes even though it
    // includes the no-subsetting bit.
    return (fsType != EMBED_RESTRICTED_LICENSE) &&
      (fsType != EMBED_NO_SUBSETTING) &&
      (fsType != EMBED_BITMAP_ONLY);
  }
  
  /**
   * Returns <code>true</code> if the font is bold.
   * The SEL_BOLD fsSelection bit is set.
   * 
   * @return <code>true</code> if the font is bold
   */
  public boolean isBold() {
    return ((fsSelection & SEL_BOLD) != 0);
  }

  /**
   * Returns <code>true</code> if the font is italic.
   * The SEL_ITALIC fsSelection bit is set.
   * 
   * @return <code>true</code> if the font is italic
   */
  public boolean isItalic() {
    return ((fsSelection & SEL_ITALIC) != 0);
  }
  
  /**
   * Returns the PANOSE proportion class.
   * 
   * @return the PANOSE proportion class
   */
  public PANOSEProportion getProportion() {
    return PANOSEProportion.fromCode(panose[3]);
  }

  /**
   * Returns the PANOSE serif style class.
   * 
   * @return the PANOSE serif style class
   */
  public PANOSESerifStyle getSerifStyle() {
    return PANOSESerifStyle.fromCode(panose[1]);
  }
  
  /**
   * Returns whether font is monospaced.
   * PANOSE proportion is <code>MONOSPACED</code>.
   *
   * @return  whether font is monospaced
   */
  public boolean isMonospaced() {
    return (panose[3] == PANOSEProportion.MONOSPACED_CODE);
  }

  /**
   * Returns whether font is not sans-serif.
   * 
   * @return whether font is not sans-serif
   */
  public boolean isNotSansSerif() {
    return !isSansSerif();
  }
  
  /**
   * Returns whether font is sans-serif.
   * Check the PANOSE serif style area.
   * 
   * @return whether font is sans-serif
   */
  public boolean isSansSerif() {
    byte code = panose[1];
    return ((code == PANOSESerifStyle.NORMAL_SANS_CODE)
        || (code == PANOSESerifStyle.OBTUSE_SANS_CODE)
        || (code == PANOSESerifStyle.PERPENDICULAR_SANS_CODE));
  }
  
  /**
   * Returns whether font's embedded license acceptable.
   * None of the restricted license, no subsetting and bitmap only bits of the OS/2 fsType field is set.
   *
   * @param font font for which to check license
   * @return whether font's embedded license accepatable
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isEmbeddable(OpenType font) throws FontFormatException, IOException {
    // Ensure the table is long enough to hold the fsType field.
    int fontLength = font.getFontTableSize(TAG);
    // fsType is one 16-bit field at byte offset 8: version, avgCharWidth, weightClass and
    // widthClass come first, each two bytes.
    int fsTypeLength = Short.SIZE / 8;
    int fsTypeOffset = 8;
    // A missing table or one shorter than 10 bytes counts as not embeddable.
    if (fsTypeOffset + fsTypeLength > fontLength) {
      return false;
    }
    
    short permissions;
    // An OpenTypeReader can read the single field directly, without copying any part of the table.
    if (font instanceof OpenTypeReader) {
      permissions = ((OpenTypeReader) font).readShort(TAG, fsTypeOffset);
    }
    else {
      byte[] data = font.getFontTable(TAG, fsTypeOffset, fsTypeLength);
      // With no data the permissions are 0, installable embedding, so the font is treated as
      // embeddable.
      permissions = (data != null) ? UnsignedShort.read(data) : 0;
    }
    // Unlike isEmbeddingAllowed, this tests each bit on its own, so any combination that includes
    // a forbidden bit is rejected.
    return ((permissions & EMBED_RESTRICTED_LICENSE) == 0) &&
      ((permissions & EMBED_NO_SUBSETTING) == 0) &&
      ((permissions & EMBED_BITMAP_ONLY) == 0);
  }
  
  /**
   * Returns whether the font is bold.
   * The SEL_BOLD fsSelection bit is set.
   * 
   * @param font font for which to check boldness
   * @return <code>true</code> if the font is bold
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isBold(OpenType font) throws FontFormatException, IOException {
    return (readFsSelection(font) & SEL_BOLD) != 0;
  }

  /**
   * Returns whether the font is italic.
   * The SEL_ITALIC fsSelection bit is set.
   * 
   * @param font font for which to check italicness
   * @return <code>true</code> if the font is italic
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isItalic(OpenType font) throws FontFormatException, IOException {
    return (readFsSelection(font) & SEL_ITALIC) != 0;
  }
  
  private static short readFsSelection(OpenType font) throws FontFormatException, IOException {
    // Read just the fsSelection field from the OS/2 table instead of loading the whole thing.
    int tag = TAG;
    // fsSelection sits at byte 62, after 32 bytes of header fields, 10 PANOSE bytes, 16
    // Unicode-range bytes and 4 vendor bytes.
    int sel1Offset = 62;
    short sel1;
    if (font instanceof OpenTypeReader) {
      sel1 = ((OpenTypeReader) font).readShort(tag, sel1Offset);
    }
    else {
      // There is no length check on this path, unlike isEmbeddable.
      sel1 = UnsignedShort.read(font.getFontTable(tag, sel1Offset, 2));
    }
    return sel1;
  }

  private static byte readPanoseByte(OpenType font, int index) throws IOException, FontFormatException {
    // Validate known PANOSE field.
    if ((index < 0) || (index > 9)) {
      throw new IndexOutOfBoundsException();
    }
    
    // Read selected PANOSE byte from the OS/2 table instead of loading the whole thing.
    int tag = TAG;
    // The PANOSE block starts at byte 32, so for example index 3, the proportion byte, is read
    // from offset 35.
    int offset = 32 + index;
    byte b;
    if (font instanceof OpenTypeReader) {
      b = ((OpenTypeReader) font).readByte(tag, offset);
    }
    else {
      b = font.getFontTable(tag, offset, 1)[0];
    }
    return b;
  }

  /**
   * Returns the font's PANOSE proportion class.
   *
   * @param font font to read PANOSE class from
   * @return  font's PANOSE proportion class
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static PANOSEProportion readProportion(OpenType font) throws IOException, FontFormatException {
    byte b = readPanoseByte(font, 3);
    return PANOSEProportion.fromCode(b);
  }


  /**
   * Returns the font's PANOSE serif style class.
   *
   * @param font font to read PANOSE class from
   * @return  font's PANOSE serif style class
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static PANOSESerifStyle readSerifStyle(OpenType font) throws IOException, FontFormatException {
    byte b = readPanoseByte(font, 1);
    return PANOSESerifStyle.fromCode(b);
  }

  /**
   * Returns whether font is monospaced.
   * OS/2 PANOSE proportion is monospaced.
   *
   * @param font font to check for monospacing
   * @return whether font is monospaced
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isMonospaced(OpenType font) throws IOException, FontFormatException {
    return (readPanoseByte(font, 3) == PANOSEProportion.MONOSPACED_CODE);
  }

  /**
   * Returns whether font is not sans-serif.
   * 
   * @param font font to check
   * @return whether font is not sans-serif
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isNotSansSerif(OpenType font) throws IOException, FontFormatException {
    return !isSansSerif(font);
  }
  
  /**
   * Returns whether font is sans-serif.
   * Check the OS/2 PANOSE serif style area.
   * 
   * @param font font to check
   * @return whether font is sans-serif
   * @throws FontFormatException if font file is not a valid OpenType file
   * @throws IOException if there is an error reading from the file
   */
  public static boolean isSansSerif(OpenType font) throws IOException, FontFormatException {
    byte styleCode = readPanoseByte(font, 1);
    return (styleCode == PANOSESerifStyle.NORMAL_SANS_CODE) ||
        (styleCode == PANOSESerifStyle.OBTUSE_SANS_CODE) ||
        (styleCode == PANOSESerifStyle.PERPENDICULAR_SANS_CODE);
  }
}
