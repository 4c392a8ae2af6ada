/*
 * Cell-model name for IDateTimeFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IDateTimeFormat;

public interface ICMDateTimeFormat extends IDateTimeFormat
{
}
