/*
 * Supplies the URLDecode formula function in three overloads: the input string alone, then with an
 * encoding scheme, then with a character set as well. All three share URLDecodeFunction. Its
 * validate range-checks the optional numeric arguments, and its evaluate re-runs those checks,
 * maps the numbers to URLUtil scheme and character set values, and decodes. Decoding failures from
 * URLUtil are rethrown as formula call errors.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.URLUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class URLDecodeFunctions implements FormulaFunctionFactory {
   private static URLDecodeFunctions instance = new URLDecodeFunctions();

   private URLDecodeFunctions() {
   }

   public static URLDecodeFunctions sharedInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index) {
      // Indices 0 to 2 select the overload taking one to three arguments.
      return functions[index];
   }

   public int getNFunctionInstances() {
      return functions.length;
   }

   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
   private static final FormulaFunctionDefinition[] functions;

   static {
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.inputString}, {CommonArguments.inputString, CommonArguments.encodingScheme}, {CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet}};
      functions = new FormulaFunctionDefinition[]{new URLDecodeFunction(argumentDefinitions[0]), new URLDecodeFunction(argumentDefinitions[1]), new URLDecodeFunction(argumentDefinitions[2])};
   }

   private static class URLDecodeFunction extends FormulaFunctionBase {
      public URLDecodeFunction(FormulaFunctionArgumentDefinition[] definitions) {
         // Every overload uses the same name and identifier; only the argument list passed in
         // differs.
         super("URLDecode", "urldecode", definitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Both optional arguments are checked with the same bounds, 0 and 2, and the same message
         // key. The scheme sits at index 1 and the character set at index 2.
         if (references.length == 3) {
            CommonArguments.validateIntegerArgument(references, 2, 0, 2, "ArgumentOutOfRange");
         }

         if (references.length >= 2) {
            CommonArguments.validateIntegerArgument(references, 1, 0, 2, "ArgumentOutOfRange");
         }

         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Repeating validate here catches out-of-range numbers at evaluation as well, before
         // fromId receives them.
         this.validate(references, environment);
         StringValue inputValue = (StringValue)references[0].getFormulaValue();
         String input = inputValue.getString();
         // optional arguments default to 0
         int schemeIndex = references.length >= 2 ? ((NumberValue)references[1].getFormulaValue()).getInt() : 0;
         int characterSetIndex = references.length == 3 ? ((NumberValue)references[2].getFormulaValue()).getInt() : 0;
         // A one-argument call therefore decodes with scheme 0 and character set 0, the same as
         // passing both as 0.
         URLUtil.EncodingScheme scheme = URLUtil.EncodingScheme.fromId(schemeIndex);
         URLUtil.EncodingCharacterSet characterSet = URLUtil.EncodingCharacterSet.fromId(characterSetIndex);

         String decoded;
         try {
            decoded = URLUtil.decode(input, scheme, characterSet);
         } catch (URLUtil.EncodeDecodeException e) {
            // Turns the checked URLUtil exception into the exception type evaluate is declared to
            // throw.
            throw new FormulaFunctionCallException(e);
         }

         return StringValue.fromString(decoded);
      }
   }
}
