/*
 * Marks a time format in this model; adds no members to ITimeFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.ITimeFormat;

public interface IFCMTimeFormat extends ITimeFormat
{
}
