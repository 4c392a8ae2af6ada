package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * Draws a rubber-band selection box in XOR mode. Drawing the same rectangle twice restores the
 * pixels, so previousRect must always match the box now on screen.
 */
public class SelectionDrag
    implements Serializable {
  protected ChartCanvas chart;
  protected Point anchorPoint;
  protected Rectangle previousRect;

  public SelectionDrag(ChartCanvas p) {
    this.chart = p;
  }

  /**
   * Draws the drag box given the specified event. This method takes the cursor
   * position specified by the event object and references the current anchor
   * property to form a rectangle. If the previous rectangle is not null, it is
   * erased. The current rectangle is then drawn.
   * @param e MouseEvent from the mouse listener
   * @param ref the property being dragged (unused).
   * @param g graphics context into which the rectangle border will be drawn.
   */
  public void drawDrag(MouseEvent e, PropertyId ref, Graphics g) {
    // Compute the rectangle (x,y,w,h)
    // which is the bounds of the anchor & passed
    // in point.
    Rectangle bounds = chart.selectionModel.toSelectionRect(chart.getPlotBounds(false));

    // Clamp the cursor to the selection bounds so the box never leaves the plot. For example, with
    // bounds x=10 and width=100, a cursor at x=150 becomes x=110.
    Point p = new Point(e.getX(), e.getY());
    if (p.x < bounds.x) {
      p.x = bounds.x;
    }
    else if (p.x > (bounds.x + bounds.width)) {
      p.x = bounds.x + bounds.width;
    }

    if (p.y < bounds.y) {
      p.y = bounds.y;
    }
    else if (p.y > (bounds.y + bounds.height)) {
      p.y = bounds.y + bounds.height;
    }

    // anchorPoint must be set through setAnchor first. The box is normalised whichever way the
    // drag runs: anchor (50,40) and cursor (20,60) give x=20, y=40, w=30, h=20.
    int xx = Math.min(p.x, anchorPoint.x);
    int yy = Math.min(p.y, anchorPoint.y);
    int w = Math.abs(p.x - anchorPoint.x);
    int h = Math.abs(p.y - anchorPoint.y);

    boolean bFullWidth = (chart.getDragMode() == 2);
    boolean bFullHeight = (chart.getDragMode() == 1);
    if (chart.isTransposed()) {
      // When the axes are swapped, so are the drag directions.
      bFullWidth = (chart.getDragMode() == 1);
      bFullHeight = (chart.getDragMode() == 2);
    }

    // The drag modes are compared against different values, so at most one flag is true. That flag
    // stretches the box across the whole plot on one axis.
    if (bFullHeight) {
      yy = bounds.y;
      h = bounds.height;
    }
    else if (bFullWidth) {
      xx = bounds.x;
      w = bounds.width;
    }

    Rectangle r = new Rectangle(xx, yy, w, h);

    // Erase the previous rectangle if any.
    g.setXORMode(java.awt.Color.yellow);

    // This erase depends on previousRect being exactly the last rectangle drawn since setAnchor or
    // clearDrag.
    if (previousRect != null) {
      g.drawRect(previousRect.x, previousRect.y, previousRect.width,
                 previousRect.height);
    }

    g.drawRect(r.x, r.y, r.width, r.height);
    // Restore normal painting so later drawing through g is not XORed.
    g.setPaintMode();

    previousRect = new Rectangle(xx, yy, w, h);
  }

  public void endDrag(MouseEvent evt, Graphics g) {
    g.setXORMode(java.awt.Color.yellow);
    if (previousRect != null) {
      // Erase previously drawn rectangle.
      g.drawRect(previousRect.x, previousRect.y, previousRect.width,
                 previousRect.height);
    }
    g.setPaintMode();

    // A null previousRect means nothing was dragged since the anchor, so the release is treated as
    // a click. A double click selects item 0 and a single click selects the last item.
    if (previousRect != null) {
      if (chart.getDragMode() == 1) {
        chart.selectionModel.selectAt(chart.getAnchorOffset());
      }

      chart.selectRange(chart.selectionModel.rectToRange(previousRect));
    }
    else {
      int index;
      if (evt.getClickCount() > 1) {
        index = 0;
      }
      else {
        index = chart.getColumnCount()-1;
      }
      chart.selectItem(index);
    }

    previousRect = null;
  }

  public void clearDrag(Graphics g) {
    g.setXORMode(java.awt.Color.yellow);
    if (previousRect != null) {
      g.drawRect(previousRect.x, previousRect.y, previousRect.width,
                 previousRect.height);
    }

    g.setPaintMode();
    previousRect = null;
  }

  public boolean contains(ChartBase base, Point pointDisplay) {
    boolean bFound = false;

    // When the chart options are locked this always returns false.
    if (base.chartType.isLocked() == false) {
      Rectangle bound = chart.selectionModel.toSelectionRect(chart.getPlotBounds(false));
      bFound = bound.contains(pointDisplay);
    }

    return bFound;
  }

  public void setAnchor(Point anchorPt) {
    anchorPoint = anchorPt;
    // The old box is dropped without being erased, so call clearDrag first if a box is still
    // visible.
    previousRect = null;
  }

  public void detach() {
    // After detach, drawDrag, endDrag and contains throw NullPointerException.
    chart = null;
  }
}
