package com.torvevia.lov;

/**
 * Maps sort directions to and from the integer and text forms 0 NoSort, 1 Ascending and 2
 * Descending.
 */
public enum SortOrder {
    NoSort, Ascending, Descending ;
    
    /**
     * Any value other than 0 or 2 enters at default, falls through to case 1 and yields Ascending,
     * e.g. fromInt(7) gives Ascending.
     */
    public static SortOrder fromInt(int order) {
        SortOrder ret = Ascending;
        switch(order) {
        default:;
            case(1): ret = Ascending; break;
            case(0): ret = NoSort; break;
            case(2): ret = Descending; break;
        }
        return ret;
    }
    
    /**
     * Same fallback as fromInt, giving the constant's name as text.
     */
    public static String intToString(int order) {
        String ret = "Ascending";
        switch(order) {
        default:;
            case(1): ret = "Ascending"; break;
            case(0): ret = "NoSort"; break;
            case(2): ret = "Descending"; break;
        }
        return ret;
    }
    
    /**
     * Unknown text gives 1 (Ascending), and a null argument throws NullPointerException from
     * equals.
     */
    public static int toInt(String order) {
        int ret = 1;
        if( order.equals("NoSort")  )           ret = 0;
        else if( order.equals("Ascending")  )   ret = 1;
        else if( order.equals("Descending") )   ret = 2;
        return ret;
    }
    
}
