/*
 * Holds the resource names of parser error messages as string constants. Code refers to a message
 * by constant, and the text comes from localized resources. For example,
 * ErrorMessages.getMessage(locale, key) loads the string for one of these keys.
 */
package com.dranetor.reports.formulas;

/**
 * The class is final and its constructor is private, so it is never instantiated or extended and
 * serves only to group the static keys.
 */
final class ParserErrorMessages {
	/**
	 * Each key is ParserError_ followed by the constant's name with a capital first letter, except
	 * where an abbreviation is kept upper case.
	 */
	public static final String apostropheExpected = "ParserError_ApostropheExpected";
	public static final String quoteExpected = "ParserError_QuoteExpected";
	public static final String rBraceExpected = "ParserError_RBraceExpected";
	public static final String stringTooBig = "ParserError_StringTooBig";
	public static final String fieldNameTooBig = "ParserError_FieldNameTooBig";
	public static final String numberTooBig = "ParserError_NumberTooBig";
	public static final String nameTooBig = "ParserError_NameTooBig";
	public static final String keywordExpected = "ParserError_KeywordExpected";
	public static final String lParenthesisExpected = "ParserError_LParenthesisExpected";
	public static final String lBracketExpected = "ParserError_LBracketExpected";
	public static final String rParenthesisExpected = "ParserError_RParenthesisExpected";
	public static final String rBracketExpected = "ParserError_RBracketExpected";
	public static final String factorExpected = "ParserError_FactorExpected";
	public static final String invalidField = "ParserError_InvalidField";
	public static final String badBooleanRange = "ParserError_BadBooleanRange";
	public static final String varRedeclaration = "ParserError_VarRedeclaration";
	public static final String varNameExpected = "ParserError_VarNameExpected";
	public static final String endOfExprExpected = "ParserError_EndOfExprExpected";
	public static final String varTypeExpected = "ParserError_VarTypeExpected";
	public static final String dateTimeLiteralTooBig = "ParserError_DateTimeLiteralTooBig";
	public static final String dateTimeLiteralParsingFailed = "ParserError_DateTimeLiteralParsingFailed";
	public static final String hashSignExpected = "ParserError_HashSignExpected";
	public static final String statementExpected = "ParserError_StatementExpected";
	public static final String functionNameExpected = "ParserError_FunctionNameExpected";
	public static final String equalSignExpected = "ParserError_EqualSignExpected";
	public static final String basicSyntaxVarRedeclaration = "ParserError_BasicSyntaxVarRedeclaration";
	public static final String newLineExpected = "ParserError_NewLineExpected";
	public static final String unmatchedForAndNextVariables = "ParserError_UnmatchedForAndNextVariables";
	public static final String assignExpected = "ParserError_AssignExpected";
	public static final String colonExpected = "ParserError_ColonExpected";
	public static final String asExpected = "ParserError_AsExpected";
	public static final String isComparisonOperatorExpected = "ParserError_IsComparisonOperatorExpected";
	public static final String formulaTooLong = "ParserError_FormulaTooLong";
	public static final String customFunctionNameExpected = "ParserError_CustomFunctionNameExpected";
	public static final String localVariableRequired = "ParserError_LocalVariableRequired";
	public static final String positiveIntegerExpected = "ParserError_PositiveIntegerExpected";
	/**
	 * Here the abbreviation stays upper case in the key, ParserError_UFLNotFound. Capitalizing
	 * only the first letter of the constant's name would give a different resource name.
	 */
	public static final String uflNotFound = "ParserError_UFLNotFound";
	/**
	 * Follows the same upper-case abbreviation as uflNotFound, giving
	 * ParserError_VisualBasicUFLNotFound.
	 */
	public static final String visualBasicUflNotFound = "ParserError_VisualBasicUFLNotFound";
	public static final String keywordPhraseExpected = "ParserError_KeywordPhraseExpected";
	public static final String constantExpressionExpected = "ParserError_ConstantExpressionExpected";

	/**
	 * Private so no instance can be created; every member is a static key.
	 */
	private ParserErrorMessages() {
	}
}
