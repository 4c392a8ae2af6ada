package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DTSParser;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements utility functions for parsing the text of a formula.  This class
 * also serves to scan over the formula one token at a time.
 *
 */
abstract class ReservedNameChecker {
	/**
	 * Supplies the parse of one operator level; the formula parser chains its levels with these.
	 */
	interface ExpressionSupplier {
		ExpressionNode get() throws FormulaException;
	}

	/**
	 * Keywords used in Crystal Syntax to declare variables
	 */
	static final Map<String, ExpressionNodeType> typeKeywords = new HashMap<String, ExpressionNodeType>();

	/**
	 * Operators used in Basic Syntax
	 */
	static final Map<String, ExpressionNodeType> basicKeywords;

	/**
	 * Operators used in both Crystal and Basic Syntax
	 */
	static final Map<String, ExpressionNodeType> crystalKeywords;

	/**
	 * Maps keywords represending boolean literals to their literal values
	 */
	static final Map<String, BooleanValue> booleanLiterals;

	static {
		typeKeywords.put("numbervar", ExpressionNodeType.NumberVar);
		typeKeywords.put("currencyvar", ExpressionNodeType.CurrencyVar);
		typeKeywords.put("booleanvar", ExpressionNodeType.BooleanVar);
		typeKeywords.put("datevar", ExpressionNodeType.DateVar);
		typeKeywords.put("timevar", ExpressionNodeType.TimeVar);
		typeKeywords.put("datetimevar", ExpressionNodeType.DateTimeVar);
		typeKeywords.put("stringvar", ExpressionNodeType.StringVar);
		typeKeywords.put("array", ExpressionNodeType.ArrayDecl);
		typeKeywords.put("default", ExpressionNodeType.Default);

		basicKeywords = new HashMap<String, ExpressionNodeType>();
		basicKeywords.put("dim", ExpressionNodeType.DimVar);
		basicKeywords.put("as", ExpressionNodeType.As);
		basicKeywords.put("number", ExpressionNodeType.NumberVar);
		basicKeywords.put("double", ExpressionNodeType.NumberVar);
		basicKeywords.put("currency", ExpressionNodeType.CurrencyVar);
		basicKeywords.put("boolean", ExpressionNodeType.BooleanVar);
		basicKeywords.put("date", ExpressionNodeType.DateVar);
		basicKeywords.put("time", ExpressionNodeType.TimeVar);
		basicKeywords.put("datetime", ExpressionNodeType.DateTimeVar);
		basicKeywords.put("string", ExpressionNodeType.StringVar);

		basicKeywords.put("elseif", ExpressionNodeType.ElseIf);
		basicKeywords.put("end", ExpressionNodeType.End);
		basicKeywords.put("until", ExpressionNodeType.Until);
		basicKeywords.put("wend", ExpressionNodeType.Wend);
		basicKeywords.put("next", ExpressionNodeType.NextIteration);
		basicKeywords.put("rem", ExpressionNodeType.Rem);
		basicKeywords.put("let", ExpressionNodeType.Let);
		basicKeywords.put("call", ExpressionNodeType.BasicSyntaxCall);

		crystalKeywords = new HashMap<String, ExpressionNodeType>();
		crystalKeywords.put("shared", ExpressionNodeType.SharedVar);
		crystalKeywords.put("global", ExpressionNodeType.GlobalVar);
		crystalKeywords.put("local", ExpressionNodeType.LocalVar);
		crystalKeywords.put("range", ExpressionNodeType.RangeDecl);

		crystalKeywords.put("not", ExpressionNodeType.Not);
		crystalKeywords.put("to", ExpressionNodeType.RangeTo);
		crystalKeywords.put("_to", ExpressionNodeType.Range_To);
		crystalKeywords.put("to_", ExpressionNodeType.RangeTo_);
		crystalKeywords.put("_to_", ExpressionNodeType.Range_To_);
		crystalKeywords.put("upto", ExpressionNodeType.RangeUpTo);
		crystalKeywords.put("upto_", ExpressionNodeType.RangeUpTo_);
		crystalKeywords.put("upfrom", ExpressionNodeType.RangeUpFrom);
		crystalKeywords.put("upfrom_", ExpressionNodeType.RangeUpFrom_);
		crystalKeywords.put("is", ExpressionNodeType.Is);
		crystalKeywords.put("in", ExpressionNodeType.In);
		crystalKeywords.put("and", ExpressionNodeType.And);
		crystalKeywords.put("or", ExpressionNodeType.Or);
		crystalKeywords.put("xor", ExpressionNodeType.Xor);
		crystalKeywords.put("eqv", ExpressionNodeType.Eqv);
		crystalKeywords.put("imp", ExpressionNodeType.Imp);
		crystalKeywords.put("mod", ExpressionNodeType.Mod);

		crystalKeywords.put("if", ExpressionNodeType.If);
		crystalKeywords.put("then", ExpressionNodeType.Then);
		crystalKeywords.put("else", ExpressionNodeType.Else);
		crystalKeywords.put("do", ExpressionNodeType.Do);
		crystalKeywords.put("for", ExpressionNodeType.For);
		crystalKeywords.put("while", ExpressionNodeType.While);
		crystalKeywords.put("exit", ExpressionNodeType.Exit);
		crystalKeywords.put("step", ExpressionNodeType.Step);
		crystalKeywords.put("select", ExpressionNodeType.Select);
		crystalKeywords.put("case", ExpressionNodeType.Case);
		crystalKeywords.put("startswith", ExpressionNodeType.StartsWith);
		crystalKeywords.put("like", ExpressionNodeType.Like);
		crystalKeywords.put("redim", ExpressionNodeType.Redim);
		crystalKeywords.put("preserve", ExpressionNodeType.Preserve);
		crystalKeywords.put("function", ExpressionNodeType.CustomFunction);
		crystalKeywords.put("optional", ExpressionNodeType.Optional);
		crystalKeywords.put("option", ExpressionNodeType.Option);
		crystalKeywords.put("loop", ExpressionNodeType.Loop);

		crystalKeywords.put("isnull", ExpressionNodeType.IsNull);

		booleanLiterals = new HashMap<String, BooleanValue>();
		booleanLiterals.put("true", BooleanValue.TRUE);
		booleanLiterals.put("false", BooleanValue.FALSE);
		booleanLiterals.put("yes", BooleanValue.TRUE);
		booleanLiterals.put("no", BooleanValue.FALSE);
	}

	/**
	 * Builds an array of all keywords that apply to the given syntax.
	 */
	static FormulaLanguageObject[] getKeywords(FormulaInfo.Syntax syntax) {
		// A null syntax yields the union of every keyword map. A syntax other than Crystal or
		// Basic yields null, not an empty array.
		if (syntax == null) {
			return getAllKeywords();
		} else if (syntax == FormulaInfo.Syntax.crystalSyntax) {
			return getCrystalSyntaxKeywords();
		} else if (syntax == FormulaInfo.Syntax.basicSyntax) {
			return getBasicSyntaxKeywords();
		}
		return null;
	}

	/**
	 * Builds an array of all keywords known to this parser.
	 */
	private static FormulaLanguageObject[] getAllKeywords() {
		// The array is sized as the sum of the map sizes, and each copy starts where the previous
		// one ended, so every slot is filled. Order within each map follows HashMap iteration and
		// is not fixed.
		FormulaLanguageObject[] keywords;
		keywords =
			new FormulaLanguageObject[crystalKeywords.size()
				+ typeKeywords.size()
				+ basicKeywords.size()
				+ booleanLiterals.size()];
		int i = 0;

		copyKeywords(crystalKeywords.keySet(), keywords, i);
		i += crystalKeywords.size();
		copyKeywords(typeKeywords.keySet(), keywords, i);
		i += typeKeywords.size();
		copyKeywords(basicKeywords.keySet(), keywords, i);
		i += basicKeywords.size();
		copyKeywords(booleanLiterals.keySet(), keywords, i);

		return keywords;
	}

	/**
	 * Builds an array of all keywords known in Crystal Syntax
	 */
	private static FormulaLanguageObject[] getCrystalSyntaxKeywords() {
		FormulaLanguageObject[] keywords;
		keywords =
			new FormulaLanguageObject[crystalKeywords.size()
				+ typeKeywords.size()
				+ booleanLiterals.size()];
		int i = 0;

		copyKeywords(crystalKeywords.keySet(), keywords, i);
		i += crystalKeywords.size();
		copyKeywords(typeKeywords.keySet(), keywords, i);
		i += typeKeywords.size();
		copyKeywords(booleanLiterals.keySet(), keywords, i);
		return keywords;
	}

	/**
	 * Builds an array of all keywords known in Basic Syntax
	 */
	private static FormulaLanguageObject[] getBasicSyntaxKeywords() {
		FormulaLanguageObject[] keywords;
		keywords =
			new FormulaLanguageObject[crystalKeywords.size()
				+ basicKeywords.size()
				+ booleanLiterals.size()];
		int i = 0;

		copyKeywords(crystalKeywords.keySet(), keywords, i);
		i += crystalKeywords.size();
		copyKeywords(basicKeywords.keySet(), keywords, i);
		i += basicKeywords.size();
		copyKeywords(booleanLiterals.keySet(), keywords, i);
		return keywords;
	}

	/**
	 * Helper method to wrap keywords in <code>FormulaLanguageObjectStringWrapper</code> objects and copy
	 * them to the array.
	 */
	private static void copyKeywords(Set<String> source, FormulaLanguageObject[] dest, int offset) {
		// Writes exactly source.size() entries starting at offset. The caller must advance its own
		// offset by that same count.
		int i = offset;
		for (String s : source) {
			dest[i++] = new FormulaLanguageObjectStringWrapper(s);
		}
	}

	public static FormulaParser create(FormulaEnvironment env) {
		FormulaInfo.Syntax syntax = env.getFormulaInfo().getSyntax();
		// Syntax values 0 and 1 select the Crystal and Basic parsers; any other value returns
		// null.
		int value = syntax.value();
		switch (value) {
			case 0: // Crystal syntax
				return new ControlStructureParser(env);
			case 1: // Basic syntax
				return new FormulaStatementParser(env);
		}
		return null;
	}

	final FormulaEnvironment environment;
	final String formulaText;
	ExpressionNode token;

	/**
	 * The literal value of the current token
	 */
	String tokenText = null;
	StringBuilder tokenBuffer = new StringBuilder();

	/**
	 * Most recent token start location
	 */
	int position = 0;

	/**
	 * Start location of <code>lookahead</code>
	 */
	int nextPosition = 0;

	/**
	 * Location of character one beyond the end of <code>lookahead</code>
	 */
	int currentPosition = 0;

	/**
	 * Source of the formula text
	 */
	CharSource tokenReader;

	/**
	 * Current character
	 */
	char currentChar = ' ';

	/**
	 * Next character
	 */
	char nextChar = ' ';

	/**
	 * True if we have reached the end of the source text
	 */
	boolean atEnd = false;

	/**
	 * Variables already seen in the parse, if any.
	 *
	 * @see #matchVariable(String)
	 */
	Map<String, VariableNode> variables = new HashMap<String, VariableNode>();

	boolean formulaComplete = false;

	boolean inFunctionDecl = false;

	protected int annotationKind = 0;

	protected int annotationStart = 0;

	protected int annotationEnd = 0;

	ReservedNameChecker(FormulaEnvironment env) {
		this.environment = env;
		formulaText = env.getFormulaInfo().getText();
		// The starting node is built from the whole formula text, and each token node is derived
		// from the one before it.
		token = ExpressionNode.fromString(formulaText);
	}

	/**
	 * Parse out an expression node tree
	 */
	public abstract ExpressionNode parse() throws FormulaException;

	// Parses the next token
	void nextToken() throws FormulaException {
		skipWhitespace();
		// Each token starts from a copy of the previous node, with its start set to the first
		// character of the token.
		token = ExpressionNode.makeUnknownLeaf(token);
		token.startLocation = position;
		tokenText = "";
		tokenBuffer.setLength(0);

		switch (currentChar) {
			// Numeric constant values with decimal point
			case '.' :
				if (Character.isDigit(nextChar)) {
					parseNumber();
				} else {
					// TODO: flag error
					token = ExpressionNode.makeUnknownLeaf(token);
				}
				break;
			// Numeric constant values without decimal point
			case '0' :
			case '1' :
			case '2' :
			case '3' :
			case '4' :
			case '5' :
			case '6' :
			case '7' :
			case '8' :
			case '9' :
				parseNumber();
				break;

			// Line comments are removed from the input
			case '/' :
				{
					// Line comment
					if (nextChar == '/') {
						// After the comment, the next token is parsed in its place. Consecutive
						// comment lines recurse once each.
						skipToEndOfLine();
						nextToken();
						break;
					}
					int n = position;
					advance();
					token = new UnknownNode(token, ExpressionNodeType.Divide);
					break;
				}

			// Recognize operators
			case '+' :
				token = new UnknownNode(token, ExpressionNodeType.Add);
				advance();
				break;
			case '-' :
				token = new UnknownNode(token, ExpressionNodeType.Subtract);
				advance();
				break;
			case '*' :
				token = new UnknownNode(token, ExpressionNodeType.Multiply);
				advance();
				break;
			case '^' :
				token = new UnknownNode(token, ExpressionNodeType.Power);
				advance();
				break;
			case '\\' :
				token = new UnknownNode(token, ExpressionNodeType.IntegerDivide);
				advance();
				break;
			case '&' :
				token = new UnknownNode(token, ExpressionNodeType.Ampersand);
				advance();
				break;

			// String literals in either apostrophes or quotes
			case '\'' :
			case '"' :
				parseString();
				break;

			// Date literals
			case '#' :
				parseDateTimeLiteral();
				break;

			// Braces contain a field or parameter name
			case '{' :
				parseBraceLiteral();
				break;

			// Equality Relational operator
			case '=' :
				token = new UnknownNode(token, ExpressionNodeType.Equal);
				advance();
				break;

			case '<' :
				// For a two-character operator the branch consumes the first character and the
				// shared advance below consumes the second. For a lone '<' only the shared advance
				// runs. The same holds for '>' and ':'.
				if (nextChar == '=') {
					token = new UnknownNode(token, ExpressionNodeType.NotGreaterThan);
					advance();
				} else if (nextChar == '>') {
					token = new UnknownNode(token, ExpressionNodeType.NotEqual);
					advance();
				} else {
					token = new UnknownNode(token, ExpressionNodeType.LessThan);
				}
				advance();
				break;

			case '>' :
				if (nextChar == '=') {
					token = new UnknownNode(token, ExpressionNodeType.NotLessThan);
					advance();
				} else {
					token = new UnknownNode(token, ExpressionNodeType.GreaterThan);
				}
				advance();
				break;

			case '[' :
				token = new UnknownNode(token, ExpressionNodeType.LBracket);
				advance();
				break;

			case ']' :
				token = new UnknownNode(token, ExpressionNodeType.RBracket);
				advance();
				break;

			case ',' :
				token = new UnknownNode(token, ExpressionNodeType.Comma);
				advance();
				break;

			case '(' :
				token = new UnknownNode(token, ExpressionNodeType.LParenthesis);
				advance();
				break;

			case ')' :
				token = new UnknownNode(token, ExpressionNodeType.RParenthesis);
				advance();
				break;

			case '%' :
				token = new UnknownNode(token, ExpressionNodeType.PerCent);
				advance();
				break;

			case ';' :
				token = new UnknownNode(token, ExpressionNodeType.Semicolon);
				advance();
				break;

				// Colons differ from semicolons
			case ':' :
				if (nextChar == '=') {
					token = new UnknownNode(token, ExpressionNodeType.Assign);
					advance();
				} else {
					token = new UnknownNode(token, ExpressionNodeType.Colon);
				}
				advance();
				break;

			case '$' :
				token = new UnknownNode(token, ExpressionNodeType.ToCurrency);
				advance();
				break;

			case '\0' : // end of the input string
				// The terminator is not consumed, so every further call reports EndOfText again.
				token = new UnknownNode(token, ExpressionNodeType.EndOfText);
				break;

			default :
				// Other digits start numbers; identifiers are keywords,
				// names, boolean values, variables or function calls.
				if (Character.isDigit(currentChar)) {
					parseNumber();
				} else if (Character.isLetter(currentChar) || (currentChar == '_')) {
					parseName();
				} else {
					// TODO: flag error
					token = ExpressionNode.makeUnknownLeaf(token);
				}
				break;
		}
		// tokenStart now points at the first unread character, so the recorded span excludes its
		// end.
		token.endLocation = position;
	}

	/** Skip over whitespaces. */
	void skipWhitespace() {
		// whitespace: space(32), tab(9), newline(10), form feed (12: not included)
		while (currentChar == ' ' || currentChar == '\n' || currentChar == '\t') {
			advance();
		}
	}

	// Parse the annotation up to the comment closer '*/'.  Fails if the formula
	// already has an annotation or if the closer is missing.
	void parseAnnotationBlock(final int kind) throws FormulaException {
		// annotationEnd stays 0 until an annotation has been read. A closed annotation always ends
		// past offset 0 because the closer takes two characters.
		if (annotationEnd != 0) {
			// only allowed once in formula
			token.endLocation = position;
			token = ExpressionNode.makeUnknownLeaf(token);
			syntaxError("ParserError_FormulaAnnotationRedeclaration");
		}
		annotationKind = kind;
		// The annotation starts with its opening comment token.
		annotationStart = token.startLocation;
		while (true) {
			if (currentChar == '\0') {
				break;
			}
			if (currentChar != '*' || nextChar != '/') {
				advance();
			} else {
				break;
			}
		}
		if (currentChar == '*') {
			// End of block annotation comment found
			// Consume last two characters of closing comment
			advance(); // '*'
			advance(); // '/'
			// One line feed right after the closer belongs to the annotation, so annotationEnd
			// falls at the start of the next line.
			if (currentChar == '\n') {
				advance(); // LF
			}
			annotationEnd = position;
		} else {
			// Mark the end of the erroneous note
			token.endLocation = position;
			token = ExpressionNode.makeUnknownLeaf(token);
			// Error if current is nul
			syntaxError("ParserError_EndOfFormulaAnnotationBlockExpected");
		}
	}

	// Skip over line comment.
	void skipToEndOfLine() {
		while (currentChar != '\n' && currentChar != '\0') {
			advance();
		}
	}

	/**
	 * Reads a quoted string literal into <code>literal</code> and updates the
	 * expression node
	 */
	void parseString() throws FormulaException {
		char delim = currentChar;

		advance();
		// A doubled delimiter stands for one delimiter in the value: 'it''s' reads as it's. A
		// newline ends the scan, so literals cannot span lines. Because the end of text shows up
		// as a newline first, an unclosed literal at the end also fails here.
		while ((currentChar != '\n')
			&& ((currentChar != delim) || (nextChar == delim)))
		 {
			tokenBuffer.append(currentChar);
			if (currentChar == delim) {
				advance();
			}
			advance();
		}

		if (currentChar == delim) {
			tokenText = tokenBuffer.toString();
			advance();
			token.endLocation = position;
			token = new ValueNode(token, StringValue.fromString(tokenText));
		} else {
			token.endLocation = position;
			token = ExpressionNode.makeUnknownLeaf(token);
			syntaxError(
				delim == '\"'
					? "ParserError_QuoteExpected"
					: "ParserError_ApostropheExpected");
		}
	}

	/**
	 * Reads a quoted date or date/time literal into <code>literal</code> and
	 * updates the expression node
	 */
	void parseDateTimeLiteral() throws FormulaException {
		char delim = '#';

		advance();
		// Same scanning rules as string literals, with '#' as the delimiter and '##' for a literal
		// hash sign.
		while ((currentChar != '\n')
			&& ((currentChar != delim) || (nextChar == delim)))
		 {
			tokenBuffer.append(currentChar);
			if (currentChar == delim) {
				advance();
			}
			advance();
		}

		if (currentChar == delim) {
			tokenText = tokenBuffer.toString();
			advance();
			token.endLocation = position;
			// Date text is always parsed with US conventions, independent of any other locale
			// setting.
			DateTimeValue date = parseDateTime(tokenText);
			if (date == null) {
				token = ExpressionNode.makeUnknownLeaf(token);
				syntaxError("ParserError_DateTimeLiteralParsingFailed");
			} else {
				token = new ValueNode(token, date);
			}
		} else {
			token.endLocation = position;
			token = ExpressionNode.makeUnknownLeaf(token);
			syntaxError("ParserError_HashSignExpected");
		}
	}

	/**
	 * Reads a curly-bracketed field or parameter reference into
	 * <code>literal</code> and updates the expression node
	 */
	void parseBraceLiteral() throws FormulaException {
		advance();
		// There is no escape for '}', so a field name cannot contain one. A newline or the end of
		// text stops the scan and leads to an error.
		while ((currentChar != '}') && (currentChar != '\n')) {
			tokenBuffer.append(currentChar);
			advance();
		}

		if (currentChar == '}') {
			// The braces are put back because the client looks fields up by their full formula
			// form, such as {Name}.
			tokenBuffer.insert(0, "{");
			tokenBuffer.append("}");
			tokenText = tokenBuffer.toString();
			advance();
			token.endLocation = position;
			OperandField field =
				environment.getFormulaClient().getFieldByFormulaForm(tokenText);
			if (field == null) {
				token = ExpressionNode.makeUnknownLeaf(token);
				syntaxError("ParserError_InvalidField");
			} else {
				token = new FieldValueNode(token, field);
			}
		} else {
			token.endLocation = position;
			token = ExpressionNode.makeUnknownLeaf(token);
			syntaxError("ParserError_RBraceExpected");
		}
	}

	/**
	 * Reads a number literal and upadates the expression node
	 */
	void parseNumber() {
		double number = 0.0;
		// Digits before and after the point are collected into one integer, and scale counts the
		// fraction digits as a power of ten.
		while (Character.isDigit(currentChar)) {
			number = number * 10.0 + Character.digit(currentChar, 10);
			advance();
		}

		double scale = 1.0;
		if (currentChar == '.') {
			advance();
			while (Character.isDigit(currentChar)) {
				number = number * 10.0 + Character.digit(currentChar, 10);
				scale *= 10.0;
				advance();
			}
		}

		// The value passed on is 100 times the literal. For "12.34": number 1234, scale 100,
		// result 1234. "5" gives 500. ".5" gives number 5, scale 10, result 50. No sign or
		// exponent is read here.
		number = 100.0 / scale * number;
		token = new ValueNode(token, NumberValue.fromScaledDouble(number));
	}

	/**
	 * Reads an identifier (keyword, variable or function name) into
	 * <code>literal</code> and updates the expression node
	 */
	void parseName() {
		// At least one character is taken, since the caller has already seen a letter or
		// underscore. The rest may be letters, digits or underscores.
		do {
			tokenBuffer.append(currentChar);
			advance();
		} while (currentChar == '_' || Character.isLetterOrDigit(currentChar));
		tokenText = tokenBuffer.toString();
		token.endLocation = position;
		// Lookups use the lower-cased form. The original spelling stays in literal for name and
		// function nodes.
		String normalizedLiteral = tokenText.toLowerCase(FormulaParser.LOCALE);

		// Order matters. Keywords win over boolean literals, which win over known variables, then
		// functions. A variable spelled like a keyword is always read as the keyword.
		if (tryAddKeywordOperator(normalizedLiteral)) {
			// matched a keyword
		} else if (matchBooleanLiteral(normalizedLiteral)) {
			// matched a boolean literal
		} else if (matchVariable(normalizedLiteral)) {
			// matched a variable
		} else if (matchCrystalFunction(tokenText, normalizedLiteral)) {
			// matched a function
		} else {
			token = new NameNode(token, tokenText);
		}
	}

	/** Returns the name of an identifier or function invocation */
	static String nameOf(ExpressionNode expr) {
		// Returns null for any node other than a variable, name or function call.
		if (expr instanceof VariableNode) {
			return ((VariableNode)expr).getName();
		}
		if (expr instanceof NameNode) {
			return ((NameNode)expr).getName();
		}
		if (expr instanceof FunctionNode) {
			return ((FunctionNode)expr).name;
		}
		return null;
	}

	/**
	 * Matches operator and variable declaration keywords of the Crystal Syntax and, if found,
	 * makes the current node an operator node.
	 */
	boolean tryAddKeywordOperator(String name) {
		// Only Crystal and type keywords are matched here; basicKeywords are not consulted.
		ExpressionNodeType type = crystalKeywords.get(name);
		if (type == null) {
			type = typeKeywords.get(name);
		}
		if (type == null) {
			return false;
		}
		token = new UnknownNode(token, type);
		return true;
	}

	boolean matchBooleanLiteral(String name) {
		Object value = booleanLiterals.get(name);
		if (value == null) {
			return false;
		}
		token = new ValueNode(token, (BooleanValue)value);
		return true;
	}

	/**
	 * Returns true if <code>s</code> matches any Crystal language reserved word for the given
	 * syntax. This includes reserved words in both Crystal and Basic syntaxes.
	 */
	static boolean isReservedWord(String name, FormulaInfo.Syntax syntax) {
		// name is compared as given, so it must already be lower case to match. A null syntax
		// checks every map and also "formula". Crystal syntax skips basicKeywords and "formula".
		// Basic syntax skips typeKeywords.
		if (crystalKeywords.get(name) != null) {
			return true;
		}
		if (booleanLiterals.get(name) != null) {
			return true;
		}
		if (syntax != FormulaInfo.Syntax.basicSyntax) {
			if (typeKeywords.get(name) != null) {
				return true;
			}
		}
		if (syntax != FormulaInfo.Syntax.crystalSyntax) {
			if (basicKeywords.get(name) != null) {
				return true;
			}

			CrystalAssert.ASSERT(StringUtil.toLowerCaseEng("formula").equals("formula"));
			if (name.equals("formula")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Really just accepts Crystal functions registered with the type checker.
	 */
	boolean matchCrystalFunction(String tokenText, String normalizedLiteral) {
		return matchFunction(tokenText, normalizedLiteral, FormulaInfo.Syntax.crystalSyntax);
	}

	/** Really just accepts functions registered with the type checker. */
	boolean matchFunction(String tokenText, String normalizedLiteral, FormulaInfo.Syntax syntax) {
		// Check for a custom function declaration
		FormulaException problem = null;
		// A custom function whose code is not valid is compiled on demand before the function
		// manager is asked for it.
		CustomFunctionDefinition def =
			environment.getFormulaClient().getCustomFunctionDefinitionByName(normalizedLiteral);
		if ((def != null) && !def.getFormulaInfo().hasValidCode()) {
			try {
				// Realize function definition if necessary
				def.compile(environment.getFormulaContext());
			} catch (FormulaException e) {
				problem = e;
				// The failure is kept on a FunctionNode. A recursive compile ends the lookup at
				// once and reports a match.
				token = new FunctionNode(token, tokenText, e);
				if (e.getResourceKey().equals("RecursiveCompileDetected")) {
					return true;
				}
			}
		}

		FunctionGroup function =
			environment.getFormulaService().getFunctionManager().findFamily(normalizedLiteral, syntax);
		if (function != null) {
			token = new FunctionNode(token, tokenText, function);
			return true;
		}
		// The assertion expects that a custom function that compiled without error is found by the
		// function manager. A compile failure with no matching function still returns true,
		// leaving the error-carrying node in place.
		CrystalAssert.ASSERT(problem != null || def == null);
		return problem != null;
	}

	/**
	 * Replaces the current node by a variable node if <code>normalizedLiteral</code> names a
	 * variable already seen in the source text.
	 */
	boolean matchVariable(String normalizedLiteral) {
		// Only names recorded in variables, keyed in lower case, are matched. The new node takes
		// name, scope, type and declaration from the recorded one.
		VariableNode existing = variables.get(normalizedLiteral);
		if (existing == null) {
			// Not a variable we recognize
			return false;
		}
		token =
			new VariableNode(
				token,
				existing.getName(),
				existing.getScope(),
				existing.valueType,
				false,
				existing.isReturnVariable(),
				existing.isReturnValue());
		return true;
	}

	// Moves the current character to the next, lookahead, or the nul terminator if the
	// end of the string is reached.
	void advance() {
		// The scanner keeps a two-character window. When the source returns '\0', a '\n' is
		// supplied first and '\0' after it, so the text always appears to end with a newline. For
		// "ab", current runs 'a', 'b', '\n', then '\0' from then on.
		position = nextPosition; // start location of current character
		currentChar = nextChar;
		nextPosition = currentPosition; // start location of lookahead character
		if (atEnd) {
			nextChar = '\0';
		} else {
			nextChar = tokenReader.nextChar();
			currentPosition = tokenReader.getPosition();
			if (nextChar == '\0') {
				nextChar = '\n';
				atEnd = true;
			}
		}
	}

	void syntaxError(String msg) throws FormulaException {
		syntaxErrorWithArgument(msg, (String)null);
	}

	// Creates an error from the parse context
	void syntaxErrorWithArgument(String msg, String stackEle) throws FormulaException {
		// Applies when a factor, end of expression or function name was expected and the current
		// token is an unknown name. If the client maps that name to an external function library,
		// MissingUFL is thrown instead of the generic error.
		if ((msg == "ParserError_FactorExpected"
			|| msg == "ParserError_EndOfExprExpected"
			|| msg == "ParserError_FunctionNameExpected")
			&& token.nodeType == ExpressionNodeType.Name)
		 {
			String libraryIdentifier =
				environment.getFormulaClient().getExternalFunctionLibraryIdentifier(
					((NameNode)token).getName());
			if (libraryIdentifier != null)
			 {
				throw new FormulaException.MissingUFL(
					"JRC00003049",
					"",
					libraryIdentifier,
					environment,
					token);
			}
		}
		// stackEle is passed as the only message argument and may be null.
		throw new FormulaException(
			"JRC00000442",
			"",
			FormulaResources.getResources(),
			msg,
			new String[]{ stackEle },
			environment,
			token);
	}

	static DateTimeValue parseDateTime(String tokenText) {
		DateTimeValue result = null;
		DTSParser parser = DTSParser.getParser(Locale.US);
		result = parser.parse(tokenText, true, true);
		if (result == null) {
			return null;
		} else {
			return result;
		}
	}
}
