package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This is a typesafe enumeration class used by LinkNode.
 * Each operator code is a single bit.
 */
public final class LinkOperator
{
    // Enumeration code numbers
    /** Constant bit value. */
    public static final int BIT_1 = 0x1;
    /** Constant bit value. */
    public static final int BIT_2 = 0x2;
    /** Constant bit value. */
    public static final int BIT_4 = 0x4;
    /** Constant bit value. */
    public static final int BIT_8 = 0x8;
    /** Constant bit value. */
    public static final int BIT_16 = 0x10;
    /** Constant bit value. */
    public static final int BIT_32 = 0x20;
    /** Constant bit value. */
    public static final int BIT_64 = 0x40;
    /** Constant bit value. */
    public static final int BIT_128 = 0x80;
    /** Constant bit value. */
    public static final int BIT_256 = 0x100;
    /** Constant bit value. */
    public static final int BIT_512 = 0x200;
    /** Constant bit value. */
    public static final int BIT_1024 = 0x400;
    /** Constant bit value. */
    public static final int BIT_2048 = 0x800;
    /** Constant bit value. */
    public static final int BIT_4096 = 0x1000;

    // Typesafe enum -- if you change this list, fix fromCode(), too.
    public static final LinkOperator OP_AND = new LinkOperator(BIT_1);
    public static final LinkOperator OP_OR = new LinkOperator(BIT_2);

    public static final LinkOperator OP_EQUAL = new LinkOperator(BIT_4);


   public static final LinkOperator OP_NOT_EQUAL = new LinkOperator(BIT_8);


    public static final LinkOperator OP_LESS_THAN = new LinkOperator(BIT_16);

    public static final LinkOperator OP_LESS_THAN_OR_EQUAL = new LinkOperator(BIT_32);

    public static final LinkOperator OP_GREATER_THAN = new LinkOperator(BIT_64);

    public static final LinkOperator OP_GREATER_THAN_OR_EQUAL = new LinkOperator(BIT_128);

    public static final LinkOperator OP_PLUS = new LinkOperator(BIT_256);

    public static final LinkOperator OP_MINUS = new LinkOperator(BIT_512);

    public static final LinkOperator OP_MULTIPLY = new LinkOperator(BIT_1024);

    public static final LinkOperator OP_DIVIDE = new LinkOperator(BIT_2048);

    /**
     * Default operator of a new LinkNode.
     */
    public static final LinkOperator OP_UNKNOWN = new LinkOperator(BIT_4096);



    /**
     * This is a typesafe enum.  We need to keep track of how to
     * construct the real object.
     */
    /**
     * Names the callers use: AND (the compound link, whose halves are both kept) is OP_AND; OR
     * (the "constant" link of DependencyGraph, kept or cleared whole) is OP_OR; a new link's
     * default operator, and "no operator", is OP_UNKNOWN.
     */
    public static final LinkOperator AND = OP_AND;
    public static final LinkOperator compound = OP_AND;
    public static final LinkOperator constant = OP_OR;
    public static final LinkOperator defaultOperator = OP_UNKNOWN;
    public static final LinkOperator none = OP_UNKNOWN;

    private int code = 0;


    /**
     * Private constructor to prevent others from making them.
     */
    private LinkOperator(int codeValue)
    {
        this.code = codeValue;
    }


    /**
     * Get the enumeration value corresponding to a numeric code.
     */
    public static final LinkOperator fromCode(int code)
    {
        switch(code)
        {
            // MUST LIST ALL LEGAL ENUMERATION CODES!
            case BIT_1:
                return OP_AND;
            case BIT_2:
                return OP_OR;
            case BIT_4:
                return OP_EQUAL;
            case BIT_8:
                return OP_NOT_EQUAL;
            case BIT_16:
                return OP_LESS_THAN;
            case BIT_32:
                return OP_LESS_THAN_OR_EQUAL;
            case BIT_64:
                return OP_GREATER_THAN;
            case BIT_128:
                return OP_GREATER_THAN_OR_EQUAL;
            case BIT_256:
                return OP_PLUS;
            case BIT_512:
                return OP_MINUS;
            case BIT_1024:
                return OP_MULTIPLY;
            case BIT_2048:
                return OP_DIVIDE;
            case BIT_4096:
                return OP_UNKNOWN;
            default:
                CrystalAssert.assertTrue(false);  // that's a bug
                return new LinkOperator(code);
        }
    }


    /**
     * @return a code number corresponding to this enum object.
     */
    public int getCode() {
        return this.code;
    }
}
