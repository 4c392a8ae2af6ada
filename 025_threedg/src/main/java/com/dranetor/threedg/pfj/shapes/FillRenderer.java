/*
 * Fills ovals, polygons and rectangles in one stored solid color, and draws text labels in that
 * color. The three plain fills use the caller's current Graphics color instead when the inherited
 * usePaint flag is set. Rotated text is painted into a transparent offscreen image clipped to the
 * canvas. That image is then placed on the target, either with drawImage or one pixel at a time
 * when pixelCopy is requested.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

public class FillRenderer extends FillObject {
   /**
    * applyStyle writes into this sample through copyFrom, while setRgba swaps in a new sample
    * object.
    */
   private ColorSample color;

   public FillRenderer() {
      this.color = new ColorSample();
   }

   public FillRenderer(Color color) {
      this.color = new ColorSample(color);
   }

   public void applyStyle(FillObject style) {
      // The cast throws ClassCastException if style is any other FillObject subclass.
      this.color.copyFrom(((FillRenderer)style).color);
   }

   public boolean equals(Object other) {
      boolean equal;
      if (other instanceof FillRenderer) {
         FillRenderer renderer = (FillRenderer)other;
         // Only the color takes part in equality.
         equal = this.color.equals(renderer.color);
      } else {
         equal = false;
      }

      return equal;
   }

   /**
    * When usePaint is set, the caller's current Graphics color is used instead of this
    * fill's color.
    */
   public void fillOval(Graphics g, Component component, int x, int y, int width, int height) {
      if (!this.usePaint) {
         g.setColor(this.color.getColor());
      }

      g.fillOval(x, y, width, height);
   }

   public void fillPolygon(Graphics g, Component component, int[] xPoints, int[] yPoints, int count) {
      if (!this.usePaint) {
         g.setColor(this.color.getColor());
      }

      g.fillPolygon(xPoints, yPoints, count);
   }

   public void fillRect(Graphics g, Component component, int x, int y, int width, int height) {
      if (!this.usePaint) {
         g.setColor(this.color.getColor());
      }

      g.fillRect(x, y, width, height);
   }

   public void fillPolygonAlpha(Graphics g, Component component, int[] xPoints, int[] yPoints, int count, int alpha) {
      // Works on a new sample built from this.color, so setting alpha leaves the renderer's own
      // color untouched; usePaint is not consulted here.
      ColorSample translucent = new ColorSample(this.color);
      translucent.setAlpha(alpha);
      g.setColor(translucent.getColor());
      g.fillPolygon(xPoints, yPoints, count);
   }

   /**
    * Leaves the Graphics color set to this fill's color. Unrotated text is fitted to the
    * rectangle before it is painted; the rotated path paints it unfitted.
    */
   public void drawText(Graphics g, Component component, String text, Rectangle rect, Color textColor, Dimension textSize, LabelFormatter formatter, CoordinateMapper mapper, Color backgroundColor, int style, boolean pixelCopy, Dimension canvasSize, int flags) {
      g.setColor(this.color.getColor());
      if (formatter.getRotation() == 0) {
         formatter.measureFitted(g, text, rect, mapper, textSize);
         formatter.paint(g, component, text, rect, textColor, textSize, mapper, flags);
      } else {
         this.drawRotatedText(g, component, text, rect, textColor, textSize, formatter, mapper, backgroundColor, style, pixelCopy, canvasSize, flags);
      }

   }

   public void drawRotatedText(Graphics g, Component component, String text, Rectangle rect, Color textColor, Dimension textSize, LabelFormatter formatter, CoordinateMapper mapper, Color backgroundColor, int style, boolean pixelCopy, Dimension canvasSize, int flags) {
      // An empty rectangle, or one only 1 pixel wide or high, draws nothing.
      if (rect.width > 0 && rect.height > 0) {
         Rectangle local = new Rectangle(0, 0, rect.width, rect.height);
         if (local.width > 1 && local.height > 1) {
            int width = local.width;
            int height = local.height;
            // clip the image to the canvas
            if (local.width + rect.x > canvasSize.width) {
               // Example: rect.x = 90, rect.width = 30, canvas width 100 gives width = 10, so only
               // the first 10 columns are kept.
               width = canvasSize.width - rect.x;
            }

            if (local.height + rect.y > canvasSize.height) {
               height = canvasSize.height - rect.y;
            }

            // This happens when rect starts at or past the canvas edge; BufferedImage rejects a
            // zero or negative size, so the method returns first.
            if (width <= 0 || height <= 0) {
               return;
            }

            // Type 2 is TYPE_INT_ARGB, so the background stays transparent and only the text
            // pixels cover the target.
            BufferedImage image = new BufferedImage(width, height, 2);
            Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
            // Copies the color drawText just set, so the text uses this fill's color unless the
            // formatter changes it.
            imageGraphics.setColor(g.getColor());
            // Rotates about the centre of the full, unclipped rectangle, so clipping cuts off the
            // far edge rather than moving the text.
            imageGraphics.rotate(formatter.getRotationRadians(), local.width / 2, local.height / 2);
            imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Paints at the local origin because the image's own coordinates start at 0,0; rect.x
            // and rect.y are applied only when the image is placed.
            formatter.paint(imageGraphics, component, text, local, textColor, textSize, mapper, flags);
            imageGraphics.dispose();
            if (pixelCopy) {
               this.drawImageWithPixels(g, image, rect.x, rect.y, image.getWidth(null), image.getHeight(null));
            } else {
               g.drawImage(image, rect.x, rect.y, null);
            }

            // Releases the image's cached resources once it has been drawn.
            image.flush();
         }
      }

   }

   // copies the image one pixel at a time, keeping alpha
   private void drawImageWithPixels(Graphics g, Image image, int x, int y, int width, int height) {
      // Holds the grabbed pixels as packed ARGB ints, one row of width ints after another.
      int[] pixels = new int[width * height];
      PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);

      try {
         // Blocks until all pixels are delivered; on interruption nothing is drawn.
         grabber.grabPixels();
      } catch (InterruptedException e) {
         System.err.println("Interrupted waiting for pixels in drawImageJDKPatch!");
         return;
      }

      // When bit 128 (ImageObserver.ABORT) is set in the status, no pixels are drawn.
      if ((grabber.getStatus() & 128) != 0) {
         System.err.println("Image fetch aborted or errored in drawImageJDKPatch!");
      } else {
         for(int row = 0; row < height; ++row) {
            for(int col = 0; col < width; ++col) {
               int px = x + col;
               int py = y + row;
               int pixel = pixels[row * width + col];
               // The mask removes sign extension: pixel 0x80FF0000 is negative, >> 24 gives
               // 0xFFFFFF80, and & 255 leaves alpha 128.
               int alpha = pixel >> 24 & 255;
               int red = pixel >> 16 & 255;
               int green = pixel >> 8 & 255;
               int blue = pixel & 255;
               // The previous color is restored after every pixel, so the caller's Graphics color
               // is unchanged when the loop ends.
               Color previous = g.getColor();
               g.setColor(new Color(red, green, blue, alpha));
               // A zero-length line paints exactly one pixel at (px, py).
               g.drawLine(px, py, px, py);
               g.setColor(previous);
            }
         }

      }
   }

   public Color getColor() {
      return this.color.getColor();
   }

   public void setRgba(int red, int green, int blue, int alpha) {
      this.color = new ColorSample(red, green, blue, alpha);
   }
}
