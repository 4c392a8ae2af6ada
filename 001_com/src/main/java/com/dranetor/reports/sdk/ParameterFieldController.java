package com.dranetor.reports.sdk;

/**
 * ParameterFieldController is supported on the report document and subreports. It gives access
 * to the parameter fields and values used for report prompting, through the application-layer
 * controller it wraps.
 */
public class ParameterFieldController
{
    private com.dranetor.sdk.occa.report.application.ParameterFieldController controller = null;

    ParameterFieldController(com.dranetor.sdk.occa.report.application.ParameterFieldController parameterFieldController)
    {
		controller = parameterFieldController;
    }
}
