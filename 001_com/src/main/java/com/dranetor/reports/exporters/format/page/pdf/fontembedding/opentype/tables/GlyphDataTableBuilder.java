package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds 'glyf' data and 'loca' offsets. Glyphs passed to addGlyph come first and are numbered
 * from 0; components pulled in by composites are appended after them and numbered from firstIndex.
 */
public class GlyphDataTableBuilder
{
  // store the raw byte data
  private final List<Byte> data = new ArrayList<Byte>();
  // store the corresponding offsets for later writing
  private final List<Long> offsets = new ArrayList<Long>();
  // storage of remapped glyphs
  private final Map<Integer, Integer> remappedGlyphs = new HashMap<Integer, Integer>();

  // index given to the first glyph added while remapping composite glyphs
  private final int firstIndex;
  // source of the original glyph data
  private final IndexToLocationTable indexToLocation;

  // glyphs added while remapping composite glyphs, and their indices in the original font
  private final List<byte[]> glyphs;
  private final List<Integer> oldIndices;

  /**
   * firstGlyphIndex should equal the count of glyphs that addGlyph will add, so component ids line
   * up with the order writeLocations writes them.
   */
  public GlyphDataTableBuilder(int firstGlyphIndex, IndexToLocationTable indexToLocation)
  {
    this.firstIndex = firstGlyphIndex;
    this.indexToLocation = indexToLocation;

    glyphs = new ArrayList<byte[]>();
    oldIndices = new ArrayList<Integer>();
  }

  /**
   * Component references are rewritten to new ids before the bytes are stored. An empty array is
   * kept as an empty glyph.
   */
  public int addGlyph(byte[] glyphDataBytes)
  {
    if ((glyphDataBytes.length > 0) && GlyphTable.isComposite(glyphDataBytes, 0))
    {
      // remap the glyphs contained within
      GlyphTable glyph = new GlyphTable(glyphDataBytes, 0);
      int[] indices = glyph.getCompositeGlyphIndices();
      for (int i = 0, n = indices.length; i < n; i++)
      {
        glyph.setGlyphIndex(i, remapGlyph(indices[i]));
      }

      // store the rebuilt glyph
      glyphDataBytes = glyph.toBytes();
    }

    // offset of this glyph in the glyf table
    offsets.add((long)data.size()); // cast to long to allow UnsignedLong to write out
    for (byte b : glyphDataBytes)
      data.add(b);

    // return the index of the glyph ignoring whether it is composite or not
    return offsets.size() - 1;
  }

  /**
   * Memoised, so a component shared by several composites is stored once and keeps one id.
   */
  private int remapGlyph(int glyphId)
  {
    if (remappedGlyphs.containsKey(glyphId))
      return remappedGlyphs.get(glyphId);

    byte[] oldGlyphData = indexToLocation.getGlyphData(glyphId);
    // Recurses through nested composites; a component is added only after its own components.
    int newid = addGlyphData(oldGlyphData, glyphId);
    remappedGlyphs.put(glyphId, newid);
    return newid;
  }

  private int addGlyphData(byte[] glyphDataBytes, int oldIndex)
  {
    if ((glyphDataBytes.length > 0) && GlyphTable.isComposite(glyphDataBytes, 0))
    {
      // remap the glyphs contained within
      GlyphTable glyph = new GlyphTable(glyphDataBytes, 0);
      int[] indices = glyph.getCompositeGlyphIndices();
      for (int i = 0, n = indices.length; i < n; i++)
      {
        glyph.setGlyphIndex(i, remapGlyph(indices[i]));
      }

      // store the rebuilt glyph
      glyphDataBytes = glyph.toBytes();
    }

    glyphs.add(glyphDataBytes);
    oldIndices.add(oldIndex);

    return glyphs.size() - 1 + firstIndex;
  }

  public void writeGlyphs(OutputStream os) throws IOException
  {
    for (byte b : data)
      os.write(b);

    for (byte[] gd : glyphs)
      os.write(gd);
  }

  /**
   * One offset per glyph in the order writeGlyphs writes them, plus a final end offset, so there are
   * glyph count + 1 entries.
   */
  public void writeLocations(OutputStream os) throws IOException
  {
    for (long offset : offsets)
      UnsignedLong.write(UnsignedLong.toInt(offset), os);

    long lastOffset = data.size();
    for (byte[] gd : glyphs)
    {
      UnsignedLong.write(UnsignedLong.toInt(lastOffset), os);
      lastOffset += gd.length;
    }

    UnsignedLong.write(UnsignedLong.toInt(lastOffset), os);
  }

  public int[] getReferencedGlyphs()
  {
    int n = oldIndices.size();
    int[] list = new int[n];
    for (int i = 0; i < n; i++)
      list[i] = oldIndices.get(i);
    return list;
  }
}
