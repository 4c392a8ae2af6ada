package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 The IChartStyle interface represents the common Format attributes for a 
 Chart Object.
 */
public interface IChartStyle extends IClone
{
   /**
   Obtains information about the Text Options of a chart.
   */
   public IChartTextOptions getTextOptions();
   /**
   Sets information about the Text Options of a chart.
   */
   public void setTextOptions(IChartTextOptions pChartTextOptions);
   /**
   Obtains information about the Chart Style type of a chart.
   */
   public ChartStyleType getType();

   /**
   Sets information about the Chart Style type of a chart.
   */
   public void setType(ChartStyleType iType);

   /**
   Obtains information about the Chart Style subtype of a chart.
   */

   public ChartStyleSubtype getSubtype();

   /**
   Sets information about the Chart Style subtype of a chart.
   */

   public void setSubtype(ChartStyleSubtype psubtype);

   /**
   Obtains whether the legend of a chart is shown.
   */

   public boolean getEnableShowLegend();

   /**
   Sets whether the legend of a chart is shown.
   */

   public void setEnableShowLegend(boolean enableshowLegend);

   /*
   Obtains information about whether a chart graph is vertical or horizontal.
   */
   public boolean getIsVertical();

   /*
   Sets information about whether a chart graph should be vertical or horizontal.
   */
   public void setIsVertical(boolean pisVertical);

   /*
   Obtains information about the data value number format of a chart.
   */
   public NumberFormat getDataValueNumberFormat();

   /*
  Sets information about the data value number format of a chart.
   */
  public void setDataValueNumberFormat (NumberFormat pdataValueNumberFormat);

  /*
  Obtains information about the Group Axis Grid line orientation of a chart.
  */
  public GridType getGroupAxisGridLine();

  /*
  Sets information about the Group Axis Grid line orientation of a chart.
  */
  public void setGroupAxisGridLine(GridType pgroupAxisGridLine);

  /*
  Obtains information about the Series Axis Grid line orientation of a chart.
  */
  public GridType getSeriesAxisGridLine();

  /*
  Sets information about the Series Axis Grid line orientation of a chart.
  */
  public void setSeriesAxisGridLine (GridType pseriesAxisGridLine);

  /*
  Obtains information about the DataAxis Grid line orientation of a chart.
  */
  public GridType getDataAxisGridLine();

  /*
  Sets information about the DataAxis Grid line orientation of a chart.
  */
  public void setDataAxisGridLine( GridType pdataAxisGridLine );

  /*
  Obtains information about the data axis minimum value of a chart.
  */
  public double getDataAxisMinValue() ;
 
  /*
  Sets information about the data axis minimum value of a chart.
  */
  public void setDataAxisMinValue( double pdataAxisMinValue ) ;

  /*
  Obtains information about the data axis maximum value of a chart.
  */
  public double getDataAxisMaxValue() ;

  /*
  Sets information about the data axis maximum value of a chart.
  */
  public void setDataAxisMaxValue( double pdataAxisMaxValue ) ;

  /*
    Obtains whether the data axis range is automatically determined based on
    the chart content.
  */
  public boolean getEnableDataAxisAutoRange();

  /*
    Specifies whether the data axis range should be automatically determined based
    on the chart content.
  */
  public void setEnableDataAxisAutoRange( boolean enableDataAxisAutoRange );

  /*
  Obtains the Data Axis Number format of a chart.
  */
  public NumberFormat getDataAxisNumberFormat();

  /*
  Sets the Data Axis Number format of a chart.
  */
  public void setDataAxisNumberFormat( NumberFormat pdataAxisNumberFormat );

  /**
   Obtains information about whether the depth effect is turned ON or OFF in a chart graph.

   * @return false - depth effect is inactive
   *         true - depth effect is active
   */
    public boolean getEnableDepthEffect();

   /**
   Sets information about whether the depth effect is turned ON or OFF in a chart graph.
   */
    public void setEnableDepthEffect( boolean endepth );
   
   /*
   Obtains a value indicating whether markers for the data values are to be 
   displayed in the chart.
   */
   public boolean getEnableShowMarkers();

   /*
     Sets a value indicating whether markers for the data values are to  
      be displayed in the chart.
    */
   public void setEnableShowMarkers(boolean enableMarkers);
}
