/*
 * Keeps one list of executed commands plus a position index: entries up to position can be undone
 * and entries after it can be redone. execute runs setup and then perform. While suspended, it may
 * hand the command to the top entry. Otherwise an undoable command is appended after the redo tail
 * is dropped, and a disposable one clears the whole list and is disposed. undo and redo move
 * position by one, and on failure they discard the undo or redo side before rethrowing. Every
 * command removed from the list is disposed.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public final class UndoManager {
	static final Logger logger = Logger
			.getLogger("com.dranetor.reports.common.commandmanager");
	protected static final Priority logLevel = Priority.DEBUG;

	/**
	 * Both flags change in one direction only: disableRedo clears redoEnabled and suspend sets
	 * suspended, and nothing here resets them.
	 */
	private boolean redoEnabled = true;
	private boolean suspended = false;

	private ArrayList commands = new ArrayList();
	/**
	 * -1 means nothing to undo; after each call position stays between -1 and commands.size()-1.
	 */
	private int position = -1;

	private boolean tryDelegate(Describable callerCommand) {
		// Delegation is tried only after suspend() and only when a command is on the undo side; if
		// the top is not a DelegatingCommand, the new command is recorded normally.
		if (position < 0 || !suspended) return false;

		Describable topCommand = (Describable)commands.get(position);
		if (topCommand instanceof DelegatingCommand) {
			DelegatingCommand descendant = (DelegatingCommand)topCommand;
			return descendant.delegate(callerCommand);
		} else {
			return false;
		}
	}

	public void execute(Command command) throws CrystalException {
		if (command == null) {
			return;
		}

		// SETUP PHASE
		if (logger.isEnabledFor(logLevel)) {
			logger.log(logLevel, "command SETUP: " + command.getDescription());
		}
		command.setup();

		// PERFORM PHASE
		if (logger.isEnabledFor(logLevel)) {
			logger.log(logLevel, "command PERFORM: " + command.getDescription());
		}
		command.perform();

		if (!tryDelegate(command)) {
			if (command.isUndoable()) {
				if (logger.isEnabledFor(logLevel)) {
					logger.log(logLevel, "-- command is undoable -> purge redo stack");
				}
				// Purge any redo commands
				purgeRedo();
				
				commands.add(command);
				// purgeRedo left the list size at position+1, so incrementing position points at
				// the command just appended.
				++position;
				
			} else if (command.isDisposable()) {
				if (logger.isEnabledFor(logLevel)) {
					logger.log(logLevel, "-- command is NOT UNDOABLE -> purge undo stack");
				}
				// Non-undoable command - purge undo stack and clean up
				purgeUndo();
				// purgeUndo removes every entry, redo entries included, and resets position to -1
				// before the non-undoable command itself is disposed.
				command.dispose();
				
			} // else -- command is neither undoable nor disposable, 
				// do nothing with it
		}
	}

	public void disableRedo() {
		redoEnabled = false;
		purgeRedo();
	}

	public void suspend() {
		suspended = true;
		// Suspending also disables redo for good, dropping any redo entries now.
		disableRedo();
	}

	public boolean canUndo() {
		return position >= 0 && position < commands.size();
	}

	public void undo() throws CrystalException {
		Assert.assertTrue(position >= 0 && position < commands.size());

		Command command = (Command)commands.get(position);
		try {
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "command UNDO: " + command.getDescription());
			}
			command.undo();
		} catch (CrystalException e) {
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "-- Failed to UNDO -> purge undo stack");
			}
			// Failed to undo -> purge undo stack
			purgeUndo();
			throw e;
		}

		--position;
		// With redo disabled, the command just undone is removed and disposed at once, since it
		// sits at position+1.
		if (!redoEnabled) {
			purgeRedo();
		}
	}

	public boolean canRedo() {
		return position+1 >= 0 && position+1 < commands.size();
	}

	public void redo() throws CrystalException {
		Assert.assertTrue(position+1 >= 0 && position+1 < commands.size());
		
		Command command = (Command)commands.get(position+1);
		try {
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "command REDO: " + command.getDescription());
			}
			command.redo();
		} catch (CrystalException e) {
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "-- Failed to REDO -> purge redo stack");
			}
			
			// Failed to redo -> purge redo stack
			purgeRedo();
			throw e;
		}

		++position;
	}

	private void purgeUndo() {
		while (commands.size() > 0) {
			Command command = (Command)commands.remove(commands.size()-1);
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "--- Purging command "
						+ command.getDescription());
			}
			command.dispose();	
		}
		position = -1;
	}

	private void purgeRedo() {
		// Removes from the end until only indices 0..position remain, disposing each removed
		// command.
		while (commands.size() > position+1) {
			Command command = (Command)commands.remove(commands.size()-1);
			if (logger.isEnabledFor(logLevel)) {
				logger.log(logLevel, "--- Purging command "
						+ command.getDescription());
			}
			command.dispose();
		}
	}

}
