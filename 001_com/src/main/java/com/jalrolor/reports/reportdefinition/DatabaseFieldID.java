/*
 * Identifies a database field by its full name, so a field reference can be saved and later
 * resolved again. create and load build the ID, save writes the single name string, and resolve
 * asks a field manager to create the matching field.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

public class DatabaseFieldID extends FieldID
{

    private final String fullName;

    /**
     * Constructor
     *
     * @param temp_fullName java.lang.String
     */
    private DatabaseFieldID(String temp_fullName)
    {
        this.fullName = temp_fullName;
    }

    public static DatabaseFieldID create(String temp_fullName)
    {
        return new DatabaseFieldID(temp_fullName);
    }

    @Override
    public FieldDefinition resolve(IFieldManager fieldManager)
    {
        try
        {
            // A missing field is not reported as an error; the exception is swallowed and callers
            // get null.
            return fieldManager.createDatabaseField(this.fullName);
        }
        catch (FieldNotFoundException ex)
        {}
        return null;
    }

    @Override
    FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.DATABASE_TYPE;
    }

    static FieldID load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        // Reads back the one string that save writes.
        return new DatabaseFieldID(archive.loadString());
    }

    @Override
    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeString(this.fullName);
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuffer = new StringBuilder("DatabaseFieldID:");
        stringBuffer.append("<fullName=" + this.fullName + ">");
        return stringBuffer.toString();
    }
}
