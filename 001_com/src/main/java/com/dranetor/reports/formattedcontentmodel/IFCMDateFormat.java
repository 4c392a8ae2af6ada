/*
 * Marks a date format in this model; adds no members to IDateFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.IDateFormat;

public interface IFCMDateFormat extends IDateFormat
{
}
