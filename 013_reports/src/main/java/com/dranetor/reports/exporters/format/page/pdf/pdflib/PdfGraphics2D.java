/*
 * Implements the AWT Graphics2D contract for a PDF page by forwarding each drawing, state and
 * query call to a Graphics2D that paints an in-memory preview image, while a flag tracks whether
 * the page is in text mode. The drawString overloads, drawGlyphVector, setFont and getFontMetrics
 * switch into text mode, and most other forwarded calls switch out of it; the page's beginText and
 * endText run on those switches only when direct is false. Each method catches PdfExportError
 * instead of letting it escape and keeps only the first one, which rethrowPending later throws to
 * the caller. beginPage and endPage bracket a page by calling the page's beginText and endText
 * directly and by setting active, which only drawRenderableImage reads. Forwarded calls also print
 * their signature to standard output, and showPreview and getImage expose the preview raster.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.NotImplementedError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

/**
 * Holds one PdfPage and one preview Graphics2D for its whole life. The constructor is
 * package-private, so instances can only be built from this package.
 */
public class PdfGraphics2D extends Graphics2D {
   /**
    * Receives the page-side calls made here: text begin and end, text position and content, and
    * stroke and fill colors.
    */
   private PdfPage page;
   /**
    * The preview raster sized in the constructor. getImage hands out this same object, so later
    * drawing keeps changing what a caller already holds.
    */
   private BufferedImage image;
   /**
    * Graphics of the preview image, scaled by 1.5 at construction so that callers draw in page
    * units; every forwarded call lands here.
    */
   private Graphics2D graphics;
   // first error caught while drawing; handed out by rethrowPending()
   private PdfExportError tempErrorHack;
   /**
    * Starts true and is not reassigned in this class. While it is true, the page calls inside the
    * drawing methods are skipped and hit, create, copyArea and dispose record a
    * NotImplementedError.
    */
   private boolean direct = true;
   /**
    * Set by beginPage and cleared by endPage. Only drawRenderableImage reads it; while it is set,
    * that method leaves the text mode as it is.
    */
   private boolean active;
   // true while a text object is open on the page
   private boolean open;
   /**
    * Read by countPages(); it starts empty.
    */
   private ArrayList pages = new ArrayList();

   /**
    * Unlike the drawing methods, this does not record errors: a PdfExportError raised here reaches
    * the caller. getPageSize must yield at least two entries, width first and height second.
    */
   PdfGraphics2D(PdfPage page) throws PdfExportError {
      double[] size = page.getPageSize();
      this.page = page;
      // offscreen preview image at 1.5 times the page size
      this.image = new BufferedImage((int)(size[0] * 1.5D), (int)(size[1] * 1.5D), 4);
      this.graphics = (Graphics2D)this.image.getGraphics();
      // One page unit now covers 1.5 pixels, which matches the image size above, so callers can
      // pass page coordinates and fill the whole raster.
      this.graphics.scale(1.5D, 1.5D);
      // This runs after the scale, so the rectangle is 1.5 times the image in pixels and is
      // clipped to it; the entire image is filled with the graphics' initial color.
      this.graphics.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
   }

   /**
    * Leaves text mode before forwarding. If open is set, the page's endText runs when direct is
    * false, then open is cleared, so a following drawString starts a fresh text object.
    */
   public void draw(Shape shape) {
      try {
         // open is cleared even while direct is true, so the flag follows the mode even though no
         // page call is made.
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         this.graphics.draw(shape);
         // Every forwarded call prints its signature here as a trace; the output goes to standard
         // output, not to the page.
         System.out.println("draw(Shape shape)");
      } catch (PdfExportError e) {
         // Only the first recorded error is kept. Later errors from this or any other method are
         // dropped until rethrowPending clears the slot.
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Returns what the preview draw reports, or false when an error is recorded.
    */
   public boolean drawImage(Image img, AffineTransform transform, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         // The result is the preview's own completion flag, so an image that is still loading
         // reports false, just as a recorded error does.
         boolean done = this.graphics.drawImage(img, transform, observer);
         System.out.println("drawImage( Image arg0, AffineTransform arg1, ImageObserver arg2)");
         return done;
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Draws only into the preview. With no return value, a failure shows only through
    * rethrowPending.
    */
   public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         this.graphics.drawImage(img, op, x, y);
         System.out.println("drawImage( BufferedImage arg0, BufferedImageOp arg1, int arg2, int arg3)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Leaves text mode like draw, then renders the image into the preview through the given
    * transform, which is combined with the current preview matrix.
    */
   public void drawRenderedImage(RenderedImage img, AffineTransform transform) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         this.graphics.drawRenderedImage(img, transform);
         System.out.println("drawRenderedImage(RenderedImage arg0, AffineTransform arg1)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Unlike the other drawing calls, this one keeps text mode while active is set, so between
    * beginPage and endPage an open text object stays open across a renderable image.
    */
   public void drawRenderableImage(RenderableImage img, AffineTransform transform) {
      try {
         // Example: after beginPage, active and open are both true, the condition is false and
         // nothing is closed. After endPage both are false and again nothing happens. Only with
         // active false and open true is text mode left.
         if(!this.active && this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         this.graphics.drawRenderableImage(img, transform);
         System.out.println("drawRenderableImage(RenderableImage arg0, AffineTransform arg1)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Enters text mode. Only a call that finds open false sends text to the page, and only when
    * direct is false: begin, position at (x, y), show. A second drawString while open is still set
    * updates only the preview.
    */
   public void drawString(String text, int x, int y) {
      try {
         if(!this.open) {
            if(!this.direct) {
               this.page.beginText();
               // x and y go to the page unchanged; the preview translate, rotate and scale calls
               // are not applied to them.
               this.page.setTextPosition(x, y);
               this.page.showText(text);
            }

            this.open = true;
         }

         this.graphics.drawString(text, x, y);
         System.out.println("drawString(String arg0, int arg1, int arg2)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Behaves like the int overload; the float coordinates are passed to setTextPosition as floats.
    */
   public void drawString(String text, float x, float y) {
      try {
         if(!this.open) {
            if(!this.direct) {
               this.page.beginText();
               this.page.setTextPosition(x, y);
               this.page.showText(text);
            }

            this.open = true;
         }

         this.graphics.drawString(text, x, y);
         System.out.println("drawString(String arg0, float arg1, float arg2)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * With direct false this records a NotImplementedError if no error is pending and still opens a
    * text object on the page, but shows nothing there. The preview draws the styled text in either
    * case.
    */
   public void drawString(AttributedCharacterIterator iterator, int x, int y) {
      try {
         if(!this.open) {
            if(!this.direct) {
               // The null check keeps an earlier error from being replaced by this one.
               if(null == this.tempErrorHack) {
                  this.tempErrorHack = new NotImplementedError();
               }

               this.page.beginText();
            }

            this.open = true;
         }

         this.graphics.drawString(iterator, x, y);
         System.out.println("drawString( AttributedCharacterIterator arg0, int arg1, int arg2)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Mirrors the int overload, including recording NotImplementedError only when direct is false.
    */
   public void drawString(AttributedCharacterIterator iterator, float x, float y) {
      try {
         if(!this.open) {
            if(!this.direct) {
               if(null == this.tempErrorHack) {
                  this.tempErrorHack = new NotImplementedError();
               }

               this.page.beginText();
            }

            this.open = true;
         }

         this.graphics.drawString(iterator, x, y);
         System.out.println("drawString( AttributedCharacterIterator arg0, float arg1, float arg2)");
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Enters text mode like drawString but sends no glyphs to the page. It logs each glyph's
    * advances, bounds and type, then draws the whole vector into the preview.
    */
   public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
      try {
         if(!this.open) {
            if(!this.direct) {
               this.page.beginText();
            }

            this.open = true;
         }

         System.out.println("drawGlyphVector(GlyphVector gv, float x, float y)");
         // With zero glyphs the loop is skipped and only the preview draw runs.
         int numGlyphs = glyphs.getNumGlyphs();

         for(int i = 0; i < numGlyphs; ++i) {
            glyphs.getGlyphCode(i);
            GlyphMetrics metrics = glyphs.getGlyphMetrics(i);
            float advanceX = metrics.getAdvanceX();
            float advanceY = metrics.getAdvanceY();
            glyphs.getGlyphTransform(i);
            System.out.print("glyph at index i has advances <x,y>: < " + advanceX + ", " + advanceY + " >");
            System.out.print(" and has width and height of " + metrics.getBounds2D().getWidth() + " and " + metrics.getBounds2D().getHeight());
            // Codes 0 through 4 each get a printed label, matching the GlyphMetrics type constants
            // in that order.
            switch(metrics.getType()) {
            case 0:
               System.out.println(" and is a STANDARD glyph");
               break;
            case 1:
               System.out.println(" and is a LIGATURE glyph");
               break;
            case 2:
               System.out.println(" and is a COMBINING glyph");
               break;
            case 3:
               System.out.println(" and is a COMPONENT glyph");
               break;
            case 4:
               System.out.println(" and is a WHITESPACE glyph");
            }
         }

         // The preview draw comes after the logging, at (x, y) in page units.
         this.graphics.drawGlyphVector(glyphs, x, y);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Leaves text mode, then fills the shape in the preview with the current paint; only a Color
    * paint set through setPaint has also reached the page.
    */
   public void fill(Shape shape) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fill(Shape arg0)");
         this.graphics.fill(shape);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Returns false in every case. With direct true a NotImplementedError is recorded; with direct
    * false nothing else happens. Text mode is not changed.
    */
   public boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
      try {
         System.out.println("hit(Rectangle arg0, Shape arg1, boolean arg2)");
         if(this.direct) {
            throw new NotImplementedError();
         }
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Returns null in every case; the preview call's result is not passed on, so callers must
    * handle null. Like the drawing calls, it leaves text mode first.
    */
   public GraphicsConfiguration getDeviceConfiguration() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getDeviceConfiguration()");
         this.graphics.getDeviceConfiguration();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return null;
   }

   /**
    * Changes only how the preview blends new pixels; no blending state is sent to the page.
    */
   public void setComposite(Composite composite) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setComposite(Composite arg0)");
         this.graphics.setComposite(composite);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * A Color paint is copied to the page as both stroke and fill color even while direct is true,
    * because that step sits outside the direct check. Other Paint types reach only the preview.
    */
   public void setPaint(Paint paint) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setPaint(Paint arg0)");
         // Example: setPaint(Color.RED) sets the page stroke and fill to red and the preview paint
         // to red; a GradientPaint changes only the preview.
         if(paint instanceof Color) {
            Color color = (Color)paint;
            this.page.setStrokeColor(color);
            this.page.setFillColor(color);
         }

         this.graphics.setPaint(paint);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Line width, joins and dashes go only to the preview.
    */
   public void setStroke(Stroke stroke) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setStroke(Stroke arg0)");
         this.graphics.setStroke(stroke);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Stores one hint on the preview, such as antialiasing, which affects only the raster and not
    * the page.
    */
   public void setRenderingHint(RenderingHints.Key key, Object value) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setRenderingHint(Key arg0, Object arg1)");
         this.graphics.setRenderingHint(key, value);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Even this read leaves text mode, so a query between two drawString calls makes the second one
    * start a new text object. Returns null after a recorded error.
    */
   public Object getRenderingHint(RenderingHints.Key key) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getRenderingHint(Key arg0)");
         return this.graphics.getRenderingHint(key);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Replaces the preview's hints with the given map, whereas addRenderingHints below merges into
    * them.
    */
   public void setRenderingHints(Map hints) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setRenderingHints(Map arg0)");
         this.graphics.setRenderingHints(hints);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Merges the given map into the preview's current hints; existing keys not in the map are kept.
    */
   public void addRenderingHints(Map hints) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("addRenderingHints(Map arg0)");
         this.graphics.addRenderingHints(hints);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Returns the preview's hints, or null after a recorded error; like every query here, it leaves
    * text mode.
    */
   public RenderingHints getRenderingHints() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getRenderingHints()");
         return this.graphics.getRenderingHints();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Moves only the preview origin. The page gets no matrix, so a later drawString still positions
    * page text at its raw x and y.
    */
   public void translate(int x, int y) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("translate(int arg0, int arg1)");
         this.graphics.translate(x, y);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * The double form of translate: it also moves only the preview and also leaves text mode.
    */
   public void translate(double tx, double ty) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("translate(double arg0, double arg1)");
         this.graphics.translate(tx, ty);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Rotates the preview by theta in radians about its current origin.
    */
   public void rotate(double theta) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("rotate(double arg0)");
         this.graphics.rotate(theta);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Rotates the preview by theta radians about the point (x, y) in current user units.
    */
   public void rotate(double theta, double x, double y) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("rotate(double arg0, double arg1, double arg2)");
         this.graphics.rotate(theta, x, y);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Multiplies onto the 1.5 preview scale: after scale(2, 2) one unit covers 3 preview pixels.
    */
   public void scale(double sx, double sy) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("scale(double arg0, double arg1)");
         this.graphics.scale(sx, sy);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Adds a shear to the preview matrix; the page is unaffected.
    */
   public void shear(double shx, double shy) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("shear(double arg0, double arg1)");
         this.graphics.shear(shx, shy);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Concatenates the given matrix onto the current preview matrix, unlike setTransform, which
    * replaces it.
    */
   public void transform(AffineTransform transform) {


      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("transform(AffineTransform arg0)");
         this.graphics.transform(transform);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }
   }

   /**
    * This replaces the current matrix, including the 1.5 preview scale, so a matrix taken from
    * getTransform() restores the earlier state.
    */
   public void setTransform(AffineTransform transform) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setTransform(AffineTransform arg0)");
         this.graphics.setTransform(transform);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * The result includes the 1.5 preview scale, so an instance that has not been transformed
    * reports a scale of 1.5 on both axes. Returns null after a recorded error.
    */
   public AffineTransform getTransform() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getTransform()");
         return this.graphics.getTransform();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Reports the preview's paint. For a Color set through setPaint it matches what the page
    * received; setColor also changes it, but not the page.
    */
   public Paint getPaint() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getPaint()");
         return this.graphics.getPaint();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Returns the preview's composite or null after a recorded error; the read still leaves text
    * mode.
    */
   public Composite getComposite() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getComposite()");
         return this.graphics.getComposite();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * clearRect uses this color on the preview; the page is not told about it.
    */
   public void setBackground(Color color) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setBackground(Color arg0)");
         this.graphics.setBackground(color);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Returns the preview background or null after a recorded error.
    */
   public Color getBackground() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getBackground()");
         return this.graphics.getBackground();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Returns the preview stroke or null after a recorded error.
    */
   public Stroke getStroke() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getStroke()");
         return this.graphics.getStroke();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Intersects the current preview clip with the shape; nothing is clipped on the page.
    */
   public void clip(Shape shape) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("clip(Shape arg0)");
         this.graphics.clip(shape);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Leaves text mode, unlike getFontMetrics, which enters it; the context reflects the preview
    * transform including the 1.5 scale.
    */
   public FontRenderContext getFontRenderContext() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getFontRenderContext()");
         return this.graphics.getFontRenderContext();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Returns null in every case; with direct true a NotImplementedError is recorded. Text mode is
    * not changed.
    */
   public Graphics create() {
      try {
         System.out.println("create()");
         if(this.direct) {
            throw new NotImplementedError();
         }
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return null;
   }

   /**
    * Returns the preview's current color or null after a recorded error.
    */
   public Color getColor() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getColor()");
         return this.graphics.getColor();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Only the preview color changes. setPaint with a Color is the call that also sets the page's
    * stroke and fill colors.
    */
   public void setColor(Color color) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setColor(Color arg0)");
         this.graphics.setColor(color);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Switches the preview back to overwrite mode after setXORMode.
    */
   public void setPaintMode() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setPaintMode()");
         this.graphics.setPaintMode();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Puts the preview into XOR mode with the given color; the page gets no such mode.
    */
   public void setXORMode(Color color) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setXORMode(Color arg0)");
         this.graphics.setXORMode(color);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * A read that leaves text mode while setFont enters it: the sequence setFont, getFont,
    * drawString opens the mode, closes it and opens it again.
    */
   public Font getFont() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getFont()");
         return this.graphics.getFont();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Enters text mode and, with direct false, begins a text object on the page; the font itself
    * goes only to the preview.
    */
   public void setFont(Font font) {
      try {
         if(!this.open) {
            if(!this.direct) {
               this.page.beginText();
            }

            this.open = true;
         }

         System.out.println("setFont(Font arg0)");
         this.graphics.setFont(font);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Enters text mode like setFont, so after measuring text the following drawString finds open
    * already set and skips the page branch.
    */
   public FontMetrics getFontMetrics(Font font) {
      try {
         if(!this.open) {
            if(!this.direct) {
               this.page.beginText();
            }

            this.open = true;
         }

         System.out.println("getFontMetrics(Font arg0)");
         return this.graphics.getFontMetrics(font);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Returns the preview clip bounds, null when no clip is set, or null after a recorded error.
    */
   public Rectangle getClipBounds() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getClipBounds()");
         return this.graphics.getClipBounds();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Intersects the preview clip with the rectangle in current user units.
    */
   public void clipRect(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("clipRect(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.clipRect(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Replaces the preview clip with the rectangle in current user units.
    */
   public void setClip(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setClip(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.setClip(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Returns the preview clip shape or null after a recorded error.
    */
   public Shape getClip() {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("getClip()");
         return this.graphics.getClip();
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }

         return null;
      }
   }

   /**
    * Replaces the preview clip; passing null removes it.
    */
   public void setClip(Shape clip) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("setClip(Shape arg0)");
         this.graphics.setClip(clip);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * The preview copy runs first, and only then is NotImplementedError recorded when direct is
    * true, so the preview still changes. Text mode is not touched.
    */
   public void copyArea(int x, int y, int width, int height, int dx, int dy) {
      try {
         System.out.println("copyArea( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
         this.graphics.copyArea(x, y, width, height, dx, dy);
         if(this.direct) {
            throw new NotImplementedError();
         }
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Leaves text mode, then draws the line into the preview only.
    */
   public void drawLine(int x1, int y1, int x2, int y2) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawLine(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.drawLine(x1, y1, x2, y2);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Fills the rectangle in the preview with the current paint; the page gets only the color that
    * setPaint sent.
    */
   public void fillRect(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fillRect(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.fillRect(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Fills the preview rectangle with the background color set by setBackground.
    */
   public void clearRect(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("clearRect(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.clearRect(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * The arc width and height give the corner rounding in user units; the preview is the only
    * target.
    */
   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawRoundRect( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
         this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Filled version of drawRoundRect; it also leaves text mode first.
    */
   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fillRoundRect( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
         this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Outlines the oval inscribed in the rectangle, in the preview only.
    */
   public void drawOval(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawOval(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.drawOval(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Fills the oval inscribed in the rectangle, in the preview only.
    */
   public void fillOval(int x, int y, int width, int height) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fillOval(int arg0, int arg1, int arg2, int arg3)");
         this.graphics.fillOval(x, y, width, height);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Angles are in degrees, measured from the three o'clock position, with positive values turning
    * counterclockwise.
    */
   public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawArc( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
         this.graphics.drawArc(x, y, width, height, startAngle, arcAngle);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Fills the pie wedge for the same degree angles as drawArc.
    */
   public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fillArc( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
         this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Connects the first nPoints points without closing the path.
    */
   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawPolyline(int[] arg0, int[] arg1, int arg2)");
         this.graphics.drawPolyline(xPoints, yPoints, nPoints);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Like drawPolyline, but the last point is joined back to the first.
    */
   public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawPolygon(int[] arg0, int[] arg1, int arg2)");
         this.graphics.drawPolygon(xPoints, yPoints, nPoints);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Fills the closed polygon built from the first nPoints points.
    */
   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("fillPolygon(int[] arg0, int[] arg1, int arg2)");
         this.graphics.fillPolygon(xPoints, yPoints, nPoints);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Every Image overload below returns what the preview draw reports, or false on a recorded error.
    */
   public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, ImageObserver arg3)");
         return this.graphics.drawImage(img, x, y, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Scales the image to width by height user units before drawing it into the preview.
    */
   public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, ImageObserver arg5)");
         return this.graphics.drawImage(img, x, y, width, height, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Transparent pixels of the image are painted with bgcolor in the preview.
    */
   public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, Color arg3, ImageObserver arg4)");
         return this.graphics.drawImage(img, x, y, bgcolor, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Combines the scaling of the width and height overload with the bgcolor fill.
    */
   public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, Color arg5, ImageObserver arg6)");
         return this.graphics.drawImage(img, x, y, width, height, bgcolor, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Maps the source rectangle from (sx1, sy1) to (sx2, sy2) onto the destination rectangle from
    * (dx1, dy1) to (dx2, dy2), scaling as needed.
    */
   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, ImageObserver arg9)");
         return this.graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * Same mapping as the previous overload, with transparent pixels painted in bgcolor.
    */
   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
      try {
         if(this.open) {
            if(!this.direct) {
               this.page.endText();
            }

            this.open = false;
         }

         System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, Color arg9, ImageObserver arg10)");
         return this.graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

      return false;
   }

   /**
    * The preview graphics is disposed in every case; with direct true a NotImplementedError is
    * also recorded. The page's text state is not closed here.
    */
   public void dispose() {
      try {
         this.graphics.dispose();
         System.out.println("dispose()");
         if(this.direct) {
            throw new NotImplementedError();
         }
      } catch (PdfExportError e) {
         if(null == this.tempErrorHack) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Call after drawing, for example after endPage, to surface a failure that the AWT-shaped
    * methods caught.
    */
   public void rethrowPending() throws PdfExportError {
      PdfExportError pending = this.tempErrorHack;
      // The slot is cleared before throwing, so the same error is handed out once, a second call
      // returns normally, and new errors can be recorded again.
      this.tempErrorHack = null;
      if(null != pending) {
         throw pending;
      }
   }

   /**
    * Opens a window sized to the preview image in pixels, for example 892 by 1263 for a 595 by 842
    * page, with the image inside a scroll pane. It needs a graphical environment.
    */
   public void showPreview() {
      JFrame frame = new JFrame();
      frame.setSize(this.image.getWidth(), this.image.getHeight());
      frame.getContentPane().add(new JScrollPane(new ImagePanel(this, this.image)));
      frame.show();
   }

   /**
    * Returns the live preview buffer, not a copy.
    */
   public BufferedImage getImage() {
      return this.image;
   }

   /**
    * The body is empty, so calling it changes no state.
    */
   void touch() {
   }

   /**
    * Calls the page's beginText whatever direct is, then sets active and open. If beginText fails,
    * both flags keep their old values and the error is recorded.
    */
   public void beginPage() {
      try {
         this.page.beginText();
         this.active = true;
         this.open = true;
      } catch (PdfExportError e) {
         if(this.tempErrorHack == null) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * active is cleared before endText, so even if endText fails, drawRenderableImage goes back to
    * leaving text mode. On failure open stays set and countPages is skipped.
    */
   public void endPage() {
      try {
         this.active = false;
         this.page.endText();
         this.open = false;
         this.countPages();
      } catch (PdfExportError e) {
         if(this.tempErrorHack == null) {
            this.tempErrorHack = e;
         }
      }

   }

   /**
    * Walks the pages list.
    */
   private void countPages() throws PdfExportError {
      // The size is read once before the loop, so the bound stays fixed; with no entries the loop
      // does not run.
      int count = this.pages.size();

      for(int i = 0; i < count; ++i) {
         ;
      }

   }
}
