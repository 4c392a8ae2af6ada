/*
 * Mutable record of many boolean flags and int settings plus a Rect, a ShapeRecord, a 34-byte
 * buffer and a Lexer. The constructor creates all four objects, so none of them starts null; every
 * other field starts at its Java default.
 */
package com.dranetor.threedg.converter;

class SerDepDataClass {

    /**
     * The B-constants are distinct powers of two, so several fit in one int with bitwise OR. For
     * example, BQUADRATICREGRESS | BLOGQUADRATIC = 9, and a test with & picks a single one out
     * again.
     */
    public static final int BQUADRATICREGRESS = 1;

    public static final int BMODIFIEDHYPERBOLIC = 2;

    public static final int BRATIONAL = 4;

    public static final int BLOGQUADRATIC = 8;

    public static final int BHYPERBOLIC = 16;

    public static final int BMODIFIEDEXPONENTIAL = 32;

    /**
     * The SERIES_ values are plain consecutive codes 0 to 2, not bit flags.
     */
    public static final int SERIES_NORMAL = 0;

    public static final int SERIES_TOP = 1;

    public static final int SERIES_BOTTOM = 2;

    boolean mirror;

    boolean shown;

    boolean negative;

    boolean periodic;

    boolean integral;

    boolean exact;

    int charCount;

    int total;

    int alpha;

    int rotation;

    int fill;

    int depth;

    int color;

    int nullCount;

    int offset;

    boolean bold;

    boolean hidden;

    boolean filled;

    boolean kept;

    int style;

    boolean open;

    boolean loaded;

    boolean labeled;

    boolean joined;

    boolean smoothed;

    boolean sorted;

    Rect bounds;

    int index;

    boolean gap;

    boolean clipped;

    boolean grouped;

    ShapeRecord shape;

    byte[] buffer;

    Lexer lexer;

    int position;

    SerDepDataClass() {
        this.bounds = new Rect();
        this.shape = new ShapeRecord();
        this.buffer = new byte[34];
        this.lexer = new Lexer();
    }
}
