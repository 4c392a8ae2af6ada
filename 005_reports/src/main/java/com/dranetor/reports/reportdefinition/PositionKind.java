/*
 * Provides four shared instances for position codes 0 to 3. fromCode returns those same instances,
 * so two kinds can be compared by identity.
 */
package com.dranetor.reports.reportdefinition;

public final class PositionKind
{
    public static final int NONE = 0;
    public static final int ALIGN_FIRST = 1;
    public static final int ALIGN_SECOND = 2;
    public static final int ALIGN_THIRD = 3;
    public static final PositionKind kindNone;
    public static final PositionKind kindFirst;
    public static final PositionKind kindSecond;
    public static final PositionKind kindThird;
    private int code;
    
    static {
        kindNone = new PositionKind(0);
        kindFirst = new PositionKind(1);
        kindSecond = new PositionKind(2);
        kindThird = new PositionKind(3);
    }
    
    private PositionKind(final int code) {
        this.code = 0;
        this.code = code;
    }
    
    /**
     * For example, fromCode(2) returns kindSecond, while any code outside 0 to 3, such as 4 or -1,
     * throws IndexOutOfBoundsException.
     */
    public static final PositionKind fromCode(final int n) throws IndexOutOfBoundsException {
        switch (n) {
            case 0: {
                return PositionKind.kindNone;
            }
            case 1: {
                return PositionKind.kindFirst;
            }
            case 2: {
                return PositionKind.kindSecond;
            }
            case 3: {
                return PositionKind.kindThird;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }
    
    public int getCode() {
        return this.code;
    }
}
