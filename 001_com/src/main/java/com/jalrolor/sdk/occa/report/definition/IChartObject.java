package com.jalrolor.sdk.occa.report.definition;

/**
  The IChartObject interface represents a Chart Object in a Report.
  You can specify the chart type, what data to show, the 
  color, and font settings for the data. It inherits from the
  IReportObject interface.

 */
public interface IChartObject extends IReportObject
{

  /**
     Gets information about the source of the data to be passed to the Chart 
     Object. The IChartDefinition class provides general information about the
     data, including the fields for the data provided to the Chart. To specify what 
     data will be passed to the Chart, use the IChartDefinition::Groups, 
     IChartDefinition::Series, and IChartDefinition::LabelField. 

    @see com.jalrolor.sdk.occa.report.definition.IChartDefinition
   */
  IChartDefinition getChartDefinition();
  
   /**
      Sets information about the source of the data to be passed to the Chart 
      Object. The IChartDefinition class provides general information about the
      data, including the fields for the data provided to the Chart. To specify what 
      data will be passed to the Chart, use the IChartDefinition::Groups, 
      IChartDefinition::Series, and IChartDefinition::LabelField. 

    @see com.jalrolor.sdk.occa.report.definition.IChartDefinition
   */  
  void setChartDefinition(IChartDefinition value);

  
   /**
      Gets the Section Kind of the group which has this Chart Object 
   */
 
   AreaSectionKind getChartReportArea();
   /**
      Sets the Section Kind of the group which has this Chart Object 
   */
   void setChartReportArea(AreaSectionKind value);

   
  /**
     Gets the index of the group which has this Chart Object relative to 
     the Report Definition parent section as an integer. The header group 
     index is the index in the Areas collection of the Report Definition 
     for the group header. The footer group index is the index in the Areas 
     collection for the group footer.

    @see com.jalrolor.sdk.occa.report.definition.Areas
    @see com.jalrolor.sdk.occa.report.definition.Area
  */
  int getChartGroupIndex();

/**
     Sets the index of the group which has this Chart Object relative to 
     the Report Definition parent section as an integer. The header group 
     index is the index in the Areas collection of the Report Definition 
     for the group header. The footer group index is the index in the Areas 
     collection for the group footer.

    @see com.jalrolor.sdk.occa.report.definition.Areas
    @see com.jalrolor.sdk.occa.report.definition.Area
 */
  void setChartGroupIndex(int value);
  /**
     Gets information about the Chart Object's format attributes. 
  */
  IChartStyle getChartStyle();

  /**
     Sets information about the Chart Object's format attributes. 
  */  
  void setChartStyle(IChartStyle value);

}
