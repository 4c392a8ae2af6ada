package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object which describes style of text items of a chart.
 * <br>
 * @see {@link IChartDefinition}
 *
 */
public interface IChartTextOptions extends IClone{

    /**
 	 * get chart footnote string.
 	 */
 	public String getFootnote() ;
 	
 	/**
 	 * get formatting of the chart footnote.
 	 */
 	public IFontColor getFootnoteFont() ;

 	/**
 	 * get chart subtitle string.
 	 */
 	public String getSubtitle() ;

 	/**
 	 * get formatting of the chart subtitle.
 	 */
 	public IFontColor getSubtitleFont() ;

 	/**
 	 * get chart title string.
 	 */
 	public String getTitle() ;

 	/**
 	 * get formatting of the chart title.
 	 */
 	public IFontColor getTitleFont() ;

 	/**
 	 * set chart footnote string.
 	 */
 	public void setFootnote( String footnote )  ;
 	
 	/**
 	 * set formatting of the chart footnote.
 	 */
 	public void setFootnoteFont( IFontColor pfont )  ;

 	/**
 	 * set chart subtitle string.
 	 */
 	public void setSubtitle( String subtitle )  ;

 	/**
 	 * set formatting of the chart subtitle.
 	 */
 	public void setSubtitleFont( IFontColor pfont )  ;

 	/**
 	 * set chart title string.
 	 */
 	public void setTitle( String title )  ;

 	/**
 	 * set formatting of the chart title.
 	 */
 	public void setTitleFont( IFontColor pfont )  ;

 	/**
     * get group axis title string.
     */
 	public String getGroupTitle() ;
 	
 	/**
 	 * set group axis title string.
 	 */
 	public void setGroupTitle( String title )  ;

 	/**
     * get series axis title string.
     */
 	public String getSeriesTitle() ;
 	
 	/**
 	 * set series axis title string.
 	 */
 	public void setSeriesTitle( String  title )  ;

 	/**
     * get data axis title string.
     */
 	public String getDataTitle() ;
 	
 	/**
 	 * set data axis title string.
 	 */
 	public void setDataTitle( String title )  ;

 	/**
     * get formatting of the group axis title.
     */
 	public IFontColor getGroupTitleFont() ;
 	
 	/**
 	 * set formatting of the group axis title.
 	 */
 	public void setGroupTitleFont( IFontColor groupTitleFont )  ;

 	/**
     * get formatting of the series axis title.
     */
 	public IFontColor getSeriesTitleFont() ;
 	
 	/**
 	 * set formatting of the series axis title.
 	 */
 	public void setSeriesTitleFont( IFontColor seriesTitleFont )  ;

 	/**
     * get formatting of the data axis title.
     */
 	public IFontColor getDataTitleFont() ;
 	
 	/**
 	 * set formatting of the data axis title.
 	 */
 	public void setDataTitleFont( IFontColor dataTitleFont )  ;

 	/**
     * get formatting of the group axis labels.
     */
 	public IFontColor getGroupLabelFont() ;
 	
 	/**
 	 * set formatting of the group axis labels.
 	 */
 	public void setGroupLabelFont( IFontColor groupLabelFont )  ;
 	
 	/**
     * get formatting of the value labels.
     */
 	public IFontColor getDataLabelFont() ;
 	
 	/**
 	 * set formatting of the value labels.
 	 */
 	public void setDataLabelFont( IFontColor dataLabelFont )  ;
 	
 	/**
     * get formatting of the series axis labels.
     */
 	public IFontColor getSeriesLabelFont() ;
 	
 	/**
 	 * set formatting of the series axis labels.
 	 */
 	public void setSeriesLabelFont( IFontColor seriesLabelFont )  ;
 	
 	/**
     * get formatting of the legend labels.
     */
 	public IFontColor getLegendFont() ;
 	
 	/**
 	 * set formatting of the legend labels.
 	 */
 	public void setLegendFont( IFontColor pfont )  ;


}
