package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Typed change codes from -1 to 56, with one shared instance per code. Instances returned by
 * fromCode can therefore be compared with ==.
 */
public final class ChangeType {
    public static final ChangeType CHANGE_TYPE_MINUS_1 = new ChangeType( -1 );
    public static final ChangeType CHANGE_TYPE_0 = new ChangeType( 0 );
    public static final ChangeType CHANGE_TYPE_1 = new ChangeType( 1 );
    public static final ChangeType CHANGE_TYPE_2 = new ChangeType( 2 );
    public static final ChangeType CHANGE_TYPE_3 = new ChangeType( 3 );
    public static final ChangeType CHANGE_TYPE_4 = new ChangeType( 4 );
    public static final ChangeType CHANGE_TYPE_5 = new ChangeType( 5 );
    public static final ChangeType CHANGE_TYPE_6 = new ChangeType( 6 );
    public static final ChangeType CHANGE_TYPE_7 = new ChangeType( 7 );
    public static final ChangeType CHANGE_TYPE_8 = new ChangeType( 8 );
    public static final ChangeType CHANGE_TYPE_9 = new ChangeType( 9 );
    public static final ChangeType CHANGE_TYPE_10 = new ChangeType( 10 );
    public static final ChangeType CHANGE_TYPE_11 = new ChangeType( 11 );
    public static final ChangeType CHANGE_TYPE_12 = new ChangeType( 12 );
    public static final ChangeType CHANGE_TYPE_13 = new ChangeType( 13 );
    public static final ChangeType CHANGE_TYPE_14 = new ChangeType( 14 );
    public static final ChangeType CHANGE_TYPE_15 = new ChangeType( 15 );
    public static final ChangeType CHANGE_TYPE_16 = new ChangeType( 16 );
    public static final ChangeType CHANGE_TYPE_17 = new ChangeType( 17 );
    public static final ChangeType CHANGE_TYPE_18 = new ChangeType( 18 );
    public static final ChangeType CHANGE_TYPE_19 = new ChangeType( 19 );
    public static final ChangeType CHANGE_TYPE_20 = new ChangeType( 20 );
    public static final ChangeType CHANGE_TYPE_21 = new ChangeType( 21 );
    public static final ChangeType CHANGE_TYPE_22 = new ChangeType( 22 );
    public static final ChangeType CHANGE_TYPE_23 = new ChangeType( 23 );
    public static final ChangeType CHANGE_TYPE_24 = new ChangeType( 24 );
    public static final ChangeType CHANGE_TYPE_25 = new ChangeType( 25 );
    public static final ChangeType CHANGE_TYPE_26 = new ChangeType( 26 );
    public static final ChangeType CHANGE_TYPE_27 = new ChangeType( 27 );
    public static final ChangeType CHANGE_TYPE_28 = new ChangeType( 28 );
    public static final ChangeType CHANGE_TYPE_29 = new ChangeType( 29 );
    public static final ChangeType CHANGE_TYPE_30 = new ChangeType( 30 );
    public static final ChangeType CHANGE_TYPE_31 = new ChangeType( 31 );
    public static final ChangeType CHANGE_TYPE_32 = new ChangeType( 32 );
    public static final ChangeType CHANGE_TYPE_33 = new ChangeType( 33 );
    public static final ChangeType CHANGE_TYPE_34 = new ChangeType( 34 );
    public static final ChangeType CHANGE_TYPE_35 = new ChangeType( 35 );
    public static final ChangeType CHANGE_TYPE_36 = new ChangeType( 36 );
    public static final ChangeType CHANGE_TYPE_37 = new ChangeType( 37 );
    public static final ChangeType CHANGE_TYPE_38 = new ChangeType( 38 );
    public static final ChangeType CHANGE_TYPE_39 = new ChangeType( 39 );
    public static final ChangeType CHANGE_TYPE_40 = new ChangeType( 40 );
    public static final ChangeType CHANGE_TYPE_41 = new ChangeType( 41 );
    public static final ChangeType CHANGE_TYPE_42 = new ChangeType( 42 );
    public static final ChangeType CHANGE_TYPE_43 = new ChangeType( 43 );
    public static final ChangeType CHANGE_TYPE_44 = new ChangeType( 44 );
    public static final ChangeType CHANGE_TYPE_45 = new ChangeType( 45 );
    public static final ChangeType CHANGE_TYPE_46 = new ChangeType( 46 );
    public static final ChangeType CHANGE_TYPE_47 = new ChangeType( 47 );
    public static final ChangeType CHANGE_TYPE_48 = new ChangeType( 48 );
    public static final ChangeType CHANGE_TYPE_49 = new ChangeType( 49 );
    public static final ChangeType CHANGE_TYPE_50 = new ChangeType( 50 );
    public static final ChangeType CHANGE_TYPE_51 = new ChangeType( 51 );
    public static final ChangeType CHANGE_TYPE_52 = new ChangeType( 52 );
    public static final ChangeType CHANGE_TYPE_53 = new ChangeType( 53 );
    public static final ChangeType CHANGE_TYPE_54 = new ChangeType( 54 );
    public static final ChangeType CHANGE_TYPE_55 = new ChangeType( 55 );
    public static final ChangeType CHANGE_TYPE_56 = new ChangeType( 56 );
    /**
     * Each CHANGE_CODE_n equals CHANGE_TYPE_n.getCode(). When adding a code, keep both lists and
     * fromCode in step.
     */
    public static final int CHANGE_CODE_MINUS_1 = -1;
    public static final int CHANGE_CODE_0 = 0;
    public static final int CHANGE_CODE_1 = 1;
    public static final int CHANGE_CODE_2 = 2;
    public static final int CHANGE_CODE_3 = 3;
    public static final int CHANGE_CODE_4 = 4;
    public static final int CHANGE_CODE_5 = 5;
    public static final int CHANGE_CODE_6 = 6;
    public static final int CHANGE_CODE_7 = 7;
    public static final int CHANGE_CODE_8 = 8;
    public static final int CHANGE_CODE_9 = 9;
    public static final int CHANGE_CODE_10 = 10;
    public static final int CHANGE_CODE_11 = 11;
    public static final int CHANGE_CODE_12 = 12;
    public static final int CHANGE_CODE_13 = 13;
    public static final int CHANGE_CODE_14 = 14;
    public static final int CHANGE_CODE_15 = 15;
    public static final int CHANGE_CODE_16 = 16;
    public static final int CHANGE_CODE_17 = 17;
    public static final int CHANGE_CODE_18 = 18;
    public static final int CHANGE_CODE_19 = 19;
    public static final int CHANGE_CODE_20 = 20;
    public static final int CHANGE_CODE_21 = 21;
    public static final int CHANGE_CODE_22 = 22;
    public static final int CHANGE_CODE_23 = 23;
    public static final int CHANGE_CODE_24 = 24;
    public static final int CHANGE_CODE_25 = 25;
    public static final int CHANGE_CODE_26 = 26;
    public static final int CHANGE_CODE_27 = 27;
    public static final int CHANGE_CODE_28 = 28;
    public static final int CHANGE_CODE_29 = 29;
    public static final int CHANGE_CODE_30 = 30;
    public static final int CHANGE_CODE_31 = 31;
    public static final int CHANGE_CODE_32 = 32;
    public static final int CHANGE_CODE_33 = 33;
    public static final int CHANGE_CODE_34 = 34;
    public static final int CHANGE_CODE_35 = 35;
    public static final int CHANGE_CODE_36 = 36;
    public static final int CHANGE_CODE_37 = 37;
    public static final int CHANGE_CODE_38 = 38;
    public static final int CHANGE_CODE_39 = 39;
    public static final int CHANGE_CODE_40 = 40;
    public static final int CHANGE_CODE_41 = 41;
    public static final int CHANGE_CODE_42 = 42;
    public static final int CHANGE_CODE_43 = 43;
    public static final int CHANGE_CODE_44 = 44;
    public static final int CHANGE_CODE_45 = 45;
    public static final int CHANGE_CODE_46 = 46;
    public static final int CHANGE_CODE_47 = 47;
    public static final int CHANGE_CODE_48 = 48;
    public static final int CHANGE_CODE_49 = 49;
    public static final int CHANGE_CODE_50 = 50;
    public static final int CHANGE_CODE_51 = 51;
    public static final int CHANGE_CODE_52 = 52;
    public static final int CHANGE_CODE_53 = 53;
    public static final int CHANGE_CODE_54 = 54;
    public static final int CHANGE_CODE_55 = 55;
    public static final int CHANGE_CODE_56 = 56;
    /**
     * The initial -1 is always overwritten by the constructor.
     */
    private int code = -1;

    /**
     * Private, so the constants above are the only instances apart from fromCode's fallback.
     */
    private ChangeType( int code ) {
        this.code = code;
    }

    /**
     * Maps a code back to its shared instance. Codes -1 through 56 always return the constant, so
     * == comparisons hold.
     */
    public static final ChangeType fromCode( int code ) {
        switch ( code ) {
            case -1:
                return CHANGE_TYPE_MINUS_1;
            case 0:
                return CHANGE_TYPE_0;
            case 1:
                return CHANGE_TYPE_1;
            case 2:
                return CHANGE_TYPE_2;
            case 3:
                return CHANGE_TYPE_3;
            case 4:
                return CHANGE_TYPE_4;
            case 5:
                return CHANGE_TYPE_5;
            case 6:
                return CHANGE_TYPE_6;
            case 7:
                return CHANGE_TYPE_7;
            case 8:
                return CHANGE_TYPE_8;
            case 9:
                return CHANGE_TYPE_9;
            case 10:
                return CHANGE_TYPE_10;
            case 11:
                return CHANGE_TYPE_11;
            case 12:
                return CHANGE_TYPE_12;
            case 13:
                return CHANGE_TYPE_13;
            case 14:
                return CHANGE_TYPE_14;
            case 15:
                return CHANGE_TYPE_15;
            case 16:
                return CHANGE_TYPE_16;
            case 17:
                return CHANGE_TYPE_17;
            case 18:
                return CHANGE_TYPE_18;
            case 19:
                return CHANGE_TYPE_19;
            case 20:
                return CHANGE_TYPE_20;
            case 21:
                return CHANGE_TYPE_21;
            case 22:
                return CHANGE_TYPE_22;
            case 23:
                return CHANGE_TYPE_23;
            case 24:
                return CHANGE_TYPE_24;
            case 25:
                return CHANGE_TYPE_25;
            case 26:
                return CHANGE_TYPE_26;
            case 27:
                return CHANGE_TYPE_27;
            case 28:
                return CHANGE_TYPE_28;
            case 29:
                return CHANGE_TYPE_29;
            case 30:
                return CHANGE_TYPE_30;
            case 31:
                return CHANGE_TYPE_31;
            case 32:
                return CHANGE_TYPE_32;
            case 33:
                return CHANGE_TYPE_33;
            case 34:
                return CHANGE_TYPE_34;
            case 35:
                return CHANGE_TYPE_35;
            case 36:
                return CHANGE_TYPE_36;
            case 37:
                return CHANGE_TYPE_37;
            case 38:
                return CHANGE_TYPE_38;
            case 39:
                return CHANGE_TYPE_39;
            case 40:
                return CHANGE_TYPE_40;
            case 41:
                return CHANGE_TYPE_41;
            case 42:
                return CHANGE_TYPE_42;
            case 43:
                return CHANGE_TYPE_43;
            case 44:
                return CHANGE_TYPE_44;
            case 45:
                return CHANGE_TYPE_45;
            case 46:
                return CHANGE_TYPE_46;
            case 47:
                return CHANGE_TYPE_47;
            case 48:
                return CHANGE_TYPE_48;
            case 49:
                return CHANGE_TYPE_49;
            case 50:
                return CHANGE_TYPE_50;
            case 51:
                return CHANGE_TYPE_51;
            case 52:
                return CHANGE_TYPE_52;
            case 53:
                return CHANGE_TYPE_53;
            case 54:
                return CHANGE_TYPE_54;
            case 55:
                return CHANGE_TYPE_55;
            case 56:
                return CHANGE_TYPE_56;
            // An unknown code asserts and then returns a new, unshared instance. It is never == to
            // any constant, nor to the result of another call with the same code.
            default:
                CrystalAssert.assertTrue( false );
                return new ChangeType( code );
        }
    }

    /**
     * The values match the CHANGE_CODE_ constants.
     */
    public int getCode() {
        return this.code;
    }
}
