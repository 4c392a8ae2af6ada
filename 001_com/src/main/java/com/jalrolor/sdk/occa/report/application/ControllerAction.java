package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Base class for actions that apply an original and a modified property bag
 * state through the controller.
 */

abstract class ControllerAction extends ReportAction
{
   PropertyBag   originalBag   = null;
   PropertyBag   modifiedBag   = null;
   RequestID     requestId     = RequestID.lastID;
   private boolean nullServerAction = false ;
   ControllerRequestRouter transaction = null ;
   
   ControllerAction()
   {
      
   }

    public RequestBase createRequest() {
        return buildStateRequest (  false );
    }

    RequestBase buildStateRequest ( boolean undo ) {
        GenericRequest request = new GenericRequest();
        // The null-server flag replaces only the request ID. The payload is still chosen by the
        // undo flag.
        request.setID (this.nullServerAction ? RequestID.nullServerAction:this.requestId );
        // The forward request carries originalBag and the undo request carries modifiedBag, the
        // same bags executeState applies for each direction.
        request.setObject ( undo ? this.modifiedBag : this.originalBag );
        return request;
    }

    /**
     * this method creates an undo request 
     */
    public RequestBase createUndoRequest() {
        return buildStateRequest( true );
    }

   /**
    * returns whether the request is a nullserverRequest 
    */
   boolean isNullServerAction ( )
   {
      return nullServerAction;
   }

   /**
    * Every controller action has to implement the method because the 
    * nature of the job done to apply the state is different for
    * each action
    * @param bag
    * @throws ReportSDKException
    */
   abstract void applyState ( PropertyBag bag ) throws ReportSDKException;

    
   /**
    * Applies the original state.
    * @throws ReportSDKException
    */
    public void perform ( ) throws ReportSDKException {
        executeState ( false );
    }

   /**
    * gets the relevant bags from the original and modified depending on whether the action is undoing or not
    */
   void executeState ( boolean undo ) throws ReportSDKException
   {
      PropertyBag thisBag = undo ? modifiedBag : originalBag ;        
      PropertyBag otherBag =  undo ? originalBag : modifiedBag  ;
      
      // setController must run first, because transaction is null until then. Listeners get the
      // bag being left on changing and the bag being applied on changed.
      transaction.notifyChanging ( this.type, -1, otherBag );
      // If applyState throws, notifyChanged is never sent, although notifyChanging already was.
      applyState ( thisBag  );

      transaction.notifyChanged ( this.type, -1, thisBag );

   }
   /**
    * Sets the null server action flag
    * @param nullAction
    */
   void setNullServerAction (  boolean nullAction )
   {
      nullServerAction = nullAction ;
   }

   /**
    * set the controller and the transaction
    */
   public void setController(ControllerBase controller) 
   {
      this.controller = controller;
      // Each call builds a new router for the new controller. Notifications from executeState go
      // through whichever router was set last.
      transaction = new ControllerRequestRouter ( this.controller );
   }
   /**
    * @param originalBag  The original bag
    * @param modifiedBag The new Bag
    */
   
   void setBags ( PropertyBag originalBag , PropertyBag modifiedBag )
   {
      if ( originalBag == null || modifiedBag == null )
      {
         // Both bags are required. If either is null, neither stored bag is replaced.
         throw new IllegalArgumentException ();
      }
      // The results of clone(true) are stored, not the caller's references.
      this.modifiedBag = (PropertyBag) modifiedBag.clone ( true );
      this.originalBag = (PropertyBag) originalBag.clone ( true );      
   }

    @Override
    public void undo() throws ReportSDKException {
        
        executeState ( true );
        
    }

}
