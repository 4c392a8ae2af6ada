package com.dranetor.reports.common;

/**
 * A class for storing a set of boolean flags. One can test whether a flag is set
 * by the following expression:
 * <pre>(flags & FLAG_XYZ) != 0</pre>One can make a combined flag value by using the OR operator.
 */
public final class FlagSet {
	/**
	 * Single-bit masks that can be combined with |. FLAG_0 means no bit is set.
	 */
	public static final int FLAG_0 = 0x0;
	public static final int FLAG_1 = 0x1;
	public static final int FLAG_2 = 0x2;
	public static final int FLAG_65536 = 0x10000;
	public static final int FLAG_131072 = 0x20000;
	public static final int FLAG_262144 = 0x40000;

	/**
	 * Shared wrappers, one per single flag. Because the constructor is private, these are the only
	 * instances, and no wrapper exists for FLAG_0.
	 */
	public static final FlagSet FLAG_OBJ_1 = new FlagSet(FLAG_1);
	public static final FlagSet FLAG_OBJ_2 = new FlagSet(FLAG_2);
	public static final FlagSet FLAG_OBJ_65536 = new FlagSet(FLAG_65536);
	public static final FlagSet FLAG_OBJ_131072 = new FlagSet(FLAG_131072);
	public static final FlagSet FLAG_OBJ_262144 = new FlagSet(FLAG_262144);
	
	/** the binary flag value */
	private int value = FLAG_0;

	/**
	 * Constructs FlagSet with given value of flags.
	 */
	private FlagSet(int n) {
		this.value = n;
	}

    /**
     * Returns the raw mask, ready for bitwise tests.
     */
    public int getValue() {
        return value;
    }
}
