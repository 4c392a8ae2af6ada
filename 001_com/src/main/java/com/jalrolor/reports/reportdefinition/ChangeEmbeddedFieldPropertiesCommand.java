package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import java.util.Collection;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/***
 * A ChangeEmbeddedFieldPropertiesCommand modifies formatting attributes (such as colors, fonts or alignment) of an embedded field in a TextObject. This command is an
 * AggregatableChangeObjectCommand.
 */
public class ChangeEmbeddedFieldPropertiesCommand extends ChangeEmbeddedFieldCommand
{
    private static String commandName = "ChangeEmbeddedFieldPropertiesCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ChangeEmbeddedFieldPropertiesCommand.commandName);

    /**
     * Creates a ChangeEmbeddedFieldPropertiesCommand
     * @param reportDocument Non-null ReportDocument.
     * @param field Non-null embedded field element whose properties are being changed.
     * @param textObject Non-null TextObject containing Embedded FieldDefinitionArchiver.
     * @param formattingAttributes client-supplied collection of FormattingAttribute.
     * @param withAggregate specify whether the command may be aggregated with a previous one.
     * @throws InvalidArgumentException if reportDocument, field, textObject or formattingAttributes is null.
     */
    public static AggregatableChangeObjectCommand create(final ReportDocument reportDocument, final FieldElement field, final TextObject textObject,
        final Collection formattingAttributes, boolean withAggregate) throws CrystalException
    {
        return create(reportDocument, field, textObject, formattingAttributes, null, withAggregate);
    }

    /**
     * create a change embedded field properties command, supplying extra formatting attributes stored in the FieldElement
     * @param reportDocument the report document involved in the command
     * @param field the field whose properties are to be changed
     * @param textObject a TextObject in the specified report document
     * @param formattingAttributes the set of formatting attributes to apply to the FieldElement
     * @param extraFormattingAttributes the set of extra formatting attributes stored in the FieldElement, may be null
     * @param withAggregate specify whether the command may be aggregated with a previous one.
     * @return a valid command for the change operation
     * @throws CrystalException if any aspect of the command is invalid.
     */
    public static AggregatableChangeObjectCommand create(final ReportDocument reportDocument, final FieldElement field, final TextObject textObject,
        final Collection formattingAttributes, final Collection<FormattingAttribute> extraFormattingAttributes, boolean withAggregate) throws CrystalException
    {
        // Logging happens before the null checks, so with logging on a null textObject fails here
        // with a NullPointerException rather than the argument exception below.
        if (logger.isEnabled(logLevel))
        {
            final TextDefinition.Location fieldPosition = textObject.getTextDefinition().findLocation(field);
            final StringBuilder sb;
            if (fieldPosition != null)
            {
                sb = new StringBuilder("fieldPosition:<paragraphN=");
                sb.append(fieldPosition.getParagraphIndex());
                sb.append("><elementN=");
                sb.append(fieldPosition.getOffset());
                sb.append(">");
            }
            else
            {
                sb = new StringBuilder("null");
            }
            final Object[] parameters = { "fieldElement=" + sb, "textObj=" + textObject, "objectFormattingAttributes=" + CommandLogHelper.collectionToString(formattingAttributes) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, parameters);
        }

        // extraFormattingAttributes is the only argument allowed to be null; it simply skips the
        // extra formatting step in redo.
        if (reportDocument == null || field == null || formattingAttributes == null || textObject == null)
        {
            throw new InvalidArgumentException();
        }
        ChangeEmbeddedFieldCommand command = new ChangeEmbeddedFieldPropertiesCommand(reportDocument, field, textObject, formattingAttributes, extraFormattingAttributes, withAggregate);
        // Validation confirms the field element is still inside the text object before the command
        // is handed out.
        command.validate();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }
        return command;
    }

    /**
     * Creates a ChangeEmbeddedFieldPropertiesCommand
     * @param reportDocument Non-null ReportDocument.
     * @param textObject Non-null TextObject containing Embedded FieldDefinition.
     * @param formattingAttributes client-supplied collection of FormattingAttribute objects.
     * @param extraFormattingAttributes client-supplied collection of extra FormattingAttribute objects which will be stored in the FieldElement.
     */
    private ChangeEmbeddedFieldPropertiesCommand(final ReportDocument reportDocument, final FieldElement field, final TextObject textObject,
        final Collection formattingAttributes, final Collection<FormattingAttribute> extraFormattingAttributes, boolean withAggregate)
    {
        super(reportDocument, ChangeEmbeddedFieldPropertiesCommand.commandName, textObject, field, withAggregate);
        // keep an unmodifiable view of the client's attributes
        this.formattingAttributes = Collections.unmodifiableCollection(formattingAttributes);
        this.extraFormattingAttributes = extraFormattingAttributes;
    }

    /**
     * Applies changes specified in ChangeEmbeddedFieldPropertiesCommand to the formatting of the embedded field.
     * @throws CrystalException thrown if the field cannot be accessed.
     */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // The element is resolved on each redo, from its reference or from its saved position once
        // detached.
        FieldElement fieldElement = getFieldElement();
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        reportDefinition.setFieldElementFormatting(fieldElement, formattingAttributes, (TextObject)getReportObject());
        // Extra formatting is applied only when supplied, and always after the main formatting.
        if (extraFormattingAttributes != null)
        {
            reportDefinition.setExtraFieldElementFormatting(fieldElement, extraFormattingAttributes, (TextObject)getReportObject());
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    /**
     * constant set of formatting attributes held as a collection
     */
    private Collection formattingAttributes;

    /**
     * optional set of extra formatting attributes
     */
    private Collection<FormattingAttribute> extraFormattingAttributes;
}
