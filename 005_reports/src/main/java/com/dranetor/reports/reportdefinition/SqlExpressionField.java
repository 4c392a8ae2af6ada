/*
 * Represents a report field whose value is a SQL expression; its stored text carries a '%' prefix
 * before the name. prepare turns the SQL text into a typed field. It flattens every table column
 * into parallel name and alias lists, lets parseSqlFields pull out alias.column references,
 * resolves them to database field definitions, and has the data interface build a query whose type
 * and length set the field's value type and size. A change of SQL text or a call to reset clears
 * the prepared flag, so the next prepare repeats the work.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.queryengine.DatabaseColumn;
import com.dranetor.reports.queryengine.ExpressionResult;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqlExpressionField extends CellValue {
    public static final char PREFIX_CHAR = '%';
    private String sqlText;
    /**
     * setReferencedFields replaces the contents in place, so the set returned by
     * getReferencedFields keeps its identity while its contents change.
     */
    private Set referencedFields = new HashSet();
    /**
     * Set only at the end of a successful prepare or when read from a stream.
     */
    private boolean prepared = false;

    private SqlExpressionField(DataDefinition dataDefinition) {
        super(dataDefinition);
    }

    SqlExpressionField(DataDefinition dataDefinition, String name) {
        super(dataDefinition);
        this.text = name;
    }

    boolean isSqlCompatible() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public String getSqlText() {
        return this.sqlText;
    }

    void setSqlText(String sqlText) {
        // The comparison is case-sensitive, so any change to the text marks the field unprepared.
        // The first non-null assignment always marks it unprepared.
        if (this.sqlText == null || !this.sqlText.equals(sqlText)) {
            this.sqlText = sqlText;
            markUnprepared();
        }
    }

    String getStoredText() {
        return new StringBuffer().append('%').append(this.text).toString();
    }

    public String getRawName() {
        return getResolvedName();
    }

    public String getHeadingText() {
        return super.getAlternateTextOrStrip('%');
    }

    boolean isPrepared() {
        return this.prepared;
    }

    void markUnprepared() {
        this.prepared = false;
    }

    /**
     * Both hooks are empty here, so setReferencedFields and reset change only the set itself.
     */
    void setupFieldRefs(Set excludeMap) {
    }

    void clearFieldRefs(Set excludeMap) {
    }

    /**
     * Returns at once when already prepared. While the report structure is changing it also
     * returns without setting the flag, so a later call tries again.
     */
    void prepare() throws ReportDefinitionException2 {
        if (isPrepared()) {
            return;
        }
        try {
            DataDefinition dataDefinition = this.dataDefinition;
            ReportDocument2 report2 = (ReportDocument2) dataDefinition.createReport();
            if (report2.isStructureChanging()) {
                return;
            }
            DataInterface di = report2.getDataInterface();
            // Index k in fieldNames and associatedAlias describes the same column. A column name
            // that appears in two tables is listed twice.
            List tableList = di.getTables(false);
            List fieldNames = new ArrayList();
            List associatedAlias = new ArrayList();
            List selectedFields = new ArrayList();
            for (int i = 0; i < tableList.size(); i++) {
                TableInfo tableField = (TableInfo) tableList.get(i);
                CrystalAssert.check(tableField != null);
                String alias = tableField.getAlias();
                ArrayList fields = tableField.getColumns();
                int count = fields.size();
                for (int j = 0; j < count; j++) {
                    DatabaseColumn dbField = (DatabaseColumn) fields.get(j);
                    fieldNames.add(dbField.getName());
                    associatedAlias.add(alias);
                }
            }
            // selectedFields receives strings of the form alias.column, and each one is resolved
            // by name through the data definition.
            parseSqlFields(this.sqlText, fieldNames, associatedAlias, selectedFields);
            Set localFieldRefs = new HashSet();
            for (int j = 0; j < selectedFields.size(); j++) {
                String sqlFieldText = (String) selectedFields.get(j);
                FormulaSerializer fr2 = (FormulaSerializer) this.dataDefinition;
                DatabaseFieldDefinition dbf = fr2.getDatabaseFieldByName(sqlFieldText);
                localFieldRefs.add(dbf);
            }
            // query.type feeds both resolveValueType and resolveValueSize, and query.length feeds
            // only the size.
            ExpressionResult query = di.createQuery(this.sqlText, localFieldRefs);
            setValueType(resolveValueType(query.type, true));
            setValueSize(resolveValueSize(query.type, query.length, true));
            setReferencedFields(localFieldRefs);
            // Set last, so any exception above leaves the field unprepared. DataInterfaceException
            // and QueryException are logged and wrapped, while a compile failure thrown by
            // parseSqlFields propagates unlogged.
            this.prepared = true;
        } catch (DataInterfaceException e) {
            ReportLogger.logError(e);
            throw new ReportDefinitionException2(e);
        } catch (QueryException qe) {
            ReportLogger.logError(qe);
            throw new ReportDefinitionException2(qe);
        }
    }

    /**
     * Compares each entry of its second list with fieldName, ignoring case, and returns the entry
     * at the same index of its first list, or "" if none matches. parseSqlFields passes the alias
     * list first and the column list second. There it therefore finds the first column named
     * fieldName and returns that column's table alias.
     */
    private static String findFieldByAlias(List fieldList, List aliasList, String fieldName) {
        CrystalAssert.checkWithMessage(aliasList.size() == fieldList.size(), "Failed Assert: fieldList.size () == aliasList.size()");
        for (int k = 0; k < aliasList.size(); k++) {
            String fieldAlias = (String) aliasList.get(k);
            String curField = (String) fieldList.get(k);
            if (fieldAlias.equalsIgnoreCase(fieldName)) {
                return curField;
            }
        }
        return "";
    }

    /**
     * Makes two passes over a mutable copy of the text, then splits it on spaces and keeps only
     * tokens that name a known column. The first pass collapses whitespace runs, blanks
     * single-quoted literals and masks spaces inside identifiers. The second pass turns operators,
     * braces, parentheses, commas and line breaks outside identifiers into spaces. Example:
     * SUM(Orders.[Unit Price]) + 1 yields Orders.Unit Price when a Unit Price column and an Orders
     * alias are known.
     */
    void parseSqlFields(String sqlText, List fieldList, List aliasList, List fieldRefs) throws ReportDefinitionException2 {
        int index;
        // An empty or missing sqlText cannot be compiled.
        if (sqlText == null || sqlText.length() == 0) {
            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
        }
        StringBuffer sqlWorkBuf = new StringBuffer(sqlText);
        char replaceChar = ' ';
        int sqlLen = sqlWorkBuf.length();
        int pos = 0;
        // pos indexes the buffer, which shrinks as whitespace is deleted. sqlLen counts the
        // characters not yet consumed.
        char currentChar = sqlWorkBuf.charAt(pos);
        while (sqlLen > 0) {
            switch (currentChar) {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    // Deletes the current whitespace character while the next one is also
                    // whitespace, so a run of space, tab, space shrinks to its last character.
                    while (pos + 1 < sqlWorkBuf.length()) {
                        if (sqlWorkBuf.charAt(pos + 1) != ' ' && sqlWorkBuf.charAt(pos + 1) != '\t' && sqlWorkBuf.charAt(pos + 1) != '\r') {
                            if (sqlWorkBuf.charAt(pos + 1) != '\n') {
                                break;
                            } else {
                                sqlWorkBuf.deleteCharAt(pos);
                                sqlLen--;
                            }
                        } else {
                            sqlWorkBuf.deleteCharAt(pos);
                            sqlLen--;
                        }
                    }
                    break;
                // The literal, both quotes included, is overwritten with spaces, so its contents
                // never become tokens. A doubled quote is blanked without ending the literal.
                // Example: 'it''s' becomes seven spaces. A quote with nothing after it fails the
                // compile.
                case '\'':
                    sqlWorkBuf.setCharAt(pos, replaceChar);
                    sqlLen--;
                    if (sqlLen <= 0) {
                        throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }
                    while (true) {
                        pos++;
                        if (pos >= sqlWorkBuf.length()) {
                            break;
                        }
                        if (sqlWorkBuf.charAt(pos) == '\'') {
                            if (pos + 1 < sqlWorkBuf.length() && sqlWorkBuf.charAt(pos + 1) == '\'') {
                                sqlWorkBuf.setCharAt(pos, replaceChar);
                                sqlWorkBuf.setCharAt(pos + 1, replaceChar);
                                pos++;
                                sqlLen--;
                            } else {
                                sqlWorkBuf.setCharAt(pos, replaceChar);
                                break;
                            }
                        } else {
                            sqlWorkBuf.setCharAt(pos, replaceChar);
                        }
                        sqlLen--;
                    }
                    break;
                case '"':
                case '[':
                case ']':
                case '`':
                    sqlLen--;
                    if (sqlLen <= 0) {
                        throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }
                    // Stops at the next double quote, bracket or backtick, whether or not it
                    // matches the opener. Running out of text first fails the compile, as with
                    // [ab.
                    do {
                        pos++;
                        if (pos >= sqlWorkBuf.length() || (currentChar = sqlWorkBuf.charAt(pos)) == '`' || currentChar == '[' || currentChar == ']' || currentChar == '\"') {
                            break;
                        }
                        sqlLen--;
                        if (sqlLen <= 0) {
                            throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                        }
                        // spaces inside a quoted identifier are masked so the later split keeps it whole
                        if (currentChar == ' ') {
                            sqlWorkBuf.setCharAt(pos, (char) 8);
                        }
                    } while (sqlLen > 0);
                    break;
            }
            // Steps past the character just handled, or past the closing delimiter where an
            // identifier scan stopped.
            sqlLen--;
            pos++;
            if (pos >= sqlWorkBuf.length()) {
                break;
            }
            currentChar = sqlWorkBuf.charAt(pos);
        }
        // lastQuoteChar flips on each identifier delimiter, so separators between an opening and a
        // closing delimiter are kept.
        boolean lastQuoteChar = false;
        int pos2 = 0;
        while (true) {
            if (pos2 >= sqlWorkBuf.length()) {
                break;
            }
            switch (sqlWorkBuf.charAt(pos2)) {
                case '\t':
                case '\n':
                case '\r':
                case '%':
                case '(':
                case ')':
                case '*':
                case '+':
                case ',':
                case '-':
                case '/':
                case '<':
                case '=':
                case '>':
                case '{':
                case '}':
                    if (!lastQuoteChar) {
                        sqlWorkBuf.setCharAt(pos2, ' ');
                        break;
                    } else {
                        break;
                    }
                case '\"':
                case '[':
                case ']':
                case '`':
                    lastQuoteChar = !lastQuoteChar;
                    break;
            }
            pos2++;
        }
        String delim = " ";
        String chars1 = "`";
        String chars2 = "\"";
        String chars3 = "[";
        String chars4 = "]";
        String workBuf = sqlWorkBuf.toString();
        String[] tokens = StringUtil.split(workBuf, delim);
        for (int k = 0; k < tokens.length; k++) {
            String token = tokens[k];
            if (!token.equals(delim)) {
                // Restores the masked spaces and strips every delimiter, so [Unit Price] becomes
                // Unit Price.
                token = token.replace((char) 8, ' ');
                token = token.trim();
                token = StringUtil.replace(token, chars1, "");
                token = StringUtil.replace(token, chars2, "");
                token = StringUtil.replace(token, chars3, "");
                token = StringUtil.replace(token, chars4, "");
                // Only the first dot splits the token. Example: Orders.Unit Price gives the alias
                // Orders and the column Unit Price.
                if ((index = token.indexOf('.')) != -1) {
                    String tokenName = token.substring(index + 1);
                    String curFieldName = findFieldByAlias(aliasList, fieldList, tokenName);
                    // A dotted token whose column name matches no known column is ignored rather
                    // than rejected.
                    if (curFieldName.length() != 0) {
                        String tokenAlias = token.substring(0, index);
                        // If the written alias equals the alias of the first column with this
                        // name, that alias is used. Otherwise any known alias equal to the written
                        // one is accepted in its stored spelling, and an unknown alias fails the
                        // compile.
                        if (tokenAlias.equalsIgnoreCase(curFieldName)) {
                            fieldRefs.add(new StringBuffer().append(curFieldName).append(".").append(tokenName).toString());
                        } else {
                            boolean bFound = false;
                            int alias = 0;
                            while (true) {
                                if (alias >= aliasList.size()) {
                                    break;
                                }
                                String curAlias = (String) aliasList.get(alias);
                                if (!tokenAlias.equalsIgnoreCase(curAlias)) {
                                    alias++;
                                } else {
                                    fieldRefs.add(new StringBuffer().append(curAlias).append(".").append(tokenName).toString());
                                    bFound = true;
                                    break;
                                }
                            }
                            if (!bFound) {
                                throw new ReportDefinitionException2(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                            }
                        }
                    }
                } else {
                    // A bare column name is qualified with the alias of the first table that has
                    // it. Tokens such as SUM or numbers that match no column are dropped.
                    String curFieldName = findFieldByAlias(aliasList, fieldList, token);
                    if (curFieldName.length() != 0) {
                        fieldRefs.add(new StringBuffer().append(curFieldName).append(".").append(token).toString());
                    }
                }
            }
        }
    }

    public Set getReferencedFields() {
        return this.referencedFields;
    }

    void setReferencedFields(Set refs) {
        clearFieldRefs(this.referencedFields);
        setupFieldRefs(refs);
        this.referencedFields.clear();
        this.referencedFields.addAll(refs);
    }

    /**
     * Keeps the SQL text, so the next prepare recomputes the references and type from it.
     */
    void reset() {
        clearFieldRefs(this.referencedFields);
        this.referencedFields.clear();
        markUnprepared();
    }

    /**
     * Fields are written in this order: base record, SQL text, prepared flag, reference count,
     * then one field definition per reference. readSqlField loads them in the same order.
     */
    void writeFieldRecord(ITslvOutputRecordArchive strm) throws ReportException, ReadException {
        strm.startRecord(129, 1792, 4);
        super.writeFieldRecord(strm);
        strm.storeString(this.sqlText);
        strm.storeBoolean(this.prepared);
        strm.storeInt32(this.referencedFields.size());
        for (Object o : this.referencedFields) {
            CellValue fieldRef = (CellValue) o;
            ((FormulaSerializer) this.dataDefinition).writeFieldDefinition(fieldRef, strm);
        }
        strm.endRecord();
    }

    void readSqlField(ITslvInputRecordArchive strm, List fieldList) throws ReportException, ReadException {
        strm.loadRecord(129, 1792, 101);
        super.readFieldRecord(strm);
        this.sqlText = strm.loadString();
        this.prepared = strm.loadBoolean();
        readFieldRefs(strm, fieldList);
        strm.skipRestOfRecord();
    }

    public static SqlExpressionField readFrom(ITslvInputRecordArchive strm, DataDefinition dataDefinition, List fieldList) throws ReportException, ReadException {
        SqlExpressionField newField = new SqlExpressionField(dataDefinition);
        newField.readSqlField(strm, fieldList);
        return newField;
    }

    /**
     * Reads the stored count and passes each reference to readFieldReference with this field as
     * its parent.
     */
    void readFieldRefs(ITslvInputRecordArchive strm, List fieldList) throws ReportException, ReadException {
        int count = strm.loadInt32();
        FormulaSerializer dataDefinition = (FormulaSerializer) getDataDefinition();
        CrystalAssert.check(dataDefinition != null);
        for (int i = 0; i < count; i++) {
            dataDefinition.readFieldReference(fieldList, strm, this);
        }
    }

    /**
     * Each entry must name this field as its area. An entry whose index equals MAX_VALUE_BYTES is
     * skipped, and any other index that getFieldByType cannot resolve raises
     * InvalidSqlExprFieldDefIndex. The resolved fields replace the referenced set.
     */
    void collectChildren(List fieldRefs) throws ReportException, ReadException {
        Set localFieldRefs = new HashSet();
        FormulaSerializer dataDefinition = (FormulaSerializer) getDataDefinition();
        CrystalAssert.check(dataDefinition != null);
        int fieldRefsCount = fieldRefs.size();
        for (int i = 0; i < fieldRefsCount; i++) {
            AreaPairState fr2 = (AreaPairState) fieldRefs.get(i);
            CrystalAssert.checkWithMessage(fr2.area != null && this == fr2.area, "Failed Assert: ldRef.parentFieldDef != null && this == fieldRef.parentFieldDef");
            CellValue fd = null;
            if (fr2.index != MAX_VALUE_BYTES) {
                fd = dataDefinition.getFieldByType(fr2.kind, fr2.index);
                if (fd == null) {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSqlExprFieldDefIndex");
                }
                localFieldRefs.add(fd);
            }
        }
        setReferencedFields(localFieldRefs);
    }
}
