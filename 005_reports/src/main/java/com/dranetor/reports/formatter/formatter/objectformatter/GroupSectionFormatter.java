/*
 * A column layout in which each object is produced by a nested formatter for one group section.
 * For each object it builds fresh section settings from its own. Whether the row already holds
 * data decides which previous state is used and whether the section repeats. A keep-together
 * definition gets a PrintableFormatter; any other definition gets a HeightLimitedSection.
 * canFormatAt adds first/last-row or last-page limits on top of the column-count limit.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.DetailPrintingOptions;

class GroupSectionFormatter extends ColumnLayoutFormatter
{
  private final DetailPrintingOptions sectionDef;

  public GroupSectionFormatter(FormatContext context, SectionSettings sectionSettings, DetailPrintingOptions sectionDef)
  {
    super(context, sectionSettings, sectionDef.getRowSpacing(), sectionDef.getRowCount());
    this.sectionDef = sectionDef;
  }

  protected FormatNode formatNextObject(PageKey pageKey, FormatState3 state)
    throws FormatterException
  {
    // Both flags are reset per object so that a break from the previous object does not carry
    // over; only insertVerticalBreak sets rowStarted again.
    this.pendingBreak = false;
    this.rowStarted = false;
    // A row with no data key yet is treated as the start of a row.
    boolean clearRowBeforeEachSection = this.container.getDataKey(false) == null;

    // The first object in a row continues from the section's previous state, and later ones
    // continue from this formatter's own state.
    FormatState2 previousState = clearRowBeforeEachSection ? this.sectionSettings.previousState : this.state;

    // Only the first object of a row may repeat.
    boolean repeating = (this.sectionSettings.isRepeating()) && (clearRowBeforeEachSection);
    SectionSettings settings = new SectionSettings(this.sectionSettings.area, 
      getCurrentMaxSize(), this.sectionSettings.width, this.sectionSettings.mode, 
      this.sectionSettings.levels, previousState, null, repeating, this.sectionSettings.repeatFlag, 
      this.sectionSettings.extent);
    ColumnLayout formatter;
    if (this.sectionDef.isKeepTogether()) {
      formatter = new PrintableFormatter(this.dataSource, settings, this.sectionDef.getColumnCount());
    }
    else {
      formatter = new HeightLimitedSection(this.dataSource, settings, this.sectionDef.getColumnCount(), this.sectionDef.getColumnSpacing());
    }

    return runSubFormatter(formatter, state);
  }

  protected boolean canFormatAt(PageKey dataPosition)
    throws FormatterException
  {
    if (!super.canFormatAt(dataPosition)) {
      return false;
    }
    if (this.sectionDef.isKeepTogether()) {
      // For keep-together sections, positions at the first or last row are refused.
      if ((dataPosition.isLastRow()) || (dataPosition.isFirstRow()))
      {
        CrystalAssert.ASSERT(!dataPosition.getPositionField().isHeader(),
          "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");

        return false;
      }
    }
    else if (!dataPosition.isLastPage()) {
      return false;
    }

    return true;
  }
}
