/*
 * Draws onto a Java2D Graphics2D through a device-context interface. Pen, brush, font and clip
 * objects sit in numbered slots and are selected into the current GraphicsState, which pushState
 * copies and popState unwinds. Changes to units, extents, origins or the user transform clear the
 * cached transforms and reset the Graphics2D transform, so drawing methods take logical
 * coordinates directly. Clip shapes are kept in page space and mapped back on each clip update.
 * Between beginPath and endPath, drawing calls append to a GeneralPath that strokePath, fillPath
 * or combineClipPath later use, and raster operations are approximated through paint choice, XOR
 * mode or pixel edits.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Extent;
import com.dranetor.Utilities.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.text.AttributedString;

/**
 * Passes itself as the ImageObserver in every drawImage call it makes; imageUpdate accepts all
 * notifications.
 */
class DeviceContext
  implements ImageObserver
{
  public static final int INT_SIGN_BIT = -2147483648;

  public static final int ZERO = 0;

  /**
   * Binary raster-operation codes compared with state.ropCode; setPaintRop maps each to a paint,
   * and ROP2_NOP makes the pen and brush drawing methods skip output.
   */
  public static final int ROP2_BLACK = 1;

  public static final int ROP2_NOT_MERGE_PEN = 2;

  public static final int ROP2_MASK_NOT_PEN = 3;

  public static final int ROP2_NOT_COPY_PEN = 4;

  public static final int ROP2_MASK_PEN_NOT = 5;

  public static final int ROP2_NOT = 6;

  public static final int ROP2_XOR_PEN = 7;

  public static final int ROP2_NOT_MASK_PEN = 8;

  public static final int ROP2_NOT_XOR_PEN = 10;

  public static final int ROP2_NOP = 11;

  public static final int ROP2_MERGE_NOT_PEN = 12;

  public static final int ROP2_COPY_PEN = 13;

  public static final int ROP2_MERGE_PEN_NOT = 14;

  public static final int ROP2_MERGE_PEN = 15;

  public static final int ROP2_WHITE = 16;

  public static final int ROP2_EXTRA_17 = 17;

  public static final int ROP2_EXTRA_18 = 18;

  public static final int ROP2_EXTRA_19 = 19;

  /**
   * Mapping-unit codes kept in state.units. setMapUnits gives 2 to 6 fixed ratios against 96 page
   * units, and 0, 1 and unknown values reset the extents to 1 by 1. setViewExtent and
   * setDeviceExtent act only under 7 and 8, and 7 also forces both axes to one scale.
   */
  public static final int MODE_1 = 1;

  public static final int MODE_2 = 2;

  public static final int MODE_3 = 3;

  public static final int MODE_4 = 4;

  public static final int MODE_5 = 5;

  public static final int MODE_6 = 6;

  public static final int MODE_7 = 7;

  public static final int MODE_8 = 8;

  public static final int KIND_1 = 1;

  public static final int KIND_2 = 2;

  public static final int KIND_3 = 3;

  public static final int KIND_0 = 0;

  public static final int ATTR_1 = 1;

  public static final int ATTR_0A = 0;

  public static final int ATTR_2A = 2;

  public static final int ATTR_6A = 6;

  public static final int ATTR_0B = 0;

  public static final int ATTR_8A = 8;

  public static final int ATTR_24A = 24;

  public static final int ATTR_256 = 256;

  public static final int ATTR_6B = 6;

  public static final int ATTR_24B = 24;

  public static final int ATTR_24C = 24;

  public static final int ATTR_8B = 8;

  public static final int ATTR_0C = 0;

  public static final int ATTR_6C = 6;

  public static final int ATTR_2B = 2;

  public static final int ATTR_0D = 0;

  public static final int ATTR_2C = 2;

  public static final int ATTR_4 = 4;

  public static final int ATTR_16 = 16;

  public static final int ATTR_128 = 128;

  public static final int ATTR_1024 = 1024;

  public static final int ATTR_2048 = 2048;

  public static final int ATTR_4096 = 4096;

  public static final int ATTR_8192 = 8192;

  public static final int CMD_1 = 1;

  public static final int CMD_2 = 2;

  public static final int CMD_1B = 1;

  public static final int CMD_2B = 2;

  public static final int CMD_3 = 3;

  public static final int CMD_4 = 4;

  public static final int CMD_5 = 5;

  public static final int CMD_6 = 6;

  public static final int CMD_7 = 7;

  public static final int CMD_8 = 8;

  public static final int CMD_9 = 9;

  public static final int CMD_10 = 10;

  public static final int CMD_11 = 11;

  public static final int CMD_12 = 12;

  public static final int CMD_13 = 13;

  public static final int CMD_14 = 14;

  public static final int CMD_15 = 15;

  public static final int CMD_16 = 16;

  /**
   * Bitmap raster codes that drawBitmap matches by literal value. BLACKNESS, DST_INVERT,
   * PAT_INVERT, PAT_COPY and WHITENESS fill the destination without the bitmap, while
   * NOT_SRC_ERASE, NOT_SRC_COPY, MERGE_PAINT and PAT_PAINT draw a colour-inverted copy.
   * applyBitmapTransparency keys pixels for SRC_AND and SRC_PAINT.
   */
  public static final int SRC_COPY = 13369376;

  public static final int SRC_PAINT = 15597702;

  public static final int SRC_AND = 8913094;

  public static final int SRC_INVERT = 6684742;

  public static final int SRC_ERASE = 4457256;

  public static final int NOT_SRC_COPY = 3342344;

  public static final int NOT_SRC_ERASE = 1114278;

  public static final int MERGE_COPY = 12583114;

  public static final int MERGE_PAINT = 12255782;

  public static final int PAT_COPY = 15728673;

  public static final int PAT_PAINT = 16452105;

  public static final int PAT_INVERT = 5898313;

  public static final int DST_INVERT = 5570569;

  public static final int BLACKNESS = 66;

  public static final int WHITENESS = 16711778;

  public static final int SHAPE_1A = 1;

  public static final int SHAPE_2A = 2;

  public static final int SHAPE_1B = 1;

  public static final int SHAPE_2B = 2;

  public static final int SHAPE_4A = 4;

  public static final int SHAPE_6A = 6;

  public static final int SHAPE_6B = 6;

  public static final int SHAPE_1C = 1;

  public static final int SHAPE_2C = 2;

  public static final int SHAPE_3A = 3;

  public static final int SHAPE_4B = 4;

  public static final int SHAPE_1D = 1;

  public static final int SHAPE_2D = 2;

  public static final int SHAPE_1E = 1;

  public static final int SHAPE_2E = 2;

  public static final int SHAPE_3B = 3;

  public static final int SHAPE_4C = 4;

  public static final int SHAPE_5 = 5;

  public static final int SHAPE_1F = 1;

  public static final int SHAPE_2F = 2;

  public static final int SHAPE_0 = 0;

  public static final int SHAPE_1G = 1;

  /**
   * Keeps the low 24 colour bits of a packed ARGB int; ALPHA_MASK keeps the other eight.
   */
  private static final int RGB_MASK = 16777215;

  private static final int ALPHA_MASK = -16777216;

  /**
   * Preset colours with alpha stripped, so they compare equal to pixels masked with RGB_MASK;
   * GRAY_RGB also stands in for the destination colour in setPaintRop.
   */
  static final int BLACK_RGB = Color.black.getRGB() & RGB_MASK;

  static final int GRAY_RGB = Color.gray.getRGB() & RGB_MASK;

  static final int WHITE_RGB = Color.white.getRGB() & RGB_MASK;

  /**
   * Target surface. updateTransforms and applyClipToGraphics rewrite its transform and clip, and
   * drawing methods leave their paint, stroke and paint mode set on it.
   */
  final Graphics2D graphics;

  /**
   * Stored as given; stateSlots gets slotCount + 1 entries, so indexes 0 to slotCount are valid.
   */
  private final int slotCount;

  /**
   * Width and height of deviceBounds; serves as the view extent, and as the device extent,
   * whenever the state has none of its own.
   */
  private final Extent deviceSize;

  /**
   * Units per inch of the input coordinates, 96 by 96 when the caller passes none; dpiTransform
   * scales by 96 over it.
   */
  private final Extent resolution;

  /**
   * Visible area measured after dpiTransform, the clip size divided by the device scale;
   * setMapUnits derives its fixed extents from it.
   */
  private final Extent pageSize;

  /**
   * Graphics transform captured after the constructor's clip and translate; the outermost factor
   * of the full transform.
   */
  private final AffineTransform originalTransform;

  /**
   * Scales the DPI-corrected device size onto the clip bounds, with equal factors on both axes
   * when keepAspect was set.
   */
  private final AffineTransform scaleToDevice;

  /**
   * Converts input units to 96 per inch, e.g. a factor of 0.5 on both axes at a resolution of 192.
   */
  private final AffineTransform dpiTransform;

  /**
   * Lazily built transforms and inverses. updateTransforms nulls all eight, so each getter
   * rebuilds from the current state on first use.
   */
  private AffineTransform pageTransformCache;

  private AffineTransform fullTransformCache;

  private AffineTransform dataTransformCache;

  private AffineTransform baseTransformCache;

  private AffineTransform inversePageCache;

  private AffineTransform inverseFullCache;

  private AffineTransform inverseDataCache;

  private AffineTransform inverseBaseCache;

  /**
   * Clip as Graphics2D reported it after construction, in originalTransform space;
   * applyClipToGraphics starts every clip from it.
   */
  private final Shape originalClip;

  /**
   * Reference resolution; the constructor and the size conversions write the same value as the
   * literal 96.
   */
  static final int DEFAULT_DPI = 96;

  private static final boolean ENABLED = true;

  /**
   * Preset objects for defaultStateSlots and the GraphicsState defaults; a width of 0 means one
   * device pixel, as getPenWidth computes it.
   */
  final PenState whitePen = new PenState(0, 0, 0, 0, 0.0F, Color.white);

  final PenState blackPen = new PenState(0, 0, 0, 0, 0.0F, Color.black);

  /**
   * Line style 5 makes this a null pen: isNullPen is true, so pen drawing methods skip it.
   */
  final PenState thickBlackPen = new PenState(0, 5, 0, 0, 0.0F, Color.black);

  final PenState defaultWhitePen = new PenState(0, 0, 0, 0, 0.0F, Color.white);

  final BrushState whiteBrush = new BrushState(0, Color.white, 0);

  final BrushState lightGrayBrush = new BrushState(0, Color.lightGray, 0);

  final BrushState grayBrush = new BrushState(0, Color.gray, 0);

  final BrushState darkGrayBrush = new BrushState(0, Color.darkGray, 0);

  final BrushState blackBrush = new BrushState(0, Color.black, 0);

  /**
   * Style 1 is the style the brush fill methods treat as hollow and skip; a new GraphicsState
   * starts with this brush.
   */
  final BrushState hollowBrush = new BrushState(1, Color.white, 0);

  final BrushState defaultBrush = new BrushState(0, Color.white, 0);

  /**
   * Positive sizes become points through FontState.toPoints, so 12 gives 10.8 and 16 gives 14.4;
   * dialogFont's -11 gives 11.
   */
  final FontState monospacedFont12 = new FontState("Monospaced", 0, 12, FontState.WEIGHT_400, false, false, false, 0, 0, 8, 3, 0);

  final FontState monospacedFontAlt = new FontState("Monospaced", 0, 12, FontState.WEIGHT_400, false, false, false, 0, 0, 8, 0, 0);

  final FontState sansSerifFont = new FontState("SansSerif", 0, 12, FontState.WEIGHT_400, false, false, false, 0, 0, 2, 0, 0);

  final FontState sansSerifBoldFont = new FontState("SansSerif", 0, 16, FontState.WEIGHT_700, false, false, false, 0, 0, 2, 2, 0);

  final FontState sansSerifBoldFontAlt = new FontState("SansSerif", 0, 16, FontState.WEIGHT_700, false, false, false, 0, 0, 2, 2, 0);

  final FontState monospacedFont15 = new FontState("Monospaced", 0, 15, FontState.WEIGHT_400, false, false, false, 0, 0, 8, 3, 0);

  final FontState dialogFont = new FontState("Dialog", 0, -11, FontState.WEIGHT_400, false, false, false, 0, 0, 0, 0, 0);

  /**
   * Shared marker instances. Selecting nullClipState clears the clip, since its area is null.
   */
  final NullState nullState = this.new NullState();

  final ClipState nullClipState = this.new ClipState((Area)null);

  /**
   * Caller-managed object table indexed by slot; setters given slot -1 take the first empty index
   * from findFreeSlot.
   */
  private DrawState[] stateSlots;

  /**
   * Fixed table read by getState when defaults is true. Indexes 0 to 19 are valid, but index 9 is
   * null, so selecting it fails.
   */
  private DrawState[] defaultStateSlots = new DrawState[] { this.whiteBrush, this.lightGrayBrush, this.grayBrush, this.darkGrayBrush, this.blackBrush, this.hollowBrush, this.whitePen, this.blackPen, this.thickBlackPen, null, this.monospacedFont12, this.monospacedFontAlt, this.sansSerifFont, this.sansSerifBoldFont, this.sansSerifBoldFontAlt, this.nullState, this.monospacedFont15, this.dialogFont, this.defaultBrush, this.defaultWhitePen };

  /**
   * Top of the GraphicsState chain; every setter and drawing call reads or writes this object.
   */
  private GraphicsState state;

  /**
   * Helper whose beginDrawing and endDrawing bracket each non-empty drawText call.
   */
  private final DrawString textDrawer;

  /**
   * Path recorded between beginPath and endPath. It stays set after endPath, for stroking, filling
   * or clipping, until abortPath or the next beginPath.
   */
  private GeneralPath currentPath;

  private boolean pathOpen;

  /**
   * Start of the current subpath, the point flushSubpath draws back to; methods that append whole
   * shapes move the path back here afterwards.
   */
  private Point pathStart;

  /**
   * Clips and translates the graphics to clipBounds, then scales the DPI-corrected device size
   * onto it. Example: resolution 192, deviceBounds 1000×500 and clipBounds 400×400 give a DPI
   * scale of 0.5, a scaled extent of 500×250 and factors 0.8 and 1.6. keepAspect lowers both to
   * 0.8, so pageSize is 500×500. clipBounds must not be null, and deviceBounds falls back to it.
   */
  public DeviceContext(Graphics2D graphics, int slotCount, Rectangle deviceBounds, Extent resolution, Rectangle clipBounds, boolean keepAspect)
  {
    this.graphics = graphics;
    this.slotCount = slotCount;
    this.stateSlots = new DrawState[slotCount + 1];
    this.state = new GraphicsState();

    if (deviceBounds == null)
    {
      deviceBounds = clipBounds;
    }

    this.deviceSize = new Extent(deviceBounds.width, deviceBounds.height);

    if (resolution == null)
    {
      this.resolution = new Extent(96.0D, 96.0D);
    }
    else
    {
      this.resolution = resolution;
    }

    // Clipping comes before the translate, so clipBounds is taken in the caller's coordinates; the
    // transform and clip saved next already include the translate.
    graphics.clip(clipBounds);
    graphics.translate(clipBounds.x, clipBounds.y);

    this.originalTransform = graphics.getTransform();

    this.originalClip = graphics.getClip();

    this.dpiTransform = new AffineTransform();
    double scaleX = 96.0D / this.resolution.x;
    double scaleY = 96.0D / this.resolution.y;
    this.dpiTransform.scale(scaleX, scaleY);
    Extent scaledExtent = new Extent(this.deviceSize.x * scaleX, this.deviceSize.y * scaleY);

    this.scaleToDevice = new AffineTransform();
    double sx = clipBounds.width / scaledExtent.x;
    double sy = clipBounds.height / scaledExtent.y;
    if (keepAspect)
    {
      sx = sy = Math.min(sx, sy);
    }
    this.scaleToDevice.scale(sx, sy);
    this.pageSize = new Extent(clipBounds.width / sx, clipBounds.height / sy);

    // keepAspect starts in unit mode 7, which keeps both axes at one scale; otherwise the context
    // starts in mode 8.
    this.state.units = (keepAspect ? MODE_7 : MODE_8);

    // With the origin at the device corner and no penLocation offset, that corner maps to the
    // top-left of the clip.
    this.state.origin = new java.awt.geom.Point2D.Double(deviceBounds.x, deviceBounds.y);
    // The transform is set before the clip because Graphics2D.setClip reads its shape in the
    // current user space.
    updateTransforms();
    applyClipToGraphics();

    this.textDrawer = new DrawString(graphics);
  }

  /**
   * Returns an identity transform when the input cannot be inverted, e.g. one scaled to zero by a
   * zero device extent, so every inverse getter returns a usable transform.
   */
  private static AffineTransform invert(AffineTransform transform) {
    try {
      return transform.createInverse();
    } catch (NoninvertibleTransformException e) {}
    return new AffineTransform();
  }

  /**
   * True while recording, between beginPath and endPath; drawing methods then append instead of
   * painting.
   */
  private boolean hasOpenPath()
  {
    return (this.pathOpen) && (this.currentPath != null);
  }

  /**
   * True after endPath until abortPath or the next beginPath; strokePath, fillPath and
   * combineClipPath require this state.
   */
  private boolean hasClosedPath()
  {
    return (!this.pathOpen) && (this.currentPath != null);
  }

  /**
   * Slot -1 picks the first empty slot, and any object already in the slot is replaced. reserved
   * is passed on, but PenState does not keep it.
   */
  public void setPenState(int slot, int reserved, int lineStyle, int capStyle, int joinStyle, int penWidth, Paint penPaint)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }
    this.stateSlots[slot] = new PenState(reserved, lineStyle, capStyle, joinStyle, penWidth, penPaint);
  }

  /**
   * Sets a pen from its style word, split with the PenState masks into pen type, line style, end
   * cap and join.
   */
  public void setPenState(int slot, int style, int penWidth, Paint penPaint)
  {
    // Example: style 0x10201 splits into pen type 0x10000, line style 1 (dash), cap 0x200 (flat)
    // and join 0 (round).
    setPenState(slot, style & PenState.PEN_TYPE_MASK, style & PenState.LINE_STYLE_MASK, style & PenState.CAP_MASK,
      style & PenState.JOIN_MASK, penWidth, penPaint);
  }

  /**
   * The first int becomes the brush's style, which the fill methods test for 1 (hollow), and the
   * last becomes its rop; slot -1 takes the first empty slot.
   */
  public void setBrushState(int slot, int brushRop, Paint paint, int brushStyle)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }
    this.stateSlots[slot] = new BrushState(brushRop, paint, brushStyle);
  }

  /**
   * Builds a brush outside the slot table.
   */
  public DeviceContext.BrushState createBrushState(int style, Paint paint, int rop)
  {
    return new BrushState(style, paint, rop);
  }

  /**
   * Turns a bitmap into a paint that repeats it once per width × height in user space; an invalid
   * bitmap gives plain gray.
   */
  public Paint createBitmapPaint(DeviceIndependentBitmap bitmap)
  {
    if (!bitmap.isValidBitmap()) {
      return Color.gray;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    Image image;

    if (bitmap.getNBitsPerPixel() == 1)
    {
      // Monochrome bitmaps take the current text and background colours
      ColorModel colourModel = bitmap.getColourModel();
      // Works on a clone, so the array from getPixelData is not written.
      int[] pixels = bitmap.getPixelData().clone();
      // Black and white are the fallbacks when the state colours are not plain Colors; OR with
      // 0xFF000000 forces the result opaque.
      int foreground = 0xFF000000 | BLACK_RGB;
      if ((this.state.foregroundColor instanceof Color))
      {
        foreground = 0xFF000000 | ((Color)this.state.foregroundColor).getRGB();
      }
      int background = 0xFF000000 | WHITE_RGB;
      if ((this.state.backgroundColor instanceof Color))
      {
        background = 0xFF000000 | ((Color)this.state.backgroundColor).getRGB();
      }
      for (int i = 0; i < pixels.length; i++)
      {
        // Pixels whose RGB is exactly black take the foreground colour and all others take the
        // background; e.g. with a red text colour, a black pixel becomes 0xFFFF0000.
        pixels[i] = ((pixels[i] & 0xFFFFFF) == BLACK_RGB ? foreground : background);
      }

      image = DeviceIndependentBitmap.createImage(width, height, colourModel, pixels);
    }
    else
    {
      image = bitmap.getImage();
    }

    // Type 2 is TYPE_INT_ARGB; the image is copied into it because TexturePaint takes a
    // BufferedImage.
    BufferedImage texture = new BufferedImage(width, height, 2);
    Graphics2D imageGraphics = texture.createGraphics();
    imageGraphics.drawImage(image, 0, 0, width, height, this);
    imageGraphics.dispose();
    // The anchor rectangle at 0,0 aligns the repeated tiles with the user-space origin at fill
    // time.
    return new TexturePaint(texture, new java.awt.geom.Rectangle2D.Float(0.0F, 0.0F, width, height));
  }

  /**
   * Slot -1 takes the first empty slot; a size of 0 is replaced by 12 scaled into the current
   * units.
   */
  public void setFontState(int slot, String fontName, int style, int size, int weight, boolean italic, boolean underline, boolean strikeOut, int escapement, int orientation, int family, int quality, int charset)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }

    // Integer arithmetic truncates: under units 2, 12 * 254 / 96 gives 31, and under units 6, 12 *
    // 1440 / 96 gives 180; other units keep 12.
    if (size == 0) {
      size = 12;
      switch (this.state.units) {
      case 2:
        size = size * 254 / 96;
        break;
      case 3:
        size = size * 2540 / 96;
        break;
      case 4:
        size = size * 100 / 96;
        break;
      case 5:
        size = size * 1000 / 96;
        break;
      case 6:
        size = size * 1440 / 96;
      }
    }
    this.stateSlots[slot] = new FontState(fontName, style, size, weight, italic, underline, strikeOut, escapement, orientation, family, quality, charset);
  }

  /**
   * Stores the shared nullState instance rather than a new one; a new GraphicsState already holds
   * that same instance.
   */
  public void setNullState(int slot)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }
    this.stateSlots[slot] = this.nullState;
  }

  /**
   * area may be null, and selecting such a slot clears the clip. Slot -1 takes the first empty
   * slot.
   */
  public void setClipState(int slot, Area area)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }
    this.stateSlots[slot] = new ClipState(area);
  }

  /**
   * Stores a fresh EmptyState each call, so its first selection differs by identity from whatever
   * the state holds.
   */
  public void setEmptyState(int slot)
  {
    if (slot == -1)
    {
      slot = findFreeSlot();
    }
    this.stateSlots[slot] = new EmptyState();
  }

  /**
   * Empties the slot so findFreeSlot can reuse it; an index outside the array throws
   * ArrayIndexOutOfBoundsException.
   */
  public void clearState(int slot)
  {
    this.stateSlots[slot] = null;
  }

  /**
   * Linear scan for the first null entry. When every slot is taken it returns 0, so the new object
   * overwrites slot 0.
   */
  private int findFreeSlot()
  {
    for (int i = 0; i < this.stateSlots.length; i++)
    {
      if (this.stateSlots[i] == null)
      {
        return i;
      }
    }

    return 0;
  }

  /**
   * Chains a copy of the current state. No transform or clip is reapplied, because the copy starts
   * with the same values.
   */
  public void pushState()
  {
    this.state = new GraphicsState(this.state);
  }

  /**
   * Unwinds to an ancestor chosen by getAncestor. 0 or the current depth leaves things untouched,
   * -1 goes to the parent, and a positive value goes to the state at that depth. Any other result
   * still reapplies transform and clip, even a null lookup that leaves the state in place.
   */
  public void popState(int slot)
  {
    DeviceContext.GraphicsState saved = this.state.getAncestor(slot);
    if (saved == this.state)
    {
      return;
    }
    if (saved != null)
    {
      this.state = saved;
    }
    // The restored state may hold other extents, origins and clips, so the caches and Graphics2D
    // are rebuilt from it.
    updateTransforms();
    applyClipToGraphics();
  }

  /**
   * Always rebuilds the transforms and returns true. Cases 2 to 6 replace both extents even if the
   * caller set them before.
   */
  public boolean setMapUnits(int units)
  {
    Extent extent = this.pageSize;
    this.state.units = units;
    switch (units)
    {
    case 2:
      // Example: 96 page units become 254 view units, since 96 units make one inch of 254 tenths
      // of a millimetre.
      this.state.viewExtent = new Extent(extent.x * 254.0D / 96.0D, extent.y * 254.0D / 96.0D);
      // A negative device height flips the y axis so that y grows upward; e.g. pageSize 500×500
      // gives a device extent of (500, -500).
      this.state.deviceExtent = new Extent(extent.x, -extent.y);
      break;

    case 3:
      this.state.viewExtent = new Extent(extent.x * 2540.0D / 96.0D, extent.y * 2540.0D / 96.0D);
      this.state.deviceExtent = new Extent(extent.x, -extent.y);
      break;

    case 4:
      this.state.viewExtent = new Extent(extent.x * 100.0D / 96.0D, extent.y * 100.0D / 96.0D);
      this.state.deviceExtent = new Extent(extent.x, -extent.y);
      break;

    case 5:
      this.state.viewExtent = new Extent(extent.x * 1000.0D / 96.0D, extent.y * 1000.0D / 96.0D);
      this.state.deviceExtent = new Extent(extent.x, -extent.y);
      break;

    case 6:
      // Example: with a pageSize width of 480, the view width becomes 480 * 1440 / 96 = 7200.
      this.state.viewExtent = new Extent(extent.x * 1440.0D / 96.0D, extent.y * 1440.0D / 96.0D);
      this.state.deviceExtent = new Extent(extent.x, -extent.y);
      break;

    // Mode 7 refits the device extent and then falls through into mode 8, which keeps the extents
    // and rebuilds the transforms.
    case 7:
      normalizeDeviceExtent();

    case 8:
      break;
    case 0:
    case 1:
    default:
      // Units 0, 1 and any unknown value map one logical unit to one page unit.
      this.state.viewExtent = (this.state.deviceExtent = new Extent(1.0D, 1.0D));
    }

    updateTransforms();
    return true;
  }

  /**
   * Copies the point into a new object, so later changes to the caller's point have no effect.
   */
  public void setOrigin(java.awt.geom.Point2D point)
  {
    this.state.origin = new java.awt.geom.Point2D.Double(point.getX(), point.getY());
    updateTransforms();
  }

  /**
   * Builds a new Point instead of mutating, so a pushed parent that shares the old origin object
   * keeps it.
   */
  public void translateOrigin(double dx, double dy)
  {
    this.state.origin = new java.awt.geom.Point2D.Double(this.state.origin.x + dx, this.state.origin.y + dy);
    updateTransforms();
  }

  /**
   * Falls back to deviceSize, so before any extent is set the view-to-device ratio is 1.
   */
  private Extent getViewExtent()
  {
    if (this.state.viewExtent == null)
    {
      return this.deviceSize;
    }
    return this.state.viewExtent;
  }

  /**
   * Ignored outside units 7 and 8. It is also ignored when no view extent is set yet and the new
   * one is exactly 1 by 1.
   */
  public void setViewExtent(Extent extent)
  {
    if ((this.state.viewExtent == null) && (extent.x == 1.0D) && (extent.y == 1.0D))
    {
      return;
    }
    if ((this.state.units == 7) || (this.state.units == 8))
    {
      this.state.viewExtent = new Extent(extent);
      if (this.state.units == 7)
      {
        normalizeDeviceExtent();
      }
      updateTransforms();
    }
  }

  /**
   * Applies under any units, multiplying the effective extent, e.g. the deviceSize fallback, by
   * the factors.
   */
  public void scaleViewExtent(double sx, double sy)
  {
    Extent extent = getViewExtent();
    this.state.viewExtent = new Extent(extent.x * sx, extent.y * sy);
    updateTransforms();
  }

  /**
   * penLocation is the page-space offset that getPageTransform adds after scaling; the point is
   * copied.
   */
  public void setPenLocation(java.awt.geom.Point2D point)
  {
    this.state.penLocation = new java.awt.geom.Point2D.Double(point.getX(), point.getY());
    updateTransforms();
  }

  /**
   * Builds a new Point instead of mutating, so a parent state sharing the old object keeps it.
   */
  public void movePenLocation(double dx, double dy)
  {
    this.state.penLocation = new java.awt.geom.Point2D.Double(this.state.penLocation.x + dx, this.state.penLocation.y + dy);
    updateTransforms();
  }

  /**
   * With no device extent set, units 7 fit deviceSize to the view's aspect, and other units use
   * deviceSize as is.
   */
  private Extent getDeviceExtent()
  {
    if (this.state.deviceExtent == null)
    {
      if (this.state.units == 7)
      {
        return fitExtent(this.deviceSize);
      }
      return this.deviceSize;
    }
    return this.state.deviceExtent;
  }

  /**
   * Ignored outside units 7 and 8. When no view extent exists yet, the view takes the absolute
   * device size, so the scale starts at plus or minus 1 per axis.
   */
  public void setDeviceExtent(Extent extent)
  {
    if ((this.state.units == 7) || (this.state.units == 8))
    {
      this.state.deviceExtent = new Extent(extent);

      if (this.state.viewExtent == null)
      {
        this.state.viewExtent = new Extent(Math.abs(extent.getX()), Math.abs(extent.getY()));
      }

      if (this.state.units == 7)
      {
        normalizeDeviceExtent();
      }
      updateTransforms();
    }
  }

  /**
   * Like scaleViewExtent, works under any units and starts from the fallback extent when none is
   * set.
   */
  public void scaleDeviceExtent(double sx, double sy)
  {
    Extent extent = getDeviceExtent();
    this.state.deviceExtent = new Extent(extent.x * sx, extent.y * sy);
    updateTransforms();
  }

  /**
   * Refits only an explicitly set device extent; getDeviceExtent fits the null fallback instead.
   */
  private void normalizeDeviceExtent()
  {
    if (this.state.deviceExtent != null)
    {
      this.state.deviceExtent = fitExtent(this.state.deviceExtent);
    }
  }

  // Shrinks the extent so that both axes use the same scale against the view extent, keeping signs
  private Extent fitExtent(Extent extent)
  {
    // Example: device (100, -100) against view (200, 100) gives ratios 0.5 and 1. The smaller
    // ratio, 0.5, yields (100, 50), and restoring the sign of y gives (100, -50).
    double x = extent.x;
    double y = extent.y;
    Extent viewExtent = getViewExtent();
    double x1 = viewExtent.x;
    double y1 = viewExtent.y;

    // Extents that already share one scale are returned as the same object.
    if (Math.abs(x / x1) == Math.abs(y / y1))
    {
      return extent;
    }

    boolean xNeg = x < 0.0D;
    boolean yNeg = y < 0.0D;
    double scale = Math.min(Math.abs(x / x1), Math.abs(y / y1));
    Extent fitted = new Extent(Math.abs(x1 * scale), Math.abs(y1 * scale));
    if (xNeg)
    {
      fitted.x = -fitted.x;
    }
    if (yNeg)
    {
      fitted.y = -fitted.y;
    }
    return fitted;
  }

  /**
   * Returns false for an equal transform; otherwise stores the caller's object itself, which
   * applyTransform later clones before changing.
   */
  public boolean setUserTransform(AffineTransform transform)
  {
    if (this.state.userTransform.equals(transform))
    {
      return false;
    }
    this.state.userTransform = transform;
    updateTransforms();
    return true;
  }

  /**
   * Mode 1 resets to identity, returning false if it already was identity. Mode 2 applies the new
   * transform after the current one and mode 3 before it. Any other mode returns false without
   * rebuilding.
   */
  public boolean applyTransform(AffineTransform transform, int mode)
  {
    if (mode == 1)
    {
      AffineTransform identity = new AffineTransform();
      if (this.state.userTransform.equals(identity))
      {
        return false;
      }
      this.state.userTransform = identity;
    }
    else
    {
      // Cloned first because pushed states share the same AffineTransform object, and changing it
      // in place would alter the parent.
      this.state.userTransform = ((AffineTransform)this.state.userTransform.clone());

      switch (mode)
      {
      case 2:
        this.state.userTransform.preConcatenate(transform);
        break;
      case 3:
        this.state.userTransform.concatenate(transform);
        break;
      case 4:
        return false;
      default:
        return false;
      }
    }
    updateTransforms();
    return true;
  }

  /**
   * Must follow every change to units, extents, origin, penLocation or userTransform. It drops all
   * cached transforms and sets the Graphics2D transform to the new full one, so later drawing
   * takes logical coordinates.
   */
  private void updateTransforms()
  {
    this.pageTransformCache = null;
    this.inversePageCache = null;
    this.fullTransformCache = null;
    this.inverseFullCache = null;
    this.dataTransformCache = null;
    this.inverseDataCache = null;
    this.baseTransformCache = null;
    this.inverseBaseCache = null;

    this.graphics.setTransform(getFullTransform());
  }

  /**
   * Original × scaleToDevice × dpi × page: maps logical coordinates to the surface, with the page
   * transform applied to points first.
   */
  private AffineTransform getFullTransform()
  {
    if (this.fullTransformCache == null) {
      this.fullTransformCache = ((AffineTransform)this.originalTransform.clone());
      this.fullTransformCache.concatenate(this.scaleToDevice);
      this.fullTransformCache.concatenate(this.dpiTransform);
      this.fullTransformCache.concatenate(getPageTransform());
    }
    return this.fullTransformCache;
  }

  private AffineTransform getInverseFullTransform()
  {
    if (this.inverseFullCache == null)
    {
      this.inverseFullCache = invert(getFullTransform());
    }
    return this.inverseFullCache;
  }

  /**
   * The same chain without originalTransform; its inverse maps originalClip into logical
   * coordinates.
   */
  private AffineTransform getDataTransform()
  {
    if (this.dataTransformCache == null) {
      this.dataTransformCache = ((AffineTransform)this.scaleToDevice.clone());
      this.dataTransformCache.concatenate(this.dpiTransform);
      this.dataTransformCache.concatenate(getPageTransform());
    }
    return this.dataTransformCache;
  }

  private AffineTransform getInverseDataTransform()
  {
    if (this.inverseDataCache == null)
    {
      this.inverseDataCache = invert(getDataTransform());
    }
    return this.inverseDataCache;
  }

  /**
   * Device scale and DPI only; its inverse maps originalClip into page space, the space clip
   * regions are kept in.
   */
  private AffineTransform getBaseTransform()
  {
    if (this.baseTransformCache == null) {
      this.baseTransformCache = ((AffineTransform)this.scaleToDevice.clone());
      this.baseTransformCache.concatenate(this.dpiTransform);
    }
    return this.baseTransformCache;
  }

  private AffineTransform getInverseBaseTransform()
  {
    if (this.inverseBaseCache == null)
    {
      this.inverseBaseCache = invert(getBaseTransform());
    }
    return this.inverseBaseCache;
  }

  /**
   * Applied to a point in this order: user transform, minus origin, times device/view, plus
   * penLocation. Example: origin (100,100), view 200×200, device (400,-400) and penLocation (0,0)
   * send (150,150) to (50,50), then to (100,-100).
   */
  private AffineTransform getPageTransform()
  {
    if (this.pageTransformCache == null) {
      this.pageTransformCache = new AffineTransform();
      this.pageTransformCache.translate(this.state.penLocation.x, this.state.penLocation.y);

      Extent viewExtent = getViewExtent();
      Extent deviceExtent = getDeviceExtent();
      this.pageTransformCache.scale(deviceExtent.x / viewExtent.x, deviceExtent.y / viewExtent.y);

      this.pageTransformCache.translate(-this.state.origin.x, -this.state.origin.y);

      this.pageTransformCache.concatenate(this.state.userTransform);
    }
    return this.pageTransformCache;
  }

  private AffineTransform getInversePageTransform()
  {
    if (this.inversePageCache == null)
    {
      this.inversePageCache = invert(getPageTransform());
    }
    return this.inversePageCache;
  }

  public PenState getPenState()
  {
    return this.state.pen;
  }

  /**
   * Sets the pen directly without a slot; setStateFromSlot later compares slot objects against
   * this one by identity.
   */
  public void setPen(PenState pen)
  {
    this.state.pen = pen;
  }

  public BrushState getBrushState()
  {
    return this.state.brush;
  }

  public void setBrush(BrushState brush)
  {
    this.state.brush = brush;
  }

  /**
   * Chooses the state field by runtime type and assigns by identity. Returns false for an empty or
   * out-of-range slot, an unknown type, or an object already selected.
   */
  public boolean setStateFromSlot(boolean defaults, int slot)
  {
    DrawState drawState = getState(defaults, slot);
    if (drawState == null)
    {
      return false;
    }
    if ((drawState instanceof PenState))
    {
      if (this.state.pen == drawState)
      {
        return false;
      }
      this.state.pen = ((PenState)drawState);
    }
    else if ((drawState instanceof BrushState))
    {
      if (this.state.brush == drawState)
      {
        return false;
      }
      this.state.brush = ((BrushState)drawState);
    }
    else if ((drawState instanceof FontState))
    {
      if (this.state.font == drawState)
      {
        return false;
      }
      this.state.font = ((FontState)drawState);
    }
    else if ((drawState instanceof NullState))
    {
      if (this.state.nullState == drawState)
      {
        return false;
      }
      this.state.nullState = ((NullState)drawState);
    }
    else if ((drawState instanceof ClipState))
    {
      if (this.state.clipState == drawState)
      {
        return false;
      }
      this.state.clipState = ((ClipState)drawState);
      // Selecting a clip object also replaces the clip; its area is in logical coordinates, and a
      // null area removes the clip.
      setClipPath(this.state.clipState.getArea());
    }
    else
    {
      if (!(drawState instanceof EmptyState)) {
        return false;
      }
      if (this.state.emptyState == drawState)
      {
        return false;
      }
      this.state.emptyState = ((EmptyState)drawState);
    }
    return true;
  }

  /**
   * Bounds-checked lookup: negative or too-large slots give null instead of throwing.
   */
  public DrawState getState(boolean defaults, int slot)
  {
    DrawState[] slots = this.stateSlots;
    if (defaults)
    {
      slots = this.defaultStateSlots;
    }
    if ((slot >= 0) && (slot < slots.length))
    {
      return slots[slot];
    }
    return null;
  }

  /**
   * Returns the state's own Point, not a copy, so changing it moves the current point.
   */
  public Point getPenPosition()
  {
    return this.state.currentPoint;
  }

  /**
   * Value 2 makes adjustArcAngle run sweeps the other way; returns whether the value changed.
   */
  public boolean setArcDirection(int direction)
  {
    if (this.state.arcDirection == direction)
    {
      return false;
    }
    this.state.arcDirection = direction;
    return true;
  }

  /**
   * Compared with equals, which for Colors means the same RGB and alpha.
   */
  public boolean setBackgroundColor(Paint paint)
  {
    if (this.state.backgroundColor.equals(paint))
    {
      return false;
    }
    this.state.backgroundColor = paint;
    return true;
  }

  /**
   * Mode 2, the default, makes drawText fill the text box with the background colour.
   */
  public boolean setMapMode(int mode)
  {
    if (this.state.mapMode == mode)
    {
      return false;
    }
    this.state.mapMode = mode;
    return true;
  }

  /**
   * Stores the caller's Point itself, not a copy.
   */
  public boolean setWindowOrigin(Point origin)
  {
    if (this.state.windowOrigin.equals(origin))
    {
      return false;
    }
    this.state.windowOrigin = origin;
    return true;
  }

  /**
   * createStroke passes this limit to every stroke it builds; createDefaultStroke uses 10 instead.
   */
  public boolean setMiterLimit(float limit)
  {
    if (this.state.miterLimit == limit)
    {
      return false;
    }
    this.state.miterLimit = limit;
    return true;
  }

  /**
   * Rule 1 selects even-odd winding and anything else non-zero, and an existing path is switched
   * too. Always returns true, even when nothing changed.
   */
  public boolean setFillRule(int rule)
  {
    this.state.fillRule = rule;
    if (this.currentPath != null)
    {
      this.currentPath.setWindingRule(rule == 1 ? 0 : 1);
    }

    return true;
  }

  /**
   * Codes as in the ROP2 constants; setPaintRop applies them to paints.
   */
  public boolean setRasterOp(int rop)
  {
    if (this.state.ropCode == rop)
    {
      return false;
    }
    this.state.ropCode = rop;
    return true;
  }

  /**
   * Kept in the strokeJoin field; drawBitmap reads the value 4 from there to raise rendering
   * quality.
   */
  public boolean setStretchMode(int mode)
  {
    if (this.state.strokeJoin == mode)
    {
      return false;
    }
    this.state.strokeJoin = mode;
    return true;
  }

  /**
   * Bit 0x1 makes drawText start at and advance the current point. Bits 0x6 and 0x18 choose
   * horizontal and vertical anchoring, and bit 0x100 sets right-to-left.
   */
  public boolean setTextAlignment(int align)
  {
    if (this.state.textAlign == align)
    {
      return false;
    }
    this.state.textAlign = align;
    return true;
  }

  public boolean setFlags(int flags)
  {
    if (this.state.flags == flags)
    {
      return false;
    }
    this.state.flags = flags;
    return true;
  }

  public boolean setTextCharacterExtra(int extra)
  {
    if (this.state.textCharExtra == extra)
    {
      return false;
    }
    this.state.textCharExtra = extra;
    return true;
  }

  public boolean setTextJustification(int breakExtra, int breakCount)
  {
    if ((this.state.textBreakExtra == breakExtra) && (this.state.textBreakCount == breakCount))
    {
      return false;
    }
    this.state.textBreakExtra = breakExtra;
    this.state.textBreakCount = breakCount;
    return true;
  }

  /**
   * drawText uses this colour for glyphs, underline and strike-out; monochrome bitmap paints use
   * it for black pixels.
   */
  public boolean setForegroundColor(Paint paint)
  {
    if (this.state.foregroundColor.equals(paint))
    {
      return false;
    }
    this.state.foregroundColor = paint;
    return true;
  }

  public boolean setBrushOrigin(int originX, int originY)
  {
    if ((this.state.brushOriginX == originX) && (this.state.brushOriginY == originY))
    {
      return false;
    }
    this.state.brushOriginX = originX;
    this.state.brushOriginY = originY;

    return true;
  }

  /**
   * Takes a logical shape, maps it into page space with the current page transform and makes it
   * the clip region, discarding the old one; null clears the region.
   */
  public boolean setClipPath(Shape shape)
  {
    if (shape != null)
    {
      shape = getPageTransform().createTransformedShape(shape);
    }

    return applyClip(shape);
  }

  /**
   * Returns false only when there was no clip and none is set; otherwise updates the Graphics2D
   * clip.
   */
  private boolean applyClip(Shape clip)
  {
    if ((this.state.clipRegion == null) && (clip == null)) {
      return false;
    }
    this.state.clipRegion = clip;
    applyClipToGraphics();
    return true;
  }

  /**
   * Acts only when a clip region exists, since a union with no clip (the whole area) changes
   * nothing.
   */
  public boolean unionClip(Shape shape)
  {
    if ((this.state.clipRegion != null) && (shape != null))
    {
      return unionClipShape(getPageTransform().createTransformedShape(shape));
    }
    return false;
  }

  private boolean unionClipShape(Shape shape)
  {
    if ((this.state.clipRegion == null) || (shape == null))
    {
      return false;
    }
    // New Area objects are built, so the stored region, which parent states may share, is not
    // changed in place.
    Area area = new Area(this.state.clipRegion);
    area.add(new Area(shape));
    this.state.clipRegion = area;
    applyClipToGraphics();
    return true;
  }

  /**
   * The logical shape is mapped to page space; subtracting from no clip starts from the whole
   * visible area.
   */
  public boolean subtractClip(Shape shape)
  {
    if (shape == null)
    {
      return false;
    }

    return subtractClipShape(getPageTransform().createTransformedShape(shape));
  }

  private boolean subtractClipShape(Shape shape)
  {
    if (shape == null)
    {
      return false;
    }

    // No clip means everything is visible, taken here as originalClip mapped into page space.
    if (this.state.clipRegion == null)
    {
      this.state.clipRegion = getInverseBaseTransform().createTransformedShape(this.originalClip);
    }

    Area area = new Area(this.state.clipRegion);
    area.subtract(new Area(shape));
    this.state.clipRegion = area;
    applyClipToGraphics();
    return true;
  }

  public boolean intersectClip(Shape shape)
  {
    if (shape == null)
    {
      return false;
    }

    return intersectClipShape(getPageTransform().createTransformedShape(shape));
  }

  private boolean intersectClipShape(Shape clip)
  {
    if (clip == null)
    {
      return false;
    }

    // Intersecting with no clip simply takes the shape as the region.
    if (this.state.clipRegion == null)
    {
      this.state.clipRegion = clip;
    }
    else
    {
      Area area = new Area(this.state.clipRegion);
      area.intersect(new Area(clip));
      this.state.clipRegion = area;
    }
    applyClipToGraphics();
    return true;
  }

  public boolean xorClip(Shape shape)
  {
    if (shape == null)
    {
      return false;
    }

    return xorClipShape(getPageTransform().createTransformedShape(shape));
  }

  private boolean xorClipShape(Shape shape)
  {
    if (shape == null)
    {
      return false;
    }
    // As in subtractClipShape, an absent clip is first replaced by the whole visible area, so xor
    // then cuts the shape out of it.
    if (this.state.clipRegion == null)
    {
      this.state.clipRegion = getInverseBaseTransform().createTransformedShape(this.originalClip);
    }

    Area area = new Area(this.state.clipRegion);
    area.exclusiveOr(new Area(shape));
    this.state.clipRegion = area;
    applyClipToGraphics();
    return true;
  }

  /**
   * Takes a shape already in page space: 1 intersects, 2 unites, 3 xors, 4 subtracts, and any
   * other value replaces the clip.
   */
  public boolean combineClip(Shape shape, int mode)
  {
    switch (mode)
    {
    case 1:
      return intersectClipShape(shape);
    case 2:
      return unionClipShape(shape);
    case 3:
      return xorClipShape(shape);
    case 4:
      return subtractClipShape(shape);
    }
    return applyClip(shape);
  }

  /**
   * Clips with the closed current path, mapped from logical to page space; returns false unless
   * endPath has closed a path.
   */
  public boolean combineClipPath(int mode)
  {
    if (!hasClosedPath())
    {
      return false;
    }

    return combineClip(getPageTransform().createTransformedShape(this.currentPath), mode);
  }

  public boolean translateClipPoint(double x, double y)
  {
    if (this.state.clipRegion == null)
    {
      return false;
    }
    double[] points = { x, y };
    // Maps the point with the full page transform, translation included, so the offset is the
    // point's page position rather than a scaled difference.
    getPageTransform().transform(points, 0, points, 0, 1);
    return translateClip(points[0], points[1]);
  }

  /**
   * Offsets the region in page units; the result is a new Shape, so shared objects are left alone.
   */
  public boolean translateClip(double dx, double dy)
  {
    if (this.state.clipRegion == null)
    {
      return false;
    }
    AffineTransform transform = new AffineTransform();
    transform.translate(dx, dy);
    this.state.clipRegion = transform.createTransformedShape(this.state.clipRegion);
    applyClipToGraphics();
    return true;
  }

  /**
   * Folds the current region into savedClip by intersection and clears the region, so later clip
   * calls combine on top of the committed area; returns false when there is no region.
   */
  public boolean commitClip()
  {
    if (this.state.clipRegion == null)
    {
      return false;
    }
    if (this.state.savedClip == null)
    {
      this.state.savedClip = this.state.clipRegion;
    }
    else
    {
      Area area = new Area(this.state.savedClip);
      area.intersect(new Area(this.state.clipRegion));
      this.state.savedClip = area;
    }
    this.state.clipRegion = null;
    applyClipToGraphics();
    return true;
  }

  /**
   * Rebuilds the Graphics2D clip from scratch. setClip resets it to the visible area in logical
   * coordinates, then each clip call intersects the committed and current regions mapped back from
   * page space.
   */
  private void applyClipToGraphics()
  {
    this.graphics.setClip(getInverseDataTransform().createTransformedShape(this.originalClip));
    if (this.state.savedClip != null)
    {
      this.graphics.clip(getInversePageTransform().createTransformedShape(this.state.savedClip));
    }
    if (this.state.clipRegion != null)
    {
      this.graphics.clip(getInversePageTransform().createTransformedShape(this.state.clipRegion));
    }
  }

  private void doNothing() {}

  /**
   * Starts a new path at the current point and discards any earlier one; the winding rule follows
   * state.fillRule as in setFillRule.
   */
  public void beginPath()
  {
    this.currentPath = new GeneralPath(this.state.fillRule == 1 ? 0 : 1);
    this.currentPath.moveTo(this.state.currentPoint.x, this.state.currentPoint.y);
    this.pathStart = new Point(this.state.currentPoint.x, this.state.currentPoint.y);
    this.pathOpen = true;
  }

  public void endPath()
  {
    if (hasOpenPath())
    {
      // Draws the last subpath back to its start before closing.
      flushPendingLine();
      this.currentPath.closePath();
      this.pathOpen = false;
    }
  }

  /**
   * Drops the path entirely, so stroking, filling and path clipping have nothing to use.
   */
  public void abortPath()
  {
    this.currentPath = null;
    this.pathOpen = false;
  }

  /**
   * Example: from a start of (0,0), lines to (10,0) and (10,10) get a line back to (0,0), and a
   * new subpath starts at (10,10).
   */
  public void flushPendingLine()
  {
    flushSubpath(false);
  }

  // Closes the current subpath back to its start; unless connecting, a new subpath starts at the current point
  private void flushSubpath(boolean connect)
  {
    if (hasOpenPath())
    {
      // Read before the closing line is added, so cx, cy is where the subpath ended; both are
      // truncated to ints for the comparison.
      Point2D current = this.currentPath.getCurrentPoint();
      int cx = (int)current.getX();
      int cy = (int)current.getY();

      if ((cx != this.pathStart.x) || (cy != this.pathStart.y))
      {
        this.currentPath.lineTo(this.pathStart.x, this.pathStart.y);
      }
      // When connecting, the caller adds the next move or segment itself.
      if (!connect)
      {
        this.currentPath.moveTo(cx, cy);
        this.pathStart.x = cx;
        this.pathStart.y = cy;
      }
    }
  }

  /**
   * Always moves the current point; inside a path it also closes the subpath and starts a new one
   * there.
   */
  public void moveTo(Point point)
  {
    setCurrentPoint(point.x, point.y);
    if (hasOpenPath())
    {
      flushSubpath(true);
      this.currentPath.moveTo(point.x, point.y);
      this.pathStart.x = point.x;
      this.pathStart.y = point.y;
    }
  }

  /**
   * Mutates the state's Point in place; GraphicsState copies this Point per level, so a pushed
   * child never moves its parent's point.
   */
  void setCurrentPoint(int x, int y)
  {
    this.state.currentPoint.x = x;
    this.state.currentPoint.y = y;
  }

  /**
   * Inside a path only the path grows and state.currentPoint is left unchanged. Outside, the pen
   * strokes from the current point and the point then moves.
   */
  public void lineTo(Point point)
  {
    if (hasOpenPath())
    {
      this.currentPath.lineTo(point.x, point.y);
    }
    else
    {
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
        this.graphics.drawLine(this.state.currentPoint.x, this.state.currentPoint.y, point.x, point.y);
      }
      // Runs even for a null pen or ROP2_NOP, so the position still advances.
      setCurrentPoint(point.x, point.y);
    }
  }

  /**
   * Arc2D type 0 is OPEN, 1 is CHORD and 2 is PIE; angles are in degrees counter-clockwise from
   * three o'clock.
   */
  public void drawArcOpen(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle, boolean connect)
  {
    drawArc(rectangle, startAngle, sweepAngle, adjustAngle, connect, 0);
  }

  public void drawArcChord(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle, boolean connect)
  {
    drawArc(rectangle, startAngle, sweepAngle, adjustAngle, connect, 1);
  }

  public void drawArcPie(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle, boolean connect)
  {
    drawArc(rectangle, startAngle, sweepAngle, adjustAngle, connect, 2);
  }

  /**
   * Inside a path the arc is appended, joined to the path when connect is true. Outside, the pen
   * strokes it, and connect also draws a line from the current point to the arc start and moves
   * the current point to the arc end.
   */
  private void drawArc(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle, boolean connect, int arcType)
  {
    if (adjustAngle)
    {
      // With arcDirection 2, a 90 degree sweep becomes -270, tracing the same end points the other
      // way.
      sweepAngle = adjustArcAngle(sweepAngle);
    }
    if (hasOpenPath())
    {
      // A separate arc first closes the running subpath, and afterwards the path moves back to its
      // start.
      if (!connect)
      {
        flushPendingLine();
      }
      this.currentPath.append(new Arc2D.Double(rectangle, startAngle, sweepAngle, arcType), connect);

      if (!connect)
      {
        this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
      }
    }
    else
    {
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
        // An inside-frame pen shrinks the rectangle so the stroke stays within it. The connecting
        // end point below uses the shrunk rectangle only when the pen drew.
        rectangle = this.state.pen.insetRect(rectangle);
        if (connect)
        {
          Point point = arcPointAt(rectangle, startAngle);
          this.graphics.drawLine(this.state.currentPoint.x, this.state.currentPoint.y, point.x, point.y);
        }

        this.graphics.draw(new Arc2D.Double(rectangle, startAngle, sweepAngle, arcType));
      }

      if (connect)
      {
        Point point = arcPointAt(rectangle, startAngle + sweepAngle);
        setCurrentPoint(point.x, point.y);
      }
    }
  }

  /**
   * Example: rectangle (0,0,100,50) at 90 degrees has centre (50,25), dx about 0 and dy -25, so
   * the point is (50,0), the top middle; y is negated because y grows downward.
   */
  private Point arcPointAt(Rectangle rectangle, double angle)
  {
    double cx = rectangle.x + rectangle.width / 2.0D;
    double cy = rectangle.y + rectangle.height / 2.0D;
    double radians = angle * 2.0D * 3.141592653589793D / 360.0D;
    double dx = Math.cos(radians) * rectangle.width / 2.0D;
    double dy = -Math.sin(radians) * rectangle.height / 2.0D;
    return new Point((int)(cx + dx), (int)(cy + dy));
  }

  private double adjustArcAngle(double angle)
  {
    if (this.state.arcDirection == 2)
    {
      angle -= 360.0D;
    }
    return angle;
  }

  /**
   * The appended ellipse is a separate closed subpath. Outside a path only the outline is drawn,
   * shrunk for inside-frame pens.
   */
  public void drawEllipse(Rectangle rectangle)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
      this.currentPath.append(new Ellipse2D.Float(rectangle.x, rectangle.y, rectangle.width, rectangle.height), false);
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }
    else if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyPen();
      this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
      Rectangle inset = this.state.pen.insetRect(rectangle);
      this.graphics.drawOval(inset.x, inset.y, inset.width, inset.height);
    }
  }

  /**
   * Inside a path the vertices join the current subpath when connect is true, and close draws back
   * to pathStart. Outside a path the pen strokes a closed outline or an open polyline.
   */
  public void drawPolygon(Polygon polygon, boolean close, boolean connect)
  {
    if (hasOpenPath())
    {
      if (polygon.npoints > 0)
      {
        if (connect)
        {
          this.currentPath.lineTo(polygon.xpoints[0], polygon.ypoints[0]);
        }
        else
        {
          this.currentPath.moveTo(polygon.xpoints[0], polygon.ypoints[0]);
        }
      }
      for (int i = 1; i < polygon.npoints; i++)
      {
        this.currentPath.lineTo(polygon.xpoints[i], polygon.ypoints[i]);
      }

      if (close)
      {
        flushSubpath(true);
      }
    }
    else
    {
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
        // lineTo both strokes the joining segment and moves the current point to the first vertex.
        if ((connect) && (polygon.npoints > 0))
        {
          lineTo(new Point(polygon.xpoints[0], polygon.ypoints[0]));
        }
        if (close)
        {
          GeneralPath path = new GeneralPath(polygon);
          this.graphics.draw(path);
        }
        else
        {
          this.graphics.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
        }
      }

      // Only connected polygons move the current point, which goes to the last vertex.
      if ((connect) && (polygon.npoints > 0))
      {
        int i = polygon.npoints - 1;
        setCurrentPoint(polygon.xpoints[i], polygon.ypoints[i]);
      }
    }
  }

  /**
   * points[0] starts the curve, and each following group of three gives two control points and an
   * end point.
   */
  public void drawBezier(Point[] points, boolean connect)
  {
    if (hasOpenPath())
    {
      if (points.length > 0)
      {
        if (connect)
        {
          this.currentPath.lineTo(points[0].x, points[0].y);
        }
        else
        {
          this.currentPath.moveTo(points[0].x, points[0].y);
        }
      }
      // The bound skips an incomplete last group: 7 points give curves from 1-3 and 4-6, while 6
      // points give only 1-3 and ignore 4 and 5.
      for (int i = 1; i < points.length - 2; i += 3)
      {
        this.currentPath.curveTo(points[i].x, points[i].y, points[(i + 1)].x, points[(i + 1)].y, points[(i + 2)].x, points[(i + 2)].y);
      }
    }
    else
    {
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
        if (points.length > 0)
        {
          if (connect)
          {
            lineTo(points[0]);
          }
          GeneralPath path = new GeneralPath();
          path.moveTo(points[0].x, points[0].y);
          for (int i = 1; i < points.length - 2; i += 3)
          {
            path.curveTo(points[i].x, points[i].y, points[(i + 1)].x, points[(i + 1)].y, points[(i + 2)].x, points[(i + 2)].y);
          }

          this.graphics.draw(path);
        }
      }
      if ((connect) && (points.length > 0))
      {
        Point point = points[(points.length - 1)];
        setCurrentPoint(point.x, point.y);
      }
    }
  }

  // Point types: bits 1-2 select line (2), bezier (4) or move (6); bit 0 closes the figure
  public void drawPath(Point[] points, byte[] types)
  {
    // Inside a path, move points go through moveTo, which also closes the previous subpath and
    // moves the current point.
    if (hasOpenPath())
    {
      for (int i = 0; i < points.length; i++) {
        Point point = points[i];
        byte b = types[i];
        switch (b & 0x6)
        {
        case 6:
          moveTo(point);
          break;
        case 2:
          this.currentPath.lineTo(point.x, point.y);
          break;
        case 4:
          // A bezier consumes this point and the next two, and the type of the third decides the
          // close flag; a stream that ends inside a group throws ArrayIndexOutOfBoundsException.
          i++;
          Point point1 = points[i];
          i++;
          Point point2 = points[i];
          b = types[i];
          this.currentPath.curveTo(point.x, point.y, point1.x, point1.y, point2.x, point2.y);
          break;
        }

        // flushSubpath(true) draws back to pathStart without starting a new subpath.
        if ((b & 0x1) != 0)
        {
          flushSubpath(true);
        }
      }
    }
    else {
      // Outside a path the whole figure is built first and stroked once, and only if the pen draws
      // at all.
      boolean stroke = false;
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        stroke = true;
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
      }

      // The figure starts at the current point, so a leading line type continues from it.
      GeneralPath path = new GeneralPath();
      path.moveTo(this.state.currentPoint.x, this.state.currentPoint.y);
      // Tracks only the latest move point, which becomes the current point afterwards rather than
      // the last point drawn.
      Point last = this.state.currentPoint;

      for (int i = 0; i < points.length; i++)
      {
        Point point = points[i];
        byte b = types[i];
        switch (b & 0x6)
        {
        case 6:
          path.moveTo(point.x, point.y);
          last = point;
          break;
        case 2:
          path.lineTo(point.x, point.y);
          break;
        case 4:
          i++;
          Point point1 = points[i];
          i++;
          Point point2 = points[i];
          b = types[i];
          path.curveTo(point.x, point.y, point1.x, point1.y, point2.x, point2.y);
          break;
        default:
          break;
        }

        if ((b & 0x1) != 0)
        {
          path.closePath();
        }
      }

      if (stroke)
      {
        this.graphics.draw(path);
      }
      setCurrentPoint(last.x, last.y);
    }
  }

  /**
   * Both branches use width - 1 and height - 1; Graphics.drawRect outlines span width + 1 by
   * height + 1 pixels.
   */
  public void drawRect(Rectangle rectangle)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
      this.currentPath.append(new java.awt.geom.Rectangle2D.Float(rectangle.x, rectangle.y, rectangle.width - 1, rectangle.height - 1), false);
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }
    else if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyPen();
      // Rectangles use square caps, miter joins and limit 10 rather than the pen's own cap, join
      // and the state miter limit.
      this.graphics.setStroke(this.state.pen.createDefaultStroke());
      Rectangle inset = this.state.pen.insetRect(rectangle);
      this.graphics.drawRect(inset.x, inset.y, inset.width - 1, inset.height - 1);
    }
  }

  /**
   * Corner sizes come from dimension; otherwise follows drawRect, but with the pen's own stroke.
   */
  public void drawRoundRect(Rectangle rectangle, Dimension dimension)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
      this.currentPath.append(new RoundRectangle2D.Float(rectangle.x, rectangle.y, rectangle.width - 1, rectangle.height - 1, dimension.width, dimension.height), false);
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }
    else if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyPen();
      this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
      Rectangle inset = this.state.pen.insetRect(rectangle);
      this.graphics.drawRoundRect(inset.x, inset.y, inset.width - 1, inset.height - 1, dimension.width, dimension.height);
    }
  }

  /**
   * Draws an arbitrary shape with the current pen, or appends it as separate subpaths inside a
   * path.
   */
  public void drawShape(Shape shape)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
      this.currentPath.append(shape, false);
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }
    else if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyPen();
      this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
      this.graphics.draw(shape);
    }
  }

  // Outlines the shape with an inside-frame pen built from the brush in the given slot
  public void drawShapeWithPen(Shape shape, boolean defaults, int slot, int penWidth)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
      this.currentPath.append(shape, false);
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }
    else
    {
      // Only a non-hollow brush from the chosen table and slot is used, and ROP2_NOP (11) skips
      // drawing.
      DrawState drawState = getState(defaults, slot);
      if (((drawState instanceof BrushState)) && (((BrushState)drawState).getStyle() != 1) && (this.state.ropCode != 11))
      {
        // Line style 6 makes the PenState constructor force flat caps and miter joins; the width
        // is taken as given.
        PenState pen = new PenState(0, 6, 512, 8192, penWidth, ((BrushState)drawState).getPaint());

        this.state.applyPaint(pen.getPenPaint());
        this.graphics.setStroke(pen.createStroke(this.state.miterLimit));
        this.graphics.draw(shape);
      }
    }
  }

  /**
   * Strokes the path recorded by beginPath and endPath; does nothing while recording or after
   * abortPath.
   */
  public void strokePath()
  {
    if (hasClosedPath())
    {
      if ((!this.state.pen.isNullPen()) && (this.state.ropCode != ROP2_NOP))
      {
        this.state.applyPen();
        this.graphics.setStroke(this.state.pen.createStroke(this.state.miterLimit));
        this.graphics.draw(this.currentPath);
      }
    }
  }

  public void fillArcChord(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle)
  {
    fillArc(rectangle, startAngle, sweepAngle, adjustAngle, 1);
  }

  public void fillArcPie(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle)
  {
    fillArc(rectangle, startAngle, sweepAngle, adjustAngle, 2);
  }

  /**
   * Skipped while recording, for a hollow brush or for ROP2_NOP. The rectangle is shrunk by the
   * pen's inside-frame inset before filling.
   */
  public void fillArc(Rectangle rectangle, double startAngle, double sweepAngle, boolean adjustAngle, int arcType)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      Rectangle inset = this.state.pen.insetRect(rectangle);
      if (adjustAngle)
      {
        sweepAngle = adjustArcAngle(sweepAngle);
      }
      this.graphics.fill(new Arc2D.Double(inset, startAngle, sweepAngle, arcType));
    }
  }

  /**
   * Fills the full rectangle, without the pen inset that fillArc applies.
   */
  public void fillEllipse(Rectangle rectangle)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      this.graphics.fillOval(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }
  }

  /**
   * The winding rule follows state.fillRule: 1 gives even-odd, other values give non-zero.
   */
  public void fillPolygon(Polygon polygon)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      GeneralPath path = new GeneralPath(polygon);
      path.setWindingRule(this.state.fillRule == 1 ? 0 : 1);

      this.graphics.fill(path);
    }
  }

  /**
   * All polygons join one path, so under even-odd winding overlapping areas cancel out.
   */
  public void fillPolygons(Polygon[] polygons)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      GeneralPath path = new GeneralPath();

      path.setWindingRule(this.state.fillRule == 1 ? 0 : 1);

      for (int i = 0; i < polygons.length; i++)
      {
        path.append(polygons[i], false);
      }
      this.graphics.fill(path);
    }
  }

  /**
   * Uses the current brush and raster op; every rectangle fill here passes through
   * fillRectWithRop.
   */
  public void fillRect(Rectangle rectangle)
  {
    fillRectWithRop(rectangle, this.state.brush, this.state.ropCode);
  }

  private void fillRectWithBrush(Rectangle rectangle, BrushState brush)
  {
    fillRectWithRop(rectangle, brush, this.state.ropCode);
  }

  private void fillRectWithRop(Rectangle rectangle, int rop) {
    fillRectWithRop(rectangle, this.state.brush, rop);
  }

  /**
   * Skipped while recording, for a hollow brush or for ROP2_NOP; otherwise the brush paint is
   * adjusted for rop and the rectangle filled.
   */
  private void fillRectWithRop(Rectangle rectangle, BrushState brush, int rop) {
    if ((hasOpenPath()) || (brush.getStyle() == 1) || (rop == ROP2_NOP))
    {
      return;
    }

    this.state.setPaintRop(brush.getPaint(), rop);
    this.graphics.fill(rectangle);
  }

  public void fillRoundRect(Rectangle rectangle, Dimension dimension)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      this.graphics.fillRoundRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height, dimension.width, dimension.height);
    }
  }

  public void fillShape(Shape shape)
  {
    if ((!hasOpenPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      this.graphics.fill(shape);
    }
  }

  /**
   * Fills with a slot's brush without selecting it; the same checks as drawShapeWithPen apply.
   */
  public void fillShapeWithBrush(Shape shape, boolean defaults, int slot)
  {
    if (!hasOpenPath())
    {
      DrawState drawState = getState(defaults, slot);
      if (((drawState instanceof BrushState)) && (((BrushState)drawState).getStyle() != 1) && (this.state.ropCode != 11))
      {
        this.state.applyPaint(((BrushState)drawState).getPaint());
        this.graphics.fill(shape);
      }
    }
  }

  /**
   * XOR with white through ROP2_XOR_PEN, inverting what lies beneath. Ignores the brush and
   * raster-op state, and does nothing while recording.
   */
  public void fillShapeWhite(Shape shape)
  {
    if (!hasOpenPath())
    {
      this.state.setPaintRop(Color.white, ROP2_XOR_PEN);
      this.graphics.fill(shape);
    }
  }

  /**
   * Fills the recorded path with the current brush; the same skip rules as the other fills apply,
   * and a closed path is required.
   */
  public void fillPath()
  {
    if ((hasClosedPath()) && (this.state.brush.getStyle() != 1) && (this.state.ropCode != ROP2_NOP))
    {
      this.state.applyBrush();
      this.graphics.fill(this.currentPath);
    }
  }

  /**
   * For shapes given in page space; the inverse page transform brings them to logical coordinates
   * first.
   */
  void drawOutlinedShapeTransformed(Shape shape, Paint outlinePaint, Paint fillPaint)
  {
    drawOutlinedShape(getInversePageTransform().createTransformedShape(shape), outlinePaint, fillPaint);
  }

  /**
   * Fills, then outlines with a stroke one device pixel wide, in plain paint mode, ignoring the
   * raster op.
   */
  void drawOutlinedShape(Shape shape, Paint outlinePaint, Paint fillPaint)
  {
    this.graphics.setPaintMode();

    this.graphics.setPaint(fillPaint);
    this.graphics.fill(shape);
    this.graphics.setPaint(outlinePaint);

    // The pixel width comes from makePointShape at the origin, so the outline is one device pixel
    // wide in logical units.
    double width = makePointShape(new Point(0, 0)).getBounds2D().getWidth();
    this.graphics.setStroke(new BasicStroke((float)width, 0, 0, 10.0F));

    // Rectangles are reduced by that width in both width and height before outlining.
    if ((shape instanceof java.awt.geom.Rectangle2D))
    {
      Rectangle2D rect = (Rectangle2D)shape;
      shape = new java.awt.geom.Rectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth() - width, rect.getHeight() - width);
    }

    this.graphics.draw(shape);
  }

  /**
   * Fill-only codes return after filling destRect. Otherwise the bitmap, inverted for some codes,
   * is cropped to sourceRect, optionally mirrored and scaled into destRect. Returns false only
   * when no image can be made.
   */
  public boolean drawBitmap(DeviceIndependentBitmap bitmap, Paint paint, Rectangle sourceRect, AffineTransform transform, Rectangle destRect, boolean flipX, boolean flipY, int rop)
  {
    Object oldHint = null;

    // Stretch mode 4 from setStretchMode raises the rendering hint for this call, and the finally
    // block restores the old hint.
    if (this.state.strokeJoin == 4)
    {
      oldHint = this.graphics.getRenderingHint(RenderingHints.KEY_RENDERING);
      if (oldHint == null)
      {
        oldHint = RenderingHints.VALUE_RENDER_DEFAULT;
      }

      this.graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    }

    try
    {
      Image image = null;
      BrushState brush = this.whiteBrush;
      // Cases use the literal values of BLACKNESS, NOT_SRC_ERASE, NOT_SRC_COPY, DST_INVERT,
      // PAT_INVERT, MERGE_PAINT, PAT_COPY, PAT_PAINT and WHITENESS, in that order; other codes
      // draw the bitmap as is.
      switch (rop)
      {
      case 66:
        brush = this.blackBrush;
        fillRectWithBrush(destRect, brush);
        return true;

      case 1114278:
        image = createBitmapImage(bitmap);
        break;
      case 3342344:
        image = createBitmapImage(bitmap);
        break;
      case 5570569:
        fillRectWithRop(destRect, this.whiteBrush, ROP2_XOR_PEN);
        return true;

      case 5898313:
        fillRectWithRop(destRect, ROP2_XOR_PEN);
        return true;

      case 12255782:
        image = createBitmapImage(bitmap);
        break;
      case 15728673:
        fillRect(destRect);
        return true;

      case 16452105:
        image = createBitmapImage(bitmap);
        break;
      case 16711778:
        fillRectWithBrush(destRect, brush);
        return true;

      default:
        break;
      }
      // A null or invalid bitmap leaves image null, so the method returns false.
      if (image == null) {
        if ((bitmap != null) && (bitmap.isValidBitmap())) {
          image = bitmap.getImage();
        }
        if (image == null) {
          return false;
        }
      }
      // Cropping draws into a white ARGB buffer shifted by the source offset, so any part beyond
      // the source image stays white.
      if ((sourceRect.x != 0) || (sourceRect.y != 0) || (sourceRect.width != image.getWidth(this)) || (sourceRect.height != image.getHeight(this)))
      {
        BufferedImage cropped = new BufferedImage(sourceRect.width, sourceRect.height, 2);
        Graphics2D imageGraphics = cropped.createGraphics();
        imageGraphics.setBackground(Color.white);
        imageGraphics.fillRect(0, 0, sourceRect.width, sourceRect.height);
        imageGraphics.drawImage(image, -sourceRect.x, -sourceRect.y, this);
        imageGraphics.dispose();
        image = cropped;
      }
      int x = destRect.x;
      int y = destRect.y;
      java.awt.geom.AffineTransform savedTransform = this.graphics.getTransform();
      // Mirroring turns about the centre of destRect. Example: with x 10 and width 100, the
      // graphics translates by 60 and scales by -1, so drawing from -50 to 50 lands back on 10 to
      // 110.
      if ((flipX) || (flipY))
      {
        if (flipX)
        {
          this.graphics.translate(x + destRect.width / 2.0D, 0.0D);
          this.graphics.scale(-1.0D, 1.0D);
          x = -Math.round(destRect.width / 2.0F);
        }

        if (flipY)
        {
          this.graphics.translate(0.0D, y + destRect.height / 2.0D);
          this.graphics.scale(1.0D, -1.0D);
          y = -Math.round(destRect.height / 2.0F);
        }
      }

      this.graphics.drawImage(image, x, y, destRect.width, destRect.height, this);

      // Restores the transform saved above, undoing the flip.
      this.graphics.setTransform(savedTransform);
      return true;
    } finally {
      if (oldHint != null) {
        this.graphics.setRenderingHint(RenderingHints.KEY_RENDERING, oldHint);
      }
    }
  }

  // Returns an opaque copy of the bitmap with its colours inverted
  private Image createBitmapImage(DeviceIndependentBitmap bitmap)
  {
    // Returns null for a missing or invalid bitmap, which drawBitmap then also fails to draw.
    if ((bitmap == null) || (!bitmap.isValidBitmap()))
    {
      return null;
    }

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    ColorModel colourModel = bitmap.getColourModel();
    int[] pixels = bitmap.getPixelData().clone();

    for (int i = 0; i < pixels.length; i++)
    {
      // Example: 0xFF102030 becomes 0xFFEFDFCF, with the RGB bits inverted and alpha forced
      // opaque.
      pixels[i] = (0xFF000000 | ~pixels[i] & 0xFFFFFF);
    }
    return DeviceIndependentBitmap.createImage(width, height, colourModel, pixels);
  }

  // For SRCAND white pixels and for SRCPAINT black pixels become fully transparent
  public static void applyBitmapTransparency(DeviceIndependentBitmap bitmap, int rop)
  {
    if ((bitmap == null) || (!bitmap.isValidBitmap()))
    {
      return;
    }
    // Only SRC_AND and SRC_PAINT are handled; other codes leave the pixels unchanged.
    if ((rop != 8913094) && (rop != 15597702))
    {
      return;
    }
    ColorModel colourModel = bitmap.getColourModel();
    // Only the default RGB colour model is handled. Others trip the assertion when assertions are
    // enabled and are otherwise skipped.
    if ((colourModel == null) || (!colourModel.equals(ColorModel.getRGBdefault())))
    {
      assert false;
      return;
    }
    int keyRgb = rop == 8913094 ? RGB_MASK : 0;

    // Writes into the array getPixelData returns, without making a copy here.
    int[] pixelData = bitmap.getPixelData();
    for (int i = 0; i < pixelData.length; i++)
    {
      if ((pixelData[i] & 0xFFFFFF) == keyRgb)
      {
        // Clearing the top byte makes the pixel fully transparent while keeping its RGB.
        pixelData[i] &= 16777215;
      }
    }
  }

  /**
   * Fills the one device pixel under the point in plain paint mode, ignoring the raster op.
   */
  public void fillPoint(Point point, Paint paint)
  {
    this.graphics.setPaintMode();
    this.graphics.setPaint(paint);
    this.graphics.fill(makePointShape(point));
  }

  // Outline of the single device pixel containing the point, in logical coordinates
  Shape makePointShape(Point point)
  {
    float[] coords = new float[2];
    coords[0] = point.x;
    coords[1] = point.y;
    // Example: with a full transform scaling by 2, point (3,3) maps to (6,6), and pixel
    // (6,6)-(7,7) maps back to a 0.5-wide square from (3,3) to (3.5,3.5).
    getFullTransform().transform(coords, 0, coords, 0, 1);
    int px = (int)coords[0];
    int py = (int)coords[1];
    coords = new float[8];
    coords[0] = px;
    coords[1] = py;
    coords[2] = (px + 1);
    coords[3] = py;
    coords[4] = (px + 1);
    coords[5] = (py + 1);
    coords[6] = px;
    coords[7] = (py + 1);
    getInverseFullTransform().transform(coords, 0, coords, 0, 4);
    GeneralPath path = new GeneralPath();
    path.moveTo(coords[0], coords[1]);
    path.lineTo(coords[2], coords[3]);
    path.lineTo(coords[4], coords[5]);
    path.lineTo(coords[6], coords[7]);
    path.lineTo(coords[0], coords[1]);
    return path;
  }

  /**
   * Draws one text run. It sets up an optional clip and opaque box from flags, then moves,
   * stretches and rotates to the text origin and anchors the layout by textAlign. It then paints
   * or appends the background box, underline, glyphs and strike-out, and may advance the current
   * point. The Graphics2D transform and clip are restored afterwards.
   */
  public void drawText(String text, Point point, int flags, Rectangle clipRect, int stretchMode, float refWidth, float stretchWidth)
  {
    if (hasOpenPath())
    {
      flushPendingLine();
    }

    // Empty text returns before beginDrawing, so begin and end calls stay paired.
    if (text.length() == 0) return;

    this.textDrawer.beginDrawing();

    java.awt.geom.AffineTransform savedTransform = this.graphics.getTransform();
    Shape savedClip = this.graphics.getClip();

    if (clipRect != null) {
      // Flag 0x4 clips to clipRect; flag 0x2 fills it with the background colour, or appends it
      // when recording.
      if ((flags & 0x4) != 0) {
        this.graphics.clip(clipRect);
      }

      if ((flags & 0x2) != 0) {
        if (hasOpenPath())
        {
          this.currentPath.append(clipRect, false);
        }
        else
        {
          this.state.applyTextPaint();
          this.graphics.fill(clipRect);
        }
      }
    }

    // With textAlign bit 0x1 the point argument is ignored and drawing starts at the current
    // point.
    if ((this.state.textAlign & 0x1) != 0)
    {
      point = this.state.currentPoint;
    }

    AffineTransform translateInstance = AffineTransform.getTranslateInstance(point.x, point.y);

    // Stretch mode 1 scales x so that refWidth becomes stretchWidth, e.g. 100 to 150 gives 1.5.
    if (stretchMode == 1) translateInstance.scale(stretchWidth / refWidth, 1.0D);
    // An escapement of 3600 makes one full turn: 900 gives rotate(-π/2), a quarter turn.
    if (this.state.font.getEscapement() != 0) {
      translateInstance.rotate(-this.state.font.getEscapement() * 2 * 3.141592653589793D / 3600.0D);
    }

    this.graphics.transform(translateInstance);

    Font font = this.state.font.getFont();
    this.graphics.setFont(font);

    String s = DrawString.checkForSymbols(text, font);

    AttributedString string = new AttributedString(s);
    string.addAttribute(TextAttribute.FONT, font);
    string.addAttribute(TextAttribute.FOREGROUND, this.state.foregroundColor);
    // Right-to-left when textAlign bit 0x100 or flag 0x80 is set.
    string.addAttribute(TextAttribute.RUN_DIRECTION, ((this.state.textAlign & 0x100) == 0) && ((flags & 0x80) == 0) ? TextAttribute.RUN_DIRECTION_LTR : TextAttribute.RUN_DIRECTION_RTL);

    FontRenderContext fontRenderContext = this.graphics.getFontRenderContext();

    TextLayout layout = new TextLayout(string.getIterator(), fontRenderContext);

    LineMetrics metrics = null;
    // Line metrics are fetched only for underline or strike-out; the asserts below rely on that.
    if ((this.state.font.isUnderline()) || (this.state.font.isStrikeOut()))
    {
      metrics = font.getLineMetrics(s, fontRenderContext);
    }

    float advance = layout.getAdvance();
    float textHeight = layout.getAscent() + layout.getDescent() + layout.getLeading();

    float x0 = 0.0F;
    // Horizontal anchor: 6 centres the text on the point, 2 ends it there, and other values start
    // it there.
    switch (this.state.textAlign & 0x6)
    {
    case 6:
      x0 -= advance / 2.0F;
      break;
    case 2:
      x0 -= advance;
    }

    float y0 = 0.0F;
    // Vertical anchor: 8 puts the bottom of the descent at the point, 24 the baseline, and other
    // values the top of the ascent; e.g. an ascent of 10 gives y0 = 10 by default.
    switch (this.state.textAlign & 0x18)
    {
    case 8:
      y0 -= layout.getDescent();
      break;
    case 24:
      break;
    default:
      y0 += layout.getAscent();
    }
    // Map mode 2 makes the text box opaque, filled from the top of the ascent over ascent +
    // descent + leading.
    if (this.state.mapMode == 2)
    {
      Rectangle2D bgRect = new java.awt.geom.Rectangle2D.Float(x0, y0 - layout.getAscent(), advance, textHeight);

      if (hasOpenPath())
      {
        this.currentPath.append(bgRect.getPathIterator(translateInstance), false);
      }
      else
      {
        this.state.applyTextPaint();
        this.graphics.fill(bgRect);
      }
    }

    // Glyphs and lines are painted in the foreground colour, through applyBackgroundPaint.
    if (!hasOpenPath())
    {
      this.state.applyBackgroundPaint();
    }
    if (this.state.font.isUnderline())
    {
      assert (metrics != null);
      float underlineOffset = metrics.getUnderlineOffset();
      float underlineThickness = metrics.getUnderlineThickness();
      // The thickness is at least a fifth of the descent and the offset at least the thickness;
      // e.g. a descent of 5 raises a 0.5 thickness and a 0.8 offset both to 1.0.
      if (underlineThickness < layout.getDescent() * 0.2F)
      {
        underlineThickness = layout.getDescent() * 0.2F;
      }
      if (underlineOffset < underlineThickness)
      {
        underlineOffset = underlineThickness;
      }
      Rectangle2D underlineRect = new java.awt.geom.Rectangle2D.Float(x0, y0 + underlineOffset, advance, underlineThickness);

      if (hasOpenPath())
      {
        this.currentPath.append(underlineRect.getPathIterator(translateInstance), false);
      }
      else
      {
        this.graphics.fill(underlineRect);
      }
    }

    // When recording, glyph outlines go into the path at the anchored position, and
    // translateInstance is shifted back so later appends use it unchanged.
    if (hasOpenPath())
    {
      translateInstance.translate(x0, y0);
      this.currentPath.append(layout.getOutline(translateInstance), false);
      translateInstance.translate(-x0, -y0);
    }
    else
    {
      this.graphics.drawString(s, x0, y0);
    }

    if (this.state.font.isStrikeOut())
    {
      assert (metrics != null);
      float strikethroughOffset = metrics.getStrikethroughOffset();
      float strikethroughThickness = metrics.getStrikethroughThickness();

      if (strikethroughThickness < layout.getDescent() * 0.2F)
      {
        strikethroughThickness = layout.getDescent() * 0.2F;
      }
      Rectangle2D strikeRect = new java.awt.geom.Rectangle2D.Float(x0, y0 + strikethroughOffset, advance, strikethroughThickness);

      if (hasOpenPath())
      {
        this.currentPath.append(strikeRect.getPathIterator(translateInstance), false);
      }
      else
      {
        this.graphics.fill(strikeRect);
      }
    }

    // The current point advances by 0 for centred text, minus advance for right-aligned text and
    // plus advance otherwise, mapped through stretch and rotation. Example: point (100,50),
    // advance 40, left-aligned with no rotation gives (140,50).
    if ((this.state.textAlign & 0x1) != 0)
    {
      float nx = 0.0F;
      switch (this.state.textAlign & 0x6)
      {
      case 6:
        break;
      case 2:
        nx -= advance;
        break;
      default:
        nx += advance;
      }

      java.awt.geom.Point2D moved = new Point2D.Float(nx, 0.0F);
      translateInstance.transform(moved, moved);
      setCurrentPoint((int)moved.getX(), (int)moved.getY());
      // A recording path also restarts its subpath at the new position.
      if (hasOpenPath())
      {
        this.pathStart.x = this.state.currentPoint.x;
        this.pathStart.y = this.state.currentPoint.y;
      }
    }
    // Moves the path back to pathStart so later segments do not continue from the text outlines.
    if (hasOpenPath())
    {
      this.currentPath.moveTo(this.pathStart.x, this.pathStart.y);
    }

    // Undoes the translate, stretch and rotation and the flag 0x4 clip.
    this.graphics.setTransform(savedTransform);
    this.graphics.setClip(savedClip);
    this.textDrawer.endDrawing();
  }

  /**
   * Always returns true, asking to keep receiving image updates; nothing is done with them.
   */
  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height)
  {
    return true;
  }

  /**
   * Marker type. setStateFromSlot stores it in emptyState and reports a change when a different
   * instance is selected.
   */
  class EmptyState
    extends DeviceContext.DrawState
  {
    EmptyState()
    {
      super();
    }
  }

  /**
   * Clip held in a slot. Its area is in logical coordinates and is applied through setClipPath
   * when selected.
   */
  class ClipState
    extends DeviceContext.DrawState
  {
    private Area clipArea;

    public ClipState(Area area)
    {
      super();
      this.clipArea = area;
    }

    public Area getArea()
    {
      return this.clipArea;
    }
  }

  /**
   * Marker type held in state.nullState; the context keeps one shared instance.
   */
  class NullState
    extends DeviceContext.DrawState
  {
    NullState()
    {
      super();
    }
  }

  /**
   * Font description built from slot parameters; the Java Font is created lazily through
   * FontFactory and cached.
   */
  class FontState
    extends DeviceContext.DrawState
  {
    public static final int WEIGHT_0 = 0;

    public static final int WEIGHT_100 = 100;

    public static final int WEIGHT_200 = 200;

    public static final int WEIGHT_300 = 300;

    public static final int WEIGHT_400 = 400;

    public static final int WEIGHT_500 = 500;

    public static final int WEIGHT_600 = 600;

    public static final int WEIGHT_700 = 700;

    public static final int WEIGHT_800 = 800;

    public static final int WEIGHT_900 = 900;

    public static final int QUALITY_DEFAULT = 0;

    public static final int QUALITY_DRAFT = 1;

    public static final int QUALITY_PROOF = 2;

    public static final int CHARSET_8 = 8;

    public static final int FAMILY_0 = 0;

    public static final int FAMILY_1 = 1;

    public static final int FAMILY_2 = 2;

    public static final int FAMILY_3 = 3;

    public static final int FAMILY_4 = 4;

    public static final int FAMILY_5 = 5;

    private String fontName;

    private float fontSize;

    private int fontWeight;

    private boolean italic;

    private boolean underline;

    private boolean strikeOut;

    private int escapement;

    private int orientation;

    /**
     * Built from name, family, quality and charset; the constructor's style argument is not kept.
     */
    private FontFactory fontFactory;

    private Font cachedFont;

    public FontState(String name, int style, int size, int weight, boolean italic, boolean underline, boolean strikeOut, int escapement, int orientation, int family, int quality, int charset)
    {
      super();
      this.fontName = name;

      this.fontSize = toPoints(size);
      this.fontWeight = weight;
      this.italic = italic;
      this.underline = underline;
      this.strikeOut = strikeOut;
      this.escapement = escapement;
      this.orientation = orientation;

      this.fontFactory = new FontFactory(this.fontName, family, quality, charset);
    }

    /**
     * Positive sizes are scaled by 0.9 and negative ones taken as their magnitude: 12 gives 10.8,
     * -11 gives 11 and 0 gives 0.
     */
    private float toPoints(int size)
    {
      return size > 0 ? size * 0.9F : -size;
    }

    /**
     * Created on first use and reused for every later call.
     */
    public Font getFont()
    {
      if (this.cachedFont == null)
      {
        this.cachedFont = this.fontFactory.createFont(this.fontSize, this.fontWeight, this.italic);
      }
      return this.cachedFont;
    }

    /**
     * Reads boldness from the created font, not from the stored weight.
     */
    public boolean isBoldFont()
    {
      return getFont().isBold();
    }

    public boolean isItalic()
    {
      return this.italic;
    }

    public boolean isUnderline()
    {
      return this.underline;
    }

    public boolean isStrikeOut()
    {
      return this.strikeOut;
    }

    public int getEscapement()
    {
      return this.escapement;
    }

    public int getOrientation()
    {
      return this.orientation;
    }
  }

  /**
   * Immutable brush: the fill methods treat style 1 as hollow, and paint may be any Paint.
   */
  class BrushState
    extends DeviceContext.DrawState
  {
    public static final int BRUSH_STYLE_0 = 0;

    public static final int BRUSH_STYLE_1 = 1;

    public static final int BRUSH_STYLE_2 = 2;

    public static final int BRUSH_STYLE_3 = 3;

    public static final int BRUSH_STYLE_4 = 4;

    public static final int BRUSH_STYLE_5 = 5;

    public static final int BRUSH_STYLE_6 = 6;

    public static final int BRUSH_STYLE_7 = 7;

    public static final int BRUSH_STYLE_8 = 8;

    public static final int BRUSH_STYLE_9 = 9;

    public static final int HATCH_0 = 0;

    public static final int HATCH_1 = 1;

    public static final int HATCH_2 = 2;

    public static final int HATCH_3 = 3;

    public static final int HATCH_4 = 4;

    public static final int HATCH_5 = 5;

    private int style;

    private Paint paint;

    private int rop;

    public BrushState(int style, Paint paint, int rop)
    {
      super();
      this.style = style;
      this.paint = paint;
      this.rop = rop;
    }

    public int getStyle()
    {
      return this.style;
    }

    public Paint getPaint()
    {
      return this.paint;
    }

    public int getRop()
    {
      return this.rop;
    }
  }

  /**
   * Pen description whose style codes use the masks below; strokes are built on demand in current
   * logical units.
   */
  class PenState
    extends DeviceContext.DrawState
  {
    public static final int LINE_SOLID = 0;

    public static final int LINE_DASH = 1;

    public static final int LINE_DOT = 2;

    public static final int LINE_DASH_DOT = 3;

    public static final int LINE_DASH_DOT_DOT = 4;

    public static final int LINE_NULL = 5;

    public static final int LINE_INSIDE_FRAME = 6;

    public static final int LINE_USER_STYLE = 7;

    public static final int LINE_ALTERNATE = 8;

    /**
     * Masks for the four fields packed in a pen style word: line style in bits 0-3, cap in 8-11,
     * join in 12-15 and pen type in 16-19.
     */
    public static final int LINE_STYLE_MASK = 15;

    public static final int CAP_ROUND = 0;

    public static final int CAP_SQUARE = 256;

    public static final int CAP_FLAT = 512;

    public static final int CAP_MASK = 3840;

    public static final int JOIN_ROUND = 0;

    public static final int JOIN_BEVEL = 4096;

    public static final int JOIN_MITER = 8192;

    public static final int JOIN_MASK = 61440;

    public static final int PEN_COSMETIC = 0;

    public static final int PEN_GEOMETRIC = 65536;

    public static final int PEN_TYPE_MASK = 983040;

    private int lineStyle;

    private int capStyle;

    private int joinStyle;

    private float penWidth;

    private Paint penPaint;

    /**
     * reserved is not kept. An inside-frame line style overrides cap and join with flat and miter.
     */
    public PenState(int reserved, int lineStyle, int capStyle, int joinStyle, float penWidth, Paint penPaint)
    {
      super();

      this.lineStyle = lineStyle;
      this.capStyle = capStyle;
      this.joinStyle = joinStyle;
      this.penWidth = penWidth;
      this.penPaint = penPaint;

      if (this.lineStyle == 6)
      {
        this.capStyle = 512;
        this.joinStyle = 8192;
      }
    }

    /**
     * Maps cap codes to BasicStroke: square to CAP_SQUARE, flat to CAP_BUTT, and round or unknown
     * codes to CAP_ROUND.
     */
    private int toCap(int cap)
    {
      switch (cap)
      {
      case 256:
        return 2;

      case 512:
        return 0;
      }

      return 1;
    }

    /**
     * Bevel maps to JOIN_BEVEL, miter to JOIN_MITER, and round or unknown codes to JOIN_ROUND.
     */
    private int toJoin(int join)
    {
      switch (join)
      {
      case 4096:
        return 2;

      case 8192:
        return 0;
      }

      return 1;
    }

    public boolean isNullPen()
    {
      return this.lineStyle == 5;
    }

    public boolean isInsideFrame()
    {
      return this.lineStyle == 6;
    }

    // A zero width means one device pixel
    public float getPenWidth()
    {
      if (this.lineStyle == 5)
      {
        return 0.0F;
      }
      if (this.penWidth == 0.0F)
      {
        return (float)DeviceContext.this.makePointShape(new Point(0, 0)).getBounds2D().getWidth();
      }
      return this.penWidth;
    }

    public Paint getPenPaint()
    {
      return this.penPaint;
    }

    /**
     * Built on each call, so a zero-width pen follows the current transform through getPenWidth.
     */
    public Stroke createStroke(float miterLimit)
    {
      return new BasicStroke(getPenWidth(), toCap(this.capStyle), toJoin(this.joinStyle), miterLimit, getDash(), 0.0F);
    }

    /**
     * Fixed square caps, miter joins and limit 10, with the pen's own width and dash.
     */
    public Stroke createDefaultStroke()
    {
      return new BasicStroke(getPenWidth(), 2, 0, 10.0F, getDash(), 0.0F);
    }

    /**
     * The dash pattern of the dashed and dotted line styles, in multiples of the pen width; null
     * (a solid line) for the others.
     */
    private float[] getDash()
    {
      float[] dash;
      switch (this.lineStyle)
      {
      case LINE_DASH:
        dash = new float[] { 18, 6 };
        break;
      case LINE_DOT:
        dash = new float[] { 3, 3 };
        break;
      case LINE_DASH_DOT:
        dash = new float[] { 9, 6, 3, 6 };
        break;
      case LINE_DASH_DOT_DOT:
        dash = new float[] { 9, 3, 3, 3, 3, 3 };
        break;
      default:
        return null;
      }
      // Example: a dashed pen of width 2 gets a pattern of 36 on and 12 off.
      for (int i = 0; i < dash.length; i++)
      {
        dash[i] *= getPenWidth();
      }
      return dash;
    }

    /**
     * Example: width 5 gives half = 3, so (10,10,100,100) becomes (13,13,95,95); pens that are not
     * inside-frame get the rectangle back unchanged.
     */
    public Rectangle insetRect(Rectangle rectangle)
    {
      if (!isInsideFrame())
      {
        return rectangle;
      }

      int width = (int)getPenWidth();
      int half = width - width / 2;
      return new Rectangle(rectangle.x + half, rectangle.y + half, rectangle.width - width, rectangle.height - width);
    }
  }

  /**
   * Common base type; setStateFromSlot dispatches on the subclass.
   */
  class DrawState
  {}

  /**
   * One level of saved drawing state; the copy constructor chains a child to its parent, and
   * getAncestor walks back.
   */
  class GraphicsState
  {
    public DeviceContext.PenState pen;

    public DeviceContext.BrushState brush;

    public DeviceContext.FontState font;

    public DeviceContext.NullState nullState;

    public DeviceContext.ClipState clipState;

    public DeviceContext.EmptyState emptyState;

    public Point currentPoint;

    public Point windowOrigin;

    public Paint foregroundColor;

    public int textAlign;

    public int flags;

    public int textCharExtra;

    public int textBreakExtra;

    public int textBreakCount;

    public Paint backgroundColor;

    public int mapMode;

    public int ropCode;

    public int fillRule;

    /**
     * Holds the value set through setStretchMode.
     */
    public int strokeJoin;

    public int brushOriginX;

    public int brushOriginY;

    public float miterLimit;

    public int arcDirection;

    /**
     * Current clip in page space, with null meaning unclipped; applyClipToGraphics applies it
     * within originalClip.
     */
    public Shape clipRegion;

    /**
     * Clip committed by commitClip, in page space; the current region is applied on top of it.
     */
    public Shape savedClip;

    public int units;

    /**
     * Logical point that lands on penLocation in page space.
     */
    public java.awt.geom.Point2D.Double origin;

    public Extent viewExtent;

    /**
     * Page-space offset added after the extent scaling.
     */
    public java.awt.geom.Point2D.Double penLocation;

    public Extent deviceExtent;

    public AffineTransform userTransform;

    private DeviceContext.GraphicsState parent;

    /**
     * 1 for the root and parent + 1 for each pushed copy; getAncestor matches positive levels
     * against it.
     */
    private int depth = 1;

    /**
     * Defaults are a black pen, hollow brush, ropCode 13 (copy pen), even-odd fill, map mode 2,
     * and units 8 with no extents, so logical and page units start equal.
     */
    public GraphicsState()
    {
      this.pen = DeviceContext.this.blackPen;
      this.brush = DeviceContext.this.hollowBrush;
      this.font = DeviceContext.this.sansSerifBoldFont;
      this.nullState = DeviceContext.this.nullState;
      this.clipState = DeviceContext.this.nullClipState;
      this.emptyState = null;

      this.currentPoint = new Point(0, 0);
      this.windowOrigin = new Point(0, 0);

      this.foregroundColor = Color.black;
      this.textAlign = 0;
      this.flags = 0;
      this.backgroundColor = Color.white;
      this.mapMode = 2;
      this.ropCode = 13;
      this.fillRule = 1;
      this.strokeJoin = 3;
      this.brushOriginX = 0;
      this.brushOriginY = 0;
      this.miterLimit = 10.0F;
      this.arcDirection = 1;
      this.clipRegion = null;
      this.savedClip = null;
      this.units = 8;
      this.origin = new java.awt.geom.Point2D.Double(0.0D, 0.0D);
      this.viewExtent = null;
      this.penLocation = new java.awt.geom.Point2D.Double(0.0D, 0.0D);
      this.deviceExtent = null;
      this.userTransform = new AffineTransform();
    }

    /**
     * The child copies the current point and shares the parent's other mutable objects, so changes
     * to shared objects in place show through to the parent, while fields assigned new objects do not.
     */
    public GraphicsState(DeviceContext.GraphicsState parentState)
    {
      this.parent = parentState;
      this.depth = (this.parent.depth + 1);
      this.pen = this.parent.pen;
      this.brush = this.parent.brush;
      this.font = this.parent.font;
      this.nullState = this.parent.nullState;
      this.clipState = this.parent.clipState;
      this.emptyState = this.parent.emptyState;

      this.currentPoint = new Point(this.parent.currentPoint);
      this.windowOrigin = this.parent.windowOrigin;

      this.foregroundColor = this.parent.foregroundColor;
      this.textAlign = this.parent.textAlign;
      this.flags = this.parent.flags;
      this.textCharExtra = this.parent.textCharExtra;
      this.textBreakExtra = this.parent.textBreakExtra;
      this.textBreakCount = this.parent.textBreakCount;
      this.backgroundColor = this.parent.backgroundColor;
      this.mapMode = this.parent.mapMode;
      this.ropCode = this.parent.ropCode;
      this.fillRule = this.parent.fillRule;
      this.strokeJoin = this.parent.strokeJoin;
      this.brushOriginX = this.parent.brushOriginX;
      this.brushOriginY = this.parent.brushOriginY;
      this.miterLimit = this.parent.miterLimit;
      this.arcDirection = this.parent.arcDirection;
      this.clipRegion = this.parent.clipRegion;
      this.savedClip = this.parent.savedClip;
      this.units = this.parent.units;
      this.origin = this.parent.origin;
      this.viewExtent = this.parent.viewExtent;
      this.penLocation = this.parent.penLocation;
      this.deviceExtent = this.parent.deviceExtent;
      this.userTransform = this.parent.userTransform;
    }

    // Level 0 or this state's depth means this state; negative levels count back from the top
    public DeviceContext.GraphicsState getAncestor(int level)
    {
      // Example from depth 3: -1 gives the parent and -2 the root, 1 gives the root, and 4 or -5
      // run past the root and give null.
      if ((level == 0) || (level == this.depth))
      {
        return this;
      }
      if (this.parent == null)
      {
        return null;
      }
      if (level < 0)
      {
        level++;
      }
      return this.parent.getAncestor(level);
    }

    /**
     * Pen paint adjusted by the current raster op.
     */
    public void applyPen()
    {
      applyPaint(this.pen.getPenPaint());
    }

    public void applyBrush()
    {
      applyPaint(this.brush.getPaint());
    }

    /**
     * Plain paint mode with foregroundColor; drawText paints glyphs, underline and strike-out with
     * it.
     */
    public void applyBackgroundPaint()
    {
      DeviceContext.this.graphics.setPaintMode();
      DeviceContext.this.graphics.setPaint(this.foregroundColor);
    }

    /**
     * Plain paint mode with backgroundColor; drawText fills its opaque box with it.
     */
    public void applyTextPaint()
    {
      DeviceContext.this.graphics.setPaintMode();
      DeviceContext.this.graphics.setPaint(this.backgroundColor);
    }

    void applyPaint(Paint paint)
    {
      setPaintRop(paint, this.ropCode);
    }

    // Approximates the binary raster operation by adjusting the paint, with gray standing in for the destination
    void setPaintRop(Paint paint, int rop)
    {
      // Starts from plain paint mode with the given paint, which the cases then replace. Non-Color
      // paints stay as given, except for the black, inverted-gray and white cases.
      DeviceContext.this.graphics.setPaintMode();
      DeviceContext.this.graphics.setPaint(paint);

      Color color = null;
      if ((paint instanceof Color))
      {
        color = (Color)paint;
      }
      switch (rop)
      {
      case 1:
        DeviceContext.this.graphics.setPaint(Color.black);
        break;
      case 2:
        if (color != null)
        {
          // Example for case 2 with red: 0xFF0000 | 0x808080 = 0xFF8080, which is inverted and
          // masked to 0x007F7F.
          DeviceContext.this.graphics.setPaint(new Color(~(color.getRGB() | DeviceContext.GRAY_RGB) & DeviceContext.RGB_MASK));
        }
        break;
      case 3:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color(~color.getRGB() & DeviceContext.GRAY_RGB & DeviceContext.RGB_MASK));
        }
        break;
      case 4:
        if (color != null)
        {
          // Example: red becomes 0x00FFFF.
          DeviceContext.this.graphics.setPaint(new Color(~color.getRGB() & DeviceContext.RGB_MASK));
        }
        break;
      case 5:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color(color.getRGB() & ~DeviceContext.GRAY_RGB & DeviceContext.RGB_MASK));
        }
        break;
      case 6:
        DeviceContext.this.graphics.setPaint(new Color(~DeviceContext.GRAY_RGB & DeviceContext.RGB_MASK));
        break;
      case 7:
        if (color != null)
        {
          // XOR mode with black as the drawing colour combines what lies beneath with color; case
          // 10 uses white instead, for the inverted result.
          DeviceContext.this.graphics.setColor(Color.black);
          DeviceContext.this.graphics.setXORMode(color);
        }
        break;
      case DeviceContext.ROP2_NOT_MASK_PEN:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color(~(color.getRGB() & DeviceContext.GRAY_RGB) & DeviceContext.RGB_MASK));
        }
        break;
      // Code 9 has no named constant but is handled as pen AND gray.
      case 9:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color(color.getRGB() & DeviceContext.GRAY_RGB & DeviceContext.RGB_MASK));
        }
        break;
      case 10:
        if (color != null)
        {
          DeviceContext.this.graphics.setColor(Color.white);
          DeviceContext.this.graphics.setXORMode(color);
        }
        break;
      case 12:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color((~color.getRGB() | DeviceContext.GRAY_RGB) & DeviceContext.RGB_MASK));
        }
        break;
      case 14:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color((color.getRGB() | ~DeviceContext.GRAY_RGB) & DeviceContext.RGB_MASK));
        }
        break;
      case 15:
        if (color != null)
        {
          DeviceContext.this.graphics.setPaint(new Color((color.getRGB() | DeviceContext.GRAY_RGB) & DeviceContext.RGB_MASK));
        }
        break;
      case 16:
        DeviceContext.this.graphics.setPaint(Color.white);
        break;
      // ROP2_NOP, ROP2_COPY_PEN and unknown codes keep the paint as given.
      default:
        break;
      }
    }
  }
}
