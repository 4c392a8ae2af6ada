package com.torvevia.priterio.viewer.core;

/**
 * Class representing a group selection formula.
 */
public class EMGroupSelectionFormula extends EM_Object {

	private static final String GROUP_FORMULA_KEY = "gf";

	/**
	 * Checks if the given string represents a group selection formula. 
	 * @param info String to check.
	 * @return true if info represents a group selection formula, false otherwise.
	 */
	public static boolean isOneOf(String info) {
		String lInfo = info.toLowerCase();
		// Same as startsWith: the key must appear at position 0, ignoring case.
		return lInfo.indexOf(GROUP_FORMULA_KEY) == 0;
	}
}
