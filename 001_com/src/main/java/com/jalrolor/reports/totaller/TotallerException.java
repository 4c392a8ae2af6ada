package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * A subclass of CrystalException for Totaller classes.
 */
public class TotallerException extends CrystalException
{
   /**
    * Constructor for a totaller exception with no message parameter and no
    * inner exceptions.
    *
    * @param factory The resources factory to use.
    * @param basicMessageID The message ID of the message for this exception in
    *    the resources file.
    */
   public TotallerException(CrystalResourcesFactory factory, String basicMessageID)
   {
      super(factory, basicMessageID);
   }

   /**
    * Constructor for a totaller exception with no message parameter and one
    * inner exception.
    *
    * @param factory    the resources factory to use
    * @param basicMessageID   the message ID of the message for this exception in
    *           the resources file
    * @param cause  the cause of this exception in the form of another exception
    */
   public TotallerException(CrystalResourcesFactory factory, String basicMessageID, Throwable cause)
   {
			// Overload rule: a Throwable passed as the third argument binds here, not to the
			// Object parameter form, because Throwable is the more specific type. A bare null also
			// binds here and becomes the cause. Cast the argument to Object to pass it as a
			// message parameter.
			super(factory, basicMessageID, cause);
   }

	/**
	 * Constructor for a totaller exception with one message parameter and no
	 * inner exceptions.
	 * 
	 * @param factory
	 *           The resources factory to use.
	 * @param messageNameOrID
	 *           The message name of the message for this exception in the
	 *           resources file.
	 * @param messageParameter
	 *           A parameter for the message string.
	 */
	public TotallerException(CrystalResourcesFactory factory, String messageNameOrID, Object messageParameter)
	{
		// Any non-Throwable third argument lands here and fills the message text, not the cause.
		super(factory, messageNameOrID, messageParameter);
	}

   /**
    * Constructor for a totaller exception with one message parameter and one
    * inner exception.
    *
    * @param factory    The resources factory to use.
    * @param messageNameOrID  The message name of the message for this
    *           exception in the resources file.
    * @param parameter  A parameter for the message string.
    * @param cause The cause of this exception in the form of another exception.
    */
   public TotallerException(CrystalResourcesFactory factory, String messageNameOrID,
                             Object parameter, Throwable cause)
   {
			// Use this form when both a message parameter and a cause are needed; the parameter
			// comes first.
			super(factory, messageNameOrID, parameter, cause);
   }

   /**
    * Constructor for a totaller exception based on a CrystalException. This
    *    is usually used to convert from the base exception class into the
    *    totaller exception class.
    *
    * @param baseException    The CrystalException to copy into this Totaller
    *    exception.
    */
   public TotallerException(com.jalrolor.reports.common.CrystalException baseException)
   {
      // Lets a CrystalException raised by shared code pass through methods that declare only
      // TotallerException.
      super(baseException);
   }
}
