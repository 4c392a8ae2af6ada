/*
 * Static predicates that test a chart kind code against fixed hexadecimal values.
 * ChartTypeTable.updateAccumulator ORs all five, so a code accepted by any one of them enables the
 * offset shift. The five value sets do not overlap, so at most one predicate is true for a given
 * code.
 */
package com.dranetor.threedg.converter;

class ChartTypeChecks
{
    /**
     * Check if is stacked
     * 
     * @param ind
     * @return false or true
     */
    public static boolean isStacked(int ind)
    {
        boolean retVal = false;
        if (ind == 0x23 || ind == 0x1f || ind == 0x29)
        {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isLine(int ind)
    {
        return ind == 0x12 || ind == 0x19;
    }    
    
    public static boolean isPie(int ind)
    {
        boolean retVal = false;
        if (ind == 0x22 || ind == 0x1e)
        {
            retVal = true;
        }
        return retVal;
    }
    
    public static boolean isRadar(int ind)
    {
        return ind == 0x11 || ind == 0x18 || ind == 0x2e;
    }

    public static boolean isBubble(int ind)
    {
        return ind == 0x32 || ind == 0x33;
    }
}
