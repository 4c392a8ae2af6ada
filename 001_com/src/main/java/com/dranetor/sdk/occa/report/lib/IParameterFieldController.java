/*
 * Parameter-field add, remove and modify through a controller; add returns an int.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IParameterField;

public interface IParameterFieldController {
   int add(IParameterField field) throws ReportSDKException;

   void remove(IParameterField field) throws ReportSDKException;

   void modify(IParameterField oldField, IParameterField newField) throws ReportSDKException;
}
