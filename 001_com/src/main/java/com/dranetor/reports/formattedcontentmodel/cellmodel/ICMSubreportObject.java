package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * <p>This class provides the ability to extract an <code>ICMCellObject</code>
 * as a Sub-Report.</p>
 */
public interface ICMSubreportObject  extends ICMCellObject
{
}
