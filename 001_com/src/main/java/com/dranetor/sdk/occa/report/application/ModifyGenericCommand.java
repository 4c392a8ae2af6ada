/*
 * Applies a report options change to a document. executeAction picks the old or new property bag
 * by the undo flag. applyProperties passes that bag's ModifyGeneric_NewObject as IReportOptions to
 * the target.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyGenericCommand extends ReportObjectRequestBase
{
  //Target for the properties set
  Object target = null;

  ModifyGenericCommand()
  {
    super();
  }

  /**
   * Must be called before the command runs; while the target is null, applying does nothing.
   */
  void setTarget(Object target)
  {
    this.target = target;
  }

  @Override
  void executeAction(boolean bUndo) throws ReportSDKException
  {
    // Undo applies oldProperties and redo applies newProperties.
    applyProperties(bUndo ? oldProperties : newProperties);
  }

  @Override
  void applyProperties(PropertyBag pParms)
         throws ReportSDKException
  {
    // A null target, or a target that is neither document type, is skipped without error.
    if (target != null)
    {
      if (target instanceof ReportClientDocument)
      {
        ((ReportClientDocument)target).setReportOptions((IReportOptions)pParms.get("ModifyGeneric_NewObject"));
      }
      else if (target instanceof SubreportClientDocument)
      {
        ((SubreportClientDocument)target).applyReportOptions((IReportOptions)pParms.get("ModifyGeneric_NewObject"));
      }
    }
  }
}
