package com.torvevia.foundation.exception;

import java.util.Locale;

/**
 * Interface to be implemented by the exceptions of this framework
 *
 */

public interface IException 
{
	
	/**
	 * Get the localized message of the exception.
	 * @return The message as a String
	 */
	String getMessage(Locale locale);

	/**
	 * Get the default localized message of the exception.
	 * @return The default message as a String
	 */
	String getMessage();
	/**
	 * Get the detailed message.
     * @param locale
	 * @return string representing the detailed message
	 */
	public String getDetailMessage(Locale locale);
    /**
     * get the detailed message with the default locale
     * @return string representing the detailed message
     */

    public String getDetailMessage();

	/**
	 * Returns the code that ExceptionWorker.getDeeperErrorCode reads from the first IException in
	 * a cause chain; it may be null.
	 */
	public String getErrorCodeString();

	/**
	 * Returns a serialized version of this exception.
	 */
	public String serialize(); 
	
	/**
	 * Static entry point so that callers outside the package can rebuild exceptions from their
	 * serialized form.
	 */
	public final static class Factory
	{
		/**
		 * Deserialize an exception from its serialized form.
		 */
		public static Throwable deserialize(String serializedException)
		{
			return ExceptionWorker.deserialize(serializedException);
		}
		
		private Factory() { }	
	}

}
