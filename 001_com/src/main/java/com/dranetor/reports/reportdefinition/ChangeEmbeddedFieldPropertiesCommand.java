package com.dranetor.reports.reportdefinition;

import java.util.Collection;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to set various properties on a given <tt>FieldElement</tt> within a
 * text object.<p>
 * <dl>
 * <b>Note:</b>
 * <dd>The target <tt>TextObject</tt> is not managed by the command but is
 * assumed to be contained in the passed in <tt>ReportDocument</tt>.
 * </dl>
 *
 * @see ChangeEmbeddedFieldCommand
 * @see ChangeObjectCommand
 */
public class ChangeEmbeddedFieldPropertiesCommand extends ChangeEmbeddedFieldCommand {
	/** Name of this command */
	private static String commandName = "ChangeEmbeddedFieldPropertiesCommand";

	private static Logger log;

	static {
		// Logger name is the shared command prefix plus this command's name.
		log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
	}

	/**
	 * Stores new properties to be assigned to the target field element.
	 * <dl>
	 * Note:
	 * <dd>This is an unmodifiable collection.
	 * </dl>
	 */
	private Collection<FormattingAttribute> formattings;

	/**
	 * May be null; the five-argument create passes null, and execute then skips the extra
	 * attributes.
	 */
	private Collection<FormattingAttribute> extraFormattings;

	/**
	 * Static factory method that is used by the public interface to create instances
	 * of this class. The passed in <tt>fieldElement</tt> is
	 * used for command initialization.<p>
	 * Note: <tt>fieldElement</tt>, <tt>objectFormattingAttributes</tt> and
	 * <tt>textObject</tt> are not allowed to be <tt>null</tt>,
	 * <tt>isTransactional</tt> can be <tt>true</tt> or <tt>false</tt>.<p>
	 * Old and new properties will be extracted from the passed in parameters.
	 * 
	 * @param document The report definition.
	 * @param fieldElement Field element to be updated.
	 * @param objectFormattingAttributes The full set of new properties to apply
	 * @param textObject TextObject containing the field element.
	 * @param isTransactional Indicates whether command should be transactional
	 */
	public static AggregatableChangeObjectCommand create(ReportDocument document, FieldElement fieldElement,
			TextObject textObject, Collection<FormattingAttribute> objectFormattingAttributes, boolean isTransactional) {
		// Delegates with no field-specific attributes.
		return create(document, fieldElement, textObject, objectFormattingAttributes, null, isTransactional);
	}

	public static AggregatableChangeObjectCommand create(ReportDocument document, FieldElement fieldElement,
			TextObject textObject, Collection<FormattingAttribute> objectFormattingAttributes,
			Collection<FormattingAttribute> fieldSpecificAttr, boolean isTransactional) {
		// Log this command.
		if (log.isEnabled(COMMAND_LOG_LEVEL)) {
			// Command Log Arguments
			TextDefinition.Position fieldPosition =
				textObject.getTextDefinition().findElementPosition(fieldElement);
			// The position is only computed when logging is enabled; an element not found in the
			// text object is logged as "null".
			StringBuilder fieldPositionParam = null;
			if (fieldPosition != null) {
				fieldPositionParam = new StringBuilder("fieldPosition:<paragraphN=");
				fieldPositionParam.append(fieldPosition.getRow()); // Paragraph
																				// index
				fieldPositionParam.append("><elementN=");
				fieldPositionParam.append(fieldPosition.getColumn()); // Element in paragraph
				fieldPositionParam.append(">");
			} else {
				fieldPositionParam = new StringBuilder("null");
			}
			Object[] commandLogArguments =
				{
					"fieldElement=" + fieldPositionParam,
					"textObj=" + textObject,
					"objectFormattingAttributes=" + CommandLogHelper.collectionToString(objectFormattingAttributes)
				};
			CommandLogHelper.logCommand(
				log,
				COMMAND_LOG_LEVEL,
				commandName,
				null,
				true,
				document,
				commandLogArguments);
		}
		// Sanity checks
		assert (document != null && fieldElement != null) && objectFormattingAttributes != null;
		// These asserts only run when Java assertions are enabled; otherwise null arguments are
		// not checked here.
		assert textObject != null;
		// Create a new command and validate it.
		ChangeEmbeddedFieldCommand cmd =
			new ChangeEmbeddedFieldPropertiesCommand(
				document,
				fieldElement,
				textObject,
				objectFormattingAttributes,
				fieldSpecificAttr,
				isTransactional);
		// Validation at creation makes a field element that is not in the text object fail now,
		// not when performed.
		cmd.validate();
		// Log the result of created command.
		if (log.isEnabled(COMMAND_LOG_LEVEL)) {
			CommandLogHelper.logCommand(log, COMMAND_LOG_LEVEL, commandName, cmd, false, document, null);
		}
		return cmd;
	}

	/**
	 * Private constructor. The calling method is responsible for ensuring that the
	 * parameters of this command are valid.
	 */
	private ChangeEmbeddedFieldPropertiesCommand(ReportDocument reportDocument, FieldElement fieldElement,
			TextObject txtObj, Collection<FormattingAttribute> newProperties, Collection<FormattingAttribute> extraFormatProperties,
			boolean isTransactional) {
		// Initialize the fieldElement and TextObj using superclass.
		super(reportDocument, commandName, txtObj, fieldElement, isTransactional);
		// Convert passed in Collection to an unmodifiable Collection
		this.formattings = Collections.unmodifiableCollection(newProperties);
		// Stored as given, unlike the main properties, which are wrapped in an unmodifiable view.
		this.extraFormattings = extraFormatProperties;
	}

	//
	// Method to perform this command.
	/**
	 * Method which executes the change properties command.
	 */
	@Override
	protected void execute() {
		// Log this command's execution.
		if (log.isEnabled(COMMAND_LOG_LEVEL)) {
			CommandLogHelper.logPerform(log, COMMAND_LOG_LEVEL, commandName, this, true, getDocument());
		}
		// Resolve current FieldElement for the target field to update.
		FieldElement fieldElement = resolveFieldElement();
		// resolveFieldElement relies on the position cached by prepare, so the updated element is
		// found even if the text object was rebuilt.
		ReportDefinitionModel reportDefinition = getReportDefinition();
		// Apply the new properties
		reportDefinition.applyFieldElementProperties(
			fieldElement,
			formattings,
			(TextObject) getTargetObject());
		// Extra attributes are applied after the main properties, so where both set the same thing
		// the extra attributes are applied last.
		if (extraFormattings != null) {
			reportDefinition.applyFieldElementAttributes(
				fieldElement,
				extraFormattings,
				(TextObject) getTargetObject());
		}
		// Log this command's execution.
		if (log.isEnabled(COMMAND_LOG_LEVEL)) {
			CommandLogHelper.logPerform(log, COMMAND_LOG_LEVEL, commandName, this, false, getDocument());
		}
	}
}
