/*
 * Formula-field add, remove and modify; add returns an int.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IFormulaField;

public interface IFormulaFieldController {
   int add(IFormulaField field) throws ReportSDKException;

   void remove(IFormulaField field) throws ReportSDKException;

   void modify(IFormulaField oldField, IFormulaField newField) throws ReportSDKException;
}
