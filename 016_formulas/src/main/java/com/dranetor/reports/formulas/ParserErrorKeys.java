/*
 * Holds the parser's error message keys as string constants; each value is the text ParserError_
 * followed by the constant's words in camel case, e.g. VAR_TYPE_EXPECTED is
 * ParserError_VarTypeExpected.
 */
package com.dranetor.reports.formulas;

/**
 * The class is package-private, so although the constants are public they can be reached only from
 * this package.
 */
final class ParserErrorKeys
{

    /**
     * These are compile-time constants, so the Java compiler copies their values into the code
     * that uses them; changing a value means recompiling every user, not only this class.
     */
    public static final String APOSTROPHE_EXPECTED = "ParserError_ApostropheExpected";
    public static final String QUOTE_EXPECTED = "ParserError_QuoteExpected";
    public static final String RBRACE_EXPECTED = "ParserError_RBraceExpected";
    public static final String STRING_TOO_BIG = "ParserError_StringTooBig";
    public static final String FIELD_NAME_TOO_BIG = "ParserError_FieldNameTooBig";
    public static final String NUMBER_TOO_BIG = "ParserError_NumberTooBig";
    public static final String NAME_TOO_BIG = "ParserError_NameTooBig";
    public static final String KEYWORD_EXPECTED = "ParserError_KeywordExpected";
    public static final String LPARENTHESIS_EXPECTED = "ParserError_LParenthesisExpected";
    public static final String LBRACKET_EXPECTED = "ParserError_LBracketExpected";
    public static final String RPARENTHESIS_EXPECTED = "ParserError_RParenthesisExpected";
    public static final String RBRACKET_EXPECTED = "ParserError_RBracketExpected";
    public static final String FACTOR_EXPECTED = "ParserError_FactorExpected";
    public static final String INVALID_FIELD = "ParserError_InvalidField";
    public static final String BAD_BOOLEAN_RANGE = "ParserError_BadBooleanRange";
    public static final String VAR_REDECLARATION = "ParserError_VarRedeclaration";
    public static final String ARG_REDECLARATION = "ParserError_ArgRedeclaration";
    public static final String VAR_NAME_EXPECTED = "ParserError_VarNameExpected";
    public static final String END_OF_EXPR_EXPECTED = "ParserError_EndOfExprExpected";
    public static final String VAR_TYPE_EXPECTED = "ParserError_VarTypeExpected";
    public static final String DATE_TIME_LITERAL_TOO_BIG = "ParserError_DateTimeLiteralTooBig";
    public static final String DATE_TIME_LITERAL_PARSING_FAILED = "ParserError_DateTimeLiteralParsingFailed";
    public static final String HASH_SIGN_EXPECTED = "ParserError_HashSignExpected";
    public static final String STATEMENT_EXPECTED = "ParserError_StatementExpected";
    public static final String FUNCTION_NAME_EXPECTED = "ParserError_FunctionNameExpected";
    public static final String EQUAL_SIGN_EXPECTED = "ParserError_EqualSignExpected";
    public static final String BASIC_SYNTAX_VAR_REDECLARATION = "ParserError_BasicSyntaxVarRedeclaration";
    public static final String NEW_LINE_EXPECTED = "ParserError_NewLineExpected";
    public static final String UNMATCHED_FOR_AND_NEXT_VARIABLES = "ParserError_UnmatchedForAndNextVariables";
    public static final String ASSIGN_EXPECTED = "ParserError_AssignExpected";
    public static final String COLON_EXPECTED = "ParserError_ColonExpected";

    /**
     * A new key should keep the same ParserError_ plus camel-case form as the rest.
     */
    public static final String AS_EXPECTED = "ParserError_AsExpected";

    public static final String IS_COMPARISON_OPERATOR_EXPECTED = "ParserError_IsComparisonOperatorExpected";

    public static final String FORMULA_TOO_LONG = "ParserError_FormulaTooLong";

    public static final String CUSTOM_FUNCTION_NAME_EXPECTED = "ParserError_CustomFunctionNameExpected";

    public static final String LOCAL_VARIABLE_REQUIRED = "ParserError_LocalVariableRequired";

    public static final String POSITIVE_INTEGER_EXPECTED = "ParserError_PositiveIntegerExpected";

    public static final String UFL_NOT_FOUND = "ParserError_UFLNotFound";

    public static final String VISUAL_BASIC_UFL_NOT_FOUND = "ParserError_VisualBasicUFLNotFound";

    /**
     * Used for signalling that a keyword phrase was expected.
     */
    public static final String KEYWORD_PHRASE_EXPECTED = "ParserError_KeywordPhraseExpected";

    public static final String CONSTANT_EXPRESSION_EXPECTED = "ParserError_ConstantExpressionExpected";

    /**
     * The private constructor and the final class leave the constants as the class's only use.
     */
    private ParserErrorKeys()
    {
        // not to be instantiated
    }
}
