package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.EllipseShape;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * DataMarker maintains basic info about the specified marker.
 */
public class DataMarker
    implements Serializable {

  protected ChartCanvas chart;
  ArrowLine arrow;
  protected int kind;
  protected PropertyId dataRef = null;
  protected PropertyId markerRef;
  protected int index;
  protected int boundary;
  protected Rectangle bounds;
  protected int lineWidth = 1;
  int segments;
  int renderKey;
  protected Point startPoint;
  protected Point endPoint;
  protected String label;
  protected Point offsetPoint;
  protected boolean offsetApplied;
  protected double value;
  private Rectangle sizeRect = new Rectangle();
  private Point center = new Point(0, 0);
  private double screenPos;

  ChartBase chartBase = null;

  /**
   * Data marker constructor.
   * @param chartcanvas ChartCanvas the main chart
   * @param dataRef PropertyId the data reference (X, Y or Y2 axis)
   * @param index int marker number (0-n, where n = number of markers)
   * @param value double the marker value.
   */
  public DataMarker(ChartCanvas chartcanvas, PropertyId dataRef, int index,
             double value) {

    this.chart = chartcanvas;

    // dataRef must not be null. Its kind must be 2003, 2004 or 2005, otherwise scaleRef stays null
    // and line 222 throws NullPointerException.
    kind = dataRef.getKind();
    /* Create master layout property from data type and index */

    PropertyId scaleRef = null;
    switch (kind) {
      case 2003:
        scaleRef = chart.getXAxisRef();
        break;
      case 2004:
        scaleRef = chart.getYAxisRef();
        break;
      case 2005:
        scaleRef = chart.getY2AxisRef();
        break;
    }

    this.markerRef = new PropertyId(358, index,
                                    scaleRef.getKind());
    this.index = index; // Marker number (i.e. 0-n).

    this.dataRef = dataRef;
    this.value = value;
    chart.setSelectable(chart.getMarkerProperty(dataRef, index), false);
    chart.setColor(chart.getDataProperty(dataRef, index),
                           new Color(0, 0, 0));

    switch (kind) {
      case 2003:
        renderKey = 5000;
        break;
      case 2004:
        renderKey = 3000;
        break;
      case 2005:
        renderKey = 4000;
        break;
      default:
        renderKey = kind;
        break;
    }

    // (int) truncates toward zero. Example: kind 2004, index 2, value 7.9 gives 3000 + 2 + 7 + 1 =
    // 3010.
    boundary = renderKey + index + (int)value + 1;
  }

  /**
   * Called by the ChartCanvas when this Datamarker must lay out
   * it's graphics objects.
   */
  public void layout() {

    // chartBase is first assigned here, so isInteractive returns false until layout has run.
    GraphType type = chart.getGraphType();
    chartBase = chart.getChart();

    /* Markers are only laid out for these graph types. */
    if (!type.isBarOrPareto() &&
        !type.isPolar() &&
        !type.isRadar() &&
        !type.isScatter()) {
      return;
    }

    /* Check for visibility... */
    if (!isSelectedIn(dataRef, kind, chartBase)) {
      return;
    }

    FillStyle style = new FillStyle(chart, markerRef);
    lineWidth = chart.getLineWidth(chart.getDataProperty(dataRef, index));
    /* If lineWidth == 0, chart may not be selectable. Force width to 1... */
    int lwTemp = lineWidth;
    if (lwTemp == 0) {
      lwTemp = 1;
    }
    segments = chart.getCoordinateMapper().roundXLength(lwTemp);
    style.setFillColor(chart.getFillColor(chart.getDataProperty(dataRef, index)));
    style.setLineColor(chart.getFillColor(chart.getDataProperty(dataRef, index)));

    /* Take the slide zoom into account... */
    offsetApplied = chart.getSelectionCount() > 0;
    offsetPoint = chart.getAnchorOffset();

    bounds = chart.getPlotBounds(true); /* Use slide zoom... */
    label = chart.getText(chart.getDataProperty(dataRef, index));

    bounds = chart.toScreenRect(chart.getLayoutRect());

    /* Figure out how big and where it should be drawn.. */
    JChart_2D_Standard base = (JChart_2D_Standard)chartBase;

    /* Figure out which screen marker goes where...*/
    NumericAxis axis = null;
    // The value's pixel sits on the axis's own direction. When the axis reports horizontal, the
    // pixel is used as a y coordinate and the line spans the layout width. Otherwise it is used as
    // an x coordinate and the line spans the layout height.
    if (kind == 2004) {
      axis = base.getY1Axis();
      if (axis != null) {
        if (axis.isHorizontal()) {
          int yPos = (int)axis.toPixel(value);
          startPoint = new Point(bounds.x, yPos);
          endPoint = new Point(bounds.x + bounds.width, yPos);
          screenPos = axis.valueToScreen(value);
        }
        else {
          int xPos = (int)axis.toPixel(value);
          startPoint = new Point(xPos, bounds.y);
          endPoint = new Point(xPos, bounds.y + bounds.height);
          screenPos = axis.valueToScreen(value);
        }
      }
    }
    else if (kind == 2003) {
      axis = base.getX1Axis();
      if (axis != null) {
        if (axis.isHorizontal()) {
          int yPos = (int)axis.toPixel(value);
          startPoint = new Point(bounds.x, yPos);
          endPoint = new Point(bounds.x + bounds.width, yPos);
          screenPos = axis.valueToScreen(value);
        }
        else {
          int xPos = (int)axis.toPixel(value);
          startPoint = new Point(xPos, bounds.y);
          endPoint = new Point(xPos, bounds.y + bounds.height);
          screenPos = axis.valueToScreen(value);
        }
      }
    }
    else if (kind == 2005) {
      axis = base.getY2Axis();
      if (axis != null) {
        if (axis.isHorizontal()) {
          int yPos = (int)axis.toPixel(value);
          startPoint = new Point(bounds.x, yPos);
          endPoint = new Point(bounds.x + bounds.width, yPos);
          screenPos = axis.valueToScreen(value);
        }
        else {
          int xPos = (int)axis.toPixel(value);
          startPoint = new Point(xPos, bounds.y);
          endPoint = new Point(xPos, bounds.y + bounds.height);
          screenPos = axis.valueToScreen(value);
        }
      }
    }

    /* Draw the marker only if its visible... */
    if (axis != null) {
      // Values outside [offsetValue, scale] are not drawn. With scale 100 and offset 0, a value of
      // 120 returns here.
      double scale = axis.getScale();
      double offsetValue = axis.getOffsetValue();
      if (value > scale || value < offsetValue) {
        return;
      }
    }

    /* If no start/end points, don't draw... */

    if (startPoint != null) {
      if (chart.isVisible(chart.getDataProperty(dataRef, index))) {
        // Polar and radar markers are centred on the layout rectangle. Kind 2004 becomes an
        // ellipse scaled by screenPos; kind 2003 becomes an arrow from the centre.
        if (type.isPolar() || type.isRadar()) {
          sizeRect.width = bounds.width;
          sizeRect.height = bounds.height;
          center.x = bounds.x + bounds.width / 2;
          center.y = bounds.y + bounds.height / 2;
          PropertyId markerId = new PropertyId(358);
          if (kind == 2004) {
            /* Draw ellipse from sizeRect */
            Rectangle newBounds = new Rectangle(boundsAt(screenPos));
            EllipseShape ellipse = new EllipseShape(chart.getRenderList(),
                markerId,
                newBounds.x,
                newBounds.y,
                newBounds.width,
                newBounds.height,
                style, null,
                false,
                true,
                true,
                lineWidth, segments);
            ellipse.setValue(value);
            ellipse.refresh();
          }
          else if (kind == 2003) {

            NumericAxis x1Axis = base.getX1Axis();
            Rectangle radarBounds = chart.getPlotBounds(false);
            Point angleStart = new Point(0, 0);
            // The X1 axis must be a RadialAxis here. angleStart is passed to computeEndpoint and
            // then used as the arrow's far end.
            double angle = x1Axis.toPixel(value);
            Dimension mainSize = new Dimension(radarBounds.width, radarBounds.height);
            RadialAxis radialAxis = (RadialAxis) x1Axis;

            /* Compute the end point of this arrow line... */
            radialAxis.computeEndpoint(angleStart, angle, 1.0, mainSize, center, chart.getCoordinateMapper());
            arrow = new ArrowLine(chart.getRenderList(),
                                  markerRef,
                                  center.x,
                                  center.y, angleStart.x, angleStart.y,
                                  style,
                                  null,
                                  lineWidth);
            arrow.setValue(value);
            arrow.refresh();
          }
        }
        else {
          // Without a selection the line is drawn at raw axis coordinates; with one it is shifted
          // by the anchor offset.
          if (offsetApplied == false) {
            arrow = new ArrowLine(chart.getRenderList(),
                                  markerRef,
                                  startPoint.x,
                                  startPoint.y,
                                  endPoint.x,
                                  endPoint.y,
                                  style,
                                  null,
                                  false, true, lineWidth);
            arrow.setValue(value);
            arrow.refresh();
          }
          else { /* Apply offset (that is, take zoom into account... */
            arrow = new ArrowLine(chart.getRenderList(),
                                  markerRef,
                                  startPoint.x - offsetPoint.x,
                                  startPoint.y - offsetPoint.y,
                                  endPoint.x - offsetPoint.x,
                                  endPoint.y - offsetPoint.y, style, null,
                                  false, true, lineWidth);
            arrow.setValue(value);
            arrow.refresh();
          }
        }
      }
    }
  }

  /**
   * Returns data reference for this marker.
   * @return PropertyId
   */
  public PropertyId getDataRef() {
    return dataRef;
  }

  /**
   * Gets the current value assigned to the marker.
   * @return double the value.
   */
  public double getValue() {
    return value;
  }

  /**
   * Sets the label assigned to the marker.
   * @param label String
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Gets the label assigned to the marker.
   * @return String label.
   */
  public String getLabel() {
    return label;
  }

  public int getPosition() {
    // Example: kind 2004 with index 2 gives 4008.
    return this.dataRef.getKind() * index;
  }

  /**
   * Returns the axis (property kind) associated with this marker.
   * @return int the kind of the data reference.
   */
  public int getMarkerType() {
    return kind;
  }

  public int getIndex() {
    return index;
  }

  /**
   * Returns the base value used to sort markers for rendering.
   * @return int
   */
  public int getRenderId() {
    return renderKey;
  }

  public int getStartX() {
    // Throws NullPointerException until layout has set startPoint.
    return startPoint.x;
  }

  public int getBoundary() {
    return boundary;
  }

  /**
   * The offset uses width / 2 in integer arithmetic, but the size uses 2 * width / 2, which keeps
   * odd widths whole. With center (150,100), size 200x100 and zoom 0.5, the result is
   * (100,75,100,50).
   */
  public Rectangle boundsAt(double zoom) {
    return new Rectangle( (int) (this.center.x -
                                 (sizeRect.width / 2) * zoom),
                         (int) (this.center.y -
                                (sizeRect.height / 2) * zoom),
                         (int) (2 * sizeRect.width / 2 * zoom),
                         (int) (2 * sizeRect.height / 2 * zoom));
  }

  /**
   * Each axis kind maps to one render style flag: 2004 to isShowAxis, 2003 to isShowTitle, 2005 to
   * isShowGrid. The result is false for a null base, a null style or any other kind. A non-null
   * base must be a JChart_2D_Standard.
   */
  private boolean isSelectedIn(PropertyId ref, int kind,
                               ChartBase base) {

    boolean bRC = false;

    if (base != null) {

      JChart_2D_Standard cbase = (JChart_2D_Standard) base;
      RenderStyle style = chart.getGraphType().getRenderStyle();

      if (style != null) {
        if (kind == 2004) {
          if (style.isShowAxis()) {
            bRC = true;
          }
        }
        else if (kind == 2003) {
          if (style.isShowTitle()) {
            bRC = true;
          }
        }
        else if (kind == 2005) {
          if (style.isShowGrid()) {
            bRC = true;
          }
        }
      }
    }

    return bRC;
  }

  /**
   * Graph independent query indicating whether or not the marker is drawn.
   * @return <code>boolean</code> true if the item is currently visible.
   */
  public boolean isInteractive() {

    GraphType type = chart.getGraphType();
    boolean b = false;
    // This mirrors the layout test: only graph types that get a drawn marker can report true
    // here.
    if (!type.isBarOrPareto() &&
        !type.isPolar() &&
        !type.isRadar() &&
        !type.isScatter()) {
      b = false;
    }
    else {
      b = isSelectedIn(dataRef, kind, chartBase);
    }

    return b;
  }

  /**
   * Is the marker currently selected?
   * @return <code>boolean</code> true if selected.
   */
  public boolean isSelected() {
    return isSelectedIn(dataRef, kind, chart.getChart());
  }
}
