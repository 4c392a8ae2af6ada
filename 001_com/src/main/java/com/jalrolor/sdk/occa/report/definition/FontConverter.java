/*
 * Converts font descriptions between java.awt.Font and the report IFont in both directions, going
 * through the attribute map keyed by TextAttribute. Only bold, italic, underline, strikethrough,
 * size and family cross over. Each flag is recognised by one exact attribute constant, so a round
 * trip keeps these and drops any other attribute detail.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class FontConverter
{
    /**
     * convert java.awt.Font to IFont
     * @param font java.awt.Font
     * @returns IFont new font object
     */

    public static IFont toIFont(java.awt.Font font)
    {
        if (font == null)
            return null;
        IFont newFont = new Font();
        Map atts = font.getAttributes();
        // now read attributes
        // weight:
        Float weight = (Float)atts.get(TextAttribute.WEIGHT);
        // Only the exact WEIGHT_BOLD value counts, so heavier or lighter weights such as
        // WEIGHT_EXTRABOLD leave the new font at its default weight. Bold also sets weight 700,
        // which toAwtFont never reads back because it checks only getBold.
        if (weight != null && weight.equals(TextAttribute.WEIGHT_BOLD))
        {
            newFont.setBold(true);
            newFont.setWeight(700);
        }
        // posture
        Float posture = (Float)atts.get(TextAttribute.POSTURE);
        // Only POSTURE_OBLIQUE marks italic, and toAwtFont writes that same constant, so italic
        // survives a round trip.
        if (posture != null && posture.equals(TextAttribute.POSTURE_OBLIQUE))
        {
            newFont.setItalic(true);
        }
        // underlined:
        Integer underline = (Integer)atts.get(TextAttribute.UNDERLINE);
        if (underline != null && underline.equals(TextAttribute.UNDERLINE_ON))
            newFont.setUnderline(true);
        Boolean strike = (Boolean)atts.get(TextAttribute.STRIKETHROUGH);
        if (strike != null && strike.equals(TextAttribute.STRIKETHROUGH_ON))
            newFont.setStrikethrough(true);
        // font point size
        Float size = (Float)atts.get(TextAttribute.SIZE);
        if (size != null)
            newFont.setSize(size.floatValue());
        // font name:
        String name = (String)atts.get(TextAttribute.FAMILY);
        if (name != null)
        {
            newFont.setName(name);
        }
        return newFont;
    }



    /**
     * convert IFont to java.awt.Font
     * @param font IFont to convert
     * @return java.awt.Font new java native font
     */

    public static java.awt.Font toAwtFont(IFont font)
    throws ReportSDKException
    {
        if (font == null)
            return null;

        // A font that is not bold or not italic gets no WEIGHT or POSTURE entry at all, and
        // java.awt.Font applies its own default for the missing key.
        HashMap fontMap = new HashMap();
        if (font.getBold())
            fontMap.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        if (font.getItalic())
            fontMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        if (font.getUnderline())
            fontMap.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        if (font.getStrikethrough())
            fontMap.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);

        // Size and family are always put, whatever their value. Size is boxed as a Float because
        // toIFont reads SIZE back with a Float cast.
        fontMap.put(TextAttribute.SIZE, new Float(font.getSize()));
        fontMap.put(TextAttribute.FAMILY, font.getName());
        java.awt.Font newFont = null;
        try
        {
            newFont = new java.awt.Font(fontMap);
        }
        catch (Throwable e)
        {
            // creating the font fails when no graphics environment is available
            ReportSDKException.throwReportSDKException(
                    -2147215360,
                    SDKResourceManager.getString("Error_NoGraphicsEnvironment",Locale.getDefault()),
                    e);
        }
        return newFont;
    }
}
