package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Wraps the int codes of element kinds.
 */
public final class ElementType2
{
    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_8 = 8;

    public static final int CODE_9 = 9;

    public static final int CODE_10 = 10;

    public static final int CODE_11 = 11;

    /**
     * Code 12, the highest known code.
     */
    public static final int CODE_12 = 0xc;

    public static final ElementType2 KIND_0 = new ElementType2(CODE_0);

    public static final ElementType2 KIND_1 = new ElementType2(CODE_1);

    public static final ElementType2 KIND_2 = new ElementType2(CODE_2);

    public static final ElementType2 KIND_3 = new ElementType2(CODE_3);

    public static final ElementType2 KIND_4 = new ElementType2(CODE_4);

    public static final ElementType2 KIND_5 = new ElementType2(CODE_5);

    public static final ElementType2 KIND_6 = new ElementType2(CODE_6);

    public static final ElementType2 KIND_7 = new ElementType2(CODE_7);

    public static final ElementType2 KIND_8 = new ElementType2(CODE_8);

    public static final ElementType2 KIND_9 = new ElementType2(CODE_9);

    public static final ElementType2 KIND_10 = new ElementType2(CODE_10);

    public static final ElementType2 KIND_11 = new ElementType2(CODE_11);

    public static final ElementType2 KIND_12 = new ElementType2(CODE_12);

    /*
     * The element kinds FormulaAttribute.toFieldKind gives a format property, in the order it
     * names them, NONE (no element) first; nothing reads their codes back.
     */
    public static final ElementType2 NONE = KIND_0;

    public static final ElementType2 REPORT = KIND_1;

    public static final ElementType2 SECTION = KIND_2;

    public static final ElementType2 PAGE = KIND_3;

    public static final ElementType2 GROUP = KIND_4;

    public static final ElementType2 AREA = KIND_5;

    public static final ElementType2 OBJECT = KIND_6;

    public static final ElementType2 FIELD = KIND_7;

    public static final ElementType2 BOX = KIND_8;

    public static final ElementType2 FONT = KIND_9;

    public static final ElementType2 LINK = KIND_10;

    public static final ElementType2 PICTURE = KIND_11;

    /**
     * The int code of this kind.
     */
    private int code = CODE_0 ;

    /**
     * <p>  Caution:  fromCode returns a new, non-canonical instance for
     * unknown codes, so reference comparison may not work as expected.
     */
    private ElementType2(int code)
    {
        this.code = code;
    }

    /**
     * Converts a raw code to the ElementType2 that it represents.
     * @param code raw int code for which to get ElementType2
     * @return the ElementType2 for which code is specified
     */
    public static final ElementType2 fromCode(int code)
    {
        // Known codes map to the shared instances, so == comparison works for them.
        switch(code)
        {
            case CODE_0:
            {
                return KIND_0;
            }
            case CODE_1:
            {
                return KIND_1;
            }
            case CODE_2:
            {
                return KIND_2;
            }
            case CODE_3:
            {
                return KIND_3;
            }
            case CODE_4:
            {
                return KIND_4;
            }
            case CODE_5:
            {
                return KIND_5;
            }
            case CODE_6:
            {
                return KIND_6;
            }
            case CODE_7:
            {
                return KIND_7;
            }
            case CODE_8:
            {
                return KIND_8;
            }
            case CODE_9:
            {
                return KIND_9;
            }
            case CODE_10:
            {
                return KIND_10;
            }
            case CODE_11:
            {
                return KIND_11;
            }
            case CODE_12:
            {
                return KIND_12;
            }
            default:
            {
                // Unknown codes fail the assertion in debug builds and otherwise get a new
                // instance that equals no constant by reference.
                CrystalAssert.check(false);
                return new ElementType2(code);
            }
        }
    }

    /**
     * @return int representing the code for this ElementType2
     */
    public int getCode()
    {
        return code;
    }

}
