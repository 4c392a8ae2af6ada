/*
 * Bundles the adornment, alignment and font-colour settings for one object in a grid cell, and
 * picks one such bundle out of a list by row or column level and by type. The list is treated as a
 * three-by-three table in which levels and types of 2 or more share the last row and column.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;

import java.util.List;

/**
 * Format settings for an object in a grid cell.
 */
public class ObjectInGridFormatOptions {
  /**
   * Null until a constructor runs. The FontManager and copy constructors always replace it, while
   * the three-argument one stores whatever it is given.
   */
  private AdornmentProperties adornmentProperties = null;
  
  private AlignmentType alignmentType = AlignmentType.defaultAlign;
  
  private FontColourProperties fontColourProperties = null;
  
  /**
   * Creates fresh property objects; alignment keeps defaultAlign.
   */
  public ObjectInGridFormatOptions(FontManager fontManager) {
    this.adornmentProperties = new AdornmentProperties();
    this.fontColourProperties = new FontColourProperties(fontManager);
  }
  
  /**
   * Copy constructor.
   * 
   * @param that other
   */
  public ObjectInGridFormatOptions(ObjectInGridFormatOptions that) {
    // Constructs new AdornmentProperties and FontColourProperties from the other's instead of
    // reusing its references; alignment is taken as is.
    this.adornmentProperties = new AdornmentProperties(that.adornmentProperties);
    this.alignmentType = that.alignmentType;
    this.fontColourProperties = new FontColourProperties(that.fontColourProperties);
  }
  
  /**
   * Stores the three arguments by reference, nulls included.
   */
  public ObjectInGridFormatOptions(AdornmentProperties adornmentProperties, AlignmentType alignmentType, FontColourProperties fontColourProperties) {
    this.adornmentProperties = adornmentProperties;
    this.alignmentType = alignmentType;
    this.fontColourProperties = fontColourProperties;
  }
  
  public AdornmentProperties getAdornmentProperties() {
    return adornmentProperties;
  }
  
  public void setAdornmentProperties(AdornmentProperties adornmentProperties) {
    this.adornmentProperties = adornmentProperties;
  }
  
  public AlignmentType getAlignmentType() {
    return alignmentType;
  }
  
  public void setAlignmentType(AlignmentType alignmentType) {
    this.alignmentType = alignmentType;
  }
  
  public FontColourProperties getFontColourProperties() {
    return fontColourProperties;
  }
  
  public void setFontColourProperties(FontColourProperties fontColourProperties) {
    this.fontColourProperties = fontColourProperties;
  }
  
  /**
   * Choose from a list of ObjectInGridFormatOptions by level and type.
   * 
   * @param nLevel - int representing the row/column level
   * @param type - second selector, values of 2 and above share one entry.
   * @param settings List<OIGFormatOption>
   * @return ObjectInGridFormatOption, or null if the list has no entry for the position
   */
  static ObjectInGridFormatOptions selectByPosition(short nLevel, short type, List settings) {
    // The index chosen is 3 * min(nLevel, 2) + min(type, 2): level 1 with type 5 selects entry 5,
    // and level 3 with type 0 selects entry 6. If the list is too short for that index, or either
    // argument is negative, no branch matches and null is returned. A null list throws
    // IllegalArgumentException.
    ObjectInGridFormatOptions selectedItem = null;
    if (settings == null)
      throw new IllegalArgumentException();
    if (nLevel == 0 && type == 0 && settings.size() > 0) {
      // Each branch asserts the element type before its cast.
      CrystalAssert.assertTrue(settings.get(0) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(0);
    } else if (nLevel == 0 && type == 1 && settings.size() > 1) {
      CrystalAssert.assertTrue(settings.get(1) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(1);
    } else if (nLevel == 0 && type >= 2 && settings.size() > 2) {
      CrystalAssert.assertTrue(settings.get(2) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(2);
    } else if (nLevel == 1 && type == 0 && settings.size() > 3) {
      CrystalAssert.assertTrue(settings.get(3) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(3);
    } else if (nLevel == 1 && type == 1 && settings.size() > 4) {
      CrystalAssert.assertTrue(settings.get(4) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(4);
    } else if (nLevel == 1 && type >= 2 && settings.size() > 5) {
      CrystalAssert.assertTrue(settings.get(5) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(5);
    } else if (nLevel >= 2 && type == 0 && settings.size() > 6) {
      CrystalAssert.assertTrue(settings.get(6) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(6);
    } else if (nLevel >= 2 && type == 1 && settings.size() > 7) {
      CrystalAssert.assertTrue(settings.get(7) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(7);
    } else if (nLevel >= 2 && type >= 2 && settings.size() > 8) {
      CrystalAssert.assertTrue(settings.get(8) instanceof ObjectInGridFormatOptions);
      selectedItem = (ObjectInGridFormatOptions) settings.get(8);
    }
    return selectedItem;
  }
}
