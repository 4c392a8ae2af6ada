/*
 * Base for operations on a ReportDocument. Subclasses supply describe and execute, and may
 * override the no-op prepare and reset hooks and isReadOnly. isWritable and verifyWritable are
 * derived from isReadOnly, and run simply calls execute.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

public abstract class OperationBase
{

   protected ReportDocument parent;


   protected OperationBase(ReportDocument parent)
   {
      this.parent = parent;
   }

   public abstract String describe();

   public void prepare() throws CrystalException
   {
   }

   public void reset()
   {
   }

   public boolean isReadOnly()
   {
      return false;
   }

   public boolean isWritable()
   {
      return !isReadOnly();
   }

   public abstract void execute() throws CrystalException;

   // Asserts that this operation is not read-only
   public void verifyWritable() throws CrystalException
   {
      Assertions.check( !isReadOnly() );
   }

    public void run() throws CrystalException {
        this.execute();
    }

}
