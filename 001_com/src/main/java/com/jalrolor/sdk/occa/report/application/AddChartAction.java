/*
 * Builds the remote request that creates one chart object from the chart supplied through
 * setChartObject.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.AddReportObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IChartObject;

class AddChartAction
  extends Action
{
  private IChartObject chartObject = null;
  
  @Override
  public RequestBase getRequest()
  {
    AddReportObjectRequest request = new AddReportObjectRequest();
    request.setID(RequestID.createChartObject);
    // The chart is null until setChartObject runs, so a request built before then carries null.
    request.setReqObject(this.chartObject);
    return request;
  }
  
  void setChartObject(IChartObject chartObject)
  {
    this.chartObject = chartObject;
  }
}
