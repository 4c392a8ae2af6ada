package com.dranetor.common.keycode;

/**
 * A keycode that could not be accepted or a keycode store that could not be read or written. Each
 * reason is a nested subclass, so callers can catch one reason or all of them.
 */
public class KeycodeException extends Exception
{
	private static final long serialVersionUID = 1L;

	protected KeycodeException( String message )
	{
		super( message );
	}

	protected KeycodeException( String message, Throwable cause )
	{
		super( message, cause );
	}

	/** The key does not decode to a valid keycode. */
	public static class InvalidKeyException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public InvalidKeyException()
		{
			super( "invalid keycode" );
		}
	}

	/** The key text is not in keycode form. */
	public static class MalformedKeyException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public MalformedKeyException()
		{
			super( "malformed keycode" );
		}
	}

	/** No keycode grants the property asked for. */
	public static class MissingPropertyException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public MissingPropertyException()
		{
			super( "property not found" );
		}
	}

	/** The property is known but no keycode sets it. */
	public static class UnsetPropertyException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public UnsetPropertyException()
		{
			super( "property not set" );
		}
	}

	/** The keycode belongs to another product mixing group than the keycodes already added. */
	public static class MixingGroupConflictException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public MixingGroupConflictException()
		{
			super( "keycode of another product mixing group" );
		}
	}

	/** The keycode was added already. */
	public static class DuplicateKeycodeException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public DuplicateKeycodeException()
		{
			super( "duplicate keycode" );
		}
	}

	/**
	 * A property value lies beyond its limit: kind 1 is below a minimum, kind 2 above a maximum.
	 */
	public static class RangeViolationException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public RangeViolationException( int kind, String name, long value, long limit )
		{
			super( name + " = " + value + ( kind == 1 ? " is below the minimum " : " is above the maximum " ) + limit );
		}
	}

	/** The keycode store could not be written. */
	public static class StorageException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public StorageException( Throwable cause )
		{
			super( "keycode store not written", cause );
		}
	}

	/** The keycode store could not be read. */
	public static class LoadException extends KeycodeException
	{
		private static final long serialVersionUID = 1L;

		public LoadException()
		{
			super( "keycode store empty" );
		}

		public LoadException( Throwable cause )
		{
			super( "keycode store not read", cause );
		}
	}
}
