/*
 * Records a change of section attributes on one report area as an undoable command. create checks
 * the arguments and that the area's pair belongs to the report definition, then keeps only the
 * area's code. prepare saves the area's current section properties, redo hands the attribute
 * collection to the report definition, and undo reloads the saved properties and applies them
 * back. Each step finds the area again through getArea, and prepare has to run before undo because
 * the snapshot is created there.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.Collection;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class SetAreaPropertiesCommand extends ReportCommand
{

    public static Command create(ReportDocument reportdocument, Area area, Collection collection) throws InvalidArgumentException
    {
        // The first log entry comes before validation, so rejected calls are still traced with
        // their raw arguments; the second entry, after construction, carries the built command.
        if(logger.isEnabled(logLevel))
        {
            Object aobj[] = {
                "area=" + area, "sectionAttributes=" + CommandLogHelper.collectionToString(collection)
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportdocument, aobj);
        }

        // An empty attribute collection is rejected the same way as a null one.
        if(reportdocument == null || area == null || collection == null || collection.size() == 0)
            throw new InvalidArgumentException();
        // getAreaIndex returns -1 when the area's pair is not in this document's report
        // definition, and that is also treated as an invalid argument.
        int i = reportdocument.getReportDefinition().getAreaIndex(area.getAreaPair());
        if(i == -1)
            throw new InvalidArgumentException();

        // Only the code is kept, not the Area passed in, so later steps look the area up by code.
        AreaCode areacode = area.getAreaCode();
        SetAreaPropertiesCommand cmd = new SetAreaPropertiesCommand(reportdocument, areacode, collection);

        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, reportdocument, null);
        }

        return cmd;
    }

    private SetAreaPropertiesCommand(ReportDocument reportdocument, AreaCode areacode, Collection collection)
    {
        super(reportdocument, commandName);
        sectionAttributes_ = null;
        areaCode = areacode;
        sectionAttributes_ = collection;
    }

    @Override
    protected void dispose()
    {
        // snapshot_ stays null until prepare runs, so a command that is disposed without being
        // prepared skips the clear.
        if(snapshot_ != null)
            snapshot_.clear();
        super.dispose();
    }

    private Area getArea() throws ReportModificationException
    {
        // The area is looked up by code in whichever report definition is current at call time. A
        // code with no area raises ReportModificationException with the ReportObjectError key.
        ReportDefinition reportcontext = getCurrentReportDefinition();
        Area area = reportcontext.getArea(areaCode);

        if(area == null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportObjectError");
        }
        return area;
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

        snapshot_ = new SectionPropertiesSnapshot();
        // The snapshot is saved under the name from getName, and undo loads it with that same
        // name.
        snapshot_.save(getArea().getSectionProperties(), getName());

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        getCurrentReportDefinition().setAreaProperties(getArea(), sectionAttributes_);

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        SectionPropertiesSnapshot sectionpropertiessnapshot = snapshot_;
        // The cast to SectionProperties matches what prepare saved, which came from
        // getSectionProperties.
        SectionProperties sectionproperties = (SectionProperties)sectionpropertiessnapshot.load(getCurrentReportDefinition(), getName());
        getCurrentReportDefinition().applyAreaProperties(getArea(), sectionproperties);
        // The restore goes through applyAreaProperties and is followed by an explicit
        // markModified.
        getCurrentReportDefinition().markModified();

        if(logger.isEnabled(logLevel))
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }

    private static String commandName = "SetAreaPropertiesCommand";
    private Collection sectionAttributes_;
    private AreaCode areaCode;
    private SectionPropertiesSnapshot snapshot_;
    /**
     * Each command logs under its own child of the ReportCommand logger name, so its output can be
     * enabled on its own.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

}
