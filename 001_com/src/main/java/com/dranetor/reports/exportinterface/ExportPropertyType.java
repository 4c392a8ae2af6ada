/*
 * Maps the six export property kinds to fixed integer codes and shared instances. Each instance
 * holds its code, which value() returns and toString() turns into a lowercase name. from_int turns
 * a stored code back into the matching shared instance, so equal codes always give the same
 * object.
 */
package com.dranetor.reports.exportinterface;

public final class ExportPropertyType
{

    /**
     * These code constants run from 0 to 5 and match, in order, the codes passed to the shared
     * instances below.
     */
    public static final int _int = 0;

    public static final int _double = 1;

    public static final int _string = 2;

    public static final int _range = 3;

    public static final int _bool = 4;

    public static final int _unknown = 5;

    /**
     * The constructor is private, so these six objects are the only instances, and identity
     * comparison between them is reliable.
     */
    public static final ExportPropertyType intProperty = new ExportPropertyType(0);

    public static final ExportPropertyType doubleProperty = new ExportPropertyType(1);

    public static final ExportPropertyType stringProperty = new ExportPropertyType(2);

    public static final ExportPropertyType rangeProperty = new ExportPropertyType(3);

    public static final ExportPropertyType boolProperty = new ExportPropertyType(4);

    public static final ExportPropertyType unknownProperty = new ExportPropertyType(5);

    /**
     * The initial value of 5 (unknown) is always replaced by the constructor argument.
     */
    private int code = 5;

    private ExportPropertyType(int code)
    {
        this.code = code;
    }

    /**
     * For example, from_int(3) returns rangeProperty, whose value() is 3 and whose toString() is
     * "range". Any code outside 0 to 5, such as -1 or 6, throws instead of falling back to
     * unknownProperty.
     */
    public final static ExportPropertyType from_int(int i) throws IndexOutOfBoundsException
    {
        switch(i)
        {
            case 0:
                return intProperty;
            case 1:
                return doubleProperty;
            case 2:
                return stringProperty;
            case 3:
                return rangeProperty;
            case 4:
                return boolProperty;
            case 5:
                return unknownProperty;
        }
        throw new IndexOutOfBoundsException();
    }

    public int value()
    {
        return code;
    }

    public String toString() throws IndexOutOfBoundsException
    {
        switch(code)
        {
            case _int:
                return "int";
            case _double:
                return "double";
            case _string:
                return "string";
            case _range:
                return "range";
            case _bool:
                return "bool";
            case _unknown:
                return "unknown";
        }
        throw new IndexOutOfBoundsException();
    }
}
