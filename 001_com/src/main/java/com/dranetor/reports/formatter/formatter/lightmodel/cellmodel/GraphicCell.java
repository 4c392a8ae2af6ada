/*
 * Wraps one blob field as a graphic cell model. The constructor sizes the base model from the
 * blob's preferred size, and each accessor reads from that same blob, so the base class's layout
 * and clipping logic works on it through getFormattedObject.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

/**
 * Specialized cell object that describes a graphic
 */
class GraphicCell extends AbstractCellModel {
  private FormattedBlobFieldObject blobField;

  public GraphicCell(FormattedBlobFieldObject blobField, SectionCellModel sectionCells) {
    super(sectionCells, blobField.getPreferredSize());
    this.blobField = blobField;
  }

  @Override
  protected IFormattedObject getFormattedObject() {
    return blobField;
  }

  @Override
  FormattedObjectType getObjectType() {
    return FormattedObjectType.graphic;
  }

  /**
   * Reads the preferred size again on each call, so it can differ from the width and height the
   * base class stored at construction.
   */
  public TwipSize getSize() {
    return blobField.getPreferredSize();
  }

  public long getDataSize() {
    return blobField.getCacheStampValue();
  }

  public GraphicType getGraphicType() {
    return blobField.getGraphicType();
  }

  public ICrystalImage getImage() {
    return blobField.getScreenResolutionImage();
  }

  /**
   * Yields the blob's image hash rather than the image itself.
   */
  public byte[] getBytes() {
    return blobField.getImageHash();
  }

  public String getFileName() {
    return blobField.getHyperlink();
  }

  public String getContentType() {
    return blobField.getText();
  }
}
