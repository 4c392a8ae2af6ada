/*
 * Holds the name, identifier, argument list and syntax binding that formula function definitions
 * share, and supplies static checks that reject malformed definitions with
 * FormulaFunctionSetupException. Every constructor chains to the six-argument form, which stores
 * the arguments and computes their type references once. validateDefinition is the entry point for
 * checking: it checks the definition's kind, then calls validateIdentifier, then validateArgument
 * for each argument in order, and validateArgument in turn calls validateTypeReference. describe
 * turns any definition into a one-line signature with flag words, and toString uses it.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.FormulaValueTypeReference.ReferenceType;

public abstract class FormulaFunctionDefinitionBase implements FormulaFunctionDefinition, FormulaDefinition {
   public FormulaFunctionDefinitionBase(String functionName, String identifier, FormulaFunctionArgumentDefinition[] args) {
      this(functionName, identifier, args, false, null);
   }

   public FormulaFunctionDefinitionBase(String functionName, String identifier, FormulaFunctionArgumentDefinition[] args, boolean supportedByBasicOnly) {
      this(functionName, identifier, args, supportedByBasicOnly, null);
   }

   public FormulaFunctionDefinitionBase(String functionName, String identifier, FormulaFunctionArgumentDefinition[] args, boolean supportedByBasicOnly, FormulaKind syntax) {
      this(functionName, identifier, args, supportedByBasicOnly, syntax, false);
   }

   /**
    * The boolean flag is stored as hidden. defaultSyntax decides whether getSyntax reports the
    * given syntax at all, but isSupported uses the stored syntax even when defaultSyntax is false.
    */
   public FormulaFunctionDefinitionBase(String functionName, String identifier, FormulaFunctionArgumentDefinition[] args, boolean supportedByBasicOnly, FormulaKind syntax, boolean defaultSyntax) {
      this.name = functionName;
      this.identifier = identifier;
      this.arguments = args;
      // Computed once here, so the type array matches the arguments as they were at construction.
      this.argumentTypes = toValueTypeReferences(this.arguments);
      this.hidden = supportedByBasicOnly;
      this.syntax = syntax;
      this.hasSyntax = defaultSyntax;
   }

   /**
    * Builds a parallel array in which element i is the type reference of argument i. An empty
    * argument array gives an empty result.
    */
   static FormulaValueTypeReference[] toValueTypeReferences(FormulaFunctionArgumentDefinition[] args) {
      FormulaValueTypeReference[] argTypes = new FormulaValueTypeReference[args.length];

      for(int i = 0; i < args.length; ++i) {
         argTypes[i] = args[i].getFormulaValueTypeReference();
      }

      return argTypes;
   }

   public final String getName() {
      return this.name;
   }

   public final String getIdentifier() {
      return this.identifier;
   }

   /**
    * Returns the stored array itself, not a copy. A caller that replaces its elements changes this
    * definition's arguments, while argumentTypes keeps the old references.
    */
   public final FormulaFunctionArgumentDefinition[] getArguments() {
      return this.arguments;
   }

   public FormulaValueTypeReference[] getArgumentTypes() {
      return this.argumentTypes;
   }

   /**
    * Returns null unless the constructor's defaultSyntax was true, even when a syntax was passed.
    */
   public final FormulaKind getSyntax() {
      return this.hasSyntax ? this.syntax : null;
   }

   /**
    * Returns true when the basic-only flag is set, or when a syntax is bound and differs from
    * syntaxToUse. With no bound syntax and the flag clear, it returns false for every input.
    * describe reads a true result as hidden for that syntax.
    */
   public final boolean isSupported(FormulaKind syntaxToUse) {
      return this.hidden || this.syntax != null && this.syntax != syntaxToUse;
   }

   public boolean isOverridable() {
      return true;
   }

   /**
    * Checks that the function's identifier is usable: not null, not a
    * reserved word, a lowercase letter followed by lowercase letters, digits
    * or underscores, and equal to the lowercased function name. Throws
    * otherwise.
    */
   public static void validateIdentifier(FormulaFunctionDefinition fn) throws FormulaFunctionSetupException {
      String identifier = fn.getIdentifier();
      FormulaKind whichSyntax = fn.getSyntax();
      if (identifier == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "IdentifierIsNull", fn);
      } else if (TokenText.isReservedWord(identifier, whichSyntax)) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "IdentifierIsReservedName", identifier, fn);
      } else {
         int length = identifier.length();
         // An empty identifier fails here with the begin-with-letter message, and so does one with
         // a leading digit or underscore.
         if (length != 0 && Character.isLetter(identifier.charAt(0))) {
            // Character.isLetter accepts letters of either case and non-ASCII letters, so case is
            // enforced by the separate lowercase comparison after the loop.
            for(int i = 1; i < length; ++i) {
               char c = identifier.charAt(i);
               if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_') {
                  throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, fn);
               }
            }

            if (!identifier.toLowerCase().equals(identifier)) {
               throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "IdentifierMustContainLCLettersDigitsAndUnderscores", identifier, fn);
            } else {
               // Only definitions that also carry a name are compared. For example, name "DateAdd"
               // with identifier "dateadd" passes, while "DateAdd" with "date_add" throws
               // NameMustMatchIdentifier.
               if (fn instanceof FormulaDefinition) {
                  String name = ((FormulaDefinition)fn).getName();
                  if (!name.toLowerCase().equals(identifier)) {
                     throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "NameMustMatchIdentifier", new String[]{name, identifier}, fn);
                  }
               }

            }
         } else {
            throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "IdentifierMustBeginWithLetter", identifier, fn);
         }
      }
   }

   /**
    * Rejects a null reference, a null reference type or a null value type, checked in that order,
    * and uses argName to say which item failed. Returns normally when all three are set.
    */
   public static void validateTypeReference(FormulaFunctionDefinition fn, FormulaValueTypeReference type, String argName) throws FormulaFunctionSetupException {
      if (type == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "ItemIsNull", argName, fn);
      } else if (type.getReferenceType() == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "ReferenceTypeIsNull", argName, fn);
      } else if (type.getFormulaValueType() == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FormulaValueTypeIsNull", argName, fn);
      }
   }

   /** Validates one argument definition and returns whether it is optional. */
   public static boolean validateArgument(FormulaFunctionDefinition fn, FormulaFunctionArgumentDefinition arg, int argNumber, boolean lastArgument, boolean optionalArgFound) throws FormulaFunctionSetupException {
      if (arg == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionArgumentDefIsNull", fn);
      } else {
         // The fallback name uses the zero-based position from validateDefinition, so the third
         // argument is reported as "arg2" unless the argument supplies a localized display name.
         String argName = "arg" + argNumber;
         if (arg instanceof LocalizedNames) {
            LocalizedNames on = (LocalizedNames)arg;
            argName = on.getDisplayName();
            if (argName == null) {
               throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionArgumentDefNameIsNull", fn);
            }

            if (on.getDescription() == null) {
               throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionArgumentDefTemplateIsNull", argName, fn);
            }
         }

         FormulaValueTypeReference type = arg.getFormulaValueTypeReference();
         validateTypeReference(fn, type, "FormulaFunctionArgumentDefinition '" + argName + "'");
         // An argument is optional only if it implements
         // OptionalFormulaFunctionArgumentDefinition. Such an argument must carry a non-null
         // default whose value type equals the declared type.
         boolean isOptional = arg instanceof OptionalFormulaFunctionArgumentDefinition;
         if (isOptional) {
            FormulaValueReference defaultValueRef = ((OptionalFormulaFunctionArgumentDefinition)arg).getDefaultValue();
            if (defaultValueRef == null) {
               throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionOptionalArgumentDefaultValueIsNull", argName, fn);
            }

            FormulaValue defaultValue;
            // For value references the default's FormulaValue is checked. Every other reference
            // kind expects the default to be an OperandFieldReference and checks its field's type
            // instead.
            if (type.getReferenceType() == ReferenceType.VALUE_REFERENCE) {
               defaultValue = defaultValueRef.getFormulaValue();
               if (defaultValue == null) {
                  throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionOptionalArgumentDefaultValueIsNull", argName, fn);
               }

               if (defaultValue.getFormulaValueType() != type.getFormulaValueType()) {
                  throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionOptionalArgumentDefaultValueIsNotCorrectType", argName, fn);
               }
            } else {
               OperandField defaultField = ((OperandFieldReference)defaultValueRef).getOperandField();
               if (defaultField == null) {
                  throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionOptionalArgumentDefaultValueIsNull", argName, fn);
               }

               if (defaultField.getFormulaValueType() != type.getFormulaValueType()) {
                  throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionOptionalArgumentDefaultValueIsNotCorrectType", argName, fn);
               }
            }
         } else if (optionalArgFound) {
            throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionArgumentMustBeOptional", argName, fn);
         }

         // Only the final argument may use REMAINING_REFERENCE, whether or not it is optional.
         if (type.getReferenceType() == ReferenceType.REMAINING_REFERENCE && !lastArgument) {
            throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "WildcardMustBeLastFunctionArgument", argName, fn);
         } else {
            return isOptional;
         }
      }
   }

   public static void validateDefinition(FormulaFunctionDefinition fns) throws FormulaFunctionSetupException {
      if (fns == null) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "FunctionDefIsNull", null);
      } else if (!(fns instanceof FormulaFunction) && !(fns instanceof FormulaFunctionDefinition2)) {
         throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "MustImplementFormulaFnOrFieldFormulaFn", fns);
      } else {
         validateIdentifier(fns);
         FormulaFunctionArgumentDefinition[] fn_args = fns.getArguments();
         if (fn_args == null) {
            throw new FormulaFunctionSetupException(ErrorMessages.getResources(), "ArgumentIsNull", fns);
         } else {
            boolean optionalArgFound = false;

            for(int i = 0; i < fn_args.length; ++i) {
               boolean isOptional = validateArgument(fns, fn_args[i], i, i == fn_args.length - 1, optionalArgFound);
               // Only the previous argument's result is carried forward, and that is enough. A
               // required argument directly after an optional one throws, so once any argument is
               // optional, every later one must be too. Example: required, optional, required
               // fails at index 2.
               optionalArgFound = isOptional;
            }

         }
      }
   }

   public String toString() {
      return describe(this);
   }

   /**
    * Produces the identifier, a parenthesized comma-separated list of arguments, then the syntax
    * and flag words. A null definition gives the text "null".
    */
   public static String describe(FormulaFunctionDefinition fn) {
      if (fn == null) {
         return "null";
      } else {
         FormulaFunctionArgumentDefinition[] fn_args = fn.getArguments();
         String s = fn.getIdentifier() + " (";

         for(int i = 0; i < fn_args.length; ++i) {
            if (i > 0) {
               s = s + ", ";
            }

            FormulaValueTypeReference t = fn_args[i].getFormulaValueTypeReference();
            // A remaining reference prints only "..." with no type. Other arguments print the
            // value type, or "any" when it is unknown, followed by the reference type.
            if (t.getReferenceType() == ReferenceType.REMAINING_REFERENCE) {
               s = s + "...";
            } else {
               if (t.getFormulaValueType() == FormulaValueType.unknown) {
                  s = s + "any";
               } else {
                  s = s + t.getFormulaValueType().toString();
               }

               s = s + " " + t.getReferenceType();
            }

            if (fn_args[i] instanceof OptionalFormulaFunctionArgumentDefinition) {
               // Assumes every optional argument has a default reference. validateDefinition
               // guarantees this for any definition that passed it.
               s = s + " DefaultValue=" + ((OptionalFormulaFunctionArgumentDefinition)fn_args[i]).getDefaultValue().getFormulaValue();
            }
         }

         s = s + ")";
         FormulaKind syntax = fn.getSyntax();
         if (syntax != null) {
            s = s + " " + syntax;
         }

         if (fn instanceof FormulaDefinition) {
            FormulaDefinition fd = (FormulaDefinition)fn;
            // Each word is added when isSupported returns true for that syntax, so a definition
            // with the basic-only flag set gets both words.
            if (fd.isSupported(FormulaKind.crystalSyntax)) {
               s = s + " crystalHidden";
            }

            if (fd.isSupported(FormulaKind.basicSyntax)) {
               s = s + " basicHidden";
            }
         }

         if (!fn.isOverridable()) {
            s = s + " notOverridable";
         }

         // The kind is described by FormulaFunction flags first; otherwise "fieldFunction" for
         // FormulaFunctionDefinition2, or else "definitionOnly".
         if (fn instanceof FormulaFunction) {
            FormulaFunction f = (FormulaFunction)fn;
            if (!f.allowCompileTimeEvaluation()) {
               s = s + " notCompileTime";
            }

            if (fn instanceof CustomFunctionDefinition) {
               s = s + " CustomFunction";
            }
         } else if (fn instanceof FormulaFunctionDefinition2) {
            s = s + " fieldFunction";
         } else {
            s = s + " definitionOnly";
         }

         return s;
      }
   }

   private String name;
   private String identifier;
   private FormulaFunctionArgumentDefinition[] arguments;
   private FormulaValueTypeReference[] argumentTypes;
   /**
    * Set from the constructor's supportedByBasicOnly argument. When true, isSupported returns true
    * for every syntax.
    */
   private boolean hidden;
   private FormulaKind syntax;
   /**
    * Gates only getSyntax; isSupported reads syntax directly.
    */
   private boolean hasSyntax;
}
