package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * A <code>RemoveHorizontalGuidelineCommand</code> is a command to remove a horizontal 
 * guideline.
 *
 */
public class RemoveHorizontalGuidelineCommand extends GuidelineCommand
{
	private int savedLevel = 0;
	
	/**
	 * Constructs a new command to remove a horizontal guideline.
	 * 
	 * @param rDef
	 * @param rFormat
	 * @param refObject
	 */
	private RemoveHorizontalGuidelineCommand( ReportDefinition rDef,
											  Formatting rFormat,
										      BlockBase refObject)
	{
		super( rDef, "RemoveHorizontalGuidelineCommand", rFormat, refObject);
    }

	/**
	 * Constructs a <code>RemoveHorizontalGuidelineCommand</code> object.
	 * 
	 * @param pRD The report which contains the objects
	 * that may be affected by this command.
	 * @param rFormat The formatting.
	 * @param refObject The base object used to locate an area.
	 * @return The new command, or null if an argument is missing.
	 */
	public static CommandResult create( ReportDefinition pRD,
									    Formatting rFormat,
                                        BlockBase refObject)
	{
		Assertions.check( pRD != null && rFormat != null && refObject != null);
		
		CommandResult result = null;
		
		if ( pRD != null && rFormat != null && refObject != null)
		{
			result = new RemoveHorizontalGuidelineCommand( pRD, rFormat, refObject);
		}
		
		return result;
    }
	
	
	/**
	 * Executes this command.
	 */
	public void execute() throws ReportCommandException
	{
		// The area is looked up before the guideline is read, which prepares areaKey for the steps
		// below.
		getArea( areaKey);
		
		// The position is saved so that undo can put the guideline back at the same place.
		savedLevel = getGuideline().getPosition();
		
		// execute detaches the objects of the guideline and then removes the guideline; redo does
		// the removal again.
		this.detachObjects( attachedObjects);        
		getArea( areaKey).removeGuideline( getGuideline());
	}


	public void redo() throws ReportCommandException
	{
		getArea( areaKey).removeGuideline( getGuideline());
	}	

	
	public void undo() throws ReportCommandException
	{
		// The guideline is inserted again before the objects are attached, because attaching needs
		// the guideline to be present.
		getArea( areaKey).insertGuideline( savedLevel, attachedObjects);
        
		attachObjects( attachedObjects);
    }
}
