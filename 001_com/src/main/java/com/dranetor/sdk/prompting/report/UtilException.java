package com.dranetor.sdk.prompting.report;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception that can carry a root cause exception, which is printed
 * after this exception's own stack trace.
 */
public class UtilException extends Exception {

  /**
   * Kept in its own field and returned by getCause, hiding the cause field of Throwable.
   */
  private Throwable cause;

  public UtilException(String msg) {
    super(msg);
    cause = null;
  }

  public UtilException(String msg, Throwable cause) {
    super(msg);
    this.cause = cause;
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#getCause()
   */
  public Throwable getCause() {
    return cause;
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#printStackTrace()
   */
  public void printStackTrace() {
    // Prints this exception's trace first and then the cause's, each as a separate trace.
    super.printStackTrace(System.err);
    if (cause != null) {
      System.err.println("Caused by:");
      cause.printStackTrace();
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
   */
  public void printStackTrace(PrintStream ps) {
    super.printStackTrace(ps);
    if (cause != null) {
      // This overload prints the label without a trailing colon, unlike the other two.
      ps.println("Caused by");
      cause.printStackTrace(ps);
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
   */
  public void printStackTrace(PrintWriter pw) {
    super.printStackTrace(pw);
    if (cause != null) {
      pw.println("Caused by:");
      // The cause goes to the same writer as this exception, so both traces end up in one output.
      cause.printStackTrace(pw);
    }
  }
}
