/*
 * Wraps three int codes, landscape 0, portrait 1 and reverseLandscape 2, each with one shared
 * PageOrientationType. fromInt maps a stored code to its instance, and this class has no
 * isValidValue, so any range check is left to the caller.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Simple enum for page orientation
 */
public final class PageOrientationType
{
    public static final int landscape = 0;
    public static final int portrait = 1;
    public static final int reverseLandscape = 2;

    // Singleton instances
    public static final PageOrientationType landscapeOrientation = new PageOrientationType(landscape);
    public static final PageOrientationType portraitOrientation = new PageOrientationType(portrait);
    public static final PageOrientationType reverseLandscapeOrientation = new PageOrientationType(reverseLandscape);

    // The actual code
    private final int value;

    private PageOrientationType(int value) 
    {
        this.value = value;
    }

    /**
     * Singelton "factory" for this class
     */
    public static PageOrientationType fromInt(int v)
    {
        // fromInt(2) returns reverseLandscapeOrientation. Any other value, such as 3, calls
        // CrystalAssert.a with false and, if that returns, gets a new instance.
        switch (v)
        {
            case landscape: return landscapeOrientation;
            case portrait:  return portraitOrientation;
            case reverseLandscape: return reverseLandscapeOrientation;
        }
        CrystalAssert.a(false);
        return new PageOrientationType(v);
    }

    public int value() { return value; }

    @Override
    public String toString()
    {
        // Labels are display text rather than field names: reverseLandscape prints as "reverse
        // landscape" with a space. Unknown codes print "?" without calling CrystalAssert.a.
        switch (value)
        {
            case landscape:  return "landscape";
            case portrait:   return "portrait";
            case reverseLandscape:  return "reverse landscape";
        }
        return "?";
    }
}
