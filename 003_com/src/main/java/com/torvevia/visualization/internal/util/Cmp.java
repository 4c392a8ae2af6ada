package com.torvevia.visualization.internal.util;

/**
 * Comparisons of interned names.
 */
final class Cmp
{
    private Cmp()
    {
    }

    /**
     * True when both are the same instance (or both null); names taken from an xml name table
     * are interned, so this is how they are compared.
     */
    static boolean equalsByReference(String a, String b)
    {
        return a == b;
    }
}
