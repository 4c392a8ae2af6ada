/*
 * Fills shapes with content that a subclass paints through renderContent, cut to the shape's
 * outline. For ovals and polygons the content is first drawn into an offscreen image the size of
 * the shape's bounds. A mask of the same size is then built, white inside the shape and black
 * outside. Image and mask go to compositeWithMask from the superclass. Rectangles need no mask and
 * are drawn directly.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class ImageMaskRenderer extends FillObject {
   public abstract void applyStyle(FillObject style);

   /**
    * Callers always pass a new offscreen Graphics with x = 0, y = 0 and the size of the shape's
    * bounds.
    */
   protected abstract void renderContent(Graphics g, Component component, int x, int y, int width, int height);

   public Image createOvalMask(Component component, Rectangle rect) {
      ChartCanvas canvas = (ChartCanvas)component;
      // Component.createImage returns null when the component is not displayable, and getGraphics
      // would then throw.
      Image mask = component.createImage(rect.width, rect.height);
      Graphics g = mask.getGraphics();
      g.setColor(new Color(0, 0, 0));
      g.fillRect(0, 0, rect.width, rect.height);
      g.setColor(new Color(255, 255, 255));
      g.fillOval(0, 0, rect.width, rect.height);
      g.dispose();
      return mask;
   }

   protected Image createPolygonMask(Component component, Polygon polygon) {
      ChartCanvas canvas = (ChartCanvas)component;
      Rectangle bounds = polygon.getBounds();
      // Type 2 is TYPE_INT_ARGB, and the mask is sized to the polygon's bounding box.
      BufferedImage mask = new BufferedImage(bounds.width, bounds.height, 2);
      Graphics g = mask.getGraphics();
      g.setColor(new Color(0, 0, 0));
      g.fillRect(0, 0, bounds.width, bounds.height);
      g.setColor(new Color(255, 255, 255));
      int[] xs = new int[polygon.npoints];
      int[] ys = new int[polygon.npoints];

      // Moves each vertex into mask coordinates; with bounds.x = 50, a vertex at x = 60 lands at x
      // = 10.
      for(int i = 0; i < polygon.npoints; ++i) {
         xs[i] = polygon.xpoints[i] - bounds.x;
         ys[i] = polygon.ypoints[i] - bounds.y;
      }

      g.fillPolygon(xs, ys, polygon.npoints);
      g.dispose();
      return mask;
   }

   public Image createLabelImage(Component component, String text, Rectangle rect, LabelFormatter formatter, CoordinateMapper mapper) {
      ChartCanvas canvas = (ChartCanvas)component;
      return component.createImage(rect.width, rect.height);
   }

   private void drawComposited(Graphics g, Component component, Image image, Image mask, Rectangle rect) {
      // The same rectangle serves as both source area and destination.
      this.compositeWithMask(g, component, image, mask, rect, rect, null);
   }

   public void fillOval(Graphics g, Component component, int x, int y, int width, int height) {
      // Zero or negative sizes draw nothing.
      if (width > 0 && height > 0) {
         ChartCanvas canvas = (ChartCanvas)component;
         Rectangle rect = new Rectangle(x, y, width, height);
         Image image = component.createImage(rect.width, rect.height);
         Graphics imageGraphics = image.getGraphics();
         this.renderContent(imageGraphics, component, 0, 0, rect.width, rect.height);
         imageGraphics.dispose();
         // The mask is built from the same rectangle, so it lines up pixel for pixel with the
         // content image.
         this.drawComposited(g, component, image, this.createOvalMask(component, rect), rect);
         image.flush();
      }
   }

   public void fillPolygon(Graphics g, Component component, int[] xPoints, int[] yPoints, int count) {
      Polygon polygon = new Polygon(xPoints, yPoints, count);
      Rectangle bounds = polygon.getBounds();
      // A degenerate polygon, such as all points on one horizontal or vertical line, has zero
      // width or height and is skipped.
      if (bounds.width > 0 && bounds.height > 0) {
         ChartCanvas canvas = (ChartCanvas)component;
         BufferedImage image = new BufferedImage(bounds.width, bounds.height, 2);
         Graphics imageGraphics = image.getGraphics();
         this.renderContent(imageGraphics, component, 0, 0, bounds.width, bounds.height);
         imageGraphics.dispose();
         this.drawComposited(g, component, image, this.createPolygonMask(component, polygon), bounds);
         image.flush();
      }
   }

   /**
    * The alpha argument is ignored; the polygon is filled as in fillPolygon.
    */
   public void fillPolygonAlpha(Graphics g, Component component, int[] xPoints, int[] yPoints, int count, int alpha) {
      this.fillPolygon(g, component, xPoints, yPoints, count);
   }

   public void fillRect(Graphics g, Component component, int x, int y, int width, int height) {
      if (width > 0 && height > 0) {
         ChartCanvas canvas = (ChartCanvas)component;
         BufferedImage image = new BufferedImage(width, height, 2);
         Graphics imageGraphics = image.getGraphics();
         this.renderContent(imageGraphics, component, 0, 0, width, height);
         imageGraphics.dispose();
         // No mask is needed because the content image already covers exactly the rectangle.
         g.drawImage(image, x, y, null);
         image.flush();
      }
   }
}
