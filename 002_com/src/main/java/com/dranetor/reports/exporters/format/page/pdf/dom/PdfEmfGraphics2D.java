/*
 * Draws Java2D calls onto a PDF page: shapes, strings and images become path, text and image
 * operations on a PdfPage, with device coordinates divided by the page's user unit and y negated.
 * Shapes go through iterateShape, which wraps the work in a closePath/fillPath pair that the code
 * treats as saving and restoring page state. Inside that pair, setPDFFill sets colour or stroke,
 * the path is walked, and closeShape ends it. Clipping is the exception: clip leaves one saved
 * state open on the page until resetClip or dispose restores it. Images are converted once through
 * DIBEncoder, DibReader and the image modeller, added to the document manager and cached by a
 * pixel checksum. PDF failures are logged and recorded in a flag rather than thrown.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.DIBEncoder;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.image.DibReader;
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
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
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
 * Keeps its own transform, clip, paint, stroke and font instead of delegating to an AWT context.
 * With assertions enabled, each method that starts with assert false throws AssertionError. With
 * them disabled, some of those methods still draw and the rest do nothing or return null or false.
 */
class PdfEmfGraphics2D extends Graphics2D
{
  /**
   * Context on a 1x1 ARGB image, used only to store and return rendering hints; no drawing method
   * in this class reads them.
   */
  private Graphics2D g2D;

  private PdfPage page;

  private ILoggerService logger;

  /**
   * User-to-device transform for every shape, string and image. rotate, scale, shear, translate
   * and transform change it in place, while getTransform and setTransform work on copies.
   */
  private AffineTransform transform;

  /**
   * Clip in device space, fixed at the transform in force when clip was called. Non-null means a
   * saved page state holding the clip path is open and must be restored exactly once, by resetClip
   * or dispose.
   */
  private Area clip;

  /**
   * May be a Color, a TexturePaint, null or another type; fills, strokes and text fall back to
   * black for anything that is not a Color.
   */
  private Paint paint;

  /**
   * Read only by clearRect and getBackground; null until setBackground is called.
   */
  private Color bkColor;

  /**
   * Never null: it starts as a default BasicStroke, and setStroke swaps any non-BasicStroke for a
   * new default.
   */
  private BasicStroke stroke;

  /**
   * Null until setFont; drawString calls getSize2D on it, so a font must be set before any text is
   * drawn.
   */
  private Font font;

  /**
   * Converted images by getImageKey value, so a repeated small image is converted and added to the
   * document once per instance. Copies made by create start with empty caches.
   */
  private Map<Long, PdfXImage> cachedXImages = new HashMap();

  // Pixels behind each cache key, so two different images with the same key are told apart.
  private Map<Long, int[]> cachedPixels = new HashMap<>();

  private PdfImageModeller imageModeller;

  /**
   * Takes each converted image through addObject and splits strings into font runs for drawString.
   */
  private PdfDocumentManager manager;

  /**
   * Set by handlePDFException and never cleared; a copy made by create has its own flag.
   */
  boolean drawingErrorDetected = false;

  /**
   * Starts with an identity transform, a default stroke, empty caches, and null clip, paint,
   * background and font.
   */
  PdfEmfGraphics2D(PdfPage pdfPage, PdfDocumentManager manager, PdfImageModeller modeller, ILoggerService logger) {
    this.g2D = (Graphics2D) new BufferedImage(1,
                                              1,
                                              BufferedImage.TYPE_INT_ARGB).getGraphics();
    this.page = pdfPage;
    this.logger = logger;
    this.manager = manager;
    this.imageModeller = modeller;
    this.transform = new AffineTransform();
    this.stroke = new BasicStroke();
  }

  /**
   * The new instance starts with the same transform, paint, background, stroke and font, but with
   * no clip.
   */
  public Graphics create() {
    PdfEmfGraphics2D copy = new PdfEmfGraphics2D(this.page,this.manager,this.imageModeller,this.logger);
    // The transform is copied so that later translate or rotate calls on either object do not move
    // the other.
    copy.transform = new AffineTransform(this.transform);
    copy.paint = this.paint;
    copy.bkColor = this.bkColor;
    copy.stroke = this.stroke;
    copy.font = this.font;
    return copy;
  }

  /**
   * The page state still held by an active clip is restored first. page and transform are null
   * afterwards, so no drawing call may follow.
   */
  public void dispose()
  {
    if(null != this.clip) {
      this.page.fillPath();
    }
    this.cachedXImages.clear();
    this.cachedPixels.clear();
    this.page = null;
    this.logger = null;
    this.transform = null;
    this.clip = null;
    this.paint = null;
    this.g2D.dispose();
  }

  public void addRenderingHints(Map<?, ?> map) {
    // TODO: implement addRenderingHints later, if need be
  }

  /**
   * Logs only when a logger is present and ERROR is enabled, but always sets the flag, so errors
   * stay visible after dispose has dropped the logger.
   */
  private void handlePDFException(PdfException e) {
    if ((this.logger != null) && this.logger.isEnabled(LogLevel.ERROR)) {
      this.logger.logError(e);
    }
    this.drawingErrorDetected = true;
  }

  /**
   * A shape with zero width or height leaves nothing visible. The shape is taken through the
   * current transform.
   */
  public void clip(Shape shape) {
    // A null shape removes the clip entirely, as Graphics2D.clip specifies.
    if(null == shape) {
      this.resetClip();
    }
    else {
      // Stored in device space so that later transform changes do not move the clip; under a scale
      // of 2, a clip of (0,0,10,10) becomes (0,0,20,20).
      Area deviceClip = new Area(shape).createTransformedArea(this.transform);
      if(null == this.clip) {
        this.clip = deviceClip;
      }
      else {
        // The intersected area replaces the old clip, and the state holding the old clip path is
        // restored first. As a result at most one clip state is ever open, and resetClip or
        // dispose need a single restore.
        this.clip.intersect(deviceClip);
        this.page.fillPath();
      }

      // Opens the state that will hold the new clip path. iterateShape gets an identity transform
      // because the area is already in device space.
      this.page.closePath();

      // CLIP makes iterateShape skip its own push and pop, so the clip path stays in force in the
      // state pushed just above until resetClip or dispose pops it.
      // An empty area is written as a zero-size rectangle, which clips everything.
      iterateShape(this.clip.isEmpty() ? new Rectangle2D.Double() : this.clip, CloseOperator.CLIP,
                   new AffineTransform());
    }
  }

  /**
   * Issues nothing to the page when no clip is set, so calling it twice is harmless.
   */
  private void resetClip() {
    if(null != this.clip) {
      // basically reset the graphics state (state being the clipping region)
      // for the page
      this.page.fillPath();
    }
    this.clip = null;
  }

  /**
   * Replaces rather than intersects: the old clip state is restored before the new shape is
   * clipped.
   */
  public void setClip(Shape shape) {
    this.resetClip();
    this.clip(shape);

  }

  public void setClip(int x, int y, int width, int height) {
    this.resetClip();
    this.clip(new Rectangle2D.Double(x, y, width, height));

  }

  /**
   * Maps the device-space clip back through the inverse of the current transform. The result is in
   * the current user space, which differs from the original shape if the transform has changed
   * since.
   */
  public Shape getClip() {
    if(null == this.clip) {
      return null;
    }
    try {
      return this.clip.createTransformedArea(this.transform.createInverse());
    }
    catch(NoninvertibleTransformException e) {
      // A transform with a zero scale has no inverse; an empty area is returned then.
      return new Area();
    }
  }

  /**
   * Integer bounds of getClip in the current user space, or null when no clip is set.
   */
  public Rectangle getClipBounds() {
    return (null == this.clip ? null : this.getClip().getBounds());

  }

  /**
   * Intersects with the current clip, as Graphics.clipRect does.
   */
  public void clipRect(int x, int y, int width, int height) {
    this.clip(new Rectangle2D.Double(x, y, width, height));

  }

  /**
   * The outline is relative to the glyph origin, so the transform translated by (x, y) places it.
   * Glyphs are always filled with the current paint, never stroked.
   */
  public void drawGlyphVector(GlyphVector glyph, float x, float y) {
    Shape shape = glyph.getOutline();
    AffineTransform originTranslate = new AffineTransform(this.transform);
    originTranslate.translate(x, y);
    this.iterateShape(shape, CloseOperator.FILL, originTranslate);

  }

  /**
   * With assertions off, the unit square is scaled to the image's size from the observer and then
   * mapped by the given transform. The return value is true whether or not the image was drawn.
   */
  public boolean drawImage(Image image, AffineTransform affinetransform, ImageObserver imageobserver) {
    assert false;
    AffineTransform scaleTransform = new AffineTransform(affinetransform);
    scaleTransform.scale(image.getWidth(imageobserver), image.getHeight(imageobserver));
    this.drawPdfImage(image, scaleTransform, null);
    return true;
  }

  public void drawImage(BufferedImage bufferedimage, BufferedImageOp bufferedimageop, int i, int j) {
    // TODO: implement drawImage later, if need be
  }

  public boolean drawImage(Image image, int x, int y, ImageObserver imageobserver) {
    this.drawImage(image, x, y, null, imageobserver);
    return true;

  }

  public boolean drawImage(Image image, int x, int y, Color color, ImageObserver imageobserver) {
    this.drawImage(image, x, y, image.getWidth(imageobserver), image.getHeight(imageobserver),
                      color, imageobserver);
    return true;

  }

  public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver imageobserver) {
    return this.drawImage(image, x, y, width, height, null, imageobserver);
  }

  /**
   * The color argument is ignored, and true is returned even when conversion fails. For example,
   * dx=10, dy=20, width=50, height=40 map the unit square's corner (1,1) to (60,60).
   */
  public boolean drawImage(Image image, int dx, int dy, int width, int height, Color color, ImageObserver imageobserver) {
    AffineTransform scaleTransform = AffineTransform.getTranslateInstance(dx, dy);
    scaleTransform.scale(width, height);
    // the image is drawn into the unit square, so scaling by the target size
    // places it in the destination rectangle
    this.drawPdfImage(image, scaleTransform, null);

    return true;

  }

  public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
                         int sx2, int sy2, ImageObserver imageobserver)
  {
    return this.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, imageobserver);
  }

  /**
   * Source-rectangle drawing asserts and returns false without drawing; the other overload lands
   * here.
   */
  public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
                            int sx2, int sy2, Color color, ImageObserver imageobserver) {
    assert false;
    return false;

  }

  /**
   * concatTransform is the current transform followed by scaleTransform, so it maps the image's
   * unit square. Only the translation is divided by the user unit. For example, an identity
   * transform, user unit 1 and a 50x40 box at (10,20) give the matrix (50, 0, 0, -40, 10, -20).
   */
  private void drawPdfImage(Image image, AffineTransform scaleTransform, Color color) {
    PdfXImage xImage = getXImage(image);

    // Conversion failed and was already logged; nothing is drawn and no page state is opened.
    if(null == xImage) {
      return;
    }

    assert(color == null);

    // closePath here and fillPath below bracket the image, the same pair iterateShape treats as
    // saving and restoring page state.
    this.page.closePath();
    AffineTransform concatTransform = new AffineTransform(this.transform);
    concatTransform.concatenate(scaleTransform);
    // Graphics2D uses the TOP LEFT as the origin, so the y coordinate rises down
    // the page, which is different to PDF; hence the scaleY and the translateY are flipped
    this.page.setTextRectangle(concatTransform.getScaleX(),
                          concatTransform.getShearX(),
                          concatTransform.getShearY(),
                          -concatTransform.getScaleY(),
                          concatTransform.getTranslateX()/this.page.getUserUnit(),
                          -concatTransform.getTranslateY()/this.page.getUserUnit());
    this.page.drawImage(xImage);
    this.page.fillPath();

  }

  /**
   * On a cache miss, the image is encoded as DIB data, read back, turned into a true-colour PDF
   * image and registered with the manager. Images without a key are converted on every call. On a
   * PdfException the error is flagged and the result is null, which trips the assertion when
   * assertions are enabled.
   */
  private PdfXImage getXImage(Image image) {
    Long key = PdfEmfGraphics2D.this.getImageKey(image);

    PdfXImage xImage = (null != key ? this.cachedXImages.get(key) : null);

    if(null != xImage) {
      return xImage;
    }

    DIBEncoder encoder = new DIBEncoder(image, null);

    DibReader bitmap = new DibReader(encoder.getDibData());

    try {
      xImage = this.imageModeller.convertTrueColourImage(bitmap, false, this.logger);
      this.manager.addObject(xImage);
      // A failed conversion never reaches this point, so no null is ever stored.
      if(null != key) {
        this.cachedXImages.put(key, xImage);
      }
    }
    catch(PdfException e) {
      this.handlePDFException(e);
    }
    assert xImage != null;

    return xImage;
  }

  /**
   * Only BufferedImage and ToolkitImage instances with an available buffer can get a key; any
   * other image returns null and is never cached.
   */
  private Long getImageKey(Image image) {
    BufferedImage bufferedImage = null;

    if(image instanceof ToolkitImage) {
      bufferedImage = ((ToolkitImage)image).getBufferedImage();
    }
    else if(image instanceof BufferedImage) {
      bufferedImage = (BufferedImage)image;
    }

    if(null == bufferedImage) {
      return null;
    }

    int width = bufferedImage.getWidth();
    int height = bufferedImage.getHeight();


    // cache images smaller than 100000 pixels
    if(height * width < 100000) {
      // For example, 300x300 = 90000 pixels is keyed, but 400x300 = 120000 is not.
      int[] rgbArray = new int[height * width];

      int offset = 0;
      int scansize = width;
      bufferedImage.getRGB(0, 0, width, height, rgbArray, offset, scansize);

      // Width fills the high 32 bits and the Adler-32 value, which fits in 32 bits, fills the low
      // ones; width 3 gives 12884901888 ORed with the checksum. Height is not in the key, but the
      // pixel comparison below covers it, since arrays of different lengths never compare equal.
      Long key = (((long)width) << 32) | checksum(rgbArray);
      int[] known = this.cachedPixels.get(key);
      // The key is taken but the pixels differ: the earlier entry is kept and this image goes
      // uncached, so it is converted on every draw.
      if(null != known && !Arrays.equals(known, rgbArray)) {
        return null;
      }
      // Recorded even if conversion later fails; a repeat draw then finds no PdfXImage and
      // converts again.
      this.cachedPixels.put(key, rgbArray);
      return key;
    }

    return null;
  }

  private Long checksum(int[] rgbArray) {
    Adler32 cksum = new Adler32();

    // feed each ARGB pixel into the checksum as four bytes, most significant first
    byte[] bytes = new byte[4];

    for(int rgb : rgbArray) {
      bytes[0] = (byte)(rgb >>> 24);
      bytes[1] = (byte)(rgb >> 16 & 0xff);
      bytes[2] = (byte)(rgb >> 8 & 0xff);
      bytes[3] = (byte)(rgb & 0xff);
      cksum.update(bytes);
    }

    return Long.valueOf(cksum.getValue());
  }

  public void drawRenderableImage(RenderableImage renderableimage, AffineTransform affinetransform) {
    assert false;
  }

  public void drawRenderedImage(RenderedImage renderedimage, AffineTransform affinetransform) {
    assert false;

  }

  public void drawString(String s, int i, int j) {
    this.drawString(s, (float)i, (float)j);
  }

  /**
   * The manager splits the text into runs for the current font. Each run is shown in its own PDF
   * font at the Java font size divided by the user unit, so a 12-point font with user unit 2 is
   * set at 6.
   */
  public void drawString(String s, float x, float y) {
    // don't draw a string consisting only of the character 0x0003
    if(s.length() == 1 && s.charAt(0) == 0x0003) {
      return;
    }

    boolean textBlockStarted = false;

    try {
      PdfTextRun[] runs = this.manager.toTextRuns(s, this.font);

      // Returns before any text block is opened, so the finally block ends nothing.
      if(0 == runs.length) {
        return;
      }

      // The flag is set only after the block opens, so endTextObject runs only for an opened
      // block, even when a later call throws.
      this.page.strokePath();
      textBlockStarted = true;

      // getTransform returns a copy, so moving to the string origin leaves this.transform
      // untouched. The text matrix keeps scale and shear as they are and converts only the
      // translation, with y negated as for paths.
      AffineTransform translateTransform = this.getTransform();
      translateTransform.translate(x, y);

      this.page.setTextMatrix(translateTransform.getScaleX(), translateTransform.getShearX(),
                           translateTransform.getShearY(), translateTransform.getScaleY(),
                           translateTransform.getTranslateX()/this.page.getUserUnit(),
                           -translateTransform.getTranslateY()/this.page.getUserUnit()
        );

      // Uses getColor, so any paint that is not a Color draws black text.
      this.page.setStrokeColor(this.getColor());

      for(int i = 0; i < runs.length; i++) {
        this.page.setFont(runs[i].getFont(), this.font.getSize2D()/this.page.getUserUnit());
        this.page.showText(runs[i].getText());
      }
    }
    finally {
      if(textBlockStarted) {
        this.page.endTextObject();
      }
    }

  }

  public void drawString(AttributedCharacterIterator attributedcharacteriterator, int i, int j) {
    this.drawString(attributedcharacteriterator, (float)i, (float)j);
  }

  /**
   * With assertions off, characters from the current index to the end are copied and drawn as a
   * plain string, which drops every attribute.
   */
  public void drawString(AttributedCharacterIterator attributedcharacteriterator, float x, float y) {
    assert false;
    StringBuilder builder = new StringBuilder(attributedcharacteriterator.getEndIndex() -
                                                  attributedcharacteriterator.getIndex() + 1);

    for(char c = attributedcharacteriterator.current(); c != CharacterIterator.DONE ;
        c = attributedcharacteriterator.next()) {
        builder.append(c);
      }
    this.drawString(builder.toString(), x, y);

  }

  public void draw(Shape shape) {
    this.iterateShape(shape, CloseOperator.DRAW);
  }

  public void fill(Shape shape) {
    this.iterateShape(shape, CloseOperator.FILL);
  }

  private void iterateShape(Shape shape, CloseOperator close) {
    this.iterateShape(shape,close,this.transform);
  }

  /**
   * For FILL and DRAW, the work sits in a saved state that the finally block restores, even after
   * the transparent early return or a PdfException. CLIP leaves that state to the caller.
   * originTranslate goes to the path iterator, so callers pass the full user-to-device mapping.
   */
  private void iterateShape(Shape shape, CloseOperator close, AffineTransform originTranslate) {
    // clipping keeps its graphics state on the page, everything else is restored afterwards
    boolean graphicsStatePushed = false;

    try {
      if(close != CloseOperator.CLIP) {
        this.page.closePath();
        graphicsStatePushed = true;
      }

      // don't bother to paint the shape if it's completely transparent
      if(close == CloseOperator.FILL
        ||
         close == CloseOperator.DRAW ) {
        // Only a Color paint can be judged transparent; a TexturePaint or null paint is always
        // painted.
        if(paint instanceof Color) {
          if(isCompletelyTransparent((Color)paint)) {
            return;
          }
        }
      }
      setPDFFill(close);

      boolean segmentStarted = false;

      // the y coordinate is negated so that it rises up the page
      double[] coords = new double[6];
      // coordinates are passed to the page in user units
      double userUnit = this.page.getUserUnit();
      // Coordinates leave the iterator already transformed; dividing by the user unit and negating
      // y turns device (72, 144) with user unit 2 into (36, -72).
      PathIterator pathIterator = shape.getPathIterator(originTranslate);
      while(!pathIterator.isDone()) {
        switch(pathIterator.currentSegment(coords)) {
          case PathIterator.SEG_MOVETO:
            // A move starts a new subpath with nothing yet to paint.
            segmentStarted = false;
            this.page.appendMove(coords[0]/userUnit,
                               -coords[1]/userUnit);
            pathIterator.next();
            break;
          case PathIterator.SEG_LINETO:
            segmentStarted = true;
            this.page.appendQuadratic(coords[0]/userUnit,
                               -coords[1]/userUnit);

            pathIterator.next();
            break;
          case PathIterator.SEG_QUADTO:
            segmentStarted = true;
            // a quadratic segment is drawn as a cubic curve using its control point twice
            this.page.appendCurve(coords[0]/userUnit,
                               -coords[1]/userUnit,
                                coords[0]/userUnit,
                               -coords[1]/userUnit,
                                coords[2]/userUnit,
                               -coords[3]/userUnit);
            pathIterator.next();
            break;
          case PathIterator.SEG_CUBICTO:
            segmentStarted = true;
            this.page.appendCurve(coords[0]/userUnit, -coords[1]/userUnit, coords[2]/userUnit,
                               -coords[3]/userUnit, coords[4]/userUnit, -coords[5]/userUnit);
            pathIterator.next();
            break;
          case PathIterator.SEG_CLOSE:
            pathIterator.next();
            if(!pathIterator.isDone()) {
              // more than one subpath is present so just close off this shape
              // rather than filling it with the paint
              this.closeShape(CloseOperator.PATH, pathIterator.getWindingRule());
            }
            else {
              this.closeShape(close, pathIterator.getWindingRule());
            }
            segmentStarted = false;
            break;
          default:
            pathIterator.next();
          }
      }
      // A last subpath left open, such as a line or polyline, is painted here. A closed last
      // subpath was painted at its SEG_CLOSE and left the flag false, so it is not painted twice.
      // A path that ends in a bare move is not painted.
      if(segmentStarted) {
        this.closeShape(close, pathIterator.getWindingRule());
      }
    }
    catch(PdfException e) {
      this.handlePDFException(e);
    }
    finally {
      if(graphicsStatePushed) {
        page.fillPath();
      }
    }
  }

  private static boolean isCompletelyTransparent(Color c) {
    return (c.getAlpha() == 0);
  }

  /**
   * PATH only begins the next subpath, and DRAW strokes. FILL and CLIP choose the even-odd or
   * non-zero operator from the winding rule, and a rule other than those two emits nothing.
   */
  private void closeShape(CloseOperator close, int windingRule) {
    switch(close) {
      case PATH:
        this.page.appendBeginSubpath();
        break;
      case FILL:
        switch(windingRule) {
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
        switch(windingRule) {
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
   * Sets only what FILL or DRAW need; CLIP and PATH leave the page's paint and line state
   * untouched.
   */
  private void setPDFFill(CloseOperator close) throws PdfException {
    switch(close) {
      case FILL:
        if(this.paint instanceof Color) {
          this.page.setStrokeColor((Color)this.paint);
        }
        else if(this.paint instanceof TexturePaint) {
          TexturePaint texturePaint = (TexturePaint)this.paint;
          BufferedImage image = texturePaint.getImage();
          Rectangle2D bounds = texturePaint.getAnchorRect();
          // Only the transform's scale factors size the tile; shear and rotation are not applied.
          // An 8x8 anchor rectangle under a scale of 1.5 gives a 12x12 tile.
          double width = bounds.getWidth() * this.transform.getScaleX();
          double height = bounds.getHeight() * this.transform.getScaleY();
          // The texture image goes through the same cache as drawn images, so repeated fills with
          // one small texture reuse a single PDF image.
          PdfPattern pattern = this.imageModeller.createTilingPattern(this.getXImage(image), width, height, this.logger);
          this.page.setFillPattern(pattern);
        }
        else {
          this.page.setStrokeColor(Color.BLACK);
        }
        break;
      case DRAW:
        this.page.setFillColor(this.paint instanceof Color ? (Color)this.paint : Color.BLACK);
        this.page.setLineCap(stroke.getEndCap());
        this.page.setLineJoin(stroke.getLineJoin());
        // scale the width based on the (non-uniform) scale of the shape
        this.page.setLineWidth(this.convertWidth(stroke.getLineWidth())/this.page.getUserUnit());
        // Dash lengths and phase are truncated to int and passed without transform or user-unit
        // scaling, so {3.7, 1.2} becomes {3, 1}. A missing or empty array passes null and 0.
        if(null != stroke.getDashArray() && stroke.getDashArray().length > 0) {
          int[] dashes = new int[stroke.getDashArray().length];
          int index = 0;
          for(float dash : stroke.getDashArray()) {
            dashes[index++] = (int)dash;
          }
          this.page.setDashPattern(dashes, (int)stroke.getDashPhase());
        }
        else {
          this.page.setDashPattern(null, 0);
        }
        break;
      }
  }

  /**
   * Averages the two scale factors: a 2-unit line under scaleX 1 and scaleY 3 gives (2 + 6) / 2 =
   * 4, which becomes 2 with user unit 2. Only scale components are read, so under a 90-degree
   * rotation both are near 0 and so is the width.
   */
  private double convertWidth(double width) {
    return ((width * this.transform.getScaleX()) + (width * this.transform.getScaleY()))/2;
  }

  public Color getBackground() {
    return this.bkColor;
  }

  public void setBackground(Color color) {
    this.bkColor = color;
  }

  public Composite getComposite() {
    assert false;
    return null;
  }

  public GraphicsConfiguration getDeviceConfiguration() {
    return null;
  }

  /**
   * Identity transform with anti-aliasing and fractional metrics on; a new object is made on each
   * call.
   */
  public FontRenderContext getFontRenderContext() {
    return new FontRenderContext(null, true, true);
  }

  public Paint getPaint() {
    return this.paint;
  }

  public void setPaint(Paint paint) {
    this.paint = paint;
  }

  public Object getRenderingHint(RenderingHints.Key key) {
    return this.g2D.getRenderingHint(key);
  }

  public RenderingHints getRenderingHints() {
    return this.g2D.getRenderingHints();
  }

  public Stroke getStroke() {
    return this.stroke;
  }

  /**
   * Null resets to a default BasicStroke. Any other Stroke type trips the assertion or, with
   * assertions off, is also replaced by the default.
   */
  public void setStroke(Stroke stroke) {
    if(stroke instanceof BasicStroke) {
      this.stroke = (BasicStroke)stroke;
    }
    else {
      assert null == stroke;
      this.stroke = new BasicStroke();
    }
  }

  public AffineTransform getTransform() {
    return new AffineTransform(this.transform);
  }

  public boolean hit(Rectangle rectangle, Shape shape, boolean flag) {
    assert false;
    return false;

  }

  public void rotate(double d) {
    this.transform.rotate(d);
  }

  public void rotate(double d, double d1, double d2) {
    this.transform.rotate(d, d1, d2);
  }

  public void scale(double d, double d1) {
    this.transform.scale(d, d1);
  }

  public void setComposite(Composite composite) {
    assert false;
  }

  public void setRenderingHint(RenderingHints.Key key, Object obj) {
    this.g2D.setRenderingHint(key, obj);

  }

  public void setRenderingHints(Map<?, ?> map) {
    this.g2D.setRenderingHints(map);

  }

  /**
   * Copies the argument, so the caller may keep changing its own transform without affecting this
   * one.
   */
  public void setTransform(AffineTransform affinetransform) {
    this.transform = new AffineTransform(affinetransform);
  }

  public void shear(double d, double d1) {
    this.transform.shear(d, d1);
  }

  public void transform(AffineTransform affinetransform) {
    this.transform.concatenate(affinetransform);

  }

  public void translate(int i, int j) {
    this.translate((double)i, (double)j);

  }

  public void translate(double d, double d1) {
    this.transform.translate(d, d1);

  }

  /**
   * Fills with the background colour by swapping it in as paint, then restores the old paint. With
   * no background set the paint is null and setPDFFill fills black. A background with alpha 0 is
   * skipped as transparent.
   */
  public void clearRect(int i, int j, int k, int l) {
    Paint oldPaint = this.paint;
    this.paint = this.bkColor;

    Shape shape = new Rectangle2D.Double(i, j, k, l);
    this.iterateShape(shape, CloseOperator.FILL);

    this.paint = oldPaint;
  }

  public void copyArea(int i, int j, int k, int l, int i1, int j1) {
    assert false;

  }

  /**
   * OPEN arcs are stroked without lines to the centre, while fillArc uses PIE so that the filled
   * area reaches the centre.
   */
  public void drawArc(int i, int j, int k, int l, int i1, int j1) {
    Shape shape = new Arc2D.Double(i, j, k, l, i1, j1, Arc2D.OPEN);
    this.iterateShape(shape, CloseOperator.DRAW);

  }

  public void drawLine(int i, int j, int k, int l) {
    Shape shape = new Line2D.Double(i, j, k, l);
    this.iterateShape(shape, CloseOperator.DRAW);

  }

  public void drawOval(int i, int j, int k, int l) {
    Shape shape = new Ellipse2D.Double(i, j, k, l);
    this.iterateShape(shape, CloseOperator.DRAW);

  }

  /**
   * The first point is appended when it differs from the last, so (0,0),(10,0),(10,10) becomes
   * four points ending at (0,0). A single point, or ends that already match, pass through
   * unchanged.
   */
  public void drawPolygon(int[] ai, int[] ai1, int i) {
    Shape shape;
    // autoclose the shape if needs be
    if(i > 1 && ((ai[i-1] != ai[0]) || (ai1[i - 1] != ai1[0]))) {
      int[] ai3 = new int[i + 1];
      System.arraycopy(ai, 0, ai3, 0, i);
      int[] ai4 = new int[i + 1];
      System.arraycopy(ai1, 0, ai4, 0, i);
      ai3[i] = ai[0];
      ai4[i] = ai1[0];
      shape = new Polygon(ai3, ai4, i+1);
    }
    else {
      shape = new Polygon(ai, ai1, i);
    }
    this.iterateShape(shape, CloseOperator.DRAW);

  }

  /**
   * Fewer than two points draw nothing. The path stays open, so iterateShape strokes it once after
   * the last segment.
   */
  public void drawPolyline(int[] ai, int[] ai1, int i) {
    if(i < 2) {
      return;
    }

    GeneralPath generalpath = new GeneralPath(GeneralPath.WIND_NON_ZERO, i - 1);
    generalpath.moveTo(ai[0], ai1[0]);
    for(int j = 1; j < i; j++) {
      generalpath.lineTo(ai[j], ai1[j]);
    }
    this.iterateShape(generalpath, CloseOperator.DRAW);

  }

  public void drawRoundRect(int i, int j, int k, int l, int i1, int j1) {
    Shape shape = new RoundRectangle2D.Double(i, j, k, l, i1, j1);
    this.iterateShape(shape, CloseOperator.DRAW);

  }

  public void fillArc(int i, int j, int k, int l, int i1, int j1) {
    Shape shape = new Arc2D.Double(i, j, k, l, i1, j1, Arc2D.PIE);
    this.iterateShape(shape, CloseOperator.FILL);

  }

  public void fillOval(int i, int j, int k, int l) {
    Shape shape = new Ellipse2D.Double(i, j, k, l);
    this.iterateShape(shape, CloseOperator.FILL);

  }

  public void fillPolygon(int[] ai, int[] ai1, int i) {
    Shape shape = new Polygon(ai, ai1, i);
    this.iterateShape(shape, CloseOperator.FILL);

  }

  /**
   * Zero width or height draws nothing; negative sizes are not filtered here.
   */
  public void fillRect(int i, int j, int k, int l) {
    if(0 == l || 0 == k) {
      return;
    }
    else {
      Shape shape = new Rectangle2D.Double(i, j, k, l);
      this.iterateShape(shape, CloseOperator.FILL);
    }

  }

  public void fillRoundRect(int i, int j, int k, int l, int i1, int j1) {
    Shape shape = new RoundRectangle2D.Double(i, j, k, l, i1, j1);
    this.iterateShape(shape, CloseOperator.FILL);
  }

  /**
   * Any paint that is not a Color, including null, reads as black, which matches how fills and
   * text treat it.
   */
  public Color getColor() {
    if(this.paint instanceof Color) {
      return (Color)this.paint;
    }
    return Color.BLACK;
  }

  public void setColor(Color color) {
    this.paint = color;
  }

  public Font getFont() {
    return this.font;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public FontMetrics getFontMetrics(Font font) {
    assert false;
    return null;
  }

  public void setPaintMode() {
    // TODO: implement setPaintMode later, if need be

  }

  public void setXORMode(Color color) {
    assert false;
  }

  /**
   * True once any PDF error was handled on this instance; later successful drawing does not reset
   * it.
   */
  public boolean isDrawingErrorDetected() {
    return this.drawingErrorDetected;
  }

  /**
   * Tells iterateShape how to end a path. DRAW strokes, FILL fills, and CLIP clips without a saved
   * state of its own. PATH only begins the next subpath, so a shape with several subpaths is
   * painted once.
   */
  private enum CloseOperator {
    DRAW,
    FILL,
    CLIP,
    PATH;
  }
}
