/*
 * Adds one text element of a chart to the chart's render list. render reads the text, bounds and
 * font settings stored on the ChartCanvas for the primary id, and turns them into a
 * LabelFormatter, a FillStyle and finally a LabelElement. When a secondary id is given and is
 * visible on the chart, a frame sized to the measured text is added to the list before the label,
 * as a BoundedDrawObject. detach drops the canvas reference, so render cannot run after it.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public class ElementRenderer implements Serializable
{

  private ChartCanvas chart;
  private PropertyId primarySeries;
  private PropertyId secondarySeries;
  private String label;
  private Rectangle bounds;

  /**
   * With no secondary id, render never adds a frame.
   */
  public ElementRenderer( ChartCanvas chartCanvas, PropertyId primarySeries )
  {
    this( chartCanvas, primarySeries, null );
  }

  public ElementRenderer( ChartCanvas chartCanvas,
                          PropertyId primarySeries,
                          PropertyId secondarySeries )
  {
    this.chart = chartCanvas;
    this.primarySeries = primarySeries;
    this.secondarySeries = secondarySeries;
    this.label = null;
    this.bounds = null;
  }

  public void render()
  {
    // label and bounds are refreshed on every call, so repeated renders pick up new text or bounds
    // from the canvas.
    label = chart.getText(primarySeries);
    bounds = chart.getBounds( primarySeries );

    boolean fontSizeAbsolute = chart.isFontSizeAbsolute(primarySeries);
    LabelFormatter labelFormatter = new LabelFormatter( chart.getFontCache(), 
      chart.getFontName(primarySeries), 
      chart.getFontStyle(primarySeries),
      fontSizeAbsolute,
      chart.getFontSize(primarySeries),
      chart.getFontSizeVC(primarySeries),
      chart.getTextRotation(primarySeries),
      chart.getTextJustHoriz(primarySeries),
      chart.getTextJustVert(primarySeries), 
      chart.isAutoFit(primarySeries), 
      false, 
      chart.getTextWrap(primarySeries));

    FillStyle fillStyle = new FillStyle( chart, primarySeries );
    if( secondarySeries != null )
    {
      if( chart.isVisible( secondarySeries ) )
      {
        FillStyle frameFillStyle = new FillStyle( chart, secondarySeries);

        Graphics graphics = chart.getRenderGraphics();
        CoordinateMapper coordinateMapper = chart.getCoordinateMapper();
        // The text is measured in device coordinates, and the resulting rectangle is mapped back
        // to model coordinates, the same space as bounds.
        Rectangle rectangle = coordinateMapper.toDeviceRect( bounds );
        Dimension dimension = new Dimension( 0, 0 );
        Rectangle rect1 = labelFormatter.measureBounds( graphics, label, rectangle,
          dimension, coordinateMapper);
        Rectangle rect2 = coordinateMapper.toModelRect( rect1 );

        new BoundedDrawObject(chart.getRenderList(), 
          secondarySeries, rect2.x, rect2.y, rect2.width, rect2.height, 
          frameFillStyle, null, false, true, true);
      }
    }

    // The layout extent is computed from the size of bounds converted to device units.
    int labelLayout = labelFormatter.getExtent( 
      chart.getCoordinateMapper().toDeviceDimension(bounds.getSize()));

    new LabelElement( chart.getRenderList(), primarySeries, label,  bounds, 
      labelLayout, labelFormatter, fillStyle, true );

  }


  public void detach()
  {
    chart = null;
  }
}
