package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * A Very lightweight command manager class that provides undo/redo services to
 * the designer. This is implemented without any notion of sessions since that
 * would require multiple different versions of maintaining multiple command
 * lists.
 */
public final class CommandManager
{
	static final Logger logger = Logger.getLogger("com.jalrolor.reports.common.commandmanager");
	protected static final Priority logPriority = Priority.DEBUG;	   


    /**
     * Lets the last executed command handle the new command if it is an
     * {@link ObjectSnapShotProvider}.
     */
    private boolean handleByProvider(Command scommand) 
    {
        // Before startInitialization the previous command never absorbs a new one, so each command
        // is kept separately during initialization.
        if (currentIndex >= 0  && this.started) {
            Command pastCommand = (Command) commands.get(currentIndex);
            if (pastCommand instanceof ObjectSnapShotProvider)
            	return ((ObjectSnapShotProvider) pastCommand).matches(scommand);
        }
        return false;
    }	
	
	
	/**
	 * Set up the specified command. This method calls
	 * {@link CommonCommand#prepare prepare} and then
	 * {@link CommonCommand#perform perform} and adds it to the
	 * list of undoable objects if needed. If the command is not undoable but
	 * purges the undo stack, all commands are purged and the command is disposed.
	 * 
	 * @param command
	 *            The command to execute
	 * @throws CrystalException
	 *            if anything goes wrong
	 */
	public void execute(CommonCommand command) throws CrystalException
	{
		if (command == null)
		{
			return;
		}

        if (logger.isEnabledFor(logPriority))
			logger.log(logPriority,"command SETUP: "+command.getName());	   
	
		command.prepare();
        	        
        if (logger.isEnabledFor(logPriority))
			logger.log(logPriority,"command PERFORM: "+command.getName());	   
        
		command.perform();
		
        // The cast throws ClassCastException if the command does not implement Command;
        // CommonCommand does.
        if (!this.handleByProvider((Command)command))
        {
			if (command.isUndoable())
			{
			    if (logger.isEnabledFor(logPriority))
					logger.log(logPriority,"-- command is undoable -> purge redo stack");	   
	
                
                // Redo entries past currentIndex must go before the add, otherwise the new command
                // would land after stale redo commands. Example: 3 commands, currentIndex 0, so 2
                // are purged and the new one becomes index 1.
                this.purgeRedoStack();
				this.commands.add(command);
				this.currentIndex++;
			}
			else
            {
                // A non-undoable command is never kept, so it is disposed at once.
                if (command.purgesUndoStack())
                {
    			    if (logger.isEnabledFor(logPriority))
    					logger.log(logPriority,"-- command is NOT UNDOABLE -> purge undo stack");	   

                    // Purging resets currentIndex to -1 so canUndo and canRedo both become false.
                    this.purgeAllCommands();
                }
                command.dispose();
            }
        }
	}


	/**
	 * Ends the initialization phase and purges the redo stack.
	 */
	public void endInitialization()
	{
		this.initializing = false;
		// Any commands beyond currentIndex at this point are disposed.
		this.purgeRedoStack();
	}


	/**
	 * Begin normally maintaining the command list of new commands. This should
	 * not be called until the CommandManager is completely initialized.
	 *  
	 */
	public void startInitialization()
	{
        // Order matters: started is set first, so commands executed after this call can be
        // absorbed by a snapshot provider.
        this.started = true;
		this.endInitialization(); // must also end initialization
	}


	/**
	 * Can we do an undo?
	 * 
	 * @return a boolean indicating if there is a command to undo
	 */
	public boolean canUndo()
	{
		return this.currentIndex >= 0 && this.currentIndex < this.commands.size();
	}


	/**
	 * Undoes the previous command. If an exception is thrown, the command list
	 * is purged and the exception is thrown to the caller.
	 * 
	 * @throws CrystalException
	 *             thrown if a problem occurs
	 */
	public void undo() throws CrystalException
	{
		// Callers should check canUndo first; with currentIndex -1 the get below throws
		// IndexOutOfBoundsException.
		CrystalAssert.assertTrue(this.currentIndex >= 0 && this.currentIndex < this.commands.size());
		CommonCommand command = (CommonCommand)this.commands.get(this.currentIndex);

		try
		{
		    if (logger.isEnabledFor(logPriority))
    			logger.log(logPriority,"command UNDO: "+command.getName());	   
			command.undo();
		}
		catch (CrystalException ex)
		{
			// Rolling back a partially undone state is not attempted, so all
			// possibility of undo and redo is marked as invalid.
		    if (logger.isEnabledFor(logPriority))
    			logger.log(logPriority,"-- Failed to UNDO -> purge undo stack");	   
      
			// Every command, including the one that failed, is disposed and the stack is reset.
			this.purgeAllCommands();
			throw ex;
		}

		this.currentIndex--;
		// Outside initialization, undo discards the undone command and anything after it, so redo
		// is only possible during initialization.
		if (!this.initializing)
			this.purgeRedoStack();
	}


	/**
	 * Redoes the previous command (if possible). This is the inverse of
	 * {@link #undo undo}. If an exception is thrown, the command list is
	 * purged and the exception is thrown to the caller.
	 * 
	 * @throws CrystalException
	 *             if a problem occurs
	 */
	public void redo() throws CrystalException
	{
		// Callers should check canRedo first; otherwise the get below fails.
		CrystalAssert.assertTrue(this.currentIndex + 1 >= 0 && this.currentIndex + 1 < this.commands.size());
		CommonCommand command = (CommonCommand)this.commands.get(this.currentIndex + 1);

		try
		{
		    if (logger.isEnabledFor(logPriority))
    			logger.log(logPriority,"command REDO: "+command.getName());	   
      
			command.redo();
		}
		catch (CrystalException ex)
		{
			// Rolling back a partially redone state is not attempted, so all
			// possibility of redo is marked as invalid.
		    if (logger.isEnabledFor(logPriority))
    			logger.log(logPriority,"-- Failed to REDO -> purge redo stack");	   
      
			// Only commands after currentIndex are dropped; the command that failed is at
			// currentIndex + 1 and is disposed too, while the undo history survives.
			this.purgeRedoStack();
			throw ex;
		}

		this.currentIndex++;
	}


	/**
	 * Can we do a redo? This is only true if (currentIndex + 1) &gt;= 0
	 * and (currentIndex + 1) &lt; this.commands.size()
	 * 
	 * @return a boolean indicating if we can do a redo
	 */
	public boolean canRedo()
	{
		return this.currentIndex + 1 >= 0 && this.currentIndex + 1 < this.commands.size();
	}


	/**
	 * Purges all elements from this.commands, starting at the end, and
	 * resets the current index.
	 */
	private void purgeAllCommands()
	{
		while (this.commands.size() > 0)
		{
			// Commands are removed and disposed from newest to oldest.
			CommonCommand command = (CommonCommand)this.commands.remove(this.commands.size() - 1); // remove the last item

		    if (logger.isEnabledFor(logPriority))
    			logger.log(logPriority,"--- Purging command "+command.getName()); 	 
             
			command.dispose();
		}
		
		// start afresh
		this.currentIndex = -1;

		return;
	}


	/**
	 * Purges elements from the redo portion of the stack. Don't iterate to the
	 * end of the stack.
	 */
	private void purgeRedoStack()
	{
		// Keeps indices 0..currentIndex. Example: size 5, currentIndex 2 removes indices 4 then 3;
		// currentIndex -1 removes everything.
		while (this.commands.size() > this.currentIndex + 1) // stop right after
															 // the last undoable
															 // command
		{
			CommonCommand command = (CommonCommand)this.commands.remove(this.commands.size() - 1); // remove the last item

            if (logger.isEnabledFor(logPriority))   
    			logger.log(logPriority,"--- Purging command "+command.getName()); 	   
	 
			command.dispose();
		}

		return;
	}

	/**
	 * List of all commands executed
	 */
	private ArrayList commands = new ArrayList();

	/**
	 * Pointer to the current command
	 */
	private int currentIndex = -1;

	/**
	 * Whether the manager is still initializing; while it is, an undo does not
	 * purge the redo stack.
	 */
	private boolean initializing = true;
    
    /** Whether the last command may handle new commands as a snapshot provider */
    private boolean started = false;

}
