/*
 * Routes the handler's get, insert and remove by index to the FormulaFieldController of a
 * DataDefController. The constructor fixes the status and the add and remove request IDs.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Each accessor requires a DataDefController controller and throws otherwise.
 */
class FormulaFieldAction extends ItemHandler
{
   FormulaFieldAction()
   {
      // Status 7 is passed on to the ItemHandler base class.
      status = 7;
      addId = RequestID.addFormulaFieldRequest;
      removeId = RequestID.removeFormulaFieldRequest;
   }

   @Override
   Object getObjectAt(int index) throws ReportSDKException
   {
      if (controller == null || !(controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      // The controller is looked up on each call rather than cached, so a controller swapped in
      // later is used.
      FormulaFieldController ffc = ((DataDefController) controller).getFormulaFieldController();
      return ffc.getFormulaField(index);
   }

   @Override
   int insertObjectAt(int index, Object newValue) throws ReportSDKException
   {
      // The value type is checked before the controller, so a wrong type gives
      // IllegalArgumentException even with no controller.
      if (!(newValue instanceof IFormulaField))
         throw new IllegalArgumentException();

      if (controller == null || !(controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      FormulaFieldController ffc = ((DataDefController) controller).getFormulaFieldController();
      // The returned int is whatever insertFormulaField reports for the inserted field.
      return ffc.insertFormulaField(index, (IFormulaField) newValue);
   }

   @Override
   void removeAt(int index) throws ReportSDKException
   {
      if (controller == null || !(controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");

      FormulaFieldController ffc = ((DataDefController) controller).getFormulaFieldController();
      // Removal goes through removeFromFields rather than a method named for formula fields.
      ffc.removeFromFields(index);
   }
}
