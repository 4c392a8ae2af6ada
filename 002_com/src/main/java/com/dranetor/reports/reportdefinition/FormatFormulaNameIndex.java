/*
 * Gives each formatting property that a report formula can drive a fixed integer index and a
 * shared object wrapping that number, in the typesafe-enum style: public int constants serve as
 * switch labels, and one privately built instance per index sits in a static field. from_int turns
 * a number back into its shared instance, while value and toString turn an instance into its
 * number and its name text. from_propertyName finds the instance for a property enum constant
 * within a given FormatProperties subclass. That lookup goes through a two-level table, keyed
 * first by class and then by property constant, which the first lookup builds under the class lock
 * and later lookups only read. The int constants, the instance fields, the from_int cases and the
 * toString cases are separate lists kept in step by hand, since the instance fields repeat the
 * numbers as literals.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is final and its constructor private, so the only instances are the static fields
 * below plus the fresh ones from_int makes in its default branch. No equals is declared here, so
 * instances compare by identity, and two indexes of unknown origin should be compared through
 * value().
 */
public final class FormatFormulaNameIndex
{
    /**
     * Int form of each index, usable as a case label because each is a static final int set from a
     * literal. The numbers run from 1 to 102 and must stay distinct, since from_int and toString
     * switch on them and a repeated value would make a duplicate case label that stops
     * compilation.
     */
    public static final int _suppressIfDuplicate = 1;
    public static final int _suppressIfZero = 2;
    public static final int _negativeType = 3;
    public static final int _useThousandsSeparators = 4;
    public static final int _useLeadingZero = 5;
    public static final int _nDecimalPlaces = 6;
    public static final int _roundingType = 7;
    public static final int _currencySymbolType = 8;
    public static final int _useOneCurrencySymbolPerPage = 9;
    public static final int _currencyPositionType = 10;
    public static final int _thousandSymbol = 11;
    public static final int _decimalSymbol = 12;
    public static final int _currencySymbol = 13;
    public static final int _allowFieldClipping = 14;
    public static final int _booleanOutputType = 15;
    public static final int _dateWindowsDefaultType = 16;
    public static final int _dateOrder = 17;
    public static final int _yearType = 18;
    public static final int _monthType = 19;
    public static final int _dayType = 20;
    public static final int _dateFirstSeparator = 21;
    public static final int _dateSecondSeparator = 22;
    public static final int _dayOfWeekType = 23;
    public static final int _dayOfWeekSeparator = 24;
    public static final int _timeBase = 25;
    public static final int _AMPMType = 26;
    public static final int _hourType = 27;
    public static final int _minuteType = 28;
    public static final int _secondType = 29;
    public static final int _hourMinuteSeparator = 30;
    public static final int _minuteSecondSeparator = 31;
    public static final int _AMString = 32;
    public static final int _PMString = 33;
    public static final int _dateTimeOrder = 34;
    public static final int _dateTimeSeparatorString = 35;
    /**
     * Numbering jumps from 35 to 37 here; no constant uses 36, so from_int(36) takes the default
     * branch and the instance it returns prints as an empty string.
     */
    public static final int _firstLineIndent = 37;
    public static final int _leftIndent = 38;
    public static final int _rightIndent = 39;
    public static final int _maxNLines = 40;
    public static final int _leftLineStyle = 41;
    public static final int _rightLineStyle = 42;
    public static final int _topLineStyle = 43;
    public static final int _bottomLineStyle = 44;
    public static final int _tightHorizontal = 45;
    public static final int _tightVertical = 46;
    public static final int _dropShadow = 47;
    public static final int _foreColour = 48;
    public static final int _backColour = 49;
    public static final int _lineWidth = 50;
    public static final int _fillStyle = 51;
    public static final int _suppressObject = 52;
    public static final int _horAlignment = 53;
    public static final int _verAlignment = 54;
    public static final int _keepObjectTogether = 55;
    public static final int _closeBorder = 56;
    public static final int _expand = 57;
    public static final int _toolTipText = 58;
    public static final int _suppressSection = 59;
    public static final int _hideArea = 60;
    public static final int _newPageBefore = 61;
    public static final int _newPageAfter = 62;
    public static final int _keepTogether = 63;
    public static final int _suppressBlankSection = 64;
    public static final int _resetPageNAfter = 65;
    public static final int _printAtBottomOfPage = 66;
    public static final int _underlaySection = 67;
    public static final int _sectionBackColour = 68;
    public static final int _fontColour = 69;
    public static final int _onDemandSubreportCaption = 70;
    public static final int _eraType = 71;
    public static final int _calendarType = 72;
    public static final int _dateZeroSeparator = 73;
    public static final int _dateThirdSeparator = 74;
    public static final int _dayOfWeekPosition = 75;
    public static final int _hyperlinkText = 76;
    public static final int _textInterpretation = 77;
    public static final int _dayOfWeekEnclosure = 78;
    public static final int _useReverseSign = 79;
    public static final int _rotation = 80;
    public static final int _fontSize = 81;
    public static final int _fontStrikeOut = 82;
    public static final int _fontUnderline = 83;
    public static final int _fontStyle = 84;
    public static final int _fontName = 85;
    public static final int _subreportTabText = 86;
    public static final int _styleSheetText = 87;
    public static final int _chartFormatColor = 88;
    public static final int _displayString = 89;
    public static final int _readingOrder = 90;
    public static final int _deltaX = 91;
    public static final int _deltaWidth = 92;
    public static final int _graphicLocation = 93;
    public static final int _adornmentDrawingType = 94;
    public static final int _hyperlinkType = 95;
    public static final int _lineSpacingType = 96;
    public static final int _reportURI = 97;
    public static final int _objectName = 98;
    public static final int _dataContext = 99;
    /**
     * The last three constants, 100 to 102, are the highest values; a new index would take 103 and
     * then needs a matching instance field, a from_int case and a toString case to behave like the
     * others.
     */
    public static final int _newPageAfterNVRecord = 100;
    public static final int _clampPageFooter = 101;
    public static final int _newPageAfterNGroups = 102;
    /**
     * Shared instances, one per index, each built with the same number as its int constant, e.g.
     * suppressIfDuplicate wraps 1, matching _suppressIfDuplicate. The numbers are written again as
     * literals rather than taken from the constants, so changing a constant without changing its
     * literal here would make from_int return an instance whose value() differs from the case
     * label it matched.
     */
    public static final FormatFormulaNameIndex suppressIfDuplicate= new FormatFormulaNameIndex(1);
    public static final FormatFormulaNameIndex suppressIfZero= new FormatFormulaNameIndex(2);
    public static final FormatFormulaNameIndex negativeType= new FormatFormulaNameIndex(3);
    public static final FormatFormulaNameIndex useThousandsSeparators= new FormatFormulaNameIndex(4);
    public static final FormatFormulaNameIndex useLeadingZero= new FormatFormulaNameIndex(5);
    public static final FormatFormulaNameIndex nDecimalPlaces= new FormatFormulaNameIndex(6);
    public static final FormatFormulaNameIndex roundingType= new FormatFormulaNameIndex(7);
    public static final FormatFormulaNameIndex currencySymbolType= new FormatFormulaNameIndex(8);
    public static final FormatFormulaNameIndex useOneCurrencySymbolPerPage= new FormatFormulaNameIndex(9);
    public static final FormatFormulaNameIndex currencyPositionType= new FormatFormulaNameIndex(10);
    public static final FormatFormulaNameIndex thousandSymbol= new FormatFormulaNameIndex(11);
    public static final FormatFormulaNameIndex decimalSymbol= new FormatFormulaNameIndex(12);
    public static final FormatFormulaNameIndex currencySymbol= new FormatFormulaNameIndex(13);
    public static final FormatFormulaNameIndex allowFieldClipping= new FormatFormulaNameIndex(14);
    public static final FormatFormulaNameIndex booleanOutputType= new FormatFormulaNameIndex(15);
    public static final FormatFormulaNameIndex dateWindowsDefaultType= new FormatFormulaNameIndex(16);
    public static final FormatFormulaNameIndex dateOrder= new FormatFormulaNameIndex(17);
    public static final FormatFormulaNameIndex yearType= new FormatFormulaNameIndex(18);
    public static final FormatFormulaNameIndex monthType= new FormatFormulaNameIndex(19);
    public static final FormatFormulaNameIndex dayType= new FormatFormulaNameIndex(20);
    public static final FormatFormulaNameIndex dateFirstSeparator= new FormatFormulaNameIndex(21);
    public static final FormatFormulaNameIndex dateSecondSeparator= new FormatFormulaNameIndex(22);
    public static final FormatFormulaNameIndex dayOfWeekType= new FormatFormulaNameIndex(23);
    public static final FormatFormulaNameIndex dayOfWeekSeparator= new FormatFormulaNameIndex(24);
    public static final FormatFormulaNameIndex timeBase= new FormatFormulaNameIndex(25);
    public static final FormatFormulaNameIndex AMPMType= new FormatFormulaNameIndex(26);
    public static final FormatFormulaNameIndex hourType= new FormatFormulaNameIndex(27);
    public static final FormatFormulaNameIndex minuteType= new FormatFormulaNameIndex(28);
    public static final FormatFormulaNameIndex secondType= new FormatFormulaNameIndex(29);
    public static final FormatFormulaNameIndex hourMinuteSeparator= new FormatFormulaNameIndex(30);
    public static final FormatFormulaNameIndex minuteSecondSeparator= new FormatFormulaNameIndex(31);
    public static final FormatFormulaNameIndex AMString= new FormatFormulaNameIndex(32);
    public static final FormatFormulaNameIndex PMString= new FormatFormulaNameIndex(33);
    public static final FormatFormulaNameIndex dateTimeOrder= new FormatFormulaNameIndex(34);
    public static final FormatFormulaNameIndex dateTimeSeparatorString= new FormatFormulaNameIndex(35);
    public static final FormatFormulaNameIndex firstLineIndent= new FormatFormulaNameIndex(37);
    public static final FormatFormulaNameIndex leftIndent= new FormatFormulaNameIndex(38);
    public static final FormatFormulaNameIndex rightIndent= new FormatFormulaNameIndex(39);
    public static final FormatFormulaNameIndex maxNLines= new FormatFormulaNameIndex(40);
    public static final FormatFormulaNameIndex leftLineStyle= new FormatFormulaNameIndex(41);
    public static final FormatFormulaNameIndex rightLineStyle= new FormatFormulaNameIndex(42);
    public static final FormatFormulaNameIndex topLineStyle= new FormatFormulaNameIndex(43);
    public static final FormatFormulaNameIndex bottomLineStyle= new FormatFormulaNameIndex(44);
    public static final FormatFormulaNameIndex tightHorizontal= new FormatFormulaNameIndex(45);
    public static final FormatFormulaNameIndex tightVertical= new FormatFormulaNameIndex(46);
    public static final FormatFormulaNameIndex dropShadow= new FormatFormulaNameIndex(47);
    public static final FormatFormulaNameIndex foreColour= new FormatFormulaNameIndex(48);
    public static final FormatFormulaNameIndex backColour= new FormatFormulaNameIndex(49);
    public static final FormatFormulaNameIndex lineWidth= new FormatFormulaNameIndex(50);
    public static final FormatFormulaNameIndex fillStyle= new FormatFormulaNameIndex(51);
    public static final FormatFormulaNameIndex suppressObject= new FormatFormulaNameIndex(52);
    public static final FormatFormulaNameIndex horAlignment= new FormatFormulaNameIndex(53);
    public static final FormatFormulaNameIndex verAlignment= new FormatFormulaNameIndex(54);
    public static final FormatFormulaNameIndex keepObjectTogether= new FormatFormulaNameIndex(55);
    public static final FormatFormulaNameIndex closeBorder= new FormatFormulaNameIndex(56);
    public static final FormatFormulaNameIndex expand= new FormatFormulaNameIndex(57);
    public static final FormatFormulaNameIndex toolTipText= new FormatFormulaNameIndex(58);
    public static final FormatFormulaNameIndex suppressSection= new FormatFormulaNameIndex(59);
    public static final FormatFormulaNameIndex hideArea= new FormatFormulaNameIndex(60);
    public static final FormatFormulaNameIndex newPageBefore= new FormatFormulaNameIndex(61);
    public static final FormatFormulaNameIndex newPageAfter= new FormatFormulaNameIndex(62);
    public static final FormatFormulaNameIndex keepTogether= new FormatFormulaNameIndex(63);
    public static final FormatFormulaNameIndex suppressBlankSection= new FormatFormulaNameIndex(64);
    public static final FormatFormulaNameIndex resetPageNAfter= new FormatFormulaNameIndex(65);
    public static final FormatFormulaNameIndex printAtBottomOfPage= new FormatFormulaNameIndex(66);
    public static final FormatFormulaNameIndex underlaySection= new FormatFormulaNameIndex(67);
    public static final FormatFormulaNameIndex sectionBackColour= new FormatFormulaNameIndex(68);
    /**
     * These three instances sit out of numeric order, between sectionBackColour and fontColour;
     * declaration order has no effect, because the constructor only stores the number and the
     * lookups below pick instances by field name, not by position.
     */
    public static final FormatFormulaNameIndex newPageAfterNVRecord=new FormatFormulaNameIndex(100);
    public static final FormatFormulaNameIndex clampPageFooter=new FormatFormulaNameIndex(101);
    public static final FormatFormulaNameIndex newPageAfterNGroups=new FormatFormulaNameIndex(102);
    public static final FormatFormulaNameIndex fontColour= new FormatFormulaNameIndex(69);
    public static final FormatFormulaNameIndex onDemandSubreportCaption= new FormatFormulaNameIndex(70);
    public static final FormatFormulaNameIndex eraType= new FormatFormulaNameIndex(71);
    public static final FormatFormulaNameIndex calendarType= new FormatFormulaNameIndex(72);
    public static final FormatFormulaNameIndex dateZeroSeparator= new FormatFormulaNameIndex(73);
    public static final FormatFormulaNameIndex dateThirdSeparator= new FormatFormulaNameIndex(74);
    public static final FormatFormulaNameIndex dayOfWeekPosition= new FormatFormulaNameIndex(75);
    public static final FormatFormulaNameIndex hyperlinkText= new FormatFormulaNameIndex(76);
    public static final FormatFormulaNameIndex textInterpretation= new FormatFormulaNameIndex(77);
    public static final FormatFormulaNameIndex dayOfWeekEnclosure= new FormatFormulaNameIndex(78);
    public static final FormatFormulaNameIndex useReverseSign= new FormatFormulaNameIndex(79);
    public static final FormatFormulaNameIndex rotation= new FormatFormulaNameIndex(80);
    public static final FormatFormulaNameIndex fontSize= new FormatFormulaNameIndex(81);
    public static final FormatFormulaNameIndex fontStrikeOut= new FormatFormulaNameIndex(82);
    public static final FormatFormulaNameIndex fontUnderline= new FormatFormulaNameIndex(83);
    public static final FormatFormulaNameIndex fontStyle= new FormatFormulaNameIndex(84);
    public static final FormatFormulaNameIndex fontName= new FormatFormulaNameIndex(85);
    public static final FormatFormulaNameIndex subreportTabText= new FormatFormulaNameIndex(86);
    public static final FormatFormulaNameIndex styleSheetText= new FormatFormulaNameIndex(87);
    public static final FormatFormulaNameIndex chartFormatColor = new FormatFormulaNameIndex(88);
    public static final FormatFormulaNameIndex displayString= new FormatFormulaNameIndex(89);
    public static final FormatFormulaNameIndex readingOrder= new FormatFormulaNameIndex(90);
    public static final FormatFormulaNameIndex deltaX= new FormatFormulaNameIndex(91);
    public static final FormatFormulaNameIndex deltaWidth= new FormatFormulaNameIndex(92);
    public static final FormatFormulaNameIndex graphicLocation= new FormatFormulaNameIndex(93);
    public static final FormatFormulaNameIndex hyperlinkType= new FormatFormulaNameIndex(95);
    public static final FormatFormulaNameIndex lineSpacingType = new FormatFormulaNameIndex(96);
    public static final FormatFormulaNameIndex reportURI = new FormatFormulaNameIndex(97);
    public static final FormatFormulaNameIndex objectName = new FormatFormulaNameIndex(98);
    public static final FormatFormulaNameIndex dataContext = new FormatFormulaNameIndex(99);
    /**
     * Number this instance stands for; only the constructor assigns it, and value() and toString
     * only read it, so one shared instance can be handed to any number of callers.
     */
    private int intVal = 0;
    /**
     * Instances come only from this class's own static fields and from from_int's default branch;
     * the argument is stored as given, with no range check.
     */
    private FormatFormulaNameIndex(int i)
    {
        intVal = i;
    }
    /**
     * Turns a stored int back into its shared instance, so code holding a number read from saved
     * data gets the same object as the named field, and from_int(81) == fontSize holds. Each case
     * label is an int constant and each branch returns the field of the same name, e.g.
     * from_int(4) matches _useThousandsSeparators and returns useThousandsSeparators, whose
     * value() is 4.
     */
    public static final FormatFormulaNameIndex from_int(int i)
    {
        switch (i)
        {
            // Each branch returns the same shared object on every call, so repeated calls with 52
            // all give suppressObject, and results for known numbers can be compared with ==.
            case _suppressIfDuplicate:
                return suppressIfDuplicate;
            case _suppressIfZero:
                return suppressIfZero;
            case _negativeType:
                return negativeType;
            case _useThousandsSeparators:
                return useThousandsSeparators;
            case _useLeadingZero:
                return useLeadingZero;
            case _nDecimalPlaces:
                return nDecimalPlaces;
            case _roundingType:
                return roundingType;
            case _currencySymbolType:
                return currencySymbolType;
            case _useOneCurrencySymbolPerPage:
                return useOneCurrencySymbolPerPage;
            case _currencyPositionType:
                return currencyPositionType;
            case _thousandSymbol:
                return thousandSymbol;
            case _decimalSymbol:
                return decimalSymbol;
            case _currencySymbol:
                return currencySymbol;
            case _allowFieldClipping:
                return allowFieldClipping;
            case _booleanOutputType:
                return booleanOutputType;
            case _dateWindowsDefaultType:
                return dateWindowsDefaultType;
            case _dateOrder:
                return dateOrder;
            case _yearType:
                return yearType;
            case _monthType:
                return monthType;
            case _dayType:
                return dayType;
            case _dateFirstSeparator:
                return dateFirstSeparator;
            case _dateSecondSeparator:
                return dateSecondSeparator;
            case _dayOfWeekType:
                return dayOfWeekType;
            case _dayOfWeekSeparator:
                return dayOfWeekSeparator;
            case _timeBase:
                return timeBase;
            case _AMPMType:
                return AMPMType;
            case _hourType:
                return hourType;
            case _minuteType:
                return minuteType;
            case _secondType:
                return secondType;
            case _hourMinuteSeparator:
                return hourMinuteSeparator;
            case _minuteSecondSeparator:
                return minuteSecondSeparator;
            case _AMString:
                return AMString;
            case _PMString:
                return PMString;
            case _dateTimeOrder:
                return dateTimeOrder;
            case _dateTimeSeparatorString:
                return dateTimeSeparatorString;
            case _firstLineIndent:
                return firstLineIndent;
            case _leftIndent:
                return leftIndent;
            case _rightIndent:
                return rightIndent;
            case _maxNLines:
                return maxNLines;
            case _leftLineStyle:
                return leftLineStyle;
            case _rightLineStyle:
                return rightLineStyle;
            case _topLineStyle:
                return topLineStyle;
            case _bottomLineStyle:
                return bottomLineStyle;
            case _tightHorizontal:
                return tightHorizontal;
            case _tightVertical:
                return tightVertical;
            case _dropShadow:
                return dropShadow;
            case _foreColour:
                return foreColour;
            case _backColour:
                return backColour;
            case _lineWidth:
                return lineWidth;
            case _fillStyle:
                return fillStyle;
            case _suppressObject:
                return suppressObject;
            case _horAlignment:
                return horAlignment;
            case _verAlignment:
                return verAlignment;
            case _keepObjectTogether:
                return keepObjectTogether;
            case _closeBorder:
                return closeBorder;
            case _expand:
                return expand;
            case _toolTipText:
                return toolTipText;
            case _suppressSection:
                return suppressSection;
            case _hideArea:
                return hideArea;
            case _newPageBefore:
                return newPageBefore;
            case _newPageAfter:
                return newPageAfter;
            case _keepTogether:
                return keepTogether;
            case _suppressBlankSection:
                return suppressBlankSection;
            case _resetPageNAfter:
                return resetPageNAfter;
            case _printAtBottomOfPage:
                return printAtBottomOfPage;
            case _underlaySection:
                return underlaySection;
            case _sectionBackColour:
                return sectionBackColour;
            case _fontColour:
                return fontColour;
            case _onDemandSubreportCaption:
                return onDemandSubreportCaption;
            case _eraType:
                return eraType;
            case _calendarType:
                return calendarType;
            case _dateZeroSeparator:
                return dateZeroSeparator;
            case _dateThirdSeparator:
                return dateThirdSeparator;
            case _dayOfWeekPosition:
                return dayOfWeekPosition;
            case _hyperlinkText:
                return hyperlinkText;
            case _textInterpretation:
                return textInterpretation;
            case _dayOfWeekEnclosure:
                return dayOfWeekEnclosure;
            case _useReverseSign:
                return useReverseSign;
            case _rotation:
                return rotation;
            case _fontSize:
                return fontSize;
            case _fontStrikeOut:
                return fontStrikeOut;
            case _fontUnderline:
                return fontUnderline;
            case _fontStyle:
                return fontStyle;
            case _fontName:
                return fontName;
            case _subreportTabText:
                return subreportTabText;
            case _styleSheetText:
                return styleSheetText;
            case _chartFormatColor:
                return chartFormatColor;
            case _displayString:
                return displayString;
            case _readingOrder:
                return readingOrder;
            case _deltaX:
                return deltaX;
            case _deltaWidth:
                return deltaWidth;
            case _graphicLocation:
                return graphicLocation;
            case _hyperlinkType:
                return hyperlinkType;
            case _lineSpacingType:
             return lineSpacingType;
            case _reportURI:
                return reportURI;
            case _objectName:
                return objectName;
            case _dataContext:
                return dataContext;
            // Values 100 to 102 come last here, as in the constant list; the order of cases inside
            // a switch has no effect on which branch a value takes.
            case _newPageAfterNVRecord:
                return newPageAfterNVRecord;
            case _clampPageFooter:
                return clampPageFooter;
            case _newPageAfterNGroups:
                return newPageAfterNGroups;
            // Any int without a case lands here, such as 0, 36, a negative number or anything
            // above 102. The assertion helper is called with false for every such value; whatever
            // it does, once control returns, the caller still gets a non-null object.
            default:
                CrystalAssert.ASSERT(false);
                // The fresh instance keeps the unknown number, so from_int(36).value() is 36 and
                // its toString is an empty string. Because it is new on each call, it is never ==
                // to a shared field, nor to the result of another call with the same number.
                return new FormatFormulaNameIndex(i);
       }
    }
    /**
     * For any shared field this equals its int constant, so the result can be switched on with the
     * same case labels from_int uses.
     */
    public int value() { return intVal; }
    /**
     * Gives the property name text for the stored number by switching on the same constants as
     * from_int; in most cases the text equals the field name, e.g. an instance holding 81 prints
     * "fontSize".
     */
    public String toString()
    {
        switch(intVal)
        {
            // Labels mirror from_int, so for every shared field x, from_int(x.value()) returns x
            // itself and x.toString() is a non-empty text.
            case _suppressIfDuplicate:
                return "suppressIfDuplicate";
            case _suppressIfZero:
                return "suppressIfZero";
            case _negativeType:
                return "negativeType";
            case _useThousandsSeparators:
                return "useThousandsSeparators";
            case _useLeadingZero:
                return "useLeadingZero";
            case _nDecimalPlaces:
                return "nDecimalPlaces";
            case _roundingType:
                return "roundingType";
            case _currencySymbolType:
                return "currencySymbolType";
            case _useOneCurrencySymbolPerPage:
                return "useOneCurrencySymbolPerPage";
            case _currencyPositionType:
                return "currencyPositionType";
            case _thousandSymbol:
                return "thousandSymbol";
            case _decimalSymbol:
                return "decimalSymbol";
            case _currencySymbol:
                return "currencySymbol";
            case _allowFieldClipping:
                return "allowFieldClipping";
            case _booleanOutputType:
                return "booleanOutputType";
            case _dateWindowsDefaultType:
                return "dateWindowsDefaultType";
            case _dateOrder:
                return "dateOrder";
            case _yearType:
                return "yearType";
            case _monthType:
                return "monthType";
            case _dayType:
                return "dayType";
            case _dateFirstSeparator:
                return "dateFirstSeparator";
            case _dateSecondSeparator:
                return "dateSecondSeparator";
            case _dayOfWeekType:
                return "dayOfWeekType";
            case _dayOfWeekSeparator:
                return "dayOfWeekSeparator";
            case _timeBase:
                return "timeBase";
            case _AMPMType:
                return "AMPMType";
            case _hourType:
                return "hourType";
            case _minuteType:
                return "minuteType";
            case _secondType:
                return "secondType";
            case _hourMinuteSeparator:
                return "hourMinuteSeparator";
            case _minuteSecondSeparator:
                return "minuteSecondSeparator";
            case _AMString:
                return "AMString";
            case _PMString:
                return "PMString";
            case _dateTimeOrder:
                return "dateTimeOrder";
            case _dateTimeSeparatorString:
                return "dateTimeSeparatorString";
            case _firstLineIndent:
                return "firstLineIndent";
            case _leftIndent:
                return "leftIndent";
            case _rightIndent:
                return "rightIndent";
            case _maxNLines:
                return "maxNLines";
            case _leftLineStyle:
                return "leftLineStyle";
            case _rightLineStyle:
                return "rightLineStyle";
            case _topLineStyle:
                return "topLineStyle";
            case _bottomLineStyle:
                return "bottomLineStyle";
            case _tightHorizontal:
                return "tightHorizontal";
            case _tightVertical:
                return "tightVertical";
            case _dropShadow:
                return "dropShadow";
            case _foreColour:
                return "foreColour";
            case _backColour:
                return "backColour";
            case _lineWidth:
                return "lineWidth";
            case _fillStyle:
                return "fillStyle";
            case _suppressObject:
                return "suppressObject";
            case _horAlignment:
                return "horAlignment";
            case _verAlignment:
                return "verAlignment";
            case _keepObjectTogether:
                return "keepObjectTogether";
            case _closeBorder:
                return "closeBorder";
            case _expand:
                return "expand";
            case _toolTipText:
                return "toolTipText";
            case _suppressSection:
                return "suppressSection";
            case _hideArea:
                return "hideArea";
            case _newPageBefore:
                return "newPageBefore";
            case _newPageAfter:
                return "newPageAfter";
            case _keepTogether:
                return "keepTogether";
            case _suppressBlankSection:
                return "suppressBlankSection";
            case _resetPageNAfter:
                return "resetPageNAfter";
            case _printAtBottomOfPage:
                return "printAtBottomOfPage";
            case _underlaySection:
                return "underlaySection";
            case _sectionBackColour:
                return "sectionBackColour";
            case _fontColour:
                return "fontColour";
            case _onDemandSubreportCaption:
                return "onDemandSubreportCaption";
            case _eraType:
                return "eraType";
            case _calendarType:
                return "calendarType";
            case _dateZeroSeparator:
                return "dateZeroSeparator";
            case _dateThirdSeparator:
                return "dateThirdSeparator";
            case _dayOfWeekPosition:
                return "dayOfWeekPosition";
            case _hyperlinkText:
                return "hyperlinkText";
            case _textInterpretation:
                return "textInterpretation";
            case _dayOfWeekEnclosure:
                return "dayOfWeekEnclosure";
            case _useReverseSign:
                return "useReverseSign";
            case _rotation:
                return "rotation";
            case _fontSize:
                return "fontSize";
            case _fontStrikeOut:
                return "fontStrikeOut";
            case _fontUnderline:
                return "fontUnderline";
            case _fontStyle:
                return "fontStyle";
            case _fontName:
                return "fontName";
            case _subreportTabText:
                return "subreportTabText";
            case _styleSheetText:
                return "styleSheetText";
            case _chartFormatColor:
                return "chartFormatColor";
            case _displayString:
                return "displayString";
            case _readingOrder:
                return "readingOrder";
            case _deltaX:
                return "deltaX";
            case _deltaWidth:
                return "deltaWidth";
            case _graphicLocation:
                return "graphicLocation";
            case _adornmentDrawingType:
                return "adornmentDrawingType";
            case _hyperlinkType:
                return "hyperlinkType";
            case _lineSpacingType:
                return "lineSpacingType";
            case _reportURI:
                return "reportURI";
            case _objectName:
                return "objectName";
            case _dataContext:
                return "dataContext";
            // Here the text is "newPageAfterNVisibleRecords", not the field name
            // newPageAfterNVRecord, so anything matching toString output against field names has
            // to treat value 100 apart.
            case _newPageAfterNVRecord:
                return "newPageAfterNVisibleRecords";
            case _clampPageFooter:
                return "clampPageFooter";
            case _newPageAfterNGroups:
                return "newPageAfterNGroups";
            // Numbers without a case, such as 36 or 0, give an empty string rather than null or an
            // exception, so toString cannot fail, and an empty result is the only sign that the
            // number was unknown.
            default:
               return "";
        }
    }
    /**
     * Table from a FormatProperties subclass to that class's own table from property enum constant
     * to index. It is null until the first call to GetPropertyNameIndexMap fills it, is read and
     * written only inside that synchronized method, and is never replaced after being filled.
     */
    private static Map<Class<? extends FormatProperties>, Map<FormatPropertiesEnum, FormatFormulaNameIndex>> propertyNameIndexMap = null;
    /**
     * Builds the whole two-level table on the first call and returns the inner table for forClass
     * on every call. Being static synchronized, it holds the lock of the FormatFormulaNameIndex
     * class object, so two threads arriving while the field is still null cannot both build it,
     * and none can see it half filled.
     */
    private static synchronized Map<FormatPropertiesEnum, FormatFormulaNameIndex> GetPropertyNameIndexMap(Class<? extends FormatProperties> forClass)
    {
         // The null test is the only guard against building twice; it needs no volatile, because
         // both the read and the write of the field happen while holding the same lock.
         if ( FormatFormulaNameIndex.propertyNameIndexMap == null )
         {
            // The outer table is stored in the field before any inner table is added; other
            // threads cannot observe this partly filled state, because every reader also enters
            // through this lock and waits until the block below finishes.
            FormatFormulaNameIndex.propertyNameIndexMap = new HashMap<Class<? extends FormatProperties>, Map<FormatPropertiesEnum, FormatFormulaNameIndex>>();

            // ReportObjectProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> reportObjectMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Property enums name things from the caller's side, so keys and indexes do not always
            // share a name: suppress on report objects maps to suppressObject (52), while the
            // suppress constant on sections maps to suppressSection (59). The two never meet,
            // since each lives in its own inner table chosen by class.
            reportObjectMap.put(ReportObjectPropertiesEnum.suppress, suppressObject);
            reportObjectMap.put(ReportObjectPropertiesEnum.keepObjectTogether, keepObjectTogether);
            reportObjectMap.put(ReportObjectPropertiesEnum.closeBorder, closeBorder);
            reportObjectMap.put(ReportObjectPropertiesEnum.expand, expand);
            reportObjectMap.put(ReportObjectPropertiesEnum.horAlignment, horAlignment);
            reportObjectMap.put(ReportObjectPropertiesEnum.verAlignment, verAlignment);
            reportObjectMap.put(ReportObjectPropertiesEnum.rotation, rotation);
            reportObjectMap.put(ReportObjectPropertiesEnum.hyperlinkType, hyperlinkType);
            reportObjectMap.put(ReportObjectPropertiesEnum.hyperlinkText, hyperlinkText);
            // cssClass is stored against styleSheetText (87), so asking for the CSS class of a
            // report object yields the index whose toString is "styleSheetText".
            reportObjectMap.put(ReportObjectPropertiesEnum.cssClass, styleSheetText);
            reportObjectMap.put(ReportObjectPropertiesEnum.displayString, displayString);
            reportObjectMap.put(ReportObjectPropertiesEnum.graphicLocation, graphicLocation);
            // toolTip maps to toolTipText (58); the two entries after it, deltaX and deltaWidth,
            // map to 91 and 92.
            reportObjectMap.put(ReportObjectPropertiesEnum.toolTip, toolTipText);
            reportObjectMap.put(ReportObjectPropertiesEnum.deltaX, deltaX);
            reportObjectMap.put(ReportObjectPropertiesEnum.deltaWidth, deltaWidth);
            // The key is the Class object itself, and HashMap compares Class keys by identity, so
            // only ReportObjectProperties.class finds this table; any other class, including one
            // derived from it, passed as forClass finds nothing under this key.
            FormatFormulaNameIndex.propertyNameIndexMap.put(ReportObjectProperties.class, reportObjectMap);

            // AdornmentProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> adornmentMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Adornment keys share names with their indexes and cover values 41 to 45 and 47 to
            // 51: the four line styles, tightHorizontal, dropShadow, the two colours, lineWidth
            // and fillStyle.
            adornmentMap.put(AdornmentPropertiesEnum.leftLineStyle, leftLineStyle);
            adornmentMap.put(AdornmentPropertiesEnum.rightLineStyle, rightLineStyle);
            adornmentMap.put(AdornmentPropertiesEnum.topLineStyle, topLineStyle);
            adornmentMap.put(AdornmentPropertiesEnum.bottomLineStyle, bottomLineStyle);
            adornmentMap.put(AdornmentPropertiesEnum.lineWidth, lineWidth);
            adornmentMap.put(AdornmentPropertiesEnum.fillStyle, fillStyle);
            adornmentMap.put(AdornmentPropertiesEnum.tightHorizontal, tightHorizontal);
            adornmentMap.put(AdornmentPropertiesEnum.dropShadow, dropShadow);
            adornmentMap.put(AdornmentPropertiesEnum.foreColour, foreColour);
            adornmentMap.put(AdornmentPropertiesEnum.backColour, backColour);
            FormatFormulaNameIndex.propertyNameIndexMap.put(AdornmentProperties.class, adornmentMap);

            // FontColourProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> fontColourMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Font keys use short names (size, style, underline, strikeOut, colour) that map to
            // the font-prefixed indexes; e.g. FontColourPropertiesEnum.size gives fontSize, value
            // 81, and colour gives fontColour, value 69.
            fontColourMap.put(FontColourPropertiesEnum.fontName, fontName);
            fontColourMap.put(FontColourPropertiesEnum.size, fontSize);
            fontColourMap.put(FontColourPropertiesEnum.style, fontStyle);
            fontColourMap.put(FontColourPropertiesEnum.underline, fontUnderline);
            fontColourMap.put(FontColourPropertiesEnum.strikeOut, fontStrikeOut);
            fontColourMap.put(FontColourPropertiesEnum.colour, fontColour);
            FormatFormulaNameIndex.propertyNameIndexMap.put(FontColourProperties.class, fontColourMap);

            // SubreportProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> subreportMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // onDemandName and tabName map to onDemandSubreportCaption (70) and subreportTabText
            // (86), whose names differ from the keys.
            subreportMap.put(SubreportPropertiesEnum.onDemandName, onDemandSubreportCaption);
            subreportMap.put(SubreportPropertiesEnum.tabName, subreportTabText);
            FormatFormulaNameIndex.propertyNameIndexMap.put(SubreportProperties.class, subreportMap);

            // FieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> fieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // The field table has one entry. suppressIfDuplicate (1) is found only with
            // FieldProperties.class, because lookup uses the exact class key and never falls back
            // to another table.
            fieldMap.put(FieldPropertiesEnum.suppressIfDuplicate, suppressIfDuplicate);
            FormatFormulaNameIndex.propertyNameIndexMap.put(FieldProperties.class, fieldMap);

            // BooleanFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> booleanFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Boolean fields have one entry, outputType, mapping to booleanOutputType (15).
            booleanFieldMap.put(BooleanFieldPropertiesEnum.outputType, booleanOutputType);
            FormatFormulaNameIndex.propertyNameIndexMap.put(BooleanFieldProperties.class, booleanFieldMap);

            // DateFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> dateFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Date keys drop the date prefix some indexes carry: windowsDefaultType gives
            // dateWindowsDefaultType (16). The four separator keys give dateZeroSeparator,
            // dateFirstSeparator, dateSecondSeparator and dateThirdSeparator, numbered 73, 21, 22
            // and 74, so their key order does not follow their numbers.
            dateFieldMap.put(DateFieldPropertiesEnum.windowsDefaultType, dateWindowsDefaultType);
            dateFieldMap.put(DateFieldPropertiesEnum.calendarType, calendarType);
            dateFieldMap.put(DateFieldPropertiesEnum.dateOrder, dateOrder);
            dateFieldMap.put(DateFieldPropertiesEnum.dayType, dayType);
            dateFieldMap.put(DateFieldPropertiesEnum.monthType, monthType);
            dateFieldMap.put(DateFieldPropertiesEnum.yearType, yearType);
            dateFieldMap.put(DateFieldPropertiesEnum.eraType, eraType);
            dateFieldMap.put(DateFieldPropertiesEnum.dayOfWeekType, dayOfWeekType);
            dateFieldMap.put(DateFieldPropertiesEnum.dayOfWeekSeparator, dayOfWeekSeparator);
            dateFieldMap.put(DateFieldPropertiesEnum.dayOfWeekEnclosure, dayOfWeekEnclosure);
            dateFieldMap.put(DateFieldPropertiesEnum.dayOfWeekPosition, dayOfWeekPosition);
            dateFieldMap.put(DateFieldPropertiesEnum.zeroSeparator, dateZeroSeparator);
            dateFieldMap.put(DateFieldPropertiesEnum.firstSeparator, dateFirstSeparator);
            dateFieldMap.put(DateFieldPropertiesEnum.secondSeparator, dateSecondSeparator);
            dateFieldMap.put(DateFieldPropertiesEnum.thirdSeparator, dateThirdSeparator);
            FormatFormulaNameIndex.propertyNameIndexMap.put(DateFieldProperties.class, dateFieldMap);

            // DateTimeFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> dateTimeFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // The plain key separator here maps to dateTimeSeparatorString (35), apart from the
            // date separators above; the DateTimeFieldProperties class key keeps the two sets from
            // clashing.
            dateTimeFieldMap.put(DateTimeFieldPropertiesEnum.dateTimeOrder, dateTimeOrder);
            dateTimeFieldMap.put(DateTimeFieldPropertiesEnum.separator, dateTimeSeparatorString);
            FormatFormulaNameIndex.propertyNameIndexMap.put(DateTimeFieldProperties.class, dateTimeFieldMap);

            // TimeFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> timeFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // amString, pmString and amPMType are lower-case keys for the upper-case indexes
            // AMString (32), PMString (33) and AMPMType (26); the other keys match their index
            // names.
            timeFieldMap.put(TimeFieldPropertiesEnum.timeBase, timeBase);
            timeFieldMap.put(TimeFieldPropertiesEnum.amString, AMString);
            timeFieldMap.put(TimeFieldPropertiesEnum.pmString, PMString);
            timeFieldMap.put(TimeFieldPropertiesEnum.amPMType, AMPMType);
            timeFieldMap.put(TimeFieldPropertiesEnum.hourType, hourType);
            timeFieldMap.put(TimeFieldPropertiesEnum.secondType, secondType);
            timeFieldMap.put(TimeFieldPropertiesEnum.minuteType, minuteType);
            timeFieldMap.put(TimeFieldPropertiesEnum.hourMinuteSeparator, hourMinuteSeparator);
            timeFieldMap.put(TimeFieldPropertiesEnum.minuteSecondSeparator, minuteSecondSeparator);
            FormatFormulaNameIndex.propertyNameIndexMap.put(TimeFieldProperties.class, timeFieldMap);

            // StringFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> stringFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // String fields cover readingOrder (90), textInterpretation (77) and lineSpacingType
            // (96).
            stringFieldMap.put(StringFieldPropertiesEnum.readingOrder, readingOrder);
            stringFieldMap.put(StringFieldPropertiesEnum.textInterpretation, textInterpretation);
            stringFieldMap.put(StringFieldPropertiesEnum.lineSpacingType,  lineSpacingType);
            FormatFormulaNameIndex.propertyNameIndexMap.put(StringFieldProperties.class, stringFieldMap);

            // NumericFieldProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> numericFieldMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Numeric keys match their index names one for one: fourteen entries covering every
            // value from 2 to 14, plus useReverseSign at 79.
            numericFieldMap.put(NumericFieldPropertiesEnum.currencySymbolType, currencySymbolType);
            numericFieldMap.put(NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage, useOneCurrencySymbolPerPage);
            numericFieldMap.put(NumericFieldPropertiesEnum.currencyPositionType, currencyPositionType);
            numericFieldMap.put(NumericFieldPropertiesEnum.currencySymbol, currencySymbol);
            numericFieldMap.put(NumericFieldPropertiesEnum.suppressIfZero, suppressIfZero);
            numericFieldMap.put(NumericFieldPropertiesEnum.decimalSymbol, decimalSymbol);
            numericFieldMap.put(NumericFieldPropertiesEnum.thousandSymbol, thousandSymbol);
            numericFieldMap.put(NumericFieldPropertiesEnum.useThousandsSeparators, useThousandsSeparators);
            numericFieldMap.put(NumericFieldPropertiesEnum.nDecimalPlaces, nDecimalPlaces);
            numericFieldMap.put(NumericFieldPropertiesEnum.roundingType, roundingType);
            numericFieldMap.put(NumericFieldPropertiesEnum.negativeType, negativeType);
            numericFieldMap.put(NumericFieldPropertiesEnum.useLeadingZero, useLeadingZero);
            numericFieldMap.put(NumericFieldPropertiesEnum.useReverseSign, useReverseSign);
            numericFieldMap.put(NumericFieldPropertiesEnum.allowFieldClipping, allowFieldClipping);
            FormatFormulaNameIndex.propertyNameIndexMap.put(NumericFieldProperties.class, numericFieldMap);

            // SectionProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> sectionMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // Section suppress maps to suppressSection (59), not suppressObject; the other section
            // keys cover indexes 60 to 68, plus 100 and 101.
            sectionMap.put(SectionPropertiesEnum.suppress, suppressSection);
            sectionMap.put(SectionPropertiesEnum.hideArea, hideArea);
            sectionMap.put(SectionPropertiesEnum.newPageBefore, newPageBefore);
            sectionMap.put(SectionPropertiesEnum.newPageAfter, newPageAfter);
            sectionMap.put(SectionPropertiesEnum.keepTogether, keepTogether);
            sectionMap.put(SectionPropertiesEnum.suppressBlankSection, suppressBlankSection);
            sectionMap.put(SectionPropertiesEnum.resetPageNAfter, resetPageNAfter);
            sectionMap.put(SectionPropertiesEnum.printAtBottomOfPage, printAtBottomOfPage);
            sectionMap.put(SectionPropertiesEnum.underlaySection, underlaySection);
            // backgroundColour is stored against sectionBackColour (68), an index separate from
            // the adornment backColour (49) used for report objects.
            sectionMap.put(SectionPropertiesEnum.backgroundColour, sectionBackColour);
            // The key is plural, newPageAfterNVRecords, the field singular, newPageAfterNVRecord,
            // value 100, and its toString reads "newPageAfterNVisibleRecords"; all three spellings
            // lead to the same index.
            sectionMap.put(SectionPropertiesEnum.newPageAfterNVRecords, newPageAfterNVRecord);
            sectionMap.put(SectionPropertiesEnum.clampPageFooter, clampPageFooter);
            FormatFormulaNameIndex.propertyNameIndexMap.put(SectionProperties.class, sectionMap);

            // GroupAreaPairProperties
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> groupAreaPairMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // newPageAfterNGroups (102) sits under the group area pair class, not under sections,
            // so a lookup with SectionProperties.class does not find it.
            groupAreaPairMap.put(GroupAreaPairPropertiesEnum.newPageAfterNGroups, newPageAfterNGroups);
            FormatFormulaNameIndex.propertyNameIndexMap.put(GroupAreaPairProperties.class, groupAreaPairMap);

            // ReportPartBookmark
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> reportPartBookmarkMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
            // ReportPartBookmark serves as a class key, which compiles only if it is a
            // FormatProperties subtype, given the outer table's key type. Its three keys map to
            // reportURI (97), dataContext (99) and objectName (98).
            reportPartBookmarkMap.put(ReportPartBookmarkEnum.reportURI, reportURI);
            reportPartBookmarkMap.put(ReportPartBookmarkEnum.dataContext, dataContext);
            reportPartBookmarkMap.put(ReportPartBookmarkEnum.objectName, objectName);
            FormatFormulaNameIndex.propertyNameIndexMap.put(ReportPartBookmark.class, reportPartBookmarkMap);
         }

         // Returns null for any class not registered above. The inner table is returned as the
         // live HashMap, not a copy, so callers must only read it.
         return FormatFormulaNameIndex.propertyNameIndexMap.get(forClass);
    }
    /**
     * Finds the index for one property of one format class. For (FontColourProperties.class,
     * FontColourPropertiesEnum.size) it builds the tables if needed, picks the font table and
     * returns fontSize, value 81. Because propertyName is a raw Enum, any enum constant compiles;
     * one that is not a key of the chosen table yields null. Indexes absent from every table, such
     * as firstLineIndent (37), are reached only through from_int or their fields.
     */
    public static final FormatFormulaNameIndex from_propertyName(Class<? extends FormatProperties> forClass, Enum propertyName)
    {
        // If forClass has no table, the inner lookup returns null and the chained get throws
        // NullPointerException, whereas a registered class with an unlisted property gives null.
        // The cast only restates the value type already declared on the map.
        return ( FormatFormulaNameIndex )( FormatFormulaNameIndex.GetPropertyNameIndexMap(forClass).get(propertyName));
    }
}
