/*
 * Undoable command that adds or removes formula fields in the data definition. The constructor
 * sets the add and remove request ids. The three overrides load, insert or remove a formula field
 * by id through the DataDefController's formula field controller. Each override first checks the
 * controller type and reports code -2147215357 through ReportSDKException when the controller is
 * missing or of another type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class FormulaFieldCommand extends ObjectUpdateRequest
{
  FormulaFieldCommand()
  {
    super();
	status = 7;
    addRequestId = RequestID.addFormulaFieldRequest;
    removeRequestId = RequestID.removeFormulaFieldRequest;
  }

  @Override
  Object loadObject(int id) throws ReportSDKException
  {
    // A null controller also fails here, because instanceof is false for null.
    if(this.controller == null || this.controller instanceof DataDefController == false)
    {
        ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    return ((DataDefController)this.controller).getFormulaFieldController().getFormulaField(id);
  }

  @Override
  int insertObject(int id, Object object) throws ReportSDKException
  {
    // The object's type is checked before the controller, so a wrong object fails with
    // IllegalArgumentException even when no controller is set.
    if (object instanceof IFormulaField == false)
      throw new IllegalArgumentException();

    if(this.controller == null || this.controller instanceof DataDefController == false)
    {
        ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    // Returns the int given back by insertFormulaField.
    return ((DataDefController)this.controller).getFormulaFieldController().insertFormulaField(id, (IFormulaField)object);
  }

  @Override
  void removeAt(int id)
                                   throws ReportSDKException
  {
    if(this.controller == null || this.controller instanceof DataDefController == false)
    {
        ReportSDKException.throwReportSDKException(-2147215357, "");
    }

    ((DataDefController)this.controller).getFormulaFieldController().removeFromFields(id);
  }
}
