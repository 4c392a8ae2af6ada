package com.torvevia.priterio.viewer.core;

/**
 * Static class with methods for manipulating group path indexes.
 */
public class GroupPathUtil
{
    /**
     * Get logical group path for a group.
     * @param group a (nullable) group
     * @return null if <em>group</em> is null, group.getLogicalGroupPath() otherwise
     */
    public static final int[] getLogicalGroupPath(ReportGroup group)
    {
        return group == null ? null : group.getLogicalGroupPath();
    }
    /**
     * @param a a (non-null) group path
     * @param b a (non-null) group path
     * @return true if a[] contains the same elements as b[], false otherwise
     */
    public static boolean equals(int[] a, int[] b)
    {
        int aLength = 0;
        if (a != null) {
            aLength = a.length;
        }

        int bLength = 0;
        if (b != null) {
            bLength = b.length;
        }

        if (aLength != bLength)
            return false; 

        assert a != null;           //precondition
        assert b != null;           //precondition

        for (int i = 0; i < aLength; i++)
        {
            if (a[i] != b[i])
                return false;
        }

        return true;
    }

    /**
     * @param a a (non-null) group path
     * @return a string representation of the contents of a
     */
    public static String toString(int[] a)
    {
        StringBuffer sb = new StringBuffer();

        if (a != null) {
            for (int i = 0; i < a.length; i++)
            {
                //separate path elems with a dash
                if (i > 0)
                    sb.append("-"); 
                sb.append(a[i]);
            }
        }

        return sb.toString();
    }
}
