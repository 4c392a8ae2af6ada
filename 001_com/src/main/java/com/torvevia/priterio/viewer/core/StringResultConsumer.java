package com.torvevia.priterio.viewer.core;

//////////////////////////////////////////////////////////////////////
// class StringResultConsumer
//////////////////////////////////////////////////////////////////////

/**
 * An object for holding the string result of a request.
 */
class StringResultConsumer extends EMWriter {

  private String result;

  //{{{  StringResultConsumer construction
  public StringResultConsumer( ReportClient client, JobObserver jobObserver, ReportChannel reportChannel ){
    super( client, jobObserver, reportChannel );
  }
  //}}}  StringResultConsumer construction

  //{{{  getResult, setResult
  public String getResult(){
    return result;
  }

  public void setResult( String result ){
    this.result = result;
  }
  //}}}  getResult, setResult

  //{{{  processRecord
  boolean processRecord( CoreRecord record ){
    if ( super.processRecord( record ) ){
      return true;
    } else if ( record == null ){
      // with content received and no cancel, the request is finished normally
      if ( contentFound && ( ! wasCancelled() ) ){
        finishRequest();
        return false;
      } else {
        // With no content yet, or after cancellation, the request is ended so waiting callers are
        // released.
        getRequest().end();
        return true;
      }
    }
    return false;
  }
  //}}}  processRecord

  //{{{  describe
  @Override
  String describe(){
    return new StringBuffer()
      .append( "StringResultConsumer #" )
      .append( consumerId )
      .toString();
  }
  //}}}  describe
    
} // class StringResultConsumer
