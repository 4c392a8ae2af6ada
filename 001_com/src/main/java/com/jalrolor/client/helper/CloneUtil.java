package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * A utility class with various methods to compare two java objects.
 *
 */
public final class CloneUtil
{
    /**
     * Two nulls are equal. A single null never equals a non-null value.
     */
    public static boolean equalObjects( final Object obj1, final Object obj2 )
    {
        if (obj1 == null)
        {
            return obj2 == null;
        }
        if (obj2 == null)
        {
            return false;
        }

        return obj1.equals( obj2 );
    }

    private static boolean equalsIgnoreCR( final String s1, final String s2 )
    {

        boolean b_match;
        char ch_CR = (char)13;

        // Only a CR after index 0 switches to the CR-skipping path. Both paths are case-sensitive.
        if( ( s1.indexOf(ch_CR) > 0 ) || ( s2.indexOf(ch_CR) > 0 ) )
        {
            // Ignore Carriage return
            int nPos_s1 = 0 ;	// Current Position In s1
            int nPos_s2 = 0;	// Current Position In s2

            int nLength_s1 = s1.length();
            int nLength_s2 = s2.length();

            // Traverse Both Strings
            for ( ;; )
            {
                // Skip over Carriage returns in s1
                while ( s1.charAt(nPos_s1) == ch_CR )
                    {
                    nPos_s1++;
                    }

                // Skip over Carriage returns in s2
                while ( s2.charAt(nPos_s2) == ch_CR )
                    {
                    nPos_s2++;
                    }


                // Do the comparison on the rest of the chars (case-sensitive)
                if ( s1.charAt(nPos_s1) != s2.charAt(nPos_s2) )
                    {
                    b_match = false ;
                    break ;
                    }

                nPos_s1++;
                nPos_s2++;

                // Check if we also finished both strings at the same time.
                // If not, then continue.
                if ( ( nPos_s1 == nLength_s1 ) || ( nPos_s2 == nLength_s2 ) )
                {
                    // At least one of the strings is finished
                    // so check if they both have the same length
                    if ( ( nPos_s1 == nLength_s1 ) && ( nPos_s2 == nLength_s2 ) )
                        {
                        b_match = true;
                        }
                    else
                        {
                        b_match = false;
                        }

                    break ;
                }

            } // End Infinite Loop


        }
        else
        {
            b_match = s1.equals( s2 );
        }

        return b_match;

    }

    public static boolean equalStrings( final String s1, final String s2 )
    {
        if ( s1 == null )
        {
            return s2 == null;
        }
        if ( s2 == null )
        {
            return false;
        }
        return s1.equals( s2 );
    }

    public static boolean equalStringsIgnoreCase( final String s1, final String s2 )
    {
        if ( s1 == null )
        {
            return s2 == null;
        }
        if ( s2 == null )
            {
            return false;
            }
        return s1.equalsIgnoreCase( s2 );
    }

    public static boolean equalStringsIgnoreCR( final String s1, final String s2 )
    {
        if ( s1 == null ) { return s2 == null; }
        if ( s2 == null ) { return false;}

        // Both strings are non-null from here, as equalsIgnoreCR requires.
        return equalsIgnoreCR(s1, s2);
    }

    public static boolean hasContent( final Object obj1, final Object obj2 )
    {
        // obj1 has equal or less content than obj2
        // if both objects are null, then they're the equal
        if (obj1 == null)
        {
            return obj2 == null;
        }

        if (obj2 == null)
        {
            return false;
        }

        // obj1 must implement IClone, or this cast throws ClassCastException. obj2 is passed
        // through unchecked.
        return ((IClone)obj1).hasContent( obj2 );
    }

    public static boolean equalContent( final Object obj1, final Object obj2 )
    {
        // Content is equal only when each object contains the other's content.
        return hasContent( obj1, obj2 ) && hasContent( obj2, obj1 );
    }

    public static boolean canCopyTo( final Object src, final Object dest )
    {
        // Returns false for every input.
        return false;
    }

}
