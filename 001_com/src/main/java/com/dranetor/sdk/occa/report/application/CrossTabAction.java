/*
 * Records a cross-tab change as two property bags and replays either one as undo or redo. Each bag
 * holds a name and a deep clone (clone(true)) under ModifyGeneric_* keys, and a constructor fills
 * both. executeAction picks a bag by the undo flag, runs executeWithRollback between prepare and
 * commit, then applies that bag's properties. buildBag makes a different bag shape, with a host
 * name and an index, for setBags.
 */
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
 * CrossTab request
 */

class CrossTabAction extends ReportObjectModifyRequest
{

	/**
	 * Bag used when undo is true; the two-argument constructor pairs the old object's name with a
	 * clone of the new one, and oldStateBag holds the reverse.
	 */
	PropertyBag newStateBag;
	PropertyBag oldStateBag;
	static final PropertyBag emptyBag= new PropertyBag();

    public CrossTabAction(ICrossTabObject newObject, ICrossTabObject oldObject) 
    {
		super();
		newStateBag= new PropertyBag();
		oldStateBag= new PropertyBag();
		newStateBag.put("ModifyGeneric_OldName", oldObject.getName() );
		newStateBag.put("ModifyGeneric_NewObject", newObject.clone(true));
		oldStateBag.put("ModifyGeneric_OldName", newObject.getName() );
		oldStateBag.put("ModifyGeneric_NewObject", oldObject.clone(true));		

	}
	
	/**
	 * Both bags get the same name and two separate clones of one object, so undo and redo carry
	 * identical state.
	 */
	CrossTabAction(ICrossTabObject newObject)
	{
		super();
		newStateBag= new PropertyBag();
		oldStateBag= new PropertyBag();
		newStateBag.put("ModifyGeneric_OldName", newObject.getName() );
		newStateBag.put("ModifyGeneric_NewObject", newObject.clone(true));
		oldStateBag.put("ModifyGeneric_OldName", newObject.getName() );
		oldStateBag.put("ModifyGeneric_NewObject", newObject.clone(true));		
	
	}

    /**
     * This is the generic implementation for all XTab Actions.
     */
    @Override
    final void executeAction(boolean undo) throws ReportSDKException
    {
        prepare(this.status, -1, undo ? this.newStateBag : this.oldStateBag);
        
        //Execute the request:
        ResultInfo resultInfo = this.executeWithRollback(undo);

        //when redoing, the format and size of the result are copied to the old state's object
        if (undo == false && resultInfo.getResultObj() != null)
        {
            // The cast needs the stored clone to be a CrossTabObject; writing into it before
            // applyProperties below means the redo state carries the result's format and size.
            CrossTabObject oldCrossTabObject = (CrossTabObject)this.oldStateBag.get("ModifyGeneric_NewObject");                            
            ICrossTabObject newPivotObject = (ICrossTabObject)resultInfo.getResultObj();
            newPivotObject.getCrossTabFormat().copyTo(oldCrossTabObject.getCrossTabFormat(), false);
            oldCrossTabObject.setWidth(newPivotObject.getWidth());
            oldCrossTabObject.setHeight(newPivotObject.getHeight());
        }
        
        this.applyProperties(undo ? this.newStateBag : this.oldStateBag);
        commit(this.status, -1, undo ? this.newStateBag : this.oldStateBag);
    }

	static PropertyBag buildBag( String oldName, Object crossTabObject, int oldIndex)
	{
		PropertyBag bag  = new PropertyBag();
		if( oldName != null)
		    bag.put("ModifyGeneric_HostName", oldName);
		if (crossTabObject != null)
		    bag.put("ModifyGeneric_NewObject", crossTabObject);
	    // The index is always stored, even when both other keys are skipped; e.g. buildBag("A",
	    // null, -1) yields HostName "A" and OldIndex -1.
	    bag.put("ModifyGeneric_OldIndex", new Integer(oldIndex));  
	    
        return bag;
	}

	@Override
	public RequestBase getUndoRequest() 
    {
        // The undo request sends newStateBag as a modifyReportObject request: the cross-tab as
        // it was, as a whole.
        GenericRequest req  = new GenericRequest();
        req.setID(RequestID.modifyReportObjectRequest);
		req.setObject(this.newStateBag);
         return req;
    }
}
