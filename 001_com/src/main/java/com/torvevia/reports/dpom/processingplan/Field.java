/*
 * Base of the processing-plan fields. It holds a field's name, formula form, description, value
 * type, the formula value type derived from that value type, and a size, and it supplies the
 * shared validation, equality, hashing and archive format. Subclasses choose the definition type,
 * which together with the name forms a lazily built FieldKey. Subclasses may also override
 * isAggregate and isDeferred, which getEvaluationType combines into one evaluation type. Subclass
 * saveRecord and loadRecord call this class's versions inside their own record, so the property
 * order written here is the order read back.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

public abstract class Field implements IField
{
    private String name;
    private String formulaForm;
    private String description;
    private ValueType valueType;
    private FormulaValueType formulaValueType;
    private int size;
    /**
     * Built on the first getFieldKey call and then kept. The copy constructor does not copy it, so
     * a copy builds its own.
     */
    private FieldKey fieldKey = null;

    abstract public FieldDefinitionType getDefinitionType();

    public FieldKey getFieldKey()
    {
        // Uses the private name rather than getName, so for a DatabaseField the key comes from the
        // name argument, not from the column name that DatabaseField.getName returns.
        if (fieldKey == null)
        {
            FieldDefinitionType definitionType = getDefinitionType();
            fieldKey = new FieldKey(definitionType, name);
        }
        return fieldKey;
    }

    public Field(String name, String formulaForm, String description, ValueType valueType, int size)
    {
        this.name = name;
        this.formulaForm = formulaForm;
        // A null description is stored as the empty string, so fields built by either constructor
        // never hold a null description.
        this.description = (description == null ? StringUtil.EMPTY_STRING : description);
        this.valueType = valueType;
        // valueType is dereferenced here to derive the formula value type, so callers must pass a
        // non-null valueType.
        this.formulaValueType = valueType.convertToFormulaValueType();
        this.size = size;
    }

    public Field(Field source)
    {
        this.name = source.name;
        this.formulaForm = source.formulaForm;
        this.description = (source.description == null ? StringUtil.EMPTY_STRING : source.description);
        this.valueType = source.valueType;
        this.formulaValueType = source.formulaValueType;
        this.size = source.size;
    }

    /**
     * Leaves everything unset, for subclasses that fill the properties through loadRecord.
     */
    Field()
    {
    }

    /**
     * Checks run in this order and the first failure throws. A size of 0 passes and only negative
     * sizes are rejected; the description is not checked at all.
     */
    void validate() throws DataProcessingException
    {
        if (name == null || name.length() == 0)
        {
            throw new DataProcessingException("JRC00003351", null, DataProcessingResources.getFactory(), "FieldNameIsInvalid");
        }

        if (formulaForm == null || formulaForm.length() == 0)
        {
            throw new DataProcessingException("JRC00003352", null, DataProcessingResources.getFactory(), "FormulaFormIsInvalid");
        }

        if (valueType == null)
        {
            throw new DataProcessingException("JRC00003353", null, DataProcessingResources.getFactory(), "InvalidValueType");
        }

        if (formulaValueType == null)
        {
            throw new DataProcessingException("JRC00003354", null, DataProcessingResources.getFactory(), "InvalidFormulaValueType");
        }

        if (size < 0)
        {
            throw new DataProcessingException("JRC00003355", null, DataProcessingResources.getFactory(), "NegativeFieldSize", size);
        }
    }

    public String toString()
    {
        FieldKey fk = getFieldKey();

        return  fk.toString();
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        // Comparing getClass means a Field never equals an instance of a different subclass, even
        // when all the properties match.
        if (o == null || (o.getClass() != this.getClass()))
        {
            return false;
        }

        Field other = (Field) o;

        return EqualsUtil.areEqual(name,          other.name)           &&
               EqualsUtil.areEqual(formulaForm,   other.formulaForm)    &&
               EqualsUtil.areEqual(description,   other.description)    &&
               EqualsUtil.areEqual(valueType,     other.valueType)      &&
               EqualsUtil.areEqual(formulaValueType, other.formulaValueType) &&
               EqualsUtil.areEqual(size,          other.size);
    }

    public int hashCode()
    {
        // Starts at 37 and folds each of the six properties in with the multiplier 31. These are
        // the same properties equals compares, so equal fields always produce equal hashes.
        int hashCode = 37;

        hashCode = 31 * hashCode + EqualsUtil.getHashCode(name);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaForm);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(description);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(valueType);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(formulaValueType);
        hashCode = 31 * hashCode + EqualsUtil.getHashCode(size);

        return hashCode;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return name;
    }

    public String getFormulaForm()
    {
        return formulaForm;
    }

    public ValueType getBaseValueType()
    {
        return valueType.getBaseValueType();
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public String getDescription()
    {
        return description;
    }

    public int getSize()
    {
        return size;
    }

    public boolean isAggregate()
    {
        return false;
    }

    public boolean isDeferred()
    {
        return false;
    }

    /**
     * Aggregate takes priority over deferred, so a field reporting both gets CONSTANT. A plain
     * Field reports neither and gets UNKNOWN, while DatabaseField, which is deferred, gets
     * RECURRING.
     */
    public EvaluationType getEvaluationType()
    {
        return isAggregate() ? EvaluationType.CONSTANT : isDeferred() ? EvaluationType.RECURRING
                                                                      : EvaluationType.UNKNOWN;
    }

    public FormulaValueType getFormulaValueType()
    {
        return formulaValueType;
    }

    void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // The six properties are written in this order and loadRecord reads them in the same
        // order; changing one side without the other misreads every later value.
        archive.startRecord(37, 3072, 4);

        archive.storeString(name);
        archive.storeString(formulaForm);
        archive.storeString(description);
        archive.storeEnum (valueType.value());
        archive.storeEnum (formulaValueType.value());
        archive.storeInt32(size);

        archive.endRecord();
    }

    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        archive.loadNextRecord(37, 3072, 6);

        name           = archive.loadString();
        formulaForm    = archive.loadString();
        description    = archive.loadString();
        // Enums are stored as their int values and mapped back through fromInt, so the numeric
        // mapping in ValueType and FormulaValueType must stay stable for saved archives to load.
        valueType      = ValueType.fromInt(archive.loadEnum());
        formulaValueType = FormulaValueType.fromInt(archive.loadEnum());
        size = archive.loadInt32();

        // Skips anything left unread in this record, so the enclosing record's reads continue
        // after it.
        archive.skipRestOfRecord();
    }
}
