/*
 * Base class for a chart part that is identified by a PropertyId key, draws through a
 * ShapeRenderer and registers itself with a RenderList owner when built. When the owner is ready
 * and the key is structural, the constructor rewrites the key and swaps the renderer for a
 * FillStyle made from the owner's current key. Subclasses supply geometry, drawing and hit
 * testing. paint forwards to drawContent, getBounds recomputes through computeBounds, and refresh
 * stores that result through setBounds.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartElementIds;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

public abstract class ChartElement
  implements Serializable
{
  /**
   * The value 5 is the kind that ChartElementNames maps to kTitle.
   */
  protected static final int ELEMENT_KIND = 5;
  protected PropertyId key;
  protected ShapeRenderer renderer;
  protected boolean selected;
  protected boolean highlighted;
  private boolean inverted;
  private double angle;
  private double value;
  protected String labelText;
  protected Rectangle bounds;
  private RenderList owner;
  /**
   * Starts false in every constructor and is set only by markDrawn; nothing in this class clears
   * it, and isDrawn and hasBeenDrawn both report it.
   */
  private boolean drawn;

  /**
   * Defaults highlighted to true and, through the next overload, appends the element to the owner
   * rather than inserting it first.
   */
  protected ChartElement(RenderList owner, PropertyId key, ShapeRenderer renderer, Rectangle bounds, boolean inverted, boolean selected)
  {
    this(owner, key, renderer, bounds, inverted, selected, true);
  }

  protected ChartElement(RenderList owner, PropertyId key, ShapeRenderer renderer, Rectangle bounds, boolean inverted, boolean selected, boolean highlighted)
  {
    this(owner, key, renderer, bounds, inverted, selected, highlighted, false);
  }

  /**
   * The owner must be non-null, since its fields are read here and it receives the element as the
   * last step, after every field is set.
   */
  protected ChartElement(RenderList owner, PropertyId key, ShapeRenderer renderer, Rectangle bounds, boolean inverted, boolean selected, boolean highlighted, boolean insertFirst)
  {
    this.drawn = false;

    this.key = key;
    this.renderer = renderer;
    this.bounds = bounds;
    this.inverted = inverted;
    this.selected = selected;
    this.highlighted = highlighted;
    this.owner = owner;
    this.drawn = false;

    // structural elements take their renderer from the owner's current key and a custom kind id
    if ((this.owner.ready) && (key.isStructuralKind()) && (this.owner.isCanvasReady()))
    {
      // If resolveKey returns null, the passed key and renderer are kept; otherwise the passed
      // renderer is discarded and the final key keeps the original series, group and item but
      // carries the custom id of the original kind.
      PropertyId curStructuralKey = this.owner.resolveKey(key);
      if (curStructuralKey != null)
      {
        int structuralKind = ChartElementIds.toCustomId(0);
        this.key = new PropertyId(structuralKind, key.getSeries(), key.getGroup());
        this.renderer = new FillStyle(this.owner.getCanvas(), curStructuralKey);

        int theKind = ChartElementIds.toCustomId(key.getKind());
        this.key = new PropertyId(theKind, key.getSeries(), key.getGroup());
        this.key.setItem(key.getItem());
      }
    }

    if (insertFirst)
      this.owner.insertItem(this, true);
    else
      this.owner.addItem(this);
  }

  public ShapeRenderer getRenderer()
  {
    return this.renderer;
  }

  /**
   * Returns the key's group field; isEquivalentTo compares it for container kinds in mode 2 and
   * for frame kinds, while getSeriesIndex reads the key's kind and getPointIndex its series.
   */
  public int getElementKind()
  {
    return this.key.group;
  }

  public PropertyId getKeyCopy()
  {
    return new PropertyId(this.key);
  }

  public PropertyId getKey()
  {
    return this.key;
  }

  public Rectangle getBounds()
  {
    return computeBounds();
  }

  public int getSeriesIndex()
  {
    return this.key.kind;
  }

  public int getPointIndex()
  {
    return this.key.series;
  }

  public boolean matchesKey(PropertyId key)
  {
    return this.key.equals(key);
  }

  public boolean isEnabled()
  {
    return this.selected;
  }

  public boolean isPlotted()
  {
    return this.key.isCompound();
  }

  public boolean isHighlighted()
  {
    return this.highlighted;
  }

  public boolean isInverted()
  {
    return this.inverted;
  }

  /**
   * Only e's isEnabled is checked, so a.isEquivalentTo(b) and b.isEquivalentTo(a) can differ.
   * Example: two container-kind elements with equal group and series 1 and 2 match in mode 2 but
   * not in mode 1. In mode 3 a label matches only another label with an equal renderer.
   */
  public boolean isEquivalentTo(ChartElement e, int mode)
  {
    boolean result = false;

    if (mode == 3) {
      if (getKeyCopy().isLabelKind())
      {
        if (e.getKeyCopy().isLabelKind())
          result = this.renderer.equals(e.renderer);
      }
      else {
        result = (getSeriesIndex() == e.getSeriesIndex()) && (e.isEnabled());
      }
    }
    else if (getKeyCopy().isContainerKind())
    {
      if (e.getKeyCopy().isContainerKind())
      {
        if (mode == 2) {
          result = getElementKind() == e.getElementKind();
        }
        else
          result = getPointIndex() == e.getPointIndex();
      }
    }
    else if (getKeyCopy().isFrameKind())
      result = (e.getKeyCopy().isFrameKind()) && (getElementKind() == e.getElementKind());
    else {
      result = (getSeriesIndex() == e.getSeriesIndex()) && (e.isEnabled());
    }

    return result;
  }

  public void paint(Graphics g, CoordinateMapper map)
  {
    drawContent(g, map);
  }

  public String toString()
  {
    return this.key.toString();
  }

  /**
   * Builds the corners clockwise on screen from the parameter, not the bounds field; for x 10, y
   * 20, width 30, height 40 the points are (10,20), (40,20), (40,60), (10,60).
   */
  public Polygon toPolygon(Rectangle bounds)
  {
    int[] xs = { bounds.x, bounds.x + bounds.width, bounds.x + bounds.width, bounds.x };

    int[] ys = { bounds.y, bounds.y, bounds.y + bounds.height, bounds.y + bounds.height };

    return new Polygon(xs, ys, 4);
  }

  public void setAngle(double angle)
  {
    this.angle = angle;
  }

  public void setLabelText(String text)
  {
    this.labelText = text;
  }

  /**
   * The data value the element stands for (a data marker's axis value).
   */
  public void setValue(double value)
  {
    this.value = value;
  }

  /**
   * Brings the bounds up to date after the element's geometry or value changed.
   */
  public void refresh()
  {
    setBounds(computeBounds());
  }

  public double getAngle()
  {
    return this.angle;
  }

  public String getLabelText()
  {
    return this.labelText;
  }

  public boolean isDrawn()
  {
    return this.drawn;
  }

  public void markDrawn()
  {
    this.drawn = true;
  }

  public boolean hasBeenDrawn()
  {
    return this.drawn;
  }

  public abstract Rectangle computeBounds();

  public abstract void drawElement(Graphics g, CoordinateMapper map);

  public abstract boolean hitTest(int x, int y, CoordinateMapper map);

  public abstract boolean hitTestPoint(Point point, CoordinateMapper map);

  public abstract void drawContent(Graphics g, CoordinateMapper map);

  public abstract void setBounds(Rectangle bounds);

  public abstract Polygon getOutline(CoordinateMapper map);
}
