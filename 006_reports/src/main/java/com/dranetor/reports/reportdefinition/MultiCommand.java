package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;

/**
 * A composite of report commands, so that several report commands
 * can be issued as a single action.
 */
public abstract class MultiCommand extends ReportCommand
{
    /**
     * @param reportDefinition the report definition this command works on
     * @param commandDisplayName the name of this command
     */
    public MultiCommand(ReportDefinition reportDefinition, String commandDisplayName)
    {
        super(reportDefinition,commandDisplayName);
    }
    
    public void prepare() throws CrystalException
    {
        // nothing to do
    }
   
    /**
     * Prepares and executes each contained command in turn.
     */
    public void execute() throws CrystalException
    {
        // The count is taken once; commands added during execution are not run.
        int size = getCommandCount();
        for (int i = 0; i < size; i++)
        {
            CommandResult commandResult = getCommand(i);
            commandResult.prepare();
            commandResult.execute();
        }                
    }    
}
