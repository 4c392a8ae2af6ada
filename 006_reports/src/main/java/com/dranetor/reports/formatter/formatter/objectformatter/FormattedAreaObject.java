/*
 * Formats one report area at level 0, answering layout questions from the area's settings and from
 * its first and last child sections. Area settings take precedence, and section settings are
 * consulted only for top and bottom lines when the area itself does not ask for them. The section
 * index is plain state set and read by callers.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.AreaFormatSettings;
import com.jalrolor.reports.reportdefinition.Area;

public class FormattedAreaObject extends AreaFormatter
{
  private final Area reportArea;
  private final AreaFormatSettings areaSettings;
  private int sectionIndex = 0;

  public FormattedAreaObject(
    FormatState formatState,
    FormatState parentFormatState,
    Area reportArea,
    AreaFormatSettings areaSettings
  )
  {
    super(formatState, parentFormatState, 0);
    this.reportArea = reportArea;
    this.areaSettings = areaSettings;
  }

  public Object getReportObject()
  {
    return this.reportArea;
  }

  public String toString()
  {
    return
      "Formatted area object ("
        + this.reportArea.getName()
        + " : "
        + this.reportArea.getIndex()
        + ")";
  }

  public boolean isSuppressible()
  {
    return this.areaSettings.canSuppress();
  }

  public boolean allowsSplit()
  {
    // An area that always splits allows splitting regardless of its settings.
    if (this.reportArea.alwaysSplits())
      return true;

    return this.areaSettings.isSplitEnabled();
  }

  public boolean hasTopLine()
  {
    if (this.areaSettings.drawsTopLine())
    {
      return true;
    }

    // Area settings win; otherwise the first section's settings decide, and an area with no
    // objects has no top line.
    FormatSection firstSection = this.firstSection();
    if (firstSection == null)
    {
      return false;
    }

    return firstSection.getSectionSettings().drawsTopLine();
  }

  public boolean hasBottomLine()
  {
    if (this.areaSettings.drawsBottomLine())
    {
      return true;
    }

    // Mirror of hasTopLine, using the last section instead of the first.
    FormatSection lastSection = this.lastSection();
    if (lastSection == null)
    {
      return false;
    }

    return lastSection.getSectionSettings().drawsBottomLine();
  }

  public boolean needsNewPage()
  {
    // A page break is needed only when the settings ask for one and the area is not already at the
    // top of a page.
    return (this.areaSettings.startsNewPage() && !this.isAtPageTop());
  }

  public void setSectionIndex(int i)
  {
    this.sectionIndex = i;
  }

  public int getSectionIndex()
  {
    return this.sectionIndex;
  }

  private FormatSection firstSection()
  {
    if (this.getObjectCount() == 0)
    {
      return null;
    }
    else
    {
      FormattedObject child = this.getObject(0);
      // Every child is expected to be a FormatSection; the assert checks this before the cast.
      CrystalAssert.assertTrue(child instanceof FormatSection);
      return (FormatSection)child;
    }
  }

  private FormatSection lastSection()
  {
    if (this.getObjectCount() == 0)
    {
      return null;
    }
    else
    {
      FormattedObject child = this.getObject(this.getObjectCount() - 1);
      CrystalAssert.assertTrue(child instanceof FormatSection);
      return (FormatSection)child;
    }
  }

}
