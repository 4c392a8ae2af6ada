/*
 * Holds string keys that name the parse errors the formula parser can report, one constant per
 * error condition. Each value is the text "ParserError_" followed by the error's name, which is
 * mostly the constant's name with its first letter capitalised. The class only holds constants and
 * cannot be instantiated.
 */
package com.jalrolor.reports.formulas;

/**
 * String value constants for errors that can be thrown during parsing
 */
final class ParserErrorKeys
{
	/**
	 * Private so that the class serves only as a namespace for its constants.
	 */
	private ParserErrorKeys()
	{
		// nothing
	}

	/**
	 * The values are keys, not message texts, and are compared as strings. Renaming a value
	 * changes the key seen by whatever matches on it, so values should stay stable even when
	 * constants are renamed.
	 */
	public final static String apostropheExpected = "ParserError_ApostropheExpected";
	public final static String quoteExpected = "ParserError_QuoteExpected";
	public final static String rBraceExpected = "ParserError_RBraceExpected";
	public final static String stringTooBig = "ParserError_StringTooBig";
	public final static String fieldNameTooBig = "ParserError_FieldNameTooBig";
	public final static String numberTooBig = "ParserError_NumberTooBig";
	public final static String nameTooBig = "ParserError_NameTooBig";
	public final static String keywordExpected = "ParserError_KeywordExpected";
	public final static String lParenthesisExpected = "ParserError_LParenthesisExpected";
	public final static String lBracketExpected = "ParserError_LBracketExpected";
	public final static String rParenthesisExpected = "ParserError_RParenthesisExpected";
	public final static String rBracketExpected = "ParserError_RBracketExpected";
	public final static String factorExpected = "ParserError_FactorExpected";
	public final static String invalidField = "ParserError_InvalidField";
	public final static String badBooleanRange = "ParserError_BadBooleanRange";
	public final static String varRedeclaration = "ParserError_VarRedeclaration";
	public final static String argRedeclaration = "ParserError_ArgRedeclaration";
	public final static String varNameExpected = "ParserError_VarNameExpected";
	public final static String endOfExprExpected = "ParserError_EndOfExprExpected";
	public final static String varTypeExpected = "ParserError_VarTypeExpected";
	public final static String dateTimeLiteralTooBig = "ParserError_DateTimeLiteralTooBig";
	public final static String dateTimeLiteralParsingFailed = "ParserError_DateTimeLiteralParsingFailed";
	public final static String hashSignExpected = "ParserError_HashSignExpected";
	public final static String statementExpected = "ParserError_StatementExpected";
	public final static String functionNameExpected = "ParserError_FunctionNameExpected";
	public final static String equalSignExpected = "ParserError_EqualSignExpected";
	/**
	 * Used for redeclaration in Basic syntax, separately from the plain varRedeclaration key
	 * above.
	 */
	public final static String basicSyntaxVarRedeclaration = "ParserError_BasicSyntaxVarRedeclaration";
	public final static String newLineExpected = "ParserError_NewLineExpected";
	public final static String unmatchedForAndNextVariables = "ParserError_UnmatchedForAndNextVariables";
	public final static String assignExpected = "ParserError_AssignExpected";
	public final static String colonExpected = "ParserError_ColonExpected";
	public final static String asExpected = "ParserError_AsExpected";
	public final static String isComparisonOperatorExpected = "ParserError_IsComparisonOperatorExpected";
	public final static String formulaTooLong = "ParserError_FormulaTooLong";
	public final static String customFunctionNameExpected = "ParserError_CustomFunctionNameExpected";
	public final static String localVariableRequired = "ParserError_LocalVariableRequired";
	
	/**
	 * Unlike most keys here, this one names the kind of value required rather than a missing
	 * token.
	 */
	public final static String positiveIntegerExpected = "ParserError_PositiveIntegerExpected";

	/**
	 * These values spell "UFL" in capitals although the constant names use "Ufl", so the
	 * capitalisation rule does not hold for them.
	 */
	public final static String uflNotFound = "ParserError_UFLNotFound";
	public final static String visualBasicUflNotFound = "ParserError_VisualBasicUFLNotFound";
	public final static String keywordPhraseExpected = "ParserError_KeywordPhraseExpected";

	/**
	 * Reports a spot where an expression must be constant but is not.
	 */
	public final static String constantExpressionExpected = "ParserError_ConstantExpressionExpected";
}
