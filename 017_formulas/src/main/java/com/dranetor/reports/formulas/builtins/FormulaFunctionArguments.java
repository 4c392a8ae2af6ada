/*
 * Describes one formula-function parameter as an immutable triple: a raw name, a value-type
 * reference and an extra string. It exposes that triple through the argument-definition and
 * localized-name interfaces. Most of the class is a catalog of shared static instances that
 * built-in function definitions pick from, so one object is reused by many functions. The value
 * type is not cached: getFormulaValueType asks the stored reference on each call. Many later
 * constants are aliases for earlier instances, while others are fresh instances that repeat a name
 * with a different type or give a type a different name.
 */
package com.dranetor.reports.formulas.builtins;

import com.dranetor.reports.common.value.FormulaValueType;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.LocalizedNames;

/**
 * Every field is final and set only in the constructor, so one instance can be shared by any
 * number of function definitions without copying.
 */
public class FormulaFunctionArguments implements FormulaFunctionArgumentDefinition, LocalizedNames
{
   /**
    * This holds the reference object rather than a resolved type; the reference itself and the
    * type it resolves to are returned by separate getters.
    */
   private final FormulaValueTypeReference valueType;
   /**
    * The raw identifier, for example "str1" or "#copies". No getter returns it as is; callers see
    * it only after getDisplayName has passed it through IdentifierUtil.
    */
   private final String name;
   /**
    * getDescription returns this string; the two-argument constructor always fills it with the
    * empty string.
    */
   private final String defaultValue;

   /**
    * Nothing is validated here. If valueType is null, it is stored as given, and
    * getFormulaValueType would then throw NullPointerException when it dereferences it.
    */
   public FormulaFunctionArguments(String argName,
                                   FormulaValueTypeReference valueType,
                                   String defaultValue)
   {
      this.name = argName;
      this.valueType = valueType;
      this.defaultValue = defaultValue;
   }

   /**
    * Every static entry in this class is built through this constructor, so each catalog entry
    * reports an empty description.
    */
   public FormulaFunctionArguments(String argName,
                                   FormulaValueTypeReference valueType)
   {
      this(argName, valueType, "");
   }

   /**
    * This delegates to IdentifierUtil.toDisplayName on every call, without caching. Because the
    * method is final, like the other getters, a subclass cannot change how the displayed name is
    * derived.
    */
   public final String getDisplayName()
   {
      return IdentifierUtil.toDisplayName(name);
   }

   public final FormulaValueTypeReference getFormulaValueTypeReference()
   {
      return valueType;
   }

   /**
    * The type is resolved through the stored reference each time, so the result is whatever that
    * reference reports at the moment of the call.
    */
   public final FormulaValueType getFormulaValueType()
   {
      return valueType.getFormulaValueType();
   }

   /**
    * This returns the third constructor argument, not a separate description field; for every
    * catalog entry below that value is the empty string.
    */
   public final String getDescription()
   {
      return defaultValue;
   }

   //Values that a function can take and the specific names associated with these
   //value types. Many function definitions have the same types of arguments with the
   //same names.
   public static final FormulaFunctionArgumentDefinition anyValueArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.anyValue);
   /**
    * A zero-length array shared by all callers. Since it has no elements, sharing one instance
    * lets no caller change what another sees. It is the argument list ConstantNumberFunction
    * declares.
    */
   public static final FormulaFunctionArgumentDefinition []  noArguments = new FormulaFunctionArgumentDefinition [] {};
   /**
    * The only name that is not a word, and its type comes from remainingValuesReference. How many
    * call values it covers is decided by that reference, not by this class.
    */
   public static final FormulaFunctionArgumentDefinition   remainingValuesArgument = new FormulaFunctionArguments("...",FormulaValueTypeReference.remainingValuesReference);
   /**
    * The names x, y, z, w and q are reused across types, so numberArgument, currencyArgument,
    * stringArgument and the other x entries all show the name "x" and differ only in their type
    * reference.
    */
   public static final FormulaFunctionArgumentDefinition   numberArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   currencyArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   stringArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   booleanArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.booleanValue);
   public static final FormulaFunctionArgumentDefinition   dateArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.dateValue);
   public static final FormulaFunctionArgumentDefinition   timeArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.timeValue);
   public static final FormulaFunctionArgumentDefinition   dateTimeArgument = new FormulaFunctionArguments("x", FormulaValueTypeReference.dateTimeValue);
   /**
    * The y entries are separate instances from the x ones. A check by object identity therefore
    * tells numberYArgument from numberArgument, even though both take a number.
    */
   public static final FormulaFunctionArgumentDefinition   numberYArgument = new FormulaFunctionArguments("y", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   currencyYArgument = new FormulaFunctionArguments("y", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   stringYArgument = new FormulaFunctionArguments("y", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   booleanYArgument = new FormulaFunctionArguments("y", FormulaValueTypeReference.booleanValue);
   /**
    * The z entries follow the same pattern. A function that needs three numbers takes
    * numberArgument, numberYArgument and numberZArgument in that order to get x, y, z.
    */
   public static final FormulaFunctionArgumentDefinition   numberZArgument = new FormulaFunctionArguments("z", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   currencyZArgument = new FormulaFunctionArguments("z", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   stringZArgument = new FormulaFunctionArguments("z", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   booleanZArgument = new FormulaFunctionArguments("z", FormulaValueTypeReference.booleanValue);
   /**
    * Only the string type has w and q variants, so a fourth or fifth single-letter parameter can
    * only be declared as a string.
    */
   public static final FormulaFunctionArgumentDefinition   stringWArgument = new FormulaFunctionArguments("w", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   stringQArgument = new FormulaFunctionArguments("q", FormulaValueTypeReference.stringValue);
   /**
    * strArgument is reused below as stringExpression, so the conversion functions show this
    * parameter as "str" rather than "x".
    */
   public static final FormulaFunctionArgumentDefinition   strArgument = new FormulaFunctionArguments("str", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   maskArgument = new FormulaFunctionArguments("mask", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   str1Argument = new FormulaFunctionArguments("str1", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   str2Argument = new FormulaFunctionArguments("str2", FormulaValueTypeReference.stringValue);
   /**
    * These string parameters carry descriptive names; inputStringArgument and delimiterArgument
    * are reused below as splitString and splitDelimiter.
    */
   public static final FormulaFunctionArgumentDefinition   inputStringArgument = new FormulaFunctionArguments("inputString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   findStringArgument = new FormulaFunctionArguments("findString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   replaceStringArgument = new FormulaFunctionArguments("replaceString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   delimiterArgument = new FormulaFunctionArguments("delimiter", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   searchStringArgument = new FormulaFunctionArguments("searchString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   includeArgument = new FormulaFunctionArguments("include", FormulaValueTypeReference.booleanValue);
   /**
    * This entry is named "number", not "x", and reappears as dateNumberArgument. Two different
    * names can therefore appear for a numeric parameter, depending on which constant a function
    * picks.
    */
   public static final FormulaFunctionArgumentDefinition   numberInputArgument = new FormulaFunctionArguments("number", FormulaValueTypeReference.numberValue);
   /**
    * This is the currency counterpart of numberInputArgument and is shown as "currency".
    */
   public static final FormulaFunctionArgumentDefinition   currencyInputArgument = new FormulaFunctionArguments("currency", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   lengthArgument = new FormulaFunctionArguments("length", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   factorArgument = new FormulaFunctionArguments("factor", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   hourArgument = new FormulaFunctionArguments("hour", FormulaValueTypeReference.numberValue);
   /**
    * The minute and second entries use the short names "min" and "sec". The aliases minuteArg and
    * secondArg below point at them, while dateTimeMinuteArg and dateTimeSecondArg point at "MM"
    * and "SS".
    */
   public static final FormulaFunctionArgumentDefinition   minuteArgument = new FormulaFunctionArguments("min", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   secondArgument = new FormulaFunctionArguments("sec", FormulaValueTypeReference.numberValue);
   /**
    * Upper-case names; yearArg, monthArg and dayArg below are aliases for these three. The
    * lower-case yearNumber, monthNumber and dayNumber further down are separate instances.
    */
   public static final FormulaFunctionArgumentDefinition   yearYYYYArgument = new FormulaFunctionArguments("YYYY", FormulaValueTypeReference.numberValue);
   /**
    * "MM" is also the name of minutesMMArgument, so a month parameter and a minute parameter built
    * from these two display the same name.
    */
   public static final FormulaFunctionArgumentDefinition   monthMMArgument = new FormulaFunctionArguments("MM", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   dayDDArgument = new FormulaFunctionArguments("DD", FormulaValueTypeReference.numberValue);
   /**
    * Both this entry and inputDateTimeArgument take a date-time; only the name differs, "dateTime"
    * here and "inputDateTime" on the next line.
    */
   public static final FormulaFunctionArgumentDefinition   dateTimeInputArgument = new FormulaFunctionArguments("dateTime", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   inputDateTimeArgument = new FormulaFunctionArguments("inputDateTime", FormulaValueTypeReference.dateTimeValue);
   /**
    * The interval kind is passed as a string, so its accepted values are not restricted by this
    * type reference.
    */
   public static final FormulaFunctionArgumentDefinition   intervalTypeArgument = new FormulaFunctionArguments("intervalType", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   startDateTimeArgument = new FormulaFunctionArguments("startDateTime", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   endDateTimeArgument = new FormulaFunctionArguments("endDateTime", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   dateStringArgument = new FormulaFunctionArguments("dateString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   dateTimeStringArgument = new FormulaFunctionArguments("dateTimeString", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   pictureArgument = new FormulaFunctionArguments("picture", FormulaValueTypeReference.stringValue);
   /**
    * Date-only and time-only parameters use their own references, separate from the date-time
    * ones. The time entry is reused below as the alias time.
    */
   public static final FormulaFunctionArgumentDefinition   dateInputArgument = new FormulaFunctionArguments("date", FormulaValueTypeReference.dateValue);
   public static final FormulaFunctionArgumentDefinition   timeInputArgument = new FormulaFunctionArguments("time", FormulaValueTypeReference.timeValue);
   /**
    * These three number entries back dateTimeHourArg, dateTimeMinuteArg and dateTimeSecondArg.
    * They show "HH", "MM" and "SS" rather than the "hour", "min" and "sec" of the entries above.
    */
   public static final FormulaFunctionArgumentDefinition   hoursHHArgument = new FormulaFunctionArguments("HH", FormulaValueTypeReference.numberValue);
   /**
    * Same name "MM" and same number type as monthMMArgument; only object identity tells the two
    * apart.
    */
   public static final FormulaFunctionArgumentDefinition   minutesMMArgument = new FormulaFunctionArguments("MM", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   secondsSSArgument = new FormulaFunctionArguments("SS", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   startArgument = new FormulaFunctionArguments("start", FormulaValueTypeReference.numberValue);
   /**
    * Exposed again below as compareMode; it takes a number, not a string.
    */
   public static final FormulaFunctionArgumentDefinition   compareArgument = new FormulaFunctionArguments("compare", FormulaValueTypeReference.numberValue);
   /**
    * Numerator and denominator are shown as "num" and "denom". The currency pair two lines down
    * reuses those exact names, so the displayed names alone do not reveal which overload is meant.
    */
   public static final FormulaFunctionArgumentDefinition   numeratorArgument = new FormulaFunctionArguments("num", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   denominatorArgument = new FormulaFunctionArguments("denom", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   numeratorCurrencyArgument = new FormulaFunctionArguments("num", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   denominatorCurrencyArgument = new FormulaFunctionArguments("denom", FormulaValueTypeReference.currencyValue);
   /**
    * The '#' prefix is part of the raw name; the displayed form depends on
    * IdentifierUtil.toDisplayName. copiesArgument backs copyCount, and placesArgument backs three
    * aliases below.
    */
   public static final FormulaFunctionArgumentDefinition   copiesArgument = new FormulaFunctionArguments("#copies", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   placesArgument = new FormulaFunctionArguments("#places", FormulaValueTypeReference.numberValue);
   /**
    * Reused as SEED below, so both names refer to one object.
    */
   public static final FormulaFunctionArgumentDefinition   seedArgument = new FormulaFunctionArguments("seed", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   countArgument = new FormulaFunctionArguments("count", FormulaValueTypeReference.numberValue);
   /**
    * formArgument and arabicValueArgument are exposed again below as romanStyle and romanNumber.
    */
   public static final FormulaFunctionArgumentDefinition   formArgument = new FormulaFunctionArguments("form", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   arabicValueArgument = new FormulaFunctionArguments("arabicVal", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   yearArgument = new FormulaFunctionArguments("year", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   monthArgument = new FormulaFunctionArguments("month", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   dayArgument = new FormulaFunctionArguments("day", FormulaValueTypeReference.numberValue);
   /**
    * Despite the name, this entry's type reference is numberValue.
    */
   public static final FormulaFunctionArgumentDefinition   weekdayNameArgument = new FormulaFunctionArguments("weekdayName", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   firstDayOfWeekArgument = new FormulaFunctionArguments("firstDayOfWeek", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   firstWeekOfYearArgument = new FormulaFunctionArguments("firstWeekOfYear", FormulaValueTypeReference.numberValue);
   /**
    * Shown as "nIntervals". The catalog uses the same "n" prefix for nPeriods and
    * nCompoundingPeriods.
    */
   public static final FormulaFunctionArgumentDefinition   intervalCountArgument = new FormulaFunctionArguments("nIntervals", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   abbreviateArgument = new FormulaFunctionArguments("abbreviate", FormulaValueTypeReference.booleanValue);
   /**
    * listArgument and inputStringsArgument are the only entries typed with stringArrayValue.
    */
   public static final FormulaFunctionArgumentDefinition   listArgument = new FormulaFunctionArguments("list", FormulaValueTypeReference.stringArrayValue);
   public static final FormulaFunctionArgumentDefinition   inputStringsArgument = new FormulaFunctionArguments("inputStrings", FormulaValueTypeReference.stringArrayValue);
   /**
    * Financial date parameters all take a date-time value, not a date-only value.
    */
   public static final FormulaFunctionArgumentDefinition   purchaseDateArgument = new FormulaFunctionArguments("purchaseDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   firstPeriodEndDateArgument = new FormulaFunctionArguments("firstPeriodEndDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   issueDateArgument = new FormulaFunctionArguments("issueDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   firstInterestDateArgument = new FormulaFunctionArguments("firstInterestDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   interestRateArgument = new FormulaFunctionArguments("interestRate", FormulaValueTypeReference.numberValue);
   /**
    * settlementDateArgument, maturityDateArgument and issueDateArgument are separate from
    * SETTLEMENT, MATURITY and ISSUE below. Those take the same date-time type but show the shorter
    * names "settlement", "maturity" and "issue".
    */
   public static final FormulaFunctionArgumentDefinition   settlementDateArgument = new FormulaFunctionArguments("settlementDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   maturityDateArgument = new FormulaFunctionArguments("maturityDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   startDateArgument = new FormulaFunctionArguments("startDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   endDateArgument = new FormulaFunctionArguments("endDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   firstCouponDateArgument = new FormulaFunctionArguments("firstCouponDate", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   lastInterestDateArgument = new FormulaFunctionArguments("lastInterestDate", FormulaValueTypeReference.dateTimeValue);
   /**
    * methodArgument and noSwitchArgument are the boolean entries of the financial group; every
    * other entry there takes a number, a currency or a date-time.
    */
   public static final FormulaFunctionArgumentDefinition   methodArgument = new FormulaFunctionArguments("method", FormulaValueTypeReference.booleanValue);
   public static final FormulaFunctionArgumentDefinition   periodArgument = new FormulaFunctionArguments("period", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   periodCountArgument = new FormulaFunctionArguments("nPeriods", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   compoundingPeriodsArgument = new FormulaFunctionArguments("nCompoundingPeriods", FormulaValueTypeReference.numberValue);
   /**
    * Present value, future value, payment and the other money amounts use currencyValue, while
    * rates, periods and counts use numberValue.
    */
   public static final FormulaFunctionArgumentDefinition   presentValueArgument = new FormulaFunctionArguments("presentValue", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   futureValueArgument = new FormulaFunctionArguments("futureValue", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   startPeriodArgument = new FormulaFunctionArguments("startPeriod", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   endPeriodArgument = new FormulaFunctionArguments("endPeriod", FormulaValueTypeReference.numberValue);
   /**
    * typeArgument takes a number, so any allowed codes are not restricted by this definition.
    */
   public static final FormulaFunctionArgumentDefinition   typeArgument = new FormulaFunctionArguments("type", FormulaValueTypeReference.numberValue);
   /**
    * Typed as currency. The upper-case SALVAGE below is a different instance with the same name
    * "salvage" but a number type, so the two are not interchangeable.
    */
   public static final FormulaFunctionArgumentDefinition   salvageArgument = new FormulaFunctionArguments("salvage", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   rateArgument = new FormulaFunctionArguments("rate", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   financeRateArgument = new FormulaFunctionArguments("financeRate", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   reinvestRateArgument = new FormulaFunctionArguments("reinvestRate", FormulaValueTypeReference.numberValue);
   /**
    * Typed as currency, while COST below shows the same name "cost" with a number type. A
    * function's chosen constant therefore decides which type the validator expects.
    */
   public static final FormulaFunctionArgumentDefinition   costArgument = new FormulaFunctionArguments("cost", FormulaValueTypeReference.currencyValue);
   /**
    * parValueArgument takes a number, whereas priceArgument, redemptionPriceArgument and
    * redemptionValueArgument take currency.
    */
   public static final FormulaFunctionArgumentDefinition   parValueArgument = new FormulaFunctionArguments("parValue", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   frequencyArgument = new FormulaFunctionArguments("frequency", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   basisArgument = new FormulaFunctionArguments("basis", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   lifeArgument = new FormulaFunctionArguments("life", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   lifetimeArgument = new FormulaFunctionArguments("lifetime", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   depreciationFactorArgument = new FormulaFunctionArguments("depreciationFactor", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   noSwitchArgument = new FormulaFunctionArguments("noSwitch", FormulaValueTypeReference.booleanValue);
   public static final FormulaFunctionArgumentDefinition   priceArgument = new FormulaFunctionArguments("price", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   redemptionPriceArgument = new FormulaFunctionArguments("redemptionPrice", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   redemptionValueArgument = new FormulaFunctionArguments("redemptionValue", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   fractionNumberArgument = new FormulaFunctionArguments("fractionNumber", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   fractionBaseArgument = new FormulaFunctionArguments("fractionBase", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   couponRateArgument = new FormulaFunctionArguments("couponRate", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   discountRateArgument = new FormulaFunctionArguments("discountRate", FormulaValueTypeReference.numberValue);
   /**
    * Shown as "yield"; the upper-case YIELD below is a separate number entry shown as "yld".
    */
   public static final FormulaFunctionArgumentDefinition   yieldArgument = new FormulaFunctionArguments("yield", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   paymentArgument = new FormulaFunctionArguments("payment", FormulaValueTypeReference.currencyValue);
   /**
    * valueArgument is one currency amount, and valuesArgument is a currency array. VALUES_ARRAY
    * below is a number array with the same name "values".
    */
   public static final FormulaFunctionArgumentDefinition   valueArgument = new FormulaFunctionArguments("value", FormulaValueTypeReference.currencyValue);
   public static final FormulaFunctionArgumentDefinition   valuesArgument = new FormulaFunctionArguments("values", FormulaValueTypeReference.currencyArrayValue);
   public static final FormulaFunctionArgumentDefinition   ratesArgument = new FormulaFunctionArguments("rates", FormulaValueTypeReference.numberArrayValue);
   /**
    * datesArgument and dateTimesArgument both show the name "dates" but take a date array and a
    * date-time array; DATES_ARRAY below is the date-array one.
    */
   public static final FormulaFunctionArgumentDefinition   datesArgument = new FormulaFunctionArguments("dates", FormulaValueTypeReference.dateArrayValue);
   public static final FormulaFunctionArgumentDefinition   dateTimesArgument = new FormulaFunctionArguments("dates", FormulaValueTypeReference.dateTimeArrayValue);
   public static final FormulaFunctionArgumentDefinition   guessArgument = new FormulaFunctionArguments("guess", FormulaValueTypeReference.numberValue);
   /**
    * All field-reference entries share the name "fld" and differ only in the field reference type,
    * from anyField to stringField.
    */
   public static final FormulaFunctionArgumentDefinition   anyFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.anyField);
   public static final FormulaFunctionArgumentDefinition   numberFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.numberField);
   public static final FormulaFunctionArgumentDefinition   currencyFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.currencyField);
   public static final FormulaFunctionArgumentDefinition   boolFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.boolField);
   public static final FormulaFunctionArgumentDefinition   dateFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.dateField);
   public static final FormulaFunctionArgumentDefinition   timeFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.timeField);
   public static final FormulaFunctionArgumentDefinition   dateTimeFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.dateTimeField);
   public static final FormulaFunctionArgumentDefinition   stringFieldArgument = new FormulaFunctionArguments("fld", FormulaValueTypeReference.stringField);
   /**
    * The ratio parameters all take numberValue. Their raw names mix capitalisation, for example
    * "CurrentAssets" beside "grossProfit", and the displayed form comes from IdentifierUtil.
    */
   public static final FormulaFunctionArgumentDefinition  currentAssetsArgument = new FormulaFunctionArguments("CurrentAssets",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  currentLiabilitiesArgument = new FormulaFunctionArguments("CurrentLiabilities",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  inventoriesArgument = new FormulaFunctionArguments("Inventories",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  totalLiabilitiesArgument = new FormulaFunctionArguments("TotalLiabilities",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  totalEquityArgument = new FormulaFunctionArguments("TotalEquity",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  totalAssetsArgument = new FormulaFunctionArguments("TotalAssets",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  netProfitArgument = new FormulaFunctionArguments("NetProfit",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  grossProfitArgument = new FormulaFunctionArguments("grossProfit",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  operatingProfitArgument = new FormulaFunctionArguments("operatingProfit",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  salesArgument = new FormulaFunctionArguments("Sales",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  cashFlowArgument = new FormulaFunctionArguments("CashFlow",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  interestExpensesArgument = new FormulaFunctionArguments("InterestExpenses",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  totalDebtArgument = new FormulaFunctionArguments("TotalDebt",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  netFixedAssetsArgument = new FormulaFunctionArguments("NetFixedAssets",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  totalBankDebtArgument = new FormulaFunctionArguments("TotalBankDebt",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  preferredDividendArgument = new FormulaFunctionArguments("PreferredDividend",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  commonEquityArgument = new FormulaFunctionArguments("CommonEquity",FormulaValueTypeReference.numberValue);
   /**
    * The raw name is "numOfCommonShare", singular, while the constant name says "Shares"; the
    * display name derives from the raw string.
    */
   public static final FormulaFunctionArgumentDefinition  numberOfCommonSharesArgument = new FormulaFunctionArguments("numOfCommonShare",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  numberOfDaysArgument = new FormulaFunctionArguments("numOfDays",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  accountReceivableArgument = new FormulaFunctionArguments("accountReceivable",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  inventoryArgument = new FormulaFunctionArguments("inventory",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  earningsPerShareArgument = new FormulaFunctionArguments("EarningsPerShare",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  marketPriceArgument = new FormulaFunctionArguments("MarketPrice",FormulaValueTypeReference.numberValue);
   /**
    * dividendArgument, shown as "dividend", is not the DIVIDEND constant below, which points at
    * numeratorArgument and shows "num".
    */
   public static final FormulaFunctionArgumentDefinition  dividendArgument = new FormulaFunctionArguments("dividend",FormulaValueTypeReference.numberValue);
   /**
    * Plain string parameters shown as "address", "path" and "origin".
    */
   public static final FormulaFunctionArgumentDefinition  addressArgument = new FormulaFunctionArguments("address",FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition  pathArgument = new FormulaFunctionArguments("path",FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition  originArgument = new FormulaFunctionArguments("origin",FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition  startStringArgument = new FormulaFunctionArguments("startString",FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition  endStringArgument = new FormulaFunctionArguments("endString",FormulaValueTypeReference.stringValue);
   /**
    * eventNumArgument and byteArgument are number parameters shown as "eventNum" and "byte".
    */
   public static final FormulaFunctionArgumentDefinition  eventNumArgument = new FormulaFunctionArguments("eventNum",FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition  byteArgument = new FormulaFunctionArguments("byte",FormulaValueTypeReference.numberValue);
   
   /**
    * Arguments of the numeric functions (Int, Round, Remainder, Rnd); NUMERIC is the currency overload.
    */
   public static final FormulaFunctionArgumentDefinition   NUMBER = numberArgument;
   public static final FormulaFunctionArgumentDefinition   NUMERIC = currencyArgument;
   /**
    * Aliases must stay below the entries they name, because Java rejects a simple-name forward
    * reference in a static initializer. Each alias is the very same object, so NUMBER ==
    * numberArgument, and DECIMAL_PLACES, decimalPlaces and formatDecimalPlaces are one instance.
    */
   public static final FormulaFunctionArgumentDefinition   DECIMAL_PLACES = placesArgument;
   /**
    * DIVIDEND and DIVISOR point at the numerator and denominator entries, so they show "num" and
    * "denom".
    */
   public static final FormulaFunctionArgumentDefinition   DIVIDEND = numeratorArgument;
   public static final FormulaFunctionArgumentDefinition   DIVISOR = denominatorArgument;
   /**
    * The currency division overload uses the currency numerator and denominator, which show the
    * same names as the number pair.
    */
   public static final FormulaFunctionArgumentDefinition   CURRENCY_DIVIDEND = numeratorCurrencyArgument;
   public static final FormulaFunctionArgumentDefinition   CURRENCY_DIVISOR = denominatorCurrencyArgument;
   public static final FormulaFunctionArgumentDefinition   SEED = seedArgument;
   /**
    * Arguments of the financial functions.
    */
   public static final FormulaFunctionArgumentDefinition   COST = new FormulaFunctionArguments("cost", FormulaValueTypeReference.numberValue);
   /**
    * COST and SALVAGE are fresh number-typed instances rather than aliases of the currency
    * costArgument and salvageArgument.
    */
   public static final FormulaFunctionArgumentDefinition   SALVAGE = new FormulaFunctionArguments("salvage", FormulaValueTypeReference.numberValue);
   /**
    * LIFE, PERIOD, RATE, BASIS, GUESS and INTEREST_RATE are pure aliases of lower-case entries, so
    * each shares name and type with its source.
    */
   public static final FormulaFunctionArgumentDefinition   LIFE = lifeArgument;
   public static final FormulaFunctionArgumentDefinition   PERIOD = periodArgument;
   /**
    * New date-time instances with the short names "settlement", "maturity" and "issue", separate
    * from the longer-named entries above.
    */
   public static final FormulaFunctionArgumentDefinition   SETTLEMENT = new FormulaFunctionArguments("settlement", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   MATURITY = new FormulaFunctionArguments("maturity", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   ISSUE = new FormulaFunctionArguments("issue", FormulaValueTypeReference.dateTimeValue);
   public static final FormulaFunctionArgumentDefinition   RATE = rateArgument;
   /**
    * Shown as "yld" and typed as a number.
    */
   public static final FormulaFunctionArgumentDefinition   YIELD = new FormulaFunctionArguments("yld", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   BASIS = basisArgument;
   /**
    * A number-array instance named "values", distinct from valuesArgument, which is a currency
    * array with the same name.
    */
   public static final FormulaFunctionArgumentDefinition   VALUES_ARRAY = new FormulaFunctionArguments("values", FormulaValueTypeReference.numberArrayValue);
   /**
    * DATES_ARRAY aliases the date-array entry, not the date-time-array entry that shows the same
    * name "dates".
    */
   public static final FormulaFunctionArgumentDefinition   DATES_ARRAY = datesArgument;
   public static final FormulaFunctionArgumentDefinition   GUESS = guessArgument;
   public static final FormulaFunctionArgumentDefinition   INTEREST_RATE = interestRateArgument;
   /**
    * A new number entry shown as "periodsPerYear", separate from frequencyArgument.
    */
   public static final FormulaFunctionArgumentDefinition   PERIODS_PER_YEAR = new FormulaFunctionArguments("periodsPerYear", FormulaValueTypeReference.numberValue);
   /**
    * Arguments of the string and conversion functions (CStr, ReplicateString, Split, Roman, StrReverse).
    * A range of any element type is taken as anyValue, as no reference stands for an unknown range.
    */
   public static final FormulaFunctionArgumentDefinition   stringExpression = strArgument;
   /**
    * boolean, number, currency and date-time expressions reuse the single-letter "x" entries, so
    * they display as "x", unlike stringExpression, which displays as "str".
    */
   public static final FormulaFunctionArgumentDefinition   booleanExpression = booleanArgument;
   public static final FormulaFunctionArgumentDefinition   numberExpression = numberArgument;
   public static final FormulaFunctionArgumentDefinition   currencyExpression = currencyArgument;
   public static final FormulaFunctionArgumentDefinition   dateTimeExpression = dateTimeArgument;
   /**
    * Same instance as dateTimeExpression; it adds no separate time-zone type.
    */
   public static final FormulaFunctionArgumentDefinition   dateTimeZoneExpression = dateTimeArgument;
   public static final FormulaFunctionArgumentDefinition   rangeExpression = anyValueArgument;
   public static final FormulaFunctionArgumentDefinition   decimalPlaces = placesArgument;
   public static final FormulaFunctionArgumentDefinition   formatDecimalPlaces = placesArgument;
   /**
    * formatString and the three symbol entries are new string instances. Their raw names are
    * "format", "thousandsSymbol", "decimalSymbol" and "symbol", not the constant names
    * firstSymbol, secondSymbol and thirdSymbol.
    */
   public static final FormulaFunctionArgumentDefinition   formatString = new FormulaFunctionArguments("format", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   firstSymbol = new FormulaFunctionArguments("thousandsSymbol", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   secondSymbol = new FormulaFunctionArguments("decimalSymbol", FormulaValueTypeReference.stringValue);
   public static final FormulaFunctionArgumentDefinition   thirdSymbol = new FormulaFunctionArguments("symbol", FormulaValueTypeReference.stringValue);
   /**
    * copyCount is the "#copies" entry; its display form, like that of "#places", goes through
    * IdentifierUtil.
    */
   public static final FormulaFunctionArgumentDefinition   copyCount = copiesArgument;
   public static final FormulaFunctionArgumentDefinition   splitString = inputStringArgument;
   public static final FormulaFunctionArgumentDefinition   splitDelimiter = delimiterArgument;
   /**
    * A new number entry named "limit"; it is not shared with any earlier constant.
    */
   public static final FormulaFunctionArgumentDefinition   splitLimit = new FormulaFunctionArguments("limit", FormulaValueTypeReference.numberValue);
   /**
    * compareMode takes a number, because compareArgument is typed numberValue.
    */
   public static final FormulaFunctionArgumentDefinition   compareMode = compareArgument;
   /**
    * Roman conversion takes the number through "arabicVal" and the style through "form", both
    * numbers.
    */
   public static final FormulaFunctionArgumentDefinition   romanNumber = arabicValueArgument;
   public static final FormulaFunctionArgumentDefinition   romanStyle = formArgument;
   /**
    * Arguments of the date and time functions.
    */
   public static final FormulaFunctionArgumentDefinition   yearNumber = new FormulaFunctionArguments("yyyy", FormulaValueTypeReference.numberValue);
   /**
    * Lower-case date and time parts are new instances. monthNumber and minuteNumber both show
    * "mm", so only identity tells them apart, while yearNumber shows "yyyy" where yearArg shows
    * "YYYY".
    */
   public static final FormulaFunctionArgumentDefinition   monthNumber = new FormulaFunctionArguments("mm", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   dayNumber = new FormulaFunctionArguments("dd", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   hourNumber = new FormulaFunctionArguments("hh", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   minuteNumber = new FormulaFunctionArguments("mm", FormulaValueTypeReference.numberValue);
   public static final FormulaFunctionArgumentDefinition   secondNumber = new FormulaFunctionArguments("ss", FormulaValueTypeReference.numberValue);
   /**
    * These are aliases of the earlier entries with the same type and name, kept under the
    * date-function names.
    */
   public static final FormulaFunctionArgumentDefinition   intervalType = intervalTypeArgument;
   public static final FormulaFunctionArgumentDefinition   startDateTime = startDateTimeArgument;
   public static final FormulaFunctionArgumentDefinition   endDateTime = endDateTimeArgument;
   public static final FormulaFunctionArgumentDefinition   firstDayOfWeek = firstDayOfWeekArgument;
   /**
    * time is the "time" entry typed timeValue, and dateTime is the "dateTime" entry typed
    * dateTimeValue.
    */
   public static final FormulaFunctionArgumentDefinition   time = timeInputArgument;
   public static final FormulaFunctionArgumentDefinition   dateTime = dateTimeInputArgument;
   /**
    * Both constants resolve to the date-time entry, so a parameter declared with either of them
    * has a date-time type reference and no separate date-or-time type.
    */
   public static final FormulaFunctionArgumentDefinition   dateOrTimeArgument = dateTimeInputArgument;
   public static final FormulaFunctionArgumentDefinition   dateTimeOrTimeArgument = dateTimeInputArgument;
   /**
    * dateNumberArgument is the number entry shown as "number".
    */
   public static final FormulaFunctionArgumentDefinition   dateNumberArgument = numberInputArgument;
   /**
    * A new string entry shown as "dtsString", not shared with any earlier constant.
    */
   public static final FormulaFunctionArgumentDefinition   dtsStringArgument = new FormulaFunctionArguments("dtsString", FormulaValueTypeReference.stringValue);
   /**
    * The same empty array as noArguments, not a second one.
    */
   public static final FormulaFunctionArgumentDefinition []  NO_ARGUMENTS = noArguments;
   /**
    * Arguments of the conversion functions (CBool, CDate, CDateTime, CTime, DateValue, DateTime,
    * Time, TimeValue) under the names those functions use.
    */
   public static final FormulaFunctionArgumentDefinition   numberArg = numberArgument;
   /**
    * numericArg is the currency "x" entry, matching NUMERIC above.
    */
   public static final FormulaFunctionArgumentDefinition   numericArg = currencyArgument;
   public static final FormulaFunctionArgumentDefinition   stringArg = stringArgument;
   public static final FormulaFunctionArgumentDefinition   dateArg = dateArgument;
   public static final FormulaFunctionArgumentDefinition   timeArg = timeArgument;
   public static final FormulaFunctionArgumentDefinition   dateTimeArg = dateTimeArgument;
   /**
    * yearArg, monthArg and dayArg show "YYYY", "MM" and "DD", while the date-function constants
    * yearNumber, monthNumber and dayNumber show lower-case names.
    */
   public static final FormulaFunctionArgumentDefinition   yearArg = yearYYYYArgument;
   public static final FormulaFunctionArgumentDefinition   monthArg = monthMMArgument;
   public static final FormulaFunctionArgumentDefinition   dayArg = dayDDArgument;
   /**
    * hourArg, minuteArg and secondArg show "hour", "min" and "sec".
    */
   public static final FormulaFunctionArgumentDefinition   hourArg = hourArgument;
   public static final FormulaFunctionArgumentDefinition   minuteArg = minuteArgument;
   public static final FormulaFunctionArgumentDefinition   secondArg = secondArgument;
   /**
    * These three show "HH", "MM" and "SS" for the same kind of values as hourArg, minuteArg and
    * secondArg, so the constant a function picks decides which spelling users see.
    */
   public static final FormulaFunctionArgumentDefinition   dateTimeHourArg = hoursHHArgument;
   public static final FormulaFunctionArgumentDefinition   dateTimeMinuteArg = minutesMMArgument;
   public static final FormulaFunctionArgumentDefinition   dateTimeSecondArg = secondsSSArgument;
}
