/*
 * Defines a fixed set of shared objects, one for each numeric format-formula index, and maps
 * format property enum constants onto them separately for each property class. Each object pairs
 * an int value with the name that toString returns. Callers get an instance by number through
 * forValue, which switches on the number to return the matching static constant. They can also get
 * one by property through lookup, which asks the synchronized getPropertyMap for the table of one
 * FormatProperties subclass. The first getPropertyMap call builds every table at once into the
 * static propertyMaps field, and later calls only read from it. Because results come from the
 * shared constants, callers can compare them by reference; only forValue's default branch creates
 * a new object.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashMap;
import java.util.Map;

/**
 * The index of a format formula name. Each index has a 1:1 relationship with
 * a formula name such as "backColour" (see toString).
 *
 * This effectively creates a map between the name of a format property,
 * and what that property looks like in a format formula.
 */
public final class FormatFormulaNameIndex {

    // ------------------------------------------------------------------------
    // the raw index values.
    public static final int suppressIfDuplicateId = 1;
    /**
     * Each Id constant equals getValue() of the instance constant with the same name minus the Id
     * suffix, so suppressIfZeroId is 2 and suppressIfZero.getValue() returns 2. These are
     * compile-time int constants, so they work as case labels and are inlined where used; changing
     * a number here only reaches dependent code after that code is recompiled.
     */
    public static final int suppressIfZeroId = 2;
    public static final int negativeTypeId = 3;
    public static final int useThousandsSeparatorsId = 4;
    public static final int useLeadingZeroId = 5;
    public static final int nDecimalPlacesId = 6;
    public static final int roundingTypeId = 7;
    public static final int currencySymbolTypeId = 8;
    public static final int useOneCurrencySymbolPerPageId = 9;
    public static final int currencyPositionTypeId = 10;
    public static final int thousandSymbolId = 11;
    public static final int decimalSymbolId = 12;
    public static final int currencySymbolId = 13;
    public static final int allowFieldClippingId = 14;
    public static final int booleanOutputTypeId = 15;
    public static final int dateWindowsDefaultTypeId = 16;
    public static final int dateOrderId = 17;
    public static final int yearTypeId = 18;
    public static final int monthTypeId = 19;
    public static final int dayTypeId = 20;
    public static final int dateFirstSeparatorId = 21;
    public static final int dateSecondSeparatorId = 22;
    public static final int dayOfWeekTypeId = 23;
    public static final int dayOfWeekSeparatorId = 24;
    public static final int timeBaseId = 25;
    public static final int AMPMTypeId = 26;
    public static final int hourTypeId = 27;
    public static final int minuteTypeId = 28;
    public static final int secondTypeId = 29;
    public static final int hourMinuteSeparatorId = 30;
    public static final int minuteSecondSeparatorId = 31;
    public static final int AMStringId = 32;
    public static final int PMStringId = 33;
    public static final int dateTimeOrderId = 34;
    public static final int dateTimeSeparatorStringId = 35;
    /**
     * The numbering skips 36 between dateTimeSeparatorStringId and this constant, and no instance
     * carries 36, so forValue(36) falls to its default branch and toString has no name for it.
     */
    public static final int firstLineIndentId = 37;
    public static final int leftIndentId = 38;
    public static final int rightIndentId = 39;
    public static final int maxNLinesId = 40;
    public static final int leftLineStyleId = 41;
    public static final int rightLineStyleId = 42;
    public static final int topLineStyleId = 43;
    public static final int bottomLineStyleId = 44;
    public static final int tightHorizontalId = 45;
    public static final int tightVerticalId = 46;
    public static final int dropShadowId = 47;
    public static final int foreColourId = 48;
    public static final int backColourId = 49;
    public static final int lineWidthId = 50;
    public static final int fillStyleId = 51;
    /**
     * Objects and sections have separate suppress indexes: this value, 52, is what the object
     * table below resolves ReportObjectPropertiesEnum.suppress to, while
     * SectionPropertiesEnum.suppress resolves to suppressSectionId, 59.
     */
    public static final int suppressObjectId = 52;
    public static final int horAlignmentId = 53;
    /**
     * The numbering skips 54 after horAlignmentId; as with 36, neither forValue nor toString has a
     * case for 54.
     */
    public static final int keepObjectTogetherId = 55;
    public static final int closeBorderId = 56;
    public static final int expandId = 57;
    public static final int toolTipTextId = 58;
    public static final int suppressSectionId = 59;
    public static final int hideAreaId = 60;
    public static final int newPageBeforeId = 61;
    public static final int newPageAfterId = 62;
    public static final int keepTogetherId = 63;
    public static final int suppressBlankSectionId = 64;
    public static final int resetPageNAfterId = 65;
    public static final int printAtBottomOfPageId = 66;
    public static final int underlaySectionId = 67;
    /**
     * Kept apart from backColourId (49): the section table maps
     * SectionPropertiesEnum.backgroundColour to the instance with 68, while the adornment table
     * maps AdornmentPropertiesEnum.backColour to the one with 49.
     */
    public static final int sectionBackColourId = 68;
    public static final int fontColourId = 69;
    public static final int onDemandSubreportCaptionId = 70;
    public static final int eraTypeId = 71;
    public static final int calendarTypeId = 72;
    public static final int dateZeroSeparatorId = 73;
    public static final int dateThirdSeparatorId = 74;
    public static final int dayOfWeekPositionId = 75;
    public static final int hyperlinkTextId = 76;
    public static final int textInterpretationId = 77;
    public static final int dayOfWeekEnclosureId = 78;
    public static final int useReverseSignId = 79;
    public static final int rotationId = 80;
    public static final int fontSizeId = 81;
    public static final int fontStrikeOutId = 82;
    public static final int fontUnderlineId = 83;
    public static final int fontStyleId = 84;
    public static final int fontNameId = 85;
    public static final int subreportTabTextId = 86;
    public static final int styleSheetTextId = 87;
    public static final int chartFormatColorId = 88;
    public static final int displayStringId = 89;
    public static final int readingOrderId = 90;
    public static final int deltaXId = 91;
    public static final int deltaWidthId = 92;
    public static final int graphicLocationId = 93;
    public static final int adornmentDrawingTypeId = 94;
    public static final int hyperlinkTypeId = 95;
    public static final int lineSpacingTypeId = 96;
    public static final int reportURIId = 97;
    public static final int objectNameId = 98;
    public static final int dataContextId = 99;
    /**
     * These three hold the highest values; 102 is the largest number forValue and toString
     * recognise, and anything above goes to their default branches.
     */
    public static final int newPageAfterNVisibleRecordsId = 100;
    public static final int clampPageFooterId = 101;
    public static final int newPageAfterNGroupsId = 102;

    /**
     * Raw index of this instance. The zero initialiser is always overwritten by the constructor,
     * and nothing in this class assigns the field afterwards, so the number is fixed once the
     * object exists; zero itself has no case in forValue or toString.
     */
    private int value = 0;

    /**
     * Private, so new instances come only from the static constants and from forValue's default
     * branch; any int is accepted here without checking.
     */
    private FormatFormulaNameIndex(int theValue) {
        value = theValue;
    }

    // Returns the shared instance for the given index value.
    public static final FormatFormulaNameIndex forValue(int value) {
        // Each case returns the static constant holding that same number, so forValue(49) returns
        // backColour as the same object on every call, and forValue(x.getValue()) == x holds for
        // every shared constant. Identity comparisons against the constants are therefore reliable
        // for any value that has a case.
        switch (value) {
            case 1:
                return suppressIfDuplicate;
            case 2:
                return suppressIfZero;
            case 3:
                return negativeType;
            case 4:
                return useThousandsSeparators;
            case 5:
                return useLeadingZero;
            case 6:
                return nDecimalPlaces;
            case 7:
                return roundingType;
            case 8:
                return currencySymbolType;
            case 9:
                return useOneCurrencySymbolPerPage;
            case 10:
                return currencyPositionType;
            case 11:
                return thousandSymbol;
            case 12:
                return decimalSymbol;
            case 13:
                return currencySymbol;
            case 14:
                return allowFieldClipping;
            case 15:
                return booleanOutputType;
            case 16:
                return dateWindowsDefaultType;
            case 17:
                return dateOrder;
            case 18:
                return yearType;
            case 19:
                return monthType;
            case 20:
                return dayType;
            case 21:
                return dateFirstSeparator;
            case 22:
                return dateSecondSeparator;
            case 23:
                return dayOfWeekType;
            case 24:
                return dayOfWeekSeparator;
            case 25:
                return timeBase;
            case 26:
                return AMPMType;
            case 27:
                return hourType;
            case 28:
                return minuteType;
            case 29:
                return secondType;
            case 30:
                return hourMinuteSeparator;
            case 31:
                return minuteSecondSeparator;
            case 32:
                return AMString;
            case 33:
                return PMString;
            case 34:
                return dateTimeOrder;
            case 35:
                return dateTimeSeparatorString;
            // Case 36 is absent, matching the gap in the constants, so 36 reaches the default
            // branch.
            case 37:
                return firstLineIndent;
            case 38:
                return leftIndent;
            case 39:
                return rightIndent;
            case 40:
                return maxNLines;
            case 41:
                return leftLineStyle;
            case 42:
                return rightLineStyle;
            case 43:
                return topLineStyle;
            case 44:
                return bottomLineStyle;
            case 45:
                return tightHorizontal;
            case 46:
                return tightVertical;
            case 47:
                return dropShadow;
            case 48:
                return foreColour;
            case 49:
                return backColour;
            case 50:
                return lineWidth;
            case 51:
                return fillStyle;
            case 52:
                return suppressObject;
            case 53:
                return horAlignment;
            // Case 54 is likewise absent and reaches the default branch.
            case 55:
                return keepObjectTogether;
            case 56:
                return closeBorder;
            case 57:
                return expand;
            case 58:
                return toolTipText;
            case 59:
                return suppressSection;
            case 60:
                return hideArea;
            case 61:
                return newPageBefore;
            case 62:
                return newPageAfter;
            case 63:
                return keepTogether;
            case 64:
                return suppressBlankSection;
            case 65:
                return resetPageNAfter;
            case 66:
                return printAtBottomOfPage;
            case 67:
                return underlaySection;
            case 68:
                return sectionBackColour;
            case 69:
                return fontColour;
            case 70:
                return onDemandSubreportCaption;
            case 71:
                return eraType;
            case 72:
                return calendarType;
            case 73:
                return dateZeroSeparator;
            case 74:
                return dateThirdSeparator;
            case 75:
                return dayOfWeekPosition;
            case 76:
                return hyperlinkText;
            case 77:
                return textInterpretation;
            case 78:
                return dayOfWeekEnclosure;
            case 79:
                return useReverseSign;
            case 80:
                return rotation;
            case 81:
                return fontSize;
            case 82:
                return fontStrikeOut;
            case 83:
                return fontUnderline;
            case 84:
                return fontStyle;
            case 85:
                return fontName;
            case 86:
                return subreportTabText;
            case 87:
                return styleSheetText;
            case 88:
                return chartFormatColor;
            case 89:
                return displayString;
            case 90:
                return readingOrder;
            case 91:
                return deltaX;
            case 92:
                return deltaWidth;
            case 93:
                return graphicLocation;
            case 94:
                return adornmentDrawingType;
            case 95:
                return hyperlinkType;
            case 96:
                return lineSpacingType;
            case 97:
                return reportURI;
            case 98:
                return objectName;
            case 99:
                return dataContext;
            case 100:
                return newPageAfterNVisibleRecords;
            case 101:
                return clampPageFooter;
            case 102:
                return newPageAfterNGroups;
            default:
                // Reached for any number without a case: 0, 36, 54, any negative, or anything
                // above 102.
                CrystalAssert.ASSERT(false);
                // If execution gets here, the result is a newly built object rather than a shared
                // constant. It is never the same reference as any static constant, getValue
                // returns the number passed in, and toString returns an empty string, because
                // toString has no case for any number that forValue lacks.
                return new FormatFormulaNameIndex(value);
        }
    }

    /**
     * Returns the raw number, equal to the matching Id constant: backColour.getValue() is 49, the
     * same as backColourId, and passing 49 back to forValue yields backColour again.
     */
    public int getValue() {
        return value;
    }

    /**
     * Gives the format-formula name by switching on the stored number. Each string equals the name
     * of the instance constant holding that number, so 49 gives "backColour" and 81 gives
     * "fontSize". The cases cover exactly the numbers forValue knows, so an object from forValue's
     * default branch always gets the empty string.
     */
    @Override
    public String toString() {
        switch (value) {
            case 1:
                return "suppressIfDuplicate";
            case 2:
                return "suppressIfZero";
            case 3:
                return "negativeType";
            case 4:
                return "useThousandsSeparators";
            case 5:
                return "useLeadingZero";
            case 6:
                return "nDecimalPlaces";
            case 7:
                return "roundingType";
            case 8:
                return "currencySymbolType";
            case 9:
                return "useOneCurrencySymbolPerPage";
            case 10:
                return "currencyPositionType";
            case 11:
                return "thousandSymbol";
            case 12:
                return "decimalSymbol";
            case 13:
                return "currencySymbol";
            case 14:
                return "allowFieldClipping";
            case 15:
                return "booleanOutputType";
            case 16:
                return "dateWindowsDefaultType";
            case 17:
                return "dateOrder";
            case 18:
                return "yearType";
            case 19:
                return "monthType";
            case 20:
                return "dayType";
            case 21:
                return "dateFirstSeparator";
            case 22:
                return "dateSecondSeparator";
            case 23:
                return "dayOfWeekType";
            case 24:
                return "dayOfWeekSeparator";
            case 25:
                return "timeBase";
            case 26:
                // The name keeps its leading capitals, exactly as spelled in the AMPMType
                // constant; the same holds for "AMString" and "PMString".
                return "AMPMType";
            case 27:
                return "hourType";
            case 28:
                return "minuteType";
            case 29:
                return "secondType";
            case 30:
                return "hourMinuteSeparator";
            case 31:
                return "minuteSecondSeparator";
            case 32:
                return "AMString";
            case 33:
                return "PMString";
            case 34:
                return "dateTimeOrder";
            case 35:
                return "dateTimeSeparatorString";
            case 37:
                return "firstLineIndent";
            case 38:
                return "leftIndent";
            case 39:
                return "rightIndent";
            case 40:
                return "maxNLines";
            case 41:
                return "leftLineStyle";
            case 42:
                return "rightLineStyle";
            case 43:
                return "topLineStyle";
            case 44:
                return "bottomLineStyle";
            case 45:
                return "tightHorizontal";
            case 46:
                return "tightVertical";
            case 47:
                return "dropShadow";
            case 48:
                return "foreColour";
            case 49:
                return "backColour";
            case 50:
                return "lineWidth";
            case 51:
                return "fillStyle";
            case 52:
                return "suppressObject";
            case 53:
                return "horAlignment";
            case 55:
                return "keepObjectTogether";
            case 56:
                return "closeBorder";
            case 57:
                return "expand";
            case 58:
                return "toolTipText";
            case 59:
                return "suppressSection";
            case 60:
                return "hideArea";
            case 61:
                return "newPageBefore";
            case 62:
                return "newPageAfter";
            case 63:
                return "keepTogether";
            case 64:
                return "suppressBlankSection";
            case 65:
                return "resetPageNAfter";
            case 66:
                return "printAtBottomOfPage";
            case 67:
                return "underlaySection";
            case 68:
                return "sectionBackColour";
            case 69:
                return "fontColour";
            case 70:
                return "onDemandSubreportCaption";
            case 71:
                return "eraType";
            case 72:
                return "calendarType";
            case 73:
                return "dateZeroSeparator";
            case 74:
                return "dateThirdSeparator";
            case 75:
                return "dayOfWeekPosition";
            case 76:
                return "hyperlinkText";
            case 77:
                return "textInterpretation";
            case 78:
                return "dayOfWeekEnclosure";
            case 79:
                return "useReverseSign";
            case 80:
                return "rotation";
            case 81:
                return "fontSize";
            case 82:
                return "fontStrikeOut";
            case 83:
                return "fontUnderline";
            case 84:
                return "fontStyle";
            case 85:
                return "fontName";
            case 86:
                return "subreportTabText";
            case 87:
                return "styleSheetText";
            case 88:
                return "chartFormatColor";
            case 89:
                return "displayString";
            case 90:
                return "readingOrder";
            case 91:
                return "deltaX";
            case 92:
                return "deltaWidth";
            case 93:
                return "graphicLocation";
            case 94:
                return "adornmentDrawingType";
            case 95:
                return "hyperlinkType";
            case 96:
                return "lineSpacingType";
            case 97:
                return "reportURI";
            case 98:
                return "objectName";
            case 99:
                return "dataContext";
            case 100:
                return "newPageAfterNVisibleRecords";
            case 101:
                return "clampPageFooter";
            case 102:
                return "newPageAfterNGroups";
            // Unknown numbers, such as 0, 36, 54, negatives and values above 102, yield an empty
            // string rather than null. Callers that concatenate or compare the result will not hit
            // a NullPointerException, but they get no name.
            default:
                return "";
        }
    }

    // ------------------------------------------------------------------------
    // the various indexes.
    public static final FormatFormulaNameIndex suppressIfDuplicate = new FormatFormulaNameIndex(1);
    /**
     * Shared instances, one per known number, constructed once during class initialisation in
     * declaration order. Their numbers match the Id constants above, and forValue, toString and
     * the property tables all hand out these same objects.
     */
    public static final FormatFormulaNameIndex suppressIfZero = new FormatFormulaNameIndex(2);
    public static final FormatFormulaNameIndex negativeType = new FormatFormulaNameIndex(3);
    public static final FormatFormulaNameIndex useThousandsSeparators = new FormatFormulaNameIndex(4);
    public static final FormatFormulaNameIndex useLeadingZero = new FormatFormulaNameIndex(5);
    public static final FormatFormulaNameIndex nDecimalPlaces = new FormatFormulaNameIndex(6);
    public static final FormatFormulaNameIndex roundingType = new FormatFormulaNameIndex(7);
    public static final FormatFormulaNameIndex currencySymbolType = new FormatFormulaNameIndex(8);
    public static final FormatFormulaNameIndex useOneCurrencySymbolPerPage = new FormatFormulaNameIndex(9);
    public static final FormatFormulaNameIndex currencyPositionType = new FormatFormulaNameIndex(10);
    public static final FormatFormulaNameIndex thousandSymbol = new FormatFormulaNameIndex(11);
    public static final FormatFormulaNameIndex decimalSymbol = new FormatFormulaNameIndex(12);
    public static final FormatFormulaNameIndex currencySymbol = new FormatFormulaNameIndex(13);
    public static final FormatFormulaNameIndex allowFieldClipping = new FormatFormulaNameIndex(14);
    public static final FormatFormulaNameIndex booleanOutputType = new FormatFormulaNameIndex(15);
    public static final FormatFormulaNameIndex dateWindowsDefaultType = new FormatFormulaNameIndex(16);
    public static final FormatFormulaNameIndex dateOrder = new FormatFormulaNameIndex(17);
    public static final FormatFormulaNameIndex yearType = new FormatFormulaNameIndex(18);
    public static final FormatFormulaNameIndex monthType = new FormatFormulaNameIndex(19);
    public static final FormatFormulaNameIndex dayType = new FormatFormulaNameIndex(20);
    public static final FormatFormulaNameIndex dateFirstSeparator = new FormatFormulaNameIndex(21);
    public static final FormatFormulaNameIndex dateSecondSeparator = new FormatFormulaNameIndex(22);
    public static final FormatFormulaNameIndex dayOfWeekType = new FormatFormulaNameIndex(23);
    public static final FormatFormulaNameIndex dayOfWeekSeparator = new FormatFormulaNameIndex(24);
    public static final FormatFormulaNameIndex timeBase = new FormatFormulaNameIndex(25);
    public static final FormatFormulaNameIndex AMPMType = new FormatFormulaNameIndex(26);
    public static final FormatFormulaNameIndex hourType = new FormatFormulaNameIndex(27);
    public static final FormatFormulaNameIndex minuteType = new FormatFormulaNameIndex(28);
    public static final FormatFormulaNameIndex secondType = new FormatFormulaNameIndex(29);
    public static final FormatFormulaNameIndex hourMinuteSeparator = new FormatFormulaNameIndex(30);
    public static final FormatFormulaNameIndex minuteSecondSeparator = new FormatFormulaNameIndex(31);
    public static final FormatFormulaNameIndex AMString = new FormatFormulaNameIndex(32);
    public static final FormatFormulaNameIndex PMString = new FormatFormulaNameIndex(33);
    public static final FormatFormulaNameIndex dateTimeOrder = new FormatFormulaNameIndex(34);
    public static final FormatFormulaNameIndex dateTimeSeparatorString = new FormatFormulaNameIndex(35);
    public static final FormatFormulaNameIndex firstLineIndent = new FormatFormulaNameIndex(37);
    public static final FormatFormulaNameIndex leftIndent = new FormatFormulaNameIndex(38);
    public static final FormatFormulaNameIndex rightIndent = new FormatFormulaNameIndex(39);
    public static final FormatFormulaNameIndex maxNLines = new FormatFormulaNameIndex(40);
    public static final FormatFormulaNameIndex leftLineStyle = new FormatFormulaNameIndex(41);
    public static final FormatFormulaNameIndex rightLineStyle = new FormatFormulaNameIndex(42);
    public static final FormatFormulaNameIndex topLineStyle = new FormatFormulaNameIndex(43);
    public static final FormatFormulaNameIndex bottomLineStyle = new FormatFormulaNameIndex(44);
    public static final FormatFormulaNameIndex tightHorizontal = new FormatFormulaNameIndex(45);
    public static final FormatFormulaNameIndex tightVertical = new FormatFormulaNameIndex(46);
    public static final FormatFormulaNameIndex dropShadow = new FormatFormulaNameIndex(47);
    public static final FormatFormulaNameIndex foreColour = new FormatFormulaNameIndex(48);
    public static final FormatFormulaNameIndex backColour = new FormatFormulaNameIndex(49);
    public static final FormatFormulaNameIndex lineWidth = new FormatFormulaNameIndex(50);
    public static final FormatFormulaNameIndex fillStyle = new FormatFormulaNameIndex(51);
    public static final FormatFormulaNameIndex suppressObject = new FormatFormulaNameIndex(52);
    public static final FormatFormulaNameIndex horAlignment = new FormatFormulaNameIndex(53);
    public static final FormatFormulaNameIndex keepObjectTogether = new FormatFormulaNameIndex(55);
    public static final FormatFormulaNameIndex closeBorder = new FormatFormulaNameIndex(56);
    public static final FormatFormulaNameIndex expand = new FormatFormulaNameIndex(57);
    public static final FormatFormulaNameIndex toolTipText = new FormatFormulaNameIndex(58);
    public static final FormatFormulaNameIndex suppressSection = new FormatFormulaNameIndex(59);
    public static final FormatFormulaNameIndex hideArea = new FormatFormulaNameIndex(60);
    public static final FormatFormulaNameIndex newPageBefore = new FormatFormulaNameIndex(61);
    public static final FormatFormulaNameIndex newPageAfter = new FormatFormulaNameIndex(62);
    public static final FormatFormulaNameIndex keepTogether = new FormatFormulaNameIndex(63);
    public static final FormatFormulaNameIndex suppressBlankSection = new FormatFormulaNameIndex(64);
    public static final FormatFormulaNameIndex resetPageNAfter = new FormatFormulaNameIndex(65);
    public static final FormatFormulaNameIndex printAtBottomOfPage = new FormatFormulaNameIndex(66);
    public static final FormatFormulaNameIndex underlaySection = new FormatFormulaNameIndex(67);
    public static final FormatFormulaNameIndex sectionBackColour = new FormatFormulaNameIndex(68);
    /**
     * These three, valued 100 to 102, are declared between the constants for 68 and 69. That order
     * only affects when each is constructed during initialisation, because forValue and toString
     * select by number, not by position.
     */
    public static final FormatFormulaNameIndex newPageAfterNVisibleRecords = new FormatFormulaNameIndex(100);
    public static final FormatFormulaNameIndex clampPageFooter = new FormatFormulaNameIndex(101);
    public static final FormatFormulaNameIndex newPageAfterNGroups = new FormatFormulaNameIndex(102);
    public static final FormatFormulaNameIndex fontColour = new FormatFormulaNameIndex(69);
    public static final FormatFormulaNameIndex onDemandSubreportCaption = new FormatFormulaNameIndex(70);
    public static final FormatFormulaNameIndex eraType = new FormatFormulaNameIndex(71);
    public static final FormatFormulaNameIndex calendarType = new FormatFormulaNameIndex(72);
    public static final FormatFormulaNameIndex dateZeroSeparator = new FormatFormulaNameIndex(73);
    public static final FormatFormulaNameIndex dateThirdSeparator = new FormatFormulaNameIndex(74);
    public static final FormatFormulaNameIndex dayOfWeekPosition = new FormatFormulaNameIndex(75);
    public static final FormatFormulaNameIndex hyperlinkText = new FormatFormulaNameIndex(76);
    public static final FormatFormulaNameIndex textInterpretation = new FormatFormulaNameIndex(77);
    public static final FormatFormulaNameIndex dayOfWeekEnclosure = new FormatFormulaNameIndex(78);
    public static final FormatFormulaNameIndex useReverseSign = new FormatFormulaNameIndex(79);
    public static final FormatFormulaNameIndex rotation = new FormatFormulaNameIndex(80);
    public static final FormatFormulaNameIndex fontSize = new FormatFormulaNameIndex(81);
    public static final FormatFormulaNameIndex fontStrikeOut = new FormatFormulaNameIndex(82);
    public static final FormatFormulaNameIndex fontUnderline = new FormatFormulaNameIndex(83);
    public static final FormatFormulaNameIndex fontStyle = new FormatFormulaNameIndex(84);
    public static final FormatFormulaNameIndex fontName = new FormatFormulaNameIndex(85);
    public static final FormatFormulaNameIndex subreportTabText = new FormatFormulaNameIndex(86);
    public static final FormatFormulaNameIndex styleSheetText = new FormatFormulaNameIndex(87);
    public static final FormatFormulaNameIndex chartFormatColor = new FormatFormulaNameIndex(88);
    public static final FormatFormulaNameIndex displayString = new FormatFormulaNameIndex(89);
    public static final FormatFormulaNameIndex readingOrder = new FormatFormulaNameIndex(90);
    public static final FormatFormulaNameIndex deltaX = new FormatFormulaNameIndex(91);
    public static final FormatFormulaNameIndex deltaWidth = new FormatFormulaNameIndex(92);
    public static final FormatFormulaNameIndex graphicLocation = new FormatFormulaNameIndex(93);
    public static final FormatFormulaNameIndex adornmentDrawingType = new FormatFormulaNameIndex(94);
    public static final FormatFormulaNameIndex hyperlinkType = new FormatFormulaNameIndex(95);
    public static final FormatFormulaNameIndex lineSpacingType = new FormatFormulaNameIndex(96);
    public static final FormatFormulaNameIndex reportURI = new FormatFormulaNameIndex(97);
    public static final FormatFormulaNameIndex objectName = new FormatFormulaNameIndex(98);
    public static final FormatFormulaNameIndex dataContext = new FormatFormulaNameIndex(99);


    /**
     * Table of tables keyed by the exact FormatProperties subclass. It stays null until the first
     * getPropertyMap call fills in every table at once, and it is read and written only inside
     * that synchronized method, which makes the lazily built contents visible to every later
     * caller.
     */
    private static Map<Class<? extends FormatProperties>, Map<FormatPropertiesEnum, FormatFormulaNameIndex>> propertyMaps = null;

    /**
     * Returns the table of FormatFormulaNameIndex values for the given
     * property class, building all tables on first use. Each property class
     * has its own table, because the constants in the XXPropertiesEnum
     * classes can conflict.
     *
     * @return the property map, or null if the class has none.
     */
    private static synchronized Map<FormatPropertiesEnum, FormatFormulaNameIndex> getPropertyMap(Class<? extends FormatProperties> propertyClass) {
        // Runs only on the first call. It builds every table, not just the one requested, so later
        // calls go straight to the final get. The null check and the whole build run under the
        // class lock taken by the synchronized modifier, so two concurrent first calls cannot both
        // build or see a half-filled map.
        if (propertyMaps == null) {
            // The outer map is assigned before any table is added; this is harmless because no
            // other caller can reach the field until the lock is released after the build
            // finishes.
            propertyMaps = new HashMap<Class<? extends FormatProperties>, Map<FormatPropertiesEnum, FormatFormulaNameIndex>>();

            // Reused holder: each block below assigns it a fresh HashMap before filling it, so no
            // two property classes share an inner map, and later changes to one table cannot leak
            // into another.
            Map<FormatPropertiesEnum, FormatFormulaNameIndex> theMap;

            // populate the objects properties
            {
                // Object-level table with 14 entries. Several enum names differ from the index
                // names; for example, cssClass maps to styleSheetText (87) and toolTip maps to
                // toolTipText (58), so lookup(ReportObjectProperties.class,
                // ReportObjectPropertiesEnum.cssClass).toString() gives "styleSheetText".
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                // Here suppress resolves to suppressObject (52); the section table resolves
                // SectionPropertiesEnum.suppress to suppressSection (59) instead.
                theMap.put(ReportObjectPropertiesEnum.suppress, suppressObject);
                theMap.put(ReportObjectPropertiesEnum.keepObjectTogether, keepObjectTogether);
                theMap.put(ReportObjectPropertiesEnum.closeBorder, closeBorder);
                theMap.put(ReportObjectPropertiesEnum.expand, expand);
                theMap.put(ReportObjectPropertiesEnum.horAlignment, horAlignment);
                theMap.put(ReportObjectPropertiesEnum.rotation, rotation);
                theMap.put(ReportObjectPropertiesEnum.hyperlinkType, hyperlinkType);
                theMap.put(ReportObjectPropertiesEnum.hyperlinkText, hyperlinkText);
                theMap.put(ReportObjectPropertiesEnum.cssClass, styleSheetText);
                theMap.put(ReportObjectPropertiesEnum.displayString, displayString);
                theMap.put(ReportObjectPropertiesEnum.graphicLocation, graphicLocation);
                theMap.put(ReportObjectPropertiesEnum.toolTip, toolTipText);
                theMap.put(ReportObjectPropertiesEnum.deltaX, deltaX);
                theMap.put(ReportObjectPropertiesEnum.deltaWidth, deltaWidth);

                // Registered under ReportObjectProperties.class itself. Class does not override
                // equals, so HashMap matches these keys by identity, and a lookup with a subclass
                // of ReportObjectProperties would not find this table.
                propertyMaps.put(ReportObjectProperties.class, theMap);
            }

            // populate adornment properties
            {
                // Adornment table with 10 entries. foreColour and backColour here are the
                // instances with values 48 and 49, not the section background (68).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(AdornmentPropertiesEnum.leftLineStyle, leftLineStyle);
                theMap.put(AdornmentPropertiesEnum.rightLineStyle, rightLineStyle);
                theMap.put(AdornmentPropertiesEnum.topLineStyle, topLineStyle);
                theMap.put(AdornmentPropertiesEnum.bottomLineStyle, bottomLineStyle);
                theMap.put(AdornmentPropertiesEnum.lineWidth, lineWidth);
                theMap.put(AdornmentPropertiesEnum.fillStyle, fillStyle);
                theMap.put(AdornmentPropertiesEnum.tightHorizontal, tightHorizontal);
                theMap.put(AdornmentPropertiesEnum.dropShadow, dropShadow);
                theMap.put(AdornmentPropertiesEnum.foreColour, foreColour);
                theMap.put(AdornmentPropertiesEnum.backColour, backColour);

                propertyMaps.put(AdornmentProperties.class, theMap);
            }

            // populate font colour properties
            {
                // Font table with 6 entries. The enum names are shorter than the index names: size
                // resolves to fontSize (81), style to fontStyle (84) and colour to fontColour
                // (69).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(FontColourPropertiesEnum.fontName, fontName);
                theMap.put(FontColourPropertiesEnum.size, fontSize);
                theMap.put(FontColourPropertiesEnum.style, fontStyle);
                theMap.put(FontColourPropertiesEnum.underline, fontUnderline);
                theMap.put(FontColourPropertiesEnum.strikeOut, fontStrikeOut);
                theMap.put(FontColourPropertiesEnum.colour, fontColour);

                propertyMaps.put(FontColourProperties.class, theMap);
            }

            // populate subreport properties
            {
                // Subreport table: onDemandName maps to onDemandSubreportCaption (70) and tabName
                // maps to subreportTabText (86).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(SubreportPropertiesEnum.onDemandName, onDemandSubreportCaption);
                theMap.put(SubreportPropertiesEnum.tabName, subreportTabText);

                propertyMaps.put(SubreportProperties.class, theMap);
            }

            // populate field properties
            {
                // Generic field table with a single entry. It is not merged into the numeric, date
                // or other field tables below, so a lookup for suppressIfDuplicate must pass
                // FieldProperties.class exactly.
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(FieldPropertiesEnum.suppressIfDuplicate, suppressIfDuplicate);

                propertyMaps.put(FieldProperties.class, theMap);
            }

            // populate boolean field properties
            {
                // A single entry: outputType resolves to booleanOutputType (15).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(BooleanFieldPropertiesEnum.outputType, booleanOutputType);

                propertyMaps.put(BooleanFieldProperties.class, theMap);
            }

            // populate date field properties
            {
                // Date table, the largest with 15 entries. The separators are not numbered in
                // order of their names: zeroSeparator maps to 73, firstSeparator to 21,
                // secondSeparator to 22 and thirdSeparator to 74. windowsDefaultType maps to
                // dateWindowsDefaultType (16).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(DateFieldPropertiesEnum.windowsDefaultType, dateWindowsDefaultType);
                theMap.put(DateFieldPropertiesEnum.calendarType, calendarType);
                theMap.put(DateFieldPropertiesEnum.dateOrder, dateOrder);
                theMap.put(DateFieldPropertiesEnum.dayType, dayType);
                theMap.put(DateFieldPropertiesEnum.monthType, monthType);
                theMap.put(DateFieldPropertiesEnum.yearType, yearType);
                theMap.put(DateFieldPropertiesEnum.eraType, eraType);
                theMap.put(DateFieldPropertiesEnum.dayOfWeekType, dayOfWeekType);
                theMap.put(DateFieldPropertiesEnum.dayOfWeekSeparator, dayOfWeekSeparator);
                theMap.put(DateFieldPropertiesEnum.dayOfWeekEnclosure, dayOfWeekEnclosure);
                theMap.put(DateFieldPropertiesEnum.dayOfWeekPosition, dayOfWeekPosition);
                theMap.put(DateFieldPropertiesEnum.zeroSeparator, dateZeroSeparator);
                theMap.put(DateFieldPropertiesEnum.firstSeparator, dateFirstSeparator);
                theMap.put(DateFieldPropertiesEnum.secondSeparator, dateSecondSeparator);
                theMap.put(DateFieldPropertiesEnum.thirdSeparator, dateThirdSeparator);

                propertyMaps.put(DateFieldProperties.class, theMap);
            }

            // populate datetime field properties
            {
                // Two entries: dateTimeOrder (34), and separator, which resolves to
                // dateTimeSeparatorString (35), the last number before the gap at 36.
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(DateTimeFieldPropertiesEnum.dateTimeOrder, dateTimeOrder);
                theMap.put(DateTimeFieldPropertiesEnum.separator, dateTimeSeparatorString);

                propertyMaps.put(DateTimeFieldProperties.class, theMap);
            }

            // populate time field properties
            {
                // Time table with 9 entries. amString and pmString resolve to AMString (32) and
                // PMString (33), and amPMType resolves to AMPMType (26).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(TimeFieldPropertiesEnum.timeBase, timeBase);
                theMap.put(TimeFieldPropertiesEnum.amString, AMString);
                theMap.put(TimeFieldPropertiesEnum.pmString, PMString);
                theMap.put(TimeFieldPropertiesEnum.amPMType, AMPMType);
                theMap.put(TimeFieldPropertiesEnum.hourType, hourType);
                theMap.put(TimeFieldPropertiesEnum.secondType, secondType);
                theMap.put(TimeFieldPropertiesEnum.minuteType, minuteType);
                theMap.put(TimeFieldPropertiesEnum.hourMinuteSeparator, hourMinuteSeparator);
                theMap.put(TimeFieldPropertiesEnum.minuteSecondSeparator, minuteSecondSeparator);

                propertyMaps.put(TimeFieldProperties.class, theMap);
            }

            // populate string field properties
            {
                // String table with 3 entries: readingOrder (90), textInterpretation (77) and
                // lineSpacingType (96).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(StringFieldPropertiesEnum.readingOrder, readingOrder);
                theMap.put(StringFieldPropertiesEnum.textInterpretation, textInterpretation);
                theMap.put(StringFieldPropertiesEnum.lineSpacingType, lineSpacingType);

                propertyMaps.put(StringFieldProperties.class, theMap);
            }

            // populate numeric field properties
            {
                // Numeric table with 14 entries. For example, lookup(NumericFieldProperties.class,
                // NumericFieldPropertiesEnum.nDecimalPlaces) returns nDecimalPlaces, whose
                // getValue() is 6 and whose toString() is "nDecimalPlaces".
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(NumericFieldPropertiesEnum.currencySymbolType, currencySymbolType);
                theMap.put(NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage, useOneCurrencySymbolPerPage);
                theMap.put(NumericFieldPropertiesEnum.currencyPositionType, currencyPositionType);
                theMap.put(NumericFieldPropertiesEnum.currencySymbol, currencySymbol);
                theMap.put(NumericFieldPropertiesEnum.suppressIfZero, suppressIfZero);
                theMap.put(NumericFieldPropertiesEnum.decimalSymbol, decimalSymbol);
                theMap.put(NumericFieldPropertiesEnum.thousandSymbol, thousandSymbol);
                theMap.put(NumericFieldPropertiesEnum.useThousandsSeparators, useThousandsSeparators);
                theMap.put(NumericFieldPropertiesEnum.nDecimalPlaces, nDecimalPlaces);
                theMap.put(NumericFieldPropertiesEnum.roundingType, roundingType);
                theMap.put(NumericFieldPropertiesEnum.negativeType, negativeType);
                theMap.put(NumericFieldPropertiesEnum.useLeadingZero, useLeadingZero);
                theMap.put(NumericFieldPropertiesEnum.useReverseSign, useReverseSign);
                theMap.put(NumericFieldPropertiesEnum.allowFieldClipping, allowFieldClipping);

                propertyMaps.put(NumericFieldProperties.class, theMap);
            }

            // populate section properties
            {
                // Section table with 12 entries. backgroundColour resolves to sectionBackColour
                // (68), and newPageAfterNVRecords resolves to newPageAfterNVisibleRecords (100).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(SectionPropertiesEnum.suppress, suppressSection);
                theMap.put(SectionPropertiesEnum.hideArea, hideArea);
                theMap.put(SectionPropertiesEnum.newPageBefore, newPageBefore);
                theMap.put(SectionPropertiesEnum.newPageAfter, newPageAfter);
                theMap.put(SectionPropertiesEnum.keepTogether, keepTogether);
                theMap.put(SectionPropertiesEnum.suppressBlankSection, suppressBlankSection);
                theMap.put(SectionPropertiesEnum.resetPageNAfter, resetPageNAfter);
                theMap.put(SectionPropertiesEnum.printAtBottomOfPage, printAtBottomOfPage);
                theMap.put(SectionPropertiesEnum.underlaySection, underlaySection);
                theMap.put(SectionPropertiesEnum.backgroundColour, sectionBackColour);
                theMap.put(SectionPropertiesEnum.newPageAfterNVRecords, newPageAfterNVisibleRecords);
                theMap.put(SectionPropertiesEnum.clampPageFooter, clampPageFooter);

                propertyMaps.put(SectionProperties.class, theMap);
            }

            // populate group area pair properties
            {
                // A single entry, newPageAfterNGroups (102), registered under
                // GroupAreaPairProperties.class rather than in the section table.
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                theMap.put(GroupAreaPairPropertiesEnum.newPageAfterNGroups, newPageAfterNGroups);

                propertyMaps.put(GroupAreaPairProperties.class, theMap);
            }

            // populate report part bookmark properties
            {
                // Bookmark table with 3 entries: reportURI (97), dataContext (99) and objectName
                // (98).
                theMap = new HashMap<FormatPropertiesEnum, FormatFormulaNameIndex>();
                // The qualified FormatFormulaNameIndex.reportURI is the same static instance a
                // bare reportURI would name here; the key on the left is the enum constant with
                // the same name.
                theMap.put(ReportPartBookmarkEnum.reportURI, FormatFormulaNameIndex.reportURI);
                theMap.put(ReportPartBookmarkEnum.dataContext, dataContext);
                theMap.put(ReportPartBookmarkEnum.objectName, objectName);

                propertyMaps.put(ReportPartBookmark.class, theMap);
            }
        }

        // find and return our property map.
        return propertyMaps.get(propertyClass);
    }

    /**
     * Search for FormatFormulaNameIndex associated with propertyEnum, in
     * the context of propertyClass.
     *
     * @return the FormatFormulaNameIndex or null if not found.
     */
    public static final FormatFormulaNameIndex lookup(Class<? extends FormatProperties> propertyClazz, Enum propertyEnum) {
        // Requires a registered property class: if getPropertyMap returns null, the chained get
        // throws NullPointerException instead of returning null. For a registered class, an enum
        // value with no entry in that class's table gives null. For example,
        // lookup(SectionProperties.class, SectionPropertiesEnum.suppress) returns suppressSection,
        // with value 59 and name "suppressSection".
        return getPropertyMap(propertyClazz).get(propertyEnum);
    }

}
