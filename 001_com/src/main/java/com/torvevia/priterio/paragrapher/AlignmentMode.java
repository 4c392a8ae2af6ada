/*
 * Fixed set of four alignment constants, with codes 0 to 3.
 */
package com.torvevia.priterio.paragrapher;

class AlignmentMode {
    public static final AlignmentMode START = new AlignmentMode(0);
    public static final AlignmentMode CENTER = new AlignmentMode(1);
    public static final AlignmentMode END = new AlignmentMode(2);
    public static final AlignmentMode STRETCH = new AlignmentMode(3);

    private int code;

    /**
     * Private, so the four constants are the only instances and can be compared by reference.
     */
    private AlignmentMode(int code) {
        this.code = code;
    }
}
