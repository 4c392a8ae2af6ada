package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.Preconditions;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Polyline widened into a closed polygon by offsetting each point vertically by half the
 * thickness. Odd thickness loses a pixel: thickness 5 gives offsets of +2 and -2.
 */
public class ThickPolyline implements Serializable {
   public int pointCount;
   public int[] xs;
   public int[] ys;
   public int thickness;
   public Polygon outline;

   /**
    * Throws ChartException when fewer than 2 points, short arrays or non-positive thickness
    * are passed; input arrays are copied, so later changes to them do not affect the shape.
    */
   public ThickPolyline(int[] xPoints, int[] yPoints, int count, int thickness) throws ChartException {
      this.xs = new int[4];
      this.ys = new int[4];
      Preconditions.check(count >= 2);
      Preconditions.check(xPoints.length >= count);
      Preconditions.check(yPoints.length >= count);
      Preconditions.check(thickness > 0);
      this.pointCount = count;
      this.xs = new int[count];
      this.ys = new int[count];
      System.arraycopy(xPoints, 0, this.xs, 0, count);
      System.arraycopy(yPoints, 0, this.ys, 0, count);
      this.thickness = thickness;
      int half = this.thickness / 2;
      this.outline = new Polygon();

      // lower edge forward, upper edge backward, then close the outline
      for(int i = 0; i < this.pointCount; ++i) {
         this.outline.addPoint(this.xs[i], this.ys[i] + half);
      }

      for(int i = this.pointCount - 1; i >= 0; --i) {
         this.outline.addPoint(this.xs[i], this.ys[i] - half);
      }

      this.outline.addPoint(this.xs[0], this.ys[0] + half);
   }

   /**
    * Moves only the outline; xs and ys keep their original coordinates.
    */
   public void translate(int dx, int dy) {
      this.outline.translate(dx, dy);
   }

   public Rectangle getBounds() {
      return this.outline.getBounds();
   }
}
