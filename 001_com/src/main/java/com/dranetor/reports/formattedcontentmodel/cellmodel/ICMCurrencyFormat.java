/*
 * Currency format marker in the cell model; it declares no members.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

public interface ICMCurrencyFormat
{

}
