package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;

/**
 * An object which describes various properties of a chart which is drawn
 * in a section.  
 */
public interface IChartObject extends IReportObject{


    /**
         * gets the definition used to create the chart
         */
        public IChartDefinition getChartDefinition() ;
		
	    /**
	     * gets the style defnition to use to draw the chart
	     */
	    public IChartStyle getChartStyle() ;

	    /**
	     * gets the index of the pre-existing group on which the chart is
	     * to be drawn
	     */
	    public int getChartGroupIndex() ;
	    
	    
	    /**
	     * gets the area of the report on which the chart is to be drawn
	     * @see {@link AreaSectionKind}
	     */
	    public AreaSectionKind getChartReportArea() ;
	    
	    /**
	     * sets the definition used to create the chart
	     */
	    public void setChartDefinition( IChartDefinition chartDefinition )  ;
	    
		/**
		 * sets the style defnition to use to draw the chart
		 */
		public void setChartStyle( IChartStyle chartStyle )  ;

		/**
		 * sets the index of the pre-existing group on which the chart is
		 * to be drawn
		 */
		public void setChartGroupIndex( int groupIndex )  ;
		    
		/**
		 * sets the area of the report on which the chart is to be drawn
		 * @see {@link AreaSectionKind}
		 */
		public void setChartReportArea( AreaSectionKind reportArea )  ;
		
		/**
		* Set the GraphicInstance object
		*/
	    public void setGraphicInstance(GraphicInstance graphic);
	    
	    /**
	    * Get the GraphicInstance object
	    */  
	    public GraphicInstance getGraphicInstance();
}
