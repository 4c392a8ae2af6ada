package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Base of the formula parsers. It holds the keyword tables shared by Crystal and
 * Basic syntax and scans the formula text into tokens. Each scanned token replaces
 * <code>node</code>; <code>tokenText</code> holds the text of literals and words and
 * <code>tokenStart</code> the position of the current character in the source.
 */
abstract class FormulaParser implements FormulaParserBase {
    /**
     * Type words are listed and reserved for Crystal syntax only, although tryKeyword matches them
     * in either syntax. basicKeywords holds Basic's words. Operator words and boolean literals
     * serve both syntaxes.
     */
    static final KeywordTable typeKeywords;
    final static KeywordTable basicKeywords;
    final static KeywordTable operatorKeywords;
    final static LiteralTable booleanLiterals;
    static {
        typeKeywords = new KeywordTable();
        typeKeywords.add("numbervar", ExpressionNodeType.NumberVar);
        typeKeywords.add("currencyvar", ExpressionNodeType.CurrencyVar);
        typeKeywords.add("booleanvar", ExpressionNodeType.BooleanVar);
        typeKeywords.add("datevar", ExpressionNodeType.DateVar);
        typeKeywords.add("timevar", ExpressionNodeType.TimeVar);
        typeKeywords.add("datetimevar", ExpressionNodeType.DateTimeVar);
        typeKeywords.add("stringvar", ExpressionNodeType.StringVar);
        typeKeywords.add("array", ExpressionNodeType.ArrayDecl);
        typeKeywords.add("default", ExpressionNodeType.Default);
        basicKeywords = new KeywordTable();
        basicKeywords.add("dim", ExpressionNodeType.DimVar);
        basicKeywords.add("as", ExpressionNodeType.As);
        // "number" and "double" both map to NumberVar, so in Basic syntax they spell the same
        // type.
        basicKeywords.add("number", ExpressionNodeType.NumberVar);
        basicKeywords.add("double", ExpressionNodeType.NumberVar);
        basicKeywords.add("currency", ExpressionNodeType.CurrencyVar);
        basicKeywords.add("boolean", ExpressionNodeType.BooleanVar);
        basicKeywords.add("date", ExpressionNodeType.DateVar);
        basicKeywords.add("time", ExpressionNodeType.TimeVar);
        basicKeywords.add("datetime", ExpressionNodeType.DateTimeVar);
        basicKeywords.add("string", ExpressionNodeType.StringVar);
        basicKeywords.add("elseif", ExpressionNodeType.ElseIf);
        basicKeywords.add("end", ExpressionNodeType.End);
        basicKeywords.add("until", ExpressionNodeType.Until);
        basicKeywords.add("wend", ExpressionNodeType.Wend);
        basicKeywords.add("next", ExpressionNodeType.NextIteration);
        basicKeywords.add("rem", ExpressionNodeType.Rem);
        basicKeywords.add("let", ExpressionNodeType.Let);
        basicKeywords.add("call", ExpressionNodeType.BasicSyntaxCall);
        operatorKeywords = new KeywordTable();
        operatorKeywords.add("shared", ExpressionNodeType.SharedVar);
        operatorKeywords.add("global", ExpressionNodeType.GlobalVar);
        operatorKeywords.add("local", ExpressionNodeType.LocalVar);
        operatorKeywords.add("range", ExpressionNodeType.RangeDecl);
        operatorKeywords.add("not", ExpressionNodeType.Not);
        operatorKeywords.add("to", ExpressionNodeType.RangeTo);
        operatorKeywords.add("_to", ExpressionNodeType.Range_To);
        operatorKeywords.add("to_", ExpressionNodeType.RangeTo_);
        operatorKeywords.add("_to_", ExpressionNodeType.Range_To_);
        operatorKeywords.add("upto", ExpressionNodeType.RangeUpTo);
        operatorKeywords.add("upto_", ExpressionNodeType.RangeUpTo_);
        operatorKeywords.add("upfrom", ExpressionNodeType.RangeUpFrom);
        operatorKeywords.add("upfrom_", ExpressionNodeType.RangeUpFrom_);
        operatorKeywords.add("is", ExpressionNodeType.Is);
        operatorKeywords.add("in", ExpressionNodeType.In);
        operatorKeywords.add("and", ExpressionNodeType.And);
        operatorKeywords.add("or", ExpressionNodeType.Or);
        operatorKeywords.add("xor", ExpressionNodeType.Xor);
        operatorKeywords.add("eqv", ExpressionNodeType.Eqv);
        operatorKeywords.add("imp", ExpressionNodeType.Imp);
        operatorKeywords.add("mod", ExpressionNodeType.Mod);
        operatorKeywords.add("if", ExpressionNodeType.If);
        operatorKeywords.add("then", ExpressionNodeType.Then);
        operatorKeywords.add("else", ExpressionNodeType.Else);
        operatorKeywords.add("do", ExpressionNodeType.Do);
        operatorKeywords.add("for", ExpressionNodeType.For);
        operatorKeywords.add("while", ExpressionNodeType.While);
        operatorKeywords.add("exit", ExpressionNodeType.Exit);
        operatorKeywords.add("step", ExpressionNodeType.Step);
        operatorKeywords.add("select", ExpressionNodeType.Select);
        operatorKeywords.add("case", ExpressionNodeType.Case);
        operatorKeywords.add("startswith", ExpressionNodeType.StartsWith);
        operatorKeywords.add("like", ExpressionNodeType.Like);
        operatorKeywords.add("redim", ExpressionNodeType.Redim);
        operatorKeywords.add("preserve", ExpressionNodeType.Preserve);
        operatorKeywords.add("function", ExpressionNodeType.CustomFunction);
        operatorKeywords.add("optional", ExpressionNodeType.Optional);
        operatorKeywords.add("option", ExpressionNodeType.Option);
        operatorKeywords.add("loop", ExpressionNodeType.Loop);
        operatorKeywords.add("isnull", ExpressionNodeType.IsNull);
        booleanLiterals = new LiteralTable();
        booleanLiterals.add("true", BooleanValue.TRUE);
        booleanLiterals.add("false", BooleanValue.FALSE);
        // "yes" and "no" are aliases of true and false.
        booleanLiterals.add("yes", BooleanValue.TRUE);
        booleanLiterals.add("no", BooleanValue.FALSE);
    }
    final FormulaEnvironment environment;
    final String text;
    ExpressionNode node;
    String tokenText;
    StringBuilder tokenBuffer;
    int tokenStart;
    int position;
    int previousPosition;
    CharSource source;
    char currentChar;
    char nextChar;
    boolean atEnd;
    VariableTable variables;
    boolean isPrimed;
    boolean isClosed;
    /**
     * Return the keywords and boolean literals of a given syntax.  A null syntax
     * returns those of both Crystal and Basic syntax.
     * 
     * @param syntax the syntax to be used (basic or Crystal)
     * 
     * @return an array of FormulaLanguageObject objects
     */
    static FormulaLanguageObject[] getLanguageObjects(FormulaInfo.Syntax syntax) {
        // A syntax other than null, Crystal or Basic gives null, so callers must check the result.
        if (syntax == null) {
            return buildAllObjects();
        } else if (syntax == FormulaInfo.Syntax.crystalSyntax) {
            return buildCrystalObjects();
        } else if (syntax == FormulaInfo.Syntax.basicSyntax) {
            return buildBasicObjects();
        } else {
            return null;
        }
    }
    /**
     * Return a set of Crystal and Basic language elements.  Includes both Crystal
     * and Basic keywords here.
     * 
     * @return an array of FormulaLanguageObject objects
     */
    private static FormulaLanguageObject[] buildAllObjects() {
        int size = FormulaParser.operatorKeywords.size() +
                   FormulaParser.typeKeywords.size() + FormulaParser.basicKeywords.size()
                   + FormulaParser.booleanLiterals.size();
        FormulaLanguageObject[] objects = new FormulaLanguageObject[size];
        int count = 0;
        // Each table fills its own block of the array, in the order operators, types, basic words,
        // booleans. count moves by size(), so keys() must hold exactly size() entries. With the
        // tables above this gives 40 + 9 + 18 + 4 = 71 objects.
        FormulaParser.copyWrappers(FormulaParser.operatorKeywords.keys(), objects, count);
        count += FormulaParser.operatorKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.typeKeywords.keys(), objects, count);
        count += FormulaParser.typeKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.basicKeywords.keys(), objects, count);
        count += FormulaParser.basicKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.booleanLiterals.keys(), objects, count);
        return objects;
    }
    /**
     * Return a set of Crystal language elements.  Includes only Crystal keywords
     * here.
     * 
     * @return an array of FormulaLanguageObject objects
     */
    private static FormulaLanguageObject[] buildCrystalObjects() {
        // Crystal leaves out the basic words: 40 + 9 + 4 = 53 objects.
        int size = FormulaParser.operatorKeywords.size()
             + FormulaParser.typeKeywords.size()
             + FormulaParser.booleanLiterals.size();
        FormulaLanguageObject[] objects = new FormulaLanguageObject[size];
        int count = 0;
        FormulaParser.copyWrappers(FormulaParser.operatorKeywords.keys(), objects, count);
        count += FormulaParser.operatorKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.typeKeywords.keys(), objects, count);
        count += FormulaParser.typeKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.booleanLiterals.keys(), objects, count);
        return objects;
    }
    /**
     * Return a set of Basic language elements.  Includes only Basic keywords here.
     * 
     * @return an array of FormulaLanguageObject objects
     */
    private static FormulaLanguageObject[] buildBasicObjects() {
        // Basic leaves out the type words: 40 + 18 + 4 = 62 objects.
        int size = FormulaParser.operatorKeywords.size() + FormulaParser.basicKeywords.size() + FormulaParser.booleanLiterals.size();
        FormulaLanguageObject[] objects = new FormulaLanguageObject[size];
        int count = 0;
        FormulaParser.copyWrappers(FormulaParser.operatorKeywords.keys(), objects, count);
        count += FormulaParser.operatorKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.basicKeywords.keys(), objects, count);
        count += FormulaParser.basicKeywords.size();
        FormulaParser.copyWrappers(FormulaParser.booleanLiterals.keys(), objects, count);
        return objects;
    }
    /**
     * Wrap each string of the set and store the wrappers in the array, starting
     * at index 'count'.
     *
     * @param   set     the Set of strings to copy to the array
     * @param   array   the array to add the wrappers to
     * @param   count   where in the array to insert the set
     */
    private static void copyWrappers(Set set, FormulaLanguageObject[] array, int count) {
        // count is a local copy, so callers advance their own offset by the table's size after
        // each call.
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String o = (String)it.next();
            FormulaLanguageObjectStringWrapper wrapper = new FormulaLanguageObjectStringWrapper(o);
            array[count++] = wrapper;
        }
    }
    /** Create the parser needed for the syntax of the environment's formula info */
    public static FormulaParserBase create(FormulaEnvironment env) { switch (env.getFormulaInfo().getSyntax().value()) { 
            case 0:
                return new CrystalFormulaParser(env); 
            case 1:
                return new BasicFormulaParser(env); 
            // Any syntax value other than Crystal or Basic gives null.
            default:
                return null; }}
    /** Parses the formula text and returns the root of the parse tree */
    public abstract ExpressionNode parse()
             throws FormulaException;
    /**
     * Initializes the parser data.
     */
    FormulaParser(FormulaEnvironment environment) {
        this.tokenText = null;
        this.tokenBuffer = new StringBuilder();
        this.tokenStart = 0; // points to the first character of a token
        this.position = 0;
        this.previousPosition = 0;
        // Both lookahead slots start as spaces, so the first skipWhitespace advances twice and
        // pulls the first two source characters in. source must be set before that first scan.
        this.currentChar = ' ';
        this.nextChar = ' ';
        this.atEnd = false;
        this.variables = new VariableTable();
        this.isPrimed = false;
        this.isClosed = false;
        this.environment = environment;
        this.text = environment.getFormulaInfo().getText();
        // Until the first scanToken, node is an unknown leaf over the whole text.
        this.node = ExpressionNode.unknownLeaf(this.text);
    }
    /**
     * Scan for the next lexeme in the text and replace <code>node</code> with a
     * node for it.  The text of a literal or word is left in
     * <code>tokenText</code>.
     */
    void scanToken()
            throws FormulaException {
        skipWhitespace(); // get to significant characters
        // Each token starts as an unknown copy of the previous node, stamped with the position
        // after the whitespace. The switch replaces it. Resetting tokenText means operators and
        // numbers leave it empty.
        node = ExpressionNode.copyAsUnknown(node);
        node.startPos = this.tokenStart; // pull in the new start position
        this.tokenText = "";
        this.tokenBuffer.setLength(0);
        // *** Scan for next token
        switch (this.currentChar) {
            // end of formula
            case '\0':
                node = new OperatorNode(node, ExpressionNodeType.EndOfText);
                break;
            // literals
            case '#':
                readDateLiteral(); // starts with '#'
                break;
            case '\"':
                readQuotedString(); // starts with '"' or '\''
                break;
            case '\'':
                readQuotedString();
                break;
            case '{':
                readFieldLiteral(); // starts with '{'
                break;
            case '.': // '.5' is a number
                if (Character.isDigit(this.nextChar)) {
                    readNumber(); // starts with digit or '.'
                }
                else {
                    node = ExpressionNode.copyAsUnknown(node);
                }
                break;
            // single-character operators
            case '[':
                node = new OperatorNode(node, ExpressionNodeType.LBracket);
                advance();
                break;
            case ']':
                node = new OperatorNode(node, ExpressionNodeType.RBracket);
                advance();
                break;
            case ',':
                node = new OperatorNode(node, ExpressionNodeType.Comma);
                advance();
                break;
            case '(':
                node = new OperatorNode(node, ExpressionNodeType.LParenthesis);
                advance();
                break;
            case ')':
                node = new OperatorNode(node, ExpressionNodeType.RParenthesis);
                advance();
                break;
            case ';':
                node = new OperatorNode(node, ExpressionNodeType.Semicolon);
                advance();
                break;
            case '=':
                node = new OperatorNode(node, ExpressionNodeType.Equal);
                advance();
                break;
            case '+':
                node = new OperatorNode(node, ExpressionNodeType.Add);
                advance();
                break;
            case '*':
                node = new OperatorNode(node, ExpressionNodeType.Multiply);
                advance();
                break;
            case '/':
                // A "//" comment runs to the end of the line, and the recursive call then scans
                // the following token into node, so a comment never becomes a token. Each
                // consecutive comment line adds one level of recursion.
                if (this.nextChar == '/') {
                    skipLineComment();
                    scanToken();
                }
                else {
                    node = new OperatorNode(node, ExpressionNodeType.Divide);
                    advance();
                }
                break;
            case '\\':
                node = new OperatorNode(node, ExpressionNodeType.IntegerDivide);
                advance();
                break;
            case '^':
                node = new OperatorNode(node, ExpressionNodeType.Power);
                advance();
                break;
            case '%':
                node = new OperatorNode(node, ExpressionNodeType.PerCent);
                advance();
                break;
            case '&':
                node = new OperatorNode(node, ExpressionNodeType.Ampersand);
                advance();
                break;
            case '$':
                node = new OperatorNode(node, ExpressionNodeType.ToCurrency);
                advance();
                break;
            // multiple-character operators
            case '>':
                // For ">=" the inner advance consumes '>' and the shared advance below consumes
                // '='. For a lone '>' only the shared one runs. '<' and ':' follow the same
                // pattern.
                if (this.nextChar == '=') {
                    node = new OperatorNode(node, ExpressionNodeType.NotLessThan);
                    advance();
                }
                else {
                    node = new OperatorNode(node, ExpressionNodeType.GreaterThan);
                }
                advance();
                break;
            case '<':
                if (this.nextChar == '=') {
                    node = new OperatorNode(node, ExpressionNodeType.NotGreaterThan);
                    advance();
                }
                else if (this.nextChar == '>') {
                    node = new OperatorNode(node, ExpressionNodeType.NotEqual);
                    advance();
                }
                else {
                    node = new OperatorNode(node, ExpressionNodeType.LessThan);
                }
                advance();
                break;
            case ':':
                if (this.nextChar == '=') {
                    node = new OperatorNode(node, ExpressionNodeType.Assign);
                    advance();
                }
                else {
                    node = new OperatorNode(node, ExpressionNodeType.Colon);
                }
                advance();
                break;
            // single-character operators
            case '-':
                node = new OperatorNode(node, ExpressionNodeType.Subtract);
                advance();
                break;
            // numbers and words
            default:
                if (Character.isDigit(this.currentChar)) {
                    readNumber(); // starts with digit or '.'
                }
                else if (Character.isLetter(this.currentChar)
                         || this.currentChar == '_') {
                    readWord(); // starts with letter or '_'
                }
                else {
                    node = ExpressionNode.copyAsUnknown(node);
                }
                break;
        }
        // endPos is set here for every token, including those whose readers already patched it.
        // After the recursive scan for a comment it receives the same value again.
        node.endPos = this.tokenStart;
    }
    /** Skip all insignificant whitespace. */
    void skipWhitespace() {
        // Only space, newline, carriage return and tab are skipped. Other whitespace falls to
        // the default case and scans as an unknown token.
        while ((this.currentChar == ' ') || (this.currentChar == '\n')
               || (this.currentChar == '\r') || (this.currentChar == '\t')) {
            advance();
        }
    }
    /** Skip to the end of the line. */
    void skipLineComment() { // assumes that the initial "//" have been seen
        while ((this.currentChar != '\n') && (this.currentChar != '\0')) {
            advance();
        }
    }
    /** Read a quoted string literal. */
    void readQuotedString()
            throws FormulaException {
        char quote = this.currentChar;
        advance();
        // scan forward until an unescaped quote is found
        while ((this.currentChar != '\n')
               && (this.currentChar != quote || this.nextChar == quote)) {
            // A doubled quote stands for one quote: the first is appended and both are skipped, so
            // 'it''s' yields it's. A string cannot span lines, and an unclosed string at the end
            // also fails because the end reads as '\n'.
            this.tokenBuffer.append(this.currentChar);
            if (this.currentChar == quote) {
                advance();
            }
            advance();
        }
        // the closing quote was found
        if (this.currentChar == quote) {
            this.tokenText = this.tokenBuffer.toString();
            advance();
            node.endPos = this.tokenStart; // patch up the token end
            node = new ValueNode(node, StringValue.fromString(this.tokenText));
        }
        else {
            // The end is set before the node is copied as unknown, so the error's node spans the
            // text scanned up to the line break.
            node.endPos = this.tokenStart;
            node = ExpressionNode.copyAsUnknown(node);
            this.error((quote == '\"') ? "ParserError_QuoteExpected"
                                       : "ParserError_ApostropheExpected");
        }
    }
    /** Read a date literal. */
    void readDateLiteral()
            throws FormulaException {
        int hashChar = 35;
        advance();
        // scan forward until an unescaped hash is found
        while ((this.currentChar != '\n') && (this.currentChar != '#' || this.nextChar == '#')) {
            // The same doubling rule applies to '#': "##" inside the literal keeps one '#'.
            this.tokenBuffer.append(this.currentChar);
            if (this.currentChar == '#') {
                advance();
            }
            advance();
        }
        // the closing hash was found
        if (this.currentChar == '#') {
            this.tokenText = this.tokenBuffer.toString();
            advance();
            node.endPos = this.tokenStart; // patch up the token end
            // The text between the hashes is parsed with US conventions whatever the user's locale
            // is. A null result is reported as a parse failure.
            DateTimeValue dt = FormulaParser.parseDateTime(this.tokenText);
            if (dt == null) {
                node = ExpressionNode.copyAsUnknown(node);
                this.error("ParserError_DateTimeLiteralParsingFailed");
            }
            else {
                node = new ValueNode(node, dt);
            }
        }
        else {
            node.endPos = this.tokenStart;
            node = ExpressionNode.copyAsUnknown(node);
            this.error("ParserError_HashSignExpected");
        }
    }
    /** Read a field literal in braces. */
    void readFieldLiteral()
            throws FormulaException {
        // opening brace (at currentChar) is the token
        advance(); // point to the second character and read characters until a closing brace
        while ((this.currentChar != '}') && (this.currentChar != '\n')) {
            this.tokenBuffer.append(this.currentChar);
            advance();
        }
        // if it found a closing brace, try to parse it
        if (this.currentChar == '}') {
            // The braces are put back so the lookup receives the field in its written form. There
            // is no escape or nesting: the first '}' ends the field.
            this.tokenBuffer.insert(0, "{");
            this.tokenBuffer.append("}");
            this.tokenText = this.tokenBuffer.toString();
            advance();
            node.endPos = this.tokenStart; // patch up the node end
            OperandField field =
                    this.environment.getFormulaClient().getFieldByFormulaForm(this.tokenText);
            if (field == null) {
                node = ExpressionNode.copyAsUnknown(node);
                this.error("ParserError_InvalidField");
            }
            else {
                // Legit field expression
                node = new FieldValueNode(node, field);
            }
        }
        else {
            node.endPos = this.tokenStart;
            node = ExpressionNode.copyAsUnknown(node);
            this.error("ParserError_RBraceExpected");
        }
    }
    /**
     * Reads digits, then an optional '.' and more digits. There is no sign or exponent, so '-'
     * always comes as a separate Subtract token. tokenText stays empty for numbers.
     */
    void readNumber() { // starts with a digit or a '.'
        // read an integer
        double value = 0;
        while (Character.isDigit(this.currentChar)) {
            value = value * 10 + (this.currentChar - '0');
            advance();
        } // read the digits after the decimal point
        double prec = 1;
        if (this.currentChar == '.') {
            advance();
            while (Character.isDigit(this.currentChar)) {
                value = value * 10 + (this.currentChar - '0');
                prec *= 10;
                advance();
            }
        }
        // set value to the token, converted to a number
        value = (100 / prec) * value;
        node = new ValueNode(node, NumberValue.fromScaledDouble(value));
    }
    /** Read a symbol that starts with a letter or an underscore. */
    void readWord() { // assumes currentChar is a letter or '_'
        // accept a leading underscore, but then stop on any character that can't be in a word
        do {
            // The first character is taken unconditionally, so a lone '_' is a word. Later
            // characters may be letters, digits or '_', so "upto_" and "_to_" each scan as one
            // word.
            this.tokenBuffer.append(this.currentChar);
            advance();
        }
        while ((this.currentChar == '_') || (Character.isLetterOrDigit(this.currentChar)));
        this.tokenText = this.tokenBuffer.toString();
        node.endPos = this.tokenStart; // patch up the token end
        // Lowercasing with a fixed locale keeps keyword matching from changing with the default
        // locale. For example, in Turkish "I" does not fold to "i".
        String lkey = this.tokenText.toLowerCase(FormulaParser2.US_LOCALE);
        // try keywords, boolean literals, variables and functions in turn; anything else is a name
        if ((this.tryKeyword(lkey)) || (this.tryBooleanLiteral(lkey))) {
        }
        else if (this.tryVariable(lkey)) {
        }
        else if (this.tryCustomFunction(this.tokenText, lkey)) {
        }
        else {
            // Reached only when the word is not a keyword, boolean literal, known variable or
            // function, tried in that order. So a keyword or "true" always wins over a variable of
            // the same spelling, and a variable wins over a function.
            node = new NameNode(node, this.tokenText);
        }
    }
    // Returns the name held by a variable, name or function node, or null for other nodes
    static String nameOf(ExpressionNode node) {
        String name = null;
        if (node instanceof VariableNode) {
            name = ((VariableNode)node).getName();
        }
        else if (node instanceof NameNode) {
            name = ((NameNode)node).getName();
        }
        else if (node instanceof FunctionNode) {
            name = ((FunctionNode)node).functionName;
        }
        return name;
    }
    boolean tryKeyword(String lkey) {
        // Look for operators and types keywords (common in both Crystal and Basic syntax)
        ExpressionNodeType ntype = FormulaParser.operatorKeywords.find(lkey);
        if (ntype == null) {
            // If we do not have an operator, next look for types keywords.
            ntype = FormulaParser.typeKeywords.find(lkey);
        }
        if (ntype != null) {
            node = new OperatorNode(node, ntype);
            return true;
        }
        return false;
    }
    boolean tryBooleanLiteral(String lkey) {
        BooleanValue blit = FormulaParser.booleanLiterals.find(lkey);
        if (blit != null) {
            node = new ValueNode(node, blit);
            return true;
        }
        return false;
    }
    static boolean isReservedWord(String name, FormulaInfo.Syntax syntax) {
        ExpressionNodeType nt = FormulaParser.operatorKeywords.find(name);
        if (nt != null) {
            return true;
        }
        BooleanValue blit = FormulaParser.booleanLiterals.find(name);
        if (blit != null) {
            return true;
        }
        // Type words are reserved in Crystal syntax and when syntax is null. Basic words and
        // "formula" are reserved in Basic syntax and when null. The name is compared as given, and
        // the tables are filled with lowercase keys.
        if ((syntax != FormulaInfo.Syntax.basicSyntax)
             && (FormulaParser.typeKeywords.find(name) != null)) {
            return true;
        }
        if (syntax != FormulaInfo.Syntax.crystalSyntax) {
            if (FormulaParser.basicKeywords.find(name) != null) {
                return true;
            }
            // Checks that the literal "formula" is already in the form toLowerCaseEng produces, so
            // comparing against it matches lowercased names.
            CrystalAssert.assertTrue(StringUtil.toLowerCaseEng("formula").equals("formula"));
            if (name.equals("formula")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks for a custom or built-in function of the given name in Crystal syntax.
     */
    boolean tryCustomFunction(String name, String lkey) {
        return this.tryFunction(name, lkey, FormulaInfo.Syntax.crystalSyntax);
    }
    boolean tryFunction(String name, String lkey, FormulaInfo.Syntax oppositeSyntax) {
        FormulaException firstException = null;
        // The lookup uses the lowercase key, while the nodes built below keep the original
        // spelling in name.
        CustomFunctionDefinition customFunc =
                this.environment.getFormulaClient()
                                .getCustomFunctionDefinitionByName(lkey);
        // A custom function without valid code is compiled on first use. A failed compile leaves a
        // FunctionNode carrying the exception. A recursive compile returns at once; any other
        // failure still lets a built-in of the same name replace the node.
        if ((customFunc != null) && !customFunc.getFormulaInfo().hasValidCode()) {
            try {
                customFunc.compile(this.environment.getFormulaContext());
            }
            catch (FormulaException fe) {
                firstException = fe;
                node = new FunctionNode(node, name, fe);
                if (fe.getResourceKey().equals("RecursiveCompileDetected")) {
                    return true;
                }
            }
        }
        FunctionDefinition function =
                this.environment.getFormulaService()
                                .getFunctionManager()
                                .lookupFunction(lkey, oppositeSyntax);
        if (function != null) {
            node = new FunctionNode(node, name, function);
            return true;
        }
        // Getting here means no built-in matched. That is expected only if there was no custom
        // function or its compile failed, so a custom function with valid code must be found by
        // lookupFunction. Returning true after a failed compile keeps the word from becoming a
        // plain name.
        CrystalAssert.assertTrue(customFunc == null || firstException != null);
        return firstException != null;
    }
    boolean tryVariable(String lkey) {
        VariableNode vnode = this.variables.find(lkey);
        // VariableNode is mostly readonly, so it is simpler to make a copy
        // for the parse tree.
        if (vnode != null) {
            // Each use gets a fresh node built on the current token's node, copying the table
            // entry's name, scope, shared flag, type and default.
            node =
                    new VariableNode(node, vnode.getName(), vnode.getScope(),
                                     vnode.shared, false, // defaulted
                                     vnode.getType(), vnode.getDefaultValue());
            return true;
        }
        return false;
    }
    // *** Characters ***
    /**
     * Move to the next character in the source.
     *
     * The end of the text is seen as a newline, after which the lookahead
     * character is a null (0x00).
     */
    void advance() {
        // The three positions shift one step on each call: tokenStart takes the old position and
        // position the old previousPosition, so tokenStart trails the source's read index by two
        // reads, the same lag that currentChar has behind the last character read.
        this.tokenStart = this.position;
        this.currentChar = this.nextChar;
        this.position = this.previousPosition;
        if (this.atEnd) {
            this.nextChar = '\0';
        }
        else {
            this.nextChar = this.source.read();
            this.previousPosition = this.source.readIndex();
            // The end of text arrives first as a '\n' and only on the next call as '\0', so every
            // loop that stops on '\n' (strings, dates, fields, comments) also stops at the end
            // without reading past it. Once atEnd is set, previousPosition stops changing, so the
            // positions settle on the final index.
            if (this.nextChar == 0) { // the end has been reached
                this.nextChar = '\n'; // return a newline
                this.atEnd = true; // next call will return null
            }
        }
    }
    // *** Interface to the exception mechanism ***
    /**
     * Throw a <code>FormulaException</code> indicating that this compile step
     * encountered an error in the source.
     *
     * @param  resourcekey the resource key for the exception (hardcoded)
     */
    void error(String resourcekey)
            throws FormulaException {
        this.throwError(resourcekey, null); // no replacement strings
    }
    /**
     * Throw a <code>FormulaException</code> indicating that this compile step
     * encountered an error in the source.
     *
     * @param  resourcekey the resource key for the exception (hardcoded)
     * @param  replacementString  the replacement string for the exception
     */
    void throwError(String resourcekey, String replacementString)
            throws FormulaException {
        // Customize the exception being thrown to be more specific
        if ((resourcekey == "ParserError_FactorExpected")
            || (resourcekey == "ParserError_EndOfExprExpected")
            || (resourcekey == "ParserError_FunctionNameExpected")) {
            // if the unknown name matches a known external function library, report that library
            if (node.nodeType == ExpressionNodeType.Name) {
                // Only when the offending token is a name: if it matches a known external function
                // library, the error becomes UFLNotFound with that library's name as the
                // replacement string.
                String libName =
                    this.environment.getFormulaService()
                                    .getFunctionManager()
                                    .getKnownExternalFunctionLibrary(((NameNode)node).getName());
                if (libName != null) {
                    resourcekey = "ParserError_UFLNotFound";
                    replacementString = libName;
                }
            }
        } throw new FormulaException(FormulaResources.getResources(), resourcekey, new String[] { replacementString },
                                     this.environment, node);
    }
    static DateTimeValue parseDateTime(String s) {
        DateTimeValue dt =
            DTSParser.getInstance(Locale.US).parseDateTime(s, true, true);
        // The result is null when the parser cannot read the text.
        return (dt == null) ? null : dt;
    }
}
