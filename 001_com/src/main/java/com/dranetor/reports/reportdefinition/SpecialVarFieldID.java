/*
 * Identifies a field by its special-variable kind alone. A caller builds the ID with forType, or
 * load builds it from an archive, around one SpecialVarFieldType. resolve asks the given field
 * manager for the matching definition, so the ID never holds the definition itself. save writes
 * only the kind's numeric value as one enum, which load reads back and turns into the kind with
 * fromID.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.enums.SpecialVarFieldType;

public class SpecialVarFieldID extends FieldID
{
    private final SpecialVarFieldType specialVarFieldType;

    /**
     * Private, so instances come only from forType or load.
     */
    private SpecialVarFieldID(SpecialVarFieldType type)
    {
        specialVarFieldType = type;
    }

    public static SpecialVarFieldID forType(SpecialVarFieldType type)
    {
        return new SpecialVarFieldID(type);
    }

    @Override
    public FieldDefinition resolve(IFieldManager fm)
    {
        return fm.getSpecialVarField(specialVarFieldType);
    }

    @Override
    FieldDefinitionType getFieldDefinitionType()
    {
        return FieldDefinitionType.SPECIAL_VARIABLE;
    }

    static FieldID load(IInputArchive inputArchive) throws SaveLoadException, ArchiveException
    {
        // Reads the single enum that save writes; nothing else belongs to this ID in the archive.
        int specialVarFieldTypeNum = inputArchive.loadEnum();
        SpecialVarFieldType type = SpecialVarFieldType.fromID(specialVarFieldTypeNum);

        return new SpecialVarFieldID(type);
    }

    @Override
    public void save(IOutputArchive oa) throws SaveLoadException, ArchiveException
    {
        oa.storeEnum(specialVarFieldType.value());
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("SpecialVarFieldID:");
        sb.append("<specialVarFieldType=" + specialVarFieldType + ">");
        return sb.toString();
    }
}
