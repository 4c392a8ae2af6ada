/*
 * Maps values and enum constants from the report-definition, formula, data-interface and
 * formatting models in the imports onto the matching types of the com.dranetor.sdk.occa model, and
 * also turns typed report values into plain Java objects. Almost every method is a stateless
 * switch from one input constant or numeric code to one output constant. Inputs that no case
 * covers are logged through the single shared static logger and then rejected with an
 * IllegalArgumentException that carries no message, so callers see a failure rather than a silent
 * fallback. A few methods copy settings onto a target object the caller supplies, and one adjusts
 * a formula string. No method keeps state between calls, so they need no call order.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.BitmapImage;
import com.dranetor.reports.common.EMFImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.WMFImage;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.UnsupportedFeatureType;
import com.dranetor.sdk.occa.report.definition.AMPMFormat;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.BooleanOutputFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabChartOrientation;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateCalendarType;
import com.dranetor.sdk.occa.report.definition.DateEraType;
import com.dranetor.sdk.occa.report.definition.DateOrder;
import com.dranetor.sdk.occa.report.definition.DateSystemDefaultType;
import com.dranetor.sdk.occa.report.definition.DateTimeOrder;
import com.dranetor.sdk.occa.report.definition.DayFormat;
import com.dranetor.sdk.occa.report.definition.DayOfWeekEnclosure;
import com.dranetor.sdk.occa.report.definition.DayOfWeekPosition;
import com.dranetor.sdk.occa.report.definition.DayOfWeekType;
import com.dranetor.sdk.occa.report.definition.DetailPrintDirection;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.LineSpacingType;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.MinuteFormat;
import com.dranetor.sdk.occa.report.definition.MonthFormat;
import com.dranetor.sdk.occa.report.definition.NegativeType;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.definition.ReadingOrder;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.SecondFormat;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.definition.TextFormat;
import com.dranetor.sdk.occa.report.definition.TextRotationAngle;
import com.dranetor.sdk.occa.report.definition.TimeBase;
import com.dranetor.sdk.occa.report.definition.YearFormat;
import com.dranetor.sdk.occa.report.document.ConvertDateTimeType;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.formulaservice.FormulaSyntaxes;
import com.dranetor.sdk.occa.report.formulaservice.FormulaValueType;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.DetailPrintingDirection;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Holds only static converters and cannot be instantiated. Most methods are package-private, so
 * callers outside this package can reach only the public ones: field and formula value types,
 * formula syntaxes, sort direction, value conversion and picture type.
 */
public class JRCToEROMTypeUtility
{
    /**
     * The one piece of shared state. Every default branch writes its error here just before it
     * throws, so the log holds the only text that says which conversion failed.
     */
    private static final Logger logger;
    
    /**
     * Private so that no instance can be made; every member is static.
     */
    private JRCToEROMTypeUtility() {
    }
    
    /**
     * Switches on the numeric code from value() rather than on the enum itself, so several codes
     * can share a result. Codes 4 and 17 both give int32sField, 5 and 18 both give int32uField,
     * and 6 and 16 both give numberField, so this conversion cannot be reversed for those pairs.
     * Code 255 is the only way to get unknownField. Any code not listed, for example 12, reaches
     * the default branch, which logs and throws.
     */
    public static FieldValueType convertToFieldValueType(final ValueType valueType) {
        switch (valueType.value()) {
            case 17: {
                return FieldValueType.int32sField;
            }
            case 18: {
                return FieldValueType.int32uField;
            }
            case 0: {
                return FieldValueType.int8sField;
            }
            case 1: {
                return FieldValueType.int8uField;
            }
            case 2: {
                return FieldValueType.int16sField;
            }
            case 3: {
                return FieldValueType.int16uField;
            }
            case 4: {
                return FieldValueType.int32sField;
            }
            case 5: {
                return FieldValueType.int32uField;
            }
            case 6: {
                return FieldValueType.numberField;
            }
            case 7: {
                return FieldValueType.currencyField;
            }
            case 9: {
                return FieldValueType.dateField;
            }
            case 10: {
                return FieldValueType.timeField;
            }
            case 15: {
                return FieldValueType.dateTimeField;
            }
            case 8: {
                return FieldValueType.booleanField;
            }
            case 11: {
                return FieldValueType.stringField;
            }
            case 14: {
                return FieldValueType.blobField;
            }
            case 13: {
                return FieldValueType.persistentMemoField;
            }
            // Code 16 lands on the same numberField as code 6, so after conversion the two can no
            // longer be told apart.
            case 16: {
                return FieldValueType.numberField;
            }
            case 255: {
                return FieldValueType.unknownField;
            }
            // Reached for any code without a case above. The exception has no message, so the log
            // line just before it is the only clue to what failed.
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert ValueType to FieldValueType");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Maps codes 0, 1 and 2 of the processing-plan ConvertDateTimeType onto toString, toDate and
     * keepDateTimeType. Any other code is logged and rejected.
     */
    static ConvertDateTimeType convertDpomDateTimeType(final com.torvevia.reports.dpom.processingplan.ConvertDateTimeType convertDateTimeType) {
        switch (convertDateTimeType.getCode()) {
            case 0: {
                return ConvertDateTimeType.toString;
            }
            case 1: {
                return ConvertDateTimeType.toDate;
            }
            case 2: {
                return ConvertDateTimeType.keepDateTimeType;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Cannot convert unknown ConvertDateTime type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * A switch on an enum constant. A null argument therefore throws a NullPointerException before
     * any case is tried. Apart from renames such as centred to horizontalCenter and defaultAligned
     * to useDefault, each constant maps to the one of the same name.
     */
    static Alignment convertAlignment(final AlignmentType alignmentType) {
        switch (alignmentType) {
            case defaultAligned: {
                return Alignment.useDefault;
            }
            case left: {
                return Alignment.left;
            }
            case centred: {
                return Alignment.horizontalCenter;
            }
            case right: {
                return Alignment.right;
            }
            case justified: {
                return Alignment.justified;
            }
            case decimal: {
                return Alignment.decimal;
            }
            // Reached only by an AlignmentType constant that has no case here, so adding a
            // constant to that enum without a case here makes the converter throw for it.
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert horizontal alignment types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Maps each SDK hyperlink kind one to one by name, except mixed, as noted below. A null
     * argument fails in the switch itself.
     */
    static HyperlinkType convertHyperlinkType(final com.priterio.sdk.enums.HyperlinkType hyperlinkType) {
        switch (hyperlinkType) {
            case undefined: {
                return HyperlinkType.undefined;
            }
            case html: {
                return HyperlinkType.html;
            }
            case crystalReport: {
                return HyperlinkType.crystalReport;
            }
            case website: {
                return HyperlinkType.website;
            }
            case email: {
                return HyperlinkType.email;
            }
            case drilldown: {
                return HyperlinkType.drilldown;
            }
            case websiteFieldValue: {
                return HyperlinkType.websiteFieldValue;
            }
            case emailFieldValue: {
                return HyperlinkType.emailFieldValue;
            }
            // mixed has no own target and is reported as undefined.
            case mixed: {
                return HyperlinkType.undefined;
            }
            case reportObject: {
                return HyperlinkType.reportObject;
            }
            case reportObjectDisabled: {
                return HyperlinkType.reportObjectDisabled;
            }
            case reportObjectAbsolute: {
                return HyperlinkType.reportObjectAbsolute;
            }
            case reportObjectRelative: {
                return HyperlinkType.reportObjectRelative;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert Hyperlink types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * dashLine and dotLine are renamed to dashedLine and dottedLine. noLine, singleLine and
     * doubleLine keep their names. Any other style is logged and rejected.
     */
    static LineStyle convertLineStyle(final com.priterio.sdk.enums.LineStyle lineStyle) {
        switch (lineStyle) {
            case noLine: {
                return LineStyle.noLine;
            }
            case singleLine: {
                return LineStyle.singleLine;
            }
            case doubleLine: {
                return LineStyle.doubleLine;
            }
            case dashLine: {
                return LineStyle.dashedLine;
            }
            case dotLine: {
                return LineStyle.dottedLine;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert LineStyle enums");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Accepts only the exact angles 0, 90 and 270. Any other value, for example 180, or 450 for a
     * full turn plus 90, is logged and rejected rather than normalised.
     */
    static TextRotationAngle convertRotationAngle(final int angle) {
        switch (angle) {
            case 0: {
                return TextRotationAngle.rotate0;
            }
            case 90: {
                return TextRotationAngle.rotate90;
            }
            case 270: {
                return TextRotationAngle.rotate270;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert rotation value");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Switches on the data-interface operation code. The cases are not in numeric order, but each
     * one returns at once, so their order does not matter. Codes 0 to 18 and 20 are mapped; code
     * 19 and any other code reach the default and throw. For example, code 20 gives noOperation
     * and code 13 gives median.
     */
    static SummaryOperation convertSummaryOperation(final com.torvevia.reports.datainterface.SummaryOperation summaryOperation) {
        switch (summaryOperation.getCode()) {
            case 10: {
                return SummaryOperation.correlation;
            }
            case 6: {
                return SummaryOperation.count;
            }
            case 11: {
                return SummaryOperation.covariance;
            }
            case 8: {
                return SummaryOperation.popStandardDeviation;
            }
            case 3: {
                return SummaryOperation.standardDeviation;
            }
            case 20: {
                return SummaryOperation.noOperation;
            }
            case 17: {
                return SummaryOperation.mode;
            }
            case 18: {
                return SummaryOperation.nthMostFrequent;
            }
            case 14: {
                return SummaryOperation.percentile;
            }
            case 15: {
                return SummaryOperation.nthLargest;
            }
            case 16: {
                return SummaryOperation.nthSmallest;
            }
            case 2: {
                return SummaryOperation.variance;
            }
            case 7: {
                return SummaryOperation.popVariance;
            }
            case 13: {
                return SummaryOperation.median;
            }
            case 12: {
                return SummaryOperation.weightedAvg;
            }
            case 0: {
                return SummaryOperation.sum;
            }
            case 9: {
                return SummaryOperation.distinctCount;
            }
            case 4: {
                return SummaryOperation.maximum;
            }
            case 5: {
                return SummaryOperation.minimum;
            }
            case 1: {
                return SummaryOperation.average;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert summary operations");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Codes 0 to 3 of the report-definition condition type become nocondition, onchangeoffield,
     * onchangeofgroup and onformula. Any other code is logged and rejected.
     */
    static RunningTotalCondition convertRunningTotalCondition(final com.dranetor.reports.reportdefinition.RunningTotalCondition.ConditionType conditionType) {
        switch (conditionType.getCode()) {
            case 1: {
                return RunningTotalCondition.onchangeoffield;
            }
            case 2: {
                return RunningTotalCondition.onchangeofgroup;
            }
            case 3: {
                return RunningTotalCondition.onformula;
            }
            case 0: {
                return RunningTotalCondition.nocondition;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Unable to convert running total reset condition types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Holds the same mapping as convertRunningTotalCondition, case for case. A change made to one
     * method does not reach the other.
     */
    static RunningTotalCondition convertRunningTotalConditionType(final com.dranetor.reports.reportdefinition.RunningTotalCondition.ConditionType conditionType) {
        switch (conditionType.getCode()) {
            case 1: {
                return RunningTotalCondition.onchangeoffield;
            }
            case 2: {
                return RunningTotalCondition.onchangeofgroup;
            }
            case 3: {
                return RunningTotalCondition.onformula;
            }
            case 0: {
                return RunningTotalCondition.nocondition;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Unable to convert running total reset condition types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Only codes 0, 2 and 3 are mapped, to report, stored-procedure and connection parameters.
     * Code 1 and any other value reach the default and throw.
     */
    static ParameterFieldType convertParameterFieldType(final ParameterType parameterType) {
        switch (parameterType.getValue()) {
            case 3: {
                return ParameterFieldType.connectionParameter;
            }
            case 2: {
                return ParameterFieldType.storedProcedureParameter;
            }
            case 0: {
                return ParameterFieldType.reportParameter;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert Parameter field types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The result depends on two inputs: sortMethod picks none, ascending or descending, and the
     * base value type picks the family of ordering. getBaseValueType() is consulted, not the type
     * itself. For example, method 1 with base code 11 gives alphabeticalAscending, and method 2
     * with base code 9 gives datetimeDescending. Method 0 returns noSort without reading
     * valueType.
     */
    static ParameterSortOrder convertParameterSortOrder(final SortMethod sortMethod, final ValueType valueType) {
        switch (sortMethod.getValue()) {
            case 0: {
                return ParameterSortOrder.noSort;
            }
            case 1: {
                // The value codes grouped here match the ones convertToFieldValueType maps to
                // number and currency (6, 7), date, time and dateTime (9, 10, 15), boolean (8) and
                // string (11). Any other base type is rejected, even when ascending order is asked
                // for.
                switch (valueType.getBaseValueType().value()) {
                    case 6:
                    case 7: {
                        return ParameterSortOrder.numericalAscending;
                    }
                    case 9:
                    case 10:
                    case 15: {
                        return ParameterSortOrder.datetimeAscending;
                    }
                    case 11: {
                        return ParameterSortOrder.alphabeticalAscending;
                    }
                    // A boolean parameter always gets noSort, whichever direction is asked for.
                    case 8: {
                        return ParameterSortOrder.noSort;
                    }
                    default: {
                        JRCToEROMTypeUtility.logger.error("Failed to convert SortMethod types");
                        throw new IllegalArgumentException();
                    }
                }
            }
            // Each branch of the inner switch in the ascending block returns or throws, so control
            // never falls through into this descending block. This block mirrors the ascending
            // grouping with the descending constants.
            case 2: {
                switch (valueType.getBaseValueType().value()) {
                    case 6:
                    case 7: {
                        return ParameterSortOrder.numericalDescending;
                    }
                    case 9:
                    case 10:
                    case 15: {
                        return ParameterSortOrder.datetimeDescending;
                    }
                    case 11: {
                        return ParameterSortOrder.alphabeticalDescending;
                    }
                    case 8: {
                        return ParameterSortOrder.noSort;
                    }
                    default: {
                        JRCToEROMTypeUtility.logger.error("Failed to convert SortMethod types");
                        throw new IllegalArgumentException();
                    }
                }
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert SortMethod types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Code 0 gives the crystal syntax and code 1 gives basic. convertToFormulaSyntaxes relies on
     * this method for each element, so adding a syntax here also widens what that method accepts.
     */
    static FormulaSyntax convertFormulaSyntax(final FormulaInfo.Syntax syntax) {
        switch (syntax.value()) {
            case 1: {
                return FormulaSyntax.basic;
            }
            case 0: {
                return FormulaSyntax.crystal;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert formula syntax types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * A null array gives null, and an empty array gives an empty FormulaSyntaxes. Elements are
     * converted in array order. If any element is unknown, convertFormulaSyntax throws and no
     * partly filled collection is returned.
     */
    public static FormulaSyntaxes convertToFormulaSyntaxes(final FormulaInfo.Syntax[] array) {
        if (array == null) {
            return null;
        }
        final FormulaSyntaxes formulaSyntaxes = new FormulaSyntaxes();
        for (int i = 0; i < array.length; ++i) {
            formulaSyntaxes.add(convertFormulaSyntax(array[i]));
        }
        return formulaSyntaxes;
    }
    
    /**
     * Codes 1 and 2 both give asDefaultValue, so the difference between them is lost. Code 0 gives
     * asException, and any other code is logged and rejected.
     */
    static FormulaNullTreatment convertFormulaNullTreatment(final FormulaInfo.NullTreatment nullTreatment) {
        switch (nullTreatment.value()) {
            case 0: {
                return FormulaNullTreatment.asException;
            }
            case 1: {
                return FormulaNullTreatment.asDefaultValue;
            }
            case 2: {
                return FormulaNullTreatment.asDefaultValue;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert NullTreatment types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Scalar codes map to their plain types. Each range, array and range-array code is the
     * matching scalar code plus 4096, 8192 or 12288 respectively. For example, dateTime is 15,
     * dateTimeRange 4111, dateTimeArray 8207 and dateTimeRangeArray 12303. Boolean has an array
     * case (8200) but no range or range-array case, so 4104 and 12296 throw.
     */
    public static FormulaValueType convertToFormulaValueType(final com.dranetor.reports.common.value.FormulaValueType formulaValueType) {
        switch (formulaValueType.value()) {
            case 9: {
                return FormulaValueType.date;
            }
            case 10: {
                return FormulaValueType.time;
            }
            case 15: {
                return FormulaValueType.dateTime;
            }
            case 8: {
                return FormulaValueType.bool;
            }
            // 4111 is 4096 plus the dateTime scalar code 15. The other range cases below follow
            // the same offset, for example numberRange 4102 is 4096 plus 6.
            case 4111: {
                return FormulaValueType.dateTimeRange;
            }
            case 11: {
                return FormulaValueType.string;
            }
            case 6: {
                return FormulaValueType.number;
            }
            case 7: {
                return FormulaValueType.currency;
            }
            case 255: {
                return FormulaValueType.unknown;
            }
            case 4103: {
                return FormulaValueType.currencyRange;
            }
            case 4105: {
                return FormulaValueType.dateRange;
            }
            case 4106: {
                return FormulaValueType.timeRange;
            }
            case 4107: {
                return FormulaValueType.stringRange;
            }
            case 4102: {
                return FormulaValueType.numberRange;
            }
            case 4351: {
                return FormulaValueType.unknownRange;
            }
            // Array codes add 8192 to the scalar code. For example, booleanArray 8200 is 8192 plus
            // 8, and unknownArray 8447 is 8192 plus 255.
            case 8207: {
                return FormulaValueType.dateTimeArray;
            }
            case 8200: {
                return FormulaValueType.booleanArray;
            }
            case 8199: {
                return FormulaValueType.currencyArray;
            }
            case 8201: {
                return FormulaValueType.dateArray;
            }
            case 8202: {
                return FormulaValueType.timeArray;
            }
            case 8203: {
                return FormulaValueType.stringArray;
            }
            case 8198: {
                return FormulaValueType.numberArray;
            }
            case 8447: {
                return FormulaValueType.unknownArray;
            }
            // Range-array codes add 12288. For example, numberRangeArray 12294 is 12288 plus 6,
            // and unknownRangeArray 12543 is 12288 plus 255.
            case 12303: {
                return FormulaValueType.dateTimeRangeArray;
            }
            case 12298: {
                return FormulaValueType.timeRangeArray;
            }
            case 12295: {
                return FormulaValueType.currencyRangeArray;
            }
            case 12297: {
                return FormulaValueType.dateRangeArray;
            }
            case 12299: {
                return FormulaValueType.stringRangeArray;
            }
            case 12294: {
                return FormulaValueType.numberRangeArray;
            }
            case 12543: {
                return FormulaValueType.unknownRangeArray;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert FormulaValueType types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Converts the data-model join enforcement into the SDK form. EnforcedBoth, EnforcedFrom and
     * EnforcedTo keep their direction, and NotEnforced becomes notEnforced.
     */
    static TableJoinEnforced convertTableJoinEnforced(final IDFTableJoin.EnforceType enforceType) {
        switch (enforceType) {
            case EnforcedBoth: {
                return TableJoinEnforced.both;
            }
            case EnforcedFrom: {
                return TableJoinEnforced.from;
            }
            case EnforcedTo: {
                return TableJoinEnforced.to;
            }
            case NotEnforced: {
                return TableJoinEnforced.notEnforced;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert TableJoinEnforced operators");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * A straight name-for-name mapping of the ten join kinds. The only spelling change is
     * ParalleleJoin to parallelJoin. Any other constant is logged and rejected.
     */
    static TableJoinOperator convertTableJoinOperator(final IDFTableJoin.JoinType joinType) {
        switch (joinType) {
            case CrossJoin: {
                return TableJoinOperator.crossJoin;
            }
            case FullOuterJoin: {
                return TableJoinOperator.fullOuterJoin;
            }
            case InnerJoin: {
                return TableJoinOperator.innerJoin;
            }
            case LeftOuterJoin: {
                return TableJoinOperator.leftOuterJoin;
            }
            case ParalleleJoin: {
                return TableJoinOperator.parallelJoin;
            }
            case ProductJoin: {
                return TableJoinOperator.productJoin;
            }
            case TableRelationJoin: {
                return TableJoinOperator.tableRelationJoin;
            }
            case RightOuterJoin: {
                return TableJoinOperator.rightOuterJoin;
            }
            case SeriesJoin: {
                return TableJoinOperator.seriesJoin;
            }
            case UnionJoin: {
                return TableJoinOperator.unionJoin;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert table join operators");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Code 0 gives ascending and code 1 descending. Codes 2 and 3 both give noSort, so a round
     * trip cannot tell them apart. Codes above 3 are rejected.
     */
    public static SortDirection convertToSortDirection(final com.dranetor.reports.common.enums.SortDirection sortDirection) {
        switch (sortDirection.value()) {
            case 1: {
                return SortDirection.descendingOrder;
            }
            case 0: {
                return SortDirection.ascendingOrder;
            }
            case 2: {
                return SortDirection.noSort;
            }
            case 3: {
                return SortDirection.noSort;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert sort directions");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The meaning of condition depends on valueType. A date type takes the calendar steps 0 to 7,
     * a time type takes the clock steps 0 to 3, and every other type takes a combined table 0 to
     * 11. For example, condition 9 gives minute for a dateTime field, but throws for a time field.
     */
    static DateCondition convertDateCondition(final ValueType valueType, final int condition) {
        // Compared by reference with ==, so only the exact ValueType.date and ValueType.time
        // instances pick the first two tables. Every other value, including dateTime, uses the
        // combined table.
        if (valueType == ValueType.date) {
            switch (condition) {
                case 0: {
                    return DateCondition.daily;
                }
                case 1: {
                    return DateCondition.weekly;
                }
                case 2: {
                    return DateCondition.biweekly;
                }
                case 3: {
                    return DateCondition.semimonthly;
                }
                case 4: {
                    return DateCondition.monthly;
                }
                case 5: {
                    return DateCondition.quarterly;
                }
                case 6: {
                    return DateCondition.semiannually;
                }
                case 7: {
                    return DateCondition.annually;
                }
                default: {
                    JRCToEROMTypeUtility.logger.error("Failed to convert date conditions");
                    throw new IllegalArgumentException();
                }
            }
        }
        else if (valueType == ValueType.time) {
            // The time table starts again at 0 with second. Calendar steps such as monthly are not
            // reachable for a time field.
            switch (condition) {
                case 0: {
                    return DateCondition.second;
                }
                case 1: {
                    return DateCondition.minute;
                }
                case 2: {
                    return DateCondition.hour;
                }
                case 3: {
                    return DateCondition.amPm;
                }
                default: {
                    JRCToEROMTypeUtility.logger.error("Failed to convert time conditions");
                    throw new IllegalArgumentException();
                }
            }
        }
        else {
            // The combined table repeats the eight date steps at 0 to 7, then moves the four time
            // steps up by eight. So 8 gives second, 9 minute, 10 hour and 11 amPm.
            switch (condition) {
                case 0: {
                    return DateCondition.daily;
                }
                case 1: {
                    return DateCondition.weekly;
                }
                case 2: {
                    return DateCondition.biweekly;
                }
                case 3: {
                    return DateCondition.semimonthly;
                }
                case 4: {
                    return DateCondition.monthly;
                }
                case 5: {
                    return DateCondition.quarterly;
                }
                case 6: {
                    return DateCondition.semiannually;
                }
                case 7: {
                    return DateCondition.annually;
                }
                case 8: {
                    return DateCondition.second;
                }
                case 9: {
                    return DateCondition.minute;
                }
                case 10: {
                    return DateCondition.hour;
                }
                case 11: {
                    return DateCondition.amPm;
                }
                default: {
                    JRCToEROMTypeUtility.logger.error("Failed to convert dateTime conditions");
                    throw new IllegalArgumentException();
                }
            }
        }
    }
    
    /**
     * Codes 0 to 6 select how a boolean group breaks: on any change, on a change to yes or no, on
     * every yes or no, or when the next value is yes or no. Any other code is logged and rejected.
     */
    static BooleanCondition convertBooleanCondition(final int condition) {
        switch (condition) {
            case 0: {
                return BooleanCondition.anyChange;
            }
            case 1: {
                return BooleanCondition.onChangeToYes;
            }
            case 2: {
                return BooleanCondition.onChangeToNo;
            }
            case 3: {
                return BooleanCondition.onEveryYes;
            }
            case 4: {
                return BooleanCondition.onEveryNo;
            }
            case 5: {
                return BooleanCondition.onNextIsYes;
            }
            case 6: {
                return BooleanCondition.onNextIsNo;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert boolean group conditions");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * uninterpreted text maps to standardText, while rtf and html map to their interpreted
     * formats. Any other interpretation is rejected, not treated as plain text.
     */
    static TextFormat convertTextFormat(final TextInterpretationType textInterpretationType) {
        switch (textInterpretationType) {
            case rtf: {
                return TextFormat.RTFText;
            }
            case uninterpreted: {
                return TextFormat.standardText;
            }
            case html: {
                return TextFormat.HTMLText;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert text interpretation types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * A one-for-one mapping of the five boolean display styles. Only the capitalisation changes,
     * for example tOrF becomes TOrF and yOrN becomes YOrN.
     */
    static BooleanOutputFormat convertBooleanOutputFormat(final BooleanOutputType booleanOutputType) {
        switch (booleanOutputType) {
            case oneOrZero: {
                return BooleanOutputFormat.oneOrZero;
            }
            case trueOrFalse: {
                return BooleanOutputFormat.trueOrFalse;
            }
            case tOrF: {
                return BooleanOutputFormat.TOrF;
            }
            case yesOrNo: {
                return BooleanOutputFormat.yesOrNo;
            }
            case yOrN: {
                return BooleanOutputFormat.YOrN;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert boolean output types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The Windows-specific names are reduced to the neutral useLongDate, useShortDate and
     * notUsingDefaults. Any other constant is logged and rejected.
     */
    static DateSystemDefaultType convertDateSystemDefaultType(final com.priterio.sdk.enums.DateSystemDefaultType dateSystemDefaultType) {
        switch (dateSystemDefaultType) {
            case useWindowsLongDate: {
                return DateSystemDefaultType.useLongDate;
            }
            case useWindowsShortDate: {
                return DateSystemDefaultType.useShortDate;
            }
            case notUsingWindowsDefaults: {
                return DateSystemDefaultType.notUsingDefaults;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert system default types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Only leading and trailing positions exist on both sides. Any other constant is logged and
     * rejected.
     */
    static DayOfWeekPosition convertDayOfWeekPosition(final com.priterio.sdk.enums.DayOfWeekPosition dayOfWeekPosition) {
        switch (dayOfWeekPosition) {
            case leadingDayOfWeek: {
                return DayOfWeekPosition.leadingPosition;
            }
            case trailingDayOfWeek: {
                return DayOfWeekPosition.trailingPosition;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert day of week position types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The three day-of-week name lengths become shortType, longType and noType. The suffix
     * DayOfWeek is dropped from each name.
     */
    static DayOfWeekType convertDayOfWeekType(final com.priterio.sdk.enums.DayOfWeekType dayOfWeekType) {
        switch (dayOfWeekType) {
            case shortDayOfWeek: {
                return DayOfWeekType.shortType;
            }
            case longDayOfWeek: {
                return DayOfWeekType.longType;
            }
            case noDayOfWeek: {
                return DayOfWeekType.noType;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert day of week types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Each of the three field orders keeps its name, for example dayMonthYear to dayMonthYear. Any
     * other order is logged and rejected.
     */
    static DateOrder convertDateOrder(final com.priterio.sdk.enums.DateOrder dateOrder) {
        switch (dateOrder) {
            case yearMonthDay: {
                return DateOrder.yearMonthDay;
            }
            case dayMonthYear: {
                return DateOrder.dayMonthYear;
            }
            case monthDayYear: {
                return DateOrder.monthDayYear;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert date order types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The twelve calendar systems keep their names one for one. A calendar added to CalendarType
     * without a case here makes the conversion throw.
     */
    static DateCalendarType convertDateCalendarType(final CalendarType calendarType) {
        switch (calendarType) {
            case gregorianCalendar: {
                return DateCalendarType.gregorianCalendar;
            }
            case gregorianUSCalendar: {
                return DateCalendarType.gregorianUSCalendar;
            }
            case japaneseCalendar: {
                return DateCalendarType.japaneseCalendar;
            }
            case taiwaneseCalendar: {
                return DateCalendarType.taiwaneseCalendar;
            }
            case koreanCalendar: {
                return DateCalendarType.koreanCalendar;
            }
            case hijriCalendar: {
                return DateCalendarType.hijriCalendar;
            }
            case thaiCalendar: {
                return DateCalendarType.thaiCalendar;
            }
            case hebrewCalendar: {
                return DateCalendarType.hebrewCalendar;
            }
            case gregorianMEFrenchCalendar: {
                return DateCalendarType.gregorianMEFrenchCalendar;
            }
            case gregorianArabicCalendar: {
                return DateCalendarType.gregorianArabicCalendar;
            }
            case gregorianXlitEnglishCalendar: {
                return DateCalendarType.gregorianXlitEnglishCalendar;
            }
            case gregorianXlitFrenchCalendar: {
                return DateCalendarType.gregorianXlitFrenchCalendar;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert calendar types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Long, short and no era keep their names. Any other constant is logged and rejected.
     */
    static DateEraType convertDateEraType(final EraType eraType) {
        switch (eraType) {
            case longEra: {
                return DateEraType.longEra;
            }
            case shortEra: {
                return DateEraType.shortEra;
            }
            case noEra: {
                return DateEraType.noEra;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert date era types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Short, long and no year keep their names. Any other constant is logged and rejected.
     */
    static YearFormat convertYearFormat(final YearType yearType) {
        switch (yearType) {
            case shortYear: {
                return YearFormat.shortYear;
            }
            case longYear: {
                return YearFormat.longYear;
            }
            case noYear: {
                return YearFormat.noYear;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert Year formats");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Five month styles map by name, including leadingZeroNumericMonth. noMonth is a valid input
     * and is not treated as an error.
     */
    static MonthFormat convertMonthFormat(final MonthType monthType) {
        switch (monthType) {
            case shortMonth: {
                return MonthFormat.shortMonth;
            }
            case longMonth: {
                return MonthFormat.longMonth;
            }
            case numericMonth: {
                return MonthFormat.numericMonth;
            }
            case leadingZeroNumericMonth: {
                return MonthFormat.leadingZeroNumericMonth;
            }
            case noMonth: {
                return MonthFormat.noMonth;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert month formats");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Day styles map by name. There is no short or long day-name style here; day names are handled
     * by convertDayOfWeekType.
     */
    static DayFormat convertDayFormat(final DayType dayType) {
        switch (dayType) {
            case numericDay: {
                return DayFormat.numericDay;
            }
            case leadingZeroNumericDay: {
                return DayFormat.leadingZeroNumericDay;
            }
            case noDay: {
                return DayFormat.noDay;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert day formats");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The five enclosures map by name, including the FW parenthesis and bracket variants. Any
     * other constant is logged and rejected.
     */
    static DayOfWeekEnclosure convertDayOfWeekEnclosure(final com.priterio.sdk.enums.DayOfWeekEnclosure dayOfWeekEnclosure) {
        switch (dayOfWeekEnclosure) {
            case none: {
                return DayOfWeekEnclosure.none;
            }
            case inParentheses: {
                return DayOfWeekEnclosure.inParentheses;
            }
            case inSquareBrackets: {
                return DayOfWeekEnclosure.inSquareBrackets;
            }
            case inFWParentheses: {
                return DayOfWeekEnclosure.inFWParentheses;
            }
            case inFWSquareBrackets: {
                return DayOfWeekEnclosure.inFWSquareBrackets;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert day of week enclosure");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Both orders of date and time, and date-only and time-only, map by name. Any other constant
     * is logged and rejected.
     */
    static DateTimeOrder convertDateTimeOrder(final com.priterio.sdk.enums.DateTimeOrder dateTimeOrder) {
        switch (dateTimeOrder) {
            case dateThenTime: {
                return DateTimeOrder.dateThenTime;
            }
            case dateOnly: {
                return DateTimeOrder.dateOnly;
            }
            case timeThenDate: {
                return DateTimeOrder.timeThenDate;
            }
            case timeOnly: {
                return DateTimeOrder.timeOnly;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert date time formats");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Whether the AM/PM marker comes before or after the time. Only these two positions are
     * accepted.
     */
    static AMPMFormat convertAmPmFormat(final AMPMType ampmType) {
        switch (ampmType) {
            case before: {
                return AMPMFormat.before;
            }
            case after: {
                return AMPMFormat.after;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert AMPM type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The source suffix NoLeadingZero becomes the target prefix noLeadingZero, for example
     * numericHourNoLeadingZero to noLeadingZeroNumericHour. The minute and second converters below
     * use the same renaming.
     */
    static HourFormat convertHourFormat(final HourType hourType) {
        switch (hourType) {
            case numericHour: {
                return HourFormat.numericHour;
            }
            case numericHourNoLeadingZero: {
                return HourFormat.noLeadingZeroNumericHour;
            }
            case noHour: {
                return HourFormat.noHour;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert hour type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Renames the no-leading-zero form the same way as convertHourFormat. numericMinute and
     * noMinute keep their names.
     */
    static MinuteFormat convertMinuteFormat(final MinuteType minuteType) {
        switch (minuteType) {
            case numericMinute: {
                return MinuteFormat.numericMinute;
            }
            case numericMinuteNoLeadingZero: {
                return MinuteFormat.noLeadingZeroNumericMinute;
            }
            case noMinute: {
                return MinuteFormat.noMinute;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert minute type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    static SecondFormat convertSecondFormat(final SecondType secondType) {
        switch (secondType) {
            case noSecond: {
                return SecondFormat.noSecond;
            }
            case numericSecond: {
                return SecondFormat.numericSecond;
            }
            case numericSecondNoLeadingZero: {
                return SecondFormat.noLeadingZeroNumericSecond;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert seconds type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * mod12 becomes TwelveHour and mod24 becomes TwentyFourHour. Any other clock type is logged
     * and rejected.
     */
    static TimeBase convertTimeBase(final ClockType clockType) {
        switch (clockType) {
            case mod12: {
                return TimeBase.TwelveHour;
            }
            case mod24: {
                return TimeBase.TwentyFourHour;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert time bases type");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The four combinations of leading or trailing symbol, and inside or outside the negative
     * sign, map by name. Any other constant is logged and rejected.
     */
    static CurrencyPositionFormat convertCurrencyPositionFormat(final CurrencyPosition currencyPosition) {
        switch (currencyPosition) {
            case leadingCurrencyOutsideNegative: {
                return CurrencyPositionFormat.leadingCurrencyOutsideNegative;
            }
            case leadingCurrencyInsideNegative: {
                return CurrencyPositionFormat.leadingCurrencyInsideNegative;
            }
            case trailingCurrencyOutsideNegative: {
                return CurrencyPositionFormat.trailingCurrencyOutsideNegative;
            }
            case trailingCurrencyInsideNegative: {
                return CurrencyPositionFormat.trailingCurrencyInsideNegative;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert currency position formats");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The source names none, fixed and floating gain a Symbol suffix. Note that none becomes
     * noSymbol, not a null result.
     */
    static CurrencySymbolType convertCurrencySymbolType(final com.priterio.sdk.enums.CurrencySymbolType currencySymbolType) {
        switch (currencySymbolType) {
            case none: {
                return CurrencySymbolType.noSymbol;
            }
            case fixed: {
                return CurrencySymbolType.fixedSymbol;
            }
            case floating: {
                return CurrencySymbolType.floatingSymbol;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert currency symbol types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * none becomes notNegative. The minus and bracket styles keep their names. Any other constant
     * is logged and rejected.
     */
    static NegativeType convertNegativeType(final com.priterio.sdk.enums.NegativeType negativeType) {
        switch (negativeType) {
            case none: {
                return NegativeType.notNegative;
            }
            case leadingMinus: {
                return NegativeType.leadingMinus;
            }
            case trailingMinus: {
                return NegativeType.trailingMinus;
            }
            case bracketed: {
                return NegativeType.bracketed;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert negative types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Each rounding step from toTenBillionth up to toMillion gains a roundTo prefix. For example,
     * toHundredth becomes roundToHundredth.
     */
    static RoundingType convertRoundingType(final com.priterio.sdk.enums.RoundingType roundingType) {
        switch (roundingType) {
            case toUnit: {
                return RoundingType.roundToUnit;
            }
            case toTen: {
                return RoundingType.roundToTen;
            }
            case toHundred: {
                return RoundingType.roundToHundred;
            }
            case toThousand: {
                return RoundingType.roundToThousand;
            }
            case toTenThousand: {
                return RoundingType.roundToTenThousand;
            }
            case toHundredThousand: {
                return RoundingType.roundToHundredThousand;
            }
            case toMillion: {
                return RoundingType.roundToMillion;
            }
            case toTenth: {
                return RoundingType.roundToTenth;
            }
            case toHundredth: {
                return RoundingType.roundToHundredth;
            }
            case toThousandth: {
                return RoundingType.roundToThousandth;
            }
            case toTenThousandth: {
                return RoundingType.roundToTenThousandth;
            }
            case toHundredThousandth: {
                return RoundingType.roundToHundredThousandth;
            }
            case toMillionth: {
                return RoundingType.roundToMillionth;
            }
            case toTenMillionth: {
                return RoundingType.roundToTenMillionth;
            }
            case toHundredMillionth: {
                return RoundingType.roundToHundredMillionth;
            }
            case toBillionth: {
                return RoundingType.roundToBillionth;
            }
            case toTenBillionth: {
                return RoundingType.roundToTenBillionth;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert numeric rounding types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * The word Order is dropped, so leftToRightOrder becomes leftToRight and rightToLeftOrder
     * becomes rightToLeft.
     */
    static ReadingOrder convertReadingOrder(final ReadingOrderType readingOrderType) {
        switch (readingOrderType) {
            case leftToRightOrder: {
                return ReadingOrder.leftToRight;
            }
            case rightToLeftOrder: {
                return ReadingOrder.rightToLeft;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert reading order types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Gives only the kind of spacing. The numeric amount that goes with it comes from
     * lineSpacingValue, and both methods should receive the same lineSpacingType.
     */
    static LineSpacingType convertLineSpacingType(final com.priterio.sdk.enums.LineSpacingType lineSpacingType) {
        switch (lineSpacingType) {
            case multiple: {
                return LineSpacingType.multipleSpacing;
            }
            case exact: {
                return LineSpacingType.exactSpacing;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert line spacing types");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * For multiple spacing, the stored integer is passed through
     * StringFieldProperties.fromFixedPoint. For exact spacing, or any other type, the integer is
     * widened to a double unchanged, so exact with 240 gives 240.0. Unlike the converters, this
     * method never throws for an unexpected type.
     */
    static double lineSpacingValue(final com.priterio.sdk.enums.LineSpacingType lineSpacingType, final int value) {
        double spacing = value;
        if (lineSpacingType == com.priterio.sdk.enums.LineSpacingType.multiple) {
            spacing = StringFieldProperties.fromFixedPoint(value);
        }
        return spacing;
    }
    
    /**
     * Across-then-down and down-then-across map by name. Any other direction is logged and
     * rejected.
     */
    static DetailPrintDirection convertDetailPrintDirection(final DetailPrintingDirection detailPrintingDirection) {
        switch (detailPrintingDirection) {
            case acrossThenDown: {
                return DetailPrintDirection.acrossThenDown;
            }
            case downThenAcross: {
                return DetailPrintDirection.downThenAcross;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert detail printing directions");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Writes every setting directly onto the caller's targetStyle and returns nothing; the source
     * crossTabStyle is only read. Twelve settings are copied flag by flag, after which the
     * separate gridline flags collapse into one show-gridlines switch.
     */
    static void applyCrossTabStyle(final CrossTabStyle crossTabStyle, final ICrossTabStyle targetStyle) {
        targetStyle.enableIndentColumnLabels(crossTabStyle.isIndentColumnLabels());
        targetStyle.enableIndentRowLabels(crossTabStyle.isIndentRowLabels());
        targetStyle.setColumnLabelIndentHeight(crossTabStyle.getColumnLabelIndent());
        targetStyle.setRowLabelIndentWidth(crossTabStyle.getRowLabelIndent());
        targetStyle.setColumnTotalsOnTop(crossTabStyle.isRowTotalsOnTop());
        targetStyle.setRowTotalsOnLeft(crossTabStyle.isColumnTotalsOnLeft());
        targetStyle.setKeepColumnsTogether(crossTabStyle.isKeepColumnsTogether());
        targetStyle.setRepeatRowLabels(crossTabStyle.isRepeatRowLabels());
        targetStyle.setSuppressColumnGrandTotals(crossTabStyle.isSuppressColumnGrandTotals());
        targetStyle.setSuppressRowGrandTotals(crossTabStyle.isSuppressRowGrandTotals());
        targetStyle.setSuppressEmptyColumns(crossTabStyle.isSuppressEmptyColumns());
        targetStyle.setSuppressEmptyRows(crossTabStyle.isSuppressEmptyRows());
        targetStyle.setShowSummaryLabels(crossTabStyle.isShowSummaryLabels());
        // Gridlines are shown if any of the individual gridline kinds is enabled.
        final boolean labelGridlines = crossTabStyle.showsColumnLabelGridlines() || crossTabStyle.showsRowLabelGridlines();
        // The chain is one OR over six flags, built up in steps. For example, if only the
        // row-total gridline flag is true, every intermediate value stays false and the final call
        // still receives true. If all six are false, gridlines are turned off.
        final boolean withCellHorizontal = labelGridlines || crossTabStyle.showsCellHorizontalGridlines();
        final boolean withCellVertical = withCellHorizontal || crossTabStyle.showsCellVerticalGridlines();
        final boolean withColumnTotals = withCellVertical || crossTabStyle.showsColumnTotalGridlines();
        targetStyle.setShowGridlines(withColumnTotals || crossTabStyle.showsRowTotalGridlines());
    }
    
    /**
     * Only HORIZONTAL gives a horizontal direction. Every other arrangement, and a null value,
     * gives vertical.
     */
    static SummarizedFieldDirection summarizedFieldDirection(final FieldGrid.FieldGridArrangementType gridArrangementType) {
        return (gridArrangementType == FieldGrid.FieldGridArrangementType.HORIZONTAL) ? SummarizedFieldDirection.horizontal : SummarizedFieldDirection.vertical;
    }
    
    static void applyGridGroupFormat(final GridGroup gridGroup, final ICrossTabGroupFormat crossTabGroupFormat) {
        // The group's condition must be a CrossTabGroupCondition whose options are a GroupOptions.
        // Anything else throws a ClassCastException before any setting is applied to the target.
        final GroupOptions groupOptions = (GroupOptions)((CrossTabGroupCondition)gridGroup.getCondition()).getGroupOptions();
        crossTabGroupFormat.enableSuppressLabel(groupOptions.isSuppressRowColumnLabels());
        crossTabGroupFormat.enableSuppressSubtotal(groupOptions.isSuppressRowColumnTotals());
        // A group with no color gets the transparent color from colorOrTransparent rather than
        // null.
        crossTabGroupFormat.setBackgroundColor(colorOrTransparent(gridGroup.getColor()));
    }
    
    /**
     * The orientation code picks whether the first dimension is rows or columns, and useBoth picks
     * whether the second dimension is used too. Codes 0 and 2 give firstRow when useBoth is false,
     * and codes 1 and 3 give firstColumn. With useBoth, code 0 gives bothRows and code 2 gives
     * mixedRowColumn.
     */
    static CrossTabChartOrientation convertCrossTabChartOrientation(final ValueGridOrientation valueGridOrientation, final boolean useBoth) {
        switch (valueGridOrientation.getCode()) {
            case 2: {
                return useBoth ? CrossTabChartOrientation.mixedRowColumn : CrossTabChartOrientation.firstRow;
            }
            case 3: {
                return useBoth ? CrossTabChartOrientation.mixedColumnRow : CrossTabChartOrientation.firstColumn;
            }
            case 0: {
                return useBoth ? CrossTabChartOrientation.bothRows : CrossTabChartOrientation.firstRow;
            }
            case 1: {
                return useBoth ? CrossTabChartOrientation.bothColumns : CrossTabChartOrientation.firstColumn;
            }
            default: {
                // Unlike the other converters, an unknown code is not logged and does not throw.
                // It quietly becomes noData.
                return CrossTabChartOrientation.noData;
            }
        }
    }
    
    static Color colorOrTransparent(final Color color) {
        // A null color becomes white with alpha 0, which java.awt renders as fully transparent. A
        // non-null color is returned as the same instance.
        return (color == null) ? new Color(255, 255, 255, 0) : color;
    }
    
    /**
     * Returns the field's formula text unchanged, unless the field is a hierarchical summary. The
     * cast to SummaryFieldDefinitionBase runs only after isSummary() is true, because && stops
     * evaluation when the first test is false.
     */
    static String formulaText(final FieldDefinition fieldDefinition) {
        String formulaForm = fieldDefinition.getFormulaForm();
        if (fieldDefinition.isSummary() && ((SummaryFieldDefinitionBase)fieldDefinition).isHierarchical()) {
            // Insert the "across hierarchy" argument before the closing parenthesis.
            final StringBuilder sb = new StringBuilder();
            sb.append(formulaForm);
            // Drops the last character whatever it is, on the assumption that it is the closing
            // parenthesis. For example, Sum({t.x}, {t.g}) becomes Sum({t.x}, {t.g}, "across
            // hierarchy").
            sb.deleteCharAt(sb.length() - 1);
            sb.append(", ").append("\"").append("across hierarchy").append("\")");
            formulaForm = sb.toString();
        }
        return formulaForm;
    }
    
    /**
     * landscape and portrait keep their names, while reverseLandscape becomes useDefault. Any
     * other orientation is logged and rejected.
     */
    static PaperOrientation convertPaperOrientation(final PageOrientationType pageOrientationType) {
        switch (pageOrientationType) {
            case landscape: {
                return PaperOrientation.landscape;
            }
            case portrait: {
                return PaperOrientation.portrait;
            }
            case reverseLandscape: {
                return PaperOrientation.useDefault;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert detail printing directions");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Takes the target type from the value itself and returns null for a null value. It then
     * delegates to the three-argument overload.
     */
    public static Object convertCrystalValue(final CrystalValue crystalValue, final TimeZone timeZone) {
        return (crystalValue == null) ? null : convertCrystalValue(crystalValue, crystalValue.getValueType(), timeZone);
    }
    
    /**
     * Converts a value to a plain Java object according to valueType, which may differ from the
     * value's own type. The cast in the chosen branch must match the runtime class, otherwise a
     * ClassCastException is thrown. Code 255, which convertToFieldValueType accepts as unknown,
     * has no case here and throws.
     */
    public static Object convertCrystalValue(final CrystalValue crystalValue, final ValueType valueType, final TimeZone timeZone) {
        if (crystalValue == null) {
            return null;
        }
        switch (valueType.value()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                // Codes 0 to 5 are read as int. This is wider than the 8- and 16-bit field types
                // they map to in convertToFieldValueType, but the same width as codes 4 and 5.
                return new Integer(((NumericValue)crystalValue).getInt());
            }
            case 17:
            case 18: {
                // Codes 17 and 18 are read as long, although convertToFieldValueType maps them to
                // the same 32-bit field types as codes 4 and 5.
                return new Long(((NumericValue)crystalValue).getLong());
            }
            case 6:
            case 7:
            case 16: {
                // Number, currency and code 16 all become a Double, so currency keeps no separate
                // type once converted.
                return new Double(((NumericValue)crystalValue).getDouble());
            }
            case 8: {
                return ((BooleanValue)crystalValue).getBoolean() ? Boolean.TRUE : Boolean.FALSE;
            }
            case 9: {
                final DateValue dateValue = (DateValue)crystalValue;
                // A new GregorianCalendar starts at the current instant. Every field from year
                // down to millisecond is then overwritten, so the result does not depend on when
                // the call runs.
                final Calendar calendar = new GregorianCalendar();
                // With no zone given, the JVM default zone is used. The same calendar date
                // therefore yields different instants in different zones.
                calendar.setTimeZone((timeZone == null) ? TimeZone.getDefault() : timeZone);
                calendar.set(1, dateValue.getYear());
                // DateValue months are 1-based, while Calendar.MONTH (field 2) is 0-based. So
                // month 3 is stored as 2, which Calendar reads as March.
                calendar.set(2, dateValue.getMonth() - 1);
                calendar.set(5, dateValue.getDay());
                // Fields 11 to 14 are Calendar's hour of day, minute, second and millisecond.
                // Zeroing them gives midnight at the start of the day in the chosen zone.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                return calendar.getTime();
            }
            case 10: {
                final TimeValue timeValue = (TimeValue)crystalValue;
                // Built with java.sql.Time's hour, minute and second constructor. Fractional
                // seconds are dropped, and the timeZone argument plays no part.
                return new Time(timeValue.getHours(), timeValue.getMinutes(), timeValue.getWholeSeconds());
            }
            case 15: {
                final DateTimeValue dateTimeValue = (DateTimeValue)crystalValue;
                final Calendar calendar = new GregorianCalendar();
                calendar.setTimeZone((timeZone == null) ? TimeZone.getDefault() : timeZone);
                // A missing date part is replaced by DateValue.now(), and further down a missing
                // time part is replaced by TimeValue.now(). So a partial value still yields a full
                // Date.
                final DateValue dateValue = (dateTimeValue.getDateValue() == null) ? DateValue.now() : dateTimeValue.getDateValue();
                calendar.set(1, dateValue.getYear());
                calendar.set(2, dateValue.getMonth() - 1);
                calendar.set(5, dateValue.getDay());
                final TimeValue timeValue = (dateTimeValue.getTimeValue() == null) ? TimeValue.now() : dateTimeValue.getTimeValue();
                calendar.set(11, timeValue.getHours());
                calendar.set(12, timeValue.getMinutes());
                calendar.set(13, timeValue.getWholeSeconds());
                // Nanoseconds are cut down to whole milliseconds by integer division. For example,
                // 123456789 ns gives 123 ms; the remaining 456789 ns are lost.
                calendar.set(14, (int)(timeValue.getNanoseconds() / 1000000L));
                return calendar.getTime();
            }
            case 11:
            case 13: {
                // Codes 11 and 13 are both read as StringValue. These are the codes
                // convertToFieldValueType maps to string and persistent memo fields.
                return ((StringValue)crystalValue).getString();
            }
            case 14: {
                final BinaryValue binaryValue = (BinaryValue)crystalValue;
                // Wraps all bytes of the binary value in the SDK's ByteArray.
                return new ByteArray(binaryValue.getAllBytes());
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert CrystalValue");
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Tests the runtime class in order: bitmap, then EMF, then WMF. A null image, or any other
     * implementation, fails all three instanceof checks and gives unknown rather than throwing.
     */
    public static PictureType convertToPictureType(final ICrystalImage crystalImage) {
        if (crystalImage instanceof BitmapImage) {
            return PictureType.bitmap;
        }
        if (crystalImage instanceof EMFImage) {
            return PictureType.emf;
        }
        if (crystalImage instanceof WMFImage) {
            return PictureType.wmf;
        }
        return PictureType.unknown;
    }
    
    /**
     * Maps codes 0 to 24 of the missing-feature type to the SDK's unsupported-feature constants,
     * with each case returning at once. Any other code is logged and rejected.
     */
    static UnsupportedFeatureType convertUnsupportedFeatureType(final MissingFeatureType missingFeatureType) {
        switch (missingFeatureType.value()) {
            case 6: {
                return UnsupportedFeatureType.data;
            }
            case 1: {
                return UnsupportedFeatureType.fieldObjectsSqlExpressionFields;
            }
            case 4: {
                return UnsupportedFeatureType.chartsChartTexturesAndPictures;
            }
            case 5: {
                return UnsupportedFeatureType.chartsCrosstabOrGroup;
            }
            case 17: {
                return UnsupportedFeatureType.chartsOlap;
            }
            case 10: {
                return UnsupportedFeatureType.alerts;
            }
            case 2: {
                return UnsupportedFeatureType.objectPropertiesReadOnly;
            }
            case 3: {
                return UnsupportedFeatureType.objectPropertiesLockSizePosition;
            }
            case 0: {
                return UnsupportedFeatureType.reportsWithVBSyntaxFormulas;
            }
            case 13: {
                return UnsupportedFeatureType.reposisObject;
            }
            case 9: {
                return UnsupportedFeatureType.subreportsReimport;
            }
            case 7: {
                return UnsupportedFeatureType.geographicMaps;
            }
            case 11: {
                return UnsupportedFeatureType.dynamicCascadingPrompts;
            }
            case 14: {
                return UnsupportedFeatureType.textObjects;
            }
            case 8: {
                return UnsupportedFeatureType.flashObjects;
            }
            case 20: {
                return UnsupportedFeatureType.font;
            }
            case 16: {
                return UnsupportedFeatureType.olapGridObjects;
            }
            case 19: {
                return UnsupportedFeatureType.originalOrderGrouping;
            }
            case 12: {
                return UnsupportedFeatureType.commandTables;
            }
            case 15: {
                return UnsupportedFeatureType.readOnlyReport;
            }
            case 18: {
                return UnsupportedFeatureType.highlightingExpert;
            }
            case 22: {
                return UnsupportedFeatureType.interactiveSorting;
            }
            case 23: {
                return UnsupportedFeatureType.webPagination;
            }
            case 21: {
                return UnsupportedFeatureType.verifyOnFirstRefresh;
            }
            case 24: {
                return UnsupportedFeatureType.enhancedCrosstabFeatures;
            }
            default: {
                JRCToEROMTypeUtility.logger.error("Failed to convert CrystalValue");
                throw new IllegalArgumentException();
            }
        }
    }
    
    static {
        // Created once when the class loads. Messages are filed under the JRCCommunicationAdapter
        // logger name rather than this class's name, so logging settings for that name also govern
        // these errors.
        logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");
    }
}
