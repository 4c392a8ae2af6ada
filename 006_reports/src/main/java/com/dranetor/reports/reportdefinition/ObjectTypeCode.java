/*
 * Wraps an integer type code. The codes 1536, 1793, 2048, 2049, 4096 and 4097 map to shared
 * instances, and the kind tests compare against those instances by reference. Any other code gets
 * a fresh instance.
 */
package com.dranetor.reports.reportdefinition;

public class ObjectTypeCode
{
    public static final int CODE_1536 = 1536;
    public static final int CODE_1793 = 1793;
    public static final int CODE_2048 = 2048;
    public static final int CODE_2049 = 2049;
    public static final int CODE_4096 = 4096;
    public static final int CODE_4097 = 4097;
    public static final ObjectTypeCode CODE_1536_VALUE = new ObjectTypeCode(1536);
    public static final ObjectTypeCode CODE_1793_VALUE = new ObjectTypeCode(1793);
    public static final ObjectTypeCode CODE_2048_VALUE = new ObjectTypeCode(2048);
    public static final ObjectTypeCode CODE_2049_VALUE = new ObjectTypeCode(2049);
    public static final ObjectTypeCode CODE_4096_VALUE = new ObjectTypeCode(4096);
    public static final ObjectTypeCode CODE_4097_VALUE = new ObjectTypeCode(4097);
    private int code = 0;
    
    private ObjectTypeCode(final int code) {
        this.code = code;
    }
    
    /**
     * Unlike the kind mapping elsewhere, an unlisted code is accepted without an assertion and
     * wrapped in a new, unshared instance.
     */
    public static final ObjectTypeCode fromCode(final int n) {
        switch (n) {
            case 1536: {
                return ObjectTypeCode.CODE_1536_VALUE;
            }
            case 1793: {
                return ObjectTypeCode.CODE_1793_VALUE;
            }
            case 2048: {
                return ObjectTypeCode.CODE_2048_VALUE;
            }
            case 2049: {
                return ObjectTypeCode.CODE_2049_VALUE;
            }
            case 4096: {
                return ObjectTypeCode.CODE_4096_VALUE;
            }
            case 4097: {
                return ObjectTypeCode.CODE_4097_VALUE;
            }
            default: {
                return new ObjectTypeCode(n);
            }
        }
    }
    
    public final int getCode() {
        return this.code;
    }
    
    /**
     * This and the next two checks test identity, so they are true only for the shared instance
     * returned by fromCode or used directly.
     */
    public final boolean isSecondKind() {
        return this == ObjectTypeCode.CODE_1793_VALUE;
    }
    
    public final boolean isThirdKind() {
        return this == ObjectTypeCode.CODE_2049_VALUE;
    }
    
    public final boolean isFourthKind() {
        return this == ObjectTypeCode.CODE_4097_VALUE;
    }
    
    /**
     * Compares the number, not identity: 4096 is below, 4098 is above, and 4097 is neither.
     */
    public final boolean isBelowFifth() {
        return this.code < 4097;
    }
    
    public final boolean isAboveFifth() {
        return this.code > 4097;
    }
}
