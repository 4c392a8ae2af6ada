package com.dranetor.sdk.occa.report.application;

class DefaultRequest extends ParameterFieldHandler
{
  DefaultRequest()
  {
    super();
    // Fixed object type code for this request; this request always removes (addMode is false).
    status = 6;
    addMode = false;
  }
}
