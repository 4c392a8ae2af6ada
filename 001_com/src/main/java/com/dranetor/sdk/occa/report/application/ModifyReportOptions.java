/*
 * Sets report options on a document held as a plain Object. It handles both ReportClientDocument
 * and SubreportClientDocument, which use differently named setters. setDocument must be called
 * before a change can take effect.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyReportOptions extends PropertyBagAction
{
   Object document = null;
   ModifyReportOptions()
   {
   }

   void setDocument(Object obj)
   {
        document = obj;
   }

   //only applies the stored options to the document; no request is sent
   @Override
   void applyChange(boolean redo) throws ReportSDKException
   {
      // Redo applies changedBag and undo applies originalBag.
      validate(redo ? changedBag : originalBag);
   }

   @Override
   void validate(PropertyBag pb) throws ReportSDKException
   {
      // A null document, or one of another type, leaves the options unchanged without an error.
      if (document != null)
      {
          if (document instanceof ReportClientDocument)
          {
            ((ReportClientDocument)document).setReportOptions((IReportOptions) pb.get("ModifyGeneric_NewObject"));
          }
          else if (document instanceof SubreportClientDocument)
          {
            ((SubreportClientDocument)document).applyReportOptions((IReportOptions) pb.get("ModifyGeneric_NewObject"));
          }
      }
   }
}
