/*
 * Wraps a change to a group area pair's group properties as an undoable command. create validates
 * the arguments and keeps the pair object itself rather than a code. prepare saves the pair's
 * current group properties in a snapshot, redo passes the attribute collection to the current
 * report definition, and undo loads the snapshot as GroupAreaPairProperties and applies it back.
 * dispose clears the snapshot, which exists only after prepare has run.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.Collection;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class SetGroupAreaPairPropertiesCommand extends ReportCommand
{

    public static Command create(ReportDocument reportdocument, AreaPair.GroupAreaPair grouparea, Collection collection) throws InvalidArgumentException
    {
        // Logging comes before validation, so calls that are then rejected are still recorded with
        // their arguments.
        if(logger.isEnabled(logLevel))
        {
            Object aobj[] = {
                "area=" + grouparea, "groupPairAttributes=" + CommandLogHelper.collectionToString(collection)
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportdocument, aobj);
        }

        // Only null arguments and an empty collection are rejected here. The pair is not looked up
        // in the report definition.
        if(reportdocument == null || grouparea == null || collection == null || collection.size() == 0)
        {
            throw new InvalidArgumentException();
        }
        SetGroupAreaPairPropertiesCommand setgroupareapropertiescommand = new SetGroupAreaPairPropertiesCommand(reportdocument, grouparea, collection);

        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, setgroupareapropertiescommand, false, reportdocument, null);
        }

        return setgroupareapropertiescommand;
    }

    /**
     * The constructor is protected rather than private, so subclasses can build the command with
     * their own arguments without going through create.
     */
    protected SetGroupAreaPairPropertiesCommand(ReportDocument reportdocument, AreaPair.GroupAreaPair grouparea, Collection collection)
    {
        super(reportdocument, commandName);
        attributes = null;
        groupAreaPair = grouparea;
        attributes = collection;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());

        snapshot = new SectionPropertiesSnapshot();
        // The pair stored at creation is read directly, not resolved again from the current report
        // definition.
        snapshot.save(groupAreaPair.getGroupProperties(), getName());

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());

        ReportDefinition reportcontext = getCurrentReportDefinition();
        reportcontext.setGroupAreaPairProperties(groupAreaPair, attributes);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());

        SectionPropertiesSnapshot groupareapairpropertiessnapshot = snapshot;
        // The snapshot was saved from getGroupProperties, so its loaded form is cast to
        // GroupAreaPairProperties. It uses the same getName key as prepare.
        GroupAreaPairProperties groupareapairproperties = (GroupAreaPairProperties)groupareapairpropertiessnapshot.load(getCurrentReportDefinition(), getName());
        ReportDefinition reportcontext = getCurrentReportDefinition();
        reportcontext.applyGroupAreaPairProperties(groupAreaPair, groupareapairproperties);
        // After applyGroupAreaPairProperties restores the old values, markModified is called
        // explicitly.
        getCurrentReportDefinition().markModified();

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void dispose()
    {
        // A command disposed before prepare has a null snapshot, and the clear is skipped.
        if(snapshot != null)
            snapshot.clear();
        super.dispose();
    }

    private static String commandName = "SetGroupAreaPairPropertiesCommand";
    private Collection attributes;
    private AreaPair.GroupAreaPair groupAreaPair;
    private SectionPropertiesSnapshot snapshot;
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

}
