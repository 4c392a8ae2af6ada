/*
 * Runs an undoable record filter change. executeAction prepares with the chosen bag, sends the
 * request, applies the bag, then stores any NewFormulaText from the result in the record filter
 * before commit. Formula notifications go through a DelayedEventControllerProxy. The modifying
 * event is dispatched at once, while the modified event is queued until cleanup runs the proxy.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

class RecordFilterCommand extends ReportObjectModifyRequest
{
  /**
   * Both fields stay null until setDataDefController runs.
   */
  private DataDefController dataDefController = null;
  private DelayedEventControllerProxy delayedEventController = null;

  /**
   * Must be called before cleanup, because cleanup calls execute on the proxy created here.
   */
  void setDataDefController(DataDefController dataDefController)
  {
    this.dataDefController = dataDefController;
    delayedEventController = new DelayedEventControllerProxy(dataDefController);
  }

  @Override
  void executeAction(boolean bUndo)
         throws ReportSDKException
  {
    // The same bag feeds prepare, applyProperties and commit, so all three see the undo or redo
    // state.
    super.prepare(status, -1, bUndo ? oldProperties : newProperties);

    ResultInfo pResult = executeWithRollback(bUndo);
    this.applyProperties(bUndo ? oldProperties : newProperties);
    // This runs after the bag is applied, so a formula text returned by the request replaces the
    // local one.
    applyFormulaText(pResult);
    super.commit(status, -1, bUndo ? oldProperties : newProperties);
  }

  private void applyFormulaText(ResultInfo result) throws ReportSDKException
  {
    // The controller must be a ReportDefController; otherwise code -2147215357 is reported.
    if (controller == null || controller instanceof ReportDefController == false)
    {
        ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }

    IXMLSerializable resultObject = result.getResultObj();
    // The result may carry no object.
    if(resultObject!=null)
    {
        // A non-null result object is cast to PropertyBag, so any other type throws
        // ClassCastException.
        PropertyBag bag = ((PropertyBag)resultObject);
        String newFormulaText = bag.getStringValue("NewFormulaText");

        // With no DataDefController, or no NewFormulaText in the bag, the formula and its events
        // are skipped.
        if (dataDefController != null && newFormulaText != null)
        {
            // The modifying event goes out before the change, and the modified event is queued
            // after it.
            delayedEventController.dispatchModifying(4, -1, newFormulaText);
            dataDefController.getRecordFilterController().setFormulaText(newFormulaText);
            delayedEventController.queueModified(4, -1, newFormulaText);
        }
    }
  }

  @Override
  public void cleanup() throws ReportSDKException
  {
    // Queued events are sent before the base cleanup runs.
    delayedEventController.execute();
    super.cleanup();
  }
}
