/*
 * Describes the arguments that formula functions accept, and holds a large set of shared static
 * instances that function definitions can list as their parameters. Each instance pairs a raw
 * name, a value-type reference and an insertion template. The name is passed through Localizer
 * every time getName or getLocalizedName runs, and the value type is resolved through the stored
 * reference on every getFormulaValueType call. A static helper, validateIntegerArgument, checks an
 * already evaluated argument array when a function is called, and throws
 * FormulaFunctionArgumentException when an integer argument is fractional or out of range. No
 * instance field can be reassigned after construction, because all three are final and there are
 * no setters.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.AdvancedFormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaLanguageFunctionArgumentObject;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;

import java.util.Locale;

/**
 * One object fills both interfaces it implements, so the same static instance can be handed to
 * code that expects either contract.
 */
public class CommonArguments
implements AdvancedFormulaFunctionArgumentDefinition, FormulaLanguageFunctionArgumentObject
{
/**
 * Kept as a reference rather than a resolved FormulaValueType. getFormulaValueType resolves it on
 * each call, and getFormulaValueTypeReference returns this same object.
 */
private final FormulaValueTypeReference type;
/**
 * Raw, untranslated key. No method returns it directly: getName always wraps it in
 * Localizer.localize, and getLocalizedName goes through getName.
 */
private final String name;
/**
 * Returned unchanged by getTemplate. It is the empty string for every instance built with the
 * two-argument constructor.
 */
private final String argumentTemplate;
/**
 * Nothing is checked here. A null type only fails later, with a NullPointerException when
 * getFormulaValueType dereferences it, and a null name is passed as is to Localizer.
 */
public CommonArguments(String name, FormulaValueTypeReference type, String argumentTemplate)
{
this.name=name;
this.type=type;
this.argumentTemplate=argumentTemplate;
}
/**
 * Delegates with an empty template. Every static definition below is built this way except
 * rowOrColumnName, which is the only one that uses the three-argument form.
 */
public CommonArguments(String name, FormulaValueTypeReference type)
{
this(name,type,"");
}
@Override
public final String getName()
{
// The stored name serves as the key passed to Localizer.localize. It is translated on every call
// rather than once at construction, so the result is whatever Localizer returns at that moment.
return Localizer.localize(this.name);
}
@Override
public final FormulaValueType getFormulaValueType()
{
// Nothing is cached, so each call returns whatever the reference reports at that moment.
return this.type.getFormulaValueType();
}
public final FormulaValueTypeReference getFormulaValueTypeReference()
{
// Returns the stored object itself. Definitions built from the same static reference, such as numX
// and numY, return the very same instance here.
return this.type;
}
// Checks that the argument at argumentIndex, if present, is an integer within [minValue, maxValue].
public static final void validateIntegerArgument(FormulaValueReference[] references,int argumentIndex,int minValue,int maxValue,String functionName) throws FormulaFunctionCallException
{
// argumentIndex must lie within references, otherwise the array access throws
// ArrayIndexOutOfBoundsException before any check runs. The element at that index must also be
// non-null, or the getFormulaValue call fails.
FormulaValue formulaValue=references[argumentIndex].getFormulaValue();
// An absent value is accepted without error. The integer and range rules apply only to values that
// actually exist.
if (formulaValue==null)
{
return;
}
// The cast requires the argument to already be numeric. Any other FormulaValue subtype throws
// ClassCastException here rather than a formula exception, so callers must use this only for
// number-typed arguments.
NumberValue numberValue=(NumberValue)formulaValue;
// Fractions are rejected before the range test, so getInt is reached only for whole numbers. For
// example, 2.5 fails here with the first error code even when minValue is 1 and maxValue is 12.
if (!numberValue.isIntegerValue())
{
// Both thrown exceptions carry the function name and the same index used to read references, so
// the message can point at the argument that failed.
throw new FormulaFunctionArgumentException("JRC00001744","",FormulaResources.getFactory(),functionName,argumentIndex);
}
int intValue=numberValue.getInt();
// Both bounds are inclusive. With minValue 1 and maxValue 12, the values 1 and 12 pass, while 0
// and 13 throw the second error code, which differs from the one used for non-integers.
if (intValue<minValue || intValue>maxValue)
{
throw new FormulaFunctionArgumentException("JRC00001745","",FormulaResources.getFactory(),functionName,argumentIndex);
}
}
@Override
public final String getTemplate()
{
// Returned exactly as stored. Callers get an empty string, not null, for definitions that gave no
// template.
return this.argumentTemplate;
}
public String getDescription(Locale locale)
{
return "This is a stub argument description.";
}
public String getLocalizedName(Locale locale)
{
// The locale parameter is not used. The result is the same text getName produces, translated by
// whatever Localizer applies at that moment.
return getName();
}
/**
 * Shared definitions start here. Each is a single static instance reused by every function that
 * lists it. Its name string is the key getName hands to Localizer, so editing a name changes the
 * key that is looked up, not just a label.
 */
public static final FormulaFunctionArgumentDefinition anyValue=new CommonArguments("x",FormulaValueTypeReference.anyValue);
/** A field of any value type, for functions that read a field (Next, Previous, IsNull). */
public static final FormulaFunctionArgumentDefinition fieldArgument=new CommonArguments("fld",FormulaValueTypeReference.anyField);
/**
 * A shared zero-length array. It has no slots that could be overwritten, so handing the same array
 * to every parameterless function cannot let one alter another's list.
 */
public static final FormulaFunctionArgumentDefinition[] noArguments=new FormulaFunctionArgumentDefinition[0];
/**
 * The three-dot name is still a localization key like any other. What sets this argument apart is
 * only remainingValuesReference.
 */
public static final FormulaFunctionArgumentDefinition remainingValues=new CommonArguments("...",FormulaValueTypeReference.remainingValuesReference);
/**
 * The x, y, z, w and q families reuse one short name across several types. For example, numX and
 * strX both localize the key x, so only the value-type reference tells them apart.
 */
public static final FormulaFunctionArgumentDefinition numX=new CommonArguments("x",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition currX=new CommonArguments("x",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition strX=new CommonArguments("x",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition boolX=new CommonArguments("x",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition dateX=new CommonArguments("x",FormulaValueTypeReference.dateValue);
public static final FormulaFunctionArgumentDefinition timeX=new CommonArguments("x",FormulaValueTypeReference.timeValue);
public static final FormulaFunctionArgumentDefinition dateTimeX=new CommonArguments("x",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition numY=new CommonArguments("y",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition currY=new CommonArguments("y",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition strY=new CommonArguments("y",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition boolY=new CommonArguments("y",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition numZ=new CommonArguments("z",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition currZ=new CommonArguments("z",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition strZ=new CommonArguments("z",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition boolZ=new CommonArguments("z",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition strW=new CommonArguments("w",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition strQ=new CommonArguments("q",FormulaValueTypeReference.stringValue);
/**
 * String arguments from here on differ only in their name key. All of them share
 * FormulaValueTypeReference.stringValue.
 */
public static final FormulaFunctionArgumentDefinition string=new CommonArguments("str",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition mask=new CommonArguments("mask",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition str1=new CommonArguments("str1",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition str2=new CommonArguments("str2",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition inputString=new CommonArguments("inputString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition findString=new CommonArguments("findString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition replaceString=new CommonArguments("replaceString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition delimiter=new CommonArguments("delimiter",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition searchString=new CommonArguments("searchString",FormulaValueTypeReference.stringValue);
/**
 * Boolean typed, unlike the string arguments around it.
 */
public static final FormulaFunctionArgumentDefinition include=new CommonArguments("include",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition number=new CommonArguments("number",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition currency=new CommonArguments("currency",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition length=new CommonArguments("length",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition factor=new CommonArguments("factor",FormulaValueTypeReference.numberValue);
/**
 * hour, min and sec here, and HH, MM and SS further down, are all numberValue. Only the name key
 * distinguishes the two sets.
 */
public static final FormulaFunctionArgumentDefinition numberHour=new CommonArguments("hour",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberMin=new CommonArguments("min",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberSec=new CommonArguments("sec",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberYYYY=new CommonArguments("YYYY",FormulaValueTypeReference.numberValue);
/**
 * The key MM is used both here and by numberMMin. The two definitions look the same to Localizer
 * and differ only in their field name.
 */
public static final FormulaFunctionArgumentDefinition numberMMonth=new CommonArguments("MM",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberDD=new CommonArguments("DD",FormulaValueTypeReference.numberValue);
/**
 * These date-time arguments use dateTimeValue. date and time further down use the separate
 * dateValue and timeValue references.
 */
public static final FormulaFunctionArgumentDefinition dateTime=new CommonArguments("dateTime",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition inputDateTime=new CommonArguments("inputDateTime",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition intervalType=new CommonArguments("intervalType",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition startDateTime=new CommonArguments("startDateTime",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition endDateTime=new CommonArguments("endDateTime",FormulaValueTypeReference.dateTimeValue);
/**
 * dateString and dateTimeString carry date text as strings, so they are typed stringValue rather
 * than as date values.
 */
public static final FormulaFunctionArgumentDefinition dateString=new CommonArguments("dateString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition dateTimeString=new CommonArguments("dateTimeString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition picture=new CommonArguments("picture",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition date=new CommonArguments("date",FormulaValueTypeReference.dateValue);
public static final FormulaFunctionArgumentDefinition time=new CommonArguments("time",FormulaValueTypeReference.timeValue);
public static final FormulaFunctionArgumentDefinition numberHH=new CommonArguments("HH",FormulaValueTypeReference.numberValue);
/**
 * Shares the MM key with numberMMonth. Keep both in mind when changing that key, since one
 * translation serves both.
 */
public static final FormulaFunctionArgumentDefinition numberMMin=new CommonArguments("MM",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberSS=new CommonArguments("SS",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberStart=new CommonArguments("start",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numberCompare=new CommonArguments("compare",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition num=new CommonArguments("num",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition denom=new CommonArguments("denom",FormulaValueTypeReference.numberValue);
/**
 * numCurr and denomCurr reuse the num and denom keys with currencyValue. That gives each name both
 * a number and a currency variant.
 */
public static final FormulaFunctionArgumentDefinition numCurr=new CommonArguments("num",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition denomCurr=new CommonArguments("denom",FormulaValueTypeReference.currencyValue);
/**
 * nCopies and nPlaces use keys that begin with #, and those characters are passed to Localizer
 * unchanged.
 */
public static final FormulaFunctionArgumentDefinition nCopies=new CommonArguments("#copies",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition nPlaces=new CommonArguments("#places",FormulaValueTypeReference.numberValue);
/**
 * multipleNum and multipleCurr are another same-name pair split only by number versus currency
 * type.
 */
public static final FormulaFunctionArgumentDefinition multipleNum=new CommonArguments("multiple",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition multipleCurr=new CommonArguments("multiple",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition seed=new CommonArguments("seed",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition count=new CommonArguments("count",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition form=new CommonArguments("form",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition arabicVal=new CommonArguments("arabicVal",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition year=new CommonArguments("year",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition month=new CommonArguments("month",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition day=new CommonArguments("day",FormulaValueTypeReference.numberValue);
/**
 * Typed numberValue despite the name. The type reference, not the name, decides what value the
 * argument accepts.
 */
public static final FormulaFunctionArgumentDefinition weekdayName=new CommonArguments("weekdayName",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition firstDayOfWeek=new CommonArguments("firstDayOfWeek",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition firstWeekOfYear=new CommonArguments("firstWeekOfYear",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition nIntervals=new CommonArguments("nIntervals",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition abbreviate=new CommonArguments("abbreviate",FormulaValueTypeReference.booleanValue);
/**
 * strArrayList uses the key list, and inputStrings the key inputStrings. Both take
 * stringArrayValue.
 */
public static final FormulaFunctionArgumentDefinition strArrayList=new CommonArguments("list",FormulaValueTypeReference.stringArrayValue);
public static final FormulaFunctionArgumentDefinition inputStrings=new CommonArguments("inputStrings",FormulaValueTypeReference.stringArrayValue);
public static final FormulaFunctionArgumentDefinition characterSet=new CommonArguments("characterSet",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition encodingScheme=new CommonArguments("encodingScheme",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition neverEncode=new CommonArguments("neverEncode",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition alwaysEncode=new CommonArguments("alwaysEncode",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition inputTimeZone=new CommonArguments("inputTimeZone",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition outputTimeZone=new CommonArguments("outputTimeZone",FormulaValueTypeReference.stringValue);
/**
 * The member family maps each name key one-to-one onto its own member, member-array, member-range
 * and member-range-array reference.
 */
public static final FormulaFunctionArgumentDefinition member=new CommonArguments("member",FormulaValueTypeReference.memberValue);
public static final FormulaFunctionArgumentDefinition memberArray=new CommonArguments("memberArray",FormulaValueTypeReference.memberArrayValue);
public static final FormulaFunctionArgumentDefinition memberRange=new CommonArguments("memberRange",FormulaValueTypeReference.memberRangeValue);
public static final FormulaFunctionArgumentDefinition memberRangeArray=new CommonArguments("memberRangeArray",FormulaValueTypeReference.memberRangeArrayValue);
/**
 * The date arguments used by financial functions are all typed dateTimeValue, not dateValue.
 */
public static final FormulaFunctionArgumentDefinition purchaseDate=new CommonArguments("purchaseDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition firstPeriodEndDate=new CommonArguments("firstPeriodEndDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition issueDate=new CommonArguments("issueDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition firstInterestDate=new CommonArguments("firstInterestDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition interestRate=new CommonArguments("interestRate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition settlementDate=new CommonArguments("settlementDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition maturityDate=new CommonArguments("maturityDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition startDate=new CommonArguments("startDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition endDate=new CommonArguments("endDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition firstCouponDate=new CommonArguments("firstCouponDate",FormulaValueTypeReference.dateTimeValue);
public static final FormulaFunctionArgumentDefinition lastInterestDate=new CommonArguments("lastInterestDate",FormulaValueTypeReference.dateTimeValue);
/**
 * method is boolean typed, like noSwitch, include and abbreviate.
 */
public static final FormulaFunctionArgumentDefinition method=new CommonArguments("method",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition period=new CommonArguments("period",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition nPeriods=new CommonArguments("nPeriods",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition nCompoundingPeriods=new CommonArguments("nCompoundingPeriods",FormulaValueTypeReference.numberValue);
/**
 * Among the financial amounts, presentValue, futureValue, salvage, cost, price, redemptionPrice,
 * redemptionValue, payment and value use currencyValue. Rates, yields, periods and counts use
 * numberValue.
 */
public static final FormulaFunctionArgumentDefinition presentValue=new CommonArguments("presentValue",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition futureValue=new CommonArguments("futureValue",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition startPeriod=new CommonArguments("startPeriod",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition endPeriod=new CommonArguments("endPeriod",FormulaValueTypeReference.numberValue);
/**
 * The field is paymentType but the localized key is type, so lookups by name see type.
 */
public static final FormulaFunctionArgumentDefinition paymentType=new CommonArguments("type",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition salvage=new CommonArguments("salvage",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition rate=new CommonArguments("rate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition financeRate=new CommonArguments("financeRate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition reinvestRate=new CommonArguments("reinvestRate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition cost=new CommonArguments("cost",FormulaValueTypeReference.currencyValue);
/**
 * parValue is numberValue even though the neighboring price values are currencyValue.
 */
public static final FormulaFunctionArgumentDefinition parValue=new CommonArguments("parValue",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition frequency=new CommonArguments("frequency",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition basis=new CommonArguments("basis",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition life=new CommonArguments("life",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition lifetime=new CommonArguments("lifetime",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition depreciationFactor=new CommonArguments("depreciationFactor",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition noSwitch=new CommonArguments("noSwitch",FormulaValueTypeReference.booleanValue);
public static final FormulaFunctionArgumentDefinition price=new CommonArguments("price",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition redemptionPrice=new CommonArguments("redemptionPrice",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition redemptionValue=new CommonArguments("redemptionValue",FormulaValueTypeReference.currencyValue);
public static final FormulaFunctionArgumentDefinition fractionNumber=new CommonArguments("fractionNumber",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition fractionBase=new CommonArguments("fractionBase",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition couponRate=new CommonArguments("couponRate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition discountRate=new CommonArguments("discountRate",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition yield=new CommonArguments("yield",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition payment=new CommonArguments("payment",FormulaValueTypeReference.currencyValue);
/**
 * The key value is also used by gridValue further down, where it is paired with anyValue instead
 * of currencyValue.
 */
public static final FormulaFunctionArgumentDefinition value=new CommonArguments("value",FormulaValueTypeReference.currencyValue);
/**
 * currencyValuesArray, numberRatesArray, datesArray and datetimeArray each take an array
 * reference. datesArray and datetimeArray share the key dates and differ only in element type.
 */
public static final FormulaFunctionArgumentDefinition currencyValuesArray=new CommonArguments("values",FormulaValueTypeReference.currencyArrayValue);
public static final FormulaFunctionArgumentDefinition numberRatesArray=new CommonArguments("rates",FormulaValueTypeReference.numberArrayValue);
public static final FormulaFunctionArgumentDefinition datesArray=new CommonArguments("dates",FormulaValueTypeReference.dateArrayValue);
public static final FormulaFunctionArgumentDefinition datetimeArray=new CommonArguments("dates",FormulaValueTypeReference.dateTimeArrayValue);
public static final FormulaFunctionArgumentDefinition guess=new CommonArguments("guess",FormulaValueTypeReference.numberValue);
/**
 * Built with the same name and reference as fieldArgument, but it is a separate instance. Any
 * identity comparison will treat the two as different objects.
 */
public static final FormulaFunctionArgumentDefinition anyField=new CommonArguments("fld",FormulaValueTypeReference.anyField);
/**
 * Every field-typed definition from here through stringField uses the key fld. They are
 * distinguished only by their field reference.
 */
public static final FormulaFunctionArgumentDefinition anyTypeOfField=new CommonArguments("fld",FormulaValueTypeReference.anyTypeOfField);
public static final FormulaFunctionArgumentDefinition numberField=new CommonArguments("fld",FormulaValueTypeReference.numberField);
public static final FormulaFunctionArgumentDefinition currencyField=new CommonArguments("fld",FormulaValueTypeReference.currencyField);
public static final FormulaFunctionArgumentDefinition boolField=new CommonArguments("fld",FormulaValueTypeReference.boolField);
public static final FormulaFunctionArgumentDefinition dateField=new CommonArguments("fld",FormulaValueTypeReference.dateField);
public static final FormulaFunctionArgumentDefinition timeField=new CommonArguments("fld",FormulaValueTypeReference.timeField);
public static final FormulaFunctionArgumentDefinition dateTimeField=new CommonArguments("fld",FormulaValueTypeReference.dateTimeField);
public static final FormulaFunctionArgumentDefinition stringField=new CommonArguments("fld",FormulaValueTypeReference.stringField);
/**
 * The ratio inputs are all numberValue, and none is currency. Their keys keep their exact
 * capitalization (NetProfit against grossProfit, for example), and that casing is what Localizer
 * receives.
 */
public static final FormulaFunctionArgumentDefinition currentAssets=new CommonArguments("CurrentAssets",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition currentLiabilities=new CommonArguments("CurrentLiabilities",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition inventories=new CommonArguments("Inventories",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition totalLiabilities=new CommonArguments("TotalLiabilities",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition totalEquity=new CommonArguments("TotalEquity",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition totalAssets=new CommonArguments("TotalAssets",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition netProfit=new CommonArguments("NetProfit",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition grossProfit=new CommonArguments("grossProfit",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition operatingProfit=new CommonArguments("operatingProfit",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition sales=new CommonArguments("Sales",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition cashFlow=new CommonArguments("CashFlow",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition interestExpenses=new CommonArguments("InterestExpenses",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition totalDebt=new CommonArguments("TotalDebt",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition netFixedAssets=new CommonArguments("NetFixedAssets",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition totalBankDebt=new CommonArguments("TotalBankDebt",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition preferredDividend=new CommonArguments("PreferredDividend",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition commonEquity=new CommonArguments("CommonEquity",FormulaValueTypeReference.numberValue);
/**
 * numOfCommonShare, numOfDays, accountReceivable and inventory switch to lower-case keys.
 * EarningsPerShare and MarketPrice return to capitalized keys.
 */
public static final FormulaFunctionArgumentDefinition numOfCommonShare=new CommonArguments("numOfCommonShare",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition numOfDays=new CommonArguments("numOfDays",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition accountReceivable=new CommonArguments("accountReceivable",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition inventory=new CommonArguments("inventory",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition earningsPerShare=new CommonArguments("EarningsPerShare",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition marketPrice=new CommonArguments("MarketPrice",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition dividend=new CommonArguments("dividend",FormulaValueTypeReference.numberValue);
/**
 * Plain string arguments. Their keys match their field names.
 */
public static final FormulaFunctionArgumentDefinition address=new CommonArguments("address",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition path=new CommonArguments("path",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition origin=new CommonArguments("origin",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition startString=new CommonArguments("startString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition endString=new CommonArguments("endString",FormulaValueTypeReference.stringValue);
public static final FormulaFunctionArgumentDefinition eventNum=new CommonArguments("eventNum",FormulaValueTypeReference.numberValue);
/**
 * The field is nBytes but the key is byte.
 */
public static final FormulaFunctionArgumentDefinition nBytes=new CommonArguments("byte",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition rowIndex=new CommonArguments("rowIndex",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition columnIndex=new CommonArguments("columnIndex",FormulaValueTypeReference.numberValue);
public static final FormulaFunctionArgumentDefinition summaryIndex=new CommonArguments("summaryIndex",FormulaValueTypeReference.numberValue);
/**
 * Some keys contain spaces or start with digits, such as row or column index and 1st row value.
 * They are still passed to Localizer as whole strings.
 */
public static final FormulaFunctionArgumentDefinition rowOrColumnIndex=new CommonArguments("row or column index",FormulaValueTypeReference.numberValue);
/**
 * The four row and column values take anyValue, so the argument accepts a value of any type.
 */
public static final FormulaFunctionArgumentDefinition firstRowValue=new CommonArguments("1st row value",FormulaValueTypeReference.anyValue);
public static final FormulaFunctionArgumentDefinition secondRowValue=new CommonArguments("2nd row value",FormulaValueTypeReference.anyValue);
public static final FormulaFunctionArgumentDefinition firstColumnValue=new CommonArguments("1st column value",FormulaValueTypeReference.anyValue);
public static final FormulaFunctionArgumentDefinition secondColumnValue=new CommonArguments("2nd column value",FormulaValueTypeReference.anyValue);
/**
 * The only definition with a non-empty template. Its template is two double-quote characters,
 * which getTemplate returns as is.
 */
public static final FormulaFunctionArgumentDefinition rowOrColumnName=new CommonArguments("row or column name",FormulaValueTypeReference.stringValue,"\"\"");
/**
 * Reuses the key value from the currency-typed value definition, but accepts anyValue.
 */
public static final FormulaFunctionArgumentDefinition gridValue=new CommonArguments("value",FormulaValueTypeReference.anyValue);
/**
 * The key starting index contains a space, while the field is named startIndex.
 */
public static final FormulaFunctionArgumentDefinition startIndex=new CommonArguments("starting index",FormulaValueTypeReference.numberValue);
}
