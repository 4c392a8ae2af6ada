/*
 * Maps a FilterType to a numeric code and to the request ID of the matching filter request. It
 * also builds a ModifyFilterRequest from a request ID, the filter text and an append flag.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyFilterRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.FilterType;

class FilterRequestFactory {
  static RequestBase createModifyFilterRequest( RequestID id,
                      String filterText,
                      boolean bAppend ) {
    ModifyFilterRequest req = new ModifyFilterRequest();
    req.setID( id );
    req.setAppend( bAppend );
    req.setFilterText( filterText );
    return req;
  }
  
  /**
   * Values 1 and 2 share code 4, while 0 maps to 5. Any other value throws
   * IllegalArgumentException, so a new FilterType value needs a case here and in
   * getFilterRequestId.
   */
  static int getFilterCode( FilterType filterType ) {
    switch( filterType.value() ) {
      case 0 : {
        return 5;
      }
      case 1 :
      case 2 : {
        return 4;
      }
      default : {
          throw new IllegalArgumentException();
      }
    }
  }
    
  static RequestID getFilterRequestId( FilterType filterType ) {
    switch( filterType.value() ) {
      case 0 : {
        return RequestID.modifyGroupFilterRequest;
      }
      case 1 : {
        return RequestID.modifyRecordFilterRequest;
      }
      case 2 : {
        return RequestID.modifyViewTimeSelectionFormulaRequest;
      }
      default : {
          throw new IllegalArgumentException();
      }
    }
  }  
}
