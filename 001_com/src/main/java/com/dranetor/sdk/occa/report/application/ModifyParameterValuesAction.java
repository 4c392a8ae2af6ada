/*
 * Changes a parameter field's current values with undo support. saveFieldCopies keeps clones of
 * the field before and after the change. commit picks the pair by direction, then prepares, syncs
 * current values from one to the other and commits.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyParameterValuesAction extends IndexedRequestAction
{
  ModifyParameterValuesAction()
  {
    this.status = 8;
    this.requestType = RequestID.modifyParameterFieldCurrentValuesRequest;
  }
  
  @Override
  protected Object getObject(int index)
  {
    return null;
  }
  
  @Override
  protected void setObject(int index, Object value)
  {
    DataDefController ddc = (DataDefController)this.controller;
    ddc.getParameterFieldController().syncCurrentValues(null, (IParameterField)value);
  }
  
  protected void applyParameterField(IParameterField orig, IParameterField copy)
  {
    DataDefController ddc = (DataDefController)this.controller;
    ddc.getParameterFieldController().syncCurrentValues(orig, copy);
  }
  
  @Override
  void commit(boolean undoFlag)
    throws ReportSDKException
  {
    // With undoFlag false, orig is the before copy and the target is the after copy; true swaps
    // them, so undo syncs back to the before values.
    IParameterField orig = undoFlag ? (IParameterField)this.redoObject : (IParameterField)this.undoObject;
    IParameterField undo = undoFlag ? (IParameterField)this.undoObject : (IParameterField)this.redoObject;
    prepare(this.status, this.index, orig);
    applyParameterField(orig, undo);
    commit(this.status, this.index, orig);
  }
  
  void saveFieldCopies(IParameterField field, IParameterField toField)
  {
    // A null argument keeps whichever copy was stored earlier.
    if (field != null)
    {
      this.undoObject = (IClone)field.clone(true);
    }
    if (toField != null)
    {
      this.redoObject = (IClone)toField.clone(true);
    }
  }
}
