package com.dranetor.threedg.chart;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * An object which describes a marker shape.
 */
public class MarkerShape implements Serializable {

  /**
   * RECT and OVAL use bounds only; the polygon types use polygon only.
   */
  static final int NULL_TYPE =   0;
  static final int RECT_TYPE =   1;  // Need bounds
  static final int OVAL_TYPE =   2;  // Need bounds
  static final int POLYGON_TYPE =   3;  // Need polygon, ignore bounds
  static final int POLYGON_ALT_TYPE =   4;  // Need polygon, ignore bounds

  /**
   * Predefined shapes are centred on the origin and span -SIZE to SIZE, so isValid caps each side
   * at 2 * SIZE = 1800.
   */
  public static final int SIZE = 900;
  private static final int HALF_SIZE = SIZE / 2;
  private static final int THIRD_SIZE = SIZE / 3;
  private static final int QUARTER_SIZE = SIZE / 4;

  public static final Rectangle FULL_SQUARE =
      new Rectangle(-SIZE, -SIZE, 2 * SIZE, 2 * SIZE);
  public static final Rectangle LOWER_HALF_RECT =
      new Rectangle(-SIZE, -HALF_SIZE, 2 * SIZE, HALF_SIZE);

  /**
   * This spans the full 1800 width and the full 1800 height.
   */
  private static final int SQUARE_X[] = {
      -SIZE, SIZE, SIZE, -SIZE};
  private static final int SQUARE_Y[] = {
      -SIZE, -SIZE, SIZE, SIZE};
  public static final Polygon SQUARE_POLYGON =
      new Polygon(SQUARE_X, SQUARE_Y, SQUARE_X.length);

  /**
   * The angle is pi / 4, so DIAG_X = DIAG_Y = (int)(900 * 0.7071) = 636, putting the diagonal
   * vertices on the radius-900 circle.
   */
  private static final int DIAG_X =
      (int)(SIZE * java.lang.Math.cos(0.78539816339744827900));
  private static final int DIAG_Y =
      (int)(SIZE * java.lang.Math.sin(0.78539816339744827900));
  private static final int OCTAGON_X[] = {
      SIZE, DIAG_X, 0, -DIAG_X, -SIZE, -DIAG_X, 0, DIAG_X};
  private static final int OCTAGON_Y[] = {
      0, DIAG_Y, SIZE, DIAG_Y, 0, -DIAG_Y, -SIZE, -DIAG_Y};
  public static final Polygon OCTAGON =
      new Polygon(OCTAGON_X, OCTAGON_Y, OCTAGON_X.length);

  private static final int DIAMOND_X[] = {
      SIZE, 0, -SIZE, 0};
  private static final int DIAMOND_Y[] = {
      0, SIZE, 0, -SIZE};
  public static final Polygon DIAMOND =
      new Polygon(DIAMOND_X, DIAMOND_Y, DIAMOND_X.length);

  /**
   * The arms are 2 * THIRD_SIZE = 600 wide and reach out to SIZE on each axis.
   */
  private static final int CROSS_X[] = {
      SIZE, THIRD_SIZE, THIRD_SIZE, -THIRD_SIZE, -THIRD_SIZE, -SIZE,
      -SIZE, -THIRD_SIZE, -THIRD_SIZE, THIRD_SIZE, THIRD_SIZE, SIZE};
  private static final int CROSS_Y[] = {
      THIRD_SIZE, THIRD_SIZE, SIZE, SIZE, THIRD_SIZE, THIRD_SIZE,
      -THIRD_SIZE, -THIRD_SIZE, -SIZE, -SIZE, -THIRD_SIZE, -THIRD_SIZE};
  public static final Polygon CROSS =
      new Polygon(CROSS_X, CROSS_Y, CROSS_X.length);

  /**
   * (int)(900 * 0.8660) = 779, so the triangles are 1558 high, inside the 1800 limit.
   */
  private static final int TRIANGLE_HEIGHT =
      (int)(SIZE * java.lang.Math.sqrt(3.0) / 2.0);
  private static final int TRIANGLE_UP_X[] = {
      SIZE, 0, -SIZE};
  private static final int TRIANGLE_UP_Y[] = {
      TRIANGLE_HEIGHT, -TRIANGLE_HEIGHT, TRIANGLE_HEIGHT};
  public static final Polygon TRIANGLE_UP =
      new Polygon(TRIANGLE_UP_X, TRIANGLE_UP_Y, TRIANGLE_UP_X.length);

  private static final int TRIANGLE_DOWN_X[] = {
      SIZE, 0, -SIZE};
  private static final int TRIANGLE_DOWN_Y[] = {
      -TRIANGLE_HEIGHT, TRIANGLE_HEIGHT, -TRIANGLE_HEIGHT};
  public static final Polygon TRIANGLE_DOWN =
      new Polygon(TRIANGLE_DOWN_X, TRIANGLE_DOWN_Y, TRIANGLE_DOWN_X.length);

  /**
   * The outline returns to the origin four times, giving four blades that meet at the centre
   * within an 1800 square.
   */
  private static final int STAR_INNER = 600;
  private static final int STAR_X[] = {
      0, -STAR_INNER, STAR_INNER, 0, SIZE, SIZE, 0, STAR_INNER, -STAR_INNER, 0, -SIZE,
      -SIZE};
  private static final int STAR_Y[] = {
      0, SIZE, SIZE, 0, STAR_INNER, -STAR_INNER, 0, -SIZE, -SIZE, 0, -STAR_INNER,
      STAR_INNER};
  public static final Polygon STAR =
      new Polygon(STAR_X, STAR_Y, STAR_X.length);

  Rectangle bounds;
  Polygon polygon;
  int type;
  int size;
  Color color;
  int extra;

  /**
   * Create an unknown shape.
   */
  public MarkerShape() {
    type = NULL_TYPE;
  }

  /**
   * Create polygon shape
   */
  public MarkerShape(Polygon polygon) {
    this(null, polygon, POLYGON_TYPE);
  }

  /**
   * Create rectangle
   */
  public MarkerShape(Rectangle bounds) {
    this(bounds, null, RECT_TYPE);
  }

  /**
   * Type is not checked against which of bounds and polygon is given; isValid reports mismatches.
   */
  public MarkerShape(Rectangle bounds, Polygon polygon, int type) {
    this.bounds = bounds;
    this.polygon = polygon;
    this.type = type;
  }

  /**
   * Construct an oval or a rectangle
   * @param bounds rectangle
   * @param bOval do we want to use an oval or a rectangle
   */
  public MarkerShape(Rectangle bounds, boolean bOval) {
    this(bounds, null, RECT_TYPE);
    if(bOval) {
      type = OVAL_TYPE;
    }
  }
  /**
   * Test to see if our shape is valid. This is done by making sure that the
   * width and height are not zero and not too large.
   *
   * Returns:
   *    TRUE - shape is valid
   *    FALSE - shape is not valid (either too large, too small, or has no data)
   */
  public boolean isValid() {
    // Each side must be in 1..1800. FULL_SQUARE at 1800 passes; 1801 or 0 fails.
    switch (type) {
      case NULL_TYPE:
      {
	return true;
      }
      case RECT_TYPE:
      case OVAL_TYPE:
      { 
          if ( bounds==null || 
               bounds.width<=0 || 
               bounds.width>2*SIZE ||
               bounds.height<=0 ||
               bounds.height>2*SIZE) {
              return false;
          }
          return true;
      }
      case POLYGON_TYPE:
      case POLYGON_ALT_TYPE:
      {
          if (polygon==null) {
              return false;
          }

          Rectangle polygonBounds = polygon.getBounds();
          if ( polygonBounds==null || 
               polygonBounds.width<=0 || 
               polygonBounds.width>2*SIZE ||
               polygonBounds.height<=0 ||
               polygonBounds.height>2*SIZE) 
          {
              return false;
          }
          else {
              return true;
          }
      }
      // we don't know what this is
      default:        
        // Unknown type codes are never valid.
        return false;
    }
  }
  /**
   * Obtains a String describing this marker for use in debugging.
   */
  public String toString() {
    switch (type) {
      case NULL_TYPE:
      {
	return "Null Marker";
      }
      case RECT_TYPE:
      {
	return "Rect = " + bounds;
      }
      case OVAL_TYPE:
      {
	return "Oval whose rect = " + bounds;
      }
      case POLYGON_TYPE:
      case POLYGON_ALT_TYPE:
      {
	return "Polygon = " + polygon;
      }
      default:
      {
	return "Unknown marker type!";
      }
    }
  }

  /**
   * getType determines whether our marker is one of the following shapes:
   * 
   * MarkerShape.NULL_TYPE
   * MarkerShape.RECT_TYPE
   * MarkerShape.OVAL_TYPE
   * MarkerShape.POLYGON_TYPE
   * MarkerShape.POLYGON_ALT_TYPE
   *
   * Returns:
   *    MarkerType
   */
  public int getType() { 
      return type;
  }
  
  /**
   * Only the constructors taking size and color set them; the others leave size 0 and color null.
   */
  public MarkerShape(
      Rectangle bounds,
      int type,
      int size,
      Color c) {

    this(bounds, null, type, size, c);
  }

  public MarkerShape(
      Rectangle bounds,
      Polygon polygon,
      int type,
      int size,
      Color c) {

    this.bounds = bounds;
    this.polygon = polygon;
    this.type = type;
    this.size = size;
    color = c;
  }

  /**
   * Create polygon shape with the given type, size and color.
   * @param type int the shape type
   * @param c Color the stroke or fill color
   */

  public MarkerShape(
      Polygon polygon,
      int type,
      int size,
      Color c) {

    bounds = null;
    this.polygon = polygon;
    this.type = type;
    this.size = size;
    color = c;
  }

  public int getSize() {
    return size;
  }

  /**
   * extra is only stored and returned by this class.
   */
  public void setExtra(int extra) {
    this.extra = extra;
  }

  public int getExtra() {
    return extra;
  }

  public Color getColor() {
	return color;
  }

}
