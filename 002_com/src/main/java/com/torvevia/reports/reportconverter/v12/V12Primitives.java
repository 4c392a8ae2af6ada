/*
 * Converts values from the spec and code types read by this converter into report-definition, SDK,
 * prompting and list-of-values types, using only static methods and no shared state. Most methods
 * read an integer code through intValue() or value() and switch it to one target constant. Unknown
 * codes usually throw CrystalIllegalArgumentException, but a few methods assert and return a
 * fallback instead. The composite converters for sections, area pairs, group-name fields and
 * summary fields build on the enum converters and an IFieldManager. Field and summary conversion
 * call each other recursively. One further helper coerces a CrystalValue to another ValueType.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.renrotor.lov.FilterType;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.AreaPairCode;
import com.dranetor.reports.reportdefinition.Connection;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupType;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.SelectionOperation;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.jalrolor.reports.formulas.FormulaCompileState;
import com.jalrolor.reports.formulas.VariableSymbol;
import com.jalrolor.reports.formulas.FunctionLibraryInfo;
import com.jalrolor.reports.print.chartoptions.VerticalAlignmentCode;
import com.jalrolor.reports.print.chartoptions.AreaPairKindCode;
import com.jalrolor.reports.print.chartoptions.AlignmentCode;
import com.jalrolor.reports.print.chartoptions.LineStyleCode;
import com.jalrolor.reports.print.chartoptions.MissingFeatureCode;
import com.jalrolor.reports.print.chartoptions.ReportKindCode;
import com.jalrolor.reports.print.grouping.GroupingSpec;
import com.jalrolor.reports.print.TwipSize2;
import com.jalrolor.reports.print.TwipRectSpec;
import com.jalrolor.reports.print.TwipPointSpec;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.AreaCodeSpec;
import com.jalrolor.reports.crosstab.AreaPairSpec;
import com.jalrolor.reports.crosstab.ConnectionSpec;
import com.jalrolor.reports.crosstab.DetailPrintingCode;
import com.jalrolor.reports.crosstab.FieldGridSpec;
import com.jalrolor.reports.crosstab.GroupField2;
import com.jalrolor.reports.crosstab.GroupNameFieldSpec;
import com.jalrolor.reports.crosstab.GroupNameFormatCode;
import com.jalrolor.reports.crosstab.GroupTypeCode;
import com.jalrolor.reports.crosstab.LegacyFieldSpec;
import com.jalrolor.reports.crosstab.ParameterFieldDef;
import com.jalrolor.reports.crosstab.SectionSpec;
import com.jalrolor.reports.crosstab.SortDirectionCode;
import com.jalrolor.reports.crosstab.SortTypeCode;
import com.jalrolor.reports.crosstab.SpecialVarFieldSpec;
import com.jalrolor.reports.crosstab.SummaryKind;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.ZoomSpec;
import com.jalrolor.reports.queryengine.ColumnKind;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.DetailPrintingDirection;
import com.priterio.sdk.enums.LineStyle;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.util.Set;

/**
 * Holds only static converters. Most are package-private; the field-definition, catalog, parameter
 * and connection converters are public. Each call depends only on its arguments and, where one is
 * passed, the IFieldManager.
 */
public final class V12Primitives
{
    /**
     * The private constructor stops the class from being instantiated, since every member is
     * static.
     */
    private V12Primitives()
    {
    }

    /**
     * A null spec gives null; any other spec is rebuilt as an AreaCode nested in a SectionCode.
     * The area kind goes through convertAreaPairKindFwd, so a kind code outside 1 to 4 throws
     * before any object is created.
     */
    static SectionCode convertSectionCodeFwd(SectionSpec p_sectionSpec)
    {
        if (p_sectionSpec == null)
        {
            return null;
        }
        // The area code is dereferenced without a null check, so a spec that has no area code
        // fails here with a NullPointerException.
        final AreaCodeSpec i_areaCodeSpec = p_sectionSpec.getAreaCode();
        final AreaPairKind i_areaPairKind = V12Primitives.convertAreaPairKindFwd(i_areaCodeSpec.getAreaPairKind());
        // The group number and area index are copied unchanged; only the kind is translated.
        final AreaCode i_areaCode = new AreaCode(i_areaPairKind, i_areaCodeSpec.getGroupNumber(), i_areaCodeSpec.getAreaIndex());
        return new SectionCode(i_areaCode, p_sectionSpec.getSectionIndex());
    }

    /**
     * Returns a value of the requested type or throws. The method never changes a value's type
     * outside the pairs handled below. Each coercion casts the value to FormulaValue, so the value
     * must be a FormulaValue at runtime, or the cast throws ClassCastException.
     */
    static CrystalValue coerceCrystalValueToValueType(final CrystalValue value, final ValueType valueType)
    {
        // When the types already match, the same instance is returned and nothing is copied.
        if (value.getValueType() == valueType)
        {
            return value;
        }

        // Inside this labelled block, "break coercion" jumps past the whole block to the exception
        // at the end. A plain "break" leaves only the switch and reaches the string check after
        // it.
        coercion:
        {
            // A number target accepts only numeric sources. Any other source skips the else branch
            // and leaves the block, so it ends at the exception.
            if (valueType.isNumber())
            {
                if (value.getValueType().isNumeric())
                {
                    return FormulaValue.coerceToNumber((FormulaValue)value);
                }
            }
            else
            {
                // The target is chosen by its raw value() code, not by comparing ValueType
                // constants.
                switch (valueType.value())
                {
                    // For target code 7, a numeric source is coerced to currency. A non-numeric
                    // source takes the plain break, so a string or memo source still reaches
                    // coerceToString.
                    case 7:
                    {
                        if (value.getValueType().isNumeric())
                        {
                            return FormulaValue.coerceToCurrency((FormulaValue)value);
                        }
                        break;
                    }
                    // For target code 9, only a dateTime source is converted, to a date. Every
                    // other source breaks out to the exception.
                    case 9:
                    {
                        if (value.getValueType() == ValueType.dateTime)
                        {
                            return FormulaValue.coerceToDate((FormulaValue)value);
                        }
                        break coercion;
                    }
                    // For target code 10, only a dateTime source is converted, to a time. As with
                    // code 9, every other source ends at the exception.
                    case 10:
                    {
                        if (value.getValueType() == ValueType.dateTime)
                        {
                            return FormulaValue.coerceToTime((FormulaValue)value);
                        }
                        break coercion;
                    }
                    // Codes 11 and 13 have no coercion of their own. They only route the value to
                    // the string check. For example, a memo value asked for as code 11 comes back
                    // from coerceToString.
                    case 11:
                    case 13:
                    {
                        break;
                    }
                    // For target code 15, only date and time sources are widened through
                    // coerceToDateTime. A source of any other type breaks out to the exception.
                    case 15:
                    {
                        if (value.getValueType() != ValueType.date && value.getValueType() != ValueType.time)
                        {
                            break coercion;
                        }
                        return FormulaValue.coerceToDateTime((FormulaValue)value);
                    }
                    // Any target code not listed fails once the type differs from the source's.
                    default:
                    {
                        break coercion;
                    }
                }
                // currency, string and memo targets end up here: string-like values are coerced to string
                if (value.getValueType() == ValueType.string || value.getValueType() == ValueType.memo)
                {
                    return FormulaValue.coerceToString((FormulaValue)value);
                }
            }
        }
        // Reached whenever no branch returned. For example, a string source with a number target
        // skips the numeric branch and lands here.
        throw new CrystalIllegalArgumentException("JRC00004793", "Cannot coerce " + value + " into value of type " + valueType);
    }

    /**
     * A null scope gives null. Otherwise the codes map in reverse order: 2 gives local, 1 gives
     * global and 0 gives shared. Any other code throws.
     */
    static FormulaVariable.Scope convertFormulaVariableScopeFwd(final VariableSymbol.VariableScope variableScope)
    {
        if (variableScope == null)
        {
            return null;
        }
        switch (variableScope.intValue())
        {
            case 2:
            {
                return FormulaVariable.Scope.local;
            }
            case 1:
            {
                return FormulaVariable.Scope.global;
            }
            case 0:
            {
                return FormulaVariable.Scope.shared;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004794", "Unsupported Formula Variable Scope");
            }
        }
    }

    /**
     * Builds a new GroupPath from the source path's level indexes. The result is a separate
     * GroupPath object, whatever getLevelIndexes returns.
     */
    static GroupPath convertGroupPathFwd(final GroupPath path)
    {
        return new GroupPath(path.getLevelIndexes());
    }

    /**
     * Copies the four edges field by field with no unit change, since both sides hold twips. A
     * null argument throws NullPointerException.
     */
    static TwipRect convertTwipRectFwd(final TwipRectSpec twipRect)
    {
        return new TwipRect(twipRect.left, twipRect.top, twipRect.right, twipRect.bottom);
    }

    /**
     * Copies width and height unchanged into the target size type.
     */
    static TwipSize convertTwipSizeFwd(final TwipSize2 twipSize)
    {
        return new TwipSize(twipSize.width, twipSize.height);
    }

    /**
     * Copies x and y unchanged into the target point type.
     */
    static TwipPoint convertTwipPointFwd(final TwipPointSpec twipPoint)
    {
        return new TwipPoint(twipPoint.x, twipPoint.y);
    }

    /**
     * Reduces the sort code to three outcomes. Code 0 gives no sort, odd codes 1, 3 and 5 give
     * ascending, and even codes 2, 4 and 6 give descending. Any other code throws.
     */
    static SortMethod convertSortMethodFwd(final SortTypeCode sortType)
    {
        switch (sortType.intValue())
        {
            case 0:
            {
                return SortMethod.noSort;
            }
            case 1:
            case 3:
            case 5:
            {
                return SortMethod.ascending;
            }
            case 2:
            case 4:
            case 6:
            {
                return SortMethod.descending;
            }
            default:
            {
                // Unlike most converters here, an unknown code raises
                // UnsupportedOperationException rather than CrystalIllegalArgumentException, so
                // callers catching only the latter will not see it.
                throw new UnsupportedOperationException("Unsupported sort method.");
            }
        }
    }

    /**
     * Code 0 gives crystalSyntax and 1 gives basicSyntax. Every other code throws, so only these
     * two syntaxes pass.
     */
    static FormulaInfo.Syntax convertSyntaxFwd(final FormulaCompileState.Syntax syntax)
    {
        switch (syntax.intValue())
        {
            case 0:
            {
                return FormulaInfo.Syntax.crystalSyntax;
            }
            case 1:
            {
                return FormulaInfo.Syntax.basicSyntax;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004798", "Unrecognized syntax");
            }
        }
    }

    /**
     * Codes 0, 1 and 2 give asExceptions, asZeroes and asValues. Any other code throws.
     */
    static FormulaInfo.NullTreatment convertNullTreatmentFwd(final FormulaCompileState.NullTreatment nullTreatment)
    {
        switch (nullTreatment.intValue())
        {
            case 0:
            {
                return FormulaInfo.NullTreatment.asExceptions;
            }
            case 1:
            {
                return FormulaInfo.NullTreatment.asZeroes;
            }
            case 2:
            {
                return FormulaInfo.NullTreatment.asValues;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004799", "Unrecognized syntax");
            }
        }
    }

    /**
     * A one-to-one table from codes 0 to 22 onto summary operations, in the order of the cases.
     * For example, 6 gives count and 9 gives distinctCount. Negative codes and codes above 22
     * throw.
     */
    static SummaryOperation convertSummaryOperationFwd(final SummaryKind summaryKind)
    {
        switch (summaryKind.intValue())
        {
            case 0:
            {
                return SummaryOperation.sum;
            }
            case 1:
            {
                return SummaryOperation.average;
            }
            case 2:
            {
                return SummaryOperation.variance;
            }
            case 3:
            {
                return SummaryOperation.standardDeviation;
            }
            case 4:
            {
                return SummaryOperation.maximum;
            }
            case 5:
            {
                return SummaryOperation.minimum;
            }
            case 6:
            {
                return SummaryOperation.count;
            }
            case 7:
            {
                return SummaryOperation.popVariance;
            }
            case 8:
            {
                return SummaryOperation.popStandardDeviation;
            }
            case 9:
            {
                return SummaryOperation.distinctCount;
            }
            case 10:
            {
                return SummaryOperation.correlation;
            }
            case 11:
            {
                return SummaryOperation.covariance;
            }
            case 12:
            {
                return SummaryOperation.weightedAvg;
            }
            case 13:
            {
                return SummaryOperation.median;
            }
            case 14:
            {
                return SummaryOperation.percentile;
            }
            case 15:
            {
                return SummaryOperation.nthLargest;
            }
            case 16:
            {
                return SummaryOperation.nthSmallest;
            }
            case 17:
            {
                return SummaryOperation.mode;
            }
            case 18:
            {
                return SummaryOperation.nthMostFrequent;
            }
            case 19:
            {
                return SummaryOperation.placeHolderOperation;
            }
            case 20:
            {
                return SummaryOperation.noOperation;
            }
            case 21:
            {
                return SummaryOperation.sortedValues;
            }
            case 22:
            {
                return SummaryOperation.delegated;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004800", "Unrecognized summary operation");
            }
        }
    }

    /**
     * Only two codes are accepted: 0 gives none and 1 gives sumAcrossHierarchy. Anything else
     * throws.
     */
    static HierarchicalSummaryType convertHierarchicalSummaryTypeFwd(final GroupField2.HierarchicalCode hierarchicalCode)
    {
        switch (hierarchicalCode.intValue())
        {
            case 0:
            {
                return HierarchicalSummaryType.none;
            }
            case 1:
            {
                return HierarchicalSummaryType.sumAcrossHierarchy;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004801", "Unrecognized hierarchical summary type");
            }
        }
    }

    /**
     * Codes 0 to 3 give notPercentage, rowPercentage, colPercentage and otherPercentage. Any other
     * code throws.
     */
    static SummaryFieldDefinitionBase.SummaryType convertSummaryTypeFwd(final GroupField2.SummaryTypeCode summaryType)
    {
        switch (summaryType.intValue())
        {
            case 0:
            {
                return SummaryFieldDefinitionBase.SummaryType.notPercentage;
            }
            case 1:
            {
                return SummaryFieldDefinitionBase.SummaryType.rowPercentage;
            }
            case 2:
            {
                return SummaryFieldDefinitionBase.SummaryType.colPercentage;
            }
            case 3:
            {
                return SummaryFieldDefinitionBase.SummaryType.otherPercentage;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004802", "Unrecognized case com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType");
            }
        }
    }

    /**
     * Code 0 gives ascending, 1 descending, 2 original and 3 specified order. Any other code
     * throws.
     */
    static SortDirection convertSortDirectionFwd(final SortDirectionCode sortDirectionCode)
    {
        switch (sortDirectionCode.intValue())
        {
            case 3:
            {
                return SortDirection.specifiedOrder;
            }
            case 2:
            {
                return SortDirection.originalOrder;
            }
            case 0:
            {
                return SortDirection.ascendingOrder;
            }
            case 1:
            {
                return SortDirection.descendingOrder;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004803", "Unrecognized sort direction");
            }
        }
    }

    /**
     * Codes 0, 1 and 2 give fitBothSides, fitOneSide and fitFullSize. No null check is made, so a
     * null mode throws NullPointerException.
     */
    static ReportOptionsDescription.ZoomMode convertZoomModeFwd(final ZoomSpec.ModeCode mode)
    {
        switch (mode.intValue())
        {
            case 0:
            {
                return ReportOptionsDescription.ZoomMode.fitBothSides;
            }
            case 1:
            {
                return ReportOptionsDescription.ZoomMode.fitOneSide;
            }
            case 2:
            {
                return ReportOptionsDescription.ZoomMode.fitFullSize;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004804", "Unrecognized zoom mode");
            }
        }
    }

    /**
     * Reads value() from the prompting value type and maps codes 0 to 6 onto the local
     * PromptValueType constants. For example, 4 gives string and 6 gives time. Any other code
     * throws.
     */
    static PromptValueType convertPromptValueTypeFwd(final com.renrotor.prompting.objectmodel.common.PromptValueType promptValueType)
    {
        switch (promptValueType.value())
        {
            case 0:
            {
                return PromptValueType.number;
            }
            case 1:
            {
                return PromptValueType.currency;
            }
            case 2:
            {
                return PromptValueType.bool;
            }
            case 3:
            {
                return PromptValueType.date;
            }
            case 4:
            {
                return PromptValueType.string;
            }
            case 5:
            {
                return PromptValueType.dateTime;
            }
            case 6:
            {
                return PromptValueType.time;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004805", "Unrecognized prompt value type");
            }
        }
    }

    /**
     * Code 0 gives noBound, 1 exclusive and 2 inclusive. Other codes throw.
     */
    static RangeValueBoundType convertRangeValueBoundTypeFwd(final com.jalrolor.sdk.occa.report.data.RangeValueBoundType rangeValueBoundType)
    {
        switch (rangeValueBoundType.value())
        {
            case 0:
            {
                return RangeValueBoundType.noBound;
            }
            case 1:
            {
                return RangeValueBoundType.exclusive;
            }
            case 2:
            {
                return RangeValueBoundType.inclusive;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004806", "Unrecognized range value bound");
            }
        }
    }

    /**
     * A null filter type gives null. Otherwise the target constant is looked up by the source's
     * string form. This works only while both types share constant names, and a name that valueOf
     * does not accept fails there.
     */
    static ILOVDataFetchOptions.FilterType convertLOVFilterTypeFwd(final FilterType filterType)
    {
        if (filterType == null)
        {
            return null;
        }
        return ILOVDataFetchOptions.FilterType.valueOf(filterType.toString());
    }

    /**
     * Converts by name through toString() and valueOf, like the filter type. Null passes through
     * as null.
     */
    static SortOrder convertSortOrderFwd(final com.renrotor.lov.SortOrder sortOrder)
    {
        if (sortOrder == null)
        {
            return null;
        }
        return SortOrder.valueOf(sortOrder.toString());
    }

    /**
     * Maps prompt sort codes 0, 1 and 2 to NoSort, Ascending and Descending. This method never
     * throws for an unknown code.
     */
    static SortOrder getSortOrder(final PromptSortType promptSortType)
    {
        switch (promptSortType.value())
        {
            case 0:
            {
                return SortOrder.NoSort;
            }
            case 1:
            {
                return SortOrder.Ascending;
            }
            case 2:
            {
                return SortOrder.Descending;
            }
            default:
            {
                // With assertions enabled, an unknown code fails here. With them disabled, the
                // method quietly returns NoSort.
                assert false : "Unrecognized PromptSortType";
                return SortOrder.NoSort;
            }
        }
    }

    /**
     * Converts to the SDK sort direction. Code 0 gives ascending, 1 descending and 2 noSort. Codes
     * 4 to 7 give the top and bottom N or N-percentage orders. Code 3 is not listed, so it throws
     * along with any other unknown code.
     */
    static com.dranetor.sdk.occa.report.data.SortDirection convertSortDirectionFwd(final com.jalrolor.sdk.occa.report.data.SortDirection sortDirection)
    {
        switch (sortDirection.value())
        {
            case 2:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.noSort;
            }
            case 0:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.ascendingOrder;
            }
            case 1:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.descendingOrder;
            }
            case 4:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.topNOrder;
            }
            case 5:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.bottomNOrder;
            }
            case 6:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.topNPercentage;
            }
            case 7:
            {
                return com.dranetor.sdk.occa.report.data.SortDirection.bottomNPercentage;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004807", "Unrecognized sort direction");
            }
        }
    }

    /**
     * Only codes 0 and 1 are accepted, giving asException and asDefaultValue. Any other code
     * throws.
     */
    static FormulaNullTreatment convertFormulaNullTreatmentFwd(final com.jalrolor.sdk.occa.report.data.FormulaNullTreatment formulaNullTreatment)
    {
        switch (formulaNullTreatment.value())
        {
            case 0:
            {
                return FormulaNullTreatment.asException;
            }
            case 1:
            {
                return FormulaNullTreatment.asDefaultValue;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004808", "Unrecognized formula null treatment");
            }
        }
    }

    /**
     * Code -1 gives SQL, 1 crystal and 2 basic. Code 0 is not listed, so it throws like any other
     * unknown code.
     */
    static FormulaSyntax convertFormulaSyntaxFwd(final com.jalrolor.sdk.occa.report.data.FormulaSyntax formulaSyntax)
    {
        switch (formulaSyntax.value())
        {
            case -1:
            {
                return FormulaSyntax.SQL;
            }
            case 1:
            {
                return FormulaSyntax.crystal;
            }
            case 2:
            {
                return FormulaSyntax.basic;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004809", "Unrecognized formula syntax");
            }
        }
    }

    /**
     * Maps selection codes 0 to 27 onto SDK selection operations. Codes 10, 12, 22 and 24 are not
     * listed and throw.
     */
    static SelectionOperation convertSelectoinOperationFwd(final com.jalrolor.sdk.occa.report.data.SelectionOperation selectionOperation)
    {
        switch (selectionOperation.value())
        {
            case 1:
            {
                return SelectionOperation.equal;
            }
            case 2:
            {
                return SelectionOperation.notEqual;
            }
            case 3:
            {
                return SelectionOperation.lessThan;
            }
            case 4:
            {
                return SelectionOperation.greaterThan;
            }
            case 6:
            {
                return SelectionOperation.notLessThan;
            }
            case 5:
            {
                return SelectionOperation.notGreaterThan;
            }
            case 9:
            {
                return SelectionOperation.oneOf;
            }
            case 7:
            {
                return SelectionOperation.inRange;
            }
            case 8:
            {
                return SelectionOperation.notInRange;
            }
            case 15:
            {
                return SelectionOperation.isTrue;
            }
            case 16:
            {
                return SelectionOperation.isFalse;
            }
            case 26:
            {
                return SelectionOperation.isNull;
            }
            case 27:
            {
                return SelectionOperation.isNotNull;
            }
            case 17:
            {
                return SelectionOperation.like;
            }
            case 18:
            {
                return SelectionOperation.notLike;
            }
            // Codes 11 and 21 both give startWith, so two source codes collapse into one target
            // operation.
            case 11:
            {
                return SelectionOperation.startWith;
            }
            case 21:
            {
                return SelectionOperation.startWith;
            }
            case 13:
            {
                return SelectionOperation.inPeriod;
            }
            case 14:
            {
                return SelectionOperation.notInPeriod;
            }
            case 19:
            {
                return SelectionOperation.likeOneOf;
            }
            case 20:
            {
                return SelectionOperation.notLikeOneOf;
            }
            case 23:
            {
                return SelectionOperation.startWithOneOf;
            }
            case 0:
            {
                return SelectionOperation.anyValue;
            }
            case 25:
            {
                return SelectionOperation.formula;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004810", "Unrecognized selection operation");
            }
        }
    }

    /**
     * Accepts only the single-bit codes 1, 2, 4 and 8. A combined value such as 3 (2 plus 1)
     * matches no case and throws.
     */
    static TableJoinEnforced convertTableJoinEnforcedFwd(final com.jalrolor.sdk.occa.report.data.TableJoinEnforced tableJoinEnforced)
    {
        switch (tableJoinEnforced.value())
        {
            case 1:
            {
                return TableJoinEnforced.notEnforced;
            }
            case 2:
            {
                return TableJoinEnforced.from;
            }
            case 4:
            {
                return TableJoinEnforced.to;
            }
            case 8:
            {
                return TableJoinEnforced.both;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004811", "Unrecognized table join enforced");
            }
        }
    }

    /**
     * Each operator is one power of two, from 1 for andLink up to 2048 for divideLink. Combined
     * bit patterns such as 6 are not decomposed and throw.
     */
    static FieldLinkOperator convertFieldLinkOperator(final com.jalrolor.sdk.occa.report.data.FieldLinkOperator fieldLinkOperator)
    {
        switch (fieldLinkOperator.value())
        {
            case 4:
            {
                return FieldLinkOperator.equalLink;
            }
            case 8:
            {
                return FieldLinkOperator.notEqualLink;
            }
            case 16:
            {
                return FieldLinkOperator.lessThanLink;
            }
            case 32:
            {
                return FieldLinkOperator.lessOrEqualLink;
            }
            case 64:
            {
                return FieldLinkOperator.greaterThanLink;
            }
            case 128:
            {
                return FieldLinkOperator.greaterOrEqualLink;
            }
            case 256:
            {
                return FieldLinkOperator.plusLink;
            }
            case 512:
            {
                return FieldLinkOperator.minusLink;
            }
            case 1024:
            {
                return FieldLinkOperator.multiplyLink;
            }
            case 2048:
            {
                return FieldLinkOperator.divideLink;
            }
            case 1:
            {
                return FieldLinkOperator.andLink;
            }
            case 2:
            {
                return FieldLinkOperator.orLink;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004812", "Unrecognized field link operator");
            }
        }
    }

    /**
     * Maps field value codes 0 to 15 and 21 to 24 one to one, plus the two special codes 250 and
     * 255. Codes 16 to 20 and anything else throw.
     */
    static FieldValueType convertFieldValueType(final com.jalrolor.sdk.occa.report.data.FieldValueType fieldValueType)
    {
        switch (fieldValueType.value())
        {
            case 0:
            {
                return FieldValueType.int8sField;
            }
            case 1:
            {
                return FieldValueType.int8uField;
            }
            case 2:
            {
                return FieldValueType.int16sField;
            }
            case 3:
            {
                return FieldValueType.int16uField;
            }
            case 4:
            {
                return FieldValueType.int32sField;
            }
            case 5:
            {
                return FieldValueType.int32uField;
            }
            case 6:
            {
                return FieldValueType.numberField;
            }
            case 7:
            {
                return FieldValueType.currencyField;
            }
            case 9:
            {
                return FieldValueType.dateField;
            }
            case 11:
            {
                return FieldValueType.stringField;
            }
            case 8:
            {
                return FieldValueType.booleanField;
            }
            case 12:
            {
                return FieldValueType.transientMemoField;
            }
            case 13:
            {
                return FieldValueType.persistentMemoField;
            }
            case 14:
            {
                return FieldValueType.blobField;
            }
            case 10:
            {
                return FieldValueType.timeField;
            }
            case 15:
            {
                return FieldValueType.dateTimeField;
            }
            case 21:
            {
                return FieldValueType.iconField;
            }
            case 22:
            {
                return FieldValueType.pictureField;
            }
            case 23:
            {
                return FieldValueType.oleField;
            }
            case 24:
            {
                return FieldValueType.chartField;
            }
            // Codes 255 and 250 sit far above the rest, yet each still maps to its own constant.
            case 255:
            {
                return FieldValueType.unknownField;
            }
            case 250:
            {
                return FieldValueType.sameAsInputField;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004813", "Unrecognized field value type");
            }
        }
    }

    /**
     * Codes 0 to 6 map in order from unknown through SQL, query, metaData, DBFile and CRQE to
     * OLAP. Other codes throw.
     */
    static ConnectionInfoKind convertConnectionInfoKindFwd(final com.jalrolor.sdk.occa.report.data.ConnectionInfoKind connectionInfoKind)
    {
        switch (connectionInfoKind.value())
        {
            case 0:
            {
                return ConnectionInfoKind.unknown;
            }
            case 1:
            {
                return ConnectionInfoKind.SQL;
            }
            case 2:
            {
                return ConnectionInfoKind.query;
            }
            case 3:
            {
                return ConnectionInfoKind.metaData;
            }
            case 4:
            {
                return ConnectionInfoKind.DBFile;
            }
            case 5:
            {
                return ConnectionInfoKind.CRQE;
            }
            case 6:
            {
                return ConnectionInfoKind.OLAP;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004814", "Unrecognized connection info type");
            }
        }
    }

    /**
     * Builds an AreaPairCode from the translated kind and the unchanged group number. Unlike
     * convertSectionCodeFwd, it has no null guard.
     */
    static AreaPairCode convertAreaPairCodeFwd(final AreaPairSpec areaPairSpec)
    {
        final AreaPairKind i_areaPairKind = V12Primitives.convertAreaPairKindFwd(areaPairSpec.getAreaPairKind());
        return new AreaPairCode(i_areaPairKind, areaPairSpec.getGroupNumber());
    }

    /**
     * Code 1 gives page, 2 report, 3 group and 4 detail. Code 0 and any code above 4 throw, which
     * also ends section and area-pair conversion.
     */
    static AreaPairKind convertAreaPairKindFwd(final AreaPairKindCode kindCode)
    {
        switch (kindCode.intValue())
        {
            case 1:
            {
                return AreaPairKind.page;
            }
            case 2:
            {
                return AreaPairKind.report;
            }
            case 3:
            {
                return AreaPairKind.group;
            }
            case 4:
            {
                return AreaPairKind.detail;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004816", "Unrecognized area pair kind");
            }
        }
    }

    /**
     * Code 0 gives vertical and 1 horizontal. Any other code throws.
     */
    static FieldGrid.FieldGridArrangementType convertFieldGridArrangementTypeFwd(final FieldGridSpec.ArrangementCode arrangementCode)
    {
        switch (arrangementCode.intValue())
        {
            case 0:
            {
                return FieldGrid.FieldGridArrangementType.vertical;
            }
            case 1:
            {
                return FieldGrid.FieldGridArrangementType.horizontal;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004817", "Unrecognized FieldGrid.FieldGridArrangementType value");
            }
        }
    }

    /**
     * Codes 0 to 4 give noLine, singleLine, doubleLine, dashLine and dotLine. Other codes throw.
     */
    static LineStyle convertLineStyleFwd(final LineStyleCode lineStyleCode)
    {
        switch (lineStyleCode.intValue())
        {
            case 0:
            {
                return LineStyle.noLine;
            }
            case 1:
            {
                return LineStyle.singleLine;
            }
            case 2:
            {
                return LineStyle.doubleLine;
            }
            case 3:
            {
                return LineStyle.dashLine;
            }
            case 4:
            {
                return LineStyle.dotLine;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004818", "Unrecognized LineStyle value");
            }
        }
    }

    /**
     * Codes 0, 1 and 2 choose useConditionField, useFormulaField and useFormulaValue. Any other
     * code throws.
     */
    static com.dranetor.reports.reportdefinition.GroupNameFormat convertGroupNameFormat(final GroupNameFormatCode groupNameFormatCode)
    {
        switch (groupNameFormatCode.intValue())
        {
            case 0:
            {
                return GroupNameFormat.useConditionField;
            }
            case 1:
            {
                return GroupNameFormat.useFormulaField;
            }
            case 2:
            {
                return GroupNameFormat.useFormulaValue;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004819", "Unrecognized GroupNameFormat value");
            }
        }
    }

    /**
     * Codes 0 to 3 give groupSection, crossTabColGroup, crossTabRowGroup and detailValueGridGroup.
     * convertGroupNameFieldDefinitionFwd relies on this, so a bad code throws there too.
     */
    static GroupType convertGroupType(final GroupTypeCode groupTypeCode)
    {
        switch (groupTypeCode.intValue())
        {
            case 0:
            {
                return GroupType.groupSection;
            }
            case 1:
            {
                return GroupType.crossTabColGroup;
            }
            case 2:
            {
                return GroupType.crossTabRowGroup;
            }
            case 3:
            {
                return GroupType.detailValueGridGroup;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004820", "Unrecognized GroupType value");
            }
        }
    }

    /**
     * Codes 0 to 5 map to distinct horizontal alignments. Codes 6, 7 and 8 are accepted but give
     * defaultAligned rather than throwing, and code 9 and above throw.
     */
    static AlignmentType convertAlignmentType(final AlignmentCode alignmentCode)
    {
        switch (alignmentCode.intValue())
        {
            case 0:
            {
                return AlignmentType.defaultAligned;
            }
            case 1:
            {
                return AlignmentType.left;
            }
            case 2:
            {
                return AlignmentType.centred;
            }
            case 3:
            {
                return AlignmentType.right;
            }
            case 4:
            {
                return AlignmentType.justified;
            }
            case 5:
            {
                return AlignmentType.decimal;
            }
            // These three codes share the defaultAligned result with code 0.
            case 6:
            case 7:
            case 8:
            {
                return AlignmentType.defaultAligned;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004821", "Unrecognized AlignmentType value");
            }
        }
    }

    /**
     * Accepts only codes 6 to 9, which give top, centred, bottom and defaultAligned. Codes 0 to 5
     * throw here, even though the horizontal converter accepts them.
     */
    static VerticalAlignmentType convertVerAlignmentType(final VerticalAlignmentCode alignmentCode)
    {
        switch (alignmentCode.intValue())
        {
            case 6:
            {
                return VerticalAlignmentType.top;
            }
            case 7:
            {
                return VerticalAlignmentType.centred;
            }
            case 8:
            {
                return VerticalAlignmentType.bottom;
            }
            case 9:
            {
                return VerticalAlignmentType.defaultAligned;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004821", "Unrecognized AlignmentType value");
            }
        }
    }

    /**
     * Code 0 gives acrossThenDown and 1 downThenAcross. Any other code throws.
     */
    static DetailPrintingDirection convertDetailPrintingDirection(final DetailPrintingCode detailPrintingCode)
    {
        switch (detailPrintingCode.intValue())
        {
            case 0:
            {
                return DetailPrintingDirection.acrossThenDown;
            }
            case 1:
            {
                return DetailPrintingDirection.downThenAcross;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004822", "Unrecognized DetailPrintingDirection");
            }
        }
    }

    /**
     * Code 0 gives columnar, 1 mailingLabel and 2 multiColumn. Any other code throws.
     */
    static com.dranetor.reports.common.enums.ReportKind convertReportKind(final ReportKindCode kindCode)
    {
        switch (kindCode.intValue())
        {
            case 0:
            {
                return ReportKind.columnar;
            }
            case 1:
            {
                return ReportKind.mailingLabel;
            }
            case 2:
            {
                return ReportKind.multiColumn;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004823", "Unrecognized Reportkind");
            }
        }
    }

    /**
     * A one-to-one table from codes 0 to 16 onto missing-feature types, in the order of the cases.
     * For example, 12 gives font. Codes outside 0 to 16 throw.
     */
    static MissingFeatureType convertMissingFeatureType(final MissingFeatureCode code)
    {
        switch (code.intValue())
        {
            case 0:
            {
                return MissingFeatureType.vbSyntaxFormula;
            }
            case 1:
            {
                return MissingFeatureType.readOnlyObjectFormatProperty;
            }
            case 2:
            {
                return MissingFeatureType.lockSizePositionObjectFormatProperty;
            }
            case 3:
            {
                return MissingFeatureType.texturePictureChart;
            }
            case 4:
            {
                return MissingFeatureType.groupChart;
            }
            case 5:
            {
                return MissingFeatureType.mapObject;
            }
            case 6:
            {
                return MissingFeatureType.subreportReImport;
            }
            case 7:
            {
                return MissingFeatureType.repositoryObject;
            }
            case 8:
            {
                return MissingFeatureType.conditionalFormattingFormulaInEmbeddedFields;
            }
            case 9:
            {
                return MissingFeatureType.readOnlyReport;
            }
            case 10:
            {
                return MissingFeatureType.olapGridObject;
            }
            case 11:
            {
                return MissingFeatureType.olapChart;
            }
            case 12:
            {
                return MissingFeatureType.font;
            }
            case 13:
            {
                return MissingFeatureType.specialFieldCEUserID;
            }
            case 14:
            {
                return MissingFeatureType.specialFieldCEUserName;
            }
            case 15:
            {
                return MissingFeatureType.specialFieldCEUserTimeZone;
            }
            case 16:
            {
                return MissingFeatureType.unsupportedChartType;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004824", "Unrecognized MissingFeatureType");
            }
        }
    }

    /**
     * Dispatches on the runtime class of the source field. Special variables are looked up by ID,
     * summary values and group-name specs go to their own converters, and everything else is
     * decoded from its field spec string by the field manager. A null source gives null.
     */
    public static com.dranetor.reports.reportdefinition.FieldDefinition convertFieldDefinitionFwd(BaseFieldDef baseFieldDef, IFieldManager fieldManager)
    {
        if (baseFieldDef == null)
        {
            return null;
        }
        // With assertions enabled, a legacy field spec stops here. Otherwise it would be decoded
        // like an ordinary field spec below.
        assert !(baseFieldDef instanceof LegacyFieldSpec);
        // The field spec string is read before dispatch, but only the special-variable and generic
        // branches use it.
        final String fieldID = baseFieldDef.getFieldSpec();
        if (baseFieldDef instanceof SpecialVarFieldSpec)
        {
            return fieldManager.findSpecialVarFieldDef(fieldID);
        }
        // Summary conversion calls back into this method for the field and the summarized field. A
        // summary built on another summary therefore recurses one level per nesting.
        if (baseFieldDef instanceof SummaryValue)
        {
            return V12Primitives.convertSummaryFieldDefinitionFwd((SummaryValue)baseFieldDef, fieldManager);
        }
        if (baseFieldDef instanceof GroupNameFieldSpec)
        {
            return V12Primitives.convertGroupNameFieldDefinitionFwd((GroupNameFieldSpec)baseFieldDef, fieldManager);
        }
        // The generic path hands the spec string to decodeFieldSpecEx. If that returns null, null
        // flows through unchanged, because both instanceof tests fail on null.
        final com.dranetor.reports.reportdefinition.FieldDefinition fieldDef = fieldManager.decodeFieldSpecEx(fieldID);
        // Only database and formula definitions receive the source's heading text. Other kinds are
        // returned as the manager produced them.
        if (fieldDef instanceof DatabaseFieldDefinition || fieldDef instanceof FormulaFieldDefinition)
        {
            fieldDef.setHeadingText(baseFieldDef.getHeadingText());
        }
        return fieldDef;
    }

    /**
     * A null spec gives null. Otherwise the group type is converted, and the manager builds the
     * group-name definition for that type and the spec's group level.
     */
    public static GroupNameFieldDefinition convertGroupNameFieldDefinitionFwd(final GroupNameFieldSpec gnfs, IFieldManager fieldManager)
    {
        if (gnfs == null)
        {
            return null;
        }
        final com.dranetor.reports.reportdefinition.GroupType groupType = V12Primitives.convertGroupType(gnfs.getGroupType());
        return fieldManager.makeGroupNameFieldDef(groupType, gnfs.getGroupLevel());
    }

    /**
     * Resolves the summary's area pair, converts both fields and the operation, then asks the
     * field manager for the matching summary definition and sets its heading text. A null summary
     * gives null.
     */
    public static SummaryFieldDefinition convertSummaryFieldDefinitionFwd(final SummaryValue summaryValue, IFieldManager fieldManager)
    {
        if (summaryValue == null)
        {
            return null;
        }

        // The method expects a summary role. With assertions disabled, a value with another role
        // is converted anyway.
        assert summaryValue.getRole() == SummaryValue.Role.summary;

        // The area pair comes from the report definition that the field manager exposes, so the
        // manager must already hold a report definition.
        final AreaPair areaPair = fieldManager.getReportDefinition().getAreaPairFromGroupingLevel(summaryValue.getGroupingLevel());
        // The field and the summarized field each go back through convertFieldDefinitionFwd. A
        // null source field therefore reaches getSummaryField as null.
        final FieldDefinition field = V12Primitives.convertFieldDefinitionFwd(summaryValue.getField(), fieldManager);
        final FieldDefinition summarizedField = V12Primitives.convertFieldDefinitionFwd(summaryValue.getSummarizedField(), fieldManager);
        final SummaryOperation operation = V12Primitives.convertSummaryOperationFwd(summaryValue.getSummaryKind());

        // An unknown hierarchical code throws here, before the manager is consulted.
        HierarchicalSummaryType hierarchicalSummaryType = convertHierarchicalSummaryTypeFwd(summaryValue.getHierarchicalCode());

        // The operation parameter, summary type and group path are passed to the manager as read
        // from the source, without conversion in this method.
        final SummaryFieldDefinition fieldDefinition = fieldManager.getSummaryField(areaPair, field, operation, summarizedField, summaryValue.getOperationParameter(), hierarchicalSummaryType, summaryValue.getSummaryType(), summaryValue.getGroupPath());
        // The heading text is set on whatever the manager returned, so a null result would fail
        // here with a NullPointerException.
        fieldDefinition.setHeadingText(summaryValue.getHeadingText());
        return fieldDefinition;
    }

    /**
     * Copies each first/second pair of the grouping spec into a new IntegerPairArray in index
     * order. A null spec gives null, and a spec of size 0 gives an empty array.
     */
    public static IntegerPairArray convertIntegerPairArray(GroupingSpec groupspec)
    {
        if (null == groupspec)
        {
            return null;
        }

        final IntegerPairArray pairs = new IntegerPairArray();
        final int total = groupspec.size();

        // For example, a spec of size 2 adds pair 0 and then pair 1, so the order in the array
        // matches the spec's indexes.
        for (int index = 0; index < total; ++index)
        {
            pairs.add(groupspec.getFirst(index), groupspec.getSecond(index));
        }
        return pairs;
    }

    /**
     * Creates a catalog named after the library and adds every function identifier it reports. No
     * null check is made on the library.
     */
    public static FormulaFunctionLibraryCatalog convertFormulaFunctionLibraryCatalog(FunctionLibraryInfo functionLibraryInfo)
    {
        FormulaFunctionLibraryCatalog catalog = new FormulaFunctionLibraryCatalog(functionLibraryInfo.getName());
        // The identifier collection is cast unchecked to Set<String>, so a non-string element
        // would fail with ClassCastException when it is read in the loop. The order identifiers
        // are added in follows the set's iteration order.
        for (String identifier : (Set<String>)functionLibraryInfo.getFunctionIdentifiers())
        {
            catalog.addFunctionIdentifier(identifier);
        }
        return catalog;
    }

    /**
     * Codes 0 to 5 give unknown, input, output, inputOutput, returnValue and returnColumn.
     */
    public static DFParameterDirection convertParameterDirection(final ColumnKind kind)
    {
        switch (kind.intValue())
        {
            case 0:
            {
                return DFParameterDirection.unknown;
            }
            case 1:
            {
                return DFParameterDirection.input;
            }
            case 2:
            {
                return DFParameterDirection.output;
            }
            case 3:
            {
                return DFParameterDirection.inputOutput;
            }
            case 4:
            {
                return DFParameterDirection.returnValue;
            }
            case 5:
            {
                return DFParameterDirection.returnColumn;
            }
            default:
            {
                // With assertions disabled, an unknown kind is quietly reported as unknown rather
                // than raising an error.
                assert (false);
                return DFParameterDirection.unknown;
            }
        }
    }

    /**
     * Code 0 gives DoNotShow, 1 Editable and 2 ReadOnly. Any other code throws.
     */
    public static ParameterFieldDefinition.ShowOnViewerPanelType convertShowOnViewerPanelType(final ParameterFieldDef.ViewerMode viewerModeCode)
    {
        switch (viewerModeCode.intValue())
        {
            case 0:
            {
                return ParameterFieldDefinition.ShowOnViewerPanelType.DoNotShow;
            }
            case 1:
            {
                return ParameterFieldDefinition.ShowOnViewerPanelType.Editable;
            }
            case 2:
            {
                return ParameterFieldDefinition.ShowOnViewerPanelType.ReadOnly;
            }
            default:
            {
                throw new CrystalIllegalArgumentException("JRC00004825", "Unrecognized ShowOnViewerPanelType");
            }
        }
    }

    /**
     * Codes 0 to 3 give leftEdge, rightEdge, xCentre and decimalPoint.
     */
    public static Connection.XConnectionKind convertXConnectionKind(final ConnectionSpec.XKind xkind)
    {
        switch (xkind.intValue())
        {
            case 0:
            {
                return Connection.XConnectionKind.leftEdge;
            }
            case 1:
            {
                return Connection.XConnectionKind.rightEdge;
            }
            case 2:
            {
                return Connection.XConnectionKind.xCentre;
            }
            case 3:
            {
                return Connection.XConnectionKind.decimalPoint;
            }
            default:
            {
                // With assertions disabled, an unknown horizontal kind falls back to xCentre, the
                // same result as code 2.
                assert (false);
                return Connection.XConnectionKind.xCentre;
            }
        }
    }

    /**
     * Codes 0 to 3 give topEdge, bottomEdge, yCentre and baseline. With assertions disabled, an
     * unknown kind falls back to yCentre, the same result as code 2.
     */
    public static Connection.YConnectionKind convertYConnectionKind(final ConnectionSpec.YKind ykind)
    {
        switch (ykind.intValue())
        {
            case 0:
            {
                return Connection.YConnectionKind.topEdge;
            }
            case 1:
            {
                return Connection.YConnectionKind.bottomEdge;
            }
            case 2:
            {
                return Connection.YConnectionKind.yCentre;
            }
            case 3:
            {
                return Connection.YConnectionKind.baseline;
            }
            default:
            {
                assert (false);
                return Connection.YConnectionKind.yCentre;
            }
        }
    }

    /**
     * Code 0 gives unknownVendor and 1 peopleSoft. Any other code fails the assertion, or, with
     * assertions disabled, also returns unknownVendor.
     */
    static ParameterFieldDefinition.VendorType convertParameterVendorType(final ParameterFieldDef.VendorTypeCode vendorTypeCode)
    {
        switch (vendorTypeCode.intValue())
        {
            case 0:
            {
                return ParameterFieldDefinition.VendorType.unknownVendor;
            }
            case 1:
            {
                return ParameterFieldDefinition.VendorType.peopleSoft;
            }
            default:
            {
                assert false : "Invalid parameter vendor type!";
                return ParameterFieldDefinition.VendorType.unknownVendor;
            }
        }
    }
}
