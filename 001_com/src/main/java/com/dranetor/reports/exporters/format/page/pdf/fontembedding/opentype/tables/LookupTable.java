package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

/**
 * Parses a lookup list: a count, then offsets measured from the list start, each pointing to a
 * Lookup.
 */
public class LookupTable
{
  //integer format values
  public static final int SINGLE_SUBSTITUTION_TYPE = 1;
  public static final int FORMAT_1 = 1;

  private final int lookupCount; // uint16
  
  final int[] lookupOffsets; // Offset16[lookupCount]
  
  public static class Lookup
  {
    // different types of lookups
    public final int lookupType; //uint16
    
    // flags to indicate special processing on the lookup
    // Bit Mask
    // 0 0x0001 UseRightToLeft Unused for our purposes
    // 1 0x0002 IgnoreBaseGlyphs
    // 2 0x0004 IgnoreLigatures
    // 3 0x0008 IgnoreMarks
    // 4 0x0010 UseMarkFilteringSet
    // 5 – 7 0x00E0 Reserved
    // 8 – 15 0xFF00 markAttachmentType - index for glyph class type in GDEF
    public final int lookupFlag; //uint16
    
    // Number of subtables for this lookup
    public final int subTableCount; //uint16
    
    // offsets is bytes from the beginning of the Lookup table to the Subtable table
    public final int[] subTableOffsets; // Offset16[subTableCount]
    
    /**
     * Reads type, flag, subtable count, then that many subtable offsets; offsets are relative to
     * this Lookup's start.
     */
    public Lookup(byte[] b, int offset)
    {
      lookupType = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;
      
      lookupFlag = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;

      subTableCount = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;
      
      subTableOffsets = new int[subTableCount];
      for (int i = 0; i < subTableCount; i++)
      {
        subTableOffsets[i] = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
        offset += 2;
      }
      
    }
    
    /**
     * Three header shorts plus one per subtable offset; for example 2 subtables gives 2 * 5 = 10
     * bytes.
     */
    public int getSize()
    {
      return 2*(3 + subTableCount);
    }
  }
  
  public final Lookup[] lookups;
  
  /**
   * Truncated data is reported as FontFormatException rather than an index error.
   */
  LookupTable(byte[] b, int offset) throws FontFormatException
  {
    int lookupTableOffset = offset;
    try
    {
      lookupCount = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;
      
      lookupOffsets = new int[lookupCount];
      for (int i = 0; i < lookupCount; i++)
      {
        lookupOffsets[i] = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
        offset += 2;
      }
      
      lookups = new Lookup[lookupCount];
      for (int i = 0; i < lookupCount; i++)
      {
        lookups[i] = new Lookup(b, lookupTableOffset + lookupOffsets[i]); 
      }
    }
    catch (IndexOutOfBoundsException ex) 
    {
      throw new FontFormatException("Cannot read feature table");
    }
  }
}
