/*
 * Defines named integer constants for record type codes and record group values, with no methods
 * and no state beyond these static final int fields. The codes run without a gap from 0 through
 * 108, and the group values fall in two blocks, 400 to 405 and 600 to 610, so no two fields share
 * a value. Each field is a compile-time constant, so the Java compiler copies its number into
 * every class that reads it, and changing a value only reaches those classes once they are
 * recompiled.
 */
package com.dranetor.reports.common.recordcodes;

/**
 * All members are static, so an instance carries no data and the constants are read through the
 * class name.
 */
public class RecordCodes
{
    /**
     * Record type codes.
     */
    public static final int RECORD_CODE_0   =   0;
    /**
     * Each name ends in its own value, for example RECORD_CODE_10 is 10. Keep that match when
     * adding a code, since nothing else in the class ties a name to its number.
     */
    public static final int RECORD_CODE_1   =   1;
    public static final int RECORD_CODE_2   =   2;
    public static final int RECORD_CODE_3   =   3;
    public static final int RECORD_CODE_4   =   4;
    public static final int RECORD_CODE_5   =   5;
    public static final int RECORD_CODE_6   =   6;
    public static final int RECORD_CODE_7   =   7;
    public static final int RECORD_CODE_8   =   8;
    public static final int RECORD_CODE_9   =   9;
    public static final int RECORD_CODE_10  =   10;
    public static final int RECORD_CODE_11  =   11;
    public static final int RECORD_CODE_12  =   12;
    public static final int RECORD_CODE_13  =   13;
    public static final int RECORD_CODE_14  =   14;
    public static final int RECORD_CODE_15  =   15;
    public static final int RECORD_CODE_16  =   16;
    public static final int RECORD_CODE_17  =   17;
    public static final int RECORD_CODE_18  =   18;
    public static final int RECORD_CODE_19  =   19;
    public static final int RECORD_CODE_20  =   20;
    public static final int RECORD_CODE_21  =   21;
    public static final int RECORD_CODE_22  =   22;
    public static final int RECORD_CODE_23  =   23;
    public static final int RECORD_CODE_24  =   24;
    public static final int RECORD_CODE_25  =   25;
    public static final int RECORD_CODE_26  =   26;
    public static final int RECORD_CODE_27  =   27;
    public static final int RECORD_CODE_28  =   28;
    public static final int RECORD_CODE_29  =   29;
    public static final int RECORD_CODE_30  =   30;
    public static final int RECORD_CODE_31  =   31;
    public static final int RECORD_CODE_32  =   32;
    public static final int RECORD_CODE_33  =   33;
    public static final int RECORD_CODE_34  =   34;
    public static final int RECORD_CODE_35  =   35;
    public static final int RECORD_CODE_36  =   36;
    public static final int RECORD_CODE_37  =   37;
    public static final int RECORD_CODE_38  =   38;
    public static final int RECORD_CODE_39  =   39;
    public static final int RECORD_CODE_40  =   40;
    public static final int RECORD_CODE_41  =   41;
    public static final int RECORD_CODE_42  =   42;
    public static final int RECORD_CODE_43  =   43;
    public static final int RECORD_CODE_44  =   44;
    public static final int RECORD_CODE_45  =   45;
    public static final int RECORD_CODE_46  =   46;
    public static final int RECORD_CODE_47  =   47;
    public static final int RECORD_CODE_48  =   48;
    public static final int RECORD_CODE_49  =   49;
    public static final int RECORD_CODE_50  =   50;
    public static final int RECORD_CODE_51  =   51;
    public static final int RECORD_CODE_52  =   52;
    public static final int RECORD_CODE_53  =   53;
    public static final int RECORD_CODE_54  =   54;
    public static final int RECORD_CODE_55  =   55;
    public static final int RECORD_CODE_56  =   56;
    public static final int RECORD_CODE_57  =   57;
    public static final int RECORD_CODE_58  =   58;
    public static final int RECORD_CODE_59  =   59;
    public static final int RECORD_CODE_60  =   60;
    public static final int RECORD_CODE_61  =   61;
    public static final int RECORD_CODE_62  =   62;
    public static final int RECORD_CODE_63  =   63;
    public static final int RECORD_CODE_64  =   64;
    public static final int RECORD_CODE_65  =   65;
    public static final int RECORD_CODE_66  =   66;
    public static final int RECORD_CODE_67  =   67;
    public static final int RECORD_CODE_68  =   68;
    public static final int RECORD_CODE_69  =   69;
    public static final int RECORD_CODE_70  =   70;
    public static final int RECORD_CODE_71  =   71;
    public static final int RECORD_CODE_72  =   72;
    public static final int RECORD_CODE_73  =   73;
    public static final int RECORD_CODE_74  =   74;
    public static final int RECORD_CODE_75  =   75;
    public static final int RECORD_CODE_76  =   76;
    public static final int RECORD_CODE_77  =   77;
    public static final int RECORD_CODE_78  =   78;
    public static final int RECORD_CODE_79  =   79;
    public static final int RECORD_CODE_80  =   80;
    public static final int RECORD_CODE_81  =   81;
    public static final int RECORD_CODE_82  =   82;
    public static final int RECORD_CODE_83  =   83;
    public static final int RECORD_CODE_84  =   84;
    public static final int RECORD_CODE_85  =   85;
    public static final int RECORD_CODE_86  =   86;
    public static final int RECORD_CODE_87  =   87;
    public static final int RECORD_CODE_88  =   88;
    public static final int RECORD_CODE_89  =   89;
    public static final int RECORD_CODE_90  =   90;
    public static final int RECORD_CODE_91  =   91;
    public static final int RECORD_CODE_92  =   92;
    public static final int RECORD_CODE_93  =   93;
    public static final int RECORD_CODE_94  =   94;
    public static final int RECORD_CODE_95  =   95;
    public static final int RECORD_CODE_96  =   96;
    public static final int RECORD_CODE_97  =   97;
    public static final int RECORD_CODE_98  =   98;
    public static final int RECORD_CODE_99  =   99;
    /**
     * From 100 upward the names gain a third digit and the padding before the equals sign loses a
     * space, so the values stay aligned while the run continues unbroken.
     */
    public static final int RECORD_CODE_100 =   100;
    public static final int RECORD_CODE_101 =   101;
    public static final int RECORD_CODE_102 =   102;
    public static final int RECORD_CODE_103 =   103;
    public static final int RECORD_CODE_104 =   104;
    public static final int RECORD_CODE_105 =   105;
    public static final int RECORD_CODE_106 =   106;
    public static final int RECORD_CODE_107 =   107;
    /**
     * This is the highest record code. Values 109 through 399 are unassigned here, so a new code
     * at 109 extends the run without reaching the group values that start at 400.
     */
    public static final int RECORD_CODE_108 =   108;
    
    
    
    /*****************************************************
     * Record group values.
     ****************************************************/
    public static final int RECORD_GROUP_400                = 400;
    /**
     * Group values keep the same rule of name suffix equal to value. This first block holds six
     * values, 400 through 405.
     */
    public static final int RECORD_GROUP_401                = 401;
    public static final int RECORD_GROUP_402                = 402;
    public static final int RECORD_GROUP_403                = 403;
    public static final int RECORD_GROUP_404                = 404;
    /**
     * 405 closes the first block, and 406 through 599 are left unassigned before the second block
     * begins.
     */
    public static final int RECORD_GROUP_405                = 405;
    
    /**
     * The second block holds eleven values, 600 through 610. Because it starts above every record
     * code and after the first block, a value compared against both lists matches at most one
     * field.
     */
    public static final int RECORD_GROUP_600                = 600;
    public static final int RECORD_GROUP_601                = 601;
    public static final int RECORD_GROUP_602                = 602;
    public static final int RECORD_GROUP_603                = 603;
    public static final int RECORD_GROUP_604                = 604;
    public static final int RECORD_GROUP_605                = 605;
    public static final int RECORD_GROUP_606                = 606;
    public static final int RECORD_GROUP_607                = 607;
    public static final int RECORD_GROUP_608                = 608;
    public static final int RECORD_GROUP_609                = 609;
    /**
     * 610 is the largest value in the class. Every value here is below 1024, so each fits the
     * ten-bit code that RecordReader.readRecordHeader builds from (byte1 & 3) << 8 plus byte2. For
     * example, 610 is 2 * 256 + 98, so its low two bits of byte1 are 2 and byte2 is 98.
     */
    public static final int RECORD_GROUP_610                = 610;

}
