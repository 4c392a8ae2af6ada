package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
  *
  * Link between subreport object and the main report.
  */
public interface ISubreportLink extends IClone
{
  /**
   * Field in the main report whose value is passed to the subreport.
   */
  String getMainReportFieldName();
  /**
   * Field in the subreport that receives the main report value.
   */
  String getSubreportFieldName();
  /**
   * Property setters
   */
   public void setMainReportFieldName(String p);
   public void setSubreportFieldName(String p);

    /**
     * Parameter in the subreport that receives the linked value.
     */
    String getLinkedParameterName();
    void setLinkedParameterName(String p);
    

}
