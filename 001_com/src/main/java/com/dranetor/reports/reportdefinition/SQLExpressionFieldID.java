/*
 * Identifies a SQL expression field by its bare name, without the '%' prefix, and finds it again
 * through a field manager's findSQLExpressionField. save writes only the name and load reads that
 * one string back, so the two must stay in step.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

public class SQLExpressionFieldID extends FieldID {
    private final String name;

    private SQLExpressionFieldID(String name) {
        this.name = name;
    }

    /**
     * Every call gives a new ID object; the name is stored as given.
     */
    public static SQLExpressionFieldID create(String name) {
        return new SQLExpressionFieldID(name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public FieldDefinition resolve(IFieldManager manager) {
        return manager.findSQLExpressionField(this.name);
    }

    @Override
    FieldDefinitionType getFieldDefinitionType() {
        return FieldDefinitionType.SQL_EXPRESSION;
    }

    static FieldID load(IInputArchive archive) throws SaveLoadException, ArchiveException {
        // Reads the single string that save writes.
        return new SQLExpressionFieldID(archive.loadString());
    }

    @Override
    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException {
        archive.storeString(this.name);
    }

    @Override
    public String toString() {
        // Name Total gives "SQLExpressionFieldID:<name=Total>".
        StringBuilder sb = new StringBuilder("SQLExpressionFieldID:");
        sb.append("<name=" + this.name + ">");
        return sb.toString();
    }
}
