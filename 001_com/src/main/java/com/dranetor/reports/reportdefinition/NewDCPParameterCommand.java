package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds a parameter field tied to a prompt in an LOV network. The field id is recorded on perform
 * so that undo can find the same field again.
 */
public class NewDCPParameterCommand extends ReportCommand
{
	private static String commandName = "ChangePromptingObjectCommand"; //$NON-NLS-1$

	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName); //$NON-NLS-1$

	private final String name;
	private final String originalName;
	private final UUID lovNetworkReference;
	private final UUID promptIndex;
	/**
	 * Stays null until the command has been performed. Undo relies on it being set.
	 */
	private FieldID fieldId; // set once the command has been performed
	private boolean autoCreated;

	// indicates where this parameter should be shown on the viewer
	private final ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer;

	// indicates if the description field should be used on the viewer.
	private boolean showDescriptionOnViewer;

	/**
	 * Creates the command and validates its arguments against the document.
	 */
	public static NewDCPParameterCommand create(ReportDocument document, String name, String originalName, boolean autoCreated,
			UUID lovNetworkReference, UUID promptIndex, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer,
			boolean showDescriptionOnViewer)
	{
		// The arguments are only formatted when logging is enabled, so the string concatenation
		// costs nothing otherwise.
		if (logger.isEnabled(logLevel))
		{
			Object[] args = new Object[] {
					"name=" + name, //$NON-NLS-1$
					"originalName=" + originalName, //$NON-NLS-1$
					"autoCreated=" + autoCreated, //$NON-NLS-1$
					"lovNetworkReference=" + lovNetworkReference, //$NON-NLS-1$
					"promptIndex=" + promptIndex, //$NON-NLS-1$
					"ShowDescriptionOnViewer=" + showDescriptionOnViewer //$NON-NLS-1$
			};
			CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
		}

		// Only name and network reference are asserted here. A null promptIndex is left for
		// validate, where the prompt lookup must then fail.
		assert name != null && lovNetworkReference != null;

		NewDCPParameterCommand command = new NewDCPParameterCommand(document, name, originalName, autoCreated,
				lovNetworkReference, promptIndex, showOnViewer, showDescriptionOnViewer);
		// Validation runs before the command is returned, so a duplicate name or a missing network
		// or prompt throws here. Nothing is created in that case.
		command.validate();

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, document, null);

		return command;
	}

	/**
	 * As the other create, with the description not shown on the viewer.
	 */
	public static NewDCPParameterCommand create(ReportDocument document, String name, String originalName, boolean autoCreated,
			UUID lovNetworkReference, UUID promptIndex, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer)
	{
		return create(document, name, originalName, autoCreated, lovNetworkReference, promptIndex, showOnViewer, false);
	}

	private NewDCPParameterCommand(ReportDocument document, String name, String originalName, boolean autoCreated, UUID lovNetworkReference,
			UUID promptIndex, ParameterFieldDefinition.ShowOnViewerPanelType showOnViewer, boolean showDescriptionOnViewer)
	{
		super(document, NewDCPParameterCommand.commandName);

		this.name = name;
		this.originalName = originalName;
		this.lovNetworkReference = lovNetworkReference;
		this.promptIndex = promptIndex;
		this.autoCreated = autoCreated;
		this.showOnViewer = showOnViewer;
		this.showDescriptionOnViewer = showDescriptionOnViewer;
	}

	/**
	 * checks that the name is not taken and that the LOV network and its prompt exist
	 */
	protected void validate()
	{
		// A lookup by name that returns any existing parameter means the name is taken.
		ParameterFieldDefinition field = getDocumentModel().getFieldManager().getParameterFieldByName(name);

		if (field != null)
			throw new GeneralException("JRC00003246", "", ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", name); //$NON-NLS-1$ //$NON-NLS-2$

		ILOVNetwork lovNetwork = getDocument().getReportDefinition().getPromptManager().getLovNetwork(lovNetworkReference);

		if (lovNetwork == null)
			throw new GeneralException("JRC00003247", "", ReportDefinitionResources.getFactory(), "LOVNetworkNotFound"); //$NON-NLS-1$ //$NON-NLS-2$

		// The network must exist and also contain the given prompt. Checking the network first
		// avoids calling getPrompt on null.
		if (lovNetwork.getPrompt(promptIndex) == null)
			throw new GeneralException("JRC00003248", "", ReportDefinitionResources.getFactory(), "PromptNotFoundInLOVNetwork"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * execute this command
	 */
	@Override
	protected void perform()
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(NewDCPParameterCommand.logger, logLevel, commandName, this, true, getDocument());
		// create the parameter field and remember its id
		ParameterFieldDefinition field1 = getDocument().getReportDefinitionModel().addDCPParameterField(name, originalName, autoCreated,
				this.promptIndex, this.lovNetworkReference, showOnViewer, showDescriptionOnViewer);
		fieldId = field1.getFieldID();

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logPerform(NewDCPParameterCommand.logger, logLevel, commandName, this, false, getDocument());
	}

	/**
	 * @return whether this command can be undone
	 */
	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 * undo the effects of this command
	 */
	@Override
	protected void undo()
	{
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logUndo(NewDCPParameterCommand.logger, logLevel, commandName, this, true, getDocument());

		ReportDefinitionModel reportDefinitionModel = getDocument().getReportDefinitionModel();

		// remove this parameter
		FieldDefinition fd = reportDefinitionModel.getFieldManager().getFieldById(fieldId);
		// The id must resolve to a parameter field before the cast below. Any other field kind
		// would fail the cast.
		CrystalAssert.ASSERT(fd instanceof ParameterFieldDefinition);
		reportDefinitionModel.removeParameterField((ParameterFieldDefinition) fd, false);

		if (logger.isEnabled(logLevel))
			CommandLogHelper.logUndo(NewDCPParameterCommand.logger, logLevel, commandName, this, false, getDocument());
	}

}
