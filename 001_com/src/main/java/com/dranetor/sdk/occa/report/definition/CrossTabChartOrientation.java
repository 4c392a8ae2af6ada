/*
 * Type-safe enumeration of the seven cross-tab chart orientations, each a single shared instance
 * carrying an int code and a name. from_int and from_string map codes and names back to those
 * instances, and toString returns the name that from_string accepts. The int codes double as
 * switch labels in the chart definition code.
 */
package com.dranetor.sdk.occa.report.definition;

public final class CrossTabChartOrientation
{
        private int value = 0;
        /**
         * Private, so only the seven constants below ever exist and == is a valid equality test.
         */
        private CrossTabChartOrientation ( int v ) { value = v; }
        public int value() { return value; }
        public String toString()
        {
                // This is the inverse of from_string over the seven names; a code outside 0 to 6
                // throws IndexOutOfBoundsException.
                switch ( value )
                {
                        case _firstRow : return firstRowName;
                        case _bothRows : return bothRowsName;
                        case _firstColumn : return firstColumnName;
                        case _bothColumns : return bothColumnsName;
                        case _mixedRowColumn : return mixedRowColumnName;
                        case _mixedColumnRow : return mixedColumnRowName;
                        case _noData : return noDataName;
                        default: throw new IndexOutOfBoundsException();
                }
        }
        public static CrossTabChartOrientation from_string(String s)
        {
                // The match is exact and case-sensitive. A null string throws
                // NullPointerException, and an unknown name throws IndexOutOfBoundsException.
                if ( s.equals( firstRowName ) ) return CrossTabChartOrientation.firstRow;
                else if ( s.equals( bothRowsName ) ) return CrossTabChartOrientation.bothRows;
                else if ( s.equals( firstColumnName ) ) return CrossTabChartOrientation.firstColumn;
                else if ( s.equals( bothColumnsName ) ) return CrossTabChartOrientation.bothColumns;
                else if ( s.equals( mixedRowColumnName ) ) return CrossTabChartOrientation.mixedRowColumn;
                else if ( s.equals( mixedColumnRowName ) ) return CrossTabChartOrientation.mixedColumnRow;
                else if ( s.equals( noDataName ) ) return CrossTabChartOrientation.noData;
                else throw new IndexOutOfBoundsException();
        }
        public static CrossTabChartOrientation from_int(int i)
        {
                // Accepts exactly the codes 0 to 6, the same set the switch in toString handles.
                switch( i )
                {
                        case _firstRow: return CrossTabChartOrientation.firstRow;
                        case _bothRows: return CrossTabChartOrientation.bothRows;
                        case _firstColumn: return CrossTabChartOrientation.firstColumn;
                        case _bothColumns: return CrossTabChartOrientation.bothColumns;
                        case _mixedRowColumn: return CrossTabChartOrientation.mixedRowColumn;
                        case _mixedColumnRow: return CrossTabChartOrientation.mixedColumnRow;
                        case _noData: return CrossTabChartOrientation.noData;
                        default: throw new IndexOutOfBoundsException();
                }
        }
        /**
         * These must stay distinct compile-time constants, because they are used as case labels
         * here and in CrossTabChartDefinition.
         */
        public static final int _firstRow = 0;
        public static final int _bothRows = 1;
        public static final int _firstColumn = 2;
        public static final int _bothColumns = 3;
        public static final int _mixedRowColumn = 4;
        public static final int _mixedColumnRow = 5;
        public static final int _noData = 6;

        public static final CrossTabChartOrientation firstRow  = new CrossTabChartOrientation( _firstRow );
        public static final CrossTabChartOrientation bothRows  = new CrossTabChartOrientation( _bothRows );
        public static final CrossTabChartOrientation firstColumn  = new CrossTabChartOrientation( _firstColumn );
        public static final CrossTabChartOrientation bothColumns  = new CrossTabChartOrientation( _bothColumns );
        public static final CrossTabChartOrientation mixedRowColumn = new CrossTabChartOrientation( _mixedRowColumn );
        public static final CrossTabChartOrientation mixedColumnRow  = new CrossTabChartOrientation( _mixedColumnRow );
        public static final CrossTabChartOrientation noData  = new CrossTabChartOrientation( _noData );

    /**
     * These are compile-time constants, so toString and from_string can use them even though they
     * are declared below.
     */
    private static final String firstRowName = "FirstRow";
    private static final String bothRowsName = "BothRows";
    private static final String firstColumnName = "FirstColumn";
    private static final String bothColumnsName = "BothColumns";
    private static final String mixedRowColumnName = "MixedRowColumn";
    private static final String mixedColumnRowName = "MixedColumnRow";
      private static final String noDataName = "NoData";
}
