package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * Version of FieldID for RunningTotalFieldDefinition objects.
 *
 */
public class RunningTotalFieldID extends FieldID
{
    /**
     * The ID is based on the name alone, so two running totals with the same name resolve to the
     * same field.
     */
    private final String name;

    private RunningTotalFieldID(String name)
    {
        this.name = name;
    }

    /**
     * Creates a {@link RunningTotalFieldID} that refers to the {@link RunningTotalFieldDefinition}
     * with the specified name.
     *
     * @param name the name of the field.
     *
     * @return a {@link RunningTotalFieldID} with the specified name.
     */
    public static RunningTotalFieldID of(String name)
    {
        return new RunningTotalFieldID(name);
    }

    /**
     * Returns this {@link RunningTotalFieldID}'s {@link RunningTotalFieldDefinition} name.
     *
     * @return the {@link RunningTotalFieldDefinition} name.
     */
    public String getName()
    {
        return name;
    }

    @Override
    FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.RUNNING_TOTAL_TYPE;
    }

    @Override
    public FieldDefinition resolve(IFieldManager fields)
    {
        // Lookup happens by name at call time, so the result reflects the manager's current
        // contents.
        return fields.findRunningTotalField(name);
    }

    ////////////////
    /// Save/Load /// -------------------------------------------------------------------------------------
    ////////////////
    static FieldID read(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        // The layout is a single string, the same one write() stores.
        String tmpName = archive.loadString();
        return new RunningTotalFieldID(tmpName);
    }

    @Override
    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeString(name);
    }

    ////////////
    /// Misc ///
    ////////////
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("RunningTotalFieldID:");
        b.append("<name=" + name + ">");
        return b.toString();
    }

}
