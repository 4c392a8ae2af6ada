package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;

import java.util.ArrayList;

/**
 * This class is useful for breaking a larger task into steps.
 */
public abstract class MultipleCommands extends ReportCommand
{

    /**
     * Create the command.
     *
     * @param reportDocument The report document.
     * @param commandName The command name.
     */
    public MultipleCommands(ReportDocument reportDocument, String commandName)
    {
        super(reportDocument, commandName);
    }


    /**
     * Add another command to the compound command.
     *
     * @param command The command to add.
     */
    protected void addCommand(Command command)
    {
        // Commands run in the order added, for prepare, redo, undo and finish alike.
        commands.add(command);
    }


    /**
     * Get the current number of commands.
     *
     * @return The number of commands.
    */
    protected int getCommandCount()
    {
        return commands.size();
    }


    /**
     * Get the given command.
     *
     * @param index The command index.
     *
     * @return The command.
     */
    protected ReportCommand getCommand(int index)
    {
        // addCommand takes any Command, but every entry must be a ReportCommand or this cast
        // throws ClassCastException.
        return (ReportCommand)commands.get(index);
    }


    /**
     * Clear all commands.
     */
    protected void clearCommands()
    {
        commands.clear();
    }


    /**
     * Perform the command.
     */
    @Override
    protected void redo() throws CrystalException
    {
        int commandCount = commands.size();

        // An exception from one command stops the loop; commands before it stay applied.
        for (int i = 0; i < commandCount; i++)
        {
            ReportCommand command = getCommand(i);
            command.redo();
        }
    }


    /**
     * Clear and drop the command list.
     */
    @Override
    protected void release()
    {
        // After release the list is null, so any later call on this command throws
        // NullPointerException.
        clearCommands();
        commands = null;
    }
    

    /**
     * Prepare to execute the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        int commandCount = commands.size();

        for (int i = 0; i < commandCount; i++)
        {
            ReportCommand command = getCommand(i);
            command.prepare();
        }
    }


    /**
     * Can this command execute?
     *
     * @return <b>true</b> if it can execute, <b>false</b> otherwise.
     */
    @Override
    public boolean canExecute()
    {
        // With no commands this returns true.
        int commandCount = commands.size();

        for (int i = 0; i < commandCount; i++)
        {
            ReportCommand command = getCommand(i);

            if (command.canExecute() == false)
                return false;
        }

        return true;
    }


    /**
     * Undo the command.
     */
    @Override
    protected void undo() throws CrystalException
    {
        int commandCount = commands.size();

        // Undo also runs in the order added, the same order as redo.
        for (int i = 0; i < commandCount; i++)
        {
            ReportCommand command = getCommand(i);
            command.undo();
        }
    }


    /**
     * Finish the command.
     */
    @Override
    protected void finish() throws CrystalException
    {
        int commandCount = commands.size();

        for (int i = 0; i < commandCount; i++)
        {
            ReportCommand command = getCommand(i);
            command.finish();
        }
    }


    /**
     * The command list.
     */
    private ArrayList commands = new ArrayList();
}
