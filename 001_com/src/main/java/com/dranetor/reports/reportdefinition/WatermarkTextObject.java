/*
 * A text object that always shows the shared watermarkText string. create fills in a default when
 * the font is null (a logical font taken from the report definition) or the colour is null
 * (black), then initializes the object with that text. getText ignores whatever initialize stored
 * and returns the static string directly, and setName refuses every rename by returning false
 * without changing anything.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LogicalFont;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;

/**
 * This is a subclass of TextObject that is used to implement
 * the Watermark mechanism.
 */
public class WatermarkTextObject extends TextObject
{

    /**
     * Static and not final, so changing it alters what getText returns for every watermark, and
     * the text used by any later create call.
     */
    public static String watermarkText = "Sample Designer by Acme Software - for evaluation only";

    public static WatermarkTextObject create(IReportObjectContainer parentContainer, LogicalFont wmFont, Color wmColor)
    {
        LogicalFont watermarkFont = wmFont;
	    Color watermarkColor = wmColor;
        WatermarkTextObject result = new WatermarkTextObject(parentContainer);
        if (watermarkFont == null)
       		watermarkFont = parentContainer.getReportDefinition().getLogicalFont(1);

    	if (watermarkColor == null)
    		watermarkColor = Color.BLACK;
    		
        result.initialize(WatermarkTextObject.watermarkText, watermarkFont, watermarkColor);
        return result;
    }

    public static final int WATERMARK_FONT_SIZE = 200;

    private WatermarkTextObject(IReportObjectContainer parentContainer)
    {
        super(parentContainer);
    }

    /**
     * Watermark always has a certain text.
     */
    @Override
    public String getText()
    {
         return WatermarkTextObject.watermarkText;
    }

    /**
     * Returns false directly without setting the new name.
     */
    @Override
    public boolean setName(String name)
    {
      CrystalAssert.ASSERT(true, "Should not set name to watermark text object");
      return false;
    }
}
