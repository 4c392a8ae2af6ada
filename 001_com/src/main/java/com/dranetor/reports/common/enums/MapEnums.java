/*
 * Groups map settings as nested classes that act like enums, each pairing int codes with one
 * shared instance per code. Every nested class follows the same cycle: fromInt maps a stored code
 * to its shared instance, value() returns the code, isValidValue tests a raw code before
 * conversion, and toString gives the constant's name. Callers that take codes from outside should
 * check isValidValue first. With assertions off, fromInt wraps an unlisted code in a new instance
 * instead of failing, and toString on such an instance returns an empty string.
 */
package com.dranetor.reports.common.enums;

public class MapEnums
{

    /**
     * Theme kinds use codes 0 to 4. _numTypes, 5, is one past the last kind and equals the number
     * of kinds before it, yet it also has its own instance and is accepted by fromInt and
     * isValidValue.
     */
    public static final class ThemeType
    {
        public static final int _ranged         = 0;
        public static final int _dotDensity     = 1;
        public static final int _graduatedSymbol= 2;
        public static final int _pieChart       = 3;
        public static final int _barChart       = 4;
        public static final int _numTypes       = 5;

        public static final ThemeType ranged = new ThemeType(_ranged);
        public static final ThemeType dotDensity = new ThemeType(_dotDensity);
        public static final ThemeType graduatedSymbol = new ThemeType(_graduatedSymbol);
        public static final ThemeType pieChart = new ThemeType(_pieChart);
        public static final ThemeType barChart = new ThemeType(_barChart);
        public static final ThemeType numTypes = new ThemeType(_numTypes);

        private final int value;

        private ThemeType(int i)
        {
            value = i;
        }

        /**
         * Returns the shared instance for a listed code, so identity comparison with the constants
         * holds for those codes; for example, fromInt(3) is pieChart.
         */
        public static ThemeType fromInt(int i)
        {
            switch (i) {
            case _ranged: return ranged;
            case _dotDensity: return dotDensity;
            case _graduatedSymbol: return graduatedSymbol;
            case _pieChart: return pieChart;
            case _barChart: return barChart;
            case _numTypes: return numTypes;
            // An unlisted code such as 9 fails the assertion when assertions are on. With them
            // off, a fresh ThemeType is made on each call, and it never equals a constant by
            // reference.
            default: assert false; return new ThemeType(i);
            }
        }

        /**
         * Accepts exactly the six codes that fromInt maps, 0 to 5 inclusive, so isValidValue(5) is
         * true while isValidValue(-1) and isValidValue(6) are false.
         */
        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _ranged:
            case _dotDensity:
            case _graduatedSymbol:
            case _pieChart:
            case _barChart:
            case _numTypes: return true;
            default: return false;
            }
        }

        public int value()
        {
            return value;
        }

        public String toString()
        {
            // The returned names match the constant identifiers, so a listed instance prints as
            // the field it was read from.
            switch (value) {
            case _ranged: return "ranged";
            case _dotDensity: return "dotDensity";
            case _graduatedSymbol: return "graduatedSymbol";
            case _pieChart: return "pieChart";
            case _barChart: return "barChart";
            case _numTypes: return "numTypes";
            // Reached only by an instance that fromInt built for an unlisted code; without
            // assertions the name comes out empty.
            default: assert false; return "";
            }
        }
    }

    /**
     * Distribution method for dividing values into ranges
     */
    public static final class DistributionMethod
    {
        /**
         * Codes 0 to 4 name the methods. _numDistMethods, 5, follows the last one and, like
         * ThemeType's count, has its own instance that fromInt and isValidValue accept.
         */
        public static final int _equalCountPerRange = 0;
        public static final int _equalRangeSize     = 1;
        public static final int _naturalBreak       = 2;
        public static final int _standardDeviation  = 3;
        public static final int _customRange        = 4;
        public static final int _numDistMethods     = 5;

        public static final DistributionMethod equalCountPerRange = new DistributionMethod(_equalCountPerRange);
        public static final DistributionMethod equalRangeSize = new DistributionMethod(_equalRangeSize);
        public static final DistributionMethod naturalBreak = new DistributionMethod(_naturalBreak);
        public static final DistributionMethod standardDeviation = new DistributionMethod(_standardDeviation);
        public static final DistributionMethod customRange = new DistributionMethod(_customRange);
        public static final DistributionMethod numDistMethods = new DistributionMethod(_numDistMethods);

        private final int value;

        private DistributionMethod(int i)
        {
            value = i;
        }

        /**
         * Uses the same lookup as ThemeType.fromInt: a listed code gives the shared instance, for
         * example fromInt(2) is naturalBreak, while any other code asserts or, with assertions
         * off, yields a new instance.
         */
        public static DistributionMethod fromInt(int i)
        {
            switch (i) {
            case _equalCountPerRange: return equalCountPerRange;
            case _equalRangeSize: return equalRangeSize;
            case _naturalBreak: return naturalBreak;
            case _standardDeviation: return standardDeviation;
            case _customRange: return customRange;
            case _numDistMethods: return numDistMethods;
            default: assert false; return new DistributionMethod(i);
            }
        }

        /**
         * True for 0 through 5 only. Checking this before calling fromInt on stored data avoids
         * the assertion path.
         */
        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _equalCountPerRange:
            case _equalRangeSize:
            case _naturalBreak:
            case _standardDeviation:
            case _customRange:
            case _numDistMethods: return true;
            default: return false;
            }
        }

        public int value()
        {
            return value;
        }

        public String toString()
        {
            switch (value) {
            case _equalCountPerRange: return "equalCountPerRange";
            case _equalRangeSize: return "equalRangeSize";
            case _naturalBreak: return "naturalBreak";
            case _standardDeviation: return "standardDeviation";
            case _customRange: return "customRange";
            case _numDistMethods: return "numDistMethods";
            default: assert false; return "";
            }
        }

    }

    /**
     * Marker sizes
     */
    public static final class MarkerSize
    {
        /**
         * Three sizes are coded 0, 1 and 2. Unlike the two classes above there is no count
         * constant, so isValidValue(3) is false.
         */
        public static final int _sizeSmall  = 0;
        public static final int _sizeMedium = 1;
        public static final int _sizeLarge  = 2;

        public static final MarkerSize sizeSmall = new MarkerSize(_sizeSmall);
        public static final MarkerSize sizeMedium = new MarkerSize(_sizeMedium);
        public static final MarkerSize sizeLarge = new MarkerSize(_sizeLarge);

        private final int code;

        private MarkerSize(int code)
        {
            this.code = code;
        }

        public static MarkerSize fromInt(int i)
        {
            switch (i) {
            case _sizeSmall: return sizeSmall;
            case _sizeMedium: return sizeMedium;
            case _sizeLarge: return sizeLarge;
            // An unlisted code asserts or, with assertions off, returns a new instance whose
            // toString is empty.
            default: assert false; return new MarkerSize(i);
            }
        }

        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _sizeSmall:
            case _sizeMedium:
            case _sizeLarge: return true;
            default: return false;
            }
        }

        public int value()
        {
            return code;
        }

        public String toString()
        {
            switch (code) {
            case _sizeSmall: return "sizeSmall";
            case _sizeMedium: return "sizeMedium";
            case _sizeLarge: return "sizeLarge";
            default: assert false; return "";
            }
        }

    }

    /**
     * Two dot sizes are coded 0 and 1, with the same lookup, validation and naming cycle as the
     * other nested classes.
     */
    public static final class DotSizeType
    {
        public static final int _dotSmall = 0;
        public static final int _dotLarge = 1;

        public static final DotSizeType dotSmall = new DotSizeType(_dotSmall);
        public static final DotSizeType dotLarge = new DotSizeType(_dotLarge);

        private final int code;

        private DotSizeType(int code)
        {
            this.code = code;
        }

        public static DotSizeType fromInt(int i)
        {
            switch (i) {
            case _dotSmall: return dotSmall;
            case _dotLarge: return dotLarge;
            default: assert false; return new DotSizeType(i);
            }
        }

        /**
         * Only 0 and 1 pass; for example, isValidValue(2) is false, and fromInt(2) would take the
         * assertion path.
         */
        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _dotSmall:
            case _dotLarge: return true;
            default: return false;
            }
        }

        public int value()
        {
            return code;
        }

        public String toString()
        {
            switch (code) {
            case _dotSmall: return "dotSmall";
            case _dotLarge: return "dotLarge";
            default: assert false; return "";
            }
        }
    }

    /**
     * Legend styles are coded 0 to 2, and toString returns the constant's name; for example,
     * fromInt(1).toString() is "compactLegend".
     */
    public static final class MapLegendType
    {
        public static final int _fullLegend = 0;
        public static final int _compactLegend = 1;
        public static final int _noLegend = 2;

        public static final MapLegendType fullLegend = new MapLegendType(_fullLegend);
        public static final MapLegendType compactLegend = new MapLegendType(_compactLegend);
        public static final MapLegendType noLegend = new MapLegendType(_noLegend);

        private final int code;

        private MapLegendType(int code)
        {
            this.code = code;
        }

        /**
         * fromInt(2) returns noLegend, and because the instances are shared, callers can compare
         * with == after conversion.
         */
        public static MapLegendType fromInt(int i)
        {
            switch (i) {
            case _fullLegend: return fullLegend;
            case _compactLegend: return compactLegend;
            case _noLegend: return noLegend;
            default: assert false; return new MapLegendType(i);
            }
        }

        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _fullLegend:
            case _compactLegend:
            case _noLegend: return true;
            default: return false;
            }
        }

        public int value()
        {
            return code;
        }

        public String toString()
        {
            switch (code) {
            case _fullLegend: return "fullLegend";
            case _compactLegend: return "compactLegend";
            case _noLegend: return "noLegend";
            default: assert false; return "";
            }
        }
    }

    /**
     * Holds four numeric settings as instances whose codes are the values themselves, 2, 5, 15 and
     * 16, rather than a sequence starting at 0. The values must stay distinct, because the switch
     * statements below reject duplicate case labels at compile time.
     */
    public static final class Defaults
    {
        public static final int _defZoomOutFactor = 2;
        public static final int _defNumIntervals = 5;
        public static final int _minTrackSize = 15;
        public static final int _maxNumIntervals = 16;

        public static final Defaults defZoomOutFactor = new Defaults(_defZoomOutFactor);
        public static final Defaults defNumIntervals = new Defaults(_defNumIntervals);
        public static final Defaults minTrackSize = new Defaults(_minTrackSize);
        public static final Defaults maxNumIntervals = new Defaults(_maxNumIntervals);

        private final int value;

        private Defaults(int i)
        {
            value = i;
        }

        /**
         * The lookup works by value: fromInt(5) gives defNumIntervals and fromInt(16) gives
         * maxNumIntervals. A number between them, such as 10, is unlisted and takes the assertion
         * path.
         */
        public static Defaults fromInt(int i)
        {
            switch (i) {
            case _defZoomOutFactor: return defZoomOutFactor;
            case _defNumIntervals: return defNumIntervals;
            case _minTrackSize: return minTrackSize;
            case _maxNumIntervals: return maxNumIntervals; 
            default: assert false; return new Defaults(i);    
            }
        }

        /**
         * Accepts only those four exact numbers. It is a membership test, not a range check, so
         * isValidValue(3) is false even though 3 lies between 2 and 5.
         */
        public static boolean isValidValue(int i)
        {        
            switch (i) {
            case _defZoomOutFactor:
            case _defNumIntervals:
            case _minTrackSize:
            case _maxNumIntervals: return true;    
            default: return false;
            }
        }

        /**
         * Returns the number itself, so callers read the setting directly; for example,
         * defZoomOutFactor.value() is 2.
         */
        public int value()
        {
            return value;
        }

        public String toString()
        {
            switch (value) {
            case _defZoomOutFactor: return "defZoomOutFactor";
            case _defNumIntervals: return "defNumIntervals";
            case _minTrackSize: return "minTrackSize";
            case _maxNumIntervals: return "maxNumIntervals";
            default: assert false; return "";    
            }
        }

    }
    
    /**
     * used for zooming in and out
     */
    public static final class Zoom
    {
        /**
         * The two factors are stored as their raw numbers, 20 and 150, so value() yields the
         * number itself, and fromInt accepts only these two exactly.
         */
        public static final int _mapZoomOutFactor = 20;
        public static final int _mapZoomInFactor = 150;

        public static final Zoom mapZoomOutFactor = new Zoom(_mapZoomOutFactor);
        public static final Zoom mapZoomInFactor = new Zoom(_mapZoomInFactor);

        private final int code;

        private Zoom(int i)
        {
            code = i;
        }

        public static Zoom fromInt(int i)
        {
            switch (i) {
            case _mapZoomOutFactor: return mapZoomOutFactor;
            case _mapZoomInFactor: return mapZoomInFactor;
            default: assert false; return new Zoom(i);
            }
        }

        /**
         * Only 20 and 150 pass; any other number, such as 100, returns false.
         */
        public static boolean isValidValue(int i)
        {
            switch (i) {
            case _mapZoomOutFactor:
            case _mapZoomInFactor: return true;
            default: return false;
            }
        }

        public int value()
        {
            return code;
        }

        public String toString()
        {
            switch (code) {
            case _mapZoomOutFactor: return "mapZoomOutFactor";
            case _mapZoomInFactor: return "mapZoomInFactor";
            default: assert false; return "";
            }
        }

    }

    /**
     * The outer class declares no fields; all data lives in the static nested classes.
     */
    public MapEnums()
    {
    } 
    
}
