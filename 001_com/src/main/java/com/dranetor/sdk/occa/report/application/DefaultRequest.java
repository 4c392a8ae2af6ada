package com.dranetor.sdk.occa.report.application;

class DefaultRequest extends ObjectChangeRequest
{
  DefaultRequest()
  {
    super();
    // Fixed object type code for this request; this request always removes (adding is false).
    objectType = 6;
    adding = false;
  }
}
