/*
 * Converts java.awt.Color to and from an int laid out as 0xTTBBGGRR, where TT is 255 minus alpha.
 */
package com.jalrolor.client.helper;

import java.awt.Color;

public final class ColorConverter
{
    public static Color toColor( final int argb )
    {
        return new Color( argb & 0xFF, ( argb >> 8 ) & 0xFF,
                          ( argb >> 16 ) & 0xFF, ( ~argb >> 24 ) & 0xFF );
    }

    public static int fromColor( final Color color )
    {
        final int argb = color.getRGB();
        // For example, opaque red becomes 0x000000FF.
        return ( ( ~argb & ~0xffffff ) | ( ( argb >> 16 ) & 0xFF ) | ( argb & 0xFF00 ) | ( ( argb & 0xFF ) << 16 ) );
    }
}
