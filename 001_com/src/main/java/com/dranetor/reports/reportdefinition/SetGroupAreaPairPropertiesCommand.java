/*
 * Applies a collection of attributes to a group area pair as an undoable command. create rejects a
 * null document, pair or collection, and an empty collection, with IllegalArgumentException, then
 * logs and builds the command. prepare stores the pair's current group properties in a
 * FormatPropertiesStore. execute and redo apply the attributes through the report definition. undo
 * rebuilds the stored properties, sets them back on the pair and signals a change; release empties
 * the store but keeps the reference.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetGroupAreaPairPropertiesCommand extends ReportCommand 
{
    /**
     * Held by reference as given to create, so each redo applies the collection's contents at that
     * moment.
     */
    private Collection attributes = null;    //$JL-SER$
    /**
     * The pair instance passed to create; every prepare, redo and undo acts on this same object.
     */
    private AreaPair.GroupAreaPair groupPair; //$JL-SER$
    /**
     * Filled in prepare with a snapshot of the pair's group properties; undo reads it back.
     */
    private FormatPropertiesStore propertyApplier;  //$JL-SER$
    private static final String commandName = "SetGroupAreaPairPropertiesCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    
    /** 
     * create the command
     * @param reportDocument
     * @param groupPair
     * @param groupPairAttributes
     * @return the command
     */        
    static public Command create(ReportDocument reportDocument, AreaPair.GroupAreaPair groupPair, Collection groupPairAttributes)
    {
        // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "area=" + groupPair,
                    "groupPairAttributes="+CommandLogHelper.collectionToString(groupPairAttributes)
            };
        
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }

        // These checks run whether or not assertions are enabled, and an empty collection is
        // rejected the same way as a null one.
        if(reportDocument == null || 
           groupPair == null ||
           groupPairAttributes == null ||
           (groupPairAttributes.size() == 0))
           throw new IllegalArgumentException();

        SetGroupAreaPairPropertiesCommand command = 
            new SetGroupAreaPairPropertiesCommand(reportDocument, groupPair, groupPairAttributes);

        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    /** 
     * Create this command for a group area pair.
     * @param reportDocument the report this command belongs to
     * @param groupPair AreaPair.GroupAreaPair to apply the attributes to
     * @param groupPairAttributes attributes for the command to apply
     */        
    protected SetGroupAreaPairPropertiesCommand(ReportDocument reportDocument, AreaPair.GroupAreaPair groupPair, Collection groupPairAttributes)
    {
        // The constructor is protected, so subclasses can build the command without going through
        // create and its argument checks.
        super(reportDocument, commandName);
        this.groupPair = groupPair;
        this.attributes = groupPairAttributes;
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

        // save group area's GroupAreaPair properties for undo
        propertyApplier = new FormatPropertiesStore();
        // Stored under the command's description, the key undo uses to read the snapshot back.
        propertyApplier.store(groupPair.getGroupProperties(), this.getDescription());

        // [logging]
        if(logger.isEnabled(logLevel))
        {
           CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }

    }
    
    @Override
    protected void execute()
    {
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

        // Applies the attributes to the stored pair through the report definition; this is the
        // only change redo makes.
        getReportDefinition().applyGroupAreaAttributes(this.groupPair, this.attributes);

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

        GroupAreaPairProperties proxyPairProps =
            (GroupAreaPairProperties) propertyApplier.getProperties(getReportDefinition(), this.getDescription());
        // The snapshot is rebuilt against the current report definition, cast to
        // GroupAreaPairProperties and set back on the pair, replacing what redo applied.
        getReportDefinition().setGroupAreaPairProperties(this.groupPair, proxyPairProps);

        // Notify everyone that the developer has changed (therefore is dirty).
        getReportDefinition().notifyChanged();

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
    }

	@Override
	protected void release()
	{
		// dispose of stored proxy properties objects
		if(propertyApplier != null)
		{
			propertyApplier.clearStream();
			// we can't null the propertyApplier, because undo() needs it
		}
		
		// The base class release runs last, after this command's own store has been cleared.
		super.release();
	}

}
