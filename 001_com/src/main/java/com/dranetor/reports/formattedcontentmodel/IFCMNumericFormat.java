/*
 * Marks a numeric format in this model; adds no members to INumericFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.INumericFormat;

public interface IFCMNumericFormat extends INumericFormat
{
}
