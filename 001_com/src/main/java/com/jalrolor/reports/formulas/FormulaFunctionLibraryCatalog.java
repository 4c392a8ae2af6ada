package com.jalrolor.reports.formulas;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A grouping of function names to represent standard categories in
 * formula functions. Can also be used to collect any logically grouped function names,
 * useful for function catalogs.
 */
public class FormulaFunctionLibraryCatalog
{
	private String name;

	/**
	 * Being a set, adding the same name twice keeps one entry.
	 */
	private Set functionNames = new HashSet();

	/**
	 * Constructs a function collection with the given name.
	 *
	 * @see #getName
	 */
	public FormulaFunctionLibraryCatalog(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the name of this collection. Callers should not interpret the
	 * name, simply display it if needed.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets an unmodifiable set of function names in this collection. The
	 * set is unordered.
	 */
	public Set getFunctionNames()
	{
		// The view tracks later additions; it is not a snapshot.
		return Collections.unmodifiableSet(functionNames);
	}

	/**
	 * Sets the name of this collection.
	 *
	 * @see #getName
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets the function names in this collection with the given set of names. The
	 * collection's current set of function names is replaced by <code>functionNames</code>.
	 */
	public void setFunctionNames(Set functionNames)
	{
		// The given set is stored as is, not copied, so later changes by the caller show through
		// here and addFunctionName writes into the caller's set. Passing null makes
		// addFunctionName throw.
		this.functionNames = functionNames;
	}

	/**
	 * Adds the function name <code>functionName</code> to this collection.
	 */
	public void addFunctionName(String functionName)
	{
		this.functionNames.add(functionName);
	}
}
