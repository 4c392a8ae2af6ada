package com.dranetor.reports.common;

/**
 * A source of parameter values.
 */
public interface ParameterSource
{
	/** determines if a value can be looked up for the object presented.
	 * @param probe The parameter to probe.
	 * @return true if a parameter with this value is held
	 */
	boolean accepts(NamedElement probe);
	/**
	 * Whether a default value is available for the parameter's value.
	 * @param probe The parameter to probe.
	 * @return true if a default value is available
	 */
	 boolean acceptsDefault(NamedElement probe);

	/**
	 * Gets a known value from the parameters.
	 * @param key the key of the value
	 * @return the parameters value
	 */
	Object getValue(String key);

	/**
	 * Gets the code for the given position.
	 * @param positionInSegments the position
	 * @return the code
	 */
	int getCode(int positionInSegments);
}
