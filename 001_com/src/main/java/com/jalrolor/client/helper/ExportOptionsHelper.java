/*
 * Holds static minimum and maximum bounds for Excel constant column width and text characters per
 * inch.
 */
package com.jalrolor.client.helper;

public final class ExportOptionsHelper
{

    public static int Excel_ConstantColumnWidth_Min = 200;
    public static int Excel_ConstantColumnWidth_Max = 5760;

 	public static int Text_CharactersPerInch_Min = 1;
	public static int Text_CharactersPerInch_Max = 72;

}
