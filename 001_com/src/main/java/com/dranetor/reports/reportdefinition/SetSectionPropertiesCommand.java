package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import java.util.Collection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets section properties.
 */
public class SetSectionPropertiesCommand extends ChangeSectionCommand
{
	/**
	 * Also used in the logger name under the ReportCommand logger hierarchy.
	 */
	private static String COMMAND_NAME = "SetSectionPropertiesCommand"; 
	private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

    /** Collection of SectionAttribute objects representing the section attributes to set on the section */
	private Collection sectionAttributes = null;

	/** helper for saving the previous property settings of the section so they can be restored on undo */
	private SectionPropertiesSnapshot helper;

	/**
	 * Creates a new instance of SetSectionPropertiesCommand.
	 * @param doc The report document which contains the section.
	 * @return A new SetSectionPropertiesCommand instance.
	 */
	public static Command create(ReportDocument doc, Section section, Collection sectionAttributes)
    {
        if (LOGGER.isEnabled(logLevel))
        {
            Object[] details = new Object[]{"section="+ section, "sectionAttributes="+ CommandLogHelper.collectionToString(sectionAttributes)};
            CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
        }
        assert doc != null && section != null && sectionAttributes != null;
        // An empty attribute collection is rejected, because there would be nothing to set.
        if (sectionAttributes.size() == 0)
        {
            throw new IllegalArgumentException();
        }

        SetSectionPropertiesCommand command = new SetSectionPropertiesCommand(doc, section, sectionAttributes);
        // Checks that the target section exists before the command is handed out.
        command.checkSectionExists();

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, command, false, doc, null);
		return command;
    }

	private SetSectionPropertiesCommand(ReportDocument doc, Section section, Collection sectionAttributes)
	{
		super(doc, COMMAND_NAME, section);
        this.sectionAttributes = sectionAttributes;
    }
	
	/** releases the saved section properties, then clears the base class targets */
	@Override
	protected void cleanup()
	{
		// The helper is created only in setup, so it may still be null if clearTargets runs first.
		if (helper != null)
		{
			helper.clearStored();
		}
		// Saved properties are released before the base class drops its targets.
		super.cleanup();
	}
	
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void setup()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        Section section = getSection();
		
        // record current settings
		helper = new SectionPropertiesSnapshot();
		// The snapshot keeps one copy for undo; the command name labels a store or restore error.
		helper.storeProperties(section.getSectionProperties(), COMMAND_NAME);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    }

    /** {@inheritDoc} */
	@Override
	protected void perform()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		getModel().setSectionProperties(getSection(), sectionAttributes);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    }

    /** {@inheritDoc} */
    @Override
    protected void undo()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
		Section section = getSection();
		// The whole saved property set is restored, not just the attributes that perform changed.
		Object restoredProperties = helper.loadProperties(this.getModel(), COMMAND_NAME);
		getModel().setSectionProperties(section, (SectionProperties) restoredProperties);
		// The layout is recomputed after the properties are restored so the report reflects the
		// old section settings.
		getModel().updateLayout();
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    }
}
