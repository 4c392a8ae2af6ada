/*
 * Parses one glyph record from 'glyf' data: a header of contour count and bounding box and, when
 * the count is negative (a composite glyph), the chain of component records plus optional
 * instructions. Callers read component glyph ids with getCompositeGlyphIndices, replace them by
 * position with setGlyphIndex, and serialise the edited glyph with toBytes. Each component record
 * keeps the byte length measured while parsing, and toBytes sizes its buffer from totalLength, so
 * re-serialising works because a new glyph id fills the same two bytes as the old one. For simple
 * glyphs only the header is parsed, and the editing methods assert a composite glyph.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.util.ArrayList;
import java.util.List;

public class GlyphTable extends BaseTable
{
  public static final int TAG = 0x676C7966;
  @Override
  public int getTag() { return TAG; }

  public short numberOfContours;

  public short xMin;
  public short yMin;
  public short xMax;
  public short yMax;

  private static final short ARG_1_AND_2_ARE_WORDS = 0x0001;
  private static final short WE_HAVE_A_SCALE = 0x0008;
  private static final short MORE_COMPONENTS = 0x0020;
  private static final short WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
  private static final short WE_HAVE_A_TWO_BY_TWO = 0x0080;
  private static final short WE_HAVE_INSTRUCTIONS = 0x0100;

  private final boolean composite;
  private final List<CompositeGlyphRecord> compositeRecords;
  private final int instructionLength;
  private final byte[] instructions;
  private final int totalLength;

  /**
   * A negative contour count marks a composite glyph; only the first two bytes at offset are read,
   * so data needs at least two bytes there.
   */
  public static boolean isComposite(byte[] data, int offset)
  {
    short nc = SignedShort.readAt(data, offset);
    return (nc < 0);
  }

  /**Create the layout based on the data provided*/
  public GlyphTable(byte[] data, int offset)
  {
    int origOffset = offset;
    numberOfContours = SignedShort.readAt(data, offset);
    offset += 2;

    xMin = SignedShort.readAt(data, offset);
    offset += 2;
    yMin = SignedShort.readAt(data, offset);
    offset += 2;
    xMax = SignedShort.readAt(data, offset);
    offset += 2;
    yMax = SignedShort.readAt(data, offset);
    offset += 2;

    // The assignment sets composite and picks the branch at once. For a simple glyph the outline
    // is not parsed, so totalLength stays 0 and there are no records for toBytes to write.
    if (composite = (numberOfContours < 0))
    {
      compositeRecords = new ArrayList<CompositeGlyphRecord>();
      // Records are read until one lacks MORE_COMPONENTS; the do-while reads at least one, so a
      // composite glyph's record list is never empty and the get(size()-1) calls below have an
      // element.
      do
      {
        CompositeGlyphRecord record = new CompositeGlyphRecord(data, offset);
        offset += record.getLength();
        compositeRecords.add(record);
      }
      while (compositeRecords.get(compositeRecords.size()-1).hasMoreComponents());
      // Only the last record's WE_HAVE_INSTRUCTIONS flag decides whether a 2-byte instruction
      // length and that many instruction bytes follow the records.
      if (compositeRecords.get(compositeRecords.size()-1).hasInstructions())
      {
        instructionLength = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
        offset += 2;
        instructions = new byte[instructionLength];
        System.arraycopy(data, offset, instructions, 0, instructionLength);
        offset += instructionLength;
      }
      else
      {
        instructions = null;
        instructionLength = 0;
      }

      // Covers the 10-byte header, every record and any instructions; toBytes allocates exactly
      // this many bytes.
      totalLength = offset - origOffset;
    }
    else
    {
      compositeRecords = null;
      instructions = null;
      instructionLength = 0;
      totalLength = 0;
    }
  }

  /**
   * One component entry, whose size depends on its flags. Example: flags 0x0021 (word arguments
   * plus more components) gives 2 + 2 + 4 = 8 bytes; flags 0 gives 2 + 2 + 2 = 6 bytes; setting
   * WE_HAVE_A_SCALE adds 2 more.
   */
  class CompositeGlyphRecord
  {
    private int flags;
    private int glyphIndex;

    private int argument1;
    private int argument2;
    private int argument;

    private int scale;
    private int xScale;
    private int yScale;
    private int scale01;
    private int scale10;

    private int length;

    CompositeGlyphRecord(byte[] data, int offset)
    {
      int origOffset = offset;
      flags = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
      offset += 2;
      glyphIndex = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
      offset += 2;

      // Arguments take two 16-bit words when ARG_1_AND_2_ARE_WORDS is set, otherwise a single
      // 16-bit value that holds both byte-sized arguments.
      if ((flags & ARG_1_AND_2_ARE_WORDS) != 0)
      {
        argument1 = UnsignedShort.readAt(data, offset);
        offset += 2;
        argument2 = UnsignedShort.readAt(data, offset);
        offset += 2;
      }
      else
      {
        argument = UnsignedShort.readAt(data, offset);
        offset += 2;
      }

      // The scale flags are tested in this order and only the first one set is read, so write must
      // keep the same precedence or the output layout shifts.
      if ((flags & WE_HAVE_A_SCALE) != 0)
      {
        scale = UnsignedShort.readAt(data, offset);
        offset += 2;
      }
      else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0)
      {
        xScale = UnsignedShort.readAt(data, offset);
        offset += 2;
        yScale = UnsignedShort.readAt(data, offset);
        offset += 2;
      }
      else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0)
      {
        xScale = UnsignedShort.readAt(data, offset);
        offset += 2;
        scale01 = UnsignedShort.readAt(data, offset);
        offset += 2;
        scale10 = UnsignedShort.readAt(data, offset);
        offset += 2;
        yScale = UnsignedShort.readAt(data, offset);
        offset += 2;
      }

      // Fixed at parse time; setGlyphIndex leaves it unchanged, which stays correct because
      // glyphIndex always takes two bytes.
      length = offset - origOffset;
    }

    public int getLength()
    {
      return length;
    }

    public boolean hasMoreComponents()
    {
      return (flags & MORE_COMPONENTS) != 0;
    }

    public boolean hasInstructions()
    {
      return (flags & WE_HAVE_INSTRUCTIONS) != 0;
    }

    public int getGlyphIndex()
    {
      return glyphIndex;
    }

    public void setGlyphIndex(int glyphIndex)
    {
      this.glyphIndex = glyphIndex;
    }

    /**
     * Mirrors the constructor's field order and flag branches, writing into data from offset; data
     * needs room for getLength() bytes there.
     */
    public void write(byte[] data, int offset)
    {
      UnsignedShort.writeAt(flags, data, offset);
      offset += 2;
      UnsignedShort.writeAt(glyphIndex, data, offset);
      offset += 2;

      if ((flags & ARG_1_AND_2_ARE_WORDS) != 0)
      {
        UnsignedShort.writeAt(argument1, data, offset);
        offset += 2;
        UnsignedShort.writeAt(argument2, data, offset);
        offset += 2;
      }
      else
      {
        UnsignedShort.writeAt(argument, data, offset);
        offset += 2;
      }

      if ((flags & WE_HAVE_A_SCALE) != 0)
      {
        UnsignedShort.writeAt(scale, data, offset);
        offset += 2;
      }
      else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0)
      {
        UnsignedShort.writeAt(xScale, data, offset);
        offset += 2;
        UnsignedShort.writeAt(yScale, data, offset);
        offset += 2;
      }
      else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0)
      {
        UnsignedShort.writeAt(xScale, data, offset);
        offset += 2;
        UnsignedShort.writeAt(scale01, data, offset);
        offset += 2;
        UnsignedShort.writeAt(scale10, data, offset);
        offset += 2;
        short yScaleAsShort = (short)yScale;
        UnsignedShort.writeAt(UnsignedShort.fromInt(yScaleAsShort), data, offset);
        offset += 2;
      }
    }
  }

  /**
   * Component glyph ids in record order; a value's position in this array is the compositeIndex
   * that setGlyphIndex expects.
   */
  public int[] getCompositeGlyphIndices()
  {
    assert composite;

    int n = compositeRecords.size();
    int[] values = new int[n];
    for (int i = 0; i < n; i++)
    {
      values[i] = compositeRecords.get(i).getGlyphIndex();
    }
    return values;
  }

  public void setGlyphIndex(int compositeIndex, int newId)
  {
    assert composite;

    compositeRecords.get(compositeIndex).setGlyphIndex(newId);
  }

  /**
   * Rebuilds the glyph from the current field values, so edited header fields and component ids
   * are included, into a totalLength-byte array.
   */
  public byte[] toBytes()
  {
    assert composite;

    byte[] data = new byte[totalLength];
    int offset = 0;

    SignedShort.writeAt(SignedShort.toShort(numberOfContours), data, offset);
    offset += 2;

    SignedShort.writeAt(SignedShort.toShort(xMin), data, offset);
    offset += 2;
    SignedShort.writeAt(SignedShort.toShort(yMin), data, offset);
    offset += 2;
    SignedShort.writeAt(SignedShort.toShort(xMax), data, offset);
    offset += 2;
    SignedShort.writeAt(SignedShort.toShort(yMax), data, offset);
    offset += 2;

    for (CompositeGlyphRecord record : compositeRecords)
    {
      record.write(data, offset);
      offset += record.getLength();
    }
    if (compositeRecords.get(compositeRecords.size()-1).hasInstructions())
    {
      UnsignedShort.writeAt(UnsignedShort.fromInt(instructionLength), data, offset);
      offset += 2;
      System.arraycopy(instructions, 0, data, offset, instructionLength);
      offset += instructionLength;
    }

    return data;
  }
}
