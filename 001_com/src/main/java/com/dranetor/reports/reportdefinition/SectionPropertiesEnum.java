package com.dranetor.reports.reportdefinition;

/**
 * Property keys for SectionProperties, each paired with the value type its storage uses.
 */
public enum SectionPropertiesEnum implements FormatPropertiesEnum
{
  suppress(FormatPropertyType.booleanType),
  hideArea(FormatPropertyType.booleanType),
  newPageBefore(FormatPropertyType.booleanType),
  newPageAfter(FormatPropertyType.booleanType),
  keepTogether(FormatPropertyType.booleanType),
  suppressBlankSection(FormatPropertyType.booleanType),
  resetPageNAfter(FormatPropertyType.booleanType),
  printAtBottomOfPage(FormatPropertyType.booleanType),
  underlaySection(FormatPropertyType.booleanType),
  backgroundColour(FormatPropertyType.colourType),
  indentAmount(FormatPropertyType.intType),
  /**
   * freeFormPlacement has no accessor or serialization in SectionProperties.
   */
  freeFormPlacement(FormatPropertyType.booleanType),
  cssClass(FormatPropertyType.stringType),
  reserveMinimumPageFooter(FormatPropertyType.booleanType),
  readOnly(FormatPropertyType.booleanType),
  relativePositions(FormatPropertyType.booleanType),
  orientation(FormatPropertyType.intType),
  newPageAfterNVRecords(FormatPropertyType.intType),
  clampPageFooter(FormatPropertyType.booleanType);
  
  private final FormatPropertyType formatType;

  SectionPropertiesEnum(FormatPropertyType formatType)
  {
    this.formatType = formatType;
  }

  public FormatPropertyType getType()
  {
    return formatType;
  }
}
