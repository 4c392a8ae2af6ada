/*
 * Builds a fixed lookup, filled once when the class loads, from a V12 property name to the
 * matching constant of a V13 property enum, kept separately for each of fifteen enum classes.
 * Callers pass the enum class and the V12 name to getV13Property and get back the constant typed
 * as that class. Keying by class lets one V12 name resolve differently per class, so "backColour"
 * yields AdornmentPropertiesEnum.backColour or SectionPropertiesEnum.backgroundColour depending on
 * the class asked for. Nearly every entry maps a name to the constant of the same name; the
 * section map holds the only two exceptions.
 */
package com.torvevia.reports.reportconverter.v12;

import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.GroupAreaPairPropertiesEnum;
import com.dranetor.reports.reportdefinition.MemberFieldPropertiesEnum;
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
 * Maps V12 property names to the V13 property enum values, per enum class.
 */
class V12ToV13PropertyConverter
{
    /**
     * The outer key is the enum class and its value maps V12 names to that class's constants. The
     * raw Class key and wildcard value type are why getV13Property needs an unchecked cast. It is
     * filled only in the static block below, and the shown code does not change it afterwards.
     */
    private static final Map<Class, Map<String, ? extends Enum>> mapping = new HashMap<>();

    /**
     * Each block creates a map typed to one enum, fills it, then registers it under that enum's
     * class. Registering a class twice would replace its earlier map, and putting a V12 name twice
     * in one map would keep only the last constant. A name left out of its block makes lookups for
     * it return null.
     */
    static
    {
        // Adornment names map one to one onto constants of the same name; "backColour" here is
        // separate from the section entry of the same name further down.
        Map<String, AdornmentPropertiesEnum> map = new HashMap<>();
        map.put("leftLineStyle", AdornmentPropertiesEnum.leftLineStyle);
        map.put("rightLineStyle", AdornmentPropertiesEnum.rightLineStyle);
        map.put("topLineStyle", AdornmentPropertiesEnum.topLineStyle);
        map.put("bottomLineStyle", AdornmentPropertiesEnum.bottomLineStyle);
        map.put("tightHorizontal", AdornmentPropertiesEnum.tightHorizontal);
        map.put("dropShadow", AdornmentPropertiesEnum.dropShadow);
        map.put("foreColour", AdornmentPropertiesEnum.foreColour);
        map.put("backColour", AdornmentPropertiesEnum.backColour);
        map.put("cornerEllipseW", AdornmentPropertiesEnum.cornerEllipseW);
        map.put("cornerEllipseH", AdornmentPropertiesEnum.cornerEllipseH);
        map.put("lineWidth", AdornmentPropertiesEnum.lineWidth);
        map.put("fillStyle", AdornmentPropertiesEnum.fillStyle);
        map.put("drawingType", AdornmentPropertiesEnum.drawingType);
        map.put("padContentRect", AdornmentPropertiesEnum.padContentRect);
        map.put("customizeFlag", AdornmentPropertiesEnum.customizeFlag);
        mapping.put(AdornmentPropertiesEnum.class, map);

        // Several enums carry only one or two names. An enum class with no block here has no entry
        // in mapping, so getV13Property would call get on null and throw NullPointerException.
        Map<String, BooleanFieldPropertiesEnum> map2 = new HashMap<>();
        map2.put("outputType", BooleanFieldPropertiesEnum.outputType);
        mapping.put(BooleanFieldPropertiesEnum.class, map2);

        Map<String, DateFieldPropertiesEnum> map3 = new HashMap<>();
        map3.put("windowsDefaultType", DateFieldPropertiesEnum.windowsDefaultType);
        map3.put("dateOrder", DateFieldPropertiesEnum.dateOrder);
        map3.put("yearType", DateFieldPropertiesEnum.yearType);
        map3.put("monthType", DateFieldPropertiesEnum.monthType);
        map3.put("dayType", DateFieldPropertiesEnum.dayType);
        map3.put("dayOfWeekType", DateFieldPropertiesEnum.dayOfWeekType);
        map3.put("dayOfWeekPosition", DateFieldPropertiesEnum.dayOfWeekPosition);
        map3.put("dayOfWeekEnclosure", DateFieldPropertiesEnum.dayOfWeekEnclosure);
        map3.put("eraType", DateFieldPropertiesEnum.eraType);
        map3.put("calendarType", DateFieldPropertiesEnum.calendarType);
        map3.put("zeroSeparator", DateFieldPropertiesEnum.zeroSeparator);
        map3.put("firstSeparator", DateFieldPropertiesEnum.firstSeparator);
        map3.put("secondSeparator", DateFieldPropertiesEnum.secondSeparator);
        map3.put("thirdSeparator", DateFieldPropertiesEnum.thirdSeparator);
        map3.put("dayOfWeekSeparator", DateFieldPropertiesEnum.dayOfWeekSeparator);
        mapping.put(DateFieldPropertiesEnum.class, map3);

        // Date-time holds only the order and separator; the date and time parts have their own
        // maps (map3, map14), keyed by their own classes.
        Map<String, DateTimeFieldPropertiesEnum> map4 = new HashMap<>();
        map4.put("dateTimeOrder", DateTimeFieldPropertiesEnum.dateTimeOrder);
        map4.put("separator", DateTimeFieldPropertiesEnum.separator);
        mapping.put(DateTimeFieldPropertiesEnum.class, map4);

        Map<String, FieldPropertiesEnum> map5 = new HashMap<>();
        map5.put("suppressIfDuplicate", FieldPropertiesEnum.suppressIfDuplicate);
        map5.put("systemDefaultFormatting", FieldPropertiesEnum.systemDefaultFormatting);
        map5.put("multiValueSeparatorSymbol", FieldPropertiesEnum.multiValueSeparatorSymbol);
        mapping.put(FieldPropertiesEnum.class, map5);

        Map<String, FontColourPropertiesEnum> map6 = new HashMap<>();
        map6.put("fontName", FontColourPropertiesEnum.fontName);
        map6.put("size", FontColourPropertiesEnum.size);
        map6.put("style", FontColourPropertiesEnum.style);
        map6.put("weight", FontColourPropertiesEnum.weight);
        map6.put("posture", FontColourPropertiesEnum.posture);
        map6.put("underline", FontColourPropertiesEnum.underline);
        map6.put("strikeOut", FontColourPropertiesEnum.strikeOut);
        map6.put("colour", FontColourPropertiesEnum.colour);
        mapping.put(FontColourPropertiesEnum.class, map6);

        Map<String, GroupAreaPairPropertiesEnum> map7 = new HashMap<>();
        map7.put("newPageAfterNGroups", GroupAreaPairPropertiesEnum.newPageAfterNGroups);
        mapping.put(GroupAreaPairPropertiesEnum.class, map7);

        Map<String, NumericFieldPropertiesEnum> map8 = new HashMap<>();
        map8.put("suppressIfZero", NumericFieldPropertiesEnum.suppressIfZero);
        map8.put("negativeType", NumericFieldPropertiesEnum.negativeType);
        map8.put("useThousandsSeparators", NumericFieldPropertiesEnum.useThousandsSeparators);
        map8.put("useLeadingZero", NumericFieldPropertiesEnum.useLeadingZero);
        map8.put("nDecimalPlaces", NumericFieldPropertiesEnum.nDecimalPlaces);
        map8.put("roundingType", NumericFieldPropertiesEnum.roundingType);
        map8.put("currencySymbolType", NumericFieldPropertiesEnum.currencySymbolType);
        map8.put("useOneCurrencySymbolPerPage", NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage);
        map8.put("currencyPositionType", NumericFieldPropertiesEnum.currencyPositionType);
        map8.put("thousandSymbol", NumericFieldPropertiesEnum.thousandSymbol);
        map8.put("decimalSymbol", NumericFieldPropertiesEnum.decimalSymbol);
        map8.put("currencySymbol", NumericFieldPropertiesEnum.currencySymbol);
        map8.put("allowFieldClipping", NumericFieldPropertiesEnum.allowFieldClipping);
        map8.put("useAccountingFormat", NumericFieldPropertiesEnum.useAccountingFormat);
        map8.put("useReverseSign", NumericFieldPropertiesEnum.useReverseSign);
        map8.put("zeroValue", NumericFieldPropertiesEnum.zeroValue);
        map8.put("prefix", NumericFieldPropertiesEnum.prefix);
        map8.put("suffix", NumericFieldPropertiesEnum.suffix);
        map8.put("suppressIfNoHorizontalPages", NumericFieldPropertiesEnum.suppressIfNoHorizontalPages);
        mapping.put(NumericFieldPropertiesEnum.class, map8);

        // Object-level names such as "suppress", "cssClass" and "readOnly" also appear in the
        // section map. Because lookups go through the class first, the same string returns either
        // a ReportObjectPropertiesEnum or a SectionPropertiesEnum constant without clashing.
        Map<String, ReportObjectPropertiesEnum> map9 = new HashMap<>();
        map9.put("suppress", ReportObjectPropertiesEnum.suppress);
        map9.put("horAlignment", ReportObjectPropertiesEnum.horAlignment);
        map9.put("verAlignment", ReportObjectPropertiesEnum.verAlignment);
        map9.put("keepObjectTogether", ReportObjectPropertiesEnum.keepObjectTogether);
        map9.put("closeBorder", ReportObjectPropertiesEnum.closeBorder);
        map9.put("expand", ReportObjectPropertiesEnum.expand);
        map9.put("toolTip", ReportObjectPropertiesEnum.toolTip);
        map9.put("hyperlinkText", ReportObjectPropertiesEnum.hyperlinkText);
        map9.put("hyperlinkType", ReportObjectPropertiesEnum.hyperlinkType);
        map9.put("rotation", ReportObjectPropertiesEnum.rotation);
        map9.put("cssClass", ReportObjectPropertiesEnum.cssClass);
        map9.put("locking", ReportObjectPropertiesEnum.locking);
        map9.put("readOnly", ReportObjectPropertiesEnum.readOnly);
        map9.put("displayString", ReportObjectPropertiesEnum.displayString);
        map9.put("deltaX", ReportObjectPropertiesEnum.deltaX);
        map9.put("deltaWidth", ReportObjectPropertiesEnum.deltaWidth);
        map9.put("repeatOnHorizontalPages", ReportObjectPropertiesEnum.repeatOnHorizontalPages);
        map9.put("graphicLocation", ReportObjectPropertiesEnum.graphicLocation);
        map9.put("takeActionEnabled", ReportObjectPropertiesEnum.takeActionEnabled);
        map9.put("allowCustomizeInTemplate", ReportObjectPropertiesEnum.allowCustomizeInTemplate);
        map9.put("takeActionInfoString", ReportObjectPropertiesEnum.takeActionInfoString);
        map9.put("styleID", ReportObjectPropertiesEnum.styleID);
        mapping.put(ReportObjectPropertiesEnum.class, map9);

        // ReportPartBookmarkEnum is not named like the other *PropertiesEnum types, but it is
        // registered the same way and looked up through the same method.
        Map<String, ReportPartBookmarkEnum> map10 = new HashMap<>();
        map10.put("reportURI", ReportPartBookmarkEnum.reportURI);
        map10.put("objectName", ReportPartBookmarkEnum.objectName);
        map10.put("dataContext", ReportPartBookmarkEnum.dataContext);
        mapping.put(ReportPartBookmarkEnum.class, map10);

        Map<String, SectionPropertiesEnum> map11 = new HashMap<>();
        map11.put("suppress", SectionPropertiesEnum.suppress);
        map11.put("hideArea", SectionPropertiesEnum.hideArea);
        map11.put("newPageBefore", SectionPropertiesEnum.newPageBefore);
        map11.put("newPageAfter", SectionPropertiesEnum.newPageAfter);
        map11.put("keepTogether", SectionPropertiesEnum.keepTogether);
        map11.put("suppressBlankSection", SectionPropertiesEnum.suppressBlankSection);
        map11.put("resetPageNAfter", SectionPropertiesEnum.resetPageNAfter);
        map11.put("printAtBottomOfPage", SectionPropertiesEnum.printAtBottomOfPage);
        map11.put("underlaySection", SectionPropertiesEnum.underlaySection);
        // The V12 name differs from the V13 one here: "backColour" resolves to
        // SectionPropertiesEnum.backgroundColour, whereas the adornment map keeps backColour as
        // backColour.
        map11.put("backColour", SectionPropertiesEnum.backgroundColour);
        map11.put("indentAmount", SectionPropertiesEnum.indentAmount);
        map11.put("freeFormPlacement", SectionPropertiesEnum.freeFormPlacement);
        map11.put("cssClass", SectionPropertiesEnum.cssClass);
        map11.put("reserveMinimumPageFooter", SectionPropertiesEnum.reserveMinimumPageFooter);
        map11.put("readOnly", SectionPropertiesEnum.readOnly);
        map11.put("relativePositions", SectionPropertiesEnum.relativePositions);
        map11.put("orientation", SectionPropertiesEnum.orientation);
        // This is the second renamed entry: the V12 "newPageAfterNVisibleRecords" becomes
        // SectionPropertiesEnum.newPageAfterNVRecords. A lookup by the V13 constant's own name,
        // "newPageAfterNVRecords", therefore returns null.
        map11.put("newPageAfterNVisibleRecords", SectionPropertiesEnum.newPageAfterNVRecords);
        map11.put("clampPageFooter", SectionPropertiesEnum.clampPageFooter);
        mapping.put(SectionPropertiesEnum.class, map11);

        Map<String, StringFieldPropertiesEnum> map12 = new HashMap<>();
        map12.put("firstLineIndent", StringFieldPropertiesEnum.firstLineIndent);
        map12.put("leftIndent", StringFieldPropertiesEnum.leftIndent);
        map12.put("rightIndent", StringFieldPropertiesEnum.rightIndent);
        map12.put("lineSpacing", StringFieldPropertiesEnum.lineSpacing);
        map12.put("lineSpacingType", StringFieldPropertiesEnum.lineSpacingType);
        map12.put("characterSpacing", StringFieldPropertiesEnum.characterSpacing);
        map12.put("maxNLines", StringFieldPropertiesEnum.maxNLines);
        map12.put("textInterpretation", StringFieldPropertiesEnum.textInterpretation);
        map12.put("readingOrder", StringFieldPropertiesEnum.readingOrder);
        mapping.put(StringFieldPropertiesEnum.class, map12);

        Map<String, SubreportPropertiesEnum> map13 = new HashMap<>();
        map13.put("suppressIfBlank", SubreportPropertiesEnum.suppressIfBlank);
        map13.put("onDemandName", SubreportPropertiesEnum.onDemandName);
        map13.put("tabName", SubreportPropertiesEnum.tabName);
        mapping.put(SubreportPropertiesEnum.class, map13);

        Map<String, TimeFieldPropertiesEnum> map14 = new HashMap<>();
        map14.put("timeBase", TimeFieldPropertiesEnum.timeBase);
        map14.put("amPMType", TimeFieldPropertiesEnum.amPMType);
        map14.put("hourType", TimeFieldPropertiesEnum.hourType);
        map14.put("minuteType", TimeFieldPropertiesEnum.minuteType);
        map14.put("secondType", TimeFieldPropertiesEnum.secondType);
        map14.put("amString", TimeFieldPropertiesEnum.amString);
        map14.put("pmString", TimeFieldPropertiesEnum.pmString);
        map14.put("hourMinuteSeparator", TimeFieldPropertiesEnum.hourMinuteSeparator);
        map14.put("minuteSecondSeparator", TimeFieldPropertiesEnum.minuteSecondSeparator);
        mapping.put(TimeFieldPropertiesEnum.class, map14);

        Map<String, MemberFieldPropertiesEnum> map15 = new HashMap<>();
        map15.put("displayType", MemberFieldPropertiesEnum.displayType);
        mapping.put(MemberFieldPropertiesEnum.class, map15);
    }

    /**
     * Looks up the per-class map, then the name within it. An unknown name under a registered
     * class returns null, while a class with no registered map throws NullPointerException from
     * the second get. The cast to T is unchecked and erased, so it cannot fail here. Each map
     * holds only constants of the class it is registered under, which keeps the result of the
     * declared type.
     */
    static public <T extends Enum> T getV13Property(Class<T> clazz, String v12propertyName)
    {
        // For example, getV13Property(SectionPropertiesEnum.class, "backColour") finds map11 and
        // returns SectionPropertiesEnum.backgroundColour.
        // getV13Property(SectionPropertiesEnum.class, "dropShadow") returns null because that name
        // is only in the adornment map.
        return (T) mapping.get(clazz).get(v12propertyName);
    }
}
