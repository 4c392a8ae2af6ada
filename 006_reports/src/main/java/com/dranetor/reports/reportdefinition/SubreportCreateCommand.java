package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A <code>SubreportCreateCommand</code> is a command to create a subreport
 * and a subreport object.
 *
 */
public class SubreportCreateCommand extends ReportCommand3
{
	private ReportDefinition subreportDefinition = null;
	private ReportCommand3 subreportCommand = null;
	private ReportCommand groupCommand = null;
	private SubreportAction createCommand = null;
	
	/**
	 * Creates a command to create a subreport.
	 * 
	 * @param rDef The report that receives the subreport.
	 * @param format The formatting.
	 * @param areaPair The place to create the object.
	 * @param pSubreportDefinition The new subreport definition.
	 * @param contiguous Passed on to the subreport object command.
	 * @param mainRows The main report linking fields.
	 * @param subRows The subreport linking fields.
	 * @param brRefList A further list for the links command; not checked for null.
	 * @return The new command, or null if an argument is missing.
	 */
	public static CommandResult create(ReportDefinition rDef,
									   com.jalrolor.reports.reportdefinition.Section format,
									   AreaPair areaPair,
									   ReportDefinition pSubreportDefinition,
									   boolean contiguous,
									   ArrayList mainRows,
									   ArrayList subRows,
									   ArrayList brRefList )
	{		
		// The assertion flags a missing argument, and the test below still returns null instead of
		// building a partial command, because the checks may be off at run time.
		CrystalAssert.check( rDef!=null && format!=null && areaPair != null &&
					  pSubreportDefinition != null && mainRows != null && subRows != null);

		CommandResult ret = null;
		
		if ( rDef!=null && format!=null && areaPair != null &&
			 pSubreportDefinition != null && mainRows != null && subRows != null)
		{
			ret = new SubreportCreateCommand( rDef, format, areaPair,
											  pSubreportDefinition,
											  contiguous, mainRows, subRows,
											  brRefList);
		}
		return ret;
	}
	
	/**
	 * Constructs a new command to create a subreport.
	 * 
	 * @param rDef The report that receives the subreport.
	 * @param format The formatting.
	 * @param areaPair The place to create the object.
	 * @param pSubreportDefinition The new subreport definition.
	 * @param contiguous Passed on to the subreport object command.
	 * @param mainRows The main report linking fields.
	 * @param subRows The subreport linking fields.
	 * @param brRefList A further list for the links command.
	 */
	private SubreportCreateCommand(ReportDefinition rDef,
								       com.jalrolor.reports.reportdefinition.Section format,
                                      AreaPair areaPair,
								      ReportDefinition pSubreportDefinition,
								      boolean contiguous,
	                                  ArrayList mainRows,
		                              ArrayList subRows,
	                                  ArrayList brRefList )
	{
		super( rDef, "NewSubreportCommand");

		this.subreportDefinition = pSubreportDefinition;
		// The three sub-commands are built at construction but run only in execute, in this order:
		// create, insert the object, then add the links.
		createCommand = (SubreportAction) SubreportAction.create( this.subreportDefinition);
			
		subreportCommand = (InsertSubreportObjectCommand) InsertSubreportObjectCommand.createCommand( rDef, 
																						  format, 
																						  areaPair, 
																						  pSubreportDefinition,
																						  contiguous);
		groupCommand = (NewSubreportLinksCommand) NewSubreportLinksCommand.create(  rDef,
																			 mainRows,
																			 subRows,
																			 brRefList,
																			 pSubreportDefinition);
	}
	
	
	/**
	 * Executes this command.
	 */
	public void execute() throws CrystalException
	{
		createCommand.execute();
		subreportCommand.execute();
		groupCommand.execute(); 
	}

	
	public boolean isUndoable()
	{
		return true;
	}

	
	/**
	 * Each sub-command is nulled after release, so calling release twice, or any other method
	 * after release, throws NullPointerException.
	 */
	public void release()
	{
		createCommand.release();
		 createCommand = null;
				 
		subreportCommand.release();
		subreportCommand = null;
		
		groupCommand.release();
		groupCommand = null;
    }
    
    
	/**
	 * createCommand is not redone here; the subreport itself is restored by the undo and commit
	 * sequence of createCommand.
	 */
	public void redo() throws CrystalException
	{
		subreportCommand.redo();
		groupCommand.redo();
	}	

	
	/**
	 * Steps are the reverse of execute: the subreport is removed first, then its links, then its
	 * object. createCommand's redo and undo are called the other way round from the outer command.
	 */
	public void undo() throws CrystalException
	{
		createCommand.redo();
		getReport().removeSubreport( subreportDefinition);
		groupCommand.undo();
		subreportCommand.undo();
    }
    
	public void commit() throws CrystalException
	{		
		try
		{
			// The subreport is closed before the sub-commands commit; an IOException becomes a
			// ReportModificationException carrying the command and subreport names.
			getReport().closeSubreport( subreportDefinition);
		}
		catch (IOException e)
		{
			String[] as = new String[]{getCommandName(),
									   subreportDefinition.getName()};
			throw new ReportModificationException( ReportDefinitionResources.getFactory(),
												   "ReportModificationError2",
												   as);
			
		}
		subreportCommand.commit();
		groupCommand.commit();
		createCommand.undo();
	}
}
