package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * <p>This class provides the ability to extract a <code>ICMCellObject</code> 
 * as an On-Demand Sub-Report.</p>
 */
public interface ICMOnDemandSubreportObject  extends ICMCellObject
{
}
