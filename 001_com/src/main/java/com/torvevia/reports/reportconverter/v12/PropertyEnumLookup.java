/*
 * Maps property names, as plain strings, to constants of fourteen report-definition property
 * enums, so that converter code in this package can turn a name into a typed enum value. A static
 * initializer fills one name-to-constant map per enum class and stores it in a single outer map
 * keyed by the enum class; after class initialization nothing writes to either level again.
 * Callers then use lookupEnum with the enum class and the name: the class picks the inner map and
 * the name picks the constant. The class key keeps shared names apart, so "backColour" gives
 * AdornmentPropertiesEnum.backColour for adornments but SectionPropertiesEnum.backgroundColour for
 * sections.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportPartBookmarkEnum;
import com.dranetor.reports.reportdefinition.SectionPropertiesEnum;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SubreportPropertiesEnum;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * The class has package-private access, so lookupEnum is reachable only from code in this same
 * package even though the method is public.
 */
class PropertyEnumLookup {

    /**
     * Two-level table: enum class to a map of name to constant. Each inner map holds only
     * constants of the class it is keyed by, and the unchecked cast in lookupEnum depends on that.
     * The maps are plain HashMaps but are filled only during static initialization, which finishes
     * before any thread can call lookupEnum, so every later read sees the complete table.
     */
    private static final Map<Class, Map<String, ? extends Enum>> enumsByClass = new HashMap<Class, Map<String, ? extends Enum>>();

    static {
        // Each block below builds the name map for one enum class and then registers it under that
        // class; a name that is not listed in a block cannot be looked up for that class, even if
        // the enum declares a constant of that name.
        Map<String, AdornmentPropertiesEnum> classMap = new HashMap<String, AdornmentPropertiesEnum>();
        classMap.put("leftLineStyle", AdornmentPropertiesEnum.leftLineStyle);
        classMap.put("rightLineStyle", AdornmentPropertiesEnum.rightLineStyle);
        classMap.put("topLineStyle", AdornmentPropertiesEnum.topLineStyle);
        classMap.put("bottomLineStyle", AdornmentPropertiesEnum.bottomLineStyle);
        classMap.put("tightHorizontal", AdornmentPropertiesEnum.tightHorizontal);
        classMap.put("dropShadow", AdornmentPropertiesEnum.dropShadow);
        classMap.put("foreColour", AdornmentPropertiesEnum.foreColour);
        classMap.put("backColour", AdornmentPropertiesEnum.backColour);
        classMap.put("cornerEllipseW", AdornmentPropertiesEnum.cornerEllipseW);
        classMap.put("cornerEllipseH", AdornmentPropertiesEnum.cornerEllipseH);
        classMap.put("lineWidth", AdornmentPropertiesEnum.lineWidth);
        classMap.put("fillStyle", AdornmentPropertiesEnum.fillStyle);
        classMap.put("drawingType", AdornmentPropertiesEnum.drawingType);
        classMap.put("padContentRect", AdornmentPropertiesEnum.padContentRect);
        classMap.put("customizeFlag", AdornmentPropertiesEnum.customizeFlag);
        // Registering under the enum's Class object is what lets identical names in different
        // enums, such as "suppress", "cssClass" or "readOnly", resolve to different constants.
        enumsByClass.put(AdornmentPropertiesEnum.class, classMap);

        // A class with a single accepted name still needs its own map; if it were not registered,
        // lookupEnum would fail on the outer lookup instead of returning a constant.
        Map<String, BooleanFieldPropertiesEnum> enumsByName = new HashMap<String, BooleanFieldPropertiesEnum>();
        enumsByName.put("outputType", BooleanFieldPropertiesEnum.outputType);
        enumsByClass.put(BooleanFieldPropertiesEnum.class, enumsByName);

        // Date field names cover ordering, the year, month, day, weekday and era formats, the
        // calendar type, and each separator.
        Map<String, DateFieldPropertiesEnum> enumsByName2 = new HashMap<String, DateFieldPropertiesEnum>();
        enumsByName2.put("windowsDefaultType", DateFieldPropertiesEnum.windowsDefaultType);
        enumsByName2.put("dateOrder", DateFieldPropertiesEnum.dateOrder);
        enumsByName2.put("yearType", DateFieldPropertiesEnum.yearType);
        enumsByName2.put("monthType", DateFieldPropertiesEnum.monthType);
        enumsByName2.put("dayType", DateFieldPropertiesEnum.dayType);
        enumsByName2.put("dayOfWeekType", DateFieldPropertiesEnum.dayOfWeekType);
        enumsByName2.put("dayOfWeekPosition", DateFieldPropertiesEnum.dayOfWeekPosition);
        enumsByName2.put("dayOfWeekEnclosure", DateFieldPropertiesEnum.dayOfWeekEnclosure);
        enumsByName2.put("eraType", DateFieldPropertiesEnum.eraType);
        enumsByName2.put("calendarType", DateFieldPropertiesEnum.calendarType);
        enumsByName2.put("zeroSeparator", DateFieldPropertiesEnum.zeroSeparator);
        enumsByName2.put("firstSeparator", DateFieldPropertiesEnum.firstSeparator);
        enumsByName2.put("secondSeparator", DateFieldPropertiesEnum.secondSeparator);
        enumsByName2.put("thirdSeparator", DateFieldPropertiesEnum.thirdSeparator);
        enumsByName2.put("dayOfWeekSeparator", DateFieldPropertiesEnum.dayOfWeekSeparator);
        enumsByClass.put(DateFieldPropertiesEnum.class, enumsByName2);

        // Date-time fields accept only the order of the date and time parts and the separator
        // between them; the date and time details are looked up through the date and time field
        // classes.
        Map<String, DateTimeFieldPropertiesEnum> enumsByName3 = new HashMap<String, DateTimeFieldPropertiesEnum>();
        enumsByName3.put("dateTimeOrder", DateTimeFieldPropertiesEnum.dateTimeOrder);
        enumsByName3.put("separator", DateTimeFieldPropertiesEnum.separator);
        enumsByClass.put(DateTimeFieldPropertiesEnum.class, enumsByName3);

        // Generic field properties; the more specific numeric, string, date and time field enums
        // each have their own map further down.
        Map<String, FieldPropertiesEnum> enumsByName4 = new HashMap<String, FieldPropertiesEnum>();
        enumsByName4.put("suppressIfDuplicate", FieldPropertiesEnum.suppressIfDuplicate);
        enumsByName4.put("systemDefaultFormatting", FieldPropertiesEnum.systemDefaultFormatting);
        enumsByClass.put(FieldPropertiesEnum.class, enumsByName4);

        // Font and colour settings; "colour" here is a separate key from the "foreColour" and
        // "backColour" names of the adornment map.
        Map<String, FontColourPropertiesEnum> enumsByName5 = new HashMap<String, FontColourPropertiesEnum>();
        enumsByName5.put("fontName", FontColourPropertiesEnum.fontName);
        enumsByName5.put("size", FontColourPropertiesEnum.size);
        enumsByName5.put("style", FontColourPropertiesEnum.style);
        enumsByName5.put("weight", FontColourPropertiesEnum.weight);
        enumsByName5.put("posture", FontColourPropertiesEnum.posture);
        enumsByName5.put("underline", FontColourPropertiesEnum.underline);
        enumsByName5.put("strikeOut", FontColourPropertiesEnum.strikeOut);
        enumsByName5.put("colour", FontColourPropertiesEnum.colour);
        enumsByClass.put(FontColourPropertiesEnum.class, enumsByName5);

        // Group area pairs accept only the page-break-after-N-groups setting.
        Map<String, GroupAreaPairPropertiesEnum> enumsByName6 = new HashMap<String, GroupAreaPairPropertiesEnum>();
        enumsByName6.put("newPageAfterNGroups", GroupAreaPairPropertiesEnum.newPageAfterNGroups);
        enumsByClass.put(GroupAreaPairPropertiesEnum.class, enumsByName6);

        // Numeric fields have the largest set of names, covering zero and negative display,
        // rounding and decimal places, currency symbol and position, separator symbols, prefix and
        // suffix.
        Map<String, NumericFieldPropertiesEnum> enumsByName7 = new HashMap<String, NumericFieldPropertiesEnum>();
        enumsByName7.put("suppressIfZero", NumericFieldPropertiesEnum.suppressIfZero);
        enumsByName7.put("negativeType", NumericFieldPropertiesEnum.negativeType);
        enumsByName7.put("useThousandsSeparators", NumericFieldPropertiesEnum.useThousandsSeparators);
        enumsByName7.put("useLeadingZero", NumericFieldPropertiesEnum.useLeadingZero);
        enumsByName7.put("nDecimalPlaces", NumericFieldPropertiesEnum.nDecimalPlaces);
        enumsByName7.put("roundingType", NumericFieldPropertiesEnum.roundingType);
        enumsByName7.put("currencySymbolType", NumericFieldPropertiesEnum.currencySymbolType);
        enumsByName7.put("useOneCurrencySymbolPerPage", NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage);
        enumsByName7.put("currencyPositionType", NumericFieldPropertiesEnum.currencyPositionType);
        enumsByName7.put("thousandSymbol", NumericFieldPropertiesEnum.thousandSymbol);
        enumsByName7.put("decimalSymbol", NumericFieldPropertiesEnum.decimalSymbol);
        enumsByName7.put("currencySymbol", NumericFieldPropertiesEnum.currencySymbol);
        enumsByName7.put("allowFieldClipping", NumericFieldPropertiesEnum.allowFieldClipping);
        enumsByName7.put("useAccountingFormat", NumericFieldPropertiesEnum.useAccountingFormat);
        enumsByName7.put("useReverseSign", NumericFieldPropertiesEnum.useReverseSign);
        enumsByName7.put("zeroValue", NumericFieldPropertiesEnum.zeroValue);
        enumsByName7.put("prefix", NumericFieldPropertiesEnum.prefix);
        enumsByName7.put("suffix", NumericFieldPropertiesEnum.suffix);
        enumsByName7.put("suppressIfNoHorizontalPages", NumericFieldPropertiesEnum.suppressIfNoHorizontalPages);
        enumsByClass.put(NumericFieldPropertiesEnum.class, enumsByName7);

        // Names for general report object properties; "suppress", "cssClass" and "readOnly" also
        // appear in the section map and resolve to SectionPropertiesEnum constants there.
        Map<String, ReportObjectPropertiesEnum> enumsByName8 = new HashMap<String, ReportObjectPropertiesEnum>();
        enumsByName8.put("suppress", ReportObjectPropertiesEnum.suppress);
        enumsByName8.put("horAlignment", ReportObjectPropertiesEnum.horAlignment);
        enumsByName8.put("keepObjectTogether", ReportObjectPropertiesEnum.keepObjectTogether);
        enumsByName8.put("closeBorder", ReportObjectPropertiesEnum.closeBorder);
        enumsByName8.put("expand", ReportObjectPropertiesEnum.expand);
        enumsByName8.put("toolTip", ReportObjectPropertiesEnum.toolTip);
        enumsByName8.put("hyperlinkText", ReportObjectPropertiesEnum.hyperlinkText);
        enumsByName8.put("hyperlinkType", ReportObjectPropertiesEnum.hyperlinkType);
        enumsByName8.put("rotation", ReportObjectPropertiesEnum.rotation);
        enumsByName8.put("cssClass", ReportObjectPropertiesEnum.cssClass);
        enumsByName8.put("locking", ReportObjectPropertiesEnum.locking);
        enumsByName8.put("readOnly", ReportObjectPropertiesEnum.readOnly);
        enumsByName8.put("displayString", ReportObjectPropertiesEnum.displayString);
        enumsByName8.put("deltaX", ReportObjectPropertiesEnum.deltaX);
        enumsByName8.put("deltaWidth", ReportObjectPropertiesEnum.deltaWidth);
        enumsByName8.put("repeatOnHorizontalPages", ReportObjectPropertiesEnum.repeatOnHorizontalPages);
        enumsByName8.put("graphicLocation", ReportObjectPropertiesEnum.graphicLocation);
        enumsByClass.put(ReportObjectPropertiesEnum.class, enumsByName8);

        // Bookmark names that identify a report part: the report URI, the object name and the data
        // context.
        Map<String, ReportPartBookmarkEnum> enumsByName9 = new HashMap<String, ReportPartBookmarkEnum>();
        enumsByName9.put("reportURI", ReportPartBookmarkEnum.reportURI);
        enumsByName9.put("objectName", ReportPartBookmarkEnum.objectName);
        enumsByName9.put("dataContext", ReportPartBookmarkEnum.dataContext);
        enumsByClass.put(ReportPartBookmarkEnum.class, enumsByName9);

        // In most blocks the key string equals the constant name, but this section map has two
        // keys that differ from their constants, so these cannot be resolved by Enum.valueOf on
        // the name and must go through this table.
        Map<String, SectionPropertiesEnum> enumsByName10 = new HashMap<String, SectionPropertiesEnum>();
        enumsByName10.put("suppress", SectionPropertiesEnum.suppress);
        enumsByName10.put("hideArea", SectionPropertiesEnum.hideArea);
        enumsByName10.put("newPageBefore", SectionPropertiesEnum.newPageBefore);
        enumsByName10.put("newPageAfter", SectionPropertiesEnum.newPageAfter);
        enumsByName10.put("keepTogether", SectionPropertiesEnum.keepTogether);
        enumsByName10.put("suppressBlankSection", SectionPropertiesEnum.suppressBlankSection);
        enumsByName10.put("resetPageNAfter", SectionPropertiesEnum.resetPageNAfter);
        enumsByName10.put("printAtBottomOfPage", SectionPropertiesEnum.printAtBottomOfPage);
        enumsByName10.put("underlaySection", SectionPropertiesEnum.underlaySection);
        // The external name "backColour" maps to the constant backgroundColour, so
        // lookupEnum(SectionPropertiesEnum.class, "backgroundColour") returns null.
        enumsByName10.put("backColour", SectionPropertiesEnum.backgroundColour);
        enumsByName10.put("indentAmount", SectionPropertiesEnum.indentAmount);
        enumsByName10.put("freeFormPlacement", SectionPropertiesEnum.freeFormPlacement);
        enumsByName10.put("cssClass", SectionPropertiesEnum.cssClass);
        enumsByName10.put("reserveMinimumPageFooter", SectionPropertiesEnum.reserveMinimumPageFooter);
        enumsByName10.put("readOnly", SectionPropertiesEnum.readOnly);
        enumsByName10.put("relativePositions", SectionPropertiesEnum.relativePositions);
        enumsByName10.put("orientation", SectionPropertiesEnum.orientation);
        // Likewise "newPageAfterNVisibleRecords" is the accepted name for the constant
        // newPageAfterNVRecords; the shorter constant name itself is not a key.
        enumsByName10.put("newPageAfterNVisibleRecords", SectionPropertiesEnum.newPageAfterNVRecords);
        enumsByName10.put("clampPageFooter", SectionPropertiesEnum.clampPageFooter);
        enumsByClass.put(SectionPropertiesEnum.class, enumsByName10);

        // String field names cover indents, line and character spacing, the maximum line count,
        // text interpretation and reading order.
        Map<String, StringFieldPropertiesEnum> enumsByName11 = new HashMap<String, StringFieldPropertiesEnum>();
        enumsByName11.put("firstLineIndent", StringFieldPropertiesEnum.firstLineIndent);
        enumsByName11.put("leftIndent", StringFieldPropertiesEnum.leftIndent);
        enumsByName11.put("rightIndent", StringFieldPropertiesEnum.rightIndent);
        enumsByName11.put("lineSpacing", StringFieldPropertiesEnum.lineSpacing);
        enumsByName11.put("lineSpacingType", StringFieldPropertiesEnum.lineSpacingType);
        enumsByName11.put("characterSpacing", StringFieldPropertiesEnum.characterSpacing);
        enumsByName11.put("maxNLines", StringFieldPropertiesEnum.maxNLines);
        enumsByName11.put("textInterpretation", StringFieldPropertiesEnum.textInterpretation);
        enumsByName11.put("readingOrder", StringFieldPropertiesEnum.readingOrder);
        enumsByClass.put(StringFieldPropertiesEnum.class, enumsByName11);

        // Subreport names cover suppression when blank plus the on-demand and tab names.
        Map<String, SubreportPropertiesEnum> enumsByName12 = new HashMap<String, SubreportPropertiesEnum>();
        enumsByName12.put("suppressIfBlank", SubreportPropertiesEnum.suppressIfBlank);
        enumsByName12.put("onDemandName", SubreportPropertiesEnum.onDemandName);
        enumsByName12.put("tabName", SubreportPropertiesEnum.tabName);
        enumsByClass.put(SubreportPropertiesEnum.class, enumsByName12);

        // Time field names cover the time base, AM/PM type and strings, the hour, minute and
        // second formats, and both separators.
        Map<String, TimeFieldPropertiesEnum> enumsByName13 = new HashMap<String, TimeFieldPropertiesEnum>();
        enumsByName13.put("timeBase", TimeFieldPropertiesEnum.timeBase);
        enumsByName13.put("amPMType", TimeFieldPropertiesEnum.amPMType);
        enumsByName13.put("hourType", TimeFieldPropertiesEnum.hourType);
        enumsByName13.put("minuteType", TimeFieldPropertiesEnum.minuteType);
        enumsByName13.put("secondType", TimeFieldPropertiesEnum.secondType);
        enumsByName13.put("amString", TimeFieldPropertiesEnum.amString);
        enumsByName13.put("pmString", TimeFieldPropertiesEnum.pmString);
        enumsByName13.put("hourMinuteSeparator", TimeFieldPropertiesEnum.hourMinuteSeparator);
        enumsByName13.put("minuteSecondSeparator", TimeFieldPropertiesEnum.minuteSecondSeparator);
        enumsByClass.put(TimeFieldPropertiesEnum.class, enumsByName13);
    }

    /**
     * Resolves a property name for one enum class in two map lookups, first by class and then by
     * name. Given an unregistered class, the outer get returns null and the inner get throws
     * NullPointerException; given a registered class but an unknown name, it returns null, so
     * callers must handle that null case. Names are case-sensitive: "Suppress" is not found where
     * "suppress" is.
     */
    public static
    <T extends Enum> T lookupEnum(Class<T> objectClass, String name) {
        // The inner map's wildcard type makes get return Enum rather than T, so the result is held
        // as Enum before the cast.
        Enum result = enumsByClass.get(objectClass).get(name);
        // The cast is unchecked and is not verified at this point; it matches only because every
        // inner map is stored under the same class as its constants, as the initializer does for
        // all fourteen classes.
        return (T) result;

    }
}
