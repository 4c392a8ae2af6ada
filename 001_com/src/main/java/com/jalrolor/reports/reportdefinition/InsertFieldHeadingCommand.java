package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command is used internally by the InsertFieldObjectCommand to insert
 * a FieldHeadingObject for the field object that is being inserted.
 * Note that the position for inserting the field is NOT computed by this
 * command, but rather needs to be passed in.
 */
public class InsertFieldHeadingCommand extends InsertObjectCommand
{
    private static String className = "InsertFieldHeadingCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand" +
                                                    "." + className);
    String initialText;
    AlignmentType alignment;
    String fieldObjectName;

    /**
     * Every argument except objectName must be non-null, or InvalidArgumentException is thrown.
     * The heading rectangle is used exactly as given.
     */
    public static ReportCommand createFieldHeading
    (
        ReportDocument reportDocument,
        Section targetSection,
        String fieldObjectName, /* reference to the contained field object */
        TwipRect contentRect,
        String initialText,    /* This would be the field name */
        AlignmentType alignType, /* text alignment */
        String objectName

    )
    throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments =
            {
                "section="+targetSection,
                "fieldObjectName="+fieldObjectName,
                "contentRect="+contentRect,
                "initialText="+CommandLogHelper.quote(initialText),
                "alignType="+alignType,
                "fieldHeadingName="+objectName
            };
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel,className,
                                              null, true, reportDocument, arguments);
        }

        if (reportDocument == null || targetSection == null || fieldObjectName == null || 
                    contentRect == null || initialText == null || alignType == null )
        {
            throw new InvalidArgumentException();
        }

        // Validate that a good name for the field heading has been supplied
        InsertObjectCommand newCommand = new InsertFieldHeadingCommand(reportDocument,targetSection,
                                            fieldObjectName, contentRect,initialText, alignType, objectName);
        // A bad name fails here, at creation, rather than when the command runs.
        newCommand.validateName();

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            // Log creation of new command
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel, className, newCommand,
                                              false, reportDocument, null);
        }

        return newCommand;

    }

    /**
     * constructor for InsertFieldHeadingCommand
     * @param reportDocument ReportDocument the new command will belong to.
     * @param targetSection The section in which the heading will be inserted.
     * @param fieldObjectName The name of the field object the heading belongs to.
     * @param contentRect The bounding box of the heading.
     * @param initialText The text of the heading.
     * @param alignType The text alignment of the heading.
     * @param objectName The name of the heading object.
     */
    private InsertFieldHeadingCommand(ReportDocument reportDocument, Section targetSection,
     String fieldObjectName, TwipRect contentRect, String initialText, AlignmentType alignType,
                                                      String objectName)
    {
        // contentRect and section go to the superclass. No layout is computed here.
        super(reportDocument, className, targetSection, contentRect, objectName);
        this.fieldObjectName  = fieldObjectName;
        this.initialText = initialText;
        this.alignment = alignType;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.reportdefinition.InsertObjectCommand#createObject()
     */
    @Override
    protected ReportObject createObject() throws CrystalException
    {
        // sectionIndex is kept by the superclass. The section is resolved again each time the
        // object is created.
        Section targetSection = getSection(sectionIndex);
        FieldHeadingObject fieldObject = FieldHeadingObject.create
                (fieldObjectName, targetSection, initialText);
                
        // Alignment is applied after creation, so FieldHeadingObject.create only receives the
        // name, section and text.
        fieldObject.setAlignment(alignment);
        return fieldObject;
    }
    

}
