package com.dranetor.threedg.converter;

import java.awt.Color;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Builds 8 by 8 two-color tiling paints from a table of 60 numbered bit patterns. getPatternRow
 * maps pattern numbers 1 to 60 to rows 0 to 59 and returns null for anything else.
 * createPatternPaint reads that row as eight column values and tests bit y of each column to
 * choose, pixel by pixel, between the pattern color and the base color. The result is a
 * TexturePaint that repeats every 8 pixels, or null for an unknown pattern number.
 */
public class PatternPaints
{

    public PatternPaints()
    {
    }

    /**
     * Pattern numbers are 1-based: pattern 1 returns row 0 and pattern 60 returns row 59. Zero,
     * negative numbers and anything above 60 return null.
     */
    static int[] getPatternRow(int pPattern)
    {
        if(pPattern < 1 || pPattern > 60)
            return null;
        else
            return patternTable[pPattern - 1];
    }

    /**
     * Pixel (x, y) takes pPatternColor when bit y of row entry x is set, and pColor otherwise. For
     * example, an entry of 6 has bits 1 and 2 set, so pixels y=1 and y=2 in that column use the
     * pattern color.
     */
    static TexturePaint createPatternPaint(int pPattern, Color pColor, Color pPatternColor)
    {
        // Image type 1 is BufferedImage.TYPE_INT_RGB, so the tile has no alpha, and colors are
        // stored without transparency.
        BufferedImage image = new BufferedImage(8, 8, 1);
        // The anchor rectangle is 8 by 8 at the origin, so one tile maps to one image and repeats
        // every 8 user-space units.
        Rectangle2D rect2d = new Rectangle2D.Double(0.0D, 0.0D, 8D, 8D);
        int patternRows[] = getPatternRow(pPattern);
        for(int x = 0; x < 8; x++)
        {
            // An unknown pattern number is caught on the first pass, before any pixel is written,
            // and returns null instead of a paint.
            if(patternRows == null)
                return null;
            for(int y = 0; y < 8; y++)
            {
                int mask = bitMasks[y];
                // Compares the masked value with the mask itself, which for a single-bit mask is
                // the same as testing whether that bit is set.
                if((patternRows[x] & mask) == mask)
                    image.setRGB(x, y, pPatternColor.getRGB());
                else
                    image.setRGB(x, y, pColor.getRGB());
            }

        }

        return new TexturePaint(image, rect2d);
    }

    /**
     * Entry i equals 2 to the power i. The drawing loop only indexes it with y from 0 to 7.
     */
    static int bitMasks[] = {
        1, 2, 4, 8, 16, 32, 64, 128, 256
};
    /**
     * There are 60 rows of eight ints each. Row p-1 belongs to pattern number p, and each int is
     * one tile column whose low eight bits pick the pixels drawn in the pattern color.
     */
    static int patternTable[][] = {
        {
            136, 136, 136, 136, 136, 136, 136, 136
        }, {
            0, 0, 0, 255, 0, 0, 0, 255
        }, {
            1, 2, 4, 8, 16, 32, 64, 128
        }, {
            128, 64, 32, 16, 8, 4, 2, 1
        }, {
            136, 136, 136, 255, 136, 136, 136, 255
        }, {
            129, 66, 36, 24, 24, 36, 66, 129
        }, {
            85, 170, 85, 170, 85, 170, 85, 170
        }, {
            15, 30, 60, 120, 240, 225, 195, 135
        }, {
            131, 193, 224, 112, 56, 28, 14, 7
        }, {
            255, 255, 0, 0, 255, 255, 0, 0
        }, {
            51, 51, 51, 51, 51, 51, 51, 51
        }, {
            255, 17, 17, 17, 255, 17, 17, 17
        }, {
            255, 1, 1, 1, 1, 1, 1, 1
        }, {
            1, 2, 4, 8, 16, 32, 64, 128
        }, {
            128, 64, 32, 16, 8, 4, 2, 1
        }, {
            255, 0, 0, 0, 0, 0, 0, 0
        }, {
            1, 1, 1, 1, 1, 1, 1, 1
        }, {
            17, 0, 0, 0, 68, 0, 0, 0
        }, {
            17, 0, 68, 0, 17, 0, 68, 0
        }, {
            85, 0, 85, 0, 85, 0, 85, 0
        }, {
            170, 170, 85, 85, 170, 170, 85, 85
        }, {
            51, 51, 204, 204, 51, 51, 204, 204
        }, {
            129, 66, 36, 24, 24, 36, 66, 129
        }, {
            105, 210, 165, 75, 150, 45, 90, 180
        }, {
            163, 119, 58, 28, 46, 119, 226, 193
        }, {
            64, 32, 16, 8, 4, 8, 16, 32
        }, {
            0, 8, 4, 2, 0, 32, 64, 128
        }, {
            40, 68, 130, 129, 128, 64, 32, 48
        }, {
            31, 17, 17, 17, 17, 241, 17, 17
        }, {
            255, 255, 255, 255, 255, 255, 255, 255
        }, {
            130, 68, 40, 16, 40, 68, 130, 1
        }, {
            255, 0, 0, 0, 0, 0, 0, 0
        }, {
            6, 12, 24, 48, 96, 192, 129, 3
        }, {
            3, 129, 195, 102, 60, 24, 12, 6
        }, {
            193, 34, 28, 34, 193, 34, 28, 34
        }, {
            127, 67, 67, 67, 67, 127, 127, 0
        }, {
            31, 19, 51, 49, 241, 49, 51, 19
        }, {
            0, 170, 0, 85, 0, 170, 0, 85
        }, {
            131, 198, 108, 56, 56, 108, 198, 131
        }, {
            255, 0, 0, 0, 255, 0, 0, 0
        }, {
            255, 17, 17, 17, 255, 17, 17, 17
        }, {
            102, 204, 153, 51, 102, 204, 153, 51
        }, {
            136, 136, 136, 143, 136, 136, 136, 248
        }, {
            153, 102, 17, 17, 102, 153, 68, 68
        }, {
            6, 13, 15, 6, 96, 208, 240, 96
        }, {
            21, 20, 114, 82, 81, 65, 71, 37
        }, {
            85, 170, 85, 170, 85, 170, 85, 170
        }, {
            255, 1, 1, 1, 1, 1, 1, 1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1
        }, {
            3, 129, 192, 96, 48, 24, 12, 6
        }, {
            15, 15, 15, 15, 240, 240, 240, 240
        }, {
            17, 17, 17, 17, 17, 17, 17, 17
        }, {
            68, 68, 68, 170, 17, 17, 17, 170
        }, {
            255, 5, 255, 5, 5, 5, 5, 5
        }, {
            0, 2, 6, 14, 30, 62, 126, 254
        }, {
            51, 153, 204, 102, 51, 153, 204, 102
        }, {
            51, 51, 204, 204, 51, 51, 204, 204
        }, {
            135, 140, 200, 120, 120, 200, 140, 135
        }, {
            163, 199, 139, 17, 184, 124, 58, 17
        }, {
            66, 7, 66, 224, 66, 7, 66, 224
        }
    };
}
