/*
 * Supplies a default LogicalFont from a FontManager; the int constants are style codes numbered
 * from NORMAL 0 to ALL 5.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.LogicalFont;

import java.util.Locale;

public final class DefaultFonts 
{
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int UNDERLINE = 3;
	public static final int STRIKETHROUGH = 4;
	public static final int ALL = 5;
	
	/**
	 * Asks the factory for Times New Roman with fixed family, pitch, size, three false style flags
	 * and weight.
	 */
	public static LogicalFont createDefaultFont(
		FontManager factory,
		Locale locale,
		int lefxtraBold)
	{
		return factory.getLogicalFont(
            "Times New Roman",
			LogicalFont.Family.ANY,
			LogicalFont.Pitch.DEFAULT,
			200,
			false,
			false,
			false,
            400);
	}
}
