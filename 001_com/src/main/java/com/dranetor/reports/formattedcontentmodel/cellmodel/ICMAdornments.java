/*
 * Cell-model name for IAdornments; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IAdornments;

public interface ICMAdornments extends IAdornments
{

}
