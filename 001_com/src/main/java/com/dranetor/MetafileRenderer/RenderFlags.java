/*
 * Holds nineteen boolean constants, all of them false. Because they are static final primitives
 * they are constant expressions, so any branch on them in other classes is fixed at compile time.
 * Changing one means recompiling every class that reads it.
 */
package com.dranetor.MetafileRenderer;

class RenderFlags {

	public static final boolean doFlag = false;
	public static final boolean ifFlag = false;
	public static final boolean voidFlag = false;
	public static final boolean newFlag = false;
	public static final boolean tryFlag = false;
	public static final boolean intFlag = false;
	public static final boolean flagD = false;
	public static final boolean caseFlag = false;
	public static final boolean flagA = false;
	public static final boolean flagB = false;
	public static final boolean charFlag = false;
	public static final boolean forFlag = false;
	public static final boolean flagC = false;
	public static final boolean byteFlag = false;
	public static final boolean elseFlag = false;
	public static final boolean gotoFlag = false;
	public static final boolean longFlag = false;
	public static final boolean flagE = false;
	public static final boolean flagF = false;

}
