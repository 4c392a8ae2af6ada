/*
 * Typesafe enumeration of three text rotation settings, each a shared singleton that holds a small
 * integer code. from_int and from_string turn a stored code or text name into the matching
 * instance, and value and toString give them back, so a round trip through either form returns the
 * same object and instances can be compared with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class TextRotationAngle
{
    /**
     * no text rotation is applied
     */
    public static final int _rotate0 = 0;

    /**
     * rotated 90 degrees
     */
    public static final int _rotate90 = 1;

    /**
     * rotated 270 degrees
     */
    public static final int _rotate270 = 2;

    /**
     * no text rotation is applied
     */
    public static final TextRotationAngle rotate0 = new TextRotationAngle(_rotate0);

    /**
     * rotated 90 degrees
     */
    public static final TextRotationAngle rotate90 = new TextRotationAngle(_rotate90);

    /**
     * rotated 270 degrees
     */
    public static final TextRotationAngle rotate270 = new TextRotationAngle(_rotate270);

    /**
     * The code for 270 degrees is 2, not 270, so from_int(270) falls to the default branch and
     * throws IndexOutOfBoundsException.
     */
    public static final TextRotationAngle from_int(int i) throws java.lang.IndexOutOfBoundsException
    {
        switch (i) {
            case _rotate0:
                return rotate0;
            case _rotate90:
                return rotate90;
            case _rotate270:
                return rotate270;
            default:
                throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * The names must match exactly, case included, and they are the same strings toString writes;
     * a null s throws NullPointerException from equals.
     */
    public static final TextRotationAngle from_string(String s) throws java.lang.IndexOutOfBoundsException
    {
        if (s.equals("Rotate0"))
            return rotate0;
        if (s.equals("Rotate90"))
            return rotate90;
        if (s.equals("Rotate270"))
            return rotate270;
        throw new java.lang.IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (angleCode) {
            case _rotate0:
                return "Rotate0";
            case _rotate90:
                return "Rotate90";
            case _rotate270:
                return "Rotate270";
            default:
                // Cannot be reached by the three constants, because the private constructor is
                // only called with the three known codes.
                return null;
        }
    }

    public int value()
    {
        return angleCode;
    }

    private TextRotationAngle(int code)
    {
        angleCode = code;
    }

    private int angleCode = 0;
}
