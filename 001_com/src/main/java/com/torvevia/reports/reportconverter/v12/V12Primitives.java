/*
 * Translates v12 report-definition values, enum codes and field structures into the corresponding
 * target model types through stateless static methods. Most methods switch on the integer code the
 * v12 object reports and return the matching target constant; unknown codes throw
 * IllegalArgumentException, except sort methods (UnsupportedOperationException) and a few methods
 * that assert and then return a fallback constant. Value conversion is recursive:
 * convertCrystalValue maps special markers by identity, then dispatches on the value type code and
 * recurses into date-time parts, range bounds and array elements. Field conversion goes through an
 * IFieldManager, which either looks up existing target fields or creates summary and group name
 * fields. convertFieldDefinition and convertSummaryFieldDefinition call each other, so a summary's
 * inner fields are resolved before the summary itself is created.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFParameterDirection;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.renrotor.lov.FilterType;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.AreaPairCode;
import com.dranetor.reports.reportdefinition.Connection;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.GroupType;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportOptionsDescription;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.FieldLinkOperator;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.SelectionOperation;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.reportdefinition.GridGroupingFieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupNameFieldDefinition;
import com.jalrolor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.DetailPrintingDirection;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Static-only utility with no fields, so its methods share no state and can be called in any order
 * from any converter.
 */
final public class V12Primitives
{
	// private constructor to disallow instantiations
	private V12Primitives()
	{
	}
	
	/**
	 * Returns null for a null input; otherwise rebuilds the area code from its converted kind,
	 * group index and header flag, and pairs it with the unchanged section number.
	 */
	static SectionCode convertSectionCode(com.jalrolor.reports.reportdefinition.SectionCode sectionCode) 
	{
		if (sectionCode == null)
		{
			return null;
		}
		
		// The area code is dereferenced without a null check, so a section code must always carry
		// one.
		com.jalrolor.reports.reportdefinition.AreaCode v12AreaCode=sectionCode.getAreaCode();
		// Kinds outside codes 1 to 4 make convertAreaPairKind throw, which aborts the whole
		// section code conversion.
		AreaPairKind v11AreaPairKind = convertAreaPairKind(v12AreaCode.getKind());
		return new SectionCode(
				new com.dranetor.reports.reportdefinition.AreaCode(v11AreaPairKind, 
					v12AreaCode.getGroupIndex(),v12AreaCode.isHeader()),
				sectionCode.getSectionNumber() );
	}
	
	/**
	 * Matches the two enums only by numeric code, so the target must define the same code. A null
	 * type throws NullPointerException here, unlike most other converters in this class, which
	 * return null for null.
	 */
	static ValueType convertValueType(com.jalrolor.reports.common.value.ValueType type)
	{
			return ValueType.fromInt(type.getCode());
	}
	
	/**
	 * Null maps to null. Every other input is matched on its numeric value, and any code not
	 * listed below throws; for example, 4105 returns dateRange and 8200 returns booleanArray.
	 */
	static FormulaValueType convertFormulaValueType(com.jalrolor.reports.common.value.FormulaValueType valType) 
	{
		if (valType== null)
			return null;
		
		// The cases fall into four groups: scalar types, their range forms, their array forms and
		// their range-array forms. Only the codes that appear here are accepted.
		switch (valType.value())
		{
		case 6: return FormulaValueType.number;
		case 7: return FormulaValueType.currency;
		case 8: return FormulaValueType.bool;
		case 9: return FormulaValueType.date;
		case 15: return FormulaValueType.dateTime;
		case 10: return FormulaValueType.time;
		case 11: return FormulaValueType.string;
		case 255: return FormulaValueType.unknown;
		
		case 4351: return FormulaValueType.unknownRange;
		case 4102: return FormulaValueType.numberRange;
		case 4103: return FormulaValueType.currencyRange;
		case 4105: return FormulaValueType.dateRange;
		case 4111: return FormulaValueType.dateTimeRange;
		case 4106: return FormulaValueType.timeRange;
		case 4107: return FormulaValueType.stringRange;
		
		case 8447: return FormulaValueType.unknownArray;
		case 8198: return FormulaValueType.numberArray;
		case 8199: return FormulaValueType.currencyArray;
		case 8201: return FormulaValueType.dateArray;
		case 8207: return FormulaValueType.dateTimeArray;
		case 8202: return FormulaValueType.timeArray;
		case 8203: return FormulaValueType.stringArray;
		case 8200: return FormulaValueType.booleanArray;
		
		case 12543: return FormulaValueType.unknownRangeArray;
		case 12294: return FormulaValueType.numberRangeArray;
		case 12295: return FormulaValueType.currencyRangeArray;
		case 12297: return FormulaValueType.dateRangeArray;
		case 12303: return FormulaValueType.dateTimeRangeArray;
		case 12298: return FormulaValueType.timeRangeArray;
		case 12299: return FormulaValueType.stringRangeArray;
		default:
			
			throw new IllegalArgumentException("Programming error, unsupported value type!");
		}
		
	}

	/**
	 * Returns the same instance when the type already matches. Otherwise it tries one of a fixed
	 * set of widening coercions and throws IllegalArgumentException if none applies. The casts
	 * assume that any value needing coercion is a FormulaValue.
	 */
	static CrystalValue coerceValueToType(CrystalValue value, ValueType type) 
	{
		if (value.getValueType() == type)
			return value;
		
		ValueType fromType = value.getValueType();
		// Any numeric source can become a number. A number target never reaches the switch, so a
		// non-numeric source goes straight to the final throw.
		if (type.isNumber())
		{
			if (fromType.isNumeric())
				return FormulaValue.coerceToNumber((FormulaValue)value);
		}
		else
		{
			// The switch is on the target type's code. The source type then decides whether one of
			// the coerce helpers applies or whether the break leads to the throw.
			switch (type.value())
			{
			// A currency target accepts a numeric source first. A non-numeric source falls into
			// the string/memo test below, so a string or memo source returns a string-coerced
			// value even though currency was requested.
			case 7:
				if (fromType.isNumeric())
					return FormulaValue.coerceToCurrency((FormulaValue)value);
				// otherwise falls through to the string conversion
			case 11:
			// Codes 11 and 13 share one coercion, and it only accepts string or memo sources.
			case 13:
				if (fromType == ValueType.string || fromType == ValueType.memo)
					return FormulaValue.coerceToString((FormulaValue)value);
				break;
			// Only a dateTime source can be narrowed to the target of code 9, through
			// coerceToDate.
			case 9:
				if (fromType == ValueType.dateTime)
					return FormulaValue.coerceToDate((FormulaValue)value);
				break;
			// Only a dateTime source can be narrowed to the target of code 10, through
			// coerceToTime.
			case 10:
				if (fromType == ValueType.dateTime)
					return FormulaValue.coerceToTime((FormulaValue)value);
				break;
			// The reverse direction: a date or a time source is widened to the code 15 target
			// through coerceToDateTime.
			case 15:
				if (fromType == ValueType.date || fromType == ValueType.time)
					return FormulaValue.coerceToDateTime((FormulaValue)value);
				break;
			}
		}
		// This is reached for every unmatched combination, for example a string value coerced to
		// number or a date coerced to time.
		throw new IllegalArgumentException("Cannot coerce " + value + " into value of type " + type);
	}
	
	/**
	 * Null maps to null. Codes 0, 1 and 2 become SHARED, GLOBAL and LOCAL; any other code throws.
	 */
	static FormulaVariable.Scope convertFormulaVariableScope(com.jalrolor.reports.formulas.FormulaVariable.Scope v12scope)
	{
		if (v12scope == null)
			return null;
		
		switch (v12scope.getCode())
		{
		case 0:
			return FormulaVariable.Scope.SHARED;
			
		case 1:
			return FormulaVariable.Scope.GLOBAL;			

		case 2:
			return FormulaVariable.Scope.LOCAL;
			
		default:
			throw new IllegalArgumentException("Unsupported Formula Variable Scope");
		}
	}
	
	/**
	 * Delegates to convertCrystalValue and narrows the result. A null input passes through as
	 * null, because casting null is allowed.
	 */
	static FormulaValue convertFormulaValue(
		com.jalrolor.reports.common.value.FormulaValue formulaValue) 
	{
		return (FormulaValue)convertCrystalValue(formulaValue);
	}

	/**
	 * Matches the five v12 special markers by reference identity, not by equals, and returns the
	 * target marker of the same name. Any other instance throws.
	 */
	static SpecialCrystalValue convertSpecialCrystalValue(
		com.jalrolor.reports.common.value.SpecialCrystalValue crystalValue)
	{
		if (crystalValue == com.jalrolor.reports.common.value.SpecialCrystalValue.NULL)
		{
			return SpecialCrystalValue.NULL;
		}
		else if (crystalValue == com.jalrolor.reports.common.value.SpecialCrystalValue.UNINITIALIZED)
		{
			return SpecialCrystalValue.UNINITIALIZED;
		}
		else if (crystalValue == com.jalrolor.reports.common.value.SpecialCrystalValue.NOTFOUND)
		{
			return SpecialCrystalValue.NOTFOUND;
		}
		else if (crystalValue == com.jalrolor.reports.common.value.SpecialCrystalValue.NOCHANGE)
		{
			return SpecialCrystalValue.NOCHANGE;
		}
		else if (crystalValue == com.jalrolor.reports.common.value.SpecialCrystalValue.NOTREADY)
		{
			return SpecialCrystalValue.NOTREADY;
		} else {
			throw new IllegalArgumentException("Unsupported special value");
		}
	}

	/**
	 * Null maps to null. Special markers are handled before the switch, so they are mapped by
	 * identity rather than by their value type code. Every other value is rebuilt from its raw
	 * content according to its type code.
	 */
	static CrystalValue convertCrystalValue(
			com.jalrolor.reports.common.value.CrystalValue crystalValue)
	{

		if (crystalValue == null)
		{
			return null;
		}
		
		if (crystalValue instanceof com.jalrolor.reports.common.value.SpecialCrystalValue)
		{
			return convertSpecialCrystalValue(
					(com.jalrolor.reports.common.value.SpecialCrystalValue)crystalValue);
		}

		switch (crystalValue.getValueType().getCode())
		{
			// Codes 0 through 5 are carried over through their scaled long form, so no
			// floating-point conversion is involved.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			{
				com.jalrolor.reports.common.value.NumericValue v12NumericValue = 
					(com.jalrolor.reports.common.value.NumericValue)crystalValue;
				return NumberValue.fromScaledLong(v12NumericValue.getScaledLong());
			}

			// Codes 6 and 16 use the scaled double form instead, and both produce a NumberValue.
			case 6:
			case 16:
			{
				com.jalrolor.reports.common.value.NumericValue v12NumericValue = 
					(com.jalrolor.reports.common.value.NumericValue)crystalValue;
				return NumberValue.fromScaledDouble(v12NumericValue.getScaledDouble());
			}

			// Currency is also carried through its scaled double, but the result is a target
			// CurrencyValue, not a NumberValue.
			case 7:
			{
				com.jalrolor.reports.common.value.CurrencyValue v12CurrencyValue = 
					(com.jalrolor.reports.common.value.CurrencyValue)crystalValue;
				return com.dranetor.reports.common.value.CurrencyValue.fromScaledDouble(v12CurrencyValue.getScaledDouble());
			}

			case 8:
			{
				com.jalrolor.reports.common.value.BooleanValue v12BooleanValue = 
					(com.jalrolor.reports.common.value.BooleanValue)crystalValue;
				return com.dranetor.reports.common.value.BooleanValue.fromBoolean(v12BooleanValue.getBoolean());
			}

			// Date and time values pass their internal date and time representations across
			// unchanged.
			case 9:
			{
				com.jalrolor.reports.common.value.DateValue v12DateValue = 
					(com.jalrolor.reports.common.value.DateValue)crystalValue;
				return com.dranetor.reports.common.value.DateValue.fromCRDate(v12DateValue.getCRDate());
			}

			case 10:
			{
				com.jalrolor.reports.common.value.TimeValue v12TimeValue = 
					(com.jalrolor.reports.common.value.TimeValue)crystalValue;
				return com.dranetor.reports.common.value.TimeValue.fromCRTime(v12TimeValue.getCRTime());
			}

			// Codes 11 and 13 both produce a target StringValue built from the same string
			// content.
			case 11:
			case 13:
			{
				com.jalrolor.reports.common.value.StringValue v12StringValue = 
					(com.jalrolor.reports.common.value.StringValue)crystalValue;
				return com.dranetor.reports.common.value.StringValue.fromString(v12StringValue.getString());
			}

			
			case 14:
			{
				com.jalrolor.reports.common.value.BinaryValue v12BinaryValue = 
					(com.jalrolor.reports.common.value.BinaryValue)crystalValue;
				return com.dranetor.reports.common.value.BinaryValue.fromByteArray(v12BinaryValue.getBytes());
			}

			// A date-time value is split into its date and time parts. Each part goes back through
			// this method, via cases 9 and 10, and the parts are then recombined, so the casts
			// rely on those cases returning DateValue and TimeValue.
			case 15:
			{
				com.jalrolor.reports.common.value.DateTimeValue v12DateTimeValue = 
					(com.jalrolor.reports.common.value.DateTimeValue)crystalValue;
				
				com.dranetor.reports.common.value.DateValue dateValue =
					(com.dranetor.reports.common.value.DateValue)convertCrystalValue(v12DateTimeValue.getDateValue());
				com.dranetor.reports.common.value.TimeValue timeValue =
					(com.dranetor.reports.common.value.TimeValue)convertCrystalValue(v12DateTimeValue.getTimeValue());
				return com.dranetor.reports.common.value.DateTimeValue.fromDateAndTimeValues(dateValue, timeValue);
			}

			// not supported
			case 17:
			// Codes 17 and 18 are rejected outright rather than reaching default, so a ColourValue
			// reporting either code still throws.
			case 18:
			{
				throw new
					IllegalArgumentException("Programming error, unsupported value!");
			}
				
			// ranges
			case 4102:
			case 4103:
			case 4105: 
			case 4111:
			case 4106: 
			case 4107: 
			{
				com.jalrolor.reports.common.value.RangeValue v12RangeValue = 
					(com.jalrolor.reports.common.value.RangeValue)crystalValue;
				
				com.jalrolor.reports.common.value.FormulaValue v12StartValue = v12RangeValue.getStartValue();
				com.jalrolor.reports.common.value.FormulaValue v12EndValue = v12RangeValue.getEndValue();
				
				FormulaValue startValue = null;
				if (v12StartValue != null)
					startValue = convertFormulaValue(v12StartValue);
				
				FormulaValue endValue = null;
				if (v12EndValue != null)
					endValue = convertFormulaValue(v12EndValue);
				
				return com.dranetor.reports.common.value.RangeValue.fromStartAndEndValues(
						startValue, endValue, v12RangeValue.getIncludeStart(), v12RangeValue.getIncludeEnd());
			}
			
			// arrays
			case 8198:
			case 8199:
			case 8201:
			case 8207:
			case 8202: 
			case 8203:
			case 8200:

			case 12294:
			case 12295:
			case 12297:
			case 12303:
			case 12298: 
			case 12299:
			{
				
				com.jalrolor.reports.common.value.ArrayValue v12ArrayValue = 
					(com.jalrolor.reports.common.value.ArrayValue)crystalValue;
							
				// Presized to the source length. Codes not listed in these cases, such as 4351,
				// 8447 or 12543, go to default and throw unless the value is a colour.
				List list = new ArrayList(v12ArrayValue.getLength());
				for (int i = 0; i < v12ArrayValue.getLength(); i++)
				{
					list.add(
						(FormulaValue)convertCrystalValue((com.jalrolor.reports.common.value.CrystalValue)v12ArrayValue.get(i))
							);
				}
				
				return com.dranetor.reports.common.value.ArrayValue.fromList(list);
			}
		
			// Colour values are recognised by their class rather than by a type code, so they are
			// the only values accepted here.
			default:
				if (crystalValue instanceof com.jalrolor.reports.common.value.ColourValue)
				{
					com.jalrolor.reports.common.value.ColourValue v12ColourValue =
						(com.jalrolor.reports.common.value.ColourValue)crystalValue;
					return com.dranetor.reports.common.value.ColourValue.fromColor(v12ColourValue.getColor());
				}
				else
					throw new IllegalArgumentException("Programming error, unsupported value!");	
		}
		
	}

	
    /**
     * Rebuilds the path from the v12 index sequence. The argument is not null-checked.
     */
    static GroupPath convertGroupPath(com.jalrolor.reports.common.GroupPath v12GroupPath)
	{
		return new GroupPath(v12GroupPath.getIndices());
	}
	
	/**
	 * Copies the four edges in left, top, right, bottom order, which the target constructor
	 * receives positionally.
	 */
	static TwipRect convertTwipRect(com.jalrolor.reports.common.TwipRect v12TwipRect)
	{
		return new TwipRect(
			v12TwipRect.left,
			v12TwipRect.top,
			v12TwipRect.right,
			v12TwipRect.bottom
		);

	}
	
	static TwipSize convertTwipSize(com.jalrolor.reports.common.TwipSize v12TwipSize)
	{
		return new TwipSize(v12TwipSize.cx, v12TwipSize.cy);
	}
	
	static TwipPoint convertTwipPoint(com.jalrolor.reports.common.TwipPoint v12TwipPoint)
	{
		return new TwipPoint(v12TwipPoint.x, v12TwipPoint.y);
	}

	/**
	 * Several v12 codes collapse into one direction: 1, 3 and 5 become ascending, and 2, 4 and 6
	 * become descending. Code 0 means no sort. Other codes throw UnsupportedOperationException,
	 * which a caller catching only IllegalArgumentException will not intercept.
	 */
	static SortMethod convertSortMethod(com.jalrolor.reports.reportdefinition.SortMethod v12SortMethod)
	{
		switch (v12SortMethod.getCode())
		{
			case 1:
			case 3:
			case 5:
				return SortMethod.ASCENDING;

			case 2:
			case 4:
			case 6:
				return SortMethod.DESCENDING;

			case 0:
				return SortMethod.NO_SORT;

			default:
				throw new UnsupportedOperationException("Unsupported sort method.");
		}
	}
	
	/**
	 * Code 0 maps to crystalSyntax and code 1 to basicSyntax. These codes differ from the occa
	 * FormulaSyntax numbering handled in convertOccaFormulaSyntax.
	 */
	static FormulaInfo.Syntax convertFormulaInfoSyntax(com.jalrolor.reports.formulas.FormulaInfo.Syntax v12Syntax)
	{
		switch (v12Syntax.value())
		{
			case 0:
				return FormulaInfo.Syntax.crystalSyntax;
			case 1:
				return FormulaInfo.Syntax.basicSyntax;
			default:
				throw new IllegalArgumentException("Unrecognized syntax");
		}
	}

	/**
	 * Codes 0, 1 and 2 map to asExceptions, asZeroes and asValues; any other code throws.
	 */
	static FormulaInfo.NullTreatment convertFormulaInfoNullTreatment(
		com.jalrolor.reports.formulas.FormulaInfo.NullTreatment v12NullTreatment)
	{
		switch (v12NullTreatment.getValue())
		{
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

	/**
	 * Codes 0 through 21 map in the same order as the target constants listed, from SUM up to
	 * SORTED_VALUES. Code 22 and above throw.
	 */
	static SummaryOperation convertSummaryOperation(
		com.jalrolor.reports.reportdefinition.SummaryOperation v12SummaryOperation)
	{
		switch (v12SummaryOperation.getCode())
		{
			case 0:
				return SummaryOperation.SUM;
			case 1:
				return SummaryOperation.AVERAGE;
			case 2:
				return SummaryOperation.VARIANCE;
			case 3:
				return SummaryOperation.STD_DEV;
			case 4:
				return SummaryOperation.MAXIMUM;
			case 5:
				return SummaryOperation.MINIMUM;
			case 6:
				return SummaryOperation.COUNT;
			case 7:
				return SummaryOperation.POP_VARIANCE;
			case 8:
				return SummaryOperation.POP_STD_DEV;
			case 9:
				return SummaryOperation.DISTINCT_COUNT;
			case 10:
				return SummaryOperation.CORRELATION;
			case 11:
				return SummaryOperation.COVARIANCE;
			case 12:
				return SummaryOperation.WEIGHTED_AVERAGE;
			case 13:
				return SummaryOperation.MEDIAN;
			case 14:
				return SummaryOperation.PERCENTILE;
			case 15:
				return SummaryOperation.NTH_LARGEST;
			case 16:
				return SummaryOperation.NTH_SMALLEST;
			case 17:
				return SummaryOperation.MODE;
			case 18:
				return SummaryOperation.NTH_MOST_FREQUENT;
			case 19:
				return SummaryOperation.PLACE_HOLDER;
			case 20:
				return SummaryOperation.NO_OPERATION;
			case 21:
				return SummaryOperation.SORTED_VALUES;
			default:
				throw new IllegalArgumentException("Unrecognized summary operation");
		}
	}

	/**
	 * Only codes 0 (no hierarchy) and 1 (across hierarchy) are accepted.
	 */
	static HierarchicalSummaryType convertHierarchicalSummaryType(
			SummaryFieldDefinitionBase.HierarchicalSummaryType v12HierarchicalSummaryType )
	{
		switch (v12HierarchicalSummaryType.getValue())
		{
			case 0:
				return HierarchicalSummaryType.NO_HIERARCHY;
				
			case 1:
				return HierarchicalSummaryType.ACROSS_HIERARCHY;
			default:
				throw new IllegalArgumentException("Unrecognized hierarchical summary type");
		}
	}
	
	/**
	 * Code 0 is the non-percentage summary. Codes 1 to 3 select row, column or other percentage
	 * types.
	 */
	static com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType convertSummaryType(
			SummaryFieldDefinitionBase.SummaryType v12SummaryType)
	{
		switch (v12SummaryType.getValue())
		{
		case 0:
			return com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE;
			
		case 1:
			return com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.ROW_PERCENTAGE_TYPE;
			
		case 2:
			return com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.COL_PERCENTAGE_TYPE;
			
		case 3:	
			return com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE;

		default:
			throw new IllegalArgumentException("Unrecognized case " + 
						       	"com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType");
		}
	}
	
	/**
	 * Codes 0 to 3 map to ascending, descending, original and specified order; any other code
	 * throws.
	 */
	static SortDirection convertSortDirection(
		com.jalrolor.reports.reportdefinition.SortDirection v12SortDirection)
	{
		switch (v12SortDirection.getCode())
		{
			case 0:
				return SortDirection.ascendingOrder;
				
			case 1:
				return SortDirection.descendingOrder;
				
			case 2:
				return SortDirection.originalOrder;
				
			case 3:
				return SortDirection.specifiedOrder;
								
			default:
				throw new IllegalArgumentException("Unrecognized sort direction");
		}
	}
	
	/**
	 * Codes 0 to 2 map to the both-sides, one-side and full-size zoom modes.
	 */
	static ReportOptionsDescription.ZoomMode convertZoomMode(
		com.jalrolor.reports.reportdefinition.ReportOptionsDescription.ZoomMode v12ZoomMode)
	{
		switch (v12ZoomMode.getModeValue())
		{
			case 0:
				return ReportOptionsDescription.ZoomMode.bothSidesMode;

			case 1:
				return ReportOptionsDescription.ZoomMode.oneSideMode;
				
			case 2:
				return ReportOptionsDescription.ZoomMode.fullSizeMode;
				
			default:
				throw new IllegalArgumentException("Unrecognized zoom mode");
		}
	}
	
	/**
	 * The v12 codes do not follow the declaration order here. For example, code 0 is number, 1 is
	 * currency, 2 is bool and 4 is string, so each case must be matched exactly.
	 */
	static PromptValueType convertPromptValueType(com.renrotor.prompting.objectmodel.common.PromptValueType v12PromptValueType)
	{
		switch (v12PromptValueType.getCode())
		{
			case 2:
				return PromptValueType.bool;
				
			case 1:
				return PromptValueType.currency;
		
			case 3:
				return PromptValueType.date;
				
			case 5:
				return PromptValueType.dateTime;
				
			case 0:
				return PromptValueType.number;
			
			case 4:
				return PromptValueType.string;
			
			case 6:
				return PromptValueType.time;
				
			default:
				throw new IllegalArgumentException("Unrecognized prompt value type");
		}
	}
	
	/**
	 * Codes 0, 1 and 2 map to no bound, exclusive and inclusive.
	 */
	static RangeValueBoundType convertRangeValueBoundType(com.jalrolor.sdk.occa.report.data.RangeValueBoundType v12RangeValueBoundType)
	{
		switch (v12RangeValueBoundType.value())
		{
			case 0:
				return RangeValueBoundType.noBound;
				
			case 1:
				return RangeValueBoundType.exclusive;
				
			case 2:
				return RangeValueBoundType.inclusive;
			
			default:
				throw new IllegalArgumentException("Unrecognized range value bound");
		}
	}
	
	/**
	 * Null maps to null. Otherwise the constant is matched by its textual name, which relies on
	 * both filter types using identical names.
	 */
	static ILOVContext.FilterType convertFilterType(
		FilterType v12FilterType)
	{
		if (v12FilterType == null)
			return null;
		
		return ILOVContext.FilterType.valueOf(v12FilterType.toString());
	}

	/**
	 * Null maps to null. Otherwise the constant is matched by name, as in convertFilterType, so
	 * the names must line up.
	 */
	static SortOrder convertSortOrder(com.renrotor.lov.SortOrder v12SortOrder)
	{
		if (v12SortOrder == null)
			return null;
		
		return SortOrder.valueOf(v12SortOrder.toString());
	}

	/**
	 * Accepts codes 0, 1, 2, 4, 5, 6 and 7. Code 3 has no case and throws.
	 */
	static com.dranetor.sdk.occa.report.data.SortDirection convertOccaSortDirection(
		com.jalrolor.sdk.occa.report.data.SortDirection v12SortDirection)
	{
		switch(v12SortDirection.value())
		{
			case 0:
				return com.dranetor.sdk.occa.report.data.SortDirection.ascendingOrder;
				
			case 5:
				return com.dranetor.sdk.occa.report.data.SortDirection.bottomNOrder;
				
			case 7:
				return com.dranetor.sdk.occa.report.data.SortDirection.bottomNPercentage;
				
			case 1:
				return com.dranetor.sdk.occa.report.data.SortDirection.descendingOrder;
				
			case 2:
				return com.dranetor.sdk.occa.report.data.SortDirection.noSort;
				
			case 4:
				return com.dranetor.sdk.occa.report.data.SortDirection.topNOrder;
				
			case 6:
				return com.dranetor.sdk.occa.report.data.SortDirection.topNPercentage;
				
			default:
				throw new IllegalArgumentException("Unrecognized sort direction");
		}
		
	}
	
	/**
	 * Code 0 maps to asException and code 1 to asDefaultValue; other codes throw.
	 */
	static FormulaNullTreatment convertFormulaNullTreatment(
			com.jalrolor.sdk.occa.report.data.FormulaNullTreatment v12Value)
	{
		switch (v12Value.value())
		{
		case 1:
			return FormulaNullTreatment.asDefaultValue;
		case 0:
			return FormulaNullTreatment.asException;	
		default:
			throw new IllegalArgumentException("Unrecognized formula null treatment");
		}
	}
	
	/**
	 * Unlike convertFormulaInfoSyntax, this numbering uses 1 for crystal and 2 for basic, and adds
	 * -1 for SQL.
	 */
	static FormulaSyntax convertOccaFormulaSyntax(com.jalrolor.sdk.occa.report.data.FormulaSyntax v12Syntax)
	{
		switch (v12Syntax.value())
		{
			case 2:
				return FormulaSyntax.basic;
			case 1:
				return FormulaSyntax.crystal;
			case -1:
				return FormulaSyntax.SQL;
			default:
				throw new IllegalArgumentException("Unrecognized formula syntax");
		}
	}

	/**
	 * The accepted codes are not contiguous: 10, 12, 22 and 24 have no case and throw. Each listed
	 * code returns exactly one target operation.
	 */
	static SelectionOperation convertSelectionOperation(
		com.jalrolor.sdk.occa.report.data.SelectionOperation v12SelectionOperation)
	{
		switch (v12SelectionOperation.value())
		{
		case 0:
			return SelectionOperation.anyValue;
		case 21:
			return SelectionOperation.startWith;
		case 23:
			return SelectionOperation.startWithOneOf;
		case 1:
			return SelectionOperation.equal;
		case 25:
			return SelectionOperation.formula;
		case 4:
			return SelectionOperation.greaterThan;
		case 13:
			return SelectionOperation.inPeriod;
		case 7:
			return SelectionOperation.inRange;
		case 16:
			return SelectionOperation.isFalse;
		case 27:
			return SelectionOperation.isNotNull;
		case 26:
			return SelectionOperation.isNull;
		case 15:
			return SelectionOperation.isTrue;
		case 3:
			return SelectionOperation.lessThan;
		case 17:
			return SelectionOperation.like;
		case 19:
			return SelectionOperation.likeOneOf;
		case 2:
			return SelectionOperation.notEqual;
		case 5:
			return SelectionOperation.notGreaterThan;
		case 14:
			return SelectionOperation.notInPeriod;
		case 8:
			return SelectionOperation.notInRange;
		case 6:
			return SelectionOperation.notLessThan;
		case 18:
			return SelectionOperation.notLike;
		case 20:
			return SelectionOperation.notLikeOneOf;
		case 9:
			return SelectionOperation.oneOf;
		case 11:
			return SelectionOperation.startWith;

		default:
			throw new IllegalArgumentException("Unrecognized selection operation");
		}
	}

	
	/**
	 * Each accepted code is a single power of two: 1, 2, 4 or 8. A combined value such as 6
	 * matches no case and throws.
	 */
	static TableJoinEnforced convertTableJoinEnforced(
		com.jalrolor.sdk.occa.report.data.TableJoinEnforced v12TableJoinEnforced)
	{
		switch (v12TableJoinEnforced.value())
		{
			case 1:
				return TableJoinEnforced.notEnforced;
			case 2:
				return TableJoinEnforced.from;
			case 4:
				return TableJoinEnforced.to;
			case 8:
				return TableJoinEnforced.both;
			default:
				throw new IllegalArgumentException("Unrecognized table join enforced");
		}
	}

	/**
	 * Each operator is a distinct power of two from 1 to 2048, matched exactly. A value with
	 * several bits set throws.
	 */
	static FieldLinkOperator convertFieldLinkOperator(
		com.jalrolor.sdk.occa.report.data.FieldLinkOperator v12FieldLinkOperator)
	{
		switch (v12FieldLinkOperator.value())
		{
		case 1:
			return FieldLinkOperator.andLink;
		case 2048:
			return FieldLinkOperator.divideLink;
		case 4:
			return FieldLinkOperator.equalLink;
		case 128:
			return FieldLinkOperator.greaterOrEqualLink;
		case 64:
			return FieldLinkOperator.greaterThanLink;
		case 32:
			return FieldLinkOperator.lessOrEqualLink;
		case 16:
			return FieldLinkOperator.lessThanLink;
		case 512:
			return FieldLinkOperator.minusLink;
		case 1024:
			return FieldLinkOperator.multiplyLink;
		case 8:
			return FieldLinkOperator.notEqualLink;
		case 2:
			return FieldLinkOperator.orLink;
		case 256:
			return FieldLinkOperator.plusLink;
			
		default:
			throw new IllegalArgumentException("Unrecognized field link operator");
		}
	}
	
	/**
	 * Accepts codes 0 to 15, 21 to 24, 250 and 255. Codes 16 to 20 and any other value throw.
	 */
	static FieldValueType convertFieldValueType(com.jalrolor.sdk.occa.report.data.FieldValueType v12FieldValueType)
	{
		switch (v12FieldValueType.value())
		{
		case 8:
			return FieldValueType.booleanField;
		case 14:
			return FieldValueType.blobField;
		case 24:
			return FieldValueType.chartField;
		case 7:
			return FieldValueType.currencyField;
		case 9:
			return FieldValueType.dateField;
		case 15:
			return FieldValueType.dateTimeField;
		case 21:
			return FieldValueType.iconField;
		case 2:
			return FieldValueType.int16sField;
		case 3:
			return FieldValueType.int16uField;
		case 4:
			return FieldValueType.int32sField;
		case 5:
			return FieldValueType.int32uField;
		case 0:
			return FieldValueType.int8sField;
		case 1:
			return FieldValueType.int8uField;
		case 13:
			return FieldValueType.persistentMemoField;
		case 6:
			return FieldValueType.numberField;
		case 23:
			return FieldValueType.oleField;
		case 22:
			return FieldValueType.pictureField;
		case 250:
			return FieldValueType.sameAsInputField;
		case 11:
			return FieldValueType.stringField;
		case 10:
			return FieldValueType.timeField;
		case 255:
			return FieldValueType.unknownField;
		case 12:
			return FieldValueType.transientMemoField;
		default:
			throw new IllegalArgumentException("Unrecognized field value type");
		}		
	}
	
	/**
	 * Codes 0 to 6 map to the seven connection info kinds, with code 0 as unknown.
	 */
	static ConnectionInfoKind convertConnectionInfoKind(
			com.jalrolor.sdk.occa.report.data.ConnectionInfoKind v12ConnectionInfoKind)
	{
		switch (v12ConnectionInfoKind.value())
		{
			case 2:
				return ConnectionInfoKind.query;
			case 5:
				return ConnectionInfoKind.CRQE;
			case 4:
				return ConnectionInfoKind.DBFile;
			case 6:
				return ConnectionInfoKind.OLAP;
			case 1:
				return ConnectionInfoKind.SQL;
			case 0:
				return ConnectionInfoKind.unknown;
			case 3:
				return ConnectionInfoKind.metaData;
			
			default:
				throw new IllegalArgumentException("Unrecognized connection info type");
		}
	}

	
	/**
	 * Converts the kind through convertAreaPairKind and copies the index unchanged.
	 */
	static AreaPairCode convertAreaPairCode(com.jalrolor.reports.reportdefinition.AreaPairCode v12AreaPairCode)
	{
		AreaPairKind v11AreaPairKind = convertAreaPairKind(v12AreaPairCode.getKind());
		return new AreaPairCode(v11AreaPairKind, v12AreaPairCode.getIndex());
	}
	
	/**
	 * Only codes 1 to 4 (page, report, group, detail) are accepted, so a zero code throws.
	 */
	static AreaPairKind convertAreaPairKind(com.jalrolor.reports.common.enums.AreaPairKind v12AreaPairKind)
	{
		switch(v12AreaPairKind.value())
		{
			case 1:
				return AreaPairKind.page;
			case 2:
				return AreaPairKind.report;
			case 3:
				return AreaPairKind.group;
			case 4:
				return AreaPairKind.detail;

			default:
				throw new IllegalArgumentException("Unrecognized area pair kind");	
		}
	}
	
	/**
	 * Code 0 maps to vertical and code 1 to horizontal; other codes throw.
	 */
	static FieldGrid.FieldGridArrangementType convertFieldGridArrangementType(
			com.jalrolor.reports.reportdefinition.FieldGrid.FieldGridArrangementType v12FieldGridArrangementType)
	{
		switch (v12FieldGridArrangementType.getValue())
		{
		case 0:
			return FieldGrid.FieldGridArrangementType.VERTICAL;
		
		case 1:
			return FieldGrid.FieldGridArrangementType.HORIZONTAL;
		
			default:
				throw new IllegalArgumentException("Unrecognized FieldGrid.FieldGridArrangementType value");
		}
		
	}
	
	/**
	 * Codes 0 to 4 map to none, single, double, dash and dot lines in that numeric order.
	 */
	static LineStyle convertLineStyle(com.jalrolor.reports.common.enums.LineStyle v12LineStyle)
	{
		switch (v12LineStyle.value())
		{
		case 0:
			return LineStyle.noLine;
		case 3:
			return LineStyle.dashLine;
		case 4:
			return LineStyle.dotLine;
		case 2:
			return LineStyle.doubleLine;
		case 1:
			return LineStyle.singleLine;
		default:
			throw new IllegalArgumentException("Unrecognized LineStyle value");
		}
	}
	
	/**
	 * Codes 0 to 2 select the condition field, formula field or formula value naming format.
	 */
	static GroupNameFormat convertGroupNameFormat(
			com.jalrolor.reports.reportdefinition.GroupNameFormat format) 
	{
		switch (format.getValue())
		{
		case 0:
			return GroupNameFormat.CONDITION_FIELD;

		case 1:
			return GroupNameFormat.FORMULA_FIELD;

		case 2:
			return GroupNameFormat.FORMULA_VALUE;

		default:
		throw new IllegalArgumentException("Unrecognized GroupNameFormat value");
		}
	}

	/**
	 * Codes 0 to 3 map to section, column group, row group and detail value grid group types.
	 */
	static GroupType convertGroupType(com.jalrolor.reports.reportdefinition.GroupType groupType)
	{
		switch (groupType.getValue())
		{
		case 0:
			return GroupType.SECTION_TYPE;

		case 1:
			return GroupType.COL_GROUP_TYPE;

		case 2:
			return GroupType.ROW_GROUP_TYPE;

		case 3:
			return GroupType.DETAIL_VALUE_GRID_TYPE;

		default:
			throw new IllegalArgumentException("Unrecognized GroupType value");
		}
	}

	/**
	 * Codes 0, 6, 7 and 8 all collapse to defaultAligned, so that distinction is lost after
	 * conversion.
	 */
	static AlignmentType convertAlignmentType(com.jalrolor.reports.common.enums.AlignmentType alignmentType)
	{
		switch (alignmentType.value())
		{
		case 2:
			return AlignmentType.centred;

		case 5:
			return AlignmentType.decimal;

		case 0:
		case 6:
		case 7:
		case 8:
			return AlignmentType.defaultAligned;

		case 4:
			return AlignmentType.justified;

		case 1:
			return AlignmentType.left;

		case 3:
			return AlignmentType.right;

		default:
			throw new IllegalArgumentException("Unrecognized AlignmentType value");
		}
	}
	/**
	 * Code 0 maps to across-then-down and code 1 to down-then-across.
	 */
	static DetailPrintingDirection convertDetailPrintingDirection(
		com.jalrolor.reports.reportdefinition.DetailPrintingDirection v12Value)
	{
		switch (v12Value.getValue())
		{
			case 0:
				return DetailPrintingDirection.acrossThenDown;
				
			case 1:
				return DetailPrintingDirection.downThenAcross;
				
			default:
				throw new IllegalArgumentException("Unrecognized DetailPrintingDirection");
		}
	}
	
	/**
	 * Codes 0 to 2 map to columnar, mailing label and multi-column.
	 */
	static ReportKind convertReportKind(com.jalrolor.reports.common.enums.ReportKind v12ReportKind)
	{
		switch (v12ReportKind.value())
		{
		case 0:
			return ReportKind.columnar;
		
		case 1:
			return ReportKind.mailingLabel;
		
		case 2:
			return ReportKind.multiColumn;
		
		default:
			throw new IllegalArgumentException("Unrecognized Reportkind");
		}
	}
	
	/**
	 * Codes 0 through 24 map one-to-one in the order listed. Anything else throws.
	 */
	static MissingFeatureType convertMissingFeatureType(
			com.jalrolor.reports.common.enums.MissingFeatureType v12MissingFeatureType)
	{
		switch (v12MissingFeatureType.value())
		{
		case 0:
			return MissingFeatureType.vbSyntaxFormula;
			
		case 1:
			return MissingFeatureType.sqlExpressionField;
			
		case 2:
			return MissingFeatureType.readOnlyObjectFormatProperty;
			
		case 3:
			return MissingFeatureType.lockSizePositionObjectFormatProperty;
			
		case 4:
			return MissingFeatureType.texturePictureChart;
			
		case 5:
			return MissingFeatureType.crosstabOrGroupChart;
			
		case 6:
			return MissingFeatureType.dataConnection;
			
		case 7:
			return MissingFeatureType.mapObject;
			
		case 8:
			return MissingFeatureType.flashObject;
			
		case 9:
			return MissingFeatureType.subreportReImport;
			
		case 10:
			return MissingFeatureType.alert;
			
		case 11:
			return MissingFeatureType.dcp;
			
		case 12:
			return MissingFeatureType.commandTable;
			
		case 13:
			return MissingFeatureType.repositoryObject;
			
		case 14:
			return MissingFeatureType.conditionalFormattingFormulaInEmbeddedFields;
			
		case 15:
			return MissingFeatureType.readOnlyReport;
			
		case 16:
			return MissingFeatureType.olapGridObject;
			
		case 17:
			return MissingFeatureType.olapChart;
			
		case 18:
			return MissingFeatureType.highlightingFormula;
			
		case 19:
			return MissingFeatureType.originalOrderGroupGrouping;
		
		case 20:
			return MissingFeatureType.font;
			
		case 21:
			return MissingFeatureType.verifyOnFirstRefresh;
			
		case 22:
			return MissingFeatureType.interactiveSorting;
			
		case 23:
			return MissingFeatureType.webPagination;
			
		case 24:
			return MissingFeatureType.enhancedCrosstabFeatures;
			
		default:
			throw new IllegalArgumentException("Unrecognized MissingFeatureType");
		}
	}

	/**
	 * Null maps to null. The formula form string is the lookup key for both special variable
	 * fields and plain fields, while summary and group name fields are delegated to their own
	 * converters.
	 */
	public static FieldDefinition convertFieldDefinition(
			com.jalrolor.reports.reportdefinition.FieldDefinition v12Field,
			IFieldManager fieldManager)
	{
		if (v12Field == null)
		{
			return null;
		}
		
		// we don't expect to see this field type
		assert !(v12Field instanceof GridGroupingFieldDefinition);
		
		// Read once here and reused by whichever branch applies.
		String formulaForm = v12Field.getFormulaForm();
		
		// Summary and group name fields are created, other fields are looked up by
		// formula form
		if (v12Field instanceof SpecialVarFieldDefinition)
		{
			// Special variable fields are fetched by name from the manager, not created.
			return fieldManager.getSpecialVarFieldByName(formulaForm);
		}
		else if (v12Field instanceof SummaryFieldDefinition)
		{
			return convertSummaryFieldDefinition((SummaryFieldDefinition)v12Field, fieldManager);
		}
		else if (v12Field instanceof GroupNameFieldDefinition)
		{
			return convertGroupNameFieldDefinition((GroupNameFieldDefinition)v12Field, fieldManager);
		}
		else
		{
			// If the manager finds no field, the instanceof checks below are false and null is
			// returned without an alias being set.
			FieldDefinition fieldDefinition = fieldManager.getFieldByFormulaForm(formulaForm);
			
			// Only database and formula fields take the v12 alias. Other field kinds come back
			// unchanged.
			if ((fieldDefinition instanceof DatabaseFieldDefinition)
				|| (fieldDefinition instanceof FormulaFieldDefinition))
			{
				// This changes the instance the manager returned, so the new alias is visible to
				// everything else holding that field.
				fieldDefinition.setAlias(v12Field.getAliasOrName());
			}
			
			return fieldDefinition;
		}
	}

	
    
    /**
     * Null maps to null. The group type is converted first and passed with the group number to the
     * manager, which returns an existing group name field or creates a new one.
     */
    public static com.dranetor.reports.reportdefinition.GroupNameFieldDefinition convertGroupNameFieldDefinition(
			GroupNameFieldDefinition v12GroupNameField,
			IFieldManager fieldManager)
    {
    	if (v12GroupNameField == null)
    	{
    		return null;
    	}
    	
		GroupType v11GroupType = convertGroupType(v12GroupNameField.getGroupType());
    	return fieldManager.getOrCreateGroupNameField(v11GroupType, v12GroupNameField.getGroupNum());
    }

    /**
     * Null maps to null. The target area pair is found through the summary's default index, the
     * inner fields are converted recursively, and only then is the summary created, because the
     * manager needs the converted fields as arguments.
     */
    public static com.dranetor.reports.reportdefinition.SummaryFieldDefinition convertSummaryFieldDefinition(
			SummaryFieldDefinition v12SummaryField,
			IFieldManager fieldManager)
    {
    	if (v12SummaryField == null)
    	{
    		return null;
    	}
    	
    	// only basic summaries are expected here
    	assert (v12SummaryField.getSummaryKind() == SummaryFieldDefinition.SummaryKind.areaPair);
    	
    	// The default index must be valid for the target report definition's area pair list. That
    	// list must already be populated before any summary is converted.
    	AreaPair v11AreaPair = fieldManager.getReportDefinition().getAreaPairAt(v12SummaryField.getDefaultIndex());
    	
    	// These calls recurse back into convertFieldDefinition. A summary with no second field
    	// passes null, which stays null.
    	FieldDefinition v12Field = convertFieldDefinition(v12SummaryField.getField(), fieldManager);
    	FieldDefinition v12SecondField = convertFieldDefinition(v12SummaryField.getSecondField(), fieldManager);
    	
    	SummaryOperation v11Operation = convertSummaryOperation(v12SummaryField.getOperation());
    	
    	HierarchicalSummaryType v11HierarchicalSummaryType = 
			convertHierarchicalSummaryType(v12SummaryField.getHierarchicalType());
    	
    	// The parameter, percent base and percentage flag are passed through unconverted.
    	com.dranetor.reports.reportdefinition.SummaryFieldDefinition v11SummaryFieldDefinition =
			fieldManager.createHierarchicalSummaryField(
			v11AreaPair, v12Field, 
			v11Operation, v12SecondField, 
			v12SummaryField.getParameter(), v11HierarchicalSummaryType,
			v12SummaryField.getPercentBase(), v12SummaryField.isPercentage());
    	
    	// Set after creation, so the returned summary carries the v12 alias or name.
    	v11SummaryFieldDefinition.setAlias(v12SummaryField.getAliasOrName());
    	
    	return v11SummaryFieldDefinition;
    }

	/**
	 * Null maps to null. Otherwise the pairs are copied in index order into a new array, and an
	 * empty source gives an empty result.
	 */
	public static IntegerPairArray convertIntegerPairArray(
			com.jalrolor.reports.common.collection.IntegerPairArray v12IntegerPairArray)
    {
		if (null == v12IntegerPairArray)
    	{
    		return null;
    	}
		
		IntegerPairArray v11IntegerPairArray = new IntegerPairArray();
    	int size = v12IntegerPairArray.size();
    	for (int i = 0; i < size; i++)
    	{
    		v11IntegerPairArray.add(v12IntegerPairArray.getFirst(i), v12IntegerPairArray.getSecond(i));
    	}
    	
    	return v11IntegerPairArray;
    }

	/**
	 * The catalog argument is not null-checked. The name is copied, then every function name is
	 * added in whatever order the source set iterates.
	 */
	public static FormulaFunctionLibraryCatalog convertFormulaFunctionLibraryCatalog(
			com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog v12Catalog)
	{
		FormulaFunctionLibraryCatalog v11Catalog =
			new FormulaFunctionLibraryCatalog(v12Catalog.getName());
		
		Set functions = v12Catalog.getFunctionNames();
		for (Iterator it = functions.iterator(); it.hasNext(); )
		{
			// The raw Set is assumed to contain only strings; any other element type would fail
			// this cast.
			String functionName = (String)it.next();
			v11Catalog.addFunctionName(functionName);
		}
		
		return v11Catalog;
	}
	
	/**
	 * Codes 0 to 5 map one-to-one. Any other code trips the assertion when assertions are enabled;
	 * otherwise it returns INPUT.
	 */
	public static DFParameterDirection convertParameterDirection(ParameterDirection parameterDirection)
	{
		switch (parameterDirection.getCode())
		{
		case 0:
			return DFParameterDirection.UNKNOWN;
			
		case 1:
			return DFParameterDirection.INPUT;
			
		case 2:
			return DFParameterDirection.OUTPUT;
			
		case 3:
			return DFParameterDirection.INPUT_OUTPUT;
			
		case 4:
			return DFParameterDirection.RETURN_VALUE;
			
		case 5:
			return DFParameterDirection.UNSPECIFIED;
		
		default:
			assert false;
			return DFParameterDirection.INPUT;
		}
	}
	
	/**
	 * Codes 0 to 2 map to do-not-show, editable and read-only; other codes throw.
	 */
	public static ParameterFieldDefinition.ShowOnViewerPanelType convertShowOnViewerPanelType(
			com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.ShowOnViewerPanelType v12Value)
	{
		switch (v12Value.getCode())
		{
			case 0:
				return ParameterFieldDefinition.ShowOnViewerPanelType.DO_NOT_SHOW;

			case 1:
				return ParameterFieldDefinition.ShowOnViewerPanelType.EDITABLE;

			case 2:
				return ParameterFieldDefinition.ShowOnViewerPanelType.READ_ONLY;
				
			default:
				throw new IllegalArgumentException("Unrecognized ShowOnViewerPanelType");
		}
	}
	
	
	/**
	 * Codes 0 to 2 use the named constants, while code 3 is resolved through fromCode. Other codes
	 * assert and, with assertions disabled, return RIGHT.
	 */
	public static Connection.XConnectionKind convertXConnectionKind(com.jalrolor.reports.reportdefinition.Connection.XConnectionKind v12Value)
	{
		switch (v12Value.getCode())
		{
		case 0:
			return Connection.XConnectionKind.LEFT;
		
		case 1:
			return Connection.XConnectionKind.CENTER;
		
		case 2:
			return Connection.XConnectionKind.RIGHT;
		
		case 3:
			return Connection.XConnectionKind.fromCode(3);
		
		default:
		assert false;
		return Connection.XConnectionKind.RIGHT;
		}
	}

	/**
	 * Codes 0 to 3 map to top, center, bottom and height-bottom. Other codes assert and, with
	 * assertions disabled, return BOTTOM.
	 */
	public static Connection.YConnectionKind convertYConnectionKind(com.jalrolor.reports.reportdefinition.Connection.YConnectionKind v12Value)
	{
		switch (v12Value.getCode())
		{
			case 0:
				return Connection.YConnectionKind.TOP;
			
			case 1:
				return Connection.YConnectionKind.CENTER;
				
			case 2:
				return Connection.YConnectionKind.BOTTOM;
			
			case 3:
				return Connection.YConnectionKind.HEIGHT_BOTTOM;
			
			default:
				assert false;
				return Connection.YConnectionKind.BOTTOM;
		}
	}
	
	/**
	 * Code 0 maps to UNKNOWN and code 1 to the one named vendor. Any other code asserts and, with
	 * assertions disabled, also returns UNKNOWN.
	 */
	static ParameterFieldDefinition.VendorType convertVendorType(com.jalrolor.reports.reportdefinition.ParameterFieldDefinition.VendorType v12VendorType) {
		switch (v12VendorType.getCode()) {
		case 0:
			return ParameterFieldDefinition.VendorType.UNKNOWN;
		case 1: 
			return ParameterFieldDefinition.VendorType.PEOPLESOFT;
		default:
			assert (false) : "Invalid parameter vendor type!";
			return ParameterFieldDefinition.VendorType.UNKNOWN;
		}
	}
}
