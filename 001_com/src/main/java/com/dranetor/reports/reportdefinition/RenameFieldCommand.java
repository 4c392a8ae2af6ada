/*
 * An undoable command that renames a field from oldName to newName, with subclasses supplying how
 * a field of their kind is found and renamed. validate checks three things: the old field exists,
 * no other field already has the new name, and the new name contains no character with code 125.
 * execute and redo rename old to new. undo finds the field under its new name and renames it back.
 * Each step throws GeneralException if the field is not present under the name it expects.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

// Referenced classes of package com.dranetor.reports.reportdefinition:
//            ReportCommand, FieldDefinition, ReportModificationException, ReportDefinitionResources, 
//            ReportDocument

abstract class RenameFieldCommand extends ReportCommand
{

    RenameFieldCommand(String kind, ReportDocument document, String oldName, String newName)
    {
        // The command name is built from kind; for example, kind "Parameter" gives
        // "ChangeParameterNameCommand".
        super(document, (new StringBuilder()).append("Change").append(kind).append("NameCommand").toString());
        this.oldName = oldName;
        this.newName = newName;
        this.kind = kind;
    }

    void validate()
        throws ReportModificationException
    {
        assert !(getDocument() == null || oldName == null || newName == null);
        // Called for its exception only: it throws GeneralException when no field has the old
        // name.
        getExistingField(oldName);
        // A rename that changes only letter case, such as "total" to "Total", skips the duplicate
        // check; the error key is kind plus "IsDuplicateError".
        if(!oldName.equalsIgnoreCase(newName) && findField(newName) != null)
            throw new ReportModificationException("JRC00000936", "", ReportDefinitionResources.getFactory(), (new StringBuilder()).append(kind).append("IsDuplicateError").toString(), newName);
        if(newName.indexOf(125) != -1)
            throw new ReportModificationException("JRC00000937", "", ReportDefinitionResources.getFactory(), "InvalidNameError", newName);
        else
            return;
    }

    /**
     * Never returns null; a missing field raises GeneralException with key kind plus
     * "DoesNotExist".
     */
    public FieldDefinition getExistingField(String s)
    {
        FieldDefinition fielddefinition = findField(s);
        if(fielddefinition == null)
            throw new GeneralException("JRC00000938", "", ReportDefinitionResources.getFactory(), (new StringBuilder()).append(kind).append("DoesNotExist").toString(), s);
        else
            return fielddefinition;
    }

    abstract FieldDefinition findField(String s);

    abstract void renameField(FieldDefinition fielddefinition, String s);

    @Override
    public final boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void execute()
    {
        // The first run does the same work as redo.
        redo();
    }

    @Override
    protected void redo()
    {
        FieldDefinition fielddefinition = getExistingField(oldName);
        renameField(fielddefinition, newName);
    }

    @Override
    protected void undo()
    {
        // Undo depends on the rename having happened, because the field must be found under
        // newName.
        FieldDefinition fielddefinition = getExistingField(newName);
        renameField(fielddefinition, oldName);
    }

    private final String oldName;
    private final String newName;
    private final String kind;

}
