/*
 * Converts fonts between java.awt.Font and the report's IFont model; a null source gives null in
 * either direction. fromAwtFont reads style flags from the AWT attribute map and copies the size
 * and family. toAwtFont builds an attribute map from the IFont's flags, size and name, then
 * constructs the AWT font, turning any construction failure into a ReportSDKException.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class FontConverter
{
    public static IFont fromAwtFont( java.awt.Font source )
    {
        if ( source == null )
            return null;

        IFont result = new Font();

        Map attributes = source.getAttributes();

        Float weight = (Float) attributes.get( TextAttribute.WEIGHT );
        // Only the exact WEIGHT_BOLD value counts, so other weights such as semibold leave the
        // IFont not bold. Bold also sets the numeric weight to 700.
        if (( weight != null ) && ( weight.equals( TextAttribute.WEIGHT_BOLD ) ))
        {
            result.setBold( true );
            result.setWeight( 700 );
        }

        Float posture = (Float) attributes.get( TextAttribute.POSTURE );
        // Only POSTURE_OBLIQUE marks the font as italic; any other posture value leaves it
        // upright.
        if (( posture != null ) && ( posture.equals( TextAttribute.POSTURE_OBLIQUE ) ))
        {
            result.setItalic( true );
        }

        Integer underline = (Integer) attributes.get( TextAttribute.UNDERLINE );
        // Only UNDERLINE_ON sets underline; other underline values are ignored.
        if (( underline != null ) && ( underline.equals( TextAttribute.UNDERLINE_ON ) ))
        {
            result.setUnderline( true );
        }

        Boolean strikethrough = (Boolean) attributes.get( TextAttribute.STRIKETHROUGH );
        // Only STRIKETHROUGH_ON sets strikethrough.
        if (( strikethrough != null ) && ( strikethrough.equals( TextAttribute.STRIKETHROUGH_ON ) ))
        {
            result.setStrikethrough( true );
        }

        // The size is the font's own point size: the attribute map answers null for an attribute
        // at its AWT default, so a 12 pt font's SIZE would leave the IFont's 10. The family is
        // copied only when the map carries it; otherwise the IFont keeps its default.
        Float size = Float.valueOf( source.getSize2D() );
        if ( size != null )
        {
            result.setSize( size.floatValue() );
        }

        String family = (String) attributes.get( TextAttribute.FAMILY );
        if ( family != null )
        {
            result.setName( family );
        }

        return result;
    }

    public static java.awt.Font toAwtFont( IFont source ) throws ReportSDKException
    {
        if ( source == null )
            return null;

        Map attributes = new HashMap();

        // A style entry is added only when its flag is set, and AWT treats a missing key as
        // regular, so a plain IFont produces a plain AWT font.
        if ( source.getBold() )
            attributes.put( TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD );
        if ( source.getItalic() )
            attributes.put( TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE );
        if ( source.getUnderline() )
            attributes.put( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
        if ( source.getStrikethrough() )
            attributes.put( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );

        // Size and family are always put in the map, whatever the style flags are.
        attributes.put( TextAttribute.SIZE, new Float( source.getSize() ) );

        attributes.put( TextAttribute.FAMILY, source.getName() );

        // Creating the font can fail without a graphics environment;
        // the failure is rethrown as a ReportSDKException.
        java.awt.Font font = null;
        // Catching Throwable also covers Errors raised while AWT initializes, not only exceptions.
        try
        {
            font = new java.awt.Font( attributes );
        }
        catch( Throwable e )
        {
            ReportSDKException.throwReportSDKException( -2147215360,
                SDKResourceManager.getString("Error_NoGraphicsEnvironment", Locale.getDefault()), e);
        }

        return font;
    }
}
