/*
 * A type-safe set of seven orientation constants, each pairing an int code with a name. The
 * private constructor means these seven are the only instances, so callers can compare them with
 * == or switch on value(). toString and from_string convert between an instance and its name, and
 * from_int converts a code back to its instance.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class CrossTabChartOrientation
{
    /**
     * Codes 0 to 6 are the switch labels that value() callers and from_int use.
     */
    public static final int _firstRow = 0;  
    public static final int _bothRows = 1;  
    public static final int _firstColumn = 2;
    public static final int _bothColumns = 3;
    public static final int _mixedRowColumn = 4;
    public static final int _mixedColumnRow = 5;
    public static final int _noData = 6;
    
    public static final CrossTabChartOrientation firstRow = new CrossTabChartOrientation(_firstRow);
    public static final CrossTabChartOrientation bothRows = new CrossTabChartOrientation(_bothRows);
    public static final CrossTabChartOrientation firstColumn = new CrossTabChartOrientation(_firstColumn);
    public static final CrossTabChartOrientation bothColumns = new CrossTabChartOrientation(_bothColumns);
    public static final CrossTabChartOrientation mixedRowColumn = new CrossTabChartOrientation(_mixedRowColumn);
    public static final CrossTabChartOrientation mixedColumnRow = new CrossTabChartOrientation(_mixedColumnRow);
    public static final CrossTabChartOrientation noData = new CrossTabChartOrientation(_noData);
    
    /**
     * These names are case-sensitive. from_string matches them with equals and toString returns
     * them, so each function undoes the other.
     */
    private static final String firstRowName = "FirstRow";
    private static final String bothRowsName = "BothRows";
    private static final String firstColumnName = "FirstColumn";
    private static final String bothColumnsName = "BothColumns";
    private static final String mixedRowColumnName = "MixedRowColumn";
    private static final String mixedColumnRowName = "MixedColumnRow";
    private static final String noDataName = "NoData";
    
    /**
     * Set once by the constructor, which always overwrites the initial 0.
     */
    private int index = 0;
    private CrossTabChartOrientation(int i)
    {
        index = i;
    }
    
    public int value()
    {
        return index;
    }
    
    public String toString()
    {
        switch (index)
        {
            case _firstRow :
                return firstRowName;
            case _bothRows :
                return bothRowsName;
            case _firstColumn :
                return firstColumnName;
            case _bothColumns :
                return bothColumnsName;
            case _mixedRowColumn :
                return mixedRowColumnName;
            case _mixedColumnRow :
                return mixedColumnRowName;
            case _noData :
                return noDataName;
        }
        
        // Not reached for the seven constants, since each of their indices matches a case.
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Maps text back to the shared constant, so the result can be compared with ==. Unmatched text
     * throws IndexOutOfBoundsException, and a null s throws NullPointerException from s.equals.
     */
    public static CrossTabChartOrientation from_string(String s)
    {
        if(s.equals(firstRowName))
            return firstRow;
        if(s.equals(bothRowsName))
            return bothRows;
        if(s.equals(firstColumnName))
            return firstColumn;
        if(s.equals(bothColumnsName))
            return bothColumns;
        if(s.equals(mixedRowColumnName))
            return mixedRowColumn;
        if(s.equals(mixedColumnRowName))
            return mixedColumnRow;
        if(s.equals(noDataName))
            return noData;
        
        throw new IndexOutOfBoundsException();
    }

    /**
     * The inverse of value(): code 3 returns bothColumns, and codes outside 0 to 6 throw
     * IndexOutOfBoundsException.
     */
    public static CrossTabChartOrientation from_int(int i)
    {
        switch (i)
        {
            case _firstRow :
                return firstRow;
            case _bothRows :
                return bothRows;
            case _firstColumn :
                return firstColumn;
            case _bothColumns :
                return bothColumns;
            case _mixedRowColumn :
                return mixedRowColumn;
            case _mixedColumnRow :
                return mixedColumnRow;
            case _noData :
                return noData;
        }
        
        throw new IndexOutOfBoundsException();
    }

}
