/*
 * Typed wrapper over integer bit flags whose private constructor limits instances to the five
 * shared constants. Each constant's value is a distinct single bit (65536 is 1 << 16), so values
 * from getValue can be OR'ed without overlap.
 */
package com.dranetor.reports.common;

public final class ImageFlags
{
    /**
     * FLAG_NONE has no matching ImageFlags instance; it exists only as a plain int.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_BIT16 = 65536;
    public static final int FLAG_BIT17 = 131072;
    public static final int FLAG_BIT18 = 262144;
    public static final ImageFlags FIRST;
    public static final ImageFlags SECOND;
    public static final ImageFlags BIT16;
    public static final ImageFlags BIT17;
    public static final ImageFlags BIT18;
    private int value;
    
    private ImageFlags(final int value) {
        this.value = 0;
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
    
    static {
        FIRST = new ImageFlags(1);
        SECOND = new ImageFlags(2);
        BIT16 = new ImageFlags(65536);
        BIT17 = new ImageFlags(131072);
        BIT18 = new ImageFlags(262144);
    }
}
