/*
 * Closed set of three outer-join escape-sequence kinds, codes 0 to 2, each a shared instance with
 * a matching int constant. getOuterJoinEscSeqType maps a pair of strings through a name index
 * built once in the static block; fromInt maps a code to its shared instance, and toString names
 * it. equals is inherited from Object, so an instance matches a constant only when it is that same
 * object.
 */
package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class OuterJoinEscSeqType
{
    public static final int _unknown = 0;
    public static final int _msOuterJoinEscSeq = 1;
    public static final int _noOuterJoinEscSeq = 2;
    public static final OuterJoinEscSeqType unknown = new OuterJoinEscSeqType(0);
    public static final OuterJoinEscSeqType msOuterJoinEscSeq = new OuterJoinEscSeqType(1);
    public static final OuterJoinEscSeqType noOuterJoinEscSeq = new OuterJoinEscSeqType(2);
    private final int value;
    private static final String[] outerJoinNames;
    private static HashMap<String,Integer> outerJoinIndex;
    
    private OuterJoinEscSeqType(final int value) {
        this.value = value;
    }
    
    public static OuterJoinEscSeqType getOuterJoinEscSeqType(final String s, final String s2) {
        final Integer mappedObject = QueryBuilderUtilities.getMappedObject(OuterJoinEscSeqType.outerJoinIndex, s, s2);
        if (mappedObject != null) {
            // A mapped 0 gives msOuterJoinEscSeq (1) and a mapped 1 gives noOuterJoinEscSeq (2);
            // no match gives unknown.
            return fromInt(mappedObject + 1);
        }
        return OuterJoinEscSeqType.unknown;
    }
    
    public static OuterJoinEscSeqType fromInt(final int n) {
        switch (n) {
            case 0: {
                return OuterJoinEscSeqType.unknown;
            }
            case 1: {
                return OuterJoinEscSeqType.msOuterJoinEscSeq;
            }
            case 2: {
                return OuterJoinEscSeqType.noOuterJoinEscSeq;
            }
            // A code other than 0 to 2 trips the assertion and produces a new instance that equals
            // none of the three constants.
            default: {
                CrystalAssert.ASSERT(false);
                return new OuterJoinEscSeqType(n);
            }
        }
    }
    
    public static boolean isValidValue(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public int value() {
        return this.value;
    }
    
    @Override
    public String toString() {
        switch (this.value) {
            case 0: {
                return "unknown";
            }
            case 1: {
                return "msOuterJoinEscSeq";
            }
            case 2: {
                return "noOuterJoinEscSeq";
            }
            default: {
                CrystalAssert.ASSERT(false);
                return "";
            }
        }
    }
    
    static {
        // Two entries of comma-separated names, ordered as codes 1 and 2 to fit the +1 shift in
        // getOuterJoinEscSeqType; unknown has no entry.
        outerJoinNames = new String[] { "ODBC3LotusNotes,ODBC3Default,W3ODBCCI,W3ODBCEI,tod32", "ODBC3SQLServer,ODBC3SQLServer65,vfpodbc,tdm_odbc,tdm_odbc0180,tdm_odbc0200,ODBC3MySQL" };
        OuterJoinEscSeqType.outerJoinIndex = new HashMap<String,Integer>();
        QueryBuilderUtilities.addListItemsToMap(OuterJoinEscSeqType.outerJoinNames, OuterJoinEscSeqType.outerJoinIndex);
    }
}
