package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.Fields;

/**
 * The parameter fields of one subreport as the server reported them, kept in the data definition
 * controller's property bag under the subreport's name, with whether that subreport is an
 * on-demand one.
 */
class SubreportParameters
{
    private final Fields fields;
    private final boolean onDemand;

    SubreportParameters(Fields fields, boolean onDemand)
    {
        this.fields = fields;
        this.onDemand = onDemand;
    }

    Fields getFields()
    {
        return this.fields;
    }

    boolean isOnDemand()
    {
        return this.onDemand;
    }
}
