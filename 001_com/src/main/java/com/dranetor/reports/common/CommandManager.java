package com.dranetor.reports.common;

import java.util.ArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class executes CommonCommands and keeps their undo/redo history.
 */

public final class CommandManager
{

    static final Logger logger = LogManager.getLogger("com.dranetor.reports.common.commandmanager");
    /**
     * All command manager messages are logged at DEBUG.
     */
    protected static final Level logLevel = Level.DEBUG;


    /**
     * When false, undo() drops the redo entries right away.
     */
    private boolean keepHistory = true;
    /**
     * Commands can merge into the last one only after close().
     */
    private boolean closed = false;

    /**
     * Determines if a command can be merged into the last executed command. This is only done
     * once the manager is closed.
     * @param currentCommand - The command to determine if it can merge with the last command.
     * @return true if the command can be merged with the last command.
     */
    private boolean canMerge(Command currentCommand)
    {
        // No merge when nothing has been executed yet or the manager is still open.
        if (this.currentIndex < 0 || this.closed == false)
        {
            return false;
        }
        Command lastExecutedCommand = this.commands.get(this.currentIndex);
        if (lastExecutedCommand instanceof ObjectSnapShotProvider == false)
        {
            return false;
        }
        // A merged command is neither recorded nor cleaned up; the last command stands for both.
        return ((ObjectSnapShotProvider) lastExecutedCommand).matchesSnapShot(currentCommand);

    }
    /**
     * Sets up and performs a command, then records it for undo or purges the history.
     * @param command the command that will be executed.
     */
    public void execute(CommonCommand command)
    {
        if (command == null)
        {
            // Rejects null before any logging or setup.
            throw new NullPointerException();
        }

        if (logger.isEnabled(logLevel))
        {
            logger.log(logLevel, "command SETUP: " + command.getDescription());
        }
        // setup() always runs before perform(); if either throws, nothing is recorded and the
        // history is unchanged.
        command.setup();


        if (logger.isEnabled(logLevel))
        {
            logger.log(logLevel, "command PERFORM: " + command.getDescription());
        }

        command.perform();

        if (this.canMerge(command) == false)
        {
            if (command.isUndoable())
            {
                if (logger.isEnabled(logLevel))
                {
                    logger.log(logLevel, "-- command is undoable -> purge redo stack");
                }
                // Redo entries are dropped before adding: with [A, B, C] and index 0, executing D
                // cleans up B and C and leaves [A, D] at index 1.
                purgeRedo();
                commands.add(command);
                currentIndex++;
            }
            else if (command.purgesUndoStack())
            {
                if (logger.isEnabled(logLevel))
                {
                    logger.log(logLevel, "-- command is NOT UNDOABLE -> purge undo stack");
                }
                purgeAll();
                // Cleaned up at once because it is never stored.
                command.cleanup();
            }
            else
            {
                // Neither recorded nor purging: never stored, so cleaned up at once.
                command.cleanup();
            }
        }
    }

    /**
     * Gets rid of the redo stack and keeps no redo history from now on.
     */
    public void disableHistory()
    {
        this.purgeRedo();
        this.keepHistory = false;
    }

    /**
     * Marks this CommandManager closed, which lets later commands merge into the last one,
     * and disables the history.
     */
    public void close()
    {
        this.closed = true;
        this.disableHistory();
    }

    /**
     *
     * @return true if we can successfully undo
     */
    public boolean canUndo()
    {
        return (currentIndex >= 0 && currentIndex < commands.size());
    }



    /**
     *  Undoes the command at the current index and moves the index back.
     */
    public void undo()
    {
        // Checked only with assertions on; otherwise an out-of-range index throws from get().
        assert (currentIndex >= 0) && (currentIndex < commands.size());

        CommonCommand cmd = commands.get(currentIndex);

        boolean succeeded = false;
        try
        {
            if (logger.isEnabled(logLevel))
            {
                logger.log(logLevel, "command UNDO: " + cmd.getDescription());
            }
            cmd.undo();
            succeeded = true;
        } finally
        {
            // A failed undo discards the whole history, the failed command included; the exception
            // still propagates, so the index is not moved below.
            if (succeeded == false)
            {
                if (logger.isEnabled(logLevel))
                {
                    logger.log(logLevel, "-- Failed to UNDO -> purge undo stack");
                }
                purgeAll();
            }
        }
        currentIndex--;

        // Without history, the command just undone is cleaned up and cannot be redone.
        if (keepHistory == false)
        {
            purgeRedo();
        }
    }



    /**
     *
     * @return true if we can successfully redo
     */
    public boolean canRedo()
    {
        // currentIndex is never below -1, so the first check always holds.
        return (currentIndex + 1 >= 0 && currentIndex + 1 < commands.size());
    }

    /**
     * Redoes the command after the current index and moves the index forward.
     */
    public void redo()
    {
        assert ((currentIndex + 1) >= 0) && ((currentIndex + 1) < commands.size());
        CommonCommand cmd = commands.get(currentIndex + 1);
        boolean succeeded = false;
        try
        {
            if (logger.isEnabled(logLevel))
            {
                logger.log(logLevel, "command REDO: " + cmd.getDescription());
            }
            cmd.redo();
            succeeded = true;
        } finally
        {
            // A failed redo drops that command and everything after it; the undo entries stay.
            if (succeeded == false)
            {
                if (logger.isEnabled(logLevel))
                {
                    logger.log(logLevel, "-- Failed to REDO -> purge redo stack");
                }
                purgeRedo();
            }
        }
        currentIndex++;
    }

    /**
     * @return true if the history holds any command, undoable or redoable
     */
    public boolean hasCommands()
    {
        return !commands.isEmpty();
    }

    /**
     * Starts a group: the undoable commands executed until the matching endGroup() are undone and
     * redone as one. Groups may nest; only the outermost one is kept as a unit.
     */
    public void beginGroup()
    {
        if (groupDepth++ == 0)
        {
            groupStart = currentIndex + 1;
        }
    }

    /**
     * Ends the group begun by beginGroup() and folds its recorded commands into one history entry.
     */
    public void endGroup()
    {
        assert groupDepth > 0;
        if (groupDepth == 0 || --groupDepth > 0)
        {
            return;
        }
        // Commands purged while the group was open (a failed undo, a non-undoable command) leave
        // fewer entries than the group started with.
        int start = Math.min(groupStart, currentIndex + 1);
        if (currentIndex - start < 1)
        {
            return;
        }
        CommandGroup group = new CommandGroup(new ArrayList<CommonCommand>(commands.subList(start, currentIndex + 1)));
        purgeRedo();
        commands.subList(start, commands.size()).clear();
        commands.add(group);
        currentIndex = start;
    }

    private void purgeAll()
    {
        // Removes from the end, so commands are cleaned up newest first.
        while (commands.size() > 0)
        {
            CommonCommand c = commands.remove(commands.size() - 1);
            if (logger.isEnabled(logLevel))
            {
                logger.log(logLevel, "--- Purging command " + c.getDescription());
            }

            c.cleanup();
        }
        this.currentIndex = -1;
    }

    private void purgeRedo()
    {
        // Keeps entries 0 to currentIndex, the undoable ones.
        while (commands.size() > this.currentIndex + 1)
        {
            CommonCommand c = commands.remove(commands.size() - 1);
            if (logger.isEnabled(logLevel))
            {
                logger.log(logLevel, "--- Purging command " + c.getDescription());
            }
            c.cleanup();
        }
    }


    /** The executed commands; those up to currentIndex can be undone, the rest redone. */
    private final ArrayList<CommonCommand> commands = new ArrayList<CommonCommand>();

    /** The index of the last performed command, or -1 if there is none. */
    private int currentIndex = -1;

    /** Nesting depth of beginGroup() calls, and the history index where the open group starts. */
    private int groupDepth = 0;
    private int groupStart = 0;

    /** Commands executed inside one group; undone last to first, redone first to last. */
    private static final class CommandGroup extends CommonCommand
    {
        private final ArrayList<CommonCommand> members;

        CommandGroup(ArrayList<CommonCommand> members)
        {
            super(members.get(0).getDescription());
            this.members = members;
        }

        protected void perform()
        {
        }

        public boolean isUndoable()
        {
            return true;
        }

        protected void undo()
        {
            for (int i = members.size() - 1; i >= 0; i--)
            {
                members.get(i).undo();
            }
        }

        protected void redo()
        {
            for (CommonCommand c : members)
            {
                c.redo();
            }
        }

        protected void cleanup()
        {
            for (CommonCommand c : members)
            {
                c.cleanup();
            }
        }
    }
}
