/*
 * Gives four shape kinds as shared instances with fixed, non-consecutive integer codes: rectangle
 * 1, circle 4, diamond 5 and triangle 8. fromInt and fromString map a stored code or name to its
 * instance, and value and toString return them, so each switch must list the same four codes.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * ShapeType enum
 */

final class ShapeType
{


    public static final int rectangleIndex = 1;

    public static final int circleIndex = 4;

    public static final int diamondIndex = 5;

    public static final int triangleIndex = 8;


    public static final ShapeType rectangle = new ShapeType(rectangleIndex);

    public static final ShapeType circle = new ShapeType(circleIndex);

    public static final ShapeType diamond = new ShapeType(diamondIndex);

    public static final ShapeType triangle = new ShapeType(triangleIndex);

    /**
     * Every constructor call overwrites this rectangle default, so it never shows.
     */
    private int value = rectangleIndex;


    private ShapeType( int rhs )
    {
        value = rhs;
    }


    public static final ShapeType fromInt(int value)
    {
        switch (value)
        {
            case rectangleIndex:
                return rectangle;
            case circleIndex:
                return circle;
            case diamondIndex:
                return diamond;
            case triangleIndex:
                return triangle;
            default:
                // Codes in the gaps are not accepted, so fromInt(0), fromInt(2) and fromInt(3) all
                // throw, just as codes above 8 do.
                throw new IndexOutOfBoundsException();
        }
    }


    public static final ShapeType fromString(String strValue)
    {
        // The match is exact and case-sensitive, and null throws NullPointerException from equals.
        if ( strValue.equals("Rectangle") )
            return rectangle;
        if ( strValue.equals("Circle") )
            return circle;
        if ( strValue.equals("Diamond") )
            return diamond;
        if ( strValue.equals("Triangle") )
            return triangle;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case rectangleIndex:
                return "Rectangle";

            case circleIndex:
                return "Circle";

            case diamondIndex:
                return "Diamond";

            case triangleIndex:
                return "Triangle";
            default:
                // Not reached by any of the four constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
