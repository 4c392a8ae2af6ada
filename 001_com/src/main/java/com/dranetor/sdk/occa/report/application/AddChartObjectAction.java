/*
 * Builds the request that adds a chart object to the report: setChartObject stores the chart, and
 * getDoRequest wraps it in an add-report-object request tagged createChartObject, carrying null if
 * nothing was set.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.AddReportObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IChartObject;

class AddChartObjectAction extends RequestAction
{
  private IChartObject chartObject = null;

  AddChartObjectAction()
  {
  }

  @Override
  public RequestBase getDoRequest()
  {
    AddReportObjectRequest AddChartObjectRequest = new AddReportObjectRequest();
    AddChartObjectRequest.setID(RequestID.createChartObject);
    AddChartObjectRequest.setReqObject(this.chartObject);
    return AddChartObjectRequest;
  }

  void setChartObject(IChartObject chartObject)
  {
    this.chartObject = chartObject;
  }
}
