/*
 * Three distinct bit values that can be combined with OR; for example, FLAG_ONE | FLAG_FOUR gives
 * 5.
 */
package com.torvevia.reports.sdk.builder;

public final class EROMBuilderOptions {

	public static final int FLAG_ONE = 1;
	
	public static final int FLAG_TWO = 2;
	
	public static final int FLAG_FOUR = 4;
}
