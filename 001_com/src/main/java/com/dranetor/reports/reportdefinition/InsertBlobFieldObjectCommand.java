package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a database blob field object. After the base insert it can fetch the field's design-time
 * value and then sizes the object.
 */
public class InsertBlobFieldObjectCommand extends InsertFieldObjectCommand
{
	private TwipSize size = null;
	/**
	 * Defaults to fetching. Only createWithFetch can turn fetching off.
	 */
	private boolean fetchDesignTimeBlobValue = true;
	
	private static String commandName = "InsertBlobFieldObjectCommand";
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
	
	/**
	 * Creates a command to insert a blob field object.
	 * @param   reportDocument  the root ReportDocument
	 * @param   fieldDef the field definition of the blob field
	 * @param   section   the Section in which the object should be inserted.
	 * @param   contentRect a Rectangle indicating the location of the object.
	 * @param   needInsertTitle determine if we need to insert the title at the same time.
	 * @param   objectName   The name of the object created
	 * @param   originalSize the size to set the object
	 * @return  a command to create and insert the object.
	 */	
	public static Command create (ReportDocument reportDocument, 
								  FieldDefinition fieldDef,
								  Section section,
								  TwipRect contentRect,
								  boolean needInsertTitle,
								  String objectName,
								  TwipSize originalSize)
	{	
		// This entry point always fetches the design-time blob value.
		return InsertBlobFieldObjectCommand.createWithFetch(reportDocument, fieldDef, section, contentRect, needInsertTitle, objectName, originalSize, true);
	}
	
	public static Command createWithFetch (ReportDocument reportDocument,
										   FieldDefinition fieldDef,
										   Section section,
										   TwipRect contentRect,
										   boolean needInsertTitle,
										   String objectName,
										   TwipSize originalSize,
										   boolean bFetchDesignTimeBlobValue)
	{
		if (logger.isEnabled(commandsLevel))
		{
			// The parameter arguments to log.
			Object [] objArr = { "fieldDef=" + fieldDef,
								 "section=" + section,
								 "contentRect=" + contentRect,
								 "needInsertTitle=" + Boolean.toString(needInsertTitle),
								 "objectName=" + objectName,
								 "originalSize=" + originalSize,
                                 "bFetchDesignTimeBlobValue=" + bFetchDesignTimeBlobValue};
			CommandLogHelper.logCommand(logger, commandsLevel, InsertBlobFieldObjectCommand.commandName, null, true, reportDocument, objArr);
		}				
		
		// Cannot set a field definition for a null object.
		// Section is required.
		assert (reportDocument != null) && ((fieldDef != null) && (section != null));
    	
		// Check data type.
		if ((fieldDef.getValueType() != ValueType.blob) || !fieldDef.isDatabaseField())
		{
			// This should not happen,
			throw new GeneralException("JRC00001169", "", ReportDefinitionResources.getFactory(), "ProgrammingError");
		}
		// The check above ensures a blob database field, so this cast matches the constructor's
		// parameter type.
		InsertObjectCommand command = new InsertBlobFieldObjectCommand (reportDocument, 
																		(DatabaseFieldDefinition)fieldDef, 
																		section, 
																		contentRect,
																		needInsertTitle,
																		objectName, 
																		originalSize,
																		bFetchDesignTimeBlobValue);
		// Name the object before returning the command
		command.validateObjectName ();
		
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logCommand(logger, commandsLevel, InsertBlobFieldObjectCommand.commandName, command, false, reportDocument, null);
		}				
		return command;
	}
	
	InsertBlobFieldObjectCommand(ReportDocument reportDocument, 
								 DatabaseFieldDefinition fieldDef,
								 Section section,
								 TwipRect contentRect,
								 boolean needInsertTitle,
								 String objectName,
								 TwipSize originalSize,
								 boolean bFetchDesignTimeData)
	{
		// originalSize is not passed to the base command. It is applied in execute once the object
		// exists.
		super(reportDocument, fieldDef, null, section, contentRect, needInsertTitle, null, objectName);
		this.size = originalSize;
		this.fetchDesignTimeBlobValue = bFetchDesignTimeData;
	}

	@Override
	protected ReportObject createObject()
	{
		// The cast holds because the constructor only accepts a DatabaseFieldDefinition.
		// The object name is applied by the base command; the BLOB statement starts as the default one.
		return BlobFieldObject.createWithField(findSection(sectionIndex), (DatabaseFieldDefinition)getFieldDefinition(), null);
	}
    
    private BinaryValue getBlobValue(BlobFieldObject blob)
    {
        // Fetched through the root document's data definition, using the field the created object
        // refers to.
        return getReportDefinition().getReportDocument().getDataSourceManager().getFieldBinaryValue(blob.getFieldDefinition());
    }
	
	@Override
	protected void execute()
	{
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logPerform(logger, commandsLevel, InsertBlobFieldObjectCommand.commandName, this, true, getReportDocument());
		}		
		// Must run first: it creates the object that findObject(objectReference) looks up below.
		super.execute();
		// set the size after the object has been created.
		BlobFieldObject blobObject = (BlobFieldObject) getObject(objectReference);	
        if (fetchDesignTimeBlobValue)
		    blobObject.setData(getBlobValue(blobObject));
		// Runs whether or not a value was fetched, with an all-zero rectangle as the second
		// argument.
		blobObject.applyLayout(size, new TwipRect(0,0,0,0), objectRect);
		if (logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logPerform(logger, commandsLevel, InsertBlobFieldObjectCommand.commandName, this, false, getReportDocument());
		}		
	}

}
