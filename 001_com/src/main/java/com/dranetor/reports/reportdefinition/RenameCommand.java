package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

/**
 * Abstract superclass for commands that rename FieldDefinitions.
 */
abstract class RenameCommand extends ReportCommand
{
    private final String oldName;
    private final String newName;
    private final String kind;

    /**
     * @param kindArg the kind of field (a "Database Field", a "Summary Field", etc.)
     * @param document the document whose field to rename
     * @param oldName the fields current name
     * @param newName the new name of the field
     */
    RenameCommand(String kindArg, ReportDocument document, String oldName, String newName)
    {
        // The command name is built from the kind; for example, kindArg "Formula" gives
        // "ChangeFormulaNameCommand".
        super(document, "Change" + kindArg + "NameCommand");
        this.oldName = oldName;
        this.newName = newName;
        this.kind = kindArg;
    }

    /**
     * @param name
     * @return the FieldDefinition with the given <code>name</code>
     */
    abstract FieldDefinition findDefinition(String name);

    /**
     * Sets the <code>fieldDefinition</code>'s name to <code>newName</code>.
     * @param fieldDefinition
     * @param newName
     */
    abstract void setName(FieldDefinition fieldDefinition, String newName);

    /**
     * Validates the current settings of this command.
     * @pre getDocument() != null
     * @pre oldName != null
     * @pre newName != null
     * @post requires that a FieldDefinition exists in the ReportDocument with the name oldName
     * @post requires that no FieldDefinition exists in the ReportDocument with the name newName
     */
    void validate() throws ReportModificationException
    {
        assert getDocument() != null && oldName != null && newName != null;

        // Requirement: source name must exist
        requireDefinition(oldName);

        // Requirement: new name may not exist unless new name differs from old name.
        // (Allow the user to change the case of an existing name.)
        if (!oldName.equalsIgnoreCase(newName) &&
            findDefinition(newName) != null)
        {
            throw new ReportModificationException("JRC00000936",
                                                  "",
                                                  ReportDefinitionResources.getFactory(),
                                                  kind + "IsDuplicateError",
                                                  newName);
        }

        // A new name containing '}' is always rejected.
        if (newName.indexOf('}') != -1)
        {
            throw new ReportModificationException("JRC00000937",
                "",
                ReportDefinitionResources.getFactory(),
                "InvalidNameError",
                newName);
        }
    }

    /**
     * Returns the field definition with the specified <code>name</code>, and
     * throws an exception if there is no such field definition.
     */
    public FieldDefinition requireDefinition(String name)
    {
        FieldDefinition flddef = findDefinition(name);
        if (flddef == null)
        {
            throw new GeneralException("JRC00000938",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       kind + "DoesNotExist", name);
        }
        return flddef;
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ReportCommand#isUndoable()
     */
    @Override
    public final boolean isUndoable()
    {
        return true;
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ReportCommand#execute()
     */
    @Override
    protected void execute()
    {
        // The field is looked up again when the command runs. If oldName no longer exists at that
        // point, execution throws.
        FieldDefinition definition = requireDefinition(oldName);
        setName(definition, newName);
    }

    /**
     * @see com.dranetor.reports.reportdefinition.ReportCommand#undo()
     */
    @Override
    protected void undo()
    {
        // Undo looks the field up by newName, so the field must still carry newName when undo
        // runs.
        FieldDefinition definition = requireDefinition(newName);
        setName(definition, oldName);
    }
}
