package com.jalrolor.reports.reportdefinition;

/**
 * Gives code outside this package (the saved-data field items) the field manager's per-type field
 * positions: the index of a field within the list for its type, the field at a type and index, and
 * whether a special variable is one of the variants that the saved index rewrites to an older code.
 * The field manager must be the report's FieldDefinitionArchiver.
 */
public class FieldManagerAccessor
{
    private final FieldDefinitionArchiver fieldManager;

    public FieldManagerAccessor(IFieldManager fieldManager)
    {
        this.fieldManager = (FieldDefinitionArchiver) fieldManager;
    }

    /** The field's position within the list for its type, or -1. */
    public int getFieldIndex(FieldDefinition field)
    {
        return fieldManager.getFieldIndex(field);
    }

    /** True when the saved index of this special variable is rewritten to an older code. */
    public boolean isSystemSpecialVar(FieldDefinition field)
    {
        return fieldManager.isSystemSpecialVar(field);
    }

    /** The field at the given position of the list for the given type. */
    public FieldDefinition getFieldByType(FieldDefinitionType type, int index)
    {
        return fieldManager.getFieldByType(type, index);
    }
}
