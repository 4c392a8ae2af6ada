/*
 * Cell-model name for IBooleanFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IBooleanFormat;

public interface ICMBooleanFormat extends IBooleanFormat
{
}
