/*
 * Carries a prompting error code and an optional cause along with the message. The cause is kept
 * in its own field, returned by getCause and printed after the main trace by each printStackTrace
 * overload, and toString adds the code's name from PromptingError.
 */
package com.jalrolor.sdk.prompting;

import java.io.PrintStream;
import java.io.PrintWriter;

public class PromptingException extends Exception {
   private int m_ErrorCode = 0;
   /**
    * Kept here and not passed to the superclass constructor, so the printStackTrace overrides
    * print it themselves.
    */
   private Throwable m_Cause = null;

   public PromptingException(int nErrCode, String message) {
      super(message);
      m_ErrorCode = nErrCode;
   }

   public PromptingException(int nErrCode, String message, Throwable cause) {
      super(message);
      m_ErrorCode = nErrCode;
      m_Cause = cause;
   }

   public int errorCode() {
      return m_ErrorCode;
   }

   public Throwable getCause() {
      return m_Cause;
   }

   public void printStackTrace() {
      super.printStackTrace();
      if (m_Cause != null) {
         System.err.println("Caused by:");
         m_Cause.printStackTrace();
      }
   }

   public void printStackTrace(PrintStream ps) {
      super.printStackTrace(ps);
      if (m_Cause != null) {
         ps.println("Caused by");
         m_Cause.printStackTrace(ps);
      }
   }

   public void printStackTrace(PrintWriter pw) {
      super.printStackTrace(pw);
      if (m_Cause != null) {
         pw.println("Caused by:");
         m_Cause.printStackTrace(pw);
      }
   }

   /**
    * Helpers that always throw. The declared throws clause lets callers raise the checked
    * exception through a plain method call.
    */
   public static void throwPromptingException(int nErrCode, String message) throws PromptingException {
      throw new PromptingException(nErrCode, message);
   }

   public static void throwPromptingException(int nErrCode, String message, Throwable cause) throws PromptingException {
      throw new PromptingException(nErrCode, message, cause);
   }

   public PromptingError getSDKError() {
      return PromptingError.from_int(errorCode());
   }

   /**
    * Example: code 0x00003822 appends "Error code name:InvalidNumberVal", while a code
    * PromptingError does not list, such as 0, shows Failed.
    */
   public String toString() {
      StringBuilder result = new StringBuilder(super.toString());
      result.append(" Error code name:");
      result.append(getSDKError().toString());
      return result.toString();
   }
}
