/*
 * Converts values from the report engine's own enums, integer codes, colors, images and cross-tab
 * styles into the matching SDK types used by report definitions and data objects. Nearly every
 * method switches over the source value, returns the matching target constant, and for any value
 * not listed logs an error and throws CrystalIllegalArgumentException carrying its own code
 * string. The methods hold no state apart from one shared logger, so they can be called in any
 * order. A few methods depend on each other: the cross-tab helpers reuse the line-style and color
 * converters, and the public parameter sort overload goes through a converter in
 * EROMToJRCTypeUtility before delegating here.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.lov.SortOrder;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.torvevia.reports.sdk.requesthandler.EROMToJRCTypeUtility;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.sdk.occa.report.data.BooleanCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.FieldValueType;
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
import com.dranetor.sdk.occa.report.definition.CrossTabGridLineOptions;
import com.dranetor.sdk.occa.report.definition.CrossTabGridLineType;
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
import com.dranetor.sdk.occa.report.definition.HighlightingRangeCondition;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.ICrossTabGridLineFormattingInfo;
import com.dranetor.sdk.occa.report.definition.ICrossTabGridLineOptions;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.LineSpacingType;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.MemberDisplayFormat;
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
import com.priterio.sdk.enums.MemberDisplayType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.SectionOrientation;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.VerticalAlignmentType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Holds only static converters, so every call is independent and needs no instance.
 */
public class JRCToEROMTypeUtility
{
	/**
	 * Shared by every converter's failure path; messages go to the category named by this string
	 * rather than to this class's own name.
	 */
	private static final Logger logger = Logger.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

	/**
	 * Private so the class cannot be instantiated; all access goes through the static methods.
	 */
	private JRCToEROMTypeUtility()
	{
	}

	/**
	 * Maps the integer returned by ValueType.value() to a FieldValueType. Several codes collapse
	 * onto one target (5 and 18 both give int32uField, 4 and 17 give int32sField, 6 and 16 give
	 * numberField), so converting back cannot always restore the original code. Codes not listed,
	 * such as 12, 19 to 21, 23 and 24, reach the default branch and throw.
	 */
	public static FieldValueType convertToFieldValueType(ValueType valueType)
	{
		// Calls value() on the argument, so a null ValueType fails with a NullPointerException
		// before any case is checked.
		switch (valueType.value())
		{
			case 1:
				return FieldValueType.int8uField;

			case 3:
				return FieldValueType.int16uField;

			case 5:
			case 18:
				return FieldValueType.int32uField;

			case 0:
				return FieldValueType.int8sField;

			case 2:
				return FieldValueType.int16sField;

			case 4:
			case 17:
				return FieldValueType.int32sField;

			case 6:
			case 16:
				return FieldValueType.numberField;

			case 7:
				return FieldValueType.currencyField;

			case 8:
				return FieldValueType.booleanField;

			case 9:
				return FieldValueType.dateField;

			case 15:
				return FieldValueType.dateTimeField;

			case 10:
				return FieldValueType.timeField;

			case 11:
				return FieldValueType.stringField;

			case 14:
				return FieldValueType.blobField;

			case 13:
				return FieldValueType.persistentMemoField;

			case 22:
				return FieldValueType.pictureField;

			case 25:
				return FieldValueType.groupInstanceField;

			case 26:
				return FieldValueType.memberField;

			case 255:
				return FieldValueType.unknownField;

			// Any code not listed above lands here, is logged, and then throws; the method never
			// returns null.
			default:
				logger.error("Failed to convert ValueType to FieldValueType");
				throw new CrystalIllegalArgumentException("JRC00004647");
		}
	}

	/**
	 * Maps the processing-plan ConvertDateTimeType to the document-level enum of the same name by
	 * its integer code; only codes 0, 1 and 2 are accepted, and anything else throws.
	 */
	static ConvertDateTimeType convertToDataTimeType(com.torvevia.reports.dpom.processingplan.ConvertDateTimeType convertType)
	{
		switch (convertType.value())
		{
			case 1:
				return ConvertDateTimeType.toDate;

			case 0:
				return ConvertDateTimeType.toString;

			case 2:
				return ConvertDateTimeType.keepDateTimeType;

			default:
				logger.error("Cannot convert unknown ConvertDateTime type");
				throw new CrystalIllegalArgumentException("JRC00004648");
		}
	}

	/**
	 * Switching on an enum throws NullPointerException for a null argument; every constant listed
	 * maps one to one, and any other constant reaches the default and throws.
	 */
	static Alignment convertToHorizontalAlignment(AlignmentType hAlign)
	{
		switch (hAlign)
		{
			case defaultAligned:
				return Alignment.useDefault;
			case left:
				return Alignment.left;
			case centred:
				return Alignment.horizontalCenter;
			case right:
				return Alignment.right;
			case justified:
				return Alignment.justified;
			case decimal:
				return Alignment.decimal;
			default:
				logger.error("Failed to convert horizontal alignment types");
				throw new CrystalIllegalArgumentException("JRC00004649");
		}
	}

	/**
	 * Maps the vertical alignment onto the same Alignment enum used for horizontal values,
	 * choosing its vertical constants (useDefaultVertical, top, verticalCenter, bottom). It throws
	 * with the same code string as the horizontal converter.
	 */
	static Alignment convertToVerticalAlignment(VerticalAlignmentType vAlign)
	{
		switch (vAlign)
		{
			case defaultAligned:
				return Alignment.useDefaultVertical;
			case top:
				return Alignment.top;
			case centred:
				return Alignment.verticalCenter;
			case bottom:
				return Alignment.bottom;
			default:
				logger.error("Failed to convert vertical alignment types");
				throw new CrystalIllegalArgumentException("JRC00004649");
		}
	}

	/**
	 * Maps hyperlink kinds one to one, except that several source constants share a target, so the
	 * conversion loses detail and cannot be reversed.
	 */
	static HyperlinkType convertToHyperLinkType(com.priterio.sdk.enums.HyperlinkType crsHyperType)
	{
		switch (crsHyperType)
		{
			case crystalReport:
				return HyperlinkType.crystalReport;
			case drilldown:
				return HyperlinkType.drilldown;
			case email:
				return HyperlinkType.email;
			case emailFieldValue:
				return HyperlinkType.emailFieldValue;
			case html:
				return HyperlinkType.html;
			case mixed:        // unable to match
			case undefined:
				return HyperlinkType.undefined;
			// All four report-object variants, including the disabled, absolute and relative ones,
			// become the single reportObject type.
			case reportObject:
			case reportObjectDisabled:
			case reportObjectAbsolute:
			case reportObjectRelative:
				return HyperlinkType.reportObject;
			case website:
				return HyperlinkType.website;
			case websiteFieldValue:
				return HyperlinkType.websiteFieldValue;
			default:
				logger.error("Failed to convert Hyperlink types");
				throw new CrystalIllegalArgumentException("JRC00004650");
		}
	}

	/**
	 * Renames the dash and dot constants to dashedLine and dottedLine; the other three constants
	 * keep their names. The cross-tab style converter calls this once for each grid line type.
	 */
	static LineStyle convertToLineStyle(com.priterio.sdk.enums.LineStyle ls)
	{
		switch (ls)
		{
			case noLine:
				return LineStyle.noLine;
			case singleLine:
				return LineStyle.singleLine;
			case doubleLine:
				return LineStyle.doubleLine;
			case dashLine:
				return LineStyle.dashedLine;
			case dotLine:
				return LineStyle.dottedLine;
			default:
				logger.error("Failed to convert LineStyle enums");
				throw new CrystalIllegalArgumentException("JRC00004651");
		}
	}

	/**
	 * Accepts only the exact degree values 0, 90 and 270; any other integer, such as 180 or 45, is
	 * not rounded and throws.
	 */
	static TextRotationAngle convertToTextRotationValue(int rotationValue)
	{
		switch (rotationValue)
		{
			case 0:
				return TextRotationAngle.rotate0;
			case 90:
				return TextRotationAngle.rotate90;
			case 270:
				return TextRotationAngle.rotate270;
			default:
				logger.error("Failed to convert rotation value");
				throw new CrystalIllegalArgumentException("JRC00004652");
		}
	}

	/**
	 * Maps the summary operation's integer code to the SDK constant. Codes 0 to 18, 20 and 22 are
	 * handled; 19, 21 and any other value fall to the default and throw.
	 */
	static SummaryOperation convertToSummaryOperation(com.torvevia.reports.datainterface.SummaryOperation summaryOperation)
	{
		switch (summaryOperation.value())
		{
			case 1:
				return SummaryOperation.average;

			case 10:
				return SummaryOperation.correlation;

			case 11:
				return SummaryOperation.covariance;

			case 6:
				return SummaryOperation.count;

			case 22:
				return SummaryOperation.delegated;

			case 9:
				return SummaryOperation.distinctCount;

			case 4:
				return SummaryOperation.maximum;

			case 13:
				return SummaryOperation.median;

			case 5:
				return SummaryOperation.minimum;

			case 17:
				return SummaryOperation.mode;

			case 20:
				return SummaryOperation.noOperation;

			case 15:
				return SummaryOperation.nthLargest;

			case 18:
				return SummaryOperation.nthMostFrequent;

			case 16:
				return SummaryOperation.nthSmallest;

			case 14:
				return SummaryOperation.percentile;

			case 8:
				return SummaryOperation.popStandardDeviation;

			case 7:
				return SummaryOperation.popVariance;

			case 3:
				return SummaryOperation.standardDeviation;

			case 0:
				return SummaryOperation.sum;

			case 2:
				return SummaryOperation.variance;

			case 12:
				return SummaryOperation.weightedAvg;

			// Unlike the other converters, this failure uses a code string from a separate numeric
			// range.
			default:
				logger.error("Failed to convert summary operations");
				throw new CrystalIllegalArgumentException("JRC00005345");
		}
	}

	/**
	 * Maps the running-total condition code 0 to 3 onto the four RunningTotalCondition constants.
	 * The mapping is identical to convertToRTResetConditionType; only the code string thrown on
	 * failure differs, so a maintainer can tell from the error which conversion failed.
	 */
	static RunningTotalCondition convertToRTEvaluateConditionType(com.dranetor.reports.reportdefinition.RunningTotalCondition.ConditionType conditionType)
	{
		switch (conditionType.value())
		{
			case 0:
				return RunningTotalCondition.nocondition;

			case 1:
				return RunningTotalCondition.onchangeoffield;

			case 2:
				return RunningTotalCondition.onchangeofgroup;

			case 3:
				return RunningTotalCondition.onformula;

			default:
				logger.error("Unable to convert running total reset condition types");
				throw new CrystalIllegalArgumentException("JRC00004654");
		}
	}

	/**
	 * Same four-way mapping as the evaluate-condition converter; an unmatched code throws with its
	 * own code string.
	 */
	static RunningTotalCondition convertToRTResetConditionType(com.dranetor.reports.reportdefinition.RunningTotalCondition.ConditionType conditionType)
	{
		switch (conditionType.value())
		{
			case 0:
				return RunningTotalCondition.nocondition;

			case 1:
				return RunningTotalCondition.onchangeoffield;

			case 2:
				return RunningTotalCondition.onchangeofgroup;

			case 3:
				return RunningTotalCondition.onformula;

			default:
				logger.error("Unable to convert running total reset condition types");
				throw new CrystalIllegalArgumentException("JRC00004655");
		}
	}

	/**
	 * Only parameter type codes 0, 2 and 3 have a counterpart; code 1 and any other value throw.
	 */
	static ParameterFieldType convertToParameterFieldType(ParameterType parameterType)
	{
		switch (parameterType.value())
		{
			case 3:
				return ParameterFieldType.connectionParameter;

			case 0:
				return ParameterFieldType.reportParameter;

			case 2:
				return ParameterFieldType.storedProcedureParameter;

			// Reached for any code other than 0, 2 or 3.
			default:
				logger.error("Failed to convert Parameter field types");
				throw new CrystalIllegalArgumentException("JRC00004656");
		}
	}

	/**
	 * Public entry point for list-of-values sort orders. It first turns the SDK field type back
	 * into a ValueType, and turns SortOrder into a SortMethod, then hands both to the
	 * package-level overload, which chooses the result from the sort direction and the value's
	 * base type.
	 */
	public static ParameterSortOrder convertToParameterSortOrder(SortOrder sortOrder, FieldValueType fieldValueType)
	{
		// The sort family depends on the field type, so the type has to be converted into the
		// engine's form before the overload can inspect its base value type.
		ValueType fieldValueTypeV2 = EROMToJRCTypeUtility.convertToValueType(fieldValueType);
		return convertToParameterSortOrder(SortMethod.fromSortOrder(sortOrder), fieldValueTypeV2);
	}

	/**
	 * The sort method code chooses the direction: 0 means no sort, 1 ascending and 2 descending.
	 * For 1 and 2 the base value type chooses the family. Codes 6 and 7 (number and currency in
	 * convertToFieldValueType) sort numerically, 11 and 26 (string and member) alphabetically, and
	 * 9, 10 and 15 (date, time and dateTime) by date-time. For example, method 2 with base type 15
	 * gives datetimeDescending.
	 */
	static ParameterSortOrder convertToParameterSortOrder(SortMethod sortMethod, ValueType fieldValueTypeV2)
	{
		switch (sortMethod.value())
		{
			case 0:
				return ParameterSortOrder.noSort;

			// The inner switch has no default, so any base type not listed falls out to the break
			// and then to the throw after the outer switch.
			case 1:
				switch (fieldValueTypeV2.getBaseValueType().value())
				{
					case 6:
					case 7:
						return ParameterSortOrder.numericalAscending;

					case 11:
					case 26:
						return ParameterSortOrder.alphabeticalAscending;

					// Boolean values, code 8 in convertToFieldValueType, get noSort whichever
					// direction was asked for.
					case 8:
						return ParameterSortOrder.noSort;

					case 10:
					case 9:
					case 15:
						return ParameterSortOrder.datetimeAscending;
				}

				// Leaving the switch here means the type was not matched, so control always
				// reaches the error below and never returns a value.
				break;

			case 2:

				switch (fieldValueTypeV2.getBaseValueType().value())
				{
					case 6:
					case 7:
						return ParameterSortOrder.numericalDescending;

					case 11:
					case 26:
						return ParameterSortOrder.alphabeticalDescending;

					case 8:
						return ParameterSortOrder.noSort;

					case 10:
					case 9:
					case 15:
						return ParameterSortOrder.datetimeDescending;
				}

				break;
		}
		// Reached for a sort method code other than 0, 1 or 2, or for an ascending or descending
		// sort on a base type with no sort family.
		logger.error("Failed to convert SortMethod types");
		throw new CrystalIllegalArgumentException("JRC00004657");


	}

	/**
	 * Only two syntaxes are accepted: code 1 gives basic and code 0 gives crystal.
	 */
	static FormulaSyntax convertToFormulaSyntax(FormulaInfo.Syntax syntax)
	{
		switch (syntax.value())
		{
			case 1:
				return FormulaSyntax.basic;
			case 0:
				return FormulaSyntax.crystal;
			default:
				logger.error("Failed to convert formula syntax types");
				throw new CrystalIllegalArgumentException("JRC00004658");
		}
	}

	/**
	 * Converts each element in order into a new FormulaSyntaxes collection; a null array returns
	 * null, and an empty array returns an empty collection.
	 */
	public static FormulaSyntaxes convertToFormulaSyntaxes(FormulaInfo.Syntax[] syntax)
	{
		if (syntax == null)
		{
			return null;
		}

		FormulaSyntaxes newSyntaxes = new FormulaSyntaxes();

		// If any element has an unknown syntax code, convertToFormulaSyntax throws and the partly
		// filled collection is discarded.
		for (int i = 0; i < syntax.length; ++i)
		{
			newSyntaxes.add(convertToFormulaSyntax(syntax[i]));
		}

		return newSyntaxes;
	}

	/**
	 * Codes 1 and 2 both map to asDefaultValue, so this conversion cannot tell them apart
	 * afterward; code 0 gives asException and any other code throws.
	 */
	static FormulaNullTreatment convertToFormulaNullTreatment(FormulaInfo.NullTreatment nullTreatment)
	{
		switch (nullTreatment.value())
		{
			case 0:
				return FormulaNullTreatment.asException;
			case 1:
				return FormulaNullTreatment.asDefaultValue;
			case 2:
				return FormulaNullTreatment.asDefaultValue;
			default:
				logger.error("Failed to convert NullTreatment types");
				throw new CrystalIllegalArgumentException("JRC00004659");
		}
	}

	/**
	 * The scalar codes match the ValueType codes used in convertToFieldValueType (6 number, 7
	 * currency, 8 boolean, 9 date, 10 time, 11 string, 15 dateTime, 25 group instance, 26 member,
	 * 255 unknown). The other groups follow a fixed offset from them: arrays add 8192, ranges add
	 * 4096, and range arrays add 12288. For example, 6 gives number, 6 plus 8192 gives 8198
	 * (numberArray), and 6 plus 12288 gives 12294 (numberRangeArray).
	 */
	public static FormulaValueType convertToFormulaValueType(com.dranetor.reports.common.value.FormulaValueType crystalFormulaValueType)
	{
		switch (crystalFormulaValueType.value())
		{
			case 255:
				return FormulaValueType.unknown;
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
			case 15:
				return FormulaValueType.dateTime;
			case 11:
				return FormulaValueType.string;
			case 25:
				return FormulaValueType.groupInstance;
			case 26:
				return FormulaValueType.member;
			// Array codes: the scalar code plus 8192, so unknown 255 becomes 8447 and boolean 8
			// becomes 8200.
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
			case 8207:
				return FormulaValueType.dateTimeArray;
			case 8203:
				return FormulaValueType.stringArray;
			case 8217:
				return FormulaValueType.groupInstanceArray;
			case 8218:
				return FormulaValueType.memberArray;
			case 8447:
				return FormulaValueType.unknownArray;
			// Range codes: the scalar code plus 4096. No boolean range (8 plus 4096, which is
			// 4104) is listed, so that code throws.
			case 4102:
				return FormulaValueType.numberRange;
			case 4103:
				return FormulaValueType.currencyRange;
			case 4105:
				return FormulaValueType.dateRange;
			case 4106:
				return FormulaValueType.timeRange;
			case 4111:
				return FormulaValueType.dateTimeRange;
			case 4107:
				return FormulaValueType.stringRange;
			case 4121:
				return FormulaValueType.groupInstanceRange;
			case 4122:
				return FormulaValueType.memberRange;
			case 4351:
				return FormulaValueType.unknownRange;
			// Range-array codes: the scalar code plus 12288. As with ranges, boolean (12296) is
			// missing and throws.
			case 12294:
				return FormulaValueType.numberRangeArray;
			case 12295:
				return FormulaValueType.currencyRangeArray;
			case 12297:
				return FormulaValueType.dateRangeArray;
			case 12298:
				return FormulaValueType.timeRangeArray;
			case 12303:
				return FormulaValueType.dateTimeRangeArray;
			case 12299:
				return FormulaValueType.stringRangeArray;
			case 12313:
				return FormulaValueType.groupInstanceRangeArray;
			case 12314:
				return FormulaValueType.memberRangeArray;
			case 12543:
				return FormulaValueType.unknownRangeArray;
			// Any code outside the four groups, or a combination not listed, such as a boolean
			// range, ends here.
			default:
				logger.error("Failed to convert FormulaValueType types");
				throw new CrystalIllegalArgumentException("JRC00004660");
		}
	}

	/**
	 * Maps the data model's join enforcement to the SDK constant one to one; a null value fails in
	 * the enum switch with a NullPointerException.
	 */
	static TableJoinEnforced convertToTableJoinEnforced(IDFTableJoin.EnforceType enforcedType)
	{
		switch (enforcedType)
		{
			case NotEnforced:
				return TableJoinEnforced.notEnforced;
			case EnforcedFrom:
				return TableJoinEnforced.from;
			case EnforcedTo:
				return TableJoinEnforced.to;
			case EnforcedBoth:
				return TableJoinEnforced.both;
			default:
				logger.error("Failed to convert TableJoinEnforced operators");
				throw new CrystalIllegalArgumentException("JRC00004661");
		}
	}

	/**
	 * Maps each data-model join type to the TableJoinOperator constant of the same kind; the
	 * source constant ParalleleJoin maps to parallelJoin.
	 */
	static TableJoinOperator convertToTableJoinOperator(IDFTableJoin.JoinType joinType)
	{
		switch (joinType)
		{
			case ParalleleJoin:
				return TableJoinOperator.parallelJoin;
			case CrossJoin:
				return TableJoinOperator.crossJoin;
			case FullOuterJoin:
				return TableJoinOperator.fullOuterJoin;
			case InnerJoin:
				return TableJoinOperator.innerJoin;
			case LeftOuterJoin:
				return TableJoinOperator.leftOuterJoin;
			case ProductJoin:
				return TableJoinOperator.productJoin;
			case RightOuterJoin:
				return TableJoinOperator.rightOuterJoin;
			case SeriesJoin:
				return TableJoinOperator.seriesJoin;
			case UnionJoin:
				return TableJoinOperator.unionJoin;
			case TableRelationJoin:
				return TableJoinOperator.tableRelationJoin;

			default:
				logger.error("Failed to convert table join operators");
				throw new CrystalIllegalArgumentException("JRC00004662");
		}
	}

	/**
	 * Codes 0 and 1 keep their direction, while codes 2 and 3 both become noSort, so the two
	 * cannot be told apart after conversion.
	 */
	public static SortDirection convertToSortDirection(com.dranetor.reports.common.enums.SortDirection sortDirection)
	{
		switch (sortDirection.value())
		{
			case 0:
				return SortDirection.ascendingOrder;

			case 1:
				return SortDirection.descendingOrder;

			case 2:
				return SortDirection.noSort;

			// A second code that also means no sort in the SDK enum.
			case 3:
				return SortDirection.noSort;

			default:
				logger.error("Failed to convert sort directions");
				throw new CrystalIllegalArgumentException("JRC00004663");
		}
	}

	/**
	 * The same integer means different conditions depending on valueType, which is compared by
	 * reference against the date and time constants. Date values use 0 to 7 for daily through
	 * annually. Time values use 0 to 3 for second, minute, hour and amPm. Every other type uses a
	 * combined table in which the time conditions are shifted up by 8.
	 */
	public static DateCondition convertToDateCondition(ValueType valueType, int crsvDateCondition)
	{
		// Only the exact ValueType.date constant takes this branch; dateTime and any other type go
		// to the combined table in the final branch.
		if (valueType == ValueType.date)
		{
			switch (crsvDateCondition)
			{
				case 0:
					return DateCondition.daily;
				case 1:
					return DateCondition.weekly;
				case 2:
					return DateCondition.biweekly;
				case 3:
					return DateCondition.semimonthly;
				case 4:
					return DateCondition.monthly;
				case 5:
					return DateCondition.quarterly;
				case 6:
					return DateCondition.semiannually;
				case 7:
					return DateCondition.annually;
				default:
					logger.error("Failed to convert date conditions");
					throw new CrystalIllegalArgumentException("JRC00004664");
			}
		}
		else if (valueType == ValueType.time)
		{
			// For time values, code 2 returns hour, whereas the same 2 for a date value returns
			// biweekly.
			switch (crsvDateCondition)
			{
				case 0:
					return DateCondition.second;
				case 1:
					return DateCondition.minute;
				case 2:
					return DateCondition.hour;
				case 3:
					return DateCondition.amPm;
				default:
					logger.error("Failed to convert time conditions");
					throw new CrystalIllegalArgumentException("JRC00004665");
			}
		}
		else
		{
			// Combined table for dateTime and every remaining type: codes 0 to 7 match the date
			// branch, and codes 8 to 11 are the time conditions plus 8.
			switch (crsvDateCondition)
			{
				case 0:
					return DateCondition.daily;
				case 1:
					return DateCondition.weekly;
				case 2:
					return DateCondition.biweekly;
				case 3:
					return DateCondition.semimonthly;
				case 4:
					return DateCondition.monthly;
				case 5:
					return DateCondition.quarterly;
				case 6:
					return DateCondition.semiannually;
				case 7:
					return DateCondition.annually;
				// Worked example: hour is code 2 in the time branch, so here it is 2 plus 8, which
				// gives 10.
				case 8:
					return DateCondition.second;
				case 9:
					return DateCondition.minute;
				case 10:
					return DateCondition.hour;
				case 11:
					return DateCondition.amPm;
				default:
					logger.error("Failed to convert dateTime conditions");
					throw new CrystalIllegalArgumentException("JRC00004666");
			}
		}
	}


	////////////////// object format conversions
	
	static TextFormat convertToTextFormat(TextInterpretationType textInt)
	{
		// Uninterpreted text becomes standard text, and RTF and HTML keep their kinds; any other
		// interpretation throws rather than falling back to plain text.
		switch (textInt)
		{
			case uninterpreted:
				return TextFormat.standardText;
			case rtf:
				return TextFormat.RTFText;
			case html:
				return TextFormat.HTMLText;
			default:
				logger.error("Failed to convert text interpretation types");
				throw new CrystalIllegalArgumentException("JRC00004667");
		}

	}

	/**
	 * One-to-one mapping of the five boolean display styles; note that the SDK spells two of its
	 * constants TOrF and YOrN with capitals.
	 */
	static BooleanOutputFormat convertToBooleanOutputFormat(BooleanOutputType boolOutput)
	{
		switch (boolOutput)
		{
			case trueOrFalse:
				return BooleanOutputFormat.trueOrFalse;
			case tOrF:
				return BooleanOutputFormat.TOrF;
			case yesOrNo:
				return BooleanOutputFormat.yesOrNo;
			case yOrN:
				return BooleanOutputFormat.YOrN;
			case oneOrZero:
				return BooleanOutputFormat.oneOrZero;
			default:
				logger.error("Failed to convert boolean output types");
				throw new CrystalIllegalArgumentException("JRC00004668");
		}
	}

	static MemberDisplayFormat convertToMemberDisplayFormat(MemberDisplayType memberDisplay)
	{
		switch (memberDisplay)
		{
			case key:
				return MemberDisplayFormat.key;
			case text:
				return MemberDisplayFormat.text;
			default:
				logger.error("Failed to convert member display types");
				throw new CrystalIllegalArgumentException("JRC00005563");
		}
	}

	/**
	 * The source constants name the platform's date defaults, while the target drops that prefix;
	 * the three cases map in order.
	 */
	static DateSystemDefaultType convertToDateSystemDefaultType(com.priterio.sdk.enums.DateSystemDefaultType systemDefaultType)
	{
		switch (systemDefaultType)
		{
			case notUsingWindowsDefaults:
				return DateSystemDefaultType.notUsingDefaults;
			case useWindowsLongDate:
				return DateSystemDefaultType.useLongDate;
			case useWindowsShortDate:
				return DateSystemDefaultType.useShortDate;
			default:
				logger.error("Failed to convert system default types");
				throw new CrystalIllegalArgumentException("JRC00004669");
		}
	}

	static DayOfWeekPosition convertToDayOfWeekPosition(com.priterio.sdk.enums.DayOfWeekPosition dowPosition)
	{
		switch (dowPosition)
		{
			case leadingDayOfWeek:
				return DayOfWeekPosition.leadingPosition;
			case trailingDayOfWeek:
				return DayOfWeekPosition.trailingPosition;
			default:
				logger.error("Failed to convert day of week position types");
				throw new CrystalIllegalArgumentException("JRC00004670");
		}

	}

	static DayOfWeekType convertToDayOfWeekType(com.priterio.sdk.enums.DayOfWeekType dayType)
	{
		switch (dayType)
		{
			case longDayOfWeek:
				return DayOfWeekType.longType;
			case noDayOfWeek:
				return DayOfWeekType.noType;
			case shortDayOfWeek:
				return DayOfWeekType.shortType;
			default:
				logger.error("Failed to convert day of week types");
				throw new CrystalIllegalArgumentException("JRC00004671");
		}
	}

	static DateOrder convertToDateOrder(com.priterio.sdk.enums.DateOrder dateOrder)
	{
		switch (dateOrder)
		{
			case dayMonthYear:
				return DateOrder.dayMonthYear;
			case monthDayYear:
				return DateOrder.monthDayYear;
			case yearMonthDay:
				return DateOrder.yearMonthDay;
			default:
				logger.error("Failed to convert date order types");
				throw new CrystalIllegalArgumentException("JRC00004672");
		}
	}

	static DateCalendarType convertToDateCalendarType(CalendarType calendar)
	{
		switch (calendar)
		{
			case gregorianArabicCalendar:
			{
				return DateCalendarType.gregorianArabicCalendar;
			}
			case gregorianCalendar:
			{
				return DateCalendarType.gregorianCalendar;
			}
			case gregorianMEFrenchCalendar:
			{
				return DateCalendarType.gregorianMEFrenchCalendar;
			}
			case gregorianUSCalendar:
			{
				return DateCalendarType.gregorianUSCalendar;
			}
			case gregorianXlitEnglishCalendar:
			{
				return DateCalendarType.gregorianXlitEnglishCalendar;
			}
			case gregorianXlitFrenchCalendar:
			{
				return DateCalendarType.gregorianXlitFrenchCalendar;
			}
			case hebrewCalendar:
			{
				return DateCalendarType.hebrewCalendar;
			}
			case hijriCalendar:
			{
				return DateCalendarType.hijriCalendar;
			}
			case japaneseCalendar:
			{
				return DateCalendarType.japaneseCalendar;
			}
			case koreanCalendar:
			{
				return DateCalendarType.koreanCalendar;
			}
			case taiwaneseCalendar:
			{
				return DateCalendarType.taiwaneseCalendar;
			}
			case thaiCalendar:
			{
				return DateCalendarType.thaiCalendar;
			}
			default:
				logger.error("Failed to convert calendar types");
				throw new CrystalIllegalArgumentException("JRC00004673");
		}
	}

	static DateEraType convertToDateEraType(EraType dateEra)
	{
		switch (dateEra)
		{
			case longEra:
				return DateEraType.longEra;
			case noEra:
				return DateEraType.noEra;
			case shortEra:
				return DateEraType.shortEra;
			default:
				logger.error("Failed to convert date era types");
				throw new CrystalIllegalArgumentException("JRC00004674");
		}
	}

	static YearFormat convertToYearFormat(YearType yearType)
	{
		switch (yearType)
		{
			case longYear:
				return YearFormat.longYear;
			case noYear:
				return YearFormat.noYear;
			case shortYear:
				return YearFormat.shortYear;
			default:
				logger.error("Failed to convert Year formats");
				throw new CrystalIllegalArgumentException("JRC00004675");
		}
	}

	static MonthFormat convertToMonthFormat(MonthType monthType)
	{
		switch (monthType)
		{
			case leadingZeroNumericMonth:
				return MonthFormat.leadingZeroNumericMonth;
			case longMonth:
				return MonthFormat.longMonth;
			case noMonth:
				return MonthFormat.noMonth;
			case numericMonth:
				return MonthFormat.numericMonth;
			case shortMonth:
				return MonthFormat.shortMonth;
			default:
				logger.error("Failed to convert month formats");
				throw new CrystalIllegalArgumentException("JRC00004676");
		}
	}

	static DayFormat convertToDayFormat(DayType dayType)
	{
		switch (dayType)
		{
			case leadingZeroNumericDay:
				return DayFormat.leadingZeroNumericDay;
			case noDay:
				return DayFormat.noDay;
			case numericDay:
				return DayFormat.numericDay;
			default:
				logger.error("Failed to convert day formats");
				throw new CrystalIllegalArgumentException("JRC00004677");
		}
	}


	static DayOfWeekEnclosure convertToDayOfWeekEnclosure(com.priterio.sdk.enums.DayOfWeekEnclosure dayEnclosure)
	{
		switch (dayEnclosure)
		{
			case inFWParentheses:
			{
				return DayOfWeekEnclosure.inFWParentheses;
			}
			case inFWSquareBrackets:
			{
				return DayOfWeekEnclosure.inFWSquareBrackets;
			}
			case inParentheses:
			{
				return DayOfWeekEnclosure.inParentheses;
			}
			case inSquareBrackets:
			{
				return DayOfWeekEnclosure.inSquareBrackets;
			}
			case none:
			{
				return DayOfWeekEnclosure.none;
			}
			default:
				logger.error("Failed to convert day of week enclosure");
				throw new CrystalIllegalArgumentException("JRC00004678");
		}
	}

	static DateTimeOrder convertToDateTimeOrder(com.priterio.sdk.enums.DateTimeOrder dateTimeFormat)
	{
		switch (dateTimeFormat)
		{
			case dateOnly:
				return DateTimeOrder.dateOnly;
			case dateThenTime:
				return DateTimeOrder.dateThenTime;
			case timeOnly:
				return DateTimeOrder.timeOnly;
			case timeThenDate:
				return DateTimeOrder.timeThenDate;
			default:
				logger.error("Failed to convert date time formats");
				throw new CrystalIllegalArgumentException("JRC00004679");
		}
	}

	/**
	 * Only the before and after positions are handled; any other AM/PM constant throws.
	 */
	static AMPMFormat convertToAMPMFormat(AMPMType amPm)
	{
		switch (amPm)
		{
			case after:
				return AMPMFormat.after;
			case before:
				return AMPMFormat.before;
			default:
				logger.error("Failed to convert AMPM type");
				throw new CrystalIllegalArgumentException("JRC00004680");
		}
	}

	/**
	 * The no-leading-zero source constant maps to the SDK constant that spells the same idea as
	 * noLeadingZeroNumericHour; the minute and second converters below follow the same pattern.
	 */
	static HourFormat convertToHourFormat(HourType hour)
	{
		switch (hour)
		{
			case noHour:
				return HourFormat.noHour;
			case numericHour:
				return HourFormat.numericHour;
			case numericHourNoLeadingZero:
				return HourFormat.noLeadingZeroNumericHour;
			default:
				logger.error("Failed to convert hour type");
				throw new CrystalIllegalArgumentException("JRC00004681");
		}
	}

	static MinuteFormat convertToMinuteFormat(MinuteType minute)
	{
		switch (minute)
		{
			case noMinute:
				return MinuteFormat.noMinute;
			case numericMinute:
				return MinuteFormat.numericMinute;
			case numericMinuteNoLeadingZero:
				return MinuteFormat.noLeadingZeroNumericMinute;
			default:
				logger.error("Failed to convert minute type");
				throw new CrystalIllegalArgumentException("JRC00004682");
		}
	}

	static SecondFormat convertToSecondFormat(SecondType secondType)
	{
		switch (secondType)
		{
			case noSecond:
				return SecondFormat.noSecond;
			case numericSecond:
				return SecondFormat.numericSecond;
			case numericSecondNoLeadingZero:
				return SecondFormat.noLeadingZeroNumericSecond;
			default:
				logger.error("Failed to convert seconds type");
				throw new CrystalIllegalArgumentException("JRC00004683");
		}
	}

	/**
	 * Maps the clock modulus to a time base: mod12 gives TwelveHour and mod24 gives
	 * TwentyFourHour.
	 */
	static TimeBase convertToTimeBase(ClockType hourBase)
	{
		switch (hourBase)
		{
			case mod12:
				return TimeBase.TwelveHour;
			case mod24:
				return TimeBase.TwentyFourHour;
			default:
				logger.error("Failed to convert time bases type");
				throw new CrystalIllegalArgumentException("JRC00004684");
		}
	}

	/**
	 * Four-way one-to-one mapping that keeps both where the currency symbol goes and whether it
	 * sits inside or outside the negative sign.
	 */
	static CurrencyPositionFormat convertToCurrencyPositionFormat(CurrencyPosition currencyPosition)
	{
		switch (currencyPosition)
		{
			case leadingCurrencyInsideNegative:
				return CurrencyPositionFormat.leadingCurrencyInsideNegative;
			case leadingCurrencyOutsideNegative:
				return CurrencyPositionFormat.leadingCurrencyOutsideNegative;
			case trailingCurrencyInsideNegative:
				return CurrencyPositionFormat.trailingCurrencyInsideNegative;
			case trailingCurrencyOutsideNegative:
				return CurrencyPositionFormat.trailingCurrencyOutsideNegative;
			default:
				logger.error("Failed to convert currency position formats");
				throw new CrystalIllegalArgumentException("JRC00004685");
		}
	}

	static CurrencySymbolType convertToCurrencySymbolType(com.priterio.sdk.enums.CurrencySymbolType symbol)
	{

		switch (symbol)
		{
			case fixed:
				return CurrencySymbolType.fixedSymbol;
			case floating:
				return CurrencySymbolType.floatingSymbol;
			// A source none becomes noSymbol rather than throwing.
			case none:
				return CurrencySymbolType.noSymbol;
			default:
				logger.error("Failed to convert currency symbol types");
				throw new CrystalIllegalArgumentException("JRC00004686");
		}
	}
	static NegativeType convertToNegativeType(com.priterio.sdk.enums.NegativeType negType)
	{
		switch (negType)
		{
			case bracketed:
				return NegativeType.bracketed;
			case leadingMinus:
				return NegativeType.leadingMinus;
			case trailingMinus:
				return NegativeType.trailingMinus;
			// A source none becomes notNegative.
			case none:
				return NegativeType.notNegative;
			default:
				logger.error("Failed to convert negative types");
				throw new CrystalIllegalArgumentException("JRC00004687");
		}
	}

	/**
	 * Maps each rounding step, from billionths up to millions, to the SDK constant with a roundTo
	 * prefix; toTenBillionth is listed too, and any unlisted step throws.
	 */
	static RoundingType convertToRoundingType(com.priterio.sdk.enums.RoundingType roundingType)
	{
		switch (roundingType)
		{
			case toBillionth:
				return RoundingType.roundToBillionth;
			case toTenBillionth:
				return RoundingType.roundToTenBillionth;
			case toHundredMillionth:
				return RoundingType.roundToHundredMillionth;
			case toTenMillionth:
				return RoundingType.roundToTenMillionth;
			case toMillionth:
				return RoundingType.roundToMillionth;
			case toHundredThousandth:
				return RoundingType.roundToHundredThousandth;
			case toTenThousandth:
				return RoundingType.roundToTenThousandth;
			case toThousandth:
				return RoundingType.roundToThousandth;
			case toHundredth:
				return RoundingType.roundToHundredth;
			case toTenth:
				return RoundingType.roundToTenth;
			case toUnit:
				return RoundingType.roundToUnit;
			case toTen:
				return RoundingType.roundToTen;
			case toHundred:
				return RoundingType.roundToHundred;
			case toThousand:
				return RoundingType.roundToThousand;
			case toTenThousand:
				return RoundingType.roundToTenThousand;
			case toHundredThousand:
				return RoundingType.roundToHundredThousand;
			case toMillion:
				return RoundingType.roundToMillion;

			default:
				logger.error("Failed to convert numeric rounding types");
				throw new CrystalIllegalArgumentException("JRC00004688");
		}
	}

	static ReadingOrder convertToReadingOrder(ReadingOrderType readOrder)
	{
		switch (readOrder)
		{
			case leftToRightOrder:
				return ReadingOrder.leftToRight;
			case rightToLeftOrder:
				return ReadingOrder.rightToLeft;
			default:
				logger.error("Failed to convert reading order types");
				throw new CrystalIllegalArgumentException("JRC00004689");
		}
	}

	static LineSpacingType convertToLineSpacingType(com.priterio.sdk.enums.LineSpacingType lineSpacingType)
	{
		switch (lineSpacingType)
		{
			case multiple:
				return LineSpacingType.multipleSpacing;
			case exact:
				return LineSpacingType.exactSpacing;
			default:
				logger.error("Failed to convert line spacing types");
				throw new CrystalIllegalArgumentException("JRC00004690");
		}
	}

	/**
	 * Returns the spacing value as a double. For multiple spacing, the integer is treated as fixed
	 * point and decoded by StringFieldProperties.ConvertFixedPointToDouble. For exact spacing, or
	 * any other type, the integer is simply widened unchanged.
	 */
	static double convertLineSpacingToDouble(com.priterio.sdk.enums.LineSpacingType lineSpacingType, int spacing)
	{
		double returnValue = spacing;

		// Compared by reference to the multiple constant, so a null type also takes the exact path
		// and returns the plain integer.
		if (lineSpacingType == com.priterio.sdk.enums.LineSpacingType.multiple)
		{
			returnValue = StringFieldProperties.ConvertFixedPointToDouble(spacing);
		}

		return returnValue;
	}

	/**
	 * Two-way one-to-one mapping of the order in which detail records are printed.
	 */
	static DetailPrintDirection convertToDetailPrintingDirection(DetailPrintingDirection detailPrintingDirection)
	{
		switch (detailPrintingDirection)
		{
			case acrossThenDown:
				return DetailPrintDirection.acrossThenDown;
			case downThenAcross:
				return DetailPrintDirection.downThenAcross;
			default:
				logger.error("Failed to convert detail printing directions");
				throw new CrystalIllegalArgumentException("JRC00004691");
		}
	}

	/**
	 * Copies a cross-tab style onto an existing target in place and returns nothing. It first
	 * syncs the options for each grid line, then copies the label, total, page-break and
	 * suppression flags, and finally derives a single show-gridlines flag.
	 */
	static void convertToCrossTabStyle(CrossTabStyle srcStyle, ICrossTabStyle targetStyle)
	{
		GridObjectFormattingOptions gridOptions = srcStyle.getGridObjectFormattingOptions();
		ICrossTabGridLineFormattingInfo gridFormattingInfo = targetStyle.getGridLineFormattingInfo();
		// Walks the 20 grid line type values by integer. The same integer i picks both the
		// engine's LineInGridType and the SDK's CrossTabGridLineType, so the loop relies on the
		// two enums lining up by value.
		for (int i = 0; i < 20; ++i)
		{
			LineInGridType dType = LineInGridType.fromValue(i);
			LineStyle lStyle = convertToLineStyle(gridOptions.getLineInGridObjectStyle(dType));
			// Passing through convertToEROMColor turns a missing color into transparent white, so
			// the target never gets a null color.
			Color lColor = convertToEROMColor(gridOptions.getLineInGridObjectColor(dType));
			boolean lDraw = gridOptions.getIsDrawLineInGridObject(dType);
			int lWidth = gridOptions.getLineInGridObjectWidth(dType);

			CrossTabGridLineType tabType = CrossTabGridLineType.from_int(i);
			ICrossTabGridLineOptions ctLine = gridFormattingInfo.getGridLineOptionsByType(tabType);
			// The target may not have options for this line type yet. In that case a new options
			// object is built from the converted values; otherwise the existing object is updated
			// field by field, so any reference to it stays valid.
			if (ctLine == null)
			{
				gridFormattingInfo.setGridLineOptionsByType(tabType, new CrossTabGridLineOptions(lStyle, lColor, lWidth, lDraw));
			}
			else
			{
				ctLine.setWidth(lWidth);
				ctLine.setLineStyle(lStyle);
				ctLine.setColor(lColor);
				ctLine.setIsDraw(lDraw);
			}

		}

		// Copies the indent, totals-position and page-break flags straight across; getter and
		// setter names differ between the two style types.
		targetStyle.enableIndentColumnLabels(srcStyle.getIndentColumnLabels());
		targetStyle.enableIndentRowLabels(srcStyle.getIndentRowLabels());
		targetStyle.setColumnLabelIndentHeight(srcStyle.getColLabelIndentationAmount());
		targetStyle.setRowLabelIndentWidth(srcStyle.getRowLabelIndentationAmount());
		targetStyle.setColumnTotalsOnTop(srcStyle.getRowTotalsOnTop());
		targetStyle.setRowTotalsOnLeft(srcStyle.getColTotalsOnLeft());

		targetStyle.setKeepColumnsTogether(srcStyle.getKeepColsTogetherOnPageBreak());
		targetStyle.setRepeatRowLabels(srcStyle.getRepeatRowLabelsOnPageBreak());

		// grand total suppressions
		targetStyle.setSuppressColumnGrandTotals(srcStyle.getSuppressColGrandTotals());
		targetStyle.setSuppressRowGrandTotals(srcStyle.getSuppressRowGrandTotals());
		targetStyle.setSuppressEmptyColumns(srcStyle.getSuppressEmptyCols());
		targetStyle.setSuppressEmptyRows(srcStyle.getSuppressEmptyRows());
		targetStyle.setShowSummaryLabels(srcStyle.getShowSummarizedFieldLabel());

		// The target has only one gridline flag, so it is set to true if any of the six source
		// draw flags is set, and false only when all six are off.
		boolean draw = srcStyle.getDrawCellGrid() || srcStyle.getDrawLabelGrid();
		draw = draw || srcStyle.getDrawColumnGrandTotalCellsLine() || srcStyle.getDrawColumnGrandTotalLabelsLine();
		draw = draw || srcStyle.getDrawRowGrandTotalCellsLine() || srcStyle.getDrawRowGrandTotalLabelsLine();
		targetStyle.setShowGridlines(draw);

	}

	/**
	 * Only the horizontal arrangement gives horizontal; every other arrangement, including null,
	 * gives vertical.
	 */
	static SummarizedFieldDirection convertToSummarizedFieldDirection(FieldGrid.FieldGridArrangementType fieldGridArrangementType)
	{
		return fieldGridArrangementType == FieldGrid.FieldGridArrangementType.horizontal ? SummarizedFieldDirection.horizontal : SummarizedFieldDirection.vertical;
	}


	/**
	 * Copies label suppression, subtotal suppression and background color from a grid group onto
	 * the given target format in place.
	 */
	static void syncToCrossTabGroupFormat(GridGroup sourceGroup, ICrossTabGroupFormat targetFormat)
	{
		// Casts the group's condition to CrossTabGroupCondition without checking, so any other
		// condition type throws ClassCastException.
		IGroupOptions options = ((CrossTabGroupCondition)sourceGroup.getGroupCondition()).getGroupOptionsInterface();
		targetFormat.enableSuppressLabel(options.getSuppressRowColumnLabels());
		targetFormat.enableSuppressSubtotal(options.getSuppressRowColumnTotals());
		// A null back colour becomes transparent white through convertToEROMColor.
		targetFormat.setBackgroundColor(convertToEROMColor(sourceGroup.getBackColour()));

	}

	/**
	 * The both flag picks a two-sided orientation; otherwise codes 0 and 2 give firstRow, and
	 * codes 1 and 3 give firstColumn. For example, code 3 with both true gives mixedColumnRow, and
	 * code 3 with both false gives firstColumn.
	 */
	static CrossTabChartOrientation convertToCrossTabChartOrientation(ValueGridOrientation vgOrientation, boolean both)
	{
		switch (vgOrientation.value())
		{
			case 3:
				return both ? CrossTabChartOrientation.mixedColumnRow : CrossTabChartOrientation.firstColumn;
			case 2:
				return both ? CrossTabChartOrientation.mixedRowColumn : CrossTabChartOrientation.firstRow;
			case 0:
				return both ? CrossTabChartOrientation.bothRows : CrossTabChartOrientation.firstRow;
			case 1:
				return both ? CrossTabChartOrientation.bothColumns : CrossTabChartOrientation.firstColumn;
			// Unlike most converters here, an unmatched orientation code does not throw; it
			// returns noData.
			default:
				return CrossTabChartOrientation.noData;
		}
	}

	/**
	 * Maps boolean group condition codes 0 to 7 to the SDK constants; code 7 maps to
	 * nBooleanConditions, and any other code throws.
	 */
	public static BooleanCondition convertToBooleanGroupCondition(int booleanCondition)
	{
		switch (booleanCondition)
		{
			case 0:
				return BooleanCondition.anyChange;
			case 1:
				return BooleanCondition.onChangeToYes;
			case 2:
				return BooleanCondition.onChangeToNo;
			case 3:
				return BooleanCondition.onEveryYes;
			case 4:
				return BooleanCondition.onEveryNo;
			case 5:
				return BooleanCondition.onNextIsYes;
			case 6:
				return BooleanCondition.onNextIsNo;
			case 7:
				return BooleanCondition.nBooleanConditions;
			default:
				logger.error("Failed to convert boolean group condidtion");
				throw new CrystalIllegalArgumentException("JRC00005222");
		}
	}

	/**
	 * Never returns null, so callers can pass the result straight to setters that expect a color;
	 * a non-null color is returned as the same object, not a copy.
	 */
	static Color convertToEROMColor(Color color)
	{
		// a missing color is treated as transparent white
		
		if (color == null)
		{
			// Alpha 0 makes the white fully transparent.
			return new Color(255, 255, 255, 0);
		}
		else
		{
			return color;
		}
	}

	/**
	 * Landscape and portrait map directly; any constant other than the three listed throws.
	 */
	static PaperOrientation convertToPaperOrientation(PageOrientationType pageOrientationType)
	{
		switch (pageOrientationType)
		{
			case landscape:
				return PaperOrientation.landscape;
			case portrait:
				return PaperOrientation.portrait;

			// reverse landscape has no counterpart and maps to the default
			case reverseLandscape:
				return PaperOrientation.useDefault;
			default:
				logger.error("Failed to convert detail printing directions");
				throw new CrystalIllegalArgumentException("JRC00004692");
		}

	}
	
	/**
	 * Section orientation overload: defaultToPage maps to useDefault, and the other two keep their
	 * orientation.
	 */
	static PaperOrientation convertToPaperOrientation(SectionOrientation sectionOrientation)
	{
		switch (sectionOrientation)
		{
			case defaultToPage:
				return PaperOrientation.useDefault;
			case landscape:
				return PaperOrientation.landscape;
			case portrait:
				return PaperOrientation.portrait;
			default:
				logger.error("invalid section orienation");
				throw new CrystalIllegalArgumentException("JRC00004693");
		}
	}

	/**
	 * Public wrapper that hands the value, its type and the time zone unchanged to ValueConverter
	 * and returns its result.
	 */
	public static Object convertDiscreteCrystalValue(CrystalValue crystalValue, ValueType valueType, TimeZone timeZone)
	{
		return ValueConverter.convertDiscreteCrystalValue(crystalValue, valueType, timeZone);
	}

	/**
	 * Tests equality against each known format in turn, calling equals on the constant. A null or
	 * unlisted format therefore matches none of them and gives unknown instead of throwing.
	 */
	public static PictureType convertToPictureType(ImageFormat imageFormat)
	{
		PictureType pictureType = null;
		// Calling equals on the constant rather than on the argument keeps a null imageFormat from
		// throwing here.
		if (ImageFormat.EMF.equals(imageFormat))
		{
			pictureType = PictureType.emf;
		}
		else if (ImageFormat.WMF.equals(imageFormat))
		{
			pictureType = PictureType.wmf;
		}
		else if (ImageFormat.DIB.equals(imageFormat))
		{
			pictureType = PictureType.dib;
		}
		else if (ImageFormat.JPEG.equals(imageFormat))
		{
			pictureType = PictureType.jpg;
		}
		else if (ImageFormat.PNG.equals(imageFormat))
		{
			pictureType = PictureType.png;
		}
		else if (ImageFormat.GIF.equals(imageFormat))
		{
			pictureType = PictureType.gif;
		}
		else
		{
			// The fallback for every format not matched above, including null.
			pictureType = PictureType.unknown;
		}

		return pictureType;
	}
	

	
	/**
	 * Maps each engine missing-feature kind to the SDK's unsupported-feature constant. Most names
	 * carry over directly, but some are regrouped, for example groupChart to chartsGroup and
	 * conditionalFormattingFormulaInEmbeddedFields to textObjects. Any kind not listed throws.
	 */
	static UnsupportedFeatureType convertToUnsupportedFeatureType(MissingFeatureType missingFeatureType)
	{
		switch (missingFeatureType)
		{
			case vbSyntaxFormula:
			{
				return UnsupportedFeatureType.reportsWithVBSyntaxFormulas;
			}
			case readOnlyObjectFormatProperty:
			{
				return UnsupportedFeatureType.objectPropertiesReadOnly;
			}
			case lockSizePositionObjectFormatProperty:
			{
				return UnsupportedFeatureType.objectPropertiesLockSizePosition;
			}
			case texturePictureChart:
			{

				return UnsupportedFeatureType.chartsChartTexturesAndPictures;
			}
			case groupChart:
			{

				return UnsupportedFeatureType.chartsGroup;
			}
			case mapObject:
			{

				return UnsupportedFeatureType.geographicMaps;
			}
			case font:
			{

				return UnsupportedFeatureType.font;
			}
			case subreportReImport:
			{

				return UnsupportedFeatureType.subreportReImport;
			}
			case repositoryObject:
			{
				return UnsupportedFeatureType.reposisObject;
			}
			case conditionalFormattingFormulaInEmbeddedFields:
			{
				return UnsupportedFeatureType.textObjects;
			}
			case readOnlyReport:
			{
				return UnsupportedFeatureType.readOnlyReport;
			}
			case olapGridObject:
			{
				return UnsupportedFeatureType.olapGridObjects;
			}
			case olapChart:
			{
				return UnsupportedFeatureType.chartsOlap;
			}

			case specialFieldCEUserID:
			{
				return UnsupportedFeatureType.specialFieldCEUserID;
			}
			case specialFieldCEUserName:
			{
				return UnsupportedFeatureType.specialFieldCEUserName;
			}
			case specialFieldCEUserTimeZone:
			{
				return UnsupportedFeatureType.specialFieldCEUserTimeZone;
			}
			case unsupportedChartType:
			{
				return UnsupportedFeatureType.unsupportedChartType;
			}
			case dateTimeReportOption:
			{
				return UnsupportedFeatureType.dateTimeReportOption;
			}

			// The default logs the same message and code whichever feature kind failed.
			default:
				logger.error("Failed to convert CrystalValue");
				throw new CrystalIllegalArgumentException("JRC00004696");
		}
	}


	/**
	 * Maps highlighting range codes 0 to 7 to the SDK comparison constants in order, from equalTo
	 * to notBetween; any other code throws.
	 */
	static HighlightingRangeCondition convertToHighlightingRangeCondition(ChartHighlightingItem.HighlightingRangeCondition rangeCondition)
	{
		switch (rangeCondition.value())
		{
			case 0:
				return HighlightingRangeCondition.equalTo;
			case 1:
				return HighlightingRangeCondition.notEqualTo;
			case 2:
				return HighlightingRangeCondition.lessThan;
			case 3:
				return HighlightingRangeCondition.lessThanOrEqualTo;
			case 4:
				return HighlightingRangeCondition.greaterThan;
			case 5:
				return HighlightingRangeCondition.greaterThanOrEqualTo;
			case 6:
				return HighlightingRangeCondition.between;
			case 7:
				return HighlightingRangeCondition.notBetween;
			default:
				logger.error("Failed to convert Chart HighlightingRangeCondition");
				throw new CrystalIllegalArgumentException("JRC00004697");
		}
	}




}
