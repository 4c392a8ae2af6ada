/*
 * Turns Java2D drawing calls into operations on a PDF page, so that charting and report code
 * written against Graphics2D can render into a PDF. Shapes pass through the current transform,
 * have each y coordinate negated, and are sent to the page as path segments, then painted by
 * stroke, fill or clip. Images are encoded as DIB bytes, converted by the image modeller,
 * registered with the document manager and cached per instance by a key built from their pixels.
 * Text is split into runs by the document manager. Transform, device-space clip, paint, stroke and
 * font are held as mutable state. Every closePath sent to the page is later matched by a fillPath,
 * and any PdfException is logged and recorded in the failed flag instead of being thrown.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.image.DibReader;
import com.dranetor.reports.common.DIBEncoder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDocumentManager;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPage;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfPattern;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfTextRun;
import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfXImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;

import sun.awt.image.ToolkitImage;

/**
 * Each instance draws onto one page; the transform and clip state belong to this instance and are
 * not shared with copies made by create.
 */
class PdfGraphics2D extends Graphics2D
{
   /**
    * Target of every path, text and image operation; set to null by dispose, so later drawing
    * calls reach a null page.
    */
   private PdfPage page;
   private ILoggerService logger;
   /**
    * User-to-device transform, changed in place by rotate, scale, shear, translate and transform,
    * with each change applied on the right of the existing one.
    */
   private AffineTransform baseTransform;
   /**
    * Clip in device space, already passed through the transform in force when it was set; null
    * means no clip has been written.
    */
   private Area clipArea;
   private Paint paint;
   private Color background;
   private BasicStroke stroke=new BasicStroke();
   private Font font;
   /**
    * Converted images keyed by imageKey, so the same small image drawn repeatedly is converted and
    * registered with the document manager only once.
    */
   private Map<Long,PdfXImage> imageCache=new HashMap<>();
   // Pixels behind each cache key, so two different images with the same key are told apart.
   private Map<Long,int[]> cachedPixels=new HashMap<>();
   private PdfImageModeller imageFactory;
   private PdfDocumentManager documentManager;

   /**
    * Selects how applyFillRule finishes a path: DRAW strokes, FILL fills, CLIP clips, and PATH
    * ends a subpath without painting it.
    */
   enum DrawOperation
   {
      DRAW,
      FILL,
      CLIP,
      PATH;

      /**
       * Returns a fresh array on each call, so callers may change it without affecting values().
       */
      public static final DrawOperation[] copyValues()
      {
         return values().clone();
      }

      /**
       * Name lookup through Enum.valueOf, so an unknown name throws IllegalArgumentException.
       */
      public static DrawOperation fromName(String s)
      {
         return Enum.valueOf(DrawOperation.class,s);
      }
   }

   /**
    * Set by handleError and never reset, so one failed operation marks the whole graphics object
    * as failed.
    */
   boolean failed=false;

   /**
    * Starts with the identity transform, no clip, a null paint (fills and text are then black) and
    * a null font.
    */
   PdfGraphics2D(PdfPage page, PdfDocumentManager documentManager,
                 PdfImageModeller imageFactory, ILoggerService logger)
   {
      this.page=page;
      this.logger=logger;
      this.documentManager=documentManager;
      this.imageFactory=imageFactory;
      this.baseTransform=new AffineTransform();
   }

   /**
    * The copy shares page, manager, factory and logger, and starts with the same transform, paint,
    * background, stroke and font, but with no clip and an empty image cache.
    */
   public Graphics create()
   {
      PdfGraphics2D copy=new PdfGraphics2D(this.page,this.documentManager,
                               this.imageFactory,this.logger);
      // Copied rather than shared, because rotate, scale and the other transform calls change the
      // transform object in place.
      copy.baseTransform=new AffineTransform(this.baseTransform);
      copy.paint=this.paint;
      copy.background=this.background;
      copy.stroke=this.stroke;
      copy.font=this.font;
      return copy;
   }

   public void dispose()
   {
      // Matches the closePath left open when a clip was written, so the page's open calls stay
      // balanced before the references are dropped.
      if(null != this.clipArea)
         this.page.fillPath();
      this.imageCache.clear();
      this.cachedPixels.clear();
      this.page=null;
      this.logger=null;
      this.baseTransform=null;
      this.clipArea=null;
      this.paint=null;
   }

   public void addRenderingHints(Map<?, ?> map)
   {
   }

   private void handleError(PdfException pdfe)
   {
      // Logging is skipped when no logger is set or error logging is off, but the failure is still
      // recorded.
      if(this.logger != null && this.logger.isEnabled(LogLevel.ERROR))
      {
         this.logger.logError(pdfe);
      }
      this.failed=true;
   }

   /**
    * A zero width or zero height clip leaves nothing visible. A null clip removes clipping.
    * Otherwise the new shape, taken through the current transform, is intersected with the current
    * clip and the whole combined area is written again as a clip path.
    */
   public void clip(Shape clip)
   {
      boolean clipPath= null!=clip;
      if(!clipPath)
         clearClip();
      else
      {
         // Example: with a scale of 2, a clip of (0,0,10,10) is stored as the device area
         // (0,0,20,20); a later clipRect(5,5,10,10) becomes (10,10,20,20), and the intersection is
         // (10,10)-(20,20).
         Area devClip=new Area(clip).createTransformedArea(this.baseTransform);
         if(null == this.clipArea)
            this.clipArea=devClip;
         else
         {
            this.clipArea.intersect(devClip);
            // Matches the closePath issued when the previous clip was written, before the combined
            // area is written again.
            this.page.fillPath();
         }
         // Left open on purpose: paintPath issues no fillPath for CLIP, so this call is matched
         // later by clearClip, dispose or the next intersecting clip.
         this.page.closePath();
         // An empty area is written as a zero-size rectangle, which clips everything.
         paintPath(this.clipArea.isEmpty()?new Rectangle2D.Double():this.clipArea,
                   DrawOperation.CLIP,new AffineTransform());
      }
   }

   /**
    * Issues fillPath only when a clip is active, so clearing with no clip writes nothing to the
    * page.
    */
   private void clearClip()
   {
      if(null != this.clipArea)
         this.page.fillPath();
      this.clipArea=null;
   }

   public void setClip(Shape clip)
   {
      // Clearing first makes the new shape replace the current clip instead of being intersected
      // with it.
      this.clearClip();
      this.clip(clip);
   }

   public void setClip(int x,int y,int width,int height)
   {
      this.clearClip();
      this.clip(new Rectangle2D.Double(x,y,width,height));
   }

   public Shape getClip()
   {
      if(null == this.clipArea)
         return null;
      try
      {
         // Maps the device-space clip back through the current transform, so a transform changed
         // after clipping gives different user coordinates; with a scale of 2, device (0,0,20,20)
         // comes back as (0,0,10,10).
         return this.clipArea.createTransformedArea(this.baseTransform.createInverse());
      }
      catch(NoninvertibleTransformException e)
      {
         // A transform that cannot be inverted, such as a scale of zero, yields an empty clip.
         return new Area();
      }
   }

   public Rectangle getClipBounds()
   {
      return null == this.clipArea?null:this.getClip().getBounds();
   }

   public void clipRect(int x,int y,int width,int height)
   {
      // Intersects with the current clip rather than replacing it.
      this.clip(new Rectangle2D.Double(x,y,width,height));
   }

   public void drawGlyphVector(GlyphVector gv,float x,float y)
   {
      // The outline is in glyph-vector space; translating by (x,y) on top of the current transform
      // places it, and it is filled like any other shape.
      Shape shape=gv.getOutline();
      AffineTransform at=new AffineTransform(this.baseTransform);
      at.translate(x,y);
      paintPath(shape,DrawOperation.FILL,at);
   }

   public boolean drawImage(Image img,AffineTransform xform,ImageObserver obs)
   {
      assert false;
      AffineTransform xform1=new AffineTransform(xform);
      // drawScaledImage maps the unit square, so scaling by the image size here makes one unit
      // equal one image pixel.
      xform1.scale(img.getWidth(obs),img.getHeight(obs));
      this.drawScaledImage(img,xform1,null);
      return true;
   }

   public void drawImage(BufferedImage img,BufferedImageOp op,int x,int y)
   {
      this.drawImage(op.filter(img,null),x,y,null);
   }

   public boolean drawImage(Image img,int x,int y,ImageObserver observer)
   {
      this.drawImage(img,x,y,null,observer);
      return true;
   }

   public boolean drawImage(Image img,int x,int y,Color color,ImageObserver observer)
   {
      this.drawImage(img,x,y,img.getWidth(observer),img.getHeight(observer),color,observer);
      return true;
   }

   public boolean drawImage(Image img,int x,int y,int w,int h,ImageObserver obs)
   {
      return this.drawImage(img,x,y,w,h,null,obs);
   }

   public boolean drawImage(Image img,int x,int y,int w,int h,Color color,ImageObserver observer)
   {
      // Maps the unit square onto the target; for x=10, y=20, w=100, h=50 the corners (0,0) and
      // (1,1) land at (10,20) and (110,70).
      AffineTransform xform=AffineTransform.getTranslateInstance(x,y);
      xform.scale(w,h);
      this.drawScaledImage(img,xform,null);
      return true;
   }

   public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,ImageObserver observer)
   {
      return this.drawImage(img,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null,observer);
   }

   public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,Color color,ImageObserver observer)
   {
      assert false;
      return false;
   }

   /**
    * Draws the image into the unit square given by matrix, combined with the current transform;
    * nothing is drawn when conversion fails.
    */
   private void drawScaledImage(Image image,AffineTransform matrix,Color color)
   {
      PdfXImage mypdfImage= toPdfImage(image);
      if(null == mypdfImage)
         return;
      assert null == color;
      this.page.closePath();
      AffineTransform mat1=new AffineTransform(this.baseTransform);
      mat1.concatenate(matrix);
      // The y scale and y translation are negated to match the negated y coordinates used for
      // paths.
      this.page.setTextRectangle(mat1.getScaleX(),mat1.getShearX(),
                            mat1.getShearY(),-mat1.getScaleY(),
                            mat1.getTranslateX(),-mat1.getTranslateY());
      // The closePath before and the fillPath after bracket the image placement on the page.
      this.page.drawImage(mypdfImage);
      this.page.fillPath();
   }

   private PdfXImage toPdfImage(Image image)
   {
      // Lookup happens only when imageKey gives a key; images without a key are converted and
      // registered again on every draw.
      PdfXImage retval=null;
      Long key=this.imageKey(image);
      if(null != key)
         retval=this.imageCache.get(key);
      if(null==retval)
      {
         DIBEncoder dibEncoder=new DIBEncoder(image,null);
         byte[] bswrap=dibEncoder.getDibData();
         DibReader myImageBytes=new DibReader(bswrap);
         try
         {
            // Conversion and registration with the document manager happen before caching, so only
            // successfully registered images are stored.
            retval=this.imageFactory.convertTrueColourImage(myImageBytes,
                                                 false,this.logger);
            this.documentManager.addObject(retval);
            if(null != key)
            {
               this.imageCache.put(key,retval);
            }
         }
         catch(PdfException pdfe)
         {
            // On failure retval stays null, the error is recorded, and drawScaledImage draws
            // nothing.
            this.handleError(pdfe);
         }
      }
      assert retval != null;
      return retval;
   }

   // Cache key from the pixels of small images; null means the image is not cached.
   private Long imageKey(Image image)
   {
      BufferedImage bufIm=null;
      // Only ToolkitImage and BufferedImage expose pixels here; any other Image gets no key and is
      // not cached.
      if(image instanceof ToolkitImage)
         bufIm=((ToolkitImage)image).getBufferedImage();
      else if(image instanceof BufferedImage)
         bufIm=(BufferedImage)image;
      if(null == bufIm)
         return null;
      int width = bufIm.getWidth();
      int height = bufIm.getHeight();
      int cl=height*width;
      // Only images under 100000 pixels are keyed: 300x300 (90000) is cached, 400x300 (120000) is
      // not.
      if(cl < 100000)
      {
         int[] pixelColors= new int[height * width];
         bufIm.getRGB(0, 0, width, height, pixelColors, 0, width);
         // Width fills the high 32 bits and the Adler32 value, which fits in 32 bits, the low
         // ones; a 16-pixel-wide image gives 16<<32 OR'd with its checksum.
         Long key=(((long)width) << 32) | this.pixelChecksum(pixelColors);
         int[] known=this.cachedPixels.get(key);
         // When another image already holds this key with different pixels, the new image gets no
         // key and the entry already stored is kept.
         if(null != known && !Arrays.equals(known,pixelColors))
            return null;
         // Storing the pixels lets a later image with the same key be compared in full; a
         // different height changes the array length and fails the comparison.
         this.cachedPixels.put(key,pixelColors);
         return key;
      }
      return null;
   }

   /**
    * Feeds each ARGB int to Adler32 as four bytes, most significant first; 0xFF102030 is fed as
    * FF, 10, 20, 30.
    */
   private Long pixelChecksum(int[] pixelc)
   {
      Adler32 a32= new Adler32();
      byte[] b= new byte[4];
      for(int tmp: pixelc)
      {
         b[0]= (byte) (tmp >>> 24);
         b[1]= (byte) ((tmp >> 16)&0xFF);
         b[2]= (byte) ((tmp >> 8)&0xFF);
         b[3]= (byte) ((tmp)&0xFF);
         a32.update(b);
      }
      return new Long(a32.getValue());
   }

   public void drawRenderableImage(RenderableImage img,AffineTransform xform)
   {
      assert false;
   }

   public void drawRenderedImage(RenderedImage img,AffineTransform xform)
   {
      assert false;
   }

   public void drawString(String str,int x,int y)
   {
      this.drawString(str,(float)x,(float)y);
   }

   public void drawString(String str,float x,float y)
   {
      // A string made only of the character with code 3 is dropped before any page operation.
      if(str.length()==1 && str.charAt(0)==3)
      {
         return;
      }

      boolean started=false;
      try
      {
         // Splits the string into runs by font; an empty result returns before any page state is
         // opened.
         PdfTextRun[] textruns=this.documentManager.toTextRuns(str,
                                                                   this.font);
         if(0 == textruns.length)
            return;
         // Paired with endTextObject in the finally block, which runs only once this call has been
         // reached, so an early return opens nothing.
         this.page.strokePath();
         started=true;
         AffineTransform foo1=this.getTransform();
         foo1.translate(x,y);
         // Only the y translation is negated here, whereas the image placement also negates the y
         // scale.
         this.page.setTextMatrix(foo1.getScaleX(),foo1.getShearX(),
                                foo1.getShearY(),foo1.getScaleY(),
                                foo1.getTranslateX(),
                                -foo1.getTranslateY());
         // Text colour comes from getColor, so a non-Color paint draws black text.
         this.page.setStrokeColor(this.getColor());
         for(int i=0;i < textruns.length;i++)
         {
            // Every run uses its own font but the point size of the current font.
            this.page.setFont(textruns[i].getFont(),
                              this.font.getSize2D());
            this.page.showText(textruns[i].getText());
         }
      }
      finally
      {
         if(started)
            this.page.endTextObject();
      }
   }



   public void drawString(AttributedCharacterIterator iterator,int x,int y)
   {
      this.drawString(iterator,(float)x,(float)y);
   }

   public void drawString(AttributedCharacterIterator iterator,float x,float y)
   {
      assert false;
      // Copies characters from the current index up to DONE; attributes are dropped and the text
      // is drawn with the current font.
      StringBuilder myString=
         new StringBuilder(iterator.getEndIndex() - iterator.getIndex() + 1);
      for(char n=iterator.current(); n != CharacterIterator.DONE; n= iterator.next())
         myString.append(n);
      this.drawString(myString.toString(),x,y);
   }

   public void draw(Shape s)
   {
      this.paintShape(s,DrawOperation.DRAW);
   }

   public void fill(Shape s)
   {
      this.paintShape(s,DrawOperation.FILL);
   }

   private void paintShape(Shape shape,DrawOperation drawop)
   {
      // Shapes are passed through the current transform while their segments are read.
      this.paintPath(shape,drawop,this.baseTransform);
   }

   private void paintPath(Shape shape,DrawOperation drawop,
                          AffineTransform transform)
   {
      boolean hadpath=false;
      try
      {
         // CLIP gets no closePath here because clip already issued one that must stay open while
         // the clip is active.
         if(drawop != DrawOperation.CLIP)
         {
            this.page.closePath();
            hadpath=true;
         }
         this.applyPaintSettings(drawop);
         double[] rawcoords= new double[6];
         boolean dirty=false;
         // The iterator applies the transform, so the coordinates read below are in device space;
         // each y is negated before it goes to the page.
         PathIterator pi=shape.getPathIterator(transform);
         while(!pi.isDone())
         {
            int elem=pi.currentSegment(rawcoords);
            switch(elem)
            {
               case PathIterator.SEG_MOVETO:
                  // dirty records whether segments were added since the last move or close, so a
                  // shape left open is still painted at the end.
                  dirty=false;
                  this.page.appendMove(rawcoords[0],
                                       -rawcoords[1]);
                  pi.next();
                  break;
               case PathIterator.SEG_LINETO:
                  dirty=true;
                  // A straight segment is passed to appendQuadratic with the end point only.
                  this.page.appendQuadratic(rawcoords[0],
                                            -rawcoords[1]);
                  pi.next();
                  break;
               case PathIterator.SEG_QUADTO:
                  dirty=true;
                  // The quadratic control point is given as both cubic control points, followed by
                  // the end point.
                  this.page.appendCurve(rawcoords[0],
                                            -rawcoords[1],
                                            rawcoords[0], -
                                            rawcoords[1],
                                            rawcoords[2],
                                            -rawcoords[3]);
                  pi.next();
                  break;

               case PathIterator.SEG_CUBICTO:
                  dirty=true;
                  this.page.appendCurve(rawcoords[0],
                                            -rawcoords[1],
                                            rawcoords[2],
                                            -rawcoords[3], rawcoords[4], -rawcoords[5]);
                  pi.next();
                  break;
               case PathIterator.SEG_CLOSE:
                  // A close followed by more segments ends that subpath with PATH; only the close
                  // that ends the iterator applies drawop.
                  dirty=false;
                  pi.next();
                  if(!pi.isDone())
                     this.applyFillRule(DrawOperation.PATH,
                                        pi.getWindingRule());
                  else
                     this.applyFillRule(drawop,pi.getWindingRule());
                  break;
               default:
                  pi.next();
            }
         }
         // Open shapes end without a close: a Line2D yields a move and a line, so dirty is true
         // here and drawop is applied, whereas a rectangle ends with a close and is painted there
         // instead.
         if(dirty)
            this.applyFillRule(drawop,pi.getWindingRule());
      }
      catch(PdfException pdfe)
      {
         // Errors from the paint settings, such as a failed tiling pattern, are recorded and
         // drawing goes on.
         this.handleError(pdfe);
      }
      finally
      {
         // Matches the closePath above even when an exception was thrown, keeping the page's open
         // calls balanced.
         if(hadpath)
            this.page.fillPath();
      }
   }

   /**
    * Winding rules other than even-odd and non-zero paint nothing for FILL and CLIP; DRAW strokes
    * whatever the rule.
    */
   private void applyFillRule(DrawOperation pdfop,int fillrule)
   {
      switch(pdfop)
      {
         case PATH:
            this.page.endPath();
            break;
         case FILL:
            switch(fillrule)
            {
               case PathIterator.WIND_EVEN_ODD:
                  this.page.fillEvenOdd();
                  break;
               case PathIterator.WIND_NON_ZERO:
                  this.page.fillOp();
                  break;
            }
            break;
         case DRAW:
            this.page.stroke();
            break;
         case CLIP:
            switch(fillrule)
            {
               case PathIterator.WIND_EVEN_ODD:
                  this.page.clipEvenOdd();
                  break;
               case PathIterator.WIND_NON_ZERO:
                  this.page.clipNonZero();
                  break;
            }
            break;
      }
   }

   /**
    * FILL with a Color sets it through setStrokeColor. A TexturePaint becomes a pattern. Any other
    * paint, null included, fills in black. DRAW uses the current stroke, a default BasicStroke until
    * setStroke is called.
    */
   private void applyPaintSettings(DrawOperation pdfop)
      throws PdfException
   {
      switch(pdfop)
      {
         case FILL:
            if(this.paint instanceof Color)
               this.page.setStrokeColor((Color)this.paint);
            else
            {
               if(this.paint instanceof TexturePaint)
               {
                  TexturePaint tp=(TexturePaint)this.paint;
                  BufferedImage pimg=tp.getImage();
                  Rectangle2D rct=tp.getAnchorRect();
                  // The pattern cell is the anchor size times the transform scales; an 8x8 anchor
                  // under scales 2 and 3 gives 16x24, and shear or rotation is not applied.
                  double newWidth= rct.getWidth()*this.baseTransform.getScaleX();
                  double newHeight= rct.getHeight()*this.baseTransform.getScaleY();
                  PdfXImage newImg= this.toPdfImage(pimg);
                  PdfPattern myPat= this.imageFactory.createTilingPattern(newImg,
                                                                    newWidth, newHeight, this.logger);
                  this.page.setFillPattern(myPat);
               }
               else
               {
                  this.page.setStrokeColor(Color.BLACK);
               }
            }
            break;

         case DRAW:
            // DRAW takes its colour through setFillColor, with black for any non-Color paint.
            this.page.setFillColor((this.paint instanceof Color?
                                    (Color)this.paint:Color.BLACK));
            this.page.setLineCap(this.stroke.getEndCap());
            this.page.setLineJoin(this.stroke.getLineJoin());
            // The value sent is the line width scaled by averageScale.
            this.page.setMiterLimit(this.averageScale(this.stroke.getLineWidth()));
            float[] foo=this.stroke.getDashArray();
            if(null != foo && foo.length > 0)
            {
               // Dash lengths and phase are truncated to integers, so {3.7, 2.2} becomes {3, 2}; a
               // null or empty array sends no dash pattern.
               int[] bar=new int[foo.length];
               int idx=0;
               for(float f:this.stroke.getDashArray())
               {bar[idx++]=(int)f;}
               this.page.setDashPattern(bar,(int)this.stroke.getDashPhase());
            }
         // DRAW falls through to here, which only leaves the switch.
         default:
            break;
      }
   }

   /**
    * Averages the two scale factors and applies them to d: a width of 1 under scales 2 and 4 gives
    * 3. A 90-degree rotation has both scale factors at 0 and gives 0.
    */
   private double averageScale(double d)
   {
      return(d * this.baseTransform.getScaleX() + d
                                                     * this.baseTransform.getScaleY()) / 2;
   }

   public Color getBackground()
   {
      return this.background;
   }

   public void setBackground(Color color)
   {
      this.background=color;
   }

   public Composite getComposite()
   {
      assert false;
      return null;
   }

   public GraphicsConfiguration getDeviceConfiguration()
   {
      return null;
   }

   public FontRenderContext getFontRenderContext()
   {
      // A null transform means identity, with antialiasing and fractional metrics both on.
      return new FontRenderContext(null,true,true);
   }

   public Paint getPaint()
   {
      return this.paint;
   }

   public void setPaint(Paint paint)
   {
      this.paint=paint;
   }

   public Object getRenderingHint(RenderingHints.Key hintKey)
   {
      return null;
   }

   public RenderingHints getRenderingHints()
   {
      return null;
   }

   public Stroke getStroke()
   {
      return this.stroke;
   }

   public void setStroke(Stroke s)
   {
      // Only BasicStroke can be applied to the page; with assertions off, any other stroke is
      // replaced by a default BasicStroke.
      if(s instanceof BasicStroke)
         this.stroke=(BasicStroke)s;
      else
      {
         assert false;
         this.stroke=new BasicStroke();
      }
   }

   public AffineTransform getTransform()
   {
      // Returns a copy, so callers may change it without touching the drawing state.
      return new AffineTransform(this.baseTransform);
   }

   public boolean hit(Rectangle rect,Shape s,boolean onstroke)
   {
      assert false;
      return false;
   }

   public void rotate(double theta)
   {
      this.baseTransform.rotate(theta);
   }

   public void rotate(double theta,double x,double y)
   {
      this.baseTransform.rotate(theta,x,y);
   }

   public void scale(double sx,double sy)
   {
      this.baseTransform.scale(sx,sy);
   }

   public void setComposite(Composite composite)
   {
      assert false;
   }

   public void setRenderingHint(RenderingHints.Key k,Object v)
   {}

   public void setRenderingHints(Map<?, ?> map)
   {}

   public void setTransform(AffineTransform xform)
   {
      // Copies the argument so later changes by the caller do not affect drawing; a clip already
      // written keeps the device coordinates it had when it was set.
      this.baseTransform=new AffineTransform(xform);
   }

   public void shear(double s1,double s2)
   {
      this.baseTransform.shear(s1,s2);
   }

   public void transform(AffineTransform xform)
   {
      this.baseTransform.concatenate(xform);
   }

   public void translate(int tx,int ty)
   {
      this.translate((double)tx,(double)ty);
   }

   public void translate(double tx,double ty)
   {
      this.baseTransform.translate(tx,ty);
   }

   public void clearRect(int x,int y,int width,int height)
   {
      // Fills with the background by swapping it in as the paint and restoring the old paint
      // after; a null background fills black.
      Paint tmppaint=this.paint;
      this.paint=this.background;
      this.paintShape(new Rectangle2D.Double(x,y,width,height),DrawOperation.FILL);
      this.paint=tmppaint;
   }

   public void copyArea(int x,int y,int width,int height,int dx,int dy)
   {
      assert false;
   }

   public void drawArc(int x,int y,int width,int height,int startAngle,int arcAngle)
   {
      // OPEN draws only the curve, while fillArc uses PIE so the filled area includes the two
      // radii to the centre.
      this.paintShape(new Arc2D.Double(x,y,width,height,startAngle,arcAngle,Arc2D.OPEN),DrawOperation.DRAW);
   }

   public void drawLine(int x1,int y1,int x2,int y2)
   {
      this.paintShape(new Line2D.Double(x1,y1,x2,y2),DrawOperation.DRAW);
   }

   public void drawOval(int x,int y,int width,int height)
   {
      this.paintShape(new Ellipse2D.Double(x,y,width,height),DrawOperation.DRAW);
   }

   public void drawPolygon(int[] xp,int[] xy,int nPoint)
   {
      // Polygon closes back to the first point, whereas drawPolyline leaves the path open.
      this.paintShape(new Polygon(xp,xy,nPoint),DrawOperation.DRAW);
   }

   public void drawPolyline(int[] xp,int[] xy,int nPoint)
   {
      // Fewer than two points draws nothing.
      if(nPoint >= 2)
      {
         // nPoint - 1 is the initial capacity for the line segments that follow the first point.
         GeneralPath foo=new GeneralPath(Path2D.WIND_NON_ZERO,
                                         nPoint - 1);
         foo.moveTo(xp[0],xy[0]);
         for(int i=1;i < nPoint;i++)
         {foo.lineTo(xp[i],xy[i]);}
         // The path has no close, so paintPath applies the stroke at the end through its dirty
         // flag.
         this.paintShape(foo,DrawOperation.DRAW);
      }
   }

   public void drawRoundRect(int x,int y,int width,int height,int arcWidth,
                             int arcHeight)
   {
      this.paintShape(new RoundRectangle2D.Double(x,y,width,
                                                  height,arcWidth,arcHeight),
                      DrawOperation.DRAW);
   }

   public void fillArc(int x,int y,int width,int height,int startAngle,int arcAngle)
   {
      this.paintShape(new Arc2D.Double(x,y,width,height,startAngle,arcAngle,Arc2D.PIE),DrawOperation.FILL);
   }

   public void fillOval(int x,int y,int width,int height)
   {
      this.paintShape(new Ellipse2D.Double(x,y,width,height),DrawOperation.FILL);
   }

   public void fillPolygon(int[] xp,int[] xy,int nPoint)
   {
      this.paintShape(new Polygon(xp,xy,nPoint),DrawOperation.FILL);
   }

   public void fillRect(int x,int y,int width,int height)
   {
      this.paintShape(new Rectangle2D.Double(x,y,width,height),DrawOperation.FILL);
   }

   public void fillRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight)
   {
      this.paintShape(new RoundRectangle2D.Double(x,y,width,
                                                  height,arcWidth,arcHeight),
                      DrawOperation.FILL);
   }

   public Color getColor()
   {
      // Any other paint, null or a TexturePaint included, reports black, matching how fills and
      // text treat it.
      if(this.paint instanceof Color)
         return(Color)this.paint;
      return Color.BLACK;
   }

   public void setColor(Color clr)
   {
      // Replaces the whole paint, so a TexturePaint set earlier is dropped.
      this.paint=clr;
   }

   public Font getFont()
   {
      return this.font;
   }

   public void setFont(Font font)
   {
      this.font=font;
   }

   public FontMetrics getFontMetrics(Font font)
   {
      assert false;
      return null;
   }

   public void setPaintMode()
   {}

   public void setXORMode(Color color)
   {
      assert false;
   }

   /**
    * Lets callers check after drawing whether any PDF operation failed, since errors are recorded
    * here and never thrown.
    */
   public boolean isFailed()
   {
      return failed;
   }
}
