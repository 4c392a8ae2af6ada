/*
 * Fixed set of four spacing levels, NONE through HIGH, with codes 0 to 3.
 */
package com.torvevia.priterio.paragrapher;

class SpacingMode {
    public static final SpacingMode NONE = new SpacingMode(0);
    public static final SpacingMode LOW = new SpacingMode(1);
    public static final SpacingMode MEDIUM = new SpacingMode(2);
    public static final SpacingMode HIGH = new SpacingMode(3);

    private int code;

    /**
     * Private, so only these four constants exist.
     */
    private SpacingMode(int code) {
        this.code = code;
    }
}
