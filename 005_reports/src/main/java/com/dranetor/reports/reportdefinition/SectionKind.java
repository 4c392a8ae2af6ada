/*
 * Defines six shared section kinds, each tied to a numeric code. fromValue maps a code back to its
 * shared instance, so the identity checks below are reliable. The kind predicates either test
 * identity with one constant or compare the code with PAGE's code 4097.
 */
package com.dranetor.reports.reportdefinition;

public class SectionKind
{
    public static final int headerCode = 1536;
    public static final int footerCode = 1793;
    public static final int detailCode = 2048;
    public static final int groupHeaderCode = 2049;
    public static final int groupFooterCode = 4096;
    public static final int pageCode = 4097;
    public static final SectionKind HEADER;
    public static final SectionKind FOOTER;
    public static final SectionKind DETAIL;
    public static final SectionKind GROUP_HEADER;
    public static final SectionKind GROUP_FOOTER;
    public static final SectionKind PAGE;
    private int value;
    
    static {
        HEADER = new SectionKind(1536);
        FOOTER = new SectionKind(1793);
        DETAIL = new SectionKind(2048);
        GROUP_HEADER = new SectionKind(2049);
        GROUP_FOOTER = new SectionKind(4096);
        PAGE = new SectionKind(4097);
    }
    
    private SectionKind(final int _value) {
        this.value = 0;
        this.value = _value;
    }
    
    /**
     * For example, fromValue(2049) returns GROUP_HEADER, while a code not listed, such as 1792,
     * throws IndexOutOfBoundsException.
     */
    public static final SectionKind fromValue(final int value) throws IndexOutOfBoundsException {
        switch (value) {
            case 1536: {
                return SectionKind.HEADER;
            }
            case 1793: {
                return SectionKind.FOOTER;
            }
            case 2048: {
                return SectionKind.DETAIL;
            }
            case 2049: {
                return SectionKind.GROUP_HEADER;
            }
            case 4096: {
                return SectionKind.GROUP_FOOTER;
            }
            case 4097: {
                return SectionKind.PAGE;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public final int getValue() {
        return this.value;
    }
    
    /**
     * This and the next two checks compare identity with one shared constant, which works because
     * the constructor is private.
     */
    public final boolean isLongKind() {
        return this == SectionKind.FOOTER;
    }
    
    public final boolean isCharKind() {
        return this == SectionKind.GROUP_HEADER;
    }
    
    public final boolean isByteKind() {
        return this == SectionKind.PAGE;
    }
    
    /**
     * Of the six kinds, every one except PAGE has a code below 4097.
     */
    public final boolean isBelowByteKind() {
        return this.value < 4097;
    }
    
    /**
     * 4097 is the largest defined code, so no defined kind returns true here.
     */
    public final boolean isAboveByteKind() {
        return this.value > 4097;
    }
}
