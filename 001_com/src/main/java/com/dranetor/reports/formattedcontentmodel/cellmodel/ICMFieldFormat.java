/*
 * Cell-model name for IFieldFormat; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IFieldFormat;

public interface ICMFieldFormat extends IFieldFormat
{
}
