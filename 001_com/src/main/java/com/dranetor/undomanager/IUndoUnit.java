package com.dranetor.undomanager;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * A base for all the undo units
 */
public interface IUndoUnit
{
    /**
     * The described action of the undo unit
     */
    String getDescription();
    
    /**
     * Has no return value; the implementation shown in ParentUndoUnit does nothing.
     */
    void getUnitType(String oRetUnitType, int eGetTypeOptionEnum);
    
    /**
     * Called by an IParentUndoUnit on its last unit when another unit is added after it
     */
    void onNextAdd();
    
    /**
     * This function performs the action described by this undo unit
     * @param oUndoManager The Undo Manager (redirect this to it when carrying out the relevant actions)
     */
    void performDo(IUndoManager oUndoManager) throws ReportSDKException;
    
    /**
     * ParentUndoUnit stores the text as given, so null is allowed and is returned by
     * getDescription.
     */
    void setDescription(String sDescription);
}
