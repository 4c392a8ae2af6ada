/*
 * Builds and runs an undoable command that applies a collection of section attributes to one
 * report area. The static create checks its input, logs before and after construction, and returns
 * a command that holds the area's code rather than the Area itself. prepare snapshots the area's
 * current section properties into a FormatPropertiesStore. execute and redo apply the attributes
 * through the report definition. undo rebuilds the snapshot, sets it back on the area and signals
 * a change, so prepare has to run before any undo; release empties the store but keeps the
 * reference.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetAreaPropertiesCommand extends ReportCommand
{
    /**
     * Attributes passed to create, held by reference, so each redo applies whatever the caller's
     * collection holds at that moment.
     */
    private Collection attributes = null; //$JL-SER$
    /**
     * Identifies the target area; findArea looks it up afresh on every prepare, redo and undo.
     */
    private AreaCode areaCode; //$JL-SER$
    /**
     * Snapshot of the section properties taken in prepare; null until prepare has run.
     */
    private FormatPropertiesStore propertyApplier; //$JL-SER$
    private static final String commandName = "SetAreaPropertiesCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    
    static public Command create(ReportDocument reportDocument, Area area, Collection sectionAttributes)
    {

        // [logging]
        if (logger.isEnabled(logLevel))
        {
            // The argument strings are built only when this log level is enabled, so disabled
            // logging costs no string concatenation.
            final Object[] args = new Object[] {
                    "area=" + area,
                    "sectionAttributes="+CommandLogHelper.collectionToString(sectionAttributes)
            };

            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }
    
        // test for null references
        assert reportDocument != null &&
            area != null &&
            sectionAttributes != null;
        // The assert above runs only when assertions are enabled, but this check runs on every
        // call, so an empty collection is rejected either way.
        if (sectionAttributes.size() == 0)
        {
            throw new IllegalArgumentException();
        }
    
        // make sure the pair is in the report defintion
        if (reportDocument.getReportDefinition().getAreaPairs().indexOf(area.getAreaPair()) == -1) 
        {
            // indexOf gives -1 when the area's pair is not in the definition's list of area pairs,
            // so an area whose pair is absent from this report is rejected.
            throw new IllegalArgumentException();
        }
        
        AreaCode code = area.getAreaCode();
        SetAreaPropertiesCommand command = new SetAreaPropertiesCommand(
            reportDocument,
            code,
            sectionAttributes);
        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }
    
        return command;
    }

    private SetAreaPropertiesCommand(
        ReportDocument reportDocument,
        AreaCode areaCode,
        Collection sectionAttributes)
    {
        super(reportDocument, commandName);
        this.areaCode = areaCode;
        this.attributes = sectionAttributes;
    }

    @Override
    protected void release()
    {
        if(propertyApplier != null)
        {
            propertyApplier.clearStream();
            // we can't null the propertyApplier, because undo() needs it
        }
        super.release();
    }
    private Area findArea()
    {
        Area area = getReportDefinition().getAreaByCode(this.areaCode);
        if(area == null)
        {
            // Thrown when no area in the current definition has the stored code, for example after
            // that area was deleted.
            throw new GeneralException("JRC00001436", "", ReportDefinitionResources.getFactory(), "ReportObjectError");
        }
        return area;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void prepare()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // Store the pre-existing section properties for undo.
        propertyApplier = new FormatPropertiesStore();
        // The snapshot is stored under the command's description, the same key undo later passes
        // to getProperties.
        propertyApplier.store(findArea().getSectionProperties(), this.getDescription());

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void execute()
    {
        // The first application goes through redo, so the first run and every repeat take the same
        // steps.
        redo();
    }

    @Override
    protected void redo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger,logLevel, commandName, this, true, getDocument());
        }

        getReportDefinition().applyAreaAttributes(this.findArea(), this.attributes);

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger,logLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        // restore the stored section properties
        SectionProperties proxyAreaProperties = (SectionProperties) propertyApplier.getProperties(getReportDefinition(), getDescription());
        // The stored properties are rebuilt against the current definition and set back on the
        // area found by code, replacing what redo applied.
        getReportDefinition().setAreaProperties(this.findArea(), proxyAreaProperties);

        // Notify everyone that the developer has changed (therefore is dirty).
        getReportDefinition().notifyChanged();

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }
}
