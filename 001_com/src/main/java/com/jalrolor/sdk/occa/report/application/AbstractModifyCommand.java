package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * Records clones of the old and new object at one index, and sets one or the other through
 * setObject on perform and undo.
 */
abstract class AbstractModifyCommand extends ReportAction
{
   /**
    * New object.
    */
   IClone                  newObject     = null;

   /**
    * Old object.
    */
   IClone                  oldObject     = null;

   /**
    * Index of object being modified.
    */
   int                     index         = -1;

   /**
    * Request ID.
    */
   RequestID               requestId     = RequestID.lastID;

   
   /**
    * Created only by setController. Calling perform or undo before then throws
    * NullPointerException in execute.
    */
   private ControllerRequestRouter transaction = null;

   /**
    * Creates an instance.
    */
   AbstractModifyCommand()
   {
      super();

   }

   /**
    * Creates request. In this usage -- "Do" -- the new object is serialized -- "Undo" is handled by the overridden method
    * <code>createUndoRequest</code>.
    * 
    * @return Request.
    */
    public RequestBase createRequest() {
        return buildModifyRequest( false );
    }

    RequestBase buildModifyRequest( boolean undo ) {
        ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
        modifyObjectRequest.setID(requestId);
        IClone object = undo ? oldObject : newObject;

        // An object that is not IXMLSerializable, or one never captured, yields a request with no
        // payload instead of an error.
        if (object instanceof IXMLSerializable) {
            modifyObjectRequest.setReqObject((IXMLSerializable) object);
        }

        return modifyObjectRequest;
    }
    
    /**
     * Creates request. In this usage -- "Undo" -- the old object is serialized -- "Do" is handled by the overridden method
     * <code>createRequest</code>.
     * 
     * @return Request.
     */
    public RequestBase createUndoRequest() {
        return buildModifyRequest( true );
    }

   /**
    * Gets target.
    * 
    * @param targetIndex
    *          Index of target.
    * @return Target.
    */
   abstract Object getObject(int targetIndex) throws ReportSDKException;

   /**
    * Sets target.
    * 
    * @param targetIndex
    *          Index of target.
    * @param newValue
    *          New value.
    */
   abstract void setObject(int targetIndex, Object newValue)
      throws ReportSDKException;

   /**
    * Executes command.
    */
    public void perform() throws ReportSDKException {
        execute( false );
    }

   /**
    * Executes command.
    * 
    * @param undo
    *          If set, does the undo part of command.
    */
   void execute(boolean undo) throws ReportSDKException
   {

      // The target is read once, before setObject, and the same reference is passed to both
      // notifications.
      final Object target = getObject(this.index);
      
      IClone newTarget = undo ? this.oldObject 
                                    : this.newObject ;

      transaction.notifyChanging ( type,
            index, target );
      
      // On undo with no old object recorded, setObject receives null.
      setObject(index, newTarget);
      
      transaction.notifyChanged ( type,
            index, target);
   }

   /**
    * Sets the controller and creates the request router for it.
    */
   public void setController(ControllerBase manager) 
   {
      this.controller = manager;
      transaction= new ControllerRequestRouter(this.controller);
   }

   /**
    * @param targetIndex
    *          Index of the object.
    * @param object
    *          New object.
    */
   void setTarget(int targetIndex, Object object) throws ReportSDKException
   {
      // A null object is rejected before getObject runs, so no stored state changes.
      if (object == null)
      {
         throw new IllegalArgumentException();
      }

      if (object instanceof IClone)
      {
         // index is updated before getObject. If getObject throws, index has already changed while
         // both objects have not.
         this.index = targetIndex;

         // get old value only if object exists
         IClone oldObject = (IClone) getObject(targetIndex);
         // If nothing exists at the index, the previously stored oldObject is kept, not cleared.
         if (oldObject != null)
            this.oldObject = (IClone) oldObject.clone(true);
         if (object != null)
             this.newObject = (IClone) ((IClone) object).clone(true);
      } else
      {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Undo. Just perform command with undo flag set.
    */
    public void undo() throws ReportSDKException {
           execute( true );
    }

}
