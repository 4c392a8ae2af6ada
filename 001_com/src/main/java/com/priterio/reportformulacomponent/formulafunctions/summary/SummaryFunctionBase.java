/*
 * Shared base for the summary formula functions. Each subclass passes a summary operation, a
 * percent flag and its argument list, and the constructor derives the display and internal names
 * from the first two. Subclasses read their arguments in evaluateField and check them with
 * validateSummarizedField, validateNumberArgument or groupingConditionValue. They then call
 * findSummaryField or findPercentSummaryField, which ask the environment's formula client for a
 * matching summary field. The argument definitions built here are shared by every subclass's
 * static array, so changing one changes every function that lists it.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCGroupOptionsHelper;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;
import com.priterio.sdk.enums.SummaryOperation;

abstract class SummaryFunctionBase extends FieldFormulaFunctionBase {
   /**
    * These definitions are built once in the static block at the end of the class. Each subclass
    * places them in its own array in the order evaluateField reads them.
    */
   static final FormulaFunctionArgumentDefinition numberArgument;
   static final FormulaFunctionArgumentDefinition percentArgument;
   static final FormulaFunctionArgumentDefinition condFieldArgument;
   static final FormulaFunctionArgumentDefinition innerCondFieldArgument;
   static final FormulaFunctionArgumentDefinition outerCondFieldArgument;
   static final FormulaFunctionArgumentDefinition condArgument;
   static final FormulaFunctionArgumentDefinition innerCondArgument;
   static final FormulaFunctionArgumentDefinition outerCondArgument;
   /**
    * Set once by the constructor and read by subclasses during validation and lookup. percentFlag
    * also picks the name variant.
    */
   SummaryOperation summaryOperation;
   boolean percentFlag;

   SummaryFunctionBase(SummaryOperation operation, boolean percent, FormulaFunctionArgumentDefinition[] definitions) {
      // The names are computed before the fields below are assigned, since nothing on the instance
      // can be used before the super call. That is why displayName and internalName are static and
      // take everything as parameters.
      super(displayName(operation, percent), internalName(operation, percent), definitions);
      this.summaryOperation = operation;
      this.percentFlag = percent;
   }

   /**
    * Maps an operation to the name users see. Only sum, average, maximum, minimum, count and
    * distinctCount have a percent variant. The other operations ignore the flag, so median with
    * percent true still gives Median. An operation with no case fails the assertion and falls back
    * to a question mark.
    */
   private static String displayName(SummaryOperation operation, boolean percent) {
      switch(operation) {
      case sum:
         return percent?"PercentOfSum":"Sum";
      case average:
         return percent?"PercentOfAverage":"Average";
      case median:
         return "Median";
      case mode:
         return "Mode";
      case standardDeviation:
         return "StdDev";
      case popStandardDeviation:
         return "PopulationStdDev";
      case variance:
         return "Variance";
      case popVariance:
         return "PopulationVariance";
      case maximum:
         return percent?"PercentOfMaximum":"Maximum";
      case minimum:
         return percent?"PercentOfMinimum":"Minimum";
      case count:
         return percent?"PercentOfCount":"Count";
      case distinctCount:
         return percent?"PercentOfDistinctCount":"DistinctCount";
      case correlation:
         return "Correlation";
      case covariance:
         return "Covariance";
      case weightedAvg:
         return "WeightedAverage";
      case percentile:
         return "PthPercentile";
      case nthLargest:
         return "NthLargest";
      case nthSmallest:
         return "NthSmallest";
      case nthMostFrequent:
         return "NthMostFrequent";
      default:
         CrystalAssert.ASSERT(false);
         return "?";
      }
   }

   /**
    * Lower-case counterpart of displayName, and the two switches must stay in step. For example,
    * sum with percent true gives percentofsum here and PercentOfSum there.
    */
   private static String internalName(SummaryOperation operation, boolean percent) {
      switch(operation) {
      case sum:
         return percent?"percentofsum":"sum";
      case average:
         return percent?"percentofaverage":"average";
      case median:
         return "median";
      case mode:
         return "mode";
      case standardDeviation:
         return "stddev";
      case popStandardDeviation:
         return "populationstddev";
      case variance:
         return "variance";
      case popVariance:
         return "populationvariance";
      case maximum:
         return percent?"percentofmaximum":"maximum";
      case minimum:
         return percent?"percentofminimum":"minimum";
      case count:
         return percent?"percentofcount":"count";
      case distinctCount:
         return percent?"percentofdistinctcount":"distinctcount";
      case correlation:
         return "correlation";
      case covariance:
         return "covariance";
      case weightedAvg:
         return "weightedaverage";
      case percentile:
         return "pthpercentile";
      case nthLargest:
         return "nthlargest";
      case nthSmallest:
         return "nthsmallest";
      case nthMostFrequent:
         return "nthmostfrequent";
      default:
         CrystalAssert.ASSERT(false);
         return "?";
      }
   }

   /**
    * Looks up a summary with an inner and an outer condition field, each with its own condition
    * index. The environment's formula client is cast to RFCFormulaClient, so the lookup needs an
    * environment that supplies one. A NotFoundException becomes a call error keyed
    * NoGroupMatchesField.
    */
   static final RFCSummaryFieldDefinition findSummaryField(FormulaEnvironment environment, SummaryOperation operation, RFCFieldDefinition summarizedField, RFCFieldDefinition innerCondField, int innerCondition, RFCFieldDefinition outerCondField, int outerCondition) throws FormulaFunctionCallException {
      try {
         return ((RFCFormulaClient)environment.getFormulaClient()).getSummaryField(operation, summarizedField, innerCondField, innerCondition, outerCondField, outerCondition);
      } catch (NotFoundException e) {
         throw new FormulaFunctionCallException("RCIRFC00000029", "", FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
      }
   }

   /**
    * This lookup is used by the single-field and two-field functions. It carries the percent flag,
    * the number argument and an optional second field, which callers pass as null when only one
    * field is summarized. Its error code differs from the one in findSummaryField, which tells the
    * two failing lookups apart.
    */
   static final RFCSummaryFieldDefinition findPercentSummaryField(FormulaEnvironment environment, SummaryOperation operation, boolean percent, int number, RFCFieldDefinition firstField, RFCFieldDefinition secondField, RFCFieldDefinition condField, int condition) throws FormulaFunctionCallException {
      try {
         return ((RFCFormulaClient)environment.getFormulaClient()).getSummaryField(operation, percent, number, firstField, secondField, condField, condition);
      } catch (NotFoundException e) {
         throw new FormulaFunctionCallException("RCIRFC00000030", "", FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
      }
   }

   /**
    * Checks an N or P number against the range the operation allows: whole numbers from 0 to 100
    * for percentile, and from 1 to 100 for nthLargest, nthSmallest and nthMostFrequent. For any
    * other operation it asserts and returns without checking. For example, 0 passes for percentile
    * but fails for nthLargest with PositiveIntegerNeeded, while 2.5 or 101 fail for all four.
    */
   static void validateNumberArgument(SummaryOperation operation, NumberValue value, int argumentIndex) throws FormulaFunctionCallException {
      double minimum;
      String errorKey;
      switch(operation) {
      case percentile:
         minimum = 0.0D;
         errorKey = "NonNegativeIntegerNeeded";
         break;
      case nthLargest:
      case nthSmallest:
      case nthMostFrequent:
         minimum = 1.0D;
         errorKey = "PositiveIntegerNeeded";
         break;
      default:
         CrystalAssert.ASSERT(false);
         return;
      }

      int intValue = value.getInt();
      // The integer test comes first in the condition, so a fractional value is rejected whatever
      // getInt returned for it above.
      if(!value.isIntegerValue() || intValue < minimum || intValue > 100) {
         throw new FormulaFunctionArgumentException("RCIRFC00000031", "", FormulaFunctionResources.getFactory(), errorKey, argumentIndex);
      }
   }

   /**
    * Rejects, in this order, range or array fields, fields not marked summarizable, and fields
    * whose type does not suit the operation. argumentIndex only tells the error which argument to
    * blame.
    */
   static void validateSummarizedField(SummaryOperation operation, boolean percent, RFCFieldDefinition field, int argumentIndex) throws FormulaFunctionCallException {
      if(!field.getFormulaValueType().isRange() && !field.getFormulaValueType().isArray()) {
         if(!field.isSummarizable()) {
            throw new FormulaFunctionArgumentException("RCIRFC00000033", "", FormulaFunctionResources.getFactory(), "FieldCannotBeSummarized", argumentIndex);
         } else {
            // Arithmetic operations need a numeric field. Ordering operations also accept
            // booleans, dates, times, date-times and strings. Count and distinctCount accept any
            // summarizable field. An operation with no case throws IllegalArgumentException rather
            // than a formula error.
            switch(operation) {
            case sum:
            case average:
            case median:
            case standardDeviation:
            case popStandardDeviation:
            case variance:
            case popVariance:
            case correlation:
            case covariance:
            case weightedAvg:
            case percentile:
               if(!field.getFormulaValueType().isNumeric()) {
                  throw new FormulaFunctionArgumentException("RCIRFC00000034", "", FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argumentIndex);
               }
               break;
            case mode:
            case maximum:
            case minimum:
            case nthLargest:
            case nthSmallest:
            case nthMostFrequent:
               // The percent variants of maximum and minimum need a number, although the plain
               // forms accept the ordered non-numeric types checked below. For example,
               // PercentOfMaximum on a string field fails here, while Maximum on the same field
               // passes.
               if((operation == SummaryOperation.maximum || operation == SummaryOperation.minimum) && percent && !field.getFormulaValueType().isNumeric()) {
                  throw new FormulaFunctionArgumentException("RCIRFC00000035", "", FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argumentIndex);
               }

               if(!field.getFormulaValueType().isNumeric()) {
                  ValueType valueType = field.getValueType();
                  if(valueType != ValueType.bool && valueType != ValueType.date && valueType != ValueType.time && valueType != ValueType.dateTime && valueType != ValueType.string) {
                     throw new FormulaFunctionArgumentException("RCIRFC00000036", "", FormulaFunctionResources.getFactory(), "NonOrderedSummarizedField", argumentIndex);
                  }
               }
               break;
            case count:
            case distinctCount:
               break;
            default:
               throw new IllegalArgumentException("Unknown summary operation: " + operation);
            }

         }
      } else {
         throw new FormulaFunctionArgumentException("RCIRFC00000032", "", FormulaFunctionResources.getFactory(), "RangeOrArrayValueNotAllowed", argumentIndex);
      }
   }

   /**
    * Turns a condition string into the index the formula client expects. Only four formula value
    * type codes are accepted. For those, RFCGroupOptionsHelper parses the string against the
    * field's value type, and a string it rejects with IllegalArgumentException becomes
    * InvalidGroupingConditionString. Any other condition field type gets
    * GroupingConditionStringNotAllowed before the string is examined.
    */
   static int groupingConditionValue(RFCFieldDefinition condField, String condition, int argumentIndex) throws FormulaFunctionCallException {
      switch(condField.getFormulaValueType().value()) {
      case 8:
      case 9:
      case 10:
      case 15:
         try {
            return RFCGroupOptionsHelper.getConditionIndex(condition, condField.getFormulaValueType().toValueType());
         } catch (IllegalArgumentException e) {
            throw new FormulaFunctionArgumentException("RCIRFC00000037", "", FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", argumentIndex);
         }
      default:
         throw new FormulaFunctionArgumentException("RCIRFC00000038", "", FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", argumentIndex);
      }
   }

   static {
      // The first value is the argument name. The three condition-string definitions below take an
      // extra third value that the field and number definitions do not.
      numberArgument = new CommonArguments("N", FormulaValueTypeReference.numberValue);
      percentArgument = new CommonArguments("P", FormulaValueTypeReference.numberValue);
      condFieldArgument = new CommonArguments("condFld", FormulaValueTypeReference.anyField);
      innerCondFieldArgument = new CommonArguments("innerCondFld", FormulaValueTypeReference.anyField);
      outerCondFieldArgument = new CommonArguments("outerCondFld", FormulaValueTypeReference.anyField);
      condArgument = new CommonArguments("cond", FormulaValueTypeReference.stringValue, "\"\"");
      innerCondArgument = new CommonArguments("innerCond", FormulaValueTypeReference.stringValue, "\"\"");
      outerCondArgument = new CommonArguments("outerCond", FormulaValueTypeReference.stringValue, "\"\"");
   }
}
