/*
 * Cell-model name for INumericFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.INumericFormat;

public interface ICMNumericFormat extends INumericFormat
{
}
