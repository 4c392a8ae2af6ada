package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.collections.KeyMatcher;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * Links a parameter field to a primary field and an optional default field.
 */
public class FormulaEntry implements ReportSerializable, KeyMatcher
{
    /**
     * The short format prefix.
     */
    private static final String prefix = "Pm-";

    /**
     * The short format prefix length.
     */
    private static final int prefixLength = prefix.length();

    /**
     * the field number.
     */
    private int fieldNumber = 0;

    /**
     * the identifier for the type of field we are using
     */
    private CommandKind valueSource = CommandKind.TYPE_MINUS_ONE;

    /**
     * Index of the default field in its owner's field collection. It is stored by write and
     * writeFields, read back by readFields and readFrom, and used by resolveFields together with
     * valueSource to find the default field again.
     */
    private int ownerIndex = 0; //index into owner collection

    /**
     * The primary field definition.
     */
    private FieldDefinition2 primaryField = null;

    /**
     * The parameter field definition.
     */
    private SubreportLink parameterFieldDef = null;

    /**
     * The default field definition.
     */
    private FieldDefinition2 defaultField = null;

    /**
     * Only read uses this constructor. The stream supplies the field number, primary field, kind
     * and index; resolveFields turns them back into field references later.
     */
    private FormulaEntry ()
    {
    }

    /**
     * Constructor. Creates a Formula Entry Object with the specified Primary Field,
     * Parameter Definition, and Default Field definitions. The specified Default
     * Field definition can be <code>null</code>, in which case the Formula
     * entry will have a fieldKind of TYPE_MINUS_ONE.
     *
     * @param parameterDef the Field definition for the parameter field.
     * @param primaryField the replacement field value.
     * @param defaultField the default value.
     */
    public FormulaEntry (final SubreportLink parameterDef, final FieldDefinition2 primaryField, final FieldDefinition2 defaultField)
    {
        setParameterFieldDef (parameterDef);
        setPrimaryField (primaryField);
        setDefaultField (defaultField);
        // setDefaultField has already set valueSource the same way.
        this.valueSource = (defaultField == null) ? CommandKind.TYPE_MINUS_ONE : defaultField.getFieldKind ();
    }

    /**
     * Releases the fields when one of them is going away.
     *
     * @param source the source object that broadcast the event
     * @param changeType the type of message
     * @param param some possibly useful information
     */
    public void onEvent (final Object source, final ObjectKey changeType, final Object param)
    {
        //if a field we depend on is shutting down we need to release it.
        if (changeType == ObjectKey.SHUTTING_DOWN)
        {
            // Fields are matched by identity, so only the exact objects held here count. All three
            // references are released, not just the one shutting down. Afterwards getFieldName and
            // getFieldNumber throw NullPointerException.
            if ((source == primaryField) || (source == parameterFieldDef) || (source == defaultField))
            {
                // invalidate ourselves
                setParameterFieldDef (null);
                setPrimaryField (null);
                setDefaultField (null);
                this.valueSource = CommandKind.TYPE_MINUS_ONE;
            }
        }
    }

    /**
     * returns true if the specified User Field Number refers to this entry.
     *
     * @param key
     * @return true if the specified key is an Integer equal to the parameter field's number.
     */
    public boolean matchesFieldNumber(final Object key)
    {
        // Null keys, non-Integer keys and entries without a parameter field never match.
        if (key == null)
            return false;
        if (!(key instanceof Integer))
            return false;

        if (parameterFieldDef == null)
        {
            return false;
        }

        final Integer pFieldNumber = (Integer) key;
        return parameterFieldDef.getFieldNumber() == pFieldNumber.intValue();
    }

    /**
     *
     * @return the name of the parameter field.
     */
    public String getFieldName ()
    {
        // Needs parameterFieldDef. It is null after a shutdown event, and on a freshly read entry
        // until resolveFields runs.
        return parameterFieldDef.getName ();
    }

    /**
     * Returns the field number.
     */
    public int getFieldNumber ()
    {
        return parameterFieldDef.getFieldNumber();
    }

    /**
     * returns the primary field definition
     */
    public FieldDefinition2 getPrimaryField ()
    {
        return primaryField;
    }

    /**
     * returns the parameter field definition
     */
    public SubreportLink getParameterFieldDef ()
    {
        return parameterFieldDef;
    }

    /**
     * returns the default field
     */
    public FieldDefinition2 getDefaultField ()
    {
        return defaultField;
    }

    /**
     * Set Primary field definition object.
     * @param field the Field Definition 
     */
    void setPrimaryField(final FieldDefinition2 field)
    {
        // All three setters go through FieldDefinition2.replaceField with this entry, so assign
        // the fields only through these setters.
        primaryField = FieldDefinition2.replaceField(primaryField, field, this);
    }

    /**
     * Set Default field definition object.
     * @param field the Field Definition 
     */
    void setDefaultField(final FieldDefinition2 field)
    {
        defaultField = FieldDefinition2.replaceField (defaultField, field, this);
        // valueSource always follows the default field: its kind, or TYPE_MINUS_ONE when there is
        // none. write and resolveFields rely on this pairing.
        this.valueSource = (defaultField == null) ? CommandKind.TYPE_MINUS_ONE : defaultField.getFieldKind ();
    }

    /**
     * Set parameter field definition object.
     * @param parameter the Subreport Link 
     */
    void setParameterFieldDef(final SubreportLink parameter)
    {
        // replaceField returns a FieldDefinition2; anything other than a SubreportLink fails this
        // cast.
        parameterFieldDef =  (SubreportLink)FieldDefinition2.replaceField (parameterFieldDef, parameter, this);
    }

    /**
     * Asserts that the parameter field is still part of its report definition.
     *
     * @return true if both the primary field and the parameter field are set.
     */
    boolean assertNotInUse ()
    {
        // Returns false without checking anything when either field is missing.
        if ( (primaryField != null) && (parameterFieldDef != null))
        {
            CrystalAssert.check (parameterFieldDef.getParent ().getReportDefinition ().containsObject (parameterFieldDef), "Failed Assert: parameterFieldDef.getFieldManager ().getReportDefinition ().fieldIsInUse (parameterFieldDef)");
            return true;
        }
        return false;
    }

    /**
     * resolve fields from given report document
     */
    void resolveFields (final ReportDocument rdef)
    {
        FieldDefinition2 tempField = null;
        // The definition root must be an AttributeCodec, or the cast throws ClassCastException.
        final AttributeCodec attrCodec = (AttributeCodec) rdef.getReportDefinition ().getDefinitionRoot ();

        // resolve the parameterFieldDef
        SubreportLink paramField = attrCodec.getParameterFieldByNumber (fieldNumber);
        // fieldNumber comes from the last read and is matched against the parameter field numbers.
        setParameterFieldDef (paramField);

        // resolve the defaultField
        if (valueSource == CommandKind.TYPE_MINUS_ONE)
        {
            // need to search by name
            tempField = findFieldByName (rdef.getReportDefinition ());
            // A failed name search leaves the current default field in place.
            if (tempField != null) {
                setDefaultField (tempField);
            }
        }
        else
        {
            // The stored kind and owner index must still name a field, so the owner's field order
            // must be unchanged since the entry was written.
            tempField = attrCodec.getField (valueSource, ownerIndex);
            CrystalAssert.check (tempField != null);
            setDefaultField (tempField);
        }
    }

    /**
     * Returns the field named in the parameter field's formula name, looked up in fieldContext, or null.
     */
    private FieldDefinition2 findFieldByName (final FieldCollection fieldContext)
    {
        // primaryField must already be set, as readFields and readFrom do; otherwise this throws
        // NullPointerException.
        final String formulaName = primaryField.getFormulaName ();
        CrystalAssert.check (parameterFieldDef != null);

        // Only look up by name when the parameter's formula name doesn't contain the primary field's name.
        if ( (parameterFieldDef != null) && (parameterFieldDef.getFormulaName ().indexOf (formulaName) == -1))
        {
            // A name search runs only when the parameter's formula name does not contain the
            // primary field's formula name.
            final String fieldName = stripPrefix (parameterFieldDef.getFormulaName ());
            if (fieldName != null)
            {
                return lookupField (fieldContext, fieldName);
            }
        }
        return null;
    }

    /**
     * strips the prefix from this formula, and the text part after "??" if present.
     *
     * @param text the short formula format
     * @return the primary field formula.
     */
    private String stripPrefix (final String text)
    {
        // Skips the prefix length plus one leading character without checking what those
        // characters are. For example "#Pm-Orders.Id??note" gives "Orders.Id". Text shorter than
        // four characters throws StringIndexOutOfBoundsException.
        String fieldName = text.substring (1 + prefixLength);
        final int textPart = fieldName.indexOf ("??"); //look for the start of the text part.
        if (textPart != -1)
        {
            fieldName = fieldName.substring (0, textPart);
        }
        return fieldName;
    }

    /**
     * Look up field by name: first as a table-qualified database field, then among the
     * summary fields, the parameter fields and the group fields.
     */
    private FieldDefinition2 lookupField (final FieldCollection fieldContext, final String fieldName)
    {
        // An empty name, such as text that starts with "??" right after the prefix, finds nothing.
        if ( (fieldName == null) || (fieldName.length () == 0))
        {
            return null;
        }
        final AttributeCodec rdef = (AttributeCodec) fieldContext.getDefinitionRoot ();
        // first assume we have a normal datatable field.
        final String[] namePieces = StringUtil.split (fieldName, ".", 2);
        // Splits at the first dot only, so "a.b.c" looks up field "b.c" in table "a". A name with
        // no dot skips the database lookup.
        if (namePieces.length == 2)
        {
            final String tableName = namePieces[0];
            final String fieldPart = namePieces[1];
            try
            {
                // The field name goes first and the table name second. A ReportDefinitionException
                // counts as not found and falls through to the other searches.
                final DataTable dTable = rdef.getDatabaseFieldByTable (fieldPart, tableName);
                if (dTable != null)
                {
                    return dTable;
                }
            }
            catch (final ReportDefinitionException e) {}
        }

        // First search summary fields
        final int summaryCount = rdef.getSummaryFieldCount ();
        // Search order is summary, then parameter, then group fields. The first case-sensitive
        // exact match wins.
        for (int i = 0; i < summaryCount; ++i)
        {
            final SummaryField2 fieldDef2 = rdef.getSummaryField (i);
            if (fieldName.equals (fieldDef2.getFormulaName ()))
            {
                return fieldDef2;
            }
        }

        // Then search parameter field
        final int formulaCount = rdef.getParameterFieldCount ();
        for (int i = 0; i < formulaCount; i++)
        {
            final BoxElement formDef = rdef.getParameterFieldAt (i);
            if (fieldName.equals (formDef.getFormulaName ()))
            {
                return formDef;
            }
        }

        // last search group fields
        final int groupCount = rdef.getGroupCount ();
        for (int i = 0; i < groupCount; ++i)
        {
            final GroupElement group = rdef.getGroup (i);
            if (fieldName.equals (group.getFormulaName ()))
            {
                return group;
            }
        }

        // Return null if not found
        return null;
    }

    /**
     * @param writer the writer
     * @throws ReportException
     */
    void write (final ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
    {
        // Record layout: field number, primary field, then a flag that is true when no default
        // follows, then the kind code and owner index. readFields, readFrom and writeFields use
        // the same order.
        writer.startRecord (262, 1792, 1);
        // Write out the parameter field's field #
        this.fieldNumber = this.parameterFieldDef.getFieldNumber();
        writer.storeInt32 (this.fieldNumber);
        // Write out the primary field
        primaryField.getParent ().writeField (primaryField, writer);

        // A default field that cannot be found in its owner (index -1) is written as absent rather
        // than failing.
        boolean omit = (defaultField == null);

        // The default field is written as its kind and its index in its owner.
        if (defaultField != null)
        {
            this.ownerIndex = ((AttributeCodec)defaultField.getParent ()).getFieldIndex(defaultField);
            if (this.ownerIndex == -1)
            {
                omit = true;
            }
        }
        writer.storeBoolean (omit);
        if (! omit)
        {
            //determine what kind of field it is
            if (this.valueSource == CommandKind.TYPE_MINUS_ONE)
            {
                // TYPE_MINUS_ONE is stored as -1. The readers map any negative code back to
                // TYPE_MINUS_ONE.
                writer.storeEnum(-1);
            }
            else
            {
                writer.storeEnum (this.valueSource.getCode());
            }
            // Store the index of the default field
            this.ownerIndex = ((AttributeCodec)defaultField.getParent ()).getFieldIndex(defaultField);
            CrystalAssert.check (ownerIndex != -1, "Field definition not found");
            if (this.ownerIndex == -1)
            {
                throw new ReportException (ReportDefinitionResources.getFactory (), "FailedToStoreFieldDefByIndex");
            }

            // save in binaryWriter
            writer.storeInt32 (this.ownerIndex);
        }
        writer.endRecord ();
    }

    /**
     * reads in a ITslvInputRecordArchive, parse and return back a formula entry record
     *@param reader the binary reader
     *@param fieldManager the fieldManager
     */
     static FormulaEntry read (final ITslvInputRecordArchive reader, final FieldCollection fieldManager)
        throws ReportException, ArchiveException
    {
        final FormulaEntry entry = new FormulaEntry ();
        entry.readFields (reader, fieldManager);
        return entry;
    }
    /**
     *@param reader the binary reader
     *@param fieldManager the field manager
     */
    private void readFields (final ITslvInputRecordArchive reader, final FieldCollection fieldManager)
        throws ReportException, ArchiveException
    {
        // Opens the record written by write, in the same field order.
        reader.loadRecord (262, 1792, 101);

        // Read the fieldNumber for the parameterFieldDefinition
        this.fieldNumber = reader.loadInt32();

        // Read the primary field definition
        CrystalAssert.check (primaryField == null);
        // Only the primary field is read directly. The parameter and default fields stay unset
        // until resolveFields.
        setPrimaryField( fieldManager.getDefinitionRoot ().readField (reader));

        // A flag tells whether the kind and index of a default field follow.
        if (!reader.loadBoolean())
        {
            // When the flag is true, valueSource and ownerIndex keep their current values; for an
            // entry from read these are TYPE_MINUS_ONE and 0.
            final int field_id = reader.loadEnum();
            if (field_id < 0)
            {
                this.valueSource = CommandKind.TYPE_MINUS_ONE;
            }
            else
            {
                this.valueSource = CommandKind.fromCode (field_id);
            }
            this.ownerIndex = reader.loadInt32();
        }
        reader.skipRestOfRecord ();
    }

    /**
     * save this parameter default field
     * @param xmlWriter the xml writer
     */
    void writeFields (final ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException
    {
        // Writer the field definition
        CrystalAssert.check (parameterFieldDef != null);
        this.fieldNumber = parameterFieldDef.getFieldNumber();
        xmlWriter.storeInt32 (this.fieldNumber);
        CrystalAssert.check (primaryField != null);
        final AttributeCodec codec = (AttributeCodec)primaryField.getParent ();
        CrystalAssert.check (codec != null);
        codec.writeField (primaryField, xmlWriter);

        // Unlike write, a default field missing from its owner is not written as absent; only the
        // assertion checks the index.
        boolean nullCode = (defaultField == null);
        xmlWriter.storeBoolean (nullCode);
        if ( !nullCode)
        {
            //determine what kind of field it is
            if (this.valueSource == CommandKind.TYPE_MINUS_ONE)
            {
                xmlWriter.storeEnum (-1);
            }
            else
            {
                xmlWriter.storeEnum  (this.valueSource.getCode());
            }
            // Store the index of the default field
            this.ownerIndex = ((AttributeCodec)defaultField.getParent ()).getFieldIndex(defaultField);
            CrystalAssert.check (ownerIndex >= 0);
            xmlWriter.storeInt32 (this.ownerIndex);
        }
    }

    // read from the report data record
    public void readFrom (final ITslvInputRecordArchive reader, final AttributeCodec rdef) throws ReportException, ArchiveException
    {
        // Read the fieldNumber for the parameterFieldDefinition
        this.fieldNumber = reader.loadInt32();

        // Read the primary field definition
        CrystalAssert.check (primaryField == null);
        setPrimaryField( rdef.readField (reader));

        // A flag tells whether the kind and index of a default field follow.
        if (!reader.loadBoolean())
        {
            // Same layout and negative-code rule as readFields, but without record framing; the
            // current valueSource and ownerIndex are kept when the flag is true.
            final int field_id = reader.loadEnum();
            if (field_id < 0)
            {
                this.valueSource = CommandKind.TYPE_MINUS_ONE;
            }
            else
            {
                this.valueSource = CommandKind.fromCode (field_id);
            }
            this.ownerIndex = reader.loadInt32();
        }
    }
}
