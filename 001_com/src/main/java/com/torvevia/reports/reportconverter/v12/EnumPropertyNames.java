/*
 * Builds a two-level lookup once, during class initialization: the outer level is keyed by an enum
 * class and the inner level maps each listed constant of that enum to a property-name string.
 * getPropertyName answers single lookups from it. Because the outer key is the declaring enum
 * class, constants from different enums that share a name, such as suppress, cssClass and readOnly
 * in the report-object and section maps, resolve independently. Most strings equal the constant's
 * own name, but two section entries differ, so the result cannot be taken from name() and must
 * come from this table. The maps are written only in the static block.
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
 * Contains enumeration-to-property-name maps required by others.
 *
 */
class EnumPropertyNames
{
   /**
    * The outer key is the enum's Class object as returned by getDeclaringClass, and the value is
    * that enum's name map. Raw Class and wildcard Enum types let one field hold maps for unrelated
    * enums, and the inner lookup still compiles because Map.get accepts any Object key. Only
    * getPropertyName reads this field.
    */
   private static final Map<Class, Map<? extends Enum, String>> propertyNamesByEnum;

   /**
    * Runs once, when the class is initialized. The JVM finishes it before getPropertyName can run,
    * so every inner map is fully populated before any lookup, including lookups from other
    * threads.
    */
   static
   {
      // Every block below follows the same pattern: fill one inner map, then register it under its
      // enum's class literal. An enum that gets no block here has no outer entry.
      propertyNamesByEnum = new HashMap<Class, Map<? extends Enum, String>>();

      // AdornmentPropertiesEnum
      Map<AdornmentPropertiesEnum, String> adornmentPropertiesEnumToString = new HashMap<AdornmentPropertiesEnum, String>();
      // Worked example: getPropertyName(AdornmentPropertiesEnum.leftLineStyle) finds this map
      // under AdornmentPropertiesEnum.class and returns "leftLineStyle". Each adornment string
      // equals its constant's name.
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.leftLineStyle, "leftLineStyle");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.rightLineStyle, "rightLineStyle");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.topLineStyle, "topLineStyle");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.bottomLineStyle, "bottomLineStyle");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.tightHorizontal, "tightHorizontal");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.dropShadow, "dropShadow");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.foreColour, "foreColour");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.backColour, "backColour");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.cornerEllipseW, "cornerEllipseW");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.cornerEllipseH, "cornerEllipseH");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.lineWidth, "lineWidth");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.fillStyle, "fillStyle");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.drawingType, "drawingType");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.padContentRect, "padContentRect");
      adornmentPropertiesEnumToString.put(AdornmentPropertiesEnum.customizeFlag, "customizeFlag");
      // Registering under the class literal makes this map reachable only for constants whose
      // getDeclaringClass is AdornmentPropertiesEnum.
      propertyNamesByEnum.put(AdornmentPropertiesEnum.class, adornmentPropertiesEnumToString);

      // BooleanFieldPropertiesEnum
      Map<BooleanFieldPropertiesEnum, String> booleanFieldPropertiesEnumToString = new HashMap<BooleanFieldPropertiesEnum, String>();
      // Only outputType is named for boolean fields. Any BooleanFieldPropertiesEnum constant not
      // put here makes the inner get return null.
      booleanFieldPropertiesEnumToString.put(BooleanFieldPropertiesEnum.outputType, "outputType");
      propertyNamesByEnum.put(BooleanFieldPropertiesEnum.class, booleanFieldPropertiesEnumToString);

      // DateFieldPropertiesEnum
      Map<DateFieldPropertiesEnum, String> dateFieldPropertiesEnumToString = new HashMap<DateFieldPropertiesEnum, String>();
      // The date map covers the Windows default type, part ordering, per-part type choices, era
      // and calendar, and the zero-to-third separators plus the day-of-week separator. Every
      // string matches its constant name.
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.windowsDefaultType, "windowsDefaultType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dateOrder, "dateOrder");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.yearType, "yearType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.monthType, "monthType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dayType, "dayType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dayOfWeekType, "dayOfWeekType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dayOfWeekPosition, "dayOfWeekPosition");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dayOfWeekEnclosure, "dayOfWeekEnclosure");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.eraType, "eraType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.calendarType, "calendarType");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.zeroSeparator, "zeroSeparator");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.firstSeparator, "firstSeparator");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.secondSeparator, "secondSeparator");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.thirdSeparator, "thirdSeparator");
      dateFieldPropertiesEnumToString.put(DateFieldPropertiesEnum.dayOfWeekSeparator, "dayOfWeekSeparator");
      propertyNamesByEnum.put(DateFieldPropertiesEnum.class, dateFieldPropertiesEnumToString);

      // DateTimeFieldPropertiesEnum
      Map<DateTimeFieldPropertiesEnum, String> dateTimeFieldPropertiesEnumToString = new HashMap<DateTimeFieldPropertiesEnum, String>();
      // The date-time map names only the order and separator settings. The date and time parts
      // have their own enums, which are registered separately below.
      dateTimeFieldPropertiesEnumToString.put(DateTimeFieldPropertiesEnum.dateTimeOrder, "dateTimeOrder");
      dateTimeFieldPropertiesEnumToString.put(DateTimeFieldPropertiesEnum.separator, "separator");
      propertyNamesByEnum.put(DateTimeFieldPropertiesEnum.class, dateTimeFieldPropertiesEnumToString);

      // FieldPropertiesEnum
      Map<FieldPropertiesEnum, String> fieldPropertiesEnumToString = new HashMap<FieldPropertiesEnum, String>();
      // FieldPropertiesEnum holds settings common to fields. It is a separate enum class with its
      // own outer key, so its names never collide with the numeric, string, date or time maps.
      fieldPropertiesEnumToString.put(FieldPropertiesEnum.suppressIfDuplicate, "suppressIfDuplicate");
      fieldPropertiesEnumToString.put(FieldPropertiesEnum.systemDefaultFormatting, "systemDefaultFormatting");
      propertyNamesByEnum.put(FieldPropertiesEnum.class, fieldPropertiesEnumToString);

      // FontColourPropertiesEnum
      Map<FontColourPropertiesEnum, String> fontColourPropertiesEnumToString = new HashMap<FontColourPropertiesEnum, String>();
      // Font and colour names. A lookup such as FontColourPropertiesEnum.colour yields "colour",
      // distinct from the "foreColour" and "backColour" strings of the adornment map.
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.fontName, "fontName");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.size, "size");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.style, "style");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.underline, "underline");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.strikeOut, "strikeOut");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.colour, "colour");
      fontColourPropertiesEnumToString.put(FontColourPropertiesEnum.weight, "weight");
      propertyNamesByEnum.put(FontColourPropertiesEnum.class, fontColourPropertiesEnumToString);

      // GroupAreaPairPropertiesEnum
      Map<GroupAreaPairPropertiesEnum, String> groupAreaPairPropertiesEnumToString = new HashMap<GroupAreaPairPropertiesEnum, String>();
      // A single entry: newPageAfterNGroups is the only group-area-pair constant given a name
      // here.
      groupAreaPairPropertiesEnumToString.put(GroupAreaPairPropertiesEnum.newPageAfterNGroups, "newPageAfterNGroups");
      propertyNamesByEnum.put(GroupAreaPairPropertiesEnum.class, groupAreaPairPropertiesEnumToString);

      // NumericFieldPropertiesEnum
      Map<NumericFieldPropertiesEnum, String> numericFieldPropertiesEnumToProperty = new HashMap<NumericFieldPropertiesEnum, String>();
      // The numeric map variable ends in ToProperty rather than ToString, but it plays the same
      // role as the other inner maps and is registered the same way at the end of this block.
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.suppressIfZero, "suppressIfZero");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.negativeType, "negativeType");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.useThousandsSeparators, "useThousandsSeparators");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.useLeadingZero, "useLeadingZero");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.nDecimalPlaces, "nDecimalPlaces");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.roundingType, "roundingType");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.currencySymbolType, "currencySymbolType");
      // The line break only affects layout; this is an ordinary put like the others.
      numericFieldPropertiesEnumToProperty
            .put(NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage, "useOneCurrencySymbolPerPage");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.currencyPositionType,
            "currencyPositionType");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.thousandSymbol, "thousandSymbol");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.decimalSymbol, "decimalSymbol");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.currencySymbol, "currencySymbol");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.allowFieldClipping, "allowFieldClipping");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.useAccountingFormat, "useAccountingFormat");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.useReverseSign, "useReverseSign");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.zeroValue, "zeroValue");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.prefix, "prefix");
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.suffix, "suffix");
      // Each numeric string, including this one, matches its constant name, for example
      // suppressIfNoHorizontalPages maps to "suppressIfNoHorizontalPages".
      numericFieldPropertiesEnumToProperty.put(NumericFieldPropertiesEnum.suppressIfNoHorizontalPages,
            "suppressIfNoHorizontalPages");
      propertyNamesByEnum.put(NumericFieldPropertiesEnum.class, numericFieldPropertiesEnumToProperty);

      // ReportObjectPropertiesEnum
      Map<ReportObjectPropertiesEnum, String> reportObjectPropertiesEnumToString = new HashMap<ReportObjectPropertiesEnum, String>();
      // Report-object names. suppress, cssClass and readOnly also appear in the section map, but
      // they sit in a separate inner map. So getPropertyName(ReportObjectPropertiesEnum.suppress)
      // and getPropertyName(SectionPropertiesEnum.suppress) each return "suppress", each through
      // its own class key.
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.suppress, "suppress");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.horAlignment, "horAlignment");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.keepObjectTogether, "keepObjectTogether");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.closeBorder, "closeBorder");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.expand, "expand");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.toolTip, "toolTip");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.hyperlinkText, "hyperlinkText");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.hyperlinkType, "hyperlinkType");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.rotation, "rotation");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.cssClass, "cssClass");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.locking, "locking");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.readOnly, "readOnly");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.displayString, "displayString");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.deltaX, "deltaX");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.deltaWidth, "deltaWidth");
      // As with the other wrapped puts, the break only affects layout; the string matches the
      // constant name.
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.repeatOnHorizontalPages,
            "repeatOnHorizontalPages");
      reportObjectPropertiesEnumToString.put(ReportObjectPropertiesEnum.graphicLocation, "graphicLocation");
      propertyNamesByEnum.put(ReportObjectPropertiesEnum.class, reportObjectPropertiesEnumToString);

      // ReportPartBookmarkEnum
      Map<ReportPartBookmarkEnum, String> reportPartBookmarkEnumToString = new HashMap<ReportPartBookmarkEnum, String>();
      // Bookmark keys map to "reportURI", "objectName" and "dataContext". This is the only
      // registered enum whose name ends in Enum rather than PropertiesEnum, and lookups treat it
      // the same way.
      reportPartBookmarkEnumToString.put(ReportPartBookmarkEnum.reportURI, "reportURI");
      reportPartBookmarkEnumToString.put(ReportPartBookmarkEnum.objectName, "objectName");
      reportPartBookmarkEnumToString.put(ReportPartBookmarkEnum.dataContext, "dataContext");
      propertyNamesByEnum.put(ReportPartBookmarkEnum.class, reportPartBookmarkEnumToString);

      // SectionPropertiesEnum
      Map<SectionPropertiesEnum, String> sectionPropertiesEnumToString = new HashMap<SectionPropertiesEnum, String>();
      // Section names. Most entries repeat the constant name, with the two exceptions marked
      // below.
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.suppress, "suppress");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.hideArea, "hideArea");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.newPageBefore, "newPageBefore");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.newPageAfter, "newPageAfter");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.keepTogether, "keepTogether");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.suppressBlankSection, "suppressBlankSection");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.resetPageNAfter, "resetPageNAfter");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.printAtBottomOfPage, "printAtBottomOfPage");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.underlaySection, "underlaySection");
      // Here the string differs from the constant: SectionPropertiesEnum.backgroundColour yields
      // "backColour", the same string the adornment map gives AdornmentPropertiesEnum.backColour.
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.backgroundColour, "backColour");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.indentAmount, "indentAmount");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.freeFormPlacement, "freeFormPlacement");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.cssClass, "cssClass");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.reserveMinimumPageFooter, "reserveMinimumPageFooter");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.readOnly, "readOnly");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.relativePositions, "relativePositions");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.orientation, "orientation");
      // A second renamed entry: SectionPropertiesEnum.newPageAfterNVRecords yields
      // "newPageAfterNVisibleRecords". Callers that derive names from enum constants must use this
      // table to get the longer form.
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.newPageAfterNVRecords, "newPageAfterNVisibleRecords");
      sectionPropertiesEnumToString.put(SectionPropertiesEnum.clampPageFooter, "clampPageFooter");
      propertyNamesByEnum.put(SectionPropertiesEnum.class, sectionPropertiesEnumToString);

      // StringFieldPropertiesEnum
      Map<StringFieldPropertiesEnum, String> stringFieldPropertiesEnumToString = new HashMap<StringFieldPropertiesEnum, String>();
      // String-field names for indents, spacing, line limit, text interpretation and reading
      // order. Each string matches its constant name.
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.firstLineIndent, "firstLineIndent");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.leftIndent, "leftIndent");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.rightIndent, "rightIndent");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.lineSpacing, "lineSpacing");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.lineSpacingType, "lineSpacingType");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.characterSpacing, "characterSpacing");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.maxNLines, "maxNLines");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.textInterpretation, "textInterpretation");
      stringFieldPropertiesEnumToString.put(StringFieldPropertiesEnum.readingOrder, "readingOrder");
      propertyNamesByEnum.put(StringFieldPropertiesEnum.class, stringFieldPropertiesEnumToString);

      // SubreportPropertiesEnum
      Map<SubreportPropertiesEnum, String> subreportPropertiesEnumToString = new HashMap<SubreportPropertiesEnum, String>();
      // Subreport names. A lookup of SubreportPropertiesEnum.tabName returns "tabName".
      subreportPropertiesEnumToString.put(SubreportPropertiesEnum.suppressIfBlank, "suppressIfBlank");
      subreportPropertiesEnumToString.put(SubreportPropertiesEnum.onDemandName, "onDemandName");
      subreportPropertiesEnumToString.put(SubreportPropertiesEnum.tabName, "tabName");
      propertyNamesByEnum.put(SubreportPropertiesEnum.class, subreportPropertiesEnumToString);

      // TimeFieldPropertiesEnum
      Map<TimeFieldPropertiesEnum, String> timeFieldPropertiesEnumToString = new HashMap<TimeFieldPropertiesEnum, String>();
      // Time-field names cover the time base, the per-part types, the AM and PM strings and the
      // two separators. Every string matches its constant name.
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.timeBase, "timeBase");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.amPMType, "amPMType");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.hourType, "hourType");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.minuteType, "minuteType");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.secondType, "secondType");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.amString, "amString");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.pmString, "pmString");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.hourMinuteSeparator, "hourMinuteSeparator");
      timeFieldPropertiesEnumToString.put(TimeFieldPropertiesEnum.minuteSecondSeparator, "minuteSecondSeparator");
      propertyNamesByEnum.put(TimeFieldPropertiesEnum.class, timeFieldPropertiesEnumToString);
   }

   /**
    * Gets property name for given enumeration value.
    *
    * @param <T> the enumeration type.
    * @param enumValue enumeration value.
    * @return corresponding property name.
    */
   public static <T extends Enum> String getPropertyName(T enumValue)
   {
      // getDeclaringClass is used rather than getClass, so a constant with its own body, which is
      // an anonymous subclass, still finds its enum's map. A null enumValue throws
      // NullPointerException. An enum class with no registered map makes the first get return
      // null, so the chained get throws NullPointerException. A registered enum whose constant was
      // never put returns null.
      return propertyNamesByEnum.get(enumValue.getDeclaringClass()).get(enumValue);
   }
}
