package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyRecordFilter extends ModifyObjectAction
{
  // both stay null until setDataDefController is called
  private DataDefController dataDefController = null;
  private DelayedEventControllerProxy delayedProxy = null;



  void setDataDefController(DataDefController dd)
  {
    dataDefController = dd;
    delayedProxy = new DelayedEventControllerProxy(dd);
  }



  @Override
  void apply(boolean redo) throws ReportSDKException
  {
    // The local filter is set only after the server reply so it matches the server's formula text.
    prepare(status, -1, redo ? changedBag : originalBag);

    ResultInfo result = executeWithRollback(!redo);
    validate(redo ? changedBag : originalBag);
    updateRecordFilter(result);

    commit(status, -1, redo ? changedBag : originalBag);

  }

  // pushes the record filter formula and the parameter fields returned by the server into the
  // DataDefController
  private void updateRecordFilter(ResultInfo result) throws ReportSDKException
  {
    // This check runs after the request has been sent and the bag validated.
    if (controller == null || !(controller instanceof ReportDefController))
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");

    PropertyBag resultBag = (PropertyBag) result.getResultObj();
    if (resultBag != null)
    {
      String formulatext = resultBag.getStringValue("NewFormulaText");
      if (dataDefController != null && formulatext != null)
      {
        // The formula change is bracketed by before and after events through the delayed proxy so
        // listeners see it as one change.
        delayedProxy.dispatchModifying(4, -1, formulatext);
        dataDefController.getRecordFilterController().setFilterText(formulatext);
        delayedProxy.queueModified(4, -1, formulatext);
      }
      // The subreport's parameter list takes the parameters the links left (the server's list).
      Fields<IParameterField> parameterFields = (Fields<IParameterField>) resultBag.get("ParameterFields");
      if (dataDefController != null && parameterFields != null)
      {
        Fields<IParameterField> current = dataDefController.getDataDefinition().getParameterFields();
        current.clear();
        current.addAll(parameterFields);
      }
    }
  }

  @Override
  public void cleanup() throws ReportSDKException
  {
    // The queued filter change is delivered here. The proxy exists only after
    // setDataDefController, hence the null check.
    if (delayedProxy != null)
      delayedProxy.execute();
    super.cleanup();
  }
}
