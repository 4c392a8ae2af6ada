/*
 * Defines ten shared ContentKind instances, one for each integer code from 0 to 9, and maps
 * between a code and its instance. The constructor is private, so these ten constants are the only
 * instances. fromCode hands back the matching constant, which lets callers compare kinds with ==,
 * and getCode returns the number the instance was built with.
 */
package com.dranetor.reports.common.format;

/**
 * Kind of content, identified by an enumeration code.
 */
public final class ContentKind
{
    public static final int KIND_0_CODE = 0;
    public static final int KIND_1_CODE = 1;
    public static final int KIND_2_CODE = 2;
    public static final int KIND_3_CODE = 3;
    public static final int KIND_4_CODE = 4;
    public static final int KIND_5_CODE = 5;
    public static final int KIND_6_CODE = 6;
    public static final int KIND_7_CODE = 7;
    public static final int KIND_8_CODE = 8;
    public static final int KIND_9_CODE = 9;

    public static final ContentKind KIND_0 = new ContentKind(KIND_0_CODE);
    public static final ContentKind KIND_1 = new ContentKind(KIND_1_CODE);
    public static final ContentKind KIND_2 = new ContentKind(KIND_2_CODE);
    public static final ContentKind KIND_3 = new ContentKind(KIND_3_CODE);
    public static final ContentKind KIND_4 = new ContentKind(KIND_4_CODE);
    public static final ContentKind KIND_5 = new ContentKind(KIND_5_CODE);
    public static final ContentKind KIND_6 = new ContentKind(KIND_6_CODE);
    public static final ContentKind KIND_7 = new ContentKind(KIND_7_CODE);
    public static final ContentKind KIND_8 = new ContentKind(KIND_8_CODE);
    public static final ContentKind KIND_9 = new ContentKind(KIND_9_CODE);

	/**
	 * Starts at KIND_0_CODE, but the constructor always overwrites it. There is no setter, so the
	 * instance keeps the constructor's value for its whole lifetime.
	 */
	private int code = KIND_0_CODE;

    /**
     * @param code the enum code corresponding to this instance
     */
    private ContentKind(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     * @exception IndexOutOfBoundsException for invalid codes
     */
    public static final ContentKind fromCode(int code)
        throws IndexOutOfBoundsException
    {
        // A code outside 0 to 9, such as 10 or -1, reaches the default branch and throws
        // IndexOutOfBoundsException instead of returning null.
        switch (code)
        {
        case KIND_0_CODE: return KIND_0;
        case KIND_1_CODE: return KIND_1;
        case KIND_2_CODE: return KIND_2;
        case KIND_3_CODE: return KIND_3;
        case KIND_4_CODE: return KIND_4;
        case KIND_5_CODE: return KIND_5;
        case KIND_6_CODE: return KIND_6;
        case KIND_7_CODE: return KIND_7;
        case KIND_8_CODE: return KIND_8;
        case KIND_9_CODE: return KIND_9;
        default:
            throw new IndexOutOfBoundsException();
        }
    }


    public int getCode()
    {
        return code;
    }
}
