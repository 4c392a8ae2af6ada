/*
 * A checked exception that carries an integer error code and an optional cause. It keeps the cause
 * in its own field and prints it after its own stack trace. getSDKError turns the code into a
 * PromptingError through from_int, and toString appends that error's name to the standard message.
 */
package com.jalrolor.sdk.prompting;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PromptingException extends Exception
{

   public PromptingException (int errorCode, String message)
   {
      super(message);
      this.errorCode = errorCode;
   }

   public PromptingException (int errorCode, String message, Throwable cause)
   {
      super(message);
      this.errorCode = errorCode;
      this.cause = cause;
   }

   public int errorCode ()
   {
      return errorCode;
   }

   public Throwable getCause ()
   {
      return cause;
   }

   public void printStackTrace ()
   {
      super.printStackTrace();
      // The cause block is printed only when a cause was passed to the three-argument constructor.
      if (cause != null)
      {
         System.err.println("Caused by:");
         cause.printStackTrace();
      }
   }

   public void printStackTrace (PrintStream ps)
   {
      super.printStackTrace(ps);
      if (cause != null)
      {
         ps.println("Caused by");
         cause.printStackTrace(ps);
      }
   }

   public void printStackTrace (PrintWriter pw)
   {
      super.printStackTrace(pw);
      if (cause != null)
      {
         pw.println("Caused by:");
         cause.printStackTrace(pw);
      }
   }

   public static void throwPromptingException (int errorCode, String message) throws PromptingException
   {
      throw new PromptingException(errorCode, message);
   }

   public static void throwPromptingException (int errorCode, String message, Throwable cause) throws PromptingException
   {
      throw new PromptingException(errorCode, message, cause);
   }
   
   
   public PromptingError getSDKError()
   {
      return PromptingError.from_int(errorCode());
   }

   public String toString()
   {
      // For a code that has no constant, getSDKError returns Failed, so the name shown is Failed.
      StringBuilder builder = new StringBuilder(super.toString());
      builder.append(" Error code name:");
      builder.append(getSDKError().toString());
      return builder.toString();
   }

   private int errorCode = 0;

   private Throwable cause = null;

}
