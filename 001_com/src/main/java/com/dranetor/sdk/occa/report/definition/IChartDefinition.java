package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object which describes various properties of a ChartObject
 */
public interface IChartDefinition extends IClone{


    /**
         * gets the type of this chart.
         */
        public ChartType getChartType() ;
	
    /**
     * gets a collection of fields to filter the data for the chart.
     */
	public Fields getConditionFields() ;
	
	/**
		 * gets a collection of fields to use in the chart.
		 */
	public Fields<IField> getDataFields() ;
	
	/**
	 * get the type of the chart's grouping.
	 */
	public ChartGroupType getGroupType() ;
	
	/**
	 * gets the groups that the chart contains.
	 */
	public Groups getGroups() ;
	
	/**
	 * get the series that the chart contains.
	 */
	public Groups getSeries() ;
	
	/**
	 * gets the field used for the chart's labels.
	 */
	public IField getLabelField() ;

	/**
	 * sets the type of this chart.
	 */
	public void setChartType( ChartType chartType )  ;

	
	/**
	 * sets a collection of fields to filter the data for the chart.
	 */
	public void setConditionFields( Fields conditionFields )  ;
	
	/**
		 * sets a collection of fields to use in the chart.
		 */
	public void setDataFields( Fields<IField> dataFields )  ;
	
	/**
	 * sets the type of the chart's grouping.
	 */
	public void setGroupType( ChartGroupType groupType )  ;
	
	/**
	 * sets the field used for the chart's labels.
	 */
	public void setLabelField( IField labelField )  ;

}
