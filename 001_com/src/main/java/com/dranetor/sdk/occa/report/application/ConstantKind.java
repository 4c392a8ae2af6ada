package com.dranetor.sdk.occa.report.application;

/**
 * Enum-like type with four kinds.
 */
final class ConstantKind {
    public static final int KIND_ZERO_VALUE = 0;
    public static final int KIND_ONE_VALUE = 1;
    public static final int KIND_TWO_VALUE = 2;
    public static final int KIND_THREE_VALUE = 3;

    /**
     * The constructor is private, so only these four instances exist and == can compare kinds.
     */
    public static final ConstantKind ZERO = new ConstantKind(KIND_ZERO_VALUE);
    public static final ConstantKind ONE = new ConstantKind(KIND_ONE_VALUE);
    public static final ConstantKind TWO = new ConstantKind(KIND_TWO_VALUE);
    public static final ConstantKind THREE = new ConstantKind(KIND_THREE_VALUE);

    /**
     * The initializer is always replaced by the constructor argument.
     */
    private int value = KIND_ZERO_VALUE;

    /**
     * Constructor of <code>ConstantKind</code>.
     * 
     * @param value the integral value of this kind
     */
    private ConstantKind(int value) {
        this.value = value;
    }

    /**
     * Returns the shared instances. Any value outside 0 to 3 throws IndexOutOfBoundsException;
     * placing the default first does not change which case matches.
     */
    public static ConstantKind fromValue(int n) {
        switch (n) {
            default:
                throw new IndexOutOfBoundsException();
            case KIND_ZERO_VALUE:
                return ZERO;
            case KIND_ONE_VALUE:
                return ONE;
            case KIND_TWO_VALUE:
                return TWO;
            case KIND_THREE_VALUE:
                return THREE;
        }
    }

    /**
     * Reports the integral value of this kind.
     * 
     * @return one of the integral values
     */
    public int getValue() {
        return this.value;
    }
}
