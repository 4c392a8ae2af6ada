/*
 * Marks a boolean format in this model; adds no members to IBooleanFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.IBooleanFormat;

public interface IFCMBooleanFormat extends IBooleanFormat
{
}
