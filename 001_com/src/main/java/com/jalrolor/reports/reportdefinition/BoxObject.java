/*
 * Models a report box drawing object: the style of its four border sides, fill, back colour and
 * drop shadow are held in adornmentProperties, and a cornerEllipse flag is kept beside them.
 * Constructors and setters change adornmentProperties only through its with/set methods and store
 * each returned value back in the field. Two persistence paths exist: the record-based
 * writeRecord/readFromRecords pair and the flat saveContentsIn/loadContentsFrom pair. In both, the
 * corner flag follows the base data, so each pair must keep the same order. onReset puts the
 * corners back in order after a reset and clamps them to the section heights.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.FillStyle;
import com.jalrolor.reports.common.enums.LineStyle;

import java.awt.Color;

public class BoxObject extends DrawingObject
{
  static final String TYPE_NAME = "Box";
  
  /**
   * Kept outside adornmentProperties and written after the base data in both persistence paths.
   */
  private boolean cornerEllipse = true;
  
  /**
   * Leaves everything else to the base class; fromRecord uses it and then fills the object from
   * the archive.
   */
  BoxObject(Section section)
  {
    super(section);
  }
  
  /**
   * Defaults: no line, width 20, black, no drop shadow, null back colour, corner ellipse on, not
   * suppressed.
   */
  BoxObject(Section section, TwipPoint topLeft, Section section2, TwipPoint bottomRight)
  {
    this(section, topLeft, section2, bottomRight, LineStyle.noLine, 20, Color.black, false, null, true, false);
  }
  
  BoxObject(Section section, TwipPoint topLeft, Section section2, TwipPoint bottomRight, LineStyle lineStyle, int lineWidth, Color foreColor, boolean dropShadow, Color backColor, boolean cornerEllipse, boolean suppress)
  {
    super(section, topLeft, section2, bottomRight, lineStyle, lineWidth, foreColor, suppress);
    this.cornerEllipse = cornerEllipse;
    // Sets all four sides to the one style, which lets getLineStyle read the left side alone.
    setLineStyle(lineStyle);
    
    // Every box built here gets the inside drawing type; the section-only constructor leaves it as
    // the base class sets it.
    this.adornmentProperties = this.adornmentProperties.withDrawingType(AdornmentProperties.AdornmentDrawingType.inside);
    
    setDropShadow(dropShadow);
    setFillStyle(FillStyle.solid);
    setBackColour(backColor);
    
    // With a null section, refreshReferences is skipped.
    if (section != null) {
      refreshReferences();
    }
  }
  
  @Override
  public boolean isBoxObject() {
    return true;
  }
  
  /**
   * Reads only the left side; setLineStyle keeps all four sides equal, so the left side stands for
   * the box.
   */
  @Override
  public LineStyle getLineStyle() {
    return this.adornmentProperties.getLeftLineStyle();
  }
  
  @Override
  void setLineStyle(LineStyle lineStyle) {
    this.adornmentProperties = this.adornmentProperties.setLeftLineStyle(lineStyle);
    this.adornmentProperties = this.adornmentProperties.setRightLineStyle(lineStyle);
    this.adornmentProperties = this.adornmentProperties.setTopLineStyle(lineStyle);
    this.adornmentProperties = this.adornmentProperties.setBottomLineStyle(lineStyle);
  }
  
  public Color getBackColour() {
    return this.adornmentProperties.getBackColour();
  }
  
  void setBackColour(Color backColor) {
    // The result of withBackColour is assigned back, like the other setters.
    this.adornmentProperties = this.adornmentProperties.withBackColour(backColor);
  }
  
  public FillStyle getFillStyle()
  {
    return this.adornmentProperties.getFillStyle();
  }
  
  void setFillStyle(FillStyle fillStyle) {
    this.adornmentProperties = this.adornmentProperties.withFillStyle(fillStyle);
  }
  
  public boolean hasDropShadow() {
    return this.adornmentProperties.hasDropShadow();
  }
  
  void setDropShadow(boolean dropShadow) {
    this.adornmentProperties = this.adornmentProperties.setDropShadow(dropShadow);
  }
  
  public boolean isCornerEllipse() {
    return this.cornerEllipse;
  }
  
  void setCornerEllipse(boolean cornerEllipse) {
    this.cornerEllipse = cornerEllipse;
  }
  
  @Override
  void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context)
    throws SaveLoadException, ArchiveException
  {
    // Record 172 wraps the base record and the corner flag; properties are written after it
    // closes, and the empty record 173 ends the object, the same sequence readFromRecords reads.
    archive.startRecord(172, 1792, 1);
    super.writeRecord(archive, context);
    archive.storeBoolean(this.cornerEllipse);
    archive.endRecord();
    super.writeProperties(archive, context);
    archive.startRecord(173, 1792, 0);
    archive.endRecord();
  }
  
  /**
   * Built with the section-only constructor, so the adornment set-up done by the full constructor
   * is skipped and the state comes from the archive.
   */
  static ReportObject fromRecord(ITslvInputRecordArchive archive, ReportDefinition context, Section section)
    throws SaveLoadException, ArchiveException
  {
    BoxObject object = new BoxObject(section);
    object.readFromRecords(archive, context, section);
    return object;
  }
  
  /**
   * Reads in write order: base record, corner flag, end of record 172, contained properties, then
   * the empty record 173.
   */
  void readFromRecords(ITslvInputRecordArchive archive, ReportDefinition context, Section section)
    throws SaveLoadException, ArchiveException
  {
    super.readRecord(archive, context);
    
    this.cornerEllipse = archive.loadBoolean();
    archive.endRecord();
    
    super.loadContainer(archive, context, section);
    
    archive.startRecord(173, 1792, 101);
    
    archive.endRecord();
  }
  
  @Override
  void onReset()
  {
    super.onReset();
    
    // Swaps x values so left is the smaller; e.g. left 500 with end x 200 becomes left 200 with
    // end x 500.
    TwipPoint rightPoint = getEndPoint();
    if (rightPoint.x < getLeft()) {
      int left = getLeft();
      setLeft(rightPoint.x);
      rightPoint = new TwipPoint(left, rightPoint.y);
      setEndPoint(rightPoint);
    }
    // y values are compared and swapped only when both corners share a section; across sections
    // the end may lie above the top.
    if ((getSection() == getEndSection()) && (rightPoint.y < getTop())) {
      int top = getTop();
      setTop(rightPoint.y);
      rightPoint = new TwipPoint(rightPoint.x, top);
      setEndPoint(rightPoint);
    }
    // Returns only when both corners share a section and the top is at or past that section's
    // height; in every other case the clamping below runs.
    if (((getSection() != getEndSection()) || (getTop() >= getSection().getHeight())) && (getSection() == getEndSection())) {
      return;
    }
    if (getSection().getHeight() < getTop()) {
      setTop(getSection().getHeight());
    }
    // e.g. with an end section 1440 high, an end y of 2000 becomes 1440.
    if (getEndSection().getHeight() < rightPoint.y) {
      rightPoint = new TwipPoint(rightPoint.x, getEndSection().getHeight());
      setEndPoint(rightPoint);
    }
  }
  
  @Override
  public void saveContentsIn(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException
  {
    super.saveContentsIn(archive);
    
    archive.storeBoolean(this.cornerEllipse);
  }
  
  @Override
  void loadContentsFrom(IInputArchive archive, IReportObjectContainer objectContainer) throws ArchiveException, SaveLoadException
  {
    // The object must belong to a Section; any other container fails the assertion.
    CrystalAssert.assertTrue(objectContainer instanceof Section);
    
    super.loadContentsFrom(archive, objectContainer);
    
    // Read after the base contents, matching the order of saveContentsIn.
    this.cornerEllipse = archive.loadBoolean();
  }
  
  @Override
  protected String getDefaultBaseName()
  {
    return "Box";
  }
  
  @Override
  protected int getSerialType()
  {
    return 4;
  }
}
