/*
 * Abstract command that deletes the field a subclass identifies through fieldId, resolving it
 * against the definition model's field manager. prepare validates the field and saves it once into
 * a stream wrapper. execute validates again, notifies the field that it is about to be deleted,
 * and removes it. undo restores the field from the wrapper, so prepare must run before undo.
 * cleanup drops the id and the wrapper, after which undo can no longer work.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.GeneralException;

import java.util.HashSet;
import java.util.Set;

/**
 * Base command for deleting a field definition; the field is saved in prepare() so that undo can restore it.
 */
public abstract class DeleteFieldCommand extends ReportCommand {
    /**
     * Set by subclasses before prepare or execute. It is resolved afresh on each use, so the
     * command always acts on the manager's current definition.
     */
    protected FieldID fieldId;

    /**
     * Null until prepare runs; afterwards it holds the saved field that undo restores.
     */
    private FieldDefinitionStreamWrapper streamWrapper = null;

    static final boolean $assertionsDisabled$$ = !DeleteFieldCommand.class
            .desiredAssertionStatus();

    protected DeleteFieldCommand(final ReportDocument reportDocument, final String description) {
        super(reportDocument, description);
    }

    /**
     * Throws if the field does not exist or is still in use.
     */
    void validateNotInUse() {
        FieldManagerBase fm = getFieldManager();
        FieldDefinition field = fieldId.resolve(fm);
        if (field != null) {
            boolean isInUse = false;
            Set set = new HashSet();
            set.add(field);
            // Is it in use by another object?
            Set refs = getDefinitionModel().getFieldDependencies(set);
            if (refs.size() > 0) {
                isInUse = true;
            } else if (fm.isFieldReferenced(field)) {
                isInUse = true;
            }
            if (isInUse) {
                String[] details = new String[1];
                details[0] = field.getDisplayName();
                throw new GeneralException("JRC00001040", "",
                                           ReportDefinitionResources.getFactory(),
                                           "FieldIsInUseError", details);
            }
        } else {
            throw new GeneralException("JRC00001039", "",
                                       ReportDefinitionResources.getFactory(),
                                       "FieldDoesNotExist");
        }
    }

    @Override
    protected void prepare() {
        validateNotInUse();
        FieldDefinition field = fieldId.resolve(getFieldManager());

        // The null check keeps the first snapshot, so calling prepare again does not overwrite the
        // saved state.
        if (streamWrapper == null) {
            streamWrapper = FieldDefinitionStreamWrapper.create(getDescription(), getFieldManager());
            streamWrapper.save(field);
        }
    }

    @Override
    protected void execute() {
        // Checked again because execute can run well after prepare, and a field that is still in
        // use must not be removed.
        validateNotInUse();
        FieldManagerBase fm = getFieldManager();
        FieldDefinition def = fieldId.resolve(fm);
        // Dependents get toBeDeleted while the field is still registered; removal from the manager
        // comes after.
        def.notifyChanged(ChangeType.toBeDeleted);
        fm.removeField(def);
    }

    @Override
    protected void undo() {
        // Restores the saved field with a null section argument.
        streamWrapper.restore((Section) null);
    }

    @Override
    protected void cleanup() {
        // After this, streamWrapper is null, so undo cannot run on a cleaned-up command.
        fieldId = null;
        streamWrapper.clear();
        streamWrapper = null;
        super.cleanup();
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    protected FieldManagerBase getFieldManager() {
        ReportDefinitionModel model = getDefinitionModel();
        // The null check runs only with assertions enabled.
        if (!$assertionsDisabled$$ && model == null) {
            throw new AssertionError();
        }
        return (FieldManagerBase) model.getFieldManager();
    }
}
