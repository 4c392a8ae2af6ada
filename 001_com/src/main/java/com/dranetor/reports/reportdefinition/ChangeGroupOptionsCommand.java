/*
 * Changes a group's options, its repeat-header flag, its keep-together flag and its group level as
 * one undoable step. createCommand checks the condition field first. The private constructor then
 * snapshots the requested options and records where the group's area pair sits in the model's list
 * of group area pairs. setup must run before redo or undo, because it captures the group's current
 * options and flags as the old state. redo and undo each write a fresh GroupOptions, built from a
 * saved description, into the area pair found at that position, set the three flags, call
 * updateGroups and mark the document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.enums.GroupCondition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeGroupOptionsCommand extends ReportCommand
{
    /**
     * Position of the target group's area pair in the model's list. setup, redo and undo all find
     * the pair again by this position, so the list order must not change between them.
     */
    private int groupIndex = -1;
    private GroupDescription newDescription;
    private boolean newRepeatHeader;
    private boolean newKeepGroupTogether;
    private int newGroupLevel;
    private boolean oldRepeatHeader;
    private boolean oldKeepGroupTogether;
    private int oldGroupLevel;
    private GroupDescription oldDescription;

    private static String commandName =
            "ChangeGroupOptionsCommand";

    private static Logger logger
            = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."
                    + commandName);

    /**
     * Logs the call, checks the condition field, builds the command and logs the result. Options
     * with no condition field skip both checks. Each failed check throws a GeneralException
     * carrying the field's formula form.
     */
    public static ReportCommand createCommand(ReportDocument document, IGroupOptions groupOptions,
            boolean repeatHeader, boolean keepGroupTogether, int groupLevel)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[]{
                    "groupOptions=" + groupOptions,
                    "repeatHeader=" + repeatHeader,
                    "keepGroupTogether=" + keepGroupTogether,
                    "groupIndex=" + groupLevel,
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }

        //Argument validation
        assert groupOptions != null && groupOptions.getGroupAreaPair() != null;
        if (groupOptions.getConditionField() != null)
        {
            if (!groupOptions.getConditionField().isGroupable())
            {
                throw new GeneralException(
                        "JRC00000951",
                        "",
                        ReportDefinitionResources.getFactory(),
                        "InvalidGroupConditionField", groupOptions.getConditionField().getFormulaForm());
            }
            // The sort order index is judged together with the condition field's formula value
            // type, so one index can pass for one field and fail for another.
            if (!GroupCondition.isValid(groupOptions.getSortOrderIndex(), groupOptions.getConditionField().getFormulaValueType()))
            {
                throw new GeneralException("JRC00000952",
                        "", ReportDefinitionResources.getFactory(),
                        "InvalidGroupCondition",
                        groupOptions.getConditionField().getFormulaForm());

            }
        }

        ChangeGroupOptionsCommand command = new ChangeGroupOptionsCommand(document,
                groupOptions,
                repeatHeader,
                keepGroupTogether,
                groupLevel);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);
        }

        return command;
    }


    private ChangeGroupOptionsCommand(ReportDocument document,
            IGroupOptions groupOptions,
            boolean repeatHeader,
            boolean keepGroupTogether,
            int groupLevel)
    {
        super(document, commandName);

        this.newRepeatHeader = repeatHeader;
        this.newKeepGroupTogether = keepGroupTogether;
        this.newGroupLevel = groupLevel;

        //Keep a copy of the caller's group options.
        //The repeat header, keep-group-together, and group level
        //are stored separately from the group options.
        newDescription = new GroupOptionsDescription(groupOptions);

        // indexOf gives -1 when the pair is not in the model's list. A -1 here would make the get
        // calls in setup, redo and undo throw.
        this.groupIndex = getDefinitionModel().getGroupAreaPairs().indexOf(groupOptions.getGroupAreaPair());
    }

    @Override
    protected void setup()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // Save the old options.
        IGroupRegion groupRegion = (IGroupRegion) getDefinitionModel().getGroupAreaPairs().get(groupIndex);
        oldDescription = new GroupOptionsDescription(groupRegion.getGroupOptions());
        oldRepeatHeader = ((AreaPair.GroupAreaPair) groupRegion).isRepeatHeader();
        oldKeepGroupTogether = groupRegion.isKeepTogether();
        oldGroupLevel = groupRegion.getGroupLevel();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }


    @Override
    protected void execute()
    {
        // The first execution is done exactly as a redo.
        redo();
    }

    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportDefinitionModel otwDef = getDefinitionModel();
        AreaPair.GroupAreaPair areaPair
                = otwDef.getGroupAreaPairs().get(groupIndex);

        // Apply a copy of the new options.
        GroupOptions groupOptions = new GroupOptions(otwDef);
        // A new GroupOptions is built on every redo, so the stored description itself is never
        // handed to the model. Repeated redo and undo cycles therefore start from the same values.
        groupOptions.copyFromOptions(newDescription);

        areaPair.setGroupOptions(groupOptions);
        areaPair.setRepeatHeader(newRepeatHeader);
        areaPair.setKeepTogether(newKeepGroupTogether);
        areaPair.setGroupLevel(newGroupLevel);

        // updateGroups runs only after all four setters, so the model recomputes its groups from
        // the complete new state.
        getDefinitionModel().updateGroups();
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }

    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportDefinitionModel otwDef = getDefinitionModel();
        AreaPair.GroupAreaPair areaPair
                = otwDef.getGroupAreaPairs().get(groupIndex);

        // Mirrors redo, using the values captured by setup and again building a new GroupOptions
        // from the saved description.
        GroupOptions groupOptions = new GroupOptions(otwDef);
        groupOptions.copyFromOptions(oldDescription);

        areaPair.setGroupOptions(groupOptions);
        areaPair.setRepeatHeader(oldRepeatHeader);
        areaPair.setKeepTogether(oldKeepGroupTogether);
        areaPair.setGroupLevel(oldGroupLevel);

        getDefinitionModel().updateGroups();
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

}
