package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;

/**
 * The 'GSUB' glyph substitution table, read for the single substitution that the 'vert' feature
 * gives to vertical text.
 */
public class GlyphSubstitutionTable extends BaseTable
{
  public static final int TAG = 0x47535542; // 'GSUB'

  private static final int VERT_FEATURE = 0x76657274; // 'vert'

  private final byte[] data;
  private final int featureListOffset;
  private final int lookupListOffset;

  @Override
  public int getTag() { return TAG; }

  /**
   * The header is version (4 bytes), then the offsets of the script, feature and lookup lists.
   */
  public GlyphSubstitutionTable(OpenType font) throws FontFormatException
  {
    data = font.getFontTable(TAG);
    if (data == null || data.length < 10)
    {
      throw new FontFormatException("No GSUB table found");
    }
    featureListOffset = UnsignedShort.toInt(UnsignedShort.readAt(data, 6));
    lookupListOffset = UnsignedShort.toInt(UnsignedShort.readAt(data, 8));
    loaded = true;
  }

  /**
   * Returns the first single substitution subtable of the lookups of the 'vert' feature, or null
   * when the font has no such feature or it holds no single substitution.
   */
  public SingleSubstitution getSingleSubstitution() throws FontFormatException
  {
    FeatureTable.Feature feature = new FeatureTable(data, featureListOffset).getFeature(VERT_FEATURE);
    if (feature == null)
    {
      return null;
    }
    LookupTable lookupList = new LookupTable(data, lookupListOffset);
    for (int i = 0; i < feature.lookupCount; i++)
    {
      int index = feature.lookupIndices[i];
      if (index < 0 || index >= lookupList.lookups.length)
      {
        continue;
      }
      LookupTable.Lookup lookup = lookupList.lookups[index];
      if (lookup.lookupType != LookupTable.SINGLE_SUBSTITUTION_TYPE || lookup.subTableCount == 0)
      {
        continue;
      }
      int lookupStart = lookupListOffset + lookupList.lookupOffsets[index];
      return SingleSubstitution.read(data, lookupStart + lookup.subTableOffsets[0]);
    }
    return null;
  }
}
