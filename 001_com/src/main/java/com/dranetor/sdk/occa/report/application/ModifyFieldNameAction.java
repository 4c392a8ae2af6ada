/*
 * Renames a formula, parameter or running total field through property bags. setBags must run
 * first: it reads the old name from the original bag, finds the field object by that name and
 * caches its position in the matching field list. applyChange then runs the base prepare, validate
 * and commit sequence and copies the definition's field at the cached position back into the
 * cached field object.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyFieldNameAction extends PropertyBagAction
{
  private IField field;
  private int fieldIndex;


  ModifyFieldNameAction()
  {
    this.field = null;
    this.fieldIndex = -1;

    this.status = 11;
    this.requestId = RequestID.modifyFieldNameRequest;
  }

  @Override
  void validate(PropertyBag state)
    throws ReportSDKException
  {
    if (controller == null || !(controller instanceof DataDefController))
    {
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }
  }

  @Override
  void applyChange(boolean undoFlag)
    throws ReportSDKException
  {
    // The base change runs first, so the copy below reads the field as it stands after the rename.
    super.applyChange(undoFlag);

    DataDefController ddc = ((DataDefController)controller);
    IDataDefinition dd = ddc.getDataDefinition();
    Fields fields = null;
    // Uses the same three type tests as setBags, so the cached index is looked up in the list it
    // came from.
    if (field instanceof IParameterField)
    {
      fields = dd.getParameterFields();
    }
    else if (field instanceof IFormulaField)
    {
      fields = dd.getFormulaFields();
    }
    else if (field instanceof IRunningTotalField)
    {
      fields = dd.getRunningTotalFields();
    }

    // copy the definition's field at the cached index into the cached field
    fields.getField(fieldIndex).copyTo(field, false);
  }

  @Override
  void setBags(PropertyBag originalState, PropertyBag newState)
  {
    super.setBags(originalState, newState);
    // If the found field is none of the three types, fieldIndex is not changed by this method.
    String oldName = (String)originalState.get("ModifyGeneric_OldName");
    DataDefController ddc = ((DataDefController)controller);
    field = ddc.findFieldByName(oldName);
    IDataDefinition dd = ddc.getDataDefinition();
    if (field instanceof IParameterField)
    {
      fieldIndex = dd.getParameterFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
    }
    else if (field instanceof IFormulaField)
    {
      fieldIndex = dd.getFormulaFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
    }
    else if (field instanceof IRunningTotalField)
    {
      fieldIndex = dd.getRunningTotalFields().find(oldName, FieldDisplayNameType.formulaName, controller.getLocale());
    }

  }
}
