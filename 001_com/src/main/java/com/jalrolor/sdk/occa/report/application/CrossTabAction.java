package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.CrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Action on a cross tab object, keeping its new and old state in property bags.
 */
abstract class CrossTabAction extends ReportObjectAction {  
  /**
   * Each bag holds the object's name under ModifyGeneric_OldName and the object itself under
   * ModifyGeneric_NewObject.
   */
  PropertyBag newState = new PropertyBag();
  PropertyBag oldState = new PropertyBag();
  
  final static PropertyBag emptyState = new PropertyBag();

  /**
   * Stores the given objects by reference without cloning, so later changes to them show in the
   * bags; a null argument throws NullPointerException.
   */
  public CrossTabAction( ICrossTabObject reNewObj, ICrossTabObject reOldObj ) {
    super();
    newState.put( "ModifyGeneric_OldName", reNewObj.getName() );
    newState.put( "ModifyGeneric_NewObject", reNewObj );
    
    oldState.put( "ModifyGeneric_OldName", reOldObj.getName() );
    oldState.put( "ModifyGeneric_NewObject", reOldObj );
  }
  
  /**
   * Uses clones of the given object as both the new and the old state.
   */
  CrossTabAction( ICrossTabObject oldNewObj ) {
    // Two separate clones keep the new and old states from sharing one object.
    super();
    newState.put( "ModifyGeneric_OldName", oldNewObj.getName() );
    newState.put( "ModifyGeneric_NewObject", oldNewObj.clone( true ) );
    
    oldState.put( "ModifyGeneric_OldName", oldNewObj.getName() );
    oldState.put( "ModifyGeneric_NewObject", oldNewObj.clone( true ) );
  } 
  
  /**
   * The host name and object keys are left out when null; the old index is always stored.
   */
  static PropertyBag createStateBag( String hostName, Object newObj, int oldIndex ) {
    PropertyBag state = new PropertyBag();
    if ( null != hostName ) {
      state.put( "ModifyGeneric_HostName", hostName );
    }

    if ( null != newObj ) {
      state.put( "ModifyGeneric_NewObject", newObj );
    }
    
    state.put( "ModifyGeneric_OldIndex", new Integer(oldIndex) );
    
    return state;
  }  
  
  /**
   * Executes the request for the new or old state and updates the controller.
   */
  @Override
  final void executeState( boolean doPerform ) throws ReportSDKException {
    // Started and finished events carry the new state on perform and the old state on undo.
    transaction.notifyChanging( this.type, -1, doPerform ? newState : oldState );
    
    //execute the activity and get the results
    ResultInfo resultInfo = executeRequest( doPerform );
    
    //special cross tab handling: preserve crosstab format
    if( !doPerform && resultInfo.getResultObj() != null ) {
      //if it is an undo, format the old object      
      //note. we do not need to update the property bag... IClone objects are referenced.
      CrossTabObject oCtabOldObj = (CrossTabObject)oldState.get("ModifyGeneric_NewObject");
      // The result must be an ICrossTabObject and the old state's object a CrossTabObject, or the
      // casts throw ClassCastException.
      ICrossTabObject oCtabModifiedObj = (ICrossTabObject)resultInfo.getResultObj();
      oCtabModifiedObj.getCrossTabFormat().copyTo( oCtabOldObj.getCrossTabFormat(), false );

      //update height/width as well
      oCtabOldObj.setWidth( oCtabModifiedObj.getWidth() );
      oCtabOldObj.setHeight( oCtabModifiedObj.getHeight() ); 
    }
    
    //update the controller
    applyState( doPerform ? newState : oldState );
    
    //fire off event on transaction
    transaction.notifyChanged( this.type, -1, doPerform ? newState : oldState );
  }
  
  @Override
  public RequestBase createUndoRequest() {
    // The undo request always carries the new state under the modify-report-object ID.
    GenericRequest request = new GenericRequest();
    request.setID( RequestID.modifyReportObjectRequest );
    request.setObject( this.newState );
    return request;
  }  
}
