package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CommonResources;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * Names a field definition without holding it, so that a command or a sort finds the field again
 * after the definition was rebuilt. Each kind of field has its own subclass; resolve looks the field
 * up in a field manager.
 */
public abstract class FieldID
{
    /**
     * @return the field this ID names, or null when the manager holds no such field.
     */
    public abstract FieldDefinition resolve(IFieldManager fieldManager);

    /**
     * @return the kind of field this ID names; writeFieldID writes its code before the ID.
     */
    abstract FieldDefinitionType getDefinitionType();

    /**
     * Writes the data of this ID, without its kind.
     */
    public abstract void save(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException;

    /**
     * Writes the kind of the ID, then the ID; readFieldID reads them back in this order.
     */
    public static void writeFieldID(FieldID fieldID, IOutputArchive archive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        archive.writeLength(fieldID.getDefinitionType().getCode());
        fieldID.save(archive);
    }

    /**
     * Reads an ID written by writeFieldID. Only the kinds of field that can be saved are read; any
     * other kind is an invalid stream.
     */
    public static FieldID readFieldID(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        int code = archive.readCount();
        switch (code)
        {
        case FieldDefinitionType.DATABASE_CODE:
            return DatabaseFieldID.load(archive);
        case FieldDefinitionType.SUMMARY_CODE:
            return SummaryFieldID.load(archive);
        case FieldDefinitionType.SPECIAL_VARIABLE_CODE:
            return SpecialVarFieldID.load(archive);
        case FieldDefinitionType.GROUP_NAME_CODE:
            return GroupNameFieldID.read(archive);
        case FieldDefinitionType.PARAMETER_CODE:
            return ParameterFieldID.readFrom(archive);
        case FieldDefinitionType.SQL_EXPRESSION_CODE:
            return SQLExpressionFieldID.read(archive);
        case FieldDefinitionType.RUNNING_TOTAL_CODE:
            return RunningTotalFieldID.read(archive);
        default:
            throw new ArchiveException(CommonResources.getFactory(), "InvalidInputStream");
        }
    }
}
