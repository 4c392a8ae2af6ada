/*
 * Marks a field format in this model; adds no members to IFieldFormat.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.reportdefinition.IFieldFormat;

public interface IFCMFieldFormat extends IFieldFormat
{
}
