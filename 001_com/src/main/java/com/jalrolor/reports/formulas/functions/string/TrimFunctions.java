/*
 * Supplies five whitespace-trimming formula functions that share one TrimFunction class and differ
 * only in name, identifier and syntax. Trim strips both ends, TrimLeft and LTrim strip the leading
 * side, and TrimRight and RTrim strip the trailing side. evaluate picks the operation by comparing
 * its own identifier against the literals. An identifier added to the table must therefore also
 * get a branch there, or its input is returned unchanged.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TrimFunctions implements FormulaFunctionFactory {
   private static TrimFunctions instance = new TrimFunctions();
   private static final String TRIM = "trim";
   private static final String TRIM_LEFT = "trimleft";
   private static final String TRIM_RIGHT = "trimright";
   private static final String LTRIM = "ltrim";
   private static final String RTRIM = "rtrim";

   private TrimFunctions() {
   }

   public static TrimFunctions sharedInstance() {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index) {
      return functions[index];
   }

   public int getNFunctionInstances() {
      return functions.length;
   }

   private static FormulaFunctionDefinition[] functions;

   static {
      // Trim uses the two-argument constructor with no syntax. TrimLeft and TrimRight are given
      // crystalSyntax, and LTrim and RTrim basicSyntax. Indices 0 to 4 follow this order.
      functions = new FormulaFunctionDefinition[]{new TrimFunctions.TrimFunction("Trim", "trim"), new TrimFunctions.TrimFunction("TrimLeft", "trimleft", FormulaInfo.Syntax.crystalSyntax), new TrimFunctions.TrimFunction("TrimRight", "trimright", FormulaInfo.Syntax.crystalSyntax), new TrimFunctions.TrimFunction("LTrim", "ltrim", FormulaInfo.Syntax.basicSyntax), new TrimFunctions.TrimFunction("RTrim", "rtrim", FormulaInfo.Syntax.basicSyntax)};
   }

   private static class TrimFunction extends FormulaFunctionBase {
      private static FormulaFunctionArgumentDefinition[] arguments;

      public TrimFunction(String name, String identifier) {
         super(name, identifier, arguments);
      }

      public TrimFunction(String name, String identifier, FormulaInfo.Syntax syntax) {
         // Differs from the two-argument form only in the false flag and the syntax it hands to
         // the base class.
         super(name, identifier, arguments, false, syntax);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
         // Every entry declares the same single string argument, read from index 0.
         StringValue stringValue = (StringValue)references[0].getFormulaValue();
         String text = stringValue.getString();
         // identifiers are the literals passed to the constructor, so reference comparison suffices
         if (this.getIdentifier() == "trim") {
            // String.trim strips every leading and trailing character with a code up to U+0020,
            // which covers control characters as well as spaces.
            text = text.trim();
         } else if (this.getIdentifier() != "trimleft" && this.getIdentifier() != "ltrim") {
            // The left identifiers were sent to the final else. This branch takes the right ones,
            // and any other identifier falls through with its text unchanged.
            if (this.getIdentifier() == "trimright" || this.getIdentifier() == "rtrim") {
               text = StringUtil.trimTrailingWhitespace(text);
            }
         } else {
            text = StringUtil.trimLeadingWhitespace(text);
         }

         return StringValue.fromString(text);
      }

      static {
         arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.string};
      }
   }
}
