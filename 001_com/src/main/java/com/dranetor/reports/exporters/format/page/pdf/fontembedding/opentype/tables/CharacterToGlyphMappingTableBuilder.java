package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Builds a 'cmap' table with a single Windows Unicode BMP encoding record followed by one format 4
 * subtable; every code point from 0 to 0xFFFF has a slot.
 */
public class CharacterToGlyphMappingTableBuilder
{
  private final int MAX_CHAR = 65535;
  private final int[] glyphIndices = new int[MAX_CHAR + 1];

  private static final int UNMAPPED = -1;

  /**
   * Every code point starts unmapped, so only characters passed to map produce segments.
   */
  public CharacterToGlyphMappingTableBuilder()
  {
    for (int i = 0; i <= MAX_CHAR; i ++)
      glyphIndices[i] = UNMAPPED;
  }

  /**
   * c must lie in 0..65535 or the array access throws; a later call for the same c replaces the
   * earlier glyph.
   */
  public void map(int c, int glyphIndex)
  {
    glyphIndices[c] = glyphIndex;
  }

  /**
   * Header is 4 bytes and one encoding record is 8 bytes, so the subtable starts at byte 12 (4 +
   * 8), which is the offset written below.
   */
  public void write(OutputStream os) throws IOException
  {
    int version = 0;
    int numTables = 1;
    // Microsoft platform
    int platformId = 3;
    int encodingId = 0;

    // assume there will only be this single mapping
    // follow this will be the data. There will only be a format 4 mapping.
    long subtableOffset = 12;

    // first we write the main table header
    UnsignedShort.write(UnsignedShort.fromInt(version), os);
    UnsignedShort.write(UnsignedShort.fromInt(numTables), os);

    // write the Encoding record
    UnsignedShort.write(UnsignedShort.fromInt(platformId), os);
    UnsignedShort.write(UnsignedShort.fromInt(encodingId), os);
    // Must stay in step with the bytes written above it; adding a second encoding record would
    // move the subtable past 12.
    UnsignedLong.write(UnsignedLong.toInt(subtableOffset), os);

    // write the mapping data
    // It is known at the moment that we are only interested in the format 4
    writeFormat4(os);
  }

  /**
   * Writes the format 4 header, the parallel segment arrays and an empty glyph id array; all
   * lookups go through idDelta.
   */
  protected void writeFormat4(OutputStream os) throws IOException
  {
    int format = 4;
    int language = 0;

    // there is one segment for each consecutive range of character codes that map to glyphs
    ArrayList<Integer> endCode = new ArrayList<Integer>();
    int reservedPad = 0;
    ArrayList<Integer> startCode = new ArrayList<Integer>();
    ArrayList<Short> idDelta = new ArrayList<Short>();
    ArrayList<Integer> idRangeOffset = new ArrayList<Integer>();
    ArrayList<Integer> glyphIdArray = new ArrayList<Integer>();

    // build up the segments
    for (int i = 0; i <= MAX_CHAR; i ++)
    {
      // Each mapped code point becomes its own one-character segment, so segment count equals
      // mapped characters plus the terminator.
      if (glyphIndices[i] == UNMAPPED) continue;
      int start = i;
      int end = start;
      // TODO Loop over using the same delta - can't find any code for doing this
      // such a loop will be required to satisfy the requirement that the unicode value
      // has the lower order bits fixed at 0.

      startCode.add(start);
      endCode.add(end);
      // setting to zero indicates that the idDelta be used for encoding
      idRangeOffset.add(0);
      // The delta is taken modulo 65536 by the reader; for example char 0x41 mapped to glyph 3
      // stores 3 - 65 = -62.
      idDelta.add((short) (glyphIndices[i] - i));
    }

    // The segments must be terminated with 0xFFFF
    startCode.add(0xFFFF);
    endCode.add(0xFFFF);
    idRangeOffset.add(0); // set to 0=ignored
    // A delta of 1 sends 0xFFFF to glyph 0, the missing glyph, once the addition wraps modulo
    // 65536.
    idDelta.add((short) 1);

    // The following fields have been designed to ease quick searching of the segments
    int segCount = startCode.size();
    int segCountX2 = 2 * segCount;
    // searchRange is twice the largest power of two not greater than segCount
    int searchRange = (int) (2 * Math.pow(2, Math.floor(Math.log(segCount) / Math.log(2))));
    int entrySelector = (int) (Math.log(searchRange / 2) / Math.log(2));
    int rangeShift = 2 * segCount - searchRange;

    // 8 header and pad shorts (16 bytes), plus four 2-byte arrays per segment, plus the glyph ids;
    // a value above 65535 will not fit the uint16 field.
    int length = 8*2 + segCount * 2 * 4 + glyphIdArray.size()*2;

    // write this data down the stream
    UnsignedShort.write(UnsignedShort.fromInt(format), os);
    UnsignedShort.write(UnsignedShort.fromInt(length), os);
    UnsignedShort.write(UnsignedShort.fromInt(language), os);
    UnsignedShort.write(UnsignedShort.fromInt(segCountX2), os);
    UnsignedShort.write(UnsignedShort.fromInt(searchRange), os);
    UnsignedShort.write(UnsignedShort.fromInt(entrySelector), os);
    UnsignedShort.write(UnsignedShort.fromInt(rangeShift), os);

    for (int i : endCode)
      UnsignedShort.write(UnsignedShort.fromInt(i), os);
    // The pad must sit between endCode and startCode so the arrays land at their expected offsets.
    UnsignedShort.write(UnsignedShort.fromInt(reservedPad), os);
    for (int i : startCode)
      UnsignedShort.write(UnsignedShort.fromInt(i), os);
    for (short s : idDelta)
      SignedShort.write(s, os);
    for (int s : idRangeOffset)
      UnsignedShort.write(UnsignedShort.fromInt(s), os);
    for (int i : glyphIdArray)
      UnsignedShort.write(UnsignedShort.fromInt(i), os);
  }
}
