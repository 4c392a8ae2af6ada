package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * <p>This class provides the ability to extract an ICMCellObject object
 * as a grid.</p>
 */
public interface ICMGridObject extends ICMCellObject
{
}
