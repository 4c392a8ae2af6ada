package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report Command that changes the height of a section of a report.
 */
public class ChangeSectionHeightCommand extends ChangeSectionCommand
{
    private static String commandName = "ChangeSectionHeightCommand";
    private static Logger logger = LogManager.getLogger( "com.dranetor.reports.reportdefinition.ReportCommand." + commandName );

    /**
     * @param section
     * @param newHeight
     * @return new instance of ChangeSectionHeightCommand
     */
    public static ReportCommand create(ReportDocument doc,
                                       Section section,
                                       int newHeight)
    {
        if( logger.isEnabled(logLevel) )
        {
            Object[] p = { "section=" + section, "newHeight=" + newHeight };
            CommandLogHelper.logCommand( logger, logLevel, commandName, null, true, doc, p );
        }

        assert null != section && null != doc;
    
        // This factory always passes false for forceUpdate.
        ChangeSectionHeightCommand cmd = new ChangeSectionHeightCommand(doc, section, newHeight, false);
        // Fails at creation with GeneralException if the section no longer resolves from its
        // index.
        cmd.checkSectionExists();

        if( logger.isEnabled(logLevel) )
        {
            CommandLogHelper.logCommand( logger, logLevel, commandName, cmd, false, doc, null );
        }
    
        return cmd;
    }

/**
 * @param section
 * @param newHeight Min: greater than the current height
 * @return new instance of ChangeSectionHeightCommand if current section height < newHeight else null
 */
static ReportCommand createIfChanged(ReportDocument doc, Section section, int newHeight)
{
    // Only growth is handled: a new height equal to or below the current one gives null, so
    // callers must check for null. With a current height of 720, 720 gives null and 721 gives a
    // command.
    if( newHeight <= section.getHeight() )
    {
        // Not needed.
        return null;
    }

    ReportCommand cmd = create(doc, section, newHeight);
    // State is captured here, at creation, so oldHeight is the height at this moment; create alone
    // leaves it unset.
    cmd.setup();

    return cmd;
}

/*
 * Implemented:
 */

/**
 * ChangeSectionHeightCommand constructor
 * @param doc report
 * @param section to change
 */
private ChangeSectionHeightCommand(ReportDocument doc, Section section, int newHeight, boolean forceUpdate)
{
	super(doc, commandName, section);
	this.newHeight = newHeight;
	this.forceUpdate = forceUpdate;
	// MIN_VALUE marks the height as not yet captured; execute asserts that captureState replaced
	// it.
	this.oldHeight = Integer.MIN_VALUE;
}

/**
 * Sets the height of the section.
 * @see ReportCommand#execute
 */
@Override
protected void execute()
{
    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logPerform( logger, logLevel, commandName, this, true, getDocument() );
    }

    // Guards against running before captureState, after which undo would restore MIN_VALUE as a
    // height.
    CrystalAssert.ASSERT( (this.oldHeight != Integer.MIN_VALUE) );
    getDefinitionModel().setSectionHeight(this.getSection(), newHeight, true);

    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logPerform( logger, logLevel, commandName, this, false, getDocument() );
    }
}

/**
 * Override of inherited method to capture the height of the Section before we
 * change it.
 * @see ReportCommand#captureState
 */
@Override
protected void setup()
{
    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logSetup( logger, logLevel, commandName, this, true, getDocument() );
    }

    this.oldHeight = this.getSection().getHeight();
    if(this.forceUpdate)
    {
    }

    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logSetup( logger, logLevel, commandName, this, false, getDocument() );
    }

}

/**
 * @see ReportCommand#isUndoable
 */
    @Override
    public boolean isUndoable()
{
	return true;
}

/**
 * @see ReportCommand#undo
 */
@Override
protected void undo()
{
    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logUndo( logger, logLevel, commandName, this, true, getDocument() );
    }

    // Restores the height recorded by captureState, which may predate execute.
    getDefinitionModel().setSectionHeight(this.getSection(), this.oldHeight, true);

    if( logger.isEnabled(logLevel) )
    {
        CommandLogHelper.logUndo( logger, logLevel, commandName, this, false, getDocument() );
    }

}

/*
 * Variables:
 */
protected int oldHeight;
protected int newHeight;
protected final boolean forceUpdate;

} // end of class
