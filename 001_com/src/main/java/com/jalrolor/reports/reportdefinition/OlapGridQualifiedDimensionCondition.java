/*
 * Models a condition that ties an OLAP dimension and its dimension field to an ordered list of
 * field definitions, plus an optional name, reference mode and parameter field. Instances come
 * only from copy or load, because the constructor is private. save and loadFields write and read
 * the same field order through a record archive and the report's field manager. The inner list
 * registers this object as a dependent of every non-null field it adds, so a DELETED notification
 * from such a field reaches onDependeeChanged, which drops that field from the list.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OlapGridQualifiedDimensionCondition extends CDObjectWithDependencies implements IDependeeChangedListener
{
    private SofaDimension dimension;
    private OlapDimensionFieldDefinition dimensionField;
    /**
     * Only persisted when the field list is empty; otherwise save skips it and load leaves the
     * value createEmpty gave.
     */
    private FieldReferenceMode mode;
    private String name;

    /**
     * References to the dimension, dimension field and parameter field are shared, not cloned;
     * copyFrom re-adds each field, which also registers the new condition as a dependent of each
     * of them.
     */
    public static OlapGridQualifiedDimensionCondition copy(OlapGridQualifiedDimensionCondition condition)
    {
        OlapGridQualifiedDimensionCondition ret = new OlapGridQualifiedDimensionCondition(condition.dimension,
                condition.dimensionField, condition.mode, condition.name, condition.parameterField);
        ret.fieldList.copyFrom(condition.fieldList);
        return ret;
    }

    /**
     * Starting point for load; loadFields fills in the dimension field, fields, name, mode and
     * parameter, but never the dimension.
     */
    private static OlapGridQualifiedDimensionCondition createEmpty()
    {
        return new OlapGridQualifiedDimensionCondition(null, null, FieldReferenceMode.fieldPath, null, null);
    }

    private OlapGridQualifiedDimensionCondition(SofaDimension dimension,
            OlapDimensionFieldDefinition dimensionField, FieldReferenceMode mode, String name,
            ParameterFieldDefinition parameterField)
    {
        this.dimension = dimension;
        this.dimensionField = dimensionField;
        this.mode = mode;
        this.name = name;
        this.parameterField = parameterField;
    }

    /**
     * Dimension, dimension field, mode and parameter field must be the same instances; name is
     * compared by value with nulls equal, and the field lists by element equality in order.
     */
    public boolean equals(Object o2)
    {
        if (o2 == null)
        {
            return false;
        }
        if (getClass().equals(o2.getClass()) == false)
        {
            return false;
        }
        if (this == o2)
        {
            return true;
        }
        OlapGridQualifiedDimensionCondition o = (OlapGridQualifiedDimensionCondition) o2;
        return dimension == o.dimension && dimensionField == o.dimensionField && mode == o.mode
                && (name == null ? o.name == null : name.equals(o.name)) && fieldList.equals(o.fieldList)
                && parameterField == o.parameterField;
    }

    SofaDimension getDimension()
    {
        return dimension;
    }

    public String getParameterName()
    {
        return parameterField == null ? null : parameterField.getName();
    }

    public ParameterFieldDefinition getParameterField()
    {
        return parameterField;
    }

    void setParameterField(ParameterFieldDefinition pf)
    {
        parameterField = pf;
    }

    public boolean hasFields()
    {
        return fieldList.size() > 0;
    }

    boolean hasFieldDefinitions()
    {
        return fieldList.size() > 0;
    }

    OlapDimensionFieldDefinition getDimensionField()
    {
        return dimensionField;
    }

    public int getFieldCount()
    {
        return fieldList.size();
    }

    public FieldDefinition getField(int index)
    {
        return fieldList.get(index);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Requires a dimension field; a null one makes this throw a NullPointerException.
     */
    String getDimensionFieldName()
    {
        return dimensionField.getRawName();
    }

    /**
     * Adds the dimension field, then each listed field in order, then the parameter field to deps,
     * all through the same options.
     */
    public void addDependencies(Set deps, DependencyFieldSetOptions options)
    {
        FieldDefinition.buildDependencyFieldSet(dimensionField, deps, options);

        int numFields = fieldList.size();
        for (int i = 0; i < numFields; i++)
        {
            FieldDefinition.buildDependencyFieldSet(fieldList.get(i), deps, options);
        }
        FieldDefinition.buildDependencyFieldSet(parameterField, deps, options);
    }

    /**
     * True only if the database field's name equals the dimension field's raw name or the
     * dimension's unique name, either as is or normalized, and its formula form contains ", Level
     * " ignoring case. For example, a raw name "Sales (Region).City" normalizes to
     * "Sales__Region__City".
     */
    boolean matchesField(DatabaseFieldDefinition dbField) throws SofaException
    {
        if (null == dbField)
        {
            return false;
        }

        String fieldFullName = dbField.getFieldName();
        if (null == fieldFullName)
        {
            return false;
        }

        String internalName = getDimensionFieldName();
        String normalizedName = normalizeName(internalName);

        if (fieldFullName.equals(internalName) == true
                || fieldFullName.equals(normalizedName) == true)
        {
            // Lowercasing both sides makes the ", Level " test case-insensitive; a matching name
            // alone is not enough.
            if (dbField.getFormulaForm().toLowerCase().indexOf(", Level ".toLowerCase()) >= 0)
            {
                return true;
            }
        }

        // The dimension can be null, as it is for every loaded condition, so this second check is
        // skipped then.
        if (dimension != null)
        {
            String dimUniqueName = dimension.getUniqueName();
            String normalizedDimUniqueName = normalizeName(dimUniqueName);

            if (fieldFullName.equals(dimUniqueName) == true
                    || fieldFullName.equals(normalizedDimUniqueName) == true)
            {
                if (dbField.getFormulaForm().toLowerCase().indexOf(", Level ".toLowerCase()) >= 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces each space, '!', '(', ')' and '.' with '_', one character for one, so the length is
     * kept; a null input throws.
     */
    private static String normalizeName(String s)
    {
        String s2 = s;
        s2 = s2.replace(' ', '_');
        s2 = s2.replace('!', '_');
        s2 = s2.replace('(', '_');
        s2 = s2.replace(')', '_');
        s2 = s2.replace('.', '_');
        return s2;
    }

    /**
     * Only DELETED is handled, and only the first list entry that is the same instance as subject
     * is removed; removeAt also unregisters this object from that field.
     */
    public void onDependeeChanged(Object subject, ChangeType msg, Object obj)
    {
        if (msg == ChangeType.DELETED)
        {
            int numFields = fieldList.size();
            for (int i = 0; i < numFields; i++)
            {
                FieldDefinition f = fieldList.get(i);
                if (f == subject)
                {
                    fieldList.removeAt(i);
                    break;
                }
            }
        }
    }

    public static OlapGridQualifiedDimensionCondition load(ITslvInputRecordArchive archive,
            IReportDefinition pReportDefinition) throws ArchiveException, SaveLoadException
    {
        OlapGridQualifiedDimensionCondition g = OlapGridQualifiedDimensionCondition.createEmpty();
        g.loadFields(archive, pReportDefinition);
        return g;
    }

    private void loadFields(ITslvInputRecordArchive archive, IReportDefinition pReportDefinition)
            throws ArchiveException, SaveLoadException
    {
        // Must be paired with the endRecord below, and every read in between follows the order
        // save writes.
        archive.startRecord(228, 1792, 101);

        IFieldManager fieldManager = pReportDefinition.getFieldManager();

        // Read first and cast, matching save, which writes the dimension field before the count.
        dimensionField = (OlapDimensionFieldDefinition) fieldManager.readField(archive);

        int numDefs = archive.readCount();
        for (int i = 0; i < numDefs; i++)
        {
            FieldDefinition def = fieldManager.readField(archive);
            fieldList.add(def);
        }
        // Name and mode exist in the record only when there are no field definitions, mirroring
        // save.
        if (numDefs == 0)
        {
            name = archive.readString();
            // The mode is stored as an ordinal into all(); an index outside 0..1 throws
            // ArrayIndexOutOfBoundsException.
            mode = FieldReferenceMode.all()[archive.readLength()];
        }

        // the following entries may be missing from shorter records
        boolean fieldPathed = archive.getRemainingRecordLength() > 0 ? archive.readBoolean() : false;

        int mode = archive.getRemainingRecordLength() > 0 ? archive.readLength() : 0;
        String parameterName = archive.getRemainingRecordLength() > 0 ? archive.readString() : "";
        String prompt = archive.getRemainingRecordLength() > 0 ? archive.readString() : "";
        // An empty name means no parameter; otherwise the field is read from the record if bytes
        // remain, or looked up by name in the field manager.
        if (parameterName.length() > 0)
        {
            if (archive.getRemainingRecordLength() > 0)
            {
                parameterField = (ParameterFieldDefinition) fieldManager.readField(archive);
            }
            else
            {
                parameterField = fieldManager.findParameterField(parameterName);
            }
        }

        archive.endRecord();

        // Checked after the record is closed; save always writes false here.
        CrystalAssert.assertTrue(fieldPathed == false);
    }

    /**
     * The write order must stay in step with loadFields: dimension field, count, fields, name and
     * mode ordinal only when empty, a boolean, a flag, parameter name, prompt, and the parameter
     * field only when named.
     */
    public void save(ITslvOutputRecordArchive archive, IReportDefinition pReportDefinition)
            throws SaveLoadException, ArchiveException
    {
        archive.startRecord(228, 1792, 2);

        IFieldManager fieldManager = pReportDefinition.getFieldManager();
        fieldManager.writeField(dimensionField, archive);
        int numDefs = fieldList.size();
        archive.writeCount(numDefs);
        for (int i = 0; i < numDefs; i++)
        {
            fieldManager.writeField(fieldList.get(i), archive);
        }

        if (numDefs == 0)
        {
            archive.writeString(name);
            archive.writeLength(mode.ordinal());
        }

        boolean fieldPathed = false;
        // 1 when any field is listed, 0 otherwise; for example, three fields give 1.
        int fieldsFlag = fieldList.size() == 0 ? 0 : 1;
        archive.writeBoolean(fieldPathed);
        archive.writeLength(fieldsFlag);

        // An empty string stands for no parameter, which loadFields reads back as no parameter.
        String parameterName = parameterField == null ? "" : parameterField.getName();
        archive.writeString(parameterName);
        String prompt = "";
        archive.writeString(prompt);
        // Writing the parameter field only for a non-empty name keeps save in step with load,
        // which reads it only in that case.
        if (parameterName != null && parameterName.length() != 0)
        {
            fieldManager.writeField(parameterField, archive);
        }

        archive.endRecord();
    }

    private ParameterFieldDefinition parameterField;
    /**
     * Final and built with each instance, so the list and its dependency registrations belong to
     * exactly one condition.
     */
    private final OlapGridQualifiedDimensionCondition.FieldDefinitionList fieldList = new OlapGridQualifiedDimensionCondition.FieldDefinitionList();

    /**
     * Inner class, so each list is bound to its owning condition, which it registers with every
     * non-null field it adds and unregisters from every field it removes.
     */
    private class FieldDefinitionList
    {
        FieldDefinitionList()
        {
            fields = new ArrayList();
        }

        /**
         * A null entry is stored but cannot be registered, so only non-null additions make the
         * owner a dependent.
         */
        boolean add(FieldDefinition fd)
        {
            boolean result = fields.add(fd);
            if (null != fd && result == true)
            {
                fd.addDependent(OlapGridQualifiedDimensionCondition.this);
            }
            return result;
        }

        /**
         * Removing shifts later entries left by one; a removed non-null field stops notifying the
         * owner.
         */
        FieldDefinition removeAt(int index)
        {
            FieldDefinition result = fields.remove(index);
            if (null != result)
            {
                result.removeDependent(OlapGridQualifiedDimensionCondition.this);
            }
            return result;
        }

        int size()
        {
            return fields.size();
        }

        FieldDefinition get(int index)
        {
            return fields.get(index);
        }

        /**
         * Removes from the front one entry at a time so each field goes through removeAt and is
         * unregistered.
         */
        void clear()
        {
            while (false == (this.size() == 0))
            {
                this.removeAt(0);
            }
        }

        /**
         * Clears first, so fields already held are unregistered before rhs's fields are added in
         * the same order.
         */
        void copyFrom(FieldDefinitionList rhs)
        {
            this.clear();
            for (int i = 0, iEnd = rhs.size(); i < iEnd; i++)
            {
                this.add(rhs.get(i));
            }
        }

        /**
         * Order-sensitive: two lists holding the same fields in different orders are not equal.
         */
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            if (this.getClass().equals(o.getClass()) == false)
            {
                return false;
            }
            if (this == o)
            {
                return true;
            }
            FieldDefinitionList rhs = (FieldDefinitionList) o;

            return fields.equals(rhs.fields);
        }

        private final List<FieldDefinition> fields;
    }

    private static enum FieldReferenceMode
    {
        fieldPath, fieldName;

        /**
         * Returns the constants in declaration order, fieldPath at 0 and fieldName at 1, as a
         * fresh array each call.
         */
        public static final FieldReferenceMode[] all()
        {
            FieldReferenceMode[] v = values();

            return v.clone();
        }

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static FieldReferenceMode parse(String s)
        {
            return Enum.valueOf(FieldReferenceMode.class, s);
        }
    }

}
