/*
 * Keeps a named directory node with child directories and function definitions, each in insertion
 * order. getDirectories and getFunctions copy the lists into new arrays, so changing a returned
 * array leaves the node unchanged. Functions can be removed from this node alone or, through
 * removeFunctionEverywhere, from every directory reachable below it.
 */
package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A non-leaf directory of functions.
 *
 */
class FunctionTree extends FormulaFunctionDirectoryBase {
	private final String identifier;

	private final List<FunctionTree> subDirectories =
		new ArrayList<FunctionTree>();

	private final List<FormulaFunctionDefinition> functions = new ArrayList<FormulaFunctionDefinition>();

	FunctionTree(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public FormulaFunctionDirectory[] getDirectories() {
		FunctionTree[] result = new FunctionTree[subDirectories.size()];
		for (int i = 0; i < subDirectories.size(); i++) {
			result[i] = subDirectories.get(i);
		}
		return result;
	}

	public FormulaFunctionDefinition[] getFunctions() {
		FormulaFunctionDefinition[] result = new FormulaFunctionDefinition[functions.size()];
		for (int i = 0; i < functions.size(); i++) {
			result[i] = functions.get(i);
		}
		return result;
	}

	/**
	 * Add function directory.
	 */
	public void addSubdirectory(FunctionTree directory) {
		subDirectories.add(directory);
	}

	/**
	 * Add a possible function
	 */
	public void addFunction(FormulaFunctionDefinition f) {
		functions.add(f);
	}

	public void removeFunction(FormulaFunctionDefinition f) {
		// Walks backward so that removing index i does not shift entries not yet checked; every
		// match is removed, not just the first.
		for (int i = functions.size() - 1; i >= 0; i--) {
			if (FormulaFunctionDefinitionBase.containsFunction(functions
				.get(i), f))
			 {
				functions.remove(i);
			}
		}
	}

	/**
	 * Returns subdirectory named <code>name</code>. If no such subdirectory exists, creates one.
	 */
	public FunctionTree getOrCreateSubdirectory(String name) {
		// The cast means findDirectory must return a FunctionTree or null here, or a
		// ClassCastException follows.
		FunctionTree result = (FunctionTree)findDirectory(name);
		if (result == null) {
			result = new FunctionTree(name);
			subDirectories.add(result);
		}
		return result;
	}

	public void removeFunctionEverywhere(FormulaFunctionDefinition f) {
		removeFunctionRecursive(f, new HashSet<FunctionTree>());
	}

	private void removeFunctionRecursive(
			FormulaFunctionDefinition f,
			Set<FunctionTree> completed) {
		// The visited set keeps a directory shared by two parents, or reached through a cycle,
		// from being processed twice or looping forever.
		if (!completed.add(this)) {
			return;
		}
		removeFunction(f);
		for (int i = 0; i < subDirectories.size(); i++) {
			if (subDirectories.get(i) != null)
				subDirectories.get(i).removeFunctionRecursive(f, completed);
		}
	}

}
