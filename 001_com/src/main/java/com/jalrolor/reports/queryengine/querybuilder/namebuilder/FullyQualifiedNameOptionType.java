/*
 * Closed set of two option values held as shared constants: code 0 ("unknown") and code 1 (do not
 * use fully qualified names). parse looks text up in nameMap, which the static block fills from
 * spaceValues when the class loads, and converts the stored index into a code. fromCode,
 * isValidCode and toString all switch on the same two codes.
 */
package com.jalrolor.reports.queryengine.querybuilder.namebuilder;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.querybuilder.QueryBuilderUtilities;

import java.util.HashMap;

public final class FullyQualifiedNameOptionType {
    private final int code;
    private static final String[] spaceValues = {" "};
    private static HashMap nameMap = new HashMap();
    public static final int unknownCode = 0;
    public static final int doNotUseCode = 1;
    public static final FullyQualifiedNameOptionType unknownOption = new FullyQualifiedNameOptionType(0);
    public static final FullyQualifiedNameOptionType doNotUseOption = new FullyQualifiedNameOptionType(1);

    private FullyQualifiedNameOptionType(int codeValue) {
        this.code = codeValue;
    }

    public static FullyQualifiedNameOptionType parse(String type, String input) {
        Object obj = QueryBuilderUtilities.findValue(nameMap, type, input);
        // A found index is shifted by one, so index 0 becomes code 1 (doNotUseOption); a null
        // lookup result gives unknownOption.
        return obj != null ? fromCode((Integer) obj + 1) : unknownOption;
    }

    public int getCode() {
        return this.code;
    }

    public static FullyQualifiedNameOptionType fromCode(int code) {
        switch (code) {
            case 0:
                return unknownOption;
            case 1:
                return doNotUseOption;
            // Any other code still yields a new, distinct instance carrying that code, so compare
            // options by getCode rather than by reference.
            default:
                CrystalAssert.assertTrue(false);
                return new FullyQualifiedNameOptionType(code);
        }
    }

    public static boolean isValidCode(int code) {
        switch (code) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        switch (this.code) {
            case 0:
                return "unknown";
            case 1:
                return "doNotUseFullyQualifiedName";
            default:
                CrystalAssert.assertTrue(false);
                return "";
        }
    }

    static {
        QueryBuilderUtilities.buildIndexMap(spaceValues, nameMap);
    }
}
