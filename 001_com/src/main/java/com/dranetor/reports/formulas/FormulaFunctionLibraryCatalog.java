package com.dranetor.reports.formulas;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class holds Formula Function Library catalog info.
 */
public class FormulaFunctionLibraryCatalog {
	
	/**
	 * Library Identifier.
	 */
	private String name;
	
	/**
	 * Set of function names associated with library.
	 * @see #getFunctionNames
	 */
	private Set<String> functionNames;

	/**
	 * Constructor.
	 * 
	 * @param aLibraryId Library Identifier.
	 */
	public FormulaFunctionLibraryCatalog(String aLibraryId) {
		// Starts with an empty set so addFunctionName works before any setFunctionNames call.
		name = aLibraryId;
		functionNames = new HashSet<String>();
	}
	
	/**
	 * Gets the name of the function library.
	 * @return Function library name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets an unmodifiable set of functions associated
	 * with the library.
	 * @return Set of String objects describing the function names.
	 */
	public Set getFunctionNames() {
		// A read-only view over the current set, so later addFunctionName calls show through it.
		return Collections.unmodifiableSet(functionNames);
	}
	
	/**
	 * Sets the function library name.
	 * @param aLibraryId Library Identifier.
	 */
	public void setName(String aLibraryId) {
		name = aLibraryId;
	}
	
	/**
	 * Sets the set of function names for this library.
	 * @param functionSet Set of String objects holding function names for library.
	 */
	public void setFunctionNames(Set<String> functionSet) {
		// Keeps the given set itself, not a copy. Later addFunctionName calls write into it, and a
		// null set makes addFunctionName throw NullPointerException.
		functionNames = functionSet;
	}
	
	/**
	 * Adds an individual function name to library.
	 * @param functionName Function name to add.
	 */
	public void addFunctionName(String functionName) {
		functionNames.add(functionName);
	}

}
