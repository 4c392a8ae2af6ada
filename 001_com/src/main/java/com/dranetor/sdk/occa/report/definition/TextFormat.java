/*
 * Lists three text types as singleton constants keyed by int codes. from_int and from_string look
 * up the shared instance, and toString and value return its name and code. For example,
 * from_int(2) gives HTMLText, whose toString is "HTMLText".
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Specifies the type of the text
 */
public final class TextFormat {
    public static final int _standardText = 0;
    public static final int _RTFText = 1;
    public static final int _HTMLText = 2;

    public static final TextFormat standardText = new TextFormat(_standardText);
    public static final TextFormat RTFText = new TextFormat(_RTFText);
    public static final TextFormat HTMLText = new TextFormat(_HTMLText);

    private int code = 0;

    /**
     * The constructor is private, so the three constants are the only instances, and == comparison
     * works.
     */
    private TextFormat(int code) {
        this.code = code;
    }


    public static final TextFormat from_int(int i) {
        switch (i) {
            case _standardText:
                return standardText;
            case _RTFText:
                return RTFText;
            case _HTMLText:
                return HTMLText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Case-sensitive. Unknown text throws IndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    public static final TextFormat from_string(String s) {
        if (s.equals("StandardText")) return standardText;
        if (s.equals("RTFText")) return RTFText;
        if (s.equals("HTMLText")) return HTMLText;
        throw new IndexOutOfBoundsException();
    }


    public String toString() {
        switch (this.code) {
            case _standardText:
                return "StandardText";
            case _RTFText:
                return "RTFText";
            case _HTMLText:
                return "HTMLText";
            default:
                return null;
        }
    }

    public int value() {
        return this.code;
    }

}
