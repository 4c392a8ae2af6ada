/*
 * Defines fixed, integer-coded choices for chart settings, where each nested class follows the
 * same pattern of constants. Each class pairs a public int code with one shared instance built
 * from that code when the class initializes. Its fromInt maps a code back to that shared instance,
 * isValidValue tells whether a code is declared, value returns the stored code, and toString
 * returns the constant's field name as text. Constructors are private and no class overrides
 * equals, so instances compare by identity, and fromInt(x.value()) == x holds for every declared
 * constant. An undeclared code trips an assertion in fromInt, or, with assertions disabled, comes
 * back as a new instance that matches no constant, so codes read from outside should pass
 * isValidValue first.
 */
package com.dranetor.reports.common.enums;

/**
 * The outer class holds no state or behaviour of its own; it only groups the nested constant
 * classes, and because they are static none of them needs a ChartEnums instance.
 */
public class ChartEnums
{
    /**
     * Chart family codes. They run 0 through 16 without gaps, then jump to 50 and 100, so a range
     * test such as 0 <= i <= 16 does not describe the declared set; isValidValue is the membership
     * test.
     */
    public static final class Type
    {
        /**
         * Each int code is a compile-time constant, which is what lets isValidValue and toString
         * use these names as case labels; the instance on the next line is created once during
         * class initialization and is the object fromInt hands back for this code.
         */
        public static final int _bar = 0;
        public static final Type bar = new Type(_bar);
        public static final int _line = 1;
        public static final Type line = new Type(_line);
        public static final int _area = 2;
        public static final Type area = new Type(_area);
        public static final int _pie = 3;
        public static final Type pie = new Type(_pie);
        public static final int _doughnut = 4;
        public static final Type doughnut = new Type(_doughnut);
        public static final int _threeDRiser = 5;
        public static final Type threeDRiser = new Type(_threeDRiser);
        public static final int _threeDSurface = 6;
        public static final Type threeDSurface = new Type(_threeDSurface);
        public static final int _scatter = 7;
        public static final Type scatter = new Type(_scatter);
        public static final int _radar = 8;
        public static final Type radar = new Type(_radar);
        public static final int _bubble = 9;
        public static final Type bubble = new Type(_bubble);
        public static final int _stock = 10;
        public static final Type stock = new Type(_stock);
        public static final int _numeric = 11;
        public static final Type numeric = new Type(_numeric);
        public static final int _gauge = 12;
        public static final Type gauge = new Type(_gauge);
        public static final int _gantt = 13;
        public static final Type gantt = new Type(_gantt);
        public static final int _funnel = 14;
        public static final Type funnel = new Type(_funnel);
        public static final int _histogram = 15;
        public static final Type histogram = new Type(_histogram);
        public static final int _waterfall = 16;
        public static final Type waterfall = new Type(_waterfall);
        /**
         * userDefined sits at 50, leaving 17 to 49 undeclared, so Type.fromInt(17) reaches the
         * assertion instead of returning a constant.
         */
        public static final int _userDefined = 50;
        public static final Type userDefined = new Type(_userDefined);
        /**
         * unknownType is itself a declared code: isValidValue(100) is true and fromInt(100)
         * returns this instance, while fromInt never substitutes it for an undeclared code.
         */
        public static final int _unknownType = 100;
        public static final Type unknownType = new Type(_unknownType);

        /**
         * Maps a code to its shared constant through a switch on literal numbers, e.g. fromInt(3)
         * returns pie, the same object as Type.pie, so fromInt(3) == Type.pie is true. The labels
         * here are literals while isValidValue and toString use the named codes, so a new constant
         * has to be added to all three switches by hand.
         */
        public static Type fromInt(int i)
        {
            switch(i)
            {
                case 0: return bar;
                case 1: return line;
                case 2: return area;
                case 3: return pie;
                case 4: return doughnut;
                case 5: return threeDRiser;
                case 6: return threeDSurface;
                case 7: return scatter;
                case 8: return radar;
                case 9: return bubble;
                case 10: return stock;
                case 11: return numeric;
                case 12: return gauge;
                case 13: return gantt;
                case 14: return funnel;
                case 15: return histogram;
                case 16: return waterfall;
                case 50: return userDefined;
                case 100: return unknownType;
                // An undeclared code lands here; with assertions enabled (-ea) this throws
                // AssertionError, otherwise control falls out of the switch to the line below.
                default:
                    assert false;
            }
            // Reached only for an undeclared code with assertions disabled: the result is a fresh
            // Type holding that code, e.g. fromInt(17).value() is 17, but it is identical to no
            // declared constant and its toString gives an empty string.
            return new Type(i);
        }
        
        /**
         * Checks membership without creating an object or asserting, so it is the way to screen an
         * outside code before fromInt: isValidValue(16) is true, isValidValue(17) false,
         * isValidValue(50) true. Two labels with the same value would not compile, which keeps
         * codes unique within Type.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _bar:
                case _line:
                case _area:
                case _pie:
                case _doughnut:
                case _threeDRiser:
                case _threeDSurface:
                case _scatter:
                case _radar:
                case _bubble:
                case _stock:
                case _numeric:
                case _gauge:
                case _gantt:
                case _funnel:
                case _histogram:
                case _waterfall:
                case _userDefined:
                case _unknownType:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the code given to the private constructor, so for declared constants it equals
         * the matching underscore field, e.g. Type.gantt.value() is 13.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the constant's field name for a declared code, e.g. Type.threeDRiser gives
         * "threeDRiser"; the text is written out here rather than taken from the field, so
         * renaming a field leaves this string unchanged unless it is edited too.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _bar: return "bar";
                case _line: return "line";
                case _area: return "area";
                case _pie: return "pie";
                case _doughnut: return "doughnut";
                case _threeDRiser: return "threeDRiser";
                case _threeDSurface: return "threeDSurface";
                case _scatter: return "scatter";
                case _radar: return "radar";
                case _bubble: return "bubble";
                case _stock: return "stock";
                case _numeric: return "numeric";
                case _gauge: return "gauge";
                case _gantt: return "gantt";
                case _funnel: return "funnel";
                case _histogram: return "histogram";
                case _waterfall: return "waterfall";
                case _userDefined: return "userDefined";
                case _unknownType: return "unknownType";
                // Only a Type that fromInt created for an undeclared code can reach this default;
                // with -ea it throws AssertionError.
                default:
                    assert false;
            }
            // With assertions off, an undeclared code prints as the empty string, so a log line
            // shows nothing rather than the number.
            return "";
        }

      /**
       * Private, so the only instances are the declared constants and the ones fromInt makes for
       * undeclared codes; no other class can construct a Type.
       */
      private Type(int v)
      {
          intVal = v;
      }

      /**
       * The single piece of state; it is final and set once, so an instance never changes after
       * construction and one object can serve every caller.
       */
      private final int intVal;
    }

    /**
     * Variant codes within a chart family, laid out in blocks of ten whose quotient by ten equals
     * the Type code of the matching family, e.g. the bar subtypes 0 to 5 give 0 = Type._bar and
     * the pie subtypes 30 to 33 give 3 = Type._pie. Nothing in this file checks that a Subtype
     * fits a given Type. No block exists for Type._waterfall (16), so 160 to 169 are undeclared.
     */
    public static final class Subtype
    {
        /**
         * Bar block 0 to 5: the faked3D variants at 3 to 5 follow the side-by-side, stacked and
         * percent variants at 0 to 2 in the same order, so each faked3D code is its plain
         * counterpart plus 3, e.g. stackedBar 1 and faked3DStackedBar 4.
         */
        public static final int _sideBySideBar = 0;
        public static final Subtype sideBySideBar = new Subtype(_sideBySideBar);
        public static final int _stackedBar = 1;
        public static final Subtype stackedBar = new Subtype(_stackedBar);
        public static final int _percentBar = 2;
        public static final Subtype percentBar = new Subtype(_percentBar);
        public static final int _faked3DSideBySideBar = 3;
        public static final Subtype faked3DSideBySideBar = new Subtype(_faked3DSideBySideBar);
        public static final int _faked3DStackedBar = 4;
        public static final Subtype faked3DStackedBar = new Subtype(_faked3DStackedBar);
        public static final int _faked3DPercentBar = 5;
        public static final Subtype faked3DPercentBar = new Subtype(_faked3DPercentBar);
        /**
         * Line block 10 to 15: the marker variants 13 to 15 repeat the order of the plain ones 10
         * to 12, so each is its plain counterpart plus 3, e.g. stackedLine 11 and
         * stackedLineWithMarkers 14.
         */
        public static final int _regularLine = 10;
        public static final Subtype regularLine = new Subtype(_regularLine);
        public static final int _stackedLine = 11;
        public static final Subtype stackedLine = new Subtype(_stackedLine);
        public static final int _percentageLine = 12;
        public static final Subtype percentageLine = new Subtype(_percentageLine);
        public static final int _lineWithMarkers = 13;
        public static final Subtype lineWithMarkers = new Subtype(_lineWithMarkers);
        public static final int _stackedLineWithMarkers = 14;
        public static final Subtype stackedLineWithMarkers = new Subtype(_stackedLineWithMarkers);
        public static final int _percentageLineWithMarkers = 15;
        public static final Subtype percentageLineWithMarkers = new Subtype(_percentageLineWithMarkers);
        /**
         * Area block starts at 20 with stacked and percent variants only, then their faked3D forms
         * at 22 and 23; codes 24 to 29 are undeclared.
         */
        public static final int _stackedArea = 20;
        public static final Subtype stackedArea = new Subtype(_stackedArea);
        public static final int _percentArea = 21;
        public static final Subtype percentArea = new Subtype(_percentArea);
        public static final int _faked3DStackedArea = 22;
        public static final Subtype faked3DStackedArea = new Subtype(_faked3DStackedArea);
        public static final int _faked3DPercentArea = 23;
        public static final Subtype faked3DPercentArea = new Subtype(_faked3DPercentArea);
        /**
         * Pie block 30 to 33 and doughnut block 40 to 42 below it; 34 to 39 and 43 to 49 are
         * undeclared.
         */
        public static final int _regularPie = 30;
        public static final Subtype regularPie = new Subtype(_regularPie);
        public static final int _faked3DRegularPie = 31;
        public static final Subtype faked3DRegularPie = new Subtype(_faked3DRegularPie);
        public static final int _multiplePie = 32;
        public static final Subtype multiplePie = new Subtype(_multiplePie);
        public static final int _multipleProportionalPie = 33;
        public static final Subtype multipleProportionalPie = new Subtype(_multipleProportionalPie);
        public static final int _regularDoughnut = 40;
        public static final Subtype regularDoughnut = new Subtype(_regularDoughnut);
        public static final int _multipleDoughnut = 41;
        public static final Subtype multipleDoughnut = new Subtype(_multipleDoughnut);
        public static final int _multipleProportionalDoughnut = 42;
        public static final Subtype multipleProportionalDoughnut = new Subtype(_multipleProportionalDoughnut);
        /**
         * Two blocks of three-dimensional variants follow: 50 to 53 here and 60 to 62 further
         * down, matching Type codes 5 and 6 by the divide-by-ten rule.
         */
        public static final int _threeDRegular = 50;
        public static final Subtype threeDRegular = new Subtype(_threeDRegular);
        public static final int _threeDPyramid = 51;
        public static final Subtype threeDPyramid = new Subtype(_threeDPyramid);
        public static final int _threeDOctagon = 52;
        public static final Subtype threeDOctagon = new Subtype(_threeDOctagon);
        public static final int _threeDCutCorners = 53;
        public static final Subtype threeDCutCorners = new Subtype(_threeDCutCorners);
        public static final int _threeDSurfaceRegular = 60;
        public static final Subtype threeDSurfaceRegular = new Subtype(_threeDSurfaceRegular);
        public static final int _threeDSurfaceWithSides = 61;
        public static final Subtype threeDSurfaceWithSides = new Subtype(_threeDSurfaceWithSides);
        public static final int _threeDSurfaceHoneycomb = 62;
        public static final Subtype threeDSurfaceHoneycomb = new Subtype(_threeDSurfaceHoneycomb);
        /**
         * Scatter uses 70 to 72, radar 80 and 81, and bubble only 90, so most of each of these
         * blocks is undeclared.
         */
        public static final int _xyScatter = 70;
        public static final Subtype xyScatter = new Subtype(_xyScatter);
        public static final int _xyScatterDualAxis = 71;
        public static final Subtype xyScatterDualAxis = new Subtype(_xyScatterDualAxis);
        public static final int _xyScatterWithLabels = 72;
        public static final Subtype xyScatterWithLabels = new Subtype(_xyScatterWithLabels);
        public static final int _regularRadar = 80;
        public static final Subtype regularRadar = new Subtype(_regularRadar);
        public static final int _stackedRadar = 81;
        public static final Subtype stackedRadar = new Subtype(_stackedRadar);
        public static final int _regularBubble = 90;
        public static final Subtype regularBubble = new Subtype(_regularBubble);
        /**
         * highLow and highLowOpenClose occupy the block at 100, the same number Type uses for
         * unknownType; each class has its own code space, so equal ints in different classes carry
         * no relation.
         */
        public static final int _highLow = 100;
        public static final Subtype highLow = new Subtype(_highLow);
        public static final int _highLowOpenClose = 101;
        public static final Subtype highLowOpenClose = new Subtype(_highLowOpenClose);
        /**
         * The block at 110 holds six codes, numeric variants 110 to 112 followed by date variants
         * 113 to 115 in the same bar, line, area order, so each date code is its numeric
         * counterpart plus 3, e.g. numericLine 111 and dateLine 114.
         */
        public static final int _numericBar = 110;
        public static final Subtype numericBar = new Subtype(_numericBar);
        public static final int _numericLine = 111;
        public static final Subtype numericLine = new Subtype(_numericLine);
        public static final int _numericArea = 112;
        public static final Subtype numericArea = new Subtype(_numericArea);
        public static final int _dateBar = 113;
        public static final Subtype dateBar = new Subtype(_dateBar);
        public static final int _dateLine = 114;
        public static final Subtype dateLine = new Subtype(_dateLine);
        public static final int _dateArea = 115;
        public static final Subtype dateArea = new Subtype(_dateArea);
        /**
         * Gauge, gantt, funnel and histogram each get one subtype at the start of their block:
         * 120, 130, 140 and 150.
         */
        public static final int _regularGauge = 120;
        public static final Subtype regularGauge = new Subtype(_regularGauge);
        public static final int _regularGantt = 130;
        public static final Subtype regularGantt = new Subtype(_regularGantt);
        public static final int _regularFunnel = 140;
        public static final Subtype regularFunnel = new Subtype(_regularFunnel);
        public static final int _regularHistogram = 150;
        public static final Subtype regularHistogram = new Subtype(_regularHistogram);
        /**
         * unknownSubtype sits at 1000, well above the last block at 150; like Type.unknownType it
         * is declared, so fromInt(1000) returns this instance and isValidValue(1000) is true.
         */
        public static final int _unknownSubtype = 1000;
        public static final Subtype unknownSubtype = new Subtype(_unknownSubtype);

        /**
         * Literal-number switch back to the shared constant, e.g. fromInt(72) returns
         * xyScatterWithLabels, while fromInt(73) falls to the assertion; adding a subtype means
         * updating this switch, isValidValue and toString together.
         */
        public static Subtype fromInt(int i)
        {
            switch(i)
            {
                case 0: return sideBySideBar;
                case 1: return stackedBar;
                case 2: return percentBar;
                case 3: return faked3DSideBySideBar;
                case 4: return faked3DStackedBar;
                case 5: return faked3DPercentBar;
                case 10: return regularLine;
                case 11: return stackedLine;
                case 12: return percentageLine;
                case 13: return lineWithMarkers;
                case 14: return stackedLineWithMarkers;
                case 15: return percentageLineWithMarkers;
                case 20: return stackedArea;
                case 21: return percentArea;
                case 22: return faked3DStackedArea;
                case 23: return faked3DPercentArea;
                case 30: return regularPie;
                case 31: return faked3DRegularPie;
                case 32: return multiplePie;
                case 33: return multipleProportionalPie;
                case 40: return regularDoughnut;
                case 41: return multipleDoughnut;
                case 42: return multipleProportionalDoughnut;
                case 50: return threeDRegular;
                case 51: return threeDPyramid;
                case 52: return threeDOctagon;
                case 53: return threeDCutCorners;
                case 60: return threeDSurfaceRegular;
                case 61: return threeDSurfaceWithSides;
                case 62: return threeDSurfaceHoneycomb;
                case 70: return xyScatter;
                case 71: return xyScatterDualAxis;
                case 72: return xyScatterWithLabels;
                case 80: return regularRadar;
                case 81: return stackedRadar;
                case 90: return regularBubble;
                case 100: return highLow;
                case 101: return highLowOpenClose;
                case 110: return numericBar;
                case 111: return numericLine;
                case 112: return numericArea;
                case 113: return dateBar;
                case 114: return dateLine;
                case 115: return dateArea;
                case 120: return regularGauge;
                case 130: return regularGantt;
                case 140: return regularFunnel;
                case 150: return regularHistogram;
                case 1000: return unknownSubtype;
                // An undeclared code such as 24 stops here with -ea; without it, control continues
                // to the line below.
                default:
                    assert false;
            }
            // With assertions off, fromInt(24) yields a new Subtype whose value() is 24, which
            // matches no declared constant by identity and prints as an empty string.
            return new Subtype(i);
        }
        
        /**
         * Membership test over the declared codes; because blocks have gaps, a per-block range is
         * not enough, e.g. 23 is valid but 24 is not, and 113 is valid but 116 is not.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _sideBySideBar:
                case _stackedBar:
                case _percentBar:
                case _faked3DSideBySideBar:
                case _faked3DStackedBar:
                case _faked3DPercentBar:
                case _regularLine:
                case _stackedLine:
                case _percentageLine:
                case _lineWithMarkers:
                case _stackedLineWithMarkers:
                case _percentageLineWithMarkers:
                case _stackedArea:
                case _percentArea:
                case _faked3DStackedArea:
                case _faked3DPercentArea:
                case _regularPie:
                case _faked3DRegularPie:
                case _multiplePie:
                case _multipleProportionalPie:
                case _regularDoughnut:
                case _multipleDoughnut:
                case _multipleProportionalDoughnut:
                case _threeDRegular:
                case _threeDPyramid:
                case _threeDOctagon:
                case _threeDCutCorners:
                case _threeDSurfaceRegular:
                case _threeDSurfaceWithSides:
                case _threeDSurfaceHoneycomb:
                case _xyScatter:
                case _xyScatterDualAxis:
                case _xyScatterWithLabels:
                case _regularRadar:
                case _stackedRadar:
                case _regularBubble:
                case _highLow:
                case _highLowOpenClose:
                case _numericBar:
                case _numericLine:
                case _numericArea:
                case _dateBar:
                case _dateLine:
                case _dateArea:
                case _regularGauge:
                case _regularGantt:
                case _regularFunnel:
                case _regularHistogram:
                case _unknownSubtype:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. Subtype.dateLine.value() is 114 and
         * Subtype.unknownSubtype.value() is 1000.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name written out for each declared code, e.g.
         * Subtype.multipleProportionalDoughnut gives "multipleProportionalDoughnut".
         */
        public String toString()
        {
            switch(intVal)
            {
                case _sideBySideBar: return "sideBySideBar";
                case _stackedBar: return "stackedBar";
                case _percentBar: return "percentBar";
                case _faked3DSideBySideBar: return "faked3DSideBySideBar";
                case _faked3DStackedBar: return "faked3DStackedBar";
                case _faked3DPercentBar: return "faked3DPercentBar";
                case _regularLine: return "regularLine";
                case _stackedLine: return "stackedLine";
                case _percentageLine: return "percentageLine";
                case _lineWithMarkers: return "lineWithMarkers";
                case _stackedLineWithMarkers: return "stackedLineWithMarkers";
                case _percentageLineWithMarkers: return "percentageLineWithMarkers";
                case _stackedArea: return "stackedArea";
                case _percentArea: return "percentArea";
                case _faked3DStackedArea: return "faked3DStackedArea";
                case _faked3DPercentArea: return "faked3DPercentArea";
                case _regularPie: return "regularPie";
                case _faked3DRegularPie: return "faked3DRegularPie";
                case _multiplePie: return "multiplePie";
                case _multipleProportionalPie: return "multipleProportionalPie";
                case _regularDoughnut: return "regularDoughnut";
                case _multipleDoughnut: return "multipleDoughnut";
                case _multipleProportionalDoughnut: return "multipleProportionalDoughnut";
                case _threeDRegular: return "threeDRegular";
                case _threeDPyramid: return "threeDPyramid";
                case _threeDOctagon: return "threeDOctagon";
                case _threeDCutCorners: return "threeDCutCorners";
                case _threeDSurfaceRegular: return "threeDSurfaceRegular";
                case _threeDSurfaceWithSides: return "threeDSurfaceWithSides";
                case _threeDSurfaceHoneycomb: return "threeDSurfaceHoneycomb";
                case _xyScatter: return "xyScatter";
                case _xyScatterDualAxis: return "xyScatterDualAxis";
                case _xyScatterWithLabels: return "xyScatterWithLabels";
                case _regularRadar: return "regularRadar";
                case _stackedRadar: return "stackedRadar";
                case _regularBubble: return "regularBubble";
                case _highLow: return "highLow";
                case _highLowOpenClose: return "highLowOpenClose";
                case _numericBar: return "numericBar";
                case _numericLine: return "numericLine";
                case _numericArea: return "numericArea";
                case _dateBar: return "dateBar";
                case _dateLine: return "dateLine";
                case _dateArea: return "dateArea";
                case _regularGauge: return "regularGauge";
                case _regularGantt: return "regularGantt";
                case _regularFunnel: return "regularFunnel";
                case _regularHistogram: return "regularHistogram";
                case _unknownSubtype: return "unknownSubtype";
                default:
                    assert false;
            }
            // Reached only by an instance that fromInt built for an undeclared code with
            // assertions off; it prints as "".
            return "";
        }

      /**
       * Private constructor, so Subtype instances come only from the constants above or from
       * fromInt.
       */
      private Subtype(int v)
      {
          intVal = v;
      }

      /**
       * Final code, set once in the constructor and read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Five bar widths coded 0 to 4 in ascending size, minimumBarSize at 0 through maximumBarSize
     * at 4; the codes are contiguous, so for this class 0 <= i <= 4 matches exactly the set
     * isValidValue accepts.
     */
    public static final class BarSize
    {
        public static final int _minimumBarSize = 0;
        public static final BarSize minimumBarSize = new BarSize(_minimumBarSize);
        public static final int _smallBarSize = 1;
        public static final BarSize smallBarSize = new BarSize(_smallBarSize);
        public static final int _averageBarSize = 2;
        public static final BarSize averageBarSize = new BarSize(_averageBarSize);
        public static final int _largeBarSize = 3;
        public static final BarSize largeBarSize = new BarSize(_largeBarSize);
        public static final int _maximumBarSize = 4;
        public static final BarSize maximumBarSize = new BarSize(_maximumBarSize);

        /**
         * fromInt(2) returns averageBarSize, the same object as BarSize.averageBarSize; any code
         * outside 0 to 4 trips the assertion.
         */
        public static BarSize fromInt(int i)
        {
            switch(i)
            {
                case 0: return minimumBarSize;
                case 1: return smallBarSize;
                case 2: return averageBarSize;
                case 3: return largeBarSize;
                case 4: return maximumBarSize;
                default:
                    assert false;
            }
            // With assertions off, fromInt(5) returns a new BarSize whose value() is 5 and whose
            // toString is empty.
            return new BarSize(i);
        }
        
        /**
         * isValidValue(4) is true and isValidValue(-1) or isValidValue(5) false; no object is
         * created and nothing asserts.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _minimumBarSize:
                case _smallBarSize:
                case _averageBarSize:
                case _largeBarSize:
                case _maximumBarSize:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. BarSize.largeBarSize.value() is 3.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for the five declared codes, e.g. "smallBarSize" for code 1;
         * other codes assert or give "".
         */
        public String toString()
        {
            switch(intVal)
            {
                case _minimumBarSize: return "minimumBarSize";
                case _smallBarSize: return "smallBarSize";
                case _averageBarSize: return "averageBarSize";
                case _largeBarSize: return "largeBarSize";
                case _maximumBarSize: return "maximumBarSize";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so BarSize objects come only from the constants or from fromInt.
       */
      private BarSize(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Five pie sizes coded in steps of 16 and ordered opposite to BarSize: 0 is maximumPieSize and
     * 64 is minimumPieSize, so a larger code means a smaller size. Only the multiples of 16 from 0
     * to 64 are declared; 8 or 80 are not.
     */
    public static final class PieSize
    {
        /**
         * Dividing a code by 16 gives its rank counting down from the largest size: largePieSize
         * 16 / 16 = 1, averagePieSize 32 / 16 = 2, minimumPieSize 64 / 16 = 4.
         */
        public static final int _maximumPieSize = 0;
        public static final PieSize maximumPieSize = new PieSize(_maximumPieSize);
        public static final int _largePieSize = 16;
        public static final PieSize largePieSize = new PieSize(_largePieSize);
        public static final int _averagePieSize = 32;
        public static final PieSize averagePieSize = new PieSize(_averagePieSize);
        public static final int _smallPieSize = 48;
        public static final PieSize smallPieSize = new PieSize(_smallPieSize);
        public static final int _minimumPieSize = 64;
        public static final PieSize minimumPieSize = new PieSize(_minimumPieSize);

        /**
         * fromInt(48) returns smallPieSize; fromInt(40) trips the assertion, since values between
         * the steps of 16 are not declared.
         */
        public static PieSize fromInt(int i)
        {
            switch(i)
            {
                case 0: return maximumPieSize;
                case 16: return largePieSize;
                case 32: return averagePieSize;
                case 48: return smallPieSize;
                case 64: return minimumPieSize;
                default:
                    assert false;
            }
            // With assertions off, an in-between code such as 40 comes back as a new PieSize
            // holding 40.
            return new PieSize(i);
        }
        
        /**
         * isValidValue(64) is true and isValidValue(65) false; a range test of 0 to 64 would also
         * accept the codes between the steps, so use this method instead.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _maximumPieSize:
                case _largePieSize:
                case _averagePieSize:
                case _smallPieSize:
                case _minimumPieSize:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. PieSize.smallPieSize.value() is 48.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for the five declared codes, e.g. "largePieSize" for 16.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _maximumPieSize: return "maximumPieSize";
                case _largePieSize: return "largePieSize";
                case _averagePieSize: return "averagePieSize";
                case _smallPieSize: return "smallPieSize";
                case _minimumPieSize: return "minimumPieSize";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so PieSize objects come only from the constants or from fromInt.
       */
      private PieSize(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Three contiguous codes 0 to 2: noDetachment at 0, then smallestSlice at 1 and largestSlice
     * at 2; a zero int therefore maps to noDetachment.
     */
    public static final class SliceDetachment
    {
        public static final int _noDetachment = 0;
        public static final SliceDetachment noDetachment = new SliceDetachment(_noDetachment);
        public static final int _smallestSlice = 1;
        public static final SliceDetachment smallestSlice = new SliceDetachment(_smallestSlice);
        public static final int _largestSlice = 2;
        public static final SliceDetachment largestSlice = new SliceDetachment(_largestSlice);

        /**
         * fromInt(2) returns largestSlice; 3 or higher trips the assertion.
         */
        public static SliceDetachment fromInt(int i)
        {
            switch(i)
            {
                case 0: return noDetachment;
                case 1: return smallestSlice;
                case 2: return largestSlice;
                default:
                    assert false;
            }
            return new SliceDetachment(i);
        }
        
        /**
         * isValidValue accepts exactly 0, 1 and 2.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _noDetachment:
                case _smallestSlice:
                case _largestSlice:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. SliceDetachment.smallestSlice.value() is 1.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns "noDetachment", "smallestSlice" or "largestSlice" for the declared codes, ""
         * otherwise with assertions off.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _noDetachment: return "noDetachment";
                case _smallestSlice: return "smallestSlice";
                case _largestSlice: return "largestSlice";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private SliceDetachment(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Five contiguous codes 0 to 4 from smallMarkers to largeMarkers; ExactMarkerSize below uses
     * the same five steps with codes (code + 1) * 250.
     */
    public static final class MarkerSize
    {
        public static final int _smallMarkers = 0;
        public static final MarkerSize smallMarkers = new MarkerSize(_smallMarkers);
        public static final int _mediumSmallMarkers = 1;
        public static final MarkerSize mediumSmallMarkers = new MarkerSize(_mediumSmallMarkers);
        public static final int _mediumMarkers = 2;
        public static final MarkerSize mediumMarkers = new MarkerSize(_mediumMarkers);
        public static final int _mediumLargeMarkers = 3;
        public static final MarkerSize mediumLargeMarkers = new MarkerSize(_mediumLargeMarkers);
        public static final int _largeMarkers = 4;
        public static final MarkerSize largeMarkers = new MarkerSize(_largeMarkers);

        /**
         * fromInt(3) returns mediumLargeMarkers; codes outside 0 to 4 trip the assertion.
         */
        public static MarkerSize fromInt(int i)
        {
            switch(i)
            {
                case 0: return smallMarkers;
                case 1: return mediumSmallMarkers;
                case 2: return mediumMarkers;
                case 3: return mediumLargeMarkers;
                case 4: return largeMarkers;
                default:
                    assert false;
            }
            return new MarkerSize(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 4, so here a range test matches it.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _smallMarkers:
                case _mediumSmallMarkers:
                case _mediumMarkers:
                case _mediumLargeMarkers:
                case _largeMarkers:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. MarkerSize.mediumMarkers.value() is 2.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 4, e.g. "mediumSmallMarkers" for 1.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _smallMarkers: return "smallMarkers";
                case _mediumSmallMarkers: return "mediumSmallMarkers";
                case _mediumMarkers: return "mediumMarkers";
                case _mediumLargeMarkers: return "mediumLargeMarkers";
                case _largeMarkers: return "largeMarkers";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private MarkerSize(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Five codes, the multiples of 250 from 250 to 1250; each equals (matching MarkerSize code +
     * 1) * 250, e.g. mediumMarkers 2 gives (2 + 1) * 250 = 750 = exactMediumMarkers. No conversion
     * between the two classes is defined in this file, so a caller mapping one to the other does
     * the arithmetic itself.
     */
    public static final class ExactMarkerSize
    {
        /**
         * Unlike every other class in this file, this one declares no code 0, so an int left at
         * its zero default fails isValidValue here and trips the assertion in fromInt.
         */
        public static final int _exactSmallMarkers = 250;
        public static final ExactMarkerSize exactSmallMarkers = new ExactMarkerSize(_exactSmallMarkers);
        public static final int _exactMediumSmallMarkers = 500;
        public static final ExactMarkerSize exactMediumSmallMarkers = new ExactMarkerSize(_exactMediumSmallMarkers);
        public static final int _exactMediumMarkers = 750;
        public static final ExactMarkerSize exactMediumMarkers = new ExactMarkerSize(_exactMediumMarkers);
        public static final int _exactMediumLargeMarkers = 1000;
        public static final ExactMarkerSize exactMediumLargeMarkers = new ExactMarkerSize(_exactMediumLargeMarkers);
        public static final int _exactLargeMarkers = 1250;
        public static final ExactMarkerSize exactLargeMarkers = new ExactMarkerSize(_exactLargeMarkers);

        /**
         * fromInt(1000) returns exactMediumLargeMarkers; 1000 is also Subtype._unknownSubtype, but
         * codes in different classes are unrelated. fromInt(0) or fromInt(300) trips the
         * assertion.
         */
        public static ExactMarkerSize fromInt(int i)
        {
            switch(i)
            {
                case 250: return exactSmallMarkers;
                case 500: return exactMediumSmallMarkers;
                case 750: return exactMediumMarkers;
                case 1000: return exactMediumLargeMarkers;
                case 1250: return exactLargeMarkers;
                default:
                    assert false;
            }
            // With assertions off, an undeclared code such as 300 comes back as a new
            // ExactMarkerSize holding 300.
            return new ExactMarkerSize(i);
        }
        
        /**
         * isValidValue(1250) is true, isValidValue(1251) and isValidValue(0) false.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _exactSmallMarkers:
                case _exactMediumSmallMarkers:
                case _exactMediumMarkers:
                case _exactMediumLargeMarkers:
                case _exactLargeMarkers:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. ExactMarkerSize.exactLargeMarkers.value() is 1250.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for the five declared codes, e.g. "exactSmallMarkers" for 250.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _exactSmallMarkers: return "exactSmallMarkers";
                case _exactMediumSmallMarkers: return "exactMediumSmallMarkers";
                case _exactMediumMarkers: return "exactMediumMarkers";
                case _exactMediumLargeMarkers: return "exactMediumLargeMarkers";
                case _exactLargeMarkers: return "exactLargeMarkers";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private ExactMarkerSize(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Six codes 0, 1, 4, 5, 8 and 9, with noMarker at 0; 2, 3, 6 and 7 are undeclared even though
     * they fall inside the range.
     */
    public static final class MarkerShape
    {
        public static final int _noMarker = 0;
        public static final MarkerShape noMarker = new MarkerShape(_noMarker);
        public static final int _rectangleShape = 1;
        public static final MarkerShape rectangleShape = new MarkerShape(_rectangleShape);
        /**
         * circleShape jumps to 4, so 2 and 3 are not declared: fromInt(2) trips the assertion and
         * isValidValue(2) is false.
         */
        public static final int _circleShape = 4;
        public static final MarkerShape circleShape = new MarkerShape(_circleShape);
        public static final int _diamondShape = 5;
        public static final MarkerShape diamondShape = new MarkerShape(_diamondShape);
        public static final int _triangleShape = 8;
        public static final MarkerShape triangleShape = new MarkerShape(_triangleShape);
        public static final int _customMarkerShape = 9;
        public static final MarkerShape customMarkerShape = new MarkerShape(_customMarkerShape);

        /**
         * fromInt(8) returns triangleShape and fromInt(9) customMarkerShape; fromInt(6) reaches
         * the assertion.
         */
        public static MarkerShape fromInt(int i)
        {
            switch(i)
            {
                case 0: return noMarker;
                case 1: return rectangleShape;
                case 4: return circleShape;
                case 5: return diamondShape;
                case 8: return triangleShape;
                case 9: return customMarkerShape;
                default:
                    assert false;
            }
            return new MarkerShape(i);
        }
        
        /**
         * isValidValue(9) is true and isValidValue(7) false; a 0 to 9 range test would accept the
         * four gaps, so use this method.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _noMarker:
                case _rectangleShape:
                case _circleShape:
                case _diamondShape:
                case _triangleShape:
                case _customMarkerShape:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. MarkerShape.diamondShape.value() is 5.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for the six declared codes, e.g. "circleShape" for 4.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _noMarker: return "noMarker";
                case _rectangleShape: return "rectangleShape";
                case _circleShape: return "circleShape";
                case _diamondShape: return "diamondShape";
                case _triangleShape: return "triangleShape";
                case _customMarkerShape: return "customMarkerShape";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private MarkerShape(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Four contiguous codes 0 to 3, noGridlines at 0.
     */
    public static final class GridlineType
    {
        public static final int _noGridlines = 0;
        public static final GridlineType noGridlines = new GridlineType(_noGridlines);
        public static final int _minorGridlines = 1;
        public static final GridlineType minorGridlines = new GridlineType(_minorGridlines);
        public static final int _majorGridlines = 2;
        public static final GridlineType majorGridlines = new GridlineType(_majorGridlines);
        /**
         * majorAndMinorGridlines is 3, numerically minor 1 plus major 2, but every method here
         * treats codes as whole values and none tests individual bits.
         */
        public static final int _majorAndMinorGridlines = 3;
        public static final GridlineType majorAndMinorGridlines = new GridlineType(_majorAndMinorGridlines);

        /**
         * fromInt(3) returns majorAndMinorGridlines; codes above 3 or below 0 trip the assertion.
         */
        public static GridlineType fromInt(int i)
        {
            switch(i)
            {
                case 0: return noGridlines;
                case 1: return minorGridlines;
                case 2: return majorGridlines;
                case 3: return majorAndMinorGridlines;
                default:
                    assert false;
            }
            return new GridlineType(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 3.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _noGridlines:
                case _minorGridlines:
                case _majorGridlines:
                case _majorAndMinorGridlines:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. GridlineType.majorGridlines.value() is 2.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 3, e.g. "minorGridlines" for 1.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _noGridlines: return "noGridlines";
                case _minorGridlines: return "minorGridlines";
                case _majorGridlines: return "majorGridlines";
                case _majorAndMinorGridlines: return "majorAndMinorGridlines";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private GridlineType(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Two codes: automaticDivision at 0 and manualDivision at 1, so a zero int maps to
     * automaticDivision.
     */
    public static final class DivisionMethod
    {
        public static final int _automaticDivision = 0;
        public static final DivisionMethod automaticDivision = new DivisionMethod(_automaticDivision);
        public static final int _manualDivision = 1;
        public static final DivisionMethod manualDivision = new DivisionMethod(_manualDivision);

        /**
         * fromInt(1) returns manualDivision; any other code than 0 or 1 trips the assertion.
         */
        public static DivisionMethod fromInt(int i)
        {
            switch(i)
            {
                case 0: return automaticDivision;
                case 1: return manualDivision;
                default:
                    assert false;
            }
            return new DivisionMethod(i);
        }
        
        /**
         * isValidValue accepts only 0 and 1.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _automaticDivision:
                case _manualDivision:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, 0 or 1 for the declared constants.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns "automaticDivision" or "manualDivision", or "" for an undeclared code with
         * assertions off.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _automaticDivision: return "automaticDivision";
                case _manualDivision: return "manualDivision";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private DivisionMethod(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Five contiguous codes 0 to 4 with none at 0. showLabelAndValue is 4, not showLabel 1 plus
     * showValue 2 = 3, because 3 is customLabel; adding codes together gives the wrong constant.
     */
    public static final class DataPoint
    {
        public static final int _none = 0;
        public static final DataPoint none = new DataPoint(_none);
        public static final int _showLabel = 1;
        public static final DataPoint showLabel = new DataPoint(_showLabel);
        public static final int _showValue = 2;
        public static final DataPoint showValue = new DataPoint(_showValue);
        public static final int _customLabel = 3;
        public static final DataPoint customLabel = new DataPoint(_customLabel);
        public static final int _showLabelAndValue = 4;
        public static final DataPoint showLabelAndValue = new DataPoint(_showLabelAndValue);

        /**
         * fromInt(4) returns showLabelAndValue and fromInt(3) customLabel; codes outside 0 to 4
         * trip the assertion.
         */
        public static DataPoint fromInt(int i)
        {
            switch(i)
            {
                case 0: return none;
                case 1: return showLabel;
                case 2: return showValue;
                case 3: return customLabel;
                case 4: return showLabelAndValue;
                default:
                    assert false;
            }
            return new DataPoint(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 4.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _none:
                case _showLabel:
                case _showValue:
                case _customLabel:
                case _showLabelAndValue:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. DataPoint.showValue.value() is 2.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for the declared codes, e.g. "none" for 0 and "customLabel" for
         * 3.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _none: return "none";
                case _showLabel: return "showLabel";
                case _showValue: return "showValue";
                case _customLabel: return "customLabel";
                case _showLabelAndValue: return "showLabelAndValue";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private DataPoint(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Two codes, color at 0 and blackAndWhite at 1. The simple name matches java.awt.Color, so
     * code with both in scope has to name this one as ChartEnums.Color.
     */
    public static final class Color
    {
        public static final int _color = 0;
        public static final Color color = new Color(_color);
        public static final int _blackAndWhite = 1;
        public static final Color blackAndWhite = new Color(_blackAndWhite);

        /**
         * fromInt(0) returns color and fromInt(1) blackAndWhite; anything else trips the
         * assertion.
         */
        public static Color fromInt(int i)
        {
            switch(i)
            {
                case 0: return color;
                case 1: return blackAndWhite;
                default:
                    assert false;
            }
            return new Color(i);
        }
        
        /**
         * isValidValue accepts only 0 and 1.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _color:
                case _blackAndWhite:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, 0 or 1 for the declared constants.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns "color" or "blackAndWhite", or "" for an undeclared code with assertions off.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _color: return "color";
                case _blackAndWhite: return "blackAndWhite";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private Color(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Four contiguous codes 0 to 3; placeRight is 0, so a zero int maps to it, and customPlacement
     * sits at 3.
     */
    public static final class LegendPosition
    {
        public static final int _placeRight = 0;
        public static final LegendPosition placeRight = new LegendPosition(_placeRight);
        public static final int _placeLeft = 1;
        public static final LegendPosition placeLeft = new LegendPosition(_placeLeft);
        public static final int _placeBottom = 2;
        public static final LegendPosition placeBottom = new LegendPosition(_placeBottom);
        public static final int _customPlacement = 3;
        public static final LegendPosition customPlacement = new LegendPosition(_customPlacement);

        /**
         * fromInt(2) returns placeBottom; codes outside 0 to 3 trip the assertion.
         */
        public static LegendPosition fromInt(int i)
        {
            switch(i)
            {
                case 0: return placeRight;
                case 1: return placeLeft;
                case 2: return placeBottom;
                case 3: return customPlacement;
                default:
                    assert false;
            }
            return new LegendPosition(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 3.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _placeRight:
                case _placeLeft:
                case _placeBottom:
                case _customPlacement:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. LegendPosition.placeLeft.value() is 1.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 3, e.g. "customPlacement" for 3.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _placeRight: return "placeRight";
                case _placeLeft: return "placeLeft";
                case _placeBottom: return "placeBottom";
                case _customPlacement: return "customPlacement";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private LegendPosition(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Four contiguous codes 0 to 3 with noneLayout at 3, whereas DataPoint.none and
     * MarkerShape.noMarker sit at 0; across this file a zero code does not consistently mean the
     * empty choice.
     */
    public static final class PieLegendLayout
    {
        public static final int _percentLayout = 0;
        public static final PieLegendLayout percentLayout = new PieLegendLayout(_percentLayout);
        public static final int _amountLayout = 1;
        public static final PieLegendLayout amountLayout = new PieLegendLayout(_amountLayout);
        public static final int _bothLayout = 2;
        public static final PieLegendLayout bothLayout = new PieLegendLayout(_bothLayout);
        public static final int _noneLayout = 3;
        public static final PieLegendLayout noneLayout = new PieLegendLayout(_noneLayout);

        /**
         * fromInt(0) returns percentLayout and fromInt(3) noneLayout; anything else trips the
         * assertion.
         */
        public static PieLegendLayout fromInt(int i)
        {
            switch(i)
            {
                case 0: return percentLayout;
                case 1: return amountLayout;
                case 2: return bothLayout;
                case 3: return noneLayout;
                default:
                    assert false;
            }
            return new PieLegendLayout(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 3.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _percentLayout:
                case _amountLayout:
                case _bothLayout:
                case _noneLayout:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. PieLegendLayout.bothLayout.value() is 2.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 3, e.g. "amountLayout" for 1.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _percentLayout: return "percentLayout";
                case _amountLayout: return "amountLayout";
                case _bothLayout: return "bothLayout";
                case _noneLayout: return "noneLayout";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private PieLegendLayout(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Fourteen contiguous codes 0 to 13, with customNumberFormat at 8 in the middle of the list
     * rather than at either end. The simple name matches java.text.NumberFormat, so code with both
     * in scope has to name this one as ChartEnums.NumberFormat.
     */
    public static final class NumberFormat
    {
        public static final int _noDecimal = 0;
        public static final NumberFormat noDecimal = new NumberFormat(_noDecimal);
        public static final int _oneDecimal = 1;
        public static final NumberFormat oneDecimal = new NumberFormat(_oneDecimal);
        public static final int _twoDecimal = 2;
        public static final NumberFormat twoDecimal = new NumberFormat(_twoDecimal);
        public static final int _currencyNoDecimal = 3;
        public static final NumberFormat currencyNoDecimal = new NumberFormat(_currencyNoDecimal);
        public static final int _currencyTwoDecimal = 4;
        public static final NumberFormat currencyTwoDecimal = new NumberFormat(_currencyTwoDecimal);
        public static final int _percentNoDecimal = 5;
        public static final NumberFormat percentNoDecimal = new NumberFormat(_percentNoDecimal);
        public static final int _percentOneDecimal = 6;
        public static final NumberFormat percentOneDecimal = new NumberFormat(_percentOneDecimal);
        public static final int _percentTwoDecimal = 7;
        public static final NumberFormat percentTwoDecimal = new NumberFormat(_percentTwoDecimal);
        public static final int _customNumberFormat = 8;
        public static final NumberFormat customNumberFormat = new NumberFormat(_customNumberFormat);
        public static final int _thousandsNoDecimal = 9;
        public static final NumberFormat thousandsNoDecimal = new NumberFormat(_thousandsNoDecimal);
        public static final int _millionsNoDecimal = 10;
        public static final NumberFormat millionsNoDecimal = new NumberFormat(_millionsNoDecimal);
        public static final int _currencyThousands = 11;
        public static final NumberFormat currencyThousands = new NumberFormat(_currencyThousands);
        public static final int _currencyMillions = 12;
        public static final NumberFormat currencyMillions = new NumberFormat(_currencyMillions);
        public static final int _shortDate = 13;
        public static final NumberFormat shortDate = new NumberFormat(_shortDate);

        /**
         * fromInt(13) returns shortDate and fromInt(8) customNumberFormat; 14 or more, or a
         * negative code, trips the assertion.
         */
        public static NumberFormat fromInt(int i)
        {
            switch(i)
            {
                case 0: return noDecimal;
                case 1: return oneDecimal;
                case 2: return twoDecimal;
                case 3: return currencyNoDecimal;
                case 4: return currencyTwoDecimal;
                case 5: return percentNoDecimal;
                case 6: return percentOneDecimal;
                case 7: return percentTwoDecimal;
                case 8: return customNumberFormat;
                case 9: return thousandsNoDecimal;
                case 10: return millionsNoDecimal;
                case 11: return currencyThousands;
                case 12: return currencyMillions;
                case 13: return shortDate;
                default:
                    assert false;
            }
            return new NumberFormat(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 13.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _noDecimal:
                case _oneDecimal:
                case _twoDecimal:
                case _currencyNoDecimal:
                case _currencyTwoDecimal:
                case _percentNoDecimal:
                case _percentOneDecimal:
                case _percentTwoDecimal:
                case _customNumberFormat:
                case _thousandsNoDecimal:
                case _millionsNoDecimal:
                case _currencyThousands:
                case _currencyMillions:
                case _shortDate:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. NumberFormat.currencyMillions.value() is 12.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 13, e.g. "percentOneDecimal" for 6.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _noDecimal: return "noDecimal";
                case _oneDecimal: return "oneDecimal";
                case _twoDecimal: return "twoDecimal";
                case _currencyNoDecimal: return "currencyNoDecimal";
                case _currencyTwoDecimal: return "currencyTwoDecimal";
                case _percentNoDecimal: return "percentNoDecimal";
                case _percentOneDecimal: return "percentOneDecimal";
                case _percentTwoDecimal: return "percentTwoDecimal";
                case _customNumberFormat: return "customNumberFormat";
                case _thousandsNoDecimal: return "thousandsNoDecimal";
                case _millionsNoDecimal: return "millionsNoDecimal";
                case _currencyThousands: return "currencyThousands";
                case _currencyMillions: return "currencyMillions";
                case _shortDate: return "shortDate";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private NumberFormat(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }

    /**
     * Seventeen contiguous codes 0 to 16, with customView at 0. maxView at 16 is an ordinary
     * declared choice rather than a count, so isValidValue(16) is true and fromInt(16) returns
     * maxView.
     */
    public static final class ViewingAngle
    {
        public static final int _customView = 0;
        public static final ViewingAngle customView = new ViewingAngle(_customView);
        public static final int _standardView = 1;
        public static final ViewingAngle standardView = new ViewingAngle(_standardView);
        public static final int _tallView = 2;
        public static final ViewingAngle tallView = new ViewingAngle(_tallView);
        public static final int _topView = 3;
        public static final ViewingAngle topView = new ViewingAngle(_topView);
        public static final int _distortedView = 4;
        public static final ViewingAngle distortedView = new ViewingAngle(_distortedView);
        public static final int _shortView = 5;
        public static final ViewingAngle shortView = new ViewingAngle(_shortView);
        public static final int _groupEyeView = 6;
        public static final ViewingAngle groupEyeView = new ViewingAngle(_groupEyeView);
        public static final int _groupEmphasisView = 7;
        public static final ViewingAngle groupEmphasisView = new ViewingAngle(_groupEmphasisView);
        public static final int _fewSeriesView = 8;
        public static final ViewingAngle fewSeriesView = new ViewingAngle(_fewSeriesView);
        public static final int _fewGroupsView = 9;
        public static final ViewingAngle fewGroupsView = new ViewingAngle(_fewGroupsView);
        public static final int _distortedStdView = 10;
        public static final ViewingAngle distortedStdView = new ViewingAngle(_distortedStdView);
        public static final int _thickGroupsView = 11;
        public static final ViewingAngle thickGroupsView = new ViewingAngle(_thickGroupsView);
        public static final int _shorterView = 12;
        public static final ViewingAngle shorterView = new ViewingAngle(_shorterView);
        public static final int _thickSeriesView = 13;
        public static final ViewingAngle thickSeriesView = new ViewingAngle(_thickSeriesView);
        public static final int _thickStdView = 14;
        public static final ViewingAngle thickStdView = new ViewingAngle(_thickStdView);
        public static final int _birdsEyeView = 15;
        public static final ViewingAngle birdsEyeView = new ViewingAngle(_birdsEyeView);
        public static final int _maxView = 16;
        public static final ViewingAngle maxView = new ViewingAngle(_maxView);

        /**
         * fromInt(15) returns birdsEyeView; 17 or a negative code trips the assertion.
         */
        public static ViewingAngle fromInt(int i)
        {
            switch(i)
            {
                case 0: return customView;
                case 1: return standardView;
                case 2: return tallView;
                case 3: return topView;
                case 4: return distortedView;
                case 5: return shortView;
                case 6: return groupEyeView;
                case 7: return groupEmphasisView;
                case 8: return fewSeriesView;
                case 9: return fewGroupsView;
                case 10: return distortedStdView;
                case 11: return thickGroupsView;
                case 12: return shorterView;
                case 13: return thickSeriesView;
                case 14: return thickStdView;
                case 15: return birdsEyeView;
                case 16: return maxView;
                default:
                    assert false;
            }
            return new ViewingAngle(i);
        }
        
        /**
         * isValidValue accepts exactly 0 to 16.
         */
        public static boolean isValidValue(int i)
        {
            switch (i)
            {
                case _customView:
                case _standardView:
                case _tallView:
                case _topView:
                case _distortedView:
                case _shortView:
                case _groupEyeView:
                case _groupEmphasisView:
                case _fewSeriesView:
                case _fewGroupsView:
                case _distortedStdView:
                case _thickGroupsView:
                case _shorterView:
                case _thickSeriesView:
                case _thickStdView:
                case _birdsEyeView:
                case _maxView:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns the stored code, e.g. ViewingAngle.topView.value() is 3.
         */
        public int value()
        {
            return intVal;
        }

        /**
         * Returns the field name for codes 0 to 16, e.g. "groupEyeView" for 6.
         */
        public String toString()
        {
            switch(intVal)
            {
                case _customView: return "customView";
                case _standardView: return "standardView";
                case _tallView: return "tallView";
                case _topView: return "topView";
                case _distortedView: return "distortedView";
                case _shortView: return "shortView";
                case _groupEyeView: return "groupEyeView";
                case _groupEmphasisView: return "groupEmphasisView";
                case _fewSeriesView: return "fewSeriesView";
                case _fewGroupsView: return "fewGroupsView";
                case _distortedStdView: return "distortedStdView";
                case _thickGroupsView: return "thickGroupsView";
                case _shorterView: return "shorterView";
                case _thickSeriesView: return "thickSeriesView";
                case _thickStdView: return "thickStdView";
                case _birdsEyeView: return "birdsEyeView";
                case _maxView: return "maxView";
                default:
                    assert false;
            }
            return "";
        }

      /**
       * Private, so instances come only from the constants or from fromInt.
       */
      private ViewingAngle(int v)
      {
          intVal = v;
      }

      /**
       * Final code read by value and toString.
       */
      private final int intVal;
    }
}
