package com.torvevia.prompting.exceptions;

import com.torvevia.prompting.objectmodel.common.IPrompt;

import java.util.Locale;

/**
 * Base class of the checked exceptions thrown by Prompting. The message is
 * localized through a resources factory and a resource key.
 */
public abstract class PromptingException extends Exception
{
	protected	final   PromptingResourcesFactory	resourcesFactory;
	protected	final	String						resourceKey;
	protected	final   Object						substitutionStrings;
	/**
	 * The ID travels with the exception but is not part of the localized message; getMessage uses
	 * only the factory, key and substitutions.
	 */
	protected	final	String						rootCauseID;		// A unique identifier for mapping error message internally
	protected	final	String						debugString;		// The debug string associated with the root cause ID

	/**
	 * @param resources A localizer to localize the error message
	 * @param resourceKey Identifies the localized message
	 * @param substitutionStrings Values to be substituted into the message, will
	 *        be localized if they are PromptingExceptions. Can be a single
	 *        object or an array of objects.
	 */
	public PromptingException(String rootCauseID, String debugString, PromptingResourcesFactory resources, String resourceKey, Object substitutionStrings)
	{
		// No cause is set here, so getCause stays null unless initCause is called later.
		super();
		this.resourcesFactory = resources;
		this.resourceKey = resourceKey;
		this.substitutionStrings = substitutionStrings;
		this.rootCauseID = rootCauseID;
		this.debugString = debugString;
	}

	public PromptingException(String rootCauseID, String debugString, PromptingResourcesFactory resources, String resourceKey, Object substitutionStrings, Throwable cause)
	{
		super(cause);
		this.resourcesFactory = resources;
		this.resourceKey = resourceKey;
		this.substitutionStrings = substitutionStrings;
		this.rootCauseID = rootCauseID;
		this.debugString = debugString;
	}

	public PromptingException(String rootCauseID, String debugString, PromptingResourcesFactory resources, String resourceKey)
	{
		// The substitution argument is passed as null, which localizeArguments turns into a null
		// argument array, so the message is returned unformatted.
		this(rootCauseID, debugString, resources, resourceKey, null, null);
	}

	public PromptingException(String rootCauseID, String debugString, PromptingResourcesFactory resources, String resourceKey, Throwable cause)
	{
		this(rootCauseID, debugString, resources, resourceKey, null, cause);
	}

	public PromptingException(String rootCauseID, String debugString, PromptingException cause)
	{
		// Copies the factory, key and substitutions of the wrapped exception, so this exception
		// shows the same localized message while keeping its own root cause ID and debug string.
		this(rootCauseID, debugString, cause.resourcesFactory,cause.resourceKey, cause.substitutionStrings, cause);
	}

	/**
	 * Returns key of the localized message for the exception.
	 */
	public String getResourceKey()
	{
		return resourceKey;
	}

	/**
	 * Returns the root cause identifier associated with the exception.
	 */
	public String getRootCauseIdentifier()
	{
		return rootCauseID;
	}

	/**
	 * Returns the localized message for the exception in the default locale.
	 */
	@Override
	public String getMessage()
	{
		// Overrides getMessage so that toString and stack traces show the localized text instead
		// of the detail message, which is never set.
		return getLocalizedMessage(Locale.getDefault());
	}

	/**
	 * Returns the localized message for the exception in the indicated locale.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		String message = null;

		// Will return null string if resources factory not set.
		if (resourcesFactory != null)
		{
		// The factory may also return the key itself when no string table or entry is found.
		message = resourcesFactory.getLocalizedMessage(locale, resourceKey, substitutionStrings);
		}

		// default
		if (message == null)
		{
			// When no factory is set, or it yields null, the raw key is the message; if the key is
			// also null, the result is null.
			message = resourceKey;
		}

		return message;
	}

	/**
	 * Returns whether this exception or any exception in its cause chain is
	 * an instance of the given class.
	 */
	public <T extends Throwable> boolean isCausedByA(Class<T>cause)
	{
		return findCause(cause) != null;
	}

	/**
	 * Returns the identified cause Throwable, or null if not found.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Throwable> T findCause(Class<T> cause)
	{
		// The walk starts at this exception, so findCause(PromptingException.class) always returns
		// this.
		Throwable	cur = this;

		while (cur != null)
		{
			if (cause.isInstance(cur))
			{
				return cause.cast(cur);
			}
			// The loop ends when getCause returns null; a cause chain that loops back on itself
			// would never end.
			cur = cur.getCause();
		}
		return null;
	}

	/**
	 * Exception for invalid LOV information.
	 */
	public static class InvalidNetworkException extends PromptingException
	{
		public InvalidNetworkException(String rootCauseID, String debugString)
		{
			// All instances share the key InvalidLOVInfo, and the debug string is the only
			// per-instance detail.
			super(rootCauseID, debugString, PromptingResources.getFactory(), "InvalidLOVInfo");
		}
	}

	/**
	 * Exception thrown when DB connection info is required.
	 */
	public static class DBConnectionInfoRequired extends PromptingException
	{
		public DBConnectionInfoRequired(String rootCauseID)
		{
			// The key is also passed as the debug string.
			super(rootCauseID, "DBInfoRequired", PromptingResources.getFactory(), "DBInfoRequired");
		}
	}

	/**
	 * Exception thrown in case of a Prerequisite Prompt having no value.
	 * Prerequisite is a prompt which other prompt depend on to build it's LOV.
	 */
	public static class PrerequisitePromptMissingValueException extends FetchLOVException
	{
		public PrerequisitePromptMissingValueException(String rootCauseID, String promptName)
		{
			// Calls promptName.toString(), so a null name throws NullPointerException while the
			// exception is being built.
			super(rootCauseID, "PrerequisitePromptMissingValue - " + promptName.toString(), null);
		}
	}

	/**
	 * Thrown when a dependent prompt is missing a value.
	 */
	public static class DependentPromptMissingValueException extends PromptingException
	{
		public DependentPromptMissingValueException(String rootCauseID, IPrompt prompt)
		{
			// The prompt's name is the single substitution value; a null prompt throws
			// NullPointerException here.
			super(rootCauseID, "", PromptingResources.getFactory(), "DependentPromptMissingValue", prompt.getName());
		}
	}

	/**
	 * Thrown when no appropriate saved data was found.
	 */
	public static class NoAppropriateSavedDataException extends PromptingException
	{
		public NoAppropriateSavedDataException(String rootCauseID)
		{
			super(rootCauseID, "", PromptingResources.getFactory(), "NoAppropriateSavedData");
		}
	}

	/**
	 * Thrown when the maximum number of saved data records for an LOV is exceeded.
	 */
	public static class ExceededMaxNSavedDataRecordsForLOVException extends PromptingException
	{
		public ExceededMaxNSavedDataRecordsForLOVException(String rootCauseID)
		{
			super(rootCauseID, "", PromptingResources.getFactory(), "ExceededMaxNSavedDataRecordsForLOV");
		}
	}

    /**
     * An error occurred during FetchLOV.
     */
    public static class FetchLOVException extends PromptingException
    {
        public FetchLOVException(String rootCauseID, String debugString, Throwable cause)
        {
            // Every subclass, including the prerequisite-prompt one, shares the FetchLOVException
            // key, so subclasses differ only in the debug string and cause.
            super(rootCauseID, debugString, PromptingResources.getFactory(), "FetchLOVException", cause);
        }
    }
}
