/*
 * Marks a string format in this model; adds no members to IStringFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.IStringFormat;

public interface IFCMStringFormat extends IStringFormat
{
}
