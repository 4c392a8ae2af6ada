/*
 * Integer type codes kept as plain int constants. A code holds a base type in the low 12 bits,
 * selected with VT_TYPE_MASK, optionally OR-ed with the flag bits VT_VECTOR, VT_ARRAY, VT_BYREF
 * and VT_RESERVED in the top four bits. For example, VT_ARRAY | VT_I4 is 0x2003, and masking it
 * with 0x0fff gives back 0x0003, which is VT_I4.
 */
package com.dranetor.reports.common;

public final class VarEnumConstants {
    
    public static final int VT_EMPTY                   = 0x0000;
    public static final int VT_NULL                    = 0x0001;
    public static final int VT_I2                      = 0x0002;
    public static final int VT_I4                      = 0x0003;
    public static final int VT_R4                      = 0x0004;
    public static final int VT_R8                      = 0x0005;
    public static final int VT_CY                      = 0x0006;
    public static final int VT_DATE                    = 0x0007;
    public static final int VT_BSTR                    = 0x0008;
    public static final int VT_DISPATCH                = 0x0009;
    public static final int VT_ERROR                   = 0x000a;
    public static final int VT_BOOL                    = 0x000b;
    public static final int VT_VARIANT                 = 0x000c;
    public static final int VT_UNKNOWN                 = 0x000d;
    public static final int VT_DECIMAL                 = 0x000e;
    /**
     * The base codes skip 0x000f, so no constant here has that value.
     */
    public static final int VT_I1                      = 0x0010;
    public static final int VT_UI1                     = 0x0011;
    public static final int VT_UI2                     = 0x0012;
    public static final int VT_UI4                     = 0x0013;
    public static final int VT_I8                      = 0x0014;
    public static final int VT_UI8                     = 0x0015;
    public static final int VT_INT                     = 0x0016;
    public static final int VT_UINT                    = 0x0017;
    public static final int VT_VOID                    = 0x0018;
    public static final int VT_HRESULT                 = 0x0019;
    public static final int VT_PTR                     = 0x001a;
    public static final int VT_SAFEARRAY               = 0x001b;
    public static final int VT_CARRAY                  = 0x001c;
    public static final int VT_USERDEFINED             = 0x001d;
    public static final int VT_LPSTR                   = 0x001e;
    public static final int VT_LPWSTR                  = 0x001f;
    /**
     * The codes jump from 0x001f to 0x0024, and again to 0x0040 below; the values in between have
     * no name here.
     */
    public static final int VT_RECORD                  = 0x0024;
    public static final int VT_FILETIME                = 0x0040;
    public static final int VT_BLOB                    = 0x0041;
    public static final int VT_STREAM                  = 0x0042;
    public static final int VT_STORAGE                 = 0x0043;
    public static final int VT_STREAMED_OBJECT         = 0x0044;
    public static final int VT_STORED_OBJECT           = 0x0045;
    public static final int VT_BLOB_OBJECT             = 0x0046;
    public static final int VT_CF                      = 0x0047;
    public static final int VT_CLSID                   = 0x0048;
    public static final int VT_VERSIONED_STREAM        = 0x0049;
    public static final int VT_EXTENDED_74             = 0x004a;
    public static final int VT_EXTENDED_75             = 0x004b;
    public static final int VT_EXTENDED_76             = 0x004c;
    /**
     * This uses all twelve base-type bits and has the same value as VT_TYPE_MASK, so masking
     * returns it unchanged.
     */
    public static final int VT_BSTR_BLOB               = 0x0fff;

    public static final int VT_TYPE_MASK               = 0x0fff;
    /**
     * Each flag is a single bit above the mask, so flags can be combined with each other and with
     * one base code. VT_VECTOR is the lower bit, 0x1000, and VT_ARRAY is 0x2000.
     */
    public static final int VT_ARRAY                = 0x2000;
    public static final int VT_VECTOR               = 0x1000;
    public static final int VT_BYREF                = 0x4000;
    public static final int VT_RESERVED             = 0x8000;
    
    /**
     * Sets every bit of the 16-bit range: all base bits and all four flags together.
     */
    public static final int VT_ILLEGAL                  = 0xffff;
    /**
     * Same value as VT_TYPE_MASK.
     */
    public static final int VT_TYPE_MASK_ALT2           = 0x0fff;
    


}
