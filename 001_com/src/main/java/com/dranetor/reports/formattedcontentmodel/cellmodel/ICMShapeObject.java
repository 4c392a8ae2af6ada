package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * 
 * <p>This class provides the ability to extract an <code>ICMCellObject</code> 
 * as a shape object.</p>
 */
public interface ICMShapeObject extends ICMCellObject
{
}
