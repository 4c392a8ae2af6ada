/*
 * Lists the format properties a report object carries, each with the value type it is stored as
 * and a flag for whether it is format-formula-only. Only deltaX and deltaWidth set that flag, and
 * both are doubles. getType fulfils FormatPropertiesEnum, while isFormatFormulaOnly belongs to
 * this enum alone.
 */
package com.dranetor.reports.reportdefinition;

public enum ReportObjectPropertiesEnum implements FormatPropertiesEnum {
  /**
   * The constants are declared in this order, so ordinal() and values() follow it. Reordering them
   * changes both.
   */
  suppress(FormatPropertyType.BOOLEAN, false),
  horAlignment(FormatPropertyType.INT, false),
  keepObjectTogether(FormatPropertyType.BOOLEAN, false),
  closeBorder(FormatPropertyType.BOOLEAN, false),
  expand(FormatPropertyType.BOOLEAN, false),
  toolTip(FormatPropertyType.STRING, false),
  hyperlinkText(FormatPropertyType.STRING, false),
  hyperlinkType(FormatPropertyType.INT, false),
  rotation(FormatPropertyType.INT, false),
  cssClass(FormatPropertyType.STRING, false),
  locking(FormatPropertyType.BOOLEAN, false),
  readOnly(FormatPropertyType.BOOLEAN, false),
  displayString(FormatPropertyType.STRING, false),
  deltaX(FormatPropertyType.DOUBLE, true),
  deltaWidth(FormatPropertyType.DOUBLE, true),
  repeatOnHorizontalPages(FormatPropertyType.BOOLEAN, false),
  graphicLocation(FormatPropertyType.STRING, false),
  objectFormatCustomizeFlag(FormatPropertyType.INT, false),
  takeActionEnabled(FormatPropertyType.BOOLEAN, false),
  allowCustomizeInTemplate(FormatPropertyType.BOOLEAN, false),
  takeActionInfoString(FormatPropertyType.STRING, false),
  styleID(FormatPropertyType.STRING, false),
  verAlignment(FormatPropertyType.INT, false);

  private final FormatPropertyType type;
  private final boolean formatFormulaOnly;

  private ReportObjectPropertiesEnum(FormatPropertyType type, boolean formatFormulaOnly) {
    this.type = type;
    this.formatFormulaOnly = formatFormulaOnly;
  }

  @Override
  public FormatPropertyType getType() {
    return this.type;
  }

  public boolean isFormatFormulaOnly() {
    return this.formatFormulaOnly;
  }
}
