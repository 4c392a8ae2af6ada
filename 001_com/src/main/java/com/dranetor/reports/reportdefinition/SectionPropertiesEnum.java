/*
 * Lists every section formatting key with the value type it carries. SectionProperties uses each
 * constant as the key for both a value and its format formula, and reads the type back through
 * getType.
 */
package com.dranetor.reports.reportdefinition;

public enum SectionPropertiesEnum implements FormatPropertiesEnum
{
  suppress(FormatPropertyType.BOOLEAN),
  hideArea(FormatPropertyType.BOOLEAN),
  newPageBefore(FormatPropertyType.BOOLEAN),
  newPageAfter(FormatPropertyType.BOOLEAN),
  keepTogether(FormatPropertyType.BOOLEAN),
  suppressBlankSection(FormatPropertyType.BOOLEAN),
  resetPageNAfter(FormatPropertyType.BOOLEAN),
  printAtBottomOfPage(FormatPropertyType.BOOLEAN),
  underlaySection(FormatPropertyType.BOOLEAN),
  backgroundColour(FormatPropertyType.COLOUR),
  indentAmount(FormatPropertyType.INT),
  /**
   * freeFormPlacement has no serialization in SectionProperties; its accessors came from the 006 copy.
   */
  freeFormPlacement(FormatPropertyType.BOOLEAN),
  cssClass(FormatPropertyType.STRING),
  reserveMinimumPageFooter(FormatPropertyType.BOOLEAN),
  readOnly(FormatPropertyType.BOOLEAN),
  relativePositions(FormatPropertyType.BOOLEAN),
  orientation(FormatPropertyType.INT),
  newPageAfterNVRecords(FormatPropertyType.INT),
  clampPageFooter(FormatPropertyType.BOOLEAN);
  
  private final FormatPropertyType formatType;

  /**
   * Each constant's type is fixed at declaration, for example INT for orientation, and getType
   * returns it unchanged.
   */
  SectionPropertiesEnum(FormatPropertyType formatType)
  {
    this.formatType = formatType;
  }

  public FormatPropertyType getType()
  {
    return formatType;
  }
}
