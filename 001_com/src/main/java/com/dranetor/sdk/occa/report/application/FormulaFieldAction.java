package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Each accessor requires a DataDefController target and throws otherwise.
 */
class FormulaFieldAction extends ItemHandler
{
   FormulaFieldAction()
   {
      actionKind = 7;
      addRequestId = RequestID.addFormulaFieldRequest;
      removeRequestId = RequestID.removeFormulaFieldRequest;
   }

   @Override
   Object getFormulaField(int index) throws ReportSDKException
   {
      if (target == null || !(target instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      FormulaFieldController ffc = ((DataDefController) target).getFormulaFieldController();
      return ffc.get(index);
   }

   @Override
   int setFormulaField(int index, Object newValue) throws ReportSDKException
   {
      // The value type is checked before the target, so a wrong type gives
      // IllegalArgumentException even with no target.
      if (!(newValue instanceof IFormulaField))
         throw new IllegalArgumentException();

      if (target == null || !(target instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      FormulaFieldController ffc = ((DataDefController) target).getFormulaFieldController();
      return ffc.set(index, (IFormulaField) newValue);
   }

   @Override
   void removeFormulaField(int index) throws ReportSDKException
   {
      if (target == null || !(target instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      FormulaFieldController ffc = ((DataDefController) target).getFormulaFieldController();
      ffc.remove(index);
   }
}
