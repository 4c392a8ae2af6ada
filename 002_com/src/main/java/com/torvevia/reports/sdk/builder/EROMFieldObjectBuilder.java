/*
 * Copies a report field object's definition and formatting onto a client field object. build first
 * applies the shared report-object properties. When a field definition exists, it then sets the
 * value type (using the given locale), the data source formula text, the group index for
 * group-name fields, the font colour and a field format. buildFieldFormat uses the format option's
 * value type to choose which type-specific formats to fill, and then always adds a common format
 * and a member format. Each type-specific builder copies its plain settings, mostly through
 * JRCToEROMTypeUtility conversions, and pairs them with a condition-formula container filled by a
 * matching helper that passes every per-setting formula through
 * EROMFormulaFieldBuilder.buildConditionFormula. All methods are static and share no state.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.MemberFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FieldFormat;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.IMemberFieldFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.MemberFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormat;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;
import com.priterio.sdk.enums.LineSpacingType;

import java.util.Locale;

/**
 * Builds client field objects from a {@link FieldObject}.
 */
public class EROMFieldObjectBuilder
{
    /**
     * The constructor is private and every member is static, so the class is never instantiated
     * and is used only through its static methods.
     */
    private EROMFieldObjectBuilder()
    {
    }

    /**
     * Builds {@link FieldObject}.
     *
     * @param fieldObject The {@link FieldObject} object model to build from.
     * @param clientFieldObject The return value from the client for building.
     * @param localeInfo The localeInfo.
     * @return The clientFieldObject.
     */
    public static IReportObject build(FieldObject fieldObject, IFieldObject clientFieldObject, Locale localeInfo)
    {
        // Set the common report object properties.
        EROMReportObjectBuilder.buildReportObject(fieldObject, clientFieldObject);

        // With no field definition, the client object keeps only the common report-object
        // properties set above. Its value type, data source name, group index, font colour and
        // field format are all left untouched.
        FieldDefinition fieldDef = fieldObject.getFieldDefinition();
        if (fieldDef != null)
        {
            // One value type drives both the client's field value type and the format choice in
            // buildFieldFormat, so it is read once and passed to both. buildFieldFormat calls
            // value() on it, so it must not be null.
            ValueType valueTypeForFormatOption = fieldDef.getValueTypeForFormatOption();
            // The locale is used only by setFieldValueType. None of the format builders below take
            // a locale.
            clientFieldObject.setFieldValueType(JRCToEROMTypeUtility.convertToFieldValueType(valueTypeForFormatOption), localeInfo);
            // The data source name is the definition's formula form text, not a display caption.
            clientFieldObject.setDataSourceName(fieldDef.getFormulaForm());

            // The client class is written with its full package name because the imported
            // FieldObject is the source model class with the same simple name. The group index is
            // set only when the client object is that concrete class; other IFieldObject
            // implementations skip this step without error.
            if (fieldDef instanceof GroupNameFieldDefinition && clientFieldObject instanceof com.dranetor.sdk.occa.report.definition.FieldObject)
            {
                ((com.dranetor.sdk.occa.report.definition.FieldObject)clientFieldObject).setGroupNameFieldGroupIndex(((GroupNameFieldDefinition)fieldDef).getGroupN());
            }

            //Set field font color.
            clientFieldObject.setFontColor(EROMReportObjectBuilder.buildFontColor(fieldObject.getFontColour()));

            //Set field format.
            clientFieldObject.setFieldFormat(buildFieldFormat(fieldObject.getFieldProperties(), fieldObject.getObjectProperties(), valueTypeForFormatOption));
        }

        // The caller's own client object is returned after being filled in, typed as
        // IReportObject.
        return clientFieldObject;
    }

    //- Section Field format stuff

    /**
     * Builds the field format, choosing the type-specific format from the format option's value type.
     *
     * @param props The field properties which contain all the format information.
     * @param reportObjectProps The report object properties.
     * @param valueTypeForFormatOption The value type deciding which format to build.
     * @return result the result fieldFormat
     */
    static IFieldFormat buildFieldFormat(FieldProperties props, ReportObjectProperties reportObjectProps, ValueType valueTypeForFormatOption)
    {
        // A new FieldFormat is created on every call. Any sub-format that the switch below does
        // not set stays as the new FieldFormat left it.
        IFieldFormat result = new FieldFormat();
        // The switch reads the raw number behind the value type. Each case fills only the
        // sub-formats listed under it: for example, value 9 yields a date format with no time
        // format, while value 15 yields date-time, date and time formats together.
        switch (valueTypeForFormatOption.value())
        {
            case 9:
                result.setDateFormat(buildDateFieldFormat(props.getDateFieldProperties()));
                break;
            case 15:
                // The date-time part holds only the separator and the order between date and time.
                // The date and time parts come from two other property groups of the same props.
                result.setDateTimeFormat(buildDateTimeFieldFormat(props.getDateTimeFieldProperties()));
                // Also set free-standing date and time formats.
                result.setDateFormat(buildDateFieldFormat(props.getDateFieldProperties()));
                result.setTimeFormat(buildTimeFieldFormat(props.getTimeFieldProperties()));
                break;
                
            case 10:
                result.setTimeFormat(buildTimeFieldFormat(props.getTimeFieldProperties()));
                break;
            case 11:
            // Values 11, 13 and 26 share one branch, so all three get a string format built from
            // the same string field properties.
            case 13:
            case 26:
                result.setStringFormat(buildStringFieldFormat(props.getStringFieldProperties()));
                break;
            case 8:
                // For this value only the boolean output format and its single condition formula
                // are carried over.
                result.setBooleanFormat(buildBooleanFieldFormat(props.getBooleanFieldProperties()));
                break;
            case 22:
            case 25:
                // No type-specific format for these value types.
                break;
            // Any value not named in a case reaches this branch. Numeric types get a numeric
            // format; non-numeric ones reach the assertion.
            default:
                if (valueTypeForFormatOption.isNumeric())
                {
                    // Both cases use the same numeric builder but read different property groups.
                    // A currency field takes its decimal places, symbols and rounding from
                    // getCurrencyFieldProperties, while every other numeric type uses
                    // getNumberFieldProperties.
                    result.setNumericFormat(buildNumericFieldFormat(valueTypeForFormatOption == ValueType.currency ? props.getCurrencyFieldProperties() : props.getNumberFieldProperties()));
                    break;
                }
                // With assertions enabled, an unmatched non-numeric value throws AssertionError.
                // With them disabled, as the JVM does by default, control reaches break and the
                // result carries no type-specific format, only the common and member formats added
                // below.
                assert false;
                break;
        }
        // These two steps run after the switch for every value type, including those that got no
        // type-specific format, so every returned format has a common part and a member part.
        result.setCommonFormat(buildCommonFieldFormat(props, reportObjectProps));
        // buildMemberFieldFormat accepts a null member property group and then returns a member
        // format whose display format was never set.
        result.setMemberFormat(buildMemberFieldFormat(props.getMemberFieldProperties()));

        return result;
    }

    /**
     * Build BooleanFieldFormat object model.
     */
    private static IBooleanFieldFormat buildBooleanFieldFormat(BooleanFieldProperties pProps)
    {
        // A new boolean format is created per call, and pProps must not be null because its
        // getters are called directly.
        IBooleanFieldFormat booleanFieldFormat = new BooleanFieldFormat();

        // The plain output format and the output-type condition formula are both carried over; the
        // formula is stored under the outputFormat key.
        booleanFieldFormat.setOutputFormat(JRCToEROMTypeUtility.convertToBooleanOutputFormat(pProps.getOutputType()));
        // Only one entry, outputFormat, is filled in this container.
        BooleanFieldFormatConditionFormulas booleanFieldFormatConditionFormulas = new BooleanFieldFormatConditionFormulas();
        IConditionFormula conditionalFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getOutputTypeFormula());
        booleanFieldFormatConditionFormulas.setFormula(BooleanFieldFormatConditionFormulaType.outputFormat, conditionalFormula);
        booleanFieldFormat.setConditionFormulas(booleanFieldFormatConditionFormulas);

        return booleanFieldFormat;
    }

    /**
     * Build DateFieldFormat object model.
     */
    private static IDateFieldFormat buildDateFieldFormat(DateFieldProperties pProps)
    {
        // Every date setting is copied from pProps without any check. pProps must not be null
        // because its getters are called directly.
        IDateFieldFormat dateFieldFormatResult = new DateFieldFormat();

        //settings
        dateFieldFormatResult.setDateFirstSeparator(pProps.getFirstSeparator());
        // The source's zero separator becomes the client's prefix separator, and below, its third
        // separator becomes the suffix separator. The condition formulas follow the same pairing,
        // so changing one mapping means changing it in both methods.
        dateFieldFormatResult.setDatePrefixSeparator(pProps.getZeroSeparator());
        dateFieldFormatResult.setDateSecondSeparator(pProps.getSecondSeparator());
        dateFieldFormatResult.setDateSuffixSeparator(pProps.getThirdSeparator());
        dateFieldFormatResult.setDayOfWeekSeparator(pProps.getDayOfWeekSeparator());
        // Year, month, day, weekday and era settings are source enums converted one by one into
        // the client's enums.
        dateFieldFormatResult.setYearFormat(JRCToEROMTypeUtility.convertToYearFormat(pProps.getYearType()));
        dateFieldFormatResult.setMonthFormat(JRCToEROMTypeUtility.convertToMonthFormat(pProps.getMonthType()));
        dateFieldFormatResult.setDayFormat(JRCToEROMTypeUtility.convertToDayFormat(pProps.getDayType()));
        dateFieldFormatResult.setDayOfWeekType(JRCToEROMTypeUtility.convertToDayOfWeekType(pProps.getDayOfWeekType()));
        dateFieldFormatResult.setDayOfWeekPosition(JRCToEROMTypeUtility.convertToDayOfWeekPosition(pProps.getDayOfWeekPosition()));
        dateFieldFormatResult.setEraType(JRCToEROMTypeUtility.convertToDateEraType(pProps.getEraType()));
        dateFieldFormatResult.setCalendarType(JRCToEROMTypeUtility.convertToDateCalendarType(pProps.getCalendarType()));
        dateFieldFormatResult.setDateOrder(JRCToEROMTypeUtility.convertToDateOrder(pProps.getDateOrder()));
        // The source's Windows default type maps to the client's system default type. Its
        // condition formula is paired the same way in buildDateFieldFormatConditionFormulas.
        dateFieldFormatResult.setSystemDefaultType(JRCToEROMTypeUtility.convertToDateSystemDefaultType(pProps.getWindowsDefaultType()));
        dateFieldFormatResult.setDayOfWeekEnclosure(JRCToEROMTypeUtility.convertToDayOfWeekEnclosure(pProps.getDayOfWeekEnclosure()));

        // The condition formulas are built from the same pProps, so each plain value and its
        // formula come from one property group.
        dateFieldFormatResult.setConditionFormulas(buildDateFieldFormatConditionFormulas(pProps));

        return dateFieldFormatResult;
    }

    /**
     * Build TimeFieldFormat object model.
     */
    private static ITimeFieldFormat buildTimeFieldFormat(TimeFieldProperties pProps)
    {
        // Separators and AM/PM strings are copied as plain text, while the hour, minute, second,
        // AM/PM and time-base formats go through enum conversions.
        ITimeFieldFormat timeFieldFormatResult = new TimeFieldFormat();

        //settings
        timeFieldFormatResult.setHourMinuteSeparator(pProps.getHourMinuteSeparator());
        timeFieldFormatResult.setMinuteSecondSeparator(pProps.getMinuteSecondSeparator());
        // The AM and PM strings are passed through as given, with no default substituted for a
        // null or empty value.
        timeFieldFormatResult.setAMString(pProps.getAMString());
        timeFieldFormatResult.setPMString(pProps.getPMString());
        timeFieldFormatResult.setAMPMFormat(JRCToEROMTypeUtility.convertToAMPMFormat(pProps.getAMPMType()));
        timeFieldFormatResult.setHourFormat(JRCToEROMTypeUtility.convertToHourFormat(pProps.getHourType()));
        timeFieldFormatResult.setMinuteFormat(JRCToEROMTypeUtility.convertToMinuteFormat(pProps.getMinuteType()));
        timeFieldFormatResult.setSecondFormat(JRCToEROMTypeUtility.convertToSecondFormat(pProps.getSecondType()));
        timeFieldFormatResult.setTimeBase(JRCToEROMTypeUtility.convertToTimeBase(pProps.getTimeBase()));

        // Each plain time setting above has a matching condition formula built from the same
        // pProps.
        timeFieldFormatResult.setConditionFormulas(buildTimeFieldFormatConditionFormulas(pProps));

        return timeFieldFormatResult;
    }

    /**
     * Build DateTimeFieldFormat object model.
     */
    private static IDateTimeFieldFormat buildDateTimeFieldFormat(DateTimeFieldProperties pProps)
    {
        IDateTimeFieldFormat dateTimeFieldFormatResult = new DateTimeFieldFormat();

        // Only the separator and order between the date and time parts live here. The date and
        // time parts themselves are set separately by buildFieldFormat in the same branch.
        dateTimeFieldFormatResult.setDateTimeSeparator(pProps.getSeparator());
        dateTimeFieldFormatResult.setDateTimeOrder(JRCToEROMTypeUtility.convertToDateTimeOrder(pProps.getDateTimeOrder()));

        // The two condition formulas correspond to the two plain settings above.
        dateTimeFieldFormatResult.setConditionFormulas(buildDateTimeFieldFormatConditionFormulas(pProps));

        return dateTimeFieldFormatResult;
    }

    /**
     * Build NumericFieldFormat object model.
     */
    private static INumericFieldFormat buildNumericFieldFormat(NumericFieldProperties pProps)
    {
        INumericFieldFormat numericFieldFormatResult = new NumericFieldFormat();

        //settings
        numericFieldFormatResult.setDecimalSymbol(pProps.getDecimalSymbol());
        // The flags, decimal place count and symbols are copied from pProps as given, without
        // conversion.
        numericFieldFormatResult.setDisplayReverseSign(pProps.isUseReverseSign());
        numericFieldFormatResult.setEnableSuppressIfZero(pProps.isSuppressIfZero());
        numericFieldFormatResult.setEnableUseLeadZero(pProps.isUseLeadingZero());
        numericFieldFormatResult.setNDecimalPlaces(pProps.getNDecimalPlaces());
        numericFieldFormatResult.setThousandsSeparator(pProps.isUseThousandsSeparators());
        numericFieldFormatResult.setThousandSymbol(pProps.getThousandSymbol());
        // The default-format prompt maps to no zero value string.
        if ("<Default Format>".equals(pProps.getZeroValue()))
        {
            numericFieldFormatResult.setZeroValueString(null);
        }
        else
        {
            numericFieldFormatResult.setZeroValueString(pProps.getZeroValue());
        }
        numericFieldFormatResult.setAllowFieldClipping(pProps.isAllowFieldClipping());
        numericFieldFormatResult.setUseAccountingFormat(pProps.isUseAccountingFormat());
        // The converted symbol type is kept in a local because it is both stored and used to
        // choose how the remaining currency settings are filled.
        CurrencySymbolType currencySymbolFormat = JRCToEROMTypeUtility.convertToCurrencySymbolType(pProps.getCurrencySymbolType());
        numericFieldFormatResult.setCurrencySymbolFormat(currencySymbolFormat);
        // With no symbol, the source's symbol text, position and one-per-page flag are ignored.
        // The result gets an empty symbol, leadingCurrencyInsideNegative and false, whatever
        // pProps holds.
        if (currencySymbolFormat == CurrencySymbolType.noSymbol)
        {
            numericFieldFormatResult.setCurrencySymbol("");
            numericFieldFormatResult.setCurrencyPosition(CurrencyPositionFormat.leadingCurrencyInsideNegative);
            numericFieldFormatResult.setOneCurrencySymbolPerPage(false);
        }
        else
        {
            // In every other case all three currency settings come from pProps, with the position
            // converted to the client enum.
            numericFieldFormatResult.setCurrencySymbol(pProps.getCurrencySymbol());
            numericFieldFormatResult.setCurrencyPosition(JRCToEROMTypeUtility.convertToCurrencyPositionFormat(pProps.getCurrencyPositionType()));
            numericFieldFormatResult.setOneCurrencySymbolPerPage(pProps.isUseOneCurrencySymbolPerPage());
        }

        // The negative and rounding formats are converted enums, and their condition formulas are
        // among those built below.
        numericFieldFormatResult.setNegativeFormat(JRCToEROMTypeUtility.convertToNegativeType(pProps.getNegativeType()));
        numericFieldFormatResult.setRoundingFormat(JRCToEROMTypeUtility.convertToRoundingType(pProps.getRoundingType()));

        // Condition formulas are built for every numeric setting whichever currency branch ran. A
        // no-symbol format therefore still carries the currencySymbol, currencyPosition and
        // oneCurrencySymbolPerPage formulas.
        numericFieldFormatResult.setConditionFormulas(buildNumericFieldFormatConditionFormulas(pProps));

        return numericFieldFormatResult;
    }

    /**
     * Build StringFieldFormat object model.
     */
    private static IStringFieldFormat buildStringFieldFormat(StringFieldProperties pProps)
    {
        // A string format combines an indent-and-spacing block with character spacing, a line
        // limit, reading order and text interpretation.
        IStringFieldFormat stringFieldFormatResult = new StringFieldFormat();

        //indent
        IIndentAndSpacingFormat indentFormat = new IndentAndSpacingFormat();
        // Indents are copied as given, with no unit conversion in this method.
        indentFormat.setFirstLineIndent(pProps.getFirstLineIndent());
        indentFormat.setLeftIndent(pProps.getLeftIndent());
        indentFormat.setRightIndent(pProps.getRightIndent());
        stringFieldFormatResult.setIndentAndSpacingFormat(indentFormat);

        //linespace
        int lineSpacing = pProps.getLineSpacing();
        // Line spacing needs both the type and the integer amount. The double value comes from
        // converting the pair, not from the integer alone.
        LineSpacingType lineSpacingType = pProps.getLineSpacingType();
        indentFormat.setLineSpacing(JRCToEROMTypeUtility.convertLineSpacingToDouble(lineSpacingType, lineSpacing));
        indentFormat.setLineSpacingType(JRCToEROMTypeUtility.convertToLineSpacingType(lineSpacingType));

        //settings
        stringFieldFormatResult.setCharacterSpacing(pProps.getCharacterSpacing());
        // The maximum line count is copied unchanged from the source.
        stringFieldFormatResult.setMaxNumberOfLines(pProps.getMaxNLines());
        stringFieldFormatResult.setReadingOrder(JRCToEROMTypeUtility.convertToReadingOrder(pProps.getReadingOrder()));
        // The source's text interpretation becomes the client's text format, and its condition
        // formula is stored under textFormat below.
        stringFieldFormatResult.setTextFormat(JRCToEROMTypeUtility.convertToTextFormat(pProps.getTextInterpretation()));

        // Only text format and reading order get condition formulas. Indents, spacing and the line
        // limit have none.
        stringFieldFormatResult.setConditionFormulas(buildStringFieldFormatConditionFormulas(pProps));

        return stringFieldFormatResult;
    }

    /**
     * Build CommonFieldFormat object model.
     */
    private static ICommonFieldFormat buildCommonFieldFormat(FieldProperties props, ReportObjectProperties reportObjectProps)
    {
        ICommonFieldFormat commonFieldFormatResult = new CommonFieldFormat();

        // The system default and suppress-if-duplicate flags and the multi-value separator come
        // straight from the field properties.
        commonFieldFormatResult.setEnableSystemDefault(props.isUseSystemDefaultFormatting());
        commonFieldFormatResult.setEnableSuppressIfDuplicated(props.isSuppressIfDuplicate());
        commonFieldFormatResult.setMultiValueSeparatorSymbol(props.getMultiValueSeparatorSymbol());

        CommonFieldFormatConditionFormulas commonFieldFormatConditionFormulas = new CommonFieldFormatConditionFormulas();
        // suppress if duplicated
        IConditionFormula suppressIfDuplicatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(props.getSuppressIfDuplicateFormula());
        commonFieldFormatConditionFormulas.setFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated, suppressIfDuplicatedFormula);
        // display string
        IConditionFormula conditionDisplayString = EROMFormulaFieldBuilder.buildConditionFormula(reportObjectProps.getDisplayStringFormula());
        commonFieldFormatConditionFormulas.setFormula(CommonFieldFormatConditionFormulaType.displayString, conditionDisplayString);
        
        // The container holds two formulas, suppressIfDuplicated and displayString.
        commonFieldFormatResult.setConditionFormulas(commonFieldFormatConditionFormulas);
        
        return commonFieldFormatResult;
    }
    
    /**
     * Build MemberFieldFormat object model.
     */
    private static IMemberFieldFormat buildMemberFieldFormat(MemberFieldProperties jrcProps)
    {
        // A member format object is returned even when jrcProps is null, so buildFieldFormat
        // always has one to set. Only the display format depends on the input.
        IMemberFieldFormat memberFieldFormatResult = new MemberFieldFormat();
        if (jrcProps != null)
        {
            // The display type is converted to the client's member display format enum.
            memberFieldFormatResult.setDisplayFormat(JRCToEROMTypeUtility.convertToMemberDisplayFormat(jrcProps.getDisplayType()));
        }

        return memberFieldFormatResult;
    }

    // Formula condition section

    /**
     * Build DateFieldFormatConditionFormulas object model.
     */
    private static DateFieldFormatConditionFormulas buildDateFieldFormatConditionFormulas(DateFieldProperties pProps)
    {
        // One entry is added for each of the fifteen plain settings copied in
        // buildDateFieldFormat, each under the key matching that setting.
        DateFieldFormatConditionFormulas dateFieldFormatConditionFormulas = new DateFieldFormatConditionFormulas();
        // This one variable is reused for every formula. Each result is passed to setFormula
        // before the next assignment overwrites it, so each get...Formula call must stay directly
        // above its own setFormula.
        IConditionFormula calculatedFormula;

        // yearFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getYearTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.yearFormat, calculatedFormula);

        //monthFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getMonthTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.monthFormat, calculatedFormula);

        //dayFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDayTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dayFormat, calculatedFormula);

        //systemDefaultType
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getWindowsDefaultTypeFormula());
        // The Windows default type formula goes under the systemDefaultType key, matching the
        // plain mapping.
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.systemDefaultType, calculatedFormula);

        //dateOrder
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDateOrderFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dateOrder, calculatedFormula);

        //dayOfWeekType
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDayOfWeekTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekType, calculatedFormula);

        //dayOfWeekSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDayOfWeekSeparatorFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator, calculatedFormula);

        //dayOfWeekPosition
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDayOfWeekPositionFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition, calculatedFormula);

        //dateFirstSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getFirstSeparatorFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator, calculatedFormula);

        //dateSecondSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getSecondSeparatorFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator, calculatedFormula);

        //eraType
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getEraTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.eraType, calculatedFormula);

        //calendarType
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getCalendarTypeFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.calendarType, calculatedFormula);
        
        //datePrefixSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getZeroSeparatorFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator, calculatedFormula);

        //dateSuffixSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getThirdSeparatorFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator, calculatedFormula);
        
        //dayOfWeekEnclosure
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDayOfWeekEnclosureFormula());
        dateFieldFormatConditionFormulas.setFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure, calculatedFormula);

        // The container is returned to buildDateFieldFormat, which attaches it to the date format.
        return dateFieldFormatConditionFormulas;
    }

    /**
     * buildDateTimeFieldFormatConditionFormulas
     */
    private static DateTimeFieldFormatConditionFormulas buildDateTimeFieldFormatConditionFormulas(DateTimeFieldProperties pProps)
    {
        // Two entries are added, one for each plain setting in buildDateTimeFieldFormat.
        DateTimeFieldFormatConditionFormulas dateTimeFieldFormatConditionFormulas = new DateTimeFieldFormatConditionFormulas();
        IConditionFormula calculatedFormula;

        //dateTimeOrder
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDateTimeOrderFormula());
        dateTimeFieldFormatConditionFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder, calculatedFormula);

        //dateTimeSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getSeparatorFormula());
        dateTimeFieldFormatConditionFormulas.setFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator, calculatedFormula);

        // The container is returned to buildDateTimeFieldFormat for attachment.
        return dateTimeFieldFormatConditionFormulas;
    }

    /**
     * buildTimeFieldFormatConditionFormulas
     */
    private static TimeFieldFormatConditionFormulas buildTimeFieldFormatConditionFormulas(TimeFieldProperties pProps)
    {
        // Nine entries are added, one for each plain setting copied in buildTimeFieldFormat.
        TimeFieldFormatConditionFormulas timeFieldFormatConditionFormulas = new TimeFieldFormatConditionFormulas();
        IConditionFormula calculatedFormula;

        //timeBase
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getTimeBaseFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.timeBase, calculatedFormula);

        //AMPMFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getAMPMTypeFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMPMFormat, calculatedFormula);

        //hourFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getHourTypeFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourFormat, calculatedFormula);

        //minuteFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getMinuteTypeFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteFormat, calculatedFormula);

        //secondFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getSecondTypeFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.secondFormat, calculatedFormula);

        //PMString
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getPMStringFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.PMString, calculatedFormula);

        //AMString
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getAMStringFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.AMString, calculatedFormula);

        //minuteSecondSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getMinuteSecondSeparatorFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator, calculatedFormula);

        //hourMinuteSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getHourMinuteSeparatorFormula());
        timeFieldFormatConditionFormulas.setFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator, calculatedFormula);

        // The container is returned to buildTimeFieldFormat for attachment.
        return timeFieldFormatConditionFormulas;
    }

    /**
     * buildNumericFieldFormatConditionFormulas
     */
    private static NumericFieldFormatConditionFormulas buildNumericFieldFormatConditionFormulas(NumericFieldProperties pProps)
    {
        // Fourteen entries are added. The zero value string and the accounting-format flag set in
        // buildNumericFieldFormat get no condition formula here.
        NumericFieldFormatConditionFormulas numericFieldFormatConditionFormulas = new NumericFieldFormatConditionFormulas();
        IConditionFormula calculatedFormula;

        //nDecimalPlaces
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getNDecimalPlacesFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces, calculatedFormula);

        //roundingFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getRoundingTypeFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.roundingFormat, calculatedFormula);

        //enableUseLeadZero
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getUseLeadingZeroFormula());
        // Source getter names and client keys differ, following the plain setters:
        // getUseLeadingZeroFormula feeds enableUseLeadZero, and further down
        // getUseReverseSignFormula feeds displayReverseSign.
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero, calculatedFormula);

        //negativeFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getNegativeTypeFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.negativeFormat, calculatedFormula);

        //currencySymbolFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getCurrencySymbolTypeFormula());
        // This formula is stored even when the plain symbol type converts to noSymbol.
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat, calculatedFormula);

        //enableSuppressIfZero
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getSuppressIfZeroFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero, calculatedFormula);

        //thousandsSeparator
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getUseThousandsSeparatorsFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator, calculatedFormula);

        //thousandSymbol
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getThousandSymbolFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.thousandSymbol, calculatedFormula);

        //decimalSymbol
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getDecimalSymbolFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.decimalSymbol, calculatedFormula);

        //currencySymbol
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getCurrencySymbolFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencySymbol, calculatedFormula);

        //oneCurrencySymbolPerPage
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getUseOneCurrencySymbolPerPageFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage, calculatedFormula);

        //currencyPosition
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getCurrencyPositionTypeFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.currencyPosition, calculatedFormula);

        //displayReverseSign
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getUseReverseSignFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.displayReverseSign, calculatedFormula);

        // allowFieldClipping
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getAllowFieldClippingFormula());
        numericFieldFormatConditionFormulas.setFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping, calculatedFormula);
        
        // The container is returned to buildNumericFieldFormat, which attaches it last.
        return numericFieldFormatConditionFormulas;
    }

    /**
     * buildStringFieldFormatConditionFormulas
     */
    private static StringFieldFormatConditionFormulas buildStringFieldFormatConditionFormulas(StringFieldProperties pProps)
    {
        //Set up
        StringFieldFormatConditionFormulas stringFieldFormatConditionFormulas = new StringFieldFormatConditionFormulas();
        // Two entries are added, for text format and reading order, matching the two converted
        // settings in buildStringFieldFormat.
        IConditionFormula calculatedFormula;

        //textFormat
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getTextInterpretationFormula());
        stringFieldFormatConditionFormulas.setFormula(StringFieldFormatConditionFormulaType.textFormat, calculatedFormula);

        //readingOrder
        calculatedFormula = EROMFormulaFieldBuilder.buildConditionFormula(pProps.getReadingOrderFormula());
        stringFieldFormatConditionFormulas.setFormula(StringFieldFormatConditionFormulaType.readingOrder, calculatedFormula);

        // The container is returned to buildStringFieldFormat for attachment.
        return stringFieldFormatConditionFormulas;
    }
}
