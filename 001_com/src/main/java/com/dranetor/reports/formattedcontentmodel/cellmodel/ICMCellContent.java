/*
 * Declares an empty interface with no methods to implement.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public interface ICMCellContent
{
}
