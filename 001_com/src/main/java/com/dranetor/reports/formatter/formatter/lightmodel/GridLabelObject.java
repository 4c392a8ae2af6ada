package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;

import java.awt.Color;

/**
 * Presents a crosstab label as IFCMGridLabel. Its position is shifted by the grid's offset.
 */
class GridLabelObject
  extends ContainerObjectInfo
  implements IFCMGridLabel {
  private final FormattedGridObjectLabel formattedLabel;

  public GridLabelObject(final FormattedGridObjectLabel formattedLabel,
                         final TwipPoint twipPoint,
                         final ILoggerService logger) {
    // The label's position is relative to the grid, so the grid offset is added to it. Example: a
    // label at (200, 50) in a grid offset by (1000, 3000) is placed at (1200, 3050).
    super(formattedLabel,
          new TwipPoint(formattedLabel.getPosition().x + twipPoint.x,
                        formattedLabel.getPosition().y + twipPoint.y), logger);
    this.formattedLabel = formattedLabel;
  }

  public Color getBackgroundColour() {
    return this.formattedLabel.getBackground();
  }

  public int getStartColumnN() {
    return this.formattedLabel.getStartY();
  }

  public int getStartRowN() {
    return this.formattedLabel.getStartX();
  }

  /**
   * The row span of a label is the number of rows that it covers
   */
  public int getRowSpan() {
    //making the assumption that the first and last rows are inclusive (i.e. if first = 0 and last = 2, span = 3)
    return this.formattedLabel.getEndX() - this.formattedLabel.getStartX() + 1;
  }

  /**
   * Uses the same inclusive rule as getRowSpan, so a label whose first and last columns are equal
   * has a span of 1.
   */
  public int getColumnSpan() {
    //making the assumption that the first and last columns are inclusive (i.e. if first = 0 and last = 2, span = 3)
    return this.formattedLabel.getEndY() - this.formattedLabel.getStartY() + 1;
  }

  public boolean isSummaryLabel() {
    return this.formattedLabel.isBaseFlagSet();
  }

  /**
   * Tells if the label resides on the row labels side of the crosstab.
   *
   * @return true if the label is placed on top of a row
   *         or false otherwise
   */
  public boolean isRowLabel() {
    return this.formattedLabel.isRowLabel();
  }

  public int getLeftHorizontalGap() {
    return this.formattedLabel.getLeftMargin();
  }

  public int getRightHorizontalGap() {
    return this.formattedLabel.getRightMargin();
  }

}
