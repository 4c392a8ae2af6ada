/*
 * Declares one operation that replaces an old summary field with a new one.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.data.ISummaryField;

public interface ISummaryFieldController
{
    void modifySummaryField(ISummaryField oldField, ISummaryField newField) throws ReportSDKException;
}
