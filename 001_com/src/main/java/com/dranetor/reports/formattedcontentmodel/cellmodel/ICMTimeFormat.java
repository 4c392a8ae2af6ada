/*
 * Cell-model name for ITimeFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.ITimeFormat;

public interface ICMTimeFormat extends ITimeFormat
{

}
