/*
 * Two fixed prompt object kinds, each wrapping an int id with a matching name that toString
 * returns.
 */
package com.renrotor.prompting.objectmodel.common;

public class PromptObjectType {

	public static final int _lovNetwork = 0;
	public static final int _lovDS = 1;

	public static final PromptObjectType LovNetwork = new PromptObjectType(_lovNetwork);
	public static final PromptObjectType LovDS = new PromptObjectType(_lovDS);

	private PromptObjectType(int msgType) {
		id = msgType;
	}

	public int value() {
		return id;
	}

	public String toString() {
		switch (id) {
			case 0 :
				return "LOVNetwork";
			case 1 :
				return "LOVDS";
				default:return "";
		}
	}

	/**
	 * Reverses toString for the two names; other text throws IllegalArgumentException and null
	 * throws NullPointerException.
	 */
	static PromptObjectType fromString(String msgType) {
		if (msgType.equals("LOVDS"))
			return LovDS;
		else if (msgType.equals("LOVNetwork"))
			return LovNetwork;
		else
			throw new IllegalArgumentException();
	}
	private int id;
}
