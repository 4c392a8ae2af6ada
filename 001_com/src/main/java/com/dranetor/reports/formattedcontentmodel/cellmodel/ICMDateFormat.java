/*
 * Cell-model name for IDateFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IDateFormat;

public interface ICMDateFormat extends IDateFormat
{
}
