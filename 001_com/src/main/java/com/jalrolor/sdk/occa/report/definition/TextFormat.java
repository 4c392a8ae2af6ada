package com.jalrolor.sdk.occa.report.definition;

/**
 * Specifies the format of the ITextObject object text.
 */
public final class TextFormat {

    // private constructor
    private TextFormat(int in) {
        // Only the three constants below are built, so formats can be compared with ==.
        this.formatValue = in;
    }

    public static final int _standardText = 0;
    public static final int _RTFText = 1;
    public static final int _HTMLText = 2;

    /**
     * This format represents plain text.
     */
    public static final TextFormat standardText = new TextFormat(_standardText);

    /**
     * This format represents rich text.
     */
    public static final TextFormat RTFText = new TextFormat(_RTFText);

    /**
     * This format represents HTML text.
     */
    public static final TextFormat HTMLText = new TextFormat(_HTMLText);

    // The numeric value of this format.
    private int formatValue = 0;

    /**
     * Translate a java.int back into an TextFormat enumeration.
     *
     * @param input_formatValue java.int
     * @return TextFormat enum
     */
    public static final TextFormat from_int(int input_formatValue) {
        // Codes outside 0..2 throw IndexOutOfBoundsException.
        switch (input_formatValue) {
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
     * Translate an exact string back into a TextFormat enumeration.
     *
     * @param input_string java.lang.String
     * @return TextFormat enum
     */
    public static final TextFormat from_string(String input_string) {
        // The names are case-sensitive and match toString exactly; any other string throws
        // IndexOutOfBoundsException.
        if (input_string.equals("StandardText"))
            return standardText;
        else if (input_string.equals("RTFText"))
            return RTFText;
        else if (input_string.equals("HTMLText"))
            return HTMLText;
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Turns the value into a textual representation.
     *
     * @return java.lang.String
     */
    public String toString() {
        switch (formatValue) {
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

    /**
     * Translate this enum into a java.int value.
     *
     * @return java.int
     */
    public int value() {
        return this.formatValue;
    }

}
