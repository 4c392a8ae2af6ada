package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * Action that keeps cloned IClone objects as its state.
 */
abstract class ModifyObjectCommand extends ReportAction {
  /**
   * Both fields hold deep clones made in setObjects, so later edits to the caller's objects do not
   * change the requests.
   */
  private IClone oldObject = null;
  private IClone newObject = null;
  
  /**
   * Stays RequestID.lastID unless a subclass assigns another ID; the perform and undo requests
   * both use this one ID.
   */
  RequestID requestId = RequestID.lastID;  
  
  @Override
  public RequestBase createRequest() {
    return buildRequest(false);
  }  
  @Override
  public RequestBase createUndoRequest() {
    return buildRequest(true);
  }
  @Override
  public void perform() {
  }
  @Override
  public void undo() {
  }  
  
  /** 
   * Set the controller for which this action will execute.
   */
  @Override
  public void setController(ControllerBase ctrlr) {
    this.controller = ctrlr;
  }  
  
  /**
   * Set the old and new object.
   * @param remodified New object 
   * @param remodifier Old Object
   * @throws IllegalArgumentException if either object is null or not an IClone
   */
  void setObjects(Object remodified,  Object remodifier) throws ReportSDKException {
    // Both arguments must be non-null IClone instances, otherwise this throws
    // IllegalArgumentException rather than ReportSDKException.
    if( remodifier == null
        || ! ( remodifier instanceof IClone )
        || remodified == null
        || ! ( remodified instanceof IClone ) )
      throw new IllegalArgumentException();
    
    //make copies
    if ( null != remodified ) this.newObject = (IClone)((IClone)remodified).clone( true );
    if ( null != remodifier ) this.oldObject = (IClone)((IClone)remodifier).clone( true );    
  }
  
  /** 
   * Create a Modify Request 
   * @param isUndoRequest True if it is a undo request
   * @return request
   */
  RequestBase buildRequest(boolean isUndoRequest ) {
    ModifyObjectRequest request = new ModifyObjectRequest();
    request.setID(requestId);
    IClone obj = isUndoRequest ? newObject : oldObject;
    // An object that is not IXMLSerializable leaves the request with its ID set but no object
    // attached.
    if ( obj instanceof IXMLSerializable ) {
      request.setReqObject( (IXMLSerializable)obj );
    }
    return request;
  }  
}
