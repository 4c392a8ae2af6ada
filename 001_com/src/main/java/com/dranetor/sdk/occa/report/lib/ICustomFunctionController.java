/*
 * Custom-function edits: add, rename, remove and modify. modify takes the old function as a plain
 * Object rather than an ICustomFunction.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.ICustomFunction;

public interface ICustomFunctionController {
   void modify(Object oldFunction, ICustomFunction newFunction) throws ReportSDKException;

   void rename(ICustomFunction function, String newName) throws ReportSDKException;

   void add(ICustomFunction function) throws ReportSDKException;

   void removeCustomFunction(ICustomFunction function) throws ReportSDKException;
}
