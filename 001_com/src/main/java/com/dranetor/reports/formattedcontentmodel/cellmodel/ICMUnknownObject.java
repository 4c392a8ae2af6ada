package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * <p>This class represents objects that don't fit into the normal
 * object criteria i.e. they are 'freeform' type objects.</p>
 */
public interface ICMUnknownObject extends ICMCellObject
{
}
