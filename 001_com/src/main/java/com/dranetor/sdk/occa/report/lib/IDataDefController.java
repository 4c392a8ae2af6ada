/*
 * Exposes a data definition and lets a field be renamed through the controller.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;

public interface IDataDefController {
   IDataDefinition getDataDefinition();

   void modifyFieldName(IField field, String newName) throws ReportSDKException;
}
