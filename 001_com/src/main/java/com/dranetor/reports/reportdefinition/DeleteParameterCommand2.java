package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DeleteParameterCommand2 is used to delete a parameter in a report.
 */
public class DeleteParameterCommand2 extends ReportCommand
{
    ////////////////////////////////////////////////////////////////
    // Locals
    ////////////////////////////////////////////////////////////////
    /** Identifier for the field to delete. */
    protected FieldID fieldId;
    /**
     * Snapshot of the deleted parameter field, used to undo the deletion.
     */
    private ParameterFieldSnapshotFactory.ParameterFieldSnapshot savedState;
    /**
     * Whether the deletion is cascaded.
     */
    private final boolean cascade;

    ////////////////////////////////////////////////////////////////
    // Logging data
    ////////////////////////////////////////////////////////////////
    private static String commandName = "DeleteParameterCommand2";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    ////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////

    /**
     * Creates a new DeleteParameterCommand2 object.
     *
     * @param parentReportDoc  ReportDocument that created the command
     * @param parameterFieldName  Name of the parameter field to be deleted
     * @param cascade true if we need to cascade
     */
    public static Command create(ReportDocument parentReportDoc, String parameterFieldName, boolean cascade)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] o = new Object[] { "parameterFieldName=" + parameterFieldName };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentReportDoc, o);
        }

        assert parentReportDoc != null && parameterFieldName != null;
        // The command is validated at creation, so the field must exist and be unreferenced before
        // the command is returned.
        DeleteParameterCommand2 command = new DeleteParameterCommand2(parentReportDoc, parameterFieldName, cascade);
        command.validate();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentReportDoc, null);

        return command;
    }

    /**
     * constructor
     *
     * @param parentReportDoc  ReportDocument that created the command
     * @param parameterFieldName  Name of the parameter field to be deleted
     */
    private DeleteParameterCommand2(ReportDocument parentReportDoc, String parameterFieldName, boolean cascade)
    {
        super(parentReportDoc, commandName);

        // Get the field ID
        this.fieldId = ParameterFieldID.create(parameterFieldName);
        this.cascade = cascade;
    } //constructor

    /**
     * prepare
     */
    @Override
    protected void prepare()
    {
        validate();
    }

    /**
     * prepareAndExecute
     */
    @Override
    protected void prepareAndExecute()
    {
        // prepare() validates again, so replaying the command fails if the field has since come
        // into use.
        prepare();
        execute();
    }

    /**
     * execute
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

        // The field is looked up again at execute time, and the snapshot must be taken before
        // removal while the field is still in the collection.
        ParameterFieldDefinition fld = (ParameterFieldDefinition)fieldId.resolve(getReportDefinitionModel().getDefinitionContext());

        // store the information about the field before it is deleted
        savedState = ParameterFieldSnapshotFactory.createSnapshot(this.getReportDefinitionModel().getParameterFieldCollection(), fld);

        //at this point do the actual deletion
        FieldManagerBase fldContainer = getFieldContainer();
        ((ParameterFieldDefinition)fieldId.resolve(fldContainer)).markToBeDeleted();
        // The field is flagged toBeDeleted before it is removed; the cascade flag is passed
        // through to the container.
        fldContainer.removeParameterField(fld, cascade);

        // Mark the record as changed
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    }

    /**
     * isUndoable
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Restores the deleted parameter field.
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());

        //undo the deleteParameterField
        IPromptManager pfCollection = this.getReportDefinitionModel().getParameterFieldCollection();

        //re-add the saved fields
        if (cascade && savedState.lovNetwork != null)
        {
            // With cascade, the parameter's own LOV network (removed with it) is re-added, then its
            // data source, before the parameter itself. The data source is restored only when a
            // network was saved.
            pfCollection.addLovNetwork(savedState.lovNetwork);
            if (savedState.lovDataSource != null)
            {
                pfCollection.addLovDataSource(savedState.lovDataSource);
            }
        }
        // The parameter is rebuilt as a new definition from the snapshot. The edit mask and the
        // minimum and maximum are set afterwards because addParameterField does not take them.
        try
        {
            ParameterFieldDefinition newParm = getFieldContainer().addParameterField(savedState.name, savedState.valueType, savedState.promptText, savedState.defaultValues,
                savedState.allowMultipleValues, savedState.rangeKind, savedState.allowCustomValues);
            newParm.setEditMask(savedState.editMask);
            newParm.setMinValue(savedState.minimumValue);
            newParm.setMaxValue(savedState.maximumValue);
        }
        catch (ReportModificationException e)
        {
            // A bound of the wrong type is rethrown unchecked, keeping the original as the cause.
            throw new GeneralException("JRC99999999", "", e);
        }

        // A snapshot serves one restore only; each execute takes a new one.
        savedState = null;
        // Mark the record as changed
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }

    /**
     * get the field container
     */
    protected FieldManagerBase getFieldContainer()
    {
        return (FieldManagerBase)this.getReportDefinitionModel().getDefinitionContext();
    }

    /**
     * Verifies if the deletion of the field is possible and throws an exception if it is
     * not. Deletion is possible only if the field exists and is not used.
     */
    protected void validate()
    {
        FieldManagerBase fieldContainer = getFieldContainer();
        FieldDefinition fld = fieldId.resolve(fieldContainer);

        if (fld == null)
        {
            throw new GeneralException("JRC00001055", "", ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
        }
        else
        {
            // check to see if the field is referenced from anywhere in the report
            Set fields = new HashSet();
            fields.add(fld);

            Collection refs = this.getReportDefinitionModel().findReferences(fields);

            // Deletion is blocked if any report object references the field or if the container
            // reports it as in use.
            if (refs.size() > 0 || fieldContainer.isInUse(fld))
            {
                String[] substitutions = { fld.getDisplayName() };
                throw new GeneralException("JRC00001056", "", ReportDefinitionResources.getFactory(), "FieldIsInUseError", substitutions);
            }
        }
    } //validate

    /**
     * Creating this variant checks only that the field exists. The in-use check is deferred to
     * execute, and the deletion always cascades.
     */
    static class ExistingFieldDeleteCommand extends DeleteParameterCommand2
    {
        public static Command create(ReportDocument parentReportDoc, String parameterFieldName)
        {
            assert parentReportDoc != null && parameterFieldName != null;
            DeleteParameterCommand2 command = new ExistingFieldDeleteCommand(parentReportDoc, parameterFieldName);
            command.validate();
            return command;
        }

        /**
         * constructor
         *
         * @param parentReportDoc  ReportDocument that created the command
         * @param parameterFieldName  Name of the parameter field to be deleted
         */
        public ExistingFieldDeleteCommand(ReportDocument parentReportDoc, String parameterFieldName)
        {
             // This variant always cascades.
             super(parentReportDoc, parameterFieldName, true);
        } //constructor

        /**
         * Verifies that the field exists and throws an exception if it does not.
         */
        @Override
        protected void validate()
        {
            FieldManagerBase fieldContainer = getFieldContainer();
            FieldDefinition fld = fieldId.resolve(fieldContainer);

            if (fld == null)
            {
                throw new GeneralException("JRC00001054", "", ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
            }
        }

        /**
         * execute
         */
        @Override
        protected void execute()
        {
            //run the full validation of the base class before executing
            super.validate();
            // The check here is the base class's full validation, including the in-use test, run
            // just before deleting.
            super.execute();
        }
    } //ExistingFieldDeleteCommand
} //class DeleteParameterCommand2
