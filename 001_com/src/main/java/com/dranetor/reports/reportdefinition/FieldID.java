package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * Identifies a field definition without holding it, so a command or a sort can find the field
 * again after the definition was rebuilt (undo, redo, reload). Each kind of field has its own
 * subclass; resolve looks the field up in a field manager.
 */
public abstract class FieldID
{
    /**
     * Finds the field this ID names.
     *
     * @param fieldManager the manager to look the field up in.
     * @return the field, or null when the manager holds no such field.
     */
    public abstract FieldDefinition resolve(IFieldManager fieldManager);

    /**
     * @return the kind of field this ID names; it is the tag that save(FieldID, IOutputArchive)
     *         writes before the ID.
     */
    abstract FieldDefinitionType getFieldDefinitionType();

    /**
     * Writes the data of this ID, without its kind.
     */
    public abstract void save(IOutputArchive archive) throws SaveLoadException, ArchiveException;

    /**
     * Writes the kind of the ID, then the ID; load reads them back in this order.
     */
    public static void save(FieldID fieldID, IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeEnum(fieldID.getFieldDefinitionType().getCode());
        fieldID.save(archive);
    }

    /**
     * Reads an ID written by save(FieldID, IOutputArchive). Only the kinds of field that can be
     * saved are read; any other kind is an invalid stream.
     */
    static FieldID load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        int code = archive.loadEnum();
        switch (code)
        {
        case FieldDefinitionType.DATABASE_CODE:
            return DatabaseFieldID.load(archive);
        case FieldDefinitionType.SUMMARY_CODE:
            return SummaryFieldID.load(archive);
        case FieldDefinitionType.SPECIAL_VARIABLE_CODE:
            return SpecialVarFieldID.load(archive);
        case FieldDefinitionType.GROUP_NAME_CODE:
            return GroupNameFieldID.load(archive);
        case FieldDefinitionType.PARAMETER_CODE:
            return ParameterFieldID.load(archive);
        case FieldDefinitionType.SQL_EXPRESSION_CODE:
            return SQLExpressionFieldID.load(archive);
        case FieldDefinitionType.RUNNING_TOTAL_CODE:
            return RunningTotalFieldID.load(archive);
        default:
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        }
    }
}
