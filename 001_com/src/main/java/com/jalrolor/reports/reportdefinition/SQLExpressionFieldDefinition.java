package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * The core object definition of an SQL Expression Field.  Its type is resolved through the
 * data interface from the SQL text and the database fields that the text references.
 *
 */
public class SQLExpressionFieldDefinition extends FieldDefinition
{
    /**
     * Prefix character for SQL Expression Fields.
     */
    public static final char PREFIX_CHAR = '%';
    /**
     * Null until it is set or loaded; resolve() then skips parsing and sends null to the data
     * interface.
     */
    private String sqlText;
    /**
     * The database fields that the SQL Expression Field references.
     */
    private Set<DatabaseFieldDefinition> referencedFields = new HashSet<DatabaseFieldDefinition>();
    // Flag determining if the field has been resolved.  It is cleared whenever the SQL text
    // or one of the referenced fields changes.
    private boolean resolved = false;
    /**
     * Re-entrancy guard for collectDependencies(); finding it already set means a dependency
     * cycle.
     */
    private boolean resolving = false;


    private SQLExpressionFieldDefinition(FieldManagerBase fieldManagerBase)
    {
        super(fieldManagerBase);
    }

    /**
     * Creates an SQL Expression Field with the given name.
     */
    SQLExpressionFieldDefinition(FieldManagerBase fieldManagerBase, String name)
    {
        super(fieldManagerBase);
        // The name is assigned directly here, so no rename handling from the base class runs.
        this.name = name;
    }

    @Override
    void clearState()
    {
        clearReferences();
        super.clearState();
    }

    @Override
    public FieldID getFieldID()
    {
        // Built from the current name on each call, so renaming the field changes its ID.
        return SQLExpressionFieldID.of(name);
    }

    @Override
    public boolean isSqlExpressionField()
    {
        return true;
    }

    @Override
    public boolean isQueryDependent()
    {
        return true;
    }

    /**
     * Gets the SQL Text associated with this field.
     * @return returns the SQL Text associated with this field.
     */
    public String getSqlText()
    {
        return sqlText;
    }

    /**
     * Sets the SQL Text associated with this field.  The field is invalidated if the
     * text changes, letter case included.
     * @param sqlText the SQL Expression Text that this field represents.
     */
    void setSqlText(String sqlText)
    {
        // Going from a non-null text to null also counts as a change, because
        // equals(null) returns false.
        if (this.sqlText == null)
        {
            if (sqlText != null)
            {
                this.sqlText = sqlText;
                invalidate();
            }
        }
        else if (!this.sqlText.equals(sqlText))
        {
            this.sqlText = sqlText;
            invalidate();
        }
    }

    /**
     * Returns the prefixed name of this definition.
     * @see com.jalrolor.reports.reportdefinition.FieldDefinition#getPrefixedName()
     */
    @Override
    String getPrefixedName()
    {
        return SQLExpressionFieldDefinition.PREFIX_CHAR + name;
    }

    /**
     *  Returns the display name of this field, which is its formatted name.
     */
    @Override
    public String getDisplayName()
    {
        return getFormattedName();
    }

    /**
     * Returns a name enclosed in braces and prefixed by the character appropriate for its definition.
     */
    @Override
    public String getQuotedName()
    {
        return super.quoteName(PREFIX_CHAR);
    }

    /**
     * Returns true if the field has been resolved, false otherwise
     * @return true if the field has been resolved, false otherwise
     */
    public boolean isResolved()
    {
        return resolved;
    }

    /**
     * Invalidates the resolution of this field.
     */
    void invalidate()
    {
        resolved = false;
    }

    /**
     * Marks this field as resolved.
     */
    public void markResolved()
    {
        resolved = true;
    }

    /**
     * Collects the dependencies of this field.  In this case,
     * we depend on the other database fields that it references.
     *
     * @see FieldDefinition#collectDependencies(Set, DependencyFieldSetOptions)
     */
    @Override
    public void addToDependencySet(Set set, DependencyFieldSetOptions opts) throws DependencyCycleException
    {
        try
        {
            if (resolving)
            {
                throwDependencyCycle();
            }
            resolving = true;

            super.addToDependencySet(set, opts);
            // Referenced database fields count as dependencies only when the options ask for
            // database fields.
            if (opts.includeDatabaseFields)
            {
                for (FieldDefinition referencedObject : referencedFields)
                {
                    FieldDefinition.collectDependencies(referencedObject, set, opts);
                }
            }
        }
        finally
        {
            resolving = false;
        }
    }

    /**
     * Hookup fields to the new Set of referenced fields.
     * @param newSet
     */
    void linkFields(Set newSet)
    {
        // A listener is added once for each element; linking a set that is already linked makes
        // this field listen twice.
        Iterator iterator = newSet.iterator();
        while ( iterator.hasNext() )
        {
            FieldDefinition referencedObject = (FieldDefinition)iterator.next();
            referencedObject.addDependent(this);
        }
    }

    /**
     * Unhook fields from the old Set of referenced fields.
     * @param oldSet
     */
    void unlinkFields(Set oldSet)
    {
        Iterator iterator = oldSet.iterator();
        while ( iterator.hasNext() )
        {
            FieldDefinition referencedObject = (FieldDefinition)iterator.next();
            referencedObject.removeDependent(this);
        }
    }

    /**
     * Notify that a state change has occurred.
     * @param  subject the subject that the change occured in respect of.
     * @param  msg a class of change.
     * @param  value the value of the change.
     */
    @Override
    public void onDependeeChanged(Object subject, ChangeType msg, Object value)
    {
        super.onDependeeChanged(subject, msg, value);

        // Change messages come from field definitions
        CrystalAssert.assertTrue(subject instanceof FieldDefinition);
        FieldDefinition fieldDef = (FieldDefinition)subject;

        // Change type 2: drop the field from the referenced fields.
        if (msg.getCode() == 2)
        {
            // contains() and remove() are repeated until the field is gone, which also covers a
            // listener that was registered more than once.
            while (referencedFields.contains(fieldDef))
            {
                referencedFields.remove(fieldDef);
                fieldDef.removeDependent(this);
            }
            resolved = false;
        }
        else
        {

            // If a referenced field changes otherwise, we are going to go through and do a resolve of
            // ourselves.

            // Has it changed?
            if (referencedFields.contains(fieldDef))
            {
                // Make sure it is known that we are unresolved.
                resolved = false;

                // If resolution is suspended...
                if (fieldManager.reportDefinition.isChangingStructure())
                {
                    // While resolution is suspended, listeners are still told about the change so
                    // they can see the field is now unresolved.
                    notifyDependentsOfAnyChange();
                }

                // ...otherwise go and try the resolve.
                else
                {
                    try
                    {
                        // The resolve happens right away inside the change callback; any failure
                        // can only be asserted, because onChange cannot throw checked exceptions.
                        resolve();
                    }
                    catch (ReportDefinitionException e)
                    {
                        // We can't throw here, so only assert.
                        CrystalAssert.assertTrue(false);
                    }
                }
            }
        }
    }

    /**
     * Resolve the SQL Expression prior to use.
     */
    public void resolve()
        throws ReportDefinitionException
    {
        // If we've been resolved already, don't bother.
        if (isResolved())
        {
            return;
        }

        try
        {         
            ReportDefinition rd = (ReportDefinition)fieldManager.getReportDefinition();

            // Nothing to do while resolution is suspended
            if (rd.isChangingStructure())
            {
                // An early return here leaves resolved false, so the next call tries again.
                return;
            }

            // Create a list of all of the fields and their associated table aliases
            DataInterface dataIface = rd.getDataInterface();
            // fieldList and aliasList are filled side by side; entry i in each belongs to the same
            // column, which findAliasForField depends on.
            List list = dataIface.getTables(false);
            List fieldList = new ArrayList();
            List aliasList = new ArrayList();
            List referencedFieldList = new ArrayList();
            for ( int ii = 0; ii < list.size(); ii++ )
            {
                ITable table = (ITable)list.get(ii);
                CrystalAssert.assertTrue ( table != null );
                String tableName = table.getAlias();
                ICollectionBase fields = table.getFields();
                final int fieldsSize = fields.size();
                for ( int i = 0; i < fieldsSize; i++ )
                {
                    IField field = (IField)fields.get(i);
                    fieldList.add( field.getName() );
                    aliasList.add( tableName );
                }
            }

            // Collect the names of the referenced database fields
            if (sqlText != null )
            {
                parseSqlReferences(sqlText, fieldList, aliasList, referencedFieldList);
            }

            // Look up the referenced database fields by name.
            Set referencedFields2 = new HashSet();
            for ( int i = 0; i < referencedFieldList.size(); i++ )
            {
                String name = (String)referencedFieldList.get(i);
                // A name with no matching database field may add null to the set.
                referencedFields2.add ( ( (FieldDefinitionArchiver)fieldManager ).findDatabaseField(name) );
            }

            // Ask the data interface for the result type of the SQL.
            FieldInfo fieldInfo = dataIface.getExpressionFieldInfo(sqlText, referencedFields2);

            // Update the type info
            setValueType(adjustValueType(fieldInfo.valueType, true));

            setSize(getAdjustedSize(fieldInfo.valueType, fieldInfo.size, true));

            // Update our referenced fields
            if (rd.containsField((FieldDefinition) this))
            {
                replaceReferencedFields(referencedFields2);
            }

            // Mark this field as resolved.
            resolved = true;
        }
        catch (DataInterfaceException dataIfaceEx)
        {
            ExceptionLogger.logWarning(dataIfaceEx);
            throw new ReportDefinitionException(dataIfaceEx);
        }
        catch (QueryEngineException qEngineEx)
        {
            ExceptionLogger.logWarning(qEngineEx);
            throw new ReportDefinitionException(qEngineEx);
        }
    }

    /**
     * Returns the table alias of the first field whose name matches the given name,
     * ignoring case, or an empty string if there is none.
     */
    private static String findAliasForField(List aliasList, List fieldList,  String field )
    {
        CrystalAssert.assertTrueWithMessage( fieldList.size() == aliasList.size(), "Failed Assert: fieldList.size () == aliasList.size()" );
        for ( int i = 0; i < fieldList.size(); i++ )
        {
            String fieldName = (String)fieldList.get(i);
            // The first match wins, so a column name found in two tables always resolves to the
            // table listed first.
            if ( fieldName.equalsIgnoreCase(field) )
            {
                return (String)aliasList.get(i);
            }
        }

        // A string not found.
        return "";
    }

    /**
     * This function parses out all of the qualified and unqualified
     * column names within the SQL Expression text.
     * <li>1. collapse runs of whitespace, blank out string literals and mark spaces inside quoted names
     * <li>2. blank out operators and punctuation outside quoted names
     * <li>3. split into tokens and look up each token as a column, optionally qualified by a table alias
     *
     * @param sqlExpr String: expression to search references in
     * @param fieldList List: list of fields
     * @param aliasList List: list of aliases
     * @param referenceList List: list of references found
     */
    void parseSqlReferences(String sqlExpr,
        List fieldList,
        List aliasList,
        List<String> referenceList) throws ReportDefinitionException
    {
        StringBuilder pathStr = new StringBuilder(sqlExpr);
        int pathLen = pathStr.length();
        int pathN = 0;
        char currChar;
        // Spaces inside quoted names are swapped for this marker so the space split later keeps
        // such names whole; they are turned back into spaces after splitting.
        char spaceChar = (char)8;    // Character to translate out spaces

        if (pathN < pathStr.length())
        {
            currChar = pathStr.charAt(pathN);
        }
        else
        {
            currChar = (char)0;
        }

        // Step 1 : Collapse whitespace.  Note: spaces will remain in tokens...
        while ( pathLen > 0 )
        {
            switch (currChar)
            {
            case '\t': case '\n':
            case '\r': case ' ':

                // Skip multiple occurances of whitespace.
                while ( (pathN+1) < pathStr.length() )
                {
                    if (pathStr.charAt(pathN+1) != ' ' &&
                        pathStr.charAt(pathN+1) != '\t' &&
                        pathStr.charAt(pathN+1) != '\r' &&
                        pathStr.charAt(pathN+1) != '\n')
                    {
                        break;
                    }
                    pathStr.deleteCharAt(pathN);
                    pathLen--;
                }
                break;
            // A doubled quote inside a literal is an escape, so 'a''b' is blanked as one literal
            // and does not end early.
            case '\'':
                //we need to deal with single quotes within single quotes --> 'The important man''s ID is 2'
                //the whole literal is set to spaces
                pathStr.setCharAt(pathN, ' ');
                pathLen--;

                // A quote as the last character to scan is an unterminated literal and is
                // rejected.
                if (pathLen <=0)
                    throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");

                pathN++;
                while (pathN < pathStr.length())
                {
                    if (pathStr.charAt(pathN)=='\'')
                    {
                        //we found another, it is probably the end statement
                        //unless the next one is a quote as well
                        if (pathN+1 < pathStr.length())
                        {
                            //if the next char is not a ', then this is the real end statement
                            //get outta here
                            if (pathStr.charAt(pathN+1) != '\'')
                            {
                                pathStr.setCharAt(pathN, ' ');
                                break;
                            }
                            else // if (pathStr.charAt(pathN+1) == '\'')
                            {
                                //this is an escaped mark
                                //set this to space, set the next to space
                                pathStr.setCharAt(pathN, ' ');
                                pathStr.setCharAt(pathN+1, ' ');
                                //get us past this section
                                pathN++;
                                //adjust the remaining length to skip the char we might have already looked at
                                pathLen--;
                            }
                        }
                        else
                        {
                            //if this was the last char in the string, get us out of here
                            pathStr.setCharAt(pathN, ' ');
                            break;
                        }
                    }
                    else
                    {
                        //set space

                        pathStr.setCharAt(pathN, ' ');
                    }

                    //adjust remaining length
                    pathLen--;

                    pathN++;
                }

                break;
            // Any of the four quoting characters ends a quoted name, so opening and closing
            // characters do not have to match: [a" is accepted.
            case '\"':
            case '[':
            case ']':
            case '`':
                // Find the endpoints of a quoted section.
                pathLen--;

                if (pathLen <= 0)
                {
                    throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                }

                pathN++;
                while ( pathN < pathStr.length() )
                {
                    if (pathStr.charAt(pathN) == '`' ||
                        pathStr.charAt(pathN) == '[' ||
                        pathStr.charAt(pathN) == ']' ||
                        pathStr.charAt(pathN) == '"')
                    {
                        break;
                    }

                    pathLen--;
                    // Running out of input inside a quoted name is rejected the same way as an
                    // unterminated literal.
                    if (pathLen <= 0)
                    {
                        throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }

                    if (pathStr.charAt(pathN) == ' ')
                    {
                        pathStr.setCharAt(pathN, spaceChar);
                    }

                    pathN++;
                }

                break;
            default:
                break;
            }
            pathLen--;
            pathN++;
            if (pathN >= pathStr.length())
            {
                break;
            }
            currChar = pathStr.charAt(pathN);
        }

        // Step 2 : blank out operators and punctuation outside quoted names.
        boolean bDeblank = false;
        for (pathN = 0; pathN < pathStr.length(); pathN++)
        {
            switch (pathStr.charAt(pathN))
            {
            case '\t': case '\n':
            case '\r':
            case '%':
            case '(': case ')':
            case '*': case '+':
            case ',': case '-':
            case '/': case '<':
            case '=': case '>':
            case '{': case '}':
                if (!bDeblank)
                {
                    pathStr.setCharAt(pathN, ' ');
                }
                break;
            case '\"':
            case '[':
            case ']':
            case '`':
                bDeblank = !bDeblank;
                break;
            default:
                break;
            }
        }

        String delimList = " ";
        String[] idDelims = { "`", "\"", "[", "]" };
        String[] tokenArray = StringUtil.split(pathStr.toString(), delimList);
        i:
        for (int i = 0; i < tokenArray.length; i++)
        {
            String token = tokenArray[i];

            // The split may return the delimiter itself as a token; those tokens are skipped.
            if (token.equals(delimList))
            {
                continue;
            }

            // Restore the spaces and cut the quoting characters out of the token
            String tempToken = token.replace(spaceChar, ' ');
            tempToken = tempToken.trim();
            for (int j = 0; j < idDelims.length; j++)
            {
                // All quoting characters are removed, so [dbo].[col] becomes dbo.col before the
                // dot is searched for.
                tempToken = StringUtil.replace(tempToken, idDelims[j], "");
            }

            int nDot;
            // Only the first dot is used, so in "a.b.c" the table is "a" and the column is "b.c".
            if ((nDot=tempToken.indexOf('.')) == -1)
            {
                String tableAlias = findAliasForField(aliasList, fieldList, tempToken);
                // Unqualified tokens that match no column, such as keywords and numbers, are
                // dropped without an error.
                if (tableAlias.length() != 0)
                {
                    referenceList.add(tableAlias + "." + tempToken);
                }
            }
            else
            {
                String columnname = tempToken.substring(nDot+1);

                String tableAlias = findAliasForField(aliasList, fieldList, columnname);
                if (tableAlias.length() == 0)
                {
                    continue;
                }
                String tabname = tempToken.substring(0,nDot);
                // If the qualifier is not the first table holding the column, the column is
                // credited to any table whose alias matches the qualifier.
                if (tabname.equalsIgnoreCase(tableAlias))
                {
                    referenceList.add(tableAlias + "." + columnname);
                }
                else
                {
                    for( int i2 = 0; i2 < aliasList.size(); i2++ )
                    {
                        String alias = (String)aliasList.get(i2);
                        if ( tabname.equalsIgnoreCase(alias) )
                        {
                            referenceList.add ( alias + "." + columnname );
                            continue i;
                        }
                    }
                    // A qualified column whose qualifier matches no table alias makes the whole
                    // expression fail.
                    throw new ReportDefinitionException(ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                }
            }
        }
    }


    /**
     * Gets the internal dependency fields.
     * @return the set of referenced fields
     */
    public Set<DatabaseFieldDefinition> getReferencedFields()
    {
        // This is the live set, not a copy; changing it directly skips the listener bookkeeping in
        // replaceReferencedFields().
        return referencedFields;
    }

    /**
     * Replaces the current set referenced fields with the set being passed in.  Hooks up the new fields
     * being referenced and unhooks the old fields.
     * @param newfields a set of references to new fields.
     */
    void replaceReferencedFields(Set<DatabaseFieldDefinition> newfields)
    {
        // Unhook the old fields
        unlinkFields(referencedFields);

        // Hook the new fields
        linkFields(newfields);

        // Replace the old referenced field set with the new one
        referencedFields.clear();
        referencedFields.addAll(newfields);
    }

    /**
     * Convenience function to turn off any links between referenced fields and the sql expression,
     * set the referenced fields to be empty and invalidate the sql expression.
     *
     */
    void clearReferences()
    {
        // Unhook fields
        unlinkFields(referencedFields);

        // Empty the set
        referencedFields.clear();

        // Indicate that it is no longer resolved.
        invalidate();
    }

    ///////////////////
    /// Save / Load ///
    ///////////////////

    /**
     * Saves this field definition to an output record archive.
     *
     * @param recordArchive The record archive to save this field
     * definition in.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O
     * error occurred.
     * @exception ArchiveException if an exception occurred while
     * writing data to the given record archive.
     */
    @Override
    void writeRecord (ITslvOutputRecordArchive recordArchive)
        throws SaveLoadException, ArchiveException
    {
        // Start a new record.
        recordArchive.startRecord(129, 1792, 4);

        // Save fields stored in the super class.
        super.writeRecord(recordArchive);

        recordArchive.storeString(sqlText);
        // The resolved flag is saved and restored as it is, so a loaded field may count as
        // resolved without calling resolve() again.
        recordArchive.storeBoolean(resolved);

        // Save a count of the list of referenced fields
        recordArchive.storeInt(referencedFields.size());
        Iterator iterator = referencedFields.iterator();
        while ( iterator.hasNext() )
        {
            DatabaseFieldDefinition ref = (DatabaseFieldDefinition)iterator.next();
            ( (FieldDefinitionArchiver)fieldManager ).saveFieldDefinition(ref, recordArchive);
        }

        // Finish the record.
        recordArchive.endRecord();
    }

    /**
     * Saves this field definition's reference fields to an
     * output object archive.
     *
     * @param outputArchive The object archive to save this field's
     * reference fields to.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O
     * logic error occurred.
     * @exception ArchiveException if an exception occurred while
     * writing data to the given object archive.
     */
    @Override
    void saveType(IOutputArchive outputArchive)
        throws SaveLoadException, ArchiveException
    {
        // Save reference fields in the base class.
        super.saveType(outputArchive);

        outputArchive.storeString(name);
        // Unlike saveRecord(), this writes the name and the SQL text only; the referenced fields
        // are not included.
        outputArchive.storeString(sqlText);
    }

    /**
    * <p>Reads the fields of this SQL Expression field definition object from an input record archive.</p>
    *
    * @param recordArchive The record archive to read this field definition's fields from.
    * @param fieldDefRefList the list of FieldDefinitionReferences that is loaded as we build the report
    *
    * @exception SaveLoadException Thrown if a non-archive I/O logic error occurred.
    * @exception ArchiveException if an exception occurred while
    * reading data from the given record archive.
    */
    void readFields( ITslvInputRecordArchive recordArchive, List fieldDefRefList ) throws SaveLoadException, ArchiveException
    {
        recordArchive.startRecord(129, 1792, 101);

        // Read super-class' fields.
        super.readRecord(recordArchive);

        // Read SQL Expression
        sqlText = recordArchive.loadString();
        // The read order must match saveRecord(): base fields, then text, then the flag, then the
        // references.
        resolved = recordArchive.loadBoolean();

        readReferences(recordArchive, fieldDefRefList);

        // Close the record.
        recordArchive.endRecord();
    }

    /**
     * Loads an SQL Expression field definition from an
     * input record archive.
     *
     * @param recordArchive The record archive to load
     * the field definition from.
     * @param fm the fieldManager that should hold this field
     * @param fieldDefRefList the list that holds all of the fieldDefinition references we find as we load
     *
     * @return The loaded SQL Expression field definition.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O logic error occurred.
     * @exception ArchiveException if an exception occurred while
     * reading data from the given record archive.
     */
    public static SQLExpressionFieldDefinition load(ITslvInputRecordArchive recordArchive, FieldManagerBase fm, List fieldDefRefList)
        throws SaveLoadException, ArchiveException
    {
        SQLExpressionFieldDefinition fieldDef = new SQLExpressionFieldDefinition(fm);

        // Read fields from the given record archive.
        fieldDef.readFields(recordArchive, fieldDefRefList);

        return fieldDef;
    }

    /**
     * <p>Reads the referenced fields from an input object record archive.</p>
     *
     * @param   ldArchive   The record archive from which to read references' record tags and IDs.
     * @param   ldRefList   The field reference list that the read references are added to.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O logic error occurred.
     * @exception ArchiveException if an exception occurred while
     * reading data from the given record archive.
     */
    void readReferences(ITslvInputRecordArchive ldArchive, List ldRefList) throws SaveLoadException, ArchiveException
    {
        int countReferencedFields = ldArchive.loadInt();
        // Loading requires the default field manager; any other manager type makes the cast fail.
        FieldDefinitionArchiver dfm = (FieldDefinitionArchiver)getFieldManager();
        CrystalAssert.assertTrue(dfm != null);
        for ( int i = 0; i < countReferencedFields; i++ )
        {
            // Create the field reference and add it to the list that will be accessed
            // by other fields to resolve references.
            dfm.readFieldReference(ldRefList, ldArchive, this);
        }
    }

    /**
     * <p>Resolves the concrete field definition's references
     * after it and all related fields are read from the object
     * archive.</p>
     *
     * @param   ldRefList   The list of field reference objects that
     * were loaded when the field definitions were read in.
     *
     * @exception SaveLoadException Thrown if a non-archive I/O logic error occurred.
     * @exception ArchiveException if an exception occurred while reading data from the given object archive.
     */
    @Override
    void addDependencyList(List ldRefList) throws SaveLoadException, ArchiveException
    {
        DatabaseFieldDefinition dFDef = null;
        Set newDependencies = new HashSet();

        FieldDefinitionArchiver dfm = (FieldDefinitionArchiver)getFieldManager();
        CrystalAssert.assertTrue(dfm != null);
        // Every reference in the list must belong to this field; unlike the running total, nothing
        // is skipped for the base class.
        for ( int i = 0, refNum = ldRefList.size();
            i < refNum; i++ )
        {
            FieldDefinitionReference ldRef = (FieldDefinitionReference)ldRefList.get(i);

            CrystalAssert.assertTrueWithMessage(ldRef.definition != null && this == ldRef.definition,
                "Failed Assert: ldRef.definition != null && this == fieldRef.definition");

            // Object field ID not defined.
            if (ldRef.index != maxByteSize)
            {
                // Get referenced database field definition from database field def manager using ldRef's field ID.
                dFDef = (DatabaseFieldDefinition)dfm.getFieldByType(ldRef.type, ldRef.index);
                if (dFDef==null)
                {
                    throw new SaveLoadException(ReportDefinitionResources.getFactory(), "InvalidSqlExprFieldDefIndex");
                }
                newDependencies.add( dFDef );
            }
        }
        // The listener links are rebuilt from the loaded references, and any set held before is
        // unlinked.
        replaceReferencedFields ( newDependencies );
    }

    @Override
    public boolean isServerEvaluable()
    {
        // The setting is read from the current report options each time, so it is never cached on
        // the field.
        return fieldManager.getReportDefinition().getReportOptions().isServerEvaluationEnabled();
    }
}
