package com.dranetor.reports.common;

/**
 * Base for commands with nothing to reverse: perform and undo do nothing.
 */
public class NotUndoableCommand extends CommonCommand {
   public NotUndoableCommand() {
      super("NotUndoableCommand");
   }

   /**
    * Intentionally empty: the command does nothing.
    */
   @Override
   protected void perform() {
   }

   @Override
   protected void undo() {
   }
}
