/*
 * Provides an undoable command that adds a group area pair to the report definition at a chosen
 * position, optionally placing a group-name field in the new pair. create checks the index range
 * and the group condition. The constructor keeps the group options as a description. prepare turns
 * an index of -1 into the append position. execute builds the pair from the description, inserts
 * it, sets its flags and runs a nested field-insert command. undo reverses the nested command and
 * then removes the pair, and redo rebuilds a fresh pair from the same description. prepare must
 * run before execute, undo or redo, because all three rely on the resolved groupIndex.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.GroupCondition;
import com.dranetor.reports.common.enums.SortDirection;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates and inserts a new group area pair.
 */
public class InsertGroupAreaPairCommand extends ReportCommand
{
    private static String commandName = "InsertGroupAreaPairCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Holds a description copy rather than live options, so execute and redo each build fresh
     * GroupOptions bound to the current model.
     */
    private IGroupOptions groupOptions;
    private boolean repeatHeader;
    private boolean keepGroupTogether;
    private boolean autoInsertGroupName;
    /**
     * Stays null until the first execute with autoInsertGroupName set; after that, undo and redo
     * act on this same nested command.
     */
    private ReportCommand groupNameCommand;
    /**
     * Holds -1 or an explicit position until prepare replaces -1 with the current group count.
     */
    private int groupIndex;

    public static Command create(ReportDocument reportDoc, FieldDefinition conditionField,
            int groupIndex, int groupCondition,
            SortDirection sortDirection, boolean repeatHeader,
            boolean keepGroupTogether, boolean autoInsertGroupNameField)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[]
            {
                "conditionField=" + conditionField,
                "groupN=" + groupIndex,
                "groupCondition_" + groupCondition,
                "direction_" + sortDirection,
                "repeatHeader_" + repeatHeader,
                "keepGroupTogether_" + keepGroupTogether,
                "autoInsertGroupNameField" + autoInsertGroupNameField
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDoc, params);
        }

        assert reportDoc != null && sortDirection != null;
        
        // Validate the group index.
        List existingGroups = ReportHelper.getGroupAreaPairs(reportDoc.getDefinitionModel());
        // The accepted range is -1 through the group count, inclusive. With 3 groups, -1 and 0 to
        // 3 pass, where both -1 and 3 append after the last group; -2 and 4 throw.
        if (groupIndex < -1 || groupIndex > existingGroups.size())
        {
            throw new GeneralException("JRC00001194", "", ReportDefinitionResources.getFactory(),
                    "InvalidGroupIndexError", new Integer(groupIndex));
        }

        // Validate the group condition for the given field.
        if ( (conditionField != null) && (!GroupCondition.isValid(groupCondition, conditionField.getFormulaValueType())) )
        {
            throw new GeneralException("JRC00001196", "", ReportDefinitionResources.getFactory(),
                    "InvalidGroupCondition");
        }

        Command command = new InsertGroupAreaPairCommand(reportDoc, conditionField,
                groupIndex, groupCondition, sortDirection,
                repeatHeader, keepGroupTogether, autoInsertGroupNameField);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDoc, null);
        }
        return command;
    }

    private InsertGroupAreaPairCommand(ReportDocument reportDoc, FieldDefinition conditionField,
            int groupIndex, int groupCondition,
            SortDirection sortDirection, boolean repeatHeader,
            boolean keepGroupTogether, boolean autoInsertGroupNameField)
    {
        super(reportDoc, commandName);
        GroupOptions options = new GroupOptions(reportDoc.getDefinitionModel(), conditionField, groupCondition, sortDirection);

        // Keep a description of the options; execute and redo build the pair's options from it.
        groupOptions = new GroupOptionsDescription(options);

        this.groupIndex = groupIndex;
        this.repeatHeader = repeatHeader;
        this.keepGroupTogether = keepGroupTogether;
        this.autoInsertGroupName = autoInsertGroupNameField;
    }

    @Override
    protected void prepare()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        }

        // The append position is counted when the command is prepared, not when it is created. For
        // example, with two existing groups, -1 becomes 2.
        ReportDefinitionModel reportDocument = getReportDefinitionModel();

        //  A group-index of -1 means the new group goes after all existing groups.
        groupIndex = (groupIndex == -1) ? ReportHelper.getGroupAreaPairs(reportDocument).size() : groupIndex;

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }

        ReportDefinitionModel reportDocument = getReportDefinitionModel();

        // Set the options for the new pair
        GroupOptions options = new GroupOptions(reportDocument);
        // Copies the stored description into options tied to this model before they are attached
        // to the new pair.
        options.copyFromOptions(groupOptions);

        // The options are set on the pair before it is inserted at the resolved groupIndex.
        AreaPair.GroupAreaPair pair = reportDocument.createGroupAreaPair();
        pair.setGroupOptions(options);

        // Move the pair to the appropriate location.
        reportDocument.insertGroupAreaPair(pair, groupIndex);

        // The repeat-header and keep-together flags are applied after insertion, on the pair that
        // is now in the model.
        pair.setRepeatHeader(repeatHeader);
        pair.setKeepTogether(keepGroupTogether);

        if (autoInsertGroupName)
        {
            IFieldManager fieldDefinitionManager = reportDocument.getFieldManager();
            // The group-name field goes into the first section of the pair's primary area, at the
            // top-left corner, with the default field size, logical font 4 and black text.
            Section topSection = pair.getPrimaryArea().getSections().get(0);
            // This local groupIndex hides the field. It holds the top section's kind, which is
            // used to look up the group-name field; the field that undo uses stays unchanged.
            int groupIndex = topSection.getKind();
            GroupNameFieldDefinition groupNameFieldDefinition = fieldDefinitionManager.getGroupNameFieldOfType(GroupType.SECTION_TYPE,groupIndex);
            LogicalFont defaultFont = reportDocument.getLogicalFont(4);
            TwipSize defaultSize = FieldObject.computeDefaultSize(reportDocument);
            TwipRect rect = new TwipRect(0,0,defaultSize.cx,defaultSize.cy);

            // The nested command is created only once, so a repeated execute reuses it instead of
            // building another.
            if (this.groupNameCommand == null)
            {
                this.groupNameCommand = InsertFieldObjectCommand.createFieldObject(getReportDocument(),
                        groupNameFieldDefinition, defaultFont, topSection, rect,
                        false, Color.BLACK);
            }
            // The nested command is prepared and executed directly, so it is undone and redone
            // only through this command.
            this.groupNameCommand.prepare();
            this.groupNameCommand.execute();
        }

        // Only execute calls notifyChanged on the model; undo and redo only mark the document
        // modified.
        reportDocument.notifyChanged();

        getReportDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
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
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }

        // The nested field command is undone first, while the pair and its section still exist in
        // the model.
        if (this.groupNameCommand != null)
        {
            this.groupNameCommand.undo();
        }

        ReportDefinitionModel reportDocument = getReportDefinitionModel();

        List groupList = ReportHelper.getGroupAreaPairs(reportDocument);
        // Finds the pair by the resolved position, so the group list must still have the same
        // order it had after execute.
        AreaPair.GroupAreaPair pair = (AreaPair.GroupAreaPair) groupList.get(groupIndex);

        // Removes the pair by its own group index, as read from the pair, rather than by the list
        // position used to find it.
        reportDocument.removeGroupAt(pair.getGroupIndex());

        // Clear the options' back-pointer to the removed pair
        pair.getGroupOptions().setGroupAreaPair((AreaPair.GroupAreaPair)null);

        getReportDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
        }

        ReportDefinitionModel reportDocument = getReportDefinitionModel();

        // set the options for the new pair
        GroupOptions options = new GroupOptions(reportDocument);
        options.copyFromOptions(groupOptions);

        // get the index of the newest group
        int index = ReportHelper.getGroupAreaPairs(reportDocument).size();
        // The pair is built with the current group count as its index and then inserted at
        // groupIndex. For example, with two groups and groupIndex 0, it is built with index 2 and
        // placed first.
        AreaPair.GroupAreaPair pair = new AreaPair.GroupAreaPair(index, reportDocument);
        pair.setGroupOptions(options);

        reportDocument.insertGroupAreaPair(pair, groupIndex);

        pair.setRepeatHeader(repeatHeader);
        pair.setKeepTogether(keepGroupTogether);

        // Relies on the nested command that execute created. It is prepared again and then redone
        // rather than executed, so it acts on the field object it made the first time.
        if (autoInsertGroupName)
        {
            this.groupNameCommand.prepare();
            this.groupNameCommand.redo();
        }

        getReportDocument().setModified(true);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
