/*
 * Holds one chart label: a private copy of its box, its text, a copied formatter and an alignment
 * value, registered through the ChartElement superclass. The shorter constructors pass fixed flags
 * on to the full ones. The full ones differ in two ways: whether outer bounds are given, and
 * whether the alignment is passed in or derived from the formatter. drawElement draws an XOR
 * outline of the box and drawContent hands the text to the shared renderer. Hit tests and the
 * outline use the box as stored.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A rectangular text label; its box is labelBounds, in the coordinate space that CoordinateMapper
 * maps to the device.
 */
public class LabelElement extends ChartElement
{
  private Rectangle labelBounds;
  private LabelFormatter style;
  private String text;
  /**
   * Starts at -1, but every constructor overwrites it, either with the passed value or with
   * formatter.getExtent of the box size.
   */
  private int alignment = -1;

  private Dimension size = new Dimension(100, 100);

  /**
   * Delegates with inverted false and selected true, like the next constructor does with its flag
   * as inverted.
   */
  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, LabelFormatter formatter, ShapeRenderer shapeRenderer)
  {
    this(renderList, propertyId, text, bounds, formatter, shapeRenderer, false, true);
  }

  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, LabelFormatter formatter, ShapeRenderer shapeRenderer, boolean flag)
  {
    this(renderList, propertyId, text, bounds, formatter, shapeRenderer, flag, true);
  }

  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, int alignment, LabelFormatter formatter, ShapeRenderer shapeRenderer, boolean flag) {
    this(renderList, propertyId, text, bounds, formatter, shapeRenderer, flag, true, alignment);
  }

  /**
   * Passes flag, true, true to the superclass together with outerBounds; the other full
   * constructors pass null in that place.
   */
  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, LabelFormatter formatter, ShapeRenderer shapeRenderer, boolean flag, Rectangle outerBounds)
  {
    super(renderList, propertyId, shapeRenderer, outerBounds, flag, true, true);

    // Copied so that later changes to the caller's rectangle do not move this label; setBounds, by
    // contrast, keeps the very rectangle it is given.
    this.labelBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

    this.style = new LabelFormatter(formatter);
    this.text = text;
    // The alignment comes from the formatter as passed, not from the copy, applied to the box
    // size.
    this.alignment = formatter.getExtent(bounds.getSize());
  }

  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, LabelFormatter formatter, ShapeRenderer shapeRenderer, boolean inverted, boolean selected)
  {
    super(renderList, propertyId, shapeRenderer, null, inverted, selected, true);

    this.labelBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

    this.style = new LabelFormatter(formatter);
    this.text = text;
    this.alignment = formatter.getExtent(bounds.getSize());
  }

  public LabelElement(RenderList renderList, PropertyId propertyId, String text, Rectangle bounds, LabelFormatter formatter, ShapeRenderer shapeRenderer, boolean inverted, boolean selected, int alignment) {
    super(renderList, propertyId, shapeRenderer, null, inverted, selected, true);

    this.labelBounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);

    this.style = new LabelFormatter(formatter);
    this.text = text;
    this.alignment = alignment;
  }

  /**
   * Two labels are equal when their inherited key fields are equal; text, box and style are not
   * compared.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof LabelElement)) {
      return false;
    }

    LabelElement otherElement = (LabelElement)other;

    if (this.key.equals(otherElement.key))
      return true;
    else {
      return false;
    }
  }

  /**
   * Returns the stored rectangle itself, so a caller that changes it changes this label's box.
   */
  public Rectangle computeBounds()
  {
    return this.labelBounds;
  }

  public String getText() {
    return this.text;
  }

  public void drawElement(Graphics graphics, CoordinateMapper mapper)
  {
    // XOR mode lets the same outline be erased by drawing it again; setPaintMode at the end
    // restores normal drawing so later painting through this Graphics is not XORed.
    graphics.setXORMode(Color.yellow);
    Rectangle deviceBounds = mapper.toModelRect(this.labelBounds);

    // Only unrotated labels get an outline; for a rotated style nothing is drawn here.
    if (this.style.getRotation() == 0) {
      graphics.drawRect(deviceBounds.x, deviceBounds.y, deviceBounds.width, deviceBounds.height);
    }

    graphics.setPaintMode();
  }

  public boolean hitTest(int x, int y, CoordinateMapper mapper)
  {
    // Unselected labels never hit. The point is tested against labelBounds without going through
    // mapper, so x and y must already be in the same space as labelBounds.
    return (this.selected) && (this.labelBounds.contains(x, y));
  }

  public boolean hitTestPoint(Point point, CoordinateMapper mapper)
  {
    return hitTest(point.x, point.y, mapper);
  }

  public void drawContent(Graphics graphics, CoordinateMapper mapper)
  {
    // Empty text skips both the mapping and the renderer call.
    if (this.text.length() > 0) {
      Rectangle deviceBounds = mapper.toModelRect(this.labelBounds);

      this.renderer.drawText(graphics, this.text, deviceBounds, this.style, mapper, this.alignment);
    }
  }

  public void setBounds(Rectangle bounds)
  {
    this.labelBounds = bounds;
  }

  /**
   * The outline comes straight from labelBounds as stored.
   */
  public Polygon getOutline(CoordinateMapper mapper)
  {
    return toPolygon(this.labelBounds);
  }

  // Bounding box of a width x height rectangle rotated by the given angle in radians.
  public static Dimension rotatedSize(double angle, int width, int height)
  {
    double sinAbs = Math.abs(Math.sin(angle));
    double cosAbs = Math.abs(Math.cos(angle));
    // The casts truncate toward zero: at angle PI/4 a 100 by 50 box gives about 0.7071 times 150,
    // 106.07, so 106 by 106; at angle 0 it stays 100 by 50.
    return new Dimension((int)(cosAbs * width + sinAbs * height), (int)(sinAbs * width + cosAbs * height));
  }
}
