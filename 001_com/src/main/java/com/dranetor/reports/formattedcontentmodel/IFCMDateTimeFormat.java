/*
 * Marks a date-time format in this model; adds no members to IDateTimeFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.IDateTimeFormat;

public interface IFCMDateTimeFormat extends IDateTimeFormat
{
}
