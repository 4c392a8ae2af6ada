package com.dranetor.reports.common;

/**
 * Base for commands with nothing to reverse: undo does nothing.
 */
public class NotUndoableCommand extends CommonCommand {
   public NotUndoableCommand() {
      super("NotUndoableCommand");
   }

   @Override
   protected void undo() {
   }
}
