/*
 * Lays out a line shape for the RTF page. layout and writeGridLine both set a bounding box, then
 * computeLineEndpoints shrinks it across its thin side to the line's centre, and a line style sets
 * the fill. writeGridLine also registers the line colour in the document colour table and sets the
 * colour and width properties, while writeTo passes the result to the base class's shape writer.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.IntPoint;
import com.dranetor.reports.common.IntRectangle;
import com.dranetor.reports.common.UnitConverter;
import com.dranetor.reports.common.format.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.awt.Color;
import java.io.IOException;

public class RtfLineObject extends RtfObjectBase2
{
  public RtfLineObject(final RtfPage rtfPage) {
    super(rtfPage, ObjectKind.LINE);
  }
  
  public void writeTo(final RtfWriter2 rtfWriter2) throws IOException {
    super.writeShape(rtfWriter2);
  }
  
  /**
   * Geometry must be loaded before the endpoint step changes it. A horizontal line takes its style
   * from the top adornment, a vertical one from the left. The cast to IFCMReportObject fails for
   * other object types.
   */
  public void layout(final IFCMObjectInfo ifcmObjectInfo) {
    this.loadGeometry(ifcmObjectInfo);
    this.getLogger().logInfo("processing line object");
    this.computeLineEndpoints();
    this.loadAdornments(((IFCMReportObject)ifcmObjectInfo).getAdornments(), (IFCMReportObject)ifcmObjectInfo);
    if (ifcmObjectInfo instanceof IFCMLineObject) {
      if (((IFCMLineObject)ifcmObjectInfo).isHorizontal()) {
        this.applyFillType(this.getTopLineStyle());
      }
      else {
        this.applyFillType(this.getLeftLineStyle());
      }
    }
  }
  
  public void reset() {
    super.reset();
  }
  
  // Replaces the bounding box by the centre line of the line, half the thickness in from each side.
  protected void computeLineEndpoints() {
    boolean vertical = false;
    final long height = this.getHeight();
    final long width = this.getWidth();
    // Ties go to horizontal, so a square box becomes a horizontal line whose thickness is its
    // height.
    if (height > width) {
      vertical = true;
    }
    final int thickness = (int)(vertical ? this.getWidth() : this.getHeight());
    // A zero or negative thickness leaves the box as it is.
    if (thickness <= 0) {
      return;
    }
    final IntPoint topLeft = new IntPoint((int)this.getLeft(), (int)this.getTop());
    final IntPoint bottomRight = new IntPoint((int)(this.getLeft() + this.getWidth()), (int)(this.getTop() + this.getHeight()));
    final int halfThickness = thickness / 2;
    IntPoint start;
    IntPoint end;
    if (vertical) {
      if (topLeft.x < bottomRight.x) {
        start = topLeft.offsetX(halfThickness);
        end = bottomRight.offsetX(-halfThickness);
      }
      else {
        start = topLeft.offsetX(-halfThickness);
        end = bottomRight.offsetX(halfThickness);
      }
    }
    else if (topLeft.y < bottomRight.y) {
      start = topLeft.offsetY(halfThickness);
      end = bottomRight.offsetY(-halfThickness);
    }
    else {
      start = topLeft.offsetY(-halfThickness);
      end = bottomRight.offsetY(halfThickness);
    }
    this.setTop(start.y);
    this.setLeft(start.x);
    this.setWidth(Math.abs(end.x - start.x));
    this.setHeight(Math.abs(end.y - start.y));
  }
  
  /**
   * The stroke width comes from the smaller side of the box between the points. A style of 0
   * returns after the fill is set, so no colour or width is added.
   */
  public void writeGridLine(final IFCMGridLine ifcmGridLine) throws IOException {
    final IntPoint startPoint = ifcmGridLine.getStartPoint();
    final IntPoint endPoint = ifcmGridLine.getEndPoint();
    boolean wider = false;
    final IntRectangle bounds = new IntRectangle(startPoint, endPoint);
    final int boundsWidth = bounds.width();
    final int boundsHeight = bounds.height();
    if (boundsWidth > boundsHeight) {
      wider = true;
    }
    final int lineWidth = wider ? boundsHeight : boundsWidth;
    this.setLeft(startPoint.x);
    this.setTop(startPoint.y);
    this.setWidth(Math.abs(endPoint.x - startPoint.x));
    this.setHeight(Math.abs(endPoint.y - startPoint.y));
    this.computeLineEndpoints();
    final LineStyle lineStyle = ifcmGridLine.getLineStyle();
    this.applyFillType(lineStyle);
    if (lineStyle.getStyle() == 0) {
      return;
    }
    final Color colour = ifcmGridLine.getColour();
    // Registers the colour in the document colour table; the index is not needed here.
    this.getOptions().getColorIndex(colour);
    this.setProperty(PropertyName.LINE_COLOR, RtfUtil.colorValue(colour));
    final int width = lineWidth;
    // A width below 1 falls back to 5 before conversion. For example, points (0,100) and
    // (2000,100) give a height of 0, so the width written is toLineWidth(5).
    this.setProperty(PropertyName.LINE_WIDTH, new Integer(UnitConverter.toLineWidth(width < 1 ? 5 : width)).toString());
  }
}
