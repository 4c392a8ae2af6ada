package com.torvevia.prompting.objectmodel.common;

import java.util.List;
import java.util.UUID;

/**
 * A group of parameters that are prompted for together: a default group holding one parameter,
 * a cascade whose parameters filter each other in order, or a boolean group of yes/no parameters.
 *
 * @param <P> the parameter type held by the group
 */
public interface IParameterGroupBase<P>
{
	/**
	 * The kind of a parameter group.
	 */
	public enum GroupType
	{
		Default,
		Cascading,
		Boolean
	}

	GroupType getGroupType();

	UUID getUUID();

	String getTitle();

	String getPromptText();

	/**
	 * Whether at most one parameter of a boolean group may be true.
	 */
	boolean isMutuallyExclusive();

	List<P> getParameters();
}
