/*
 * Checked exception for prompting utility failures. It keeps its own cause field, because the
 * constructors pass only the message to Exception, and returns that field from getCause. Each
 * printStackTrace overload prints the cause's trace after its own.
 */
package com.jalrolor.sdk.prompting.report;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UtilException extends Exception {
   private Throwable cause = null;

   public UtilException(String msg) {
      super(msg);
   }

   public UtilException(String msg, Throwable cause) {
      super(msg);
      this.cause = cause;
   }

   @Override
   public Throwable getCause() {
      return this.cause;
   }

   @Override
   public void printStackTrace() {
      super.printStackTrace(System.err);
      if (this.cause != null) {
         System.err.println("Caused by:");
         // The no-argument printStackTrace of the cause writes to System.err, the same stream used
         // above.
         this.cause.printStackTrace();
      }

   }

   @Override
   public void printStackTrace(PrintStream s) {
      super.printStackTrace(s);
      if (this.cause != null) {
         s.println("Caused by");
         this.cause.printStackTrace(s);
      }

   }

   @Override
   public void printStackTrace(PrintWriter s) {
      super.printStackTrace(s);
      if (this.cause != null) {
         s.println("Caused by:");
         this.cause.printStackTrace(s);
      }

   }
}
