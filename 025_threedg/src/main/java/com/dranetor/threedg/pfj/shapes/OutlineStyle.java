/*
 * Holds one outline color and uses it to draw lines, polygons, rectangles, dashed rectangles,
 * ovals and arcs. Each draw method first sets the Graphics color to this color and leaves it set
 * afterwards.
 */
package com.dranetor.threedg.pfj.shapes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

public class OutlineStyle implements Serializable {
   /**
    * drawDashedRect uses its own local variable of the same value rather than this constant.
    */
   static final int DASH_LENGTH = 2;
   private ColorSample color = new ColorSample();

   public OutlineStyle() {
   }

   public OutlineStyle(Color color) {
      this.color.setColor(color);
   }

   public OutlineStyle(OutlineStyle other) {
      this.assign(other);
   }

   /**
    * Used by the copy constructor as well, so a copy takes over the other style's color through
    * copyFrom.
    */
   public void assign(OutlineStyle other) {
      this.color.copyFrom(other.color);
   }

   public Color getColor() {
      return this.color.getColor();
   }

   public void drawLine(Graphics g, Point from, Point to) {
      g.setColor(this.color.getColor());
      g.drawLine(from.x, from.y, to.x, to.y);
   }

   public void drawPolygon(Graphics g, Polygon polygon) {
      g.setColor(this.color.getColor());
      g.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
   }

   public void drawRect(Graphics g, Rectangle rect) {
      g.setColor(this.color.getColor());
      g.drawRect(rect.x, rect.y, rect.width, rect.height);
   }

   public void drawDashedRect(Graphics g, Rectangle rect, boolean flag) {
      g.setColor(this.color.getColor());
      // Each edge is a 2-pixel dash every 4 pixels. Example: rect.x = 10, width = 10 gives end =
      // 18, so dashes start at 10, 14 and 18 and cover 10-12, 14-16 and 18-20.
      byte step = 4;
      byte dash = 2;
      int end = rect.x + rect.width - dash;

      for(int x = rect.x; x <= end; x += step) {
         g.drawLine(x, rect.y, x + dash, rect.y);
      }

      for(int x = rect.x; x <= end; x += step) {
         // The bottom edge sits at rect.y + rect.height, matching the size drawRect uses, so both
         // outlines cover the same area.
         g.drawLine(x, rect.y + rect.height, x + dash, rect.y + rect.height);
      }

      // The vertical edges reuse the same limit rule, measured along y.
      end = rect.y + rect.height - dash;

      for(int y = rect.y; y <= end; y += step) {
         g.drawLine(rect.x, y, rect.x, y + dash);
      }

      for(int y = rect.y; y <= end; y += step) {
         g.drawLine(rect.x + rect.width, y, rect.x + rect.width, y + dash);
      }

      // short strokes so every corner is drawn
      g.drawLine(rect.x, rect.y, rect.x + dash - 1, rect.y);
      g.drawLine(rect.x, rect.y, rect.x, rect.y + dash - 1);
      // With dash = 2 each corner stroke spans two pixels from the corner along one edge, so two
      // strokes mark each corner.
      g.drawLine(rect.x, rect.y + rect.height - dash + 1, rect.x, rect.y + rect.height);
      g.drawLine(rect.x, rect.y + rect.height, rect.x + dash - 1, rect.y + rect.height);
      g.drawLine(rect.x + rect.width - dash + 1, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height);
      g.drawLine(rect.x + rect.width, rect.y + rect.height - dash + 1, rect.x + rect.width, rect.y + rect.height);
      g.drawLine(rect.x + rect.width - dash + 1, rect.y, rect.x + rect.width, rect.y);
      g.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + dash - 1);
   }

   public void drawOval(Graphics g, Rectangle rect) {
      g.setColor(this.color.getColor());
      g.drawOval(rect.x, rect.y, rect.width, rect.height);
   }

   /**
    * AWT measures the angles in degrees, counterclockwise from the 3 o'clock position.
    */
   public void drawArc(Graphics g, Rectangle rect, int startAngle, int arcAngle) {
      g.setColor(this.color.getColor());
      g.drawArc(rect.x, rect.y, rect.width, rect.height, startAngle, arcAngle);
   }

   public void setColor(Color color) {
      this.color.setColor(color);
   }

   public void drawLineBar(Graphics g, Point from, Point to, int height) {
      g.setColor(this.color.getColor());
      g.drawLine(from.x, from.y, to.x, to.y);
      g.fillRect(from.x, from.y, to.x - to.y, height);
   }

   public void drawEllipse(Graphics g, Rectangle rect, int startAngle, int arcAngle) {
      g.setColor(this.color.getColor());
      g.drawOval(rect.x, rect.y, rect.width, rect.height);
   }
}
