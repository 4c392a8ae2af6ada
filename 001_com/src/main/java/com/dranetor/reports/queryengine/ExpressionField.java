package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * SQL Expression field
 * 
 */
public class ExpressionField implements IExpressionField, Cloneable
{
    // Field info structure for this expression.
    ExpressionFieldInfo fieldInfo = new ExpressionFieldInfo();

    /**
     * Supplies both the table list and the design connection. It must be non-null before
     * getTables, validate, getConnection or getQualifiedFieldNames is called.
     */
    private IDFDesign design = null;

    private ISession session = null;

    /**
     * Only validate sets this, and only to true. setExpressionText does not reset it.
     */
    private boolean resolved = false;

    private boolean modified = false;

    /**
     * The assert is checked only when assertions are enabled. The modified flag is stored exactly
     * as passed.
     */
    public ExpressionField(IDFDesign aDfDesign, ISession aSessionSpec, String szExpressionText,
                           String szName, ValueType initialDataType, int initialFieldSize,
                           boolean modified)
    {
        design = aDfDesign;
        session = aSessionSpec;
        /*
         * A field can only be constructed with detailed field info.
         */
        assert initialDataType != ValueType.unknown : "Expression Field can only be constructed with detailed field info";
        fieldInfo.expressionText = szExpressionText;
        fieldInfo.m_Name = szName;
        fieldInfo.dataType = initialDataType;
        fieldInfo.fieldSize = initialFieldSize;

        this.modified = modified;
    }

    /**
     * Expression fields have no field key.
     */
    @Override
    public FieldKey getFieldKey()
    {
        // Always throws, so code handling any IField has to check getFieldKind before asking for a
        // key.
        throw new UnsupportedOperationException();
    }

    /**
     * @return Returns the fieldInfo.
     */
    @Override
    public FieldInfo getFieldInfo()
    {
        return fieldInfo;
    }

    /**
     * @return the tables referenced by the expression
     */
    @Override
    public List<ITable> getTables()
    {
        // Return Value
        List<ITable> errTableList = new ArrayList<ITable>();

        // Starts empty so that a DFException from getQualifiedFieldNames (for example, an empty
        // table list) gives an empty result instead of propagating.
        List<String> tempFieldList = Collections.emptyList();
        try
        {
            tempFieldList = getQualifiedFieldNames();
        }
        catch (DFException expected)
        {
        }

        // Iterate through QualifiedFieldNames
        for (Iterator<String> it = tempFieldList.iterator(); it.hasNext();)
        {
            String qualifiedName = it.next();

            // Every name from getQualifiedFieldNames is built as alias + "." + field, so a second
            // part is present.
            String[] splits = StringUtil.split(qualifiedName, ".", 2);

            assert (splits.length <= 2);

            String szTableName = splits[0].trim();
            String szFieldName = splits[1];

            IDFMTable aTable = design.getTable(szTableName);

            // A null from findTable also fails instanceof, so a missing table and a non-ITable
            // table both end up in the throw.
            if (aTable instanceof ITable)
            {
                errTableList.add((ITable)aTable);
            }
            else
            {
                // If one table is not found, throw exception immediately
                // Do not try to detect potential others errors
                throw new DFException("JRC99999999", null, QueryEngineResources.getFactory(),
                                      "FieldNotFound", szFieldName);
            }
        }
        return errTableList;
    }

    @Override
    public boolean isResolved()
    {
        return resolved;
    }

    /**
     * Logs on first if the design connection is closed. If parseExpression returns null, fieldInfo
     * keeps its old values and resolved stays false.
     */
    @Override
    public void validate() throws QueryEngineException, LogonFailureException
    {
        final Connection connection = (Connection)design.getDefaultConnection();
        if (!connection.isOpen())
        {
            connection.logonOrThrow();
        }
        // getTables can throw DFException here when an alias used in the expression matches no
        // table in the design.
        FieldInfo userFieldInfo = connection.parseExpression(fieldInfo.expressionText, getTables());

        if (userFieldInfo != null)
        {
            // Update the resolved data type and field size
            fieldInfo.dataType = userFieldInfo.dataType;
            fieldInfo.fieldSize = userFieldInfo.fieldSize;
            fieldInfo.m_Attributes = userFieldInfo.m_Attributes;
            fieldInfo.m_Precision = userFieldInfo.m_Precision;

            resolved = true;
        }
    }

    /*
     * Implementation of interface IDFField
     */

    /**
     * @return Returns the name.
     */
    @Override
    public String getName()
    {
        return fieldInfo.m_Name;
    }

    /**
     * Get the user description of the field.
     * 
     */
    @Override
    public String getDescription()
    {
        return fieldInfo.m_Description;
    }

    /**
     * Get the generic value type of the field.
     * 
     * @return The generic value type of the field.
     * 
     */
    public ValueType getDataType()
    {
        // The data type is only valid once it is known
        if (fieldInfo.dataType == ValueType.unknown)
            throw new IllegalStateException();

        return fieldInfo.dataType;
    }

    /**
     * Get the size of the field.
     * 
     * @return The size in characters of the field.
     * 
     */
    public int getFieldSize()
    {
        return fieldInfo.fieldSize;
    }

    /**
     * @return FieldKind.expression
     */
    @Override
    public FieldKind getFieldKind()
    {
        return FieldKind.expression;
    }

    /*
     * Implementation of interface IDFMSQLExpressionField
     */

    @Override
    public String getDisplayName()
    {
        // Display name is always the same to expression name
        return getName();
    }

    @Override
    public int getPrecision()
    {
        return fieldInfo.m_Attributes;
    }

    @Override
    public int getScale()
    {
        return fieldInfo.m_Precision;
    }

    public void setModified(boolean flagModified)
    {
        modified = flagModified;
    }

    /**
     * Create a shallow clone of the field.
     * 
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow: the clone shares fieldInfo, design and session with the original.
        // setExpressionText or validate on either one changes both.
        return super.clone();
    }

    /**
     * Provide access to the original data type
     * <p>
     * 
     * @return the data type as stored
     */
    public com.dranetor.reports.common.value.ValueType getRawDataType()
    {
        // Unlike getDataType, this returns ValueType.unknown as stored instead of throwing.
        return fieldInfo.dataType;
    }

    public boolean isSystemField()
    {
        return false;
    }

    public boolean isCalculated()
    {
        return true;
    }

    @Override
    public String getFormulaForm()
    {
        // The name is wrapped in braces without escaping; for example, "Total" gives "{Total}".
        StringBuilder sb = new StringBuilder("{");
        sb.append(getName());
        sb.append("}");
        return (sb.toString());
    }

    @Override
    public FormulaValueType getFormulaValueType()
    {
        // Special mapping of some field value type
        if (fieldInfo.dataType.isNumber())
            return FormulaValueType.number;

        // Numbers have already returned above. 13 (memo) becomes 11 (string) and 14 (blob) becomes
        // 255 (unknown), matching the values in EnumValueToNameMaps.dataTypeNames.
        int fieldType;
        switch (fieldInfo.dataType.value())
        {
        // Map memo to string
        case 13:
            fieldType = 11;
            break;

        // Map blob to unknown
        case 14:
            fieldType = 255;
            break;

        default:
            fieldType = fieldInfo.dataType.value();
            break;
        }

        return FormulaValueType.fromInt(fieldType);
    }

    public boolean isModified()
    {
        return modified;
    }

    public String getExpressionText()
    {
        return fieldInfo.expressionText;
    }

    public void setExpressionText(String expressionText)
    {
        fieldInfo.expressionText = expressionText;
    }

    @Override
    public IConnection getConnection()
    {
        // Throws ClassCastException if the design connection is not a Connection.
        return (Connection)design.getDefaultConnection();
    }

    /**
     * @return the Session object
     */
    @Override
    public ISession getSession()
    {
        return session;
    }

    public List<String> getQualifiedFieldNames()
    {
        // Prepare data
        if (design.getTables().size() == 0)
        {
            // Thrown rather than returning an empty list. getTables catches it and treats it as no
            // tables.
            throw new DFException("JRC99999999", null,
            
            QueryEngineResources.getFactory(),
                                  "EmptyTableListToBuildSQLExpressionField");
        }

        // Collect names from each IDFTable
        List<String> rawFieldNames = new ArrayList<String>();
        // Parallel to rawFieldNames, with one alias per field. A table "o" with fields Id and
        // Total gives raw [Id, Total] and alias [o, o].
        List<String> aliasNames = new ArrayList<String>();

        for (Iterator<? extends IDFMTable> it = design.getTables().iterator(); it.hasNext();)
        {
            IDFMTable aTable = it.next();

            assert (aTable != null);

            String szAlias = aTable.getAlias();

            // Get the list of fields
            Iterator<? extends IDFField> fields = aTable.getFields().iterator();

            while (fields.hasNext())
            {
                rawFieldNames.add(fields.next().getName());
                aliasNames.add(szAlias);
            }
        }

        // Now we can extract the referenced field from the expression,
        // with the help of raw name and their alias names.
        return extractReferencedFields(rawFieldNames, aliasNames);
    }

    /**
     * Tokenizes the expression text and returns "alias.field" for each token that names a field,
     * in expression order. A field used twice is listed twice.
     */
    private List<String> extractReferencedFields(List<String> rawFieldNames, List<String> aliasNames)
    {
        // Stands in for spaces inside quoted identifiers so the later split on spaces keeps "Order
        // Date" as one token. The spaces are restored before matching.
        final char WHITE_SPACE_REPLACEMENT = (char)8; // backspace

        // Note: Assuming rawFieldNames and aliasNames have a one-to-one correspoindence

        StringBuilder sbExpression = new StringBuilder(getExpressionText());

        // Change white space in quoted strings to 0x08, blank out string literals
        // and collapse runs of white space
        List<String> rt = new ArrayList<String>();
        // pos indexes sbExpression. sbLength counts the characters still to scan and drops by one
        // for each deleted character.
        int pos = 0;
        int sbLength = sbExpression.length();
        char c = (0 < sbLength ? sbExpression.charAt(0) : (char)0);
        while (sbLength > 0)
        {
            switch (c)
            {
            case '\t':
            case '\n':
            case '\r':
            case ' ':
            {
                // Deletes the current whitespace character while the next one is also whitespace,
                // so a run keeps only its last character. A tab or newline that remains is blanked
                // in the second pass.
                while (pos + 1 < sbExpression.length()
                       && (sbExpression.charAt(pos + 1) == ' '
                           || sbExpression.charAt(pos + 1) == '\t'
                           || sbExpression.charAt(pos + 1) == '\r' || sbExpression.charAt(pos + 1) == '\n'))
                {
                    sbExpression.deleteCharAt(pos);
                    sbLength--;
                }
                break;
            }
            case '"':
            case '`':
            case '[':
            case ']':
                // An opening quote character as the last character of the expression fails to
                // compile.
                if (--sbLength <= 0)
                    throw new DFException("JRC00001465", "",
                    
                    QueryEngineResources.getFactory(),
                                          "FailedToCompileSqlExpression");
                while (true)
                {
                    pos++;
                    if (pos >= sbExpression.length())
                        break;
                    char quoted = sbExpression.charAt(pos);
                    // Any of the four quote characters ends the span, not only the matching one.
                    if (quoted == '`' || quoted == '[' || quoted == ']' || quoted == '"')
                        break;
                    // Reaching the end without a closing quote character throws; for example,
                    // "[abc" fails.
                    if (--sbLength <= 0)
                        throw new DFException("JRC00003277", null,
                        
                        QueryEngineResources.getFactory(),
                                              "FailedToCompileSqlExpression");
                    if (quoted == ' ')
                        sbExpression.setCharAt(pos, WHITE_SPACE_REPLACEMENT);
                }
                break;
            case '\'':
                // Literal text is blanked to spaces so words inside string literals cannot match a
                // field name.
                sbExpression.setCharAt(pos, ' ');
                if (--sbLength <= 0)
                    throw new DFException("JRC00001467", "",
                    
                    QueryEngineResources.getFactory(),
                                          "FailedToCompileSqlExpression");
                while (true)
                {
                    pos++;
                    if (pos >= sbExpression.length())
                        break;
                    if (sbExpression.charAt(pos) == '\'')
                    {
                        if (pos + 1 >= sbExpression.length())
                        {
                            sbExpression.setCharAt(pos, ' ');
                            break;
                        }
                        if (sbExpression.charAt(pos + 1) == '\'')
                        {
                            sbExpression.setCharAt(pos, ' ');
                            sbExpression.setCharAt(pos + 1, ' ');
                            pos++;
                            sbLength -= 2;
                            continue;
                        }
                        sbExpression.setCharAt(pos, ' ');
                        break;
                    }
                    sbExpression.setCharAt(pos, ' ');
                    sbLength--;
                }
                break;
            default:
                break;
            }
            sbLength--;
            pos++;
            if (pos >= sbExpression.length())
                break;
            c = sbExpression.charAt(pos);
        }

        // Replace operators and separators outside quotes with spaces
        boolean bQuoted = false;
        // Second pass. Operators, brackets, commas and line breaks become spaces only outside
        // quoted identifiers, so [Unit-Price] keeps its hyphen. A period is not replaced, so
        // "o.Id" stays one token.
        for (int i = 0; i < sbExpression.length(); i++)
        {
            char tmp = sbExpression.charAt(i);
            switch (tmp)
            {
            case '(':
            case ')':
            case '{':
            case '}':
            case '/':
            case '-':
            case '+':
            case '*':
            case '%':
            case ',':
            case '<':
            case '=':
            case '>':
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
                if (bQuoted == false)
                    sbExpression.setCharAt(i, ' ');
                break;
            case '`':
            case '"':
            case '[':
            case ']':
                // All four quote characters toggle the same flag. Single quotes do not, because
                // literals were already blanked.
                bQuoted = bQuoted ? false : true;
                break;
            }
        }

        // seperate the string with spaces
        String delimiter = " ";
        String[] strArray = StringUtil.split(sbExpression.toString(), delimiter);

        int i = 0;
        // Compare the trimmed word with the field name list
        for (int index = 0; index < strArray.length; index++)
        {
            String szTmp = strArray[index];
            if (!szTmp.equals(delimiter))
            {
                szTmp = szTmp.replace(WHITE_SPACE_REPLACEMENT, ' ');
                szTmp = szTmp.trim();

                // Quote characters are stripped after the spaces are restored, so "[Order Date]"
                // is compared as "Order Date".
                String[] quotedChars = {"`", "\"", "[", "]"};
                for (int x = 0; x < quotedChars.length; x++)
                    szTmp = StringUtil.replace(szTmp, quotedChars[x], "");

                int indexPeriod = szTmp.indexOf('.');
                // Unqualified token: the first field in design table order with a case-insensitive
                // name match wins. Tokens that match no field, such as keywords or numbers, are
                // dropped.
                if (indexPeriod == -1)
                {
                    String tableName = findFieldByAlias(aliasNames,
                                                        rawFieldNames,

                                                        szTmp);
                    if (tableName.length() != 0)
                    {
                        rt.add(tableName + "." + szTmp);
                    }
                }
                else
                {
                    // Only the text after the first period is looked up as a field name. The part
                    // before it is checked against the alias list separately.
                    String rawName = szTmp.substring(indexPeriod + 1, szTmp.length());
                    String aliasName = findFieldByAlias(aliasNames,
                                                        rawFieldNames,

                                                        rawName);
                    if (aliasName.length() != 0)
                    {
                        // checking if rawfieldNames found the same aliasName as the aliasName used
                        // if not add the raw field with the aliasName used.
                        String tmpAliasName = szTmp.substring(0, indexPeriod);
                        if (!tmpAliasName.equalsIgnoreCase(aliasName))
                        {
                            // looping in aliasNames to search the alias used in SQL and pick it up
                            boolean found = false;
                            for (int u = 0; u < aliasNames.size(); u++)
                            {
                                String s = aliasNames.get(u);

                                if (tmpAliasName.equalsIgnoreCase(s))
                                {
                                    // Uses the alias spelling from the list; for example, "C.Id"
                                    // is added as "c.Id" when the list holds "c".
                                    rt.add(s + "." + rawName);
                                    found = true;
                                    break;
                                }
                            }
                            // A qualifier that matches no table alias fails to compile. A
                            // qualified token whose field part matches no field is dropped
                            // silently.
                            if (!found)
                                throw new DFException("JRC00001468", "",

                                QueryEngineResources.getFactory(),
                                                      "FailedToCompileSqlExpression");

                        }
                        else
                            rt.add(aliasName + "." + rawName);
                    }
                }
            }
        }

        // return list of qualified field names
        return rt;
    }

    /**
     * This routine traverse two given lists(aliasList & fieldList) and return the alias of
     * iterested field
     * 
     * @param aliasList
     *            Input. The list of alias
     * @param fieldList
     *            Input. The list of fields
     * @param szName
     *            Input. The field of which one's alias is wanted.
     * @return Alias name of the Interested field or empty string if no such field exists.
     */
    private static String findFieldByAlias(List<String> aliasList, List<String> fieldList, String szName)
    {
        // The size of the given two lists must be equal
        CrystalAssert.ASSERT(fieldList.size() == aliasList.size(),
        "Failed Assert: fieldList.size () == aliasList.size()");

        // Linear, case-insensitive scan that returns the first match. The empty string means not
        // found, and both callers test for it by length.
        for (int i = 0; i < fieldList.size(); i++)
        {
            String name = fieldList.get(i);
            if (name.equalsIgnoreCase(szName))
                return aliasList.get(i);
        }
        return ""; // Nothing found.
    }

    @Override
    public String getUniqueName() {
        return getFormulaForm();
    }

    @Override
    public boolean isSummaryOnly() {
        return false;
    }

    @Override
    public void setText(String text) {
        setExpressionText(text);
    }

    /** The tables of the fields the expression refers to (see getTables). */
    @Override
    public List<ITable> getReferencedTables()
    {
        return getTables();
    }

    /** "alias.field" for each field the expression refers to (see getQualifiedFieldNames). */
    @Override
    public List<String> getReferencedNames()
    {
        return getQualifiedFieldNames();
    }

    @Override
    public String getSQLExpression()
    {
        return getExpressionText();
    }

    /** The expression is evaluated per record, as a table column is. */
    @Override
    public boolean isAggregate()
    {
        return false;
    }

    @Override
    public ValueType getValueType()
    {
        return getDataType();
    }

    @Override
    public ValueType getBaseValueType()
    {
        return getValueType().getBaseValueType();
    }
}
