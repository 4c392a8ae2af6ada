package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;

/**
 * The parameter fields of one subreport as the server reported them, held by the main report's
 * data definition controller under the subreport's name, with whether that subreport is an
 * on-demand one (isEnabled).
 */
class ParameterValueHolder
{
    private final Fields fields;
    private final boolean onDemand;

    ParameterValueHolder(Fields fields, boolean onDemand)
    {
        this.fields = fields;
        this.onDemand = onDemand;
    }

    Fields getFields()
    {
        return this.fields;
    }

    boolean isEnabled()
    {
        return this.onDemand;
    }
}
