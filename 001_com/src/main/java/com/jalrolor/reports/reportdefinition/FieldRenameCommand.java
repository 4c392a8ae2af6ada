/*
 * Renames a field of a report document as an undoable command, leaving the lookup and the actual
 * rename to subclasses through findField and renameField. validateRename checks both names up
 * front. redo finds the field by its old name and gives it the new one, and undo does the reverse,
 * so each step relies on the field still carrying the name the other step left.
 */
package com.jalrolor.reports.reportdefinition;

/**
 * Command that renames a field and can rename it back.
 */
abstract class FieldRenameCommand extends ReportCommand
{
    /** The original string */
    private final String oldName;
    /** The new string */
    private final String newName;
    /** The type of the field */
    private final String fieldKind;


    FieldRenameCommand(String fieldKind, ReportDocument reportDoc,
                       String oldName, String newName)
    {
        // The command name is built from the kind, so a kind of "Formula" gives
        // "ChangeFormulaNameCommand"; the same kind also prefixes the resource keys of the errors
        // below.
        super(reportDoc, "Change" + fieldKind + "NameCommand");
        this.oldName = oldName;
        this.newName = newName;
        this.fieldKind = fieldKind;
    }

    abstract FieldDefinition findField(String s);

    abstract void renameField(FieldDefinition field, String s)
            throws ReportModificationException;

    public void validateRename()
            throws ReportModificationException
    {
        // validate "this"
        if (getReportDocument() == null || oldName == null || newName == null)
            throw new NullPointerException("Programming Error - fix it!!"); // should never occur

        requireField(oldName);

        // validate newName
        if (!oldName.equalsIgnoreCase(newName) && findField(newName) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), (fieldKind + "IsDuplicateError"), newName);

        // Any name containing '}' is rejected, for example "a}b".
        if (newName.indexOf('}') != -1)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "InvalidNameError", newName);
    }

    public FieldDefinition requireField(String fieldName)
            throws ReportModificationException
    {
        FieldDefinition field = findField(fieldName);
        if (field == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), (fieldKind + "DoesNotExist"), fieldName);

        return field;
    }

    @Override
    public final boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void redo()
            throws ReportModificationException
    {
        final FieldDefinition fieldDef = requireField(oldName);
        renameField(fieldDef, newName);
    }

    @Override
    protected void undo()
            throws ReportModificationException
    {
        final FieldDefinition fieldDef = requireField(newName);
        renameField(fieldDef, oldName);
    }
}
