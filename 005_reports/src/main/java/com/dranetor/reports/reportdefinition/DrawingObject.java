/*
 * A report object with a parent section, given to the superclass, and a second section it
 * registers with through addEndingObject. attachToSection, dispose and afterLoad keep that
 * registration in step with the section field. Line colour and width live in the inherited
 * condition formulas rather than in fields here. Saving writes the second section as its document
 * index; loading restores only the index, and afterLoad turns it back into a section.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.drawing.LineStyle;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.io.ReportOutputStream;

public abstract class DrawingObject extends ReportObject2
{
  /**
   * The section this object is registered with via addEndingObject; null while detached.
   */
  private Section section = null;
  private ScreenPoint position = ScreenPoint.DEFAULT;
  private boolean flagged = false;

  /**
   * Section index kept for save and load only; -1 until written or read.
   */
  private int sectionIndex = -1;

  DrawingObject(Section paramSection) {
    super(paramSection);
  }

  DrawingObject(Section paramSection, ScreenPoint paramScreenPoint1, Section paramSection1, ScreenPoint paramScreenPoint2)
  {
    this(paramSection, paramScreenPoint1, paramSection1, paramScreenPoint2, LineStyle.DEFAULT, 20, Color.black, false);
  }

  /**
   * The first point sets left and top, and the width is the horizontal distance to the second
   * point, so x 100 to x 400 gives width 300. The height is fixed at 0 and growing is turned off.
   */
  DrawingObject(Section paramSection, ScreenPoint paramScreenPoint1, Section paramSection1, ScreenPoint paramScreenPoint2, LineStyle paramLineStyle, int paramInt, Color paramColor, boolean paramBoolean)
  {
    super(paramSection);
    this.position = paramScreenPoint2;
    this.flagged = paramBoolean;
    attachToSection(paramSection1);
    setLeft(paramScreenPoint1.x);
    setTop(paramScreenPoint1.y);

    this.conditionFormulas.setCanGrow(false);

    setThickness(paramInt);
    setColour(paramColor);
    setWidth(paramScreenPoint2.x - paramScreenPoint1.x);
    setHeight(0);
  }

  /**
   * Unregisters from the section; later calls do nothing because the field is cleared.
   */
  void dispose()
  {
    if (this.section != null)
    {
      this.section.removeEndingObject(this);
      this.section = null;
    }
  }

  public FontColourProperties getFontColour()
  {
    return null;
  }

  public boolean isDataObject()
  {
    return true;
  }

  public Section getSectionRef()
  {
    return this.section;
  }

  /**
   * Moves the registration from the old section to the new one, so the object is never listed in
   * two sections. Attaching to the same section changes nothing, and null just detaches.
   */
  void attachToSection(Section paramSection)
  {
    if (this.section == paramSection) {
      return;
    }
    if (this.section != null)
    {
      this.section.removeEndingObject(this);
    }

    this.section = paramSection;
    if (this.section != null)
    {
      this.section.addEndingObject(this);
    }
  }

  public ScreenPoint getPosition()
  {
    return this.position;
  }

  void setPosition(ScreenPoint paramScreenPoint)
  {
    this.position = paramScreenPoint;
  }

  public boolean isFlagged()
  {
    return this.flagged;
  }

  void setFlagged(boolean paramBoolean)
  {
    this.flagged = paramBoolean;
  }

  public Color getColour()
  {
    return this.conditionFormulas.getLineColour();
  }

  void setColour(Color paramColor)
  {
    this.conditionFormulas.setLineColour(paramColor);
  }

  public abstract LineStyle getStyle();

  abstract void setStyle(LineStyle paramLineStyle);

  public int getThickness()
  {
    return this.conditionFormulas.getLineWidth();
  }

  void setThickness(int paramInt)
  {
    this.conditionFormulas.setLineWidth(paramInt);
  }

  public boolean isSelectable()
  {
    return false;
  }

  /**
   * When no name is set, a localized default is stored through setAlternateName before being
   * returned.
   */
  public String getObjectName()
  {
    String str = super.getObjectName();
    if ((str == null) || (str.length() == 0))
    {
      str = getLocalizedString("DRAWINGCAPITAL");
      setAlternateName(str);
    }
    return str;
  }

  /**
   * Fields are written in the order readContent loads them: superclass content, then section
   * index, position and flag.
   */
  void writeContent(ReportOutputStream paramOutputStream, ReportDocument paramReportDocument)
    throws ReportException, ReadException
  {
    paramOutputStream.beginRecord(169, 1792, 1);

    super.writeContent(paramOutputStream, paramReportDocument);

    this.sectionIndex = paramReportDocument.indexOfSection(this.section);
    paramOutputStream.writeShort(this.sectionIndex);

    this.position.writeTo(paramOutputStream);

    paramOutputStream.writeBoolean(this.flagged);
    paramOutputStream.endRecord();
  }

  void readContent(ITslvInputRecordArchive paramInputStream, ReportDocument paramReportDocument) throws ReportException, ReadException
  {
    paramInputStream.loadRecord(169, 1792, 101);

    super.readContent(paramInputStream, paramReportDocument);

    this.sectionIndex = paramInputStream.loadInt16s();
    this.position = ScreenPoint.readFrom(paramInputStream);

    this.flagged = paramInputStream.loadBoolean();

    paramInputStream.skipRestOfRecord();
  }

  /**
   * Runs only if no section is attached yet. A stored index from 1 to section count - 1 selects
   * that subsection; anything else, index 0 included, falls back to the parent section.
   */
  void afterLoad()
  {
    super.afterLoad();

    ReportDefinition localReportDefinition = getReportContext();
    Section localSection = null;
    if (this.section == null) {
      if ((this.sectionIndex > 0) && (this.sectionIndex < localReportDefinition.getSectionCount()))
      {
        localSection = localReportDefinition.getSubSectionAt(this.sectionIndex);
      }
      if (localSection == null) {
        localSection = getParentSection();
      }
      if (localSection != this.section)
        attachToSection(localSection);
    }
  }

  boolean isDrawingObject()
  {
    return true;
  }
}
