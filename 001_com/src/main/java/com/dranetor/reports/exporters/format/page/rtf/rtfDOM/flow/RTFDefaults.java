package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFFont;

import java.awt.Color;

/**
 * Default and Unset constant values for the RTF Format State objects
 * 
 */
public class RTFDefaults
{
	// the default colours
	public static final Color defaultForeground = null;
	public static final Color defaultBackground = null;

	// an unset color
	public static final Color unsetColor = null;

	// this is the general default color
	public static final Color defaultColor = unsetColor;

	
	// default font details
	public static final String DEFAULT_FONT_NAME = "Arial";
	public static final RTFFont.RTFFontFamily DEFAULT_FONT_FAMILY = RTFFont.RTFFontFamily.SWISS;
	public static final float DEFAULT_FONT_SIZE = 10.0f;

	public static final int DEFAULT_FIRST = 0;
	public static final int DEFAULT_SECOND = 0;	
	
	
	// default document properties
	public static final int PAGE_HEIGHT = 15840; // Letter default Portrait
	public static final int PAGE_WIDTH = 12240;  // Letter default Portrait
	public static final int MARGIN_TOP = 1440;
	public static final int MARGIN_BOTTOM = 1440;
	public static final int MARGIN_LEFT = 1440;
	public static final int MARGIN_RIGHT = 1440;

	
	public static final int DEFAULT_SPACING = 29;


}
