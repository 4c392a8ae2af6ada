package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.lib.IClone;

/**
  This IChartDefinition interface defines the data source information
  for the Chart Object.  
 
  <p>In addition to general information about how the chart should use 
  the data it is passed, information about the fields can be provided. This
  information is provided through the DataFields property. Additional information like
  the label used for the displayed data is provided through the LabelField property.

  @see com.jalrolor.sdk.occa.report.data.Fields 
  @see com.jalrolor.sdk.occa.report.data.IField 
*/
public interface IChartDefinition extends IClone
{
  /**
     Gets the type of chart that will be displayed in the Chart Object. Set
     the type by calling the Set function.

     @see ChartType
  */
  ChartType getChartType();

/**
     Sets the type of chart that will be displayed in the Chart Object. To 
     get the type of chart, call the Get function.

    @see ChartType
  */
  void setChartType(ChartType value);

  /**
     The group information property for the Chart Object. The groups specified for
     this property are used to group data passed in from a DataSource.

    @see GridConditions
  */
  GridConditions getGroups();

/**
    The series information property  for the Chart Object. The series fields specified 
    for this property are used to further classify the groups specified in 
    IChartDefinition::Groups.

     @see GridConditions
  */  GridConditions getSeries();

  /**
     Gets the label field used to label values displayed on the Chart Object.

     @see com.jalrolor.sdk.occa.report.data.IField
  */
  IField getLabelField();

  /**
     Sets the label field used to label values displayed on the Chart Object.

     @see com.jalrolor.sdk.occa.report.data.IField
   */
  void setLabelField( IField value );

  /**
    Gets the fields collected for a Chart Object from the data source.

    @see com.jalrolor.sdk.occa.report.data.Fields
   */
   Fields getDataFields();

  /**
     Sets the fields collected for a Chart Object from the data source.

     @see com.jalrolor.sdk.occa.report.data.Fields
    */
   void setDataFields( Fields value );
   

   /**
     Gets a collection of the fields used as conditions by the Chart object.

     @see com.jalrolor.sdk.occa.report.data.Fields
   */
  Fields getConditionFields();

  /**
  Sets a collection of the fields used as conditions by the Chart object.

     @see com.jalrolor.sdk.occa.report.data.Fields
   */
  void setConditionFields(Fields value);

  /**
     Gets the type of grouping used by a Chart Object. 
     The Chart object uses this property to determine the type of formatting
     that is applied to groups that are provided using the Groups property.
    */
  ChartGroupType getGroupType();

  /**
     Sets the type of grouping used by a Chart Object.
     The Chart object uses this property to determine the type of formatting
     that is applied to groups that are provided using the Groups property.
    */  
  void setGroupType(ChartGroupType value);

}
