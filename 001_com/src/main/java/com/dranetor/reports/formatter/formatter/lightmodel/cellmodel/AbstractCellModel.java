package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Base class for grid cell modelling.
 * The instances of this class define the x, y position and height of the item in the layout of the section
 */
abstract class AbstractCellModel {
  protected final SectionCellModel owner;
  private final TreeMap<Integer, List<CMCellObject>> cellsByRow = new TreeMap<Integer, List<CMCellObject>>();
  private int height;
  private int width;
  private ClippingType clipping;

  /**
   * size.cy becomes the height and size.cx the width. Clipping starts as None, so isClipped falls
   * back to the overflow setting only after setClipping(null).
   */
  AbstractCellModel(SectionCellModel sc, TwipSize size) {
    owner = sc;
    height = size.cy;
    width = size.cx;
    clipping = ClippingType.None;
  }

  protected abstract IFormattedObject getFormattedObject();

  public SectionCellModel getOwner() {
    return owner;
  }

  /**
   * Absolute position is the owner's origin plus this cell's offset, e.g. origin (100, 200) and
   * offset (30, 40) give (130, 240).
   */
  TwipPoint getLocation() {
    TwipPoint loc = owner.getOrigin();
    TwipPoint offset = getOffset();
    return new TwipPoint(loc.x + offset.x, loc.y + offset.y);
  }

  TwipPoint getOffset() {
    return owner.getOffsetOf(this);
  }

  /**
   * Stores the cell(s) contained in this model under the given key
   */
  protected void addCells(int cellsKey, List<CMCellObject> cells) {
    // The first list stored for a key is kept by reference, so later lists under the same key are
    // appended into that caller's list.
    List<CMCellObject> existingCells = cellsByRow.get(cellsKey);
    if (existingCells != null) {
      existingCells.addAll(cells);
    } else {
      cellsByRow.put(cellsKey, cells);
    }
  }

  /**
   * Returns the cells in this model ordered on their line number
   */
  public SortedMap<Integer, List<CMCellObject>> getCellsByRow() {
    // The live map is returned, so callers see later changes and can change the stored rows.
    return cellsByRow;
  }

  /**
   * Returns the number of cell rows in this model
   */
  public int getCellCount() {
    return cellsByRow.size();
  }

  /**
   * Places the cell of this model at the given offsets and records the smallest object height
   */
  void layoutCells(CMCellModelOptions so, int lineOffset, int yOffset) {
    // With no rows yet, a single cell is built at the shifted offsets. Otherwise an empty list is
    // stored under yOffset, replacing any list already held there.
    List<CMCellObject> newCells = new ArrayList<CMCellObject>();
    // row position of this object
    yOffset += getOffset().y;

    if (cellsByRow.size() == 0) {
      newCells.add(createCell(getFormattedObject(), lineOffset + getOffset().x, yOffset));
    }

    cellsByRow.put(Integer.valueOf(yOffset), newCells);
    // tracks lowest readable and used height
    int ht = getFormattedObject().getMinimumSize().getHeight();
    // Only a positive height can lower the shared minimum; zero or negative minimum heights are
    // ignored.
    if ((so.getMinObjectHeight() > ht) && (ht > 0)) {
      so.setMinObjectHeight(ht);
    }
  }

  /**
   * Builds a cellobject based on the type of this model's formatted object
   *
   * @param obj
   * @param xoffset
   * @param yoffset
   */
  public CMCellObject createCell(IFormattedObject obj, int xoffset, int yoffset) {
    // The cell kind is chosen from this model's own formatted object. The first matching check
    // wins, so reordering changes the kind chosen for an object matching more than one check.
    // Unmatched types give null.
    IFormattedObject fObj = getFormattedObject();

    CMCellObject co;
    if (fObj instanceof FormattedOnDemandSubreportObject)
      co = new OnDemandSubreportCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof AbstractFormattedTextualObject)
      co = new TextCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof FormattedOtherFieldObject)
      co = new FieldCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof FormattedBlobFieldObject)
      co = new BlobCell(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof FormattedOleObject)
      co = new OleGraphicCell(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof FormattedBoxObject)
      co = new ShapeCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    else if (fObj instanceof FormattedVisualizationObject) {
      co = new CMChartCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    } else if (fObj instanceof FormattedFlashObject) {
      co = new CMFlashCellObject(this, xoffset, yoffset, CMCellTypeEnum.DataPageCell);
    } else {
      // unsupported object type
      co = null;
    }
    return co;
  }

  /**
   * Does nothing with the given model.
   *
   * @param unused
   */
  static void ignore(AbstractCellModel unused) {
    return;
  }

  int getHeight() {
    return height;
  }

  int getWidth() {
    return width;
  }

  /**
   * Returns the formatted object type this cell model represents
   */
  abstract FormattedObjectType getObjectType();

  /**
   * Define the clipping state of this cell
   *
   * @param clip
   */
  protected void setClipping(ClippingType clip) {
    clipping = clip;
  }

  /**
   * Return the clipping state of this cell
   */
  protected ClippingType getClipping() {
    return clipping;
  }

  /**
   * Return whether this cell is going to be clipped or not
   */
  public boolean isClipped() {
    // An explicit clipping state wins. With none set, report objects are clipped when they cannot grow
    // (as BaseReportObject.isClipped), and anything else, including objects without properties, is not clipped.
    ClippingType clip = getClipping();
    if (null != clip) {
      return (clip != ClippingType.None);
    }
    IFormattedObject fObj = getFormattedObject();
    if (fObj instanceof IFormattedReportObject) {
      ReportObjectProperties reportObjectProperties = ((IFormattedReportObject) fObj).getReportObjectProperties();
      if(null!=reportObjectProperties)
    	  return !reportObjectProperties.canGrow();
    }
    return false;
  }

}
