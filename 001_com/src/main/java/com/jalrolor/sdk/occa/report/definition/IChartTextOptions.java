package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
   The IChartTextOptions interface represents the formatting options for the text 
   in a chart. You can set the font and content for the title, footnote, 
   subtitle, group title, series title and data title.
*/
public interface IChartTextOptions extends IClone
{
   // Gets the text to be used as the subtitle of the chart
   java.lang.String getSubtitle();
   
   // Sets the text to be used as the subtitle of the chart
   void setSubtitle(java.lang.String value);
   
    // Gets the text to be used as the title of the chart
   java.lang.String getTitle();
    
   // Sets the text to be used as the title of the chart
   void setTitle(java.lang.String value);

   // Gets the text to be used as the footnote of the chart
   java.lang.String getFootnote();
  
   // Sets the text to be used as the footnote of the chart
   void setFootnote(java.lang.String value);
    
   // Gets the font options for the chart's subtitle.
   IFontColor getSubtitleFont();
   
   // Sets the font options for the chart's subtitle.
   void setSubtitleFont(IFontColor value);
    
   // Gets the font options for the chart's title.
   IFontColor getTitleFont();
   
   // Sets the font options for the chart's title.
   void setTitleFont(IFontColor value);
    
   // Gets the font options for the chart's footnote.
   IFontColor getFootnoteFont();
    
   // Sets the font options for the chart's footnote.
   void setFootnoteFont(IFontColor value);

   /*
   Obtains the text to be shown in the Group title of a chart.
  */
   public java.lang.String getGroupTitle();

  /*
  Sets the text to be shown in the Group title of a chart.
  */
  public void setGroupTitle(java.lang.String value);

  /*
   Obtains the text to be shown in the Series title of a chart.
  */
  public java.lang.String getSeriesTitle();

  /*
 Sets the text to be shown in the Series title of a chart.
  */
  public void setSeriesTitle(java.lang.String value);

  /*
   Obtains the text to be shown in the Data axis title of a chart.
  */
  public java.lang.String getDataTitle();

  /*
  Sets the text to be shown in the Data axis title of a chart.
  */
  public void setDataTitle(java.lang.String value);

  /*
   Obtains the font options for a chart's Group title.
  */
  public IFontColor getGroupTitleFont();

  /*
  Sets  the font options for a chart's Group title.
  */
  public void setGroupTitleFont(IFontColor value);

  /*
   Obtains the font options for a chart's Series title.
  */
  public IFontColor getSeriesTitleFont();

  /*
  Sets the font options for a chart's Series title.
  */
  public void setSeriesTitleFont(IFontColor value);

  /*
   Obtains the font options for a chart's Data Axis title.
  */
  public IFontColor getDataTitleFont();

  /*
  Sets  the font options for a chart's Data Axis title.
  */
  public void setDataTitleFont(IFontColor value);

  /*
   Obtains the font options for the labels of a chart's group values.
  */
  public IFontColor getGroupLabelFont();

  /*
  Sets the font options for the labels of a chart's group values.
  */
  public void setGroupLabelFont(IFontColor value);

  /*
    Obtains the font options for the data labels.
   */
  public IFontColor getDataLabelFont();

   /*
     Sets the font options for the data labels.
    */
  public void setDataLabelFont(IFontColor value);

  /*
   Obtains the font options for the labels in legend.
   */
  public IFontColor getLegendFont();

  /*
    Sets the font options for the labels in legend.
   */
  public void setLegendFont(IFontColor value);

}
