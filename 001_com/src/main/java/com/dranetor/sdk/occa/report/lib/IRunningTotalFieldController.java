/*
 * Declares add, remove and modify for running total fields; modify pairs the old field with its
 * replacement.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.IRunningTotalField;

public interface IRunningTotalFieldController
{
    int add(IRunningTotalField field) throws ReportSDKException;

    void remove(IRunningTotalField field) throws ReportSDKException;

    void modify(IRunningTotalField oldField, IRunningTotalField newField) throws ReportSDKException;
}
