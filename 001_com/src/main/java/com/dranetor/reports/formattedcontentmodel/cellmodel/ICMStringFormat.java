/*
 * Cell-model name for IStringFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IStringFormat;

public interface ICMStringFormat extends IStringFormat
{
}
