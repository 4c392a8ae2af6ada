/*
 * Rewrites the values of chosen data cells in the chart model and marks them in a selection table,
 * in one of two ways picked by the canvas fill mode. A cell is chosen either because its stored
 * value is not ok (expunge) or because its selection flag is already set. In line mode, chosen
 * cells are set to 0.0. In area mode, the other cells of each series form a polygon, and each
 * chosen cell gets the average y of that polygon at its column.
 */
package com.dranetor.threedg.chart;

import java.awt.Polygon;
import java.util.Vector;

public class RegionSelector
{
  public final static int MODE_NONE = 0;
  public final static int MODE_LINE = 1;
  public final static int MODE_AREA = 2;

  ChartCanvas chart;
  ChartRenderer data;
  ChartBase model;
  DataTable selection;

  public RegionSelector( ChartBase m, ChartCanvas p, ChartRenderer d, 
    DataTable s )
  {
    super();
    this.chart = p;
    this.data = d;
    this.model = m;
    this.selection = s;
  }

  public void apply( AxisLayout axisLayout, boolean expunge )
  {
    // Any mode other than MODE_LINE or MODE_AREA, including MODE_NONE, leaves the model unchanged.
    switch( chart.getFillMode() )
    {
    case MODE_LINE:
      selectCells( axisLayout, expunge );
      break;
    case MODE_AREA:
      selectRegions( axisLayout, expunge );
      break;
    }
  }

  private void selectCells( AxisLayout axisLayout, boolean expunge )
  {
    ColumnCursor columnCursor = new ColumnCursor( chart,data, true );
    axisLayout.reset();
    while( axisLayout.hasNext() )
    {
      int series = axisLayout.next();

      columnCursor.reset();
      while( columnCursor.hasNext() )
      {
        int columnNum = columnCursor.next();

        if( isSelectable(expunge,series, columnNum) )
        {
          model.setDataValue( series, columnNum, DataItem.DATA, 0.0 );
          selection.setFlag( series, columnNum, true );
        }
      }
    }
  }

  private void selectRegions( AxisLayout axisLayout, boolean expunge )
  {
    Vector cols = null;
    ColumnCursor columnCursor = new ColumnCursor( chart,data, true );

    axisLayout.reset();
    while( axisLayout.hasNext() )
    {
      int series = axisLayout.next();

      Polygon polygon = new Polygon();
      cols = collectIndices( expunge,series,polygon );

      // A series with no chosen cells keeps all its values and gets no flags.
      if( cols.size() >=1 )
      {
        Polygon boundedArea = PolygonUtil.closePolygon( polygon );
        applyValues( series, cols, boundedArea );
      }
    }
  }

  /**
   * Returns the chosen column numbers in cursor order; every other column adds the point (column,
   * value) to outPolygon, with the value cut to int, so 12.7 becomes 12.
   */
  Vector collectIndices( boolean expunge, int series, Polygon outPolygon )
  {
    Vector indices = new Vector();
    ColumnCursor columnCursor = new ColumnCursor( chart,data, true );

    columnCursor.reset();
    while( columnCursor.hasNext() )
    {
      int columnNum = columnCursor.next();

      if( isSelectable(expunge,series, columnNum) )
      {
        indices.addElement( new Integer( columnNum ) );
      }
      else
      {
        double d = model.getDataValue( series, columnNum,
          DataItem.DATA).value;
        outPolygon.addPoint( columnNum,(int)d );
      }
    }

    return indices;
  }

  private boolean isSelectable( boolean expunge, int series, int column )
  {
    boolean selectable = false;

    DataValue dataValue = model.getDataValue( series, column, DataItem.DATA);
    double datum = dataValue.value;

    // In expunge mode the existing flags are ignored; otherwise the value's ok state is ignored.
    if( expunge )
    {
      selectable = (dataValue.ok==false);
    }
    else
    {
      if( selection.getFlag( series, column ) )
      {
        selectable = true;
      }
    }
    return selectable;
  }

  private void applyValues( int seriesNum, Vector cols, Polygon polygon )
  {
    for( int i=0; i<cols.size(); i++ )
    {
      int columnNum = ((Integer)cols.elementAt(i)).intValue();
      double v = averageY( columnNum, polygon );

      model.setDataValue( seriesNum, columnNum, DataItem.DATA, v );
      selection.setFlag( seriesNum, columnNum, true );
    }

  }

  // integer average of the y values at x == n, leaving out the last point
  private double averageY( int n, Polygon polygon )
  {
    int sum  = 0;
    int icount  = 0;
    double average  = 0;

    for( int i=0; i<polygon.npoints -1; i++ )
    {
      if( n==polygon.xpoints[i] )
      {
        sum += polygon.ypoints[i] ;
        icount ++;
      }
    }

    if( icount != 0 )
    {
      // The division is on ints before the cast: y values 10 and 15 give 25 / 2 = 12, returned as
      // 12.0. With no matching point the result stays 0.
      average = (double)(sum/icount);
    }
    return average;
  }
}
