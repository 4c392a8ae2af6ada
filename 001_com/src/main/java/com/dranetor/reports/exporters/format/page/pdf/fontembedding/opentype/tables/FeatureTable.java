package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Tag;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;

/**
 * Parses a feature list: a count, then 6-byte records of tag and offset, with each offset measured
 * from the start of this list.
 */
public final class FeatureTable
{
  private final int featureCount; //uint16, number of feature table records

  private static class FeatureRecord
  {
    static final int RECORD_SIZE = 6;

    // feature tag for custom features or 4-letter identifier for registered features
    static final int TAG = 0x76657274; // 'vert'
    final int tag;

    // offset in the Script List to a Feature table, from the start of the Feature table it references.
    // Features are referenced by their position in the Feature List.
    final int featureOffset; // uint16
    
    /**
     * Reads a 4-byte tag and a 2-byte offset, matching RECORD_SIZE.
     */
    FeatureRecord(byte[] b, int offset)
    {
      tag = Tag.readAt(b, offset);
      offset += 4;
      
      featureOffset = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;
    }
  }
  
  private final FeatureRecord[] records;
  
  private final Feature[] features;
  public static class Feature
  {
    final int featureParams; // uint16, points to a FeatureParams table
    public final int lookupCount; // uint16
    
    // Array of indices into the lookup list
    public final int[] lookupIndices; // uint16[lookupCount]

    /**
     * Reads featureParams, lookupCount, then lookupCount 2-byte lookup indices starting at offset.
     */
    Feature(byte[] b, int offset) 
    {
      // Offset from the beginning of the Feature table (not the list of features) to a feature parameters
      // table, or NULL if certain feature parameters have not been defined for this feature.
      // If this feature is among the nine ‘Stylistic set’ features, this should be NULL.
      // It is only useful for a few features in certain scripts, including 'size', 'ss01', 'cv01', and 'cv02'.
      // We don't support them
      featureParams = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;

      lookupCount = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;
      
      lookupIndices = new int[lookupCount];
      for (int i = 0; i < lookupCount; i++)
      {
        lookupIndices[i] = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
        offset += 2;
      }
    }
    
    /**
     * Two header shorts plus one short per lookup index; for example 3 lookups gives 2 * 5 = 10
     * bytes.
     */
    public int getSize()
    {
      return 2*(2 + lookupCount);
    }
  }
  
  /**
   * Records are read first because each Feature is found at featureTableOffset plus the record's
   * offset. Truncated data is reported as FontFormatException rather than an index error.
   */
  FeatureTable(byte[] b, int offset) throws FontFormatException
  {
    int featureTableOffset = offset;
    try
    {
      featureCount = UnsignedShort.toInt(UnsignedShort.readAt(b, offset));
      offset += 2;

      records = new FeatureRecord[featureCount];
      for (int i = 0; i < featureCount; i++)
      {
        records[i] = new FeatureRecord(b, offset);
        offset += FeatureRecord.RECORD_SIZE;
      }
      
      features = new Feature[featureCount];
      for (int i = 0; i < featureCount; i++)
      {
        // Offsets are relative to the list start, not the current read position.
        features[i] = new Feature(b, featureTableOffset + records[i].featureOffset); 
      }
    }
    catch (IndexOutOfBoundsException ex) 
    {
      throw new FontFormatException("Cannot read feature table");
    }
  }

  /**Get the feature with the given tag.
   * 
   * @param featureTag The feature tag. If more than one feature has the same tag, then the first matching
   * feature is returned.
   * 
   * @return The feature matching the tag, or null if none of the features match. */
  public Feature getFeature(final int featureTag)
  {
    for (int i = 0; i < featureCount; i++)
    {
      if (Tag.equalTags(records[i].tag, featureTag))
        return features[i];
    }
    return null;
  }
}
