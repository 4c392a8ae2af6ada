package com.dranetor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.definition.ChartStyleSubtype;

import com.jalrolor.sdk.occa.report.definition.ChartStyleType;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * <p>
 * An object which describes the style of a chart.
 * <br>
 * @see {@link IChartDefinition}
 * </p>
 */
public interface IChartStyle extends IClone{

    /**
 	 * get the chart style formatting of the text items
 	 * associated with the chart.
 	 */
 	public IChartTextOptions getTextOptions() ;
 	
 	
 	/**
 	 * get the type of chart represented by this ChartStyle.
 	 * @see {@link ChartStyleType}
 	 */
 	public ChartStyleType getType() ;
 	
 	/**
 	 * set the chart style formatting of the text items
 	 * associated with the chart.
 	 */
 	public void setTextOptions( IChartTextOptions textOptions )  ;
 	
 	
 	/**
 	 * set the type of chart represented by this ChartStyle.
 	 * @see {@link ChartStyleType}
 	 */
 	public void setType( ChartStyleType typeof )  ;
 	
 	/**
     * get the subtype of chart represented by this ChartStyle.
 	 * @see {@link ChartStyleSubtype}
     */
 	public ChartStyleSubtype getSubtype() ;
 	
 	/**
 	 * set the subtype of chart represented by this ChartStyle.
 	 * @see {@link ChartStyleSubtype}
 	 */
 	public void setSubtype( ChartStyleSubtype typeof )  ;
 	
 	/**
     * get the indication of whether display of the legend on the chart 
     * is enabled.
     */
 	public boolean getEnableShowLegend() ;
 	
 	/**
 	 * set the indication of whether display of the legend on the chart 
 	 * is enabled.
 	 */
 	public void setEnableShowLegend( boolean showLegend )  ;
 	
 	
 	/**
     * get the indication of whether the chart is oriented vertically or horizontally.
     */
 	public boolean getIsVertical() ;
 	
 	/**
 	 * set the indication of whether the chart is oriented vertically or horizontally.
 	 */
 	public void setIsVertical( boolean isVertical )  ; 
 	
 	/**
     * get the format to use on the data values of the chart.
     */
 	public NumberFormat getDataValueNumberFormat() ;
 	
 	/**
 	 * set the format to use on the data values of the chart.
 	 */
 	public void setDataValueNumberFormat( NumberFormat dataValueNumberFormat )  ;
 	
 	/**
     * get the type to use for the group axis grid line.
     * @see {@link GridType}
     */
 	public GridType getGroupAxisGridLine() ;
 	
 	/**
 	 * set the type to use for the group axis grid line.
 	 */
 	public void setGroupAxisGridLine( GridType gridStype )  ;

 	/**
     * get the type to use for the series axis grid line.
     * @see {@link GridType}
     */
 	public GridType getSeriesAxisGridLine() ;
 	
 	/**
 	 * set the type to use for the series axis grid line.
 	 */
 	public void setSeriesAxisGridLine( GridType gridType )  ;

 	/**
     * get the type to use for the data axis grid line.
     * @see {@link GridType}
     */
 	public GridType getDataAxisGridLine() ;
 	
 	/**
 	 * set the type to use for the data axis grid line.
 	 */
 	public void setDataAxisGridLine( GridType gridType )  ;

 	/**
     * get the minimum value of the data axis.
     */
 	public double getDataAxisMinValue() ;
 	
 	/**
 	 * set the minimum value of the data axis.
 	 */
 	public void setDataAxisMinValue( double minValue )  ;

 	/**
     * get the maximum value of the data axis.
     */
 	public double getDataAxisMaxValue() ;
 	
 	/**
 	 * set the maximum value of the data axis.
 	 */
 	public void setDataAxisMaxValue( double maxValue )  ;


 	/**
     * get indication of whether the range of the Y axis should be automatically
     * determined.
     */
 	public boolean getEnableDataAxisAutoRange() ;
 	
 	/**
 	 * set indication of whether the range of the Y axis should be automatically
 	 * determined.
 	 */
 	public void setEnableDataAxisAutoRange( boolean autoRange )  ;

 	/**
     * get the format to use on the data axis values of the chart.
     */
 	public NumberFormat getDataAxisNumberFormat() ;
 	
 	/**
 	 * set the format to use on the data axis values of the chart.
 	 */
 	public void setDataAxisNumberFormat( NumberFormat dataAxisNumberFormat )  ;
 	

    /**
	 * get the indication of whether the depth effect should be applied to
	 * the chart when it is rendered.
     */
 	public boolean getEnableDepthEffect() ; 
 	
 	/**
	 * set the indication of whether the depth effect should be applied to
	 * the chart when it is rendered.
	 */
 	public void setEnableDepthEffect( boolean depthEffect )  ;
 
 	/**
     * get the indication of whether chart markers should be displayed.
     */
 	public boolean getEnableShowMarkers() ; 
 	
 	/**
	 * set the indication of whether chart markers should be displayed.
	 */
 	public void setEnableShowMarkers( boolean showMarkers )  ;

 	

}
