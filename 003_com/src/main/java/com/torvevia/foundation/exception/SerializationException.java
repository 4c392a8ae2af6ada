/*
 * Unchecked exceptions for failures while writing or reading the serialized form of an exception.
 * Each nested type calls the shared protected constructor with its own argument array, usually the
 * node, attribute or type name involved, plus an optional cause.
 */
package com.torvevia.foundation.exception;

import java.util.Locale;

public class SerializationException extends UncheckedException
{
	protected SerializationException(Object[] args, Throwable cause)
    {
		// The first and last arguments are passed as null; only the argument array and cause vary
		// between subclasses.
		super(null,args,cause,null);
	}

	public static class WrongFormatException extends SerializationException 
	{
		public WrongFormatException()
        {
			super(new String[]{},null);
		}

	}

	public static class ParseDocumentException extends SerializationException {
		public ParseDocumentException (Throwable cause)
        {
			super(new String[]{},cause);
		}
	}

	public static class DeserializeDateException extends SerializationException 
	{
		public DeserializeDateException()
        {
			super(new String[]{},null);
		}

	}

	public static class ExceptionWrapper extends SerializationException 
	{
		public ExceptionWrapper(Throwable cause)
        {
			// The cause's message and class name are the arguments, so the wrapped failure shows
			// in this exception's own message.
			super(new String[]{cause.getLocalizedMessage(),cause.getClass().getName()},cause);
		}
		
		/**
		 * Gives the wrapped cause's own text in place of this exception's message; a cause that
		 * implements IException is asked in the requested locale, any other returns its plain
		 * message.
		 */
		public String getMessage(Locale locale)
        {
			Throwable t = getCause();
			
			if ( t instanceof IException )
            {
				IException exception = (IException) t;
				return exception.getMessage(locale);
			}

			return t.getMessage();
		}
	}

	public static class WrongExceptionType extends SerializationException 
	{
		public WrongExceptionType ()
        {
			super(new String[]{},null);
		}

	}
	

	public static class ArgumentTypeNotSupported extends SerializationException 
	{
		public ArgumentTypeNotSupported (String type)
        {
			super(new String[]{type},null);
		}

	}

	public static class MissingNodeValueException extends SerializationException 
	{
		public MissingNodeValueException (String nodeName)
        {
			super(new String[]{nodeName},null);
		}

	}

    public static class MissingNodeAttribute extends SerializationException
    {
        public MissingNodeAttribute (String attrName, String nodeName)
        {
            super(new String[]{attrName, nodeName},null);
        }

    }

    public static class MissingLocale extends SerializationException
    {
        public MissingLocale ()
        {
            super(new String[]{},null);
        }
    }

    public static class TooManyNodesException extends SerializationException
	{
        public TooManyNodesException (String nodeName)
        {
            super(new String[]{nodeName},null);
        }

    }
}
