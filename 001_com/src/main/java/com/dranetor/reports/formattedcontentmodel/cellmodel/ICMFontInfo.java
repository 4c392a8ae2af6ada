/*
 * Cell-model name for IFontInfo; it adds no members of its own.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

import com.dranetor.reports.reportdefinition.IFontInfo;

public interface ICMFontInfo extends IFontInfo
{
}
