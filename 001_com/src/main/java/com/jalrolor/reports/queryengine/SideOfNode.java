/*
 * A fixed set of three node sides, LEFT, RIGHT and BOTH, whose values 0, 1 and 2 match the index
 * constants; the private constructor allows no others.
 */
package com.jalrolor.reports.queryengine;

public final class SideOfNode {
	public static final int LEFT_INDEX = 0;
	public static final int RIGHT_INDEX = 1;
	public static final int BOTH_INDEX = 2;
	public static final SideOfNode LEFT = new SideOfNode(0);
	public static final SideOfNode RIGHT = new SideOfNode(1);
	public static final SideOfNode BOTH = new SideOfNode(2);
	private int value = 0;

	private SideOfNode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
