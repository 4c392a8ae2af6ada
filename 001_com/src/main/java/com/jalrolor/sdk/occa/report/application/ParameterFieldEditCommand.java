/*
 * Edits a parameter field's current values with undo. setParameterFields keeps deep clones of the
 * old and new field. The overridden execute passes them straight to the parameter field
 * controller, skipping the inherited target lookup and change notifications.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldEditCommand extends AbstractModifyCommand
{

   ParameterFieldEditCommand()
   {
      super();
      type = 8;
      requestId = RequestID.modifyParameterFieldCurrentValuesRequest;
   }

    /**
     * Returning null means the inherited setTarget stores no old value, so the old field has to
     * come in through setParameterFields.
     */
    @Override
    protected Object getObject(int index) {
        return null;      
    }

    @Override
    protected void setObject(int index, Object target) {
        ((DataDefController) controller).getParameterFieldController().updateSubreportCurrentValue(
                null, (IParameterField) target);
    }

    protected void applyParameterField(IParameterField target,IParameterField targetClone) {
        ((DataDefController) controller).getParameterFieldController().updateSubreportCurrentValue(
                target, targetClone);
    }

    @Override
    protected void execute(boolean undo) throws ReportSDKException {
        
        // Do passes (old, new) and undo passes (new, old): a field changed from A to B is applied
        // as A then B, and undone as B then A.
        IParameterField target = undo ? (IParameterField)this.newObject
                : (IParameterField)this.oldObject ;
        IParameterField targetClone = undo ? (IParameterField)this.oldObject
                : (IParameterField)this.newObject ;
        this.applyParameterField(target, targetClone); 
    }
    
    void setParameterFields(IParameterField oldField, IParameterField newField) {
        // A null argument leaves the value stored earlier in place.
        if (null != oldField)
            this.oldObject = (IClone) oldField.clone(true);
        if (null != newField)
            this.newObject = (IClone) newField.clone(true);
    }
}
