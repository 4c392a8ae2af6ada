/*
 * Converts report-model values, enum codes and field definitions from the source object model into
 * their v12 counterparts, one static method per kind of input. Most enum converters read the
 * source's numeric code (`value()`, `getCode()` or `getValue()`) and switch on it. Unknown codes
 * either throw or, where an assert guards the default, fall back to a fixed constant when
 * assertions are disabled. Values are converted recursively: date-times, ranges and arrays call
 * back into `convertCrystalValue` for their parts. Field definitions are not built here but looked
 * up or created through the `IFieldManager` passed in, and summaries recurse back into
 * `convertFieldDefinition` for the fields they reference. The class holds no state, so its methods
 * can be called in any order.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.renrotor.lov.FilterType;
import com.renrotor.lov.SortOrder;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.CustomFunctionFieldDefinition;
import com.dranetor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.common.enums.ReadingOrderType;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.SpecialCrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.saveddata.saveddata90.SpilledFieldInfo;
import com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.AreaPairCode;
import com.jalrolor.reports.reportdefinition.Connection;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.DetailPrintingDirection;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldGrid;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFormat;
import com.jalrolor.reports.reportdefinition.GroupType;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterType;
import com.jalrolor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.SortMethod;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.sdk.occa.report.data.ConnectionInfoKind;
import com.jalrolor.sdk.occa.report.data.FieldLinkOperator;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.FormulaNullTreatment;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.jalrolor.sdk.occa.report.data.ParameterFieldType;
import com.jalrolor.sdk.occa.report.data.ParameterSortMethod;
import com.jalrolor.sdk.occa.report.data.ParameterSortOrder;
import com.jalrolor.sdk.occa.report.data.ParameterValueRangeKind;
import com.jalrolor.sdk.occa.report.data.RangeValueBoundType;
import com.jalrolor.sdk.occa.report.data.SelectionOperation;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.TableJoinEnforced;
import com.jalrolor.sdk.occa.report.data.TableJoinOperator;
import com.priterio.sdk.enums.UnspecifiedValuesType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class V12PrimitivesBackward {

    /**
     * Private and empty so the class is never instantiated. Every member is static, and there are
     * no fields for calls to share.
     */
    private V12PrimitivesBackward() {
    }

    /**
     * Maps by the source's integer code rather than by constant identity, so only codes 0 through
     * 6 are accepted. For example, code 3 gives `DATE` and code 5 gives `DATE_TIME`. Any other
     * code, such as 7, reaches the default and throws `IllegalArgumentException`. A null argument
     * fails earlier, with a `NullPointerException` from the `value()` call.
     */
    static PromptValueType convertPromptValueType(
            final com.torvevia.prompting.objectmodel.common.PromptValueType promptValueType) {
        PromptValueType promptValueTypeV12;
        switch (promptValueType.value()) {
        case 0:
            promptValueTypeV12 = PromptValueType.NUMBER;
            break;
        case 1:
            promptValueTypeV12 = PromptValueType.CURRENCY;
            break;
        case 2:
            promptValueTypeV12 = PromptValueType.BOOLEAN;
            break;
        case 3:
            promptValueTypeV12 = PromptValueType.DATE;
            break;
        case 4:
            promptValueTypeV12 = PromptValueType.STRING;
            break;
        case 5:
            promptValueTypeV12 = PromptValueType.DATE_TIME;
            break;
        case 6:
            promptValueTypeV12 = PromptValueType.TIME;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized prompt value type");
        }
        return promptValueTypeV12;
    }

    /**
     * Three codes map in order: 0 to `noBound`, 1 to `exclusive` and 2 to `inclusive`. Every other
     * code throws `IllegalArgumentException`, so a bound type added to the source model must also
     * be added here before it can be converted.
     */
    static RangeValueBoundType convertRangeValueBoundType(final com.dranetor.sdk.occa.report.data.RangeValueBoundType rangeValueBoundType) {
        RangeValueBoundType rangeValueBoundTypeV12;
        switch (rangeValueBoundType.value()) {
        case 0:
            rangeValueBoundTypeV12 = RangeValueBoundType.noBound;
            break;
        case 1:
            rangeValueBoundTypeV12 = RangeValueBoundType.exclusive;
            break;
        case 2:
            rangeValueBoundTypeV12 = RangeValueBoundType.inclusive;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized range value bound");
        }
        return rangeValueBoundTypeV12;
    }

    /**
     * Converts to the data-layer `SortDirection`, not the report-definition one produced by
     * `convertSortDirection` further down. The accepted codes are 0, 1, 2 and 4 through 7. Code 3
     * has no case, so it throws like any unlisted value. For example, code 6 yields
     * `topNPercentage` and code 7 yields `bottomNPercentage`.
     */
    static SortDirection convertReportSortDirection(final com.dranetor.sdk.occa.report.data.SortDirection reportSortDirection) {
        SortDirection dataSortDirection;
        switch (reportSortDirection.value()) {
        case 0:
            dataSortDirection = SortDirection.ascendingOrder;
            break;

        case 1:
            dataSortDirection = SortDirection.descendingOrder;
            break;

        case 2:
            dataSortDirection = SortDirection.noSort;
            break;

        case 4:
            dataSortDirection = SortDirection.topNOrder;
            break;

        case 5:
            dataSortDirection = SortDirection.bottomNOrder;
            break;

        case 6:
            dataSortDirection = SortDirection.topNPercentage;
            break;

        case 7:
            dataSortDirection = SortDirection.bottomNPercentage;
            break;

        default:
            throw new IllegalArgumentException("Unrecognized sort direction");
        }
        return dataSortDirection;
    }

    /**
     * Translates by constant name rather than by code: the source value's `toString()` is handed
     * to `Enum.valueOf` on the target type. This only succeeds when that string exactly matches a
     * constant name in the target enum; otherwise `valueOf` throws `IllegalArgumentException`.
     * Null passes through as null.
     */
    static FilterType convertFilterType(final com.torvevia.lov.ILOVContext.FilterType filterType) {
        if (filterType == null) {
            return null;
        }
        return FilterType.valueOf(filterType.toString());
    }

    /**
     * Uses the same name-based translation as `convertFilterType`. The `toString()` of the source
     * sort order must equal a constant name of the target `SortOrder`, or `Enum.valueOf` throws
     * `IllegalArgumentException`. A null order returns null instead of failing.
     */
    static SortOrder convertSortOrder(final com.torvevia.lov.SortOrder sortOrder) {
        if (sortOrder == null) {
            return null;
        }
        return SortOrder.valueOf(sortOrder.toString());
    }

    /**
     * Only two codes exist here: 0 gives `asException` and 1 gives `asDefaultValue`. This differs
     * from `convertFormulaInfoNullTreatment`, which accepts three codes. Passing a code of 2 here
     * throws `IllegalArgumentException`.
     */
    static FormulaNullTreatment convertFormulaNullTreatment(final com.dranetor.sdk.occa.report.data.FormulaNullTreatment formulaNullTreatment) {
        FormulaNullTreatment formulaNullTreatmentV12;
        switch (formulaNullTreatment.value()) {
        case 0:
            formulaNullTreatmentV12 = FormulaNullTreatment.asException;
            break;
        case 1:
            formulaNullTreatmentV12 = FormulaNullTreatment.asDefaultValue;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized formula null treatment");
        }
        return formulaNullTreatmentV12;
    }

    /**
     * The accepted codes are -1, 1 and 2. Code 0 is not a case, so it throws together with every
     * other unlisted value. For example, -1 yields `SQL` and 2 yields `basic`.
     */
    static FormulaSyntax convertFormulaSyntax(final com.dranetor.sdk.occa.report.data.FormulaSyntax formulaSyntax) {
        FormulaSyntax formulaSyntaxV12;
        switch (formulaSyntax.value()) {
        case -1:
            formulaSyntaxV12 = FormulaSyntax.SQL;
            break;
        case 1:
            formulaSyntaxV12 = FormulaSyntax.crystal;
            break;
        case 2:
            formulaSyntaxV12 = FormulaSyntax.basic;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized formula syntax");
        }
        return formulaSyntaxV12;
    }

    /**
     * The source codes are sparse: 10, 12, 22 and 24 are absent and throw, as does anything above
     * 27. Codes 11 and 21 both produce `startWith`, so the converted value alone does not tell
     * which of the two codes came in. For example, code 19 yields `likeOneOf` and code 26 yields
     * `isNull`.
     */
    static SelectionOperation convertSelectionOperation(final com.dranetor.sdk.occa.report.data.SelectionOperation selectionOperation) {
        SelectionOperation selectionOperationV12;
        switch (selectionOperation.value()) {
        case 0:
            selectionOperationV12 = SelectionOperation.anyValue;
            break;
        case 1:
            selectionOperationV12 = SelectionOperation.equal;
            break;
        case 2:
            selectionOperationV12 = SelectionOperation.notEqual;
            break;
        case 3:
            selectionOperationV12 = SelectionOperation.lessThan;
            break;
        case 4:
            selectionOperationV12 = SelectionOperation.greaterThan;
            break;
        case 5:
            selectionOperationV12 = SelectionOperation.notGreaterThan;
            break;
        case 6:
            selectionOperationV12 = SelectionOperation.notLessThan;
            break;
        case 7:
            selectionOperationV12 = SelectionOperation.inRange;
            break;
        case 8:
            selectionOperationV12 = SelectionOperation.notInRange;
            break;
        case 9:
            selectionOperationV12 = SelectionOperation.oneOf;
            break;
        case 11:
            selectionOperationV12 = SelectionOperation.startWith;
            break;
        case 13:
            selectionOperationV12 = SelectionOperation.inPeriod;
            break;
        case 14:
            selectionOperationV12 = SelectionOperation.notInPeriod;
            break;
        case 15:
            selectionOperationV12 = SelectionOperation.isTrue;
            break;
        case 16:
            selectionOperationV12 = SelectionOperation.isFalse;
            break;
        case 17:
            selectionOperationV12 = SelectionOperation.like;
            break;
        case 18:
            selectionOperationV12 = SelectionOperation.notLike;
            break;
        case 19:
            selectionOperationV12 = SelectionOperation.likeOneOf;
            break;
        case 20:
            selectionOperationV12 = SelectionOperation.notLikeOneOf;
            break;
        case 21:
            selectionOperationV12 = SelectionOperation.startWith;
            break;
        case 23:
            selectionOperationV12 = SelectionOperation.startWithOneOf;
            break;
        case 25:
            selectionOperationV12 = SelectionOperation.formula;
            break;
        case 26:
            selectionOperationV12 = SelectionOperation.isNull;
            break;
        case 27:
            selectionOperationV12 = SelectionOperation.isNotNull;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized selection operation");
        }
        return selectionOperationV12;
    }

    /**
     * The codes are the single powers of two 1, 2, 4 and 8, and the switch matches them exactly. A
     * combined value such as 3 (1 plus 2) or 6 is not a case, so it throws
     * `IllegalArgumentException` rather than being split into parts.
     */
    static TableJoinEnforced convertTableJoinEnforced(final com.dranetor.sdk.occa.report.data.TableJoinEnforced tableJoinEnforced) {
        TableJoinEnforced tableJoinEnforcedV12;
        switch (tableJoinEnforced.value()) {
        case 1:
            tableJoinEnforcedV12 = TableJoinEnforced.notEnforced;
            break;
        case 2:
            tableJoinEnforcedV12 = TableJoinEnforced.from;
            break;
        case 4:
            tableJoinEnforcedV12 = TableJoinEnforced.to;
            break;
        case 8:
            tableJoinEnforcedV12 = TableJoinEnforced.both;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized table join enforced");
        }
        return tableJoinEnforcedV12;
    }

    /**
     * Like `convertTableJoinEnforced`, only exact powers of two from 1 up to 512 are cases. For
     * example, 4 gives `rightOuterJoin` and 256 gives `productJoin`. Zero, negative values and any
     * sum of two codes, such as 3, fall to the default and throw.
     */
    static TableJoinOperator convertTableJoinOperator(final com.dranetor.sdk.occa.report.data.TableJoinOperator tableJoinOperator) {
        TableJoinOperator tableJoinOperatorV12;
        switch (tableJoinOperator.value()) {
        case 1:
            tableJoinOperatorV12 = TableJoinOperator.innerJoin;
            break;
        case 2:
            tableJoinOperatorV12 = TableJoinOperator.leftOuterJoin;
            break;
        case 4:
            tableJoinOperatorV12 = TableJoinOperator.rightOuterJoin;
            break;
        case 8:
            tableJoinOperatorV12 = TableJoinOperator.fullOuterJoin;
            break;
        case 16:
            tableJoinOperatorV12 = TableJoinOperator.unionJoin;
            break;
        case 32:
            tableJoinOperatorV12 = TableJoinOperator.crossJoin;
            break;
        case 64:
            tableJoinOperatorV12 = TableJoinOperator.parallelJoin;
            break;
        case 128:
            tableJoinOperatorV12 = TableJoinOperator.seriesJoin;
            break;
        case 256:
            tableJoinOperatorV12 = TableJoinOperator.productJoin;
            break;
        case 512:
            tableJoinOperatorV12 = TableJoinOperator.tableRelationJoin;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized table join operator");
        }
        return tableJoinOperatorV12;
    }

    /**
     * Accepts the twelve powers of two from 1 to 2048, each mapped to one link operator. Code 64
     * yields `greaterThanLink` and 1024 yields `multiplyLink`. Because matching is exact, a value
     * that combines two operators, such as 5, throws instead of being decomposed.
     */
    static FieldLinkOperator convertFieldLinkOperator(final com.dranetor.sdk.occa.report.data.FieldLinkOperator fieldLinkOperator) {
        FieldLinkOperator fieldLinkOperatorV12;
        switch (fieldLinkOperator.value()) {
        case 1:
            fieldLinkOperatorV12 = FieldLinkOperator.andLink;
            break;
        case 2:
            fieldLinkOperatorV12 = FieldLinkOperator.orLink;
            break;
        case 4:
            fieldLinkOperatorV12 = FieldLinkOperator.equalLink;
            break;
        case 8:
            fieldLinkOperatorV12 = FieldLinkOperator.notEqualLink;
            break;
        case 16:
            fieldLinkOperatorV12 = FieldLinkOperator.lessThanLink;
            break;
        case 32:
            fieldLinkOperatorV12 = FieldLinkOperator.lessOrEqualLink;
            break;
        case 64:
            fieldLinkOperatorV12 = FieldLinkOperator.greaterThanLink;
            break;
        case 128:
            fieldLinkOperatorV12 = FieldLinkOperator.greaterOrEqualLink;
            break;
        case 256:
            fieldLinkOperatorV12 = FieldLinkOperator.plusLink;
            break;
        case 512:
            fieldLinkOperatorV12 = FieldLinkOperator.minusLink;
            break;
        case 1024:
            fieldLinkOperatorV12 = FieldLinkOperator.multiplyLink;
            break;
        case 2048:
            fieldLinkOperatorV12 = FieldLinkOperator.divideLink;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized field link operator");
        }
        return fieldLinkOperatorV12;
    }

    /**
     * The accepted codes form three groups: 0 through 15 contiguously, 21 through 24, and the two
     * values 250 and 255. Codes 16 to 20, and everything between 25 and 249, throw. For example,
     * 12 gives `transientMemoField` and 250 gives `sameAsInputField`.
     */
    static FieldValueType convertFieldValueType(final com.dranetor.sdk.occa.report.data.FieldValueType fieldValueType) {
        FieldValueType fieldValueTypeV12;
        switch (fieldValueType.value()) {
        case 0:
            fieldValueTypeV12 = FieldValueType.int8sField;
            break;
        case 1:
            fieldValueTypeV12 = FieldValueType.int8uField;
            break;
        case 2:
            fieldValueTypeV12 = FieldValueType.int16sField;
            break;
        case 3:
            fieldValueTypeV12 = FieldValueType.int16uField;
            break;
        case 4:
            fieldValueTypeV12 = FieldValueType.int32sField;
            break;
        case 5:
            fieldValueTypeV12 = FieldValueType.int32uField;
            break;
        case 6:
            fieldValueTypeV12 = FieldValueType.numberField;
            break;
        case 7:
            fieldValueTypeV12 = FieldValueType.currencyField;
            break;
        case 8:
            fieldValueTypeV12 = FieldValueType.booleanField;
            break;
        case 9:
            fieldValueTypeV12 = FieldValueType.dateField;
            break;
        case 10:
            fieldValueTypeV12 = FieldValueType.timeField;
            break;
        case 11:
            fieldValueTypeV12 = FieldValueType.stringField;
            break;
        case 12:
            fieldValueTypeV12 = FieldValueType.transientMemoField;
            break;
        case 13:
            fieldValueTypeV12 = FieldValueType.persistentMemoField;
            break;
        case 14:
            fieldValueTypeV12 = FieldValueType.blobField;
            break;
        case 15:
            fieldValueTypeV12 = FieldValueType.dateTimeField;
            break;
        case 21:
            fieldValueTypeV12 = FieldValueType.iconField;
            break;
        case 22:
            fieldValueTypeV12 = FieldValueType.pictureField;
            break;
        case 23:
            fieldValueTypeV12 = FieldValueType.oleField;
            break;
        case 24:
            fieldValueTypeV12 = FieldValueType.chartField;
            break;
        case 250:
            fieldValueTypeV12 = FieldValueType.sameAsInputField;
            break;
        case 255:
            fieldValueTypeV12 = FieldValueType.unknownField;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized field value type");
        }
        return fieldValueTypeV12;
    }

    /**
     * Codes 0 through 6 are contiguous. For example, 4 yields `DBFile` and 6 yields `OLAP`. Any
     * other code throws `IllegalArgumentException` with a message that says "connection info
     * type".
     */
    static ConnectionInfoKind convertConnectionInfoKind(final com.dranetor.sdk.occa.report.data.ConnectionInfoKind connectionInfoKind) {
        ConnectionInfoKind connectionInfoKindV12;
        switch (connectionInfoKind.value()) {
        case 0:
            connectionInfoKindV12 = ConnectionInfoKind.unknown;
            break;
        case 1:
            connectionInfoKindV12 = ConnectionInfoKind.SQL;
            break;
        case 2:
            connectionInfoKindV12 = ConnectionInfoKind.query;
            break;
        case 3:
            connectionInfoKindV12 = ConnectionInfoKind.metaData;
            break;
        case 4:
            connectionInfoKindV12 = ConnectionInfoKind.DBFile;
            break;
        case 5:
            connectionInfoKindV12 = ConnectionInfoKind.CRQE;
            break;
        case 6:
            connectionInfoKindV12 = ConnectionInfoKind.OLAP;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized connection info type");
        }
        return connectionInfoKindV12;
    }

    /**
     * Compares constants by identity in an if-else chain. Each branch tests a different source
     * constant, so the branch order does not change the result. Most targets add a "Type" suffix
     * to the same name, but three are renamed: `interfacePtr` becomes `variantType`, `pointer`
     * becomes `voidType` and `sameAsInput` becomes `sentinelType`. The initial null is always
     * overwritten or the method throws.
     */
    static ValueType convertValueType(final com.dranetor.reports.common.value.ValueType valueType) {
        ValueType valueTypeV12 = null;
        if (valueType == com.dranetor.reports.common.value.ValueType.blob) {
            valueTypeV12 = ValueType.blobType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.bool) {
            valueTypeV12 = ValueType.booleanType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.booleanArray) {
            valueTypeV12 = ValueType.booleanArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.currency) {
            valueTypeV12 = ValueType.currencyType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.currencyArray) {
            valueTypeV12 = ValueType.currencyArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.currencyRange) {
            valueTypeV12 = ValueType.currencyRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.currencyRangeArray) {
            valueTypeV12 = ValueType.currencyRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.date) {
            valueTypeV12 = ValueType.dateType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateArray) {
            valueTypeV12 = ValueType.dateArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateRange) {
            valueTypeV12 = ValueType.dateRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateRangeArray) {
            valueTypeV12 = ValueType.dateRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateTime) {
            valueTypeV12 = ValueType.dateTimeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateTimeArray) {
            valueTypeV12 = ValueType.dateTimeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateTimeRange) {
            valueTypeV12 = ValueType.dateTimeRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.dateTimeRangeArray) {
            valueTypeV12 = ValueType.dateTimeRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.decimal) {
            valueTypeV12 = ValueType.decimalType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int16s) {
            valueTypeV12 = ValueType.int16sType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int16u) {
            valueTypeV12 = ValueType.int16uType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int32s) {
            valueTypeV12 = ValueType.int32sType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int32u) {
            valueTypeV12 = ValueType.int32uType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int64s) {
            valueTypeV12 = ValueType.int64sType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int64u) {
            valueTypeV12 = ValueType.int64uType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int8s) {
            valueTypeV12 = ValueType.int8sType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.int8u) {
            valueTypeV12 = ValueType.int8uType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.interfacePtr) {
            valueTypeV12 = ValueType.variantType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.memo) {
            valueTypeV12 = ValueType.memoType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.number) {
            valueTypeV12 = ValueType.numberType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.numberArray) {
            valueTypeV12 = ValueType.numberArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.numberRange) {
            valueTypeV12 = ValueType.numberRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.numberRangeArray) {
            valueTypeV12 = ValueType.numberRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.pointer) {
            valueTypeV12 = ValueType.voidType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.sameAsInput) {
            valueTypeV12 = ValueType.sentinelType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.string) {
            valueTypeV12 = ValueType.stringType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.stringArray) {
            valueTypeV12 = ValueType.stringArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.stringRange) {
            valueTypeV12 = ValueType.stringRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.stringRangeArray) {
            valueTypeV12 = ValueType.stringRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.time) {
            valueTypeV12 = ValueType.timeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.timeArray) {
            valueTypeV12 = ValueType.timeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.timeRange) {
            valueTypeV12 = ValueType.timeRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.timeRangeArray) {
            valueTypeV12 = ValueType.timeRangeArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.unknown) {
            valueTypeV12 = ValueType.unknownType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.unknownArray) {
            valueTypeV12 = ValueType.unknownArrayType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.unknownRange) {
            valueTypeV12 = ValueType.unknownRangeType;
        } else if (valueType == com.dranetor.reports.common.value.ValueType.unknownRangeArray) {
            valueTypeV12 = ValueType.unknownRangeArrayType;
        } else {
            // A null `valueType` matches none of the identity checks and ends here. The exception
            // message then reads "Unsupported ValueType: null" rather than a
            // `NullPointerException` being raised.
            throw new IllegalArgumentException("Unsupported ValueType: " + valueType);
        }
        return valueTypeV12;
    }

    /**
     * Only the area pair kind is translated. The second component from getGroupIndex() is passed to the v12
     * constructor unchanged.
     */
    static AreaPairCode convertAreaPairCode(final com.dranetor.reports.reportdefinition.AreaPairCode areaPairCode) {
        // The kind is converted before the v12 code is constructed. An unrecognised kind therefore
        // throws `IllegalArgumentException` from `convertAreaPairKind`, and no `AreaPairCode` is
        // created.
        final AreaPairKind areaPairKind = convertAreaPairKind(areaPairCode.getKind());
        return new AreaPairCode(areaPairKind,
                areaPairCode.getGroupIndex());

    }

    /**
     * Switches on the enum constant itself rather than a numeric code, so a null argument throws
     * `NullPointerException` when the switch is entered. Of the four source kinds, three gain a
     * "AreaPair" suffix, while `detail` becomes `detailArea`.
     */
    static AreaPairKind convertAreaPairKind(final com.dranetor.reports.common.enums.AreaPairKind areaPairKind) {
        AreaPairKind areaPairKindV12;
        switch (areaPairKind) {
        case report:
            areaPairKindV12 = AreaPairKind.reportAreaPair;
            break;
        case page:
            areaPairKindV12 = AreaPairKind.pageAreaPair;
            break;
        case group:
            areaPairKindV12 = AreaPairKind.groupAreaPair;
            break;
        case detail:
            areaPairKindV12 = AreaPairKind.detailArea;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized area pair kind");
        }
        return areaPairKindV12;
    }

    static FormulaValue convertFormulaValue(final com.dranetor.reports.common.value.FormulaValue formulaValue) {
        // Delegates to `convertCrystalValue` and casts its result back to the v12 `FormulaValue`.
        // A null input returns null, because that call returns null and casting null succeeds. Any
        // non-null result must implement `FormulaValue`, or the cast throws `ClassCastException`.
        return (FormulaValue) convertCrystalValue((CrystalValue) formulaValue);
    }

    /**
     * Identity comparisons against five source constants. Each maps to the v12 constant of the
     * same name. A null value or any other instance matches nothing and throws
     * `IllegalArgumentException` instead of returning the initial null.
     */
    static SpecialCrystalValue convertSpecialCrystalValue(
            final com.dranetor.reports.common.value.SpecialCrystalValue value) {
        SpecialCrystalValue specialCrystalValueV12 = null;
        if (value == com.dranetor.reports.common.value.SpecialCrystalValue.NULL) {
            specialCrystalValueV12 = SpecialCrystalValue.NULL;
        } else if (value == com.dranetor.reports.common.value.SpecialCrystalValue.UNINITIALIZED) {
            specialCrystalValueV12 = SpecialCrystalValue.UNINITIALIZED;
        } else if (value == com.dranetor.reports.common.value.SpecialCrystalValue.NOTFOUND) {
            specialCrystalValueV12 = SpecialCrystalValue.NOTFOUND;
        } else if (value == com.dranetor.reports.common.value.SpecialCrystalValue.NOCHANGE) {
            specialCrystalValueV12 = SpecialCrystalValue.NOCHANGE;
        } else if (value == com.dranetor.reports.common.value.SpecialCrystalValue.NOTREADY) {
            specialCrystalValueV12 = SpecialCrystalValue.NOTREADY;
        } else {
            throw new IllegalArgumentException("Unsupported special value");
        }

        return specialCrystalValueV12;
    }

    /**
     * Converts one value according to its type code. Scalars are rebuilt from their raw form, such
     * as a scaled long, a scaled double, a date or a byte array. Date-times, ranges and arrays
     * convert their parts by calling this method again, so nesting of any depth is handled. Null
     * returns null. Special values are translated before the type code is read.
     */
    static com.jalrolor.reports.common.value.CrystalValue convertCrystalValue(
            final CrystalValue crystalValue) {
        com.jalrolor.reports.common.value.CrystalValue crystalValueV12;
        if (crystalValue == null) {
            return null;
        } else if (crystalValue instanceof com.dranetor.reports.common.value.SpecialCrystalValue) {
            crystalValueV12 = convertSpecialCrystalValue((com.dranetor.reports.common.value.SpecialCrystalValue) crystalValue);
        } else {
            switch (crystalValue.getValueType().value()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Codes 0 through 5 all become a v12 `NumberValue` built from the scaled long. The
                // casts in this switch assume the object's class agrees with its reported type
                // code. A mismatch surfaces as a `ClassCastException`.
                crystalValueV12 = NumberValue
                        .fromScaledLong(((NumericValue) crystalValue).getScaledLong());
                break;
            case 6:
            case 0x10:
                // Code 6 and code 0x10 share this branch and are rebuilt from the scaled double.
                // The scaled long path above is not used for them.
                crystalValueV12 = NumberValue
                        .fromScaledDouble(((NumericValue) crystalValue).getScaledDouble());
                break;
            case 7:
                // Currency uses its own scaled double. This keeps the result a v12 `CurrencyValue`
                // rather than a plain `NumberValue`, even though both are built through a
                // `fromScaledDouble` factory.
                crystalValueV12 = com.jalrolor.reports.common.value.CurrencyValue
                        .fromScaledDouble(((CurrencyValue) crystalValue).getScaledDouble());
                break;
            case 8:
                crystalValueV12 = com.jalrolor.reports.common.value.BooleanValue
                        .fromBoolean(((BooleanValue) crystalValue).getBoolean());
                break;
            case 9:
                crystalValueV12 = com.jalrolor.reports.common.value.DateValue
                        .fromCRDate(((DateValue) crystalValue).getCRDate());
                break;
            case 10:
                crystalValueV12 = com.jalrolor.reports.common.value.TimeValue
                        .fromCRTime(((TimeValue) crystalValue).getCRTime());
                break;
            case 11:
            case 13:
                // Codes 11 and 13 both arrive as `StringValue` and are rebuilt from the Java
                // string. Either code produces the same v12 string value.
                crystalValueV12 = com.jalrolor.reports.common.value.StringValue
                        .fromString(((StringValue) crystalValue).getString());
                break;
            case 14:
                // The byte content is fetched with `getAllBytes()` and handed to
                // `BinaryValue.fromBytes` for the v12 value.
                crystalValueV12 = com.jalrolor.reports.common.value.BinaryValue
                        .fromBytes(((BinaryValue) crystalValue).getAllBytes());
                break;
            case 15:
                final DateTimeValue dateTimeValue = (DateTimeValue) crystalValue;
                // Splits the date-time into its date part and time part. Each part is converted
                // through this same method, landing in the date case (9) and the time case (10).
                // The two converted parts are then recombined with `fromDateAndTimeValues`.
                crystalValueV12 = com.jalrolor.reports.common.value.DateTimeValue.fromDateAndTimeValues((com.jalrolor.reports.common.value.DateValue) convertCrystalValue(dateTimeValue
                        .getDateValue()),
                        (com.jalrolor.reports.common.value.TimeValue) convertCrystalValue(dateTimeValue.getTimeValue()));
                break;
            case 17:
            case 18:
                // Type codes 17 and 18 are rejected explicitly here. They never fall through to
                // the default branch's `ColourValue` check.
                throw new IllegalArgumentException(
                            "Programming error, unsupported value!");
            case 0x1006: // Range<Number>
            case 0x1007: // Range<Currency>
            case 0x1009: // Range<Date>
            case 0x100A: // Range<Time>
            case 0x100B: // Range<String>
            case 0x100F: // Range<DateTime>
                // Both endpoints are converted recursively. A null endpoint stays null, because
                // this method returns null for null input and casting null succeeds. The
                // include-start and include-end flags are copied as they are. For example, a
                // number range from 1 to 10 that includes only its start keeps `includeStart` true
                // and `includeEnd` false.
                final RangeValue rangeValue = (RangeValue) crystalValue;
                final com.dranetor.reports.common.value.FormulaValue start = rangeValue.getStartValue();
                final com.dranetor.reports.common.value.FormulaValue end = rangeValue.getEndValue();
                crystalValueV12 = com.jalrolor.reports.common.value.RangeValue
                        .fromStartAndEndValues(
                                (FormulaValue) convertCrystalValue((CrystalValue) start),
                                (FormulaValue) convertCrystalValue((CrystalValue) end),
                                        rangeValue.getIncludeStart(),
                                        rangeValue.getIncludeEnd());
                break;
            case 0x2006: // Array of Number
            case 0x2007: // Array of Currency
            case 0x2008: // Array of Boolean
            case 0x2009: // Array of Date
            case 0x200A: // Array of Time
            case 0x200B: // Array of String
            case 0x200F: // Array of DateTime
            case 0x3006: // Array of Range<Number>
            case 0x3007: // Array of Range<Currency>
            case 0x3009: // Array of Range<Date>
            case 0x300A: // Array of Range<Time>
            case 0x300B: // Array of Range<String>
            case 0x300F: // Array of Range<DateTime>
                final ArrayValue arrayValue = (ArrayValue) crystalValue;
                // The list is pre-sized to the source length, and elements are converted in index
                // order, so position i in the result matches position i in the source. For an
                // array of ranges, each element passes through the range case above, which in turn
                // converts its endpoints.
                final List array = new ArrayList(arrayValue.getLength());
                for (int i = 0; i < arrayValue.getLength(); ++i) {
                    array.add((FormulaValue) convertCrystalValue((CrystalValue) arrayValue.get(i)));
                }
                crystalValueV12 = com.jalrolor.reports.common.value.ArrayValue
                        .fromList(array);
                break;
            default:
                // Reached only when the type code matched no case above. A `ColourValue` is
                // recognised by its class rather than its code and rebuilt from its `getColor()`
                // result. Any other unmatched value throws.
                if (crystalValue instanceof ColourValue) {
                    crystalValueV12 = com.jalrolor.reports.common.value.ColourValue
                            .fromColor(((ColourValue) crystalValue).getColor());
                } else {
                    throw new IllegalArgumentException(
                        "Programming error, unsupported value!");
                }
            }
        }
        return crystalValueV12;
    }

    static GroupPath convertGroupPath(final com.dranetor.reports.common.GroupPath groupPath) {
        // The level indexes from `getLevelIndexes()` are passed straight into the v12 `GroupPath`
        // constructor. No other part of the path is read.
        return new GroupPath(groupPath.getLevelIndexes());
    }

    static DetailPrintingDirection convertDetailPrintingDirection(
            final com.priterio.sdk.enums.DetailPrintingDirection detailPrintingDirection) {
        DetailPrintingDirection detailPrintingDirectionV12;
        // Switches on the source enum constant, so a null direction throws `NullPointerException`.
        // The two constants `acrossThenDown` and `downThenAcross` map to the upper-case v12 names.
        switch (detailPrintingDirection) {
        case acrossThenDown:
            detailPrintingDirectionV12 = DetailPrintingDirection.ACROSS_THEN_DOWN;
            break;
        case downThenAcross:
            detailPrintingDirectionV12 = DetailPrintingDirection.DOWN_THEN_ACROSS;
            break;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized DetailPrintingDirection");
        }

        return detailPrintingDirectionV12;
    }

    static ReportKind convertReportKind(
            final com.dranetor.reports.common.enums.ReportKind reportKind) {
        ReportKind reportKindV12;
        // Codes 0, 1 and 2 map to standard, template and subreport report kinds. Any other code
        // throws.
        switch (reportKind.value()) {
        case 0:
            reportKindV12 = ReportKind.standardReportKind;
            break;
        case 1:
            reportKindV12 = ReportKind.templateReportKind;
            break;
        case 2:
            reportKindV12 = ReportKind.subreportReportKind;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized Reportkind");
        }
        return reportKindV12;
    }

    /**
     * Resolves a source field definition to the matching v12 field, using the given manager.
     * Special-variable and custom-function fields are found by their formula form. Summaries and
     * group-name fields are rebuilt from their parts. Every other kind is looked up with
     * `findField`. A null field returns null. Whatever the manager returns, including null when it
     * finds nothing, is passed back unchanged.
     */
    public static FieldDefinition convertFieldDefinition(
        final com.dranetor.reports.reportdefinition.FieldDefinition field,
        final IFieldManager manager) {
        if (field == null) {
            return null;
        }
        // Grid-grouping definitions are not handled by any branch below. This assertion rejects
        // them when assertions are enabled; with assertions off, such a field would fall through
        // to the `findField` branch.
        assert !(field instanceof GridGroupingFieldDefinition);
        // The formula form is computed once and used as the lookup key by three of the branches.
        // The summary and group-name branches ignore it and convert from the field's own parts
        // instead.
        final String formulaForm = field.getFormulaForm();
        if (field instanceof SpecialVarFieldDefinition) {
            return manager.findSpecialVarFieldByFormula(formulaForm);
        } else if (field instanceof SummaryFieldDefinition) {
            return convertSummaryFieldDefinition(
                    (SummaryFieldDefinition) field, manager);
        } else if (field instanceof CustomFunctionFieldDefinition) {
            return manager.findCustomFunctionField(formulaForm);
        }
        else if (field instanceof GroupNameFieldDefinition) {
            return convertGroupNameFieldDefinition((GroupNameFieldDefinition) field, manager);
        }
        else {
            // Only database and formula field definitions get the getAliasOrName() value copied over with setAlias().
            // Any other definition returned by findField is returned as it is.
            final FieldDefinition fd = manager.findField(formulaForm);
            if ((fd instanceof DatabaseFieldDefinition) || (fd instanceof FormulaFieldDefinition)) {
                fd.setAlias(field.getAliasOrName());
            }
            return fd;
        }
    }

    // Each date, time, dateTime or boolean group value type accepts conditions up to its own
    // maximum; beyond that only condition 0 is accepted.
    static int validateGroupCondition(int condition, ValueType groupValueType) {
        // The limits per group value type are 7 for date, 3 for time, 11 for date-time and 6 for
        // boolean. For example, condition 5 with `timeType` exceeds 3 and falls through; it is not
        // 0, so it throws. Any type not listed, such as a string type, accepts only 0. These are
        // upper bounds only, so -1 with `dateType` is returned unchanged.
        if (groupValueType == ValueType.dateType) {
            if (condition <= 7) {
                return condition;
            }
        }
        else if (groupValueType == ValueType.timeType) {
            if (condition <= 3) {
                return condition;
            }
        }
        else if (groupValueType == ValueType.dateTimeType) {
            if (condition <= 11) {
                return condition;
            }
        }
        else if (groupValueType == ValueType.booleanType) {
            if (condition <= 6) {
                return condition;
            }
        }
        if (condition == 0) {
            return condition;
        }
        
        throw new IllegalArgumentException("Unrecognized group condition");
    }

    /**
     * Null returns null. Otherwise the group type is converted and the v12 field is obtained from
     * the manager together with the unchanged getGroupIndex() value.
     */
    public static com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition convertGroupNameFieldDefinition(
        final GroupNameFieldDefinition groupNameField, final IFieldManager manager) {
        if (groupNameField == null) { return null; }
        // The group type is converted first, so an unknown type throws before the manager is
        // consulted. The manager then supplies the v12 group-name field for that type and index.
        return manager.getGroupNameField(convertGroupType(groupNameField.getGroupType()), groupNameField.getGroupIndex());
    }

    /**
     * Builds the v12 summary from its converted parts. The referenced field and the second field
     * are converted recursively, and a null second field stays null. The getAliasOrName() value is copied onto
     * the summary only after manager.createHierarchicalSummaryField has created it.
     */
    private static com.jalrolor.reports.reportdefinition.SummaryFieldDefinition convertSummaryFieldDefinition(
        final SummaryFieldDefinition summaryField, final IFieldManager manager)
    {
        if (summaryField == null) {
            return null;
        }
        // Only summaries of kind AREA_PAIR_KIND are expected here. This is checked only when assertions are
        // enabled.
        assert (summaryField.getSummaryKind() == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND);

        // The area pair is resolved through the v12 manager from getGroupLevel() before any field is
        // converted.
        final AreaPair areaPair = manager.getReportDefinition().getAreaPairForLevel(summaryField.getGroupLevel());
        // Converting the summarised field and the second field goes back through
        // `convertFieldDefinition`. If either is itself a summary, this method is re-entered for
        // it, so nested summaries are converted depth first.
        final FieldDefinition field = convertFieldDefinition(summaryField.getSummarizedField(), manager);
        final FieldDefinition secondField = convertFieldDefinition(
            summaryField.getSecondField(), manager);
        // Both enum conversions run before the summary is created. An unrecognised operation or
        // hierarchical type throws `IllegalArgumentException`, and no summary is created in the
        // manager.
        final SummaryOperation operation = convertSummaryOperation(summaryField.getOperation());

        SummaryFieldDefinitionBase.HierarchicalSummaryType type = convertHierarchicalSummaryType(summaryField.getHierarchicalSummaryType());
        
        // The arguments are passed in the order the manager expects. After the area pair and
        // summarised field come the operation, the second field, the raw operation parameter, the
        // hierarchical type, the percentage level and the percentage flag. The operation
        // parameter, percentage level and flag are copied without conversion.
        final com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summary = manager.createHierarchicalSummaryField(
            areaPair, field, operation, secondField, summaryField
                .getOperationParameter(), type, summaryField.getPercentageLevel(),
            summaryField.isPercentage());
        summary.setAlias(summaryField.getAliasOrName());
        return summary;
    }

    static SummaryOperation convertSummaryOperation(final com.torvevia.reports.datainterface.SummaryOperation summaryOperation) {
        SummaryOperation summaryOperationV12;
        // Codes 0 through 20 are contiguous and map one to one, for example 6 to `count`, 14 to
        // `pthPercentile` and 20 to `noOperation`. Anything outside 0–20 throws
        // `IllegalArgumentException`.
        switch (summaryOperation.getCode()) {
        case 0:
            summaryOperationV12 = SummaryOperation.sum;
            break;
        case 1:
            summaryOperationV12 = SummaryOperation.average;
            break;
        case 2:
            summaryOperationV12 = SummaryOperation.sampleVariance;
            break;
        case 3:
            summaryOperationV12 = SummaryOperation.sampleStandardDeviation;
            break;
        case 4:
            summaryOperationV12 = SummaryOperation.maximum;
            break;
        case 5:
            summaryOperationV12 = SummaryOperation.minimum;
            break;
        case 6:
            summaryOperationV12 = SummaryOperation.count;
            break;
        case 7:
            summaryOperationV12 = SummaryOperation.populationVariance;
            break;
        case 8:
            summaryOperationV12 = SummaryOperation.populationStandardDeviation;
            break;
        case 9:
            summaryOperationV12 = SummaryOperation.distinctCount;
            break;
        case 10:
            summaryOperationV12 = SummaryOperation.correlation;
            break;
        case 11:
            summaryOperationV12 = SummaryOperation.covariance;
            break;
        case 12:
            summaryOperationV12 = SummaryOperation.weightedAverage;
            break;
        case 13:
            summaryOperationV12 = SummaryOperation.median;
            break;
        case 14:
            summaryOperationV12 = SummaryOperation.pthPercentile;
            break;
        case 15:
            summaryOperationV12 = SummaryOperation.nthLargest;
            break;
        case 16:
            summaryOperationV12 = SummaryOperation.nthSmallest;
            break;
        case 17:
            summaryOperationV12 = SummaryOperation.mode;
            break;
        case 18:
            summaryOperationV12 = SummaryOperation.nthMostFrequent;
            break;
        case 19:
            summaryOperationV12 = SummaryOperation.placeHolder;
            break;
        case 20:
            summaryOperationV12 = SummaryOperation.noOperation;
            break;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized summary operation");
        }
        return summaryOperationV12;
    }

    static SummaryFieldDefinitionBase.HierarchicalSummaryType convertHierarchicalSummaryType(HierarchicalSummaryType dataType) {
        // This switch has no default, so any code other than 0 or 1 leaves it and reaches the
        // throw below. A null argument throws `NullPointerException` from `getCode()`.
        switch (dataType.getCode())
        {
            case 0:
                return SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT;
            case 1:
                return SummaryFieldDefinitionBase.HierarchicalSummaryType.HIERARCHICAL;
        }
        throw new IllegalArgumentException("Unrecognized hierarchical summary type");
    }

    static FormulaInfo.Syntax convertFormulaInfoSyntax(
            final com.dranetor.reports.formulas.FormulaInfo.Syntax syntax) {
        FormulaInfo.Syntax syntaxV12;
        // Code 0 gives crystal syntax and 1 gives basic syntax. Unlike `convertFormulaSyntax`,
        // there is no case for -1, so -1 throws here.
        switch (syntax.value()) {
        case 0:
            syntaxV12 = FormulaInfo.Syntax.crystalSyntax;
            break;
        case 1:
            syntaxV12 = FormulaInfo.Syntax.basicSyntax;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized syntax");
        }
        return syntaxV12;
    }

    static com.jalrolor.reports.reportdefinition.SortDirection convertSortDirection(
            final com.dranetor.reports.common.enums.SortDirection sortDirection) {
        com.jalrolor.reports.reportdefinition.SortDirection sortDirectionV12;
        // Produces the report-definition `SortDirection`, which has `originalOrder` and
        // `specifiedOrder` for codes 2 and 3. The data-layer sort direction handled by
        // `convertReportSortDirection` has neither. Codes outside 0–3 throw.
        switch (sortDirection.value()) {
        case 0:
            sortDirectionV12 = com.jalrolor.reports.reportdefinition.SortDirection.ascending;
            break;
        case 1:
            sortDirectionV12 = com.jalrolor.reports.reportdefinition.SortDirection.descending;
            break;
        case 2:
            sortDirectionV12 = com.jalrolor.reports.reportdefinition.SortDirection.originalOrder;
            break;
        case 3:
            sortDirectionV12 = com.jalrolor.reports.reportdefinition.SortDirection.specifiedOrder;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized sort direction");
        }
        return sortDirectionV12;
    }

    static SortMethod convertSortMethod(final com.dranetor.reports.reportdefinition.SortMethod sortMethod) {

        // Returns straight from each case. An unknown code throws `UnsupportedOperationException`
        // rather than the `IllegalArgumentException` used by most converters here, so a caller
        // that catches only one of the two will not catch the other.
        switch (sortMethod.getValue()) {
        case 0:
            return SortMethod.noSort;
        case 1:
            return SortMethod.alphanumericAscending;
        case 2:
            return SortMethod.alphanumericDescending;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }

    }

    static IGroupOptions.UnspecifiedValuesType convertUnspecifiedValuesType(
            UnspecifiedValuesType unspecifiedValuesType) {
        // Switches on the source enum constant and maps each of its three constants to the
        // upper-case v12 equivalent. A null argument throws `NullPointerException`, and any other
        // constant throws `UnsupportedOperationException`.
        switch (unspecifiedValuesType) {
        case discardValues:
            return IGroupOptions.UnspecifiedValuesType.DISCARD_VALUES;
        case mergeValues:
            return IGroupOptions.UnspecifiedValuesType.MERGE_VALUES;
        case separateValues:
            return IGroupOptions.UnspecifiedValuesType.SEPARATE_VALUES;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }
    }

    static GroupNameFormat convertGroupNameFormat(final com.dranetor.reports.reportdefinition.GroupNameFormat groupNameFormat) {

        // Codes 0, 1 and 2 select the condition field, the formula field or the formula value as
        // the group name. Any other code throws `UnsupportedOperationException`.
        switch (groupNameFormat.getCode()) {
        case 0:
            return GroupNameFormat.USE_CONDITION_FIELD;
        case 1:
            return GroupNameFormat.USE_FORMULA_FIELD;
        case 2:
            return GroupNameFormat.USE_FORMULA_VALUE;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }

    }

    static TwipRect convertTwipRect(final com.dranetor.reports.common.TwipRect rect) {

        // The four edges are passed positionally as left, top, right, bottom. This relies on the
        // v12 constructor taking them in that same order. There is no null check, so a null rect
        // throws `NullPointerException` on the first field access.
        return new TwipRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    static FormulaInfo.NullTreatment
            convertFormulaInfoNullTreatment(
                    final com.dranetor.reports.formulas.FormulaInfo.NullTreatment treatment) {
        // Three codes are accepted here: 0 to `asExceptions`, 1 to `asZeroes` and 2 to `asValues`.
        // The data-layer `convertFormulaNullTreatment` accepts only 0 and 1.
        switch (treatment.value()) {
        case 0:
            return FormulaInfo.NullTreatment.asExceptions;
        case 1:
            return FormulaInfo.NullTreatment.asZeroes;
        case 2:
            return FormulaInfo.NullTreatment.asValues;
        default:
            throw new IllegalArgumentException("Unrecognized syntax");
        }
    }

    static LogicalFont.Family convertLogicalFontFamily(
            final com.dranetor.reports.common.LogicalFont.Family family) {
        // Identity comparisons across six families, each mapped to the v12 constant of the same
        // name. A null family matches none of them and throws `IllegalArgumentException` rather
        // than returning null.
        if (family == com.dranetor.reports.common.LogicalFont.Family.ANY) {
            return LogicalFont.Family.ANY;
        } else if (family == com.dranetor.reports.common.LogicalFont.Family.ROMAN) {
            return LogicalFont.Family.ROMAN;
        } else if (family == com.dranetor.reports.common.LogicalFont.Family.SWISS) {
            return LogicalFont.Family.SWISS;
        } else if (family == com.dranetor.reports.common.LogicalFont.Family.MODERN) {
            return LogicalFont.Family.MODERN;
        } else if (family == com.dranetor.reports.common.LogicalFont.Family.SCRIPT) {
            return LogicalFont.Family.SCRIPT;
        } else if (family == com.dranetor.reports.common.LogicalFont.Family.DECORATIVE) {
            return LogicalFont.Family.DECORATIVE;
        } else {
            throw new IllegalArgumentException("Unrecognized syntax");
        }
    }

    static LogicalFont.Pitch convertLogicalFontPitch(
            final com.dranetor.reports.common.LogicalFont.Pitch pitch) {
        // Three pitches map by identity to constants of the same name. Null or any other instance
        // throws `IllegalArgumentException`.
        if (pitch == com.dranetor.reports.common.LogicalFont.Pitch.DEFAULT) {
            return LogicalFont.Pitch.DEFAULT;
        } else if (pitch == com.dranetor.reports.common.LogicalFont.Pitch.FIXED) {
            return LogicalFont.Pitch.FIXED;
        } else if (pitch == com.dranetor.reports.common.LogicalFont.Pitch.VARIABLE) {
            return LogicalFont.Pitch.VARIABLE;
        } else {
            throw new IllegalArgumentException("Unrecognized syntax");
        }
    }

    static AlignmentType convertAlignmentType(
            com.priterio.sdk.enums.AlignmentType alignmentType) {

        // Switches on the source enum constant, so null throws `NullPointerException`. Only
        // `defaultAligned` is renamed, to `defaultAlign`; the other five keep their names.
        switch (alignmentType) {
        case defaultAligned:
            return AlignmentType.defaultAlign;
        case left:
            return AlignmentType.left;
        case centred:
            return AlignmentType.centred;
        case right:
            return AlignmentType.right;
        case justified:
            return AlignmentType.justified;
        case decimal:
            return AlignmentType.decimal;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }
    }

    static LineSpacingType convertLineSpacingType(
            com.priterio.sdk.enums.LineSpacingType lineSpacingType) {
        // Only `exact` and `multiple` are mapped. Any other constant throws
        // `UnsupportedOperationException`, and null throws `NullPointerException` from the enum
        // switch.
        switch (lineSpacingType) {
        case exact:
            return LineSpacingType.exact;
        case multiple:
            return LineSpacingType.multiple;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }
    }

    static ReadingOrderType convertReadingOrderType(
            final com.priterio.sdk.enums.ReadingOrderType readingOrderType) {
        // The two reading orders map to v12 constants of the same name. Other constants throw
        // `UnsupportedOperationException`.
        switch (readingOrderType) {
        case leftToRightOrder:
            return ReadingOrderType.leftToRightOrder;
        case rightToLeftOrder:
            return ReadingOrderType.rightToLeftOrder;
        default:
            throw new UnsupportedOperationException("Unsupported sort method.");
        }
    }

    static FormulaValueType convertFormulaValueType(final com.dranetor.reports.common.value.FormulaValueType formulaValueType) {
        if( formulaValueType == null)
        {
            return null;
        }
        // The codes are the decimal forms of the hex type codes used in `convertCrystalValue`, for
        // example 4102 is 0x1006 and 8198 is 0x2006. Unlike that method, this one also has the
        // unknown variants: 255, 4351, 8447 and 12543. A null type returns null, and any other
        // code throws.
        switch (formulaValueType.value()) {
        case 6:
            return FormulaValueType.number;
        case 7:
            return FormulaValueType.currency;
        case 8:
            return FormulaValueType.bool;
        case 9:
            return FormulaValueType.date;
        case 10:
            return FormulaValueType.time;
        case 11:
            return FormulaValueType.string;
        case 15:
            return FormulaValueType.dateTime;
        case 255:
            return FormulaValueType.unknown;
        case 4102:
            return FormulaValueType.numberRange;
        case 4103:
            return FormulaValueType.currencyRange;
        case 4105:
            return FormulaValueType.dateRange;
        case 4106:
            return FormulaValueType.timeRange;
        case 4107:
            return FormulaValueType.stringRange;
        case 4111:
            return FormulaValueType.dateTimeRange;
        case 4351:
            return FormulaValueType.unknownRange;
        case 8198:
            return FormulaValueType.numberArray;
        case 8199:
            return FormulaValueType.currencyArray;
        case 8200:
            return FormulaValueType.booleanArray;
        case 8201:
            return FormulaValueType.dateArray;
        case 8202:
            return FormulaValueType.timeArray;
        case 8203:
            return FormulaValueType.stringArray;
        case 8207:
            return FormulaValueType.dateTimeArray;
        case 8447:
            return FormulaValueType.unknownArray;
        case 12294:
            return FormulaValueType.numberRangeArray;
        case 12295:
            return FormulaValueType.currencyRangeArray;
        case 12297:
            return FormulaValueType.dateRangeArray;
        case 12298:
            return FormulaValueType.timeRangeArray;
        case 12299:
            return FormulaValueType.stringRangeArray;
        case 12303:
            return FormulaValueType.dateTimeRangeArray;
        case 12543:
            return FormulaValueType.unknownRangeArray;
        default:
            throw new IllegalArgumentException("Programming error, unsupported value type!");
        }
    }
    
    /**
     * Null returns null. The area pair kind is translated, while the other two area components and
     * the section part from getSectionNumber() are copied unchanged.
     */
    static SectionCode convertSectionCode(com.dranetor.reports.reportdefinition.SectionCode sectionCode) {
        if (sectionCode == null)
            return null;
        AreaCode oldAreaCode = sectionCode.getAreaCode();
        // Only the area pair kind is translated, and an unknown kind throws before any v12 object
        // is built. The group level and header flag go into the new `AreaCode`, and the result is
        // then wrapped with the section number.
        AreaPairKind pairKind = convertAreaPairKind(oldAreaCode.getAreaPairKind());
        final com.jalrolor.reports.reportdefinition.AreaCode areaCode = 
            new com.jalrolor.reports.reportdefinition.AreaCode(pairKind, oldAreaCode.getGroupLevel(), oldAreaCode.isHeader());
        return new SectionCode(areaCode, sectionCode.getSectionNumber());
    }

    /**
     * The new catalog is created from getName(), and then every name from getFunctionNames() is added to it one at a
     * time. A null catalog throws NullPointerException.
     */
    public static FormulaFunctionLibraryCatalog convertFormulaFunctionLibraryCatalog(
        com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog catalog) {
        FormulaFunctionLibraryCatalog newCatalog = new FormulaFunctionLibraryCatalog(catalog.getName());
        // The function-name set is cast unchecked to `Set<String>`. A non-string element would
        // fail with `ClassCastException` inside the loop. Names are added in that set's iteration
        // order, one `addFunctionName` call each.
        for (String name : (Set<String>) catalog.getFunctionNames()) {
            newCatalog.addFunctionName(name);
        }
        return newCatalog;
    }

    static LineStyle convertLineStyle(
            final com.priterio.sdk.enums.LineStyle lineStyle) {
        // Five line styles map to v12 constants of the same name. Any other constant throws
        // `IllegalArgumentException`, and null throws `NullPointerException` from the switch.
        switch (lineStyle) {
        case dashLine:
            return LineStyle.dashLine;
        case dotLine:
            return LineStyle.dotLine;
        case doubleLine:
            return LineStyle.doubleLine;
        case noLine:
            return LineStyle.noLine;
        case singleLine:
            return LineStyle.singleLine;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized LineStyle value");
        }
    }

    static com.jalrolor.reports.common.TwipSize convertTwipSize(
            final com.dranetor.reports.common.TwipSize twipSize) {
        // Unlike `convertTwipRect` and `convertTwipPoint`, this converter accepts null and returns
        // null. Otherwise the `cx` and `cy` extents are copied into a new v12 size.
        return twipSize == null ? null : new com.jalrolor.reports.common.TwipSize(twipSize.cx, twipSize.cy);
    }

    static GroupType convertGroupType(
            final com.dranetor.reports.reportdefinition.GroupType groupType) {
        // The code is read once and switched on. Codes 0–3 give standard, column, row and
        // value-grid groups. `convertGroupNameFieldDefinition` depends on this method throwing for
        // any other code.
        final int code = groupType.getValue();
        switch (code) {
        case 0:
            return GroupType.STANDARD;
        case 1:
            return GroupType.COLUMN;
        case 2:
            return GroupType.ROW;
        case 3:
            return GroupType.VALUE_GRID;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized GroupType value");
        }
    }

    static com.jalrolor.reports.common.collection.IntegerPairArray convertIntegerPairArray(
            final com.dranetor.reports.common.collections.IntegerPairArray integerPairArray) {

        // A null array returns null. An empty array still produces a new, empty v12 array.
        if ((null == integerPairArray)) {
            return null;
        }

        final com.jalrolor.reports.common.collection.IntegerPairArray integerPairArrayV12 
            = new com.jalrolor.reports.common.collection.IntegerPairArray();
        // The size is read once before the loop. Pairs are copied in index order, keeping each
        // first/second pairing, so pair i of the result holds the same two integers as pair i of
        // the source.
        final int arraySize = integerPairArray.size();
        for (int i = 0; i < arraySize; i++) {
            integerPairArrayV12.add(integerPairArray.getFirst(i), integerPairArray.getSecond(i));
        }

        return integerPairArrayV12;
    }

    static com.jalrolor.reports.common.TwipPoint convertTwipPoint(
            final com.dranetor.reports.common.TwipPoint twipPoint) {
        // Copies `x` and `y` into a new v12 point. There is no null check, so a null point throws
        // `NullPointerException` on the field access.
        return new com.jalrolor.reports.common.TwipPoint(twipPoint.x, twipPoint.y);
    }

    static FieldGrid.FieldGridArrangementType convertFieldGridArrangementType(
            final com.dranetor.reports.reportdefinition.FieldGrid.FieldGridArrangementType fieldGridArrangementType) {
        // Code 0 gives `VERTICAL` and 1 gives `HORIZONTAL`. Every other code throws
        // `IllegalArgumentException`.
        switch (fieldGridArrangementType.getValue()) {
        case 0:
            return FieldGrid.FieldGridArrangementType.VERTICAL;
        case 1:
            return FieldGrid.FieldGridArrangementType.HORIZONTAL;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized FieldGrid.FieldGridArrangementType value");
        }
    }

    static com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType convertSummaryType(
            final com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summaryType) {

        // Codes 0 through 3 map to `NONE`, `ROW`, `COL` and `OTHER`. An unknown code throws, with
        // the fully qualified source type named in the message.
        switch (summaryType.getCode()) {
        case 0:
            return com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.NONE;
        case 1:
            return com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.ROW;
        case 2:
            return com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.COL;
        case 3:
            return com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.OTHER;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized case com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType");
        }
    }

    public static ParameterFieldDefinition.ShowOnViewerPanelType convertShowOnViewerPanelType(
        final com.dranetor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType showOnViewerPanelType) {
        // The three codes select hiding the parameter, showing it editable, or showing it
        // read-only. Any other code throws `IllegalArgumentException`.
        switch (showOnViewerPanelType.getCode()) {
        case 0:
            return ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW;
        case 1:
            return ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE;
        case 2:
            return ParameterFieldDefinition.ShowOnViewerPanelType.READ_ONLY;
        default:
            throw new IllegalArgumentException(
                    "Unrecognized ShowOnViewerPanelType");
        }

    }

    static FormulaVariable.Scope convertFormulaVariableScope(
            final com.dranetor.reports.formulas.FormulaVariable.Scope scope) {

        // A null scope returns null before `getCode()` is called. Codes 0, 1 and 2 give shared,
        // global and local scope. Other codes throw.
        if (scope == null)
            return null;
        switch (scope.getCode()) {
        case 0:
            return FormulaVariable.Scope.SHARED;
        case 1:
            return FormulaVariable.Scope.GLOBAL;
        case 2:
            return FormulaVariable.Scope.LOCAL;
        default:
            throw new IllegalArgumentException(
                    "Unsupported Formula Variable Scope");
        }
    }

    /**
     * Unlike most converters here, an unknown code only fails the assertion. With assertions
     * disabled it falls back to END, the same result as code 2.
     */
    public static Connection.XConnectionKind convertXConnectionKind(com.dranetor.reports.reportdefinition.Connection.XConnectionKind xKind) {

        // A null kind throws `NullPointerException` from `getCode()`. Every listed case returns
        // directly, so the statement after the switch runs only for unlisted codes.
        switch (xKind.getCode()) {
        case 0:
            return Connection.XConnectionKind.START;
        case 1:
            return Connection.XConnectionKind.MIDDLE;
        case 2:
            return Connection.XConnectionKind.END;
        case 3:
            return Connection.XConnectionKind.OUTSIDE;
        default:
            assert false;
        }
        return Connection.XConnectionKind.END;
    }

    /**
     * An unknown code fails the assertion when assertions are enabled. Otherwise it returns BOTTOM,
     * the same result as code 2.
     */
    public static Connection.YConnectionKind convertYConnectionKind(com.dranetor.reports.reportdefinition.Connection.YConnectionKind yKind) {

        // Only the default branch reaches the `BOTTOM` return below, because each of the four
        // listed codes returns from inside the switch.
        switch (yKind.getCode()) {
        case 0:
            return Connection.YConnectionKind.TOP;
        case 1:
            return Connection.YConnectionKind.MIDDLE;
        case 2:
            return Connection.YConnectionKind.BOTTOM;
        case 3:
            return Connection.YConnectionKind.BASELINE;
        default:
            assert false;
        }
        return Connection.YConnectionKind.BOTTOM;
    }

    /**
     * Returns the size in bytes of the given value type: 2 for bool, 4 for time
     * and 8 for dateTime; a string's size made even and at least a spill block.
     * @param defaultSize when value type is not recognized this is returned.
     */
    public static int getValueTypeSize(com.dranetor.reports.common.value.ValueType valueType, int defaultSize) {
        // Bool, time and date-time return fixed sizes and ignore `defaultSize`. Each check returns
        // immediately, so a matching type never reaches the string rounding below.
        if (valueType == com.dranetor.reports.common.value.ValueType.bool) {
            return 2;
        }
        
        if (valueType == com.dranetor.reports.common.value.ValueType.time) {
            return 4;
        }
        
        if (valueType == com.dranetor.reports.common.value.ValueType.dateTime) {
            return 8;
        }

        // A v12 string's size is an even byte count (saved as characters), and its saved-data slot holds the block
        // of a value spilled for being longer than the slot (a value may be longer than the declared size).
        if (valueType == com.dranetor.reports.common.value.ValueType.string) {
            // Adding 1 and clearing the low bit rounds an odd size up to even, while an even size
            // is unchanged. For example, 7 becomes 8 and 10 stays 10. The rounded size is then
            // raised to `SpilledFieldInfo.BLOCK_SIZE` when that constant is larger.
            return Math.max(SpilledFieldInfo.BLOCK_SIZE, (defaultSize + 1) & ~1);
        }
        return defaultSize;
    }

    public static ParameterDefaultValueDisplayType convertParameterDefaultValueDisplayType(com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType parameterDefaultValueDisplayType) {
        // Code 0 shows only the description and code 1 shows the description and the value. With
        // assertions disabled, an unknown code silently falls back to description-only, the same
        // result as code 0.
        switch (parameterDefaultValueDisplayType.value()) {
        case 0:
            return ParameterDefaultValueDisplayType.displayDescriptionOnly;
        case 1:
            return ParameterDefaultValueDisplayType.displayDescriptionAndValue;
        default:
            assert false;
        }
        return ParameterDefaultValueDisplayType.displayDescriptionOnly;
    }

    public static ParameterSortMethod convertParameterSortMethod(com.dranetor.sdk.occa.report.data.ParameterSortMethod parameterSortMethod) {
        // Sorting is either by value (code 0) or by description (code 1). An unknown code fails
        // the assertion; with assertions off it returns `basedOnValue`, like code 0.
        switch (parameterSortMethod.value()) {
        case 0:
            return ParameterSortMethod.basedOnValue;
        case 1:
            return ParameterSortMethod.basedOnDescription;
        default:
            assert false;
        }
        return ParameterSortMethod.basedOnValue;
    }

    public static ParameterSortOrder convertParameterSortOrder(com.dranetor.sdk.occa.report.data.ParameterSortOrder parameterSortOrder) {
        // Codes 0 through 6 cover no sort plus ascending and descending orders for alphabetical,
        // numerical and date-time sorting. For example, 4 gives `numericalDescending`. An unknown
        // code asserts, or returns `noSort` when assertions are off.
        switch (parameterSortOrder.value()) {
        case 0:
            return ParameterSortOrder.noSort;
        case 1:
            return ParameterSortOrder.alphabeticalAscending;
        case 2:
            return ParameterSortOrder.alphabeticalDescending;
        case 3:
            return ParameterSortOrder.numericalAscending;
        case 4:
            return ParameterSortOrder.numericalDescending;
        case 5:
            return ParameterSortOrder.datetimeAscending;
        case 6:
            return ParameterSortOrder.datetimeDescending;
        default:
            assert false;
        }
        return ParameterSortOrder.noSort;
    }

    public static ParameterFieldType convertParameterFieldType(com.dranetor.sdk.occa.report.data.ParameterFieldType parameterFieldType) {
        // Codes 0–3 select report, stored procedure, query or connection parameters. An unknown
        // code fails the assertion, or with assertions disabled returns `reportParameter`, the
        // same as code 0.
        switch (parameterFieldType.value()) {
        case 0:
            return ParameterFieldType.reportParameter;
        case 1:
            return ParameterFieldType.storedProcedureParameter;
        case 2:
            return ParameterFieldType.queryParameter;
        case 3:
            return ParameterFieldType.connectionParameter;
        default:
            assert false;
        }
        return ParameterFieldType.reportParameter;
    }

    public static ParameterValueRangeKind convertParameterValueRangeKind(com.dranetor.sdk.occa.report.data.ParameterValueRangeKind parameterValueRangeKind) {
        // Code 0 gives range, 1 gives discrete and 2 gives both. An unrecognised code asserts, and
        // with assertions off falls back to `range`, matching code 0.
        switch (parameterValueRangeKind.value()) {
        case 0:
            return ParameterValueRangeKind.range;
        case 1:
            return ParameterValueRangeKind.discrete;
        case 2:
            return ParameterValueRangeKind.discreteAndRange;
        default:
            assert false;
        }
        return ParameterValueRangeKind.range;
    }

    /**
     * An unknown code fails the assertion, or with assertions off returns UNKNOWN, the same as code 0.
     */
    static ParameterFieldDefinition.VendorType convertParameterVendorType(
        final com.dranetor.reports.reportdefinition.ParameterFieldDefinition.VendorType vendorType) {

        // Each case, including the default, returns from inside the switch, so the method has no
        // statement after it. A null vendor type throws `NullPointerException` from `getCode()`.
        switch (vendorType.getCode()) {
        case 0:
            return ParameterFieldDefinition.VendorType.UNKNOWN;
        case 1:
            return ParameterFieldDefinition.VendorType.PEOPLESOFT;
        default:
            assert false : "Invalid parameter vendor type!";
            return ParameterFieldDefinition.VendorType.UNKNOWN;
        }
    }

    /**
     * An unknown code fails the assertion, or with assertions off returns REPORT, the same as code
     * 0.
     */
    static ParameterType convertParameterType(final com.dranetor.reports.reportdefinition.ParameterType parameterType) {
         
         // Code 1 maps to `QUERY_OBSOLETE`, while 2 and 3 map to the database table and connection
         // types. A null parameter type throws `NullPointerException` from `getValue()`, before
         // the assertion can run.
         switch (parameterType.getValue()) {
         case 0:
             return ParameterType.REPORT;
         case 1:
             return ParameterType.QUERY_OBSOLETE;
         case 2:
             return ParameterType.DB_TABLE;
         case 3:
             return ParameterType.DB_CONNECTION;
         default:
             assert false : "Invalid parameter type!";
             return ParameterType.REPORT;
         }
     }
}
