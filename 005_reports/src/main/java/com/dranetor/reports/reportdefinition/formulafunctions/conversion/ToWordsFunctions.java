/*
 * Provides the ToWords formula function, which spells out a number in words for the formula
 * client's language. Three definitions share one implementation and differ only in how many of
 * value, decimal places and form type they accept. Evaluation validates the optional arguments and
 * takes default decimal places from a per-thread format cache when none are given. It then splits
 * the absolute value into whole and fractional parts and builds the text group by group: groups of
 * four digits for Japanese and Korean, three for the other languages. NumberToWords helpers turn
 * the group texts, fraction and sign into each language's wording.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.conversion;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.words.NumberToWords;
import com.dranetor.reports.reportdefinition.DefaultFormatProvider;
import com.dranetor.reports.reportdefinition.ValueFormatSet;

import java.util.HashMap;
import java.util.Locale;

public class ToWordsFunctions implements FormulaFunctionFactory
{
   private static ToWordsFunctions instance = new ToWordsFunctions();
   /** Cache to hold ToWords format information local to each thread **/
   private static ThreadLocal formatCache = new ThreadLocal() {
            // Each thread gets its own cache, so its HashMap is never shared across threads.
            public Object initialValue()
            {
                return new ToWordsFormatCache();
            }
        };
   /**
    * Third optional argument, the form type, which validate limits to 0, 1 or 2.
    */
   private static final FormulaFunctionArgumentDefinition formTypeArgument = new CommonArguments("formtype", FormulaValueTypeReference.numberValue);
   /**
    * Signatures by arity: value only; value and decimal places; value, decimal places and form
    * type.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
   { { CommonArguments.currX }, { CommonArguments.currX, CommonArguments.nPlaces }, { CommonArguments.currX, CommonArguments.nPlaces, formTypeArgument } };
   /**
    * Created once at class load and shared by all callers; getFunction indexes this array
    * directly, so valid indexes are 0 to 2.
    */
   private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]
           { new ToWordsFunction(argumentDefinitions[0]), new ToWordsFunction(argumentDefinitions[1]), new ToWordsFunction(argumentDefinitions[2]) };


   private ToWordsFunctions()
   {
   }

   public static ToWordsFunctions getInstance()
   {
      return instance;
   }

   /** @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunction(int) **/
   public FormulaFunctionDefinition getFunction(int i)
   {
      return definitions[i];
   }

   /** @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionCount() **/
   public int getFunctionCount()
   {
      return definitions.length;
   }

   private static class ToWordsFunction extends FormulaFunctionBase
   {
      /**
       * Upper bound for decimal places, enforced by validate for an explicit argument and by
       * clamping in evaluate for the default.
       */
      static final int MAX_DECIMAL_PLACES = 10;


      public ToWordsFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
      {
         super("ToWords", "towords", argumentDefinitions);
      }

      /**
       * Marks the formula as depending on ToWords, then checks only arguments whose values are
       * present; a null value skips its check here. Decimal places outside 0 to 10 raise an error
       * at position 1, and form types outside 0 to 2 raise one at position 2.
       */
      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
              throws FormulaFunctionCallException
      {
         /************ notification that Towords is used **************/
         environment.getFormulaInfo().dependsOnToWordsFunction(true);
         int decimalPlaces;
         if (arguments.length >= 2 && arguments[1].getFormulaValue() != null)
         {
            decimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
            if (decimalPlaces > MAX_DECIMAL_PLACES || decimalPlaces < 0)
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "NDecimalPlacesOutofRange", 1);

         }
         if (arguments.length == 3 && arguments[2].getFormulaValue() != null)
         {
            decimalPlaces = ((NumberValue)arguments[2].getFormulaValue()).getInt();
            if (decimalPlaces > 2 || decimalPlaces < 0)
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "InvalidFormType", 2);

         }
         return FormulaValueType.string;
      }


      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
              throws FormulaFunctionCallException
      {
         // Runs the range checks with the actual argument values, so out-of-range arguments fail
         // here even when an earlier validate skipped them.
         validate(arguments, environment);
         double n = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
         int DecimalPlaces = 0;
         int formtype = 0;
         if (arguments.length >= 2)
         {
            DecimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
            if (arguments.length == 3)
            {
               formtype = ((NumberValue)arguments[2].getFormulaValue()).getInt();
            }
         }
         else
         {
            // Without an explicit count, decimal places come from the default number format of the
            // JVM default locale, cached per thread. This value is not range-checked, so the clamp
            // below caps it at 10.
            DecimalPlaces = ((ToWordsFormatCache)formatCache.get()).getFormat(ValueType.number).getNumberFormat().getNDecimalPlaces();
         }
         // Words are built from the absolute value; the sign travels separately as isNegative to
         // each language's assembly step.
         boolean isNegative = n < 0;
         if (isNegative)
         {
            n = isNegative ? -n : n;
         }

         if (DecimalPlaces > MAX_DECIMAL_PLACES)
         {
            DecimalPlaces = MAX_DECIMAL_PLACES;
         }

         Locale formulaloc = environment.getFormulaClient().getLocale();
         String empty = null;
         // The split uses the decimal places chosen so far; the later change to DecimalPlaces in
         // the Japanese branch only affects what the fraction and digit helpers are told.
         double[] whole_fraction = NumberToWords.splitWholeAndFraction(n, DecimalPlaces);
         double number = whole_fraction[0];
         double fraction = whole_fraction[1];

         // one flag bit per supported language
         int convertedlang = 0x0;
         String currency = "";
         // The checks form an else-if chain, so at most one bit is set. A language not listed
         // leaves 0, which falls through to the English branch and is also what the fraction
         // helpers receive.
         if (formulaloc.getLanguage().equals(Locale.ENGLISH.getLanguage()))
            convertedlang |= 0x1;
         else if (formulaloc.getLanguage().equals(Locale.FRENCH.getLanguage()))
            convertedlang |= 0x2;
         else if (formulaloc.getLanguage().equals("es"))
            convertedlang |= 0x4;
         else if (formulaloc.getLanguage().equals(Locale.ITALIAN.getLanguage()))
            convertedlang |= 0x8;
         else if (formulaloc.getLanguage().equals(Locale.GERMAN.getLanguage()))
            convertedlang |= 0x10;
         else if (formulaloc.getLanguage().equals("pt"))
            convertedlang |= 0x20;
         else if (formulaloc.getLanguage().equals(Locale.JAPANESE.getLanguage()))
            convertedlang |= 0x40;
         else if (formulaloc.getLanguage().equals(Locale.KOREAN.getLanguage()))
            convertedlang |= 0x80;
         // Japanese and Korean restore the sign on n, which is used only for the zero test below;
         // number and fraction stay non-negative.
         if ((convertedlang & 0x40) != 0 || (convertedlang & 0x80) != 0)
         {
            if (isNegative)
               n = -n;
            String[] one_digit = null;
            String[] two_digit = null;
            String[] three_digit = null;
            String point = null;
            String minus = null;
            if ((convertedlang & 0x40) != 0)
            {
               // Japanese form types 0 and 1 pass zero decimal places to the helpers. Form type 0
               // selects the second row of each Japanese table, and types 1 and 2 select the
               // first.
               if (formtype == 0 || formtype == 1)
                  DecimalPlaces = 0;
               int formIndex = formtype == 0 ? 1 : 0;
               one_digit = NumberToWords.japaneseDigits[formIndex];
               two_digit = NumberToWords.japaneseTenPowers[formIndex];
               three_digit = NumberToWords.japaneseGroupNames[formIndex];
               point = ".";
               minus = "\u30de\u30a4\u30ca\u30b9";
            }
            else
            {
               // Korean uses a single set of tables; form type still chooses the digit-by-digit
               // path and is passed to each group conversion.
               one_digit = NumberToWords.koreanDigits;
               two_digit = NumberToWords.koreanTenPowers;
               three_digit = NumberToWords.koreanGroupNames;
               point = "\uc810";
               minus = "\ub9c8\uc774\ub108\uc2a4";
            }
            // A zero input produces the fraction-only text with an empty fraction and no sign.
            if (n == 0.0)
            {
               empty = NumberToWords.fractionOnlyToWords("", false, convertedlang);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            // Form type 2 spells the value digit by digit from whole part, fraction, places and
            // sign, skipping the group loop.
            if (formtype == 2)
            {
               empty = NumberToWords.asianToDigitWords(number, fraction, DecimalPlaces, isNegative, minus, point, one_digit);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            String fraction_word = NumberToWords.asianFractionToWords(fraction, DecimalPlaces, point, one_digit);

            // With no whole part the text is built from the fraction alone, and a negative input
            // is marked negative only when DecimalPlaces is above zero.
            if (number == 0.0)
            {
               empty = NumberToWords.fractionOnlyToWords(fraction_word, DecimalPlaces > 0 && isNegative, convertedlang);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            // Splits the whole part into base-10000 groups from the lowest up, at most one per
            // entry of the group-name table. Example: 123456789 gives groups 6789, 2345 and 1, and
            // k ends at 3.
            String[] threedigitstring = new String[three_digit.length];
            int k = 0;
            double r = 0.0;
            while (number > 0 && k < three_digit.length)
            {
               r = number % 10000.0;
               number = Math.floor((number - r) / 10000.0);
               threedigitstring[k] = NumberToWords.asianGroupToWords((long)r, k, formtype, one_digit, two_digit, (convertedlang & 0x40) != 0);
               k = k + 1;
            }
            // convert to words and return the number string
            empty = NumberToWords.asianToWords(threedigitstring, k, fraction_word, isNegative, minus, three_digit);
            return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
         }

         // Portuguese reads the whole and fraction parts again from the split array, then groups
         // by thousands, keeping each group's numeric value in originalnumbers for the final
         // assembly.
         if ((convertedlang & 0x20) != 0)
         {
            number = whole_fraction[0];
            fraction = whole_fraction[1];
            String fraction_word = NumberToWords.portugueseFractionToWords(fraction, DecimalPlaces);
            String[] threedigitstring = null;
            if (number == 0.0)
            {
               empty = NumberToWords.fractionOnlyToWords(fraction_word, DecimalPlaces > 0 && isNegative, convertedlang);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            else
            {
               threedigitstring = new String[NumberToWords.portugueseScales.length];
            }
            double[] originalnumbers = new double[threedigitstring.length];
            int k = 0;
            double r;
            while (number > 0 && k < NumberToWords.portugueseScales.length)
            {
               r = number % 1000.0;
               originalnumbers[k] = r;
               number = Math.floor((number - r) / 1000.0);
               threedigitstring[k] = NumberToWords.portugueseGroupToWords((int)r, k);
               k = k + 1;
            }
            // convert to words and return the number string
            empty = NumberToWords.portugueseToWords(threedigitstring, k, fraction_word, isNegative, originalnumbers);
            return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
         }

         // French, Spanish, Italian, German and English share this fraction wording and zero-whole
         // test, passing the language flags to the helpers.
         String fraction_word = NumberToWords.fractionToWords(fraction, DecimalPlaces, convertedlang);
         String[] threedigitstring = null;
         if (number == 0.0)
         {
            empty = NumberToWords.fractionOnlyToWords(fraction_word, DecimalPlaces > 0 && isNegative, convertedlang);
            return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
         }
         else
         {
            // Each language branch below splits the whole part into base-1000 groups from the
            // lowest, stopping after as many groups as the language has scale names. Every branch
            // except English keeps the numeric group values in originalnumbers for its assembly
            // helper.
            if ((convertedlang & 0x2) != 0)
            {
               threedigitstring = new String[NumberToWords.frenchScales.length];
               double[] originalnumbers = new double[threedigitstring.length];
               int k = 0;
               double r = 0.0;
               while (number > 0 && k < threedigitstring.length)
               {
                  r = number % 1000.0;
                  originalnumbers[k] = r;
                  number = Math.floor((number - r) / 1000.0);
                  threedigitstring[k] = NumberToWords.frenchGroupToWords((int)r);
                  k = k + 1;
               }
               empty = NumberToWords.frenchToWords(threedigitstring, fraction_word, k, isNegative, originalnumbers);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            else if ((convertedlang & 0x4) != 0)
            {
               threedigitstring = new String[NumberToWords.spanishScales.length];
               double[] originalnumbers = new double[threedigitstring.length];
               int k = 0;
               double r = 0.0;
               while (number > 0 && k < threedigitstring.length)
               {
                  r = number % 1000.0;
                  originalnumbers[k] = r;
                  number = Math.floor((number - r) / 1000.0);
                  // The second argument is false only for the lowest group, k == 0, and true for
                  // every higher group.
                  threedigitstring[k] = NumberToWords.spanishGroupToWords((int)r, k != 0);
                  k = k + 1;
               }
               empty = NumberToWords.spanishToWords(threedigitstring, fraction_word, k, isNegative, originalnumbers);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            else if ((convertedlang & 0x8) != 0)
            {
               threedigitstring = new String[NumberToWords.italianScales.length];
               double[] originalnumbers = new double[threedigitstring.length];
               int k = 0;
               double r = 0.0;
               while (number > 0 && k < threedigitstring.length)
               {
                  r = number % 1000.0;
                  originalnumbers[k] = r;
                  number = Math.floor((number - r) / 1000.0);
                  threedigitstring[k] = NumberToWords.italianGroupToWords((int)r, k);
                  k = k + 1;
               }
               empty = NumberToWords.italianToWords(threedigitstring, fraction_word, k, isNegative, originalnumbers);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            else if ((convertedlang & 0x10) != 0)
            {
               threedigitstring = new String[NumberToWords.germanScales.length];
               double[] originalnumbers = new double[threedigitstring.length];
               int k = 0;
               double r = 0.0;
               while (number > 0 && k < threedigitstring.length)
               {
                  r = number % 1000.0;
                  originalnumbers[k] = r;
                  number = Math.floor((number - r) / 1000.0);
                  threedigitstring[k] = NumberToWords.germanGroupToWords((int)r, k);
                  k = k + 1;
               }
               empty = NumberToWords.germanToWords(threedigitstring, fraction_word, k, isNegative, originalnumbers);
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
            else
            {
               threedigitstring = new String[NumberToWords.englishScales.length];
               int k = 0;
               // Example: a whole part of 1234567 leaves 567, 234 and 1 in threedigitstring[0],
               // [1] and [2], with k at 3 when englishToWords is called.
               while (number > 0 && k < NumberToWords.englishScales.length)
               {
                  double r = number % 1000.0;
                  number = Math.floor((number - r) / 1000.0);
                  threedigitstring[k] = NumberToWords.englishGroupToWords((int)r);
                  k = k + 1;
               }
               // convert to words and return the number string
               empty = NumberToWords.englishToWords(threedigitstring, fraction_word, k, isNegative);
               // In every branch an empty assembled text is returned as the shared
               // StringValue.empty instead of a new string value.
               return empty.length() == 0 ? StringValue.empty : StringValue.fromString(empty);
            }
         }
      }
   }

   /** object to store ToWords format information in thread local storage **/
   private static class ToWordsFormatCache
   {
      private HashMap cache = new HashMap();

      /**
       * Same lazy per-thread cache as in ToText: the default format for a type is built from the
       * JVM default locale on first use and reused by later calls on that thread.
       */
      ValueFormatSet getFormat(ValueType type)
      {
         ValueFormatSet f = (ValueFormatSet) cache.get(type);
         if (f == null)
         {
            f = DefaultFormatProvider.getDefaultFormat(Locale.getDefault(), type, new ValueFormatSet());
            cache.put(type, f);
         }
         return f;
      }
   }

}
