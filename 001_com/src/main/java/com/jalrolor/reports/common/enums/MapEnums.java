/*
 * Holds seven nested int-backed enum substitutes for map settings, each with public int codes, one
 * shared static instance per code, and a private final value_ set only by its private constructor.
 * fromInt turns a stored code into the shared instance through a switch. isValidValue tests a code
 * against the same set without creating anything, and value and toString read the code back as an
 * int or as the constant's name. An unknown code passed to fromInt calls CrystalAssert.a with
 * false and, if that returns, yields a fresh instance that matches no shared one by reference, so
 * checking with isValidValue first avoids that path.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/*
 * This file contains the following list of enum-alternatives:
 * <ul>
 *   <li>DistributionMethod</li>
 *   <li>ThemeType</li>
 *   <li>DotSizeType</li>
 *   <li>MapLegendType</li>
 *   <li>MarkerSize</li>
 *   <li>Defaults</li>
 *   <li>Zoom</li>
 * </ul>
 */
public class MapEnums
{

    // Type of the map legend.
    public static final class MapLegendType
    {
        /**
         * Codes 0 to 2 are the stored values. fromInt, isValidValue and toString each list all
         * three, so a new legend code must be added to every one of those switches and tests.
         */
        public static final int        fullLegend = 0;
        public static final int        compactLegend = 1;
        public static final int        noLegend = 2;
        /**
         * Shared instances are built once at class load. Because fromInt hands these back, legend
         * types from valid codes can be compared with ==.
         */
        public static final MapLegendType fullLegendType  = new MapLegendType(fullLegend);
        public static final MapLegendType compactLegendType = new MapLegendType(compactLegend);
        public static final MapLegendType noLegendType = new MapLegendType(noLegend);

        private final int value_;

        private MapLegendType(int value)
        {
            value_ = value;
        }
        
        /**
         * Maps 0, 1 and 2 to the shared instances; for example, fromInt(1) returns
         * compactLegendType. Any other code, such as 7, calls CrystalAssert.a with false and, if
         * control comes back, returns a new MapLegendType(7). That instance is distinct from every
         * shared one, so == against a constant is false and its toString takes the empty-string
         * path.
         */
        public static MapLegendType fromInt(int value)
        {
            switch(value)
            {
                case fullLegend: return fullLegendType;
                case compactLegend: return compactLegendType;
                case noLegend: return noLegendType;
                default:
                    CrystalAssert.a(false);
                    return new MapLegendType(value);
            }
        }

        /**
         * Has no side effects and is true only for 0, 1 or 2, the same set fromInt maps, so
         * fromInt on a code that passes here returns a shared instance.
         */
        public static boolean isValidValue(int value)
        {
            return value == fullLegend || value == compactLegend
            || value == noLegend;
        }
        
        public int value()
        {
            return value_;
        }

        @Override
        public String toString()
        {
            // Returns the constant's field name. Since the constructor is private, only an
            // instance built by fromInt's fallback can miss all three cases and fall through to
            // the CrystalAssert.a call and the empty string.
            switch (value_)
            {
                case fullLegend: return "fullLegend";
                case compactLegend: return "compactLegend";
                case noLegend: return "noLegend";
            }

            CrystalAssert.a(false);
            return "";
        }

    }

    /**
     * This enum corresponds to the map engine's distribution method types
     */
    public static final class DistributionMethod
    {
        /**
         * numDistMethods is 5 and is handled like the other codes: fromInt, isValidValue and
         * toString all accept it, so the accepted codes are the six values 0 to 5 inclusive.
         */
        public static final int numDistMethods = 5;
        public static final int equalCountPerRange = 0;
        public static final int equalRangeSize = 1;
        public static final int naturalBreak = 2;
        public static final int standardDeviation = 3;
        public static final int customRange = 4;
        
        public static final DistributionMethod equalCountPerRangeMethod = new DistributionMethod(equalCountPerRange);
        public static final DistributionMethod equalRangeSizeMethod = new DistributionMethod(equalRangeSize);
        public static final DistributionMethod naturalBreakMethod = new DistributionMethod(naturalBreak);
        public static final DistributionMethod standardDeviationMethod = new DistributionMethod(standardDeviation);
        public static final DistributionMethod customRangeMethod = new DistributionMethod(customRange);
        public static final DistributionMethod numDistMethodsMethod = new DistributionMethod(numDistMethods);

        private final int value_;

        private DistributionMethod(int value)
        {
            value_ = value;
        }

        /**
         * Switches over the six codes 0 to 5; fromInt(3) returns standardDeviationMethod and
         * fromInt(5) returns numDistMethodsMethod. Codes outside that set, such as -1, reach the
         * default branch, call CrystalAssert.a with false and yield a new unshared instance.
         */
        public static DistributionMethod fromInt(int value)
        {
            switch(value)
            {
                case equalCountPerRange: return equalCountPerRangeMethod;
                case equalRangeSize: return equalRangeSizeMethod;
                case naturalBreak: return naturalBreakMethod;
                case standardDeviation: return standardDeviationMethod;
                case customRange: return customRangeMethod;
                case numDistMethods: return numDistMethodsMethod;
                default:
                    CrystalAssert.a(false);
                    return new DistributionMethod(value);
            }
        }

        /**
         * Accepts exactly the codes fromInt switches on. Because they are contiguous, this is
         * equivalent to 0 <= value <= 5.
         */
        public static boolean isValidValue(int value)
        {
            return value == equalCountPerRange || value == equalRangeSize
            || value == naturalBreak || value == standardDeviation
            || value == customRange || value == numDistMethods;
        }

        public int value()
        {
            return value_;
        }

        public String toString()
        {
            switch (value_)
            {
             case equalCountPerRange: return "equalCountPerRange";
             case equalRangeSize: return "equalRangeSize";
             case naturalBreak: return "naturalBreak";
             case standardDeviation: return "standardDeviation";
             case customRange: return "customRange";
             case numDistMethods: return "numDistMethods";
            }
            CrystalAssert.a(false);
            return "";
        }
    }

    /**
     * This enum corresponds to the map engine's theme types.
     */
    public static final class ThemeType
    {
        /**
         * Declares six codes, 0 to 5, in one statement. numTypes (5) is treated as a regular theme
         * code by fromInt, isValidValue and toString alike.
         */
        public static final int
        ranged = 0,
        dotDensity = 1,
        graduatedSymbol = 2,
        pieChart = 3,
        barChart = 4,
        numTypes = 5;
        public static final ThemeType  rangedTheme     = new ThemeType(ranged);
        public static final ThemeType  dotDensityTheme = new ThemeType(dotDensity);
        public static final ThemeType  graduatedSymbolTheme = new ThemeType(graduatedSymbol);
        public static final ThemeType  pieChartTheme = new ThemeType(pieChart);
        public static final ThemeType  barChartTheme = new ThemeType(barChart);
        public static final ThemeType  numTypesTheme = new ThemeType(numTypes);

        // The actual value
        private final int value_;

        // Private to force use of static finals
        private ThemeType(int value)
        {
            value_ = value;
        }

        /**
         * Here the unmatched case falls out of the switch instead of taking a default branch.
         * fromInt(4) returns barChartTheme, while fromInt(6) calls CrystalAssert.a with false and
         * returns a new ThemeType(6).
         */
        public static ThemeType fromInt(int value)
        {
            switch (value)
            {
                case ranged: return rangedTheme;
                case dotDensity: return dotDensityTheme;
                case graduatedSymbol: return graduatedSymbolTheme;
                case pieChart: return pieChartTheme;
                case barChart: return barChartTheme;
                case numTypes: return numTypesTheme;
            }
            CrystalAssert.a(false);
            return new ThemeType(value);
        }

        public static boolean isValidValue(int value)
        {
            return value == ranged || value == dotDensity
            || value == graduatedSymbol || value == pieChart
            || value == barChart || value == numTypes;
        }

        public int value()
        {
            return value_;
        }

        public String toString()
        {
            switch (value_)
            {
                case ranged: return "ranged";
                case dotDensity: return "dotDensity";
                case graduatedSymbol: return "graduatedSymbol";
                case pieChart: return "pieChart";
                case barChart: return "barChart";
                case numTypes: return "numTypes";
            }
            CrystalAssert.a(false);
            return "";
        }
    }

    /**
     * This enum corresponds to the map engine's Dot Size types.
     */
    public static final class DotSizeType
    {
        /**
         * There are only two codes, 0 and 1. Every method in this class tests exactly these two,
         * and any other code follows the same fallback path as the other classes here.
         */
        public static final int        dotSmall = 0;
        public static final int        dotLarge = 1;
        public static final DotSizeType smallDot = new DotSizeType(dotSmall);
        public static final DotSizeType largeDot = new DotSizeType(dotLarge);

        // The actual value
        private final int value_;

        // Private to force use of static finals
        private DotSizeType(int value)
        {
            value_ = value;
        }

        public static DotSizeType fromInt(int value)
        {
            switch (value)
            {
                case dotSmall: return smallDot;
                case dotLarge: return largeDot;
            }
            CrystalAssert.a(false);
            return new DotSizeType(value);
        }

        public static boolean isValidValue(int value)
        {
            return value == dotSmall || value == dotLarge;
        }

        public int value()
        {
            return value_;
        }

        public String toString()
        {
            switch (value_)
            {
                case dotSmall: return "dotSmall";
                case dotLarge: return "dotLarge";
            }
            CrystalAssert.a(false);
            return "";
        }
    }

    /**
     * This enum corresponds to the map engine's marker symbol size types.
     */
    public static final class MarkerSize
    {
        public static final int        sizeSmall = 0;
        public static final int        sizeMedium = 1;
        public static final int        sizeLarge = 2;
        public static final MarkerSize smallMarker = new MarkerSize(sizeSmall);
        public static final MarkerSize mediumMarker = new MarkerSize(sizeMedium);
        public static final MarkerSize largeMarker = new MarkerSize(sizeLarge);

        // The actual value
        private final int value_;

        // Private to force use of static finals
        private MarkerSize(int value)
        {
            value_ = value;
        }

        /**
         * fromInt(2) returns largeMarker. An out-of-range code such as 3 yields a fresh MarkerSize
         * that is not == to any of the three shared instances.
         */
        public static MarkerSize fromInt(int value)
        {
            switch (value)
            {
                case sizeSmall: return smallMarker;
                case sizeMedium: return mediumMarker;
                case sizeLarge: return largeMarker;
            }
            CrystalAssert.a(false);
            return new MarkerSize(value);
        }

        public static boolean isValidValue(int value)
        {
            return value == sizeSmall || value == sizeMedium
            || value == sizeLarge;
        }

        public int value()
        {
            return value_;
        }

        public String toString()
        {
            switch (value_)
            {
                case sizeSmall: return "sizeSmall";
                case sizeMedium: return "sizeMedium";
                case sizeLarge: return "sizeLarge";
            }
            CrystalAssert.a(false);
            return "";
        }
    }

    /**
     * This class contains any default settings used internally
     * by the map engine.
     */
    public static final class Defaults
    {
        /**
         * These settings are keyed by their own numeric value rather than by a 0-based code:
         * fromInt(5) returns defNumIntervalsDefault because 5 is that setting's value. The four
         * numbers 2, 5, 15 and 16 must stay distinct, since fromInt and toString switch on them
         * and Java rejects duplicate case labels.
         */
        public static final int
        defZoomOutFactor = 2,        // Default zoom out factor
        defNumIntervals  = 5,        // Default # of class intervals
        minTrackSize     = 15,       // Min track size for the Zoom
        maxNumIntervals  = 16;       // Max # of class intervals

        public static final Defaults
            defZoomOutFactorDefault = new Defaults(defZoomOutFactor),
            defNumIntervalsDefault = new Defaults(defNumIntervals),
            minTrackSizeDefault = new Defaults(minTrackSize),
            maxNumIntervalsDefault = new Defaults(maxNumIntervals);

        // The actual value
        private final int value_;

        // Private to force use of static finals
        private Defaults(int value) {
            value_ = value;
        }

        /**
         * Looks up by value: fromInt(15) returns minTrackSizeDefault and fromInt(16) returns
         * maxNumIntervalsDefault. A number between the settings, such as 10, takes the fallback
         * path.
         */
        public static Defaults fromInt(int value)
        {
            switch (value)
            {
                case defZoomOutFactor: return defZoomOutFactorDefault;
                case defNumIntervals:  return defNumIntervalsDefault;
                case minTrackSize:     return minTrackSizeDefault;
                case maxNumIntervals:  return maxNumIntervalsDefault;
            }
            CrystalAssert.a(false);
            return new Defaults(value);
        }

        /**
         * The accepted numbers are not contiguous, so this stays an explicit list rather than a
         * range test; 3 and 4, for example, return false.
         */
        public static boolean isValidValue(int value)
        {
            return value == defZoomOutFactor || value == defNumIntervals
            || value == minTrackSize || value == maxNumIntervals;
        }

        public int value()
        {
            return value_;
        }

        public String toString()
        {
            switch (value_)
            {
                case defZoomOutFactor: return "defZoomOutFactor";
                case defNumIntervals: return "defNumIntervals";
                case minTrackSize: return "minTrackSize";
                case maxNumIntervals: return "maxNumIntervals";
            }
            CrystalAssert.a(false);
            return "";
        }
    }

    /**
     * This class contains the map engine's zoom factors.
     */
    public static final class Zoom
    {
        /**
         * The values 20 and 150 are both the stored codes and the factors themselves, so value()
         * on a shared Zoom returns the factor directly. As in Defaults, the two numbers must stay
         * distinct to remain valid case labels.
         */
        public static final int
        mapZoomOutFactor = 20,        // Zoom out factor for the map
        mapZoomInFactor  = 150;       // Zoom in factor for the map


        public static final Zoom
            mapZoomOutFactorZoom = new Zoom(mapZoomOutFactor),
            mapZoomInFactorZoom = new Zoom(mapZoomInFactor);

        // The actual value
        private final int value_;

        // Private to force use of static finals
        private Zoom(int value) {
            value_ = value;
        }

        /**
         * fromInt(150) returns mapZoomInFactorZoom. Any other number, such as 100, calls
         * CrystalAssert.a with false and yields a new Zoom wrapping it.
         */
        public static Zoom fromInt(int value)
        {
            switch (value)
            {
                case mapZoomOutFactor: return mapZoomOutFactorZoom;
                case mapZoomInFactor:  return mapZoomInFactorZoom;
            }
            CrystalAssert.a(false);
            return new Zoom(value);
        }

        public static boolean isValidValue(int value)
        {
            return value == mapZoomOutFactor || value == mapZoomInFactor;
        }

        public int value()
        {
            return value_;
        }

        /**
         * A Zoom from fromInt's fallback matches neither case, so toString reaches the
         * CrystalAssert.a call and returns an empty string.
         */
        public String toString()
        {
            switch (value_)
            {
                case mapZoomOutFactor: return "mapZoomOutFactor";
                case mapZoomInFactor:  return "mapZoomInFactor";
            }
            CrystalAssert.a(false);
            return "";
        }
    }
}
