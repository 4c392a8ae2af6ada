package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.RandomAccessMemoryFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command that replaces a group area pair's options, repeat-header flag, keep-together flag and
 * hierarchical group indent (the pair's spacing, passed as groupIndex) as one undoable step.
 */
public class ChangeGroupOptionsCommand extends ReportCommand
{
    private static String commandName = "ChangeGroupOptionsCommand";
    private static Logger log = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeGroupOptionsCommand.commandName);

    // cached info
    private int areaIndex = -1;

    // new and old group options
    private boolean oldRepeatHeader;
    private boolean repeatHeader;
    private boolean oldKeepGroupTogether;
    private boolean keepGroupTogether;
    private int oldGroupIndex;
    private int groupIndex;

    private GroupOptionsDescription newOptions;
    private GroupOptionsDescription oldOptions;

    /**
     * Creates a new ChangeGroupOptionsCommand
     */
    public static ReportCommand create(ReportDocument rd, IGroupOptions groupOptions,
                                       boolean repeatHeader, boolean keepGroupTogether, int groupIndex)
        throws InvalidArgumentException
    {
        if (log.isEnabled(logLevel))
        {
            Object[] args = { "groupOptions=" + groupOptions,
                              "repeatHeader=" + repeatHeader,
                              "keepGroupTogether=" + keepGroupTogether,
                              "groupIndex="+ groupIndex };
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, null, true, rd, args);
        }
        // The area pair is used to find the area index, so it must be present before the command
        // is built.
        if (rd == null || groupOptions == null || groupOptions.getGroupAreaPair() == null)
        {
            throw new InvalidArgumentException();
        }
        
        ChangeGroupOptionsCommand cmd = new ChangeGroupOptionsCommand(rd, groupOptions,
                                                                      repeatHeader, keepGroupTogether, groupIndex);
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(log, logLevel, commandName, cmd, false, rd, null);
        }
        return cmd;
    }

    /**
     * Creates a new ChangeGroupOptionsCommand
     */
    private ChangeGroupOptionsCommand(ReportDocument rd, IGroupOptions groupOptions,
                                      boolean repeatHeader, boolean keepGroupTogether, int groupIndex)
    {
        super(rd, commandName);

        this.repeatHeader = repeatHeader;
        this.keepGroupTogether = keepGroupTogether;
        this.groupIndex = groupIndex;    
        
        // keep a copy of the caller's group options
        this.newOptions = new GroupOptionsDescription(groupOptions);

        // The lookup happens at construction time, so the pair has to be in the definition already
        // when create is called.
        this.areaIndex = getCurrentReportDefinition().getAreaIndex(groupOptions.getGroupAreaPair());
    }

    /**
     * Sets up the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, true, getReportDocument());
        }
        // The cast assumes the pair at areaIndex is still a group area pair, which holds only if
        // the area order has not changed since construction.
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)getCurrentReportDefinition().getAreaPair(areaIndex);

        // keep a copy of the old options in case user wants to undo
        this.oldOptions = new GroupOptionsDescription(groupAreaPair.getGroupOptions());
        // Capture the old values before any redo so that undo can put back exactly what was there.
        oldRepeatHeader = groupAreaPair.isRepeatHeader();
        oldKeepGroupTogether = groupAreaPair.isKeepTogether();
        oldGroupIndex = groupAreaPair.getSpacing();

        RandomAccessMemoryFile rawStorage = new RandomAccessMemoryFile();
        new TslvOutputRecordArchive(rawStorage, 1792);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Executes the command.
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, true, getReportDocument());
        }
        ReportDefinition rd = getCurrentReportDefinition();
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)rd.getAreaPair(areaIndex);
            
        // A fresh GroupSortSpec is built on each redo, so the stored description itself is never
        // handed to the area pair.
        GroupSortSpec groupOptions = new GroupSortSpec(rd);
        groupOptions.applyOptions(newOptions);

        groupAreaPair.setGroupCondition(groupOptions);
        groupAreaPair.setRepeatHeader(repeatHeader);
        groupAreaPair.setKeepTogether(keepGroupTogether);
        groupAreaPair.setSpacing(groupIndex);

        // Layout is refreshed before listeners are told, so they see the new layout when notified:
        // the section list is rebuilt and the fields in use are gathered again.
        getCurrentReportDefinition().updateSectionList();
        getCurrentReportDefinition().invalidateFieldsInUse();

        getReportDocument().notifyAllListeners(ChangeType.GROUPS_CHANGED, null);
        getReportDocument().setModifiedFlag(true);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Returns true if this command can be undone.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Undoes the effects of the command.
     */
    @Override
    protected void undo()
        throws CrystalException
    {
        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, true, getReportDocument());
        }
        ReportDefinition rd = getCurrentReportDefinition();
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair)rd.getAreaPair(areaIndex);

        // Undo mirrors redo with the captured old values, keeping the same order: options, the
        // flags, the indent, then layout and notification.
        GroupSortSpec groupOptions = new GroupSortSpec(rd);
        groupOptions.applyOptions(oldOptions);

        groupAreaPair.setGroupCondition(groupOptions);
        groupAreaPair.setRepeatHeader(oldRepeatHeader);
        groupAreaPair.setKeepTogether(oldKeepGroupTogether);
        groupAreaPair.setSpacing(oldGroupIndex);

        getCurrentReportDefinition().updateSectionList();
        getCurrentReportDefinition().invalidateFieldsInUse();

        getReportDocument().notifyAllListeners(ChangeType.GROUPS_CHANGED, null);
        getReportDocument().setModifiedFlag(true);

        if (log.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(log, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
