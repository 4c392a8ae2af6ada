package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.value.ValueType;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command inserts a field object into a section and, if requested,
 * an associated field heading object.
 */
public class InsertFieldObjectCommand extends InsertObjectCommand
{
    private static String className = "InsertFieldObjectCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand" +
                                                    "." + className);

    private FieldDefinition                 fieldDefinition;       //get data for field being inserted
    private LogicalFont                     font;
    private Color                           color;
    /**
     * Stays null until execute adds a heading. Undo and finish skip it while it is null.
     */
    private ReportCommand                   headingCommand;
    /**
     * Derived from the field's value type in the constructor and reused for the heading, so both
     * share the same alignment.
     */
    private AlignmentType                   alignment;
    private boolean                         needInsertTitle;
    
    /**
     * Creates a new InsertFieldObjectCommand.
     * @param reportDoc
     * @param fieldDef
     * @param logFont
     * @param contentrect
     * @param needInsertTitle final argument in constructor indicating if we
     *                           want to automatically add an associated heading
     *                           object for the new field object.
     * @param fontColor color of the font.
     * @throws InvalidArgumentException
     */
    public static ReportCommand createFieldObject(ReportDocument reportDoc, FieldDefinition fieldDef, 
                                                  LogicalFont logFont, Section section,
                                                  TwipRect contentrect, boolean needInsertTitle, 
                                                  Color fontColor)
    throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments =
            {
                "fieldDef="+fieldDef,
                "logFont="+logFont,
                "section="+section,
	            "contentRect="+contentrect,
                "needInsertTitle="+needInsertTitle,
                "fontColor="+fontColor
            };
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel,className,null,
                                        true,reportDoc, arguments);
        }

        // Delegates with an empty object name. The same arguments are logged again inside
        // createNamedFieldObject.
        ReportCommand fieldObjectCommand = createNamedFieldObject(reportDoc, fieldDef, 
            logFont, section,contentrect, needInsertTitle, fontColor, "" );

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            // Log method exit
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel, className, 
                                            fieldObjectCommand, false, reportDoc, null);
        }
        
        return fieldObjectCommand;
    }

    /**
     * Creates a new named InsertFieldObjectCommand.
     * @param reportDoc
     * @param fieldDef
     * @param logFont
     * @param contentrect
     * @param needInsertTitle final argument in constructor indicating if we
     *                           want to automatically add an associated heading
     *                           object for the new field object.
     * @param objectName name of the object.
     * @throws InvalidArgumentException
     */
    public static ReportCommand createNamedFieldObject(ReportDocument reportDoc, FieldDefinition fieldDef, 
                                                       LogicalFont logFont, Section section,
                                                       TwipRect contentrect, boolean needInsertTitle, 
                                                       Color fontColor, String objectName)
    throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments =
            {
                "fieldDef="+fieldDef,
                "logFont="+logFont,
                "section="+section,
                "contentRect="+contentrect,
                "needInsertTitle="+needInsertTitle,
                "fontColor="+fontColor,
                "objectName="+objectName
            };
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel,className,
                                              null,true,reportDoc,arguments);
        }

        // All of these must be non-null.
        if (reportDoc == null || fieldDef == null || 
        	section == null || contentrect == null )
        {
            throw new InvalidArgumentException();
        }

        // Font and color are required too, because createObject passes them straight to
        // FieldObject.create.
        if (logFont == null || fontColor == null)
        {
            throw new InvalidArgumentException();
        }

        // Fields whose base value type is blob are rejected with
        // InsertObjectHasCustomCreateCommand.
        ValueType valueType = fieldDef.getBaseValueType();
        if (valueType == ValueType.blobType)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "InsertObjectHasCustomCreateCommand",
                                               "BlobField");
        }

        // Create internal command object
        InsertObjectCommand fieldObjectCommand = new InsertFieldObjectCommand(reportDoc, fieldDef,
    		   				  logFont, section, contentrect,
    		   				  needInsertTitle, fontColor, objectName);

        // Validate command name
        fieldObjectCommand.validateName();

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            // Log method exit
            CommandLogHelper.logCreateCommand(logger,ReportCommand.logLevel, className, 
                                            fieldObjectCommand, false, reportDoc, null);
        }

        return fieldObjectCommand;
    }

    protected FieldDefinition getFieldDefinition()
    {
    	return fieldDefinition;
    }
    
    /**
     * constructor for InsertFieldObjectCommand
     * @param reportDoc ReportDocument the new command will belong to.
     * @param fieldDef   FieldDefinition for the field that needs to be inserted.
     * @param section The section in which the field will be inserted.
     * @param contentrect The bounding box of the new field object.
     */
    InsertFieldObjectCommand(ReportDocument reportDoc, FieldDefinition fieldDef, LogicalFont logFont,
                             Section section, TwipRect contentrect, boolean needInsertTitle, 
                             Color fontColor,  String objectName)
    {
    	
        super(reportDoc, className, section, contentrect, objectName);
        this.fieldDefinition = fieldDef;
        this.font = logFont;
        this.needInsertTitle = needInsertTitle;
        this.color = fontColor;
        // Numeric scalar fields are right-aligned. All others, such as strings, are left-aligned.
        this.alignment = fieldDef.getValueType().isScalarNumeric() ?
                         AlignmentType.right : AlignmentType.left;
    }

    /**
     * creates the <CODE>FieldObject</CODE> for the field
     * being inserted in the target section
     */
    @Override
    protected ReportObject createObject()
            throws CrystalException
    {
        Section targetSection = getSection(sectionIndex);
        FieldProperties fieldProperties = new FieldProperties(true);
        ReportObjectProperties reportObjectProperties = new ReportObjectProperties(true);
        AdornmentProperties adornmentProperties = new AdornmentProperties(true);
        
        FieldObject fieldObject = FieldObject.createFull
                (targetSection, fieldDefinition, reportObjectProperties, adornmentProperties, 
                 fieldProperties, font, color, objectName);
        
        return fieldObject;
    }

    /**
     * Builds the heading command. It must run after the field object exists, because the heading
     * takes that object's name.
     */
    private void addFieldHeading() throws InvalidArgumentException {

        ReportDefinition reportDefinition = getCurrentReportDefinition();
        // Find the section for the new heading to reside within
        AreaPair detailsPair = reportDefinition.getReportDocument().isNewLayout() ?
                    reportDefinition.getPageAreaPair() : reportDefinition.getReportAreaPair();
        // The heading goes into the last section of the details area pair. The alternate pair is
        // used when the alternate layout option is on.
        Section detailsSection = detailsPair.getTopFinalSection();
        String fieldName = fieldDefinition.getAliasOrName();
        int bottomContent = reportDefinition.getLogicalFont(3).getMaxCharSize().getHeight();
        // The heading keeps the field's horizontal extent and spans from 0 to the band's height. A
        // field from x=1440 to x=2880 gets a heading rectangle from (1440, 0) to (2880,
        // bottomContent).
        TwipRect contentRect = new TwipRect(this.contentRect.left, 0, this.contentRect.right, 
                                            bottomContent);
        // objectReference is set once super.perform() has inserted the field object.
        ReportObject fieldObj = getReportObject(objectReference);
        // The heading name is the field object's name plus "Heading", for example "Field1Heading".
        headingCommand = InsertFieldHeadingCommand.createFieldHeading(getReportDocument(),
                            detailsSection,fieldObj.getName(), contentRect,fieldName, alignment, 
                                                           fieldObj.getName() +"Heading");
    }

    /**
     * Performs the field object insertion.
     */
    @Override
    protected void perform()
    throws CrystalException
    {
        // Log method entry
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger,ReportCommand.logLevel,className,this,
                                        true, getReportDocument());
        }

        // Must run first, so the field object exists before the refresh and before the heading
        // refers to it.
        super.perform();

        getCurrentReportDefinition().rebuildFieldsInUse();

	    // Fires change notifications if the formula is a running total field formula
	    ReportDocument reportDoc = getReportDocument();
	    // Listeners are told about running totals only. Other field kinds send no notification
	    // here.
	    if (fieldDefinition instanceof RunningTotalFieldDefinition)
	    {
	    	reportDoc.notifyAllListeners(ChangeType.RUNNING_TOTAL_ADDED,null);
	    }
        
        if (needInsertTitle)
        {
            addFieldHeading();
            // prepare must precede execute, as the heading command is run directly rather than
            // through a command queue.
            headingCommand.prepare();
            headingCommand.perform();
        }

        // Log method exit
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger,ReportCommand.logLevel,className,this,
                                        false, getReportDocument());
        }
    }

    /**
     * Undoes the field object creation.
     */
    @Override
    protected void undo()
    throws CrystalException
    {
        // Log method entry
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger,ReportCommand.logLevel,className,this,
                                     true, getReportDocument());
        }

        // The field object is undone before its heading, the reverse of the execute order.
        super.undo();

        getCurrentReportDefinition().rebuildFieldsInUse();

	    // Fires change notifications if the formula is a running total field formula
	    ReportDocument reportDoc = getReportDocument();
	    if (fieldDefinition instanceof RunningTotalFieldDefinition)
	    {
	    	reportDoc.notifyAllListeners(ChangeType.RUNNING_TOTAL_REMOVED,null);
	    }
        
	    if (headingCommand != null)
        {
        	headingCommand.undo();
        }
        
        // Log method exit
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger,ReportCommand.logLevel,className,this,
                                     false, getReportDocument());
        }
    }

    /**
     * Redoes the field object creation.
     */
    @Override
    protected void finish()
    throws CrystalException
    {
        // Log method entry
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logRedo(logger,ReportCommand.logLevel,className,this,
                                     true, getReportDocument());
        }

        // Redo follows the execute order: field object first, then heading.
        super.finish();

        getCurrentReportDefinition().rebuildFieldsInUse();

	    // Fires change notifications if the formula is a running total field formula
	    ReportDocument reportDoc = getReportDocument();
	    if (fieldDefinition instanceof RunningTotalFieldDefinition)
	    {
	    	reportDoc.notifyAllListeners(ChangeType.RUNNING_TOTAL_ADDED,null);
	    }

	    if (headingCommand != null)
        {
        	headingCommand.finish();
        }
	
	    // Log method exit
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logRedo(logger,ReportCommand.logLevel,className,this,
                                     false, getReportDocument());
        }
    }
    
}
