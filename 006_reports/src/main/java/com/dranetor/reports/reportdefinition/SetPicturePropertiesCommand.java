/*
 * A command that replaces a picture object's format data and can restore it. saveOldState captures
 * the current format data, execute installs the new data, and undo reinstalls the captured data.
 * create returns null if any argument is null.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

public class SetPicturePropertiesCommand extends BaseCommand
{
	public static ReportCommand3 create(ReportDefinition rd, PictureObject container, com.dranetor.reports.common.FormatData newProperties)
	{
		if(rd == null || container == null || newProperties == null)
			return null;
		else
			return new SetPicturePropertiesCommand(rd, container, newProperties);
	}


	private SetPicturePropertiesCommand(ReportDefinition rd, PictureObject container, com.dranetor.reports.common.FormatData newProperties)
	{
		super(rd, "SetPicturePropertiesCommand", container);
		this.newProperties = newProperties;
	}


	public boolean canUndo()
	{
		return true;
	}


	/**
	 * Must run before undo is used. Until it runs, oldProperties is null and undo would pass null
	 * to setFormatData.
	 */
	public void saveOldState()
	throws CommandException
	{
		oldProperties =((PictureObject)getTarget()).getFormatData();
	}


	public void execute()
	throws CommandException
	{
		setPictureProperties(newProperties);
	}


	public void undo()
	throws CommandException
	{
		setPictureProperties(oldProperties);
	}


	private void setPictureProperties(com.dranetor.reports.common.FormatData newProperties)
	{
		((PictureObject)getTarget()).setFormatData(newProperties);
	}


	private com.dranetor.reports.common.FormatData oldProperties;


	private com.dranetor.reports.common.FormatData newProperties;
}
