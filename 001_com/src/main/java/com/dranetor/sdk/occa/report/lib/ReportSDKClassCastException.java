package com.dranetor.sdk.occa.report.lib;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * A ReportSDKClassCastException exception to be thrown when a
 * ClassCastException is encountered.
*/
public class ReportSDKClassCastException extends ClassCastException
{
	private static final long serialVersionUID = -5851763895609666962L;

	/**
	 * Constructs a ReportSDKClassCastException
	 * with the given RootCauseIdentifier classname.
	 *
	 * @param rootCauseIdentifier The classname of the class where the exception occurred.
	*/
	public ReportSDKClassCastException(String rootCauseIdentifier)
	{
		// The root cause identifier is passed in; the message is resolved from the common error
		// strings by the fixed resource key.
		ex = new ReportSDKRuntimeException_ex(rootCauseIdentifier,
		    		                      -2147467259,
		    		                      sdkResourceFactory, resourceKey, null);

	}

	 /**
	  * Prints the stack trace of this item to the standard error stream.
	  */
	 public void printStackTrace()
	 {
	     // Prints the wrapped exception's trace, not the stack of this object.
	     ex.printStackTrace();
	 }

	 /**
	  * Returns the fully qualified <i>resource key</i> for the exception message associated.
	  *
	  * @return the fully qualifed id for the exception message.
	  */
	 public String getResourceKey()
	 {
	     return ex.getResourceKey();
	 }

	 /**
	  * Gets a string indicating in which class the exception occurred (used
	  * even if the original exception has no detailed message of its own).
	  *
	  * @return the rootCauseIdentifier.
	  */
	 public String getRootCauseIdentifier()
	 {
	     return ex.getRootCauseIdentifier();
	 }

	 /**
	  * Gets the error message (localized).
	  *
	  * @return the error message.
	  */
	 public String getLocalizedMessage()
	 {
	     return ex.getLocalizedMessage();
	 }

	 /**
	  * Checks if exception causedBy <code>T</code> occurred.
	  *
	  * @param type of exception to check exception in causedBy list.
	  * @return true/false to indicate whether a instance of the type passed in exists.
	  */
	 public <T extends Throwable> boolean isCausedByA(Class<T> type)
	 {
	     return ex.isCausedByA(type);
	 }

	 /**
	  * Find the given class of exception from the exceptions that caused this exception.
	  *
	  * @param type of exception to find from the causedBy list.
	  * @return the instance of the type passed in or <code>null</code> if it wasn't found.
	  */
	 public <T extends Throwable> T findCause(Class<T> type)
	 {
	     // Unchecked cast; the result is whatever the wrapped exception finds for the given type.
	     return ex.findCause(type);
	 }

	 /**
	  * Gets a basic string representing this exception.
	  *
	  * @return a basic string representing this exception.
	  */
	 public String toString()
	 {
	     return ex.toString();
	 }

	private final ReportSDKRuntimeException_ex ex;

	private static final String resourceKey = "Error_ClassCastException";
	
	private static final CrystalResourcesFactory sdkResourceFactory = new CrystalResourcesFactory("sdkCommonErrorStrings");

}
