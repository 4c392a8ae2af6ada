/*
 * Collects the string keys the parser uses to name its error messages, as constants in a class
 * that can't be instantiated. Most values are the constant's name without Key, capitalized and
 * placed after the ParserError_ prefix. The two UFL keys break that pattern by spelling UFL in
 * capitals, so a key can't always be rebuilt from the constant name.
 */
package com.dranetor.reports.formulas;

final class ParserErrorKeys {
   /**
    * Keys for literals that aren't closed with their expected delimiter, and for strings over the
    * length limit.
    */
   public static final String apostropheExpectedKey = "ParserError_ApostropheExpected";
   public static final String quoteExpectedKey = "ParserError_QuoteExpected";
   public static final String rBraceExpectedKey = "ParserError_RBraceExpected";
   public static final String stringTooBigKey = "ParserError_StringTooBig";
   /**
    * Length-limit keys for field names, numbers and names.
    */
   public static final String fieldNameTooBigKey = "ParserError_FieldNameTooBig";
   public static final String numberTooBigKey = "ParserError_NumberTooBig";
   public static final String nameTooBigKey = "ParserError_NameTooBig";
   /**
    * Keys for a missing keyword, opening or closing parenthesis or bracket, or missing factor.
    */
   public static final String keywordExpectedKey = "ParserError_KeywordExpected";
   public static final String lParenthesisExpectedKey = "ParserError_LParenthesisExpected";
   public static final String lBracketExpectedKey = "ParserError_LBracketExpected";
   public static final String rParenthesisExpectedKey = "ParserError_RParenthesisExpected";
   public static final String rBracketExpectedKey = "ParserError_RBracketExpected";
   public static final String factorExpectedKey = "ParserError_FactorExpected";
   /**
    * Keys for an invalid field reference, a bad boolean range, and a variable or argument declared
    * twice.
    */
   public static final String invalidFieldKey = "ParserError_InvalidField";
   public static final String badBooleanRangeKey = "ParserError_BadBooleanRange";
   public static final String varRedeclarationKey = "ParserError_VarRedeclaration";
   public static final String argRedeclarationKey = "ParserError_ArgRedeclaration";
   /**
    * Keys for declaration errors: a missing variable name or type, and text remaining where the
    * expression should end.
    */
   public static final String varNameExpectedKey = "ParserError_VarNameExpected";
   public static final String endOfExprExpectedKey = "ParserError_EndOfExprExpected";
   public static final String varTypeExpectedKey = "ParserError_VarTypeExpected";
   /**
    * Keys for date-time literals that are too long, fail to parse, or lack the closing hash sign.
    */
   public static final String dateTimeLiteralTooBigKey = "ParserError_DateTimeLiteralTooBig";
   public static final String dateTimeLiteralParsingFailedKey = "ParserError_DateTimeLiteralParsingFailed";
   public static final String hashSignExpectedKey = "ParserError_HashSignExpected";
   /**
    * Keys for statement-level errors, including a Basic-syntax variable declared twice and For and
    * Next variables that don't agree.
    */
   public static final String statementExpectedKey = "ParserError_StatementExpected";
   public static final String functionNameExpectedKey = "ParserError_FunctionNameExpected";
   public static final String equalSignExpectedKey = "ParserError_EqualSignExpected";
   public static final String basicSyntaxVarRedeclarationKey = "ParserError_BasicSyntaxVarRedeclaration";
   public static final String newLineExpectedKey = "ParserError_NewLineExpected";
   public static final String unmatchedForAndNextVariablesKey = "ParserError_UnmatchedForAndNextVariables";
   public static final String assignExpectedKey = "ParserError_AssignExpected";
   public static final String colonExpectedKey = "ParserError_ColonExpected";
   public static final String asExpectedKey = "ParserError_AsExpected";
   public static final String isComparisonOperatorExpectedKey = "ParserError_IsComparisonOperatorExpected";
   /**
    * Keys for an over-long formula, a missing custom function name, a required local variable, and
    * a required positive integer.
    */
   public static final String formulaTooLongKey = "ParserError_FormulaTooLong";
   public static final String customFunctionNameExpectedKey = "ParserError_CustomFunctionNameExpected";
   public static final String localVariableRequiredKey = "ParserError_LocalVariableRequired";
   public static final String positiveIntegerExpectedKey = "ParserError_PositiveIntegerExpected";
   /**
    * Keys for a user function library that can't be found, in general and in the Visual Basic
    * case.
    */
   public static final String uflNotFoundKey = "ParserError_UFLNotFound";
   public static final String visualBasicUflNotFoundKey = "ParserError_VisualBasicUFLNotFound";
   public static final String keywordPhraseExpectedKey = "ParserError_KeywordPhraseExpected";
   public static final String constantExpressionExpectedKey = "ParserError_ConstantExpressionExpected";
   /**
    * Keys for annotation blocks: a block that doesn't end, an annotation declared twice, and an
    * annotation in the wrong position.
    */
   public static final String endOfFormulaAnnotationBlockExpectedKey = "ParserError_EndOfFormulaAnnotationBlockExpected";
   public static final String formulaAnnotationRedeclarationKey = "ParserError_FormulaAnnotationRedeclaration";
   public static final String invalidPositionForAnnotationKey = "ParserError_InvalidPositionForAnnotation";

   /**
    * The private constructor keeps the class a holder of constants only.
    */
   private ParserErrorKeys() {
      super();
   }
}
