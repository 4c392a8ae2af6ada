package com.torvevia.priterio.viewer.core;

//////////////////////////////////////////////////////////////////////
// class StringResultConsumer
//////////////////////////////////////////////////////////////////////

/**
 * An object for holding the string result of a request.
 */
class StringResultConsumer extends RequestResultConsumer {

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
      // keep waiting while content has been received and not cancelled
      if ( contentReceived && ( ! wasCancelled() ) ){
        awaitContent();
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

  //{{{  threadLabel
  String threadLabel(){
    return new StringBuffer()
      .append( "StringResultConsumer #" )
      .append( id )
      .toString();
  }
  //}}}  threadLabel
    
} // class StringResultConsumer
