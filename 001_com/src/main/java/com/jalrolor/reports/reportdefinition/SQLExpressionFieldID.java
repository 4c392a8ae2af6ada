/*
 * Identifies an SQL Expression field by its name alone. resolve turns the ID back into a field
 * definition through the field manager's name lookup. save writes only that name, and read
 * restores an ID from it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * Version of FieldID for SQLExpressionFieldDefinition objects.
 *
 */
public class SQLExpressionFieldID extends FieldID
{
    private final String name;

    private SQLExpressionFieldID(String name)
    {
        this.name = name;
    }

    public static SQLExpressionFieldID of(String name)
    {
        return new SQLExpressionFieldID(name);
    }

    /**
     * Gets the field name.
     */
    public String getName()
    {
        return name;
    }

    @Override
    public FieldDefinition resolve(IFieldManager fields)
    {
        // The lookup uses only the name. What comes back when no field has this name is up to the
        // field manager.
        return fields.findSQLExpressionField(name);
    }

    @Override
    FieldDefinitionType getDefinitionType()
    {
        return FieldDefinitionType.SQL_EXPRESSION_TYPE;
    }

    ////////////////
    /// Save/Load /// -------------------------------------------------------------------------------------
    ////////////////
    static FieldID read(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        String tmpName = archive.loadString();
        // Reads exactly the one string that save writes, so the two must stay in step for saved
        // IDs to load.
        return new SQLExpressionFieldID(tmpName);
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
        // For the name "Total" this gives "SQLExpressionFieldID:<name=Total>".
        StringBuilder b = new StringBuilder("SQLExpressionFieldID:");
        b.append("<name=" + name + ">");
        return b.toString();
    }
}
