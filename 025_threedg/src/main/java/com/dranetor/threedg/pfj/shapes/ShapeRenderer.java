/*
 * Contract for objects that hold line and fill styling and draw primitive shapes and text onto a
 * Graphics. ChartElement keeps one per element and replaces it with a FillStyle for structural
 * keys, so FillStyle is one implementation.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public abstract interface ShapeRenderer
{
  public abstract void reset();

  public abstract void setInsets(int top, int left, int bottom, int right);

  public abstract void setLineColor(Color color);

  public abstract void setFillColor(Color color);

  public abstract void setOutlined(boolean outlined);

  public abstract void setFilled(boolean filled);

  public abstract Color getLineColor();

  public abstract Color getFillColor();

  public abstract int getLineWidth();

  public abstract boolean isFilled();

  public abstract boolean isOutlined();

  public abstract void drawLine(Graphics g, Point from, Point to);

  public abstract void drawThickLine(Graphics g, Point from, Point to, int thickness);

  public abstract void drawPolygon(Graphics g, Polygon polygon);

  public abstract void drawRectangle(Graphics g, Rectangle rect);

  public abstract void drawBox(Graphics g, Rectangle rect, boolean outline, boolean fill);

  public abstract void drawBox3D(Graphics g, Rectangle rect, boolean outline, boolean fill, boolean raised);

  /**
   * Text drawing also takes a LabelFormatter and the same CoordinateMapper that elements receive
   * in paint.
   */
  public abstract void drawText(Graphics g, String text, Rectangle rect, LabelFormatter formatter, CoordinateMapper map, int flags);

  public abstract void drawRaisedBox(Graphics g, Rectangle rect, boolean outline, boolean fill, int depth);

  public abstract void drawRoundRect(Graphics g, Rectangle rect, int arcWidth, int arcHeight);
}
