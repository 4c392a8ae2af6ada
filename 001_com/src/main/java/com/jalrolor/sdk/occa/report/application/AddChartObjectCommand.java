/*
 * Adds a chart to the report through a server request: setChartObject stores the chart, and
 * createRequest wraps it in an add-object request whose ID marks chart creation.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.AddReportObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IChartObject;

class AddChartObjectCommand extends ReportAction
{
    private IChartObject chartObject = null;

    AddChartObjectCommand()
    {
    }

    public RequestBase createRequest()
    {
        AddReportObjectRequest request = new AddReportObjectRequest();
        request.setID(RequestID.createChartObject);
        request.setReqObject(chartObject);
        return request;
    }

    /**
     * Keeps the given reference without cloning; a null chart is stored as is.
     */
    void setChartObject(IChartObject iChartObject)
    {
        chartObject = iChartObject;
    }
}
