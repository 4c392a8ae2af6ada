/*
 * Turns tables and fields into SQL reference text and splits full names back into their parts. The
 * constructor fixes quoting, the qualifier and name separators and the qualifier location from its
 * type arguments and ExtendableOptions overrides; subclass constructors then call postInit and
 * override hooks such as escapeQuotes or appendQualifier. appendTableName and appendTableWithAlias
 * go through appendTable, which asks collectTableParts either to copy the table's reported
 * qualified name verbatim or to gather qualifiers from primary key names or from parseNameParts on
 * the owner string. appendTable then orders those qualifiers by qualifierLocation. splitFullName
 * reverses this by cutting at unescaped separators.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ISummaryField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.ArrayList;

public class NameBuilder implements INameBuilder {
    /**
     * Punctuation and aggregate keywords are assigned by initDefaults and emitted unchanged by
     * appendField and appendSummaryOperator.
     */
    protected String openParen;
    protected String closeParen;
    protected String dot;
    protected String stringQuote;
    protected String sumKeyword;
    protected String avgKeyword;
    protected String minKeyword;
    protected String maxKeyword;
    protected String countKeyword;
    /**
     * Text written around unquoted identifiers; copied from openQuote/closeQuote unless
     * ExtendableOptions supplies both custom quotes, and escapeQuotes doubles the first character
     * of identifierSuffix.
     */
    protected String identifierPrefix = "";
    protected String identifierSuffix = "";
    /**
     * The quote pair recognised when a name is already quoted and when separators are searched
     * outside quotes; both stay empty for quote types the constructor does not match.
     */
    protected String openQuote = "";
    protected String closeQuote = "";
    /**
     * Written in full by appendTable, but parsing and splitting compare only their first
     * character, so a multi-character separator from options is matched by that character alone.
     */
    protected String qualifierSeparator = "";
    protected String nameSeparator = "";
    /**
     * When true, collectTableParts neither copies the reported qualified name nor collects
     * qualifiers, so appendTable writes only the table name.
     */
    protected boolean skipLookup = false;
    /**
     * Its code selects the layout: 2 puts the first qualifier before the table name and 3 after
     * it, while appendTable treats every other code as a plain dot-joined prefix; splitFullName
     * distinguishes 1, 2 and 3 for names of three or more parts and rejects other codes there.
     */
    protected QualifierLocation qualifierLocation;

    /**
     * Throws IllegalArgumentException when a separator type has a code other than 1, 2 or 3 and no
     * override is given; userOptions must be non-null because its fields are read unconditionally.
     */
    public NameBuilder(QuoteCharType quoteCh, QualifierSeparatorCharType qualifierSep, QualifierSeparatorCharType nameSep, FullyQualifiedNameOptionType fullyQualNameOption, ExtendableOptions userOptions) {
        this.qualifierLocation = QualifierLocation.UNKNOWN;
        this.initDefaults();
        // DOUBLE_QUOTE, BACK_QUOTE and SQUARE_BRACKET set the quote pair; any other type leaves
        // both empty, and with NO_QUOTES identifiers are then written bare.
        if (quoteCh == QuoteCharType.DOUBLE_QUOTE) {
            this.openQuote = "\"";
            this.closeQuote = "\"";
        } else if (quoteCh == QuoteCharType.BACK_QUOTE) {
            this.openQuote = "`";
            this.closeQuote = "`";
        } else if (quoteCh == QuoteCharType.SQUARE_BRACKET) {
            this.openQuote = "[";
            this.closeQuote = "]";
        }

        // Custom wrapping applies only when both openQuote and closeQuote are set and quoting is not
        // disabled. The suffix comes from alias, and a single space in either field means an empty
        // string.
        if (userOptions.openQuote != null && userOptions.closeQuote != null && quoteCh != QuoteCharType.NO_QUOTES) {
            if (!userOptions.openQuote.equals(" ")) {
                this.identifierPrefix = userOptions.openQuote;
            } else {
                this.identifierPrefix = "";
            }

            if (!userOptions.closeQuote.equals(" ")) {
                this.identifierSuffix = userOptions.closeQuote;
            } else {
                this.identifierSuffix = "";
            }
        } else {
            this.identifierPrefix = this.openQuote;
            this.identifierSuffix = this.closeQuote;
        }

        // A non-empty catalogSeparator override wins; otherwise code 1 gives ".", 2 gives "@" and
        // 3 gives ":".
        if (userOptions.catalogSeparator != null && !userOptions.catalogSeparator.equals("")) {
            this.qualifierSeparator = userOptions.catalogSeparator;
        } else {
            switch (qualifierSep.getCode()) {
                case 1:
                    this.qualifierSeparator = ".";
                    break;
                case 2:
                    this.qualifierSeparator = "@";
                    break;
                case 3:
                    this.qualifierSeparator = ":";
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // The same rule picks the name separator, with schemaSeparator as the override.
        if (userOptions.schemaSeparator != null && !userOptions.schemaSeparator.equals("")) {
            this.nameSeparator = userOptions.schemaSeparator;
        } else {
            switch (nameSep.getCode()) {
                case 1:
                    this.nameSeparator = ".";
                    break;
                case 2:
                    this.nameSeparator = "@";
                    break;
                case 3:
                    this.nameSeparator = ":";
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        // The location override is applied last and replaces the default, UNKNOWN.
        if (userOptions.qualifierLocation != null) {
            this.qualifierLocation = userOptions.qualifierLocation;
        }

    }

    /**
     * Writes one field reference by kind code: 1 is a database field, 2 an expression and 3 a
     * summary; any other kind throws IllegalArgumentException.
     */
    @Override
    public void appendField(IField field, ExtendableOptions userOptions, StringBuilder buffer) throws IllegalArgumentException {
        switch (field.getFieldKind().getCode()) {
            case 1:
                // The table part goes through appendIdentifier and the field name through
                // appendSimpleIdentifier; with double quotes, table Orders and field Id give
                // "Orders"."Id".
                ITable table = ((IDatabaseField)field).getTable();
                StringBuilder fullyQualifiedTableName = new StringBuilder();
                this.appendIdentifier(fullyQualifiedTableName, table.getQualifiedName());
                buffer.append(fullyQualifiedTableName);
                buffer.append(this.dot);
                // The builder is emptied so it can be reused for the field name without repeating
                // the table text.
                fullyQualifiedTableName.delete(0, fullyQualifiedTableName.length());
                this.appendSimpleIdentifier(fullyQualifiedTableName, field.getName());
                buffer.append(fullyQualifiedTableName);
                break;
            case 2:
                IExpressionField expField = (IExpressionField)field;
                buffer.append(this.openParen);
                buffer.append(expField.getExpressionText());
                buffer.append(this.closeParen);
                break;
            case 3:
                ISummaryField summField = (ISummaryField)field;
                // The keyword comes first, then a recursive call: a SUM over Orders.Amount with
                // double quotes writes " SUM("Orders"."Amount")", and nested summaries nest their
                // parentheses.
                this.appendSummaryOperator(summField, userOptions, buffer);
                IField summarizedField = summField.getSummarizedField();
                buffer.append(this.openParen);
                this.appendField(summarizedField, userOptions, buffer);
                buffer.append(this.closeParen);
                break;
            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * Writes the table reference built with nameOnly false, so a proc( ) wrapper is kept, then a
     * space and the table's qualified name passed through appendIdentifier as the alias.
     */
    @Override
    public void appendTableWithAlias(ITable dbTable, ExtendableOptions userOptions, StringBuilder newFullDatabaseFieldName) {
        StringBuilder fullyQualifiedTableName = new StringBuilder();
        this.appendTable(dbTable, fullyQualifiedTableName, false);
        newFullDatabaseFieldName.append(fullyQualifiedTableName);
        newFullDatabaseFieldName.append(" ");
        StringBuilder mangledTableName = new StringBuilder();
        this.appendIdentifier(mangledTableName, dbTable.getQualifiedName());
        newFullDatabaseFieldName.append(mangledTableName);
    }

    @Override
    public void appendTableName(ITable dbTable, ExtendableOptions userOptions, StringBuilder newFullDatabaseFieldName) {
        StringBuilder fullyQualifiedTableName = new StringBuilder();
        // nameOnly true makes collectTableParts strip a proc( ) wrapper from the table name before
        // it is written.
        this.appendTable(dbTable, fullyQualifiedTableName, true);
        newFullDatabaseFieldName.append(fullyQualifiedTableName);
    }

    /**
     * Called from the NameBuilder constructor before any quote setup; the aggregate keywords begin
     * with a space so they never run into preceding text.
     */
    protected void initDefaults() {
        this.openParen = "(";
        this.closeParen = ")";
        this.dot = ".";
        this.stringQuote = "\'";
        this.sumKeyword = " SUM";
        this.avgKeyword = " AVG";
        this.minKeyword = " MIN";
        this.maxKeyword = " MAX";
        this.countKeyword = " COUNT";
    }

    /**
     * Empty hook; AccessNameBuilder, DB2NameBuilder and InformixNameBuilder call it as their last
     * constructor step, after separators and qualifierLocation are settled.
     */
    protected void postInit() {
    }

    protected void appendSummaryOperator(ISummaryField summField, ExtendableOptions userOptions, StringBuilder buffer) {
        // Operation codes 1 to 5 map to SUM, AVG, MAX, MIN and COUNT in that order, with MAX
        // before MIN; any other code throws IllegalArgumentException.
        switch (summField.getOperation().getCode()) {
            case 1:
                buffer.append(this.sumKeyword);
                break;
            case 2:
                buffer.append(this.avgKeyword);
                break;
            case 3:
                buffer.append(this.maxKeyword);
                break;
            case 4:
                buffer.append(this.minKeyword);
                break;
            case 5:
                buffer.append(this.countKeyword);
                break;
            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * A true result from collectTableParts means the reported qualified name is already in the
     * buffer and nothing else is written. Otherwise take double quotes, separator "@" and
     * qualifiers [cat, dbo] for table T: code 2 gives "cat"@"dbo"."T", code 3 gives
     * "dbo"."T"@"cat", and other codes give "cat"."dbo"."T".
     */
    protected void appendTable(ITable dbTable, StringBuilder fullyQualifiedTableName, boolean nameOnly) {
        ArrayList qualifiers = new ArrayList();
        // rawTableName is shared with collectTableParts, which may strip a proc( ) wrapper from it
        // in place before it is written here.
        StringBuilder rawTableName = new StringBuilder(dbTable.getTableName());
        if (!this.collectTableParts(dbTable, fullyQualifiedTableName, nameOnly, qualifiers, rawTableName)) {
            int count = qualifiers.size();
            if (this.qualifierLocation.getCode() == 2) {
                // An empty first qualifier, such as the placeholder parseNameParts adds, writes
                // neither the qualifier nor its separator.
                if (count > 0 && ((String)qualifiers.get(0)).length() > 0) {
                    this.appendQualifier(fullyQualifiedTableName, (String)qualifiers.get(0));
                    fullyQualifiedTableName.append(this.qualifierSeparator);
                }

                if (count > 1) {
                    // The remaining qualifiers are joined with a literal ".", not with
                    // nameSeparator.
                    this.appendQualifiers(qualifiers, 1, fullyQualifiedTableName);
                    fullyQualifiedTableName.append(".");
                }

                this.appendIdentifierWithFlag(fullyQualifiedTableName, rawTableName.toString(), nameOnly);
            } else if (this.qualifierLocation.getCode() == 3) {
                if (count > 1) {
                    this.appendQualifiers(qualifiers, 1, fullyQualifiedTableName);
                    fullyQualifiedTableName.append(".");
                }

                this.appendIdentifierWithFlag(fullyQualifiedTableName, rawTableName.toString(), nameOnly);
                if (count > 0 && ((String)qualifiers.get(0)).length() > 0) {
                    fullyQualifiedTableName.append(this.qualifierSeparator);
                    this.appendQualifier(fullyQualifiedTableName, (String)qualifiers.get(0));
                }
            } else {
                if (count > 0) {
                    this.appendQualifiers(qualifiers, 0, fullyQualifiedTableName);
                    fullyQualifiedTableName.append(".");
                }

                this.appendIdentifierWithFlag(fullyQualifiedTableName, rawTableName.toString(), nameOnly);
            }

        }
    }

    /**
     * Joins qualifiers from startIndex to the end with "." between them; a startIndex at or past
     * the size writes nothing.
     */
    protected void appendQualifiers(ArrayList qualifiers, int startIndex, StringBuilder buffer) {
        int count = qualifiers.size();

        for(int i = startIndex; i < count; ++i) {
            this.appendQualifier(buffer, (String)qualifiers.get(i));
            if (i < count - 1) {
                buffer.append(".");
            }
        }

    }

    /**
     * Unlike table and field names, an unquoted qualifier is also trimmed of surrounding spaces,
     * so " dbo " is written as "dbo" with double quotes. An empty qualifier writes nothing, not
     * even quotes.
     */
    protected void appendQualifier(StringBuilder newFullDatabaseFieldName, String qualifierFullDatabaseFieldName) {
        if (qualifierFullDatabaseFieldName.length() == 0) {
            return;
        }

        if (this.isAlreadyQuoted(qualifierFullDatabaseFieldName)) {
            newFullDatabaseFieldName.append(qualifierFullDatabaseFieldName);
        } else {
            StringBuilder mangledQualifier = new StringBuilder(qualifierFullDatabaseFieldName);
            this.escapeQuotes(mangledQualifier);
            this.trimSpaces(mangledQualifier);
            newFullDatabaseFieldName.append(this.identifierPrefix);
            newFullDatabaseFieldName.append(mangledQualifier);
            newFullDatabaseFieldName.append(this.identifierSuffix);
        }

    }

    /**
     * Uses the same wrapping as appendIdentifier; it is a separate overridable step for table
     * names written by appendTable.
     */
    protected void appendIdentifierWithFlag(StringBuilder newFullDatabaseFieldName, String fullDatabaseFieldName, boolean justFieldName) {
        if (this.isAlreadyQuoted(fullDatabaseFieldName)) {
            newFullDatabaseFieldName.append(fullDatabaseFieldName);
        } else {
            StringBuilder mangledFieldName = new StringBuilder(fullDatabaseFieldName);
            this.escapeQuotes(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierPrefix);
            newFullDatabaseFieldName.append(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierSuffix);
        }

    }

    /**
     * Wraps a single field name as appendIdentifier does; it is the override point that
     * AccessNameBuilder replaces for dotted names.
     */
    protected void appendSimpleIdentifier(StringBuilder newFullDatabaseFieldName, String fullDatabaseFieldName) {
        if (this.isAlreadyQuoted(fullDatabaseFieldName)) {
            newFullDatabaseFieldName.append(fullDatabaseFieldName);
        } else {
            StringBuilder mangledFieldName = new StringBuilder(fullDatabaseFieldName);
            this.escapeQuotes(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierPrefix);
            newFullDatabaseFieldName.append(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierSuffix);
        }

    }

    /**
     * Turns proc(X) into X in place, so proc(GetOrders) becomes GetOrders. The prefix match is
     * case-sensitive, and a name starting with proc( but not ending in ) throws
     * IllegalArgumentException.
     */
    protected void stripProcWrapper(StringBuilder qualifiedName) throws IllegalArgumentException {
        String name = qualifiedName.toString();
        if (name.startsWith("proc(")) {
            if (name.charAt(name.length() - 1) != ')') {
                CrystalAssert.assertTrue(false);
                throw new IllegalArgumentException();
            }

            qualifiedName.delete(0, 5);
            qualifiedName.delete(qualifiedName.length() - 1, qualifiedName.length());
        }

    }

    /**
     * Names of two characters or fewer are never treated as quoted, so "" or [] is wrapped again.
     * Because startsWith and endsWith of an empty string are true, empty quote strings make every
     * longer name count as quoted and be copied unchanged.
     */
    protected boolean isAlreadyQuoted(String raw) {
        if (raw.length() <= 2) {
            return false;
        } else {
            String[] openQuotes = this.getOpenQuotes();
            String[] closeQuotes = this.getCloseQuotes();

            for(int i = 0; i < openQuotes.length && i < closeQuotes.length; ++i) {
                if (raw.startsWith(openQuotes[i]) && raw.endsWith(closeQuotes[i])) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Doubles every closing quote character, for example a"b becomes a""b with double quotes and
     * a]b becomes a]]b with brackets.
     */
    protected void escapeQuotes(StringBuilder rawName) {
        // Rebuilds the builder in place from a saved copy. Only the first character of
        // identifierSuffix is compared, and that may be a custom quote from options; an empty
        // suffix copies the name unchanged.
        String rawNameString = rawName.toString();
        int rawNameLen = rawName.length();
        rawName.delete(0, rawNameLen);

        for(int i = 0; i < rawNameLen; ++i) {
            rawName.toString();
            if (this.identifierSuffix.length() > 0 && rawNameString.charAt(i) == this.identifierSuffix.charAt(0)) {
                rawName.append(rawNameString.charAt(i)).append(rawNameString.charAt(i));
            } else {
                rawName.append(rawNameString.substring(i, i + 1));
            }
        }

    }

    /**
     * Removes only ' ' characters, trailing ones first and then leading ones; a null builder is
     * ignored, and an all-space buffer ends empty because start reaches 0 before the leading pass.
     */
    protected void trimSpaces(StringBuilder buffer) {
        if (buffer == null) {
            return;
        }

        int length = buffer.length();

        int start;
        for(start = length; start > 0 && buffer.charAt(start - 1) == ' '; --start) {
            buffer.delete(start - 1, start);
        }

        while(start > 0 && buffer.charAt(0) == ' ') {
            buffer.delete(0, 1);
            --start;
        }

    }

    // Collects the qualifiers around the table name found in the full name.
    protected void parseNameParts(String fullFieldName, String tableName, ArrayList qualifiers) throws IllegalArgumentException {
        boolean skippedSearch = false;
        int index;
        // An empty table name is derived from the full name. For code 3 it is the part before the
        // qualifier separator, after a name separator found in it; failing that, it is the text
        // after the name separator, or the whole name.
        if (tableName.length() == 0) {
            if (this.qualifierLocation.getCode() == 3) {
                index = QueryBuilderUtilities.findUnescapedIndex(fullFieldName, this.qualifierSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), false);
                if (index >= 0) {
                    String fullTableName = fullFieldName.substring(0, index);
                    int index2 = QueryBuilderUtilities.findUnescapedIndex(fullTableName, this.nameSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), false);
                    if (index2 >= 0) {
                        tableName = fullTableName.substring(index2 + 1);
                    } else {
                        tableName = fullTableName;
                    }
                }
            }

            if (tableName.length() == 0) {
                index = QueryBuilderUtilities.findUnescapedIndex(fullFieldName, this.nameSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), false);
                if (index >= 0) {
                    tableName = fullFieldName.substring(index + 1);
                } else {
                    tableName = fullFieldName;
                }
            }
        }

        int tableNameLen = tableName.length();
        int tableNameIndex = fullFieldName.lastIndexOf(tableName);
        String upperCaseFullFieldName;
        boolean tableNameQuoted;
        if (tableNameIndex < 0) {
            skippedSearch = false;
            tableNameQuoted = false;
            upperCaseFullFieldName = fullFieldName.toUpperCase();
            tableNameIndex = upperCaseFullFieldName.lastIndexOf(tableName.toUpperCase());
            if (tableNameIndex < 0) {
                if (!this.isAlreadyQuoted(tableName)) {
                    throw new IllegalArgumentException();
                }

                String quotelessTableName = tableName.substring(1, tableName.length() - 1);
                tableNameLen -= 2;
                tableNameIndex = fullFieldName.lastIndexOf(quotelessTableName);
                if (tableNameIndex < 0) {
                    tableNameIndex = upperCaseFullFieldName.lastIndexOf(quotelessTableName.toUpperCase());
                    if (tableNameIndex < 0) {
                        throw new IllegalArgumentException();
                    }

                    tableNameQuoted = true;
                }
            } else {
                tableNameQuoted = true;
            }
        }

        String[] openQuotes = this.getOpenQuotes();
        String[] closeQuotes = this.getCloseQuotes();

        int start;
        for(start = 0; start < openQuotes.length && start < closeQuotes.length; ++start) {
            // A match sitting directly between an open and a close quote is widened to include
            // them: in dbo."Orders", searching for Orders moves the start back by one and grows
            // the length by two.
            if (tableNameIndex > 0 && openQuotes[start].length() > 0 && closeQuotes[start].length() > 0 && fullFieldName.startsWith(openQuotes[start], tableNameIndex - 1) && tableNameIndex + tableNameLen < fullFieldName.length() && fullFieldName.startsWith(closeQuotes[start], tableNameIndex + tableNameLen)) {
                --tableNameIndex;
                tableNameLen += 2;
            }
        }

        start = 0;
        index = 0;
        String potentialQualifier;
        // Code 3 keeps the qualifier after the table: text following a qualifier separator right
        // after the name becomes qualifier 0, and scanning for name parts starts at 0.
        if (this.qualifierLocation.getCode() == 3) {
            int ownerStart = tableNameIndex + tableNameLen;
            potentialQualifier = ownerStart < fullFieldName.length() ? fullFieldName.substring(ownerStart, ownerStart + 1) : "";
            if (potentialQualifier.equals(this.qualifierSeparator)) {
                ++ownerStart;
                if (ownerStart < fullFieldName.length()) {
                    qualifiers.add(fullFieldName.substring(ownerStart));
                }
            }
            // When nothing was found and the two separators differ, an empty placeholder keeps
            // index 0 reserved for the qualifier slot, which appendTable then skips.
            if (qualifiers.isEmpty() && this.qualifierSeparator.charAt(0) != this.nameSeparator.charAt(0)) {
                qualifiers.add("");
            }
        } else {
            // Other codes take the text before the first unescaped qualifier separator as
            // qualifier 0 and continue after it; code 2 adds the same empty placeholder when none
            // is found.
            index = QueryBuilderUtilities.findUnescapedIndex(fullFieldName, this.qualifierSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), true);
            if (index >= 0) {
                qualifiers.add(fullFieldName.substring(0, index));
                start = index + 1;
            } else if (this.qualifierLocation.getCode() == 2 && this.qualifierSeparator.charAt(0) != this.nameSeparator.charAt(0)) {
                qualifiers.add("");
            }
        }

        // Each segment ending in the name separator between start and the table name becomes a
        // qualifier. The segments must end exactly where the table name begins, otherwise a
        // missing separator throws IllegalArgumentException.
        for(int position = start; position != tableNameIndex; position = index + 1) {
            index = fullFieldName.indexOf(this.nameSeparator.charAt(0), position);
            if (index < 0) {
                throw new IllegalArgumentException();
            }

            qualifiers.add(fullFieldName.substring(position, index));
        }

    }

    /**
     * Clears all three outputs first, then splits at unescaped separators; empty input and an
     * empty field part both throw IllegalArgumentException.
     */
    @Override
    public void splitFullName(String fullDatabaseFieldName, StringBuilder owner, StringBuilder qualifier, StringBuilder justFieldName) throws IllegalArgumentException {
        String remainingName = fullDatabaseFieldName;
        ArrayList qualifiers = new ArrayList();
        owner.delete(0, owner.length());
        qualifier.delete(0, qualifier.length());
        justFieldName.delete(0, justFieldName.length());

        while(remainingName.length() > 0) {
            int index = QueryBuilderUtilities.findUnescapedIndex(remainingName, this.qualifierSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), true);
            int index2 = QueryBuilderUtilities.findUnescapedIndex(remainingName, this.nameSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), true);
            if (index < 0 && index2 < 0) {
                qualifiers.add(remainingName);
                remainingName = "";
            } else if (index2 < 0 || index >= 0 && (index >= 0 || index2 >= 0) && index <= index2) {
                qualifiers.add(remainingName.substring(0, index));
                remainingName = remainingName.substring(index + 1);
            } else {
                qualifiers.add(remainingName.substring(0, index2));
                remainingName = remainingName.substring(index2 + 1);
            }
        }

        switch (qualifiers.size()) {
            case 0:
                CrystalAssert.assertTrue(false);
                throw new IllegalArgumentException();
            case 1:
                justFieldName.append((String)qualifiers.get(0));
                break;
            // With two parts, if the separators differ and the qualifier separator occurs, the
            // first part is the field and the second the owner (Orders@cat); otherwise the parts
            // are qualifier then field (dbo.Orders).
            case 2:
                if (this.qualifierSeparator.charAt(0) != this.nameSeparator.charAt(0)) {
                    int testIndex = QueryBuilderUtilities.findUnescapedIndex(fullDatabaseFieldName, this.qualifierSeparator.charAt(0), this.getOpenQuotes(), this.getCloseQuotes(), true);
                    if (testIndex >= 0) {
                        justFieldName.append((String)qualifiers.get(0));
                        owner.append((String)qualifiers.get(1));
                        break;
                    }

                    qualifier.append((String)qualifiers.get(0));
                    justFieldName.append((String)qualifiers.get(1));
                    break;
                }

                qualifier.append((String)qualifiers.get(0));
                justFieldName.append((String)qualifiers.get(1));
                break;
            case 3:
                // Three parts are assigned by location code: 2 gives owner, qualifier, field; 3
                // gives qualifier, field, owner; 1 keeps the first part as qualifier and the rest
                // of the original text as field.
                if (this.qualifierLocation.getCode() == 2) {
                    owner.append((String)qualifiers.get(0));
                    qualifier.append((String)qualifiers.get(1));
                    justFieldName.append((String)qualifiers.get(2));
                } else if (this.qualifierLocation.getCode() == 3) {
                    qualifier.append((String)qualifiers.get(0));
                    justFieldName.append((String)qualifiers.get(1));
                    owner.append((String)qualifiers.get(2));
                } else if (this.qualifierLocation.getCode() == 1) {
                    qualifier.append((String)qualifiers.get(0));
                    justFieldName.append(fullDatabaseFieldName.substring(qualifier.length() + 1));
                } else {
                    CrystalAssert.assertTrue(false);
                    throw new IllegalArgumentException();
                }
                break;
            default:
                if (this.qualifierLocation.getCode() == 2) {
                    owner.append((String)qualifiers.get(0));
                    qualifier.append((String)qualifiers.get(1));
                    justFieldName.append(fullDatabaseFieldName.substring(owner.length() + qualifier.length() + 2));
                } else if (this.qualifierLocation.getCode() == 3) {
                    owner.append((String)qualifiers.get(qualifiers.size() - 1));
                    qualifier.append((String)qualifiers.get(0));
                    // For code 3 the field is the middle text between the first part, the
                    // qualifier, and the last part, the owner.
                    String namePlusOwner = fullDatabaseFieldName.substring(qualifier.length() + 1);
                    namePlusOwner = namePlusOwner.substring(0, namePlusOwner.length() - owner.length() - 1);
                    justFieldName.append(namePlusOwner);
                } else if (this.qualifierLocation.getCode() == 1) {
                    qualifier.append((String)qualifiers.get(0));
                    justFieldName.append(fullDatabaseFieldName.substring(qualifier.length() + 1));
                } else {
                    CrystalAssert.assertTrue(false);
                    throw new IllegalArgumentException();
                }
        }

        if (justFieldName.length() == 0) {
            CrystalAssert.assertTrue(false);
            throw new IllegalArgumentException();
        }
    }

    /**
     * getOpenQuotes and getCloseQuotes return parallel one-element arrays built fresh on each
     * call. Callers pair them by index and stop at the shorter array, so an override may offer
     * more quote pairs.
     */
    protected String[] getOpenQuotes() {
        String[] quotes = new String[1];
        quotes[0] = this.openQuote;
        return quotes;
    }

    protected String[] getCloseQuotes() {
        String[] quotes = new String[1];
        quotes[0] = this.closeQuote;
        return quotes;
    }

    /**
     * Used for the table's qualified name, both before a field and as an alias: already-quoted
     * text is copied as is, anything else is escaped and wrapped.
     */
    protected void appendIdentifier(StringBuilder newFullDatabaseFieldName, String fullDatabaseFieldName) {
        if (this.isAlreadyQuoted(fullDatabaseFieldName)) {
            newFullDatabaseFieldName.append(fullDatabaseFieldName);
        } else {
            StringBuilder mangledFieldName = new StringBuilder(fullDatabaseFieldName);
            this.escapeQuotes(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierPrefix);
            newFullDatabaseFieldName.append(mangledFieldName);
            newFullDatabaseFieldName.append(this.identifierSuffix);
        }

    }

    /**
     * Returns true only after copying a non-empty reported qualified name into
     * fullyQualifiedTableName; otherwise it fills qualifiers and returns false so appendTable
     * assembles the name. A null qualifiers list throws IllegalArgumentException.
     */
    protected boolean collectTableParts(ITable dbTable, StringBuilder fullyQualifiedTableName, boolean nameOnly, ArrayList qualifiers, StringBuilder rawTableName) throws IllegalArgumentException {
        if (qualifiers == null) {
            CrystalAssert.assertTrue(false);
            throw new IllegalArgumentException();
        } else {
            String owner = dbTable.getOwner();
            if (nameOnly) {
                // Stripping edits rawTableName in place, which is how appendTable receives the
                // unwrapped name.
                this.stripProcWrapper(rawTableName);
            }

            if (!this.skipLookup) {
                String fullyQualifiedNameReported = dbTable.getQualifiedName();
                if (fullyQualifiedNameReported != null && fullyQualifiedNameReported.length() > 0) {
                    fullyQualifiedTableName.append(fullyQualifiedNameReported);
                    return true;
                }

                // A non-null key-name array supplies the qualifiers in order when it is non-empty
                // or the table name equals the owner. An empty or null array with a table name
                // that differs from the owner falls back to parsing the owner string. A null array
                // with a name equal to the owner yields no qualifiers.
                String[] keyNames = dbTable.getPrimaryKeyNames();
                if (keyNames != null) {
                    if (keyNames.length != 0 || rawTableName.toString().equals(owner)) {
                        for(int i = 0; i < keyNames.length; ++i) {
                            qualifiers.add(keyNames[i]);
                        }
                    } else {
                        this.parseNameParts(owner, rawTableName.toString(), qualifiers);
                    }
                } else if (!rawTableName.toString().equals(owner)) {
                    this.parseNameParts(owner, rawTableName.toString(), qualifiers);
                }
            }

            return false;
        }
    }
}
