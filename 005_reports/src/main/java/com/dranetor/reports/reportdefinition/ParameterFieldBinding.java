/*
 * Binds a parameter field definition to a value field and an optional default value field. When a
 * binding is read from an archive, only the parameter's id and the default's kind and index are
 * known. resolveFrom must then turn them into objects, by typed lookup or, when no kind was
 * stored, by a name derived from the parameter's resolved name. writeBody does the reverse and
 * recomputes the id and index from the live objects. Deletion of any bound object, reported
 * through onStateChange, clears the whole binding.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StateChange;
import com.dranetor.reports.common.StateChangeListener;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.lookup.IdMatcher;

public class ParameterFieldBinding
    implements StateChangeListener, IdMatcher
{

    private static final String PREFIX = "Pm-";

    private static final int PREFIX_LENGTH = "Pm-".length();
    /**
     * Parameter id as stored in the archive; readBody sets it, writeBody refreshes it, and
     * resolveFrom uses it to find the definition.
     */
    private int index;
    /**
     * Kind of the default value field, NONE when there is no default or no kind was stored;
     * setDefaultValueField keeps it in step.
     */
    private PartKind valueType;
    /**
     * Position of the default value field among the fields of its kind; writeBody writes it and
     * readBody reads it back for resolveFrom.
     */
    private int valueIndex;
    private CellValue valueField;
    private ParameterFieldDefinition parameterFieldDef;
    private CellValue defaultValueField;

    /**
     * Used only by read, which fills the fields from the archive.
     */
    private ParameterFieldBinding()
    {
        index = 0;
        valueType = PartKind.NONE;
        valueIndex = 0;
        valueField = null;
        parameterFieldDef = null;
        defaultValueField = null;
    }

    public ParameterFieldBinding(ParameterFieldDefinition parameterFieldDefinition, CellValue value, CellValue defaultValue)
    {
        index = 0;
        valueType = PartKind.NONE;
        valueIndex = 0;
        valueField = null;
        parameterFieldDef = null;
        defaultValueField = null;
        parameterFieldDef = parameterFieldDefinition;
        valueField = value;
        defaultValueField = defaultValue;
        valueType = defaultValue == null ? PartKind.NONE : defaultValue.getFieldKind();
    }

    public void onStateChange(Object source, StateChange change, Object extraInfo)
    {
        if(change != StateChange.OBJECT_DELETED)
            return;
        // Deleting any one of the three bound objects clears all of them, so the binding never
        // keeps half a reference.
        if(source == valueField || source == parameterFieldDef || source == defaultValueField)
        {
            valueField = null;
            parameterFieldDef = null;
            defaultValueField = null;
            valueType = PartKind.NONE;
        }
    }

    public boolean matchesId(Object candidate)
    {
        // Only Integer candidates can match, compared with the parameter's unique id; an
        // unresolved binding matches nothing.
        if(candidate == null)
            return false;
        if(!(candidate instanceof Integer))
            return false;
        if(parameterFieldDef == null)
            return false;
        Integer integer = (Integer)candidate;
        return parameterFieldDef.getUniqueId() == integer.intValue();
    }

    public String getName()
    {
        return parameterFieldDef.getText();
    }

    public int getFieldId()
    {
        return parameterFieldDef.getUniqueId();
    }

    public CellValue getValueField()
    {
        return valueField;
    }

    public ParameterFieldDefinition getParameterFieldDef()
    {
        return parameterFieldDef;
    }

    public CellValue getDefaultValueField()
    {
        return defaultValueField;
    }

    void setValueField(CellValue value)
    {
        valueField = value;
    }

    void setDefaultValueField(CellValue defaultValue)
    {
        defaultValueField = defaultValue;
        valueType = defaultValueField != null ? defaultValueField.getFieldKind() : PartKind.NONE;
    }

    void setParameterFieldDef(ParameterFieldDefinition parameterFieldDefinition)
    {
        parameterFieldDef = parameterFieldDefinition;
    }

    boolean checkNotInUse()
    {
        // Returns true only when both the value field and the parameter are set, and asserts that
        // the report definition counts the parameter as in use.
        if(valueField != null && parameterFieldDef != null)
        {
            CrystalAssert.assertTrue(parameterFieldDef.getDataDefinition().getReportDefinition().fieldIsInUse(parameterFieldDef), "Failed Assert: parameterFieldDef.getFieldManager ().getReportDefinition ().fieldIsInUse (parameterFieldDef)");
            return true;
        } else
        {
            return false;
        }
    }

    void resolveFrom(ReportDocument2 reportDocument)
    {
        FormulaSerializer formulaSerializer = (FormulaSerializer)reportDocument.getReportDefinition().getDataSource();
        // The id read from the archive is turned back into the parameter definition first, since
        // lookupField needs its resolved name.
        parameterFieldDef = formulaSerializer.findParameterFieldById(index);
        Object unusedValue = null;
        // With no stored kind the default is looked up by name; otherwise the stored kind and
        // index must identify a field, which the assertion checks.
        if(valueType == PartKind.NONE)
        {
            CellValue foundField = lookupField(reportDocument.getReportDefinition());
            if(foundField != null)
                setDefaultValueField(foundField);
        } else
        {
            CellValue typedField = formulaSerializer.getFieldByType(valueType, valueIndex);
            CrystalAssert.assertTrue(typedField != null);
            setDefaultValueField(typedField);
        }
    }

    private CellValue lookupField(ReportDefinition reportDefinition)
    {
        String valueName = valueField.getResolvedName();
        CrystalAssert.assertTrue(parameterFieldDef != null);
        // A name is derived only when the parameter's resolved name does not contain the value
        // field's resolved name.
        if(parameterFieldDef != null && parameterFieldDef.getResolvedName().indexOf(valueName) == -1)
        {
            String fieldName = stripPrefix(parameterFieldDef.getResolvedName());
            if(fieldName != null)
                return findFieldByName(reportDefinition, fieldName);
        }
        return null;
    }

    private String stripPrefix(String name)
    {
        // Drops the first PREFIX_LENGTH plus one characters and anything from the first "??" on;
        // for "xPm-Orders.Id??2" this returns "Orders.Id".
        String rest = name.substring(1 + PREFIX_LENGTH);
        int end = rest.indexOf("??");
        if(end != -1)
            rest = rest.substring(0, end);
        return rest;
    }

    private CellValue findFieldByName(ReportDefinition reportDefinition, String name)
    {
        if(name == null || name.length() == 0)
            return null;
        FormulaSerializer formulaSerializer = (FormulaSerializer)reportDefinition.getDataSource();
        // A name with a dot is first tried as table and field, so "Orders.Id" looks for field Id
        // of table Orders; a failure falls through to the searches below.
        String parts[] = StringUtil.split(name, ".", 2);
        if(parts.length == 2)
        {
            String qualifier = parts[0];
            String shortName = parts[1];
            try
            {
                DatabaseFieldDefinition databaseField = formulaSerializer.getDatabaseFieldByTable(shortName, qualifier);
                if(databaseField != null)
                    return databaseField;
            }
            catch(ReportDefinitionException ignored) { }
        }
        // Summary, formula and group name fields are searched in that order, and the first exact
        // match on the resolved name wins.
        for(int i = 0; i < formulaSerializer.getSummaryFieldCount(); i++)
        {
            SummaryFieldDef summaryField = formulaSerializer.getSummaryField(i);
            if(name.equals(summaryField.getResolvedName()))
                return summaryField;
        }

        for(int j = 0; j < formulaSerializer.getFormulaFieldCount(); j++)
        {
            FormulaUtil formulaField = formulaSerializer.getFormulaField(j);
            if(name.equals(formulaField.getResolvedName()))
                return formulaField;
        }

        for(int k = 0; k < formulaSerializer.getGroupNameFieldCount(); k++)
        {
            GroupNameField groupNameField = formulaSerializer.getGroupNameField(k);
            if(name.equals(groupNameField.getResolvedName()))
                return groupNameField;
        }

        return null;
    }

    void writeBody(ITslvOutputRecordArchive out)
        throws ReportException, ArchiveException
    {
        out.startRecord(262, 1792, 1);
        // The stored id is refreshed from the current definition so that it matches after
        // reloading.
        index = parameterFieldDef.getUniqueId();
        out.storeInt32(index);
        valueField.getDataDefinition().writeFieldReference(valueField, out);
        // The flag is true when there is no default; the kind and index follow only when it is
        // false.
        boolean noDefault = defaultValueField == null;
        out.storeBoolean(noDefault);
        if(!noDefault)
        {
            if(valueType == PartKind.NONE)
                out.storeInt8u(-1);
            else
                out.storeInt8u(valueType.getByte());
            // The index is recomputed from the default's current position among its data
            // definition's fields.
            valueIndex = ((FormulaSerializer)defaultValueField.getDataDefinition()).getFieldIndex(defaultValueField);
            CrystalAssert.assertTrue(valueIndex >= 0);
            out.storeInt32(valueIndex);
        }
        out.endRecord();
    }

    static ParameterFieldBinding read(ITslvInputRecordArchive reader, ReportDefinition reportDefinition)
        throws ReportException, ArchiveException
    {
        ParameterFieldBinding binding = new ParameterFieldBinding();
        binding.readBody(reader, reportDefinition);
        return binding;
    }

    private void readBody(ITslvInputRecordArchive reader, ReportDefinition reportDefinition)
        throws ReportException, ArchiveException
    {
        reader.loadRecord(262, 1792, 101);
        index = reader.loadInt32();
        Object unusedValue = null;
        CrystalAssert.assertTrue(valueField == null);
        setValueField(reportDefinition.getDataSource().readFieldDefinition(reader));
        if(!reader.loadBoolean())
        {
            int kindCode = reader.loadInt8u();
            // A stored byte of 255 reads back as -1 once cast to byte, so it maps to NONE along
            // with any negative value, matching what writeBody writes for NONE.
            if(kindCode < 0 || (byte)kindCode == -1)
                valueType = PartKind.NONE;
            else
                valueType = PartKind.fromCode(kindCode);
            // The kind and index stay as numbers here; resolveFrom turns them into a field later.
            valueIndex = reader.loadInt32();
        }
        reader.skipRestOfRecord();
    }
}
