package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undo and redo each keep their own bag; the redo bag targets the object by its old name, the undo
 * bag by its new name, so each direction finds the object as the other left it.
 */
class ModifyCrossTabObject extends ModifyObjectAction
{
   PropertyBag redoBag = new PropertyBag();
   PropertyBag undoBag = new PropertyBag();
   final static PropertyBag emptyBag = new PropertyBag();

   public ModifyCrossTabObject(ICrossTabObject newCrossTabObject, ICrossTabObject oldCrossTabObject)
   {
      redoBag.put("ModifyGeneric_OldName", oldCrossTabObject.getName());
      // The stored objects are deep clones, so later edits by the caller to either cross-tab do
      // not alter what undo or redo applies.
      redoBag.put("ModifyGeneric_NewObject", newCrossTabObject.clone(true));

      undoBag.put("ModifyGeneric_OldName", newCrossTabObject.getName());
      undoBag.put("ModifyGeneric_NewObject", oldCrossTabObject.clone(true));

   }

    /**
     * With one object both bags hold the same name and a copy of the same object, so undo and redo
     * apply identical state.
     */
    ModifyCrossTabObject(ICrossTabObject newCrossTabObject)
    {
       redoBag.put("ModifyGeneric_OldName", newCrossTabObject.getName());
       redoBag.put("ModifyGeneric_NewObject", newCrossTabObject.clone(true));

       undoBag.put("ModifyGeneric_OldName", newCrossTabObject.getName());
       undoBag.put("ModifyGeneric_NewObject", newCrossTabObject.clone(true));
    }
    


   @Override
   final void apply(boolean redo) throws ReportSDKException
   {
      // The bag passed here must match the one passed to validate and commit, or listeners
      // see a different change than the one applied.
      prepare(status, -1, redo ? redoBag : undoBag);


      //send the request to the server
      ResultInfo result = executeWithRollback(!redo);
      //copy the server's formatting and size back into the stored object, on undo and on redo (a
      // change of the groups or summaries gives the cross-tab other cells and labels); a null
      // result object leaves the stored object unchanged
      if (result.getResultObj() != null)
      {
         // The stored object is updated in place, so a later redo or undo reuses the
         // server's format, width and height.
         CrossTabObject newObject = (CrossTabObject) (redo ? redoBag : undoBag).get("ModifyGeneric_NewObject");
         ICrossTabObject alteredOwnerObject = (ICrossTabObject) result.getResultObj();
         alteredOwnerObject.getCrossTabFormat().copyTo(newObject.getCrossTabFormat(), false);
         newObject.setWidth(alteredOwnerObject.getWidth());
         newObject.setHeight(alteredOwnerObject.getHeight());
      }

      //apply the change locally
      validate(redo ? redoBag : undoBag);

      commit(status, -1, redo ? redoBag : undoBag);
   }

   /**
    * The old index is always stored, while host name and object are left out of the bag when null.
    */
   static PropertyBag buildBag(String hostName, Object obj, int index)
   {
      PropertyBag returnBag = new PropertyBag();
      if (hostName != null)
         returnBag.put("ModifyGeneric_HostName", hostName);

      if (obj != null)
         returnBag.put("ModifyGeneric_NewObject", obj);
   
      returnBag.put("ModifyGeneric_OldIndex", new Integer(index));
      return returnBag;
   }

   public RequestBase getRedoRequest()
   {
      GenericRequest cmp = new GenericRequest();
      cmp.setID(RequestID.modifyReportObjectRequest);
      cmp.setObject(redoBag);
      return cmp;
   }

   /**
    * Undo sets the cross-tab back as it was, as a whole (the subclasses' own undo bag is empty), as
    * the com.jalrolor CrossTabAction's undo request does.
    */
   @Override
   public RequestBase getUndoRequest()
   {
      GenericRequest request = new GenericRequest();
      request.setID(RequestID.modifyReportObjectRequest);
      request.setObject(undoBag);
      return request;
   }
}
